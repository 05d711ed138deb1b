package graphics;

import android.graphics.drawable.GradientDrawable;

import androidx.annotation.ColorInt;

/**
 * A solid colour with rounded corners, e.g. the swatch behind a border colour item.
 */
public class RoundedColorDrawable extends GradientDrawable {

    public RoundedColorDrawable(@ColorInt int color, float cornerRadius) {
        setColor(color);
        setCornerRadius(cornerRadius);
    }
}
