package com.pf.makeupcam.camera;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.Log;
import com.torletro.clgpuimage.BaseGpuFilter;
import com.torletro.clgpuimage.BeautyFilter;
import com.pf.pfcamera.PfCamera;
import com.pf.pfcamera.PfCameraFactory;
import com.pf.ymk.template.FunStickerTemplate;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.clgpuimage.GLVertexConstants;
import com.torletro.clgpuimage.GPUImage;
import com.torletro.clgpuimage.ToggleShaderFilter;
import com.torletro.youcammakeup.camera.CameraConstants;
import com.torletro.youcammakeup.core.BaseVenusLive;
import com.torletro.youcammakeup.core.VenusLiveHolder;
import com.torletro.youcammakeup.jniproxy.CUIVenusLive;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;

import face.data.IntHolder;

import java.nio.ByteBuffer;
import face.data.FaceData;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The live makeup controller of the camera.
 */
public class LiveMakeupCtrl implements LiveMakeupRenderer {
    /**
     * False after a tap whose focus area LegacyCamera.startFocus had to clip at the preview's edge.
     */
    public static volatile boolean focusAreaValid = true;

    /**
     * One capture (or recording, or UI action that must not overlap a capture) at a time: taken with
     * compareAndSet(false, true), given back with set(false).
     */
    private static final AtomicBoolean captureLock = new AtomicBoolean();
    private static volatile boolean paused;
    private static volatile boolean frozen;
    private static volatile boolean focusMoving;
    private static volatile boolean liveMakeupEnabled = true;

    public static void setFocusAreaValid(boolean valid) {
        focusAreaValid = valid;
    }

    /**
     * One camera preview frame: the NV21 bytes, the frame size and when it was taken.
     */
    public static class PreviewFrameData {
        public byte[] data;
        public int width;
        public int height;
        public long timestampUs;
        public boolean isFirstFrame;
        /** False when the frame is only analysed, not drawn. */
        public boolean renderEnabled;
        /** The video recorder's state when the frame came (CameraPreviewCallback sets it). */
        public com.torletro.youcammakeup.video.RecordingCtrl.Status captureState;
        /** Told when the engine is done with the frame, so its buffer can be reused. */
        public FrameCallback frameCallback;
        /** Told when the live filter starts and finishes beautifying the frame. */
        public BeautyFilter.ProcessListener<BeautyFilter.Beautifier> processListener;
    }

    /** A preview frame handed to the engine (names callers use for {@link PreviewFrameData}). */
    public static class Frame extends PreviewFrameData {
    }

    public static class FrameData extends PreviewFrameData {
    }

    public static class FrameRequest extends PreviewFrameData {
    }

    public static class PreviewFrame extends PreviewFrameData {
    }

    /** Called when the engine is done with a pushed frame; it hands the frame's bytes back. */
    public interface FrameCallback {
        void onFrameProcessed(byte[] data);
    }

    /** The facing and the sensor orientation of the open camera. */
    public static class CameraInfo {
        public final boolean isFront;
        public final int orientation;

        public CameraInfo(boolean isFront, int orientation) {
            this.isFront = isFront;
            this.orientation = orientation;
        }
    }

    public static class CameraSetting extends CameraInfo {
        public CameraSetting(boolean isFront, int orientation) {
            super(isFront, orientation);
        }
    }

    /** A still taken from the live camera, with where its face crop lies. */
    public static class CapturedImage {
        public final Bitmap bitmap;
        public final int rotation;
        public final int cropX;
        public final int cropY;
        public final float scale;
        public final boolean hasFace;

        public CapturedImage(Bitmap bitmap, int rotation, int cropX, int cropY, float scale, boolean hasFace) {
            this.bitmap = bitmap;
            this.rotation = rotation;
            this.cropX = cropX;
            this.cropY = cropY;
            this.scale = scale;
            this.hasFace = hasFace;
        }
    }

    /** What a capture gives: the frame as taken and the frame with the makeup drawn on it. */
    public static class CaptureResult2 {
        public Bitmap originalImage;
        public Bitmap effectImage;
        public Bitmap makeupResultImage;
        /**
         * The capture's segmentation outputs (foreground, background mask and deep-lab mask, with
         * the numbers CameraCtrl saves them under) and whether it found a face; CameraCtrl saves
         * them after a capture. The live engine stand-in fills none, so they stay empty.
         */
        public Bitmap foreground;
        public int foregroundWidth;
        public int foregroundHeight;
        public Bitmap mask;
        public int maskWidth;
        public int maskHeight;
        public Bitmap deepLabMask;
        public boolean faceInfo;
    }

    /** A capture with the picture to keep ({@code image}). */
    public static class CaptureResult extends CaptureResult2 {
        public Bitmap image;
        /** The captured frame as an engine buffer, for the screens after the camera ({@link #lastCaptureData}). */
        public ImageBufferWrapper captureData;

        /** A capture succeeded when it holds the picture to keep. */
        public boolean getSuccess() {
            return image != null;
        }

        /** The faces the engine found in the captured picture; empty when none. */
        public List<FaceData> faces = Collections.emptyList();

