package threading;

import app.context.PfCommon;

/** Main-thread hand-offs (see PfCommon). */
public final class ThreadUtils {
    private ThreadUtils() {
    }

    /** Runs the task at once when called on the main thread, else posts it there. */
    public static void runOnMainThread(Runnable task) {
        PfCommon.runOnMainThread(task);
    }

    /** Queues the task on the main thread. */
    public static void postToMainThread(Runnable task) {
        PfCommon.postToMainThread(task);
    }
}
