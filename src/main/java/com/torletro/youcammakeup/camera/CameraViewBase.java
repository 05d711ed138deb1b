package com.torletro.youcammakeup.camera;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.video.VideoFrameFilter;

import com.torletro.youcammakeup.debug.DebugUtils;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.utility.AspectRatio;
import com.pf.pfcamera.PfCameraFactory;
import com.pf.ymk.template.FunStickerTemplate;

import java.util.concurrent.locks.ReentrantLock;

import w.BarrierView;
import w.Size2;

/**
 * Base class for live camera preview views.
 */
public abstract class CameraViewBase implements SurfaceHolder.Callback, LiveCamController, LiveCategorySource, HeightChangeListener {
    /**
     * Fair, so waiting threads take the lock in arrival order.
     */
    public final ReentrantLock lock = new ReentrantLock(/* fair */true);

    /* ----- Lifecyle ----- BEGIN */

    /** The screen's create step: CameraActivity runs it once it has built the controller. */
    public void onCreate() {
    }

    public void onDestroyCamera() {
    }

    public void onResumeCamera() {
    }

    public void onPauseCamera() {

    }

    public void onStopCamera() {

    }

    // Returns this view's fair lock.
    public ReentrantLock getLock() {
        return lock;
    }

    @Nullable
    // Returns null; subclasses may provide a preview frame filter.
    public VideoFrameFilter getPreviewOverlay() {
        return null;
    }

    // Called on camera ready.
    public void onCameraReady() {
    }

    public void onSurfaceCreated() {
    }

    public void onSurfaceDestroyed() {
    }

    /* ----- Lifecycle ----- END */

    /* ----- Event callback ----- BEGIN */

    public static Rect getPreviewPadding(int viewHeight, int viewWidth, int previewWidth) {
        // Worked example with view 1000 high, 400 wide, preview 300: remaining 700, so top 300 and
        // bottom 300. With width 800, width exceeds remaining, so top 0 and bottom 200.
        float top = previewWidth;
        int remainingHeight = viewHeight - previewWidth;
        float bottom = remainingHeight - viewWidth;
        if (viewWidth > remainingHeight) {
            bottom = viewHeight - viewWidth;
            top = 0.0F;
        } else if (viewWidth < remainingHeight / 2) {
            top = viewHeight / 2.0F - viewWidth / 2.0F;
            bottom = top;
        }
        return new Rect(0, (int) top, 0, (int) bottom);
    }

    public static Rect getPreviewCropRect(int videoWidth, int videoHeight, int viewWidth, int viewHeight, int top_height, int bottom_height) {
        int top = 0;
        int bottom = 0;
        int left_right_crop = 0;
        int right_crop = 0;
        if(top_height >= bottom_height) {
            top = top_height - bottom_height;
            bottom = viewHeight - top_height;
        } else if(viewHeight >= bottom_height){
            bottom = viewHeight - bottom_height;
        } else {
            // Reached only when the view is shorter than the bottom bar; the scaled video width is
            // cropped from both sides, with any odd pixel on the right.
            int crop = viewWidth - ((videoWidth * viewHeight) / videoHeight);
            left_right_crop = crop / 2;
            right_crop = crop - left_right_crop;
        }
        // Ratio is height over width here, so this applies to portrait-oriented 16:9 frames within
        // 0.1.
        if (Math.abs((float)videoHeight / (float)videoWidth - 16.0f / 9.0f) <= 0.1 && left_right_crop > 0) {
            // Near 16:9 video: crop top and bottom equally instead of the sides.
            top = ((viewHeight - ((viewHeight * viewWidth) / (viewWidth - (2 * left_right_crop)))) / 2);
            bottom = top;
            left_right_crop = 0;
            right_crop = 0;
        }
        return new Rect(left_right_crop, top, right_crop, bottom);
    }

