package imageutil;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import color.ColorUtils;
import imaging.SolidBitmaps;

/** Colour backgrounds: a bitmap of one colour, and whether a config colour is transparent. */
public final class ColorBitmapUtils {
    private ColorBitmapUtils() {
    }

    public static Bitmap fromColor(int color) {
        return SolidBitmaps.fromColor(color);
    }

    public static boolean isTransparent(@Nullable String hex) {
        return ColorUtils.isTransparentColor(hex);
    }
}
