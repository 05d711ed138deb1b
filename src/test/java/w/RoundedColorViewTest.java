/*
 * Checks RoundedColorView in a 20x10 layout. In circular mode a point near the left edge lies
 * outside the circle and stays transparent, and turning circular off fills that point with the
 * color again. The view's background reports TRANSLUCENT opacity, and setting the background's
 * alpha to 0 leaves even the centre transparent.
 */
package w;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundedColorViewTest {

    /**
     * Each call draws onto a fresh 20x10 bitmap, the same size as the layout, so a result reflects
     * only the view's current state.
     */
    private static Bitmap draw(RoundedColorView view) {
        Bitmap out = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        return out;
    }

    @Test
    public void aCircleTurnedBackToARectangleFillsTheWholeView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RoundedColorView view = new RoundedColorView(activity, null);
        view.setColor(Color.RED);
        view.setCircular(true);
        view.layout(0, 0, 20, 10);
        // (1,5) lies outside the circle, so nothing is painted there.
        assertEquals(Color.TRANSPARENT, draw(view).getPixel(1, 5));

        view.setCircular(false);
        // The same pixel turns red once the view is back to a rectangle, so the circular clip is
        // dropped and not left in place.
        assertEquals(Color.RED, draw(view).getPixel(1, 5));
    }

    @Test
    public void theBackgroundsAlphaAndATransparentFillAreHonoured() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RoundedColorView view = new RoundedColorView(activity, null);
        view.layout(0, 0, 20, 10);
        // TRANSLUCENT is reported before any color is set, so callers must expect see-through
        // parts.
        assertEquals(PixelFormat.TRANSLUCENT, view.getBackground().getOpacity());

        view.setColor(Color.RED);
        view.getBackground().setAlpha(0);
        // (10,5) is the centre, inside the shape in either mode, so a transparent pixel there can
        // come only from the alpha of 0.
        assertEquals(Color.TRANSPARENT, draw(view).getPixel(10, 5));
    }
}
