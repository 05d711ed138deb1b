package com.torletro.youcammakeup.utility;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import app.context.PfCommon;

/**
 * The screen's shape and its status bar, as the launcher banners and ads need them.
 */
public final class StatusBarHelper {

    /** Screens at least this much longer than wide (16:9) count as tall. */
    private static final double TALL_SCREEN_RATIO = 16.0 / 9.0;
    private static final double RATIO_TOLERANCE = 0.01;

    private StatusBarHelper() {
    }

    /** The screen's long side divided by its short side. */
    public static Double screenRatio() {
        DisplayMetrics metrics = PfCommon.getContext().getResources().getDisplayMetrics();
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        return shortSide == 0 ? 0.0 : (double) longSide / shortSide;
    }

    /** True for a screen of 16:9 or longer, which shows the 16:9 banner art. */
    public static boolean isTallScreen() {
        return screenRatio() >= TALL_SCREEN_RATIO - RATIO_TOLERANCE;
    }

    /** The status bar's height in pixels; 0 when the system defines none. */
    public static int getStatusBarHeight() {
        Resources resources = PfCommon.getContext().getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /** True when the screen has a status bar for the banners to leave room for. */
    public static boolean isEnabled() {
        return getStatusBarHeight() > 0;
    }
}
