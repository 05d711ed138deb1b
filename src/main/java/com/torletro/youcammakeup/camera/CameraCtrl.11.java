package com.torletro.youcammakeup.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.FragmentActivity;
import app.multilayer.DisposableHost;
import app.multilayer.IntentLauncher;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.camera.panel.CameraBasePanel;
import com.torletro.youcammakeup.camera.panel.RetouchHelper;
import com.torletro.youcammakeup.clflurry.YMKLiveCamEvent;
import com.torletro.youcammakeup.kernelctrl.LiveDemoConfigHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.FeatureNoticeHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.FeatureNoticeMode;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.ExclusiveModeUnit;
import com.torletro.youcammakeup.utility.MagicAvatarHelper;
import com.torletro.youcammakeup.utility.iap.IAPPrefHelper;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;
import com.pf.common.utility.ViewGroupHelper;
import com.pf.common.utility.ViewThrottler;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.BackgroundConfig;
import com.pf.makeupcam.camera.CameraFeatureFlags;
import com.pf.makeupcam.camera.CameraParameterHelper;
import com.pf.makeupcam.camera.FocusAreaView;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.makeupcam.camera.MakeupCameraCtrl;
import com.pf.makeupcam.camera.SoundPlayer;
import com.pf.makeupcam.utility.CameraUtils;
import com.pf.makeupcam.utility.LiveMakeupBenchmark;
import com.pf.pfcamera.PfCamera;
import com.pf.pfcamera.PfCameraFactory;
import com.pf.ymk.model.BeautyMode;
import app.context.PfCommon;
import consumers.Consumers;
import live.fragment.LiveBaseFragment;
import futures.FutureUtils;
import futures.TaskCallback;
import io.reactivex.subjects.PublishSubject;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import org.jetbrains.annotations.NotNull;
import reactive.AsyncResult;
import reactive.EventSource;
import reactive.EventStream;
import rxutil.ErrorHandler;
import rxutil.FutureConverter;
import schedulers.SchedulerProvider;
import threading.ThreadChecks;
import w.IndicatorView;
import w.TintableImageView;

/**
 * Camera screen controller: picks the camera, takes and processes captures, routes deep links and
 * category intents, and keeps the preview and panel state in step.
 */
public class CameraCtrl extends CameraViewBase implements LiveMakeupCtrl.UiListener, LiveMakeupCtrl.EffectListener {

    /**
     * Modes that drive a live preview effect; hasOtherActiveModes tests active modes against this
     * set.
     */
    public static final Set<BeautyMode> BEAUTY_MODES_WITH_LIVE_EFFECT = ImmutableSet.of(
            BeautyMode.FACE_RESHAPE,
            BeautyMode.EYE_SIZE,
            BeautyMode.COLOR_EFFECT
    );

