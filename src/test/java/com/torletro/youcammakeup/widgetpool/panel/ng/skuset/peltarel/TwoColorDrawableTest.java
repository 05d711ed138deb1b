/*
 * Checks that the two-color drawable renders the first bitmap in the upper part and the second in
 * the lower part. Two solid 20 x 100 bitmaps, red and blue, are drawn to a bitmap and sampled once
 * near the top and once near the bottom.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.skuset.peltarel;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TwoColorDrawableTest {

    /**
     * Makes a bitmap of the given size filled entirely with one color.
     */
    private static Bitmap filled(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void upperPartShowsTheFirstBitmapAndLowerPartTheSecond() {
        Bitmap rendered = new TwoColorDrawable(filled(20, 100, Color.RED), filled(20, 100, Color.BLUE)).renderToBitmap();

        // The rendered width is the same 20 px as each input bitmap.
        assertEquals(20, rendered.getWidth());
        assertEquals(Color.RED, rendered.getPixel(10, 20));
        // The sample at y = 20 lies in the upper part and the one at y = 80 in the lower part, out
        // of a height of 100.
        assertEquals(Color.BLUE, rendered.getPixel(10, 80));
    }
}
