/*
 * Wraps another drawable and draws only the part that the level leaves uncovered. Bounds, level,
 * alpha and colour filter are passed on to the wrapped drawable. As its callback, this class sends
 * the wrapped drawable's invalidate and schedule requests up to its own host, so animations in the
 * wrapped drawable still redraw.
 */
package w;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The mirror of a ClipDrawable: the level (0 to 10000) says where the shown part begins, so level
 * 0 shows the whole drawable and 10000 none of it. Horizontally the part from the level's position
 * to the right edge shows; vertically the part from the top down to the level's position (counted
 * from the bottom).
 */
public class ReverseClipDrawable extends Drawable implements Drawable.Callback {
    public enum Orientation {
        HORIZONTAL,
        VERTICAL
    }

    private static final int MAX_LEVEL = 10000;

    private final Drawable drawable;
    private final Orientation orientation;
    private final Rect clip = new Rect();

    public ReverseClipDrawable(@NonNull Drawable drawable, @NonNull Orientation orientation) {
        this.drawable = drawable;
        this.orientation = orientation;
        drawable.setCallback(this);
    }

    @Override
    protected void onBoundsChange(@NonNull Rect bounds) {
        drawable.setBounds(bounds);
    }

    @Override
    protected boolean onLevelChange(int level) {
        // The level goes to the wrapped drawable too, and returning true reports that the look
        // changed.
        drawable.setLevel(level);
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        final Rect b = getBounds();
        // The level is clamped to 0..10000 and turned into the hidden fraction. With a width of
        // 200 and level 2500, hidden is 0.25, so the clip starts 50 px from the left and the right
        // 150 px show.
        final float hidden = Math.max(0, Math.min(MAX_LEVEL, getLevel())) / (float) MAX_LEVEL;
        if (orientation == Orientation.HORIZONTAL) {
            clip.set(b.left + Math.round(b.width() * hidden), b.top, b.right, b.bottom);
        } else {
            clip.set(b.left, b.top, b.right, b.bottom - Math.round(b.height() * hidden));
        }
        // At full level the clip has no area, so nothing is drawn.
        if (clip.isEmpty()) {
            return;
        }
        // Save and restore keep the clip from affecting whatever the canvas draws next.
        canvas.save();
        canvas.clipRect(clip);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Clipping can leave part of the bounds transparent, so the result is reported as
        // translucent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public void invalidateDrawable(@NonNull Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(@NonNull Drawable who, @NonNull Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(@NonNull Drawable who, @NonNull Runnable what) {
        unscheduleSelf(what);
    }
}
