/*
 * Runs the live makeup and hair camera screen. onCreate picks a layout from intent flags, builds a
 * CameraCtrl or AiHairStyleCameraCtrl over the GL surface view, and forwards lifecycle, key and
 * surface callbacks to it. At startup a dialog is shown through interstitialGate, then a
 * permission check runs, and both its grant and denial lead to startCameraController. onResume may
 * first launch a GPU benchmark whose result comes back in onActivityResult under request code 999.
 * Leaving goes through mCameraEventListener, which may show an interstitial first;
 * isAdCheckRequested, isAdPending and mAdTask, shared by tryShowInterstitial, the ad listener and
 * finish, hold finishing back until the ad closes.
 */
package com.torletro.youcammakeup.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.camera.AiHairStyleCameraCtrl;
import com.torletro.youcammakeup.camera.CameraCtrl;
import com.torletro.youcammakeup.camera.CameraEventListener;
import com.torletro.youcammakeup.camera.CameraViewBase;
import com.torletro.youcammakeup.clflurry.EventHelper;
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent;
import com.torletro.youcammakeup.clflurry.YMKClickFeatureRoomPromotionButtonEvent;
import com.torletro.youcammakeup.clflurry.YMKHairCamEvent;
import com.torletro.youcammakeup.clflurry.YMKLiveCamEvent;
import com.torletro.youcammakeup.clflurry.BenchmarkResultEvent;
import com.torletro.youcammakeup.debug.DebugUtils;
import com.torletro.youcammakeup.debug.MemoryDumper;
import com.torletro.youcammakeup.kernelctrl.BeautifierManager;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.unit.CameraRedirectPageUnit;
import com.torletro.youcammakeup.unit.ExclusiveModeUnit;
import com.torletro.youcammakeup.unit.event.EventUnit;
import app.preferences.AppSettings;
import com.torletro.youcammakeup.utility.CloudSettingUtils;
import com.torletro.youcammakeup.utility.DownloadUseUtils;
import com.torletro.youcammakeup.utility.GdprActionCallback;
import app.image.ImageLoader2;
import com.torletro.youcammakeup.utility.PerformanceHelper;
import com.torletro.youcammakeup.abtest.ABTestController;
import com.torletro.youcammakeup.utility.PermissionHint;
import com.torletro.youcammakeup.utility.BipaDialogCallback;
import com.torletro.youcammakeup.utility.BipaDialogPresenter;
import com.torletro.youcammakeup.utility.DeviceInfo;
import com.torletro.youcammakeup.utility.ad.AdConfig;
import com.torletro.youcammakeup.utility.ad.AdController;
import com.torletro.youcammakeup.utility.ad.AdStatus;
import com.torletro.youcammakeup.utility.iap.IAPStruct;
import com.torletro.youcammakeup.utility.networkcache.MakeupItemTreeManager;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.android.DeviceUtils;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.GPUImageCameraView;
import com.lanroRel.PfAdUnit;

import app.preferences.AppSettings.BenchmarkSettings;

import app.lanmelor.BipaConsentManager;

import java.lang.ref.WeakReference;

import app.multilayer.IntentLauncher;
import app.multilayer.LauncherNavigator;

import io.reactivex.internal.functions.Functions;

import startup.StartupInitializer;

import w.utility.GDPRUtils;

/**
 * Every member is annotated to run on the main thread. cameraController is null before onCreate
 * builds it and after onDestroy clears it, which is why most callbacks test it before forwarding.
 */
@UiThread
public class CameraActivity extends ExceptionHandlerActivity {
    public GPUImageCameraView cameraGLSurfaceView;
    public CameraViewBase cameraController;
    /**
     * Read from the SKIP_CLEAR_SESSION_AND_BUFFER extra in onCreate. When true, onCreate keeps the
     * current image and sessions, and onResume does not release sessions.
     */
    public boolean skipClearSessionAndBuffer;
    /**
     * Set by startCameraController when it does not load the feature notice itself. onCreate loads
     * the notice only if this is already true when it reaches that check.
     */
    public boolean featureGuidesShown = false;

