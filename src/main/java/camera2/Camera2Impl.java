/*
 * Implements the PfCamera interface on top of the camera2 API. Static helpers pick a camera id
 * plus the largest YUV preview and JPEG picture sizes for a facing, and the constructor opens that
 * camera asynchronously on a dedicated handler thread. startPreview builds two ImageReaders and
 * one capture session, then runs a repeating preview request. Its builder is the shared request
 * state that focus, flash, zoom, fps, exposure, metering and scene-mode changes edit and resubmit.
 * Preview frames reach the preview callback as byte arrays, while takePicture drives a state
 * machine in the capture callback that ends with a JPEG for the picture callback.
 * Camera2Parameters is a snapshot that callers read via getParameters, edit, and hand back to
 * setParameters, and one lock object guards the shared state.
 */
package camera2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Range;
import android.util.Rational;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.Log;
import com.pf.pfcamera.PfCamera;
import com.pf.pfcamera.PfCameraFactory;
import com.pf.pfcamera.PfCameraFactory.CameraFacing;
import app.context.PfCommon;
import validation.Preconditions2;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

/**
 * Camera wrapper based on {@link CameraDevice}.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class Camera2Impl implements PfCamera {

    /**
     * All camera device, session and ImageReader callbacks are delivered on this thread through
     * backgroundHandler; release() quits and joins it.
     */
    private final HandlerThread backgroundThread;
    private final Handler backgroundHandler;
    private final CameraManager cameraManager;
    private final String cameraId;
    /**
     * Assigned only in onOpened on the background thread, after the asynchronous openCamera
     * started by the constructor, so startPreview needs the device to have opened first;
     * closeCamera sets it back to null.
     */
    private CameraDevice cameraDevice;
    /**
     * Set when a session created by startPreview is configured on the background thread; volatile
     * so that value is visible to callers of focus and parameter methods on other threads.
     */
    private volatile CameraCaptureSession captureSession;

    private final CameraCharacteristics characteristics;
    /**
     * The preview request builder shared by the repeating preview, tap focus,
     * lockFocus/startPrecapture and parameter changes; a mutation takes effect only when a request
     * built from it is submitted. It is created by startPreview, so it is null before that, and
     * the apply* helpers check for null.
     */
    private CaptureRequest.Builder requestBuilder;

    // preview
    private PfCamera.PreviewCallback previewCallback;
    /**
     * YUV_420_888 reader sized to previewSize that buffers a single image, so each frame has to be
     * closed before the next one can be acquired.
     */
    private ImageReader previewReader;
    private Surface previewSurface;
    private SurfaceTexture previewTexture;
    /**
     * Read when the readers are created, so a size changed through setParameters applies at the
     * next startPreview.
     */
    private CameraSize previewSize;
    //picture
    private PfCamera.PictureCallback pictureCallback;
    /**
     * JPEG reader sized to pictureSize; it belongs to the session but is not a target of the
     * repeating request, so only the still-capture request writes into it.
     */
    private ImageReader captureReader;

    private CameraSize pictureSize;
    private final boolean flashSupported;
    /**
     * String flash mode copied into requests by setFlashMode; starts as "off" and is replaced by
     * setParameters.
     */
    private volatile String flashMode = "off";
    /**
     * Chosen in the constructor ("auto" if supported, else the first supported mode); it stays
     * null when the camera lists no focus modes, and setFocusMode then leaves requests untouched.
     */
    private String focusMode;

    /**
     * Face-priority flag toggled by startFaceDetection/stopFaceDetection and written into the
     * builder by applySceneMode.
     */
    private boolean sceneModeOn;
    /**
     * Set by startPreview; until then Camera2Parameters reports null metering areas.
     */
    private boolean meteringEnabled;
    /**
     * Index into Camera2Parameters.zoomRatios, not a ratio itself; index 0 is the entry 100,
     * meaning 1.0x.
     */
    private int zoomIndex = 0;
    private int exposureCompensation;
    /**
     * Null means the request keeps the template's target fps range; only a non-null range from
     * setParameters replaces it.
     */
    private Range<Integer> fpsRange;
    /**
     * Areas requested through setParameters; aeRegionsFallback holds the preview template's own AE
     * regions and is written instead whenever aeRegions is null or empty.
     */
    private MeteringRectangle[] aeRegions;
    private MeteringRectangle[] aeRegionsFallback;

    /**
     * Runs one tap-to-focus/metering cycle: it maps the tap into sensor coordinates and cancels
     * any AF in progress with a first capture. A second capture, tagged "FOCUS_TAG", carries the
     * regions and an AF start trigger. captureCallback reports true when that tagged request
     * completes, not when AF locks, and false when it fails; every early exit reports false
     * synchronously.
     */
    @Override
    public void startFocus(boolean noAE, @NonNull Rect previewRect,
                @NonNull Point tapCenterInPreview,
                int meteringWeight,
                @NonNull final FocusStateCallback focusStateCallback) {
        final Rect activeArrayRectForSensor = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        if (null == activeArrayRectForSensor) {
            focusStateCallback.onFocusChanged(false, this);
            return;
        }
        final Parameters params = getParameters();
        boolean supportedAutoFocus = false;
        boolean supportedMetering = false;
        if (params.getMaxNumFocusAreas() > 0) {
            supportedAutoFocus = true;
        }
        // Metering is used only if the device supports AE regions and the caller did not pass
        // noAE; when neither AF nor AE regions are available the tap is reported as failed at
        // once.
        if (params.getMaxNumMeteringAreas() > 0 && !noAE) {
            supportedMetering = true;
        }
        if (!supportedAutoFocus && !supportedMetering) {
            focusStateCallback.onFocusChanged(false, this);
            return;
        }
        // map the tap point from preview coordinates to sensor coordinates
        final int centerX = (int)(tapCenterInPreview.x / (float) previewRect.width() * activeArrayRectForSensor.width());
        final int centerY = (int)(tapCenterInPreview.y / (float) previewRect.height() * activeArrayRectForSensor.height());

        // A 400x400 square whose top-left corner is 200 left of and above the center, clamped at
        // 0; for center (2000, 1500) it covers x 1800..2200 and y 1300..1700.
        final MeteringRectangle meteringRectangle = new MeteringRectangle(Math.max(centerX - 200, 0),
                Math.max(centerY - 200, 0),
                400, 400,
                meteringWeight);
        // The same single region is used for both AF and AE.
        final MeteringRectangle[] meteringRectangles = new MeteringRectangle[]{meteringRectangle};
        // Held across both captures so the background callbacks cannot observe the builder or
        // autoFocusCallback half-updated.
        synchronized (lock) {
            // cancel any currently executing focus()
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
            try {
                // If this first submission fails, only the cancel trigger and AF mode have been
                // written into the builder, and the caller is told focus failed.
                captureSession.capture(requestBuilder.build(), captureCallback, backgroundHandler);
            } catch (CameraAccessException e) {
                focusStateCallback.onFocusChanged(false, this);
                Log.warnWithThrowable(TAG_NAME, "triggerFocusAndMetering failed", e);
                return;
            }
            // aim is to trigger focusing
            if (supportedAutoFocus) {
                requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, meteringRectangles);
            }
            if (supportedMetering) {
                requestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, meteringRectangles);
            }
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
            // Setting CONTROL_MODE_AUTO replaces a face-priority scene mode set by
            // startFaceDetection until applySceneMode runs again.
            requestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);

            // We use "FOCUS_TAG" to tag this request
            // So that the capture callback can tell it apart from other requests
            requestBuilder.setTag("FOCUS_TAG");
            try {
                // Stored before submitting and cleared again if submission throws, so the caller
                // gets exactly one answer; the callback that reads it has to wait for the lock
                // this method still holds.
                autoFocusCallback = focusStateCallback;
                captureSession.capture(requestBuilder.build(),
                        this.captureCallback, backgroundHandler);
            } catch (CameraAccessException e) {
                autoFocusCallback = null;
                focusStateCallback.onFocusChanged(false, this);
                Log.warnWithThrowable(TAG_NAME, "triggerFocusAndMetering failed", e);
            }
        }
    }

    /**
     * One-shot listener for the pending tap focus; captureCallback calls it once and then nulls
     * it.
     */
    private FocusStateCallback autoFocusCallback;
    /**
     * Long-lived listener set by setAutoFocusCallback and cleared by stopPreview; updateAfState
     * reports AF scan start and end to it.
     */
    private AutoFocusCallback focusStateCallback;
    /**
     * Guards the request builder, capture state, readers and callbacks; the background callbacks
     * take it as well.
     */
    private final Object lock = new Object();
    /**
     * Only front and back lenses are mapped; any other LENS_FACING value looks up as null, so that
     * camera is skipped.
     */
    private static final Map<Integer, CameraFacing> facingById = ImmutableMap.<Integer, CameraFacing>builder()
            .put(CameraCharacteristics.LENS_FACING_FRONT, CameraFacing.CAMERA_FACING_FRONT)
            .put(CameraCharacteristics.LENS_FACING_BACK, CameraFacing.CAMERA_FACING_BACK).build();

    /**
     * CaptureState is used in capture sequence
     */
    private int captureState = 0;
    /**
     * Still-capture states in order: FOCUS_LOCK waits for AF to lock, PRECAPTURE waits for the AE
     * precapture sequence to start, CAPTURE_STILL_PICTURE waits for it to finish, and
     * PICTURE_TAKEN marks that the still request was sent so later results trigger nothing.
     */
    private static final int CAPTURE_STATE_PREVIEW = 0;
    private static final int CAPTURE_STATE_FOCUS_LOCK = 1;
    private static final int CAPTURE_STATE_PRECAPTURE = 2;
    private static final int CAPTURE_STATE_CAPTURE_STILL_PICTURE = 3;
    private static final int CAPTURE_STATE_PICTURE_TAKEN = 4;

    /**
     * Shared by the repeating preview, the tap-focus captures and the takePicture captures. It
     * separates tap-focus results by their request tag and feeds all other completed results into
     * the still-capture state machine, and every result into the AF-state reporter. Like the other
     * listener fields, its initializer runs before the constructor body, so it is ready when
     * requests are submitted.
     */
    private CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {

        // True between an active scan and the following passive focused/unfocused state, so each
        // scan is reported once at its start and once at its end.
        private boolean afTriggered;

        // Example: the states ACTIVE_SCAN, ACTIVE_SCAN, PASSIVE_FOCUSED produce onAutoFocus(true)
        // once and then onAutoFocus(false) once; a scan that ends in another state keeps
        // afTriggered set and produces no false call.
        private void updateAfState(final CaptureResult partialResult) {
            final Integer afState = partialResult.get(CaptureResult.CONTROL_AF_STATE);
            if (focusStateCallback == null || afState == null) {
                return;
            }
            if (CaptureRequest.CONTROL_AF_STATE_ACTIVE_SCAN == afState && !afTriggered) {
                afTriggered = true;
                focusStateCallback.onAutoFocus(true, Camera2Impl.this);
            } else if (afTriggered
                    && (CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED == afState ||
                    CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED == afState)) {
                afTriggered = false;
                focusStateCallback.onAutoFocus(false, Camera2Impl.this);
            }
        }

        // Advances the takePicture sequence from whichever result comes next, including results of
        // the repeating preview request. It takes the lock again although its callers already hold
        // it, which Java monitors allow. Each path that calls captureStillPicture first sets
        // PICTURE_TAKEN, so further results cannot send a second still request.
        private void updateCaptureState(final CaptureResult partialResult) {
            synchronized (lock) {
                switch (captureState) {
                    case CAPTURE_STATE_PREVIEW: {
                        break;
                    }
                    case CAPTURE_STATE_FOCUS_LOCK: {
                        final Integer afState = partialResult.get(CaptureResult.CONTROL_AF_STATE);
                        // A null or INACTIVE AF state is treated as nothing to wait for, so the
                        // still is taken at once; other AF states such as scanning fall through
                        // and wait for a later result.
                        if (afState == null || CaptureResult.CONTROL_AF_STATE_INACTIVE == afState) {
                            captureState = CAPTURE_STATE_PICTURE_TAKEN;
                            captureStillPicture();
                        } else if (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState
                                || CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState) {
                            // With AF locked, the still is taken directly if AE has converged or
                            // reports no state; otherwise an AE precapture sequence is started
                            // first.
                            final Integer aeState = partialResult.get(CaptureResult.CONTROL_AE_STATE);
                            if (aeState == null || CaptureResult.CONTROL_AE_STATE_CONVERGED == aeState) {
                                captureState = CAPTURE_STATE_PICTURE_TAKEN;
                                captureStillPicture();
                            } else {
                                startPrecapture();
                            }
                        }
                        break;
                    }
                    case CAPTURE_STATE_PRECAPTURE: {
                        final Integer aeState = partialResult.get(CaptureResult.CONTROL_AE_STATE);
                        // Moves on once AE shows it has entered precapture or reports that flash
                        // is required.
                        if (aeState == null || CaptureResult.CONTROL_AE_STATE_PRECAPTURE == aeState ||
                                CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED == aeState) {
                            captureState = CAPTURE_STATE_CAPTURE_STILL_PICTURE;
                        }
                        break;
                    }
                    case CAPTURE_STATE_CAPTURE_STILL_PICTURE: {
                        final Integer aeState = partialResult.get(CaptureResult.CONTROL_AE_STATE);
                        // Takes the still once AE has left the PRECAPTURE state.
                        if (aeState == null || CaptureResult.CONTROL_AE_STATE_PRECAPTURE != aeState) {
                            captureState = CAPTURE_STATE_PICTURE_TAKEN;
                            captureStillPicture();
                        }
                        break;
                    }
                    case CAPTURE_STATE_PICTURE_TAKEN:
                        break;
                }
            }
        }

        // Only completion of the tagged tap-focus request resolves startFocus. Clearing the AF
        // trigger and the tag before resubmitting the repeating request keeps later preview frames
        // from retriggering AF or being taken for the focus request.
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                       @NonNull CaptureRequest request,
                                       @NonNull final TotalCaptureResult result) {
            synchronized (lock) {
                if (request.getTag() == "FOCUS_TAG") {
                    if (autoFocusCallback != null) {
                        autoFocusCallback.onFocusChanged(true, Camera2Impl.this);
                        autoFocusCallback = null;
                    }
                    // Cancel the focus trigger to avoid another manual AF run
                    requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, null);
                    // Clear the tag
                    requestBuilder.setTag("");
                    // restart request
                    try {
                        captureSession.setRepeatingRequest(requestBuilder.build(),
                                captureCallback, backgroundHandler);
                    } catch (CameraAccessException e) {
                        Log.error(TAG_NAME, "AUTO FOCUS FAILURE: " + e);
                    }
                } else {
                    updateCaptureState(result);
                }
                updateAfState(result);
            }
        }

        // Only tap-focus failures are handled; a failed preview or takePicture request is ignored
        // here and leaves captureState unchanged.
        @Override
        public void onCaptureFailed(@NonNull CameraCaptureSession session,
                                    @NonNull CaptureRequest request,
                                    @NonNull CaptureFailure failure) {
            synchronized (lock) {
                if (request.getTag() == "FOCUS_TAG") {
                    Log.error(TAG_NAME, "Manual AF failure: " + failure);
                    if (autoFocusCallback != null) {
                        autoFocusCallback.onFocusChanged(false, Camera2Impl.this);
                        autoFocusCallback = null;
                    }
                    // Cancel the focus trigger to avoid another manual AF run
                    requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, null);
                    // Clear the tag
                    requestBuilder.setTag("");
                    // restart request
                    try {
                        captureSession.setRepeatingRequest(requestBuilder.build(),
                                captureCallback, backgroundHandler);
                    } catch (CameraAccessException e) {
                        Log.error(TAG_NAME, "AUTO FOCUS FAILURE: " + e);
                    }
                }
            }
        }

        // Partial results drive both state machines too, so the sequence can advance before the
        // full result arrives.
        @Override
        public void onCaptureProgressed(@NonNull CameraCaptureSession session,
                                        @NonNull CaptureRequest request,
                                        @NonNull final CaptureResult partialResult) {
            synchronized (lock) {
                updateCaptureState(partialResult);
                updateAfState(partialResult);
            }
        }
    };

    /**
     * Builds a separate still request that targets only the JPEG reader, copies the flash and
     * focus modes into it and reuses the preview builder's crop region. It passes no capture
     * callback, so its result never reaches captureCallback, and the picture arrives through
     * captureImageListener. The repeating preview is stopped before the still is captured.
     */
    private void captureStillPicture() {
        try {
            final CaptureRequest.Builder still = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            still.addTarget(captureReader.getSurface());
            setFlashMode(flashMode, still);
            setFocusMode(focusMode, still);
            // Zoom is applied to the preview builder and its crop region is copied to the still
            // request. The ratio comes from the current zoom index.
            applyZoom(new Camera2Parameters(Camera2Impl.this).getZoomRatio());
            still.set(CaptureRequest.SCALER_CROP_REGION, requestBuilder.get(CaptureRequest.SCALER_CROP_REGION));
            captureSession.stopRepeating();
            captureSession.capture(still.build(), null, null);
        } catch (CameraAccessException e) {
            Log.errorWithThrowable(TAG_NAME, "captureStillPicture failed", e);
        }
    }

    /**
     * Reads the characteristics and default focus mode synchronously, then starts the background
     * thread and opens the camera on it; the open completes later in cameraStateCallback.onOpened.
     * Failures inside the try are rethrown through ExceptionUtils.wrap.
     */
    @SuppressLint("MissingPermission")
    public Camera2Impl(@NonNull Camera2Builder builder) {
        cameraManager = Preconditions2.checkNotNull(builder.cameraManager);
        cameraId = Preconditions2.checkNotNull(builder.cameraId);
        previewSize = Preconditions2.checkNotNull(builder.previewSize);
        pictureSize = Preconditions2.checkNotNull(builder.pictureSize);

        try {
            characteristics = cameraManager.getCameraCharacteristics(cameraId);
            // Read once; when false, setFlashMode never changes a request.
            flashSupported = Preconditions2.checkNotNull(
                    characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE));
            // prefer auto focus mode when it is available
            List<String> focusModes = Camera2Parameters.readSupportedFocusModes(characteristics);
            if (!CollectionUtils.isCollectionEmpty(focusModes)) {
                focusMode = !focusModes.contains("auto") ? focusModes.get(0) : "auto";
            }

            backgroundThread = new HandlerThread("Camera2Background");
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
            try {
                cameraManager.openCamera(cameraId, cameraStateCallback, backgroundHandler);
            } catch (Throwable e) {
                // The constructor throws, so no instance exists on which release() could stop this
                // thread later.
                backgroundThread.quitSafely();
                throw e;
            }
        } catch (Throwable e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Called on the background thread. A disconnect or error runs closeCamera, which drops the
     * readers, device and callbacks but leaves the background thread running until release().
     */
    private final CameraDevice.StateCallback cameraStateCallback = new CameraDevice.StateCallback() {

        @Override
        public void onOpened(@NonNull CameraDevice cameraDevice) {
            synchronized (lock) {
                Camera2Impl.this.cameraDevice = cameraDevice;
            }
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice device) {
            closeCamera();
        }

        @Override
        public void onError(@NonNull CameraDevice device, int error) {
            closeCamera();
        }
    };

    /**
     * Camera Facing <=> Camera Id
     */
    public static String findCameraIdByFacing(CameraFacing facing) {
        // Returns the first camera id in CameraManager order whose lens maps to the requested
        // facing; if none matches, NoSuchElementException is thrown after the loop, outside the
        // wrap. Query errors are rethrown through ExceptionUtils.wrap.
        try {
            final CameraManager manager = (CameraManager) Preconditions2.checkNotNull(PfCommon.getContext()
                    .getSystemService(Context.CAMERA_SERVICE));
            for (final String cameraId : manager.getCameraIdList()) {
                final CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                final CameraFacing currentFacing = facingById.get(
                        characteristics.get(CameraCharacteristics.LENS_FACING));
                if (currentFacing != null && currentFacing == facing) {
                    return cameraId;
                }
            }
        } catch (final Throwable e) {
            throw ExceptionUtils.wrap(e);
        }
        throw new NoSuchElementException("Can't find camera with facing info: " + facing);
    }

    /**
     * Lens facing and sensor orientation must both be present. toCameraFacing rejects anything but
     * front and back, and that exception is also passed through ExceptionUtils.wrap.
     */
    public static CameraInfo getCameraInfo(String cameraId) {
        try {
            final CameraManager manager = (CameraManager) Preconditions2.checkNotNull(PfCommon.getContext()
                    .getSystemService(Context.CAMERA_SERVICE));
            final CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            final Integer lensFacing = Preconditions2.checkNotNull(
                    characteristics.get(CameraCharacteristics.LENS_FACING));
            final Integer orientation = Preconditions2.checkNotNull(
                    characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION));
            return new CameraInfo(toCameraFacing(lensFacing), orientation);
        } catch (Throwable e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Unlike facingById, which yields null for other lenses, this throws for them.
     */
    private static CameraFacing toCameraFacing(@NonNull Integer facing) {
        switch (facing) {
            case CameraCharacteristics.LENS_FACING_BACK:
                return CameraFacing.CAMERA_FACING_BACK;
            case CameraCharacteristics.LENS_FACING_FRONT:
                return CameraFacing.CAMERA_FACING_FRONT;
            default:
                throw new UnsupportedOperationException("We only support front, back camera!!");
        }
    }

    /**
     * configureSizes sets all four builder fields together, so any of them still null means no
     * camera of that facing had a JPEG stream configuration.
     */
    public static Camera2Impl create(CameraFacing facing) {
        final Camera2Builder builder = new Camera2Builder();
        final CameraManager manager = (CameraManager) PfCommon.getContext()
                .getSystemService(Context.CAMERA_SERVICE);
        configureSizes(facing, manager, builder);
        if ((builder.cameraId == null) ||
                (builder.cameraManager == null)
                || builder.previewSize == null) {
            throw new IllegalStateException("Can't find camera id for facing=" + facing);
        }
        return builder.buildCamera();
    }

    // configure picture and preview size
    private static void configureSizes(CameraFacing facing,
                                       CameraManager manager, Camera2Builder builder) {
        // Walks every camera id and overwrites the builder for each one with the requested facing
        // and JPEG output, so the last qualifying camera in list order wins, while
        // findCameraIdByFacing returns the first. Preview size is the largest YUV_420_888 output
        // by area, picture size the largest JPEG output.
        try {
            for (final String cameraId : manager.getCameraIdList()) {
                final CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                final Integer currentLensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                final CameraFacing currentFacing = facingById.get(currentLensFacing);
                if (currentFacing == null || currentFacing != facing) {
                    // not the facing we want
                    continue;
                }
                final StreamConfigurationMap map =
                        characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (map == null) {
                    continue;
                }
                // For preview and still image captures, we use the largest available size.
                Size[] sizes = map.getOutputSizes(ImageFormat.JPEG);
                if (sizes == null || sizes.length == 0) {
                    continue;
                }
                // Compared by pixel count, e.g. 4000x3000 (12,000,000) beats 4032x2268
                // (9,144,576).
                Size maxSize = Collections.max(Arrays.asList(
                        map.getOutputSizes(ImageFormat.YUV_420_888)), new SizeAreaComparator());
                Size maxPictureSize =  Collections.max(Arrays.asList(
                        map.getOutputSizes(ImageFormat.JPEG)), new SizeAreaComparator());
                builder.setCameraManager(manager)
                        .setCameraId(cameraId)
                        .setPreviewSize(new CameraSize(maxSize.getWidth(), maxSize.getHeight()))
                        .setPictureSize(new CameraSize(maxPictureSize.getWidth(), maxPictureSize.getHeight()));
            }
        } catch (Throwable e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Maps the string mode onto the AE mode and flash mode of the given builder; used for both the
     * preview and the still builders. For off, auto and on, FLASH_MODE stays OFF because the AE
     * flash modes let auto-exposure fire the flash; torch keeps AE ON and lights the torch
     * directly. Unknown strings leave the builder unchanged, as does a camera without flash.
     */
    private void setFlashMode(String flashMode, CaptureRequest.Builder requestBuilder) {
        if (!flashSupported || requestBuilder == null) {
            return;
        }
        switch (flashMode) {
            case "off":
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                        CaptureRequest.CONTROL_AE_MODE_ON);
                requestBuilder.set(CaptureRequest.FLASH_MODE,
                        CaptureRequest.FLASH_MODE_OFF);
                break;
            case "auto":
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                        CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                requestBuilder.set(CaptureRequest.FLASH_MODE,
                        CaptureRequest.FLASH_MODE_OFF);
                break;
            case "on":
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                        CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
                requestBuilder.set(CaptureRequest.FLASH_MODE,
                        CaptureRequest.FLASH_MODE_OFF);
                break;
            case "red-eye":
                throw new UnsupportedOperationException("red eye flash mode is not supported");
            case "torch":
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                        CaptureRequest.CONTROL_AE_MODE_ON);
                requestBuilder.set(CaptureRequest.FLASH_MODE,
                        CaptureRequest.FLASH_MODE_TORCH);
                break;
            default:
                break;
        }
    }

    /**
     * Maps string modes onto CONTROL_AF_MODE; a null builder or mode, or an unknown string, leaves
     * the request unchanged.
     */
    private void setFocusMode(String focusMode, CaptureRequest.Builder requestBuilder) {
        if (focusMode == null || requestBuilder == null) {
            return;
        }
        switch (focusMode) {
            case "auto":
                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                        CaptureRequest.CONTROL_AF_MODE_AUTO);
                break;
            case "continuous-picture":
                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                        CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                break;
            case "continuous-video":
                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                        CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                break;
            case "edof":
                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                        CaptureRequest.CONTROL_AF_MODE_EDOF);
                break;
            // AF is switched off and focus distance set to 0, which camera2 defines as infinity,
            // only when isHardwareLevelSupported(LEGACY) is true; failures are logged, not thrown.
            case "fixed":
            case "infinity":
                try {
                    if (isHardwareLevelSupported(CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY)) {
                        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                                CaptureRequest.CONTROL_AF_MODE_OFF);
                        requestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, 0f);
                    }
                } catch (Throwable e) {
                    Log.error(TAG_NAME, "set focus mode to infinity failed");
                }
                break;
            case "macro":
                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                        CaptureRequest.CONTROL_AF_MODE_MACRO);
                break;
            default:
                break;
        }
    }

    /**
     * A LEGACY device passes only when exactly LEGACY is required; other devices compare the
     * required and reported level constants numerically. A missing level reports false.
     */
    private boolean isHardwareLevelSupported(int requiredLevel) {
        final Integer deviceLevel = characteristics.get(
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        // check the camera capability; a legacy device only supports the legacy level
        return deviceLevel != null && (deviceLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY ?
                requiredLevel == deviceLevel : requiredLevel <= deviceLevel);
    }

    /**
     * Recreates both readers, builds a new preview request targeting the preview surface and YUV
     * reader, and asks for a session over all three surfaces. The JPEG reader is included so the
     * still request can target it without reconfiguring. Requires an opened device and a preview
     * texture set beforehand.
     */
    @Override
    public void startPreview() {
        try {
            synchronized (lock) {
                createImageReaders();
                // Rebuilds the surface from the stored texture after stopPreview released it.
                if (previewSurface == null && previewTexture != null) {
                    previewSurface = new Surface(previewTexture);
                }
                // we use preview surface and reader surface together for capture picture
                final List<Surface> surfaces = Arrays.asList(previewSurface,
                        previewReader.getSurface(), captureReader.getSurface());
                requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                requestBuilder.addTarget(previewSurface);
                requestBuilder.addTarget(previewReader.getSurface());
                // Both start as the template's default AE regions; setParameters later replaces
                // aeRegions while aeRegionsFallback keeps the defaults.
                aeRegions = requestBuilder.get(CaptureRequest.CONTROL_AE_REGIONS);
                aeRegionsFallback = requestBuilder.get(CaptureRequest.CONTROL_AE_REGIONS);
                meteringEnabled = true;
                cameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {

                    @Override
                    public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
                        synchronized (lock) {
                            try {
                                captureSession = cameraCaptureSession;
                                // Settings held in fields are copied into the new builder only
                                // here, once the session exists; zoom is not reapplied at this
                                // point.
                                setFlashMode(flashMode, requestBuilder);
                                setFocusMode(focusMode, requestBuilder);
                                applyFpsRange();
                                applyExposureCompensation();
                                applySceneMode();
                                cameraCaptureSession.setRepeatingRequest(requestBuilder.build(),
                                        captureCallback, backgroundHandler);
                            } catch (CameraAccessException e) {
                                Log.errorWithThrowable(TAG_NAME, "configure camera failed", e);
                            }
                        }
                    }
                    @Override
                    public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
                    }
                }, backgroundHandler);
            }
        } catch (Throwable e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Closes the session and both readers and releases the preview surface, but keeps the texture,
     * device and stored settings so startPreview can run again. The frame callback and AF-scan
     * callback are cleared and must be set again.
     */
    @Override
    public void stopPreview() {
        synchronized (lock) {
            previewCallback = null;
            focusStateCallback = null;
            if (null != captureSession) {
                captureSession.close();
            }
            if (previewReader != null) {
                previewReader.close();
            }
            if (captureReader != null) {
                captureReader.close();
            }
            if (previewSurface != null) {
                previewSurface.release();
                previewSurface = null;
            }
        }
    }

    /**
     * A holder without a texture is ignored, keeping any previous texture and surface.
     */
    private void createPreviewSurface(@NonNull SurfaceTextureHolder holder) {
        synchronized (lock) {
            final SurfaceTexture surfaceTexture = holder.getSurfaceTexture();
            if (surfaceTexture == null) {
                return;
            }
            previewTexture = surfaceTexture;
            previewSurface = new Surface(surfaceTexture);
        }
    }

    // turns on the face priority scene mode
    @Override
    public void startFaceDetection() {
        // Face priority is a scene mode on the repeating request. Before startPreview nothing is
        // submitted, but onConfigured applies sceneModeOn later.
        synchronized (lock) {
            sceneModeOn = true;
            applySceneMode();
            submitRepeatingRequest();
        }
    }

    @Override
    public void setPreviewTexture(final @NonNull SurfaceTextureHolder holder) {
        createPreviewSurface(holder);
    }

    @Override
    public void setDisplayOrientation(int displayOrientation) {
    }

    @Override
    public void setPreviewCallback(PfCamera.PreviewCallback callback) {
        // previewImageListener reads this under the same lock, so a replacement applies from the
        // next frame.
        synchronized (lock) {
            previewCallback = callback;
        }
    }

    /**
     * Both readers buffer one image and deliver on the background thread; earlier readers are
     * closed first.
     */
    private void createImageReaders() {
        if (previewReader != null) {
            previewReader.close();
        }
        if (captureReader != null) {
            captureReader.close();
        }
        previewReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(),
                ImageFormat.YUV_420_888, 1);
        captureReader = ImageReader.newInstance(pictureSize.getWidth(), pictureSize.getHeight(),
                ImageFormat.JPEG, 1);
        previewReader.setOnImageAvailableListener(previewImageListener, backgroundHandler);
        captureReader.setOnImageAvailableListener(captureImageListener, backgroundHandler);
    }

    private final ImageReader.OnImageAvailableListener previewImageListener =
            new ImageReader.OnImageAvailableListener() {

                // Converts a frame using output and row buffers obtained from YuvConverter for
                // each frame.
                private byte[] toByteArray(Image image) {
                    return YuvConverter.convert(image, YuvConverter.allocateOutputBuffer(image),
                            YuvConverter.allocateRowBuffer(image));
                }

                @Override
                public void onImageAvailable(final ImageReader reader) {
                    synchronized (lock) {
                        // When no preview callback is set, frames are acquired and dropped.
                        final Image image = reader.acquireNextImage();
                        if (previewCallback != null) {
                            previewCallback.onPreviewFrame(toByteArray(image), Camera2Impl.this);
                        }
                        image.close();
                    }
                }
            };

    private final ImageReader.OnImageAvailableListener captureImageListener =
            new ImageReader.OnImageAvailableListener() {

                @Override
                public void onImageAvailable(final ImageReader reader) {
                    // A JPEG image has one plane holding the compressed bytes, which are copied
                    // into an array before the image is closed; without a picture callback the
                    // image is not acquired.
                    synchronized (lock) {
                        if (pictureCallback != null) {
                            final Image image = reader.acquireNextImage();
                            final Image.Plane[] planes = image.getPlanes();
                            final ByteBuffer buffer = planes[0].getBuffer();
                            final byte[] imageData = new byte[buffer.remaining()];
                            buffer.get(imageData);
                            pictureCallback.onPictureTaken(imageData, Camera2Impl.this);
                            image.close();
                        }
                    }
                }
            };

    @Override
    public void takePicture(PictureCallback callback) {
        // Stores the callback and starts the sequence; the rest runs asynchronously in
        // captureCallback and ends with captureImageListener calling the callback.
        synchronized (lock) {
            pictureCallback = callback;
            lockFocus();
        }
    }

    /**
     * Sends one capture from the preview builder with an AF start trigger. The state is set before
     * submitting so the first result is already read as a focus-lock result. Runs with the lock
     * held by takePicture.
     */
    private void lockFocus() {
        try {
            // This is how to tell the camera to lock focus.
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                    CameraMetadata.CONTROL_AF_TRIGGER_START);
            // Tell #captureCallback to wait for the lock.
            captureState = CAPTURE_STATE_FOCUS_LOCK;
            captureSession.capture(requestBuilder.build(), captureCallback,
                    backgroundHandler);
        } catch (CameraAccessException e) {
            Log.errorWithThrowable(TAG_NAME, "lock focus failed", e);
        }
    }

    /**
     * Called from updateCaptureState with the lock held, when AF has locked but AE has not
     * converged; the state is set before submitting for the same reason as in lockFocus.
     */
    private void startPrecapture() {
        try {
            // This is how to tell the camera to trigger.
            requestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                    CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_START);
            // Tell #captureCallback to wait for the precapture sequence to be set.
            captureState = CAPTURE_STATE_PRECAPTURE;
            captureSession.capture(requestBuilder.build(), captureCallback,
                    backgroundHandler);
        } catch (CameraAccessException e) {
            Log.errorWithThrowable(TAG_NAME, "runPrecaptureSequence failed", e);
        }
    }

    @Override
    public Parameters getParameters() {
        // Returns a new snapshot on every call; editing it changes nothing until it is passed to
        // setParameters.
        synchronized (lock) {
            try {
                return new Camera2Parameters(this);
            } catch (Throwable e) {
                throw ExceptionUtils.wrap(e);
            }
        }
    }

    @Override
    public void setParameters(final Parameters parameters) {
        // Compares each setting with the stored one, writes changes into the fields and preview
        // builder, and resubmits the repeating request once if anything changed. The parameters
        // must be a Camera2Parameters, such as getParameters returns, because zoom and fps are
        // read through casts. Preview and picture sizes are only stored and take effect when
        // startPreview recreates the readers.
        synchronized (lock) {
            previewSize = parameters.getPreviewSize();
            pictureSize = parameters.getPictureSize();
            boolean shouldSet = false;
            final String originalFlashMode = flashMode;
            // The assignment inside the condition stores the new mode whether or not it differs.
            if (!TextUtils.equals(originalFlashMode, flashMode = parameters.getFlashMode())) {
                setFlashMode(flashMode, requestBuilder);
                shouldSet = true;
            }
            final String originalFocusMode = focusMode;
            if (!TextUtils.equals(originalFocusMode, focusMode = parameters.getFocusMode())) {
                setFocusMode(focusMode, requestBuilder);
                shouldSet = true;
            }
            final int originalZoomIndex = zoomIndex;
            if (originalZoomIndex != (zoomIndex = parameters.getZoom())) {
                // Uses the snapshot's ratio list, e.g. index 50 of the 4.0x list is 100 +
                // (int)(50*3.0) = 250, applied as 2.5x.
                applyZoom(((Camera2Parameters) parameters).getZoomRatio());
                shouldSet = true;
            }
            final Range<Integer> newFpsRange = ((Camera2Parameters) parameters).getFpsRange();
            // A null range, left when setPreviewFpsRange found no match, keeps the current range.
            if (newFpsRange != null && !newFpsRange.equals(fpsRange)) {
                fpsRange = newFpsRange;
                applyFpsRange();
                shouldSet = true;
            }
            final int newExposureCompensation = parameters.getExposureCompensation();
            if (newExposureCompensation != exposureCompensation) {
                exposureCompensation = newExposureCompensation;
                applyExposureCompensation();
                shouldSet = true;
            }
            final MeteringRectangle[] originalAeRegions = aeRegions;
            // Replaced on every call; null or empty falls back to the template regions, and only a
            // content change counts as a change.
            aeRegions = toMeteringRectangles(parameters.getMeteringAreas());
            applyMeteringRegions();
            if (!Arrays.equals(originalAeRegions, aeRegions)) {
                shouldSet = true;
            }
            // Flash, focus, zoom, fps, exposure and metering changes rebuild the repeating request.
            if (shouldSet && requestBuilder != null) {
                try {
                    captureSession.setRepeatingRequest(requestBuilder.build(), captureCallback,
                            backgroundHandler);
                } catch (Throwable e) {
                    Log.warnWithThrowable(TAG_NAME, "setCameraParameter failed", e);
                }
            }
        }
    }

    @Override
    public void setAutoFocusCallback(AutoFocusCallback callback) {
        // The callback receives scan start and end from updateAfState; null turns those reports
        // off.
        synchronized (lock) {
            focusStateCallback = callback;
        }
    }

    // turns off the face priority scene mode
    @Override
    public void stopFaceDetection() {
        // Restores CONTROL_MODE_AUTO with the scene mode disabled.
        synchronized (lock) {
            sceneModeOn = false;
            applySceneMode();
            submitRepeatingRequest();
        }
    }

    @Override
    public void release() {
        // Closes the camera, then quits and joins the background thread; nothing in this class
        // opens the camera again afterwards.
        closeCamera();
        stopBackgroundThread();
    }

    @Override
    public PfCameraFactory.CameraLibrary getLibrary() {
        return PfCameraFactory.CameraLibrary.CAMERA_2;
    }

    private void closeCamera() {
        // Nulls the readers, device, preview surface and both the frame and picture callbacks
        // under the lock, so later listener calls find no callback.
        synchronized (lock) {
            if (previewReader != null) {
                previewReader.close();
                previewReader = null;
                previewCallback = null;
            }
            if (captureReader != null) {
                captureReader.close();
                captureReader = null;
            }
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
            previewSurface = null;
            pictureCallback = null;
        }
    }

    private void stopBackgroundThread() {
        // quitSafely lets already-queued messages run before the looper stops, and join blocks the
        // caller until the thread ends; an interrupt just ends the wait.
        if (backgroundThread != null) {
            try {
                backgroundThread.quitSafely();
                backgroundThread.join();
            } catch (InterruptedException ignored) {}
        }
    }

    /**
     * Snapshot of device capabilities from the characteristics plus the camera's settings at
     * construction time. Its setters only change this object; Camera2Impl.setParameters copies
     * values back.
     */
    private final static class Camera2Parameters implements Parameters {

        static final Function<Size, CameraSize> sizeConverter =
                new Function<Size, CameraSize>() {
                    @Override
                    public CameraSize apply(@NullableDecl final Size input) {
                        Preconditions2.checkNotNull(input);
                        return new CameraSize(input.getWidth(), input.getHeight());
                    }
                };
        private CameraSize pictureSize;
        private String flashMode;
        private String focusMode;
        private List<CameraSize> previewSizes;
        private List<CameraSize> pictureSizes;
        private final List<String> supportedFlashModes;
        @NonNull
        private final List<String> supportedFocusModes;
        private final Range<Integer>[] fpsRanges;
        private final int maxFocusAreas;
        private final int maxMeteringAreas;
        private final float maxZoom;
        private final int maxFaceCount;
        private final float exposureStep;
        private final float focalLength;

        private final List<Integer> zoomRatios = new ArrayList<>();
        private int exposureCompensation;
        private int zoomIndex;
        private CameraSize previewSize;
        private final Range<Integer> exposureRange;
        private List<PfCamera.FocusArea> meteringAreas;
        private Range<Integer> previewFpsRange;

        Camera2Parameters(Camera2Impl camera) {
            final StreamConfigurationMap configurationMap =
                    camera.characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            final Size[] inputPreviewSizes = Preconditions2.checkNotNull(configurationMap)
                    .getOutputSizes(ImageFormat.YUV_420_888);
            final Size[] inputPictureSize = Preconditions2.checkNotNull(configurationMap)
                    .getOutputSizes(ImageFormat.JPEG);
            // Lists.transform returns a lazy view over the copied list, so each element access
            // converts again.
            previewSizes = Lists.transform(Lists.newArrayList(inputPreviewSizes), sizeConverter);
            pictureSizes = Lists.transform(Lists.newArrayList(inputPictureSize), sizeConverter);
            previewSize = new CameraSize(camera.previewSize.getWidth(), camera.previewSize.getHeight());
            pictureSize = new CameraSize(camera.pictureSize.getWidth(), camera.pictureSize.getHeight());
            flashMode = camera.flashMode;
            focusMode = camera.focusMode;
            supportedFlashModes = readSupportedFlashModes(camera.characteristics);
            supportedFocusModes = readSupportedFocusModes(camera.characteristics);
            final Integer mFocusAreasAf =
                    camera.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
            // Devices without AF or AE region support report 0, which makes startFocus skip that
            // kind of region.
            maxFocusAreas = mFocusAreasAf != null ? mFocusAreasAf : 0;
            final Integer mMeteringAreasAE =
                    camera.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
            maxMeteringAreas = mMeteringAreasAE != null ? mMeteringAreasAE : 0;
            zoomIndex = camera.zoomIndex;
            final Float mMaxZoom = camera.characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            maxZoom = mMaxZoom != null ? mMaxZoom.floatValue() : 0.0f;
            // zoom ratios in percent, from 100 up to the max digital zoom in at most 101 steps
            final float zoomCoefficient = maxZoom - 1.0f;
            if (maxZoom >= 1.0f) {
                int maxZoomValue = (int) (maxZoom * 100);
                for (int i = 0; i < 100 + 1; i++) {
                    final int mixZoomSize = (int) (i * zoomCoefficient);
                    // The first branch adds the exact maximum when the last step fell short
                    // through truncation, the second stops once a step reaches it, so for maxZoom
                    // of at least 1 the list ends at maxZoomValue.
                    if (i + 1 == 100 + 1 && 100 + mixZoomSize < maxZoomValue) {
                        zoomRatios.add(maxZoomValue);
                        break;
                    } else if (100 + mixZoomSize >= maxZoomValue) {
                        zoomRatios.add(maxZoomValue);
                        break;
                    } else {
                        zoomRatios.add(100 + mixZoomSize);
                    }
                }
            }
            fpsRanges = camera.characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            exposureRange = camera.characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
            final Rational compensation = camera.characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
            // E.g. a step of 1/3 becomes about 0.333, so each compensation index moves exposure by
            // a third of a stop.
            exposureStep = compensation != null ? compensation.floatValue() : 0.0f;
            exposureCompensation = camera.exposureCompensation;
            final Integer maxFaceCount = camera.characteristics.get(CameraCharacteristics.STATISTICS_INFO_MAX_FACE_COUNT);
            this.maxFaceCount = maxFaceCount != null ? maxFaceCount.intValue() : 0;
            final float[] focalLengths = camera.characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
            focalLength = focalLengths != null && focalLengths.length > 0 ? focalLengths[0] : 0.0f;
            // Null until startPreview has run; afterwards it mirrors camera.aeRegions.
            meteringAreas = camera.meteringEnabled ? fromMeteringRectangles(camera.aeRegions) : null;
        }

        /**
         * "off" comes first in every case; a flash unit adds auto, on and torch, and red-eye
         * appears only when AE lists ON_AUTO_FLASH_REDEYE.
         */
        private static List<String> readSupportedFlashModes(@NonNull CameraCharacteristics characteristics) {
            final ImmutableList.Builder<String> builder = ImmutableList.builder();
            builder.add("off");
            final Boolean hasFlash = Preconditions2.checkNotNull(characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE));
            if (hasFlash) {
                builder.add("auto");
                builder.add("on");
                builder.add("torch");

                final int[] modes = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
                if (modes != null) {
                    for (final int mode : modes) {
                        if (CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE == mode) {
                            builder.add("red-eye");
                        }
                    }
                }
            }
            return builder.build();
        }

        @SuppressLint("SwitchIntDef")
        private static List<String> readSupportedFocusModes(@NonNull CameraCharacteristics characteristics) {
            final ImmutableSet.Builder<String> builder = ImmutableSet.builder();
            final int[] modes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
            if (modes != null) {
                for (final int mode : modes) {
                    switch (mode) {
                        case CaptureRequest.CONTROL_AF_MODE_AUTO:
                            builder.add("auto");
                            break;
                        case CaptureRequest.CONTROL_AF_MODE_EDOF:
                            builder.add("edof");
                            break;
                        case CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE:
                            builder.add("continuous-picture");
                            break;
                        case CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO:
                            builder.add("continuous-video");
                            break;
                        case CaptureRequest.CONTROL_AF_MODE_MACRO:
                            builder.add("macro");
                            break;
                        case CaptureRequest.CONTROL_AF_MODE_OFF:
                            builder.add("infinity");
                            break;
                        default:
                            break;
                    }
                }
            }
            return ImmutableList.copyOf(builder.build());
        }

        @Override
        public void setExposureCompensation(int exposureCompensation) {
            this.exposureCompensation = exposureCompensation;

        }

        @Override
        public int getExposureCompensation() {
            return exposureCompensation;
        }

        @Override
        public int getMaxExposureCompensation() {
            return exposureRange != null ? exposureRange.getUpper() : 0;
        }

        @Override
        public List<Integer> getZoomRatios() {
            return zoomRatios;
        }

        @Override
        public float getExposureCompensationStep() {
            return exposureStep;
        }

        @Override
        public void setFocusMode(String focusMode) {
            this.focusMode = focusMode;
        }

        @Override
        public void setPreviewFormat(int format) {
            // NV21 is the only accepted format and it changes nothing; any other format throws.
            if (format != ImageFormat.NV21) {
                throw new IllegalArgumentException("Only support ImageFormat.NV21");
            }
        }


        @Override
        public void setMeteringAreas(List<FocusArea> regions) {
            this.meteringAreas = regions;
        }


        @Override
        public int getMinExposureCompensation() {
            return exposureRange != null ? exposureRange.getLower() : 0;
        }

        @Override
        public List<FocusArea> getMeteringAreas() {
            return meteringAreas;
        }

        @Override
        public boolean isSmoothZoomSupported() {
            // Same condition under which zoomRatios is non-empty.
            return maxZoom >= 1.0f;
        }

        @Override
        public String getFlashMode() {
            return flashMode;
        }

        @Override
        public void setFlashMode(String flashMode) {
            this.flashMode = flashMode;
        }

        @Override
        public List<String> getSupportedFlashModes() {
            return supportedFlashModes;
        }

        @Override
        public int getMaxNumFocusAreas() {
            return maxFocusAreas;
        }

        @Override
        public String getFocusMode() {
            return focusMode;
        }

        @Override
        public List<CameraSize> getSupportedPreviewSizes() {
            return previewSizes;
        }

        @Override
        public List<String> getSupportedFocusModes() {
            return supportedFocusModes;
        }

        @Override
        public void setPreviewSize(int width, int height) {
            previewSize = new CameraSize(width, height);
        }

        @Override
        public int getMaxNumMeteringAreas() {
            return maxMeteringAreas;
        }

        @Override
        public int getMaxNumDetectedFaces() {
            return maxFaceCount;
        }

        @Override
        public int getFrameRate() {
            // The stored range is in plain fps, e.g. 30 for (15, 30); 0 until setPreviewFpsRange
            // finds a match.
            return previewFpsRange != null ? previewFpsRange.getUpper() : 0;
        }

        @Override
        public float getFocalLength() {
            return focalLength;
        }

        @Override
        public int getRotation() {
            // No JPEG orientation is set on the still request.
            return 0;
        }

        @Override
        public List<Integer> getSupportedPreviewFormats() {
            // setPreviewFormat accepts NV21 only.
            return Collections.singletonList(ImageFormat.NV21);
        }

        /**
         * Example: (15000, 30000) becomes (15, 30) and is stored only if the device lists exactly
         * that range; any other pair clears the stored range to null, which setParameters treats
         * as no change.
         */
        @Override
        public void setPreviewFpsRange(int min, int max) {
            // the given range is scaled by 1000, the supported ranges are not
            final int lower = min / 1000;
            final int upper = max / 1000;
            for (Range<Integer> range : fpsRanges) {
                if (range.getLower() == lower && range.getUpper() == upper) {
                    previewFpsRange = new Range<>(lower, upper);
                    return;
                }
            }
            previewFpsRange = null;
        }

        @Override
        public CameraSize getPreviewSize() {
            return previewSize;
        }

        @Override
        public int getZoom() {
            return zoomIndex;
        }

        @Override
        public int getMaxZoom() {
            // Highest valid index into zoomRatios, e.g. 100 for the 101-entry 4.0x list, or -1
            // when the list is empty.
            return zoomRatios.size() - 1;
        }

        @Override
        public void setZoom(int zoom) {
            // Not checked here; getZoomRatio needs 0 <= zoom <= getMaxZoom().
            this.zoomIndex = zoom;
        }

        @Override
        public CameraSize getPictureSize() {
            return pictureSize;
        }

        @Override
        public List<CameraSize> getSupportedPictureSizes() {
            return pictureSizes;
        }

        @Override
        public void setPictureSize(int width, int height) {
            pictureSize = new CameraSize(width, height);
        }

        private float getZoomRatio() {
            // Converts the percentage entry to a factor, e.g. 250 gives 2.5f.
            return zoomRatios.get(zoomIndex) / 100.0f;
        }

        private Range<Integer> getFpsRange() {
            return previewFpsRange;
        }

        @Override
        public List<int[]> getSupportedPreviewFpsRanges() {
            // Scales by 1000, the inverse of setPreviewFpsRange, e.g. (15, 30) becomes {15000,
            // 30000}; no ranges give an empty list.
            if (CollectionUtils.isArrayEmpty(fpsRanges)) {
                return Collections.emptyList();
            }
            final ImmutableList.Builder<int[]> builder = ImmutableList.builder();
            for (Range<Integer> fpsRange: fpsRanges) {
                builder.add(new int[]{1000 * fpsRange.getLower(), 1000 * fpsRange.getUpper()});
            }
            return builder.build();
        }
    }

    public static class SizeAreaComparator implements Comparator<Size> {
        @Override
        public int compare(final Size s1, final Size s2) {
            // The products are formed as long so large sizes cannot overflow int, and signum
            // reduces the difference to -1, 0 or 1.
            return Long.signum((long) s1.getWidth() * s1.getHeight()
                    - (long) s2.getWidth() * s2.getHeight());
        }
    }

    private void applyExposureCompensation() {
        if (requestBuilder != null) {
            // The value counts compensation steps of getExposureCompensationStep, not whole stops.
            requestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, exposureCompensation);
        }
    }

    private void submitRepeatingRequest() {
        // Does nothing before startPreview has created a builder and a session; submission errors
        // are logged, not thrown.
        if (captureSession != null && requestBuilder != null) {
            try {
                captureSession.setRepeatingRequest(requestBuilder.build(), captureCallback,
                        backgroundHandler);
            } catch (Throwable e) {
                Log.warnWithThrowable(TAG_NAME, "setRepeatingRequest failed", e);
            }
        }
    }

    private void applySceneMode() {
        if (requestBuilder != null) {
            // Both keys are written together: face priority needs CONTROL_MODE_USE_SCENE_MODE, and
            // switching it off returns to auto with the scene mode disabled.
            requestBuilder.set(CaptureRequest.CONTROL_MODE,
                    sceneModeOn ? CaptureRequest.CONTROL_MODE_USE_SCENE_MODE
                            : CaptureRequest.CONTROL_MODE_AUTO);
            requestBuilder.set(
                    CaptureRequest.CONTROL_SCENE_MODE,
                    sceneModeOn ? CaptureRequest.CONTROL_SCENE_MODE_FACE_PRIORITY
                            : CaptureRequest.CONTROL_SCENE_MODE_DISABLED
            );
        }
    }

    /**
     * Builds a centered crop of the active array shrunk by the ratio. Example: active array
     * 4000x3000 and ratio 2.0 give 2000x1500 at left 1000, top 750, i.e. Rect(1000, 750, 3000,
     * 2250). A ratio above the maximum or missing metadata leaves the current crop.
     */
    private void applyZoom(float zoomRatio) {
        if (requestBuilder == null) {
            return;
        }
        final Float maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        if (maxZoom == null || maxZoom < zoomRatio) {
            return;
        }
        final Rect activeRect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        if (activeRect == null) {
            return;
        }
        // crop a centered region of the active array scaled down by the zoom ratio
        final int newWidth = (int) Math.floor(activeRect.width() / zoomRatio);
        final int newHeight = (int) Math.floor(activeRect.height() / zoomRatio);
        final int newLeft = (activeRect.width() - newWidth) / 2;
        final int newTop = (activeRect.height() - newHeight) / 2;
        final Rect cropRegion = new Rect(newLeft, newTop, newLeft + newWidth, newTop + newHeight);
        requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, cropRegion);
    }

    /**
     * Application of the range will result in the target fps range for auto-exposure
     * being chosen accordingly.
     */
    private void applyFpsRange() {
        if (fpsRange != null && requestBuilder != null) {
            requestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fpsRange);
        }
    }

    private void applyMeteringRegions() {
        if (requestBuilder != null) {
            // An empty list from setMeteringAreas becomes an empty array here and selects the
            // fallback regions.
            requestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS,
                    CollectionUtils.isArrayEmpty(aeRegions) ? aeRegionsFallback : aeRegions);
        }
    }

    private static final String TAG_NAME = "PfCamera2";

    /**
     * Builder for {@link Camera2Impl}
     */
    public static final class Camera2Builder {

        /**
         * The setters are private, so only Camera2Impl's own code (configureSizes) fills the
         * builder; buildCamera passes it to the constructor, which null-checks all four fields.
         */
        private CameraManager cameraManager;
        private String cameraId;
        private CameraSize previewSize;
        private CameraSize pictureSize;

        @NonNull
        private Camera2Builder setCameraManager(@NonNull CameraManager cameraManager) {
            this.cameraManager = cameraManager;
            return this;
        }

        @NonNull
        private Camera2Builder setCameraId(@NonNull String cameraId) {
            this.cameraId = cameraId;
            return this;
        }

        @NonNull
        private Camera2Builder setPictureSize(@NonNull CameraSize pictureSize) {
            this.pictureSize = pictureSize;
            return this;
        }

        @NonNull
        private Camera2Builder setPreviewSize(@NonNull CameraSize previewSize) {
            this.previewSize = previewSize;
            return this;
        }

        @NonNull
        private Camera2Impl buildCamera() {
            return new Camera2Impl(this);
        }
    }

    /**
     * Null stays null; each FocusArea's rect and weight become one MeteringRectangle in the same
     * order.
     */
    private static MeteringRectangle[] toMeteringRectangles(List<FocusArea> areas) {
        if (areas == null) {
            return null;
        }
        final MeteringRectangle[] meteringRectangles = new MeteringRectangle[areas.size()];
        for (int i = 0; i < areas.size(); i++) {
            meteringRectangles[i] = new MeteringRectangle(areas.get(i).area,
                    areas.get(i).weight);
        }
        return meteringRectangles;
    }

    /**
     * Inverse of toMeteringRectangles: null stays null, and each rectangle's rect and weight
     * become one FocusArea.
     */
    private static List<FocusArea> fromMeteringRectangles(MeteringRectangle[] aeRegions) {
        if (aeRegions == null) {
            return null;
        }
        final List<FocusArea> meteringAreas = new ArrayList<>();
        for (MeteringRectangle aeRegion : aeRegions) {
            meteringAreas.add(new FocusArea(aeRegion.getRect(), aeRegion.getMeteringWeight()));
        }
        return meteringAreas;
    }
}
