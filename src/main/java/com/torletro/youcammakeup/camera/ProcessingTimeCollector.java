/*
 * Averages camera performance over a short window and reports it once through a
 * ProcessingTimeEvent builder. FPS values arrive through addFps, and ProcessingSample values
 * arrive through a subscription made in start. Both are ignored until start is called with the
 * current frameIndex, and tryFlush sends the averages only when both queues hold COLLECTING_COUNT
 * entries. stop disposes the subscription and bumps frameIndex, so a start tagged with the old
 * index is then ignored. Each guarded method reads the volatile flags without the lock first and
 * checks them again inside it.
 */
package com.torletro.youcammakeup.camera;

import com.torletro.youcammakeup.clflurry.ProcessingTimeEvent;
import com.torletro.youcammakeup.debug.DebugUtils;
import com.google.common.collect.EvictingQueue;
import com.pf.common.utility.Log;

import com.pf.common.rx.ErrorHandler;

import io.reactivex.disposables.CompositeDisposable;

import io.reactivex.Observable;

import io.reactivex.disposables.Disposable;

/**
 * The collector for {@link ProcessingTimeEvent} that is based on a sliding window
 * of the last {@link #COLLECTING_COUNT} FPS values and processing time samples.
 * Once both windows are full, the averages are sent and collecting ends.
 */
public final class ProcessingTimeCollector {
    private static final String TAG = "ProcessingTimeCollector";
    private static final int COLLECTING_COUNT = 5;

    /**
     * EvictingQueue drops its oldest element when full, so each queue keeps only the latest five
     * values.
     */
    public final EvictingQueue<ProcessingSample> eventQueue = EvictingQueue.create(COLLECTING_COUNT);
    public final EvictingQueue<Float> fpsQueue = EvictingQueue.create(COLLECTING_COUNT);
    public final Object lock = new Object();
    public final ProcessingTimeEvent.ProcessingTimeBuilder statsBuilder = new ProcessingTimeEvent.ProcessingTimeBuilder();

    public volatile int frameIndex;
    public volatile boolean collecting;
    public volatile boolean finished;

    /**
     * Guarded by lock; counts the FPS values still to discard after start.
     */
    public int pendingSamples;
    /**
     * Begins disposed, so stop or flushStats before any start dispose nothing.
     */
    public Disposable subscription = io.reactivex.disposables.Disposables.disposed();

    public void addFps(float fps) {
        if (finished || !collecting) {
            return;
        }
        synchronized (lock) {
            if (finished || !collecting) {
                return;
            }
            // With pendingSamples set to 10, the first ten FPS values after start are dropped and
            // the eleventh is the first one queued.
            if (pendingSamples > 0) {
                --pendingSamples;
            } else {
                fpsQueue.add(fps);
            }
        }
    }

    public static void forwardEvent(ProcessingTimeCollector collector, DebugUtils.DebugTypeC debugType, ProcessingSample sample) {
        collector.addEvent(debugType, sample);
    }

    public final void addEvent(DebugUtils.DebugTypeC debugType, ProcessingSample sample) {
        if (finished || !collecting) {
            return;
        }
        synchronized (lock) {
            if (finished || !collecting) {
                return;
            }
            eventQueue.add(sample);
        }
    }

    /**
     * Divides by COLLECTING_COUNT, not by how many entries were drained. tryFlush calls it only
     * when both queues are full, so FPS values 30, 28, 32, 30, 30 give 150 / 5 = 30.
     */
    public final void flushStats() {
        float cpuTime = 0;
        float gpuTime = 0;
        float totalTime = 0;
        float totalFps = 0;

        while (!fpsQueue.isEmpty()) {
            float fps = fpsQueue.poll();
            Log.debug(TAG, "[ProcessingTimeCollector] logEvent(): fps = " + fps);
            totalFps += fps;
        }

        while(!eventQueue.isEmpty()) {
            ProcessingSample sample = eventQueue.poll();
            Log.debug(TAG, "[ProcessingTimeCollector] logEvent(): " + sample);
            totalTime += sample.processingTime;
            gpuTime += sample.gpuProcessingTime;
            cpuTime += sample.cpuProcessingTime;
        }

        statsBuilder.setFps(totalFps / COLLECTING_COUNT)
                .setProcessingTime(totalTime / COLLECTING_COUNT)
                .setGpuProcessingTime(gpuTime / COLLECTING_COUNT)
                .setCpuProcessingTime(cpuTime / COLLECTING_COUNT)
                .send();

        // addFps, addEvent, start, stop and tryFlush then return at once, so tryFlush can send
        // stats only once.
        finished = true;
        subscription.dispose();
    }

    public void start(int frameIndex, Observable<ProcessingSample> events, DebugUtils.DebugTypeC debugType) {
        if (finished || this.frameIndex != frameIndex) {
            return;
        }
        synchronized (lock) {
            if (finished || this.frameIndex != frameIndex) {
                return;
            }
            collecting = true;
            // The first samples are skipped before collecting starts.
            pendingSamples = 10;
            this.subscribe(events, debugType);
        }
    }

    public void stop() {
        if (finished) {
            return;
        }
        synchronized (lock) {
            if (finished) {
                return;
            }
            collecting = false;
            subscription.dispose();
            ++frameIndex;
        }
    }

    public final void subscribe(Observable<ProcessingSample> events, DebugUtils.DebugTypeC debugType) {
        // Drops the first ten samples of the stream, mirroring the ten FPS values skipped through
        // pendingSamples.
        subscription = events.skip(10L)
                .subscribe(new ProcessingTimeConsumer(this, debugType), ErrorHandler.DEFAULT);
    }

    public void tryFlush() {
        if (finished) {
            return;
        }
        synchronized (lock) {
            if (!finished && fpsQueue.size() == COLLECTING_COUNT && eventQueue.size() == COLLECTING_COUNT) {
                flushStats();
            }
        }
    }
}
