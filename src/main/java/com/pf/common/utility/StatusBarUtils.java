/*
 * Sets a window's status bar color from a color resource, handing fullscreen windows to NotchUtils
 * instead.
 */
package com.pf.common.utility;

import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorRes;

import app.context.PfCommon;

public class StatusBarUtils {
    public static boolean isFullscreen(Window window)
    {
        return (window.getAttributes().flags & 0x400) > 0;
    }

    public static void setStatusBarColor(Window window, @ColorRes int colorRes)
    {
        // setStatusBarColor takes effect only with this flag set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(PfCommon.getContext().getResources().getColor(colorRes));
    }

    public static void applyStatusBarColor(Window window, @ColorRes int colorRes)
    {
        if (isFullscreen(window))
        {
            NotchUtils.applyNotchColor(window, colorRes);
            return;
        }
        setStatusBarColor(window, colorRes);
    }

    public static void clearFullscreenFlag(Window window)
    {
        // Clears bit 1024, the same bit as the 0x400 that isFullscreen tests.
        window.clearFlags(1024);
    }
}
