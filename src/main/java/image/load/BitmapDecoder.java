package image.load;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes an image file into a bitmap for {@link BitmapLoadTask}.
 */
public final class BitmapDecoder {

    private BitmapDecoder() {
    }

    /** The file's bitmap, or null when it can't be decoded; mutable asks for one that can be drawn on. */
    public static Bitmap decode(String path, boolean mutable) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = mutable;
        return BitmapFactory.decodeFile(path, options);
    }
}
