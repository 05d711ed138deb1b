package com.torletro.youcammakeup.camera;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.activity.CameraActivity;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.camera.panel.CameraBasePanel;
import com.torletro.youcammakeup.camera.panel.LookEffectPanel;
import com.torletro.youcammakeup.camera.panel.RetouchHelper;
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.FeatureNoticeHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.FeatureNoticeMode;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.FeatureNoticeRepository;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.setting.StoreProvider;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.event.EventUnit;
import com.torletro.youcammakeup.utility.CacheImageStore;
import com.torletro.youcammakeup.utility.LowMemoryRestriction;
import com.torletro.youcammakeup.utility.PerformanceHelper;
import com.torletro.youcammakeup.utility.ViewAnimationUtils;
import com.torletro.youcammakeup.utility.deeplab.ModelHelper;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.widgetpool.dialogs.CustomToast;
import com.torletro.youcammakeup.widgetpool.dialogs.PromoteNoticeDialog;
import com.torletro.youcammakeup.widgetpool.preset.PresetArcMenu;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.android.PackageUtils;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.io.IO;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.common.utility.ViewGroupHelper;
import com.pf.common.utility.ViewThrottler2;
import com.pf.makeupcam.camera.CameraGestureHelper;
import com.pf.makeupcam.camera.FocusAreaView;
import com.pf.makeupcam.camera.GPUImageCameraView;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.makeupcam.camera.MakeupCameraCtrl;
import com.pf.makeupcam.utility.CameraUtils;
import com.pf.pfcamera.PfCamera;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import reactive.ErrorHandler;
import reactive.FutureConverter;

import futures.FutureUtils;

import app.multilayer.ActivityHost;
import app.multilayer.DisposableHost;
import app.multilayer.IntentLauncher;

import app.background.BackgroundPanel;

import app.video.VideoFrameFilter;

import live.fragment.LiveBaseFragment;
import live.fragment.MakeupStateFactory;

import saver.PhotoSaver;

import lw.z_2;

import ow.b_2;

import collection.LookPair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.Writer;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import w.IndicatorView;
import w.TintableImageView;

/**
 * Camera screen controller. Wires the live preview, shutter, countdown and category panels, and
 * routes a captured frame either to the edit view or back to the caller as a file.
 */
public class CameraCtrl extends CameraViewBase implements LiveMakeupCtrl.PreviewCallback, LiveMakeupCtrl.CameraCallback {
    /**
     * Static and volatile, so the entry is shared by every instance and a write on one thread is
     * seen on the others.
     */
    public static volatile LookPair<String, Integer> currentCategoryEntry = CameraCtrl.ID_BY_NAME;
    public PfCamera camera;
    public CameraGestureHelper cameraGestureHelper;
    public LocationPromotion locationPromotion;
    public View actionHintContainer;
    public TextView actionHintTextView;
    public boolean autoModeActive;
    public TextView cameraCenterHintTextView;
    public View cameraGestureHintContent;
    public View cameraBackground;
    public View bottomPanel;
    public boolean isBusy;
    public ImageView cameraFacingButton;
    public View cameraShotButton;
    public View cameraBackButton;
    public View cameraOptionsContainer;
    public ShotAndCountdownTimer countdownTimer;
    public ImageView cameraMoreOptionButton;
    public MotionEventDispatcher gestureDetector;
    public ImageView timerIcon;
    public TintableImageView cameraModeButton;
    public LiveBaseFragment currentPanel;
    public IndicatorView pageIndicator;
    public ImageView cameraToggleButton;
    public int applyingEffectCount;
    public FocusAreaView focusArea;
    public TextView statusText;
    public CameraZoomView zoomView;
    public View bottomBarView;
    public View cameraArea;
    public View bottomBarContainer;
    public ImageView compareButton2;
    public TextView titleText;
    public boolean hasEditChanges;
    /**
     * The volatile flag is read by shouldFlattenEffect. The separate AtomicBoolean below is for
     * callers that need an atomic compare-and-set.
     */
    public volatile boolean isCapturing;
    public final AtomicBoolean capturing = new AtomicBoolean(false);
    public LiveCategoryCtrl.TabCategory currentTab;
    public LiveCategoryCtrl.LiveCategory currentCategory;
    public final CustomToast.ToastPresenter panelListener;
    public final ConditionalGuards.SizeListener resizeListener;
    public final ChannelUnit.ChannelId downloadListener;
    @SuppressLint("ClickableViewAccessibility")
    public final View.OnTouchListener touchListener;
    public final View.OnClickListener settingsClickListener;
    public final View.OnClickListener galleryClickListener;
    public final Runnable pendingRunnable;
    public b_2 loadingSubscription;
    public PreviewType previewType;
    public final Runnable dismissRunnable;
    public final VideoFrameFilter backgroundTaskRunner;
    public final FragmentActivity activity;
    public final ActivityHost disposables;
    public final GPUImageCameraView cameraView;
    public final int fragmentContainerId;
    public final ViewThrottler2 clickDelegate;
    public final Handler handler;
    public final View anchorView;
    public final LiveCategoryCtrl categoryCtrl;
    public final MakeupCameraCtrl makeupCtrl;
    public final PresetArcMenu arcMenu;

