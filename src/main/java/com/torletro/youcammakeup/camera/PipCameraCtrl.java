/*
 * Runs a live makeup camera preview on the legacy android.hardware.Camera API. Lifecycle and
 * SurfaceHolder callbacks set three atomic flags, and startCamera opens the camera only when all
 * three hold. It picks a preview size from stored GPU benchmark data and passes each NV21 preview
 * frame to the live makeup controller. The effect panel shown in the fragment container follows
 * the category chosen by the user or by intent extras. Layout code pads the camera area in
 * full-screen mode, sizes the root view in picture-in-picture mode, and applies either change
 * after the next draw. A main-looper handler updates debug text views from numbered messages.
 */
package com.torletro.youcammakeup.camera;

import com.torletro.youcammakeup.camera.panel.CameraBasePanel;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.util.Pair;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.torletro.beautycircle.utility.ShoppingCartWidget;
import com.torletro.beautycircle.view.widgetpool.common.draggablepanel.DraggableLiveView;
import com.torletro.beautycircle.view.widgetpool.common.draggablepanel.DraggableView;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.clgpuimage.GPUImageFilterGroup;
import com.torletro.clgpuimage.GLVertexConstants;
import com.torletro.clgpuimage.GPUImage;
import com.google.common.collect.Iterables;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.Runnables;
import com.torletro.youcammakeup.Globals;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.SupportProvider;
import com.torletro.youcammakeup.clflurry.YMKLiveCamEvent;
import com.torletro.youcammakeup.clflurry.YMKMakeupStayTimeEvent;
import com.torletro.youcammakeup.kernelctrl.LiveDemoConfigHelper;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import makeup.filter.MakeupFilterFactory;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.preference.ToolbarPreferences;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.unit.BenchmarkStore;
import com.torletro.youcammakeup.unit.event.EventUnit;
import com.torletro.youcammakeup.unit.event.shop.ShopEventHelper;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.utility.IntentUtils;
import com.torletro.youcammakeup.activity.GpuBenchmarkActivity;
import com.torletro.youcammakeup.camera.panel.MakeupLookPanel;
import com.torletro.youcammakeup.consultation.ConsultationLookHowToUnit;
import com.torletro.youcammakeup.consultation.ConsultationModeUnit;
import com.torletro.youcammakeup.widgetpool.panel.livemakeup.LiveMakeupPanel;
import com.torletro.youcammakeup.widgetpool.panel.livemakeup.LiveMakeupPanelHelper;
import com.torletro.youcammakeup.widgetpool.panel.pip.CameraPanelUIControl;
import com.pf.common.AppContext;
import com.pf.common.android.PackageUtils;
import com.pf.common.android.location.LocationHelper;
import com.pf.common.concurrent.ThreadFactories;
import com.pf.common.debug.DebugTimer;
import com.pf.common.concurrent.Futures2;
import com.pf.common.concurrent.ResultCallback;
import com.torletro.youcammakeup.utility.PermissionHelper;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.ClickWrapper;
import com.pf.common.utility.Log;
import com.pf.common.utility.MessageToast;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.CameraHost;
import com.pf.makeupcam.camera.FocusAreaView;
import com.pf.makeupcam.camera.GPUImageCameraView;
import com.pf.makeupcam.camera.LiveCameraHelper;
import com.pf.makeupcam.camera.MakeupCameraCtrl;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.makeupcam.utility.CameraUtility;
import com.pf.makeupcam.utility.LiveMakeupBenchmark;
import com.pf.pfcamera.PfCamera.CameraSize;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.template.FunStickerTemplate;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.ReplaySubject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import com.torletro.youcammakeup.kernelctrl.preference.GpuBenchmark.Resolution;
import w.dialogs.AlertDialog;
import io.reactivex.Completable;

public final class PipCameraCtrl extends BaseCameraCtrl {

    /**
     * Shared single-thread executor whose worker thread is named after this controller, so tasks
     * submitted to it run one at a time in submission order.
     */
    public static final ExecutorService executor =
            Executors.newSingleThreadExecutor(ThreadFactories.named("CameraCtrl"));
    /**
     * Created once when the class is loaded, so every instance in the process sees the same value.
     */
    public static final UUID sessionId = UUID.randomUUID();

    private static final String TAG = "CameraCtrl";
    /**
     * Static guard for the performance hint dialog, shared by all instances. showPerformanceHint
     * sets it with getAndSet(true), and nothing here clears it, so the hint can open at most once
     * per process.
     */
    private static final AtomicBoolean dialogShowing = new AtomicBoolean(false);
    private static int lastIndex = -1;
    /**
     * Endless iterator over the four timer choices. It is a shared static, so its position
     * persists between instances.
     */
    private static final Iterator<Integer> intervalCycle = Iterables.cycle(0, 3, 5, 10).iterator();
    static {
        // Advances the cycle until it has just returned the saved timer value. The saved value
        // must be 0, 3, 5 or 10, or this loop never ends.
        while (intervalCycle.next().intValue() != PreferenceHelper.getCameraTimerValue()){
            // advance the cycle to the saved value
        }
    }

    /**
     * Endless cycle of flash mode strings paired with their icon drawables. createInitialFlash and
     * startCamera both advance it, so its position is shared state.
     */
    private static final Iterator<Pair<String, Integer>> flashModeCycle = Iterables.cycle(
            Pair.create(Camera.Parameters.FLASH_MODE_AUTO, R.drawable.image_selector_camera_flash_auto),
            Pair.create(Camera.Parameters.FLASH_MODE_ON, R.drawable.image_selector_camera_flash),
            Pair.create(Camera.Parameters.FLASH_MODE_OFF, R.drawable.image_selector_camera_flash_off),
            Pair.create(Camera.Parameters.FLASH_MODE_TORCH, R.drawable.image_selector_camera_torch)).iterator();
    /**
     * Static initialisers run in textual order, so this must stay below flashModeCycle, which
     * createInitialFlash reads.
     */
    private static final Pair<String, Integer> initialFlashMode = createInitialFlash();

    /**
     * Static, so the selected flash mode carries over to later instances in the same process.
     */
    private static Pair<String, Integer> currentFlashMode = initialFlashMode;
    /**
     * One-shot flag for the low-frame-rate hint. The FPS listener clears it the first time the
     * hint is triggered, and nothing here sets it back.
     */
    private static boolean lowLightCheckPending = true;

    //region BackListener
    public interface BackListener {
        void onBack();
    }
    //endregion

    //region UIMode
    public enum UIMode {
        FULL_SCREEN,
        PIP
    }
    //endregion

    private static Rect fullScreenRect;
    private int cameraId;
    private Camera camera;
    private boolean facingBack;
    /**
     * True when the saved timer value is non-zero. refreshSettings passes it to the camera helper.
     */
    private boolean previewFlag;
    private boolean renderFlag;
    /**
     * Flipped by applyFlashMode each time a flash mode is applied.
     */
    private boolean flashUpdatePending;
    private boolean flashSupported;
    private boolean hasMeteringAreas;
    private boolean locationEnabled;
    /**
     * resumed, surfaceReady and visible are read by startCamera on the camera thread and written
     * on the main thread. The camera opens only when all three are true.
     */
    private final AtomicBoolean resumed = new AtomicBoolean(false);
    private final AtomicBoolean surfaceReady = new AtomicBoolean(false);
    private final AtomicBoolean visible = new AtomicBoolean(false);
    private long lastStartTime = -1;
    private long lastStopTime = -1;
    private final FragmentActivity activity;
    private final SupportProvider supportProvider;
    private final View rootView;
    private final GPUImageCameraView cameraView;
    private final Handler handler;
    private final CameraThread cameraThread;
    private View categoryContainer;
    private final LiveCategoryCtrl categoryCtrl;
    private final BackListener backListener;
    private LiveCameraHelper liveCamera;
    private MotionEventDispatcher focusTouchListener;
    private final ClickWrapper clickWrapper;
    private final LocationHelper locationHelper;
    private final MakeupCameraCtrl previewController;
    private CameraZoomView zoomView;
    private FocusAreaView focusAreaView;
    private GPUImageFilterGroup outputFilter;
    /**
     * Completion of the stop requested in onPause. onDestroy waits on it before quitting the
     * camera thread.
     */
    private Completable destroyDisposable;
    /**
     * Set after the first failed Camera.open. A second failure then shows the timeout dialog
     * instead of scheduling another retry.
     */
    private volatile boolean openRetried;
    /**
     * Written from the output filter's size callback and true only when both output dimensions are
     * positive.
     */
    private volatile boolean outputSizeValid;
    /**
     * Filled by configurePreviewSize. startCamera reads its previewSize right after that call, so
     * the order of those two steps matters.
     */
    private LiveMakeupBenchmark.Result benchmark;
    private Display display;
    private BroadcastReceiver cameraButtonReceiver;
    private LiveCategoryCtrl.TabCategory tabCategory;
    private View panelView;
    private LiveMakeupPanel currentPanel;
    private boolean intentFromCamera;
    private View cameraArea;
    private FlingGestureListener flingListener;
    private LiveCategoryCtrl.LiveCategory liveCategory;
    /**
     * When true at onResume, the current CameraBasePanel is closed through its close button
     * handler.
     */
    private boolean pendingPanelResume;
    /**
     * Set by configurePreviewSize. The FPS listener uses it so the low-frame-rate hint is
     * considered only for a low-resolution preview.
     */
    private boolean useLowResolution;
    private final int panelContainerId;
    private UIMode uiMode;
    /**
     * Multiplier applied to the preview height when sizing the root view in picture-in-picture
     * mode.
     */
    private float scaleRatio;
    private final GLVertexConstants.FpsListener renderFrameListener;
	
