package com.pf.makeupcam.utility;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;

import com.pf.makeupcam.camera.LiveMakeupCtrl;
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

    /**
     * The flash's "auto" and "on" modes are skipped where no flash fires: the front camera (the
     * flash belongs to the back one).
     */
    public static boolean shouldSkipFlash(boolean backFacing) {
        return !backFacing;
    }

    /** No device is listed as needing continuous focus forced on: the camera's own focus mode stays. */
    public static boolean shouldApplyCafPatch() {
        return false;
    }

    /** Video preview: continuous-video focus where the camera offers it. */
    public static void applyVideoSettings(PfCamera.Parameters parameters) {
        if (hasFocusMode(parameters, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
    }

    private static boolean hasFocusMode(PfCamera.Parameters parameters, String mode) {
        if (parameters == null) {
            return false;
        }
        List<String> modes = parameters.getSupportedFocusModes();
        return modes != null && modes.contains(mode);
    }

    /**
     * The preview rate a camera (facing as Camera.CameraInfo gives it) is estimated to reach from a
     * benchmark that measured fps at previewArea pixels. The rate is taken as the same for every
     * camera and area, so the estimate is the benchmark's own rate.
     */
    public static LiveMakeupBenchmark.Result estimateBenchmark(int facing, float fps, float previewArea) {
        return new LiveMakeupBenchmark.Result(fps);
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

    public static void prepare(Activity activity) {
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

    /** Turns pictures into camera frames: NV21 bytes, as the live engine takes them from the preview. */
    public static final class Nv21Converter {
        private Nv21Converter() {
        }

        /**
         * The NV21 bytes (a Y plane, then interleaved V/U at half resolution) of the bitmap's top-left
         * {@code width} x {@code height} pixels; odd sizes are rounded down to even.
         */
        public static byte[] fromBitmap(int width, int height, Bitmap bitmap) {
            int w = width & ~1;
            int h = height & ~1;
            int[] argb = new int[w * h];
            bitmap.getPixels(argb, 0, w, 0, 0, w, h);
            byte[] nv21 = new byte[w * h * 3 / 2];
            int uvIndex = w * h;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int color = argb[y * w + x];
                    int r = (color >> 16) & 0xff;
                    int g = (color >> 8) & 0xff;
                    int b = color & 0xff;
                    int luma = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                    nv21[y * w + x] = (byte) Math.max(0, Math.min(255, luma));
                    if ((y & 1) == 0 && (x & 1) == 0) {
                        int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                        int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                        nv21[uvIndex++] = (byte) Math.max(0, Math.min(255, v));
                        nv21[uvIndex++] = (byte) Math.max(0, Math.min(255, u));
                    }
                }
            }
            return nv21;
        }
    }

    /** A still picture made into a live frame (the camera's picture callback hands it to the live engine). */
    public static final class ImageDecoder {
        private ImageDecoder() {
        }

        public static byte[] createBuffer(int width, int height, Bitmap bitmap) {
            return Nv21Converter.fromBitmap(width, height, bitmap);
        }

        /** The camera's JPEG picture as a bitmap; null when it does not decode. */
        public static Bitmap decode(byte[] data, LiveMakeupBenchmark.PreviewConfig config) {
            return data == null ? null : android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length);
        }

        /**
         * The picture turned to the preview's orientation (a quarter turn when one is landscape and
         * the other portrait) and scaled to the preview size, so the frame made from it has the
         * preview's size.
         */
        public static Bitmap rotate(Bitmap photo, LiveMakeupBenchmark.PreviewConfig config) {
            int width = config.size.getWidth();
            int height = config.size.getHeight();
            Bitmap turned = photo;
            if ((photo.getWidth() > photo.getHeight()) != (width > height)) {
                android.graphics.Matrix matrix = new android.graphics.Matrix();
                matrix.postRotate(90F);
                turned = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
            }
            return Bitmap.createScaledBitmap(turned, width, height, true);
        }

        public static LiveMakeupCtrl.PreviewFrameData toFrame(byte[] nv21, int width, int height) {
            LiveMakeupCtrl.PreviewFrameData frame = new LiveMakeupCtrl.PreviewFrameData();
            frame.data = nv21;
            frame.width = width;
            frame.height = height;
            frame.timestampUs = System.nanoTime() / 1000L;
            frame.renderEnabled = true;
            return frame;
        }
    }
}
