package com.torletro.youcammakeup.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.FragmentActivity;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.clgpuimage.CLMakeupLiveLeftRightFlipFilter;
import com.torletro.clgpuimage.GpuFilterSizeListener;
import com.torletro.clgpuimage.ToggleShaderFilter;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.camera.panel.CameraBasePanel;
import com.torletro.youcammakeup.camera.panel.LookEffectPanel;
import com.torletro.youcammakeup.camera.panel.RetryListener;
import com.torletro.youcammakeup.camera.panel.paging.BasePagingPanel;
import com.torletro.youcammakeup.camera.panel.paging.LiveLookEffectPanel;
import com.torletro.youcammakeup.clflurry.YMKLiveCamEvent;
import com.torletro.youcammakeup.clflurry.YMKTryoutEvent;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.sku.SkuRequester;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.pelnevel.PelneVelUnit;
import com.torletro.youcammakeup.utility.LookApplyHelper;
import com.torletro.youcammakeup.utility.PerformanceHelper;
import com.google.common.collect.ImmutableSet;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;
import com.pf.makeupcam.camera.FocusAreaView;
import com.pf.makeupcam.camera.GPUImageCameraView;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.makeupcam.camera.SoundPlayer;
import com.pf.ymk.model.BeautyMode;

import camerahelper.CameraHelper;

import eu.c_2;

import filterutil.FilterUtils;

import app.multilayer.ActivityHost;

import io.reactivex.subjects.PublishSubject;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import live.fragment.LiveBaseFragment;

import lw.u_2;

import threading.Threads;

import app.video.VideoFrameFilter;

import w.TintableImageView;
import w.dialogs.AlertDialog;

public class CameraCtrl extends CameraViewBase implements LiveMakeupCtrl.CameraUiListener, LiveMakeupCtrl.CameraStateListener {
    public static final int DEFAULT_MARGIN = ResourceUtils.getDimensionPixelSize(R.dimen.t25dp);
    public static final Set<BeautyMode> BEAUTY_MODES_WITH_LIVE_EFFECT =
            ImmutableSet.of(BeautyMode.FACE_RESHAPE, BeautyMode.EYE_SIZE, BeautyMode.COLOR_EFFECT);
    public static float sThreshold = 0.6F;
    public TextView cameraCenterHintTextView;
    public View bottomBar;
    public volatile int frameWidth;
    public View bottomBarView;
    public Rect previewRect;
    public ImageView cameraFacingButton;
    public boolean fromIntentFlag;
    public View cameraShotButton;
    public View lookPanel;
    public View overlayView;
    public ShotAndCountdownTimer countdownTimer;
    public ImageView cameraToggleButton;
    public FlingGestureListener flingListener;
    public TintableImageView cameraModeButton;
    public SoundPlayer soundPlayer;
    public LiveBaseFragment currentPanel;
    public ImageView demoBottomBarThumbnail;
    public PanelDisplayStatus panelStatus;
    public View anchorView;
    public ImageView compareButtonImg;
    public ImageView cameraBackButton;
    public int applyingEffectCount;
    public FocusAreaView focusArea;
    public TextView statusText;
    public View bottomPanel;
    public CameraZoomView zoomView;
    public View compareButton;
    public View topBar;
    public CameraCompareView compareView;
    public View cameraGestureHintContent;
    public AlertDialog activeDialog;
    public Display display;
    public View cameraPanelContainer;
    public boolean hasEditChanges;
    public final AtomicBoolean capturing = new AtomicBoolean(false);
    public final AtomicBoolean isFocusing = new AtomicBoolean(false);
    public int lastOrientation = -1;
    public int panelPosition = 0;
    public LiveCategoryCtrl.TabCategory currentTab;
    public LiveCategoryCtrl.LiveCategory currentCategory;
    public final VideoRecordingCtrl captureController;
    public final ChannelUnit.ChannelId downloadListener;
    public int cameraModeId;
    public final Runnable scanFile;
    public final PublishSubject<BeautyModeState> beautyModeSubject;
    public final PublishSubject<Long> eventSubject;
    public final PublishSubject<Object> signalSubject;
    public PreviewType previewType;
    public final FragmentActivity activity;
    public final ActivityHost disposables;
    public final GPUImageCameraView cameraView;
    public final CameraHelper cameraHelper;
    public final View anchor;
    public final LiveCategoryCtrl categoryCtrl;

