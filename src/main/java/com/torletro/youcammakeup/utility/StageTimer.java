package com.torletro.youcammakeup.utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * A tool for measuring the time it took to execute individual stages.
 * Use case:
 * <code>
 *     stageTimer.stage(1); // Mark the start of stage 1
 *     // execute stage 1 ...
 *     long duration = stageTimer.elapsedSince(1, TimeUnit.MILLISECONDS);
 * </code>
 */
public class StageTimer {
    /**
     * Start marks are kept as a stack for each stage, so nested or repeated marks of one stage
     * pair up last-in, first-out. The map is not synchronized.
     */
    public Map<Integer, List<Long>> stageStartTimestamps;

    private StageTimer() {
        stageStartTimestamps = new HashMap<>();
    }

    public static StageTimer getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Marks stage 0, which elapsedSince(0, unit) reads.
     */
    public void mark() {
        stage(0);
    }

    /**
     * Mark the start of the specified stage.
     * @param stageIndex The index of the specified stage
     */
    public void stage(int stageIndex) {
        long now = System.nanoTime();
        List<Long> timestamps = stageStartTimestamps.get(stageIndex);
        if (timestamps == null) {
            timestamps = new ArrayList<>();
            stageStartTimestamps.put(stageIndex, timestamps);
        }
        timestamps.add(now);
    }

    /**
     * Measure the duration of the corresponding stage. The most recent start mark of the stage
     * is consumed.
     * @param stageIndex The index of the specified stage
     * @param unit The preferred duration unit
     * @return The duration between the most recent {@code stage(int)} call for this index and this call;
     * {@code -1} if there is no such mark.
     */
    public long elapsedSince(int stageIndex, TimeUnit unit) {
        List<Long> timestamps = stageStartTimestamps.get(stageIndex);
        if (timestamps == null) {
            return -1;
        }
        // A stage whose marks were all consumed keeps an empty list, so this check returns -1 for
        // it too.
        int lastIndex = timestamps.size() - 1;
        if (lastIndex < 0) {
            return -1;
        }
        long duration = System.nanoTime() - timestamps.remove(lastIndex);
        // Converting to a coarser unit truncates. For example, 1,999,999 ns gives 1 ms.
        return unit == TimeUnit.NANOSECONDS ? duration : unit.convert(duration, TimeUnit.NANOSECONDS);
    }

    /** Ends the timing that {@link #mark()} started: its duration in ms, -1 without a mark. */
    public long stop() {
        return elapsedSince(0, TimeUnit.MILLISECONDS);
    }

    public static class SingletonHolder {
        public static final StageTimer INSTANCE = new StageTimer();
    }
}
