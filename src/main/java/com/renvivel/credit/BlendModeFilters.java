/*
 * Static factory that builds a BlendModeColorFilter from one color and one BlendMode.
 */
package com.renvivel.credit;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;

public final class BlendModeFilters {
    public static BlendModeColorFilter createColorFilter(int color, BlendMode mode) {
        return new BlendModeColorFilter(color, mode);
    }
}
