package imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.Nullable;

import com.pf.common.utility.AssetUtils;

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
    public static Bitmap decodeBitmapWithOptions(Context context, String path, @Nullable BitmapFactory.Options options) {
        return decodeFile(context, path, options);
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
}
