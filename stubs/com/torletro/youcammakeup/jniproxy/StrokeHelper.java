// Plain stand-in for the native engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * The native stroke-mask painter. A point or line paints a round brush of the given radius (a hard edge: the
 * sharpness is not read): each pixel it covers counts one stroke more in the stroke data (the pixel's first byte) and
 * is clear in the mask (the layer's erased part); an undo counts one less, and a pixel that no stroke covers any more
 * is opaque again. The other calls paint nothing and leave the stroke data as they are.
 */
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
        drawLine(strokeMask, strokeData, radius, sharpness, x, y, x, y, isUndo);
    }

    public static void drawLine(Bitmap strokeMask, byte[] strokeData, short radius, float sharpness, short x0, short y0,
            short x1, short y1, boolean isUndo) {
        int width = strokeMask.getWidth();
        int height = strokeMask.getHeight();
        int r = Math.max(1, (int) radius);
        float dx = x1 - x0;
        float dy = y1 - y0;
        float length2 = dx * dx + dy * dy;
        for (int y = Math.max(0, Math.min(y0, y1) - r); y <= Math.min(height - 1, Math.max(y0, y1) + r); y++) {
            for (int x = Math.max(0, Math.min(x0, x1) - r); x <= Math.min(width - 1, Math.max(x0, x1) + r); x++) {
                // The distance from the pixel to the nearest point of the segment.
                float t = length2 == 0 ? 0 : Math.max(0, Math.min(1, ((x - x0) * dx + (y - y0) * dy) / length2));
                float ex = x - x0 - t * dx;
                float ey = y - y0 - t * dy;
                if (ex * ex + ey * ey > r * r) {
                    continue;
                }
                int i = (y * width + x) * 4;
                int count = Math.min(255, Math.max(0, (strokeData[i] & 0xff) + (isUndo ? -1 : 1)));
                strokeData[i] = (byte) count;
                strokeMask.setPixel(x, y, count > 0 ? Color.TRANSPARENT : Color.BLACK);
            }
        }
    }
}
