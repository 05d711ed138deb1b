/*
 * Builds download listeners that turn a look download's callbacks into look download analytics
 * events. Categories other than the three look kinds get one shared no-op listener. Each look gets
 * a fresh tracker that records when the download was requested, then reports start, availability,
 * completion and failure, each with the milliseconds elapsed since that request except failure.
 * onPause and onResume are routed to onAvailable and onRequest, and both listener kinds report
 * part timeouts from onPartProgress.
 */
package download;

import com.torletro.youcammakeup.clflurry.DownloadPartTimeoutEvent;
import com.torletro.youcammakeup.clflurry.YMKDownloadLookEvent;
import com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata;
import com.torletro.youcammakeup.database.ymk.types.CategoryType;
import com.pf.common.downloader.MultiPartTaskManager;
import com.pf.common.network.DownloadListener;

import java.util.concurrent.TimeUnit;

public final class LookDownloads {

    public static final DownloadListener NO_OP_LISTENER = new NoOpDownloadListener();

    public static DownloadListener createLookListener(
            CategoryType category,
            MakeupItemMetadata look,
            YMKDownloadLookEvent.Source source) {
        // Any category other than LOOKS, COSTUME_LOOKS and NATURAL_LOOKS gets the shared listener,
        // and look is read only after this check.
        if (category != CategoryType.LOOKS && category != CategoryType.COSTUME_LOOKS && category != CategoryType.NATURAL_LOOKS) {
            return NO_OP_LISTENER;
        }
        return newLookListener(source, look.getGuid(), look.getId());
    }

    /**
     * Returns a new tracker on every call, since each tracker holds its own timing and
     * cancellation state.
     */
    public static DownloadListener newLookListener(YMKDownloadLookEvent.Source source, String key, long id) {
        return new LookDownloadTracker(key, id, source);
    }

    /**
     * Ignores every callback except onPartProgress, which still reports part timeouts, so subclasses
     * that skip onPartProgress keep timeout reporting.
     */
    public static class NoOpDownloadListener implements DownloadListener {

        @Override
        public void onStart() {
            /* nothing */
        }

        public void onRequest() {
            /* nothing */
        }

        public void onAvailable() {
            /* nothing */
        }

        @Override
        public void onError(Throwable thr) {
            /* nothing */
        }

        @Override
        public void onPartProgress(MultiPartTaskManager.DownloadResult result) {
            new DownloadPartTimeoutEvent.TimeoutReporter(result).runTimeouts();
        }

        @Override
        public void onCancel() {
            /* nothing */
        }

        /** DownloadMakeupHelper reports the installed, available item through onPause. */
        @Override
        public void onPause() {
            onAvailable();
        }

        /** DownloadTask reports the request through onResume, while the task is built. */
        @Override
        public void onResume() {
            onRequest();
        }

        @Override
        public void onFinish() {
            /* nothing */
        }
    }

    public static class LookDownloadTracker extends NoOpDownloadListener {

        public final String lookKey;
        public final long lookId;
        public final YMKDownloadLookEvent.Source source;

        /**
         * Zero until onRequest stamps it; onStart, onAvailable and onFinish send nothing while it
         * is zero, so their events before a request are dropped.
         */
        public long startTimeNanos;
        /**
         * Volatile so that a cancel on one thread is seen by callbacks on another; later events
         * are still sent, but they are flagged to be ignored.
         */
        public volatile boolean cancelled;

        public LookDownloadTracker(String key, long id, YMKDownloadLookEvent.Source source) {
            lookKey = key;
            lookId = id;
            this.source = source;
        }

        @Override
        public void onStart() {
            if (startTimeNanos == 0)
                return;

            // diffTime is the gap from the request to now, in milliseconds; a start 1.5 seconds
            // after the request reports 1500.
            new YMKDownloadLookEvent.Builder(YMKDownloadLookEvent.Status.START_DOWNLOAD, source)
                    .setDuration(lookId)
                    .setLookGuid(lookKey)
                    .setDiffTime(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTimeNanos))
                    .setIgnore(cancelled)
                    .submit();
        }

        @Override
        public void onRequest() {
            // The stamp is taken before submitting so that later callbacks measure from this
            // request; a second request restarts the clock.
            startTimeNanos = System.nanoTime();
            new YMKDownloadLookEvent.Builder(YMKDownloadLookEvent.Status.CLICK_DOWNLOAD, source)
                    .setDuration(lookId)
                    .setLookGuid(lookKey)
                    .setIgnore(cancelled)
                    .submit();
        }

        @Override
        public void onAvailable() {
            if (startTimeNanos == 0)
                return;

            new YMKDownloadLookEvent.Builder(YMKDownloadLookEvent.Status.LOOK_AVAILABLE, source)
                    .setDuration(lookId)
                    .setLookGuid(lookKey)
                    .setDiffTime(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTimeNanos))
                    .setIgnore(cancelled)
                    .submit();
        }

        @Override
        public void onError(Throwable thr) {
            // A failure after cancellation sends no event at all, while the other callbacks only
            // flag theirs.
            if (cancelled)
                return;

            new YMKDownloadLookEvent.Builder(YMKDownloadLookEvent.Status.FAIL_DOWNLOAD, source)
                    .setDuration(lookId)
                    .setLookGuid(lookKey)
                    .setIgnore(cancelled)
                    .submit();
        }

        @Override
        public void onCancel() {
            // Only sets the flag; nothing is submitted for the cancel itself.
            cancelled = true;
        }

        @Override
        public void onFinish() {
            // Completion is reported only for downloads whose request was seen, and it carries the
            // total elapsed time.
            if (startTimeNanos == 0)
                return;

            new YMKDownloadLookEvent.Builder(YMKDownloadLookEvent.Status.COMPLETE_DOWNLOAD, source)
                    .setDuration(lookId)
                    .setLookGuid(lookKey)
                    .setDiffTime(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTimeNanos))
                    .setIgnore(cancelled)
                    .submit();
        }
    }
}
