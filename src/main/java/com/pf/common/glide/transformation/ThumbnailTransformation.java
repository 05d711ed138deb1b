/*
 * Copies the source bitmap into a pooled ARGB_8888 bitmap of the same size, drawing it through a
 * Paint whose alpha comes from the clamped opacity; the requested outWidth and outHeight are not
 * used. Equality, hash and disk-cache key all come from ID plus the opacity, so Glide shares
 * cached results only between transformations of equal opacity.
 */
package com.pf.common.glide.transformation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Draws a product thumbnail at the given opacity (0 transparent .. 1 opaque), so the colour
 * swatches laid over it stay readable.
 */
public final class ThumbnailTransformation extends BitmapTransformation {
    private static final String ID = "com.pf.common.glide.transformation.ThumbnailTransformation";

    private final double alpha;

    public ThumbnailTransformation(double alpha) {
        // Clamping keeps the paint alpha within 0..255; for example, 1.5 becomes 1 and -0.2
        // becomes 0.
        this.alpha = Math.max(0, Math.min(1, alpha));
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        // A pooled bitmap may still hold old pixels, and a partly transparent draw would blend
        // onto them.
        result.eraseColor(Color.TRANSPARENT);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // For example, an opacity of 0.5 gives round(127.5) = 128.
        paint.setAlpha((int) Math.round(alpha * 255));
        new Canvas(result).drawBitmap(toTransform, 0, 0, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + alpha).getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ThumbnailTransformation && ((ThumbnailTransformation) o).alpha == alpha;
    }

    @Override
    public int hashCode() {
        return (ID + alpha).hashCode();
    }
}
