package com.pf.common.downloader;

import android.os.Process;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.util.concurrent.SettableFuture;

import java.io.File;
import java.net.URI;

import validation.Preconditions2;

/**
 * A task builder for creating a {@link MultiPartTaskManager} to download a file from the network.
 */
public final class MultiPartTaskBuilder {

    public final PoolExecutor executor;
    /**
     * Left null unless set, unlike TaskBuilder, which falls back to a default key.
     */
    public Object key;
    public SettableFuture<Void> onPartStart;
    public URI uri;
    public File file;
    public boolean resumable;
    /**
     * Zero unless set; negative sizes are rejected.
     */
    public int fileSize;
    public Priority priority = Priority.FOREGROUND;
    public int threadPriority = Process.THREAD_PRIORITY_DEFAULT;
    public boolean wifiOnly;

    public MultiPartTaskBuilder(@NonNull PoolExecutor executor) {
        this.executor = executor;
    }

    /**
     * Set a source to construct the underlying {@link MultiPartTaskManager}.
     *
     * @see DownloadExecutor#newMultiPartBuilder()
     * @see MultiPartTaskManager
     */
    public MultiPartTaskBuilder setSource(@NonNull URI uri, @NonNull File file) {
        // Neither argument is checked for null here.
        this.uri = uri;
        this.file = file;
        return this;
    }

    /**
     * Set whether the {@link MultiPartTaskManager} is resumable, default to false.
     */
    public MultiPartTaskBuilder setResumable(boolean resumable) {
        this.resumable = resumable;
        return this;
    }

    /**
     * Set the file size.
     */
    public MultiPartTaskBuilder setFileSize(@IntRange int fileSize) {
        if (fileSize < 0) {
            throw new IllegalArgumentException("fileSize=" + fileSize + " < 0");
        }
        this.fileSize = fileSize;
        return this;
    }

    /**
     * Set a key used to identify the tasks.
     */
    public MultiPartTaskBuilder setKey(@Nullable Object key) {
        this.key = key;
        return this;
    }

    /**
     * Set a priority, default to {@link Priority#FOREGROUND}.
     */
    public MultiPartTaskBuilder setPriority(@NonNull Priority priority) {
        this.priority = Preconditions2.checkNotNull(priority, "priority == null");
        return this;
    }

    public MultiPartTaskBuilder setOnPartStart(@NonNull SettableFuture<Void> future) {
        this.onPartStart = Preconditions2.checkNotNull(future, "onPartStart == null");
        return this;
    }

    /**
     * Set a priority value for {@link Task#execute()}.
     *
     * @see android.os.Process#setThreadPriority(int)
     * @see android.os.Process#getThreadPriority(int)
     */
    public MultiPartTaskBuilder setThreadPriority(int threadPriority) {
        this.threadPriority = threadPriority;
        return this;
    }

    /**
     * Set whether the task is aborted on wifi disconnect.
     */
    public MultiPartTaskBuilder setWifiOnly(boolean v) {
        this.wifiOnly = v;
        return this;
    }

    /**
     * Create a {@link MultiPartTaskManager} using the current set parameters.
     *
     * @see MultiPartTaskManager
     */
    public MultiPartTaskManager build() {
        // Each call makes a new manager on the same shared executor.
        return new MultiPartTaskManager(this);
    }
}
