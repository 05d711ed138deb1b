package app.multilayer;

import io.reactivex.Scheduler;

import schedulers.BackgroundSchedulers;

/** The scheduler for work off the main thread (see BackgroundSchedulers). */
public final class AppSchedulers {
    public static final Scheduler BACKGROUND = BackgroundSchedulers.WORKER;
    public static final Scheduler WORKER = BackgroundSchedulers.WORKER;

    private AppSchedulers() {
    }

    public static Scheduler io() {
        return BackgroundSchedulers.WORKER;
    }
}