    public PfCamera camera;
    public CameraParameterHelper cameraGestureHelper;
    public String cameraId;
    public View cameraBackButton;
    public boolean autoModeActive;
    public TextView cameraCenterHintTextView;
    public boolean deepLinkPending;
    public volatile int frameWidth;
    public boolean compareActive;
    public volatile int displayRotation;
    public TimerMode timerMode;
    public View bottomPanel;
    public boolean isBusy;
    public View cameraHintContainer;
    public View cameraGestureHintContent;
    public ImageView timerIcon;
    public TintableImageView tintableIcon;
    public SoundPlayer soundPlayer;
    public LiveBaseFragment currentPanel;
    public IndicatorView pageIndicator;
    public PanelDisplayStatus panelStatus;
    public int applyingEffectCount;
    public FocusAreaView focusArea;
    public TextView statusText;
    public CameraZoomView zoomView;
    public View cameraCenterHintContent;
    public View bottomBarView;
    public String appScheme;
    public String actionHost;
    public String extraParam;
    public LiveMakeupBenchmark.PreviewConfig benchmarkResult;
    public TextView labelText;
    public boolean hasEditChanges;
    public TextView titleText;
    public boolean cameraReady;
    public boolean isExposureChange;
    public volatile boolean captureAllowed;
    public final AtomicBoolean started = new AtomicBoolean(false);
    public int currentIndex = -1;
    public boolean isTimerEnabled = PreferenceHelper.getTimerSeconds() != 0;
    public final boolean isAutoCaptureEnabled = PreferenceHelper.isAutoCaptureEnabled();
    public final BusySession.Holder effectSession = new BusySession.Holder();
    public boolean photoFlipOn = true;
    public LiveCategoryCtrl.TabCategory currentTab;
    public LiveCategoryCtrl.LiveCategory currentCategory;
    public int exposureLevel;
    public final ChannelUnit.ChannelId downloadListener;
    public final CapturePanelCtrl capturePanelCtrl;
    public final CaptureHintCtrl captureHintCtrl;
    public final Runnable hideRunnable;
    public final PublishSubject<Long> eventSubject;
    public PreviewType previewType;
    public volatile boolean capturing;
    public final View.OnClickListener clickListener;
    public final Set<LiveCategoryCtrl.TabCategory> allowedTabs;
    public final Set<LiveCategoryCtrl.LiveCategory> allowedCategories;
    public final CompoundButton.OnCheckedChangeListener autoChangeListener;
    public final Runnable hintRunnable;
    public final Runnable timeoutRunnable;
    public final FragmentActivity activity;
    public final ViewThrottler clickThrottler;
    public final Handler handler;
    public final LiveCategoryCtrl categoryCtrl;
    public final CameraModeCtrl modeCtrl;
    public final MakeupCameraCtrl makeupCtrl;

    public enum PanelDisplayStatus {
        OPEN,  //panel is open
        CLOSE,  //panel is close
        NONE
    }

    public void setCameraFacing(PfCameraFactory.CameraFacing facing) {
        // The camera id and descriptor come from the same camera library, and the display rotation
        // depends on the facing and sensor orientation.
        cameraId = CameraUtils.getCameraId(facing, CameraViewBase.getCameraLibrary());
        PfCamera.CameraDescriptor descriptor = CameraUtils.getCameraDescriptor(this.cameraId, CameraViewBase.getCameraLibrary());
        LiveMakeupCtrl.CameraInfo info = new LiveMakeupCtrl.CameraInfo(
                descriptor.getFacing() == PfCameraFactory.CameraFacing.CAMERA_FACING_FRONT,
                descriptor.getOrientation()
        );
        displayRotation = LiveMakeupCtrl.computeDisplayRotation(info, (WindowManager) PfCommon.getContext().getSystemService(
                Context.WINDOW_SERVICE
        ));
    }

    @Override
    public void showMessage(CharSequence msg) {
        showToast(msg, ResourceUtils.getDimension(R.dimen.t40dp));
    }

    public final boolean handleCategoryIntent(Intent intent) {
        String category = intent.getStringExtra("category");
        // Keys with no match are not in INTENT_TABS, so the method returns false and nothing is
        // queued.
        LiveCategoryCtrl.TabCategory tabCategory = LiveCategoryCtrl.TabCategory.fromKey(category);
        if (LiveCategoryCtrl.INTENT_TABS.contains(tabCategory)) {
            // Premium opens the looks tab
            LiveCategoryCtrl.TabCategory defaultCategory = tabCategory ==
                    LiveCategoryCtrl.TabCategory.PREMIUM ? LiveCategoryCtrl.TabCategory.LOOKS : tabCategory;
            final LiveCategoryCtrl.TabCategory finCategory = defaultCategory;
            final LiveCategoryCtrl.TabCategory finTabCategory = tabCategory;
            // The change is put off until the category controller is ready; true means only that
            // it was queued.
            categoryCtrl.runWhenReady(() ->
                    handleCategoryChange(finCategory, finTabCategory, intent));
            return true;
        }
        return false;
    }

    public final BackgroundConfig buildEffectFilter() {
        ApplyEffectCtrl.EffectConfig config = new ApplyEffectCtrl.EffectConfig.EffectConfigBuilder()
                .setPatternId("")
                .setSubtitle(appScheme)
                .setCode(actionHost)
                .setLabel(extraParam)
                .setBeautyMode(BeautyMode.BACKGROUND)
                .build();
        return (BackgroundConfig) PanelDataCenter.buildEffect(config, downloadListener, LiveSettingCtrl.getCurrent().getVersion());
    }

