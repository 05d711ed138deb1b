package com.torletro.youperfect.kernelctrl.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;

import androidx.annotation.Nullable;

import com.torletro.clgpuimage.BaseGpuFilter;
import com.torletro.clgpuimage.GLVertexConstants;
import com.torletro.youperfect.pfphotoedit.Mp4BitmapEncoder;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The recording step of the GPU pipeline: it draws its input through unchanged and, while recording,
 * reads each drawn frame back and adds it to the MP4 file of its EncoderConfig (Mp4BitmapEncoder), at the
 * frame time the renderer last told it (onTimestamp, nanoseconds). GpuBufferToVideoEncoder starts and stops
 * it; failures go to its ErrorListener.
 */
public class PfGPUBufferToVideoEncodedFilter extends BaseGpuFilter implements GLVertexConstants.TimestampListener {

    /** Told when the video file can't be opened or a frame can't be added. */
    public interface ErrorListener {
        void onMuxerError(Exception e);

        void onEncoderSetupError(Exception e);

        void onFrameError(Exception e);
    }

    /** Where and how a recording is written. */
    public static final class EncoderConfig {
        public final String outputPath;
        public final int width;
        public final int height;
        public final int bitRate;
        public final int frameRate;

        EncoderConfig(String outputPath, int width, int height, int bitRate, int frameRate) {
            this.outputPath = outputPath;
            this.width = width;
            this.height = height;
            this.bitRate = bitRate;
            this.frameRate = frameRate;
        }
    }

    public static final class EncoderConfigBuilder {
        private String outputPath = "";
        private int width;
        private int height;
        private int bitRate;
        private int frameRate;

        public EncoderConfigBuilder setOutputPath(String outputPath) {
            this.outputPath = outputPath;
            return this;
        }

        public EncoderConfigBuilder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public EncoderConfigBuilder setBitRate(int bitRate) {
            this.bitRate = bitRate;
            return this;
        }

        public EncoderConfigBuilder setFrameRate(int frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        public EncoderConfig build() {
            return new EncoderConfig(outputPath, width, height, bitRate, frameRate);
        }
    }

    private final Object lock = new Object();
    @Nullable
    private ErrorListener errorListener;
    @Nullable
    private Mp4BitmapEncoder encoder;
    private volatile long frameTimeNs = -1;

    public void setErrorListener(@Nullable ErrorListener listener) {
        errorListener = listener;
    }

    /** Sets the filter up on the GL thread, before the next frame it draws. */
    public void initialize() {
        runOnDraw(() -> {
            if (!isInitialized()) {
                init();
            }
        });
    }

    /** Opens the config's video file; from then on every frame drawn through the filter is added to it. */
    public void startRecording(@Nullable EncoderConfig config) {
        synchronized (lock) {
            if (encoder != null) {
                return;
            }
            if (config == null) {
                reportSetupError(new IllegalStateException("No encoder config"));
                return;
            }
            Mp4BitmapEncoder opened = new Mp4BitmapEncoder();
            if (!opened.prepare(config.width, config.height, config.bitRate, config.frameRate, new File(config.outputPath))) {
                reportSetupError(new IllegalStateException("Can't encode " + config.width + "x" + config.height + " to " + config.outputPath));
                return;
            }
            encoder = opened;
            frameTimeNs = -1;
        }
    }

    /** Stops adding frames and completes the file. */
    public void stopRecording() {
        closeEncoder();
    }

    /** The last frame, of the given size, has been drawn: the file is completed. */
    public void finishRecording(int width, int height) {
        closeEncoder();
    }

    /** Completes a file that is still open, so that it can be read. */
    public void flush() {
        closeEncoder();
    }

    /** No more frames will be written: a recording still open is completed. */
    public void signalWriteDone() {
        closeEncoder();
    }

    /** The time of the frame the renderer draws next. */
    @Override
    public void onTimestamp(long timestamp) {
        frameTimeNs = timestamp;
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
        synchronized (lock) {
            if (encoder == null || !isInitialized() || getOutputWidth() <= 0 || getOutputHeight() <= 0) {
                return;
            }
            try {
                Bitmap frame = readFrame(getOutputWidth(), getOutputHeight());
                long timeNs = frameTimeNs;
                if (timeNs >= 0) {
                    encoder.encodeFrame(frame, timeNs / 1000);
                } else {
                    encoder.encodeFrame(frame);
                }
                frame.recycle();
            } catch (Exception e) {
                ErrorListener listener = errorListener;
                if (listener != null) {
                    listener.onFrameError(e);
                }
            }
        }
    }

    private void closeEncoder() {
        synchronized (lock) {
            if (encoder != null) {
                encoder.finish();
                encoder = null;
            }
        }
    }

    private void reportSetupError(Exception e) {
        ErrorListener listener = errorListener;
        if (listener != null) {
            listener.onEncoderSetupError(e);
        }
    }

    /** The frame just drawn, read back from the current framebuffer (GL rows run bottom-up). */
    private static Bitmap readFrame(int width, int height) {
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        Bitmap raw = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        raw.copyPixelsFromBuffer(pixels);
        Matrix flip = new Matrix();
        flip.preScale(1f, -1f);
        Bitmap frame = Bitmap.createBitmap(raw, 0, 0, width, height, flip, false);
        if (frame != raw) {
            raw.recycle();
        }
        return frame;
    }
}