    public static Rect getCropRect(final int videoWidth, final int videoHeight, final int viewWidth, final int viewHeight, final int top_height) {

        float videoRatio = (float)videoWidth / (float)videoHeight;
        float viewRatio = (float) viewWidth / (float) viewHeight;
        int bottom = 0;
        int top = 0;

        // video horizontal, view portrait => crop bottom
        if (videoRatio > 1.0f && viewRatio < 1.0f) {
            // crop to view width and apply new height
            int videoRealHeight = Math.round(viewWidth * ((float) videoHeight / (float) videoWidth));
            int viewShiftHeight = viewHeight - top_height;
            top = top_height;
            bottom = viewShiftHeight - videoRealHeight;
            // A video under half the space below the top bar is centred vertically instead.
            if(videoRealHeight < viewShiftHeight / 2) {
                // too short change bottom/top to be same height/2
                top = (viewHeight / 2) - (videoRealHeight / 2);
                bottom = top;
            }
        }
        else {
            // Preview height is derived from the view width using the 16:9 ratio.
            int previewHeight = (int)(viewWidth * AspectRatio.RATIO_16_TO_9.getRatio());

            if (viewRatio < videoRatio) {
                // add top_height bar
                top = top_height;

                bottom = viewHeight - top - previewHeight;
            }
            else {
                bottom = viewHeight - previewHeight;
            }
        }
        return new Rect(0, top, 0, bottom);
    }


    public static PfCameraFactory.CameraLibrary getCameraLibrary() {
        if (DebugUtils.Companion.isDebugEnabled()) {
            return PfCameraFactory.CameraLibrary.CAMERA_VIDEO_SOURCE;
        }
        int value = TestConfigHelper.getInstance().getCameraLibrary();

        PfCameraFactory.CameraLibrary[] values = PfCameraFactory.CameraLibrary.values();
        // An out-of-range config value falls back to Camera1.
        if (value >= 0 && value < values.length) {
            return values[value];
        } else {
            return PfCameraFactory.CameraLibrary.CAMERA_1;
        }
    }

    public static String getCameraLibraryName() {
        switch (getCameraLibrary()) {
            case CAMERA_2:
                return "Camera2";

            case CAMERA_VIDEO_SOURCE:
                return "CameraVideoSource";

            default:
                return "Camera1";
        }
    }

    /**
     * Returns a rectangle inside targetWidth x targetHeight, centered along the cropped axis,
     * whose cropped dimension is aligned down to a multiple of 16.
     */
    public static @NonNull Rect getCenteredRect(final int targetWidth, final int targetHeight, final float previewRounding, final float ratio) {
        // When r is at least 1 the height is cropped, otherwise the width, each aligned down to a
        // multiple of 16.
        float r = previewRounding / ratio;
        int width, height, x, y;
        if (r >= 1.0f) {
            height = alignDown16((int) (targetWidth * ratio));
            y = evenAlign((targetHeight - height) / 2, 1);
            width = targetWidth;
            x = 0;
        }
        else {
            width = alignDown16((int) (targetHeight / ratio));
            x = evenAlign((targetWidth - width) / 2, 1);
            height = targetHeight;
            y = 0;
        }

        return new Rect(x, y, x + width, y + height);
    }

    public static int evenAlign(int src, int target) {
        // Adds target only to odd values; with target 1, 7 becomes 8 and 8 stays 8.
        return src % 2 != 0 ? src + target : src;
    }

    // align down
    public static Size2 fit16To9(int targetWidth, int targetHeight) {
        return fitAspectRatio(AspectRatio.RATIO_16_TO_9, targetWidth, targetHeight);
    }

    public static Size2 fit4To3(int targetWidth, int targetHeight) {
        return fitAspectRatio(AspectRatio.RATIO_4_TO_3, targetWidth, targetHeight);
    }

    public static Size2 fitAspectRatio(AspectRatio aspectRatio, int targetWidth, int targetHeight) {
        int width;
        int height;
        float r = (float) targetWidth / (float) targetHeight;
        // A target wider than the ratio keeps its height, otherwise its width; the derived side is
        // then aligned down to 16.
        if ( r > aspectRatio.getRatio()) {
            height = targetHeight;
            width = alignDown16((int) (height * aspectRatio.getRatio()));
        } else {
            width = targetWidth;
            height = alignDown16((int) (width * AspectRatio.opposite(aspectRatio).getRatio()));
        }
        return new Size2(width, height);
    }

