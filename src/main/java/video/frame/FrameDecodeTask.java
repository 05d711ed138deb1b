/*
 * Decodes the first video track of a file into NV21 byte arrays on whichever thread runs it, and
 * hands each frame to a FrameCallback. run() opens a MediaExtractor, picks the track and
 * configures a MediaCodec for flexible YUV 4:2:0 output to buffers. It then loops: feed at most
 * one input sample, drain at most one output buffer, convert that buffer's Image to bytes and pass
 * them on. The loop ends on decoder end of stream (sending EOS_MARKER), after requestStop()
 * (sending SHUTDOWN_MARKER), or on thread interrupt (sending neither). Failures are logged and
 * rethrown wrapped, and the codec and extractor are released in every case.
 */
package video.frame;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

final class FrameDecodeTask implements Runnable {
    /**
     * Each dequeue call waits at most 10 ms (10000 µs) for a buffer, so one pass of the loop never
     * blocks long and a stop request is noticed soon.
     */
    private static final long TIMEOUT_US = TimeUnit.MILLISECONDS.toMicros(10L);
    /**
     * The two markers are distinct empty arrays. Receivers tell them apart by reference identity
     * rather than content, so they must stay separate instances.
     */
    static final byte[] EOS_MARKER = new byte[0]; // for end of stream
    static final byte[] SHUTDOWN_MARKER = new byte[0]; // for shutdown

    private final FrameCallback callback;
    @NonNull
    private final String path;

    /**
     * Counts output buffers returned by the decoder, including empty ones; it is the index
     * reported with each frame and marker.
     */
    private int frameIndex;

    /**
     * volatile so a requestStop() call made on another thread is seen by the loop, which reads
     * this once per pass.
     */
    private volatile boolean stopRequested;

    FrameDecodeTask(@NonNull String path, @NonNull FrameCallback callback) {
        this.path = path;
        this.callback = callback;
    }

    /**
     * COLOR_FormatYUV420Flexible is requested before configure so the output Images are
     * YUV_420_888, the layout ImageYuvConverter reads. Configuring with no surface keeps output in
     * buffers that getOutputImage can read. Selecting the track makes readSampleData return only
     * this track's samples. The capability lookup is used only to log the supported color formats.
     */
    private static MediaCodec createCodec(MediaExtractor extractor, int videoTrackIndex)
            throws IOException {
        MediaFormat mediaFormat = extractor.getTrackFormat(videoTrackIndex);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
        Log.debug(TAG, "Video width=" + mediaFormat.getInteger(MediaFormat.KEY_WIDTH)
                + ", height=" + mediaFormat.getInteger(MediaFormat.KEY_HEIGHT) + ", duration=" + mediaFormat.getLong(MediaFormat.KEY_DURATION));
        extractor.selectTrack(videoTrackIndex);
        MediaCodec mediaCodec = MediaCodec.createDecoderByType(mime);
        mediaCodec.configure(mediaFormat, null, null /*mediaCrypto*/, 0 /*flags*/);
        MediaCodecInfo mediaCodecInfo = mediaCodec.getCodecInfo();
        MediaCodecInfo.CodecCapabilities codecCapabilities =
                mediaCodecInfo.getCapabilitiesForType(mime);
        logColorFormats(codecCapabilities);

        return mediaCodec;
    }

