// Stand-in for MPAndroidChart's RadarEntry: not served by a registry. A value with the data it carries.
package com.github.mikephil.charting.data;

public class RadarEntry {
    private final float value;
    private final Object data;

    public RadarEntry(float value, Object data) {
        this.value = value;
        this.data = data;
    }

    public float getValue() {
        return value;
    }

    public Object getData() {
        return data;
    }
}
