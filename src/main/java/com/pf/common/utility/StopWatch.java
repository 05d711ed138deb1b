package com.pf.common.utility;

import android.os.SystemClock;

/** Measures the time since it was made or last marked, in milliseconds. */
public final class StopWatch {
    private long startMillis = SystemClock.elapsedRealtime();

    /** Starts measuring again from now. */
    public void mark() {
        startMillis = SystemClock.elapsedRealtime();
    }

    public long getElapsedTime() {
        return SystemClock.elapsedRealtime() - startMillis;
    }
}
