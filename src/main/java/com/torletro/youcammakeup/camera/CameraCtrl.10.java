package com.torletro.youcammakeup.camera;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.ColorInt;
import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.WorkerThread;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import com.torletro.clgpuimage.GLVertexConstants;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.activity.CameraActivity;
import com.torletro.youcammakeup.camera.panel.paging.BasePagingPanel;
import com.torletro.youcammakeup.camera.panel.RetouchHelper;
import com.torletro.youcammakeup.clflurry.YMKLiveCamEvent;
import com.torletro.youcammakeup.kernelctrl.LiveDemoConfigHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.masteraccess.Exporter;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.CameraRedirectPageUnit;
import com.torletro.youcammakeup.unit.event.EventUnit;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.utility.ViewAnimationUtils;
import com.torletro.youcammakeup.utility.PerformanceHelper;
import com.torletro.youcammakeup.utility.VersionUtils;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.ralmevik.livepalette.LiveTheme;
import com.google.common.collect.Iterables;
import com.google.common.collect.Range;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.SettableFuture;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.android.PackageUtils;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.FocusAreaView;
import com.pf.makeupcam.camera.GPUImageCameraView;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.makeupcam.camera.MakeupCameraCtrl;
import com.pf.makeupcam.utility.AspectRatio;
import com.pf.makeupcam.utility.CameraUtils;
import com.pf.pfcamera.PfCamera;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import anim.DeviceCheck;
import app.context.PfCommon;
import app.multilayer.ActivityHost;
import app.multilayer.DatabaseHelper;
import app.permissions.PermissionRequest;
import callbacks.MainScheduler;
import face.data.FaceData;
import futures.FutureUtils;
import live.fragment.LiveBaseFragment;
import live.fragment.MakeupStateFactory;
import pairs.LookPair;
import reactive.AsyncAction;
import reactive.AsyncActionSource;
import reactive.AsyncResult;
import rxbridge.ErrorHandler;
import rxbridge.FutureConverter;
import scheduling.SchedulerProvider;
import subscriptions.Subscription;
import threading.ThreadChecks;
import w.TintableImageView;
import workers.WorkerSchedulers;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class CameraCtrl extends CameraViewBase implements LiveMakeupCtrl.CameraCallback, LiveMakeupCtrl.EffectCallback {
    public static volatile boolean sCameraActive;
    public static final UUID SESSION_ID = UUID.randomUUID();
    /**
     * Endless iterator over FLASH_MODES. It is shared by all instances and is not synchronized, so
     * it should be advanced from one thread only.
     */
    public static final Iterator<LookPair<String, Integer>> categoryCycle = Iterables.cycle(CameraCtrl.FLASH_MODES).iterator();
    public static volatile LookPair<String, Integer> currentCategoryEntry = CameraCtrl.ID_BY_NAME;
    public PfCamera camera;
    public View actionHintContainer;
    public TextView actionHintTextView;
    public View cameraCenterHintContent;
    public boolean autoModeActive;
    public TextView cameraCenterHintTextView;
    public View cameraArea;
    public View bottomBar;
    public volatile int containerHeight;
    public boolean isDialogShowing;
    public volatile int displayRotation;
    public View cameraShotButton;
    public Rect previewRect;
    public View bottomPanel;
    public View extraPanel;
    public ShotAndCountdownTimer countdownTimer;
    public View alphaView;
    public TintableImageView cameraModeButton;
    public ImageView detailButton;
    public PanelDisplayStatus panelStatus;
    public View cameraPanelContainer;
    public ImageView compareButton;
    public int applyingEffectCount;
    public ImageView demoBottomBarThumbnail;
    public FocusAreaView focusArea;
    public TextView infoTextView;
    public View filterPanel;
    public CameraZoomView zoomView;
    public View cameraGestureHintContent;
    public CameraCompareView compareView;
    public ImageView compareButton2;
    public SwitchCompat autoSwitch;
    public boolean cameraRestartPending;
    public boolean hasShownAutoHint;
    public TextView titleText;
    public boolean isWideAspect;
    public View overlayView;
    public View cameraResetEffectIcon;
    public volatile boolean cameraPaused;
    public boolean hasEnabledShot;
    public final AtomicBoolean isFocusing = new AtomicBoolean(false);
    public boolean isSmoothingEnabled = PreferenceHelper.readCameraTimerValue() != 0;
    public long lastFrameId;
    public final VideoRecordingCtrl captureController;
    public final UIMode uiMode;
    public int lastPanelWidth;
    public final Runnable layoutRunnable;
    public final GLVertexConstants.PictureCallback pictureListener;
    public PreviewType previewType;
    public volatile boolean fitPreviewMode;
    public final CompoundButton.OnCheckedChangeListener autoChangeListener;
    public final Runnable dismissRunnable;
    public final FragmentActivity activity;
    public final ActivityHost disposables;
    public final GPUImageCameraView cameraView;
    public final CameraEventListener overlay;
    public final int fragmentContainerId;
    public final Handler handler;
    public final LiveCategoryCtrl categoryCtrl;
    public final CameraTaskRunner cameraAccess;
    public final MakeupCameraCtrl makeupCtrl;

    public enum PanelDisplayStatus {
        OPEN,
        CLOSE,
        NONE;

        public static PanelDisplayStatus[] getAllStatuses() {
            return new PanelDisplayStatus[]{OPEN, CLOSE, NONE};
        }
    }

    public enum PreviewType {
        PHOTO(R.string.camera_hint_photo_mode),
        VIDEO(R.string.camera_hint_video_mode);

        @StringRes
        final int hintResId;

        PreviewType(int hintTextRes) {
            hintResId = hintTextRes;
        }

        public static PreviewType[] getValues() {
            return new PreviewType[]{PHOTO, VIDEO};
        }

        public PreviewType toggle() {
            if (this == PHOTO) {
                return VIDEO;
            }
            return PHOTO;
        }

        public boolean isPhoto() {
            return this == PHOTO;
        }

        public boolean isVideo() {
            return this == VIDEO;
        }
    }

    public final void updateContainerMargins(int bottomMargin) {
        if (bottomMargin > 0) {
            setBottomMargin((ViewGroup) findView(R.id.makeupCamContainer), bottomMargin);
            setBottomMargin((ViewGroup) findView(R.id.presetActionsContainer), bottomMargin);
        }
    }

    /**
     * On devices where flash is skipped, the cycle is advanced until the entry is neither "auto"
     * nor "on". This loops forever if every entry in FLASH_MODES is one of those two, because the
     * cycle never ends.
     */
    public final LookPair<String, Integer> filterPresetForMode(LookPair<String, Integer> p0) {
        if (CameraUtils.shouldSkipFlash(autoModeActive)) {
            // Step past the "auto" and "on" entries
            while ("auto".equals(p0.first) || "on".equals(p0.first)) {
                p0 = categoryCycle.next();
            }
        }
        return p0;
    }

    public final boolean isMakeupCategorySelected() {
        return getLiveCategory() != LiveCategoryCtrl.LiveCategory.NONE && getLiveCategory().getTabCategory() == LiveCategoryCtrl.TabCategory.MAKEUP;
    }

    public final void onShotClicked(View view) {
        Log.debug("CameraCtrl", "clickShotListener");
        // A shot is taken only when the tap did not instead open a panel and the focusing flag is
        // set.
        if (!tryShowPanel(false) && canTakeShot() && this.isFocusing.get()) {
            FutureUtils.addCallback(startTakeShotMode(), new ShotButtonCallback(this));
        }
    }

    public void scheduleOnActivity(@Nullable Runnable runnable) {
        if (activity instanceof CameraActivity) {
            ((CameraActivity) activity).scheduleRunnable(runnable);
        }
    }

    @Override
    public void dismissHint() {
        // Removes any delayed dismiss that is pending, so the hint is dismissed exactly once,
        // right away on the main thread.
        handler.removeCallbacks(dismissRunnable);
        PfCommon.runOnMainThread(dismissRunnable);
    }

    public void updateCompareButtonMargin() {
        // The extra 35dp margin applies only in special retouch modes; otherwise the margin is the
        // base 217dp.
        int bcMargin = !RetouchHelper.isSpecialMode(getCurrentBeautyMode()) ? 0 : ResourceUtils.getDimensionPixels(R.dimen.t35dp);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) compareButton.getLayoutParams();
        layoutParams.bottomMargin = ResourceUtils.getDimensionPixels(R.dimen.t217dp) + bcMargin;
        compareButton.setLayoutParams(layoutParams);
    }

    public final boolean isLaunchedFromEvent() {
        return isTargetBcPost() || EventUnit.isEventIntent(activity.getIntent()) || EventUnit.shouldFinishOnReturn(activity.getIntent());
    }

    public final void hideTip() {
        cameraGestureHintContent.setVisibility(View.INVISIBLE);
        titleText.setText("");
    }

    public final void applyCurrentPreset() {
        applyFlashMode(currentCategoryEntry);
    }

    public final void setPanelDisplayStatus(PanelDisplayStatus panelStatus) {
        // Handle NONE
        if (panelStatus == PanelDisplayStatus.NONE) {
            this.panelStatus = PanelDisplayStatus.NONE;
            return;
        }

        // Handle OPEN / CLOSE
        boolean isOpen = (panelStatus == PanelDisplayStatus.OPEN);

        // Find content description resource ID
        final int contentDescID;
        if (isOpen) {
            contentDescID = R.string.content_desc_app_camera_hide_product_selector;
        } else {
            contentDescID = R.string.content_desc_app_camera_show_product_selector;
        }

        // If the status is unchanged there is no animation; only the button state, description and
        // preview visibility are synced. In live demo mode the preview is hidden.
        if (this.panelStatus == panelStatus) {
            // The panel is not changed
            cameraModeButton.setActivated(isOpen);
            cameraModeButton.setContentDescription(PfCommon.getContext().getString(contentDescID));
            setPreviewVisible(!LiveDemoConfigHelper.getInstance().isEnabled() && isOpen);
            return;
        }
        // The panel is changed

        cameraModeButton.setClickable(false);

        setPreviewVisible(true); // Make sure the preview view visible to see the animation
        Animator.AnimatorListener listener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeListener(this);
                cameraPanelContainer.requestLayout();
                cameraModeButton.setClickable(true);
                cameraModeButton.setContentDescription(PfCommon.getContext().getString(contentDescID));
                updateLayoutState(CameraCtrl.this, isOpen);
            }
        };

        // Change the button icon
        cameraModeButton.setActivated(isOpen);
        // Animate the selected panel
        this.panelStatus = panelStatus;
        final int animatorResID = isOpen ? R.animator.panel_slide_fade_in_top : R.animator.panel_slide_fade_out_bottom;
        Animator animator = AnimatorInflater.loadAnimator(activity, animatorResID);
        animator.addListener(listener);
        View animatedView = getPreviewFragmentView();
        // If there is no fragment view to animate, the end callback runs at once so that the
        // button is re-enabled and the layout state is still updated.
        if (animatedView != null) {
            animator.setTarget(animatedView);
            DeviceCheck.prepare(animator).start();
        } else {
            listener.onAnimationEnd(animator);
        }
    }

    public final void observePreviewFrames() {
        // distinct() drops repeated frame events, so smoothing parameters are applied once per
        // distinct item.
        Subscription subscription = getMakeupCtrl().getFrameEvents().distinct().subscribe(item -> applySmoothParams(item), ErrorHandler.LOG);
        disposables.add(subscription);
    }

    @Override
    @MainThread
    public void refreshCategory() {
        categoryCtrl.runAfterLoad(categoryCtrl::refresh);
    }

    public final ListenableFuture<Void> savePictureTaken(final LiveMakeupCtrl.CaptureResult captureResult) {
        // The image id is cleared first, so nothing reads a half-prepared state while the new
        // buffer is cached under id -7.
        StatusManager.getSharedInstance().setImageIdWithOwner(-1L, null);
        final SettableFuture<Void> imageFuture = SettableFuture.create();

        // The capture buffer is copied, so later changes to captureResult.buffer do not affect the
        // cached image.
        ImageBufferWrapper image = new ImageBufferWrapper();
        image.copyFrom(captureResult.buffer);

        List<FaceData> faces = captureResult.faces;

        Log.debug("PICTURE_TAKEN", "[CameraCtrl] - onImageSaved");
        ViewEngine.getInstance().cacheImage(-7L, image);

        Log.debug("PICTURE_TAKEN", "[CameraCtrl] captured image buffer: " + image);

        ViewEngine.getInstance().prepareExport(-7L, Exporter.ExportOptions.DEFAULT);

        sendDebugImage(image);

        // Ownership goes to SESSION_ID only after caching and export preparation for id -7 are
        // done. Edits are locked from this point.
        StatusManager.getSharedInstance().setImageIdWithOwner(-7L, SESSION_ID);
        StatusManager.getSharedInstance().setEditLocked(true);
        StatusManager.getSharedInstance().setDetectedFaces(faces);
        Log.debug("CameraCtrl", "setIntentFromCamera to true");

        final MakeupState makeupState = MakeupStateFactory.createMakeupState();

        ListenableFutureTask eventTask = ListenableFutureTask.create(() -> shouldLogEvent(makeupState));

        // Event logging runs on the shared AsyncTask pool. Its future is passed to the save
        // callback, which can then wait on it or combine with it.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(eventTask);

        // The save callback is guarded by the activity condition, so it is skipped if the activity
        // is gone when face loading finishes. In that case imageFuture may never complete.
        FutureUtils.addCallback(loadFaceDataAsync(captureResult, makeupState), ConditionalGuards.guardActionCallback(ConditionalGuards.activityCondition(activity), new BackgroundTextureSaveCallback(this, eventTask, makeupState, captureResult, imageFuture)));
        return imageFuture;
    }

    @ColorInt
    public final int getPanelBackgroundColor() {
        return ResourceUtils.getColor3(isFullTransparentMode()
                ? R.color.camera_panel_background_full_transparent
                : R.color.camera_panel_background_half_transparent);
    }

    public final void resetTip() {
        cameraGestureHintContent.setVisibility(View.INVISIBLE);
        titleText.setText("");
    }

    public void sendZoomMessage2(float v) {
        // Message 7 carries the zoom value as a boxed Float to the handler.
        handler.obtainMessage(7, Float.valueOf(v)).sendToTarget();
    }

    public final ListenableFuture<Void> startTakeShotMode() {
        Log.debug("CameraCtrl", "takeShotModeStart");

        // Failure checks come in order: a closed camera, then the compare view is reset, then
        // readiness or an in-progress shot. A call made while a shot is in progress fails with
        // CameraBusyException, because cameraPaused is already set.
        if (camera == null) {
            return Futures.immediateFailedFuture(new IllegalStateException("Camera is closed."));
        }

        if (compareView != null) {
            resetCompare();
        }

        if (!LiveMakeupCtrl.isReadyForCapture(false, true) || cameraPaused) {
            return Futures.immediateFailedFuture(new CameraBusyException());
        }

        setFlashMode(currentCategoryEntry);
        // Set before the countdown or shot begins, which blocks re-entry until something clears
        // it.
        cameraPaused = true;
        setCompareButtonsEnabled(false);
        // Uses the timer countdown when the stored timer value is non zero, matching how
        // isSmoothingEnabled is initialised. Otherwise it shoots immediately.
        if (isSmoothingEnabled) {
            return countdownTimer.startCountdown(PreferenceHelper.readCameraTimerValue());
        } else {
            return countdownTimer.shoot();
        }
    }

    public final void reloadWithFlag(boolean setOn) {
        // Effects load on the database scheduler and are applied on the makeup listening service.
        // The subscription is held so that it is disposed with the host.
        disposables.add(AsyncResult.fromCallable(() -> loadBackgroundEffects())
                .runOn(DatabaseHelper.SCHEDULER)
                .deliverOn(makeupCtrl.getListeningService())
                .then(t -> applyBackgroundEffect(setOn, t))
                .subscribe(MainScheduler.emptyConsumer(), ErrorHandler.LOG));
    }

    public final void hideCenterHint() {
        cameraCenterHintContent.setVisibility(View.INVISIBLE);
        cameraCenterHintTextView.setText("");
    }

    public void setPreviewType(PreviewType mode) {
        Log.debug("CameraCtrl", "PreviewType=" + mode.name());
        // A request for video is ignored when preview is unsupported, and previewType stays
        // unchanged.
        if (mode.isVideo() && !LiveBenchmarkHelper.isPreviewSupported()) {
            return;
        }
        final PreviewType prevType = previewType;
        previewType = mode;

        // Nothing to update when staying in video mode
        if (previewType.isVideo() && prevType.isVideo()) {
            return;
        }

        showHint(Globals.M().getResources().getString(previewType.hintResId));
        captureController.toggleCapture();
        cameraAccess.initCamera();
    }

    // null if no animated view
    public final View getPreviewFragmentView() {
        FragmentManager fm = activity.getSupportFragmentManager();
        LiveBaseFragment fragment = (LiveBaseFragment) fm.findFragmentById(fragmentContainerId);
        return fragment != null ? fragment.getAnimatedView() : null;
    }

    public final void onAutoSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        if (!PerformanceHelper.isHighEndDevice()) {
            // On devices that are not high end, the first time the switch is turned on clears
            // sCameraActive. Later toggles leave it unchanged.
            if (isChecked && !hasShownAutoHint) {
                sCameraActive = false;
                hasShownAutoHint = true;
            }
        }

        reloadWithFlag(isChecked);
    }

    public void reloadFilters(boolean p0) {
        // Reload happens when p0 is false, or on package flag C builds. lastFrameId is reset to -1
        // so that the next frame is not treated as already seen.
        if (!p0 || VersionUtils.isPackageFlagC()) {
            lastFrameId = -1L;
            disposables.add(AsyncResult.fromCallable(() -> computeNextFlashMode(p0)).runOn(WorkerSchedulers.io()).deliverOn(SchedulerProvider.mainThread()).subscribe(item -> applyNextFlashMode(item), ErrorHandler.LOG));
        }
    }

    @Override
    public void onSkuChanged(SkuUnit unit, int position) {}

    public final void applyEffects(Collection<ApplyEffectCtrl.Applier> appliers) {
        getMakeupCtrl().submit(new ApplyEffectCtrl.CompositeApplier(appliers));
    }

    /**
     * The overlay is read once into a local, so a concurrent change cannot make it null between
     * the check and the call.
     */
    public void releaseCamera(boolean startAdRequest) {
        if (activity instanceof CameraActivity) {
            ((CameraActivity) activity).setAdCheckRequested(startAdRequest);
        }

        CameraEventListener listener = overlay;
        if (listener != null) {
            listener.onCameraEvent();
        }

        captureController.prepareRecorder();

        // Camera resources are released on an io thread, after the recorder has been prepared on
        // the calling thread.
        disposables.add(AsyncAction.fromAction(() -> releaseCameraResources())
                .runOn(WorkerSchedulers.io())
                .subscribe(MainScheduler.EMPTY_ACTION, ErrorHandler.LOG));
    }

    public boolean checkPermissions() {
        return PermissionRequest.hasAll(activity, getCameraAndAudioPermissions());
    }

    public final void clearActionHint() {
        TextView view = actionHintTextView;
        if (view != null) {
            view.setText("");
            ViewAnimationUtils.fadeOut(actionHintContainer, 200L);
        }
    }

    public final void updateAspectTheme(PfCamera.Size size) {
        // Wide means an aspect ratio strictly between about 1.678 and 1.878, which takes in 16:9
        // (1.778) and excludes 4:3 (1.333). Height must be non zero, or the float division gives
        // infinity or NaN and the range test fails.
        this.isWideAspect = Range.open(1.6777778F, 1.8777778F).contains((float) size.getWidth() / size.getHeight());
        int panelColor = ResourceUtils.getColor3(R.color.camera_panel_background_half_transparent);
        int categoryColor = getCategoryBackgroundColor();
        // Masking with ~0xffffff keeps only the alpha byte, so the surfaces get the transparency
        // of these colors with zero RGB.
        int panelAlpha = panelColor & ~0xffffff;
        int categoryAlpha = categoryColor & ~0xffffff;
        boolean wide = this.isWideAspect;
        LiveTheme.surface(findView(R.id.liveCameraCategoryContainer),
                wide ? panelAlpha : categoryAlpha);
        LiveTheme.surface(findView(R.id.cameraBottomBarContainer),
                !wide ? categoryAlpha : panelAlpha);
        View view = alphaView;
        if (view != null) {
            view.setAlpha(wide ? 0.8F : 1.0F);
        }
    }

    public final void setRowsActivated(boolean z) {
        filterPanel.setActivated(z);
        cameraResetEffectIcon.setActivated(z);
        overlayView.setActivated(z);
    }

    @Override
    public boolean isCameraRestartPending() {
        return cameraRestartPending;
    }

    @WorkerThread
    public final void applyEffectsToModes(boolean setEditState) {
        // Must be called off the main thread; the assertion enforces the @WorkerThread contract at
        // runtime.
        ThreadChecks.assertWorkerThread();

        Collection<ApplyEffectCtrl.Applier> appliers = new LinkedList<>();
        for (BeautyMode mode : ApplyEffectCtrl.faceModes) {
            // One applier is built per face mode. setEditState chooses the effect renderer over
            // the makeup renderer, and all of them are submitted as a single composite.
            appliers.add(buildEffectController(mode, setEditState ? createEffectRenderer(mode) : createMakeupRenderer(mode)));
        }

        applyEffects(appliers);
    }

    public final void showRedirectDialog() {
        // Guards against opening a second redirect page. The flag is set before opening and is
        // cleared in the dismiss handler.
        if (isDialogShowing) {
            return;
        }

        DialogInterface.OnDismissListener listener = (dialog) -> onDialogDismissed(dialog);

        isDialogShowing = true;
        CameraRedirectPageUnit.openCollagePage(activity, listener);
    }

    public final AsyncActionSource onPanelDataLoaded(PanelDataCenter.EffectFlagPair effectPair) {
        // The effect is submitted before the sticker template is loaded from the current settings.
        makeupCtrl.submit(effectPair.first);
        loadStickerTemplate(LiveSettingCtrl.getCurrent().getStickerTemplate());

        return AsyncAction.done();
    }

    public final void setRowsEnabled(boolean z) {
        filterPanel.setEnabled(z);
        cameraResetEffectIcon.setEnabled(z);
        overlayView.setEnabled(z);
    }

    public void updatePreviewLayout(int previewWidth, int previewHeight) {
        View parent = (ViewGroup) cameraArea.getParent();
        int width = parent.getWidth();
        int height = parent.getHeight();
        containerHeight = height;
        // Swaps so that previewWidth ends up as the longer side unless the display is rotated
        // sideways and the preview is already landscape. At rotation 0 a 1920x1080 preview becomes
        // width 1080, height 1920 after the swap is undone by the argument order below.
        if (displayRotation % 180 == 0 || previewWidth <= previewHeight) {
            int swap = previewHeight;
            previewHeight = previewWidth;
            previewWidth = swap;
        }
        Rect rect;
        if (fitPreviewMode) {
            rect = CameraViewBase.computeFitRect(previewHeight, previewWidth, width, height, bottomBar.getHeight());
        } else {
            // Scales the preview's long side to the parent width. With previewWidth 1920,
            // previewHeight 1080 and a 1080 px wide parent, the scaled height is 1920 * 1080 /
            // 1080 = 1920.
            rect = CameraViewBase.computeBottomRect(height, previewWidth * width / previewHeight, bottomBar.getHeight());
        }
        // Only full screen mode keeps the computed rect; other modes leave previewRect as it was.
        if (uiMode == UIMode.FULL_SCREEN) {
            previewRect = rect;
        }
        // A preview that starts below the top edge leaves a strip above it, so the panel gets the
        // opaque background; otherwise the translucent one, which depends on the theme mode.
        if (rect.top > 0) {
            setPanelBackgroundColor(ResourceUtils.getColor3(R.color.camera_panel_background));
        } else {
            int color = getPanelBackgroundColor();
            int otherColor = getPanelBackgroundColor();
            setPanelBackgroundColor(!isWideAspect ? otherColor : color);
        }
        if (fitPreviewMode) {
            applyFullPreviewLayout();
        }
        // When the parent is taller than 16:9 the leftover height goes to the bottom margins of
        // the makeup and preset containers. A 1080x2400 parent has 2400 - 1080 * ratio of extra
        // space; if the bottom bar is taller than that extra, the whole extra is used instead of
        // extra minus bar height.
        if (rect.bottom > 0) {
            float parentHeight = height;
            float parentWidth = width;
            AspectRatio ratio = AspectRatio.RATIO_16_TO_9;
            if (parentHeight / parentWidth > ratio.getValue()) {
                float extra = parentHeight - parentWidth * ratio.getValue();
                float extraAboveBar = extra - bottomBar.getHeight();
                updateContainerMargins((int) (!(extraAboveBar < 0.0F) ? extraAboveBar : extra));
            }
        }
        applyPreviewRect(cameraArea, rect);
        // The listener removes itself on the first layout pass, so each call reports exactly one
        // layout to the tracker; requestLayout below makes sure that pass happens.
        this.cameraView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                view.removeOnLayoutChangeListener(this);
                CameraCtrl.getLayoutTracker(CameraCtrl.this).notifyLayout(this);
            }
        });
        this.cameraView.requestLayout();
    }

    @Override
    public void updatePromotion() {
        // Restricted and demo builds leave promotion visibility untouched. Transparent mode or
        // premium users get it hidden, and otherwise the decision is computed off the main thread.
        if (!PackageUtils.isRestrictedBuild() && !PackageUtils.isDemoBuild()) {
            if (!isFullTransparentMode() && !IAPInfo.getInstance().isPremium()) {
                disposables.add(AsyncResult.fromCallable(() -> shouldShowPromotion()).runOn(WorkerSchedulers.compute()).deliverOn(SchedulerProvider.mainThread()).subscribe(this::setPromotionVisible, ErrorHandler.LOG));
            } else {
                setPromotionVisible(false);
            }
        }
    }

    public boolean canTakeShot() {
        return true;
    }

    public final void checkOriginalLooks() {
        // Looks are reapplied only when the align mode has a guid that is non empty and not the
        // default original looks, and the align mode is not EMPTY.
        boolean facialSet = !TextUtils.equals("default_original_looks", LiveSettingCtrl.getCurrent().getAlignMode().getGuid()) && !TextUtils.isEmpty(LiveSettingCtrl.getCurrent().getAlignMode().getGuid());
        boolean bodySet = LiveSettingCtrl.getCurrent().getAlignMode() != YMKPrimitiveData.Payload2.EMPTY;
        if (facialSet && bodySet) {
            disposables.add(FutureConverter.fromFuture(BasePagingPanel.createApplyLookFuture(makeupCtrl.getApplyCtrl(), LiveSettingCtrl.getCurrent().getAlignMode(), false, !autoSwitch.isChecked(), getApplyOptions(), makeupCtrl.getExecutor()), CallingThread.ANY)
                            .thenAction(effectPair -> onPanelDataLoaded(effectPair))
                            .subscribe(MainScheduler.EMPTY_ACTION, ErrorHandler.LOG));
        }
    }

    public void logShowEvent() {
        // The stay timer starts when the show event is logged.
        YMKLiveCamEvent.stayStartTime = System.nanoTime();
        logEvent(new YMKLiveCamEvent(YMKLiveCamEvent.Operation.SHOW, YMKLiveCamEvent.Mode.NONE, getCameraModeName()).setVideoIconVisible(captureController.isVideoAvailable()));
    }

    public void setShotButtonEnabled(boolean enabled) {
        compareButton.setEnabled(enabled);

        // Records that the shot was enabled while visible; the flag is never cleared here.
        if (compareButton.getVisibility() == View.VISIBLE && compareButton.isEnabled()) {
            hasEnabledShot = true;
        }
    }
}
