package imaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import com.pf.common.utility.Log;

import java.io.IOException;

/**
 * Decoding and EXIF reading of image files that report failure as null instead of throwing.
 */
public final class ImageUtils {
    private static final String TAG = "ImageUtils";

    private ImageUtils() {
    }

    /**
     * The decoded bitmap, or null when the file can't be read or decoded, or memory runs out.
     */
    @Nullable
    public static Bitmap decodeFile(String path, @Nullable BitmapFactory.Options options) {
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            Log.error(TAG, "decodeFile out of memory: " + path);
            return null;
        }
    }

    /**
     * The file's EXIF data, or null when the file can't be read.
     */
    @Nullable
    public static ExifInterface readExif(String path) {
        try {
            return new ExifInterface(path);
        } catch (IOException e) {
            Log.error(TAG, "readExif failed: " + path);
            return null;
        }
    }
}
