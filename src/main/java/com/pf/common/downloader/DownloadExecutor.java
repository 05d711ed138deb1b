package com.pf.common.downloader;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import java.util.Collection;
import java.util.concurrent.ThreadFactory;

/**
 * Runs download tasks on a pool of threads.
 */
public final class DownloadExecutor {

    public final PoolExecutor executor;

    public DownloadExecutor(@IntRange int connectionCount, ThreadFactory threadFactory) {
        // At least one thread is needed for any task to run.
        if (connectionCount < 1) {
            throw new IllegalArgumentException("threadCount=" + connectionCount + " < 1");
        }

        executor = PoolExecutor.create(connectionCount, threadFactory);
    }

    /**
     * Create a multi-part download task builder.
     *
     * @return a new multi-part download task builder.
     */
    @NonNull
    public MultiPartTaskBuilder newMultiPartBuilder() {
        return new MultiPartTaskBuilder(executor);
    }

    /**
     * Remove the given tasks from the executor.
     *
     * @see #newMultiPartBuilder()
     * @see #getTasksByTag(Object)
     */
    public void removeAll(Collection<Runnable> tasks) {
        executor.removeAll(tasks);
    }

    /**
     * Return the tasks whose key is the provided tag.
     *
     * @see #newMultiPartBuilder()
     * @see #removeAll(Collection)
     */
    public Collection<Runnable> getTasksByTag(@NonNull Object tag) {
        return executor.getTasksByTag(tag);
    }
}
