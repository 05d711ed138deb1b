package com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities;

import androidx.annotation.NonNull;

import com.pf.common.network.DownloadTask;
import com.pf.common.network.NetworkTaskManager;

/**
 * The download of one effect pack that a look names, by its guid: the same item download as
 * BackgroundDownload (the web store downloads effect packs as items too).
 */
public final class EffectPackDownload {

    private EffectPackDownload() {
    }

    public static final class Builder extends BackgroundDownload.Builder {

        public Builder(@NonNull DownloadTask.TaskKey key, @NonNull String guid) {
            super(key, guid);
        }

        @Override
        public Builder setPriority(@NonNull NetworkTaskManager.TaskPriority priority) {
            super.setPriority(priority);
            return this;
        }

        @Override
        public Builder prepare() {
            super.prepare();
            return this;
        }

        @Override
        public Task build() {
            return new Task(this);
        }
    }

    public static final class Task extends BackgroundDownload.Task {
        Task(Builder builder) {
            super(builder);
        }
    }
}
