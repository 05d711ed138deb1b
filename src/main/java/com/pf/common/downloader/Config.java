/*
 * Holds process-wide escalating connect and read timeout ladders for the downloader in a single
 * enum instance. Callers record a timeout that occurred, and the next get returns the first ladder
 * step above the highest value recorded, so each recorded timeout moves later requests one step
 * up. Nothing here lowers the recorded values. isTimeoutSequenceExhausted reports when either
 * ladder has reached its last step.
 */
package com.pf.common.downloader;

import com.google.common.collect.ImmutableList;
import com.pf.common.utility.Log;
import com.pf.common.utility.CollectionUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public enum Config {
    INSTANCE;

    /**
     * Defaults in ms: connect 3000, 6000, 21000; read 3000, 30000, 60000.
     */
    private List<Integer> connectionTimeoutSequence = ImmutableList.of(3 * 1000, 3 * 2000, 7 * 3000);
    private List<Integer> readTimeoutSequence = ImmutableList.of(3 * 1000, 3 * 10000, 3 * 20000);
    /**
     * Highest timeout recorded so far, 0 before any; the methods here only ever raise these
     * values.
     */
    private AtomicInteger lastConnectionTimeoutMs = new AtomicInteger(0);
    private AtomicInteger lastReadTimeoutMs = new AtomicInteger(0);

    /**
     * Call to change default sequences
     * @param connectionTimeouts increasing from min to max
     * @param readTimeouts increasing from min to max
     */
    public synchronized void setTimeoutSequences(final List<Integer> connectionTimeouts, final List<Integer> readTimeouts) {
        // An empty list on either side leaves both ladders unchanged.
        if (CollectionUtils.isCollectionEmpty(connectionTimeouts) || CollectionUtils.isCollectionEmpty(readTimeouts))
            return;

        // Both lists are copied into immutable lists, so later changes to the caller's lists have
        // no effect.
        this.connectionTimeoutSequence = ImmutableList.copyOf(connectionTimeouts);
        this.readTimeoutSequence = ImmutableList.copyOf(readTimeouts);
    }

    void recordConnectionTimeout(final int timeoutMs) {
        // A value not above the current maximum is ignored.
        if (timeoutMs > lastConnectionTimeoutMs.get()) {
            Log.debug("Config", "timeoutMs:" + timeoutMs);
            lastConnectionTimeoutMs.set(timeoutMs);
        }
    }

    void recordReadTimeout(final int timeoutMs) {
        if (timeoutMs > lastReadTimeoutMs.get()) {
            Log.debug("Config", "timeoutMs:" + timeoutMs);
            lastReadTimeoutMs.set(timeoutMs);
        }
    }

    /**
     * Synchronized with setTimeoutSequences, so the ladder cannot be swapped in the middle of a
     * selection.
     */
    synchronized int getConnectionTimeoutMs() {
        return selectTimeout(connectionTimeoutSequence, lastConnectionTimeoutMs.get());
    }

    synchronized int getReadTimeoutMs() {
        return selectTimeout(readTimeoutSequence, lastReadTimeoutMs.get());
    }

    /**
     * True once either recorded value is at or above the last entry of its ladder; with the
     * defaults, a recorded 21000 ms connect timeout is enough.
     */
    boolean isTimeoutSequenceExhausted() {
        return lastConnectionTimeoutMs.get() >= connectionTimeoutSequence.get(connectionTimeoutSequence.size() - 1)
                || lastReadTimeoutMs.get() >= readTimeoutSequence.get(readTimeoutSequence.size() - 1);
    }

    /**
     * Returns the first entry strictly greater than timeoutMs, or the last entry when there is
     * none. With the default read ladder, 0 gives 3000, 3000 gives 30000 and 60000 gives 60000.
     * The list must not be empty.
     */
    private static int selectTimeout(final List<Integer> sequence, final int timeoutMs) {
        for (int timeout : sequence) {
            if (timeout > timeoutMs) {
                return timeout;
            }
        }
        return sequence.get(sequence.size() - 1);
    }

}
