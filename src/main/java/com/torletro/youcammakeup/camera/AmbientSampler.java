/*
 * Collects frame-rate values pushed through addSample into a fixed array and, in parallel, sums
 * Totals from an observable into three per-frame means. Once the array is full and all three means
 * are non-negative, maybePublish sends one stats event and sets finished, after which every entry
 * method returns early. The volatile flags are read without the lock as a fast path and read again
 * inside it. stop increments generation, so a start call carrying an older generation is ignored.
 */
package com.torletro.youcammakeup.camera;

import com.pf.common.rx.ErrorHandler;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Arrays;

import io.reactivex.Observable;

import io.reactivex.disposables.Disposable;

/**
 * Collects frame rate samples and mean processing times, then reports them once.
 */
public final class AmbientSampler {
    /**
     * Sizes the samples array and is also the number of Totals taken and the divisor of each mean.
     */
    public final int capacity;
    public final Object lock = new Object();
    public final com.torletro.youcammakeup.clflurry.MakeupCamFpsEvent.Builder stats = new com.torletro.youcammakeup.clflurry.MakeupCamFpsEvent.Builder();
    public final float[] samples;
    public volatile boolean sampling;
    public volatile boolean finished;
    /**
     * Example: a caller reads 0, stop raises it to 1, and start(0) then returns without sampling.
     */
    public volatile int generation;
    public int skipCount;
    public int sampleCount;
    /**
     * Starts as an already-disposed Disposable, so stop can dispose it before any start.
     */
    public Disposable subscription = io.reactivex.disposables.Disposables.disposed();
    /**
     * -1 marks a mean not yet computed; maybePublish needs all three at 0 or above.
     */
    public float meanValue1 = -1f;
    public float meanValue2 = -1f;
    public float meanValue3 = -1f;

    public AmbientSampler(int capacity) {
        this.capacity = capacity;
        samples = new float[capacity];
    }

    /**
     * Used by collectInto to add each component of value into the running total.
     */
    public static void accumulate(Totals total, Totals value) {
        total.first += value.first;
        total.third += value.third;
        total.second += value.second;
    }

    public void addSample(float value) {
        if (finished || !sampling || sampleCount == capacity) {
            return;
        }

        synchronized (lock) {
            if (finished || !sampling || sampleCount == capacity) {
                return;
            }

            // Skips the first 10 samples.
            if (skipCount > 0) {
                --skipCount;
                return;
            }

            // sampleCount stops at capacity because of the checks above.
            samples[sampleCount++] = value;
            maybePublish();
        }
    }

    public final void onAccumulated(Totals data) {
        if (finished || !sampling) {
            return;
        }

        synchronized (lock) {
            if (finished || !sampling) {
                return;
            }

            // Example: a first-component sum of 300 with capacity 30 gives 10.
            meanValue1 = data.first / (float) capacity;
            meanValue2 = data.second / (float) capacity;
            meanValue3 = data.third / (float) capacity;
            maybePublish();
        }
    }

    public final void publish() {
        float frameRate = 0f;
        for (float v : samples) {
            frameRate += v;
        }
        // When reached through maybePublish every slot is filled, e.g. samples summing 900 with
        // capacity 30 give 30.
        frameRate /= samples.length;

        stats.setFps(frameRate)
                .setProcessingTime(meanValue1)
                .setGpuProcessingTime(meanValue2)
                .setCpuProcessingTime(meanValue3)
                .send();

        // Set after send, so this object reports at most once through maybePublish.
        finished = true;
    }

    public void start(int generation, Observable<Totals> observable) {
        if (finished || this.generation != generation) {
            return;
        }

        synchronized (lock) {
            if (finished || this.generation != generation) {
                return;
            }

            sampling = true;
            Arrays.fill(samples, 0f);
            sampleCount = 0;
            // Matches skip(10L) in subscribe, so both streams drop the same ten warm-up values.
            skipCount = 10;
            meanValue1 = -1f;
            subscribe(observable);
        }
    }

    /**
     * Hands back the sample count kept before a look was applied (CameraCtrl's wrapWithStats), so
     * the samples taken before it still count; does nothing once published.
     */
    public void restore(int count) {
        synchronized (lock) {
            if (!finished) {
                // Clamping keeps sampleCount within the array bounds that addSample relies on.
                sampleCount = Math.min(count, capacity);
            }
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

            sampling = false;
            // Stops any pending collection, so onAccumulated is not reached from the old stream.
            subscription.dispose();
            ++generation;
        }
    }

    public final void subscribe(Observable<Totals> observable) {
        // collectInto emits one summed Totals when take completes after capacity items; errors go
        // to ErrorHandler.DEFAULT.
        subscription = observable
                .skip(10L)
                .take(capacity)
                .collectInto(new Totals(0L, 0L, 0L), AmbientSampler::accumulate)
                .subscribe(this::onAccumulated, ErrorHandler.DEFAULT);
    }

    public final void maybePublish() {
        // Called from both addSample and onAccumulated, so whichever stream finishes second
        // publishes.
        if (sampleCount == capacity && meanValue1 >= 0 && meanValue2 >= 0 && meanValue3 >= 0) {
            publish();
        }
    }
}
