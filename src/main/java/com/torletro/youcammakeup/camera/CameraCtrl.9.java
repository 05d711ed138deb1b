package com.torletro.youcammakeup.camera;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.AnyThread;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.FragmentActivity;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.activity.LibraryPickerActivity;
import com.torletro.youcammakeup.camera.panel.CameraBasePanel;
import com.torletro.youcammakeup.camera.panel.CameraLipstickPanel;
import com.torletro.youcammakeup.camera.panel.paging.ApplyLookPanel;
import com.torletro.youcammakeup.clflurry.CameraInfoEvent;
import com.torletro.youcammakeup.clflurry.YMKLiveCamEvent;
import com.torletro.youcammakeup.kernelctrl.LiveDemoConfigHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.setting.StoreProvider;
import com.torletro.youcammakeup.utility.CloudExportHelper;
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils;
import com.torletro.youcammakeup.utility.ToastUtils;
import com.torletro.youcammakeup.utility.VersionUtils;
import com.torletro.youcammakeup.widgetpool.dialogs.CustomToast;
import com.google.common.collect.Iterables;
import com.google.common.util.concurrent.ListenableFuture;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;
import com.pf.common.utility.ViewGroupHelper;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.CameraGestureHelper;
import com.pf.makeupcam.camera.FocusAreaView;
import com.pf.makeupcam.camera.GPUImageCameraView;
import com.pf.makeupcam.camera.IntensityState;
import com.pf.makeupcam.camera.LiveCameraState;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.camera.MakeupCameraCtrl;
import com.pf.makeupcam.utility.CameraUtils;
import com.pf.makeupcam.utility.LiveMakeupBenchmark;
import com.pf.pfcamera.PfCamera;
import com.pf.pfcamera.PfCameraFactory;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.FunStickerTemplate;

import app.context.PfCommon;
import helper.CameraHelper;
import app.multilayer.ActivityHost;
import live.fragment.LiveBaseFragment;
import objects.ObjectUtils;
import rating.RateDialog;
import rx.ErrorHandler;
import app.preferences.AppSettings;
import threading.ThreadChecks;

import io.reactivex.subjects.PublishSubject;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import lw.u_2;

import ow.b_2;

import v0.d_2;

import w.BarrierView;
import w.TintableImageView;
import w.VerticalSeekBar;
import w.dialogs.AlertDialog;

/**
 * Live camera controller: opens and releases the camera, applies flash, focus and preview
 * settings, and keeps the bottom bar, compare controls and category panels in step with the live
 * makeup pipeline.
 */
