/*
 * Cuts a face region out of a bitmap at a fixed aspect ratio, either 211:211 or 172:211.
 * getFaceImageWithOptions passes the face rect to computeFaceRect. That method can pad the rect
 * around the face, then hands it to fitRectPreferTop or fitRectSimple to reshape it to the ratio.
 * Both of those end in clampRectToBounds, which slides the result back inside the image. The final
 * rect is drawn 1:1 into a new bitmap of the same size. Every helper works on a copy of its input
 * rect except clampRectToBounds, which changes the rect it is given.
 */
package com.torletro.youcammakeup.utility;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.Log;

public class FaceImageHelper {

    /**
     * Enlarging adds a quarter of the face width on each side and half the face height above,
     * keeps the bottom, and clamps to the image; e.g. face (100,100)-(200,220) becomes
     * (75,40)-(225,220), which is 150x180. Both ratios are float divisions, so a zero height gives
     * an infinite or NaN ratio rather than an exception.
     */
    public static Rect computeFaceRect(Rect faceRect, int ratioWidth, int ratioHeight, int width, int height, boolean bEnlargeFaceArea, boolean bCutModeHigh) {
        Rect rect = new Rect(faceRect);
        if (bEnlargeFaceArea) {
            int left = faceRect.left - (faceRect.width()) / 4;
            int right = faceRect.right + (faceRect.width()) / 4;

            int top = faceRect.top - (faceRect.height() / 2);
            int bottom = faceRect.bottom;

            rect.left = (((left <= 0) ? (0) : (left)));
            rect.right = (((right >= width) ? (width) : (right)));
            rect.top = (((top <= 0) ? (0) : (top)));
            rect.bottom = (((bottom >= height) ? (height) : (bottom)));
        }

        int faceWidth = rect.right - rect.left;
        int faceHeight = rect.bottom - rect.top;

        final float targetRatio = (float) ratioWidth / ratioHeight;
        final float faceRatio = (float) faceWidth / faceHeight;

        return bCutModeHigh
                ? fitRectPreferTop(rect, width, height, targetRatio, faceRatio, faceWidth, faceHeight)
                : fitRectSimple(rect, width, height, targetRatio, faceRatio, faceWidth, faceHeight);
    }

    public static Rect fitRectPreferTop(Rect srcRect, int imageWidth, int imageHeight, float targetRatio, float faceRatio, int faceWidth, int faceHeight) {
        Rect rect = new Rect(srcRect);
        // This branch covers faces no wider than the target, plus faces wider than tall when the
        // target is taller than wide. The width is taken from the face height and centered; e.g.
        // 150x180 with a 1:1 target gives rectWidth 180, and left moves by (150-180)/2 = -15, from
        // 75 to 60, with right at 240.
        if (faceRatio <= targetRatio || (faceRatio > targetRatio && faceRatio > 1.f && targetRatio < 1.f)) {
            int rectWidth = (int) (faceHeight * targetRatio);
            int rectHeight = (int) (faceWidth / targetRatio);

            if (rect.left + rectWidth < imageWidth) {
                rect.left += (int) ((faceWidth - rectWidth) / 2.0);
                rect.right = rect.left + rectWidth;
            } else if (rect.right - rectWidth >= 0 && (rect.right - rectWidth < rect.left)) {
                rect.left = rect.right - rectWidth;
            } else {
                rect.bottom = rect.top + rectHeight;
            }

        } else if (faceRatio > targetRatio) {
            int rectHeight = (int) (faceWidth / targetRatio);
            if (rect.top + rectHeight < imageHeight && (rect.top + rectHeight > rect.bottom)) {
                rect.bottom = rect.top + rectHeight;
            } else {
                int rectWidth = (int) (faceHeight * targetRatio);
                rect.left += (int) ((faceWidth - rectWidth) / 2.0);
                rect.right = rect.left + rectWidth;
            }
        }

        rect = clampRectToBounds(rect, imageWidth, imageHeight);
        return rect;
    }

