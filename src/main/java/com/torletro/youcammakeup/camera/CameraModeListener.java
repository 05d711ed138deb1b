package com.torletro.youcammakeup.camera;

import android.content.Intent;

/**
 * A live or post screen that can switch into the camera mode: the intent carries the session's
 * flags (sponsored, live camera, brand live, cart, picture-in-picture).
 */
public interface CameraModeListener {
    void showCameraMode(Intent intent);

    /** Leaves the camera mode (the live screen's name for it). */
    default void hideCameraMode() {
        closeCameraMode();
    }

    /** Leaves the camera mode (the post screen's name for it). */
    default void closeCameraMode() {
    }
}
