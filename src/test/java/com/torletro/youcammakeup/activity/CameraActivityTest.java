package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.torletro.youcammakeup.CameraLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The home's way to the live camera refuses a device without a camera (its hand-on on a device with one is in
 * LauncherActivityTest; the screen itself in CameraScreenTest).
 */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Test
    public void withoutACameraNothingStarts() {
        Activity home = Robolectric.buildActivity(Activity.class).create().get();
        CameraLauncher.startCameraActivity(home);
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
