package com.torletro.youcammakeup.kernelctrl.sku;

/**
 * The basic SKU task.
 */
public interface SkuTask {
    /**
     * The id of this task, often a download URL.
     */
    String getId();

    void run();

    boolean isDone();

    boolean isSuccessful();

    boolean needsDownload();

    boolean isCancelled();

    /**
     * Whether the task can run now: what it works on is at hand and it was not cancelled.
     */
    boolean isReady();
}
