// Stand-in for MPAndroidChart's RadarDataSet: not served by a registry. Keeps the entries and how they are drawn.
package com.github.mikephil.charting.data;

import java.util.List;

public class RadarDataSet {
    private final List<RadarEntry> entries;
    private final String label;
    private boolean drawValues = true;
    private boolean drawFilled;
    private boolean drawHighlightIndicators = true;
    private int color;
    private int fillColor;
    private int fillAlpha = 85;
    private float lineWidth = 2.5f;

    public RadarDataSet(List<RadarEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<RadarEntry> getEntries() {
        return entries;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Stored as given; the library clamps the width to 0–10 dp and converts it to pixels.
     */
    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setFillAlpha(int alpha) {
        fillAlpha = alpha;
    }

    public void setDrawHighlightIndicators(boolean enabled) {
        drawHighlightIndicators = enabled;
    }
}
