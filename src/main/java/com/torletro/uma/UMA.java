package com.torletro.uma;

import android.util.Log;

import analytics.UMALogger;

/**
 * Entry point of the usage analytics: the SDK's debug log and the events the app records.
 */
public final class UMA
{
    /** Events go to the app's server through this logger. */
    static final UMALogger eventLogger = new UmaServerLogger();

    private UMA()
    {
    }

    public static void logEvent(String name)
    {
        eventLogger.logEvent(name, null);
    }

    /** The SDK's debug log; each message goes to logcat under "UMA." and its tag. */
    public static final class Logger
    {
        private Logger()
        {
        }

        public static void debug(String tag, String message)
        {
            Log.d("UMA." + tag, message);
        }

        public static void info(String tag, String message)
        {
            Log.i("UMA." + tag, message);
        }

        public static void warn(String tag, String message)
        {
            Log.w("UMA." + tag, message);
        }

        public static void warn(String tag, String message, Throwable t)
        {
            Log.w("UMA." + tag, message, t);
        }

        public static void error(String tag, String message, Throwable t)
        {
            Log.e("UMA." + tag, message, t);
        }
    }
}
