package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestSettingActivity2Test {

    @Test
    public void secretPageOpensWithItsSettingRows() {
        // The "secret page" deep link and the settings host start it with a plain intent.
        TestSettingActivity2 activity = Robolectric.buildActivity(TestSettingActivity2.class).setup().get();
        assertTrue(((ViewGroup) activity.findViewById(R.id.iap_list)).getChildCount() > 0);
        assertFalse(activity.findViewById(R.id.testSettingApplyBtn).isEnabled());
    }
}
