package com.torletro.youcammakeup.utility;

import app.context.PfCommon;

/**
 * The screen's size as the banner requests need it.
 */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    /** The screen width in pixels. */
    public static int getWidthInPixel() {
        return PfCommon.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    /** True for a screen of 16:9 or longer (the wide banner art). */
    public static boolean isWideScreen() {
        return StatusBarHelper.isTallScreen();
    }
}
