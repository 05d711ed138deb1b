package peltarel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.widgetpool.panel.ng.skuset.peltarel.TwoColorDrawable;

/**
 * The swatch of a two-colour pigment hair dye: the top colour's mask on the upper part and the
 * bottom colour's mask on the lower part, in the same oval as the other two-colour swatches
 * (TwoColorDrawable). Pigment callers hand the masks bottom first.
 */
public final class PigmentDrawable extends Drawable {

    private final TwoColorDrawable swatch;

    public PigmentDrawable(Bitmap bottomBitmap, Bitmap topBitmap) {
        swatch = new TwoColorDrawable(topBitmap, bottomBitmap);
    }

    /**
     * Renders the swatch into a bitmap of the masks' size, for the thumbnail cache.
     */
    public Bitmap createBitmap() {
        return swatch.renderToBitmap();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        swatch.draw(canvas);
    }

    @Override
    protected void onBoundsChange(@NonNull Rect bounds) {
        swatch.setBounds(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        swatch.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        swatch.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
