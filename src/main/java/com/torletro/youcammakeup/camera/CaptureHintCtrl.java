// CameraCtrl.processCapturedFrame prepares the hints through it before a capture. The tip over the
// preview is hidden, as CameraCtrl's hint runnables do.
package com.torletro.youcammakeup.camera;

public final class CaptureHintCtrl {
    private final CameraCtrl ctrl;

    public CaptureHintCtrl(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    public void prepareCapture() {
        ctrl.hideTip();
    }
}
