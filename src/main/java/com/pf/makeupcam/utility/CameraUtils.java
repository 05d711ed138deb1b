package com.pf.makeupcam.utility;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;

import com.pf.pfcamera.PfCamera;
import com.pf.pfcamera.PfCameraFactory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import app.camera.LegacyCamera;
import camera2.Camera2Impl;
import videosource.VideoSourceCamera;

/** CameraUtility under the names other camera screens call it by. */
public final class CameraUtils {
    /** Orders sizes largest area first. */
    public static final Comparator<Camera.Size> SIZE_COMPARATOR =
            (a, b) -> Long.compare((long) b.width * b.height, (long) a.width * a.height);

    private CameraUtils() {
    }

    public static boolean isCameraSupported() {
        return CameraUtility.isSupported();
    }

    public static boolean isDeviceSupported() {
        return CameraUtility.isSupported();
    }

    public static Camera.CameraInfo getCameraInfo(int cameraId) {
        return CameraUtility.getCameraInfo(cameraId);
    }

    public static int getCameraId(int facing) {
        return CameraUtility.findCameraId(facing);
    }

    public static int getCameraFacing(int cameraId) {
        return CameraUtility.getCameraFacing(cameraId);
    }

    public static int getDisplayOrientation(int displayRotation, int cameraId) {
        return CameraUtility.getDisplayOrientation(displayRotation, cameraId);
    }

    public static boolean isContinuousPictureFocusSupported(Camera.Parameters parameters) {
        return CameraUtility.supportsContinuousPictureFocus(parameters);
    }

    public static boolean supportsContinuousPicture(Camera.Parameters parameters) {
        return CameraUtility.supportsContinuousPictureFocus(parameters);
    }

    public static boolean isContinuousFocusSupported(Camera.Parameters parameters) {
        return CameraUtility.isContinuousFocusSupported(parameters);
    }

    public static boolean isAutoFocusSupported(Camera.Parameters parameters) {
        return CameraUtility.isAutoFocusSupported(parameters);
    }

    public static boolean isFlashSupported(boolean backFacing, Camera.Parameters parameters) {
        return CameraUtility.isFlashSupported(backFacing, parameters);
    }

    public static boolean isContinuousPictureFocusSupported(PfCamera.Parameters parameters) {
        return hasFocusMode(parameters, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
    }

    public static boolean supportsContinuousPicture(PfCamera.Parameters parameters) {
        return isContinuousPictureFocusSupported(parameters);
    }

    public static boolean isAutoFocusSupported(PfCamera.Parameters parameters) {
        return hasFocusMode(parameters, Camera.Parameters.FOCUS_MODE_AUTO);
    }

    /** Flash is used on a back camera that can turn its flash on. */
    public static boolean isFlashSupported(boolean backFacing, PfCamera.Parameters parameters) {
        if (!backFacing || parameters == null) {
            return false;
        }
        List<String> modes = parameters.getSupportedFlashModes();
        return modes != null && (modes.contains(Camera.Parameters.FLASH_MODE_ON)
                || modes.contains(Camera.Parameters.FLASH_MODE_TORCH));
    }

    private static boolean hasFocusMode(PfCamera.Parameters parameters, String mode) {
        if (parameters == null) {
            return false;
        }
        List<String> modes = parameters.getSupportedFocusModes();
        return modes != null && modes.contains(mode);
    }

    /**
     * The sizes whose long side over short side lies within 0.1 of the ratio (taken as long over
     * short too), as AspectRatio.fitsSize measures them; the order is kept.
     */
    public static List<PfCamera.CameraSize> filterByRatio(List<PfCamera.CameraSize> sizes, float ratio) {
        final float target = ratio >= 1f ? ratio : 1f / ratio;
        List<PfCamera.CameraSize> result = new ArrayList<>();
        for (PfCamera.CameraSize size : sizes) {
            if (size.width <= 0 || size.height <= 0) {
                continue;
            }
            float sizeRatio = size.width > size.height ? (float) size.width / size.height : (float) size.height / size.width;
            if (Math.abs(sizeRatio - target) < 0.1f) {
                result.add(size);
            }
        }
        return result;
    }

    /** The id, as the camera library names it, of the camera with the given facing. */
    public static String getCameraId(PfCameraFactory.CameraFacing facing, PfCameraFactory.CameraLibrary library) {
        if (library == PfCameraFactory.CameraLibrary.CAMERA_2) {
            return Camera2Impl.findCameraIdByFacing(facing);
        }
        // The video source camera does not use the id; Camera1's id serves for it.
        return LegacyCamera.getCameraIdString(facing);
    }

    /** The facing and sensor orientation of the camera with the given id in the given library. */
    public static PfCamera.CameraInfo getCameraDescriptor(String cameraId, PfCameraFactory.CameraLibrary library) {
        switch (library) {
            case CAMERA_2:
                return Camera2Impl.getCameraInfo(cameraId);
            case CAMERA_VIDEO_SOURCE:
                return VideoSourceCamera.createCameraDescriptor(cameraId);
            default:
                return LegacyCamera.describeCamera(cameraId);
        }
    }

    public static PfCameraFactory.CameraFacing getCameraFacing(String cameraId, PfCameraFactory.CameraLibrary library) {
        return getCameraDescriptor(cameraId, library).getFacing();
    }

    /** {@link #getDisplayOrientation(int, int)} for the camera with the given id in the given library. */
    public static int getDisplayOrientation(int displayRotation, String cameraId, PfCameraFactory.CameraLibrary library) {
        PfCamera.CameraInfo info = getCameraDescriptor(cameraId, library);
        int degrees = displayRotation * 90;
        if (info.getFacing() == PfCameraFactory.CameraFacing.CAMERA_FACING_FRONT) {
            // The front camera's image is mirrored.
            return (360 - (info.getOrientation() + degrees) % 360) % 360;
        }
        return (info.getOrientation() - degrees + 360) % 360;
    }

    public static void cropNV21(byte[] data, int width, int height, Rect crop) {
        CameraUtility.cropNV21(data, width, height, crop);
    }

    public static void cropNv21(byte[] data, int width, int height, Rect crop) {
        CameraUtility.cropNV21(data, width, height, crop);
    }

    public static void cropYuv(byte[] data, int width, int height, Rect crop) {
        CameraUtility.cropNV21(data, width, height, crop);
    }

    public static void prepare(Activity activity) {
        CameraUtility.prepare(activity);
    }

    public static void prepareActivity(Activity activity) {
        CameraUtility.prepare(activity);
    }

    public static void setupActivity(Activity activity) {
        CameraUtility.prepare(activity);
    }

    public static void setupWindow(Activity activity) {
        CameraUtility.prepare(activity);
    }

    public static void applyWindowSettings(Activity activity) {
        CameraUtility.prepare(activity);
    }

    public static void init(Activity activity) {
        CameraUtility.prepare(activity);
    }

    public static String formatTime(long millis) {
        return CameraUtility.formatTime(millis);
    }

    public static String formatDuration(long millis) {
        return CameraUtility.formatTime(millis);
    }
}
