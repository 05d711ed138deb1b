package cameracore;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

import java.util.List;

/**
 * Camera1 parameters for the texture camera: the preferred set (continuous picture focus when the
 * camera has it), the failsafe set (the camera's own), and the preview's display orientation.
 */
public final class CameraParamsHelper {
    private CameraParamsHelper() {
    }

    public static Camera.Parameters getParameters(Camera camera) {
        Camera.Parameters params = camera.getParameters();
        List<String> focusModes = params.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        return params;
    }

    public static Camera.Parameters getFailsafeParameters(Camera camera) {
        return camera.getParameters();
    }

    /** Turns the preview upright on the view's display (front cameras are mirrored). */
    public static void setDisplayOrientation(int cameraId, Camera camera, TextureView view) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        WindowManager windowManager = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        int degrees;
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }
}
