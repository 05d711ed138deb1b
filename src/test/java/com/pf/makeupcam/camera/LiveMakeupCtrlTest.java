package com.pf.makeupcam.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.Surface;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LiveMakeupCtrlTest {

    @After
    public void tearDown() {
        LiveMakeupCtrl.resetCapture();
    }

    @Test
    public void oneCaptureAtATimeWhateverNameTakesTheLock() {
        assertTrue(LiveMakeupCtrl.compareAndSetCaptureLock(false, true));
        assertTrue(LiveMakeupCtrl.isBusy());
        // Another screen's name for the same lock must see it taken.
        assertFalse(LiveMakeupCtrl.isReadyForCapture(false, true));
        assertFalse(LiveMakeupCtrl.tryAcquireRecording(false, true));

        LiveMakeupCtrl.setCaptureLock(false);
        assertFalse(LiveMakeupCtrl.isBusy());
        assertTrue(LiveMakeupCtrl.checkIdle(false, true));
    }

    @Test
    public void displayRotationMirrorsTheFrontCamera() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        shadowOf(windowManager.getDefaultDisplay()).setRotation(Surface.ROTATION_90);

        assertEquals(0, LiveMakeupCtrl.computeDisplayRotation(new LiveMakeupCtrl.CameraInfo(true, 270), windowManager));
        assertEquals(180, LiveMakeupCtrl.computeDisplayRotation(new LiveMakeupCtrl.CameraInfo(false, 270), windowManager));
    }
}
