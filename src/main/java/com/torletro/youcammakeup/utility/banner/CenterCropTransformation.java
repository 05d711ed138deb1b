/*
 * Every instance compares equal and writes the same disk cache key, so Glide treats all of them as
 * one transformation when caching results.
 */
package com.torletro.youcammakeup.utility.banner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Scales the bitmap to fill the output size, centering it horizontally and aligning it to the top.
 */
public final class CenterCropTransformation extends BitmapTransformation {

    public static final byte[] ID_BYTES =
            "com.torletro.youcammakeup".getBytes(Charset.forName("UTF-8"));

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap sample, int outWidth, int outHeight) {
        // When the sizes already match, the input bitmap itself is returned and no pooled bitmap
        // is taken.
        if (sample.getWidth() == outWidth && sample.getHeight() == outHeight) {
            return sample;
        }

        final Matrix m;

        final float sx;
        final float dx;
        final float sy;

        m = new Matrix();

        // Cross-multiplying compares aspect ratios without division. For 200x100 into 100x100,
        // 20000 > 10000, so scale is 100/100 = 1 and dx = (100 - 200) * 0.5 = -50, centering
        // horizontally. For 100x200 into 100x100, the else branch gives scale 1 and dx 0, so the
        // bottom 100 rows fall outside.
        if (sample.getWidth() * outHeight > sample.getHeight() * outWidth) {
            sx = sy = (float) outHeight / (float) sample.getHeight();
            dx = (outWidth - sample.getWidth() * sx) * 0.5f;
        } else {
            sx = sy = (float) outWidth / (float) sample.getWidth();
            dx = 0;
        }

        m.setScale(sx, sy);
        // dx plus 0.5 is truncated to an int, and y stays 0, which keeps the top edge.
        m.postTranslate((int) (dx + 0.5f), 0);
        Bitmap result = pool.get(outWidth, outHeight,
                sample.getConfig() != null ? sample.getConfig() : Bitmap.Config.ARGB_8888);

        TransformationUtils.setAlpha(sample, result);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        canvas.drawBitmap(sample, m, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends on type alone, matching the constant hashCode and the fixed disk cache
        // key.
        return o instanceof CenterCropTransformation;
    }

    @Override
    public int hashCode() {
        return 952437153;
    }
}