    // True when the flash leaves torch mode
    public final boolean isTorchChanged(String oldFlash, String newFlash) {
        return ("torch".equals(oldFlash) && !"torch".equals(newFlash));
    }

    public void setKeepScreenOn(boolean on) {
        Globals.setKeepScreenOn(on, this.activity);
    }

    public void applyCameraParams() {
        this.cameraGestureHelper.setCamera(camera);
        this.cameraGestureHelper.setAutoMode(autoModeActive);
    }

    @Override
    public boolean isVideoMode() {
        return previewType.isVideo();
    }

    @WorkerThread
    public ListenableFuture<Void> takePicture() {
        Log.info("PICTURE_TAKEN", "[CameraCtrl] - capture with isPhotoFlipOn: " + photoFlipOn);
        PfCamera cam = this.camera;

        // A capture needs both the capture flag and a camera; otherwise the shutter is turned back
        // on from the handler and a cancelled future is returned, so callers must expect
        // cancellation as well as failure.
        if (captureAllowed && cam != null) {
            final SettableFuture<Void> future = SettableFuture.create();
            try {
                cam.setPictureCallback(new PfCamera.FrameListener() {
                    @Override
                    public void onPictureTaken(byte[] data, PfCamera camera) {
                        // Each step can give null (decode, then rotate); either null fails the
                        // future with a message saying which step failed, and no frame is built.
                        try {
                            Bitmap photo = CameraUtils.ImageDecoder.decode(data, benchmarkResult);
                            if (photo == null) {
                                future.setException(new Throwable("#onPictureTaken, photo is null"));
                                return;
                            }

                            Bitmap target = CameraUtils.ImageDecoder.rotate(photo, benchmarkResult);
                            if (target == null) {
                                future.setException(new Throwable("#onPictureTaken, target is null"));
                                return;
                            }

                            // The frame is built from the rotated bitmap's own size but takes the
                            // benchmark preview width and height, so benchmarkResult and its
                            // previewSize must be set before a capture.
                            LiveMakeupCtrl.PreviewFrameData frame = CameraUtils.ImageDecoder.toFrame(CameraUtils.ImageDecoder.createBuffer(target.getWidth(), target.getHeight(), target), benchmarkResult.previewSize.getWidth(), benchmarkResult.previewSize.getHeight());

                            Log.info("CameraCtrl", "takePicture frame: " + frame);
                            // Reopening the camera after the shot is best effort: a failure is
                            // only logged, and the makeup step still runs on the frame.
                            try {
                                camera.open();
                            } catch (Exception e) {
                                Log.warn("CameraCtrl", e.getMessage());
                            }

                            // The outer future follows the makeup future, so it completes or fails
                            // when that work does, not when the picture arrives.
                            future.setFuture(CameraCtrl.getMakeupFuture(CameraCtrl.this, frame));

                        } catch (OutOfMemoryError error) {
                            Log.warn("CameraCtrl", error.getMessage());
                            future.setException(error);
                        }
                    }

                    @Override
                    public void onShutter() {
                        soundPlayer.play(2);
                    }
                });
            } catch (Throwable t) {
                Log.error("CameraCtrl", "capture()", t);
                future.setException(t);
            }
            return future;
        }

        handler.post(() -> enableShutter());
        return Futures.immediateCancelledFuture();
    }