    @SuppressLint("ClickableViewAccessibility")
    public void setupListeners() {
        // Keeps the display on while the preview surface is attached, so the screen does not dim
        // during a countdown.
        cameraView.setKeepScreenOn(true);
        cameraView.getHolder().addCallback(this);
        focusArea.setOnTouchListener(gestureDetector);
        anchorView.setOnTouchListener(touchListener);
        // The bottom bar container is looked up here and not earlier, so this field stays null
        // until setupListeners has run.
        bottomBarContainer = findViewByResId(R.id.cameraBottomBarContainer);
        bottomBarContainer.setOnTouchListener(touchListener);
        // Every button handler goes through clickDelegate, so rapid repeated taps are throttled to
        // a single action.
        cameraFacingButton.setOnClickListener(clickDelegate.throttleClickListener(v -> onCameraFacingClicked(v)));
        cameraShotButton.setOnClickListener(clickDelegate.throttleClickListener(settingsClickListener));
        cameraBackButton.setOnClickListener(clickDelegate.throttleClickListener(v -> onCameraBackClicked(v)));
        ConditionalGuards.resultIfActive(resizeListener, ViewGroupHelper.of(bottomPanel)).observe(4);
        bottomPanel.setOnClickListener(clickDelegate.throttleClickListener(this::onBottomPanelClicked));
        cameraModeButton.setOnClickListener(clickDelegate.throttleClickListener(this::onCategoryClicked));
        cameraGestureHelper.setListener(new CameraGestureHelper.Listener() {
            @Override
            public void onFrontCameraSelected() {
                countdownTimer.setRearFacing(false);
                countdownTimer.setCountdownSeconds(PreferenceHelper.readCameraTimerValue());
            }

            @Override
            public void onFocusTapped(PointF point) {

            }

            @Override
            public void onShutterTriggered() {
                // Holds a busy session for the length of the countdown. The session is closed in
                // the completion step, so the view is released however the countdown ends.
                BusySession countdownCameraSession = disposables.getViewBusySession(0L, 0);
                // Unpauses live makeup before the countdown starts, so the shot is taken from a
                // running preview.
                LiveMakeupCtrl.setPaused(false);
                // The single is observed on the main thread. The countdown result is passed to an
                // action from sw.a_2, and errors go to the default handler.
                disposables.addDisposable(FutureConverter.toSingle(countdownTimer.start(), CallingThread.MAIN)
                        .p(countdownCameraSession::close).U(sw.a_2.d(), ErrorHandler.DEFAULT));
            }

            @Override
            public void onRearCameraSelected() {
                // Rear and front selection differ only in the facing flag. The countdown length is
                // re-read from preferences each time, so a changed timer setting applies on the
                // next switch.
                countdownTimer.setRearFacing(true);
                countdownTimer.setCountdownSeconds(PreferenceHelper.readCameraTimerValue());
            }
        });
        final ViewGroupHelper viewGroup = getViewGroupHelper();
        cameraMoreOptionButton.setOnClickListener(clickDelegate.throttleClickListener(v -> onMoreClicked(viewGroup, v)));
        timerIcon.setOnClickListener(clickDelegate.throttleClickListener(this::onTimerClicked));
        // The rotation value is read but never used.
        activity.getWindowManager().getDefaultDisplay().getRotation();
        compareButton2.setOnClickListener(clickDelegate.throttleClickListener(galleryClickListener));
    }

