/*
 * Holds process-wide short and long timeout ladders and, for each, the highest timeout reported so
 * far. Callers raise the current value, and getShortTimeout or getLongTimeout return the next rung
 * above it, so timeouts grow step by step until the last rung is reached.
 */
package com.pf.common.downloader;

import com.google.common.collect.ImmutableList;
import com.pf.common.utility.CapacityUnit;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Download timeouts shared by all tasks, raised step by step.
 */
public final class TimeoutConfig {

    public static final int ONE_MEGABYTE = (int)CapacityUnit.MBS.toBytes(1L);
    public static final int HALF_MEGABYTE = ONE_MEGABYTE >> 1;

    public static final TimeoutConfig INSTANCE = new TimeoutConfig();

    public volatile List<Integer> shortTimeouts =
            ImmutableList.of(3000, 6000, 21000);

    public volatile List<Integer> longTimeouts =
            ImmutableList.of(3000, 30000, 60000);

    public final AtomicInteger shortTimeoutMs = new AtomicInteger(0);
    public final AtomicInteger longTimeoutMs = new AtomicInteger(0);

    /**
     * @param timeouts increasing timeouts
     * @param timeoutMs current timeout
     * @return the first timeout greater than |timeoutMs|, or the last one if there is none
     */
    public static int pickTimeout(List<Integer> timeouts, int timeoutMs) {
        // Example with 3000, 6000, 21000: a current value of 0 gives 3000, 3000 gives 6000, and
        // 21000 or more gives 21000. An empty list would fail at the get below.
        for (int timeout : timeouts) {
            if (timeout > timeoutMs) {
                return timeout;
            }
        }

        return timeouts.get(timeouts.size() - 1);
    }

    public final synchronized int getShortTimeout() {
        return pickTimeout(shortTimeouts, shortTimeoutMs.get());
    }

    public final synchronized int getLongTimeout() {
        return pickTimeout(longTimeouts, longTimeoutMs.get());
    }

    /**
     * True as soon as either current value has reached the last rung of its ladder.
     */
    public final boolean isMaxed() {
        return shortTimeoutMs.get() >= shortTimeouts.get(shortTimeouts.size() - 1)
                || longTimeoutMs.get() >= longTimeouts.get(longTimeouts.size() - 1);
    }

    public final void raiseShortTimeout(int timeoutMs) {
        // Only increases are stored, so a smaller timeout reported later never lowers the value.
        if (timeoutMs > shortTimeoutMs.get()) {
            Log.debug("Config", "timeoutMs:" + timeoutMs);
            shortTimeoutMs.set(timeoutMs);
        }
    }

    public final void raiseLongTimeout(int timeoutMs) {
        if (timeoutMs > longTimeoutMs.get()) {
            Log.debug("Config", "timeoutMs:" + timeoutMs);
            longTimeoutMs.set(timeoutMs);
        }
    }

    public final synchronized void setTimeouts(List<Integer> shortTimeouts, List<Integer> longTimeouts) {
        // The call is ignored when either list is empty, which keeps a last rung for pickTimeout;
        // the current values stay, so the next pick climbs the new ladder from the same point.
        if (CollectionUtils.isCollectionEmpty(shortTimeouts)
                || CollectionUtils.isCollectionEmpty(longTimeouts)) {
            return;
        }

        this.shortTimeouts = ImmutableList.copyOf(shortTimeouts);
        this.longTimeouts = ImmutableList.copyOf(longTimeouts);
    }
}
