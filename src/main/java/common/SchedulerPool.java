package common;

import java.util.concurrent.Executors;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;
import threading.NamedThreadFactory;

/**
 * Schedulers the app shares for its own background work.
 */
public final class SchedulerPool {

    /**
     * One background thread that loads list pages (the background panel's image and colour lists)
     * one after another.
     */
    public static final Scheduler PAGING = Schedulers.from(Executors.newSingleThreadExecutor(NamedThreadFactory.named("PAGING")));

    private SchedulerPool() {
    }
}
