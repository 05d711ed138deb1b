/*
 * Decodes the first video track of a file on the calling thread and passes each decoded frame to a
 * FrameListener as bytes. run first reads width, height and rotation through
 * MediaMetadataRetriever and reports them to the VideoInfoListener. It then sets up a
 * MediaExtractor and a MediaCodec. It alternates between feeding samples and draining output until
 * the decoder signals end of stream or the thread is interrupted. Failures are logged and rethrown
 * wrapped, and the codec and extractor are released in finally.
 */
package app.video;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import app.image.ImageBytes;

import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/*
 *  Decode video and deliver video frames via FrameListener.
 *  onVideoInfo(int videoWidth, int videoHeight, int clockwiseRotation)
 */
public final class VideoFrameDecodeTask implements Runnable {

    private static final String TAG = "VideoFrameDecodeTask";
    /**
     * 10 ms expressed in microseconds (10000), the unit MediaCodec dequeue calls take, which keeps
     * each loop step short.
     */
    public static final long TIMEOUT_US = TimeUnit.MILLISECONDS.toMicros(10);
    /**
     * A zero-length array sent to the frame listener after the last decoded frame to mark the end
     * of the stream.
     */
    public static final byte[] EMPTY_BYTES = {};
    public final String path;
    public final VideoInfoListener sizeListener;
    public final FrameListener frameListener;
    /**
     * Counts released output buffers for logging only; nothing resets it, so a reused instance
     * continues the count.
     */
    public int frameIndex;

    public VideoFrameDecodeTask(String path, VideoInfoListener sizeListener, FrameListener listener) {
        this.path = path;
        this.sizeListener = sizeListener;
        this.frameListener = listener;
    }

    /**
     * Requests flexible YUV 420 output so that getOutputImage can read frames. It selects track i
     * so the extractor yields only that track's samples, and it configures the decoder with no
     * output surface.
     */
    public static MediaCodec createDecoder(MediaExtractor extractor, int i) throws IOException {
        MediaFormat format = extractor.getTrackFormat(i);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        String mime = format.getString(MediaFormat.KEY_MIME);
        Log.debug(TAG, "Video width=" +  format.getInteger(MediaFormat.KEY_WIDTH) +
                ", height=" + format.getInteger(MediaFormat.KEY_HEIGHT) +
                ", duration=" + format.getLong(MediaFormat.KEY_DURATION));
        extractor.selectTrack(i);
        MediaCodec codec = MediaCodec.createDecoderByType(mime);
        codec.configure(format, null, null, 0);
        MediaCodecInfo.CodecCapabilities capabilities = codec.getCodecInfo().getCapabilitiesForType(mime);
        logColorFormats(capabilities);
        return codec;
    }

