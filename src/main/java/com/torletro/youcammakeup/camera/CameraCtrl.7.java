package com.torletro.youcammakeup.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.activity.GpuBenchmarkActivity;
import com.torletro.youcammakeup.activity.LauncherActivity;
import com.torletro.youcammakeup.camera.panel.CameraBasePanel;
import com.torletro.youcammakeup.camera.panel.CameraHairPanel;
import com.torletro.youcammakeup.camera.panel.CameraLipstickPanel;
import com.torletro.youcammakeup.camera.panel.EyeLinerPanel;
import com.torletro.youcammakeup.camera.panel.EyelashesPanel;
import com.torletro.youcammakeup.camera.panel.LiveEyebrowPanel;
import com.torletro.youcammakeup.camera.panel.LookEffectPanel;
import com.torletro.youcammakeup.camera.panel.RetouchHelper;
import com.torletro.youcammakeup.camera.panel.paging.BasePagingPanel;
import com.torletro.youcammakeup.camera.panel.paging.CameraLookPanel;
import com.torletro.youcammakeup.camera.panel.paging.LiveLookEffectPanel;
import com.torletro.youcammakeup.clflurry.FlurryBaseEvent;
import com.torletro.youcammakeup.clflurry.YMKLiveCamEvent;
import com.torletro.youcammakeup.debug.MemoryDumper;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.EffectNameResolver;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.masteraccess.Exporter;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.CloudBenchmark;
import com.torletro.youcammakeup.unit.ExclusiveModeUnit;
import com.torletro.youcammakeup.unit.pelnevel.PelneVelUnit;
import com.torletro.youcammakeup.utility.IntentUtils;
import com.torletro.youcammakeup.utility.PerfectColorProductHelper;
import com.torletro.youcammakeup.utility.StoreConfigUtils;
import com.torletro.youcammakeup.utility.ViewAnimationUtils;
import com.torletro.youcammakeup.utility.iap.IAPUtils;
import com.torletro.youcammakeup.widgetpool.dialogs.CustomToast;
import com.torletro.youcammakeup.widgetpool.preset.PresetArcMenu;
import com.google.common.util.concurrent.FutureCallback;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.CameraGestureHelper;
import com.pf.makeupcam.camera.FocusAreaView;
import com.pf.makeupcam.camera.GPUImageCameraView;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.makeupcam.camera.MakeupCameraCtrl;
import com.pf.makeupcam.camera.SoundPlayer;
import com.pf.makeupcam.utility.CameraUtils;
import com.pf.makeupcam.utility.LiveMakeupBenchmark;
import com.pf.pfcamera.PfCamera;
import com.pf.pfcamera.PfCameraFactory;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.MakeupMode;
import com.pf.ymk.template.FunStickerTemplate;
import activityresult.ActivityResultHelper;
import app.state.BeautifierCommitHelper;
import futures.FutureCallbacks;
import app.multilayer.ActivityHost;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;
import app.iap.FenveBexHelper;
import live.fragment.LiveBaseFragment;
import livefragment.LivePanelCache;
import lw.z_2;
import app.permissions.PermissionRequest;
import app.preferences.AppSettings;
import rxutil.ErrorHandler;
import rxutil.FutureConverter;
import sharephoto.SharePhotoDialog;
import app.video.VideoFrameFilter;
import w.BarrierView;
import widget.PreviewSize;