    public PermissionHint permissionHint = new PermissionHint();
    /**
     * Handed to the camera controller as its exit callback. onActivityResult also calls it when
     * the GPU benchmark does not finish.
     */
    public final CameraEventListener mCameraEventListener = new CameraEventListener() {
        @Override
        public void onCameraEvent() {
            // An ad is tried only while the consent gate is not showing. If tryShowInterstitial
            // reports a pending ad, exitCamera has been stored as mAdTask and runs from onAdClosed
            // instead of now.
            if (!interstitialGate.shouldShowConsent() && tryShowInterstitial(this::exitCamera)) {
                return;
            }
            exitCamera();
        }

        public final void exitCamera() {
            releaseExitHandler();

            Intent intent = getIntent();
            if (intent != null) {
                // The exit destination is chosen in order. Event intents and intents with
                // BACK_TARGET_FINISH just finish when this activity is not the task root.
                // Otherwise a BACK_TARGET_CLASS other than this class is started. Otherwise
                // IntentLauncher gets a chance to handle the exit.
                if (EventUnit.isEventIntent(intent) && !isTaskRoot()) {
                    finish();
                    return;
                } else if (intent.getBooleanExtra(getResources().getString(R.string.BACK_TARGET_FINISH), false) && !isTaskRoot()) {
                    finish();
                    return;
                } else {
                    Class backTarget = (Class) intent.getSerializableExtra(getResources().getString(R.string.BACK_TARGET_CLASS));
                    if (backTarget != null && backTarget != CameraActivity.class) {
                        Intent startBackTarget = new Intent(getApplicationContext(), backTarget);
                        startActivity(startBackTarget);
                        finish();
                        return;
                    } else {
                        if (IntentLauncher.finishAndStartBackTarget(CameraActivity.this)) {
                            return;
                        }
                    }
                }
            }

            // This is reached when no intent-based target handled the exit. It opens the launcher
            // intent if one exists, or else LauncherActivity when no downloaded template is
            // present. In every case the activity finishes below.
            if (LauncherNavigator.hasLauncherIntent(CameraActivity.this)) {
                startActivity(LauncherNavigator.getLauncherIntent(CameraActivity.this));
            }
            // back to default if it's not launched from download use
            else if (DownloadUseUtils.getDownloadedTemplate(CameraActivity.this) == null) {
                Intent i = new Intent(getApplicationContext(), LauncherActivity.class);
                // The rate-us prompt is suppressed while an interstitial is pending.
                i.putExtra("DISPLAY_RATE_US", !isAdPending && PreferenceHelper.shouldShowCameraRateUsPromotion());
                startActivity(i);
            }

            // This goes through the overridden finish, which returns early while an ad is pending
            // and the consent gate is not showing.
            finish();
        }
    };

    /**
     * shouldShowConsent decides both whether exits try an interstitial and whether finish is
     * deferred. show presents the startup dialog.
     */
    public BipaConsentManager interstitialGate = new BipaConsentManager();

    /**
     * One-shot flag armed by setAdCheckRequested. tryShowInterstitial always clears it, so each
     * request allows at most one ad check.
     */
    public boolean isAdCheckRequested;
    /**
     * When set, setSubscribeFailedAction either reports failure at once or opens the store for its
     * sourceType.
     */
    public IAPStruct.PayloadPreviewInfo payloadPreviewInfo = null;
    public WeakReference<Activity> weakActivity;
    /**
     * Runs only when the store result is false.
     */
    public Runnable subscribeFailedAction = null;

    // Interstitial Ad members
    public AdController s_ad;
    /**
     * True from a successful showInterstitialAd until onAdClosed.
     */
    public boolean isAdPending;
    /**
     * The action deferred until the ad closes. It is cleared after it runs and also on
     * onNewIntent.
     */
    public Runnable mAdTask;

    public CameraActivity() {
        weakActivity = new WeakReference<>(this);
    }