        public boolean isFaceDetected() {
            return !faces.isEmpty();
        }
    }

    /**
     * The frame of the last saved capture (the camera screen sets it when the image is saved); the
     * editor, the share dialog and the event pages take copies of it, and the camera frees it.
     */
    public static volatile ImageBufferWrapper lastCaptureData;

    public static ImageBufferWrapper getCapturedFrame() {
        return lastCaptureData;
    }

    public static ImageBufferWrapper getCapturedBuffer() {
        return getCapturedFrame();
    }

    /** Frees the last capture's frame. */
    public static synchronized void releaseCapturedFrame() {
        ImageBufferWrapper data = lastCaptureData;
        lastCaptureData = null;
        if (data != null) {
            data.release();
        }
    }

    public static void releaseLastFrame() {
        releaseCapturedFrame();
    }

    /**
     * The live camera's hair-dye mask, which EditViewActivity.getLiveMakeupBitmap copies for the
     * compare view. The live pipeline here keeps no such mask, so there is none.
     */
    @Nullable
    public static Bitmap getHairMaskBitmap() {
        return null;
    }

    /** An integer range with a current value in it (exposure steps, benchmark levels). */
    public static class ValueRange {
        private final int min;
        private final int max;
        private int current;

        public ValueRange(int min, int max, int current) {
            this.min = min;
            this.max = max;
            this.current = current;
        }

        public int getMin() {
            return min;
        }

        public int getMax() {
            return max;
        }

        public int getCurrent() {
            return current;
        }
    }

    /** The render quality level the benchmark chose, between min and max. */
    public static class BenchmarkLevel extends ValueRange {
        public BenchmarkLevel(int min, int max, int current) {
            super(min, max, current);
        }

        public void setLevel(int level) {
            ((ValueRange) this).current = Math.max(getMin(), Math.min(getMax(), level));
        }
    }

    /**
     * Runs on each processed frame while holding {@code lock}, the camera's sync object, which the
     * subclass uses to guard what it reads.
     */
    public abstract static class ProcessCallback {
        protected final Object lock;
        /** The regions the last processed frame marked, first regionCount of them (the engine stand-in marks none). */
        protected android.graphics.RectF[] regions = new android.graphics.RectF[0];
        protected int regionCount;

        protected ProcessCallback(Object lock) {
            this.lock = lock;
        }

        public abstract void onProcess();
    }

    /** A still after face detection: the frame and whether a face was found. */
    public static class PreprocessedImage {
        public Bitmap image;
        public boolean hasFace;
    }

    public interface PreprocessCallback {
        void onComplete(PreprocessedImage preprocessedImage);

        void onFailed();
    }

    /** Hears the capture of a {@link CapturedImage}. */
    public interface CaptureListener {
        void onCaptured(CapturedImage image);

        /** The picture is taken and the camera may show its preview again. */
        default void onImageReady() {
        }
    }

    /** Hears the steps of a capture; each step is optional. */
    public interface CaptureCallback {
        default void onStart() {
            onCaptureStart();
        }

        /** Other versions' name of {@link #onStart}. */
        default void onCaptureStart() {
        }

        default void onImageReady() {
        }

        default void onResult(CaptureResult result) {
            onCaptureCompleted(result);
        }

        /** Other versions' name of {@link #onResult}. */
        default void onCaptureCompleted(CaptureResult result) {
            onCaptured(result);
        }

        /** Other versions' name of {@link #onResult}. */
        default void onCaptured(CaptureResult result) {
        }

        /** The capture gave no picture (no camera frame, or the frame could not be decoded). */
        default void onCaptureFailed(Throwable e) {
        }

        default void onImageSaved(CaptureResult2 result) {
        }
    }

    /* ----- The camera screen's hooks (CameraCtrl implements them) ----- */

    public interface LiveCameraHost {
        void onCreate();

        void onSurfaceDestroyed();

        boolean onBackPressed();

        void onConfigChanged(Configuration configuration);

        boolean onKeyDownHandled(int keyCode, KeyEvent event);

        void handleLaunchIntent();

        boolean hasRequiredPermissions();

        boolean isReady();
    }

    public interface CameraStateListener {
        void onDestroyCamera();

        void stopCamera();

        boolean isCameraRestartPending();

        boolean isVideoPreviewActive();
    }

    public interface LiveStateListener {
        void onLiveModeChanged(boolean liveMode);
    }

    public interface EffectListener {
        void onSkinSmoothIntensityChange(int intensity);

        void onEffectStarted();

        void reduceApplyingEffectCount();
    }

    public interface FrameInfoListener {
        void onProcessingTime(long time);
    }

    public interface UiListener {
        boolean isBarrierVisible();

        void dismissHint();

        void updatePromotion();

        void setPageCount(int value);

        void setHasEditChanges(boolean hasEditChanges);

        void setDemoThumbnail(String path);
    }

    public interface ControlListener {
        void loadBenchmarkResult();
    }

    public interface EventListener {
    }

    public interface StateListener {
    }

    public interface FaceStateListener {
    }

    public interface StateCallback {
    }

