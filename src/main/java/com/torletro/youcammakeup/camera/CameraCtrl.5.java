package com.torletro.youcammakeup.camera;

import android.animation.Animator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.abtest.ABTestController;
import com.torletro.youcammakeup.activity.GpuBenchmarkActivity;
import com.torletro.youcammakeup.camera.panel.RetouchHelper;
import com.torletro.youcammakeup.clflurry.EventHelper;
import com.torletro.youcammakeup.clflurry.ModeChangeChecker;
import com.torletro.youcammakeup.clflurry.SessionBaseEvent;
import com.torletro.youcammakeup.clflurry.YMKLiveCamEvent;
import com.torletro.youcammakeup.kernelctrl.BeautifierManager;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.unit.ExclusiveModeUnit;
import com.torletro.youcammakeup.utility.DeviceInfo;
import com.torletro.youcammakeup.utility.LocationPermissionHelper;
import com.torletro.youcammakeup.utility.PerformanceHelper;
import com.torletro.youcammakeup.widgetpool.dialogs.CustomToast;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.android.DeviceUtils;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.FeatureConfig;
import com.pf.makeupcam.camera.FeatureConfigs;
import com.pf.makeupcam.camera.FocusAreaView;
import com.pf.makeupcam.camera.GPUImageCameraView;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.makeupcam.camera.MakeupCameraCtrl;
import com.pf.makeupcam.camera.PreviewRenderer;
import com.pf.makeupcam.utility.AspectRatio;
import com.pf.makeupcam.utility.CameraUtils;
import com.pf.makeupcam.utility.LiveMakeupBenchmark;
import com.pf.pfcamera.PfCamera;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.template.FunStickerTemplate;

import async.Dispatcher;
import async.ErrorHandler;

import io.reactivex.subjects.PublishSubject;
import java.util.List;
import java.util.Set;

import disposal.Disposable;

import ui.Dimension;
import w.dialogs.AlertDialog;

import app.preferences.AppSettings;
import app.state.BeautifierCommitHelper;
import app.multilayer.ActivityHost;
import live.fragment.MakeupStateFactory;
import reactive.Completable;
import schedule.MainScheduler;
import functional.Consumer;
import device.DeviceCheck;

/**
 * Camera screen controller: owns the camera handle, the preview renderer and the tab and panel
 * state. It also listens for live makeup state changes and readiness.
 */
public class CameraCtrl extends CameraViewBase implements LiveMakeupCtrl.LiveStateListener, LiveMakeupCtrl.ReadyListener {
    public PfCamera camera;
    public PreviewRenderer cameraGestureHelper;
    public String cameraId;
    public boolean cameraRestartPending;
    // when true, the preview size from the test config is not applied
    public boolean autoModeActive;
    public View cameraArea;
    public boolean isDialogShowing;
    public View overlayView;
    public boolean isBusy;
    public ImageView cameraFacingButton;
    public View cameraShotButton;
    public ImageView cameraToggleButton;
    public int applyingEffectCount;
    public FocusAreaView focusArea;
    public Animator flashAnimator;
    public CameraZoomView zoomView;
    public View bottomBarView;
    public String appScheme;
    public AlertDialog activeDialog;
    public String actionHost;
    public boolean isDefaultSize;
    public LiveMakeupBenchmark.PreviewConfig benchmarkResult;
    public boolean flashSupported;
    public Display display;
    public boolean cameraReady;
    public View previewContainer;
    public boolean hasEditChanges;
    public volatile boolean focusLocked;
    /**
     * The "smoothing" flag is true whenever the stored camera timer value is nonzero. Only the
     * value read at construction counts until reloadLiveSettings passes it to the renderer as the
     * mirror setting.
     */
    public boolean isSmoothingEnabled = (PreferenceHelper.readCameraTimerValue() != 0);
    public boolean isUsingLook = AppSettings.isUsingLook();
    public boolean cameraEnabled = true;
    public LiveCategoryCtrl.TabCategory currentTab;
    public LiveCategoryCtrl.LiveCategory currentCategory;
    public final CustomToast.ToastPresenter panelListener;
    public final ConditionalGuards.Condition activityCondition;
    public final AutoFocusRetryHelper focusHelper;
    public final Runnable delayedHideRunnable;
    public final PublishSubject<Object> eventSubject2;
    public Disposable loadingSubscription;
    public final DialogInterface.OnDismissListener dismissListener;
    public PreviewType previewType;
    public volatile boolean isVideoMode;
    public final CustomToast.ToastPresenter dialogCtrl;
    public final View.OnClickListener clickListener;
    public final Set<LiveCategoryCtrl.TabCategory> allowedTabs;
    public final Set<LiveCategoryCtrl.LiveCategory> allowedCategories;
    public final CompoundButton.OnCheckedChangeListener autoChangeListener;
    public final Runnable hideRunnable;
    public final Runnable dismissRunnable;
    public final FragmentActivity activity;
    public final ActivityHost disposables;
    public final GPUImageCameraView cameraView;
    public final Handler handler;
    public final LiveCategoryCtrl categoryCtrl;
    public final CameraTaskRunner cameraAccess;
    public final MakeupCameraCtrl makeupCtrl;

