// Stand-in for MPAndroidChart's MarkerImage: not served by a registry. The drawable drawn on a highlighted point.
package com.github.mikephil.charting.components;

import android.content.Context;

public class MarkerImage {
    private final Context context;
    private final int drawableResourceId;
    private float offsetX;
    private float offsetY;

    public MarkerImage(Context context, int drawableResourceId) {
        this.context = context;
        this.drawableResourceId = drawableResourceId;
    }

    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
