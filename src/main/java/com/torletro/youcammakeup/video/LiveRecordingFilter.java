package com.torletro.youcammakeup.video;

import androidx.annotation.Nullable;

import com.torletro.clgpuimage.ToggleShaderFilter;

import java.nio.FloatBuffer;
import java.util.concurrent.TimeUnit;

/**
 * The live camera's recording filter. It stands last in the live filter chain (CameraCtrl's
 * configureFilterChain) and is switched on in video mode. While a recording runs, each frame it
 * draws gets its presentation time - the time since the first recorded frame, paused spans left
 * out - which the time listener hears (VideoRecordingCtrl's elapsed label and limits).
 * Writing the frames into the MP4 file (GL surface to MediaCodec encoder and muxer, with the
 * microphone's track) is the encoder's part and is not rebuilt here: this filter keeps the
 * recording's states, settings and clock.
 */
public class LiveRecordingFilter extends ToggleShaderFilter {

    /** Hears the presentation time of each recorded frame, in microseconds. */
    public interface TimeListener {
        void onFrameWritten(long usPresentation);
    }

    /** Hears the recording's failures. */
    public interface ErrorListener {
        void onMuxerError(Exception e);

        void onEncoderError(Exception e);

        void onSampleWriteError(Exception e);

        void onAudioError(Exception e);

        void onAudioRecordError(Exception e);
    }

    /** Where and how a recording is written: the output path, the video size and the bit rates. */
    public static final class EncodingConfig {
        private final String path;
        private final int videoWidth;
        private final int videoHeight;
        private final int videoBitrate;
        private final int audioBitrate;

        EncodingConfig(String path, int videoWidth, int videoHeight, int videoBitrate, int audioBitrate) {
            this.path = path;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoBitrate = videoBitrate;
            this.audioBitrate = audioBitrate;
        }

        public String getPath() {
            return path;
        }

        public int getVideoWidth() {
            return videoWidth;
        }

        public int getVideoHeight() {
            return videoHeight;
        }

        public int getVideoBitrate() {
            return videoBitrate;
        }

        public int getAudioBitrate() {
            return audioBitrate;
        }
    }

    public static final class EncodingConfigBuilder {
        private String path;
        private int width;
        private int height;
        private int videoBitrate;
        private int audioBitrate;

        public EncodingConfigBuilder setPath(String path) {
            this.path = path;
            return this;
        }

        public EncodingConfigBuilder setSourceSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public EncodingConfigBuilder setBitrates(int videoBitrate, int audioBitrate) {
            this.videoBitrate = videoBitrate;
            this.audioBitrate = audioBitrate;
            return this;
        }

        public EncodingConfig build() {
            return new EncodingConfig(path, width, height, videoBitrate, audioBitrate);
        }
    }

    @Nullable private volatile TimeListener timeListener;
    @Nullable private volatile ErrorListener errorListener;
    @Nullable private EncodingConfig config;
    private volatile boolean prepared;
    private volatile boolean recording;
    private volatile boolean paused;
    /** System.nanoTime() of the first recorded frame; -1 until it is drawn. */
    private long startNanos = -1;
    private long pauseStartNanos;
    private long pausedNanos;

    public void setTimeListener(@Nullable TimeListener listener) {
        timeListener = listener;
    }

    public void setErrorListener(@Nullable ErrorListener listener) {
        errorListener = listener;
    }

    /** Video mode: the filter takes part in the chain. */
    public void startLayerOne() {
        enabled = true;
    }

    /** Photo mode: the filter leaves the chain; a running recording ends. */
    public void stopPreview() {
        enabled = false;
        if (recording) {
            stopRecording();
        }
    }

    /** The recording preview begins (the record button was pressed): the next recording starts clean. */
    public void onPreviewStarted() {
        prepared = true;
    }

    /**
     * Starts a recording with the given settings; without an output path the muxer can't be made,
     * which the error listener hears, and nothing is recorded.
     */
    public synchronized void startRecording(@Nullable EncodingConfig config) {
        if (config == null || config.getPath() == null) {
            ErrorListener listener = errorListener;
            if (listener != null) {
                listener.onMuxerError(new IllegalStateException("No output path for the recording"));
            }
            return;
        }
        this.config = config;
        startNanos = -1;
        pausedNanos = 0;
        paused = false;
        recording = true;
        prepared = false;
    }

    public synchronized void pauseRecording() {
        if (recording && !paused) {
            paused = true;
            pauseStartNanos = System.nanoTime();
        }
    }

    public synchronized void resumeRecording() {
        if (recording && paused) {
            paused = false;
            pausedNanos += System.nanoTime() - pauseStartNanos;
        }
    }

    public synchronized void stopRecording() {
        recording = false;
        paused = false;
    }

    /** Whether a recording runs (paused or not). */
    public boolean isAudioRecording() {
        return recording;
    }

    @Nullable
    public EncodingConfig getConfig() {
        return config;
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
        onFrameDrawn(System.nanoTime());
    }

    /** Stamps a frame drawn at {@code nowNanos} and reports its presentation time while recording. */
    void onFrameDrawn(long nowNanos) {
        long presentationNanos;
        synchronized (this) {
            if (!recording || paused) {
                return;
            }
            if (startNanos < 0) {
                startNanos = nowNanos;
                pausedNanos = 0;
            }
            presentationNanos = nowNanos - startNanos - pausedNanos;
        }
        TimeListener listener = timeListener;
        if (listener != null) {
            listener.onFrameWritten(TimeUnit.NANOSECONDS.toMicros(presentationNanos));
        }
    }
}
