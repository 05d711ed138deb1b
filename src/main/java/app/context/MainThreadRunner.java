package app.context;

/** Queues work on the main thread (see PfCommon). */
public final class MainThreadRunner {
    private MainThreadRunner() {
    }

    public static void post(Runnable task) {
        PfCommon.postToMainThread(task);
    }
}
