package com.pf.common.debug;

import android.os.SystemClock;

import com.pf.common.utility.Log;

/**
 * Measures how long a piece of work takes and logs it under the timer's name, when enabled; a
 * disabled timer measures nothing.
 */
public final class DebugTimer {
    private final boolean enabled;
    private final String name;

    private DebugTimer(boolean enabled, String name) {
        this.enabled = enabled;
        this.name = name;
    }

    public static DebugTimer create(boolean enabled, String name) {
        return new DebugTimer(enabled, name);
    }

    /** Starts a measurement; closing it logs the time since start. */
    public Scope start() {
        return new Scope(enabled ? SystemClock.elapsedRealtime() : -1L);
    }

    /** One measurement; close() may be called more than once, only the first logs. */
    public class Section implements AutoCloseable {
        private long startMillis;

        Section(long startMillis) {
            this.startMillis = startMillis;
        }

        @Override
        public void close() {
            if (startMillis >= 0) {
                Log.debug("DebugTimer", name + " took " + (SystemClock.elapsedRealtime() - startMillis) + " ms");
                startMillis = -1L;
            }
        }
    }

    /** A started measurement (see start). */
    public final class Scope extends Section {
        Scope(long startMillis) {
            super(startMillis);
        }
    }
}
