package com.torletro.youcammakeup.camera;

/**
 * Running sums of the processing times of live camera frames: the whole frame, its GPU part and its
 * CPU part. {@link AmbientSampler} adds a window of them up and divides each sum by the window size.
 */
public final class Totals {
    public long first;
    public long second;
    public long third;

    public Totals(long first, long second, long third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
