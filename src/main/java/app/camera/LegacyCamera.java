/*
 * Adapts an Android Camera1 device (android.hardware.Camera) to the PfCamera interface.
 * LegacyCamera wraps one opened Camera and forwards preview, focus, face detection, capture and
 * release calls, rewrapping each Camera1 callback so listeners receive this wrapper instead of the
 * raw device. LegacyParameters wraps a Camera.Parameters snapshot: callers get one from
 * getParameters, change it, and must pass it back to setParameters before the device sees the
 * change. Static helpers find a camera index by facing, describe a camera by id string and open
 * one. The flash and focus mode maps serve as allow-lists that filter and translate mode strings
 * in both directions.
 */
package app.camera;

import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.ParseUtils;
import com.pf.common.utility.StringUtils;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.pfcamera.PfCamera;
import com.pf.pfcamera.PfCameraFactory;
import validation.Preconditions2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public final class LegacyCamera implements PfCamera
{
    /**
     * Maps Camera1 facing constants to PfCamera facings; findCameraInfo reads it, so a camera
     * whose facing is missing here maps to null and never matches a requested facing.
     */
    public static final Map<Integer, PfCameraFactory.CameraFacing> cameraFacings = ImmutableMap.<Integer, PfCameraFactory.CameraFacing>builder()
            .put(Camera.CameraInfo.CAMERA_FACING_FRONT, PfCameraFactory.CameraFacing.CAMERA_FACING_FRONT)
            .put(Camera.CameraInfo.CAMERA_FACING_BACK, PfCameraFactory.CameraFacing.CAMERA_FACING_BACK)
            .build();

    // Camera1 flash mode -> PfCamera flash mode.
    public static final Map<String, String> flashModes = ImmutableMap.<String, String>builder()
            .put(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_OFF)
            .put(Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_AUTO)
            .put(Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_ON)
            .put(Camera.Parameters.FLASH_MODE_RED_EYE, Camera.Parameters.FLASH_MODE_RED_EYE)
            .put(Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_TORCH)
            .build();

    // Camera1 focus mode -> PfCamera focus mode.
    public static final Map<String, String> focusModes = ImmutableMap.<String, String>builder()
            .put(Camera.Parameters.FOCUS_MODE_AUTO, Camera.Parameters.FOCUS_MODE_AUTO )
            .put(Camera.Parameters.FOCUS_MODE_INFINITY , Camera.Parameters.FOCUS_MODE_INFINITY)
            .put(Camera.Parameters.FOCUS_MODE_MACRO , Camera.Parameters.FOCUS_MODE_MACRO)
            .put(Camera.Parameters.FOCUS_MODE_FIXED , Camera.Parameters.FOCUS_MODE_FIXED)
            .put(Camera.Parameters.FOCUS_MODE_EDOF , Camera.Parameters.FOCUS_MODE_EDOF)
            .put(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO , Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)
            .put(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE , Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
            .build();

    /**
     * The wrapped device; every instance method delegates to it, and it is unusable once release
     * has run.
     */
    @NonNull
    public final Camera camera;

    public LegacyCamera(@NonNull  Camera camera) {
        // Rejects a null device at construction so later delegation need not check for null.
        this.camera = Preconditions2.checkNotNull(camera);
    }

    @Override
    public void stopPreview()
    {
        // Detaching the frame callback here means a later startPreview delivers no frames until
        // setPreviewCallback is called again.
        camera.setPreviewCallback(null);
        camera.stopPreview();
    }

    @Override
    public void startPreview() {
        try {
            // Any failure is rethrown through ExceptionUtils.wrap.
            camera.startPreview();
        } catch (Throwable e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Focus and metering use one shared 400x400 area in Camera1's -1000..1000 coordinates;
     * metering is skipped when the first argument is true, and every outcome, including failures,
     * goes to the callback.
     */
    @Override
    public void startFocus(
            final boolean isFaceFaceAvailable,
            Rect previewRect,
            Point p,
            int weight,
            final FocusStateCallback callback
    ) {
        try {
            // Works on a fresh parameter snapshot that is pushed back with camera.setParameters
            // below.
            final Camera.Parameters parameters = camera.getParameters();
            boolean hasFocusAreas = (parameters.getMaxNumFocusAreas() > 0);
            boolean hasMeteringAreas = parameters.getMaxNumMeteringAreas() > 0 && !isFaceFaceAvailable;
            // Neither focus nor metering areas can be used: report failure
            if (!hasFocusAreas && !hasMeteringAreas) {
                callback.onFocusChanged(false, LegacyCamera.this);
                return;
            }
            // 2000 mapping into [0, screen_width] / [0, screen_height]
            int width = previewRect.width();
            int height = previewRect.height();
            // A point is scaled to 0..2000, and the area runs from 1200 below it to 800 below it,
            // so it is centered at the scaled value minus 1000. Example: a 1000x2000 preview
            // touched at (500, 1000) gives x = y = 1000 and an area of (-200, -200, 200, 200).
            int x = p.x * 2000 / width;
            int y = p.y * 2000 / height;
            // Fills the shared focusArea field, which each call overwrites.
            focusArea.set(clamp(-1000, 1000, x-1200), clamp(-1000, 1000, y-1200), clamp(-1000, 1000, x-800), clamp(-1000, 1000, y-800));
            Log.debug("PfCamera1", "focusArea=" + focusArea + ", width=" + focusArea.width() + ", height=" + focusArea.height());
            // Clamping shrinks the area near an edge, so a touch within 10% of any side is
            // rejected. Example: p.x = 0 gives left = clamp(-1200) = -1000 and right = -800, so
            // width 200 fails this test.
            if (focusArea.width() != 400 || focusArea.height() != 400) {
                Log.debug("PfCamera1", "focusArea out of boundary.");
                LiveMakeupCtrl.setFocusAreaValid(false);
                callback.onFocusChanged(false, LegacyCamera.this);
                return;
            }

            List<Camera.Area> areaList = new ArrayList<Camera.Area>();
            // The same single-area list serves both focus and metering, with the caller's weight.
            areaList.add(new Camera.Area(focusArea, weight));
            if (hasFocusAreas) {
                parameters.setFocusAreas(areaList);
            }
            if (hasMeteringAreas) {
                parameters.setMeteringAreas(areaList);
            }
            // Areas take effect only after this call; autoFocus below depends on it.
            camera.setParameters(parameters);
            // Without focus areas, report success right away.
            if (!hasFocusAreas) {
                callback.onFocusChanged(true, LegacyCamera.this);
                return;
            }
            // autoFocus runs only with focus areas; its result is forwarded to the same
            // callback.
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    // Reports the autofocus result through this wrapper instead of the raw Camera
                    // argument.
                    callback.onFocusChanged(success, LegacyCamera.this);
                }
            });
        } catch (Throwable t) {
            // Any exception, including an ArithmeticException from a zero-width or zero-height
            // preview rect, ends in a failure report instead of propagating.
            Log.errorWithThrowable("PfCamera1", "autoFocus failed", t);
            callback.onFocusChanged(false, LegacyCamera.this);
        }
    }

    @Override
    public void setPreviewTexture(@NonNull SurfaceTextureHolder surfaceTextureHolder) {
        try {
            // Any failure is rethrown through ExceptionUtils.wrap.
            camera.setPreviewTexture(surfaceTextureHolder.getSurfaceTexture());
        } catch (Throwable e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    @Override
    public void startFaceDetection() {
        camera.startFaceDetection();
    }

    @Override
    public void setAutoFocusCallback(final AutoFocusCallback callback) {
        // Uses Camera1's focus-move callback: the boolean is true when continuous focus starts
        // moving and false when it stops.
        camera.setAutoFocusMoveCallback(new Camera.AutoFocusMoveCallback() {
            @Override
            public void onAutoFocusMoving(boolean startPreview, Camera camera) {
                callback.onAutoFocus(startPreview, LegacyCamera.this);
            }
        });
    }

    @Override
    public Parameters getParameters() {
        // Each call returns a new snapshot; changes to it stay local until setParameters receives
        // it.
        return new LegacyParameters(
                camera.getParameters()
        );
    }

    @Override
    public void stopFaceDetection() {
        camera.stopFaceDetection();
    }

    @Override
    public void cancelAutoFocus() {
        camera.cancelAutoFocus();
    }

    @Override
    public void setParameters( Parameters parameters) {
        // Only snapshots from getParameters are accepted; any other Parameters implementation
        // fails this cast with ClassCastException.
        LegacyParameters legacyParameters = (LegacyParameters) parameters;
        camera.setParameters(LegacyParameters.unwrap(legacyParameters));
    }

    @Override
    public void setDisplayOrientation(int orientation) {
        camera.setDisplayOrientation(orientation);
    }

    @Override
    public void setPreviewCallback(final PreviewCallback callback) {
        // A null callback clears frame delivery; otherwise each frame is forwarded with this
        // wrapper in place of the raw Camera.
        if (callback == null) {
            camera.setPreviewCallback(null);
        } else {
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    callback.onPreviewFrame(data, LegacyCamera.this);
                }
            });
        }
    }

    @Override
    public void takePicture(final PictureCallback callback) {
        // Camera1's order is shutter, raw, JPEG. The shutter slot is null, the raw-image callback
        // signals onShutter, and the JPEG bytes reach onPictureTaken. A null callback is
        // tolerated.
        camera.takePicture(
                null,
                new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        if (null != callback) {
                            callback.onShutter();
                        }
                    }
                },
                new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] bytes, Camera camera) {
                        if (null != callback) {
                            callback.onPictureTaken(bytes, LegacyCamera.this);
                        }
                    }
                });
    }

    /**
     * Wraps one Camera.Parameters object; setters change only that object, and getters translate
     * Camera1 types into PfCamera types.
     */
    public static final class LegacyParameters implements PfCamera.Parameters {

        @NonNull
        public final Camera.Parameters parameters;

        public LegacyParameters(@NonNull Camera.Parameters parameters) {
            this.parameters = Preconditions2.checkNotNull(parameters);
        }

        /**
         * Lets LegacyCamera.setParameters reach the underlying Camera.Parameters to apply them.
         */
        public static Camera.Parameters unwrap(LegacyParameters parameters) {
            return parameters.parameters;
        }

        @Override
        public void setExposureCompensation(int value) {
            parameters.setExposureCompensation(value);
        }

        @Override
        public int getMaxExposureCompensation() {
            return parameters.getMaxExposureCompensation();
        }

        @Override
        public List<String> getSupportedFlashModes() {
            // Cameras without a flash report no flash modes at all.
            if (parameters.getSupportedFlashModes() == null) {
                return ImmutableList.of();
            }
            ImmutableList.Builder<String> flashModes = ImmutableList.builder();
            // Modes that getFlashModes does not list are dropped, so callers see only modes the
            // wrapper can translate back in setFlashMode.
            for (String flashMode : parameters.getSupportedFlashModes()) {
                String f = getFlashModes().get(flashMode);
                if (!StringUtils.isEmpty(f)) {
                    flashModes.add(f);
                }
            }
            return flashModes.build();
        }

        @Override
        public CameraSize getPreviewSize() {
            Camera.Size size = parameters.getPreviewSize();
            return new CameraSize(
                    size.width,
                    size.height
            );
        }

        @Override
        public int getMaxNumDetectedFaces() {
            return parameters.getMaxNumDetectedFaces();
        }

        @Override
        public int getZoom() {
            return parameters.getZoom();
        }

        @Override
        public int getMaxZoom() {
            return parameters.getMaxZoom();
        }

        @Override
        public int getExposureCompensation() {
            return parameters.getExposureCompensation();
        }

        @Override
        public int getMinExposureCompensation() {
            return parameters.getMinExposureCompensation();
        }

        @Override
        public void setPreviewFpsRange(int min, int max) {
            parameters.setPreviewFpsRange(min, max);
        }

        @Override
        public List<Integer> getZoomRatios() {
            return parameters.getZoomRatios();
        }

        @Override
        public String getFlashMode() {
            // Returns null when the current mode is not listed in getFlashModes.
            return getFlashModes().get(parameters.getFlashMode());
        }

        @Override
        public void setPreviewFormat(int format) {
            // We support NV21 only.
            if (format != ImageFormat.NV21) {
                throw new IllegalArgumentException("Only support ImageFormat.NV21");
            }
            parameters.setPreviewFormat(format);
        }

        @Override
        public String getFocusMode() {
            return parameters.getFocusMode();
        }

        @Override
        public float getExposureCompensationStep() {
            return parameters.getExposureCompensationStep();
        }

        @Override
        public CameraSize getPictureSize() {
            Camera.Size size = parameters.getPictureSize();
            return new CameraSize(
                    size.width,
                    size.height
            );
        }

        @Override
        public List<CameraSize> getSupportedPreviewSizes() {
            // Lists.transform returns a lazy view, so each element access builds a new CameraSize
            // from the live Camera1 list.
            return Lists.transform(
                    parameters.getSupportedPreviewSizes(),
                    new Function<Camera.Size, CameraSize>() {
                        @Override
                        public CameraSize apply(@NullableDecl Camera.Size s) {
                            Preconditions2.checkNotNull(s);
                            return new CameraSize(s.width, s.height);
                        }
                    }
            );
        }

        @Override
        public void setPictureSize(int width, int height) {
            parameters.setPictureSize(width, height);
        }

        @Override
        public void setFlashMode( String flashMode) {
            // Reverse lookup: the Camera1 key whose mapped value equals the argument is applied.
            // An unknown mode leaves the current flash mode unchanged.
            for (Map.Entry<String, String> entry : getFlashModes().entrySet()) {
                if (StringUtils.isEqual(entry.getValue(), flashMode)) {
                    this.parameters.setFlashMode(entry.getKey());
                }
            }
        }

        @Override
        public List<CameraSize> getSupportedPictureSizes() {
            return Lists.transform(
                    parameters.getSupportedPictureSizes(),
                    new Function<Camera.Size, CameraSize>() {
                        @Override
                        public CameraSize apply(@NullableDecl Camera.Size s) {
                            Preconditions2.checkNotNull(s);
                            return new CameraSize(s.width, s.height);
                        }
                    }
            );
        }

        @Override
        public void setPreviewSize(int width, int height) {
            parameters.setPreviewSize(width, height);
        }

        @Override
        public void setMeteringAreas(List<FocusArea> focusAreas) {
            // Null or empty input clears the metering areas by passing null to Camera1.
            if (CollectionUtils.isCollectionEmpty(focusAreas)) {
                parameters.setMeteringAreas(null);
                return;
            }
            List<Camera.Area> lightAreas = new ArrayList<Camera.Area>();
            for (FocusArea focusArea : focusAreas) {
                // Each FocusArea becomes one Camera1 Area carrying the same rectangle and weight.
                lightAreas.add(new Camera.Area(focusArea.area, focusArea.weight));
            }
            parameters.setMeteringAreas(lightAreas);
        }

        @Override
        public List<String> getSupportedFocusModes() {
            ImmutableList.Builder<String> focusModes = ImmutableList.builder();
            // Unlisted focus modes are dropped, as in getSupportedFlashModes.
            for (String flashMode : parameters.getSupportedFocusModes()) {
                String f = getFocusModes().get(flashMode);
                if (!StringUtils.isEmpty(f)) {
                    focusModes.add(f);
                }
            }
            return focusModes.build();
        }

        @Override
        public int getMaxNumFocusAreas() {
            return parameters.getMaxNumFocusAreas();
        }

        @Override
        public boolean isZoomSupported() {
            return parameters.isZoomSupported();
        }

        @Override
        public void setFocusMode( String focusMode) {
            // Reverse lookup as in setFlashMode; an unknown mode leaves the focus mode unchanged.
            for (Map.Entry<String, String> entry : getFocusModes().entrySet()) {
                if (StringUtils.isEqual(entry.getValue(), focusMode)) {
                    this.parameters.setFocusMode(entry.getKey());
                }
            }
        }

        @Override
        public int getMaxNumMeteringAreas() {
            return parameters.getMaxNumMeteringAreas();
        }

        @Override
        public List<FocusArea> getMeteringAreas() {
            List<Camera.Area> lightAreas = parameters.getMeteringAreas();
            // Returns null, not an empty list, when no metering areas are set.
            if (CollectionUtils.isCollectionEmpty(lightAreas)) {
                return null;
            }
            List<FocusArea> focusAreas = new ArrayList<FocusArea>();
            for (Camera.Area lightArea : lightAreas) {
                focusAreas.add(new FocusArea(lightArea.rect, lightArea.weight));
            }
            return focusAreas;
        }

        @Override
        public void setZoom(int value) {
            parameters.setZoom(value);
        }

        @Override
        public int getFrameRate() {
            return parameters.getPreviewFrameRate();
        }

        @Override
        public float getFocalLength() {
            return parameters.getFocalLength();
        }

        @Override
        public boolean isSmoothZoomSupported() {
            return parameters.isSmoothZoomSupported();
        }

        @Override
        public int getRotation() {
            // The JPEG rotation set through Camera.Parameters.setRotation; 0 when none is set.
            return ParseUtils.parseIntOrZero(parameters.get("rotation"));
        }

        @Override
        public List<Integer> getSupportedPreviewFormats() {
            return parameters.getSupportedPreviewFormats();
        }

        @Override
        public List<int[]> getSupportedPreviewFpsRanges() {
            return parameters.getSupportedPreviewFpsRange();
        }
    }

    /**
     * The id string is the numeric camera index; it becomes "0" when no camera has the requested
     * facing.
     */
    public static String getCameraIdString(PfCameraFactory.CameraFacing facing) {
        return String.valueOf(findCameraId(facing));
    }

    public static int findCameraId(PfCameraFactory.CameraFacing facing) {
        Pair<Camera.CameraInfo, Integer> pair = findCameraInfo(facing);
        // With no match, index 0 is used, so open falls back to the first camera.
        if (null == pair) {
            return 0;
        }
        return pair.second;
    }

    /**
     * A non-numeric id parses to index 0; lookup failures and facings other than front or back are
     * rethrown through ExceptionUtils.wrap.
     */
    public static CameraInfo describeCamera( String cameraId) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        try {
            int index = ParseUtils.parseIntOrZero(cameraId);
            Camera.getCameraInfo(index, cameraInfo);
            return new CameraInfo(toCameraFacing(cameraInfo.facing), cameraInfo.orientation);
        } catch (Throwable e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Returns the first camera whose facing matches, paired with its index, or null if none does;
     * it throws when the device reports no cameras.
     */
    public static Pair<Camera.CameraInfo, Integer> findCameraInfo(PfCameraFactory.CameraFacing cameraFacing) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();

        if (numberOfCameras == 0) {
            throw new RuntimeException("No physical camera can be used.");
        }

        for (int i = 0; i < numberOfCameras; i++) {
            // The one CameraInfo object is refilled on each pass and returned only on a match, so
            // it holds that camera's data.
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraFacings.get(cameraInfo.facing) == cameraFacing) {
                return new Pair<Camera.CameraInfo, Integer>(cameraInfo, i);
            }
        }
        return null;
    }

    public static PfCameraFactory.CameraFacing toCameraFacing(int facing) {
        switch (facing) {
            case Camera.CameraInfo.CAMERA_FACING_FRONT: {
                return PfCameraFactory.CameraFacing.CAMERA_FACING_FRONT;
            }
            case Camera.CameraInfo.CAMERA_FACING_BACK: {
                return PfCameraFactory.CameraFacing.CAMERA_FACING_BACK;
            }
            default:
                // Only front and back facings are accepted; any other value throws.
                throw new UnsupportedOperationException("We only support front, back camera!!");
        }
    }

    public static LegacyCamera open(PfCameraFactory.CameraFacing cameraFacing) {
        int cameraId = findCameraId(cameraFacing);
        // Camera.open takes the index from findCameraId, which is 0 when no camera has the
        // requested facing.
        return new LegacyCamera(Camera.open(cameraId));
    }

    /**
     * Argument order is (minimum, maximum, value). Example: clamp(-1000, 1000, -1200) returns
     * -1000, and clamp(-1000, 1000, 300) returns 300.
     */
    public static int clamp(int x, int max, int y) {
        if (y > max) {
            return max;
        }
        if (y < x) {
            return x;
        }
        return y;
    }

    /**
     * Scratch rectangle shared between startFocus calls; it holds the area from the most recent
     * call.
     */
    public final Rect focusArea = new Rect();

    @Override
    public PfCameraFactory.CameraLibrary getLibrary() {
        return PfCameraFactory.CameraLibrary.CAMERA_1;
    }

    public static Map<String, String> getFlashModes() {
        return flashModes;
    }

    public static Map<String, String> getFocusModes() {
        return focusModes;
    }

    @Override
    public void release() {
        // Frees the device; this instance must not be used afterwards.
        camera.release();
    }
}
