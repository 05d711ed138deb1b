/*
 * Checks that a VERTICAL ColorListDrawable lays its color bands out from the top of its bounds
 * rather than from y=0, and that it leaves everything outside the bounds undrawn.
 */
package w;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorListDrawableTest {

    @Test
    public void bandsFillBoundsThatDoNotStartAtTheOrigin() {
        ColorListDrawable drawable = new ColorListDrawable(ColorListDrawable.Orientation.VERTICAL, new int[] {Color.RED, Color.BLUE});
        // The bounds run from y=10 to y=30, which is 20 px high. With two colors, y=15 falls in
        // the red band and y=25 in the blue band, while y=5 lies above the bounds.
        drawable.setBounds(0, 10, 10, 30);
        Bitmap out = Bitmap.createBitmap(10, 30, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(out));

        // A fresh bitmap starts fully transparent, so any paint above y=10 would show here.
        assertEquals(Color.TRANSPARENT, out.getPixel(5, 5));
        assertEquals(Color.RED, out.getPixel(5, 15));
        assertEquals(Color.BLUE, out.getPixel(5, 25));
    }
}
