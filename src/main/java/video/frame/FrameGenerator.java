/*
 * Turns a video file into a stream of NV21 frames for a Listener. build() reads the file's
 * metadata at once. startDecoding() returns a Completable that, when subscribed, runs a
 * FrameDecodeTask on a new thread with this object as its callback. onFrame() then routes frames,
 * end of stream and shutdown to the matching Listener method. A lock guards the current task, so
 * starting again or stopping asks any running task to stop, and a decode failure reaches
 * Listener.onError through the Completable.
 */
package video.frame;

import android.graphics.ImageFormat;
import android.media.MediaMetadataRetriever;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.Log;

import java.io.File;
import java.util.concurrent.TimeUnit;

import io.reactivex.functions.Consumer;
import validation.Preconditions2;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

public final class FrameGenerator implements FrameDecodeTask.FrameCallback {

    @NonNull
    private final Listener listener;
    @NonNull
    private final File videoFile;
    @NonNull
    private final VideoMetadata metadata;
    /**
     * Guards decoder, so start and stop calls from different threads swap the task one at a time.
     */
    private final Object lock = new Object();
    @Nullable
    private FrameDecodeTask decoder;

    private FrameGenerator(@NonNull Builder builder) {
        this.listener = Preconditions2.checkNotNull(Builder.getListener(builder));
        this.videoFile = Preconditions2.checkNotNull(Builder.getFile(builder));
        this.metadata = new VideoMetadata(videoFile);
    }

    public VideoMetadata getMetadata() {
        return metadata;
    }

    @Override
    public void onFrame(@NonNull byte[] yuvBuffer, final int index) {
        // Markers are matched by reference, so only the exact EOS_MARKER and SHUTDOWN_MARKER
        // arrays count as markers; any other array, even an empty one, is passed on as a frame.
        if (yuvBuffer == FrameDecodeTask.EOS_MARKER) {
            Log.debug(TAG, "onEOS");
            listener.onEndOfStream();
        } else if (yuvBuffer == FrameDecodeTask.SHUTDOWN_MARKER) {
            Log.debug(TAG, "onShutdown");
            listener.onShutdown();
        } else {
            listener.onFrame(yuvBuffer, index);
        }
    }

    /**
     * Asks the running task to stop and forgets it. The task's thread ends on its own once its
     * loop next checks the flag, which reports onShutdown; calling again with no task does
     * nothing.
     */
    public void stopDecoding() {
        synchronized (lock) {
            if (decoder != null) {
                decoder.requestStop();
                decoder = null;
            }
        }
    }

    @NonNull
    public Completable startDecoding() {
        synchronized (lock) {
            if (decoder != null) {
                decoder.requestStop();
                decoder = null;
            }
            decoder = new FrameDecodeTask(videoFile.getAbsolutePath(), this);
            // Each call runs on a new-thread scheduler, so every decode runs on its own
            // thread, which ends when the decode finishes.
            final Completable completable = Completable.fromRunnable(decoder).subscribeOn(Schedulers.newThread());
            // doOnError only observes: it forwards the wrapped exception from the decode thread to
            // the listener, and the error still reaches the subscriber.
            return completable.doOnError(new Consumer<Throwable>() {
                @Override
                public void accept(final Throwable throwable) {
                    Log.debug(TAG, "onError throwable:" + throwable);
                    listener.onError(throwable);
                }
            });
        }
    }

    /**
     * setFile and setListener supply the two values the constructor reads. build() also reads the
     * video's metadata immediately, so it throws the wrapped error if that metadata cannot be
     * parsed.
     */
    public static class Builder {
        @Nullable
        private File file;
        @Nullable
        private FrameGenerator.Listener listener;

        public Builder() {
        }

        public FrameGenerator build() {
            return new FrameGenerator(this);
        }

        @NonNull
        public FrameGenerator.Builder setFile(@NonNull final File file) {
            this.file = file;
            return this;
        }

        @NonNull
        public FrameGenerator.Builder setListener(@NonNull final FrameGenerator.Listener listener) {
            this.listener = listener;
            return this;
        }

        private static Listener getListener(final Builder builder) {
            return builder.listener;
        }

        private static File getFile(final Builder builder) {
            return builder.file;
        }
    }

    public interface Listener {
        void onFrame(@NonNull byte[] yuvBuffer, int index);

        void onShutdown();

        void onEndOfStream();

        void onError(final Throwable throwable);
    }

    /**
     * Reads width, height, rotation, frame count and duration once from the file. format is always
     * NV21, the layout FrameDecodeTask produces.
     */
    public static final class VideoMetadata {
        public final int width;
        public final int height;
        public final int rotation;
        public final int format;
        public final long frameDurationNanos;
        public final int fps;
        public final int frameCount;

        public VideoMetadata(final File file) {
            MediaMetadataRetriever retriever = null;
            try {
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(file.getAbsolutePath());
                format = ImageFormat.NV21;

                // Integer.parseInt throws on a missing (null) or non-numeric value, so any absent
                // key makes the constructor fail through the catch below.
                final String width_str = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                width = Integer.parseInt(width_str);
                final String height_str = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                height = Integer.parseInt(height_str);
                final String rotation_str = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                rotation = Integer.parseInt(rotation_str);
                final String frame_str = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
                frameCount = Integer.parseInt(frame_str);

                final String duration_str = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                final int durationMs = Integer.parseInt(duration_str);
                final int frames = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT));

                // Falls back to 30 ms per frame when duration or frame count is unknown
                frameDurationNanos = durationMs != 0 && frames != 0 ? TimeUnit.MILLISECONDS.toNanos(durationMs) / frames : TimeUnit.MILLISECONDS.toNanos(30);
                // fps is rounded from the frame duration; e.g. 10000 ms over 300 frames gives
                // 33333333 ns per frame and fps 30, while the 30 ms fallback gives fps 33.
                this.fps = Math.round((float) TimeUnit.SECONDS.toNanos(1) / (float) frameDurationNanos);

                Log.debug(TAG, "[Info] format:" + format +
                        ", width:" + width + ", height:" + height + ", rotation:" + rotation + ", frameDuration:" + frameDurationNanos
                        + ", fps:" + this.fps);
            } catch (Throwable t) {
                Log.errorWithThrowable(TAG, "[Info] failed", t);
                throw ExceptionUtils.wrap(t);
            } finally {
                // A failure in release() is only logged, so it cannot replace the outcome of the
                // try block.
                if (retriever != null) {
                    try {
                        retriever.release();
                    } catch (Throwable e) {
                        Log.errorWithThrowable(TAG, "release retriever error:", e);
                    }
                }
            }
        }
    }

    private static final String TAG = "FrameGenerator";
}
