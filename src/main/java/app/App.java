package app;

import io.reactivex.Scheduler;

import schedulers.BackgroundSchedulers;

/** App-wide schedulers: the one for work off the main thread (see BackgroundSchedulers). */
public final class App {
    public static final Scheduler backgroundScheduler = BackgroundSchedulers.WORKER;

    private App() {
    }
}