public class CameraCtrl extends CameraViewBase
        implements LiveMakeupCtrl.PreviewCallback, LiveMakeupCtrl.ResultCallback {
    public PfCamera camera;
    public CameraGestureHelper gestureHelper;
    public SharePhotoDialog cameraHelper;
    public View cameraCenterHintContent;
    public TextView cameraCenterHintTextView;
    public boolean skipInitialPanel;
    public volatile int previewWidth;
    public volatile int previewHeight;
    public View cameraBackButton;
    public boolean deepLinkPending;
    public ImageView flashButton;
    public View cameraShotButton;
    public View cameraToggleButton;
    public View cameraExtraButton;
    public ImageView timerButton;
    public ImageView cameraPhotoPickerButton;
    public SoundPlayer soundPlayer;
    public ImageView cameraMoreOptionButton;
    public LiveBaseFragment currentPanel;
    public ImageView videoModeButton;
    public ImageView productButton;
    public ImageView compareButton;
    public int applyingEffectCount;
    public ImageView cameraFacingButton;
    public FocusAreaView focusArea;
    public TextView timerText;
    public CameraZoomView zoomView;
    public View optionsToggle;
    public View bottomBarView;
    public CameraCompareView compareView;
    public ImageView detailButton;
    public View autoSwitchContainer;
    public SwitchCompat autoSwitch;
    public String hintLink;
    public String hintTag;
    public View bottomHintView;
    public TextView bottomHintText;
    public Display display;
    public BroadcastReceiver cameraButtonReceiver;
    public boolean hasTakenPhoto;
    public final AtomicBoolean capturing = new AtomicBoolean(false);
    public final AtomicBoolean recording = new AtomicBoolean(false);
    public int currentIndex = -1;
    public int defaultCategoryIndex = 0;
    public boolean isUsingLook = AppSettings.isLookModeEnabled();
    public final BusySession.Holder effectSession = new BusySession.Holder();
    public LiveCategoryCtrl.TabCategory currentTab;
    public final VideoRecordingCtrl captureController;
    public final CustomToast.ToastPresenter panelListener;
    public final ConditionalGuards.Condition resizeListener;
    public int lastOrientation;
    public final Runnable hideCenterHintRunnable;
    public PreviewType previewType;
    public final CompoundButton.OnCheckedChangeListener autoChangeListener;
    public final Runnable layoutRunnable;
    public final VideoFrameFilter backgroundTaskRunner;
    public final FragmentActivity activity;
    public final ActivityHost disposables;
    public final View rootView;
    public final GPUImageCameraView cameraView;
    public final Handler handler;
    public final BarrierView barrierView;
    public final LiveCategoryCtrl categoryCtrl;
    public final CameraLayoutCtrl layoutCtrl;
    public final MakeupCameraCtrl makeupCtrl;
    public final PresetArcMenu arcMenu;

    public void showAutoSwitch(boolean visible, boolean checked) {
        View container = autoSwitchContainer;
        if (container == null) {
            return;
        }
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            updateBottomLayout();
            // The listener is detached before setChecked so that restoring the stored state does
            // not fire autoChangeListener as if the user had toggled the switch; it is reattached
            // right after.
            autoSwitch.setOnCheckedChangeListener(null);
            autoSwitch.setChecked(checked);
            autoSwitch.setOnCheckedChangeListener(autoChangeListener);
        }
    }

    @Override
    public void onCameraReady() {
        barrierView.setVisibility(View.GONE);
    }

    public void openMode(BeautyMode mode, String subType, @Nullable Bundle args) {
        categoryCtrl.runWhenReady(() -> CameraCtrl.this.applyBeautyMode2(mode, subType, args));
    }

    public final z_2 applyEffectSettings(ApplyEffectCtrl.EffectParam param) {
        ApplyEffectCtrl.EffectParam currentParam =
                CameraLookPanel.currentEffect(getMakeupCtrl().getLiveCtrl().getFilter());
        // The frame filter is given the render thread as its executor before the effect task is
        // submitted.
        backgroundTaskRunner.apply(runnable -> runOnRenderThread(runnable), null);
        return FutureConverter.toSingle(
                makeupCtrl.submit(new ApplyEffectsTask(this,
                        Arrays.asList(new ApplyEffectCtrl.EffectParam[]{currentParam, param}), param)),
                CallingThread.ANY);
    }

    public final void refreshSwitches(boolean visible, boolean checked) {}

    @Override
    public boolean hasRequiredPermissions() {
        return PermissionRequest.hasPermissions(activity, getRequiredPermissions());
    }

    public final void showCategoryForMode(BeautyMode mode, String subType, @Nullable Bundle bundle) {
        LiveCategoryCtrl.LiveCategory looks = LiveCategoryCtrl.LiveCategory.LOOKS;
        LiveCategoryCtrl.LiveCategory category;
        if (mode != BeautyMode.UNDEFINED) {
            category = LiveCategoryCtrl.LiveCategory.fromMode(mode, activity.getIntent(), subType);
        } else {
            // With no explicit mode, LOOKS is preferred when it is offered. Otherwise the first
            // category is used, which requires getCategories to be non-empty.
            category = !categoryCtrl.getCategories().contains(looks)
                    ? (LiveCategoryCtrl.LiveCategory) categoryCtrl.getCategories().get(0) : looks;
        }
        categoryCtrl.setCurrentCategory(category);
        openCategory(category, bundle);
        LiveCategoryCtrl.TabCategory tab = category.getTabCategory();
        LiveCategoryCtrl.TabCategory makeupTab = LiveCategoryCtrl.TabCategory.MAKEUP;
        // currentTab only ever moves to MAKEUP here; a category in another tab leaves the
        // remembered tab unchanged.
        if (tab == makeupTab) {
            currentTab = makeupTab;
        }
    }

    public final boolean isApplyingEffect() {
        // applyingEffectCount counts effect applications still in progress; any positive value
        // means busy.
        return applyingEffectCount > 0;
    }

    public final void onFling(FlingGestureListener.Direction direction) {
        if (ConditionalGuards.of(currentPanel).isValid()) {
            currentPanel.onFling(direction);
        }
    }

    public final void clearFunSticker() {
        applyFunSticker(FunStickerTemplate.NONE);
    }

    public final void showCenterHint(CharSequence text, float textSize) {
        cameraCenterHintContent.removeCallbacks(hideCenterHintRunnable);
        cameraCenterHintContent.setVisibility(View.VISIBLE);
        cameraCenterHintTextView.setText(text);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX.
        cameraCenterHintTextView.setTextSize(0, textSize);
        // Each call cancels the pending hide first, so the hint stays visible for one second after
        // the latest call.
        cameraCenterHintContent.postDelayed(hideCenterHintRunnable, 1000L);
        ViewAnimationUtils.createPopAnimator(cameraCenterHintTextView, 300L).start();
    }

    @Override
    public boolean isBarrierVisible() {
        return barrierView.getVisibility() == View.VISIBLE;
    }

    public final void exportCurrentFrame() {
        BusySession busySession = disposables.startBusySession();
        ImageBufferWrapper wrapper = new ImageBufferWrapper();
        // The wrapper attaches the frame held by LiveMakeupCtrl; that frame stays held until
        // releaseLastFrame runs in the export callback.
        wrapper.attach(LiveMakeupCtrl.getLastFrame());
        Exporter.ExportInfo exportInfo =
                ViewEngine.getInstance().createExportInfo(BeautifierCommitHelper.INSTANCE.getCurrentImageId());
        FutureCallbacks.addCallback(
                Globals.getInstance().getExporter().exportImage(UIImageOrientation.ImageRotate0, wrapper, false, exportInfo),
                new FutureCallback<Exporter.Result>() {
            // Runs for both success and failure. The last frame is released on the calling thread,
            // and the busy session is closed on the UI thread because it touches views.
            public final void onFinished(boolean failed) {
                releaseLastFrame();
                Globals.runOnUiThread(() -> closeBusySession(busySession, failed));
            }

            public final void closeBusySession(BusySession session, boolean failed) {
                session.close();
                if (failed) {
                    // Flag 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP, so the launcher comes back
                    // on top of the stack, clearing the activities above it, before this activity
                    // finishes.
                    Intent intent = new Intent(CameraCtrl.this.activity, LauncherActivity.class).setFlags(67108864);
                    CameraCtrl.this.activity.startActivity(intent);
                    CameraCtrl.this.activity.finish();
                }
            }

            public final void returnResult(Exporter.Result result) {
                ActivityResultHelper.setResultUri(CameraCtrl.this.activity, result.getFile().toURI().toString());
                CameraCtrl.this.activity.finish();
            }

            @Override
            public void onSuccess(Exporter.Result result) {
                // onFinished runs before returnResult is posted, so the frame is released and the
                // busy session closed before the activity finishes with the result.
                onFinished(false);
                Globals.runOnUiThread(() -> returnResult(result));
            }

            public final void releaseLastFrame() {
                LiveMakeupCtrl.releaseLastFrame();
            }

            @Override
            public void onFailure(Throwable t) {
                onFinished(true);
            }
        });
    }

    public boolean isPreviewOnly() {
        return false;
    }

    public final void onOptionsToggleClicked(View view) {
        if (optionsToggle.isActivated()) {
            collapseOptions();
        } else {
            expandOptions();
        }
    }

    public final void resetPanelUi() {
        setCompareButtonVisible(false);
        setBottomHintVisible(false);
        setBottomHintText(null);
        setHintLink(null);
        setHintTag(null);
        showAutoSwitch(false, false);
    }

    public final void showCountdownNumber(int number) {
        float textSize = ResourceUtils.getDimension(
                com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.dimen.t100dp);
        showCenterHint(String.valueOf(number), textSize);
    }

    @Override
    public void loadBenchmarkResult() {
        // Nothing is loaded or saved without the required permissions.
        if (!hasRequiredPermissions()) {
            return;
        }
        Log.debug("CameraCtrl", "loadBenchmarkResult(): hadRunGpuBenchmark = "
                + AppSettings.GpuBenchmark.hadRunGpuBenchmark());
        if (AppSettings.GpuBenchmark.hadRunGpuBenchmark()) {
            GpuBenchmarkHelper.applySavedResult();
            return;
        }
        CloudBenchmark.Result result = CloudBenchmark.getResult();
        // A cloud benchmark result is used only when no local GPU benchmark has been recorded. For
        // example, a 1280x720 result gives 921600 pixels, used to estimate both the front and back
        // camera levels at the reported fps.
        if (result != null) {
            AppSettings.GpuBenchmark.setLevel(result.level);
            CloudBenchmark.Detail detail = result.detail;
            PreviewSize size = new PreviewSize(detail.res_width, detail.res_height);
            float pixels = size.getHeight() * size.getWidth();
            LiveMakeupBenchmark.Result frontResult = CameraUtils.estimateBenchmark(
                    PfCameraFactory.CameraFacing.CAMERA_FACING_FRONT, detail.fps, pixels, CameraViewBase.getDeviceLevel());
            LiveMakeupBenchmark.Result backResult = CameraUtils.estimateBenchmark(
                    PfCameraFactory.CameraFacing.CAMERA_FACING_BACK, detail.fps, pixels, CameraViewBase.getDeviceLevel());
            saveBenchmarkResult(new GpuBenchmarkActivity.BenchmarkResult.Builder()
                    .setPreviewSize(size)
                    .setCpuFps(detail.cpu_fps)
                    .setGpuFps(detail.fps)
                    .setFrontCameraLevel(CameraUtils.getLevel(frontResult))
                    .setBackCameraLevel(CameraUtils.getLevel(backResult))
                    .build());
            AppSettings.GpuBenchmark.setPreviewSize(size);
            // The flag is set last, so the next call takes the saved-result branch above instead
            // of reading the cloud result again.
            AppSettings.GpuBenchmark.setHadRunGpuBenchmark();
        }
    }

    public <V extends View> V findViewById(@IdRes int id) {
        return rootView.findViewById(id);
    }

    public final boolean isTargetBcPost() {
        String target = IntentUtils.getStringExtra(activity, "target", null);
        return Globals.getInstance()
                .getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.target_BCPost)
                .equalsIgnoreCase(target);
    }

    public final void onLayoutChanged(View view, int left, int top, int right, int bottom,
                                      int oldLeft, int oldTop, int oldRight, int oldBottom) {
        updateBottomLayout();
    }

    public final void restoreCurrentTab() {
        switchToTab(currentTab);
    }

    public void sendEvent(FlurryBaseEvent event) {
        event.send();
    }

    public void showProductButton(boolean visible, boolean logShow) {
        if (visible && logShow) {
            YMKLiveCamEvent.setButtonRoute(YMKLiveCamEvent.ButtonRoute.C);
            sendEvent(new YMKLiveCamEvent(YMKLiveCamEvent.Operation.PRODUCT_BUTTON_SHOW, getMode(), getTabCategory()));
        }
        productButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean onBackPressed() {
        LiveBaseFragment panel = currentPanel;
        if (panel == null) {
            // With no panel open, pending panel state is still closed, and false tells the caller
            // the press was consumed.
            closePanel(true);
            return false;
        }
        // A closable panel is closed, but the back press still goes on to the checks below, which
        // read currentPanel again because closePanel may have replaced it.
        if (ConditionalGuards.of(panel).isValid() && currentPanel.isClosable()) {
            closePanel(true);
        }
        LiveBaseFragment lookPanel = currentPanel;
        // The back press is consumed (false) when a look or paging panel handles it itself.
        // Otherwise it is allowed unless a CameraBasePanel forbids it.
        if (!(lookPanel instanceof LookEffectPanel) || !((LookEffectPanel) lookPanel).handleBackPressed()) {
            LiveBaseFragment pagingPanel = currentPanel;
            if (!(pagingPanel instanceof BasePagingPanel) || !((BasePagingPanel) pagingPanel).handleBackPressed()) {
                LiveBaseFragment basePanel = currentPanel;
                return !(basePanel instanceof CameraBasePanel) || ((CameraBasePanel) basePanel).isBackAllowed();
            }
        }
        return false;
    }

    public final lw.e_2 initUIComponentAsync(Activity activity) {
        initUIComponent();
        return lw.a_2.l();
    }

    public final void queueGlEvent(Runnable runnable) {
        getMakeupCtrl().getCameraView().queueEvent(runnable);
    }

    public final void sendTabEvent(YMKLiveCamEvent.Operation operation, LiveCategoryCtrl.TabCategory category) {
        if (YMKLiveCamEvent.hasPendingEvent()) {
            // A NONE category is logged with a stack trace but still sent. The pending flag is
            // cleared whether or not an event was sent.
            if (LiveCategoryCtrl.TabCategory.NONE == category) {
                Log.warn("CameraCtrl", "the previous category is NONE", new IllegalStateException());
            }
            sendEvent(new YMKLiveCamEvent(operation, getMode(), category));
        }
        YMKLiveCamEvent.setPendingEvent(false);
    }

    public void showSeekBar() {
        findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.seek_bar_unit_1)
                .setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        Log.debug("CameraCtrl", "onConfigurationChanged, newConfig.orientation: " + configuration.orientation);
        int orientation = configuration.orientation;
        // Layout work runs only on a real orientation change, so a configuration change that keeps
        // the orientation does not relayout. The order resets state, relayouts, then updates the
        // orientation-specific layout.
        if (orientation != lastOrientation) {
            lastOrientation = orientation;
            resetOrientationState();
            layoutCtrl.relayout();
            updateLayoutForOrientation();
        }
    }

    @Nullable
    public PelneVelUnit.CategoryMetadata getLookUnit() {
        LiveBaseFragment panel = currentPanel;
        if (panel instanceof BasePagingPanel) {
            return ((BasePagingPanel) panel).getCategoryMetadata();
        }
        return null;
    }

    public final void selectCategory(LiveCategoryCtrl.TabCategory category) {
        categoryCtrl.selectTab(category);
        openTabCategory(category);
    }

    public final void clearPremiumEffects() {
        // The look and its guid are cleared before the individual effects, so no look stays
        // recorded once its parts are removed.
        LiveSettingCtrl.getInstance().setLook(null);
        LiveSettingCtrl.getInstance().setLookGuid(null);
        // A premium mode is cleared only if it is applied. LIP_ART has its own clearing path and
        // skips the generic clearMode.
        for (BeautyMode mode : IAPUtils.PREMIUM_MODES) {
            if (isModeApplied(mode)) {
                if (mode == BeautyMode.LIP_ART) {
                    CameraLipstickPanel.clearFenveBex(this);
                    continue;
                }
                CameraBasePanel.clearMode(this, mode);
            }
        }
        if (isPeltaRelApplied()) {
            CameraBasePanel.clearMode(this, BeautyMode.HAIR_DYE);
        }
        if (isColorEffectApplied()) {
            // The color effect is turned off both in the filter and in LiveSettingCtrl. The frame
            // filter is then rerun on the GL queue to apply the change.
            CLMakeupLiveFilter filter = getMakeupCtrl().getLiveCtrl().getFilter();
            filter.setColorEffect(false, null, null);
            filter.setFeatureEnabled(CLMakeupLiveFilter.MakeupLiveFeatures.COLOR, false);
            backgroundTaskRunner.apply(runnable -> queueGlEvent(runnable), null);
            LiveSettingCtrl settingCtrl = LiveSettingCtrl.getInstance();
            BeautyMode mode = BeautyMode.COLOR_EFFECT;
            settingCtrl.setEffect(mode, null);
            LiveSettingCtrl.getInstance().removeEffect(mode);
        }
        if (RetouchHelper.hasAppliedEffect()) {
            RetouchHelper.clearEffect(this);
        }
        if (isLipstickApplied()) {
            CameraLipstickPanel.clearEffect(this);
        }
        if (isEyelashesApplied()) {
            EyelashesPanel.clearEffect(this);
        }
        if (isEyeLinerApplied()) {
            EyeLinerPanel.clearEffect(this);
        }
        if (isEyebrowApplied()) {
            LiveEyebrowPanel.clearEffect(this);
        }
    }

    public void sendLeavingPageEvent() {
        YMKLiveCamEvent event = new YMKLiveCamEvent(YMKLiveCamEvent.Operation.INTERNAL_DEFINED_LEAVING_PAGE,
                getMode(), getTabCategory());
        event.setHasTakenPhoto(hasTakenPhoto);
        LiveLookEffectPanel.LookFlag lookFlag = LiveLookEffectPanel.lookApplied;
        // The look flag is read and then reset, so each leaving-page event reports a look at most
        // once.
        event.setLookApplied(lookFlag.get());
        lookFlag.set(false);
        event.send();
    }

    public void showCategoryList() {
        categoryCtrl.show();
    }

    @Override
    public void onCreate() {
        Log.debug("CameraCtrl", "Create");
        display = activity.getWindowManager().getDefaultDisplay();
        soundPlayer = new SoundPlayer(activity);
        StoreConfigUtils.refresh();
        PerfectColorProductHelper.getInstance().reset();
        Intent intent = activity.getIntent();
        deepLinkPending = isDeepLinkIntent(intent);
        initCameraViews();
        initControlButtons();
        initCategoryViews();
        initPanels();
        captureController.initViews();
        // Video mode is turned off for the BC post target unless the intent asks to start as
        // video; a null intent is treated like one that does not ask.
        if ((intent == null || !intent.getBooleanExtra("START_AS_VIDEO", false)) && isTargetBcPost()) {
            videoModeButton.setVisibility(View.INVISIBLE);
            captureController.setVideoModeEnabled(false);
        }
        registerReceivers();
        CameraUtils.init(activity);
        Log.debug("CameraCtrl", "setIntentFromCamera to false");
        StatusManager.getInstance().setIntentFromCamera(false);
        StatusManager.getInstance().setFromLiveCam(false);
        // Applied SKUs and cached panels are cleared on each create, so state from a previous
        // session does not carry over.
        StatusManager.getInstance().setAppliedSkus(Collections.emptyList());
        LivePanelCache.clear();
        // The live filter and frame listener are set up before the gesture helper and callback are
        // attached and the preview starts, because those calls go through the live controller.
        initLiveFilter();
        initFrameListener();
        getMakeupCtrl().getLiveCtrl().setGestureHelper(gestureHelper);
        getMakeupCtrl().getLiveCtrl().setDebugOptions(false, false, false, false);
        getMakeupCtrl().getLiveCtrl().addCallback(this);
        startPreview();
        disposables.add(EffectNameResolver.preload().N(sw.a_2.c, ErrorHandler.DEFAULT));
    }

    public final void handleLaunchIntent(BeautyMode mode, Intent intent, MakeupMode makeupMode) {
        // skipInitialPanel is consumed once: the next launch opens the panel normally.
        if (skipInitialPanel) {
            skipInitialPanel = false;
            onInitUIComponentDone();
            return;
        }
        String subType = IntentUtils.getStringExtra(activity, "subType", "");
        LiveCategoryCtrl.LiveCategory category = LiveCategoryCtrl.LiveCategory.fromMode(mode, activity.getIntent(), subType);
        MemoryDumper dumper = MemoryDumper.INSTANCE;
        // With the memory dumper enabled a category is always opened, falling back to LOOKS or the
        // first available category when no mode is given.
        if (dumper.isEnabled()) {
            category = LiveCategoryCtrl.LiveCategory.LOOKS;
            if (mode != BeautyMode.UNDEFINED) {
                category = LiveCategoryCtrl.LiveCategory.fromMode(mode, activity.getIntent(), subType);
            } else if (!categoryCtrl.getCategories().contains(category)) {
                category = (LiveCategoryCtrl.LiveCategory) categoryCtrl.getCategories().get(0);
            }
        }
        Bundle bundle = new Bundle();
        if (RetouchHelper.getSubTypeModes().contains(mode)) {
            bundle.putString("panel_subtype", mode.getDeepLinkType());
        }
        String guid = intent.getStringExtra("Guid");
        // getExtras is read without a null check, so this path needs an intent with extras.
        String collection = intent.getExtras().getString("TRY_MAKEUP_COLLECTION", "");
        // A panel opens only when something in the intent or mode calls for one.
        // onInitUIComponentDone runs in every case.
        if (dumper.isEnabled() || !TextUtils.isEmpty(collection) || !TextUtils.isEmpty(guid)
                || mode != BeautyMode.UNDEFINED || makeupMode != MakeupMode.UNDEFINED) {
            openCategory(category, bundle);
        }
        onInitUIComponentDone();
    }

    public void setHintLink(String hintLink) {
        this.hintLink = hintLink;
    }

    public boolean startTimerShot(boolean fromTouch) {
        if (prepareTimerShot(fromTouch, false)) {
            lw.a_2 completable = lw.a_2.l();
            // Only the hair panel needs to prepare before a timer shot. Every other case uses an
            // already completed completable, so onTimerShotReady runs right away.
            if (currentTab == LiveCategoryCtrl.TabCategory.HAIR) {
                LiveBaseFragment panel = currentPanel;
                if (panel instanceof CameraHairPanel) {
                    completable = ((CameraHairPanel) panel).prepareTakePhoto();
                }
            }
            disposables.add(completable.q(() -> onTimerShotReady()).N(sw.a_2.c, ErrorHandler.DEFAULT));
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        Log.debug("CameraCtrl", "Destroy");
        // The receiver is unregistered first. This assumes registerReceivers ran in onCreate.
        activity.unregisterReceiver(cameraButtonReceiver);
        soundPlayer.release();
        CameraCompareView compare = compareView;
        if (compare != null) {
            compare.release();
        }
        getMakeupCtrl().getLiveCtrl().release();
        Dialog dialog = cameraHelper;
        if (dialog != null && dialog.isShowing()) {
            cameraHelper.dismiss();
        }
        captureController.releaseRecorder();
        captureController.stopModeAnimator();
        effectSession.close();
        FenveBexHelper.instance.setEnabled(false);
        ChannelUnit.resetToDefaultChannel();
        // The callback added in onCreate is removed last, after the live controller is released.
        getMakeupCtrl().getLiveCtrl().removeCallback(this);
    }

    public View getFacingButton() {
        return cameraFacingButton;
    }

    public final boolean isBottomHintShowing() {
        View hintText = this.bottomHintText;
        // The hint counts as showing only when it is visible and has non-empty text.
        return hintText != null && hintText.getVisibility() == View.VISIBLE
                && !TextUtils.isEmpty(this.bottomHintText.getText());
    }

    public final void onInitUIComponentError(Throwable t) {
        Log.error("CameraCtrl", "initUIComponent exception", t);
        onInitUIComponentDone();
    }

    public void setHintTag(String hintTag) {
        this.hintTag = hintTag;
    }

    public void setBottomHintVisible(boolean visible) {
        View hintView = this.bottomHintView;
        if (hintView != null) {
            hintView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Shutter keys are ignored while the preview is busy or an exclusive mode is active, so a
        // capture cannot start on top of another operation.
        if (!previewType.isBusy() && !ExclusiveModeUnit.isActive()) {
            // Key code 27 is KeyEvent.KEYCODE_CAMERA and 66 is KEYCODE_ENTER; any other key that
            // isShutterKey does not accept is left to the default handling by returning false.
            if (keyCode != 27 && keyCode != 66 && !isShutterKey(keyCode)) {
                return false;
            }
            // A timer shot takes priority; a direct capture happens only when no timer shot was
            // started and canTakePicture allows it. The key counts as consumed either way.
            if (!startTimerShot(false) && canTakePicture()) {
                takePicture();
            }
            return true;
        }
        return false;
    }
}
