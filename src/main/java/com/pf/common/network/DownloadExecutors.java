package com.pf.common.network;

import androidx.annotation.NonNull;

import com.pf.common.downloader.DownloadExecutor;
import com.pf.common.downloader.MultiPartTaskBuilder;

import java.util.Collection;

import threading.NamedThreadFactory;

public final class DownloadExecutors {

    @NonNull
    public static MultiPartTaskBuilder createBuilder() {
        return getExecutor()
                .newMultiPartBuilder();
    }

    /**
     * Removes the paused runnables from the executor, which here is what resuming does.
     */
    public static void resume(@NonNull Collection<Runnable> tasks) {
        getExecutor().removeAll(tasks);
    }

    /**
     * Returns the executor's runnables tagged with this object so they can be resumed later.
     */
    public static Collection<Runnable> pause(@NonNull Object tag) {
        return getExecutor().getTasksByTag(tag);
    }

    public static DownloadExecutor getExecutor() {
        return ExecutorHolder.executor;
    }

    public static final class ExecutorHolder {
        /**
         * One shared executor with 8 worker threads, created lazily on first use through the
         * holder class.
         */
        public static final DownloadExecutor executor = new DownloadExecutor(8, NamedThreadFactory.named("MultipartDownloader"));
    }
}
