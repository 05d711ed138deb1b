/*
 * Adds an active check and a camera-reset callback to the fling gesture listener.
 */
package camera;

import com.torletro.youcammakeup.camera.FlingGestureListener;

public interface CameraGestureCallback extends FlingGestureListener {
    boolean isActive();
    void onCameraReset();
}
