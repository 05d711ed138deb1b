package bitmap;

import android.graphics.Bitmap;

/** Bitmap creation for the editors' working buffers. */
public final class BitmapHelper {
    private BitmapHelper() {
    }

    /** A new mutable bitmap of the size and config (each side at least 1). */
    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), config);
    }
}
