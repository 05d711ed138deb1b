package workers;

import io.reactivex.Scheduler;

import schedulers.BackgroundSchedulers;

/** The scheduler for work off the main thread (see BackgroundSchedulers). */
public final class WorkerSchedulers {
    private WorkerSchedulers() {
    }

    public static Scheduler background() {
        return BackgroundSchedulers.WORKER;
    }
}
