package com.torletro.youcammakeup.kernelctrl;

import java.util.Arrays;

/** What the neck tracker finds on an image: its landmark rows, as the neck model's bridge answers them. */
public final class NeckTrackerResult {
    public final float[][] landmarks;

    public NeckTrackerResult(float[][] landmarks) {
        this.landmarks = landmarks;
    }

    @Override
    public String toString() {
        return "NeckTrackerResult{landmarks=" + Arrays.deepToString(landmarks) + "}";
    }
}
