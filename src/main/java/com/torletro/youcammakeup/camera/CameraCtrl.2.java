package com.torletro.youcammakeup.camera;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.WorkerThread;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.vending.billing.util.Inventory;
import com.torletro.clgpuimage.GPUImage;
import com.torletro.clgpuimage.GLVertexConstants;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.camera.panel.LookEffectPanel;
import com.torletro.youcammakeup.camera.panel.paging.BasePagingPanel;
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent;
import com.torletro.youcammakeup.clflurry.YMKLiveCamEvent;
import com.torletro.youcammakeup.clflurry.YMKSkincareLivecam;
import com.torletro.youcammakeup.debug.PerfTracer;
import com.torletro.youcammakeup.kernelctrl.LiveDemoConfigHelper;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.PresetActionsCtrl;
import com.torletro.youcammakeup.unit.event.EventUnit;
import com.torletro.youcammakeup.utility.ToastUtils;
import com.torletro.youcammakeup.widgetpool.dialogs.CustomToast;
import com.torletro.youcammakeup.widgetpool.dialogs.DetailDialog;
import com.torletro.youcammakeup.widgetpool.preset.PresetArcMenu;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.common.utility.ViewThrottler2;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.CameraFeatureFlags;
import com.pf.makeupcam.camera.FocusAreaView;
import com.pf.makeupcam.camera.FrameReportListener;
import com.pf.makeupcam.camera.GPUImageCameraView;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.makeupcam.camera.MakeupCameraCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import makeup.filter.EffectConfig;
import app.context.MainThreadRunner;
import et.ActivityHelper;
import eu.ErrorHandler;
import eu.FutureConverter;
import eu.IgnoringObserver;

import io.reactivex.disposables.Disposables;
import io.reactivex.subjects.PublishSubject;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.multilayer.ActivityHost;
import app.multilayer.AppSchedulers;
import app.multilayer.IntentLauncher;
import lw.u_2;
import lw.z_2;

import ow.b_2;

import q8.CustomLookSaver;
import app.resources2.PurchaseListener;
import live.fragment.AppGlobals;
import live.fragment.LiveBaseFragment;

import v0.d_2;

import vt.FutureUtils;
import vt.TaskCallback;
import w.BarrierView;
import w.TintableImageView;
import w.dialogs.AlertDialog;

import app.video.StateTracker;