    /**
     * Switches to another tab. Selecting the tab already shown only refreshes its panel.
     */
    public final void handleCategoryChange(
            final LiveCategoryCtrl.TabCategory category,
            final LiveCategoryCtrl.TabCategory launchCategory,
            final Intent args
    ) {
        if (currentTab == category) {
            currentPanel.refresh();
        } else {
            // An open makeup panel with an active category is closed first. The tab switch is
            // deferred to its close action, so the panel's own close handling runs before the new
            // tab appears.
            if (currentTab == LiveCategoryCtrl.TabCategory.MAKEUP && currentCategory != LiveCategoryCtrl.LiveCategory.NONE) {
                ((CameraBasePanel) currentPanel).setCloseAction(
                        () -> selectTabCategory(category));
                ((CameraBasePanel) currentPanel).triggerCloseClick();
            } else {
                categoryCtrl.selectTab(category);
            }
        }
        // The "category" extra is kept only when the launch category is PREMIUM. Otherwise it is
        // removed, so later reads of the intent do not reselect the same tab.
        if (launchCategory != LiveCategoryCtrl.TabCategory.PREMIUM) {
            args.removeExtra("category");
        }
    }

    public final void onCameraStateChanged(final Boolean ignored) {
        showRedirectDialog();
    }

    public final void onLiveCategoryChanged(
            final LiveCategoryCtrl.LiveCategory old,
            final LiveCategoryCtrl.LiveCategory category
    ) {
        // Moving to the same category is a no-op.
        if (category == old) {
            return;
        }
        // Only transitions into or out of HAIR_COLOR do anything. When PerformanceHelper reports
        // both features enabled, the pipeline swap is skipped.
        switch (old) {
            case HAIR_COLOR:
                // A null target category means no transition, so nothing is torn down.
                if (category != null) { // Case: From Hair Dyeing to other effects.
                    if (!PerformanceHelper.isBothFeatureEnabled()) {
                        scheduleMainTask();
                        initCompareButton(old);
                        setupPeltaRelView();
                    }
                }
                break;
            default:
                if (category != null && category == LiveCategoryCtrl.LiveCategory.HAIR_COLOR) { // Case: From other effects to Hair Dyeing.
                    if (!PerformanceHelper.isBothFeatureEnabled()) {
                        loadEffectsAsync();
                        initCompareButton(old);
                        setupBadLighting();
                    }
                    // The compare state is reset whenever hair color is entered, even when the
                    // pipeline swap above was skipped.
                    resetCompare();
                }
                break;
        }
    }

    public final void initTimerMode() {
        timerIcon = findViewByResId(R.id.cameraTimerModeButton);
        timerIcon.setVisibility(View.VISIBLE);
        // The stored timer value in seconds is mapped to a TimerMode twice: once to set the mode
        // without the extra effect the false flag disables, and once for its icon.
        setTimerMode(TimerMode.fromSeconds(PreferenceHelper.readCameraTimerValue()), false);
        int resId = TimerMode.fromSeconds(PreferenceHelper.readCameraTimerValue()).drawable;
        timerIcon.setImageResource(resId);
    }

    public void resetCameraVisibility() {
        setPreviewVisible(false);
    }

    /**
     * Builds the capture chain. With a null preview it returns the bare lw.a_2.l() task unchanged.
     */
    public final lw.a_2 createCaptureTask(@Nullable Runnable preview) {
        lw.a_2 task = lw.a_2.l();
        if (preview == null) return task;
        lw.a_2 prepare = lw.a_2.l();
        // Premium content takes priority: the tab is reselected before capture. Otherwise, if any
        // trial or live-only feature is active, features are restored on the xw.a_2 scheduler.
        if (isPremiumLookApplied() || isPremiumSkuApplied()) {
            prepare = lw.a_2.B(CameraCtrl.this::reselectTab);
        } else if (isLiveMakeupOnly() || shouldShowPeltaRelTrial()
                || isColorEffectPurchased() || RetouchHelper.isFreeTrial()
                || shouldShowLipstickTrial() || isEyeLashFreeTrial()
                || isEyeLinesFreeTrial() || isEyeBrowFreeTrial()) {
            prepare = lw.a_2.B(CameraCtrl.this::restoreFeatures).P(xw.a_2.c());
        }
        // The prepare step runs first, switches to the nw.a_2 scheduler, then runs the preview
        // runnable. When no condition matched, prepare is the plain lw.a_2.l() task.
        task = prepare.H(nw.a_2.c()).f(lw.a_2.B(preview));
        return task;
    }

