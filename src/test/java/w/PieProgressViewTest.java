/*
 * Checks PieProgressView. setPercentage ignores a value lower than the current one, yet 0 resets
 * it. At 0.5 the view draws a clockwise sector from twelve o'clock, which is the right half,
 * filled from the given bitmap.
 */
package w;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PieProgressViewTest {

    @Test
    public void progressDrawsAClockwiseSectorFromTwelveAndNeverGoesBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PieProgressView view = new PieProgressView(activity, null);
        // The layout gives the view a 100x100 size, which the draw below needs.
        view.layout(0, 0, 100, 100);
        Bitmap fill = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        fill.eraseColor(Color.RED);
        view.setBitmap(fill);

        view.setPercentage(0.5f);
        // 0.25 is lower than the current 0.5, so it is ignored and the percentage stays 0.5.
        view.setPercentage(0.25f);
        assertEquals(0.5f, view.percentage, 0f);

        Bitmap out = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        // At 0.5 the sector from twelve o'clock clockwise covers the right half. (75,50) lies in
        // it and (25,50) lies outside it.
        assertEquals(Color.RED, out.getPixel(75, 50));
        assertNotEquals(Color.RED, out.getPixel(25, 50));

        // 0 is accepted even though it is lower, so progress can be reset.
        view.setPercentage(0f);
        assertEquals(0f, view.percentage, 0f);
    }
}
