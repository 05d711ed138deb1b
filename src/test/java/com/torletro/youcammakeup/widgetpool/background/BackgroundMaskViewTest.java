/*
 * Checks how BackgroundMaskView draws a mask bitmap onto a screen canvas in native graphics mode.
 * ViewerInfo pairs an identity matrix with the mask's own size, so each mask pixel lands on the
 * same coordinates of a canvas that size. Opaque mask pixels must come out in one fixed pink,
 * transparent ones must leave the canvas as it was, and clearing the mask must recycle the bitmap
 * and stop all drawing.
 */
package com.torletro.youcammakeup.widgetpool.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import viewer.ViewerInfo;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundMaskViewTest {

    @Test
    public void maskIsShownInPinkOnlyWhereItIsOpaque() {
        BackgroundMaskView view = new BackgroundMaskView(RuntimeEnvironment.getApplication());
        // A new ARGB_8888 bitmap starts fully transparent, and the loop turns the left half,
        // columns 0 to 4, opaque white.
        Bitmap mask = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 10; y++) {
                mask.setPixel(x, y, Color.WHITE);
            }
        }
        // An identity matrix and a 10 by 10 image, the same size as the mask and the screen, so
        // nothing is scaled.
        view.setViewerInfo(new ViewerInfo(new Matrix(), 10, 10));
        view.setBackgroundMaskBitmap(mask);

        Bitmap screen = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));

        // Column 2 is inside the white half and turns pink (242, 59, 119), while column 8 is
        // transparent in the mask, so the screen pixel stays untouched.
        assertEquals(Color.rgb(242, 59, 119), screen.getPixel(2, 5));
        assertEquals(Color.TRANSPARENT, screen.getPixel(8, 5));
    }

    @Test
    public void laterFramesKeepThePinkMaskAndTheContentBelow() {
        BackgroundMaskView view = new BackgroundMaskView(RuntimeEnvironment.getApplication());
        Bitmap mask = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // After this, only pixel (2, 5) is opaque.
        mask.eraseColor(Color.TRANSPARENT);
        mask.setPixel(2, 5, Color.WHITE);
        view.setViewerInfo(new ViewerInfo(new Matrix(), 10, 10));
        view.setBackgroundMaskBitmap(mask);

        Bitmap screen = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        for (int frame = 0; frame < 2; frame++) {
            // Each frame repaints the screen blue before drawing, so the second draw must paint
            // the pink again and leave the blue wherever the mask is transparent.
            screen.eraseColor(Color.BLUE);
            view.draw(new Canvas(screen));
        }

        assertEquals(Color.rgb(242, 59, 119), screen.getPixel(2, 5));
        assertEquals(Color.BLUE, screen.getPixel(8, 5));
    }

    @Test
    public void clearedMaskIsRecycledAndNothingIsDrawn() {
        BackgroundMaskView view = new BackgroundMaskView(RuntimeEnvironment.getApplication());
        Bitmap mask = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.WHITE);
        view.setViewerInfo(new ViewerInfo(new Matrix(), 4, 4));
        view.setBackgroundMaskBitmap(mask);

        // Once clearMask has run, the caller's bitmap is expected to be recycled and must not be
        // used again.
        view.clearMask();
        Bitmap screen = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));

        assertTrue(mask.isRecycled());
        assertEquals(Color.TRANSPARENT, screen.getPixel(1, 1));
    }
}