    /**
     * Registered as a field initializer, so registration happens during construction, before the
     * activity starts. A null input opens the store with no source. The result is the
     * is_subscribe_success extra only when the result code is RESULT_OK and data is present;
     * otherwise it is false.
     */
    public ActivityResultLauncher<String> iapStoreLauncher = registerForActivityResult(new ActivityResultContract<String, Boolean>(){
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, String input) {
            return input != null? IapStoreActivity.createIntent(context, input) : new Intent(context, IapStoreActivity.class);
        }

        @Override
        public Boolean parseResult(int resultCode, @Nullable Intent intent) {
            if (resultCode == Activity.RESULT_OK && intent != null) {
                return intent.getBooleanExtra("is_subscribe_success", false);
            }
            return Boolean.FALSE;
        }
    }, result -> onSubscribeResult(result));

    /**
     * Launches the benchmark with request code 999 and returns true only if it has never run.
     * onResume then skips onResumeCamera, and case 999 in onActivityResult either resumes the
     * preview or exits.
     */
    private boolean showGpuBenchmark() {
        if (!BenchmarkSettings.hasRunGpuBenchmark()) {
            startActivityForResult(
                    (new Intent(getApplicationContext(), GpuBenchmarkActivity.class))
                            .putExtra("TRIGGER_SOURCE", GpuBenchmarkActivity.Source.CAMERA.ordinal()),
                    999
            );
            return true;
        }
        return false;
    }

    /**
     * Intents flagged IGNORE_ON_NEW_INTENT are ignored, as are those arriving before the
     * controller exists. Otherwise setIntent makes the new intent current, so later getIntent
     * reads (exit path, reportCameraSource) see it.
     */
    private void handleIntent(Intent intent) {
        if (intent.getBooleanExtra("IGNORE_ON_NEW_INTENT", false)) {
            return;
        }
        if (cameraController == null) {
            return;
        }
        setIntent(intent);
        cameraController.onCaptureStarted();
    }

    /**
     * The AdController is created once and reused across calls. The listener keeps AdStatus's
     * showing flag in step with the ad. On close it clears isAdPending and runs the deferred
     * mAdTask.
     */
    private void initInterstitialAd() {
        if (!AdController.isInterstitialAdAllowed()) {
            return;
        }
        if (s_ad == null) {
            s_ad = new AdController();
        }
        Log.debug("CameraActivity", "init interstitial ad");
        s_ad.initInterstitialAd(this, s_ad::loadInterstitialAd, AdConfig.liveCamInterstitialParams());
        s_ad.setInterstitialListener(new PfAdUnit.AdListener() {
            @Override
            public void onAdClosed() {
                AdStatus.INSTANCE.setInterstitialShowing(false);
                isAdPending = false;
                // Running and then nulling the task means a repeated close event cannot repeat the
                // exit.
                if (mAdTask != null) {
                    mAdTask.run();
                    mAdTask = null;
                }
            }

            @Override
            public void onAdOpened() {
                AdStatus.INSTANCE.setInterstitialShowing(true);
            }
        });
    }

    public static boolean isPelneVelMode() {
        return true;
    }

    /**
     * Runs on both grant and denial of the camera permissions. The feature notice loads only for a
     * CameraCtrl after the benchmark has run in the isYmk package; in any other case
     * featureGuidesShown is set instead.
     */
    private void startCameraController() {
        CameraViewBase cameraViewBase = cameraController;
        if (cameraController instanceof CameraCtrl && BenchmarkSettings.hasRunGpuBenchmark() && PackageUtils.isYmk()) {
            ((CameraCtrl) cameraController).loadFeatureNotice();
        } else {
            featureGuidesShown = true;
        }
        if (cameraViewBase != null) {
            cameraViewBase.onDestroyCamera();
        }
    }

    /**
     * Sends the stored GPU and CPU fps only while the settings still ask for it, then marks the
     * result as sent.
     */
    public static void logPendingEvent() {
        if (BenchmarkSettings.hasRunGpuBenchmark() && BenchmarkSettings.shouldSendBenchmarkResultEvent()) {
            BenchmarkResultEvent.newBuilder().setGpuFps(BenchmarkSettings.getGpuFps()).setCpuFps(BenchmarkSettings.getCpuFps()).send();
            BenchmarkSettings.markBenchmarkResultEventSent();
        }
    }

    private void logCameraState(String phase) {
        final Intent intent = getIntent();
        final Runtime runtime = Runtime.getRuntime();
        // Used heap in whole MiB. For example, 200 MiB total with 50 MiB free gives 157286400 /
        // 1048576 = 150.
        final long usedMb = (runtime.totalMemory() - runtime.freeMemory()) / 1_048_576L;
        Log.debug("CameraActivity", "[crashDebug][Camera] " + phase +
                ", skipClearSessionAndBuffer=" + skipClearSessionAndBuffer +
                ", isHairCameraMode=" + CameraCtrl.isHairCamMode(intent) +
                ", isAiHairStyleCameraMode=" + CameraCtrl.isAiHairstyleMode(intent) +
                ", currentView=" + StatusManager.getSharedInstance().getImagePath() +
                ", activeThreads=" + Thread.activeCount() +
                ", usedMemoryMb=" + usedMb);
    }

    /**
     * Called on every resume, so the analytics source follows the current intent. Hair cam and
     * live cam restore their source in different ways.
     */
    private void reportCameraSource() {
        final Intent intent = getIntent();
        if (CameraCtrl.isHairCamMode(intent)) {
            YMKHairCamEvent.Source.restoreFrom(intent);
        } else {
            YMKLiveCamEvent.Source.restoreFromIntent(intent);
        }
    }

    /**
     * When memory dumping or debugging is enabled, the dialog is skipped and permissions are
     * requested directly. Otherwise accepting or dismissing requests permissions, while declining
     * takes the back-press path.
     */
    private void checkStartupPermissions() {
        if (MemoryDumper.INSTANCE.isEnabled() || DebugUtils.Companion.isDebugEnabled()) {
            requestCameraPermission();
            return;
        }

        interstitialGate.show(this, new BipaDialogPresenter(this, new BipaDialogCallback() {
            // the decline callback acts only once
            public boolean handled;

            @Override
            public void onAccepted() {
                requestCameraPermission();
            }

            @Override
            public void onDeclined() {
                if (!handled) {
                    handleBackPress();
                    handled = true;
                }
            }

            @Override
            public void onDismissed() {
                requestCameraPermission();
            }
        }));
    }

    /**
     * Only a failed subscription acts here; success does nothing.
     */
    public final void onSubscribeResult(Boolean result) {
        if (!result) {
            if (subscribeFailedAction != null) {
                subscribeFailedAction.run();
            }
        }
    }

    /**
     * Does nothing once the activity fails the guard. finishAfterAd is posted 2000 ms after
     * request 48131 succeeds, so the activity may already be gone when it runs.
     */
    public final void finishAfterAd() {
        if (!ConditionalGuards.activityCondition(this).isValid()) {
            return;
        }

        if (tryShowInterstitial(this::finish)) {
            return;
        }

        finish();
    }

    /**
     * The same Runnable serves granted and denied. Whether the camera actually resumes is decided
     * later by hasRequiredPermissions in onResume.
     */
    private void requestCameraPermission() {
        Runnable run = () -> startCameraController();
        permissionHint.checkPermissions(
                this, getLifecycle(),
                PermissionHint.Type.LIVE_CAMERA_MODERN,
                CameraCtrl.getCameraPermissions(), CameraCtrl.getPromotionPermissions(),
                run, run);
    }

    /**
     * Granted and denied both go to handleIntent, so a new intent is applied whatever the
     * permission outcome.
     */
    public final void handleIntentGranted(Intent intent) {
        handleIntent(intent);
    }

    public final void handleIntentDenied(Intent intent) {
        handleIntent(intent);
    }

    /**
     * The check runs only when isAdCheckRequested is set; the finally clears it even if an ad call
     * throws. When the flag is false, the previous isAdPending is returned unchanged and mAdTask
     * is left as it was.
     */
    public final boolean tryShowInterstitial(@NonNull Runnable adTask) {
        try {
            if (isAdCheckRequested) {
                // Because of short-circuiting, showInterstitialAd is called only when live-cam ads
                // are allowed and the controller exists.
                isAdPending = AdController.isDisplayLiveCamInterstitialAd() && s_ad != null && s_ad.showInterstitialAd();
                AdController.onInterstitialRequested();
                mAdTask = adTask;
            }
        } finally {
            isAdCheckRequested = false;
        }

        return isAdPending;
    }

    /**
     * Arms the next tryShowInterstitial call.
     */
    public void setAdCheckRequested(boolean checkRequested) {
        isAdCheckRequested = checkRequested;
    }

    /** CameraCtrl's name for setSubscribeFailedAction: what runs when the promotion's purchase fails (null clears it). */
    public void scheduleRunnable(@Nullable Runnable runnable) {
        setSubscribeFailedAction(runnable);
    }

    /**
     * The action is stored before any result is reported, so a failure triggered here runs the
     * runnable just given. With a payload set, the reshape-panel source counts as an immediate
     * failure, and any other source opens the store. Without a payload, the action is only stored.
     */
    public void setSubscribeFailedAction(@Nullable Runnable mSubscribeFailedAction) {
        this.subscribeFailedAction = mSubscribeFailedAction;

        if (payloadPreviewInfo != null) {
            if("livecam_reshape_panel".equals(payloadPreviewInfo.sourceType))
                onSubscribeResult(false);
            else
                iapStoreLauncher.launch(payloadPreviewInfo.sourceType);
        }
    }

    public void setPayloadPreviewInfo(IAPStruct.PayloadPreviewInfo mPayloadPreviewInfo) {
        this.payloadPreviewInfo = mPayloadPreviewInfo;
    }

    @Override
    public void finish() {
        if (isAdPending && !interstitialGate.shouldShowConsent()) {
            // mAdTask will finish the activity once the ad is closed
            return;
        }

        super.finish();
        // Passing 0, 0 removes the exit transition animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void handleBackPress() {
        // Ignored when not resumed. With a controller present, back passes to super only while
        // isCapturing returns true.
        if (!isResumed()) return;
        if (cameraController == null) {
            super.handleBackPress();
            return;
        }
        if (cameraController.isCapturing()) {
            super.handleBackPress();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        Log.w("CameraActivity", "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data);
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 48131:
                if (resultCode == RESULT_OK) {
                    Globals.postDelayed(this::finishAfterAd, 2000L);
                }
                break;
            case 999:
                if (resultCode != RESULT_OK) {
                    // Close this activity if gpu's benchmark is not done
                    mCameraEventListener.onCameraEvent();
                } else {
                    if (ABTestController.isLowEndDevice()) {
                        cameraController.getCameraModule().getRenderSettings().setLightweightMode(true, true);
                        cameraController.onPreviewFrame();
                        if (cameraController instanceof CameraCtrl && PackageUtils.isYmk())
                            ((CameraCtrl) cameraController).loadFeatureNotice();
                    } else {
                        cameraController.onPreviewFrame();
                        if (cameraController instanceof CameraCtrl && PackageUtils.isYmk())
                            ((CameraCtrl) cameraController).loadFeatureNotice();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards the new configuration to the controller after the base class has handled it.
        cameraController.onConfigChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Engines are set up and all makeup item images prefetched before super.onCreate. Prefetch
        // results and errors both go to empty consumers, and addDisposable tracks the
        // subscription.
        BeautifierManager.ensureInstance();
        StartupInitializer.initialize();
        addDisposable(ImageLoader2.prefetch(MakeupItemTreeManager.DisplayMakeupType.All)
                .subscribe(Functions.emptyConsumer(), Functions.emptyConsumer()));

        DeviceInfo.setOverrideFlag(TestConfigHelper.getInstance().isEnableForceAiTracking());
        // Passing null means no saved instance state is restored into the base class.
        super.onCreate(/* savedInstanceState= */ null);
        Log.debug("CameraActivity", "Create");

        skipClearSessionAndBuffer = getIntent() != null
                && getIntent().getBooleanExtra("SKIP_CLEAR_SESSION_AND_BUFFER", false);
        logCameraState("onCreate");

        final boolean isHairCameraMode = CameraCtrl.isHairCamMode(getIntent());
        final boolean isAiHairStyleCameraMode = CameraCtrl.isAiHairstyleMode(getIntent());
        CameraCtrl.isHairStyleSelfieMode(getIntent());

        // Layout priority: hair camera first, then the color picker flag, then the look-category
        // layout. isPelneVelMode always returns true, so the plain camera layout is never
        // chosen.
        if (isHairCameraMode) {
            PreferenceHelper.setEverEnterHairCam(true);
            setContentView(R.layout.activity_hair_camera);
        } else if (AppSettings.FeatureFlags.isColorPickerEnabled()) {
            setContentView(R.layout.activity_camera_color_picker);
        } else if (isPelneVelMode()) {
            setContentView(R.layout.activity_camera_look_category);
            findViewById(R.id.cameraBottomBarContainer).setBackgroundColor(Color.BLACK);
        } else {
            setContentView(R.layout.activity_camera);
        }

        // The permission flow starts before the controller exists. If its callback runs right
        // away, startCameraController finds no CameraCtrl and sets featureGuidesShown, which lets
        // the check further down load the feature notice.
        checkStartupPermissions();

        // GDPR
        if (!MemoryDumper.INSTANCE.isEnabled() && !DebugUtils.Companion.isDebugEnabled()) {
            if (!TestConfigHelper.getInstance().isHideGdprDialog())
                GDPRUtils.show(this, GdprActionCallback.create(this));
        }
        // End GDPR

        if (!skipClearSessionAndBuffer) {
            // Unless told to keep them, the previous image and all sessions are released and the
            // view path is reset to cameraView.
            ViewEngine.getInstance().releaseImage(-7L);
            StatusManager.getSharedInstance().releaseAllSessions();
            StatusManager.getSharedInstance().setImagePath("cameraView");
        }

        setExitAction(new Runnable() {
            @Override
            public void run() {
                // cameraController is null after onDestroy, hence the guard.
                if(cameraController != null)
                    cameraController.onFocusLost();
            }
        });
        cameraGLSurfaceView = (GPUImageCameraView) findViewById(R.id.cameraGLSurfaceView);
        // AI hairstyle mode gets its own controller class; every other mode uses CameraCtrl, which
        // the instanceof checks in this class test for.
        if (isAiHairStyleCameraMode) {
            cameraController = new AiHairStyleCameraCtrl(this, this, purchaseHelper, getWindow().getDecorView(), cameraGLSurfaceView, mCameraEventListener);
        } else {
            cameraController = new CameraCtrl(this, this, purchaseHelper, getWindow().getDecorView(), cameraGLSurfaceView, mCameraEventListener);
        }

        cameraController.onCreate();

        if (ABTestController.isLowEndDevice()) {
            cameraController.getCameraModule().getRenderSettings().setLightweightMode(true, true);
        }

        // Registering the controller as a SurfaceHolder callback routes surface events to it.
        // onDestroy removes it again.
        cameraGLSurfaceView.getHolder().addCallback(cameraController);

        if (featureGuidesShown && cameraController instanceof CameraCtrl && BenchmarkSettings.hasRunGpuBenchmark() && PackageUtils.isYmk()) {
            ((CameraCtrl) cameraController).loadFeatureNotice();
        }

        if (!DeviceUtils.isTablet()) {
            // Phones are locked to portrait; tablets keep the default orientation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Per-entry analytics state is reset so a new camera session starts from the live-cam or
        // barcode source.
        EventHelper.resetOriginalLook(false);

        YMKLiveCamEvent.setChangeFeature(false);
        YMKApplyBaseEvent.resetLookGuid();
        YMKApplyBaseEvent.setSource(ExclusiveModeUnit.isBarcodeMode()? YMKApplyBaseEvent.Source.BARCODE_SCAN : YMKApplyBaseEvent.Source.LIVE_CAM);
        YMKClickFeatureRoomPromotionButtonEvent.setPage(YMKClickFeatureRoomPromotionButtonEvent.Page.LIVE_CAM);

        // The camera type is set only when the intent carries no override and the type is not
        // locked.
        if (!CameraCtrl.hasCamTypeOverride(getIntent()) && !CameraCtrl.isCamTypeLocked()) {
            EventHelper.setCamType(isHairCameraMode ? EventHelper.CamType.HAIRCAM : EventHelper.CamType.MAKEUP);
        }

        logPendingEvent();

        CloudSettingUtils.INSTANCE.fetchCloudSettings();
        AdController.resetOpenAdIfDue();

        // The interstitial is prepared only when live-cam ads are displayed; initInterstitialAd
        // also checks that interstitials are allowed.
        if (AdController.isDisplayLiveCamInterstitialAd()) {
            initInterstitialAd();
        }
    }

    @Override
    public void onDestroy() {
        logCameraState("onDestroy");
        if (cameraController == null) {
            super.onDestroy();
            return;
        }
        Log.debug("CameraActivity", "Destroy");
        // The surface callback is removed before onSurfaceDestroyed, and the field is nulled, so
        // any later callback takes the null branch.
        cameraGLSurfaceView.getHolder().removeCallback(cameraController);
        cameraController.onSurfaceDestroyed();
        cameraController = null;

        // Release AD resource
        if (s_ad != null) {
            // Ad resources are released only if an interstitial was ever initialized.
            s_ad.release(this);
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (cameraController == null) {
            return super.onKeyDown(keyCode, event);
        }
        // The controller gets the key first; super sees it only when the controller does not
        // handle it.
        return ((cameraController.onKeyDownHandled(keyCode, event) || super.onKeyDown(keyCode, event)));
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (cameraController == null) {
            return super.onKeyUp(keyCode, event);
        }
        // Same order as key down: controller first, then super.
        return ((cameraController.onKeyUpHandled(keyCode, event) || super.onKeyUp(keyCode, event)));
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.debug("CameraActivity", "NewIntent");
        super.onNewIntent(intent);

        if (mAdTask != null) {
            // A task deferred before this intent is dropped, so closing a still-showing ad will
            // not run it.
            mAdTask = null;
        }
        permissionHint.checkPermissions(
                this, getLifecycle(),
                PermissionHint.Type.LIVE_CAMERA_MODERN,
                CameraCtrl.getCameraPermissions(), CameraCtrl.getPromotionPermissions(),
                () -> this.handleIntentGranted(intent), () -> this.handleIntentDenied(intent));
    }

    @Override
    public void onPause() {
        if (cameraController == null) {
            super.onPause();
            return;
        }
        Log.debug("CameraActivity", "Pause");
        logCameraState("onPause");
        // Capture stops before the paused view name is recorded; onResume clears that name to
        // null.
        cameraController.onCaptureFinished();

        Globals.getInstance().setPausedViewName("cameraView");

        super.onPause();
    }

    @Override
    public void onResume() {
        if (cameraController == null) {
            super.onResume();
            return;
        }
        super.onResume();

        // Reporting and logging happen only when a controller exists; without one, resume just
        // calls super.
        reportCameraSource();
        Log.debug("CameraActivity", "Resume");
        logCameraState("onResume");

        Globals.getInstance().setPausedViewName(null);

        // Without the required permissions, resume stops here: the camera is not restarted and
        // sessions are not released.
        if (!cameraController.hasRequiredPermissions())
            return;

        // Benchmark results are loaded before showGpuBenchmark decides. The camera resumes here
        // only when no benchmark was launched; otherwise case 999 in onActivityResult takes over.
        cameraController.loadBenchmarkResult();
        if (!showGpuBenchmark()) {
            cameraController.onResumeCamera();
        }

        StatusManager.getSharedInstance().setImagePath("cameraView");
        // Sessions are kept while the share page is showing, for event intents, and when the skip
        // flag is set.
        if (!CameraRedirectPageUnit.isSharePageShowing(this) && !EventUnit.isEventIntent(getIntent()) && !skipClearSessionAndBuffer) {
            StatusManager.getSharedInstance().releaseAllSessions();
        }
    }

    @Override
    public void onStart() {
        if (cameraController == null) {
            super.onStart();
            return;
        }
        super.onStart();
        Log.debug("CameraActivity", "Start");
        // Forwarded to the controller only after super.onStart, and only when a controller exists.
        cameraController.onPauseCamera();
    }

    @Override
    public void onStop() {
        if (cameraController == null) {
            super.onStop();
            return;
        }
        Log.debug("CameraActivity", "Stop");
        logCameraState("onStop");
        // The controller stops before super.onStop.
        cameraController.onStopCamera();
        super.onStop();
    }
}
