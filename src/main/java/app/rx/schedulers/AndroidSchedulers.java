package app.rx.schedulers;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.Scheduler;

/**
 * 统一调度器管理
 */

public final class AndroidSchedulers {
    public static Scheduler from(final Looper looper) {
        return from(looper, false);
    }

    /**
     * Create a {@link Scheduler} which posts all actions to {@code looper} and marks
     * its messages asynchronous if {@code async} is true.
     */
    @SuppressLint("NewApi")
    public static Scheduler from(final Looper looper, final boolean async) {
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
        public static final Scheduler DEFAULT = new HandlerScheduler(new Handler(Looper.getMainLooper()), false);
    }

    /**
     * The Callable lets the hook supply a replacement, so MainHolder loads only if the hook
     * invokes it.
     */
    public static final Scheduler MAIN_THREAD = RxAndroidPlugins.initMainThreadScheduler(new Callable<Scheduler>() {
        @Override
        public Scheduler call() {
            return MainHolder.DEFAULT;
        }
    });

    /**
     * A {@link Scheduler} which executes actions on the Android main thread.
     */
    public static Scheduler mainThread() {
        // The hook is applied on every call, so this may differ from MAIN_THREAD.
        return RxAndroidPlugins.onMainThreadScheduler(MAIN_THREAD);
    }
}
