package com.pf.common.network;

import androidx.annotation.NonNull;

import com.pf.common.downloader.DownloadExecutor;
import com.pf.common.downloader.MultiPartTaskBuilder;
import com.pf.common.downloader.Task;

import java.util.Collection;

import threading.NamedThreadFactory;

public final class DownloadExecutors {

    @NonNull
    public static MultiPartTaskBuilder createBuilder() {
        return getExecutor()
                .newMultiPartBuilder();
    }

    /**
     * Runs the paused runnables again; each one goes on from where it stopped.
     */
    public static void resume(@NonNull Collection<Runnable> tasks) {
        for (Runnable task : tasks) {
            ((Task) task).resetFlags();
            getExecutor().executor.execute(task);
        }
    }

    /**
     * Asks the executor's runnables tagged with this object to pause and takes them out of the
     * executor; returns them so they can be resumed later.
     */
    public static Collection<Runnable> pause(@NonNull Object tag) {
        Collection<Runnable> tasks = getExecutor().getTasksByTag(tag);
        for (Runnable task : tasks) {
            ((Task) task).requestPause();
        }
        getExecutor().removeAll(tasks);
        return tasks;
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
