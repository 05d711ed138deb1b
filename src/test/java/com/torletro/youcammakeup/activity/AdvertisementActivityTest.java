/*
 * Opens AdvertisementActivity as the test settings page does and checks that its option list has
 * three rows. It also checks that choosing "Test Id" as the interstitial source shows in the row
 * and makes AdConfig.resolveInterstitialUnitId return a fixed unit instead of the one it is
 * passed.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torletro.youcammakeup.utility.ad.AdConfig;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdvertisementActivityTest {

    @Test
    public void theTestSettingsAdPageListsItsSettings() {
        // The test settings page's "advertisement info" entry (TestSettingActivity.openAdvertisementActivity).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvertisementActivity.class);
        AdvertisementActivity activity = Robolectric.buildActivity(AdvertisementActivity.class, intent).setup().get();

        // Banner source, interstitial source and advertising id.
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.option_list)).getChildCount());
    }

    @Test
    public void anInterstitialSourcePickIsKeptAndPicksTheAdUnit() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvertisementActivity.class);
        AdvertisementActivity activity = Robolectric.buildActivity(AdvertisementActivity.class, intent).setup().get();
        // Before any pick, the interstitial source row shows "Auto".
        assertEquals("Auto", activity.interstitialSourceItem.getValue().toString());

        // The row opens its choices; "Test Id" is the second.
        activity.interstitialSourceItem.performClick();
        // The row's click shows its choices in a dialog, which Robolectric records as the latest
        // dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView choices = dialog.findViewById(R.id.radio_group);
        // The dialog's list is not laid out by a window here, so it is measured and laid out by
        // hand; without this the list has no child views to click.
        choices.measure(0, 0);
        choices.layout(0, 0, 500, 1000);
        // Index 1 is the second row, "Test Id".
        choices.getChildAt(1).performClick();
        // The pick's effects are posted to the main looper, so they are run before the row and
        // AdConfig are read.
        ShadowLooper.idleMainLooper();

        assertEquals("Test Id", activity.interstitialSourceItem.getValue().toString());
        // The passed "server-unit" is replaced by the unit tied to the Test Id source, which shows
        // that the pick has reached AdConfig.
        assertEquals("ca-app-pub-3940256099942544/1033173712", AdConfig.resolveInterstitialUnitId("server-unit"));
    }
}
