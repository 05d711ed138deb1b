package com.pf.makeupcam.utility;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;

import java.util.Comparator;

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
