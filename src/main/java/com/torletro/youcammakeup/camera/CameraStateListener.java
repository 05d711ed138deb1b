package com.torletro.youcammakeup.camera;

public interface CameraStateListener {
    /** Called when camera has been opened */
    void onCameraReady();

    /** Called when camera has been closed */
    void onCameraClosed();

    /**
     * Called when the camera fails; the interface itself gives no ordering against the other two
     * callbacks.
     */
    void onCameraError();
}
