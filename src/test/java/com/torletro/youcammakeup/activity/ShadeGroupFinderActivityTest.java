package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShadeGroupFinderActivityTest {

    @Test
    public void opensWithTheFeatureSpinner() {
        // The test settings page starts it with a plain intent.
        ShadeGroupFinderActivity activity = Robolectric.buildActivity(ShadeGroupFinderActivity.class).setup().get();
        Spinner features = activity.findViewById(R.id.featureSpinner);
        assertTrue(features.getAdapter().getCount() > 0);
        assertTrue(features.getSelectedView() instanceof TextView);
    }
}
