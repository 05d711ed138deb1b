/*
 * Static helpers that read dimensions, colors, drawables, strings and display metrics from the
 * resources of PfCommon.getContext(), plus dp/px conversion based on the display density.
 */
package com.pf.common.utility;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import java.util.Locale;

import app.context.PfCommon;

public final class ResourceUtils {

    /**
     * Casting truncates: 10.75 px becomes 10.
     */
    public static int getDimensionPixels(int resId) {
        return (int)PfCommon.getContext().getResources().getDimension(resId);
    }

    /** The dimension in pixels, unrounded: the form most callers use. */
    public static float getDimension(@DimenRes int resId) {
        return PfCommon.getContext().getResources().getDimension(resId);
    }

    /**
     * Takes a dp value despite the parameter name and truncates: 10 dp at density 2.625 is 26.25,
     * giving 26.
     */
    public static int dpToPx(int density) {
        return (int)(density * getDensity());
    }

    @ColorInt
    @TargetApi(23)
    public static int getColor3(int resId) {

        // Uses the API 23 getColor overload with a null theme, so no theme is applied when
        // resolving the color.
        return PfCommon.getContext().getResources().getColor(resId, null);
    }

    public static int getColor(int resId) {
        return getColor3(resId);
    }

    public static float getDensity() {
        return PfCommon.getContext().getResources().getDisplayMetrics().density;
    }

    @TargetApi(21)
    public static Drawable getDrawable2(int resId) {
        return getDrawableSafe(resId, false);
    }

    public static Drawable getDrawable(int resId) {
        return getDrawable2(resId);
    }

    @TargetApi(21)
    public static Drawable getDrawableSafe(int resId, boolean fallbackOnError) {
        try {
            return PfCommon.getContext().getResources().getDrawable(resId, PfCommon.getContext().getTheme());
        } catch (Throwable t) {
            Log.errorWithThrowable("ResUtils", "getDrawable error!", t);
            if (fallbackOnError) {
                return new ColorDrawable(Color.TRANSPARENT);
            } else {
                throw t;
            }
        }
    }

    public static String getDensityBucket(Activity activity) {
        if (activity == null) {
            return "";
        }
        int densityDpi = activity.getResources().getDisplayMetrics().densityDpi;
        // Built before the switch as the label for densities not listed: 420 gives "Unknown(420)".
        String s = String.format(Locale.US, "Unknown(%d)", densityDpi);
        switch (densityDpi) {
        default:
            break;
        case 120:
            return "ldpi";
        case 160:
            return "mdpi";
        case 213:
            return "tvdpi";
        case 240:
            return "hdpi";
        case 320:
            return "xhdpi";
        case 400:
            return "400dpi";
        case 480:
            return "xxhdpi";
        case 640:
            return "xxxhdpi";
        }
        return s;
    }

    @NonNull
    public static String getString4(@StringRes int resId) {
        return PfCommon.getContext().getResources().getString(resId);
    }

    /**
     * Same as {@link #getString4(int)}.
     */
    @NonNull
    public static String getString(@StringRes int resId) {
        return getString4(resId);
    }

    @NonNull
    public static String getFormattedString(@StringRes int stringId, Object... stringIds) {
        String s = PfCommon.getContext().getResources().getString(stringId);
        // Formats with the default locale, so numbers follow the device's locale.
        return String.format(s, stringIds);
    }

    public static int getScreenHeight() {
        return PfCommon.getContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return PfCommon.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Rounds to nearest rather than truncating: 27 px at density 2.625 is 10.29, plus 0.5 gives
     * 10. A zero density is replaced by 1 so the division never uses zero.
     */
    public static int pxToDp(int pX) {
        float density = getDensity();
        if (density == 0.0F) {
            density = 1.0F;
        }
        return (int)(pX / density + 0.5F);
    }

    /**
     * Adds the raw float dimensions before any rounding; with no arguments the sum is 0.
     */
    public static float sumDimensions(@DimenRes int... res) {
        float sum = 0.0F;
        for (int id : res) {
            sum += PfCommon.getContext().getResources().getDimension(id);
        }
        return sum;
    }
}