    public void onBackgroundColorChanged(int color) {
        // The color argument is ignored. The background is always set to the constant -2055.
        cameraBackground.setBackgroundColor(-2055);
    }

    public void updateFlashEnabled() {
        if (bottomBarView != null) {
            // The bottom bar is only enabled while another mode is active. A null view is skipped,
            // because the bar may not have been inflated yet.
            bottomBarView.setEnabled(hasOtherActiveModes());
        }
    }

    /**
     * The success flag is not consulted. The makeup state is rebuilt at save time, and both the
     * effect and original bitmaps are passed to the saver.
     */
    public final void saveCapturedImage(final LiveMakeupCtrl.CaptureResult2 result, final Boolean success) {
        FutureUtils.addCallback(PhotoSaver.save(MakeupStateFactory.createMakeupState(), result.effectImage, result.originalImage),
                new AfterImageSavedCallback(this));
    }

    public final void hideExposureView() {
        if (bottomBarView == null) {
            return;
        }
        bottomBarView.setVisibility(View.GONE);
    }

    public final boolean shouldShowPromotion(final boolean virtualIfNeeded, final boolean checkBothFeatureEnabled) {
        // Purchased users and the China store never get the promotion, whatever the eligibility
        // checks return.
        return !IAPInfo.getInstance().hasPurchased() && isPromotionEligible(virtualIfNeeded, checkBothFeatureEnabled) && !StoreProvider.CURRENT.isChina();
    }

    public void enableCaptureButton() {
        cameraToggleButton.setAlpha(1.0f);
        cameraToggleButton.setEnabled(true);
    }

    public final void onPermissionDialogDismissed(DialogInterface dialog) {
        locationPromotion.checkPromote(activity);
        logLeavingPage();
    }

    // Hands the captured bitmap back to the calling activity as a temporary JPEG file.
    public final void returnToPecWithCapturedImage(@Nullable LiveMakeupCtrl.CaptureResult2 result) {
        try {
            Bitmap bmp = result != null ? result.effectImage : null;
            // Falls back to the original frame when no effect image was produced.
            if (bmp == null && result != null) bmp = result.originalImage;
            if (bmp == null) {
                activity.setResult(0);
                activity.finish();
                return;
            }
            // The temp file goes into the app cache directory, so the caller must read the file
            // before the cache is cleared.
            File out = File.createTempFile("pec_camera_", ".jpg", activity.getCacheDir());
            boolean ok;
            try (FileOutputStream fos = new FileOutputStream(out)) {
                // JPEG at quality 85. The boolean return is checked, because compress can fail
                // without throwing.
                ok = bmp.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                fos.flush();
            }
            if (!ok) {
                activity.setResult(0);
                activity.finish();
                return;
            }
            Intent data = new Intent();
            data.putExtra("PEC_CAPTURED_IMAGE_PATH", out.getAbsolutePath());
            activity.setResult(-1, data);
            activity.finish();
        } catch (Throwable t) {
            Log.errorWithThrowable("CameraCtrl", "returnToPecWithCapturedImage failed", t);
            activity.setResult(0);
            activity.finish();
        } finally {
            // The capture state is always reset, and any throwable from the reset is swallowed, so
            // cleanup cannot mask the result already set.
            try {
                LiveMakeupCtrl.resetCapture();
            } catch (Throwable ignored) {}
        }
    }

    public final boolean shouldFlattenEffect(final MakeupState state) {
        // Effects are flattened when there are pending edit changes, when the state reports edits,
        // or while a capture is in progress.
        return hasEditChanges || state.hasEdits() || isCapturing;
    }

    public final void updateGalleryThumb(boolean isEmpty) {
        putHairCamTab(activity.getIntent(), isEmpty);
        // The compare button is hidden both when the gallery is empty and in preview-only mode.
        compareButton2.setVisibility(!isEmpty && !previewType.isPreviewOnly() ?
                View.VISIBLE : View.GONE);
    }

