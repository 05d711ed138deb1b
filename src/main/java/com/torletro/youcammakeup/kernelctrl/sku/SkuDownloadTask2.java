/*
 * Wraps a SKU download job with its metadata and a queue priority so it can be scheduled as a
 * prioritized Runnable. Two wrappers are equal when their metadata guids match, and the priority
 * plays no part. So a queue that checks equality treats every job for the same SKU as one entry.
 * run hands control to the wrapped SkuTaskBase, and cancelTask sets that job's volatile cancel
 * flag.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.pf.common.network.NetworkTaskManager;

import validation.Preconditions2;

public final class SkuDownloadTask2 extends PriorityTask implements Runnable {
    public final SkuTaskBase task;
    public final SkuMetadata metadata;

    public SkuDownloadTask2(@NonNull SkuTaskBase task, @NonNull SkuMetadata metadata, @NonNull NetworkTaskManager.TaskPriority priority) {
        super(priority);
        this.task = task;
        this.metadata = metadata;
    }

    /**
     * Builds a new wrapper around the same SkuTaskBase and metadata with a new priority, so
     * cancelling either wrapper cancels the shared job, and the two wrappers compare equal.
     */
    public static SkuDownloadTask2 withPriority(SkuDownloadTask2 task, NetworkTaskManager.TaskPriority priority) {
        return new SkuDownloadTask2(task.task, task.metadata, priority);
    }

    /**
     * Any exception thrown by the job's cancel is swallowed, so calling this never fails.
     */
    public void cancelTask() {
        try {
            task.cancel();
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean equals(Object another) {
        // Only the metadata guid is compared, not the priority or the wrapped job;
        // TextUtils.equals also treats two null guids as equal.
        if (another instanceof SkuDownloadTask2) {
            return TextUtils.equals(metadata.getGuid(), ((SkuDownloadTask2)another).metadata.getGuid());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same guid that equals compares, so wrappers that are equal always share a
        // hash code.
        return Preconditions2.hashCodeOf(metadata.getGuid());
    }

    @NonNull
    public SkuMetadata getMetadata() {
        return metadata;
    }

    @Override
    public void run() {
        task.run();
    }

    public static abstract class SkuTaskBase implements Runnable, SkuCondition {
        /**
         * volatile so that a cancel set from one thread is seen by the thread running the job.
         */
        public volatile boolean cancelled;

        @Override
        public boolean isAvailable() {
            return cancelled;
        }

        public void cancel() {
            cancelled = true;
        }
    }
}
