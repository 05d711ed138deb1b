package com.pf.common;

import android.content.Context;

import app.context.PfCommon;

/**
 * The app's shared context and main-thread helpers under the name most callers use; the state
 * and the work are PfCommon's (the Application sets the context at start).
 */
public final class AppContext {
    private AppContext() {
    }

    public static Context getContext() {
        return PfCommon.getContext();
    }

    public static Context c() {
        return PfCommon.getContext();
    }

    public static Context applicationContext() {
        return PfCommon.getApplicationContext();
    }

    public static boolean isDebuggable() {
        return PfCommon.isDebuggable();
    }

    /** Runs the task on the main thread: at once when called there, else posted. */
    public static void runOnUiThread(Runnable task) {
        PfCommon.runOnUiThread(task);
    }

    /** Queues the task on the main thread, after what is queued there already. */
    public static void post(Runnable task) {
        PfCommon.postToMainThread(task);
    }

    public static void b(Runnable task) {
        PfCommon.postToMainThread(task);
    }

    public static void a(Runnable task, long delayMillis) {
        PfCommon.postToMainThreadDelayed(task, delayMillis);
    }
}