    /**
     * Must run on a worker thread; it throws otherwise. Panel reset is posted to the UI thread, so
     * it may run before, during or after the camera restart.
     */
    @WorkerThread
    public void reopenCamera() {
        Threads.throwIfNotOnWorkerThread();
        Log.debug("CameraCtrl", "reopenCamera");
        activity.runOnUiThread(this::resetPanels);
        stopCamera();
        // The camera object is reset only when one exists; startCamera is still called either way.
        if (getLiveCamController().getCamera() != null) {
            getLiveCamController().getCamera().reset();
        }
        startCamera();
    }

    public final void configureFilterChain() {
        CLMakeupLiveFilter filter = getLiveCamController().getCamera().getFilter();
        VideoFrameFilter frameFilter = FilterUtils.prepare(getVideoFrameFilter());
        getLiveCamController().getCamera().setProcessCallback(new LiveMakeupCtrl.ProcessCallback(getLiveCamController().getCamera().getSyncObject()) {
            @Override
            public void onProcess() {
                // Regions are copied into the frame filter under the camera's sync object so they
                // are not read while another thread updates them.
                synchronized (lock) {
                    frameFilter.setRegions(regions, regionCount);
                }
            }
        });

        // Order matters: the beauty filter (when present) runs first, then the frame filter, then
        // the capture filter when preview capture is supported.
        List<ToggleShaderFilter> filters = new ArrayList<>();

        if (getLiveCamController().getCamera().hasBeautyFilter()) {
            filters.add(getLiveCamController().getCamera().getBeautyFilter());
        }

        filters.add(frameFilter);
        if (CameraCapabilityHelper.isPreviewSupported()) {
            filters.add(captureController.getFilter());
            captureController.toggleCapture();
        }
        filter.setFilters(filters);

        // The post filter is attached only alongside the beauty filter, using the same
        // hasBeautyFilter check as above.
        if (getLiveCamController().getCamera().hasBeautyFilter()) {
            filter.setPostFilters(Collections.<ToggleShaderFilter>singletonList(getLiveCamController().getCamera().getPostFilter()));
        }

        // Wraps the makeup filter so an output size with either side zero or negative marks the
        // output invalid; a 1280x720 output is valid, 0x720 is not.
        GpuFilterSizeListener sizeListener = new GpuFilterSizeListener() {
            @Override
            public void onOutputSizeChanged(int width, int height) {
                Log.debug("CameraCtrl", "onOutputSizeChanged width " + width + " height " + height);
                super.onOutputSizeChanged(width, height);
                CameraCtrl.setOutputSizeValid(CameraCtrl.this, width > 0 && height > 0);
            }
        };
        sizeListener.addFilter(filter);
        // Test setting: 2 mirrors for portrait, 3 for landscape
        int flipMode = TestConfigHelper.getInstance().getFlipMode();
        switch (flipMode) {
            case 2:
                CLMakeupLiveLeftRightFlipFilter flipFilter = new CLMakeupLiveLeftRightFlipFilter();
                flipFilter.setFlipMode(CLMakeupLiveLeftRightFlipFilter.FLIP_MODE.FOR_PORTRAIT_ORIENTATION);
                sizeListener.addFilter(flipFilter);
                break;
            case 3:
                flipFilter = new CLMakeupLiveLeftRightFlipFilter();
                flipFilter.setFlipMode(CLMakeupLiveLeftRightFlipFilter.FLIP_MODE.FOR_LANDSCAPE_ORIENTATION);
                sizeListener.addFilter(flipFilter);
                break;
        }

        cameraView.setFilter(sizeListener);
    }