    public final void handleDeepLink(@NotNull String deepLink) {
        Uri mDeepLink;
        try {
            mDeepLink = Uri.parse(deepLink);
        } catch (Throwable throwable) {
            Log.error("CameraCtrl", "Uri.parse error. deeplink:" + deepLink, throwable);
            return;
        }

        String scheme = mDeepLink.getScheme() != null ? mDeepLink.getScheme() : "";
        String host = mDeepLink.getHost();
        List<String> params = mDeepLink.getPathSegments();
        // Links are handled only if the scheme and host match the app's strings and there is at
        // least one path segment; anything else is dropped silently. A missing scheme counts as an
        // empty string, so it never matches.
        if (!TextUtils.equals(scheme, this.activity.getString(R.string.appscheme)) ||
                !TextUtils.equals(host, this.activity.getString(R.string.action)) ||
                CollectionUtils.isCollectionEmpty(params)) {
            return;
        }

        // The first path segment picks the action and the optional second segment is the type;
        // with no second segment the type is empty.
        if (TextUtils.equals(params.get(0), this.activity.getString(R.string.notice_promo))) {
            String type = "";
            if (params.size() > 1) {
                type = params.get(1);
            }

            // The aging type opens the edit library and skips all category handling.
            if (TextUtils.equals(type, this.activity.getString(R.string.aiAging))) {
                IntentLauncher.startEditViewLibrary(activity);
                return;
            }

            LiveCategoryCtrl.LiveCategory promoCategory = LiveCategoryCtrl.LiveCategory.fromKey(type);

            // An unknown type falls back to the looks category.
            promoCategory = promoCategory == LiveCategoryCtrl.LiveCategory.NONE ?
                    LiveCategoryCtrl.LiveCategory.LOOKS :
                    promoCategory;
            BeautyMode promoMode = BeautyMode.valueOfDeepLinkType(type);

            String subCategoryGuid = mDeepLink.getQueryParameter("subType");
            // The pending flag is set before any panel is opened, so code that runs after the
            // switch can see that a deep link started it.
            this.deepLinkPending = true;
            Bundle bundle = new Bundle();
            // Looks, hair and effects switch tabs with arguments; every other category applies the
            // beauty mode straight away, adding a panel subtype only for face modes.
            if (promoCategory != LiveCategoryCtrl.LiveCategory.LOOKS &&
                    promoCategory != LiveCategoryCtrl.LiveCategory.HAIR &&
                    promoCategory != LiveCategoryCtrl.LiveCategory.EFFECTS) {
                if (RetouchHelper.getFaceModes().contains(promoMode)) {
                    bundle.putString("panel_subtype", promoMode.getDeepLinkType());
                }

                applyBeautyMode(promoMode, subCategoryGuid, bundle);
            } else {
                if (this.activity.getString(R.string.hair_dye_multicolor).equals(type)) {
                    bundle.putString("panel_subtype", this.activity.getString(R.string.hair_dye_multicolor));
                    bundle.putString("SkuType", BeautyMode.HAIR_DYE.getDeepLinkType());
                } else if (TextUtils.equals(type, "crown_tab")) {
                    String guid = mDeepLink.getQueryParameter("guid");
                    String lkGuid = mDeepLink.getQueryParameter("LkGuid");

                    // Crown tab links always set the premium category; the full link is attached
                    // only when a guid or LkGuid is present.
                    if (TextUtils.isEmpty(guid) && TextUtils.isEmpty(lkGuid)) {
                        // No guid or LkGuid: set up the intent with the category only
                        IntentLauncher.putStringIfPresent(this.activity.getIntent(), "category", LiveCategoryCtrl.TabCategory.PREMIUM.getKey());
                    } else {
                        // With guid or LkGuid: also attach the whole deep link to the intent
                        IntentLauncher.putStringIfPresent(this.activity.getIntent(), "TRY_MAKEUP_COLLECTION", mDeepLink.toString());
                        IntentLauncher.putStringIfPresent(this.activity.getIntent(), "category", LiveCategoryCtrl.TabCategory.PREMIUM.getKey());
                    }
                }

                // Tab arguments are stored before the switch so the tab can read them when it
                // opens.
                this.categoryCtrl.setTabArguments(promoCategory.getTabCategory(), bundle);
                this.switchTabCategory(promoCategory.getTabCategory(), bundle);
            }
        } else if (TextUtils.equals(params.get(0), this.activity.getString(R.string.aiAvatar))) {
            IntentLauncher.startMagicAvatarDefault(activity, MagicAvatarHelper.AiAvatarEntrySource.whats_new, MagicAvatarHelper.AvatarPageTypeNumber.menu);
        }
    }

