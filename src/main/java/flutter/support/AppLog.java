/*
 * Routes warning, error and wtf messages to android.util.Log under the caller's tag, while
 * verbose, debug and info calls are accepted and discarded without output.
 */
package flutter.support;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A simple log that drops the "verbose", "debug" and "info" levels.
 */
public class AppLog {

    public static void verbose(@NonNull String tag, @NonNull String msg) {
    }

    public static void debug(@NonNull String tag, @NonNull String msg) {
    }

    public static void info(@NonNull String tag, @NonNull String msg) {
    }

    public static void warn(@NonNull String tag, @NonNull String msg) {
        android.util.Log.w(tag, msg);
    }

    public static void warnWithThrowable(@NonNull String tag, @NonNull String msg,
        @NonNull Throwable tr) {
        android.util.Log.w(tag, msg, tr);
    }
    public static void error(@NonNull String tag, @NonNull String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void errorWithThrowable(@NonNull String tag, @NonNull String msg,
        @NonNull Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }

    @NonNull public static String getStackTraceString(@Nullable Throwable tr) {
        return android.util.Log.getStackTraceString(tr);
    }

    /**
     * The platform reports wtf as a condition that should never happen, and depending on system
     * settings it may end the process.
     */
    public static void wtf(@NonNull String tag, @NonNull String msg) {
        android.util.Log.wtf(tag, msg);
    }
}