    public final void applyVisibilityState(boolean visible, boolean animated) {
        setRowsEnabled(visible);
        setRowsActivated(visible);
        updateCompareButtonState(visible, animated);
    }

    @Override
    public void setHasEditChanges(boolean hasEditChanges) {
        this.hasEditChanges = hasEditChanges;
        this.refreshPanelState();
        this.refreshMakeupEnabled();
        this.scheduleTimedUpdate();
    }

    public final LookApplyHelper.LookInfo buildLookInfo() {
        PelneVelUnit.CategoryMetadata category = getLookUnit();
        return LookApplyHelper.LookInfo.builder()
                .setCategory(category != null ? category.getCategory() : null)
                .build();
    }

    public void initCountdownTimer() {
        boolean aiMode = isAiHairstyleMode(activity.getIntent());
        countdownTimer = new ShotAndCountdownTimer(this, aiMode);

        flingListener = direction -> {
            dispatchFling(direction);
        };
    }

    public final void setCurrentPanel(LiveBaseFragment panel) {
        // The panel is switched only while the activity is valid and the panel actually changes;
        // the change callback is posted to run only while resumed.
        if (ConditionalGuards.activityCondition(activity).isValid() && currentPanel != panel) {
            currentPanel = panel;
            YMKTryoutEvent.updateTryoutState(false, false);
            Runnable runnable = () -> onPanelChanged(panel);
            disposables.postIfResumed(runnable);
        }
    }

    public final void hideOverlayView() {
        overlayView.setVisibility(View.INVISIBLE);
    }

    public void refreshPanelState() {
        // Rows and the compare button are shown while capturing or whenever the camera mode id is
        // not 70.
        applyVisibilityState(isCapturing() || cameraModeId != 70, false);
    }

