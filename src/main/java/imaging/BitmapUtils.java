package imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import androidx.annotation.Nullable;

import com.pf.common.utility.AssetUtils;
import com.pf.common.utility.ImageUtils2;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.torletro.youcammakeup.utility.FaceImageHelper;

import app.context.PfCommon;

/**
 * Decodes the bitmaps that templates and masks name: an asset ("assets://..." or
 * "file:///android_asset/...") or a file path. A path that can't be read gives null.
 */
public final class BitmapUtils {
    /** Full-size ARGB_8888 decoding. */
    public static final BitmapFactory.Options DEFAULT_OPTIONS = new BitmapFactory.Options();

    /** Same as {@link #DEFAULT_OPTIONS}. */
    public static final BitmapFactory.Options DECODE_OPTIONS = DEFAULT_OPTIONS;

    static {
        DEFAULT_OPTIONS.inPreferredConfig = Bitmap.Config.ARGB_8888;
    }

    private BitmapUtils() {
    }

    public static boolean isValid(@Nullable Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }

    @Nullable
    public static Bitmap decodeFile(Context context, String path, @Nullable BitmapFactory.Options options) {
        if (path == null) {
            return null;
        }
        return AssetUtils.decodeBitmap(context.getAssets(), path, options);
    }

    @Nullable
    public static Bitmap decodeBitmap(Context context, String path, @Nullable BitmapFactory.Options options) {
        return decodeFile(context, path, options);
    }

    @Nullable
    public static Bitmap decodeBitmap(Context context, String path) {
        return decodeFile(context, path, DEFAULT_OPTIONS);
    }

    @Nullable
    public static Bitmap loadBitmap(Context context, String path, @Nullable BitmapFactory.Options options) {
        return decodeFile(context, path, options);
    }

    @Nullable
    public static Bitmap loadBitmap(Context context, String path) {
        return decodeFile(context, path, DEFAULT_OPTIONS);
    }

    /**
     * The largest power-of-2 sample size that still leaves one side of the image at least as
     * large as asked: 4000 x 3000 for 960 x 960 gives 4 (1000 x 750). The options hold the
     * image's size from a bounds-only decode.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int width = options.outWidth;
        int height = options.outHeight;
        int sampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return sampleSize;
        }
        while (width / (sampleSize * 2) >= reqWidth || height / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * The face's part of the bitmap (see FaceImageHelper.getFaceImage): enlargeFaceArea widens it
     * and raises its top, square makes it square. The bitmap itself is left as it is.
     */
    public static Bitmap crop(Bitmap bitmap, Rect faceRect, UIImageOrientation orientation, boolean enlargeFaceArea, boolean square) {
        return FaceImageHelper.getFaceImage(bitmap, faceRect, orientation, enlargeFaceArea, square);
    }

    /** An ARGB bitmap of a camera preview frame's NV21 bytes. */
    public static Bitmap toBitmap(byte[] nv21, int width, int height) {
        return ImageUtils2.yuvToRgb(PfCommon.getContext(), nv21, width, height);
    }

    /** Writes the bitmap to the path at quality 100; a failure is only logged. */
    public static void saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format, String path) {
        ImageUtils2.saveBitmap(bitmap, format, path);
    }
}