public class CameraCtrl extends CameraViewBase implements LiveMakeupCtrl.CameraCallback, LiveMakeupCtrl.StickerCallback {
    /**
     * Shared across instances, so startCamera advances this endless cycle until it reaches the
     * saved flash mode; the next click on the flash button then continues from there.
     */
    public static final Iterator<d_2<String, Integer>> categoryCycle = Iterables.cycle(CameraCtrl.FLASH_MODES).iterator();
    /**
     * Volatile because startCamera updates it on a worker thread while UI code reads it.
     */
    public static volatile d_2<String, Integer> currentCategoryEntry = CameraCtrl.ID_BY_NAME;
    public PfCamera camera;
    public CameraGestureHelper cameraGestureHelper;
    public RateDialog pendingDialog;
    public String cameraId;
    public boolean flashSupported;
    public boolean autoModeActive;
    public View cameraArea;
    public volatile int displayRotation;
    public boolean cameraPaused;
    public volatile int frameWidth;
    public TimerMode timerMode;
    public View bottomBarView;
    public ShotAndCountdownTimer countdownTimer;
    public ImageView cameraMoreOptionButton;
    public TintableImageView cameraModeButton;
    public ImageView flashButton;
    public LiveBaseFragment currentPanel;
    public PanelDisplayStatus panelDisplayStatus;
    public ImageView cameraPhotoPickerButton;
    public View previewOverlayView;
    public ImageView cameraToggleButton;
    public ImageView compareButton;
    public int previewRotation;
    public ImageView shotButton;
    public FocusAreaView focusArea;
    public VerticalSeekBar exposureSeekBar;
    public TextView statusText;
    public View cameraContainer;
    public CameraZoomView zoomView;
    public View detailButton;
    public CameraCompareView compareView;
    public View bottomBar2;
    public AlertDialog activeDialog;
    public LiveMakeupBenchmark.PreviewConfig benchmarkResult;
    public boolean cameraRestartPending;
    public View filterPanel;
    public View lookPanel;
    public volatile boolean captureRequested;
    public volatile boolean zoomUpdating;
    /**
     * The camera opens only when all three of these flags are true; each is set from a different
     * lifecycle event.
     */
    public final AtomicBoolean isSurfaceAvailable = new AtomicBoolean(false);
    public final AtomicBoolean isPermissionGranted = new AtomicBoolean(false);
    public final AtomicBoolean isResumed = new AtomicBoolean(false);
    /**
     * Read once at construction, so a later change to the preference has no effect on this
     * instance.
     */
    public final boolean isAutoCaptureEnabled = PreferenceHelper.isAutoCaptureEnabled();
    public LiveCategoryCtrl.TabCategory currentTab;
    public LiveCategoryCtrl.LiveCategory currentCategory;
    public final CustomToast.ToastPresenter panelListener;
    public final ProcessingTimeCollector processingTimeCollector;
    public final CameraTaskRunner cameraTaskRunner;
    public final AutoFocusRetryHelper focusHelper;
    public int skinSmoothIntensity;
    public final Runnable pendingRunnable;
    public final PublishSubject<Long> eventSubject;
    public PreviewType previewType;
    public volatile boolean isCapturing;
    public final FragmentActivity activity;
    public final ActivityHost disposables;
    public final GPUImageCameraView cameraView;
    public final Handler handler;
    public final CameraHelper cameraHelper;
    public final View anchorView;
    public final BarrierView barrierView;
    public final LiveCategoryCtrl categoryCtrl;
    public final AmbientSampler ambientSampler;
    public final MakeupCameraCtrl makeupCtrl;

    public enum PanelDisplayStatus {
        OPEN,
        CLOSE,
        NONE
    }

    public final void resetLiveCategory() {
        currentCategory = LiveCategoryCtrl.LiveCategory.NONE;
        openTabCategory(LiveCategoryCtrl.TabCategory.MAKEUP);
    }

    @Override
    public void onPauseCamera() {
        Log.d("CameraCtrl", "Start");
        observePreviewFrames();
        focusArea.loadBitmaps();
    }

    public final boolean canShowPremiumPrompt(boolean skipPrompt) {
        return shouldShowPeltaRelTrial() && !isPreviewEnabled() && !PremiumFeatureFreeTrialUtils.isInFreeTrial() && !skipPrompt
                && !StoreProvider.CURRENT.isChina() && PackageUtils.isYmk();
    }

    public final void onCategoryButtonClick(View view) {
        categoryCtrl.openCategory(currentCategory);
    }

    public final Boolean shouldShowDefaultPromotion() {
        return shouldShowPromotion(false, false);
    }

    public void setSwitchIconTint(boolean enabled) {
        // The tint colour is fixed and the enabled argument is ignored, so every call gives the
        // same result.
        ColorStateList colorStateList = ColorStateList.valueOf(-6082224);
        cameraModeButton.setColorFilter(colorStateList);
    }

    public final void showCameraError(Exception exception) {
        dismissDialog();
        // A missing preview size gets its own message; every other failure is reported as no
        // camera available.
        int messageRes = exception instanceof NotFoundPreviewSizeException
                ? R.string.noVideoPreviewSizeAvailable
                : R.string.launcherNoCameraAvailable;
        // May be called from the worker thread in startCamera, so the dialog is posted to the UI
        // thread.
        activity.runOnUiThread(() -> showErrorDialog(messageRes));
    }

    @Override
    public void onStopCamera() {
        Log.d("CameraCtrl", "Stop");
        focusArea.recycleBitmaps();
    }

    public LibraryPickerActivity.QueryType getQueryType(boolean flag) {
        return VersionUtils.isVideoSupported() ? LibraryPickerActivity.QueryType.BOTH : LibraryPickerActivity.QueryType.PHOTO;
    }

