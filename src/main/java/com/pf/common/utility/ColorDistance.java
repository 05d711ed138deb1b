/*
 * Compares two hex color strings by turning each into red, green and blue bytes and passing them
 * to a native distance function; NativeEngine.ensureLoaded runs once at class initialization,
 * before any static method here can reach it.
 */
package com.pf.common.utility;

import android.graphics.Color;

import app.context.NativeEngine;

public class ColorDistance {

    static {
        NativeEngine.ensureLoaded();
    }

    public static boolean isColorSimilar(String color1, String color2, float similarThreshold) {
        final float distance = distance(toRgbBytes(color1), toRgbBytes(color2));
        Log.debug("ColorDistance", "color distance = " + distance);
        // The comparison is inclusive, so a distance equal to similarThreshold counts as similar.
        return distance <= similarThreshold;
    }

    public static float colorDistance(String color1, String color2) {
        return distance(toRgbBytes(color1), toRgbBytes(color2));
    }

    /**
     * Prepends '#' when it is missing, so "ff8000" yields -1, -128, 0 (0xFF, 0x80, 0x00 as signed
     * bytes), and any alpha is masked off. A null or unparseable string is logged and yields {0,
     * 0, 0}, the same bytes as black.
     */
    public static byte[] toRgbBytes(String colorHexString) {
        try {
            if (!colorHexString.startsWith("#")) {
                colorHexString = '#' + colorHexString;
            }
            final int color = Color.parseColor(colorHexString);
            final byte[] rgb = new byte[3];
            rgb[0] = (byte) ((color >> 16) & 0xFF);
            rgb[1] = (byte) ((color >> 8) & 0xFF);
            rgb[2] = (byte) ((color) & 0xFF);
            return rgb;
        } catch (Throwable throwable) {
            Log.errorWithThrowable("hexStringToByteArray", "parse color failed", throwable);
            return new byte[3];
        }
    }

    private static native float distance(byte[] rgb1, byte[] rgb2);
}
