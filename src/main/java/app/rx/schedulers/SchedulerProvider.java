package app.rx.schedulers;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import hooks.SchedulerHooks;
import scheduling.ExecutorAdapter;

/**
 * 统一调度器管理
 */

public final class SchedulerProvider {
    public static ExecutorAdapter fromLooper(final Looper looper) {
        return fromLooperAsync(looper, false);
    }

    /**
     * Create a {@link ExecutorAdapter} which posts all actions to {@code looper} and marks
     * its messages asynchronous if {@code async} is true.
     */
    @SuppressLint("NewApi")
    public static ExecutorAdapter fromLooperAsync(final Looper looper, final boolean async) {
        // Rejects a null looper up front instead of failing later inside Handler.
        if (looper == null) throw new NullPointerException("looper == null");
        return new HandlerScheduler(new Handler(looper), async);
    }

    /**
     * Lazy loading singleton class
     */
    public static final class MainHolder {
        /**
         * The holder class, and so the main-thread Handler, is initialized only on first access.
         */
        public static final ExecutorAdapter scheduler = new HandlerScheduler(new Handler(Looper.getMainLooper()), false);
    }

    /**
     * The Callable lets the hook supply a replacement, so MainHolder loads only if the hook
     * invokes it.
     */
    public static final ExecutorAdapter mainThreadScheduler = SchedulerHooks.initMainThreadScheduler(new Callable<ExecutorAdapter>() {
        @Override
        public ExecutorAdapter call() {
            return MainHolder.scheduler;
        }
    });

    /**
     * A {@link ExecutorAdapter} which executes actions on the Android main thread.
     */
    public static ExecutorAdapter mainThread() {
        // The hook is applied on every call, so this may differ from mainThreadScheduler.
        return SchedulerHooks.onMainThreadScheduler(mainThreadScheduler);
    }
}
