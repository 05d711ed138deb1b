/*
 * Checks which part of a source CenterCropTransformation keeps when it fits a wide or a tall
 * bitmap into a 100 by 100 target. The sources are striped bitmaps, so the colour found at a
 * sampled output pixel shows which source band survived. Native graphics mode makes drawing and
 * getPixel work on real pixels.
 */
package com.torletro.youcammakeup.utility.banner;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CenterCropTransformationTest {

    /**
     * Paints equal bands of the given colours, side by side across the width or stacked down the
     * height when vertical. Because step comes from integer division, any pixels beyond
     * colors.length * step stay unpainted.
     */
    private static Bitmap stripes(int width, int height, boolean vertical, int... colors) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int step = (vertical ? height : width) / colors.length;
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            if (vertical) canvas.drawRect(0, i * step, width, (i + 1) * step, paint);
            else canvas.drawRect(i * step, 0, (i + 1) * step, height, paint);
        }
        return bitmap;
    }

    @Test
    public void aWideSourceKeepsItsHorizontalCentre() {
        // Four 50-pixel bands give red at x 0 to 49, green at 50 to 149 and blue at 150 to 199.
        // The height is already 100, so a centred 100-pixel crop covers x 50 to 149, and green
        // must appear at both sampled edges.
        Bitmap wide = stripes(200, 100, false, Color.RED, Color.GREEN, Color.GREEN, Color.BLUE);

        Bitmap out = new CenterCropTransformation().transform(new BitmapPoolAdapter(), wide, 100, 100);

        assertEquals(Color.GREEN, out.getPixel(2, 50));
        assertEquals(Color.GREEN, out.getPixel(97, 50));
    }

    @Test
    public void aTallSourceKeepsItsTopAndCropsTheBottom() {
        // Red fills rows 0 to 99 and blue rows 100 to 199. A centred crop would take rows 50 to
        // 149 and put blue at output row 97, so red there shows that the top is kept.
        Bitmap tall = stripes(100, 200, true, Color.RED, Color.RED, Color.BLUE, Color.BLUE);

        Bitmap out = new CenterCropTransformation().transform(new BitmapPoolAdapter(), tall, 100, 100);

        assertEquals(Color.RED, out.getPixel(50, 2));
        assertEquals(Color.RED, out.getPixel(50, 97));
    }
}
