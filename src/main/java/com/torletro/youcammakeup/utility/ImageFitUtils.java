/*
 * Finds the largest size with a target aspect ratio that fits inside a width and height, and the
 * rectangle that centers that size for a center crop.
 */
package com.torletro.youcammakeup.utility;

import android.graphics.Point;
import android.graphics.RectF;

public class ImageFitUtils {
    /**
     * For example, 400x300 fitted to 1:1 gives a size of 300x300 with dx 50 and dy 0, so the
     * result is RectF(50, 0, 350, 300).
     */
    public static RectF getCenteredCropRect(final int width, final int height, final int fitWidth, final int fitHeight) {
        final Point bestFitSize = getFitSize(width, height, fitWidth, fitHeight);
        final float dx = Math.round((width - bestFitSize.x) / 2.0f);
        final float dy = Math.round((height - bestFitSize.y) / 2.0f);
        return new RectF(dx, dy, dx + bestFitSize.x, dy + bestFitSize.y);
    }

    public static Point getFitSize(final int width, final int height, final int targetWidth, final int targetHeight) {
        float wRatio = 1.0f;
        float hRatio = 1.0f;

        final float dRatio = (float) width / targetWidth;
        final float sRatio = (float) height / targetHeight;
        // Only the side that is too long for the target ratio is scaled down; equal ratios keep
        // both sides.
        if (dRatio < sRatio) {
            hRatio = dRatio / sRatio;
        } else if (dRatio > sRatio) {
            wRatio = sRatio / dRatio;
        }
        return new Point(Math.round(width * wRatio), Math.round(height * hRatio));
    }
}
