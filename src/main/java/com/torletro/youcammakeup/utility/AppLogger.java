/*
 * Static pass-throughs to Log with no state of their own, so calls need no order and each one
 * picks a single level.
 */
package com.torletro.youcammakeup.utility;

import com.pf.common.utility.Log;

/**
 * The app's log shortcuts over {@link Log}: log and trace write at verbose level.
 */
public final class AppLogger {

    /**
     * Private, so the class is used only through its static methods.
     */
    private AppLogger() {
    }

    public static void log(String tag, String message) {
        Log.verbose(tag, message);
    }

    /**
     * Writes at the same level as log, so trace lines cannot be told apart by level.
     */
    public static void trace(String tag, String message) {
        Log.verbose(tag, message);
    }

    public static void traceWithThrowable(String tag, String message, Throwable throwable) {
        Log.verboseWithThrowable(tag, message, throwable);
    }

    public static void debug(String tag, String message) {
        Log.debug(tag, message);
    }

    public static void info(String tag, String message) {
        Log.info(tag, message);
    }

    /**
     * Logs at error level and always takes a throwable.
     */
    public static void error(String tag, String message, Throwable throwable) {
        Log.errorWithThrowable(tag, message, throwable);
    }
}
