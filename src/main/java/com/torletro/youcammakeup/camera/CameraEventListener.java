/*
 * Declares a single no-argument callback invoked to signal a camera event.
 */
package com.torletro.youcammakeup.camera;

public interface CameraEventListener {
    public void onCameraEvent();
}
