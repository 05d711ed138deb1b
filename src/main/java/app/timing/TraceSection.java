package app.timing;

import com.pf.common.utility.Log;

public class TraceSection {
    public static boolean enabled = false;
    public static long markTime = 0;
    public static long startTime = System.currentTimeMillis();
    public static long lastTime = 0;

    /**
     * Logs three gaps in milliseconds: since the previous call, since markTime and since class
     * load. Nothing is measured or updated while disabled.
     */
    public static void log(Object... args) {
        if (!enabled) {
            return;
        }
        long now = System.currentTimeMillis();
        final long difLast = now - lastTime;
        lastTime = now;
        final long difBenchmark = lastTime - markTime;
        final long diffStart = lastTime - startTime;

        // The stack frame at index 3 supplies the caller information for the message.
        Log.LogMessage log = new Log.LogMessage(Thread.currentThread().getStackTrace()[3], args);
        android.util.Log.d("LogTime", String.format("[%,5d ms/%,5d ms/%,7d ms] : ", difLast, difBenchmark, diffStart) + log.message);
    }

    /**
     * Starts a new measured span at the labelled step: later log() calls report their gap since this
     * mark. Like log(), it does nothing while disabled.
     */
    public static void mark(String label) {
        if (!enabled) {
            return;
        }
        markTime = System.currentTimeMillis();
        log(label);
    }
}
