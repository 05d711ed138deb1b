package common;

import android.content.Context;

import app.context.PfCommon;

/** The app's shared context and main-thread hand-off (see PfCommon). */
public final class AppCommon {
    private AppCommon() {
    }

    public static Context getContext() {
        return PfCommon.getContext();
    }

    /** Runs the task at once on the main thread, or posts it there from another thread. */
    public static void runOnMainThread(Runnable task) {
        PfCommon.runOnMainThread(task);
    }
}