    public enum PanelDisplayStatus {
        OPEN,
        CLOSE,
        NONE;

        /**
         * Each call builds a new array, so callers may modify the result without touching the enum
         * constants.
         */
        public static PanelDisplayStatus[] getAllStatuses() {
            return new PanelDisplayStatus[]{OPEN, CLOSE, NONE};
        }
    }

    public static boolean isPhotoMakeupCam() {
        // True only when the tracked camera type is photo makeup and a session start time has been
        // recorded. A start time of zero or less means no session is active.
        return (EventHelper.getCamType() == EventHelper.CamType.PHOTO_MAKEUP) && (SessionBaseEvent.getStartTime() > 0);
    }

    /**
     * Maps a sticker action hint to its localized prompt. A null hint, or any hint other than
     * mouth-open or blink, yields null.
     */
    public static String getFunStickerHint(final FunStickerTemplate.ActionHint hint) {
        if (hint != null) {
            switch (hint) {
                case MOUTH_OPEN:
                    return Globals.getAppContext()
                            .getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.fun_sticker_hint_open_your_mouth);
                case BLINK:
                    return Globals.getAppContext()
                            .getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.fun_sticker_hint_blink_your_eye);
                default:
            }
        }
        return null;
    }

    /**
     * Enables the GPS camera setting only when location permission is already granted. It never
     * turns the setting off. Any failure while checking or storing is swallowed, so this call
     * cannot throw.
     */
    public static void restoreSettings() {
        try {
            if (LocationPermissionHelper.hasLocationPermission()) {
                AppSettings.putCameraSettingGps(true);
            }
        } catch (final Throwable ex) {
        }
    }

    public static void runUpdateMakeupState(CameraCtrl ctrl) {
        ctrl.updateMakeupState();
    }

    /**
     * Persists benchmark sizes and frame rates before recomputing low-quality mode, because that
     * recomputation reads the stored values.
     */
    public static void applyBenchmarkResult(final GpuBenchmarkActivity.BenchmarkConfig config) {
        AppSettings.BenchmarkSettings.saveBenchmarkResult(config.size, config.fps, config.videoFps);
        AppSettings.BenchmarkSettings.saveEstimateFpsFront(config.estimateFpsFront);
        AppSettings.BenchmarkSettings.saveEstimateFpsBack(config.estimateFpsBack);
        CameraCapabilityHelper.updateLowQualityMode();

        // The low-end check runs asynchronously through the scheduler. Once set, low-end mode is
        // never cleared here.
        Globals.scheduler.subscribe(Dispatcher.wrap(new Consumer<Integer>() {
            @Override
            public void accept(Integer androidVersion) {
                // Any one condition is enough to force low-end mode. A benchmark photo rate of 14
                // fps or less counts, for example 14.0 qualifies and 14.5 does not. So does a
                // delivered version value of 2014 or lower.
                if (TestConfigHelper.getInstance().isDisableAnimation() || ABTestController.isLowEndDevice()
                        || DeviceInfo.isFourthDevice() || DeviceInfo.needsMotorolaWorkaround() || config.fps <= 14f
                        || androidVersion.intValue() <= 2014) {
                    DeviceCheck.setLowEndMode(true);
                }
            }
        }));
    }

    public static ListenableFuture runReloadMakeup(CameraCtrl ctrl) {
        return ctrl.reloadMakeup();
    }

    /**
     * Only the volume up and volume down keys match. Every other key code returns false.
     */
    public static boolean isRotationCode(final int code) {
        return ((code == KeyEvent.KEYCODE_VOLUME_UP) || (code == KeyEvent.KEYCODE_VOLUME_DOWN));
    }

    /**
     * The renderer's mirror flag is driven by the smoothing flag. The look and auto-flip
     * preferences are re-read before the layout refresh, so the layout sees current values.
     * Auto-flip defaults to true when unset.
     */
    private void reloadLiveSettings() {
        cameraGestureHelper.setMirrored(isSmoothingEnabled);

        isUsingLook = AppSettings.isUsingLook();
        cameraEnabled = PreferenceHelper.readBoolean("AUTO_FLIP_PHOTO", true);
        refreshLayout();
    }

    public static Animator setAnimator(CameraCtrl ctrl, Animator animator) {
        ctrl.flashAnimator = animator;
        return animator;
    }

    // builds a bitmap whose alpha is taken from the red channel of the source
    public static Bitmap toGrayscale(final Bitmap bm) {
        final int w = bm.getWidth();
        final int h = bm.getHeight();
        final Bitmap bwBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        final float[] cm = {
                0, 0, 0, 0, 0,
                0, 0, 0, 0, 0,
                0, 0, 0, 0, 0,
                1, 0, 0, 0, 0
        };
        final Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(cm)));
        final Canvas canvas = new Canvas(bwBitmap);
        // DENSITY_NONE stops the canvas from scaling the drawing by density, so pixels map one to
        // one.
        canvas.setDensity(Bitmap.DENSITY_NONE);
        canvas.drawBitmap(bm, 0, 0, paint);
        return bwBitmap;
    }

    public static Boolean checkModeChanged(MakeupState state) {
        return ModeChangeChecker.hasModeDifferences(state, false);
    }

    public static Runnable getDelayedRunnable(CameraCtrl ctrl) {
        return ctrl.delayedHideRunnable;
    }

    /**
     * Listeners are removed before cancel so that cancelling does not fire end or cancel
     * callbacks. A null animator is ignored.
     */
    public static void cancelAnimator(final Animator animator) {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
    }

    public static void onLookReady(Boolean o) {
        Log.debug("CameraCtrl", "onResume: LiveSettingCtrl.getInstance().getUsingLook() is ready");
    }

    public static void applySmoothIntensity(CameraCtrl ctrl, float intensity) {
        ctrl.sendZoomMessage(intensity);
    }

    public static void onLookError(Throwable error) {
        Log.errorWithThrowable("CameraCtrl", "onResume: LiveSettingCtrl.getInstance().getUsingLook() error", error);
    }

    /**
     * Posts the chosen preview size as a "WxH" string, then fit ratio, bit rate, CPU fps and GPU
     * fps. They go out as handler messages 2 to 6 in that order. For example, a 1280 by 720 size
     * is sent as "1280x720".
     */
    private void sendBenchmarkInfo(LiveMakeupBenchmark.PreviewConfig result) {
        handler.obtainMessage(2, result.size.getWidth() + "x" + result.size.getHeight()).sendToTarget();
        handler.obtainMessage(3, Float.valueOf(result.fitRatio)).sendToTarget();
        handler.obtainMessage(4, Integer.valueOf(result.bitRate)).sendToTarget();
        handler.obtainMessage(5, Float.valueOf(AppSettings.BenchmarkSettings.getGpuBenchmarkCpuFps())).sendToTarget();
        handler.obtainMessage(6, Float.valueOf(AppSettings.BenchmarkSettings.getGpuFps())).sendToTarget();
    }

    public static CameraZoomView getZoomView(CameraCtrl ctrl) {
        return ctrl.zoomView;
    }

    public static void nothing() {

    }

    public static void refreshPanel2(CameraCtrl ctrl) {
        ctrl.scheduleMakeupUpdate();
    }

    public static void onSkinSmoothIntensityError(Throwable error) {
        Log.errorWithThrowable("CameraCtrl", "onSkinSmoothIntensityChange()", error);
    }

    public static void runDialogDismiss(CameraCtrl ctrl, DialogInterface dialog) {
        ctrl.onAlertDismissed(dialog);
    }

    public static AutoFocusRetryHelper getFocusHelper(CameraCtrl ctrl) {
        return ctrl.focusHelper;
    }

    public static boolean isCameraRestartPending(CameraCtrl ctrl) {
        return ctrl.cameraRestartPending;
    }

    public static ConditionalGuards.Condition getActivityCondition(CameraCtrl ctrl) {
        return ctrl.activityCondition;
    }

    /**
     * The callback runs on the handler thread and only while the activity is alive, so a late
     * result after the activity is destroyed is dropped.
     */
    private void postPreviewSizeReady(@NonNull PfCamera.Size size) {
        handler.post(ConditionalGuards.guard(ConditionalGuards.activityAlive(activity), () -> onPreviewSizeReady(size)));
    }

    public static Disposable setLoadingSubscription(CameraCtrl ctrl, Disposable subscription) {
        ctrl.loadingSubscription = subscription;
        return subscription;
    }

    public static PublishSubject getEventSubject(CameraCtrl ctrl) {
        return ctrl.eventSubject2;
    }

    public static void runZoomStateChanged(CameraCtrl ctrl, boolean state) {
        ctrl.onZoomStateChanged(state);
    }

    /**
     * The camera argument is unused. Only the moving flag is forwarded to the live makeup control.
     */
    public static void onAutoFocusMoving(boolean moving, PfCamera camera) {
        Log.info("AutoFocusPatch", "CAF moving=" + moving);
        LiveMakeupCtrl.setFocusMoving(moving);
    }

    public static void noOp() {

    }

    public static ListenableFuture runApplyMakeupUpdate(CameraCtrl ctrl, LiveMakeupCtrl.MakeupUpdate update) {
        return ctrl.applyMakeupUpdate(update);
    }

    /**
     * Each call creates a new basic config holding the single live feature mapped from the given
     * beauty mode.
     */
    public static FeatureConfig createFeatureConfig(BeautyMode mode) {
        FeatureConfig config = new FeatureConfigs.Basic();
        config.setFeature(RetouchHelper.toLiveFeature(RetouchHelper.getFeature(mode)));
        return config;
    }

    /**
     * The same orientation value goes to both the camera and the gesture helper so they stay
     * aligned with the display rotation and camera facing.
     */
    private void updateDisplayOrientation() {
        int orientation = CameraUtils.getDisplayOrientation(display.getRotation(), cameraId, CameraViewBase.getCameraFacing());
        camera.setDisplayOrientation(orientation);
        cameraGestureHelper.setDisplayOrientation(orientation);
    }

    public static ListenableFuture runApplyMakeupRequest(CameraCtrl ctrl, LiveMakeupCtrl.MakeupRequest request) {
        return ctrl.applyMakeupRequest(request);
    }

    public static boolean getUsingLook(CameraCtrl ctrl) {
        return ctrl.isUsingLook;
    }

    public static Void nullResult() {
        return null;
    }

    /**
     * Chooses the preview size and applies it to the camera parameters, the renderer filter and
     * the renderer. Call it only while the camera is open and the camera area has a parent with a
     * measured size.
     */
    private PfCamera.Size setupPreviewSize() {
        PfCamera.Parameters parameters = camera.getParameters();
        List<PfCamera.Size> sizes = parameters.getSupportedPreviewSizes();
        AspectRatio ratio = AspectRatio.RATIO_16_TO_9;
        View parent = (ViewGroup) cameraArea.getParent();
        int width = parent.getWidth();
        int height = parent.getHeight();
        boolean videoMode = this.isVideoMode;
        // This flag is never changed, so isDefaultSize can only be derived from it as true.
        boolean isDefault = true;
        // 1 when the benchmark should pick a size matching the chosen aspect ratio
        int useRatio;
        // In video mode, sizes are filtered to 16:9. Tablets in landscape use 9:16 instead. The
        // ratio-aware benchmark search is not used.
        if (videoMode) {
            if (DeviceUtils.isTablet() && width > height) {
                ratio = AspectRatio.RATIO_9_TO_16;
            }
            sizes = CameraUtils.filterByAspectRatio(sizes, ratio.getValue());
            useRatio = 0;
        } else {
            AspectRatio fourByThree;
            // In photo mode, a 4:3 filter applies only when the device prefers 4:3 and the parent
            // view itself is 4:3.
            if (DeviceUtils.prefersFourByThree() && (fourByThree = AspectRatio.RATIO_4_TO_3).matches(width, height)) {
                sizes = CameraUtils.filterByAspectRatio(sizes, fourByThree.getValue());
                useRatio = 0;
            } else {
                Dimension resolution = AppSettings.BenchmarkSettings.getCameraResolution();
                // A stored camera resolution with both sides positive switches on ratio-aware
                // selection. If that resolution is not 16:9, the target ratio becomes 4:3. A zero
                // or negative side disables it.
                if (resolution.getWidth() > 0 && resolution.getHeight() > 0) {
                    if (!ratio.matches(resolution.getWidth(), resolution.getHeight())) {
                        ratio = AspectRatio.RATIO_4_TO_3;
                    }
                    useRatio = 1;
                } else {
                    useRatio = 0;
                }
            }
        }
        float targetFps;
        if (this.isVideoMode) {
            targetFps = AppSettings.BenchmarkSettings.getVideoFps();
        } else {
            targetFps = AppSettings.BenchmarkSettings.getPhotoFps();
        }
        Dimension previewSize = AppSettings.BenchmarkSettings.getPreviewSize();
        Log.debug("CameraCtrl", "setupPreviewSize(): benchmark from = " + AppSettings.BenchmarkSettings.getBenchmarkSource());
        // Benchmark-sourced settings search by target fps and preview area, for example 1280 times
        // 720 gives an area of 921600. Any other source matches the stored width and height
        // directly.
        if (AppSettings.BenchmarkSettings.getBenchmarkSource().equals("from_benchmark")) {
            float area = previewSize.getWidth() * previewSize.getHeight();
            benchmarkResult = useRatio != 0
                    ? LiveMakeupBenchmark.findBestPreviewSizeForRatio(ratio, sizes, targetFps, area, getPreviewSizeLimit())
                    : LiveMakeupBenchmark.findBestPreviewSize(sizes, targetFps, area, getPreviewSizeLimit());
        } else {
            benchmarkResult = useRatio != 0
                    ? LiveMakeupBenchmark.findPreviewSizeBySizeForRatio(ratio, sizes, previewSize.getWidth(), previewSize.getHeight(), this.isVideoMode)
                    : LiveMakeupBenchmark.findPreviewSizeBySize(sizes, previewSize.getWidth(), previewSize.getHeight(), this.isVideoMode);
        }
        // No usable size is fatal. Video mode raises a dedicated exception, and photo mode ends in
        // a NullPointerException.
        if (benchmarkResult == null) {
            if (this.isVideoMode) {
                throw new NotFoundPreviewSizeException();
            }
            throw null;
        }
        int testWidth = TestConfigHelper.getInstance().getTestPreviewWidth();
        int testHeight = TestConfigHelper.getInstance().getTestPreviewHeight();
        // A test preview size overrides the chosen size only when both sides are positive and auto
        // mode is off. It is written into benchmarkResult itself, so the logs and isDefaultSize
        // see it too.
        if (!autoModeActive && testWidth > 0 && testHeight > 0) {
            Log.debug("CameraCtrl", "Use testing preview size. width=" + testWidth + ", height=" + testHeight);
            benchmarkResult.size.setWidth(testWidth);
            benchmarkResult.size.setHeight(testHeight);
        }
        Log.debug("CameraCtrl",
                "[setupPreviewSize] benchmarkResult.size.width = " + benchmarkResult.size.getWidth() + ", benchmarkResult.size.height = "
                + benchmarkResult.size.getHeight());
        PfCamera.Size size = new PfCamera.Size(benchmarkResult.size.getWidth(), benchmarkResult.size.getHeight());
        // The filter input size must match the camera preview size so that frames are read at
        // their real dimensions.
        makeupCtrl.getRenderer().getFilter().setInputSize(size.getWidth(), size.getHeight());
        parameters.setPreviewSize(size.getWidth(), size.getHeight());
        // Format 17 is the Android constant ImageFormat.NV21.
        parameters.setPreviewFormat(17);
        if (this.isVideoMode) {
            CameraUtils.applyVideoSettings(parameters);
        }
        sendBenchmarkInfo(benchmarkResult);
        // The picture size is set only when a supported picture size exactly equals the preview
        // size. Otherwise the camera keeps its current picture size.
        for (PfCamera.Size pictureSize : parameters.getSupportedPictureSizes()) {
            if (pictureSize.getWidth() == size.getWidth() && pictureSize.getHeight() == size.getHeight()) {
                parameters.setPictureSize(size.getWidth(), size.getHeight());
            }
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Plain auto focus is preferred over continuous picture focus. If neither is supported,
        // the focus mode is left unchanged.
        if (focusModes.contains("auto")) {
            parameters.setFocusMode("auto");
        } else if (focusModes.contains("continuous-picture")) {
            parameters.setFocusMode("continuous-picture");
        }
        // Parameters are committed before the layout update and the video crop. The camera is
        // therefore given the full uncropped size, while only the renderer receives the cropped
        // one.
        camera.setParameters(parameters);
        updatePreviewLayout();
        if (this.isVideoMode) {
            Dimension cropSize = CameraViewBase.getVideoCropSize(size.getWidth(), size.getHeight());
            size.setWidth(cropSize.getWidth());
            size.setHeight(cropSize.getHeight());
            Log.warn("CameraCtrl",
                    "setupPreviewSize, video mode cropped previewSize width: " + size.getWidth() + ", height: " + size.getHeight());
        }
        getMakeupCameraCtrl().getRenderer().setPreviewSize(size);
        // isDefaultSize becomes true when the size is exactly 640 by 480, or when the fit ratio is
        // negative. In every other case it is false.
        isDefaultSize = (benchmarkResult.size.getWidth() != 640 || benchmarkResult.size.getHeight() != 480)
                && !(benchmarkResult.fitRatio < 0.0F) ? false : isDefault;
        return size;
    }

    public static boolean shouldHandleIntent(Intent intent) {
        return false;
    }

    @Override
    public void onLiveModeChanged(boolean s) {
        updateProductButton(false, s);
    }

    public void disableCameraButton() {
        if (bottomBarView != null) {
            bottomBarView.setEnabled(false);
        }
    }

    /**
     * The gallery thumbnail and the tab switch handling run before currentTab changes, so
     * handleTabSwitch still sees the previous tab as its source.
     */
    public final void switchTabCategory(LiveCategoryCtrl.TabCategory category, @Nullable Bundle payload) {
        updateGalleryThumb(category == LiveCategoryCtrl.TabCategory.HAIR);
        handleTabSwitch(category, currentTab);
        LiveCategoryCtrl.TabCategory previousCategory = currentTab;
        currentTab = category;
        // Captured once, before the switch. Every branch except effects uses it for the compare
        // button, and effects always passes false.
        boolean hasOverlay = hasOtherActiveModes();

        switch (category) {
            case MAKEUP:
                logCategoryEvent(YMKLiveCamEvent.Operation.MAKEUP, previousCategory);
                switchPanel(categoryCtrl.getPanel());
                setPanelDisplayStatus(PanelDisplayStatus.OPEN);
                onLiveModeChanged(false);
                updateCompareButtonState(hasOverlay, false);
                currentCategory = LiveCategoryCtrl.LiveCategory.NONE;
                updatePanelState();
                setSwitchState(false, false);
                break;
            case HAIR:
                logCategoryEvent(YMKLiveCamEvent.Operation.HAIR, previousCategory);
                openPanel(LiveCategoryCtrl.LiveCategory.HAIR, payload);
                // When the device cannot run both features together, a toast is shown for 2000 ms.
                if (!PerformanceHelper.isBothFeatureEnabled()) {
                    panelListener.show(activity, 2000, true);
                }
                updateCompareButtonState(hasOverlay, false);
                setSwitchState(false, false);
                break;
            case LOOKS:
                LiveCategoryCtrl.LiveCategory targetCategory = LiveCategoryCtrl.LiveCategory.LOOKS;
                logCategoryEvent(YMKLiveCamEvent.Operation.LOOKS, previousCategory);
                openPanel(targetCategory, payload);
                updateCompareButtonState(hasOverlay, false);
                // The switch is on whenever either the app scheme or the action host is non-empty.
                // Its second state reflects whether the current setting has a background mode.
                setSwitchState(TextUtils.isEmpty(appScheme) && TextUtils.isEmpty(actionHost) ? false : true,
                        LiveSettingCtrl.getCurrent().hasMode(BeautyMode.BACKGROUND));
                break;
            case FAVORITE_LOOKS:
                logCategoryEvent(YMKLiveCamEvent.Operation.MY_FAVORITE, previousCategory);
                openPanel(LiveCategoryCtrl.LiveCategory.FAVORITE_LOOKS, payload);
                updateCompareButtonState(hasOverlay, false);
                setStatusText(null);
                setSwitchState(false, false);
                break;
            case EFFECTS:
                logCategoryEvent(YMKLiveCamEvent.Operation.EFFECT, previousCategory);
                openPanel(LiveCategoryCtrl.LiveCategory.EFFECTS, payload);
                updateCompareButtonState(false, false);
                setStatusText(null);
                setSwitchState(false, false);
                break;
            case RETOUCH:
                logCategoryEvent(YMKLiveCamEvent.Operation.RETOUCH, previousCategory);
                openPanel(LiveCategoryCtrl.LiveCategory.RETOUCH, payload);
                updateCompareButtonState(hasOverlay, false);
                setSwitchState(false, false);
                break;
            default:
                break;
        }

        hideExposureView();
        initDetailButton();
    }

    /**
     * Camera access is reset first, then the beautifier is told the current image changed, and
     * finally the dialog flag is cleared.
     */
    public final void onDialogDismissed(final DialogInterface dialog) {
        cameraAccess.resetIfSafe();
        BeautifierManager.getInstance().onImageChanged(BeautifierCommitHelper.statusManager.currentImageId());
        isDialogShowing = false;
    }

    public final void closePanel() {
        releaseCamera(false);
    }

    /**
     * Visibility is updated for every tab except hair. Default looks are always reloaded, and the
     * LUT and locked state are always cleared.
     */
    public void applyTabCategory(LiveCategoryCtrl.TabCategory category) {
        switch (category) {
            case HAIR:
                break;
            default:
                applyVisibilityState(false, true);
        }
        loadDefaultLooks();
        LiveSettingCtrl.getCurrent().setLutInfo(null);
        LiveSettingCtrl.getCurrent().clearLocked();
    }

    /**
     * Skipped entirely while busy. A skipped request is not queued for later.
     */
    public final void refreshIfNotBusy() {
        if (isBusy) {
            return;
        }
        loadEffectsAsync();
    }

    public void dimButton() {
        cameraToggleButton.setAlpha(0.2f);
        cameraToggleButton.setEnabled(false);
    }

    public final void selectTabCategory(LiveCategoryCtrl.TabCategory category) {
        categoryCtrl.selectTab(category);
        openTabCategory(category);
    }

    /**
     * Tab transition side effects depend on both tabs. Entering hair, or leaving hair for another
     * tab, runs the extra work only when both features cannot run together. The compare reset on
     * leaving hair always runs. A null source means this is the first selection, so nothing is
     * done.
     */
    public final void handleTabSwitch(LiveCategoryCtrl.TabCategory target, LiveCategoryCtrl.TabCategory source) {
        switch (target) {
            case HAIR:
                if (source != null) {
                    if (!PerformanceHelper.isBothFeatureEnabled()) {
                        scheduleMainTask();
                        applyTabCategory(target);
                    }
                }
                break;
            default:
                if (source != null) {
                    switch (source) {
                        case HAIR:
                            if (!PerformanceHelper.isBothFeatureEnabled()) {
                                loadEffectsAsync();
                                applyTabCategory(target);
                            }
                            resetCompare();
                            break;
                        default:
                            break;
                    }
                }
                break;
        }
    }

    public void refreshMakeupEnabled() {
        AbstractMakeupState state = MakeupStateFactory.createMakeupState();
        // The shot button is enabled only when exclusive mode is off, the makeup state is enabled,
        // at least one mode is set, and only free features are in use.
        setShotButtonEnabled(!ExclusiveModeUnit.isActive() && state.isEnabled() && LiveSettingCtrl.getCurrent().hasAnyMode() && isFreeFeatureOnly());
    }

    /**
     * Preparation runs on the makeup listening service. Errors are only logged. The subscription
     * is added to the host's disposables so it is released together with them.
     */
    public void scheduleMainTask() {
        disposables.add(Completable.fromAction(() -> prepareMakeupTask())
                .subscribeOn(makeupCtrl.getListeningService()).subscribe(MainScheduler.NO_OP, ErrorHandler.LOG));
    }
}