    public final boolean canUseCloudExport(boolean skipPrompt) {
        // Only offered with no look applied, and during a free trial only once the free exports
        // are used up (count 0).
        return LiveCameraState.getInstance().getCurrentLook() == YMKPrimitiveData.Look.NONE && shouldShowLipstickTrial() && !isPreviewEnabled()
                && (!PremiumFeatureFreeTrialUtils.isInFreeTrial() || CloudExportHelper.getFreeExportCount() == 0) && !skipPrompt
                && !StoreProvider.CURRENT.isChina() && PackageUtils.isYmk();
    }

    public final void onMoreButtonClick(ViewGroupHelper viewGroupHelper, View view) {
        logEvent(new YMKLiveCamEvent(YMKLiveCamEvent.Operation.MORE, getMode(), getTabCategory()));
        PreferenceHelper.setMoreOptionVisited();
        setBottomEnabled(false);
        cameraMoreOptionButton.setSelected(true);
        // 4 is View.INVISIBLE, so the group keeps its layout space while it is hidden.
        viewGroupHelper.setVisibility(4);
    }

    public final void runCaptureTask() {
        disposables.add(createCaptureTask(null).N(this::onCaptureTaskComplete, ErrorHandler.DEFAULT));
    }

    @Override
    public void onSkinSmoothIntensityChange(int intensity) {
        Log.d("CameraCtrl", "onSkinSmoothIntensityChange(): intensity = " + intensity);
        skinSmoothIntensity = intensity;
        // The beauty panel refresh runs on the scheduler given to P; the handle goes into
        // disposables so it is cleared with the host.
        b_2 disposable = lw.a_2.B(this::onBeautyPanelRefresh).P(nw.a_2.c()).N(() -> doNothing(), e -> onRefreshError(e));
        disposables.add(disposable);
    }

    @Override
    public void onDestroyCamera() {
        ambientSampler.release();
    }

    public View getContainerView() {
        return cameraContainer;
    }

    public final void onTimerButtonClick(View view) {
        // Cancels any running countdown and pending capture before switching mode, so a shot does
        // not fire under the old timer.
        countdownTimer.cancel();
        setBottomEnabled(true);
        LiveMakeupCtrl.setCapturePending(false);
        captureRequested = false;
        // Advance to the next timer mode, wrapping around
        int nextIndex = (TimerMode.indexOf(timerMode) + 1) % TimerMode.values().length;
        TimerMode mode = TimerMode.values()[nextIndex];
        setTimerMode(mode, mode != TimerMode.OFF);
    }

    public final void startCapture() {
        LiveBaseFragment panel = currentPanel;
        // The free export count is passed to the lipstick panel only while it is in LIP_STICK
        // mode, and before the capture runs.
        if (panel instanceof CameraLipstickPanel && panel.getBeautyMode() == BeautyMode.LIP_STICK) {
            ((CameraLipstickPanel) currentPanel).setFreeExportCount(CloudExportHelper.getFreeExportCount());
        }
        runOnCameraActivity(() -> runCaptureTask());
    }

    public void updateCompareButtonState(boolean hasEffect, boolean keepCompare) {
        if (detailButton == null) {
            return;
        }
        // HAIR disables compare whenever there is no effect; EFFECTS always disables it; other
        // tabs keep compare active when keepCompare is set.
        switch (currentTab) {
            case HAIR:
                detailButton.setEnabled(hasEffect);
                if (!hasEffect) {
                    resetCompare();
                }
                break;
            case EFFECTS:
                detailButton.setEnabled(false);
                resetCompare();
                break;
            default:
                detailButton.setEnabled(hasEffect);
                if (!hasEffect && !keepCompare) {
                    resetCompare();
                }
                break;
        }
        // The pill button copies the detail button's enabled state so the two never disagree.
        View view = findView(R.id.EditViewComparePillTouchBtn);
        if (view != null) {
            View button = detailButton;
            if (button != null) {
                boolean enabled = button.isEnabled();
                view.setEnabled(enabled);
                view.setClickable(enabled);
            }
        }
    }

    public void setCompareVisible(boolean visible) {
        compareButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        updateBottomMargin();
    }

    @Override
    public void selectCategory(LiveCategoryCtrl.LiveCategory liveCategory) {
        openPanel(liveCategory, null);
    }

