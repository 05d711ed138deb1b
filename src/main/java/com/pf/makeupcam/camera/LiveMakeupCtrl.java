package com.pf.makeupcam.camera;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.WindowManager;

import com.pf.ymk.template.FunStickerTemplate;
import com.torletro.youcammakeup.jniproxy.CUIVenusLive;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The live makeup controller of the camera.
 */
public class LiveMakeupCtrl {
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
        /** Told when the engine is done with the frame, so its buffer can be reused. */
        public FrameCallback frameCallback;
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
    }

    /** A capture with the picture to keep ({@code image}). */
    public static class CaptureResult extends CaptureResult2 {
        public Bitmap image;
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
    }

    /** Hears the steps of a capture; each step is optional. */
    public interface CaptureCallback {
        default void onStart() {
        }

        default void onImageReady() {
        }

        default void onResult(CaptureResult result) {
        }

        default void onImageSaved(CaptureResult2 result) {
        }
    }

    /* ----- The camera screen's hooks (CameraCtrl implements them) ----- */

    public interface LiveCameraHost {
        void onCreate();

        void onDestroy();

        boolean onBackPressed();

        void onConfigurationChanged(Configuration configuration);

        boolean onKeyDown(int keyCode, KeyEvent event);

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

    /** Takes the capture lock when it is in the expected state; true when taken. */
    public static boolean compareAndSetCaptureLock(boolean expect, boolean update) {
        return captureLock.compareAndSet(expect, update);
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

    public static boolean isReadyForCapture(boolean expect, boolean update) {
        return compareAndSetCaptureLock(expect, update);
    }

    public static boolean canSwitchCamera(boolean expect, boolean update) {
        return compareAndSetCaptureLock(expect, update);
    }

    public static boolean canChangeCamera(boolean expect, boolean update) {
        return compareAndSetCaptureLock(expect, update);
    }

    public static boolean tryAcquireUiLock(boolean expect, boolean update) {
        return compareAndSetCaptureLock(expect, update);
    }

    public static boolean tryAcquireRecording(boolean expect, boolean update) {
        return compareAndSetCaptureLock(expect, update);
    }

    public static void setCaptureLocked(boolean locked) {
        setCaptureLock(locked);
    }

    public static void setCapturing(boolean capturing) {
        setCaptureLock(capturing);
    }

    public static void setCaptureInProgress(boolean inProgress) {
        setCaptureLock(inProgress);
    }

    public static void setCapturePending(boolean pending) {
        setCaptureLock(pending);
    }

    public static void setSavingImage(boolean saving) {
        setCaptureLock(saving);
    }

    public static void releaseUiLock(boolean locked) {
        setCaptureLock(locked);
    }

    public static void releaseRecording(boolean locked) {
        setCaptureLock(locked);
    }

    public static void resetCapture() {
        setCaptureLock(false);
    }

    public static boolean isUiLocked() {
        return isBusy();
    }

    public static boolean isEffectBusy() {
        return isBusy();
    }

    public static boolean isProcessing() {
        return isBusy();
    }

    public static boolean isEffectApplying() {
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

    public static void setAutoFocusMoving(boolean moving) {
        setFocusMoving(moving);
    }

    public static void setFocusing(boolean focusing) {
        setFocusMoving(focusing);
    }

    public static void setLiveMakeupEnabled(boolean enabled) {
        liveMakeupEnabled = enabled;
    }

    public static void setEnabled(boolean enabled) {
        setLiveMakeupEnabled(enabled);
    }

    /* ----- Faces ----- */

    public static int getMaxFaceCount() {
        return CUIVenusLive.getMaxFaceCount();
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
}
