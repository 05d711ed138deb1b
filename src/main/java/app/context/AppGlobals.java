package app.context;

import android.content.Context;

/** The app's shared context and main-thread hand-off under the names some callers use (see PfCommon). */
public final class AppGlobals {
    private AppGlobals() {
    }

    public static Context getContext() {
        return PfCommon.getContext();
    }

    public static boolean isDebuggable() {
        return PfCommon.isDebuggable();
    }

    /** Runs the task at once on the main thread, or posts it there from another thread. */
    public static void runOnMainThread(Runnable task) {
        PfCommon.runOnMainThread(task);
    }
}
