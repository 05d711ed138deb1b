/*
 * A Glide transformation that scales the image about its centre on a canvas the size of the
 * source, so any uncovered edges stay transparent. The scale also feeds the disk cache key, equals
 * and hashCode, so different scales never share a cached result.
 */
package imagetransform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Draws the image at the given scale of its own size, centred on a transparent bitmap of the
 * image's size (ProductItemInfoUnit shows product images at 0.85, customer logos at 1.0).
 */
public final class ScaleTransformation extends BitmapTransformation {

    private static final String ID = "imagetransform.ScaleTransformation";

    private final double scale;

    public ScaleTransformation(double scale) {
        this.scale = scale;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // A scale of 1.0 returns the source unchanged and skips the pool allocation and the draw.
        if (scale == 1.0d) {
            return toTransform;
        }
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // The result keeps the source's size and ignores outWidth and outHeight. A source with no
        // config falls back to ARGB_8888.
        Bitmap result = pool.get(width, height, toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888);
        result.eraseColor(Color.TRANSPARENT);
        Matrix m = new Matrix();
        m.setScale((float) scale, (float) scale);
        // The bitmap is scaled first and then shifted by half the lost size. A width of 200 at
        // 0.85 draws 170 wide starting at x 15, which leaves 15 on each side.
        m.postTranslate((float) (width * (1 - scale) / 2), (float) (height * (1 - scale) / 2));
        new Canvas(result).drawBitmap(toTransform, m, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // ID plus scale gives each scale its own key, and equals and hashCode use the same scale,
        // so Glide treats two instances with equal scales as one transformation.
        messageDigest.update((ID + scale).getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ScaleTransformation && ((ScaleTransformation) o).scale == scale;
    }

    @Override
    public int hashCode() {
        return (ID + scale).hashCode();
    }
}
