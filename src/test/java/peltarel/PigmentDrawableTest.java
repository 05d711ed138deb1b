/*
 * Checks the swatch that PigmentDrawable builds from two solid 100x100 masks. createBitmap keeps
 * the 100 px width, paints the second mask's color in the upper area and the first mask's color in
 * the lower area, and leaves the corner transparent.
 */
package peltarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PigmentDrawableTest {

    /**
     * Returns a 100x100 ARGB bitmap filled with one color; eraseColor sets every pixel.
     */
    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void drawsTheTopMaskAboveAndTheBottomMaskBelow() {
        // Callers hand the masks bottom first.
        Bitmap swatch = new PigmentDrawable(solid(Color.BLUE), solid(Color.RED)).createBitmap();

        assertEquals(100, swatch.getWidth());
        // The point at y=20 is in the upper area and the point at y=80 is in the lower area, so
        // RED, passed second, must be on top.
        assertEquals(Color.RED, swatch.getPixel(50, 20));
        assertEquals(Color.BLUE, swatch.getPixel(50, 80));
        // Outside the oval nothing is drawn.
        assertTrue(Color.alpha(swatch.getPixel(1, 1)) == 0);
    }
}
