package com.pf.common.utility;

import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import app.context.PfCommon;

/**
 * Reads the app's resources (strings, colours, dimensions, drawables) and the screen size through
 * the shared context; the work is ResourceUtils'.
 */
public final class ColorResolver {
    private ColorResolver() {
    }

    @NonNull
    public static String getString(@StringRes int resId) {
        return ResourceUtils.getString(resId);
    }

    @NonNull
    public static String getFormattedString(@StringRes int resId, Object... args) {
        return ResourceUtils.getFormattedString(resId, args);
    }

    @ColorInt
    public static int getColor(@ColorRes int resId) {
        return ResourceUtils.getColor3(resId);
    }

    @ColorInt
    public static int c(@ColorRes int resId) {
        return getColor(resId);
    }

    public static Drawable getDrawable(@DrawableRes int resId) {
        return ResourceUtils.getDrawable2(resId);
    }

    /** The sum of the dimensions, in pixels (one dimension for one id). */
    public static float getDimension(@DimenRes int... resIds) {
        return ResourceUtils.sumDimensions(resIds);
    }

    public static int getDimensionPixelSize(@DimenRes int resId) {
        return PfCommon.getContext().getResources().getDimensionPixelSize(resId);
    }

    public static int getDimensionPx(@DimenRes int resId) {
        return getDimensionPixelSize(resId);
    }

    public static int b(@DimenRes int resId) {
        return getDimensionPixelSize(resId);
    }

    /** Pixels for a length in dp. */
    public static float a(float dp) {
        return dp * ResourceUtils.getDensity();
    }

    public static int getScreenWidth() {
        return ResourceUtils.getScreenWidth();
    }

    public static int getScreenHeight() {
        return ResourceUtils.getScreenHeight();
    }
}
