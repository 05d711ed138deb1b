/*
 * Decides, for each brightness sample passed to onBrightnessSample, whether to restart the camera
 * preview on the UI thread. armFocusRetry and disarmFocusRetry share the armed flag and retry
 * countdown under monitor. Each disarm raises generation, so arm requests made before it are
 * ignored.
 */
package com.torletro.youcammakeup.camera;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.utility.PerformanceHelper;

/**
 * Restarts the camera on the main thread when an armed brightness sample is too dark.
 */
public final class AutoFocusRetryHelper {
    public final CameraCtrl cameraCtrl;
    public final Object monitor = new Object();
    public boolean armed;
    public int retryCount;
    public volatile int generation;

    public AutoFocusRetryHelper(CameraCtrl cameraCtrl) {
        this.cameraCtrl = cameraCtrl;
    }

    public void onBrightnessSample(float averageBrightness) {
        if (!armed) {
            return;
        }
        synchronized (monitor) {
            if (!armed) {
                return;
            }
            // Each armed sample first uses up one step of the countdown: after an arm sets 10,
            // samples one to ten return here and the eleventh is the first one judged.
            if (retryCount > 0) {
                retryCount--;
                return;
            }
            if (averageBrightness < 10.0f && !CameraCtrl.sCameraActive) {
                // This branch clears sDefaultEnabled but stays armed with the countdown at zero,
                // so a later dark sample can reach the second branch.
                if (CameraCtrl.sDefaultEnabled && cameraCtrl.isDefaultSize) {
                    CameraCtrl.sDefaultEnabled = false;
                    Globals.runOnUiThread(this::restartAfterLock);
                } else if (cameraCtrl.hasShownAutoHint && !PerformanceHelper.isBothFeatureEnabled()) {
                    armed = false;
                    retryCount = 10;
                    Globals.runOnUiThread(this::restartAfterUnlock);
                }
            }
        }
    }

    public final void restartAfterLock() {
        cameraCtrl.cameraTaskRunner.restartPreview();
    }

    public final void restartAfterUnlock() {
        cameraCtrl.cameraTaskRunner.restartPreview();
    }

    public void armFocusRetry(int expectedGeneration) {
        // Example: a disarm moves generation from 3 to 4, so a call still carrying 3 returns
        // without arming.
        if (generation != expectedGeneration) {
            return;
        }
        synchronized (monitor) {
            if (generation != expectedGeneration) {
                return;
            }
            armed = true;
            retryCount = 10;
        }
    }

    // Disarms and invalidates arm requests of the previous generation.
    public void disarmFocusRetry() {
        synchronized (monitor) {
            armed = false;
            generation++;
        }
    }
}
