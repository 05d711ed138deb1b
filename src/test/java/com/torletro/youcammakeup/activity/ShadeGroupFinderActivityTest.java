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
        // Its back button and the two fields show at a size a finger can use.
        ShownLayoutsTest.layOut(activity.getWindow().getDecorView());
        assertTrue(activity.findViewById(R.id.backButton).getWidth() >= 48 && activity.findViewById(R.id.backButton).isShown());
        assertTrue(activity.findViewById(R.id.colorCodeEditText).getWidth() >= 48);
        assertTrue(activity.findViewById(R.id.distanceThresholdEditText).getWidth() >= 48);
    }
}