    public final void handlePopupPromoteNoticeDialog2(DisposableHost host, FeatureNoticeRepository.FeatureNoticeObject featureNoticeObject) {
        Log.debug("CameraCtrl", "handlePopupPromoteNoticeDialog(): isNeedToShow = " + featureNoticeObject.isNeedToShow());
        if (featureNoticeObject.isNeedToShow()) {
            final PromoteNoticeDialog newInstance = new PromoteNoticeDialog(activity);
            // set text
            newInstance.setTopTitle(featureNoticeObject.getTopTitle());
            newInstance.setTopSubTitle(featureNoticeObject.getTopSubTitle());
            newInstance.setTitles(featureNoticeObject.getTitle(), featureNoticeObject.getSubTitle());
            newInstance.setCloseVisible(featureNoticeObject.isCloseVisible());

            // set resources
            newInstance.setVideoPath(featureNoticeObject.getVideoPath());
            newInstance.setImagePath(featureNoticeObject.getImagePath());

            // set button info
            newInstance.setTryButton(featureNoticeObject.getButtonText(), featureNoticeObject.getButtonLink(), new PromotionTryNowListener(this));

            newInstance.setOnShowListener(dialog -> logPromoDialogShown(dialog));

            // The last-show time and the next index are saved only after show() has been called,
            // so a notice that never appeared is not counted.
            newInstance.show();

            final long currentTime = System.currentTimeMillis();
            final FeatureNoticeMode mode = FeatureNoticeMode.LIVE;
            host.addDisposable(FeatureNoticeHelper.saveLastShowTime(currentTime, mode).N(
                    () -> {
                        logNoticeTimeSaved();
                    },
                    (throwable) -> {
                        logNoticeTimeError(throwable);
                    }));

            // The stored index advances by one. For example, notice 3 is followed by index 4 next
            // time. Both saves are tied to the host's lifetime through addDisposable.
            host.addDisposable(FeatureNoticeHelper
                    .saveNextIndex(featureNoticeObject.getIndex() + 1, mode)
                    .N(
                            () -> {
                                logNextIndexDone();
                            },
                            (throwable) -> {
                                logNextIndexError(throwable);
                            }));
        }
    }

    public final void resetPanels() {
        setCameraAlpha(false);
        setOptionsVisible(false);
    }

    public final boolean isPromotionEligible(boolean virtualIfNeeded, boolean checkBothFeatureEnabled) {
        // Looks in the free-collection set kept in PreferenceHelper for the current live setting's
        // file name. A match disables promotion before any other check runs.
        if (PreferenceHelper.getFreeMakeupCollections().contains(LiveSettingCtrl.getCurrent().getFileName())) {
            return false;
        }

        boolean promoteForTapAndGo;
        // In tap-and-go mode the premium prompt only counts when both features are enabled.
        // Otherwise it counts on its own.
        if (checkBothFeatureEnabled) {
            promoteForTapAndGo = PerformanceHelper.isBothFeatureEnabled()
                    && canShowPremiumPrompt(virtualIfNeeded);
        } else {
            promoteForTapAndGo = canShowPremiumPrompt(virtualIfNeeded);
        }

        return isPremiumLookApplied()
                || isPremiumSkuApplied()
                || isLiveMakeupOnly()
                || promoteForTapAndGo
                || isColorEffectPurchased()
                || canUseCloudExport(virtualIfNeeded)
                || isLipstickTrialPromotionNeeded(virtualIfNeeded)
                || isEyeLashTrialPromotionNeeded(virtualIfNeeded)
                || isRetouchPromotionNeeded(virtualIfNeeded);
    }

    public final void loadEffectsAsync() {
        // Locks capture on makeupCtrl's listening service while effects load. Errors go to the
        // default handler.
        disposables.addDisposable(lw.a_2.B(CameraCtrl.this::lockCapture)
                .P(makeupCtrl.getListeningService())
                .N(sw.a_2.c, ErrorHandler.DEFAULT));
    }

    public final void addPanelFragment(final LiveBaseFragment panel) {
        // Skips an inactive activity, and skips a panel that is already added, because adding a
        // fragment twice throws.
        if (!ConditionalGuards.activityCondition(activity).isActive() || panel.isAdded()) {
            return;
        }
        final FragmentManager manager = activity.getSupportFragmentManager();
        final FragmentTransaction transaction = manager.beginTransaction();
        transaction.p(fragmentContainerId, panel);
        // Zero animation resources mean the panel swap is not animated.
        transaction.setCustomAnimations(0, 0, 0, 0);
        transaction.w(0);
        transaction.i();
    }

    public final boolean isDeviceCapable() {
        // All three conditions must hold: high performance, not low RAM, and no memory
        // restriction.
        return PackageUtils.isHighPerformanceDevice() && !PackageUtils.isLowRamDevice() && !LowMemoryRestriction.isRestricted();
    }

