/*
 * Runs one multi-part download as a NetworkTask and reports its life cycle to a DownloadListener.
 * The constructor builds a MultiPartTaskManager whose key is this task's future. On its first run,
 * compute starts the manager; it then polls progress in waits of up to 100 ms until progress
 * equals 1.0, notifying listeners and checking for aborts each round. A pause abort pauses and
 * removes the executor runnables tagged with that same future and keeps them in pausedTasks, so
 * the next compute resumes them instead of starting over. A done abort cancels the download
 * future, and other failures go to onError and are rethrown wrapped.
 */
package com.pf.common.network;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.downloader.MultiPartTaskBuilder;
import com.pf.common.downloader.MultiPartTaskManager;
import com.pf.common.downloader.Priority;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.Log;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import download2.DownloadPartCache;
import futures.FutureUtils;
import futures.TaskCallback;
import validation.Preconditions2;

public final class DownloadTask extends NetworkTask<File> {
    public final File file;
    public final TaskKey key;
    public final MultiPartTaskManager manager;
    public final DownloadListener reporter;
    /**
     * Guarded by synchronized (this); readers iterate over a copy made by copyListeners.
     */
    public final List<ProgressListener> listeners = new ArrayList<>();
    public final boolean deletePartsOnSuccess;
    public DownloadPartCache partCleaner;
    /**
     * Last value polled by compute; volatile so getProgress sees it from other threads.
     */
    public volatile double progress;
    /**
     * Null until the first compute; compute uses this null check to choose between starting the
     * manager and resuming pausedTasks.
     */
    public volatile ListenableFuture<MultiPartTaskManager.DownloadResult> downloadFuture;
    public volatile Collection<Runnable> pausedTasks;

    public DownloadTask(DownloadTaskBuilder builder) {
        super(builder.priority);

        file = builder.file;
        key = builder.key;
        manager = createManager(builder);
        reporter = builder.reporter;
        // onResume is reported at construction, before the onStart that the part-start callback
        // sends.
        reporter.onResume();
        // When resume is allowed, the cached parts for the URL are deleted after a successful
        // download, so they cannot be reused afterwards.
        deletePartsOnSuccess = builder.allowResume;
        if (deletePartsOnSuccess) {
            partCleaner = DownloadPartCache.getInstance();
        }
    }

    public void addListener(ProgressListener listener) {
        synchronized (this) {
            listeners.add(listener);
        }
    }