    public interface CameraEventListener {
    }

    public interface PreviewEventListener {
    }

    public interface ReadyListener {
    }

    public interface PreviewCallback {
    }

    public interface CameraCallback {
    }

    public interface ResultCallback {
    }

    public interface LiveCategoryHost {
        void refreshCategory();
    }

    public interface StickerCallback {
        void onSessionReady(FunStickerTemplate template);
    }

    public interface EffectCallback {
    }

    public interface CameraUiListener {
    }

    /* ----- The capture lock ----- */

    public static boolean canSwitchCamera(boolean expect, boolean update) {
        return compareAndSetCaptureLock(expect, update);
    }

    public static boolean tryAcquireRecording(boolean expect, boolean update) {
        return compareAndSetCaptureLock(expect, update);
    }

    public static boolean isReadyForCapture(boolean expect, boolean update) {
        return compareAndSetCaptureLock(expect, update);
    }

    /** Takes the capture lock when it is in the expected state; true when taken. */
    public static boolean compareAndSetCaptureLock(boolean expect, boolean update) {
        return captureLock.compareAndSet(expect, update);
    }

    public static void setSavingImage(boolean saving) {
        setCaptureLock(saving);
    }

    public static void releaseRecording(boolean locked) {
        setCaptureLock(locked);
    }

    public static void setCaptureLock(boolean locked) {
        captureLock.set(locked);
    }

    public static boolean isBusy() {
        return captureLock.get();
    }

    public static boolean compareAndSetCaptureLocked(boolean expect, boolean update) {
        return compareAndSetCaptureLock(expect, update);
    }

    public static boolean checkIdle(boolean expect, boolean update) {
        return compareAndSetCaptureLock(expect, update);
    }

    public static boolean isClickAllowed(boolean expect, boolean update) {
        return compareAndSetCaptureLock(expect, update);
    }

    public static boolean canChangeCamera(boolean expect, boolean update) {
        return compareAndSetCaptureLock(expect, update);
    }

    public static void setCaptureLocked(boolean locked) {
        setCaptureLock(locked);
    }

    public static void setCapturing(boolean capturing) {
        setCaptureLock(capturing);
    }

    public static void resetCapture() {
        setCaptureLock(false);
    }

    public static boolean isUiLocked() {
        return isBusy();
    }

    public static boolean isProcessing() {
        return isBusy();
    }

    /* ----- Preview state ----- */

    public static void setPaused(boolean value) {
        paused = value;
    }

    public static boolean isPaused() {
        return paused;
    }

    /** A frozen preview keeps showing its last frame. */
    public static void setFrozen(boolean value) {
        frozen = value;
    }

    /** While the lens moves (auto focus), frames are not used for face tracking. */
    public static void setFocusMoving(boolean moving) {
        focusMoving = moving;
    }

    public static boolean isAutoFocusMoving() {
        return focusMoving;
    }

    public static void setLiveMakeupEnabled(boolean enabled) {
        liveMakeupEnabled = enabled;
    }

    public static void setEnabled(boolean enabled) {
        setLiveMakeupEnabled(enabled);
    }

    public static boolean isLiveMakeupEnabled() {
        return liveMakeupEnabled;
    }

    /* ----- Faces ----- */

    public static int getMaxFaceCount() {
        return CUIVenusLive.getMaxFaceCount();
    }

    /**
     * Readies the engine's eye model for frames of that size (NonUiLiveMakeupCtrl.initEyeModel, under
     * the engine lock): engine stand-in, nothing to prepare.
     */
    public static void prepareEyeModel(BaseVenusLive venusLive, PfCamera.CameraSize previewSize) {
    }

    /** The option flags the live filter is created with (MakeupFilterFactory): none. */
    public static int getFilterOption() {
        return 0;
    }

    /** Size of per-face arrays: as many slots as the engine tracks faces. */
    public static int getFaceCount() {
        return getMaxFaceCount();
    }

    /**
     * Clockwise degrees that turn the camera's frame upright on the display of the given window
     * manager (front cameras are mirrored).
     */
    public static int computeDisplayRotation(CameraInfo info, WindowManager windowManager) {
        int degrees = 0;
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
                break;
        }
        if (info.isFront) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /** The bitmap's pixels as bytes, in the bitmap's own pixel order (4 bytes a pixel for ARGB_8888). */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    /* ----- The live controller of one camera screen (MakeupCameraCtrl owns it) ----- */

    private static final String TAG = "LiveMakeupCtrl";

    /** The camera view the frames are drawn into (MakeupCameraCtrl). */
    private final BasePanel owner;
    private final CLMakeupLiveFilter filter;
    private final GPUImage.ScaleType scaleType;
    private final PfCameraFactory.CameraLibrary cameraLibrary;
    private final FragmentManager fragmentManager;
    /** The camera's sync object: frames are handed to the engine and the process callback runs under it. */
    private final Object syncObject = new Object();
    /** Captures are turned into pictures off the camera and GL threads, one at a time. */
    private final ExecutorService captureExecutor = Executors.newSingleThreadExecutor();
    /** The camera screen's listeners (CameraCtrl): told of sticker sessions and of the release. */
    private final List<Object> callbacks = new CopyOnWriteArrayList<>();