    public PipCameraCtrl(FragmentActivity activity, SupportProvider supportProvider, View rootView,
                                 GPUImageCameraView cameraView, BackListener backListener) {
        panelContainerId = R.id.cameraPanelContainer;
        uiMode = UIMode.FULL_SCREEN;
        scaleRatio = 1.0f;
        // Receives rendered frame rates. It shows them when debug mode or the demo FPS readout is
        // on. It also raises the performance hint once when the rate drops below 10 on a
        // low-resolution preview and no hint dialog is open.
        renderFrameListener = new GLVertexConstants.FpsListener() {
            @Override
            public void onFps(final float fps) {
                if (TestConfigHelper.getInstance().isDebugMode() || LiveDemoConfigHelper.getInstance().isFpsVisible()) {
                    sendFpsMessage(fps);
                }
                if (fps < 10 && useLowResolution &&
                        !dialogShowing.get() && lowLightCheckPending) {
                    lowLightCheckPending = false;
                    // The listener may be called off the main thread, so the dialog is built on
                    // the UI thread.
                    Globals.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPerformanceHint(true);
                        }
                    });
                }
            }
        };
        this.activity = activity;
        this.supportProvider = supportProvider;
        this.rootView = rootView;
        this.cameraView = cameraView;
        this.backListener = backListener;
        facingBack = PreferenceHelper.isCameraSettingCameraFacingBack();
        previewFlag = PreferenceHelper.getCameraTimerValue() != 0;
        renderFlag = PreferenceHelper.isRenderEnabled();
        locationEnabled = QuickLaunchPreferenceHelper.isCameraGpsEnabled();
        clickWrapper = supportProvider.getClickWrapper();
        // MessageCallback looks up its text views in its field initialisers, so rootView must
        // already be assigned when this handler is created.
        handler = new Handler(Looper.getMainLooper(), new MessageCallback());
        locationHelper = new LocationHelper(activity, null);
        // Needs rootView, because the category container is looked up inside it.
        categoryCtrl = new LiveCategoryCtrl(
                findView(R.id.liveCameraCategoryContainer), this, activity);
        // CameraThread starts its own looper in its constructor, so work can be posted to it right
        // away.
        cameraThread = new CameraThread(this);

        // Anonymous subclass that wraps every submitted effect future with an EffectCallback for
        // the submitting panel class. Submissions made for the look panel therefore refresh the
        // current panel when they succeed.
        previewController = new MakeupCameraCtrl(
                cameraView
                , MakeupFilterFactory.createLiveFilter()
                , GPUImage.ScaleType.CENTER_INSIDE_CAMERA_YUV_BUFFER, activity.getSupportFragmentManager()) {

            @Override
            public ListenableFuture<ApplyEffectCtrl.Applier> submit(Class<?> panelClass, ApplyEffectCtrl.Applier effect) {
                return Futures2.addCallback(super.submit(panelClass, effect), new EffectCallback(panelClass));
            }
        };

        // Debug, render and forced-render switches from the test configuration are pushed into the
        // live controller once, at construction.
        previewController.getLiveCtrl().setDebugMode(TestConfigHelper.getInstance().isDebugMode());
        previewController.getLiveCtrl().setRenderEnabled(TestConfigHelper.getInstance().isRenderFlagOn());

        TestConfigHelper.ForceRender forceRender = TestConfigHelper.getInstance().getForceRender();
        previewController.getLiveCtrl().setForceRender(forceRender == null ? null : forceRender.getValue());
    }

    /**
     * Walks the shared flash cycle until it reaches the saved mode string and returns a new pair
     * with that string and its icon. The saved mode must be one of the four cycle entries or the
     * loop never ends. The cycle is left just after the match; for a saved "off", the next call to
     * next() returns the torch entry.
     */
    private static Pair<String, Integer> createInitialFlash() {
        String initFlash = PreferenceHelper.getCameraFlashMode();
        while (true) {
            Pair<String, Integer> next = flashModeCycle.next();
            if (initFlash.equals(next.first)) {
                return Pair.create(initFlash, next.second);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V findView(int id) {
        return (V) rootView.findViewById(id);
    }

    /**
     * Logs the back-button stay-time event first, then hands control to the listener when one was
     * supplied.
     */
    private void notifyBack() {
        new YMKMakeupStayTimeEvent(YMKMakeupStayTimeEvent.Button.BACK).send();
        if (backListener != null) {
            backListener.onBack();
        }
    }

    /**
     * Handles a new intent using the SkuType and SkuGuid extras. Unless KEEP_CURRENT_SETTING is
     * set, panel state is reset and the target category is shown. An open CameraBasePanel for a
     * different mode is closed first, and its close action shows the new category. A panel already
     * on the target mode is only reloaded. With KEEP_CURRENT_SETTING, the category changes only
     * while consultation mode is active with a valid brand.
     */
    @Override
    public void onNewIntent() {
        Bundle extras = activity.getIntent().getExtras();
        BeautyMode mode = BeautyMode.UNDEFINED;
        String guid = "";
        boolean keepCurrentSetting = false;
        if (extras != null) {
            String type = extras.getString("SkuType", "");
            guid = extras.getString("SkuGuid", "");
            mode = BeautyMode.valueOfDeepLinkType(type);
            keepCurrentSetting = extras.getBoolean("KEEP_CURRENT_SETTING", false);
        }

        if (!keepCurrentSetting) {
            final Bundle bundle = new Bundle();
            // Flag handed to the new panel so it can tell it was opened from a new intent rather
            // than from the category strip.
            bundle.putBoolean("BUNDLE_KEY_CALL_ON_NEW_INTENT", true);

            LiveMakeupPanelHelper.reset();
            final BeautyMode target = mode;
            final String targetGuid = guid;
            // The new category must wait until the old panel has finished closing, so it is shown
            // from the close action instead of immediately.
            if (currentPanel instanceof CameraBasePanel) {
                if (currentPanel.getBeautyMode() != target) {
                    ((CameraBasePanel) currentPanel).setCloseAction(new Runnable() {
                        @Override
                        public void run() {
                            showCategory(
                                    LiveCategoryCtrl.LiveCategory.fromMode(target,
                                            activity.getIntent(),
                                            IntentUtils.getStringExtra(activity, "subType", ""),
                                            targetGuid),
                                    bundle
                            );
                            applyUIModeChange();
                        }
                    });
                    ((CameraBasePanel) currentPanel).triggerCloseClick();
                } else {
                    currentPanel.reload();
                    applyUIModeChange();
                }
            } else {
                showCategory(LiveCategoryCtrl.LiveCategory.fromMode(mode,
                        activity.getIntent(),
                        IntentUtils.getStringExtra(activity, "subType", ""),
                        guid),
                        bundle
                );
                // A look panel may be selected again without change, because selectCategory
                // returns early for the same category, so it is reloaded explicitly.
                if (currentPanel instanceof MakeupLookPanel) {
                    currentPanel.reload();
                }
                applyUIModeChange();
            }
        } else {
            boolean isConsultationBrandValid = QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()
                    && ConsultationModeUnit.getCurrentBrand().isValid();
            if (isConsultationBrandValid) {
                showCategory(LiveCategoryCtrl.LiveCategory.fromMode(mode,
                        activity.getIntent(),
                        IntentUtils.getStringExtra(activity, "subType", ""),
                        guid)
                        , null);
            }
        }
    }

    /**
     * Selects the category's panel, records the MAKEUP tab only when the category belongs to it,
     * and then syncs the category strip so it highlights the same category.
     */
    private void showCategory(LiveCategoryCtrl.LiveCategory category, Bundle bundle) {
        selectCategory(category, bundle);
        if (category.getTabCategory() == LiveCategoryCtrl.TabCategory.MAKEUP) {
            tabCategory = LiveCategoryCtrl.TabCategory.MAKEUP;
        }
        categoryCtrl.updateCategory(category);
    }

    @Override
    public void onCreate() {
        Log.info(TAG, "Create");
        display = activity.getWindowManager().getDefaultDisplay();
        // Order matters here. initViews passes flingListener into MotionEventDispatcher, so it
        // must exist first. bindListeners then uses the focusAreaView and liveCamera created by
        // initViews.
        initFlingListener();
        initViews();
        bindListeners();
        registerCameraButton();

        Log.info(TAG, "setIntentFromCamera to false");
        StatusManager.getInstance().setIntentFromCamera(false);
        StatusManager.getInstance().setFromExternalIntent(false);
        StatusManager.getInstance().setTrackedSkus((Collection) Collections.emptyList());

        LiveMakeupPanelHelper.reset();
        // Runs after LiveMakeupPanelHelper.reset so saved intensities are submitted against a
        // fresh helper state.
        applyBeautyModes();

        // liveCamera is created in initViews, so this step must follow it.
        getEffectCtrl().getLiveCtrl().setCameraHelper(liveCamera);
    }

    @Override
    public void onStart() {
        Log.info(TAG, "Start");
        refreshSettings();
        // panelCheckRunnable is passed in so a pending toolbar can be shown on the current look
        // panel once the intent has been handled.
        EventUnit.handleIntent(activity.getIntent(), panelCheckRunnable);
        focusAreaView.loadBitmaps();
    }

    /**
     * Marks the controller resumed and visible, then starts the camera if the surface already
     * exists. Otherwise the start happens later from surfaceCreated. It also enables location when
     * the preference allows it and finishes a pending panel close.
     */
    @Override
    public void onResume() {
        Log.info(TAG, "Resume");
        checkCameraAndBenchmark(activity);
        LiveMakeupCtrl.setPaused(false);
        resumed.set(true);
        visible.set(true);
        LiveMakeupCtrl.setPaused(false);
        // The surface can survive a pause, in which case surfaceCreated will not fire again. A
        // valid holder surface therefore counts as ready here.
        if (surfaceReady.get() || cameraView.getHolder().getSurface().isValid()) {
            surfaceReady.set(true);
            cameraThread.restartCamera();
        } else {
            // Keeps the preview transparent until frames arrive, then toggles the view's
            // visibility.
            setPreviewAlpha(false);
            cameraView.setVisibility(View.INVISIBLE);
            cameraView.setVisibility(View.VISIBLE);
        }
        if (locationEnabled) {
            locationHelper.setEnabled(true);
        }
        if (pendingPanelResume && currentPanel instanceof CameraBasePanel) {
            pendingPanelResume = false;
            CameraBasePanel panel = (CameraBasePanel) currentPanel;
            panel.triggerCloseClick();
        }
        cameraView.setKeepScreenOn(true);
    }

    /**
     * Stops the camera asynchronously on the camera thread and keeps the returned Completable for
     * onDestroy. The flags are cleared so any start already queued returns without opening the
     * camera.
     */
    @Override
    public void onPause() {
        Log.info(TAG, "Pause");
        CameraUtility.cleanup(activity);
        locationHelper.setEnabled(false);
        destroyDisposable = cameraThread.stopCamera(this);
        resumed.set(false);
        visible.set(false);
        surfaceReady.set(false);
        zoomView.setCamera(null);
        setPreviewAlpha(false);
        getEffectCtrl().getLiveCtrl().stopProcessing();
        LiveMakeupCtrl.setPaused(true);
        cameraView.setKeepScreenOn(false);
    }

    @Override
    public void onStop() {
        Log.info(TAG, "Stop");
        focusAreaView.recycleBitmaps();
    }

    /**
     * Quits the camera thread only after the stop posted in onPause has run. PublishSubject
     * delivers its completion to late subscribers too, so this also works if the stop finished
     * long before.
     */
    @Override
    public void onDestroy() {
        Log.info(TAG, "Destroy");
        if (destroyDisposable != null) {
            destroyDisposable.subscribe(new Action() {
                @Override
                public void run() {
                    cameraThread.quit();
                }
            });
        } else {
            cameraThread.quit();
        }
        // Pairs with the registration in onCreate.
        activity.unregisterReceiver(cameraButtonReceiver);
        getEffectCtrl().getLiveCtrl().release();
    }

    /**
     * Volume and camera keys are always consumed. Back is consumed only while live makeup
     * processing is paused. Every other key passes through.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        final boolean processed;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_CAMERA:
                processed = true;
                break;
            case KeyEvent.KEYCODE_BACK:
                processed = LiveMakeupCtrl.isPaused();
                break;
            default:
                processed = false;
                break;
        }

        return processed;
    }

    /**
     * currentPanel must be set by this point. If the panel does not handle back, the controller
     * leaves through notifyBack. If it does handle it, a CameraBasePanel still decides through
     * isBackAllowed whether the event counts as handled.
     */
    @Override
    public boolean onBackPressed() {
        if (!currentPanel.onBackPressed()) {
            notifyBack();
            return true;
        }

        if (currentPanel instanceof CameraBasePanel) {
            return ((CameraBasePanel) currentPanel).isBackAllowed();
        }

        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.info(TAG, "surfaceCreated");
        // Starts only when onResume has already run. Otherwise onResume starts the camera itself
        // once it sees the valid surface.
        if (resumed.get() && visible.get()) {
            surfaceReady.set(true);
            cameraThread.restartCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.info(TAG, "surfaceChanged");
    }

    /**
     * Clears surfaceReady first so a start that is already queued on the camera thread returns
     * early. Then it requests the stop and hides the preview.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.info(TAG, "surfaceDestroyed");
        surfaceReady.set(false);
        cameraThread.stopCamera(this);
        setPreviewAlpha(false);
    }

    /**
     * Alpha is 0 from each camera stop until a processed frame after the first has been drawn, so
     * the view never shows stale content.
     */
    private void setPreviewAlpha(boolean isVisible) {
        cameraView.setAlpha(isVisible ? 1 : 0);
    }

    private void initFlingListener() {
        // Forwards fling gestures from the focus area to whichever panel is current. Flings are
        // dropped while no panel is set.
        flingListener = new FlingGestureListener() {
            @Override
            public void onFling(FlingGestureListener.Direction direction) {
                if (currentPanel != null) {
                    currentPanel.onFling(direction);
                }
            }
        };
    }

    private void initViews() {
        focusAreaView = findView(R.id.focusAreaView);
        cameraArea = findView(R.id.CameraArea);
        categoryContainer = findView(R.id.liveCameraCategoryContainer);
        zoomView = findView(R.id.cameraZoomView);
        // The helper ties camera control to the focus overlay, and the dispatcher routes touches
        // on that overlay to focus, zoom and fling handling.
        liveCamera = new LiveCameraHelper(
                new CameraHost(activity), focusAreaView);
        focusTouchListener = new MotionEventDispatcher(
                activity, liveCamera, zoomView, flingListener);
        categoryCtrl.setListener(new LiveCategoryCtrl.OnCategoryListener() {
            @Override
            public void onTabSelected(LiveCategoryCtrl.TabCategory category) {
                PipCameraCtrl.this.onTabSelected(category, true);
            }

            @Override
            public void onCategorySelected(LiveCategoryCtrl.LiveCategory category) {
                PipCameraCtrl.this.selectCategory(category, null);
            }
        });
        panelView = findView(R.id.cameraPanelContainer);
        // Reads the same SkuType and SkuGuid extras as onNewIntent. With no recognised mode and an
        // empty guid, the NONE category is chosen.
        Bundle extras = activity.getIntent().getExtras();
        BeautyMode mode = BeautyMode.UNDEFINED;
        String guid = "";
        if (extras != null) {
            String type = extras.getString("SkuType", "");
            guid = extras.getString("SkuGuid", "");
            mode = BeautyMode.valueOfDeepLinkType(type);
        }
        // Clears any shop event id and look guid left from an earlier session before the first
        // category is chosen.
        ShopEventHelper.setEventId("");
        ConsultationLookHowToUnit.setLookGuid("");

        // The panel is selected first and the strip is updated with the same category afterwards,
        // so the two agree.
        selectCategory(
                (mode == BeautyMode.UNDEFINED && TextUtils.isEmpty(guid))
                        ? LiveCategoryCtrl.LiveCategory.NONE
                        : LiveCategoryCtrl.LiveCategory.fromMode(mode,
                        activity.getIntent(),
                        IntentUtils.getStringExtra(activity, "subType", ""),
                        guid),
                null
        );
        categoryCtrl.updateCategory(
                (mode == BeautyMode.UNDEFINED && TextUtils.isEmpty(guid))
                        ? LiveCategoryCtrl.LiveCategory.NONE
                        : LiveCategoryCtrl.LiveCategory.fromMode(mode,
                        activity.getIntent(),
                        IntentUtils.getStringExtra(activity, "subType", ""),
                        guid)
        );

        if (TestConfigHelper.getInstance().isDebugMode()) {
            findView(R.id.debugInfoContainer).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setLiveEnabled(boolean enable) {
    }

    @Override
    public void showSkuItems(SkuItems skuItems, int skuLevel) {
    }

    @Override
    public void onSessionIdChanged(CharSequence originalSessionId) {
    }

    @Override
    public void showPanel(String panelName) {
    }

    /**
     * MAKEUP shows the panel for the strip's current makeup category directly, without changing
     * liveCategory. LOOKS and EFFECTS go through selectCategory. The effects event is logged only
     * for user-initiated switches. tabCategory is updated last, so selectCategory still compares
     * against the previous tab.
     */
    private void onTabSelected(LiveCategoryCtrl.TabCategory category, boolean withTracking) {
        switch (category) {
            case MAKEUP:
                setPanel(categoryCtrl.getPanel(categoryCtrl.getMakeupCategory(), false));
                setGuideVisible(false);
                break;
            case LOOKS:
                selectCategory(LiveCategoryCtrl.LiveCategory.LOOKS, null);
                break;
            case EFFECTS:
                if(withTracking) {
                    new YMKLiveCamEvent(YMKLiveCamEvent.Operation.EFFECT, getLiveCamMode(), getTabCategory()).send();
                }
                selectCategory(LiveCategoryCtrl.LiveCategory.EFFECTS, null);
                break;
            default:
                break;
        }
        tabCategory = category;
    }

    /**
     * Returns early when both the tab and the category are unchanged, so reselection does not
     * rebuild the panel. Otherwise it stores the category and attaches a close action that returns
     * to the makeup tab. It then installs the panel and hides the guide for any panel other than a
     * look panel.
     */
    private void selectCategory(LiveCategoryCtrl.LiveCategory category, Bundle extras) {
        if (category.getTabCategory() == tabCategory && category == liveCategory) {
            return;
        }
        liveCategory = category;
        final LiveMakeupPanel panel = categoryCtrl.getPanel(liveCategory, false);
        // extras may be null; callers pass a bundle only from onNewIntent.
        panel.setBundle(extras);
        if (panel instanceof CameraBasePanel) {
            final CameraBasePanel livePanel = (CameraBasePanel) panel;
            livePanel.setCloseAction(new Runnable() {
                @Override
                public void run() {
                    resetToMakeupTab();
                }
            });
        }

        setPanel(panel);


        if (!(panel instanceof MakeupLookPanel)) {
            setGuideVisible(false);
        }

        if (liveCategory == LiveCategoryCtrl.LiveCategory.EYE_SHADOW) {
            // Redraws the panel container once after a fixed delay, and only while it still
            // exists.
            Globals.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (panelView != null) {
                        panelView.invalidate();
                    }
                }
            }, 550);
        }
    }

    /**
     * Clearing liveCategory first stops selectCategory from treating the next pick of the previous
     * category as a duplicate.
     */
    private void resetToMakeupTab() {
        liveCategory = LiveCategoryCtrl.LiveCategory.NONE;
        onTabSelected(LiveCategoryCtrl.TabCategory.MAKEUP, false);
    }

    private void bindListeners() {
        // Registers this controller as the surface callback, which drives surfaceCreated and
        // surfaceDestroyed.
        cameraView.getHolder().addCallback(this);
        focusAreaView.setOnTouchListener(focusTouchListener);
        liveCamera.setFocusListener(new LiveCameraHelper.FocusListener() {
            @Override
            public void onFocusStart() {
            }

            @Override
            public void onFocusPoint(PointF para) {
            }

            @Override
            public void onFocusSuccess() {
            }

            @Override
            public void onFocusFailed() {
            }
        });
    }

    /**
     * Posted to the main handler and wrapped so it runs only while the activity passes the access
     * check. Both buttons unpause live makeup and reopen the camera.
     */
    private void showTimeoutDialog() {
        handler.post(AccessChecker.wrap(AccessChecker.of(activity), new Runnable() {
            @Override
            public void run() {
                new AlertDialog.AlertDialogBuilder(activity).asConfirmDialog()
                        .setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                LiveMakeupCtrl.setPaused(false);
                                reopenCamera();
                            }
                        }).setNegativeButton(R.string.dialog_Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        LiveMakeupCtrl.setPaused(false);
                        reopenCamera();
                    }
                }).setMessage(R.string.camera_take_picture_time_out).show();
            }
        }));
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so the two must stay paired.
     */
    private void registerCameraButton() {
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction("android.intent.action.CAMERA_BUTTON");
        cameraButtonReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("android.intent.action.CAMERA_BUTTON".equals(action)) {
                }
            }
        };
        activity.registerReceiver(cameraButtonReceiver, ifilter);
    }

    private void setFlashUpdatePending(boolean val) {
        flashUpdatePending = val;
    }

    /**
     * Pushes the timer-based preview flag to the helper and reloads the GPS preference, which
     * onResume reads afterwards.
     */
    private void refreshSettings() {
        liveCamera.setPreviewFlag(previewFlag);
        locationEnabled = QuickLaunchPreferenceHelper.isCameraGpsEnabled();
    }

    /**
     * Imports a stored benchmark record once, only when the GPU benchmark has not been run and
     * camera permission is granted. The record's resolution and fps feed two level estimates.
     * Index 1 feeds the front level and index 0 the back level. It returns true only when a record
     * was imported and marked done; every other path returns false.
     */
    public static boolean checkCameraAndBenchmark(Context context) {
        if (!QuickLaunchPreferenceHelper.GpuBenchmarkPreference.hadRunGpuBenchmark() &&
                PermissionHelper.hasPermission(context, Manifest.permission.CAMERA)) {
            BenchmarkStore.Record result = BenchmarkStore.loadRecord();
            if (result != null) {
                QuickLaunchPreferenceHelper.GpuBenchmarkPreference.setRecordId(result.id);
                BenchmarkStore.Result benchmark = result.result;
                Resolution size = new Resolution(benchmark.res_width, benchmark.res_height);
                // Width times height, for example 1280 by 720 gives 921600.
                float MP = size.getWidth() * size.getHeight();
                LiveMakeupBenchmark.Result b1 = CameraUtility.estimateBenchmark(1, benchmark.fps, MP);
                LiveMakeupBenchmark.Result b0 = CameraUtility.estimateBenchmark(0, benchmark.fps, MP);
                GpuBenchmarkActivity.BenchmarkResult benchmarkResult = new GpuBenchmarkActivity.BenchmarkResult.Builder()
                        .setSize(size)
                        .setCpuFps(benchmark.cpu_fps)
                        .setGpuFps(benchmark.fps)
                        .setFrontLevel(CameraUtility.toLevel(b1))
                        .setBackLevel(CameraUtility.toLevel(b0))
                        .build();

                saveBenchmarkResult(benchmarkResult);
                QuickLaunchPreferenceHelper.GpuBenchmarkPreference.setResolution(size);
                QuickLaunchPreferenceHelper.GpuBenchmarkPreference.markDone();
                return true;
            }

            return false;
        }

        // Reached when the benchmark already ran or camera permission is missing; only the
        // performance monitor is refreshed.
        PerformanceMonitor.refresh();
        return false;
    }

    /**
     * Builds a new list on every call, so callers may change it without affecting later calls.
     */
    public static Collection<String> getRequiredPermissions() {
        Collection<String> permissions = new ArrayList<String>();
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissions;
    }

    @Override
    public boolean hasPermissions() {
        return PermissionHelper.hasPermissions(activity, getRequiredPermissions());
    }

    /**
     * Stores the mode, persists its string, and flips the pending flag.
     */
    private void applyFlashMode(Pair<String, Integer> CurFlash) {
        currentFlashMode = CurFlash;
        PreferenceHelper.setCameraFlashMode(currentFlashMode.first);
        boolean supported = flashSupported;
        setFlashUpdatePending(!flashUpdatePending);
    }

    /**
     * Hides the preview on the UI thread, stops the camera synchronously and halts frame
     * processing before opening again. startCamera still requires all three readiness flags, so
     * the reopen does nothing while paused or without a surface.
     */
    private void reopenCamera() {
        Log.info(TAG, "reopenCamera");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setPreviewAlpha(false);
            }
        });
        stopCamera();

        if (getEffectCtrl().getLiveCtrl() != null)
            getEffectCtrl().getLiveCtrl().stopProcessing();
        startCamera();
    }

    /**
     * Synchronized and guarded by dialogShowing, so concurrent frame-rate and low-end triggers
     * cannot open two dialogs. It shows only on low-end devices or when forced, and only if "do
     * not ask again" was never ticked.
     */
    private synchronized void showPerformanceHint(boolean force) {
        boolean hasShown = PreferenceHelper.readBoolean("HAS_SHOWN_LIVE_MAKEUP_PERFORMANCE_HINT", false);
        if ((PerformanceMonitor.isLowEnd() || force) && !hasShown) {
            if (dialogShowing.getAndSet(true)) {
                return;
            }
            new AlertDialog.AlertDialogBuilder(activity).asCheckBoxDialog().setMessage(R.string.camera_live_makeup_warning_message).setCheckBoxText(R.string.Message_Dialog_Do_not_ask_me_agian).setPositiveCheckButton(R.string.dialog_Ok, new AlertDialog.OnCheckClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i, boolean b) {
                    // Only a ticked checkbox persists the choice; dismissing without it leaves the
                    // hint eligible in a later process.
                    if (b) {
                        PreferenceHelper.writeBoolean("HAS_SHOWN_LIVE_MAKEUP_PERFORMANCE_HINT", true);
                    }
                }
            }).show();
        }
    }

    /**
     * Turns camera GPS on only when fine location was part of the request and is now granted. Any
     * failure is ignored, leaving the preference unchanged.
     */
    public static void onLocationPermissionResult(Context context, PermissionHelper result) {
        if (result.permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
            try {
                if (PermissionHelper.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    QuickLaunchPreferenceHelper.setCameraGpsEnabled(true);
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Persists sizes, fps and both levels, then refreshes the performance monitor so it reads the
     * new values.
     */
    public static void saveBenchmarkResult(GpuBenchmarkActivity.BenchmarkResult result) {
        QuickLaunchPreferenceHelper.GpuBenchmarkPreference.setResult(result.size, result.cpuFps, result.gpuFps);
        QuickLaunchPreferenceHelper.GpuBenchmarkPreference.setFrontLevel(result.frontLevel);
        QuickLaunchPreferenceHelper.GpuBenchmarkPreference.setBackLevel(result.backLevel);
        PerformanceMonitor.refresh();
    }

    private void sendFpsMessage(final float fps) {
        // Message 1 drives the FPS text; stopCamera sends -1 to show that no frames are flowing.
        handler.obtainMessage(1, String.valueOf(fps)).sendToTarget();
    }

    /**
     * Synchronized with stopCamera so the camera field is not opened and released at the same
     * time. It returns at once if a camera is already open or any readiness flag is false.
     * Otherwise it opens the camera for the saved facing, configures size, flash, metering,
     * orientation and focus, installs the frame callback, and hands final setup to the main
     * thread.
     */
    private synchronized void startCamera() {
        Log.info(TAG, "startCamera");
        final boolean canStart = surfaceReady.get() && resumed.get() && visible.get();
        if (camera != null || !canStart) {
            return;
        }
        Log.info(TAG, "startCamera start");

        try {
            final int cameraFacing = this.facingBack ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            // The facing is saved before opening, so a failed open still remembers the user's
            // choice.
            PreferenceHelper.setCameraSettingCameraFacingBack(facingBack);
            this.cameraId = CameraUtility.findCameraId(cameraFacing);
            try {
                camera = Camera.open(this.cameraId);
            } catch (Exception e) {
                Log.e(TAG, "", e);
                if (camera != null) {
                    try {
                        camera.release();
                    } catch (Exception exception) {
                        // nothing to do;
                    }
                }
                camera = null;

                // For certain device makers, or when one of the listed permission-manager packages
                // is installed, a failed open is reported as a permission problem instead of being
                // retried.
                if (PackageUtils.isInstalled(Globals.getAppContext(), "com.huawei.pmplus") ||
                        PackageUtils.isInstalled(Globals.getAppContext(), "com.lbe.security.miui") ||
                        Build.MANUFACTURER.equalsIgnoreCase("Xiaomi") ||
                        Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            MessageToast.show((CharSequence) activity.getString(R.string.camera_permission_warning_message));
                        }
                    });
                } else {
                    // The first failure on other devices schedules one reopen on the camera thread
                    // after 1000 ms; a later failure shows the timeout dialog.
                    if (!openRetried) {
                        openRetried = true;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                cameraThread.reopenCamera();
                            }
                        }, 1000);
                    } else {
                        showTimeoutDialog();
                    }
                }
                return;
            }

            // Must run before the frame callback below reads benchmark.previewSize.
            configurePreviewSize();
            // Facing is read back from the camera actually opened, and flash support is judged
            // from that result.
            int i = CameraUtility.getCameraFacing(this.cameraId);
            facingBack = i == Camera.CameraInfo.CAMERA_FACING_BACK;

            Log.info("FacingBack",String.valueOf(facingBack));
            Camera.Parameters param = camera.getParameters();
            flashSupported = CameraUtility.isFlashSupported(facingBack, param);
            // With flash supported, the main thread applies and persists the current mode, and the
            // same mode is set on the parameters. The shared cycle is then advanced until it has
            // just returned that mode, so the next step in the cycle follows the current one.
            if (flashSupported) {
                handler.post(AccessChecker.wrap(AccessChecker.of(activity), new Runnable() {
                    @Override
                    public void run() {
                        applyFlashMode(currentFlashMode);
                    }
                }));
                param.setFlashMode(currentFlashMode.first);
                while (true) {
                    Pair<String, Integer> CurFlash = flashModeCycle.next();
                    if (CurFlash.first != null && CurFlash.first.equals(currentFlashMode.first)) {
                        break;
                    }
                }
            }
            // Clears metering areas on cameras that support any, and remembers whether support
            // exists.
            if (param.getMaxNumMeteringAreas() > 0) {
                param.setMeteringAreas(null);
                hasMeteringAreas = true;
            } else {
                hasMeteringAreas = false;
            }
            applyDisplayOrientation();

            // This focus setup is applied after configurePreviewSize and overrides the focus mode
            // set there. With continuous focus on the back camera, live makeup pauses while the
            // lens moves.
            if (LiveDemoConfigHelper.getInstance().isFocusModeEnabled()) {
                if (CameraUtility.supportsContinuousFocus(param)) {
                    param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    if (facingBack) {
                        camera.setAutoFocusMoveCallback(new Camera.AutoFocusMoveCallback() {
                            @Override
                            public void onAutoFocusMoving(final boolean moving, Camera camera) {
                                Log.info("onAutoFocusMoving", String.valueOf(moving));
                                if (moving) {
                                    LiveMakeupCtrl.setPaused(true);
                                } else {
                                    LiveMakeupCtrl.setPaused(false);
                                }
                            }
                        });
                    }
                } else if (CameraUtility.supportsAutoFocus(param)) {
                    param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
            }

            camera.setParameters(param);

            // Dimensions are captured once so every frame of this session is labelled with the
            // chosen preview size.
            final int previewWidth = benchmark.previewSize.width;
            final int previewHeight = benchmark.previewSize.height;
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                private final DebugTimer debugTimer = DebugTimer.create(TestConfigHelper.getInstance().isDebugMode(), "cropNV21");
                private boolean first = true;

                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    // Null buffers are skipped before first is cleared, so the first real frame is
                    // still marked as first.
                    if (data == null) return;
                    try {
                        // The frame-rate listener is attached only when the first frame arrives,
                        // so a camera that never delivers frames reports no rate.
                        if (first) {
                            cameraView.setRenderFrameRateListener(renderFrameListener);
                        }

                        LiveMakeupCtrl.Frame frame = new LiveMakeupCtrl.Frame();
                        frame.data = data;
                        frame.width = previewWidth;
                        frame.height = previewHeight;
                        frame.isFirstFrame = this.first;


                        // From the second frame on, each completed draw restores preview alpha on
                        // the main thread. The preview therefore stays hidden until at least one
                        // frame after the first has been drawn.
                        if (!first) {
                            getEffectCtrl().getCameraView().getGPUImage().runAfterDraw(new Runnable() {
                                @Override
                                public void run() {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            setPreviewAlpha(true);
                                        }
                                    });
                                }
                            });
                        }
                        getEffectCtrl().getLiveCtrl().processFrame(frame);
                    } finally {
                        this.first = false;
                    }
                }
            });

            getEffectCtrl().getLiveCtrl().setCamera(camera, cameraId);
            setupCameraParameters(previewWidth, previewHeight);
            // Runs any deferred start action once, then swaps in a no-op so it cannot run again on
            // a later start.
            pendingStart.run();
            pendingStart = Runnables.doNothing();
        } catch (Exception ex) {
            Log.e(TAG, "startCamera", ex);
            if (camera != null) {
                camera.release();
                camera = null;
            }
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    new MessageToast.Builder()
                            .withDefaults().setText(AppContext.getContext().getResources().getText(R.string.launcherNoCameraAvailable))
                            .show();

                    notifyBack();
                }

            });
        }
    }

    private Runnable pendingStart = Runnables.doNothing();

    /**
     * Posted to the main thread in order: layout padding, helper camera and facing, zoom target,
     * optional demo zoom, preview filter, and then a request for the camera thread to start the
     * preview. An exception is logged and stops the remaining steps.
     */
    private void setupCameraParameters(final int previewWidth, final int previewHeight) {
        handler.post(new Runnable() {


            @Override
            public void run() {
                try {

                    updateLayoutRect(previewWidth, previewHeight);
                    updateCameraSettings();
                    zoomView.setCamera(camera);
                    if (LiveDemoConfigHelper.getInstance().isDemoMode()) {
                        zoomView.setZoomLevel(LiveDemoConfigHelper.getInstance().getZoomLevel());
                    }
                    applyFilterOnPreview();
                    cameraThread.startPreview();
                } catch (Exception e) {
                    Log.e(TAG, "setupCameraParameters", e);
                }
            }

        });
    }

    /**
     * The same computed orientation goes to both the camera and the helper, so they agree on
     * rotation.
     */
    private void applyDisplayOrientation() {
        int orientation = display.getRotation();
        int cameraOrientation = CameraUtility.getDisplayOrientation(orientation, cameraId);
        camera.setDisplayOrientation(cameraOrientation);
        liveCamera.setDisplayOrientation(cameraOrientation);
    }

    private void updateCameraSettings() {
        liveCamera.setCamera(camera);
        liveCamera.setFacingBack(facingBack);
    }

    /**
     * Detaches the fps listener and resets the readout, detaches the helper, stops the preview,
     * notifies the live controller and releases the camera. Each camera call catches its own
     * exception, so release is still attempted after a failed stop. A null camera makes this a
     * no-op.
     */
    @Override
    public synchronized void stopCamera() {
        if (camera == null) return;
        Log.info(TAG, "stopCamera");
        cameraView.setRenderFrameRateListener(null);
        sendFpsMessage(-1);
        liveCamera.setCamera((Camera) null);
        try {
            camera.stopPreview();
        } catch (Exception ex) {
            Log.e(TAG, "stopCamera", ex);
        }
        getEffectCtrl().getLiveCtrl().onCameraStopped();
        try {
            camera.release();
        } catch (Exception ex) {
            Log.e(TAG, "stopCamera", ex);
        }
        camera = null;
        zoomView.setCamera(null);
    }

    @Override
    public boolean isShoppingCartEnabled() {
        return false;
    }

    @Override
    public boolean isCapturing() {
        return false;
    }

    @Override
    public boolean isRecording() {
        return false;
    }

    @Override
    public YMKLiveCamEvent.Mode getLiveCamMode() {
        return YMKLiveCamEvent.Mode.CAMERA;
    }

    @Override
    public LiveCategoryCtrl.TabCategory getTabCategory() {
        return this.tabCategory;
    }

    @Override
    public MakeupCameraCtrl getEffectCtrl() {
        return previewController;
    }

    @Override
    public ShoppingCartWidget getShoppingCartWidget() {
        return null;
    }

    @Override
    public final boolean isVideoMode() {
        return false;
    }

    @Override
    public void refreshUi() {
    }

    @Override
    public void resetUi() {
    }

    /**
     * Shows the sticker guid in the debug readout (message 8) before delegating the apply to the
     * live controller.
     */
    @Override
    public ListenableFuture<FunStickerTemplate> applyFunSticker(FunStickerTemplate template) {
        handler.obtainMessage(8, template.getGuid()).sendToTarget();
        return previewController.getLiveCtrl().applyFunSticker(template);
    }

    /**
     * Handler thread that owns camera start and stop work. It holds the controller weakly so the
     * thread alone does not keep it reachable. start() runs in the constructor so getLooper()
     * returns a live looper for the handler.
     */
    private static class CameraThread extends HandlerThread {

        private final Handler handler;
        private final WeakReference<PipCameraCtrl> ctrlRef;

        CameraThread(PipCameraCtrl ctrl) {
            super("CameraHandlerThread");
            start();
            handler = new Handler(getLooper());
            ctrlRef = new WeakReference<PipCameraCtrl>(ctrl);
        }

        /**
         * Starts the preview on the camera thread if the controller and camera still exist. A
         * start failure releases the camera and clears the field, so a later startCamera can open
         * a fresh one.
         */
        void startPreview() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    PipCameraCtrl ctrl = ctrlRef.get();
                    if (ctrl == null || ctrl.camera == null) return;
                    try {
                        ctrl.camera.startPreview();
                    } catch (Exception e) {
                        try {
                            ctrl.camera.release();
                        } catch (Exception ignored) {
                        }
                        ctrl.camera = null;
                    }
                }
            });
        }

        /**
         * CameraUtility.prepare runs on the caller's thread. The start then runs on the camera
         * thread, and the main handler unpauses live makeup afterwards even if the start returned
         * early.
         */
        void restartCamera() {
            final PipCameraCtrl ctrl = ctrlRef.get();
            if (ctrl == null) return;
            CameraUtility.prepare(ctrl.activity);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ctrl.startCamera();
                    postLiveMakeupOff();
                }

                private void postLiveMakeupOff() {
                    ctrl.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            LiveMakeupCtrl.setPaused(false);
                        }
                    });
                }
            });
        }

        void reopenCamera() {
            final PipCameraCtrl ctrl = ctrlRef.get();
            if (ctrl == null)
                return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ctrl.reopenCamera();
                }
            });
        }

        /**
         * Returns a Completable that completes after stopCamera has run on the camera thread. A
         * null controller yields one that is already complete.
         */
        Completable stopCamera(final PipCameraCtrl ctrl) {
            if (ctrl == null) return Completable.complete();
            final PublishSubject<Object> subject = PublishSubject.create();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    ctrl.stopCamera();
                    subject.onComplete();
                }
            });

            return subject.ignoreElements();
        }

    }

    /**
     * Future callback tied to the panel class that submitted an effect. Success refreshes the
     * current panel only for look-panel submissions; failures are only logged.
     */
    private final class EffectCallback extends ResultCallback {

        private final Class<?> panelClass;

        EffectCallback(Class<?> klass) {
            panelClass = klass;
        }

        @Override
        public void onSuccess(Object result) {
            handleResult((ApplyEffectCtrl.Applier) result);
        }

        public void handleResult(ApplyEffectCtrl.Applier result) {
            refreshPanel();
        }

        @Override
        public void onFailure(Throwable t) {
            Log.infoWithThrowable(TAG, "", t);
        }

        private void refreshPanel() {
            if (panelClass == MakeupLookPanel.class) {
                final LiveMakeupPanel currentPanel = PipCameraCtrl.this.currentPanel;
                // The instanceof check also skips a null current panel.
                if (currentPanel instanceof LiveMakeupPanel) {
                    ((LiveMakeupPanel) currentPanel).refresh();
                }
            }
        }

    }

    /**
     * Records the panel immediately, even when the activity fails the access check, so later calls
     * see the intended panel. The fragment replace is queued behind the current UI work and
     * rechecks access, because the activity may have finished by then. Zero animations and no
     * transition make the swap instant, and state-loss commits avoid an exception after state is
     * saved.
     */
    private void setPanel(final LiveMakeupPanel panel) {
        currentPanel = panel;
        if (!AccessChecker.of(activity).pass()) {
            return;
        }

        Globals.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkMakeupPanel();
                Globals.post(new Runnable() {
                    @Override
                    public void run() {
                        if (AccessChecker.of(activity).pass()) {
                            // replace current panel
                            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                            ft.replace(panelContainerId, panel);
                            ft.setCustomAnimations(0, 0, 0, 0);
                            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
                            ft.commitAllowingStateLoss();
                        }
                    }
                });
            }
        });
    }

    private void checkMakeupPanel() {
        if (currentPanel instanceof MakeupLookPanel) {
            MakeupLookPanel makeupPanel = (MakeupLookPanel) currentPanel;
        }
    }

    /**
     * Passed to EventUnit.handleIntent from onStart; it shows a pending toolbar only while a look
     * panel is current and the activity passes the access check.
     */
    private final Runnable panelCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (AccessChecker.of(activity).pass() && currentPanel instanceof MakeupLookPanel) {
                if (ToolbarPreferences.getInstance().isToolbarPending()) {
                    ((MakeupLookPanel) currentPanel).showToolbar();
                }
            }
        }
    };

    /**
     * Runs on the effect controller's camera thread. It applies demo settings, refreshes the live
     * filter with the saved quality and render flag, and builds a new output group only when none
     * exists or the view's filter was replaced. The group wraps the live filter and records
     * whether its output size is positive.
     */
    private void applyFilterOnPreview() {
        previewController.runOnCameraThread(new Runnable() {
            @Override
            public void run() {
                Log.info(TAG, "applyOnPreview");
                CLMakeupLiveFilter rt = getEffectCtrl().getLiveCtrl().getLiveFilter();
                if (LiveDemoConfigHelper.getInstance().isDemoMode()) {
                    rt.setDemoConfig(LiveDemoConfigHelper.getInstance().getFilterConfig());
                }
                getEffectCtrl().getLiveCtrl().refreshFilter();
                getEffectCtrl().getLiveCtrl().setLiveQuality(PreferenceHelper.getLiveQuality());
                getEffectCtrl().getLiveCtrl().setRenderEnabled(renderFlag);

                if (outputFilter == null || outputFilter != cameraView.getFilter()) {
                    outputFilter = new GPUImageFilterGroup() {
                        @Override
                        public void onOutputSizeChanged(int width, int height) {
                            Log.info(TAG, "onOutputSizeChanged width " + width + " height " + height);
                            super.onOutputSizeChanged(width, height);
                            outputSizeValid = (width > 0 && height > 0);
                        }
                    };

                    outputFilter.addFilter(rt);
                    cameraView.setFilter(outputFilter);
                }
            }
        });
    }

    @Override
    public final void openUri(Uri uri) {
    }

    @Override
    public void selectLiveCategory(LiveCategoryCtrl.LiveCategory category) {
        selectCategory(category, null);
    }

    @Override
    public void onImageSaved(Uri imageUri) {

    }

    @Override
    public List<LiveCategoryCtrl.LiveCategory> getLiveCategories() {
        return categoryCtrl.getLiveCategories();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes key-up for camera, enter and both volume keys, matching the keys swallowed on
        // key-down plus enter.
        return keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN;
    }

    /**
     * Picks a preview size from the supported sizes using the target frame rate, the stored
     * benchmark resolution's pixel count and a radius of 15. It sets NV21 format, matches the
     * picture size when an equal size is supported, and prefers auto focus over continuous. The
     * chosen size is pushed to the live controller.
     */
    private CameraSize configurePreviewSize() {
        Camera.Parameters param = camera.getParameters();
        List<Camera.Size> sizes = param.getSupportedPreviewSizes();
        float targetFrameRate = QuickLaunchPreferenceHelper.GpuBenchmarkPreference.getTargetFrameRate();

        Resolution displayInfo = QuickLaunchPreferenceHelper.GpuBenchmarkPreference.getResolution();
        float MP = displayInfo.getWidth() * displayInfo.getHeight();

        benchmark = LiveMakeupBenchmark.choosePreviewSize(sizes, targetFrameRate, MP, getMeteringRadius());

        CameraSize previewSize = benchmark.previewSize;
        param.setPreviewSize(previewSize.width, previewSize.height);
        param.setPreviewFormat(ImageFormat.NV21);
        sendBenchmarkMessages(benchmark);


        for (Camera.Size s : param.getSupportedPictureSizes()) {
            if (s.width == previewSize.width && s.height == previewSize.height) {
                param.setPictureSize(previewSize.width, previewSize.height);
            }
        }

        List<String> supportedFocusModes = param.getSupportedFocusModes();
        if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(param);
        getEffectCtrl().getLiveCtrl().setPreviewSize(previewSize);

        // && binds tighter than ||, so low resolution means exactly 640 by 480, or any size with a
        // negative estimated fps.
        useLowResolution = benchmark.previewSize.width == 640 && benchmark.previewSize.height == 480 || benchmark.estimatedFps < 0;
        return previewSize;
    }

    /**
     * Codes 2 to 6 fill the preview size, estimated fps, bit rate, CPU and GPU readouts handled by
     * MessageCallback.
     */
    private void sendBenchmarkMessages(LiveMakeupBenchmark.Result benchmark) {
        handler.obtainMessage(2, benchmark.previewSize.width + "x" + benchmark.previewSize.height).sendToTarget();
        handler.obtainMessage(3, benchmark.estimatedFps).sendToTarget();
        handler.obtainMessage(4, benchmark.bitRate).sendToTarget();
        handler.obtainMessage(5, QuickLaunchPreferenceHelper.GpuBenchmarkPreference.getCpuFps()).sendToTarget();
        handler.obtainMessage(6, QuickLaunchPreferenceHelper.GpuBenchmarkPreference.getGpuFps()).sendToTarget();
    }

    private float getMeteringRadius() {
        return 15f;
    }

    @Override
    public void setIntentFromCamera(boolean iif) {
        intentFromCamera = iif;
    }

    @Override
    public void setGuideVisible(boolean iif) {
    }

    /**
     * Runs on the main thread from setupCameraParameters. Preview dimensions are swapped into
     * portrait order, short side first. A 1280 by 720 preview gives px0 720 and py0 1280. Both the
     * padding rect and the aspect rect are derived from that.
     */
    @SuppressWarnings("SuspiciousNameCombination") private void updateLayoutRect(final int previewWidth, final int previewHeight) {
        if (draggablePanelContainer == null) {
            draggablePanelContainer = activity.findViewById(R.id.draggable_panel_container);
        }
        final int containerWidth = draggablePanelContainer.getWidth();
        final int containerHeight = draggablePanelContainer.getHeight();

        int px0 = previewWidth;
        int py0 = previewHeight;
        int sx1 = containerWidth;
        int sy1 = containerHeight;

        if (px0 > py0) {
            px0 = previewHeight;
            py0 = previewWidth;
        }

        final Rect rect = computeRect(px0, py0, sx1, sy1);
        updateAspectRect(px0, py0, sx1, sy1);

        // Only full-screen layouts are stored for later reuse; picture-in-picture recomputes from
        // rectSubject instead.
        if (uiMode == UIMode.FULL_SCREEN) {
            fullScreenRect = rect;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (cameraArea != null) {
                    if (uiMode == UIMode.FULL_SCREEN) {
                        cameraArea.setPadding(rect.left, rect.top, rect.right, rect.bottom);
                    }
                }
            }
        });
    }

    /**
     * portrait_sy2 is the height the preview needs at full container width. With a 1080 by 2160
     * container and a 720 by 1280 preview it is 1920. In full-screen mode the baseline is the
     * category strip's top; with a top at 1700, 1700 < 1920 and 2160 >= 1920, so only bottom
     * padding of 240 is set. In PIP mode the baseline equals portrait_sy2, giving bottom padding
     * of sy1 minus that height.
     */
    private Rect computeRect(int px0, int py0, int sx1, int sy1) {
        final int portrait_sy2 = sx1 * py0 / px0;
        int baseline = 0;
        if (uiMode == UIMode.PIP) {
            baseline = portrait_sy2;
        } else {
            baseline = categoryContainer.getTop();
        }

        int left = 0, top = 0, right = 0, bottom = 0;
        if (baseline >= portrait_sy2) {
            top = baseline - portrait_sy2;           // top
            bottom = sy1 - baseline;                 // bottom
        } else if (sy1 >= portrait_sy2) {
            bottom = sy1 - portrait_sy2;             // bottom
        } else {
            // Container too short for full width: the width fitting the container height is
            // centred, and any odd pixel goes to the right.
            int px = px0 * sy1 / py0;                // px
            left = (sx1 - px) / 2;                   // left
            right = (sx1 - px) - left;               // right
        }

        // 16:9 previews are fitted by width, padding top and bottom instead of the sides
        final int portraitW = sx1 - 2 * left;
        // Applies only when side padding was produced. The side padding is replaced with equal top
        // and bottom padding computed from the width left between the sides.
        if (Math.abs(((float) py0 / px0) - 1.7777777778f) <= 0.1 && left > 0) {
            final int portraitH = sy1 * sx1 / portraitW;
            top = bottom = (sy1 - portraitH) / 2;
            left = right = 0;
        }

        return new Rect(left, top, right, bottom);
    }

    /**
     * Fits the preview aspect inside the container. With 1080 by 2160 and a 720 by 1280 preview,
     * portrait_sy2 is 1920, so the published rect is 1080 by 1920.
     */
    private void updateAspectRect(int px0, int py0, int sx1, int sy1) {
        final int portrait_sy2 = sx1 * py0 / px0;

        // fit the preview aspect ratio inside the container
        if (sy1 > portrait_sy2) {
            sy1 = portrait_sy2;
        } else if (sy1 < portrait_sy2) {
            sx1 = px0 * sy1 / py0;
        }

        rectSubject.onNext(new Rect(0, 0, sx1, sy1));
    }

    private View cameraUiContainer;
    /**
     * Replays only the latest rect, so animatePip gets the most recent size even when it
     * subscribes after the layout pass.
     */
    private final ReplaySubject<Rect> rectSubject = ReplaySubject.createWithSize(1);

    @Override
    public LiveCategoryCtrl.LiveCategory getLiveCategory() {
        return liveCategory;
    }

    /**
     * Loads the saved face reshaper and eye enlarger intensities into the shared settings, then
     * submits every beauty mode with its current intensity.
     */
    private void applyBeautyModes() {
        LiveSettingCtrl.getInstance().setIntensity(BeautyMode.FACE_RESHAPER, PreferenceHelper.getCameraFaceReshaperValue());
        LiveSettingCtrl.getInstance().setIntensity(BeautyMode.EYE_ENLARGER, PreferenceHelper.getCameraEyeEnlargerValue());
        applyAllEffects();
    }

    private void applyAllEffects() {
        for (BeautyMode mode : ApplyEffectCtrl.BEAUTY_MODES) {
            applyEffect(mode, LiveSettingCtrl.getInstance().getIntensity(mode));
        }
    }

    private void applyEffect(BeautyMode mode, int effectStrength) {
        ApplyEffectCtrl.Applier effect = getEffectCtrl().getApplyCtrl().createEffect(mode)
                .setIntensity(effectStrength)
                .build();
        previewController.submit(effect);
    }

    private View draggablePanelContainer;
    /**
     * Start equal to the initial mode and ratio, so applyUIModeChange does nothing until setUiMode
     * changes one of them.
     */
    private UIMode appliedUiMode = UIMode.FULL_SCREEN;
    private float appliedScaleRatio = 1.0f;

    /**
     * Runs an action once, after the view's next draw. The flag ignores further draws, and both
     * listener removal and the action are posted to run after the current draw pass.
     */
    private static final class DrawWaiter implements ViewTreeObserver.OnDrawListener {

        private final View view;
        private final Runnable action;
        private boolean handled;

        DrawWaiter(View view, Runnable action) {
            this.view = view;
            this.action = action;
        }

        /**
         * When the observer is no longer alive, no listener is added and the action never runs.
         */
        void register() {
            final ViewTreeObserver vto = view.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnDrawListener(this);
            }
        }

        @Override
        public void onDraw() {
            if (handled) {
                return;
            }
            handled = true;

            Globals.post(new Runnable() {
                @Override
                public void run() {
                    final ViewTreeObserver vto = view.getViewTreeObserver();
                    if (vto.isAlive()) {
                        vto.removeOnDrawListener(DrawWaiter.this);
                    }
                    action.run();
                }
            });
        }
    }

    /**
     * Applies a mode or scale change only when it differs from the last applied pair, then records
     * the new pair. Full-screen shows the camera UI, panel and category strip on a dark
     * background. PIP makes the background transparent and hides only the camera UI container.
     */
    private void applyUIModeChange() {
        if (uiMode == appliedUiMode && Float.compare(scaleRatio, appliedScaleRatio) == 0) {
            return;
        }
        appliedUiMode = uiMode;
        appliedScaleRatio = scaleRatio;
        Log.info(TAG, "applyUIModeChange appliedUIMode=" + appliedUiMode + ", appliedScaleRatio=" + appliedScaleRatio +
                ", identity=" + System.identityHashCode(this));

        final DraggableView draggableView = findDraggableView(rootView);
        // Resets the draggable container's state before resizing, so the layout below starts from
        // its default state.
        if (draggableView instanceof DraggableLiveView) {
            ((DraggableLiveView) draggableView).resetState();
        }

        if (cameraUiContainer == null) {
            cameraUiContainer = findView(R.id.cameraUiContainer);
        }

        setGuideVisible(false);

        switch (uiMode) {
            case FULL_SCREEN:
                Log.info(TAG, "applyUIModeChange:FULL_SCREEN");
                rootView.setBackgroundResource(R.color.camera_dark_grey);
                animateFullScreen();
                cameraUiContainer.setVisibility(View.VISIBLE);
                panelView.setVisibility(View.VISIBLE);
                categoryContainer.setVisibility(View.VISIBLE);
                break;
            case PIP:
                Log.info(TAG, "applyUIModeChange:PIP");
                rootView.setBackgroundResource(R.color.transparent);
                animatePip();
                cameraUiContainer.setVisibility(View.INVISIBLE);
                break;
        }
    }


    /**
     * Hides the root until its next draw, then shows it and restores the full-screen layout.
     */
    private void animateFullScreen() {
        rootView.setAlpha(0);

        new DrawWaiter(rootView, new Runnable() {
            @Override
            public void run() {
                rootView.setAlpha(1);
                adjustFullScreenLayout();
            }
        }).register();
    }

    /**
     * Reapplies the stored padding and sizes the root to the draggable container. It then hides
     * the parent and requests layout, maximising the draggable after the next global layout.
     * Without a draggable ancestor, only the padding is restored.
     */
    private void adjustFullScreenLayout() {
        if (fullScreenRect != null) {
            cameraArea.setPadding(fullScreenRect.left, fullScreenRect.top, fullScreenRect.right, fullScreenRect.bottom);
        }

        DraggableView draggableView = findDraggableView(rootView);
        if (draggableView != null) {
            ViewGroup.LayoutParams params = rootView.getLayoutParams();
            params.width = draggableView.getWidth();
            params.height = draggableView.getHeight();
            rootView.setLayoutParams(params);
            Log.info(TAG, "adjustFullScreenLayoutSizeImpl rootView:(" + params.width + ","
                    + params.height + ")");
            final View parent = (View) rootView.getParent();
            if (parent == null) {
                Log.d(TAG, "adjustFullScreenLayoutSizeImpl::parent is null");
                return;
            }

            parent.setAlpha(0);
            parent.requestLayout();
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    maximizeDraggable(rootView);
                }
            });
        } else {
            Log.d(TAG, "adjustFullScreenLayoutSizeImpl::draggableView is null");
        }
    }

    /**
     * The top view height is set to the full display height before maximising.
     */
    private void maximizeDraggable(View view) {
        DraggableView draggableView = findDraggableView(view);
        if (draggableView != null) {
            Log.info(TAG, "draggableView.maximize()");
            draggableView.setTopViewResize(true);
            draggableView.setTopViewHeight(activity.getWindowManager().getDefaultDisplay().getHeight());
            draggableView.maximize();
        }
    }

    /**
     * After the next draw it takes exactly one rect from the replay subject, so later rect updates
     * do not resize again.
     */
    private void animatePip() {
        rootView.setAlpha(0);
        new DrawWaiter(rootView, new Runnable() {
            @Override
            public void run() {
                rectSubject.take(1L).subscribe(new Consumer() {

                    @Override
                    public void accept(Object o) throws Exception {
                        onRectReady((Rect) o);
                    }

                    public void onRectReady(Rect value) {
                        rootView.setAlpha(1);
                        adjustPipLayout(value);
                    }
                });
            }
        }).register();
    }

    /**
     * Clears padding, sets the root height to the rect height times scaleRatio rounded to a
     * multiple of 16, and derives the width from the rect's aspect. For a 1080 by 1800 rect at
     * 0.3: 540 rounds to 544 and the width is round(326.4) = 326. The parent takes the full rect
     * size, and the draggable is minimised to that height after layout.
     */
    private void adjustPipLayout(Rect rect) {

        cameraArea.setPadding(0, 0, 0, 0);
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        params.height = roundToMultiple(16, (int) (rect.height() * scaleRatio));
        params.width = Math.round((float) params.height * rect.width() / rect.height());
        rootView.setLayoutParams(params);
        Log.info(TAG, "adjustPipLayoutSizeImpl rootView:(" + params.width + ","
                + params.height + ")");

        final int groupHeight = rect.height();
        View parent = (View) rootView.getParent();
        params = parent.getLayoutParams();
        params.width = rect.width();
        params.height = groupHeight;
        parent.setLayoutParams(params);
        Log.info(TAG, "adjustPipLayoutSizeImpl parent:(" + params.width + ","
                + params.height + ")");
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                minimizeDraggable(rootView, groupHeight);
            }
        });

    }

    /**
     * Rounds h to the nearest multiple of base, with ties going up. For base 16: 40 lies between
     * 32 and 48, is 8 from each, and becomes 48; 37 becomes 32.
     */
    private int roundToMultiple(int base, int h) {
        if (h % base != 0) {
            int sub = h / base;
            int upper = base * (1 + sub);
            int lower = base * sub;
            if (upper - h <= h - lower) {
                h = upper;
            } else {
                h = lower;
            }
        }
        return h;
    }

    /**
     * Walks ancestors starting from the parent, not the view itself, and returns the nearest
     * DraggableView, or null when none exists.
     */
    private static DraggableView findDraggableView(View view) {
        ViewParent parent = view.getParent();
        while (parent != null) {
            if (parent instanceof DraggableView) {
                return (DraggableView) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * Sets the top view height and the shared bottom margin before minimising. It does nothing
     * without a draggable ancestor.
     */
    private static void minimizeDraggable(View view, int height) {
        DraggableView draggableView = findDraggableView(view);
        if (draggableView != null) {
            Log.info(TAG, "draggableView.minimize()");
            draggableView.setTopViewResize(true);
            draggableView.setTopViewHeight(height);
            draggableView.setTopViewMarginBottom(CameraPanelUIControl.getPipBottomMargin());
            draggableView.minimize();
        }
    }

    /**
     * With applyNow false, the change waits for the next applyUIModeChange call, such as the ones
     * made in onNewIntent.
     */
    public void setUiMode(UIMode mode, float ratio, boolean applyNow) {
        uiMode = mode;
        scaleRatio = ratio;
        if (applyNow) {
            applyUIModeChange();
        }
    }

    @Override
    public void onTabChanged(int tabId) {
    }

    @Override
    public void selectTab(int tab) {
    }

    /**
     * Main-looper callback that writes debug readouts. Its text views are looked up when the
     * handler is created in the constructor. Unknown message codes return false so other handling
     * can proceed.
     */
    private final class MessageCallback implements Handler.Callback {

        private final TextView fpsText = findView(R.id.cameraFpsTextView);
        private final TextView previewSizeText = findView(R.id.previewSizeTextView);
        private final TextView estimatedFpsText = findView(R.id.estimatedFpsTextView);
        private final TextView bitRateText = findView(R.id.videoBitRateTextView);
        private final TextView cpuText = findView(R.id.cpuBenchmarkTextView);
        private final TextView gpuText = findView(R.id.gpuBenchmarkTextView);
        private final TextView guidText = findView(R.id.funStickerGuidTextView);

        @SuppressLint("SetTextI18n")
        @Override
        public boolean handleMessage(Message message) {
            boolean processed = true;
            switch (message.what) {
                // Each case matches a code sent by sendFpsMessage, sendBenchmarkMessages or
                // applyFunSticker, and shows message.obj as text.
                case 1:
                    fpsText.setText("FPS : " + message.obj);
                    break;
                case 2:
                    previewSizeText.setText("Preview Size : " + message.obj);
                    break;
                case 3:
                    estimatedFpsText.setText("Estimated FPS : " + message.obj);
                    break;
                case 4:
                    bitRateText.setText("Video Bit Rate : " + message.obj);
                    break;
                case 5:
                    cpuText.setText("CPU Benchmark : " + message.obj);
                    break;
                case 6:
                    gpuText.setText("GPU Benchmark : " + message.obj);
                    break;
                case 8:
                    guidText.setText("Fun Sticker GUID : " + message.obj);
                    break;
                default:
                    processed = false;
            }
            return processed;
        }
    }
}