    public final AsyncResult applyBackgroundEffect(boolean isTryOn, BackgroundConfig bgInfo) {
        ApplyEffectCtrl.EffectRequestBuilder builder = makeupCtrl.getApplyCtrl()
                .createEffect(BeautyMode.BACKGROUND)
                .setAllTags(bgInfo);

        // Try-on requests use the normal apply path; anything else is forced through.
        if (!isTryOn) {
            builder.forceApply();
        }
        return FutureConverter.convert(makeupCtrl.submit(builder.build()), CallingThread.ANY);
    }

    public final void refreshIapState() {
        if (IAPPrefHelper.hasPurchaseSubscribed()) {
            PfCommon.runOnMainThread(() -> bindPanelEvents());
        }
    }

    public void setTimerMode(TimerMode mode, boolean needAnim) {
        this.timerMode = mode;
        ImageView icon = this.timerIcon;
        icon.setImageResource(mode.drawable);
        // Both branches set the same tint, so the icon color does not depend on the timer length.
        if (mode.seconds > 0) {
            icon.setColorFilter(-1020791);
        } else {
            icon.setColorFilter(-1020791);
        }
        PreferenceHelper.setTimerSeconds(mode.seconds);
        if (needAnim) {
            showZoomLevel(mode.seconds);
        }
        // The enabled flag follows the mode and not the seconds, so a mode other than OFF counts
        // as enabled even if its seconds value is zero.
        this.isTimerEnabled = mode != TimerMode.OFF;
        this.cameraGestureHelper.setTimerEnabled(this.isTimerEnabled);
    }

    @Override
    public final void onEffectStarted() {
        this.applyingEffectCount++;
    }

    @WorkerThread
    public final ListenableFuture<Void> processCapturedFrame(LiveMakeupCtrl.PreviewFrameData frame) {
        final SettableFuture<Void> future = SettableFuture.create();
        CameraFeatureFlags.FeatureFlagsBuilder flagsBuilder = new CameraFeatureFlags.FeatureFlagsBuilder();
        // The timer flag is always true here, whatever the timer setting.
        flagsBuilder.setAutoFocus(this.autoModeActive)
                .setPhotoFlip(this.photoFlipOn)
                .setTimerEnabled(true)
                .setFaceTracking(LiveSettingCtrl.getCurrent().isModeEnabled(BeautyMode.EYE_BROW));

        final boolean createSnapshot;
        final boolean vibrateTimer;
        // Launches from an event always use the grid and snapshot path; otherwise flash capture
        // swaps the snapshot for a vibration. Exactly one of the two runs in onImageReady.
        if (isLaunchedFromEvent()) {
            flagsBuilder.setGridEnabled(true);
            createSnapshot = true;
            vibrateTimer = false;
        } else {
            if (PreferenceHelper.isFlashCaptureEnabled()) {
                flagsBuilder.setFlashEnabled(true);
                vibrateTimer = true;
                createSnapshot = false;
            } else {
                flagsBuilder.setGridEnabled(true);
                createSnapshot = true;
                vibrateTimer = false;
            }
        }

        // Capture UI is prepared and locked before the capture starts, so controls cannot change
        // during it.
        capturePanelCtrl.prepareCapture();
        capturePanelCtrl.lockControls();
        captureHintCtrl.prepareCapture();
        getMakeupCameraCtrl().getLiveCtrl().capture(flagsBuilder.build(), frame, new LiveMakeupCtrl.CaptureCallback() {
            @Override
            public void onImageReady() {
                Log.info("PICTURE_TAKEN", "[CameraCtrl] - onImageReady");

                if (vibrateTimer) {
                    CameraCtrl.getModeCtrl(CameraCtrl.this).vibrate();
                }
                if (createSnapshot) {
                    CameraCtrl.getModeCtrl(CameraCtrl.this).createSnapshot();
                }
            }

            @Override
            public void onResult(LiveMakeupCtrl.CaptureResult result) {
                // The returned future is set to null in onFinished, so it completes without an
                // error even when the look step fails.
                FutureUtils.addCallback(CameraCtrl.getLookFuture(CameraCtrl.this, result), new TaskCallback<Void>() {
                    @Override
                    public void onFinished() {
                        future.set(null);
                    }

                    @Override
                    public void onSuccess(Void value) {
                    }
                });
            }
        });

        return future;
    }

