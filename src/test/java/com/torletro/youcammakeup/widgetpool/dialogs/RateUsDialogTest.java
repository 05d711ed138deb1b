package com.torletro.youcammakeup.widgetpool.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.clflurry.YMKRatingCardEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RateUsDialogTest {
    @Test
    public void theRatingCardOpensAndAFiveStarPickOffersTheStore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RateUsDialog dialog = new RateUsDialog(activity, true, YMKRatingCardEvent.Source.LIVECAM);
        dialog.show();
        assertTrue(dialog.isShowing());

        ViewGroup stars = dialog.findViewById(R.id.starDisplayPanel);
        stars.getChildAt(4).performClick();
        assertEquals(activity.getString(R.string.rate_us_dialog_positive),
                ((TextView) dialog.findViewById(R.id.confirmBtn)).getText().toString());
    }
}