    @Nullable private BaseVenusLive venusLive;
    @Nullable private PfCamera camera;
    @Nullable private String cameraId;
    @Nullable private Camera legacyCamera;
    private int cameraFacing;
    @Nullable private PfCameraFactory.CameraFacing facing;
    private volatile int previewWidth;
    private volatile int previewHeight;
    private volatile boolean mirrored;
    private volatile boolean renderEnabled;
    private volatile boolean forceRender;
    private volatile boolean processingStopped;
    private volatile boolean finishing;
    private volatile boolean debugEnabled;
    private final boolean[] debugOptions = new boolean[4];
    private int detectMode = -1;
    private int faceTrackingMode;
    private int previewState;
    private boolean previewOptionEnabled;
    private boolean autoCaptureEnabled;
    /** The engine's features as the screens switch them: makeup, skin care, shade analysis, beauty. */
    private final boolean[] features = {true, false, false, false};
    private boolean skinCareMode;
    private boolean selraTiaMode;
    @Nullable private com.torletro.youcammakeup.jniproxy.SelraTiaMode selraTiaAnalysisMode;
    private boolean beautyEnabled;
    private boolean previewSmoothingEnabled;
    private int strength;
    private int skinSmoothLevel;
    private int analysisIntervalMs;
    @Nullable private Object makeupSetting;
    @Nullable private BackgroundConfig backgroundConfig;
    @Nullable private FrameInfoListener frameInfoListener;
    @Nullable private ProcessCallback processCallback;
    @Nullable private CameraGestureHelper gestureHelper;
    @Nullable private Object listener;
    @Nullable private Object skinCareListener;
    @Nullable private Object shadeAnalysisListener;
    @Nullable private Object makeupResultListener;
    /** The native beauty filter pair; the engine stand-in makes none, so the filter chain runs without it. */
    @Nullable private ToggleShaderFilter beautyFilter;
    @Nullable private ToggleShaderFilter postFilter;
    private FunStickerTemplate stickerTemplate = FunStickerTemplate.EMPTY;
    @Nullable private volatile PreviewFrameData lastFrame;
    private final ExposureCtrl exposureCtrl = new ExposureCtrl();

    public LiveMakeupCtrl(BasePanel owner, CLMakeupLiveFilter filter, GPUImage.ScaleType scaleType, boolean renderEnabled, FragmentManager fragmentManager) {
        this(owner, filter, scaleType, PfCameraFactory.CameraLibrary.CAMERA_1, renderEnabled, fragmentManager);
    }

    public LiveMakeupCtrl(BasePanel owner, CLMakeupLiveFilter filter, GPUImage.ScaleType scaleType, PfCameraFactory.CameraLibrary cameraLibrary, boolean renderEnabled, FragmentManager fragmentManager) {
        this.owner = owner;
        this.filter = filter;
        this.scaleType = scaleType;
        this.cameraLibrary = cameraLibrary;
        this.renderEnabled = renderEnabled;
        this.fragmentManager = fragmentManager;
    }

    public CLMakeupLiveFilter getFilter() {
        return filter;
    }

    public CLMakeupLiveFilter getLiveFilter() {
        return getFilter();
    }

    public GPUImage.ScaleType getScaleType() {
        return scaleType;
    }

    public Object getSyncObject() {
        return syncObject;
    }

    /** The live engine, taken from its holder on first use and held until {@link #release()}. */
    private BaseVenusLive getVenusLive() {
        synchronized (syncObject) {
            if (venusLive == null) {
                venusLive = VenusLiveHolder.getInstance();
                venusLive.acquireReference();
            }
            return venusLive;
        }
    }

    /* Camera */

    public void attachCamera(@Nullable PfCamera camera, @Nullable String cameraId) {
        this.camera = camera;
        this.cameraId = cameraId;
        this.legacyCamera = null;
    }

    /** The Camera1 form of {@link #attachCamera}: the camera and its facing (or id). */
    public void setCamera(@Nullable Camera camera, int cameraFacing) {
        this.legacyCamera = camera;
        this.cameraFacing = cameraFacing;
        this.camera = null;
        this.cameraId = String.valueOf(cameraFacing);
    }

    public void setCamera(@Nullable PfCamera camera, @Nullable String cameraId) {
        attachCamera(camera, cameraId);
    }

    /** Forgets the camera and the last frame (the camera is being stopped or released). */
    public void detachCamera() {
        camera = null;
        legacyCamera = null;
        cameraId = null;
        lastFrame = null;
    }

    public void clearCamera() {
        detachCamera();
    }

    public void onCameraStopped() {
        detachCamera();
    }

    public void onCameraReleased() {
        detachCamera();
    }

