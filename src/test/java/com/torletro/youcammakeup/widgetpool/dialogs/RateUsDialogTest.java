/*
 * Checks the rating card. Once shown, each of the first five children of the star panel must be
 * visible, at least 48 dp square and fully inside the panel. Tapping the fifth star and then
 * advancing the clock one second should reveal the confirm button with the positive store text, at
 * 48 dp height.
 */
package com.torletro.youcammakeup.widgetpool.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.clflurry.YMKRatingCardEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RateUsDialogTest {
    @Test
    public void theRatingCardOpensAndAFiveStarPickOffersTheStore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The card is built with the flag true and the LIVECAM source from the rating card event.
        RateUsDialog dialog = new RateUsDialog(activity, true, YMKRatingCardEvent.Source.LIVECAM);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());

        // The five stars stand whole in the card, each a 48 dp press target.
        float dp = activity.getResources().getDisplayMetrics().density;
        ViewGroup stars = dialog.findViewById(R.id.starDisplayPanel);
        for (int i = 0; i < 5; i++) {
            View star = stars.getChildAt(i);
            // The width and height must both be at least 48 dp. At density 1 that means 48 x 48 px
            // or more.
            assertTrue(star.isShown() && star.getWidth() >= 48 * dp && star.getHeight() >= 48 * dp);
            // Left at least 0 and right no more than the panel's width means no star is clipped by
            // the panel edges.
            assertTrue(star.getLeft() >= 0 && star.getRight() <= stars.getWidth());
        }
        // Index 4 is the fifth star, which is the five-star pick.
        stars.getChildAt(4).performClick();
        // idleFor advances the paused main looper's clock by one second, running any tasks the
        // click posted with a delay up to that point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView confirm = dialog.findViewById(R.id.confirmBtn);
        assertEquals(activity.getString(R.string.rate_us_dialog_positive), confirm.getText().toString());
        // The panel that opens under the stars shows the store button whole.
        assertTrue(confirm.isShown() && confirm.getHeight() >= 48 * dp);
    }
}
