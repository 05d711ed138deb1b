/*
 * Checks that the product info unit built over the inflated eye color panel shows both its item
 * info and its text info after its texts are cleared and it is shown.
 */
package com.torletro.youcammakeup.unit;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductItemInfoUnitTest {

    @Test
    public void eyeColorPanelProductInfoClearsAndShows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The panel is inflated with no parent, so it is never attached; only its own views are
        // used.
        View panel = LayoutInflater.from(activity).inflate(R.layout.panel_eyecolor, null);
        // With null as the first argument, these calls rely on the panel view alone.
        ProductItemInfoUnit unit = new ProductItemInfoUnit(null, panel);
        unit.clearTexts();
        unit.show();
        assertTrue(unit.isItemInfoVisible());
        assertTrue(unit.isTextInfoVisible());
    }
}
