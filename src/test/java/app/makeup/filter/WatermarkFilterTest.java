/*
 * Checks the geometry and state helpers of WatermarkFilter and FaceRectFilter. The tests cover how
 * a pixel rectangle becomes a clip-space quad, how the current watermark id is tracked, and when
 * two rectangles count as the same shape.
 */
package app.makeup.filter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WatermarkFilterTest {

    /**
     * Reads the first eight floats, four x,y corner pairs, from the start of the buffer.
     */
    private static float[] quad(java.nio.FloatBuffer buffer) {
        float[] values = new float[8];
        buffer.position(0);
        buffer.get(values);
        return values;
    }

    @Test
    public void pixelRectAroundTheCentreBecomesAClipSpaceQuad() {
        WatermarkFilter filter = new WatermarkFilter();
        filter.onOutputSizeChanged(1080, 1920);
        // On a 1080 by 1920 output, x is divided by 540 and y by 960 and negated. The rect then
        // gives the corners (-1,0), (0,0), (-1,1), (0,1): the bottom pair first, then the top
        // pair, left before right.
        filter.updateVertices(new RectF(-540f, -960f, 0f, 0f));
        assertArrayEquals(new float[]{-1f, 0f, 0f, 0f, -1f, 1f, 0f, 1f}, quad(filter.vertexBuffer), 1e-6f);
    }

    @Test
    public void noWatermarkIsCurrentBeforeOneIsSet() {
        WatermarkFilter filter = new WatermarkFilter();
        // Before any id is set, not even 0 counts as the current watermark.
        assertFalse(filter.isCurrentWatermark(0));
        filter.setWatermarkId(0);
        assertTrue(filter.isCurrentWatermark(0));
    }

    @Test
    public void faceRectKeepsItsBitmapOnlyForTheSameAspect() {
        FaceRectFilter filter = new FaceRectFilter();
        // 100x50 and 40x20 are both 2:1 and match, while 100x50 and 50x50 do not. A null first
        // rectangle gives false.
        assertTrue(filter.isSameAspectRatio(new RectF(0f, 0f, 100f, 50f), new RectF(0f, 0f, 40f, 20f)));
        assertFalse(filter.isSameAspectRatio(new RectF(0f, 0f, 100f, 50f), new RectF(0f, 0f, 50f, 50f)));
        assertFalse(filter.isSameAspectRatio(null, new RectF(0f, 0f, 1f, 1f)));
    }
}
