/*
 * Brightens an image by scaling each pixel's channels with a gamma of 0.95 taken on its luminance,
 * returning a new ARGB_8888 bitmap and leaving the input unchanged.
 */
package app.imagecodec;

import android.graphics.Bitmap;
import android.graphics.Color;

public final class ImageGammaUtils {
    private static final float GAMMA = 0.95f;

    public static Bitmap applyGammaCorrection(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        // If the copy fails, the original is returned uncorrected.
        Bitmap tempBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        if(tempBitmap == null) {
            return bitmap;
        }

        int width  = tempBitmap.getWidth();
        int height = tempBitmap.getHeight();

        int pixelsCount = width * height;
        int pixels[] = new int[pixelsCount];
        tempBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        int pixel;
        int a, r, g, b;
        float gammaCorrection;
        for (int i = 0; i < pixelsCount; ++i) {
            pixel = pixels[i];
            a = Color.alpha(pixel);
            r = Color.red(pixel);
            g = Color.green(pixel);
            b = Color.blue(pixel);
            float brightness = (0.299f*r + 0.587f*g + 0.114f*b)/255f;
            // Pure black is skipped, which also avoids dividing by zero.
            if (brightness <= 0) {
                continue;
            }
            // The factor is brightness to the power -0.05, so at least 1: gray 64 (brightness
            // 0.251) gets about 1.072, becoming 69.
            gammaCorrection = (float)(Math.pow(brightness, GAMMA)) / brightness;
            // Pure red scales 255 by about 1.062 to 271, clamped to 255.
            r = clampToByte(Math.round(r * gammaCorrection));
            g = clampToByte(Math.round(g * gammaCorrection));
            b = clampToByte(Math.round(b * gammaCorrection));
            pixels[i] = Color.argb(a, r, g, b);
        }
        tempBitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return tempBitmap;
    }

    public static int clampToByte(int val) {
        return Math.max(0, Math.min(255, val));
    }
}