    public static int alignDown16(int targetSize) {
        // Example: 1090 leaves remainder 2 and gives 1088. Negative input keeps its sign in Java's
        // remainder.
        int retainders = targetSize % 16;
        return targetSize - retainders;
    }

    public void onConfigChanged(final Configuration newConfig) {
    }

    // Returns true if camera supports zoom.
    public boolean isZoomSupported() {
        return false;
    }

    // Returns true if the camera's required permissions are held (CameraCtrl's override; the screen resumes the
    // camera only then).
    public boolean hasRequiredPermissions() {
        return false;
    }

    // Returns true if the panels are drawn fully transparent over the preview (no screen sets it).
    public boolean isTransparentMode() {
        return false;
    }

    // Loads the saved or cloud benchmark result on resume (CameraCtrl's override).
    public void loadBenchmarkResult() {
    }

    public boolean onKeyDownHandled(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUpHandled(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Called when the device height changes.
     */
    @Override
    public void onHeightChanged(float deviceHeight){

    }

    // Called when a new picture is about to be captured.
    public void onCaptureStarted() {

    }

    // Called when a picture is captured.
    public void onCaptureFinished() {
    }

    // Returns true if camera is about to take picture.
    public boolean isCapturing() {
        return false;
    }

    public void onPreviewStarted() {
    }

    @MainThread
    public void onPreviewFrame() {
    }

    @Override
    public void onCameraClosed() {
    }

    public void onFocusLost() {
    }

    public void onAutoFocusStart() {

    }

    public void onBarrierChanged(View view, BarrierView.OnBarrierTouchListener listener) {
    }

    /**
     * Loads the specific sticker asynchronously.
     * @param sticker The sticker that contains the resource path.
     * @return A ListenableFuture which contains a sticker template on complete.
     */
    public ListenableFuture<FunStickerTemplate> loadStickerTemplate(@NonNull FunStickerTemplate sticker) {
        return Futures.immediateFailedFuture(new UnsupportedOperationException());
    }

    /**
     * Applies the specific sticker.
     * @param sticker A sticker template that is loaded by {@link #loadStickerTemplate(FunStickerTemplate)}.
     * @return A ListenableFuture which contains the applied sticker template on complete (CameraCtrl's form).
     */
    public ListenableFuture<FunStickerTemplate> applyStickerTemplate(@NonNull FunStickerTemplate sticker) {
        return Futures.immediateFailedFuture(new UnsupportedOperationException());
    }

    /** The camera's render module: this view, whose render settings hold the lightweight switch. */
    public CameraViewBase getCameraModule() {
        return this;
    }

    public RenderSettings getRenderSettings() {
        return RenderSettings.INSTANCE;
    }

    /**
     * The live camera's render settings. Lightweight rendering is the camera's low-quality mode
     * (CameraCapabilityHelper), the flag the camera reads for its performance hint.
     */
    public static final class RenderSettings {
        static final RenderSettings INSTANCE = new RenderSettings();

        /** The second flag (true at both callers) changes nothing here. */
        public void setLightweightMode(boolean lightweight, boolean secondFlag) {
            CameraCapabilityHelper.lowQualityMode = lightweight;
        }
    }

    /** The effect controller of this camera's live makeup. */
    public ApplyEffectCtrl getApplyEffectCtrl() {
        return getCameraController().getApplyCtrl();
    }

    public ApplyEffectCtrl getEffectCtrl() {
        return getApplyEffectCtrl();
    }

    /** True while the camera screen works on something that must not be interrupted. */
    public abstract boolean isBusy();

    /** Whether the purchase preview is showing over the camera: the base shows none. */
    public boolean isIapPreviewShown() {
        return false;
    }

    /* ----- Event callback ----- END */
}
