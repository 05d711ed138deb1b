package capture;

import android.app.Activity;
import android.hardware.Camera;

import cameracore.CameraIdProvider;

/**
 * The camera a camera view opens for a screen. The AI camera photographs a poster, so it takes the
 * back-facing camera (the first camera when the device has no back-facing one).
 */
public final class CameraConfig implements CameraIdProvider {

    private final String cameraId;

    private CameraConfig(String cameraId) {
        this.cameraId = cameraId;
    }

    public static CameraConfig forActivity(Activity activity) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return new CameraConfig(String.valueOf(id));
            }
        }
        return new CameraConfig("0");
    }

    @Override
    public String getCameraId() {
        return cameraId;
    }
}