public class CameraCtrl extends CameraViewBase
    implements LiveMakeupCtrl.FrameInfoListener, LiveMakeupCtrl.FaceStateListener {
  /**
   * SESSION_ID is created once when the class loads, so it stays the same for every instance in
   * the process.
   */
  public static final UUID SESSION_ID = UUID.randomUUID();
  public static final Set<BeautyMode> BEAUTY_MODES_WITH_LIVE_EFFECT =
      ImmutableSet.of(BeautyMode.FACE_RESHAPE, BeautyMode.EYE_SIZE, BeautyMode.COLOR_EFFECT);
  public static boolean sFirstEntry = true;
  /**
   * PRESET_PAIR_CYCLE is shared by all instances and repeats PRESET_PAIRS forever. Every call to
   * next() moves on the single shared position.
   */
  public static final Iterator<d_2<String, Integer>> PRESET_PAIR_CYCLE =
      Iterables.cycle(CameraCtrl.PRESET_PAIRS).iterator();
  public String entrySource;
  public boolean autoFocusEnabled;
  public View topBar;
  public volatile int frameWidth;
  public volatile int displayRotation;
  public View bottomBar;
  public boolean autoModeActive;
  public View shotButton;
  public View bottomPanel;
  public ShotAndCountdownTimer countdownTimer;
  public CameraUiHelper uiHelper;
  public ImageView galleryButton;
  public TintableImageView flashButton;
  public ImageView settingsButton;
  public LiveBaseFragment currentPanel;
  public ImageView detailButton;
  public ImageView compareButton;
  public int orientation;
  public ImageView favoriteButton;
  public FocusAreaView focusArea;
  public Animator flashAnimator;
  public TextView statusText;
  public CameraZoomView zoomView;
  public View previewFrame;
  public View gestureHintView;
  public ImageView compareButton2;
  public SwitchCompat autoSwitch;
  public String selectedLookGuid;
  public TextView titleText;
  public TextView labelText;
  public volatile boolean focusLocked;
  public final AtomicBoolean capturing = new AtomicBoolean(false);
  public final BusySession.Holder effectSession = new BusySession.Holder();
  public boolean cameraEnabled = true;
  public LiveCategoryCtrl.TabCategory currentTab;
  public LiveCategoryCtrl.LiveCategory currentCategory;
  public long lastSwitchTime;
  public long lastFrameId;
  public final VideoRecordingCtrl captureController;
  public int currentZoom;
  public final CustomToast.ToastPresenter resetLookHint;
  public final ConditionalGuards.Condition photoModeCondition;
  public final ChannelUnit.ChannelId channelId;
  public final UIMode uiMode;
  public final ProcessingTimeCollector processingTimeCollector;
  public final AmbientSampler ambientSampler;
  public final AutoFocusRetryHelper focusHelper;
  public int skinSmoothIntensity;
  public int lastRotation;
  public final Runnable tipRunnable;
  public final FrameReportListener frameReportListener;
  public final View.OnClickListener detailClickListener;

  @SuppressLint("ClickableViewAccessibility")
  public final View.OnTouchListener touchListener;

  public final View.OnClickListener captureClickListener;
  public final View.OnClickListener skinCareClickListener;
  public final Runnable hideHintRunnable;
  public final Runnable showHintRunnable;
  public final Runnable refreshUiRunnable;
  public final GLVertexConstants.BrightnessListener brightnessListener;
  public final PublishSubject<ProcessingEvent> processingEvents;
  public final PublishSubject<Long> durationEvents;
  public final PublishSubject<Object> refreshEvents;
  public b_2 loadDisposable;
  public final DialogInterface.OnDismissListener dismissListener;
  public PreviewType previewType;
  public volatile boolean videoMode;
  public final CustomToast.ToastPresenter stickerHint;
  public final View.OnClickListener favoriteClickListener;
  public final Set<LiveCategoryCtrl.TabCategory> allowedTabs;
  public final Set<LiveCategoryCtrl.LiveCategory> allowedCategories;
  public final CompoundButton.OnCheckedChangeListener autoChangeListener;
  public final Runnable eventLaunchRunnable;
  public final Runnable layoutRunnable;
  public final PurchaseListener purchaseListener;
  public final StateTracker stateTracker;
  public final FragmentActivity activity;
  public final ActivityHost host;
  public final BaseFragmentActivity.PurchaseHelper purchaseHelper;
  public final View rootView;
  public final GPUImageCameraView cameraView;
  public final CameraEventListener overlay;
  public final int fragmentContainerId;
  public final ViewThrottler2 clickThrottler;
  public final Handler handler;
  public final ActivityHelper activityHelper;
  public final View categoryContainer;
  public final BarrierView barrierView;
  public final LiveCategoryCtrl categoryCtrl;
  public final CameraTaskRunner cameraTaskRunner;
  public final MakeupCameraCtrl makeupCtrl;
  public final PresetArcMenu arcMenu;
  public final PresetActionsCtrl presetActionsCtrl;

  public enum PreviewType {
    PHOTO(R.string.camera_hint_photo_mode),
    VIDEO(R.string.camera_hint_video_mode);

    @StringRes final int hintResId;

    PreviewType(int hintResId) {
      this.hintResId = hintResId;
    }

    /**
     * PHOTO toggles to VIDEO and VIDEO toggles back to PHOTO.
     */
    public PreviewType toggle() {
      PreviewType type = PHOTO;
      return this == type ? VIDEO : type;
    }

    public boolean isPhoto() {
      return this == PHOTO;
    }

    public boolean isVideo() {
      return this == VIDEO;
    }
  }

  public CameraCtrl(
      FragmentActivity fragmentActivity,
      ActivityHost host,
      BaseFragmentActivity.PurchaseHelper purchaseHelper,
      View rootView,
      GPUImageCameraView cameraView,
      CameraEventListener overlay) {
    // Entry starts on the LOOKS tab and category. Times, frame ids, zoom and rotation start at -1
    // to mean "not yet set".
    currentTab = LiveCategoryCtrl.TabCategory.LOOKS;
    currentCategory = LiveCategoryCtrl.LiveCategory.LOOKS;
    lastSwitchTime = -1L;
    lastFrameId = -1L;
    captureController = new VideoRecordingCtrl(this);
    currentZoom = -1;
    resetLookHint = new CustomToast.ToastPresenter(R.string.confirm_reset_look);
    photoModeCondition =
        new ConditionalGuards.Condition() {
          @Override
          public boolean isActive() {
            // photoModeCondition reads previewType each time it is checked, so it follows later
            // changes to the preview type.
            return CameraCtrl.this.previewType.isPhoto();
          }
        };
    channelId = ChannelUnit.INSTANCE.getChannelId();
    uiMode = UIMode.FULL_SCREEN;
    processingTimeCollector = new ProcessingTimeCollector();
    // The ambient sampler is created with 5 as its constructor argument.
    ambientSampler = new AmbientSampler(5);
    focusHelper = new AutoFocusRetryHelper(this);
    // Skin smoothing starts at an intensity of 70.
    skinSmoothIntensity = 70;
    PerfTracer.Tracer tracer = PerfTracer.DEFAULT;
    tracer.begin();
    tracer.end();
    lastRotation = -1;
    tipRunnable = () -> onHideTip();
    frameReportListener = report -> onFrameReport(report);
    detailClickListener =
        new View.OnClickListener() {
          public final void onDetailDialogDismissed(DialogInterface di) {
            CameraCtrl.getModeCtrl(CameraCtrl.this).resume();
            LiveBaseFragment panel = CameraCtrl.this.currentPanel;
            // Looks are reloaded after the dialog closes only when the current panel is the look
            // panel.
            if (panel instanceof LookEffectPanel) {
              ((LookEffectPanel) panel).reloadLooks().c(IgnoringObserver.create());
            }
          }

          @Override
          public void onClick(View view) {
            // Opening details is ignored during recording. Otherwise the mode controller is paused
            // and the countdown is stopped, and both stay that way until the dialog is dismissed,
            // which resumes the mode controller.
            if (!CameraCtrl.this.isRecording()) {
              CameraCtrl.this.logEvent(
                  new YMKLiveCamEvent(
                      YMKLiveCamEvent.Operation.DETAIL,
                      CameraCtrl.this.getMode(),
                      CameraCtrl.this.getTabCategory()));
              CameraCtrl.getModeCtrl(CameraCtrl.this).pause();
              CameraCtrl.this.countdownTimer.stopCountdown();
              new DetailDialog.Builder(CameraCtrl.this.activity, AppGlobals.getContext())
                  .setCancelable(false)
                  .setCanceledOnTouchOutside(false)
                  .setShowTitle(false)
                  .setShowDetail(true)
                  .setOnDismissListener(di -> onDetailDialogDismissed(di))
                  .build()
                  .show();
            }
          }
        };
    touchListener = (view, event) -> onPreviewTouch(view, event);
    captureClickListener = view -> onCaptureClick(view);
    skinCareClickListener =
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            CameraCtrl.this.logEvent(
                new YMKLiveCamEvent(
                    YMKLiveCamEvent.Operation.SKINCAM,
                    CameraCtrl.this.getMode(),
                    CameraCtrl.this.getTabCategory()));
            YMKSkincareLivecam.report(YMKSkincareLivecam.Source.LIVECAM);
            // The skin-care camera is launched and this activity is finished only while the
            // activity condition holds. The SKINCAM event is logged either way.
            if (ConditionalGuards.activityCondition(CameraCtrl.this.activity).isActive()) {
              IntentLauncher.launchSkinCareCam(CameraCtrl.this.activity);
              CameraCtrl.this.activity.finish();
            }
          }
        };
    hideHintRunnable = () -> hideHint();
    showHintRunnable = () -> showHint();
    refreshUiRunnable = () -> refreshUi();
    brightnessListener =
        new GLVertexConstants.BrightnessListener() {
          public final boolean debugEnabled =
              TestConfigHelper.getInstance().isFaceDebugEnabled()
                  || LiveDemoConfigHelper.getInstance().isDebugEnabled();
          public final PublishSubject<Float> sampleSubject = PublishSubject.create();
          public final b_2 sampleDisposable;

          {
            // Debug output is throttled to one value per 500 ms.
            sampleDisposable =
                sampleSubject
                    .E0(500L, TimeUnit.MILLISECONDS)
                    .subscribe(value -> logSample(value), ErrorHandler.NO_OP);
          }

          @Override
          public void onBrightnessChanged(float value) {
            // Only the debug stream depends on the debug flag. Every brightness value is always
            // added to all three samplers.
            if (debugEnabled) {
              sampleSubject.onNext(value);
            }
            CameraCtrl.getProcessingTimeCollector(CameraCtrl.this).addSample(value);
            CameraCtrl.getAmbientSampler(CameraCtrl.this).addSample(value);
            CameraCtrl.getStatsSampler(CameraCtrl.this).addSample(value);
          }

          public final void logSample(Float value) {
            CameraCtrl.showDebugValue(CameraCtrl.this, value);
          }
        };
    processingEvents = PublishSubject.create();
    durationEvents = PublishSubject.create();
    refreshEvents = PublishSubject.create();
    loadDisposable = Disposables.a();
    // Dismissing clears the camera helper, unfreezes the live frame and re-enables capture and
    // flash before the mode controller is restored.
    dismissListener =
        new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface di) {
            CameraCtrl.this.logShowEvent();
            CameraCtrl.setCameraHelper(CameraCtrl.this, null);
            LiveMakeupCtrl.setFrozen(false);
            CameraCtrl.this.enableCaptureButton();
            CameraCtrl.this.updateFlashEnabled();
            CameraCtrl.getModeCtrl(CameraCtrl.this).restore();
          }
        };
    // previewType must be set before videoMode is derived from it. At construction both describe
    // photo mode.
    previewType = PreviewType.PHOTO;
    videoMode = previewType.isVideo();
    stickerHint = new CustomToast.ToastPresenter(R.string.fun_sticker_hint_only_support_camera);
    favoriteClickListener =
        new View.OnClickListener() {
          public static Boolean checkLookQuota() {
            return PanelDataCenter.hasLookQuota(
                LiveSettingCtrl.getInstance().getLookGuid(), ChannelUnit.getDefaultChannelId());
          }

          public static void onSaved(String customLookId) {
            Log.debug("SAVE_CUSTOM_LOOK_TAG", "saveCustomLook succeed customLookId: " + customLookId);
            YMKApplyBaseEvent.setLookGuid(LiveSettingCtrl.getInstance().getLookGuid());
            YMKApplyBaseEvent.setFavoriteUse(YMKApplyBaseEvent.FavoriteUse.MY_LOOK);
            ToastUtils.show(R.string.favorite_added_to_look);
          }

          public static void onSaveError(Throwable error) {
            Log.error("SAVE_CUSTOM_LOOK_TAG", "saveCustomLook error customLookId: ", error);
          }

          @WorkerThread
          public final ListenableFuture<String> saveLook() {
            // If a look cannot be saved, the future returned is already cancelled. Re-enabling
            // capture is posted to the main-thread handler because this method runs on a worker
            // thread.
            if (!CameraCtrl.isLookSavable(CameraCtrl.this)) {
              CameraCtrl.this.handler.post(() -> onSaveCancelled());
              return Futures.immediateCancelledFuture();
            }
            SettableFuture<String> future = SettableFuture.create();
            CameraFeatureFlags.FeatureFlagsBuilder builder =
                new CameraFeatureFlags.FeatureFlagsBuilder()
                    .setAutoFocus(CameraCtrl.this.autoFocusEnabled)
                    .setShutterSound(CameraCtrl.isShutterSoundEnabled(CameraCtrl.this))
                    .setFlashEnabled(true)
                    .setFaceTracking(
                        LiveSettingCtrl.getInstance().getModeValue(BeautyMode.EYE_BROW));
            CameraCtrl.this
                .getCameraController()
                .getLiveMakeupCtrl()
                .capture(
                    builder.build(),
                    null,
                    new LiveMakeupCtrl.CaptureCallback() {
                      @Override
                      public void onStart() {}

                      @Override
                      public void onResult(LiveMakeupCtrl.CaptureResult result) {
                        // The outer future completes only through the CustomLookSaver callback,
                        // either with the saved id or with its failure. If capture never reports
                        // onResult, the future never completes.
                        FutureUtils.addCallback(
                            CustomLookSaver.save(
                                AppGlobals.getContext(), result.image, result.makeupState),
                            new TaskCallback<String>() {
                              @Override
                              public void onSuccess(String customLookId) {
                                future.set(customLookId);
                              }

                              @Override
                              public void onFailure(Throwable t) {
                                future.setException(t);
                              }
                            });
                      }
                    });
            return future;
          }

          public final void onSaveCancelled() {
            CameraCtrl.this.setCaptureEnabled(true);
          }

          public final void onSaveConfirmed(DialogInterface di, int which) {
            onAddToFavorite();
          }

          public final z_2 saveLookSingle() {
            return FutureConverter.toSingle(saveLook(), CallingThread.ANY);
          }

          public final void onQuotaChecked(Boolean hasQuota) {
            if (!hasQuota) {
              CameraCtrl.getPromoHelper(CameraCtrl.this).show(CameraCtrl.this.activity, 2000, false);
            }
          }

          // The busy session is closed only after capture is re-enabled, the frame is unfrozen and
          // the look panel reload is started.
          public final void onSaveDone(BusySession session) {
            CameraCtrl.this.setCaptureEnabled(true);
            LiveMakeupCtrl.setFrozen(false);
            onSaveFinished();
            session.close();
            // The quota check is only done while the promo is active. It runs in the background
            // and shows the promo helper only when the look has no quota left.
            if (CameraCtrl.isPromoActive(CameraCtrl.this)) {
              CameraCtrl.this.host.addDisposable(
                  u_2.D(() -> checkLookQuota())
                      .W(AppSchedulers.BACKGROUND)
                      .L(nw.a_2.c())
                      .U(hasQuota -> onQuotaChecked(hasQuota), ErrorHandler.NO_OP));
            }
          }

          @Override
          public void onClick(View view) {
            // When tryShowPanel(false) returns true, the click is consumed and no favourite dialog
            // appears.
            if (CameraCtrl.this.tryShowPanel(false)) {
              return;
            }
            CameraCtrl.this.logEvent(
                new YMKLiveCamEvent(
                    YMKLiveCamEvent.Operation.FAVORITE_ICON_CLICK,
                    CameraCtrl.this.getMode(),
                    CameraCtrl.this.getTabCategory()));
            // The dialog is shown only while the activity condition is active, which keeps it from
            // being shown on a finishing or destroyed activity.
            if (ConditionalGuards.activityCondition(CameraCtrl.this.activity).isActive()) {
              new AlertDialog.ThemedBuilder(CameraCtrl.this.activity)
                  .setNoTitle()
                  .setMessage(R.string.edit_favorite_dialog_message_modern)
                  .setPositiveButton(
                      R.string.edit_favorite_dialog_save_modern,
                      (di, which) -> onSaveConfirmed(di, which))
                  .setNegativeButton(R.string.preset_save_custom_look_dialog_cancel, null)
                  .setContentLayout(R.layout.pf_alert_dialog_editor_leave)
                  .setPositiveButtonColor(-1)
                  .show();
            }
          }

          public final void onSaveFinished() {
            CameraCtrl ctrl = CameraCtrl.this;
            LiveBaseFragment panel = ctrl.currentPanel;
            if (panel instanceof LookEffectPanel) {
              LookEffectPanel lookPanel = (LookEffectPanel) panel;
              ctrl.host.addDisposable(lookPanel.reloadLooks().N(sw.a_2.c, ErrorHandler.NO_OP));
            }
            CameraCtrl.this.onPageLeave();
            CameraCtrl.this.refreshMakeupEnabled();
          }

          public final void onAddToFavorite() {
            CameraCtrl.this.logEvent(
                new YMKLiveCamEvent(
                    YMKLiveCamEvent.Operation.ADD_TO_FAVORITE,
                    CameraCtrl.this.getMode(),
                    CameraCtrl.this.getTabCategory()));
            // Capture is disabled and the live frame is frozen before the save starts. onSaveDone,
            // attached with p(), reverses both steps and closes the busy session whether the save
            // succeeded or failed.
            BusySession session = CameraCtrl.this.host.startBusySession(0L, 0);
            CameraCtrl.this.disableCaptureButton();
            CameraCtrl.this.setCaptureEnabled(false);
            LiveMakeupCtrl.setFrozen(true);
            // saveLookSingle is built lazily and subscribed on the camera controller's scheduler,
            // so the @WorkerThread saveLook runs there. The results are delivered on the scheduler
            // given to L().
            CameraCtrl.this.host.addDisposable(
                u_2.m(() -> saveLookSingle())
                    .W(CameraCtrl.this.getCameraController().getScheduler())
                    .L(nw.a_2.c())
                    .p(() -> onSaveDone(session))
                    .U(customLookId -> onSaved(customLookId), error -> onSaveError(error)));
          }
        };
    // allowedTabs and allowedCategories are immutable. LOOKS, which the controller starts on,
    // appears in both.
    allowedTabs =
        ImmutableSet.of(
            LiveCategoryCtrl.TabCategory.EFFECTS,
            LiveCategoryCtrl.TabCategory.HAIR,
            LiveCategoryCtrl.TabCategory.FAVORITE_LOOKS,
            LiveCategoryCtrl.TabCategory.LOOKS,
            LiveCategoryCtrl.TabCategory.MAKEUP,
            LiveCategoryCtrl.TabCategory.RETOUCH);
    allowedCategories =
        ImmutableSet.of(
            LiveCategoryCtrl.LiveCategory.EFFECTS,
            LiveCategoryCtrl.LiveCategory.FAVORITE_LOOKS,
            LiveCategoryCtrl.LiveCategory.LOOKS,
            LiveCategoryCtrl.LiveCategory.NONE);
    autoChangeListener = (button, checked) -> onAutoSwitchChanged(button, checked);
    eventLaunchRunnable =
        new Runnable() {
          @Override
          public void run() {
            // The tab is reattached and reselected only while the activity is alive and was
            // started by an event intent. Otherwise this runnable does nothing.
            if (ConditionalGuards.isActivityAlive(CameraCtrl.this.activity)
                && EventUnit.isEventIntent(CameraCtrl.this.activity.getIntent())) {
              CameraCtrl.this.captureController.setPaused(false);
              CameraCtrl ctrl = CameraCtrl.this;
              ctrl.categoryCtrl.attach(ctrl.activity, ctrl.categoryContainer);
              ctrl.categoryCtrl.selectTab(ctrl.currentTab);
              CameraCtrl.this.compareButton2.setVisibility(View.GONE);
              LiveBaseFragment panel = CameraCtrl.this.currentPanel;
              // Only a paging panel has its paging reset, its items refreshed and a reload
              // started. Errors from the reload are ignored.
              if (panel instanceof BasePagingPanel) {
                BasePagingPanel page = (BasePagingPanel) panel;
                page.resetPaging();
                page.refreshItems();
                CameraCtrl.this.host.addDisposable(
                    page.reloadItems(null).N(sw.a_2.c, ErrorHandler.NO_OP));
              }
            }
          }
        };
    layoutRunnable = () -> onLayoutUpdate();
    purchaseListener =
        new PurchaseListener() {
          private void refreshPurchaseState() {
            BaseFragmentActivity.PurchaseHelper.updatePurchaseState(CameraCtrl.this.activity, false);
          }

          @Override
          public void onFailed(int code) {}

          @Override
          public void onInventoryReady(Inventory inventory) {
            // Purchase state is refreshed on the main thread after the inventory arrives. Purchase
            // failures are ignored.
            CameraCtrl.onPurchaseUpdated(CameraCtrl.this);
            MainThreadRunner.post(() -> refreshPurchaseState());
          }
        };
    stateTracker = new StateTracker();
    activity = fragmentActivity;
    this.host = host;
    this.purchaseHelper = purchaseHelper;
    this.rootView = rootView;
    this.cameraView = cameraView;
    this.overlay = overlay;
    fragmentContainerId = R.id.cameraPanelContainer;
    // The host's throttler is reused when it exists, so clicks are throttled together with the
    // rest of the host. Otherwise this controller gets its own throttler.
    clickThrottler = host.getThrottler() != null ? host.getThrottler() : new ViewThrottler2();
    // The handler runs on the main looper, so messages sent to it are handled on the UI thread
    // whatever thread posts them.
    handler = new Handler(Looper.getMainLooper(), new DebugInfoHandler(this));
    activityHelper = new ActivityHelper(fragmentActivity, null);
    categoryContainer = findView(R.id.liveCameraCategoryContainer);
    barrierView = (BarrierView) findView(R.id.barrierView);
    // categoryContainer has to be looked up before the category controller is built from it.
    categoryCtrl = new LiveCategoryCtrl(categoryContainer, this, fragmentActivity, host);
    cameraTaskRunner = new CameraTaskRunner(this);
    // Effects are rendered on the shared render executor, using the camera's YUV buffer scale
    // type.
    makeupCtrl =
        new MakeupCameraCtrl(
            cameraView,
            EffectConfig.getDefault(),
            GPUImage.ScaleType.FIT_XY_CAMERA_YUV_BUFFER,
            CameraViewBase.getRenderExecutor(),
            fragmentActivity.getSupportFragmentManager()) {
          @Override
          public ListenableFuture<ApplyEffectCtrl.ApplyTask> applyEffect(
              @Nullable Class<?> panelClass, @NonNull ApplyEffectCtrl.ApplyTask task) {
            // The favourite button is turned off on the UI thread for every applied effect,
            // whether or not it is tracked, because applyEffect may be called off the main thread.
            fragmentActivity.runOnUiThread(() -> disableFavoriteButton());
            if (shouldTrackLook(panelClass, task)) {
              // If the task carries no look, the look id is set to the empty string and then
              // committed.
              CameraCtrl.getAmbientSampler(CameraCtrl.this)
                  .lookTracker
                  .setLookId(task.getLook() != null ? task.getLook().getGuid() : "")
                  .commit();
              CameraCtrl.getProcessingTimeCollector(CameraCtrl.this)
                  .lookTracker
                  .setLookId(task.getLook() != null ? task.getLook().getGuid() : "")
                  .commit();
              task = wrapWithStats(task);
            } else {
              CameraCtrl.getProcessingTimeCollector(CameraCtrl.this).reset();
              CameraCtrl.getAmbientSampler(CameraCtrl.this).reset();
              CameraCtrl.getStatsSampler(CameraCtrl.this).reset();
            }
            // effectLock is held only while super.applyEffect is submitted and the callback is
            // attached. The returned future may finish after the lock is released, and the unlock
            // in finally runs even if submitting throws.
            CameraCtrl.this.effectLock.lock();
            try {
              return FutureUtils.addCallback(
                  super.applyEffect(panelClass, task),
                  new ApplyEffectCallback(CameraCtrl.this, panelClass));
            } finally {
              CameraCtrl.this.effectLock.unlock();
            }
          }

          @Override
          public Callable<ApplyEffectCtrl.ApplyTask> createApplyCallable(
              @NonNull ApplyEffectCtrl.ApplyTask task) {
            return () -> runTask(task);
          }

          public final void disableFavoriteButton() {
            View button = CameraCtrl.this.favoriteButton;
            if (button != null) {
              button.setEnabled(false);
            }
          }

          // The look is recorded on the capture session only after task.apply() returns. If apply
          // throws, nothing is recorded.
          public final ApplyEffectCtrl.ApplyTask runTask(ApplyEffectCtrl.ApplyTask task) {
            task.apply();
            CameraCtrl.this.captureController.getSession().getLookRecorder().record(task.getLook());
            return task;
          }

          // Only looks applied from the look panels in photo mode are measured.
          public final boolean shouldTrackLook(
              @Nullable Class<?> panelClass, @NonNull ApplyEffectCtrl.ApplyTask task) {
            // Tracking needs both conditions: the task came from LookEffectPanel or
            // BasePagingPanel, and the preview is in photo mode. Anything else, including a null
            // panelClass or video preview, returns false, and applyEffect then resets all three
            // samplers instead of measuring.
            if (panelClass != LookEffectPanel.class && panelClass != BasePagingPanel.class
                || CameraCtrl.this.previewType != PreviewType.PHOTO) {
              return false;
            }
            YMKPrimitiveData.Look look = task.getLook();
            String guid;
            if (look != null) {
              guid = look.getGuid();
            } else {
              guid = null;
            }
            // A null or empty guid and the "default_original_looks" guid are not tracked, so
            // applying the original look clears the samplers rather than recording statistics
            // against a look id.
            return !TextUtils.isEmpty(guid) && !TextUtils.equals(guid, "default_original_looks");
          }

          // Keeps the sample counts taken before the look is applied and hands them back once
          // it has been applied.
          public final ApplyEffectCtrl.ApplyTask wrapWithStats(
              ApplyEffectCtrl.ApplyTask originalTask) {
            // The three counts are read when the task is wrapped, before the wrapped task runs.
            // apply() later restores each sampler to the count it had at this point, so samples
            // gathered while the effect was being built are not kept. For example, if the
            // processing collector holds 12 samples here, restore(12, ...) runs after
            // originalTask.apply().
            int processingCount = CameraCtrl.getProcessingTimeCollector(CameraCtrl.this).sampleCount;
            int ambientCount = CameraCtrl.getAmbientSampler(CameraCtrl.this).sampleCount;
            int statsCount = CameraCtrl.getStatsSampler(CameraCtrl.this).sampleCount;
            return new ApplyEffectCtrl.ApplyTask() {
              @Override
              public boolean isValid() {
                return originalTask.isValid();
              }

              @Override
              @Nullable
              public YMKPrimitiveData.Look getLook() {
                return originalTask.getLook();
              }

              @Override
              public void apply() {
                // The original apply runs first so the restores happen only after the new look is
                // in place. If apply throws, none of the samplers is restored.
                originalTask.apply();
                CameraCtrl.getAmbientSampler(CameraCtrl.this)
                    .restore(ambientCount, CameraCtrl.this.processingEvents);
                ProcessingTimeCollector collector =
                    CameraCtrl.getProcessingTimeCollector(CameraCtrl.this);
                CameraCtrl ctrl = CameraCtrl.this;
                PublishSubject<ProcessingEvent> events = ctrl.processingEvents;
                // The return value is discarded and the collector is restored with a null third
                // argument.
                CameraCtrl.getDebugOverlay(ctrl);
                collector.restore(processingCount, events, null);
                CameraCtrl.getStatsSampler(CameraCtrl.this).restore(statsCount);
              }
            };
          }
        };
    makeupCtrl
        .getLiveMakeupCtrl()
        .setFrameInfoListener(this, TestConfigHelper.getInstance().isFaceDebugEnabled());
    makeupCtrl
        .getLiveMakeupCtrl()
        .setDebugEnabled(TestConfigHelper.getInstance().isFaceDebugEnabled());
    // The detect mode from the test config is applied only when it is not -1.
    if (TestConfigHelper.getInstance().getDetectMode() != -1) {
      makeupCtrl.getLiveMakeupCtrl().setDetectMode(TestConfigHelper.getInstance().getDetectMode());
    }
    TestConfigHelper.PreviewSetting previewSetting =
        TestConfigHelper.getInstance().getPreviewSetting();
    // If there is no preview setting, a null preview config is passed on.
    makeupCtrl
        .getLiveMakeupCtrl()
        .setPreviewConfig(previewSetting != null ? previewSetting.toPreviewConfig() : null);
    arcMenu = (PresetArcMenu) findView(R.id.presetMenu);
    presetActionsCtrl = new PresetActionsCtrl(findView(R.id.presetActionsContainer));
    // LiveSettingCtrl is initialised last, after the makeup controller and its live controller
    // have been configured.
    LiveSettingCtrl.initialize();
  }
}
