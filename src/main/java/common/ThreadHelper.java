package common;

import app.context.PfCommon;

/** Main-thread hand-off (see PfCommon). */
public final class ThreadHelper {
    private ThreadHelper() {
    }

    /** Runs the task at once on the main thread, or posts it there from another thread. */
    public static void runOnMainThread(Runnable task) {
        PfCommon.runOnMainThread(task);
    }
}
