// SkuDownloadTask2 extends it: a task of SkuManager's unzip queue, a PriorityBlockingQueue that
// orders its tasks by their natural order.
package com.torletro.youcammakeup.kernelctrl.sku;

import androidx.annotation.NonNull;

import com.pf.common.network.NetworkTaskManager;

/** A runnable with a task priority; a priority queue of them hands out the higher priority first and a paused one last. */
public abstract class PriorityTask implements Runnable, Comparable<PriorityTask> {
    public final NetworkTaskManager.TaskPriority priority;

    protected PriorityTask(@NonNull NetworkTaskManager.TaskPriority priority) {
        this.priority = priority;
    }

    public NetworkTaskManager.TaskPriority getPriority() {
        return priority;
    }

    @Override
    public int compareTo(@NonNull PriorityTask other) {
        return Integer.compare(rank(other.priority), rank(priority));
    }

    // LOWER to HIGH rank by their declared order; PAUSED ranks below all of them.
    private static int rank(NetworkTaskManager.TaskPriority priority) {
        return priority == NetworkTaskManager.TaskPriority.PAUSED ? -1 : priority.ordinal();
    }
}
