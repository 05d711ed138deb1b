package com.pf.common.utility;

/**
 * A logger which logs android's log level >= a specified {@code minLevel}.
 */
public final class MinLevelLog implements Log.Printer {
    public final int minLevel;

    public MinLevelLog(int minLevel) {
        this.minLevel = minLevel;
    }

    @Override
    public int println(int priority, String tag, String msg) {
        // Messages below minLevel are dropped and return 0.
        if (priority >= minLevel) {
            try {
                return android.util.Log.println(priority, tag, msg);
            } catch (Throwable e) {
                // Fall back to standard error when android.util.Log is unavailable.
                System.err.println(Log.LogFormatter.format2(priority, tag, msg));
            }
        }
        return 0;
    }

    @Override
    public int wtf(String tag, String msg, Throwable tr) {
        // Goes through the same minLevel filter, and the throwable is not logged.
        return println(android.util.Log.ASSERT, tag, msg);
    }
}
