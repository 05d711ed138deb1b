package com.pf.common.utility;

import androidx.annotation.DimenRes;

/** The app's dimensions in pixels (see ColorResolver). */
public final class DimensionUtils {
    private DimensionUtils() {
    }

    public static int getDimensionPixelSize(@DimenRes int resId) {
        return ColorResolver.getDimensionPixelSize(resId);
    }
}