    public final void enableContinuousAutoFocus() {
        try {
            // Continuous focus is only forced when the device needs the patch, auto mode is on,
            // and continuous-picture is supported. The setting is read back afterward and logged.
            if (camera != null && CameraUtils.shouldApplyCafPatch()) {
                PfCamera.Parameters parameters = camera.getParameters();
                if (autoModeActive && CameraUtils.supportsContinuousPicture(parameters)) {
                    parameters.setFocusMode("continuous-picture");
                    camera.setParameters(parameters);
                    camera.setAutoFocusMoveCallback((start, cam) -> onAutoFocusMoving(start, cam));
                    Log.info("AutoFocusPatch", "Set CAF for rear camera, actual=" + camera.getParameters().getFocusMode());
                }
            }
        } catch (Throwable e) {
            Log.error("AutoFocusPatch", "Failed to set CAF for rear camera: " + e);
        }
    }

    public final void scheduleAddPanelFragment(final LiveBaseFragment panel) {
        // Touch state is updated right away. The fragment add is posted to the UI thread, because
        // fragment transactions must run there.
        updatePanelTouchState();
        Globals.runOnUiThread(() -> addPanelFragment(panel));
    }

    public final ListenableFuture<Void> loadFaceDataAsync(
            final LiveMakeupCtrl.CaptureResult2 args,
            final MakeupState state
    ) {
        final ListenableFutureTask<Void> task = ListenableFutureTask.create(new Runnable() {
            @Override
            public void run() {
                // The deep-lab folder is created if missing, before anything is written to it.
                final File downloadDir = new File(DownloadFolderHelper.getDeepLabFolder());
                if (!downloadDir.exists()) {
                    downloadDir.mkdirs();
                }
                // Clears the cached deep-lab entry, so a stale mask from the last capture is not
                // reused.
                CacheImageStore.INSTANCE.put("deepLabCache", null);

                // Foreground, mask and deep-lab data are saved only when applyDataEdit returns
                // false.
                if (!CameraCtrl.applyDataEdit(CameraCtrl.this, state)) {
                    CameraCtrl.saveForeground(args.foreground, args.foregroundWidth, args.foregroundHeight);
                    CameraCtrl.saveMaskImage(args.mask, args.maskWidth, args.maskHeight);
                    CameraCtrl.saveDeepLab(args.deepLabMask, CameraCtrl.getCameraEnabled(CameraCtrl.this));
                    CameraCtrl.setPanelVisible(CameraCtrl.this, args.faceInfo);
                }
            }
        }, null);
        // Runs on the makeup executor. The returned task completes when run() finishes and holds
        // no value.
        getMakeupCtrl().getExecutor().execute(task);
        return task;
    }

    public final void showToast(final CharSequence text) {
        flushPendingUpdate();
        // Removes any pending dismiss first, so repeated toasts each stay visible for a full 1.5 s
        // after the last call.
        handler.removeCallbacks(dismissRunnable);
        handler.postDelayed(dismissRunnable, 1500L);
        actionHintTextView.setText(text);
        ViewAnimationUtils.fadeIn(actionHintContainer, 200L);
    }

    @Override
    @Nullable
    public VideoFrameFilter getPreviewOverlay() {
        return backgroundTaskRunner;
    }

