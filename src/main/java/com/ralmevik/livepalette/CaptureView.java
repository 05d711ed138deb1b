/*
 * Draws the view's content twice through a circular clip centered in the view. Outside the circle,
 * a color-filtered layer replaces every pixel's RGB with fixed values and keeps its alpha. Inside,
 * content is drawn unfiltered, or, for the "mini" tag, through a tint whose RGB follows source
 * alpha and is stronger while pressed. Each pass restores to its saved count, which unwinds clip
 * and layer together.
 */
package com.ralmevik.livepalette;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

public class CaptureView extends View {

    public CaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static Paint paint(float[] matrix) {
        ColorMatrix colorMatrix = new ColorMatrix(matrix);
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
        Paint paint = new Paint();
        paint.setColorFilter(colorFilter);
        return paint;
    }

    /**
     * Android color matrices are rows of five values; this one zeroes the source RGB and adds
     * constants, so only the source alpha survives.
     */
    private Paint outer = paint(new float[] {0, 0, 0, 0, 240, 0, 0, 0, 0, 108, 0, 0, 0, 0, 137, 0, 0, 0, 1, 0});
    private Paint inner = paint(new float[] {0, 0, 0, 0.06912442f, 237.37328f, 0, 0, 0, 0.67741936f, 82.258064f, 0, 0, 0, 0.5437788f, 116.3364f, 0, 0, 0, 1, 0});
    private Paint innerPressed = paint(new float[] {0, 0, 0, 0.13761468f, 237.38531f, 0, 0, 0, 1.3486239f, 82.376144f, 0, 0, 0, 1.0825688f, 116.43119f, 0, 0, 0, 1, 0});

    @Override
    public void draw(Canvas canvas) {
        // The radius is 43% of the shorter side, so a 200x100 view gets a circle of radius 43
        // centered at (100, 50).
        float w = getWidth(), h = getHeight(), r = Math.min(w, h) * .43f;
        Path p = new Path();
        p.addCircle(w / 2, h / 2, r, Path.Direction.CW);
        int clip = canvas.save();
        canvas.clipPath(p, Region.Op.DIFFERENCE); // Draw everything except for the circle.
        canvas.saveLayer(null, outer);
        super.draw(canvas);
        canvas.restoreToCount(clip);

        clip = canvas.save();
        canvas.clipPath(p); // Draw the circle; tinted only for the "mini" variant.
        if ("mini".equals(getTag())) {
            boolean pressed = false;

            for (int state : getDrawableState()) {
                if (state == android.R.attr.state_pressed) {
                    pressed = true;
                    break;
                }
            }

            Paint paint = pressed ? innerPressed : inner;
            canvas.saveLayer(null, paint);
        }

        super.draw(canvas);
        canvas.restoreToCount(clip);
    }
}
