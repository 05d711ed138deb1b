/*
 * Checks BitmapCombiner's output size when two bitmaps are stacked inside a padding, and checks
 * that a recycled source makes the asynchronous build fail.
 */
package com.torletro.youcammakeup.consultation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapCombinerTest {

    @Test
    public void portraitStacksTheBitmapsAtTheWidthInsideThePadding() {
        Bitmap combined = new BitmapCombiner.Builder(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), 100, 0)
                .setSecondBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888))
                .setPadding(new Rect(10, 10, 10, 10))
                .build()
                .buildAsync()
                .blockingGet();

        // Sizes add up if both bitmaps are drawn 100 wide: 100 plus 10 on each side gives 120
        // wide; 100x50 and 200x100 scaled to 100 wide are each 50 tall, so 50 + 50 + 10 + 10 = 120
        // tall.
        assertEquals(120, combined.getWidth());
        assertEquals(120, combined.getHeight());
    }

    @Test
    public void aRecycledSourceFailsTheBuild() {
        Bitmap source = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        source.recycle();

        assertThrows(RuntimeException.class,
                () -> new BitmapCombiner.Builder(source).build().buildAsync().blockingGet());
    }
}
