/*
 * Keeps the chosen brush size, BIG by default, and builds adapters that preselect it.
 */
package com.torletro.youperfect.widgetpool.panel.brush;

import android.content.Context;

public final class BrushSizeSelector {
    public MultiLayerBrushSize selectedSize = MultiLayerBrushSize.BIG;

    public BrushSizeAdapter createAdapter(Context context) {
        return new BrushSizeAdapter(context, selectedSize);
    }
}
