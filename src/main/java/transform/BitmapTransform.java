package transform;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * The transformation EditViewActivity.showPhotoLoading puts before its centre crop. Nothing in the
 * tree tells of a change it makes, so the decoded bitmap is handed on as it is.
 */
public final class BitmapTransform extends BitmapTransformation {
    private static final String ID = "transform.BitmapTransform";

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return toTransform;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BitmapTransform;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }
}