    /**
     * Returns the index of the first track whose MIME type starts with "video/", or -1 when there
     * is none; e.g. tracks [audio/mp4a-latm, video/avc] give 1.
     */
    private static int findVideoTrack(@NonNull MediaExtractor extractor) {
        int fileTrackCount = extractor.getTrackCount();
        int videoTrackIndex = -1;

        for (int i = 0; i < fileTrackCount; ++i) {
            MediaFormat mediaFormat = extractor.getTrackFormat(i);
            String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                videoTrackIndex = i;
                break;
            }
        }
        return videoTrackIndex;
    }

    /**
     * Feed input into the decoder, returns true when inputEOS
     */
    private static boolean feedInput(@NonNull MediaExtractor extractor, @NonNull MediaCodec decoder) {
        boolean isInputEOS = false;
        int inputIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
        // A negative index means no input buffer freed up within the timeout. Nothing is read
        // then, and the extractor stays on the same sample for the next call.
        if (inputIndex >= 0) {
            ByteBuffer buffer = decoder.getInputBuffer(inputIndex);
            int sampleSize = extractor.readSampleData(buffer, 0);
            // A negative size means the extractor has no more samples. An empty buffer flagged
            // END_OF_STREAM tells the decoder to flush, and the caller stops feeding once this
            // returns true.
            if (sampleSize < 0) {
                decoder.queueInputBuffer(inputIndex, 0, 0, 0L,
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                isInputEOS = true;
                Log.debug(TAG, "video EOS");
            } else {
                long presentationTimeUs = extractor.getSampleTime();
                decoder.queueInputBuffer(inputIndex, 0, sampleSize, presentationTimeUs, 0);
                extractor.advance();
            }
        }
        return isInputEOS;
    }

    /**
     * Drain one output buffer from the decoder, returns false once the output reaches end of stream
     */
    private boolean drainOutput(MediaCodec decoder, MediaCodec.BufferInfo bufferInfo) {
        boolean isOutputEOS;
        int outputIndex = decoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
        // The INFO_ codes are negative and carry no buffer, so they only return true and the loop
        // tries again; only a real buffer index reaches the code below.
        switch (outputIndex) {
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                Log.debug(TAG, "output buffers changed");
                return true;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                Log.debug(TAG, "output format changed : " + decoder.getOutputFormat());
                return true;
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                Log.debug(TAG, "try again later");
                return true;
            default:
                break;
        }
        isOutputEOS = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
        // Only buffers holding data are converted. The Image is closed before its buffer goes back
        // to the codec. The callback runs synchronously on the decode thread, so a slow receiver
        // slows decoding.
        if (bufferInfo.size > 0) {
            Image image = decoder.getOutputImage(outputIndex);
            byte[] buffer = ImageYuvConverter.toYuvBytes(image);
            callback.onFrame(buffer, frameIndex);
            image.close();
        }
        decoder.releaseOutputBuffer(outputIndex, false);

        // Advanced even for empty buffers, so the EOS marker carries the count after the last
        // buffer; e.g. 120 frames followed by an empty EOS buffer send the marker with index 121.
        frameIndex++;
        if (isOutputEOS) {
            Log.debug(TAG, "decoder EOS");
            callback.onFrame(EOS_MARKER, frameIndex);
            return false;
        }
        return true;
    }

    /**
     * Logs each supported color format in decimal and hex, one per line.
     */
    private static void logColorFormats(@NonNull MediaCodecInfo.CodecCapabilities caps) {
        StringBuilder builder = new StringBuilder();
        builder.append("Supported color formats:").append('\n');
        for(int colorFormat : caps.colorFormats) {
            builder.append(colorFormat).append(" (0x");
            builder.append(Integer.toHexString(colorFormat)).append(")").append('\n');
        }
        Log.debug(TAG, builder.toString());
    }

    /**
     * Only sets the flag; run() notices it at the top of its next pass, sends SHUTDOWN_MARKER and
     * then releases the codec.
     */
    void requestStop() {
        stopRequested = true;
    }

    @Override
    public void run() {
        @Nullable MediaExtractor extractor = null;
        @Nullable MediaCodec decoder = null;

        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(path);

            int videoTrackIndex = findVideoTrack(extractor);
            // A file with no video track ends run() without sending any marker; the finally block
            // still releases the extractor.
            if (videoTrackIndex < 0) {
                Log.debug(TAG, "MediaCodec null");
                return;
            }

            decoder = createCodec(extractor, videoTrackIndex);

            decoder.start();

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            boolean isInputEOS = false;

            // Thread.interrupted() also clears the interrupt flag, and an interrupt ends the loop
            // without sending a marker.
            while (!Thread.interrupted()) {
                if (stopRequested) {
                    callback.onFrame(SHUTDOWN_MARKER, frameIndex);
                    break;
                }

                if (!isInputEOS) {
                    isInputEOS = feedInput(extractor, decoder);
                }
                // Drain all output
                if (!drainOutput(decoder, bufferInfo)) {
                    break;
                }
            }
        } catch (Throwable t) {
            // Logged and then rethrown wrapped, so whatever runs this Runnable sees the failure.
            Log.errorWithThrowable(TAG, "[run] failed", t);
            throw ExceptionUtils.wrap(t);
        } finally {
            // decoder is non-null only once createCodec has returned, so stop() and release() are
            // skipped when setup failed before that point.
            if (decoder != null) {
                decoder.stop();
                decoder.release();
            }
            if (extractor != null) {
                extractor.release();
            }
        }
    }

    private static final String TAG = "VideoFrameDecodeRunnable";

    /**
     * Receives decoded frames and the end-of-stream and shutdown markers.
     */
    @FunctionalInterface
    public interface FrameCallback {
        /**
         * Callback for onFrame.
         *
         * @param yuv         the decoded frame bytes, or one of the marker arrays
         * @param frameIndex  the serial number of current frame
         */
        void onFrame(@NonNull byte[] yuv, final int frameIndex);
    }

    /**
     * Converts a YUV_420_888 Image into a packed NV21 byte array that covers only its crop
     * rectangle.
     */
    @RequiresApi
    private static final class ImageYuvConverter {

        /**
         * Retrieve the planes data in yuv bytes from the given android Image instance.
         *
         * @param image android.media.Image instance
         * @return YUV data.
         */
        public static byte[] toYuvBytes(@NonNull Image image) {
            final byte[] yuv = allocateBuffer(image);
            final byte[] rowBuffer = allocateRowBuffer(image);
            return convertPlanes(image, yuv, rowBuffer);
        }

        /**
         * Sizes the output from the crop and the format's bits per pixel. For YUV_420_888 that is
         * 12, so a 640 by 480 crop needs 640*480*12/8 = 460800 bytes.
         */
        private static byte[] allocateBuffer(@NonNull Image image) {
            Rect crop = image.getCropRect();
            int format = image.getFormat();
            int width = crop.width();
            int height = crop.height();
            int bitsPerPixel = ImageFormat.getBitsPerPixel(format);
            return new byte[width * height * bitsPerPixel / 8];
        }

        /**
         * One row of the luma plane, used as scratch space whenever a row must be read with gaps
         * between samples.
         */
        private static byte[] allocateRowBuffer(@NonNull Image image) {
            Image.Plane[] planes = image.getPlanes();
            int rowStride = planes[0].getRowStride();
            return new byte[rowStride];
        }

        /**
         * Plane 0 (Y) is written from offset 0. Plane 1 (U) is written from width*height+1 and
         * plane 2 (V) from width*height, both into every second byte, so they interleave as V,U
         * pairs after the luma. For a 640 by 480 crop, Y fills bytes 0 to 307199, V lands at
         * 307200, 307202 and so on, and U at 307201, 307203 and so on up to 460799.
         */
        private static byte[] convertPlanes(@NonNull Image image, @NonNull byte[] out,
                                   @NonNull byte[] row) {
            Rect crop = image.getCropRect();
            int imageWidth = crop.width();
            int imageHeight = crop.height();
            int offset = 0;
            int outputStride = 1;

            final Image.Plane[] planes = image.getPlanes();
            for (int planeIndex = 0 ; planeIndex < planes.length ; planeIndex++) {
                switch (planeIndex) {
                    case 0:
                        // Y Plane
                        offset = 0;
                        outputStride = 1;
                        break;
                    case 1:
                        // U Plane
                        offset = imageWidth * imageHeight + 1;
                        outputStride = 2;
                        break;
                    case 2:
                        // V plane
                        offset = imageWidth * imageHeight;
                        outputStride = 2;
                        break;
                    default:
                        break;
                }

                ByteBuffer buffer = planes[planeIndex].getBuffer();
                int rowStride = planes[planeIndex].getRowStride();
                int pixelStride = planes[planeIndex].getPixelStride();
                // Chroma planes are half size in both directions for 4:2:0, so a shift of 1 halves
                // width, height and the crop origin; e.g. 640 by 480 becomes 320 by 240.
                int shift = planeIndex == 0 ? 0 : 1;
                int width = imageWidth >> shift;
                int height = imageHeight >> shift;

                // Rows are copied one by one into an NV21 layout: Y first, then V and U interleaved
                buffer.position(
                        (crop.top >> shift) * rowStride + (crop.left >> shift) * pixelStride);
                for (int i = 0 ; i < height ; i++) {
                    // Offset of row buffer is 0
                    int length;
                    if (pixelStride == 1 && outputStride == 1) {
                        length = width;
                        buffer.get(out, offset, length);
                        offset += length;
                    } else {
                        // Take every pixelStride-th byte of the row and place it outputStride apart
                        length = (width - 1) * pixelStride + 1;
                        buffer.get(row, 0, length);
                        for (int col = 0 ; col < width ; col++) {
                            out[offset] = row[col * pixelStride];
                            offset += outputStride;
                        }
                    }
                    // The skip is left out after the last row because the plane's final row may
                    // end right after its last sample, and moving the position past the buffer
                    // limit would throw.
                    if (i < height - 1) {
                        // Skip (rowStride - length) data to go next row
                        buffer.position(buffer.position() + rowStride - length);
                    }
                }
            }
            return out;
        }
    }
}