    /**
     * Same two cases as fitRectPreferTop, without the right-anchored fallback and without the
     * check that the new bottom passes the old one.
     */
    public static Rect fitRectSimple(Rect srcRect, int imageWidth, int imageHeight, float targetRatio, float faceRatio, int faceWidth, int faceHeight) {
        Rect rect = new Rect(srcRect);
        if (faceRatio <= targetRatio || (faceRatio > targetRatio && faceRatio > 1.f && targetRatio < 1.f)) {
            int rectWidth = (int) (faceHeight * targetRatio);
            if (rect.left + rectWidth < imageWidth) {
                rect.left += (int) ((faceWidth - rectWidth) / 2.0);
                rect.right = rect.left + rectWidth;
            } else {
                rect.bottom = rect.top + (int) (faceWidth / targetRatio);
            }
        } else if (faceRatio > targetRatio) {
            int rectHeight = (int) (faceWidth / targetRatio);
            if (rect.top + rectHeight < imageHeight) {
                rect.bottom = rect.top + rectHeight;
            } else {
                int rectWidth = (int) (faceHeight * targetRatio);
                rect.left += (int) ((faceWidth - rectWidth) / 2.0);
                rect.right = rect.left + rectWidth;
            }
        }

        rect = clampRectToBounds(rect, imageWidth, imageHeight);
        return rect;
    }

    /**
     * Always takes the fitRectSimple path, since the top-first flag is passed as false.
     */
    public static Bitmap getFaceImage(Bitmap input, Rect faceRect, UIImageOrientation orientation, boolean bEnlargeFaceArea, boolean isSquareFlag) {
        return getFaceImageWithOptions(input, faceRect, orientation, bEnlargeFaceArea, isSquareFlag, false);
    }

    public static Bitmap getFaceImageWithOptions(Bitmap input, Rect faceRect, UIImageOrientation orientation, boolean bEnlargeFaceArea, boolean isSquareFlag, boolean bUseTopFirstMode) {

        Log.debug("FaceImageHelper", " getFaceImage with faceRect " + faceRect + " source width " + input.getWidth() + " height " + input.getHeight() + " bEnlargeFaceArea " + bEnlargeFaceArea);

        Rect rect;
        if (isSquareFlag) {
            rect = computeFaceRect(faceRect, 211, 211, input.getWidth(), input.getHeight(), bEnlargeFaceArea, bUseTopFirstMode);
        } else {
            rect = computeFaceRect(faceRect, 172, 211, input.getWidth(), input.getHeight(), bEnlargeFaceArea, bUseTopFirstMode);
        }

        // The output bitmap has the fitted rect's size, so drawBitmap copies the region without
        // scaling.
        int faceWidth = rect.right - rect.left;
        int faceHeight = rect.bottom - rect.top;

        RectF rectF = new RectF(0, 0, faceWidth, faceHeight);
        Canvas canvas = new Canvas();
        Bitmap output = Bitmaps.createBitmap(faceWidth, faceHeight, input.getConfig());
        canvas.setBitmap(output);
        canvas.drawBitmap(input, rect, rectF, new Paint());
        return output;
    }

    /**
     * Only moves the rect, never resizes it, and only on an axis where the image is strictly
     * larger than the rect; e.g. left -10 and right 170 in a 1000-wide image become 0 and 180. A
     * rect as large as the image or larger on an axis is left as it was there.
     */
    public static Rect clampRectToBounds(Rect rect, int imageWidth, int imageHeight) {
        final int rectW = rect.right - rect.left;
        if (imageWidth > rectW) {
            if (rect.left < 0) {
                rect.left = 0;
                rect.right = rect.left + rectW;
            } else if (rect.right > imageWidth) {
                rect.left = imageWidth - rectW;
                rect.right = imageWidth;
            }
        }

        final int rectH = rect.bottom - rect.top;

        if (imageHeight > rectH) {
            if (rect.top < 0) {
                rect.top = 0;
                rect.bottom = rect.top + rectH;
            } else if (rect.bottom > imageHeight) {
                rect.top = imageHeight - rectH;
                rect.bottom = imageHeight;
            }
        }
        return rect;
    }


}
