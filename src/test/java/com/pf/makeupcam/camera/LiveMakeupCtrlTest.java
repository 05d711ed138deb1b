/*
 * Checks three parts of LiveMakeupCtrl. The capture lock is one flag, whichever method name takes
 * or tests it. computeDisplayRotation mirrors a front camera's orientation but not a rear one's. A
 * capture after processFrame keeps that frame's pixels even when the same byte array is
 * overwritten afterwards. The lock lives in static state, so tearDown resets it after each test.
 */
package com.pf.makeupcam.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Surface;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LiveMakeupCtrlTest {

    @After
    public void tearDown() {
        // Without this, a lock left taken by a failing test would make the next test's acquire
        // fail.
        LiveMakeupCtrl.resetCapture();
    }

    @Test
    public void oneCaptureAtATimeWhateverNameTakesTheLock() {
        // The compare-and-set from false to true succeeds only while the lock is free.
        assertTrue(LiveMakeupCtrl.compareAndSetCaptureLock(false, true));
        assertTrue(LiveMakeupCtrl.isBusy());
        // Another screen's name for the same lock must see it taken.
        assertFalse(LiveMakeupCtrl.isReadyForCapture(false, true));
        // Recording uses the same lock, so it must fail while a capture holds it.
        assertFalse(LiveMakeupCtrl.tryAcquireRecording(false, true));

        LiveMakeupCtrl.setCaptureLock(false);
        assertFalse(LiveMakeupCtrl.isBusy());
        // After release the lock must read idle again.
        assertTrue(LiveMakeupCtrl.checkIdle(false, true));
    }

    @Test
    public void displayRotationMirrorsTheFrontCamera() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // The display is turned 90 degrees.
        shadowOf(windowManager.getDefaultDisplay()).setRotation(Surface.ROTATION_90);

        // Front camera: (270 + 90) % 360 = 0; rear camera: (270 - 90 + 360) % 360 = 180.
        assertEquals(0, LiveMakeupCtrl.computeDisplayRotation(new LiveMakeupCtrl.CameraInfo(true, 270), windowManager));
        assertEquals(180, LiveMakeupCtrl.computeDisplayRotation(new LiveMakeupCtrl.CameraInfo(false, 270), windowManager));
    }

    @Test
    public void aCaptureOfTheLastFrameKeepsItsPixelsWhenTheCameraReusesTheBuffer() throws Exception {
        // No renderer, views or callbacks, and false for the flag.
        LiveMakeupCtrl ctrl = new LiveMakeupCtrl(null, null, null, false, null);
        // The pause flag is static, and a camera screen of an earlier test may have left it set; a resume clears it.
        LiveMakeupCtrl.setPaused(false);
        LiveMakeupCtrl.PreviewFrameData frame = new LiveMakeupCtrl.PreviewFrameData();
        frame.width = 2;
        frame.height = 2;
        // A 2 × 2 frame in a 4:2:0 layout takes 4 luma bytes plus 2 chroma bytes.
        frame.data = new byte[6];
        // Luma 235 with neutral chroma 128 is white in video-range YUV.
        Arrays.fill(frame.data, 0, 4, (byte) 235);
        Arrays.fill(frame.data, 4, 6, (byte) 128);
        ctrl.processFrame(frame);
        // The camera writes its next (black) frame into the buffer it was handed back.
        Arrays.fill(frame.data, 0, 4, (byte) 16);

        CompletableFuture<Bitmap> picture = new CompletableFuture<>();
        ctrl.capture(new LiveMakeupCtrl.CaptureCallback() {
            @Override
            public void onResult(LiveMakeupCtrl.CaptureResult result) {
                picture.complete(result.image);
            }

            @Override
            public void onCaptureFailed(Throwable e) {
                picture.completeExceptionally(e);
            }
        });
        // White at (0, 0) shows the capture used pixels copied at processFrame, not the
        // overwritten buffer; get waits at most ten seconds.
        assertEquals(Color.WHITE, picture.get(10, TimeUnit.SECONDS).getPixel(0, 0));
        // Releases the controller after the capture.
        ctrl.onDestroy();
    }
}
