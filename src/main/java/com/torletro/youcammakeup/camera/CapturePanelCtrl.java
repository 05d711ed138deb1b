// CameraCtrl.processCapturedFrame prepares and locks the capture controls through it before a
// capture. AfterImageSavedCallback.restoreCameraState undoes both steps (camera buttons enabled,
// capture flag cleared).
package com.torletro.youcammakeup.camera;

import com.pf.makeupcam.camera.LiveMakeupCtrl;

public final class CapturePanelCtrl {
    private final CameraCtrl ctrl;

    public CapturePanelCtrl(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    /** Marks a capture as running (the global capture flag). */
    public void prepareCapture() {
        LiveMakeupCtrl.setCaptureLock(true);
    }

    /** The camera buttons take no taps until the capture ends. */
    public void lockControls() {
        ctrl.setCameraButtonsEnabled(false);
    }
}
