package com.torletro.youcammakeup.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/** Presents the minimum time for waiting at the splash Activity. */
public final class MagicSplashMinimum implements Runnable {
    /** The fixed value which is measured in milliseconds. */
    private static final long MINIMUM_MILLIS = 3000L;

    /**
     * Posts go to the main looper, so all state changes here are expected on the main thread.
     */
    private final SplashActivity host;

    private final Handler handler;

    /**
     * Fixed at construction: created at 1000 ms elapsed time gives a deadline of 4000 ms.
     */
    private final long deadline;

    private boolean resumed;

    private boolean waiting;

    private boolean disposed;

    /** Returns an instantiated object if this state should be applied; otherwise returns null. */
    public static MagicSplashMinimum create(SplashActivity host) {
        final Intent intent;
        return
                host.getClass() != SplashActivity.class ||
                (intent = host.getIntent()) == null ||
                !Intent.ACTION_MAIN.equals(intent.getAction()) ||
                !intent.hasCategory(Intent.CATEGORY_LAUNCHER)
            ? null
            : new MagicSplashMinimum(host);
    }

    public MagicSplashMinimum(SplashActivity host) {
        this.host = host;

        handler = new Handler(Looper.getMainLooper());

        deadline = SystemClock.elapsedRealtime() + MINIMUM_MILLIS;
    }

    /**
     * Once disposed, resume, run and shouldWait no longer trigger navigation.
     */
    public void destroy() {
        disposed = true;

        waiting = false;

        pause();
    }

    /**
     * Removes the pending post so navigation cannot fire while the host is paused.
     */
    public void pause() {
        resumed = false;

        handler.removeCallbacks(this);
    }

    /**
     * If shouldWait was called earlier, resuming navigates at once without checking the deadline
     * again.
     */
    public void resume() {
        if (!disposed) {
            resumed = true;

            if (waiting) {
                host.gotoTutorialOrLauncher();
            }
        }
    }

    /**
     * Jumps to another Activity when the time is due,
     * the host is resumed and still waiting.
     */
    @Override
    public void run() {
        if (!disposed && resumed && waiting) {
            host.gotoTutorialOrLauncher();
        }
    }

    /**
     * Returns false only when resumed and the deadline has passed. Otherwise it returns true, and
     * if resumed it posts the remaining time: at 2500 ms with a 4000 ms deadline, it posts a 1500
     * ms delay.
     */
    public boolean shouldWait() {
        if (!disposed && !host.isFinishing() && !host.isDestroyed()) {
            waiting = true;

            // Drops any earlier post so repeated calls leave only one scheduled run.
            handler.removeCallbacks(this);

            if (resumed) {
                long delay = deadline - SystemClock.elapsedRealtime();

                if (delay <= 0) {
                    waiting = false;

                    return false;
                }

                handler.postDelayed(this, delay);
            }
        }

        return true;
    }
}
