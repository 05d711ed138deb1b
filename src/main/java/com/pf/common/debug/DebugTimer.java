package com.pf.common.debug;

import app.timing.SpendTimer;

/**
 * Measures how long a piece of work takes, when enabled: each measurement is a lap of a
 * SpendTimer, which logs it under the timer's name. A disabled timer measures nothing.
 */
public final class DebugTimer {
    private final SpendTimer timer;

    private DebugTimer(SpendTimer timer) {
        this.timer = timer;
    }

    public static DebugTimer create(boolean enabled, String name) {
        return new DebugTimer(SpendTimer.createIfEnabledMillis(enabled, name));
    }

    /** Starts a measurement; closing it ends the lap. */
    public Scope start() {
        return new Scope(timer.startLap());
    }

    /** One measurement; only the first close() counts. */
    public static class Section implements AutoCloseable {
        private final SpendTimer.TimerSection lap;

        Section(SpendTimer.TimerSection lap) {
            this.lap = lap;
        }

        @Override
        public void close() {
            lap.close();
        }
    }

    /** A started measurement (see start). */
    public static final class Scope extends Section {
        Scope(SpendTimer.TimerSection lap) {
            super(lap);
        }
    }
}
