package imaging;

import android.graphics.Bitmap;

/** Bitmaps of one colour, for colour backgrounds; the renderer stretches them to size. */
public final class SolidBitmaps {
    private SolidBitmaps() {
    }

    /** A 1 x 1 ARGB_8888 bitmap of the colour (alpha included). */
    public static Bitmap fromColor(int color) {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }
}