    @Override
    public void setDemoThumbnail(String path) {
        try {
            // The path carries a 9-character prefix before the asset name
            Bitmap bitmap = BitmapFactory.decodeStream(Globals.getAppContext().getAssets().open(path.substring(9)));
            demoBottomBarThumbnail.setImageBitmap(bitmap);
        } catch (FileNotFoundException fe) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            demoBottomBarThumbnail.setImageBitmap(bitmap);
        } catch (IOException e) {
            Log.errorWithThrowable("CameraCtrl", "setDemoThumbnail", e);
        }
    }

    public final void initCompareButton() {
        compareButton = findViewByIdTyped(R.id.compareButton);
        compareView = findViewByIdTyped(R.id.compareView);
        // Without both views nothing is wired and the compare button keeps its layout visibility.
        if (compareButton == null || compareView == null) {
            return;
        }

        compareButton.setVisibility(View.GONE);
        compareView.attachFilter(getLiveCamController().getCamera().getFilter());
        updateCompareButtonState(false, false);
        compareButton.setOnClickListener(ConditionalGuards.guardViewClickListener(
                ConditionalGuards.activityCondition(activity), this::onToggleClicked));

        View compareTouchButton = findViewByIdTyped(R.id.EditViewComparePillTouchBtn);
        if (compareTouchButton != null) {
            compareTouchButton.setOnClickListener(ConditionalGuards.guardViewClickListener(
                    ConditionalGuards.activityCondition(activity), this::onToggleClicked));
            // The touch button copies the compare button's enabled, clickable and activated state
            // at setup time only.
            if (compareButton != null) {
                compareTouchButton.setEnabled(compareButton.isEnabled());
                compareTouchButton.setClickable(compareButton.isEnabled());
                compareTouchButton.setActivated(compareButton.isActivated());
            }
        }
    }

    public final void showBeautyMode(BeautyMode mode, String tab, Bundle extra) {
        clearPanel();
        openMode(mode, tab, extra);
    }

    public final void runInBackground(Runnable action) {
        disposables.addDisposable(lw.a_2.B(() -> preloadResources()).f(createFinishTask(action))
                .N(this::refreshView, c_2.a));
    }

    public final void doNothing() {
    }

    public void applyOrientation(int screenOrientation) {
        // Only ROTATION_90 and ROTATION_270 rotate controls and count as landscape; ROTATION_0,
        // ROTATION_180 and unknown values use 0 degrees.
        float rotation;
        switch (screenOrientation) {
            case Surface.ROTATION_90:
                rotation = 90.0f;
                break;
            case Surface.ROTATION_270:
                rotation = 270.0f;
                break;
            default:
                rotation = 0f;
        }

        boolean isLandscape = screenOrientation == Surface.ROTATION_90
                || screenOrientation == Surface.ROTATION_270;
        if (currentPanel != null) {
            currentPanel.onRotationChanged(panelPosition);
        }
        if (cameraShotButton != null) {
            android.view.ViewGroup.MarginLayoutParams params = (android.view.ViewGroup.MarginLayoutParams) cameraShotButton.getLayoutParams();
            // In landscape the shot button gets a bottom margin of DEFAULT_MARGIN and the bottom
            // bar is hidden.
            params.setMargins(0, 0, 0, isLandscape ? DEFAULT_MARGIN : 0);
            cameraShotButton.setLayoutParams(params);
            cameraShotButton.setRotation(rotation);
        }
        if (cameraModeButton != null) {
            cameraModeButton.setRotation(rotation);
        }
        if (bottomBar != null) {
            bottomBar.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
        }
        if (categoryCtrl != null) {
            categoryCtrl.setOrientation(screenOrientation);
        }

        if (zoomView != null) {
            zoomView.setRotation(rotation);
        }
    }

    @Override
    public final void reduceApplyingEffectCount() {
        --this.applyingEffectCount;
        if (this.applyingEffectCount < 0) {
            Log.errorWithThrowable("CameraCtrl", "reduceApplyingEffectCount", new IllegalStateException("count < 0"));
        }
    }

    public void resetCompare() {
        if (compareButton != null && compareView != null) {
            this.compareButton.setActivated(false);
            View compareTouchButton = this.findViewByIdTyped(R.id.EditViewComparePillTouchBtn);
            if (compareTouchButton != null) {
                compareTouchButton.setActivated(false);
            }

            this.compareView.endCompare();
        }

    }

    public final void openPanel(LiveCategoryCtrl.LiveCategory category, @Nullable Bundle extra) {
        LiveCategoryCtrl.TabCategory tab = category.getTabCategory();
        // The open panel is reused and only given new arguments when tab, category and panel all
        // match and extra is non-null without "panel_subtype"; otherwise a new panel is loaded.
        if (tab == this.currentTab && category == this.currentCategory && currentPanel != null && extra != null && !extra.containsKey("panel_subtype")) {
            currentPanel.applyArguments(extra);
        } else {
            this.currentTab = tab;
            // The category change callback is skipped when both performance features are enabled,
            // and it receives the previous category, so it must run before currentCategory is
            // overwritten.
            if (!PerformanceHelper.isBothFeatureEnabled()) {
                this.onLiveCategoryChanged(category, this.currentCategory);
            }

            this.currentCategory = category;
            this.disposables.addDisposable(this.categoryCtrl.loadPanel(category, isCameraActivityMode(activity)).U(new qw.e_2<LiveBaseFragment>() {
                @Override
                public void accept(LiveBaseFragment panel) {
                    panel.applyArguments(extra);
                    fromIntentFlag = isHairCamTab(activity.getIntent());
                    // The close action is not set when the hair cam tab flag is present in the
                    // intent, so such panels have no close action installed here.
                    if (panel instanceof CameraBasePanel && !fromIntentFlag) {
                        ((CameraBasePanel) panel).setCloseAction(() -> this.onPanelClose());
                    }

                    finishSetup(CameraCtrl.this);
                    applyCameraEvent(CameraCtrl.this, panel);
                    setPanelStatus(CameraCtrl.this, PanelDisplayStatus.OPEN);
                    updateTabPanelVisibility();
                    // Live mode is turned off for every panel except look effect and paging
                    // panels.
                    if (!(panel instanceof LookEffectPanel) && !(panel instanceof BasePagingPanel)) {
                        setLiveMode(false);
                    }

                    updatePanelState();
                    if (getCurrentCategory(CameraCtrl.this) == LiveCategoryCtrl.LiveCategory.EYE_SHADOW) {
                        // Eye shadow invalidates the anchor after 550 ms rather than immediately.
                        Globals.runOnUiThreadDelayed(() -> this.invalidateAnchor(), 550L);
                    } else if (getCurrentCategory(CameraCtrl.this) == LiveCategoryCtrl.LiveCategory.HAIR_COLOR && !PerformanceHelper.isBothFeatureEnabled()) {
                        CameraCtrl.this.categoryCtrl.runWhenReady(() -> this.showHairColorHint());
                        putHairCamTab(activity.getIntent(), true);
                    } else if (getCurrentCategory(CameraCtrl.this) != LiveCategoryCtrl.LiveCategory.HAIR && !PerformanceHelper.isBothFeatureEnabled()) {
                        putHairCamTab(activity.getIntent(), false);
                    }

                    // SKU data is requested for every category except looks.
                    if (getCurrentCategory(CameraCtrl.this) != LiveCategoryCtrl.LiveCategory.LOOKS) {
                        SkuRequester.requestSkuSetAndSku();
                    }

                }

                public final void onPanelClose() {
                    CameraCtrl.this.clearPanel();
                    refreshPreview(CameraCtrl.this);
                }

                public final void invalidateAnchor() {
                    View view = CameraCtrl.this.anchorView;
                    if (view != null) {
                        view.invalidate();
                    }

                }

                public final void showHairColorHint() {
                    // The hint is shown for 2000 ms and only when there is more than one tab.
                    if (CameraCtrl.this.categoryCtrl.getTabs().size() > 1) {
                        getPanelCtrl(CameraCtrl.this).showText(activity, 2000, true);
                    }
                }
            }, c_2.a));
        }
    }

    public final void applyInitialBeautyMode(BeautyMode beautyMode, String beautyModeName, Bundle bundle) {
        applyInitialCategory(beautyMode, beautyModeName, bundle);
    }

    public final void enablePanelFlag() {
        setPanelEnabled(true);
    }

    public final void loadDefaultLooks() {
        LiveBaseFragment panel = currentPanel;
        if (panel instanceof RetryListener) {
            ((RetryListener) panel).onRetry();
        }

        // Every panel is asked to retry; the current panel was already retried above and is
        // skipped here so it is not retried twice.
        for (RetryListener p : categoryCtrl.getPanels()) {
            if (p != currentPanel) {
                p.onRetry();
            }
        }

        updateProductButton(false, false);
        // Default looks are applied in order: primitive data, then effects, then the sticker
        // template, finishing with onDefaultLooksReset.
        this.disposables.addDisposable(u_2.F(PanelDataCenter.queryLook("default_original_looks", downloadListener)).L(xw.a_2.c())
                .y(this::applyPrimitiveData)
                .y(this::applyEffectsAsync).a0()
                .f(lw.a_2.y(this::applyStickerTemplate)).H(nw.a_2.c())
                .N(this::onDefaultLooksReset, c_2.a));
    }

    public void updatePanelTouchState() {
        LiveBaseFragment panel = currentPanel;
        if (panel instanceof LookEffectPanel) {
            ((LookEffectPanel) panel).setBeautyEnabled(previewType.isPhoto() || !captureController.getStatus().isRecording());
        } else if (panel instanceof BasePagingPanel) {
            ((BasePagingPanel) panel).setBeautyEnabled(previewType.isPhoto() || !captureController.getStatus().isRecording());
        } else if (panel instanceof LiveLookEffectPanel) {
            ((LiveLookEffectPanel) panel).setButtonEnabled(previewType.isPhoto() || !captureController.getStatus().isRecording());
        }
    }

    public final void updateVideoControls() {
        // Video controls are shown only when the preview rectangle starts at the top edge; a null
        // rectangle hides them.
        if (previewRect != null && previewRect.top == 0) {
            cameraPanelContainer.setVisibility(View.VISIBLE);
            setRecordEnabledState(View.VISIBLE);
            cameraToggleButton.setImageDrawable(ResourceUtils.getDrawable(R.drawable.image_selector_video_select));
            cameraModeButton.setImageDrawable(ResourceUtils.getDrawable(R.drawable.image_selector_camera_video_filter_switch));
            cameraFacingButton.setImageDrawable(ResourceUtils.getDrawable(R.drawable.video_face_button));
        } else {
            cameraPanelContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public YMKLiveCamEvent.Mode getMode() {

        // Recording status is checked only in video preview; photo preview always reports CAMERA
        // mode.
        if (previewType.isVideo()) {
            if (captureController.getStatus().isRecording()) {
                return YMKLiveCamEvent.Mode.VIDEO_RECORDING;
            }
            return YMKLiveCamEvent.Mode.VIDEO;
        }
        return YMKLiveCamEvent.Mode.CAMERA;
    }

    public final void updateFlingEnabled() {
        if (isPlainCategory(currentCategory)) {
            updateCaptureAvailability(true);
        }
    }

    public final void openTabCategory(LiveCategoryCtrl.TabCategory category) {
        this.switchTabCategory(category, (Bundle) null);
    }

    public final void releaseCameraResources() {
        captureController.stopRecording();
        VideoRecordingCtrl.ensureVideoDir();
        LiveMakeupCtrl.releaseAll();
    }

    public final void resetForCategory(LiveCategoryCtrl.LiveCategory category) {
        switch (category) {
            // Hair color keeps its rows and compare button as they are; every other category hides
            // them with animation.
            case HAIR_COLOR:
                break;
            default:
                applyVisibilityState(false, true);
                break;
        }
        loadDefaultLooks();
        LiveSettingCtrl.getInstance().setLutInfo(null);
        LiveSettingCtrl.getInstance().clearLocked();
        LiveSettingCtrl.getInstance().setFileName(null);
        LiveSettingCtrl.getInstance().setFilePath(null);
    }

    public enum PanelDisplayStatus {
        OPEN,
        CLOSE,
        NONE
    }

    public enum PreviewType {
        PHOTO(R.string.camera_hint_photo_mode),
        VIDEO(R.string.camera_hint_video_mode);

        @StringRes
        final int hintResId;

        PreviewType(@StringRes int hintResId) {
            this.hintResId = hintResId;
        }

        /**
         * Swaps between the two preview types; calling it twice returns the original value.
         */
        public PreviewType toggle() {
            return this == PHOTO ? VIDEO : PHOTO;
        }

        public boolean isPhoto() {
            return this == PHOTO;
        }

        public boolean isVideo() {
            return this == VIDEO;
        }
    }

    public enum TimerMode {
        OFF(0, R.drawable.select_timer_off_new_n),
        MODE_3_SECS(3, R.drawable.select_timer_3sec_s),
        MODE_5_SECS(5, R.drawable.select_timer_5sec_s),
        MODE_10_SECS(10, R.drawable.select_timer_10sec_s);

        final int seconds;
        final int drawable;

        @SuppressWarnings("SameParameterValue")
        TimerMode(int seconds, int drawable) {
            this.seconds = seconds;
            this.drawable = drawable;
        }

        /**
         * Returns the position in declaration order, for example 2 for MODE_5_SECS, or -1 for
         * null.
         */
        public static int indexOf(TimerMode value) {
            for (int i = 0; i < TimerMode.values().length; ++i) {
                if (TimerMode.values()[i] == value) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Accepts only 0, 3, 5 or 10 seconds; any other value throws
         * UnsupportedOperationException.
         */
        public static TimerMode fromSeconds(int seconds) {
            for (TimerMode x : TimerMode.values()) {
                if (x.seconds == seconds) {
                    return x;
                }
            }
            throw new UnsupportedOperationException();
        }

    }
}
