package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertTrue;

import android.view.View;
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
    public void opensWithTheFeatureSpinnerAndItsFieldsButtonsAndListShown() {
        // The test settings page starts it with a plain intent.
        ShadeGroupFinderActivity activity = Robolectric.buildActivity(ShadeGroupFinderActivity.class).setup().get();
        Spinner features = activity.findViewById(R.id.featureSpinner);
        assertTrue(features.getAdapter().getCount() > 0);
        assertTrue(features.getSelectedView() instanceof TextView);
        // The back button, both fields, the run button and the spinner take a press; the colour swatch stays its size,
        // so the palette list below it has the rest of the screen.
        float dp = activity.getResources().getDisplayMetrics().density;
        for (int id : new int[] {R.id.backButton, R.id.colorCodeEditText, R.id.distanceThresholdEditText, R.id.executeButton, R.id.featureSpinner}) {
            View view = activity.findViewById(id);
            assertTrue(activity.getResources().getResourceEntryName(id), view.isShown() && view.getWidth() > 0 && view.getHeight() >= 48 * dp);
        }
        assertTrue(activity.findViewById(R.id.paletteRecyclerView).getHeight() > 48 * dp);
    }
}
