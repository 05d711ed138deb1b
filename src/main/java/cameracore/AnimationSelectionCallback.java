package cameracore;

import camera.controller.CameraControl;

/**
 * Told when a camera controller has finished opening or closing its camera, or failed to.
 */
public interface AnimationSelectionCallback {
    void onComplete(CameraControl controller);

    /** The error code is -1 when no camera could be opened, else 0. */
    void onError(Throwable error, int errorCode);
}
