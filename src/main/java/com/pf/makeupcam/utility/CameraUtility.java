package com.pf.makeupcam.utility;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import java.util.List;
import java.util.Locale;

/**
 * Helpers over the device camera (android.hardware.Camera): finding a camera by facing, its
 * orientation on screen, the focus, flash and frame-rate modes it supports, and in-place cropping
 * of NV21 preview frames. Some functions stand under more than one name, as the camera screens
 * call them.
 */
public class CameraUtility {
    protected CameraUtility() {
    }

    // ---- cameras

    public static boolean isSupported() {
        return Camera.getNumberOfCameras() > 0;
    }

    public static Camera.CameraInfo getCameraInfo(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info;
    }

    /** The first camera of the facing, or null when the device has none. */
    public static Camera.CameraInfo getCameraInfoByFacing(int facing) {
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.CameraInfo info = getCameraInfo(id);
            if (info.facing == facing) {
                return info;
            }
        }
        return null;
    }

    /** The id of the first camera of the facing; camera 0 when none has it. */
    public static int findCameraId(int facing) {
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            if (getCameraInfo(id).facing == facing) {
                return id;
            }
        }
        return 0;
    }

    public static int getCameraFacing(int cameraId) {
        return getCameraInfo(cameraId).facing;
    }

    public static int getFacing(int cameraId) {
        return getCameraFacing(cameraId);
    }

    /** Degrees to rotate the preview clockwise so it stands upright at the display's rotation. */
    public static int getDisplayOrientation(int displayRotation, int cameraId) {
        int degrees;
        switch (displayRotation) {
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
        }
        Camera.CameraInfo info = getCameraInfo(cameraId);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera's image is mirrored.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    // ---- modes

    private static boolean hasFocusMode(Camera.Parameters parameters, String mode) {
        if (parameters == null) {
            return false;
        }
        List<String> modes = parameters.getSupportedFocusModes();
        return modes != null && modes.contains(mode);
    }

    /** The mode its callers then set: FOCUS_MODE_CONTINUOUS_PICTURE. */
    public static boolean isContinuousFocusSupported(Camera.Parameters parameters) {
        return supportsContinuousPictureFocus(parameters);
    }

    public static boolean supportsContinuousFocus(Camera.Parameters parameters) {
        return isContinuousFocusSupported(parameters);
    }

    public static boolean supportsContinuousPictureFocus(Camera.Parameters parameters) {
        return hasFocusMode(parameters, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
    }

    public static boolean isAutoFocusSupported(Camera.Parameters parameters) {
        return hasFocusMode(parameters, Camera.Parameters.FOCUS_MODE_AUTO);
    }

    public static boolean supportsAutoFocus(Camera.Parameters parameters) {
        return isAutoFocusSupported(parameters);
    }

    /** Flash is used on a back camera that can turn its flash on. */
    public static boolean isFlashSupported(boolean backFacing, Camera.Parameters parameters) {
        if (!backFacing || parameters == null) {
            return false;
        }
        List<String> modes = parameters.getSupportedFlashModes();
        return modes != null && (modes.contains(Camera.Parameters.FLASH_MODE_ON)
                || modes.contains(Camera.Parameters.FLASH_MODE_TORCH));
    }

    /**
     * Sets the supported preview frame-rate range closest to the target (in frames per 1000 s,
     * e.g. 30000): ranges that reach it are preferred, then the one whose bounds lie nearest.
     */
    public static void setPreviewFps(Camera.Parameters parameters, int targetFps) {
        List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
        if (ranges == null || ranges.isEmpty()) {
            return;
        }
        int[] best = null;
        long bestCost = Long.MAX_VALUE;
        for (int[] range : ranges) {
            int min = range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX];
            int max = range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX];
            long cost = (max < targetFps ? 1_000_000L : 0) + Math.abs(max - targetFps) + Math.abs(min - targetFps);
            if (cost < bestCost) {
                bestCost = cost;
                best = range;
            }
        }
        parameters.setPreviewFpsRange(best[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                best[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
    }

    // ---- frames

    /**
     * Crops an NV21 frame in place: the buffer then starts with the crop's frame (its width and
     * height, luma then interleaved chroma). The crop's left and top are taken as even numbers.
     */
    public static void cropNV21(byte[] data, int width, int height, Rect crop) {
        int left = crop.left & ~1;
        int top = crop.top & ~1;
        int cropWidth = crop.width();
        int cropHeight = crop.height();
        int out = 0;
        for (int row = 0; row < cropHeight; row++) {
            System.arraycopy(data, (top + row) * width + left, data, out, cropWidth);
            out += cropWidth;
        }
        int chromaStart = width * height;
        for (int row = 0; row < cropHeight / 2; row++) {
            System.arraycopy(data, chromaStart + (top / 2 + row) * width + left, data, out, cropWidth);
            out += cropWidth;
        }
    }

    public static void cropNv21(byte[] data, int width, int height, Rect crop) {
        cropNV21(data, width, height, crop);
    }

    // ---- screens

    /** A camera screen keeps the display on while it shows the preview. */
    public static void prepare(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void setupActivity(Activity activity) {
        prepare(activity);
    }

    public static void applyWindowSettings(Activity activity) {
        prepare(activity);
    }

    public static void cleanup(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** A duration in milliseconds as m:ss, or h:mm:ss from an hour on. */
    public static String formatTime(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        long secs = seconds % 60;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs)
                : String.format(Locale.US, "%d:%02d", minutes, secs);
    }
}
