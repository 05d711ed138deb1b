package color;

import android.graphics.Color;

import androidx.annotation.Nullable;

/** Colours as the background configs write them: hex without '#', RRGGBB or AARRGGBB. */
public final class ColorUtils {
    private ColorUtils() {
    }

    /** True for a colour whose alpha is 0; false for text that is no colour. */
    public static boolean isTransparentColor(@Nullable String hex) {
        if (hex == null) {
            return false;
        }
        try {
            return Color.alpha(Color.parseColor("#" + hex)) == 0;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