    @Override
    @AnyThread
    public ListenableFuture<FunStickerTemplate> applyStickerTemplate(@NonNull FunStickerTemplate template) {
        return loadStickerTemplate(template);
    }

    public final ApplyEffectCtrl.EffectParam buildEffectController(BeautyMode beautyMode, IntensityState intensityState) {
        return getMakeupCtrl().getEffectCtrl().setBeautyMode(beautyMode).setIntensity(intensityState).build();
    }

    public final boolean isPremiumSource() {
        YMKPrimitiveData.Look look = LiveCameraState.getInstance().getCurrentLook();
        return look != YMKPrimitiveData.Look.NONE && (look.getSourceType() == YMKPrimitiveData.SourceType.MAKEUP_COLLECTION
                || look.getSourceType() == YMKPrimitiveData.SourceType.MAKEUP_PREMIUM || look.isPremium());
    }

    public final void showPendingDialog(DialogInterface dialogInterface) {
        Dialog dialog = pendingDialog;
        if (dialog != null) {
            dialog.show();
        }
    }

    public final void onErrorDialogOk(DialogInterface dialogInterface, int which) {
        releaseCamera(false);
    }

    public void setCameraRestartPending(boolean pending) {
        this.cameraRestartPending = pending;
    }

    @MainThread
    public void showPeltaRelUnsupported(boolean show) {
        if (show) {
            ToastUtils.showToastResId(R.string.live_look_with_hair_dye_device_not_supported_message);
        }
    }

    @Override
    public void onHeightChanged(float height) {
        CameraCompareView view = compareView;
        if (view != null) {
            view.bottomOffset = height;
            // Only redrawn while visible; a hidden view picks up the stored offset the next time
            // it is shown.
            if (view.getVisibility() == View.VISIBLE) {
                updateCompareView();
            }
        }
    }

    @Override
    @MainThread
    public void onSessionReady(@NonNull FunStickerTemplate funStickerTemplate) {
        List<FunStickerTemplate.ActionHint> list = funStickerTemplate.getActionHints();
        // With no action hints there is nothing to prompt, so focus starts at once; the toast is
        // still built from the empty list.
        if (list.isEmpty()) {
            onAutoFocusStart();
        }
        showToast(buildActionHintText(list));
    }

    public final void updateCompareView() {
        View button = detailButton;
        if (button != null && compareView != null) {
            button.setActivated(true);
            View view = findView(R.id.EditViewComparePillTouchBtn);
            if (view != null) {
                view.setActivated(true);
            }
            compareView.setBottomY(anchorView.getY());
            compareView.show(cameraView.getHeight(), panelDisplayStatus == PanelDisplayStatus.OPEN);
        }
    }

    public boolean isFlashModeOff() {
        // Torch counts as off here because it does not fire with the shot; a camera without flash
        // is always treated as off.
        return !flashSupported || "off".equals(currentCategoryEntry.a) || "torch".equals(currentCategoryEntry.a);
    }

    public final void resetComparePill() {
        updateComparePill(false, false);
    }

    public final void showErrorDialog(int messageRes) {
        activeDialog = new AlertDialog.ThemedBuilder(activity).setNoTitleStyle().setMessage(messageRes)
                .setPositiveButton(R.string.dialog_Ok, (dialogInterface, which) -> onErrorDialogOk(dialogInterface, which)).show();
    }

    public final void setPreferFlashMode(d_2<String, Integer> mode) {
        if (flashSupported) {
            try {
                PfCamera.Parameters parameters = camera.getParameters();
                // Some transitions need the flash set to off first; the wanted mode is applied
                // again after 100 ms on the main thread.
                if (needsFlashReset(parameters.getFlashMode(), mode.a)) {
                    // Turn the flash off first, then apply the wanted mode shortly after
                    parameters.setFlashMode("off");
                    camera.setParameters(parameters);
                    Globals.postDelayed(() -> retryFlashMode(mode), 100L);
                } else {
                    parameters.setFlashMode(mode.a);
                    camera.setParameters(parameters);
                }
            } catch (Exception e) {
                Log.e("CameraCtrl", "flashModeContainer::SetPreferFlashMode", e);
            }
        }
    }

