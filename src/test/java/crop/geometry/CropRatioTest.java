/*
 * Checks the rect that CropRatio.getCropRect returns after setSize has set the crop's shape, for
 * an image wider than the crop and for one taller than it.
 */
package crop.geometry;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CropRatioTest {

    @Test
    public void wideImageInSquareCropFillsTheWidth() {
        CropRatio ratio = new CropRatio();
        ratio.setSize(1f, 1f);

        RectF rect = ratio.getCropRect(2f);

        // For a square crop and an aspect of 2, the width spans -1 to 1 and the height is half of
        // that, 0.5 to -0.5. Top is greater than bottom here.
        assertEquals(-1f, rect.left, 1e-6f);
        assertEquals(1f, rect.right, 1e-6f);
        assertEquals(0.5f, rect.top, 1e-6f);
        assertEquals(-0.5f, rect.bottom, 1e-6f);
    }

    @Test
    public void tallImageInWideCropFillsTheHeight() {
        CropRatio ratio = new CropRatio();
        ratio.setSize(16f, 9f);

        RectF rect = ratio.getCropRect(1f);

        // Only the top and right edges are checked, and both are expected to reach 1.
        assertEquals(1f, rect.top, 1e-6f);
        assertEquals(1f, rect.right, 1e-6f);
    }
}