    public void loadFeatureNotice() {
        // The activity must implement DisposableHost, or the cast throws; the null check only
        // covers a null activity. The subscription is tied to the host, and results are handled on
        // the main thread.
        DisposableHost disposableHost = (DisposableHost) this.activity;
        if (disposableHost == null) {
            return;
        }

        disposableHost.addDisposable(FeatureNoticeHelper.loadNotices(FeatureNoticeMode.LIVE)
                .observeOn(SchedulerProvider.mainThread())
                .subscribe(
                        notice -> handlePopupPromoteNoticeDialog(disposableHost, notice),
                        e -> logPopupNoticeError(e)
                ));
    }

    public final void applyPreviewSettings() {
        CLMakeupLiveFilter liveFilter = getMakeupCameraCtrl().getLiveCtrl().getFilter();
        if (LiveDemoConfigHelper.getInstance().isEnabled()) {
            liveFilter.setDemoConfig(LiveDemoConfigHelper.getInstance().getFilterConfig());
        }

        if (!getMakeupCameraCtrl().getLiveCtrl().logPreviewInfo().isSuccessful()) {
            Log.info("CameraCtrl", "Log camera preview information failed");
        }

        getMakeupCameraCtrl().getLiveCtrl().setSurfaceDepth(PreferenceHelper.getSurfaceDepth());
        getMakeupCameraCtrl().getLiveCtrl().setPreviewOptionEnabled(PreferenceHelper.isPreviewOptionEnabled());
        getMakeupCameraCtrl().getLiveCtrl().setAutoCaptureEnabled(isAutoCaptureEnabled);
    }

    public final void setTorchState(boolean active) {
        this.compareActive = active;
        Globals.runOnUiThread(() -> setDetailSelected(active));
    }

    public final void setupBadLighting() {
        Log.info("CameraCtrl", "setupBadLighting, not enabled");
    }

    public void updatePanelState() {
        // The seek bar is shown only when the tab and category are both allowed and the panel is
        // open; every other case hides it.
        if (allowedTabs.contains(currentTab) &&
                allowedCategories.contains(currentCategory) &&
                panelStatus == PanelDisplayStatus.OPEN) {
            showSeekBar();
        } else {
            hideSeekBarUnit();
        }
    }

    @Override
    public void setTabPosition(int tabPosition) {
        this.pageIndicator.setIndex(tabPosition);
    }

    @WorkerThread
    public void switchCamera() {
        ThreadChecks.assertWorkerThread();
        Log.info("CameraCtrl", "changeCameraFacing");
        // The panel reset is posted to the UI thread, so it may run after the camera is released
        // below.
        this.activity.runOnUiThread(() -> resetPanelState());
        this.releaseCamera();
        // The preview is reset only if a live controller exists.
        if (this.getMakeupCameraCtrl().getLiveCtrl() != null) {
            this.getMakeupCameraCtrl().getLiveCtrl().resetPreview();
        }

        Globals.postToUiThread(() -> toggleFlip());
    }

    public final boolean hasOtherActiveModes() {
        // True if any active mode is outside BEAUTY_MODES_WITH_LIVE_EFFECT
        return !Collections2.filter(LiveSettingCtrl.getCurrent().getActiveModes(), Predicates.not(Predicates.in(BEAUTY_MODES_WITH_LIVE_EFFECT))).isEmpty();
    }

    public final void enableShutter() {
        setPreviewEnabled(true);
    }

    public final void scheduleSetup() {
        handler.post(ConditionalGuards.guardRunnable(
                ConditionalGuards.activityCondition(activity),
                () -> showTimeoutDialog()
        ));
    }

