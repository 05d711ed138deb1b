package com.torletro.youcammakeup.debug;

import android.os.SystemClock;

import com.pf.common.utility.Log;

/**
 * Times a stretch of code between {@link Tracer#begin()} and {@link Tracer#end()} and writes the
 * time to the verbose log.
 */
public final class PerfTracer {

    private static final String TAG = "PerfTracer";

    /** The shared tracer of the app's startup steps. */
    public static final Tracer DEFAULT = new Tracer();

    private PerfTracer() {
    }

    public static final class Tracer {
        private long beginMillis;

        public synchronized void begin() {
            beginMillis = SystemClock.elapsedRealtime();
        }

        public synchronized void end() {
            Log.verbose(TAG, "took " + (SystemClock.elapsedRealtime() - beginMillis) + " ms");
        }
    }
}
