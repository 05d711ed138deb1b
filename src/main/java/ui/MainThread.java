package ui;

import app.context.PfCommon;

/** Queues work on the main thread (see PfCommon). */
public final class MainThread {
    private MainThread() {
    }

    public static void post(Runnable task) {
        PfCommon.postToMainThread(task);
    }
}
