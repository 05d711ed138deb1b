/*
 * Image view that, as soon as it is inflated, applies a fixed color matrix that inverts and
 * offsets each RGB channel and leaves alpha alone.
 */
package com.ralmevik.camerapalette;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ResetImageView extends ImageView {
    public ResetImageView(Context context,
                          AttributeSet attrs) {
        super(context, attrs);
        // The negative scales invert each channel: red becomes 260.68 - 0.081*r, so r=0 gives
        // about 261, which the filter clamps to 255.
        ColorMatrix m = new ColorMatrix(new float[]{
                -0.08108108f, 0f, 0f, 0f, 260.6757f,
                0f, -0.7945946f, 0f, 0f, 310.6216f,
                0f, 0f, -0.6378378f, 0f, 299.64865f,
                0f, 0f, 0f, 1f, 0f});
        setColorFilter(new ColorMatrixColorFilter(m));
    }
}
