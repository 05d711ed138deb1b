// Plain stand-in for the native engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

public class UIShimmer {
    private int color;
    private int intensity;
    private int density;
    private int granularity;

    public UIShimmer() {
    }

    public UIShimmer(int color, int intensity, int density, int granularity) {
        this.color = color;
        this.intensity = intensity;
        this.density = density;
        this.granularity = granularity;
    }

    public int getColor() {
        return color;
    }

    public int getIntensity() {
        return intensity;
    }

    public int getDensity() {
        return density;
    }

    public int getGranularity() {
        return granularity;
    }
}