    public final MultiPartTaskManager createManager(DownloadTaskBuilder builder) {
        // The manager's key is getFuture(), the same object that compute later passes to
        // DownloadExecutors.pause as the tag.
        MultiPartTaskBuilder managerBuilder = DownloadExecutors.createBuilder()
                .setKey(getFuture())
                .setPriority(Priority.BACKGROUND)
                .setResumable(builder.allowResume)
                .setWifiOnly(builder.cacheEnabled)
                .setSource(builder.uri, builder.file);
        // Only a positive value is passed on; the default 0 leaves the manager builder's own
        // setting.
        if (builder.concurrency > 0) {
            managerBuilder.setFileSize(builder.concurrency);
        }

        if (builder.timeout != Integer.MAX_VALUE) {
            managerBuilder.setThreadPriority(builder.timeout);
        }

        // When the first part starts, this future succeeds and checkAbort runs. A pause or done
        // abort is reported as onCancel, any other throwable is rethrown wrapped, and onStart is
        // reported in every case through finally. A failed future is ignored.
        SettableFuture<Void> future = SettableFuture.create();

        FutureUtils.addCallback(future, new FutureCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                try {
                    checkAbort();
                } catch (AbortByPausedException | AbortByDoneException e) {
                    getReporter(DownloadTask.this).onCancel();
                } catch (Throwable e) {
                    throw ExceptionUtils.wrap(e);
                } finally {
                    getReporter(DownloadTask.this).onStart();
                }
            }

            @Override
            public void onFailure(@NonNull Throwable t) {

            }
        });

        managerBuilder.setOnPartStart(future);

        return managerBuilder.build();
    }

    public static DownloadListener getReporter(DownloadTask task) {
        return task.reporter;
    }

    public double getProgress() {
        return progress;
    }

    /**
     * Copies the listeners under the lock, so that notifyProgress can call them without holding
     * the lock while addListener runs on another thread.
     */
    public final List<ProgressListener> copyListeners() {
        synchronized (this) {
            return new ArrayList<>(listeners);
        }
    }

    /**
     * Reports stop once the future is cancelled or done, so no progress arrives after the result.
     */
    public final void notifyProgress(double progress) {
        if (getFuture().isCancelled() || getFuture().isDone()) {
            return;
        }

        List<ProgressListener> listeners = copyListeners();
        for (ProgressListener l : listeners) {
            l.onProgress(progress);
        }
    }

    @Override
    public File compute() {
        try {
            checkAbort();
            // A second compute, after a pause abort, finds downloadFuture already set and resumes
            // the stored runnables instead of starting a new download.
            if (downloadFuture == null) {
                downloadFuture = manager.start2();
                if (deletePartsOnSuccess) {
                    FutureUtils.addCallback(downloadFuture, new TaskCallback<MultiPartTaskManager.DownloadResult>() {
                        @Override
                        public void onSuccess(MultiPartTaskManager.DownloadResult result) {
                            Log.debug("network.DownloadTask", "Download success! Delete all parts for: " + result.uri);
                            getPartCleaner(DownloadTask.this)
                                    .deleteByUrl(result.uri.toString());
                        }
                    }, CallingThread.ANY);
                }
            } else {
                DownloadExecutors.resume(pausedTasks);
            }

            // If the manager already reports 1.0, the polling loop is skipped and the result is
            // read at once.
            progress = manager.getProgress();

            // The exact comparison is enough because pollProgress returns exactly 1d once the
            // download future has completed. Each round blocks for at most about 100 ms, and
            // checkAbort throws to leave the loop.
            while (progress != 1.0) {
                progress = pollProgress();
                notifyProgress(progress);
                checkAbort();
            }

            // The future has already completed here, so get returns at once. A failed download
            // throws, and the catch below looks at the cause of what was thrown.
            MultiPartTaskManager.DownloadResult result = downloadFuture.get();
            reporter.onPartProgress(result);
            final File file = result.file;
            reporter.onFinish();
            return file;
        } catch (AbortByPausedException e) {
            reporter.onPause();
            // The tag is this task's future, matching the key given to the manager in
            // createManager.
            pausedTasks = DownloadExecutors.pause(getFuture());
            throw ExceptionUtils.wrap(e);
        } catch (AbortByDoneException e) {
            reporter.onCancel();
            if (downloadFuture != null)
                downloadFuture.cancel(true);

            throw ExceptionUtils.wrap(e);
        } catch (Throwable throwable) {
            // A DownloadErrorException cause carries the partial result, and that result is
            // reported before onError.
            if (throwable.getCause() instanceof MultiPartTaskManager.DownloadErrorException) {
                MultiPartTaskManager.DownloadErrorException e = (MultiPartTaskManager.DownloadErrorException) throwable.getCause();
                reporter.onPartProgress(e.result);
            }
            reporter.onError(throwable);
            throw ExceptionUtils.wrap(throwable);
        }
    }

    /**
     * Returns 1 when the download future completes within 100 ms, and the manager's current
     * fraction on timeout. Any other exception, including a failed download, is rethrown wrapped,
     * which ends compute's loop.
     */
    @FloatRange
    public final double pollProgress() {
        try {
            downloadFuture.get(100L, TimeUnit.MILLISECONDS);
            return 1d;
        } catch (TimeoutException e) {
            return manager.getProgress();
        } catch (Throwable throwable) {
            throw ExceptionUtils.wrap(throwable);
        }
    }

    /** The download's end as a Single of its result (the file written); cancelling the task fails it. */
    public final io.reactivex.Single<com.pf.common.network.result.DownloadResult> getResult() {
        return futures.FutureConverter.toSingle(getFuture(), com.google.common.util.concurrent.MoreExecutors.directExecutor())
                .map(com.pf.common.network.result.DownloadResult::new);
    }

    public static DownloadPartCache getPartCleaner(DownloadTask task) {
        return task.partCleaner;
    }

    /**
     * Identifies a download; subclasses must supply equals.
     */
    public static abstract class TaskKey {
        @Override
        public abstract boolean equals(Object other);
    }

    /**
     * uri and file are required at construction. A concurrency of 0 and a timeout of
     * Integer.MAX_VALUE mean "not set", and createManager does not forward them.
     */
    public static final class DownloadTaskBuilder {
        public final URI uri;
        public final File file;

        public int concurrency;
        public int timeout = Integer.MAX_VALUE;
        public boolean allowResume;
        public NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.NORMAL;
        public TaskKey key = DownloadKey.nullKey;
        public DownloadListener reporter = DownloadListener.EMPTY;
        public boolean cacheEnabled;

        public DownloadTaskBuilder(@NonNull URI uri, @NonNull File file) {
            this.uri = Preconditions2.checkNotNull(uri, "uri can't be null");
            this.file = Preconditions2.checkNotNull(file, "file can't be null");
        }

        public DownloadTaskBuilder setAllowResume(boolean allowResume) {
            this.allowResume = allowResume;
            return this;
        }

        public DownloadTaskBuilder setConcurrency(int concurrency) {
            this.concurrency = concurrency;
            return this;
        }

        public DownloadTaskBuilder setKey(@NonNull TaskKey key) {
            this.key = Preconditions2.checkNotNull(key, "key can't be null");
            return this;
        }

        public DownloadTaskBuilder setReporter(DownloadListener reporter) {
            this.reporter = reporter;
            return this;
        }

        public DownloadTaskBuilder setPriority(@NonNull NetworkTaskManager.TaskPriority priority) {
            this.priority = Preconditions2.checkNotNull(priority, "priority can't be null");
            return this;
        }

        public DownloadTaskBuilder setTimeout(int ms) {
            this.timeout = ms;
            return this;
        }

        public DownloadTaskBuilder setCacheEnabled(boolean isEnabled) {
            this.cacheEnabled = isEnabled;
            return this;
        }

        public DownloadTask build() {
            return new DownloadTask(this);
        }
    }
}
