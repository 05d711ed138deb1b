/*
 * Reads a color resource by ID through the application context from Globals, with no theme.
 * Resources.getColor(int, Theme) exists only from API 23, and @TargetApi does not check this at
 * run time.
 */
package com.torletro.youcammakeup.utility;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import androidx.annotation.ColorInt;

import com.torletro.youcammakeup.Globals;

public class ColorResources {
    @TargetApi(Build.VERSION_CODES.M)
    @ColorInt
    public static int getColor2(int resId) {
        Context context = Globals.getAppContext();
        Resources resources = context.getResources();
        return resources.getColor(resId, null);
    }
}