    public void showStorageFullDialog() {
        if (!ConditionalGuards.activityCondition(activity).isSatisfied()) {
            return;
        }
        new AlertDialog.ThemedBuilder(activity).setNoTitleStyle()
                .setMessageText(Globals.getInstance().getString(R.string.common_error_ran_out_of_storage))
                .setPositiveButton(R.string.dialog_Ok, null).create()
                .show();
    }

    @Override
    public void onProcessingTime(long time) {
        // Message 9 hands the timing to the handler's thread; the value is boxed as a Long in obj.
        handler.obtainMessage(9, Long.valueOf(time)).sendToTarget();
    }

    @Override
    public void onBarrierChanged(View view, BarrierView.OnBarrierTouchListener onBarrierTouchListener) {
        barrierView.reset();
        barrierView.setAnchor(view);
        barrierView.setOnBarrierTouchListener(onBarrierTouchListener);
        barrierView.setVisibility(View.VISIBLE);
    }

    public void adjustBottomMargin() {
        View bar = bottomBar2;
        if (bar != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bar.getLayoutParams();
            // The bar sits lower (243dp) only when the toggle button is not visible and no message
            // is showing; otherwise it uses 293dp.
            layoutParams.bottomMargin = cameraToggleButton.getVisibility() != View.VISIBLE && !isMessageShowing()
                    ? ResourceUtils.getDimensionPixels(R.dimen.t243dp)
                    : ResourceUtils.getDimensionPixels(R.dimen.t293dp);
            bottomBar2.setLayoutParams(layoutParams);
        }
    }

    @UiThread
    public final boolean maybeShowRatingDialog() {
        if (!StoreProvider.CURRENT.isChina() && !PackageUtils.isYmk4b() && PreferenceHelper.isRatingPromptEnabled()) {
            // Each call counts one more qualifying event. Example: threshold 5 and stored counter
            // 4 gives 5, so the dialog shows and the counter goes back to 0.
            int counter = PreferenceHelper.getRatingCounter() + 1;
            if (counter >= PreferenceHelper.getRatingThreshold()) {
                // If the activity is gone at the threshold, the counter is left unchanged, so the
                // next call tries again.
                if (ConditionalGuards.isActivityAlive(activity)) {
                    showPendingDialog(null);
                    PreferenceHelper.recordRatingDialogShown();
                    PreferenceHelper.setRatingCounter(0);
                    PreferenceHelper.resetRatingSchedule();
                    return true;
                }
            } else {
                PreferenceHelper.setRatingCounter(counter);
            }
        }
        return false;
    }

    public final void enableBottom() {
        setBottomEnabled(true);
    }

    public final void applyFlashMode(d_2<String, Integer> entry) {
        currentCategoryEntry = entry;
        String mode = currentCategoryEntry.a;
        Integer iconRes = currentCategoryEntry.b;
        // An entry with a null mode or icon is stored as current but not persisted or applied.
        if (mode != null && iconRes != null) {
            PreferenceHelper.setFlashMode(mode);
            if (flashSupported) {
                flashButton.setImageResource(iconRes);
                Integer descriptionRes = FLASH_MODE_DESCRIPTIONS.get(mode);
                if (descriptionRes != null) {
                    flashButton.setContentDescription(PfCommon.getContext().getResources().getString(descriptionRes.intValue()));
                }
            }
            // The torch is lit only while the camera is not paused.
            setTorchState(!cameraPaused);
        }
    }

