/*
 * Logs at debug level the milliseconds elapsed between successive lap calls, measuring the first
 * lap from construction.
 */
package app.timing;

import com.pf.common.utility.Log;

import java.util.concurrent.TimeUnit;

/**
 * A lap timer.
 */
public class LapTimer {
    public final String tag;
    public long lastNanos;
    
    public LapTimer(String tag) {
        super();
        this.tag = tag;
        this.lastNanos = System.nanoTime();
    }
    
    public void lap(String id) {
        final long nextNanos = System.nanoTime();
        final long elapsed = nextNanos - lastNanos;
        Log.debug(tag, id + " " + TimeUnit.NANOSECONDS.toMillis(elapsed));
        // Resetting here makes each lap measure only the time since the previous one.
        lastNanos = nextNanos;
    }
}