    public final void setupCameraParameters(final int width, final int height) {
        handler.post(new Runnable() {
            // Completes on whichever comes first, a 5 second timer or an event on the event
            // subject, so setup never waits longer than that.
            public final EventSource<Object> createTimeout() {
                return EventStream.merge(
                        EventStream.timer(
                                5L,
                                TimeUnit.SECONDS
                        ),
                        CameraCtrl.getEventSubject(CameraCtrl.this)
                );
            }

            public final void resetWindows() {
                // The recording flag is set and then cleared; the order matters because the last
                // call leaves it cleared until finishSetup sets it again.
                CameraCtrl.applyRecordingFlag(CameraCtrl.this, true);
                CameraCtrl.applyRecordingFlag(CameraCtrl.this, false);
            }

            public final void subscribeTimeout() {
                CameraCtrl ctrl = CameraCtrl.this;
                // Only the first combined value is taken; finishSetup runs in doFinally whether
                // the stream completes, fails or is disposed.
                CameraCtrl.setPendingTask(ctrl, EventStream.combineLatest(
                        ctrl.eventSubject,
                        createTimeout(),
                        (value, ignored) -> value)
                        .take(1L)
                        .observeOn(SchedulerProvider.mainThread())
                        .doFinally(() -> finishSetup())
                        .subscribe(
                                Consumers.ignore(),
                                ErrorHandler.DEFAULT
                        ));
            }

            public final void finishSetup() {
                CameraCtrl.applyRecordingFlag(CameraCtrl.this, true);
                effectSession.close();
                // The open panel is told it is ready only when busy and no exclusive mode is
                // active.
                if (isBusy && !ExclusiveModeUnit.isActive()) {
                    LiveBaseFragment panel = currentPanel;
                    if (panel instanceof CameraBasePanel) {
                        ((CameraBasePanel) panel).onReadyNotify();
                    }
                }
            }

            @Override
            public void run() {
                // Any exception during setup is only logged, so a failure part way through leaves
                // the later steps undone, including the timeout subscription.
                try {
                    layoutPreview(width, height);
                    applyCameraParams();
                    CameraCtrl.getZoomView(CameraCtrl.this).setPfCamera(camera);
                    if (LiveDemoConfigHelper.getInstance().isEnabled()) {
                        CameraCtrl.getZoomView(CameraCtrl.this).setZoomLevel(LiveDemoConfigHelper.getInstance().getZoomLevel());
                    }

                    CameraCtrl.refreshPanel(CameraCtrl.this);
                    setPreviewEnabled(true);
                    // The bottom panel is hidden as INVISIBLE rather than GONE, so it keeps its
                    // layout space.
                    if (CameraCtrl.isReadyFlag(CameraCtrl.this) && !ExclusiveModeUnit.isActive()) {
                        ConditionalGuards.resultIfActive(CameraCtrl.getSlotHolder(CameraCtrl.this), ViewGroupHelper.wrap(bottomPanel)).setVisibility(View.VISIBLE);
                    } else {
                        ConditionalGuards.resultIfActive(CameraCtrl.getSlotHolder(CameraCtrl.this), ViewGroupHelper.wrap(bottomPanel)).setVisibility(View.INVISIBLE);
                    }

                    subscribeTimeout();

                    resetWindows();
                    CameraCtrl.getModeCtrl(CameraCtrl.this).onCameraReady();
                } catch (Exception e) {
                    Log.error("CameraCtrl", "setupCameraParameters", e);
                }
            }
        });
    }

    /**
     * The level goes to the exposure controller first; the field is updated only if that call does
     * not throw.
     */
    public final void setExposure(int currentTouchLevel) {
        getMakeupCameraCtrl().getLiveCtrl().getExposureCtrl().setLevel(currentTouchLevel);
        this.exposureLevel = currentTouchLevel;
    }

    @Override
    public boolean isReady() {
        return this.cameraReady;
    }

    public void requestCameraSwitch() {
        logEvent(new YMKLiveCamEvent(YMKLiveCamEvent.Operation.CHANGE_CAMERA, getMode(), getTabCategory()));
        // The preview is turned off only when a switch is allowed; the mode controller then
        // carries out the switch.
        if (LiveMakeupCtrl.canSwitchCamera(false, true)) {
            setPreviewEnabled(false);
            modeCtrl.onSwitchCamera();
        }
    }

    public final boolean hasAnyActiveMode() {
        return !LiveSettingCtrl.getCurrent().getActiveModes().isEmpty();
    }

    public final void resetPanelState() {
        setCameraAlpha(false);
    }
}