    public final void setPreviewFragmentVisible(boolean visible) {
        View view = getPreviewFragmentView();
        if (view != null) {
            if (visible) {
                view.setAlpha(1.0F);
                view.setTranslationY(0.0F);
            }
            view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            previewOverlayView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public u_2<List<LiveCategoryCtrl.LiveCategory>> loadLiveCategories() {
        // Falls back to the default categories when loading the list fails.
        return categoryCtrl.loadCategories().h(u_2.D(categoryCtrl::getDefaultCategories));
    }

    @Override
    public synchronized void stopCamera() {
        if (camera == null) {
            return;
        }
        processingTimeCollector.stop();
        cameraTaskRunner.stop();
        focusHelper.stop();
        Log.d("CameraCtrl", "stopCamera");
        cameraView.setRenderFrameRateListener(null);
        sendZoomMessage(-1.0F);
        cameraGestureHelper.setCamera(null);
        makeupCtrl.getLiveCtrl().clearSession();
        // stopPreview and release are guarded on their own, so a failure in one still lets the
        // camera detach and the field be cleared.
        try {
            camera.stopPreview();
        } catch (Exception e) {
            Log.e("CameraCtrl", "stopCamera", e);
        }
        getMakeupCtrl().getLiveCtrl().detachCamera();
        try {
            camera.release();
        } catch (Exception e) {
            Log.e("CameraCtrl", "stopCamera", e);
        }
        camera = null;
        zoomView.setCamera(null);
    }

    public LiveCategoryCtrl.LiveCategory getLiveCategory() {
        return currentCategory;
    }

    public final boolean isModeActive(BeautyMode beautyMode) {
        LiveBaseFragment panel = currentPanel;
        if (!(panel instanceof CameraBasePanel) && !(panel instanceof ApplyLookPanel)) {
            return false;
        }
        if (beautyMode == BeautyMode.LIP_ART) {
            // LIP_ART also matches a panel in LIP_STICK mode.
            return panel.getBeautyMode() == BeautyMode.LIP_ART || currentPanel.getBeautyMode() == BeautyMode.LIP_STICK;
        }
        return panel.getBeautyMode() == beautyMode;
    }

    @AnyThread
    public ListenableFuture<FunStickerTemplate> loadStickerTemplate(@NonNull FunStickerTemplate template) {
        // Message 8 sends a debug string with the template guid and folder to the handler thread.
        handler.obtainMessage(8, template.getGuid() + " root folder : " + template.getFolderPath()).sendToTarget();
        // Set from the template on every load: true for any real template, false for EMPTY.
        zoomUpdating = template != FunStickerTemplate.EMPTY;
        return makeupCtrl.getLiveCtrl().loadTemplate(template);
    }

    @WorkerThread
    public synchronized void startCamera() {
        ThreadChecks.assertWorkerThread();
        boolean ready = isResumed.get() && isSurfaceAvailable.get() && isPermissionGranted.get();
        PfCamera currentCamera = camera;
        // Opens only when no camera is held and the activity is resumed, the surface exists and
        // permission is granted; otherwise this call only re-enables the bottom bar.
        if (currentCamera == null && ready) {
            try {
                // autoModeActive selects the back camera and is saved as the preference before
                // opening.
                boolean useBackCamera = autoModeActive;
                PfCameraFactory.CameraFacing cameraFacing;
                if (useBackCamera) {
                    cameraFacing = PfCameraFactory.CameraFacing.CAMERA_FACING_BACK;
                } else {
                    cameraFacing = PfCameraFactory.CameraFacing.CAMERA_FACING_FRONT;
                }
                PreferenceHelper.setUseBackCamera(useBackCamera);
                setCameraFacing(cameraFacing);
                try {
                    camera = PfCameraFactory.open(cameraFacing, CameraViewBase.getCameraLibrary());
                } catch (Exception e) {
                    Log.e("CameraCtrl", "open Camera failed", e);
                    PfCamera failedCamera = camera;
                    if (failedCamera != null) {
                        try {
                            failedCamera.release();
                        } catch (Exception ignored) {}
                    }
                    camera = null;
                    // When none of these permission-manager packages is enabled and the maker is
                    // neither Xiaomi nor HUAWEI, the failure is treated as denied permission;
                    // otherwise a softer warning is shown, since those systems may block the
                    // camera themselves.
                    if (!PackageUtils.isPackageEnabled(Globals.getInstance(), "com.huawei.pmplus")
                            && !PackageUtils.isPackageEnabled(Globals.getInstance(), "com.lbe.security.miui")) {
                        String manufacturer = Build.MANUFACTURER;
                        if (!"Xiaomi".equalsIgnoreCase(manufacturer) && !"HUAWEI".equalsIgnoreCase(manufacturer)) {
                            Log.d("CameraCtrl", "Open Camera failed: Permission denied.");
                            handler.post(() -> showCameraPermissionError());
                            releaseCamera(false);
                            return;
                        }
                    }
                    Log.d("CameraCtrl",
                            "Open Camera failed: com.huawei.pmplus or com.lbe.security.miui package is installed.");
                    handler.post(() -> showCameraPermissionWarning());
                    releaseCamera(false);
                    return;
                }
                // Re-read from the opened camera id, because the facing that actually opened can
                // differ from the one asked for.
                autoModeActive = CameraUtils.getCameraFacing(cameraId, CameraViewBase.getCameraLibrary()) == PfCameraFactory.CameraFacing.CAMERA_FACING_BACK;
                this.captureRequested = false;
                isCapturing = previewType.isEffectPreview();
                postPreviewUpdate(setupPreviewSize());
                PfCamera.Parameters parameters = camera.getParameters();
                // flashSupported is assigned here and reused by the flash controls until the next
                // open.
                if (flashSupported = CameraUtils.isFlashSupported(autoModeActive, parameters)) {
                    // Move the cycle to the currently selected flash mode
                    while (!ObjectUtils.equal(categoryCycle.next().a, currentCategoryEntry.a)) {}
                    currentCategoryEntry = filterPresetForMode(currentCategoryEntry);
                    // Guarded so the UI update is skipped if the activity is gone by the time it
                    // runs.
                    handler.post(ConditionalGuards.guard(ConditionalGuards.activityCondition(this.activity), () -> applyCurrentPreset()));
                    parameters.setFlashMode(currentCategoryEntry.a);
                }
                updatePreviewRotation();
                // Continuous picture focus is preferred; auto focus is the fallback, and otherwise
                // the default focus mode is left as it is.
                if (LiveDemoConfigHelper.getInstance().isContinuousFocusEnabled()) {
                    if (CameraUtils.isContinuousPictureFocusSupported(parameters)) {
                        parameters.setFocusMode("continuous-picture");
                        if (autoModeActive) {
                            camera.setAutoFocusMoveCallback((start, movingCamera) -> setLiveMakeupEnabled(start, movingCamera));
                        }
                    } else if (CameraUtils.isAutoFocusSupported(parameters)) {
                        parameters.setFocusMode("auto");
                    }
                }
                // All parameter changes above take effect in this single call, before the preview
                // callback and attach.
                camera.setParameters(parameters);
                // The preview size comes from benchmarkResult, which setupPreviewSize is expected
                // to have filled in above.
                int width = benchmarkResult.size.getWidth();
                int height = benchmarkResult.size.getHeight();
                camera.setPreviewCallback(new CameraPreviewCallback(this, width, height));
                getMakeupCtrl().getLiveCtrl().attachCamera(camera, cameraId);
                onPreviewSizeSet(width, height);
                // The hardware capability report is only sent for the CAMERA_1 library.
                if (camera.getLibrary() == PfCameraFactory.CameraLibrary.CAMERA_1) {
                    PfCamera.Parameters cameraParameters = camera.getParameters();
                    sendHardwareCapability(!autoModeActive, cameraParameters);
                }
                cameraTaskRunner.previewInfo.setPreviewSize(width, height).setBackCamera(autoModeActive);
                processingTimeCollector.previewInfo.setPreviewSize(width, height).setBackCamera(autoModeActive);
                handler.post(() -> initZoomSeekBar());
                // Report the camera capabilities once per facing
                if (!AppSettings.isFrontCameraInfoSent() && !autoModeActive || !AppSettings.isBackCameraInfoSent() && autoModeActive) {
                    logEvent(new CameraInfoEvent.Builder().library(camera.getLibrary()).backCamera(autoModeActive)
                            .previewSizes(camera.getParameters().getSupportedPreviewSizes()).build());
                    if (autoModeActive) {
                        AppSettings.setBackCameraInfoSent(true);
                    } else {
                        AppSettings.setFrontCameraInfoSent(true);
                    }
                }
            } catch (Exception e) {
                Log.e("CameraCtrl", "startCamera", e);
                PfCamera failedCamera = camera;
                if (failedCamera != null) {
                    failedCamera.release();
                    camera = null;
                }
                showCameraError(e);
            }
            return;
        }
        if (currentCamera != null) {
            this.activity.runOnUiThread(() -> enableBottom());
        }
    }
}