    public void launchEditView(LiveMakeupCtrl.CaptureResult2 result, MakeupState state) {
        // Whether effects are flattened decides both the intent flag and whether the original
        // image is handed over through the view engine buffer.
        boolean withEffects = shouldFlattenEffect(state);
        Intent intent = new Intent(activity.getApplicationContext(), EditViewActivity.class);
        intent.putExtras(activity.getIntent());
        intent.putExtra("EXTRA_FINISH_ALL_ACTIVITIES", true);
        intent.putExtra("IS_EFFECT_FLATTENED", withEffects);
        // 268468224 is FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK. The edit view starts a
        // fresh task and replaces this one.
        intent.addFlags(268468224);
        intent.putExtra("COLLAGE_DONE_TARGET", CameraActivity.class.getName());
        intent.putExtra("swap_settings_when_mirror_mode_disabled", shouldSwapSettings());

        boolean finishTarget;
        if (activity.getIntent() != null && activity.getIntent().getBooleanExtra(activity
                .getResources().getString(R.string.BACK_TARGET_FINISH), false)) {
            finishTarget = true;
        } else {
            finishTarget = false;
        }
        boolean backTargetFinish;
        if (activity.getIntent() != null && activity.getIntent().getBooleanExtra("APPEND_BACK_TARGET_FINISH", false)) {
            backTargetFinish = true;
        } else {
            backTargetFinish = false;
        }
        // The back-target-finish flag is forwarded only when the incoming intent set both it and
        // APPEND_BACK_TARGET_FINISH.
        intent.putExtra(activity.getResources().getString(R.string.BACK_TARGET_FINISH), finishTarget && backTargetFinish);
        // The append flag was copied from this intent by putExtras, so it is removed to keep it
        // from carrying into later launches.
        if (backTargetFinish) intent.removeExtra("APPEND_BACK_TARGET_FINISH");

        if (EventUnit.shouldFinishOnReturn(activity.getIntent())) {
            IntentLauncher.copyEventExtras(activity.getIntent(), intent);
        }

        if (withEffects) {
            // The original bitmap is registered under image id -7. The same id is used as the
            // owner id and as the view engine key, and edit locking is released.
            ImageBufferWrapper buffer = new ImageBufferWrapper();
            buffer.setBitmap(result.originalImage);
            StatusManager.getSharedInstance().setImageIdWithOwner(-7L, null);
            ViewEngine.getInstance().putImageBuffer(-7L, buffer);
            StatusManager.getSharedInstance().setEditLocked(false);
        }
        YMKApplyBaseEvent.setSource(YMKApplyBaseEvent.Source.LIVE_CAM);
        activity.startActivity(intent);
    }

    public final z_2 applyPrimitiveData(YMKPrimitiveData.Payload2 data) {
        return FutureConverter.toSingle(LookEffectPanel.applyLook(getMakeupCtrl().getApplyCtrl(),
                data, downloadListener, getMakeupCtrl().getExecutor()), CallingThread.ANY);
    }

    public final void saveFaceInfo(boolean shouldSave) {
        if (shouldSave) {
            Writer writer = null;
            try {
                Set<Integer> labels = new HashSet<>();
                labels.add(ModelHelper.LabelName.Person.ordinal());
                // The label file is named after the background mask with an ".iml" suffix and
                // lists one label ordinal per line. Only the Person label is written.
                writer = new FileWriter(DownloadFolderHelper.getDeepLabFolder() + "/" + BackgroundPanel.getMaskFileName() + ".iml");
                writer.write(TextUtils.join("\n", labels));
            } catch (Throwable error) {
                Log.errorWithThrowable("CameraCtrl", "saveFaceInfo error", error);
            } finally {
                // The writer is closed whether or not the write failed. Closing is quiet, so a
                // null writer from a failed open is also covered.
                IO.closeQuietly(writer);
            }
        }
    }

    public void setupFavoriteMenu(final boolean isFavorite, final int state, final CameraStateListener preview, final CameraTask gpuFilter) {
        arcMenu.setAsFavorite(isFavorite);
        arcMenu.setCallback(new PresetArcMenu.ArcMenuListener() {
            @Override
            public void onFavoriteClick() {
                // Toggles favorite state. Whichever way it goes, the preview's onCameraError
                // callback is then invoked.
                if (isFavorite) {
                    getRenderCtrl(CameraCtrl.this).removeFavorite();
                } else {
                    getRenderCtrl(CameraCtrl.this).addFavorite(gpuFilter::execute);
                }
                preview.onCameraError();
            }

            @Override
            public void onDeleteClick() {
                getRenderCtrl(CameraCtrl.this).delete();
                preview.onCameraReady();
            }

            @Override
            public void onCancel() {
                preview.onCameraClosed();
            }
        });
        arcMenu.setButtonVisibility(state);
    }

    public final void applyBeautyMode(final BeautyMode mode, final String tabId, final Bundle args) {
        // A mode that is not active on the current panel closes that panel first, and
        // showBeautyMode runs as the close action. A mode that is already active only refreshes.
        if (currentPanel instanceof CameraBasePanel) {
            if (!isModeActive(mode)) {
                ((CameraBasePanel) currentPanel).setCloseAction(
                        () -> showBeautyMode(mode, tabId, args));
                ((CameraBasePanel) currentPanel).triggerCloseClick();
            } else {
                currentPanel.refresh();
            }
        } else {
            openMode(mode, tabId, args);
        }
    }

    public final void queueGlRunnable(final Runnable runnable) {
        // Runs the runnable on the camera view's GL thread, through queueEvent.
        getMakeupCtrl().getCameraView().queueEvent(runnable);
    }
}
