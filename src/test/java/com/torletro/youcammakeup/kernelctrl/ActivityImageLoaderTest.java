/*
 * Checks ActivityImageLoader on a Robolectric activity. An asset image is loaded into an ImageView
 * in the background, a second load of the same path must be served at once from the activity's
 * cache, and each activity keeps one manager until removeManager drops it.
 */
package com.torletro.youcammakeup.kernelctrl;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityImageLoaderTest {

    private static final String IMAGE = "assets://daily_aims_tutorial/tutorial_1.jpg";

    /**
     * Polls up to 100 times every 50 ms, about five seconds, idling the main looper so the posted
     * drawable can be set; if no drawable ever arrives, the final getBitmap call on null throws.
     */
    private static Bitmap waitForBitmap(ImageView view) throws InterruptedException {
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void loadsIntoTheViewThenServesTheActivitysCache() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ImageView first = new ImageView(activity);
        ActivityImageLoader.loadImage(first, IMAGE);
        Bitmap loaded = waitForBitmap(first);
        assertNotNull(loaded);

        ImageView second = new ImageView(activity);
        ActivityImageLoader.loadImage(second, IMAGE);
        // No wait here: the second view must already hold the very same Bitmap object, so it came
        // from the cache and not from a new decode.
        assertSame(loaded, ((BitmapDrawable) second.getDrawable()).getBitmap());

        ActivityImageLoader manager = ActivityImageLoader.getManager(activity);
        assertSame(manager, ActivityImageLoader.getManager(activity));
        ActivityImageLoader.removeManager(activity);
        // After removal, getManager must create a new manager for the same activity.
        assertNotSame(manager, ActivityImageLoader.getManager(activity));
    }
}
