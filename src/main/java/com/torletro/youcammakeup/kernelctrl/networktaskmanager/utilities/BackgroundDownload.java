package com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.pf.common.network.DownloadTask;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.network.ProgressListener;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.CompletableSubject;

/**
 * The download of one background that a look names, by its guid. Backgrounds are items like any
 * other here: the task runs DownloadMakeupHelper's item download of the guid (which stores the item,
 * as BackgroundPanel and the web store download backgrounds). The task starts when it is built;
 * disposing it cancels the download.
 */
public final class BackgroundDownload {

    private BackgroundDownload() {
    }

    /** The downloads that are running, by their key; a task leaves when it ends, done or failed. */
    private static final Map<DownloadTask.TaskKey, Task> RUNNING = new ConcurrentHashMap<>();

    /** The running download of the key, or null when none runs. */
    @Nullable
    public static Task find(@NonNull DownloadTask.TaskKey key) {
        return RUNNING.get(key);
    }

    public static class Builder {
        final DownloadTask.TaskKey key;
        final String guid;
        NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.NORMAL;
        Single<?> download;

        public Builder(@NonNull DownloadTask.TaskKey key, @NonNull String guid) {
            this.key = key;
            this.guid = guid;
        }

        public Builder setPriority(@NonNull NetworkTaskManager.TaskPriority priority) {
            this.priority = priority;
            return this;
        }

        /** Sets up the item download of the guid (default channel) with the priority given so far. */
        public Builder prepare() {
            download = DownloadMakeupHelper.downloadMakeups(Collections.singletonList(guid), false, priority,
                    ChannelUnit.getDefaultChannelId());
            return this;
        }

        public Task build() {
            return new Task(this);
        }
    }

    public static class Task {
        public final DownloadTask.TaskKey key;
        private final CompletableSubject done = CompletableSubject.create();
        private final List<ProgressListener> listeners = new CopyOnWriteArrayList<>();
        private final Disposable disposable;

        Task(Builder builder) {
            key = builder.key;
            if (builder.download == null) {
                builder.prepare();
            }
            // The item download reports no partial progress: listeners hear 1 when it is done.
            RUNNING.put(key, this);
            // The task leaves the running list when the download ends: done, failed or disposed.
            disposable = builder.download.doFinally(() -> RUNNING.remove(key, this)).subscribe(result -> {
                for (ProgressListener listener : listeners) {
                    listener.onProgress(1);
                }
                done.onComplete();
            }, done::onError);
        }

        public Task onProgress(@NonNull ProgressListener listener) {
            listeners.add(listener);
            return this;
        }

        public Disposable getDisposable() {
            return disposable;
        }

        public Completable toCompletable() {
            return done.hide();
        }
    }
}
