package threading;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/** The worker-thread scheduler the panels load on, and the check that a call is off the main thread. */
public final class Threads {
    public static final Scheduler background = Schedulers.io();

    private Threads() {
    }

    /** Throws when called on the main thread (see ThreadChecks.assertWorkerThread). */
    public static void throwIfNotOnWorkerThread() {
        ThreadChecks.assertWorkerThread();
    }
}
