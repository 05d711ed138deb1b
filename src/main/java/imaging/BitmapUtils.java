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
}
