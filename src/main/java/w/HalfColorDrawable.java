/*
 * A Drawable that paints one solid half of its bounds, split at the horizontal midpoint; the
 * chosen Align fixes which half, and setAlpha and setColorFilter change the single shared Paint.
 */
package w;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Fills the left or the right half of its bounds with one colour (a two-way seek bar's track). */
public class HalfColorDrawable extends Drawable {
    public enum Align {
        LEFT,
        RIGHT
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Align align;

    public HalfColorDrawable(@ColorInt int color, @NonNull Align align) {
        paint.setColor(color);
        this.align = align;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        final Rect b = getBounds();
        // Float division keeps the half pixel: left 10 and width 101 give a split at 60.5.
        final float middle = b.left + b.width() / 2F;
        if (align == Align.LEFT) {
            canvas.drawRect(b.left, b.top, middle, b.bottom, paint);
        } else {
            canvas.drawRect(middle, b.top, b.right, b.bottom, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Paint.setAlpha replaces the alpha of the constructor's colour rather than multiplying
        // it.
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because half the bounds stays unpainted.
        return PixelFormat.TRANSLUCENT;
    }
}
