/*
 * Paints its bounds as equal bands of solid color, one band per entry in colors, stacked top to
 * bottom or laid side by side left to right depending on orientation. As a Drawable.Callback it
 * relays invalidate and schedule requests to its own callback, naming itself as the source.
 */
package w;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;

public final class ColorListDrawable extends Drawable implements Drawable.Callback {

    public static enum Orientation {
        HORIZONTAL, VERTICAL
    }

    public final int[] colors;
    public final Orientation orientation;

    public ColorListDrawable(Orientation orientation, int[] colors) {
        this.orientation = orientation;
        // The array is copied, so later changes to the caller's array do not alter the bands.
        this.colors = Arrays.copyOf(colors, colors.length);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // A drawable hidden through setVisible paints nothing at all.
        if (!isVisible()) {
            return;
        }

        Rect bounds = getBounds();
        int count = colors.length;
        switch (orientation) {
            case VERTICAL: {
                // Example: a bounds height of 300 with 3 colors gives a step of 100, so with top
                // 100 the bands span 100-200, 200-300 and 300-400.
                float heightStep = (float) bounds.height() / count;
                // Empty bounds give a step of 0, and 0 divided by 0 colors gives NaN; neither
                // passes, so nothing is drawn. With no colors and a positive height the step is
                // infinite but the loop runs zero times.
                if (heightStep > 0) {
                    float top;
                    for (int i = 0; i < count; i++) {
                        // Saving and restoring around each clip keeps one band's clip from
                        // narrowing the next band's.
                        canvas.save();
                        // Band edges are offsets from bounds.top, so bands line up with the bounds
                        // wherever the bounds are placed.
                        top = bounds.top + i * heightStep;
                        canvas.clipRect(bounds.left, top, bounds.right, bounds.top + (i + 1) * heightStep);
                        canvas.drawColor(colors[i]);
                        canvas.restore();
                    }
                }
                break;
            }
            case HORIZONTAL: {
                // Same division as the vertical case, applied to the width. Band edges start at
                // bounds.left.
                float withStep = (float) bounds.width() / count;
                if (withStep > 0) {
                    float left;
                    for (int i = 0; i < count; i++) {
                        canvas.save();
                        left = bounds.left + i * withStep;
                        canvas.clipRect(left, bounds.top, bounds.left + (i + 1) * withStep, bounds.bottom);
                        canvas.drawColor(colors[i]);
                        canvas.restore();
                    }
                }
                break;
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // Reported as translucent because any of the colors may carry alpha.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void invalidateDrawable(@NonNull Drawable who) {
        // The host callback is told that this drawable changed, not the one passed in.
        Drawable.Callback cb = getCallback();
        if (cb != null) {
            cb.invalidateDrawable(this);
        }
    }

    @Override
    public void scheduleDrawable(@NonNull Drawable who, @NonNull Runnable what, long when) {
        Drawable.Callback cb = getCallback();
        if (cb != null) {
            cb.scheduleDrawable(this, what, when);
        }
    }

    @Override
    public void unscheduleDrawable(@NonNull Drawable who, @NonNull Runnable what) {
        Drawable.Callback cb = getCallback();
        if (cb != null) {
            cb.unscheduleDrawable(this, what);
        }
    }
}