    /**
     * The engine takes the preview size; the camera view's renderer is set to it at once (with a
     * blank frame of that size), so the screen's first preview frame finds the renderer at the
     * preview's size.
     */
    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
        if (width > 0 && height > 0) {
            passToRenderer(new byte[width * height * 3 / 2], width, height, -1);
        }
    }

    /**
     * The renderer stand-in's step: the frame goes to the camera view's renderer unchanged. The
     * renderer never draws here, so its sizing of the view's filter to a new frame size (or of a new
     * filter to the frame), which it does before drawing, is done here.
     */
    private void passToRenderer(byte[] data, int width, int height, long timestampUs) {
        GPUImageCameraView view = owner != null ? owner.getCameraView() : null;
        if (view != null && view.getGPUImage() != null) {
            GLVertexConstants renderer = view.getGPUImage().getRenderer();
            boolean resized = renderer.getFrameWidth() != width || renderer.getFrameHeight() != height;
            renderer.uploadFrame(GLVertexConstants.Frame.newBuilder()
                    .setData(data).setWidth(width).setHeight(height).setTimestamp(timestampUs).build(), null, null);
            BaseGpuFilter filter = view.getFilter();
            if (filter != null && (resized || filter != sizedFilter)) {
                sizedFilter = filter;
                filter.onOutputSizeChanged(width, height);
            }
        }
    }

    /** The view's filter that passToRenderer last sized. */
    @Nullable
    private BaseGpuFilter sizedFilter;

    public void setPreviewSize(@Nullable Camera.Size size) {
        if (size != null) {
            setPreviewSize(size.width, size.height);
        }
    }

    public void setPreviewSize(@Nullable PfCamera.CameraSize size) {
        if (size != null) {
            setPreviewSize(size.width, size.height);
        }
    }

    /** A preview config handed in (CameraCtrl's testing preview size): its size becomes the preview size; null changes nothing. */
    public void setPreviewConfig(@Nullable com.pf.makeupcam.utility.LiveMakeupBenchmark.PreviewConfig config) {
        if (config != null) {
            setPreviewSize(config.size);
        }
    }

    public PfCamera.CameraSize getPreviewSize() {
        return new PfCamera.CameraSize(previewWidth, previewHeight);
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    /** The facing of the camera the frames come from; front frames are mirrored, as the preview shows them. */
    public void setCameraFacing(PfCameraFactory.CameraFacing facing) {
        this.facing = facing;
        setMirrored(facing == PfCameraFactory.CameraFacing.CAMERA_FACING_FRONT);
    }

    @Nullable
    public PfCameraFactory.CameraFacing getCameraFacing() {
        return facing;
    }

    public void setMirror(boolean mirrored) {
        setMirrored(mirrored);
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public void setGestureHelper(@Nullable CameraGestureHelper gestureHelper) {
        this.gestureHelper = gestureHelper;
    }

    /** The camera's zoom as a factor (1 = no zoom), from the zoom ratios the camera reports in percent. */
    public float getZoomFactor() {
        try {
            if (camera != null) {
                PfCamera.Parameters parameters = camera.getParameters();
                if (parameters.isZoomSupported()) {
                    return parameters.getZoomRatios().get(parameters.getZoom()) / 100f;
                }
            } else if (legacyCamera != null) {
                Camera.Parameters parameters = legacyCamera.getParameters();
                if (parameters.isZoomSupported()) {
                    return parameters.getZoomRatios().get(parameters.getZoom()) / 100f;
                }
            }
        } catch (RuntimeException e) {
            Log.warn(TAG, "getZoomFactor", e);
        }
        return 1f;
    }

    /** Sets the camera's exposure compensation, kept within the range the camera reports. */
    public class ExposureCtrl {
        public void setLevel(int level) {
            ValueRange range = getSeekRange();
            int value = Math.max(range.getMin(), Math.min(range.getMax(), level));
            try {
                if (camera != null) {
                    PfCamera.Parameters parameters = camera.getParameters();
                    parameters.setExposureCompensation(value);
                    camera.setParameters(parameters);
                } else if (legacyCamera != null) {
                    Camera.Parameters parameters = legacyCamera.getParameters();
                    parameters.setExposureCompensation(value);
                    legacyCamera.setParameters(parameters);
                }
            } catch (RuntimeException e) {
                Log.warn(TAG, "setExposureCompensation", e);
            }
        }
    }

    public ExposureCtrl getExposureCtrl() {
        return exposureCtrl;
    }

    /** The exposure compensation steps of the open camera (0..0 without one). */
    public ValueRange getSeekRange() {
        try {
            if (camera != null) {
                PfCamera.Parameters parameters = camera.getParameters();
                return new ValueRange(parameters.getMinExposureCompensation(), parameters.getMaxExposureCompensation(), parameters.getExposureCompensation());
            } else if (legacyCamera != null) {
                Camera.Parameters parameters = legacyCamera.getParameters();
                return new ValueRange(parameters.getMinExposureCompensation(), parameters.getMaxExposureCompensation(), parameters.getExposureCompensation());
            }
        } catch (RuntimeException e) {
            Log.warn(TAG, "getSeekRange", e);
        }
        return new ValueRange(0, 0, 0);
    }

    /** Logs the preview's set-up; false when there is no camera or preview size to log. */
    public boolean logPreviewInfo() {
        if ((camera == null && legacyCamera == null) || previewWidth <= 0 || previewHeight <= 0) {
            return false;
        }
        Log.info(TAG, "camera " + cameraId + " (" + cameraLibrary + "), preview " + previewWidth + "x" + previewHeight + ", mirrored " + mirrored + ", scale " + scaleType);
        return true;
    }

    /* Settings the screens switch */

    public void setFrameInfoListener(@Nullable FrameInfoListener listener, boolean enabled) {
        frameInfoListener = enabled ? listener : null;
    }

    public void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public void setDebugMode(boolean enabled) {
        setDebugEnabled(enabled);
    }

    public void setDebugOptions(boolean first, boolean second, boolean third, boolean fourth) {
        debugOptions[0] = first;
        debugOptions[1] = second;
        debugOptions[2] = third;
        debugOptions[3] = fourth;
    }

    public void setDetectMode(int detectMode) {
        this.detectMode = detectMode;
    }

    public void setFaceTrackingMode(int mode) {
        faceTrackingMode = mode;
    }

    public void setPreviewOptionEnabled(boolean enabled) {
        previewOptionEnabled = enabled;
    }

    public void setAutoCaptureEnabled(boolean enabled) {
        autoCaptureEnabled = enabled;
    }

    public void setFinishing(boolean finishing) {
        this.finishing = finishing;
    }

    /** The preview's state as the camera screens report it (1 = the first frame has come). */
    public void setPreviewState(int state) {
        previewState = state;
    }

    public void setCameraState(int state) {
        setPreviewState(state);
    }

    public void onCameraReady() {
        processingStopped = false;
    }

    /** Switches the engine's features: makeup, skin care, shade analysis and beauty. */
    public void setFeatures(boolean makeup, boolean skinCare, boolean shadeAnalysis, boolean beauty) {
        features[0] = makeup;
        features[1] = skinCare;
        features[2] = shadeAnalysis;
        features[3] = beauty;
    }

    public void setEffectFlags(boolean makeup, boolean skinCare, boolean shadeAnalysis, boolean beauty) {
        setFeatures(makeup, skinCare, shadeAnalysis, beauty);
    }

    public void setSkinCareMode(boolean enabled) {
        skinCareMode = enabled;
    }

    public void setSelraTiaMode(boolean enabled) {
        selraTiaMode = enabled;
    }

    /** The shade finder's analysis mode (the engine's; engine stand-in: only kept). */
    public void setSelraTiaMode(com.torletro.youcammakeup.jniproxy.SelraTiaMode mode) {
        selraTiaAnalysisMode = mode;
    }

    /** Switches the shade finder's analysis (the shade analysis feature) on or off. */
    public void enableSelraTia(boolean enabled) {
        features[2] = enabled;
    }

    /** Whether the engine tracks a face, as it changes: engine stand-in, it tracks none and tells nothing. */
    public io.reactivex.Observable<Boolean> getFaceDetectedObservable() {
        return io.reactivex.Observable.never();
    }

    public void setBeautyEnabled(boolean enabled) {
        beautyEnabled = enabled;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    public void setSkinSmoothLevel(int level) {
        skinSmoothLevel = level;
    }

    /** ApplyEffectCtrl's smoothing step hands its intensity here (LiveMakeupRenderer's name for it). */
    public void setDisplayRotation(int intensity) {
        setSkinSmoothLevel(intensity);
    }

    /** The background the live preview puts behind the face (null: none). */
    public void applyConfig(@Nullable BackgroundConfig config) {
        backgroundConfig = config;
        requestRender();
    }

    @Nullable
    public BackgroundConfig getBackgroundConfig() {
        return backgroundConfig;
    }

    public void setAnalysisInterval(int intervalMs) {
        analysisIntervalMs = intervalMs;
    }

    public void setPreviewSmoothingEnabled(boolean enabled) {
        previewSmoothingEnabled = enabled;
    }

    public void setMakeupSetting(@Nullable Object setting) {
        makeupSetting = setting;
    }

    /* Listeners the engine reports to (the engine stand-in computes no analysis, so these only are kept) */

    public void setListener(@Nullable Object listener) {
        this.listener = listener;
    }

    public void setSkinCareListener(@Nullable Object listener) {
        skinCareListener = listener;
    }

    public void setShadeAnalysisListener(@Nullable Object listener) {
        shadeAnalysisListener = listener;
    }

    public void setMakeupResultListener(@Nullable Object listener) {
        makeupResultListener = listener;
    }

    public void setProcessCallback(@Nullable ProcessCallback callback) {
        processCallback = callback;
    }

    /** The depth of the preview surface the camera settings choose (CameraCtrl sets the stored value). */
    private volatile int surfaceDepth;

    public void setSurfaceDepth(int depth) {
        surfaceDepth = depth;
    }

    public void addCallback(Object callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(Object callback) {
        callbacks.remove(callback);
    }

    public boolean hasBeautyFilter() {
        return beautyFilter != null;
    }

    @Nullable
    public ToggleShaderFilter getBeautyFilter() {
        return beautyFilter;
    }

    @Nullable
    public ToggleShaderFilter getPostFilter() {
        return postFilter;
    }

    /** Keeps the sticker template the live preview draws and tells the screen its session is ready. */
    public ListenableFuture<FunStickerTemplate> loadTemplate(FunStickerTemplate template) {
        stickerTemplate = template != null ? template : FunStickerTemplate.EMPTY;
        for (Object callback : callbacks) {
            if (callback instanceof StickerCallback) {
                ((StickerCallback) callback).onSessionReady(stickerTemplate);
            }
        }
        return Futures.immediateFuture(stickerTemplate);
    }

    public FunStickerTemplate getStickerTemplate() {
        return stickerTemplate;
    }

    /* Rendering */

    public void startRendering() {
        renderEnabled = true;
        processingStopped = false;
    }

    public void stopRendering() {
        renderEnabled = false;
    }

    public void pauseRendering() {
        stopRendering();
    }

    public void setRenderEnabled(boolean enabled) {
        renderEnabled = enabled;
    }

    public void setForceRender(boolean force) {
        forceRender = force;
    }

    /** Frames that come while processing is stopped are handed back untouched. */
    public void stopProcessing() {
        processingStopped = true;
    }

    public void pauseProcessing() {
        stopProcessing();
    }

    public void onPause() {
        setPaused(true);
    }

    public void pause() {
        onPause();
    }

    public void onResume() {
        setPaused(false);
        processingStopped = false;
    }

    public void resume() {
        onResume();
    }

    /** Drops what the preview showed: the last frame and the sticker. */
    public void reset() {
        lastFrame = null;
        stickerTemplate = FunStickerTemplate.EMPTY;
    }

    public void resetPreview() {
        lastFrame = null;
        requestRender();
    }

    public void resetFilter() {
        reset();
    }

    /** Ends the engine session of this screen: its frame and tracking state. */
    public void clearSession() {
        lastFrame = null;
    }

    private void requestRender() {
        if (owner != null && owner.getCameraView() != null && (renderEnabled || forceRender)) {
            owner.getCameraView().requestRender();
        }
    }

    /**
     * Hands one camera frame to the live engine under the sync object, passes it on to the camera
     * view's renderer (the engine stand-in draws no makeup), tells the frame's process listener it
     * was processed, runs the process callback, reports the processing time and gives the frame's
     * bytes back. Frames are skipped (given back) while the preview is paused or processing is
     * stopped; with the live makeup off, a frame still goes to the renderer, only the engine's
     * makeup step is left out.
     */
    public void processFrame(PreviewFrameData frame) {
        if (frame == null || frame.data == null) {
            return;
        }
        if (!isPaused() && !processingStopped) {
            long start = System.nanoTime();
            BaseVenusLive engine = getVenusLive();
            synchronized (syncObject) {
                PreviewFrameData previous = lastFrame;
                lastFrame = copyFrame(frame, previous != null ? previous.data : null);
                BeautyFilter.ProcessListener<BeautyFilter.Beautifier> processListener = frame.processListener;
                if (processListener != null) {
                    processListener.onBeforeProcess(getFilter());
                }
                if (liveMakeupEnabled) {
                    engine.getLock().lock();
                    try {
                        engine.processFrame(0, ByteBuffer.wrap(frame.data), frame.width, frame.height, new IntHolder(), new IntHolder(), new IntHolder());
                    } finally {
                        engine.getLock().unlock();
                    }
                }
                passToRenderer(frame.data, frame.width, frame.height, frame.timestampUs);
                if (processListener != null) {
                    processListener.onAfterProcess(getFilter());
                }
                if (processCallback != null) {
                    processCallback.onProcess();
                }
            }
            FrameInfoListener infoListener = frameInfoListener;
            if (infoListener != null) {
                infoListener.onProcessingTime((System.nanoTime() - start) / 1000000L);
            }
            if (frame.renderEnabled) {
                requestRender();
            }
        }
        if (frame.frameCallback != null) {
            frame.frameCallback.onFrameProcessed(frame.data);
        }
    }

    public void pushFrame(PreviewFrameData frame) {
        processFrame(frame);
    }

    /** The frame's size, time and bytes, copied into {@code buffer} when it has the frame's length. */
    private static PreviewFrameData copyFrame(PreviewFrameData frame, @Nullable byte[] buffer) {
        PreviewFrameData copy = new PreviewFrameData();
        copy.data = buffer != null && buffer.length == frame.data.length ? buffer : new byte[frame.data.length];
        System.arraycopy(frame.data, 0, copy.data, 0, frame.data.length);
        copy.width = frame.width;
        copy.height = frame.height;
        copy.timestampUs = frame.timestampUs;
        return copy;
    }

    /* Capture */

    /**
     * Takes the picture of {@code frame} (or of the last frame the engine had): onStart, then, off
     * the camera thread, the frame is turned into a bitmap (onImageReady) and given in a
     * {@link CaptureResult} (onResult). The engine stand-in draws no makeup, so the effect image is
     * the frame as taken. Without a frame (or one that can't be decoded) onCaptureFailed is told.
     */
    public void capture(@Nullable CameraFeatureFlags flags, @Nullable final PreviewFrameData frame, final CaptureCallback callback) {
        capture(frame, callback, mirrored);
    }

    private void capture(@Nullable final PreviewFrameData frame, final CaptureCallback callback, final boolean mirror) {
        final PreviewFrameData source;
        if (frame != null) {
            source = frame;
        } else {
            synchronized (syncObject) {
                PreviewFrameData last = lastFrame;
                source = last != null && last.data != null ? copyFrame(last, null) : null;
            }
        }
        callback.onStart();
        if (source == null || source.data == null) {
            Log.warn(TAG, "capture: no camera frame");
            callback.onCaptureFailed(new IllegalStateException("No camera frame to capture"));
            return;
        }
        captureExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = toBitmap(source, mirror);
                if (bitmap == null) {
                    Log.warn(TAG, "capture: the frame could not be decoded");
                    callback.onCaptureFailed(new IllegalStateException("The camera frame could not be decoded"));
                    return;
                }
                callback.onImageReady();
                CaptureResult result = new CaptureResult();
                result.originalImage = bitmap;
                result.effectImage = bitmap;
                result.makeupResultImage = bitmap;
                result.image = bitmap;
                result.captureData = new ImageBufferWrapper(bitmap);
                result.faces = VenusHelper.getInstance().detectFaces(result.captureData, UIImageOrientation.ImageRotate0);
                callback.onResult(result);
            }
        });
    }

    public void capture(CaptureCallback callback) {
        capture(null, null, callback);
    }

    public void capture(CaptureCallback callback, @Nullable CameraFeatureFlags flags) {
        capture(flags, null, callback);
    }

    public void takePicture(CaptureCallback callback) {
        capture(callback);
    }

    /** A picture of the last frame, mirrored when it comes from the front camera and {@code flipFront} is on. */
    public void takePicture(CaptureCallback callback, boolean backFacing, boolean flipFront) {
        capture(null, callback, !backFacing && flipFront);
    }

    /**
     * The NV21 frame as a bitmap (BT.601 video range, the engine stand-in's conversion), mirrored
     * for a mirrored (front) preview; null when the bytes don't hold a whole frame.
     */
    @Nullable
    static Bitmap toBitmap(PreviewFrameData frame, boolean mirror) {
        int width = frame.width;
        int height = frame.height;
        if (width <= 0 || height <= 0 || frame.data.length < width * height * 3 / 2) {
            return null;
        }
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            int uvRow = width * height + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                int luma = 298 * Math.max(0, (frame.data[y * width + x] & 0xff) - 16);
                int v = (frame.data[uvRow + (x & ~1)] & 0xff) - 128;
                int u = (frame.data[uvRow + (x & ~1) + 1] & 0xff) - 128;
                int r = Math.max(0, Math.min(255, (luma + 409 * v + 128) >> 8));
                int g = Math.max(0, Math.min(255, (luma - 100 * u - 208 * v + 128) >> 8));
                int b = Math.max(0, Math.min(255, (luma + 516 * u + 128) >> 8));
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        if (!mirror) {
            return bitmap;
        }
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.preScale(-1, 1);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
    }

    /* Release */

    /**
     * Lets go of the engine (its reference count falls, the model is released with the last one),
     * forgets the camera and tells the screen's listeners that the camera is gone.
     */
    public void release() {
        BaseVenusLive engine;
        synchronized (syncObject) {
            engine = venusLive;
            venusLive = null;
        }
        if (engine != null) {
            engine.releaseReference();
        }
        detachCamera();
        for (Object callback : callbacks) {
            if (callback instanceof CameraStateListener) {
                ((CameraStateListener) callback).onDestroyCamera();
            }
        }
    }

    public void onDestroy() {
        release();
        captureExecutor.shutdown();
    }

    public void destroy() {
        onDestroy();
    }

    public void releaseSkinCare() {
        skinCareMode = false;
        skinCareListener = null;
    }

    /** The 3D earring pass: renderer stand-in, nothing is drawn; the caller's completion still runs. */
    @Override
    public void renderWithEarrings(List<CameraConstants.FaceDetectionResult> fdResults,
            List<CameraConstants.FaceDetectionResult> fdResults3d, List<Integer> faceIds, List<Integer> earObjectIds,
            List<Float> earObjectFaceAngles, List<List<EarringObjectSettings>> earringObjectSettings,
            List<Integer> earChainIds, List<List<EarringChainSettings>> earringChainSettings,
            List<List<EarringJointSettings>> earringJointSettings, List<Float> earChainSpeeds,
            List<Float> earChainMaxAngles, List<List<EarringConvexColliders>> convexCollidersList, Runnable completion) {
        completion.run();
    }

    /** This preview's effect applier, made on first use, for as many faces as the engine tracks. */
    @Nullable
    private ApplyEffectCtrl applyEffectCtrl;

    public synchronized ApplyEffectCtrl getApplyEffectCtrl() {
        if (applyEffectCtrl == null) {
            applyEffectCtrl = new ApplyEffectCtrl(this, getMaxFaceCount(), fragmentManager);
        }
        return applyEffectCtrl;
    }
}
