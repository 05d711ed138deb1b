package com.pf.common.network;

import androidx.annotation.NonNull;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.download.DownloadOptions;

import java.io.File;
import java.net.URI;

/**
 * Starts file downloads on a {@link NetworkTaskManager}: the builder makes the {@link DownloadTask}
 * and hands it to the manager, at once or once its constraint is met.
 */
public final class DownloadManager {

    private DownloadManager() {
    }

    public static final class Builder {
        private URI url;
        private File file;
        private NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.NORMAL;
        private DownloadOptions options = DownloadOptions.DEFAULT;
        private ListenableFuture<?> constraint;

        public Builder url(URI url) {
            this.url = url;
            return this;
        }

        public Builder file(File file) {
            this.file = file;
            return this;
        }

        public Builder priority(@NonNull NetworkTaskManager.TaskPriority priority) {
            this.priority = priority;
            return this;
        }

        public Builder options(@NonNull DownloadOptions options) {
            this.options = options;
            return this;
        }

        /** The download starts only after this completes (successfully or not). */
        public Builder constraint(ListenableFuture<?> constraint) {
            this.constraint = constraint;
            return this;
        }

        /** Builds the task and starts it on the manager; the task's future tells its end. */
        public DownloadTask build(@NonNull final NetworkTaskManager manager) {
            final DownloadTask task = new DownloadTask.DownloadTaskBuilder(url, file).setPriority(priority).build();
            if (constraint == null) {
                manager.download(task);
            } else {
                constraint.addListener(new Runnable() {
                    @Override
                    public void run() {
                        manager.download(task);
                    }
                }, MoreExecutors.directExecutor());
            }
            return task;
        }
    }
}
