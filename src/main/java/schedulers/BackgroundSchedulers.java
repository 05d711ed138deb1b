package schedulers;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/** The scheduler for work off the main thread (rx's io pool). */
public final class BackgroundSchedulers {
    public static final Scheduler WORKER = Schedulers.io();

    private BackgroundSchedulers() {
    }

    public static Scheduler background() {
        return WORKER;
    }

    public static Scheduler get() {
        return WORKER;
    }
}