    /**
     * Returns the index of the first track whose MIME type starts with "video/", or -1 when no
     * track matches.
     */
    public static int findVideoTrack(MediaExtractor extractor) {
        for (int i = 0, trackCount = extractor.getTrackCount(); i < trackCount; i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns true only after queuing the end-of-stream buffer. It returns false both when no
     * input buffer frees up within the timeout and when a sample was queued.
     */
    public static boolean feedInput(MediaExtractor extractor, MediaCodec codec) {
        int i = codec.dequeueInputBuffer(TIMEOUT_US);
        if (i < 0) {
            return false;
        }
        int size = extractor.readSampleData(codec.getInputBuffer(i), 0);
        // readSampleData returns a negative size once no samples remain, which leads to the empty
        // end-of-stream buffer below.
        if (size >= 0) {
            codec.queueInputBuffer(i, 0, size, extractor.getSampleTime(), 0);
            extractor.advance();
            return false;
        }
        codec.queueInputBuffer(i, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        Log.debug(TAG, "video EOS");
        return true;
    }

    public static void logColorFormats(MediaCodecInfo.CodecCapabilities capabilities) {
        StringBuilder sb = new StringBuilder();
        sb.append("Supported color formats:").append('\n');
        for (int flag : capabilities.colorFormats) {
            sb.append(flag)
                    .append(" (0x")
                    .append(Integer.toHexString(flag))
                    .append(')')
                    .append('\n');
        }
        Log.debug(TAG, sb.toString());
    }

    // Returns false once the decoder has reached the end of the stream.
    public final boolean drainOutput(MediaCodec codec, MediaCodec.BufferInfo bufferInfo) {
        boolean color = true;
        int outIndex = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
        switch (outIndex) {
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                Log.debug(TAG, "output buffers changed");
                break;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                MediaFormat outputFormat = codec.getOutputFormat();
                Log.debug(TAG, "output format changed : " + outputFormat);
                break;
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                Log.debug(TAG, "try again later");
                break;
            default:
                boolean eos = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                // A buffer of size zero, such as a bare end-of-stream buffer, is released without
                // delivering an image.
                if (bufferInfo.size > 0) {
                    Image image = codec.getOutputImage(outIndex);
                    // The image is closed as soon as onFrame returns, so the listener gets the
                    // frame only through the bytes.
                    frameListener.onFrame(ImageBytes.fromImage(image));
                    image.close();
                }

                // Every dequeued buffer goes back to the codec; false means nothing is rendered,
                // since no surface was configured.
                codec.releaseOutputBuffer(outIndex, false);

                Log.debug(TAG, "frameIndex " + (++frameIndex));

                if (eos) {
                    Log.debug(TAG, "decoder EOS");
                    // Sent only when the decoder emits its own end-of-stream flag, not when the
                    // thread is interrupted.
                    frameListener.onFrame(EMPTY_BYTES);
                    color = false;
                }
        }
        return color;
    }

    /**
     * If any metadata value is missing, parseInt throws. The error is logged and rethrown, so run
     * stops before any decoding starts.
     */
    public final void decodeVideoInfo(String path) {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            sizeListener.onVideoInfo(Integer.parseInt(width), Integer.parseInt(height), Integer.parseInt(rotation));
        } catch (Throwable e) {
            Log.errorWithThrowable(TAG, "[decodeVideoInfo] failed", e);
            throw ExceptionUtils.wrap(e);
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (IOException e) {
                    Log.errorWithThrowable(TAG, "decodeVideoInfo release", e);
                }
            }
        }
    }

    @Override
    public void run() {
        // Called before the extractor exists, so the info listener hears about the video before
        // any frame arrives, and a failure here aborts the whole task.
        decodeVideoInfo(path);
        MediaCodec codec = null;
        MediaExtractor extractor = null;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(path);
            int index = findVideoTrack(extractor);
            if (index >= 0) {
                codec = createDecoder(extractor, index);
                codec.start();
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                boolean inputEos = false;
                // Thread.interrupted also clears the interrupt flag; an interrupt ends decoding
                // without sending EMPTY_BYTES.
                while (!Thread.interrupted()) {
                    if (!inputEos) {
                        // Once input end of stream has been queued, only draining continues, until
                        // the decoder reports its own end of stream.
                        inputEos = feedInput(extractor, codec);
                    }
                    if (!drainOutput(codec, bufferInfo)) {
                        break;
                    }
                }
            } else {
                Log.debug(TAG, "MediaCodec null");
            }
        } catch (Throwable e) {
            Log.errorWithThrowable(TAG, "[run] failed", e);
            throw ExceptionUtils.wrap(e);
        } finally {
            if (codec != null) {
                codec.stop();
                codec.release();
            }
            if (extractor != null) {
                extractor.release();
            }
        }
    }

    @FunctionalInterface
    public interface FrameListener {
        /**
         * Receives one frame's bytes per call, then EMPTY_BYTES once after the last frame.
         */
        void onFrame(byte[] single
        );
    }

    @FunctionalInterface
    public interface VideoInfoListener {
        void onVideoInfo(int videoWidth, int videoHeight, int clockwiseRotation);
    }
}
