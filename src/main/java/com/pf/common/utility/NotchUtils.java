/*
 * Decides whether the device has a notch from an OPPO system feature or a SUGAR C21 model match,
 * and if so leaves fullscreen and colors the status bar.
 */
package com.pf.common.utility;

import android.os.Build;
import android.view.Window;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;

import app.context.PfCommon;

public class NotchUtils {
    /**
     * Evaluated once at class load, so PfCommon.getContext() must already work when the class is
     * first touched.
     */
    public static final boolean hasOppoNotchFeature = PfCommon.getContext().getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    public static final boolean isSugarC21 = isSugarC21Device();

    public static void applyNotchColor(@NonNull Window window, @ColorRes int colorRes) {
        if (hasNotch()) {
            StatusBarUtils.clearFullscreenFlag(window);
            StatusBarUtils.setStatusBarColor(window, colorRes);
        }
    }

    public static boolean hasNotch() {
        return hasOppoNotchFeature || isSugarC21;
    }

    public static boolean isSugarC21Device() {
        return "SUGAR".equalsIgnoreCase(Build.MANUFACTURER) && "SUGAR C21".equalsIgnoreCase(Build.MODEL);
    }
}
