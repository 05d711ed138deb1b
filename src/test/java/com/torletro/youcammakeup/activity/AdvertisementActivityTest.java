package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
