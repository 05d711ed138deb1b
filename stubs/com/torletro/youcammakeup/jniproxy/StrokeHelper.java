// Plain stand-in for the native engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

import android.graphics.Bitmap;

/** The native stroke-mask painter: nothing is painted and the stroke data stay as they are. */
public final class StrokeHelper {
    private StrokeHelper() {
    }

    public static void initData(byte[] strokeData) {
    }

    public static void normalize(byte[] strokeData) {
    }

    public static void drawMask(Bitmap strokeMask, byte[] strokeData, Bitmap target, boolean cutout, boolean inverted) {
    }

    public static void restoreMask(Bitmap strokeMask, byte[] strokeData) {
    }

    public static void invert(Bitmap strokeMask, byte[] strokeData) {
    }

    public static void drawPoint(Bitmap strokeMask, byte[] strokeData, short radius, float sharpness, short x, short y,
            boolean isUndo) {
    }

    public static void drawLine(Bitmap strokeMask, byte[] strokeData, short radius, float sharpness, short x0, short y0,
            short x1, short y1, boolean isUndo) {
    }
}
