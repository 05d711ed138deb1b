package ui;

import app.context.PfCommon;

/** Queues work on the main thread (see PfCommon). */
public final class MainThread {
    private MainThread() {
    }

    public static void post(Runnable task) {
        PfCommon.postToMainThread(task);
    }

    /** Queues the task on the main thread to run after the delay. */
    public static void postDelayed(Runnable task, long delayMillis) {
        PfCommon.postToMainThreadDelayed(task, delayMillis);
    }
}
