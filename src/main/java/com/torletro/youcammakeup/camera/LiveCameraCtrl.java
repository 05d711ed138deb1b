/*
 * Drives a live makeup camera screen: it opens the legacy Camera on a shared executor once the
 * surface exists and the screen is foreground and resumed, sizes the preview from stored benchmark
 * scores, and feeds NV21 frames, cropped to the rendered aspect, to the live makeup filter. The
 * preview stays transparent until a frame and a layout or timeout have both arrived. SKU and look
 * ids from the intent or from broadcasts go through an RxJava chain that loads the look, queries
 * SKU status, replays history makeups and opens the matching panel. onCreate binds views and
 * filters, onResume and surfaceCreated start the camera, onPause and surfaceDestroyed stop it,
 * onStop saves preferences and onDestroy unregisters receivers.
 */
package com.torletro.youcammakeup.camera;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torletro.beautycircle.CirclePreferences;
import com.torletro.beautycircle.utility.ShoppingCartWidget;
import com.torletro.clgpuimage.GPUImageFilterGroup;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.clgpuimage.CLMakeupLiveLeftRightFlipFilter;
import com.torletro.clgpuimage.GLVertexConstants;
import com.torletro.clgpuimage.GPUImage;
import com.torletro.clgpuimage.Rotation;
import com.google.common.base.Function;
import com.google.common.collect.Range;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.Runnables;
import com.torletro.youcammakeup.AppController;
import com.torletro.youcammakeup.Globals;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.clflurry.YMKLiveCamEvent;
import com.torletro.youcammakeup.clflurry.YMKLiveFpsEvent;
import com.torletro.youcammakeup.clflurry.YMKMakeupStayTimeEvent;
import com.torletro.youcammakeup.clflurry.YMKTryoutEvent;
import com.torletro.youcammakeup.kernelctrl.LiveDemoConfigHelper;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import makeup.filter.MakeupFilterFactory;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.LookDownloadTask;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.preference.ToolbarPreferences;
import com.torletro.youcammakeup.kernelctrl.sku.SkuStatus;
import com.torletro.youcammakeup.kernelctrl.sku.SkuStatusChecker;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.template.SkuTemplateUtils;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.unit.ActivityUnit;
import com.torletro.youcammakeup.unit.BusyIndicatorHandle;
import com.torletro.youcammakeup.unit.ExclusiveModeUnit;
import com.torletro.youcammakeup.unit.GpuInfoTable;
import com.torletro.youcammakeup.unit.event.EventUnit;
import com.torletro.youcammakeup.unit.event.shop.ShopEventHelper;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.utility.IntentExtras;
import com.torletro.youcammakeup.utility.LaunchUtils;
import com.torletro.youcammakeup.utility.StartupTaskManager;
import com.torletro.youcammakeup.activity.GpuBenchmarkActivity;
import com.torletro.youcammakeup.camera.panel.CameraBasePanel;
import com.torletro.youcammakeup.camera.panel.LooksPanel;
import com.torletro.youcammakeup.camera.panel.MakeupLookPanel;
import com.torletro.youcammakeup.camera.panel.OriginalLookEffect;
import com.torletro.youcammakeup.consultation.ConsultationLookHowToUnit;
import com.torletro.youcammakeup.consultation.ConsultationModeUnit;
import com.torletro.youcammakeup.widgetpool.panel.livemakeup.LiveMakeupPanel;
import com.torletro.youcammakeup.widgetpool.panel.livemakeup.LivePanelCache;
import com.renvivel.model.Model;
import com.pf.common.AppContext;
import com.pf.common.android.PackageUtils;
import com.pf.common.android.location.LocationUpdater;
import com.pf.common.debug.DebugTimer;
import futures.FutureChain;
import com.pf.common.concurrent.Futures2;
import com.pf.common.concurrent.ResultCallback;
import com.torletro.youcammakeup.utility.PermissionHelper;
import com.pf.common.rx.ErrorHandler;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ColorResolver;
import com.pf.common.utility.Log;
import com.pf.common.utility.Toasts;
import com.pf.common.utility.ViewGroupHelper;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.MakeupCameraCtrl;
import com.pf.makeupcam.camera.CameraFocusCtrl;
import com.pf.makeupcam.camera.CameraSessionHelper;
import com.pf.makeupcam.camera.FocusAreaView;
import com.pf.makeupcam.camera.GPUImageCameraView;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.makeupcam.utility.CameraUtility;
import com.pf.makeupcam.utility.LiveMakeupBenchmark;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.FunStickerTemplate;
import com.pf.ymk.template.TemplateConsts;
import com.pf.ymk.template.TemplateMetadata;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import w.InterceptableRelativeLayout;
import w.dialogs.AlertDialog;

import ycl.socket.msg.HostMessage;
import io.reactivex.internal.functions.Functions;

public class LiveCameraCtrl extends BaseCameraCtrl {
    /**
     * Generated once when the class is loaded, so every instance created in the same process
     * shares the same id.
     */
    public static final UUID sessionId = UUID.randomUUID();
    // Placeholder look used when the intent carries no look to load.
    private static final YMKPrimitiveData.Payload2 emptyLook = new YMKPrimitiveData.Payload2("empty", "", "", 1.0f, new TemplateMetadata(), new TemplateMetadata(), YMKPrimitiveData.SourceType.DEFAULT, false);
    private static boolean canShowLowFpsHint = true;
    /**
     * -1 means no level has been saved yet; restoreSavedLevel then derives a level from the
     * benchmark range, and setBenchmarkLevel overwrites this value on each call.
     */
    private static int savedBenchmarkLevel = -1;
    /**
     * Static and volatile: onFps reads it from the render listener while showPerformanceHint sets
     * it on the UI thread, and once set it blocks the hint for every later instance in the
     * process.
     */
    private static volatile boolean performanceHintShown;
    private final String tag = "LiveCameraCtrl";
    /**
     * The three mode values used by skuMode and lastSkuMode: none before any SKU state is
     * committed, look when a launch has no product guid, and product when it has one.
     */
    private final int skuModeNone = 0;
    private final int skuModeLook = 1;
    private final int skuModeProduct = 2;
    /**
     * Set by onResume and the screen-on broadcast, cleared by onPause and screen-off. It is atomic
     * because startCameraIfReady reads it on the camera executor.
     */
    private final AtomicBoolean isForeground = new AtomicBoolean(false);
    /**
     * Tracks only the activity resume state, unlike isForeground, which the screen-off broadcast
     * also clears while the activity stays resumed.
     */
    private final AtomicBoolean isResumed = new AtomicBoolean(false);
    /**
     * True once a usable surface is known. onResume, surfaceCreated and screen-on set it; onPause
     * and surfaceDestroyed clear it, and startCameraIfReady refuses to open the camera without it.
     */
    private final AtomicBoolean surfaceReady = new AtomicBoolean(false);
    /**
     * Holds the busy indicator opened in bindChromeViews. It is closed when the first preview
     * frame is revealed, or in onDestroy if that never happens.
     */
    private final BusyIndicatorHandle.BusyIndicatorSlot readyLatch = new BusyIndicatorHandle.BusyIndicatorSlot();
    /**
     * Holds the blocking unit shown while a launch look loads; openLookLoader fills it and the
     * chain's doFinally closes it on success, error or disposal.
     */
    private final BusyIndicatorHandle.BusyIndicatorSlot lookUnitHolder = new BusyIndicatorHandle.BusyIndicatorSlot();
    /**
     * Key order must match the value array built in saveSessionPrefs, which writes pairs by index.
     */
    private final String[] prefKeys;
    /**
     * Returns true for every event, so touches on the category container are consumed there and
     * never reach the views behind it.
     */
    private final View.OnTouchListener touchBlocker;
    /**
     * Attached to the camera view on the first preview frame and detached in stopCamera, so FPS
     * samples only arrive while a camera session is running.
     */
    private final GLVertexConstants.FpsListener renderFrameListener;
    /**
     * Emits after a frame is drawn, starting from the second frame; subscribePreviewReady combines
     * it with the layout signal to decide when to reveal the preview.
     */
    private final PublishSubject<Object> previewFrameSubject;
    /**
     * Emits once per layoutCameraArea call, when the camera view finishes its next layout.
     */
    private final PublishSubject<Object> layoutChangeSubject;
    private final MakeupCameraCtrl effectCtrl;
    private final GPUImageCameraView cameraView;
    private final AppController appController;
    private final CameraCtrl.Navigator navigator;
    private final Runnable onStartRunnable;
    /**
     * Funnels start, stop and preview-start work onto the camera executor so the camera field is
     * only opened and released there.
     */
    private final CameraTaskRunner cameraTaskRunner;
    private final LocationUpdater locationHelper;
    private final LiveCategoryCtrl categoryCtrl;
    /**
     * Runs on the main looper. Posted runnables run as usual, while messages sent through
     * obtainMessage go to BenchmarkMessageHandler and are routed by their what code.
     */
    private final Handler uiHandler;
    /**
     * Returned by the SKU chain when there are no guids to query, so the later stages receive an
     * empty list instead of running a status query.
     */
    private final List<SkuStatus<String>> emptySkus = new ArrayList<>();
    /**
     * Averages the first five rendered FPS values of a camera session and reports them once.
     */
    private final FrameAverager fpsSampler = new FrameAverager(5);
    final FragmentActivity activity;
    FocusAreaView focusAreaView;
    /**
     * Read from the launch intent in onCreate. handleSkuIntent does nothing unless this is set,
     * which also gates broadcast-driven SKU changes.
     */
    boolean isSkuLaunch;
    boolean isFromCameraApp;
    /**
     * Set by the filter group whenever its output size changes; true only when both dimensions are
     * positive.
     */
    boolean hasOutputSize;
    /**
     * The mode committed by the previous SKU launch; showSwitchToast and the look branch compare
     * against it to pick a toast.
     */
    private int lastSkuMode = 0;
    private View rootView;
    private View cameraArea;
    private BroadcastReceiver screenReceiver;
    private int defaultIndex = -1;
    private int cameraId;
    private Camera camera;
    private CameraZoomView cameraZoomView;
    private CameraSessionHelper sessionHelper;
    /**
     * FLOATING_WINDOW makes layoutCameraArea use the scaled preview height as the available height
     * instead of the category container's top.
     */
    private UIMode uiMode = UIMode.FULL_SCREEN;
    private int cameraPanelContainerId;
    private LiveMakeupPanel currentPanel;
    private View panelContainer;
    /**
     * Starts null; animatePanel compares the requested status against it to choose between a plain
     * visibility change and an animation.
     */
    private PanelDisplayStatus panelDisplayStatus;
    private boolean wideAspectRatio;
    private View shoppingCartContainer;
    private TextView shopCartCountView;
    private ShoppingCartWidget shoppingCartWidget;
    private LiveCategoryCtrl.TabCategory tabCategory = LiveCategoryCtrl.TabCategory.LOOKS;
    private LiveCategoryCtrl.LiveCategory currentCategory;
    private Display display;
    private CameraFocusCtrl cameraController;
    private View categoryContainer;
    /**
     * Set by configurePreviewSize on each camera start and read by onFps to decide whether the
     * low-FPS hint may show.
     */
    private boolean lowResPreview;
    private BroadcastReceiver skuReceiver;
    private boolean skipNextResume;
    /**
     * Holds a Surface rotation constant taken from the current brand in onResume; applyOrientation
     * turns it into degrees for the zoom view.
     */
    private int orientation = 0;
    /**
     * Taken from preferences when the object is built; startCameraIfReady writes it back and then
     * replaces it with the facing of the camera it actually opened.
     */
    private boolean isBackCamera = PreferenceHelper.isCameraSettingCameraFacingBack();
    private boolean mirrored = PreferenceHelper.isLiveMirror();
    private boolean quickLaunchEnabled = QuickLaunchPreferenceHelper.isCameraGpsEnabled();
    /**
     * Loaded from preferences in onCreate, grown in place during SKU handling, and written back in
     * onStop. Both must be non-null before any SKU intent is processed.
     */
    private List<String> favoriteSkuGuids;
    private List<String> historySkuGuids;
    private String historySkuInfo;
    private String skuItemGuid;
    private String skuType;
    private String lookGuid;
    private String lookDownloadUrl;
    /**
     * Decided per SKU intent from whether a product guid is present, and compared with lastSkuMode
     * to choose the switch toast.
     */
    private int skuMode;
    /**
     * Snapshot written by commitSkuState; showSwitchToast compares the next launch's guid and
     * pattern against these values.
     */
    private String lastAppliedSkuGuid;
    private String lastAppliedPatternGuid;
    private TextView tryLookMessageView;
    private TextView tryLookNameView;
    /**
     * Starts disposed so the first dispose call in handleSkuIntent is harmless.
     */
    private Disposable sourceSubscription = Disposables.disposed();
    private String skuGuid;
    private String patternGuid;
    private String skuSubPalette;
    /**
     * Set once a SKU intent has been handled so onResume does not restart the load on every
     * resume.
     */
    private AtomicBoolean skuHandled = new AtomicBoolean(false);
    /**
     * Filled by configurePreviewSize on each camera start; startCameraIfReady reads its size
     * afterwards for the frame callback and layout.
     */
    private LiveMakeupBenchmark.PreviewResult previewBenchmark;
    /**
     * Volatile because setCameraAllowed may run on any thread while startCameraIfReady reads it on
     * the camera executor.
     */
    private volatile boolean cameraAllowed = true;
    /**
     * Incremented before a look effect is built and decremented when its chain completes; it only
     * drives a log when it goes negative.
     */
    private int applyingEffectCount;
    /**
     * The pending preview-reveal subscription; onPause disposes it so a reveal does not fire after
     * pausing.
     */
    private Disposable previewDisposable = Disposables.disposed();
    /**
     * PHOTO by default; it decides the target FPS used for preview sizing and whether the look
     * panel runs in photo mode.
     */
    private PreviewType previewType = PreviewType.PHOTO;
    /**
     * Runs once on the thread pool after the next successful camera start, then is reset to a
     * no-op.
     */
    private Runnable pendingStart = Runnables.doNothing();

    public LiveCameraCtrl(FragmentActivity activity, AppController appController, View rootView, GPUImageCameraView cameraView, CameraCtrl.Navigator ctrlHost) {
        // The keys are stored in the same order as the fields written by saveSessionPrefs; adding
        // a key means adding its value at the same index there.
        prefKeys = new String[]{
                "PREF_SKU_GUID",
                "PREF_SKU_PATTERN_GUID",
                "PREF_SKU_TYPE",
                "PREF_SKU_ITEM_GUID",
                "PREF_HISTORY_SKU_INFO",
                "PREF_LOOK_GUID",
                "PREF_LOOK_DOWNLOAD_URL",
        };
        touchBlocker = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        };
        // The listener is created eagerly, but it receives nothing until the first preview frame
        // attaches it to the camera view.
        renderFrameListener = new GLVertexConstants.FpsListener() {
            // Decided once when the listener is built, from the debug mode or the FPS-log flag of
            // the demo config.
            private final boolean logFps = TestConfigHelper.getInstance().isDebugMode() || LiveDemoConfigHelper.getInstance().isFpsLogEnabled();
            private final PublishSubject<Float> fpsSubject = PublishSubject.create();
            private final Disposable fpsSubscription;

            {
                // With FPS logging on, values are forwarded to the debug display no more than
                // about every 500 ms.
                fpsSubscription = fpsSubject.throttleLast(500L, TimeUnit.MILLISECONDS)
                        .subscribe(LiveCameraCtrl.this::postFps, ErrorHandler.DEFAULT);
            }

            @Override
            public void onFps(float fps) {
                if (logFps) {
                    fpsSubject.onNext(fps);
                }
                // Every FPS value feeds the averager, whether or not logging is on; the averager
                // itself stops accepting values after its fifth sample.
                fpsSampler.addSample(fps);
                // canShowLowFpsHint is static and cleared before posting, so the hint is attempted
                // at most once per process.
                if (fps < 10.0F && lowResPreview && !performanceHintShown && canShowLowFpsHint) {
                    // The first time FPS drops below 10 at a low preview resolution, show the performance hint.
                    canShowLowFpsHint = false;
                    // The hint shows a dialog, so the call is moved to the UI thread; force is
                    // passed so the stored benchmark status does not block it.
                    Globals.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPerformanceHint(true);
                        }
                    });
                }
            }
        };
        previewFrameSubject = PublishSubject.create();
        layoutChangeSubject = PublishSubject.create();
        // Handed to EventUnit.handleStart in onStart. It opens the look panel only when the
        // activity is still usable, the current panel is a look panel and auto open is enabled.
        onStartRunnable = new Runnable() {
            @Override
            public void run() {
                if (AccessChecker.forActivity(LiveCameraCtrl.this.activity).pass() &&
                        currentPanel instanceof MakeupLookPanel &&
                        ToolbarPreferences.getInstance().isAutoOpenEnabled()
                        ) {
                    ((MakeupLookPanel) currentPanel).openFromEvent();
                }
            }
        };

        this.activity = activity;
        this.appController = appController;
        this.rootView = rootView;
        this.cameraView = cameraView;
        navigator = ctrlHost;
        cameraPanelContainerId = R.id.cameraPanelContainer;
        // rootView must already be assigned, because BenchmarkMessageHandler looks up its debug
        // text views through findView while it is constructed.
        uiHandler = new Handler(Looper.getMainLooper(), new BenchmarkMessageHandler());
        locationHelper = new LocationUpdater(activity, null);
        // The category container is looked up before LiveCategoryCtrl is created, since the
        // category controller is built on that view.
        categoryContainer = findView(R.id.liveCameraCategoryContainer);
        categoryCtrl = new LiveCategoryCtrl(categoryContainer, this, activity);
        cameraTaskRunner = new CameraTaskRunner(this);
        // Every submit that names a panel class gets a PanelRefreshCallback, and each task simply
        // applies the effect on the executor and returns the same applier.
        effectCtrl = new MakeupCameraCtrl(cameraView, MakeupFilterFactory.createLiveFilter(), GPUImage.ScaleType.CENTER_INSIDE_CAMERA_YUV_BUFFER, activity.getSupportFragmentManager()) {
            @Override
            public ListenableFuture<ApplyEffectCtrl.Applier> submit(Class<?> panelClass, ApplyEffectCtrl.Applier effect) {
                return Futures2.addCallback(super.submit(panelClass, effect), new PanelRefreshCallback(panelClass));
            }

            @Override
            public Callable<ApplyEffectCtrl.Applier> createTask(final ApplyEffectCtrl.Applier effect) {
                return new Callable<ApplyEffectCtrl.Applier>() {
                    @Override
                    public ApplyEffectCtrl.Applier call() throws Exception {
                        effect.apply();
                        return effect;
                    }
                };
            }
        };

        // The live controller's debug mode follows the test config.
        effectCtrl.getLiveCtrl().setDebugMode(TestConfigHelper.getInstance().isDebugMode());
        // A face tracking mode from the test config wins when it is not -1; otherwise brands with
        // legacy face tracking get mode 0 and all others keep the controller's default.
        if (TestConfigHelper.getInstance().getFaceTrackingMode() != -1) {
            effectCtrl.getLiveCtrl().setFaceTrackingMode(TestConfigHelper.getInstance().getFaceTrackingMode());
        } else {
            if (ConsultationModeUnit.getCurrentBrand().isLegacyFaceTracking()) {
                effectCtrl.getLiveCtrl().setFaceTrackingMode(0);
            }
        }

        // A missing face model config passes null to the live controller.
        TestConfigHelper.FaceModelConfig config = TestConfigHelper.getInstance().getFaceModelConfig();
        effectCtrl.getLiveCtrl().setFaceModelConfig(config != null ? config.toLiveConfig() : null);
    }

    <V extends View> V findView(int id) {
        // The generic return lets callers assign without a cast; a mismatch between the id and the
        // target type fails with ClassCastException where the result is assigned.
        return rootView.findViewById(id);
    }

    private void exitLiveCamera() {
        // The stay-time event is sent before navigating, and navigation only happens when a
        // navigator was supplied.
        new YMKMakeupStayTimeEvent(YMKMakeupStayTimeEvent.Button.BACK).send();
        if (navigator != null) {
            navigator.goBackAndFinish();
        }
    }

    /**
     * Order matters: sessionHelper must exist before bindViews creates the focus controller, the
     * filter must be set before face effects are submitted, and the quick-launch lists must be
     * loaded before any SKU intent is handled.
     */
    @Override
    public void onCreate() {
        Log.e("LiveCameraCtrl", "Create");
        // Kept for later rotation and size lookups during camera start and frame cropping.
        display = activity.getWindowManager().getDefaultDisplay();
        LaunchUtils.prepare();
        // Startup tasks are skipped while consultation mode is active.
        if (!QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()) {
            StartupTaskManager.getInstance().start();
        }
        // Created before bindViews, which passes it to the CameraFocusCtrl it builds.
        sessionHelper = new CameraSessionHelper(activity);

        Intent intent = activity.getIntent();
        // Both flags come from the launch intent and later decide the expected frame aspect in
        // PreviewFrameCallback.
        isFromCameraApp = CameraCtrl.isFromCamera(intent);
        isSkuLaunch = CameraCtrl.isSkuLaunch(intent);

        bindViews();
        setupCameraView();
        registerScreenReceiver();
        refreshQuickLaunch();
        CameraUtility.prepare(activity);

        Log.d("LiveCameraCtrl", "setIntentFromCamera to false");
        // Clears the shared intent flags, the SKU list and the cached panel data, so values left
        // from earlier use are not read by this screen.
        StatusManager.getInstance().setIntentFromCamera(false);
        StatusManager.getInstance().setIntentFromLauncher(false);
        StatusManager.getInstance().setSkuGuids(Collections.emptyList());
        LivePanelCache.clear();

        // The filter group must be on the camera view before applyFaceEffectPrefs submits effects
        // to the live filter.
        setupCameraFilter();
        applyFaceEffectPrefs();
        // cameraController only exists after bindViews, which ran above.
        getEffectCtrl().getLiveCtrl().setFocusCtrl(cameraController);
        getEffectCtrl().getLiveCtrl().setFeatureFlags(false, false, false, false);

        bindChromeViews();

        // The SKU receiver is registered only while the camera is allowed; onDestroy unregisters
        // it only when it is non-null.
        if (isCameraAllowed()) {
            registerSkuReceiver();
        }
        // addQuickLaunchSku and addHistorySkus append to these lists, so they must be loaded
        // before the first SKU intent reaches handleSkuIntent in onResume.
        loadQuickLaunchSkus();
        // bindViews already opened a category, but the container stays hidden until onNewIntent or
        // enterPanelFromIntent makes it visible.
        panelContainer.setVisibility(View.GONE);
    }

    private void bindViews() {
        cameraArea = findView(R.id.CameraArea);
        focusAreaView = (FocusAreaView) findView(R.id.focusAreaView);
        cameraZoomView = (CameraZoomView) findView(R.id.cameraZoomView);
        shoppingCartContainer = findView(R.id.shoppingCartContainer);
        shopCartCountView = (TextView) findView(R.id.shopCartCount);
        // Tab clicks go through onTabSelected, which also sends events; category clicks open the
        // panel directly.
        categoryCtrl.setListener(new LiveCategoryCtrl.CategorySelectionListener() {
            @Override
            public void onTabSelected(LiveCategoryCtrl.TabCategory tab) {
                LiveCameraCtrl.this.onTabSelected(tab);
            }

            @Override
            public void onCategorySelected(LiveCategoryCtrl.LiveCategory category) {
                showCategory(category, null);
            }
        });
        panelContainer = findView(R.id.cameraPanelContainer);
        // The focus controller needs the session helper and focus view bound above; its camera is
        // set later on each start.
        cameraController = new CameraFocusCtrl(sessionHelper, focusAreaView);

        // Without extras the mode stays UNDEFINED and the guid empty, and fromMode picks the
        // category from those defaults.
        Bundle bundle = activity.getIntent().getExtras();
        String type = "", skuGuid = "";
        BeautyMode mode = BeautyMode.UNDEFINED;
        if (bundle != null) {
            type = bundle.getString("SkuType", "");
            skuGuid = bundle.getString("SkuGuid", "");
            mode = BeautyMode.valueOfDeepLinkType(type);
        }
        // Both shared values are reset before the first category opens.
        ShopEventHelper.setSourceType("");
        ConsultationLookHowToUnit.setLookGuid("");
        // The same category is computed twice, once to open its panel and once to highlight it in
        // the category bar.
        showCategory(LiveCategoryCtrl.LiveCategory.fromMode(mode, activity.getIntent(),
                IntentExtras.getString(activity, "subType", ""), skuGuid),
                null);
        categoryCtrl.selectCategory(LiveCategoryCtrl.LiveCategory.fromMode(mode, activity.getIntent(),
                IntentExtras.getString(activity, "subType", ""), skuGuid));

        // The debug container holds the text views that BenchmarkMessageHandler fills.
        if (TestConfigHelper.getInstance().isDebugMode()) {
            findView(R.id.debugInfoContainer).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Blocks the calling thread on join until the default look is available, then builds its
     * effect asynchronously.
     */
    public void applyDefaultLook() {
        final YMKPrimitiveData.Payload2 defaultData = (YMKPrimitiveData.Payload2) PanelDataCenter.getLook("default_original_looks").join();
        Futures2.addCallback(MakeupLookPanel.buildLookEffect(getEffectCtrl().getEffectFactory(), defaultData), new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                onLookEffectReady((ApplyEffectCtrl.Applier) result);
            }

            public void onLookEffectReady(final ApplyEffectCtrl.Applier lookEffect) {
                // The original-look base effect is listed first, so it runs before the look's own
                // effect inside the composite.
                ApplyEffectCtrl.Applier baseEffect = OriginalLookEffect.create(getEffectCtrl().getLiveCtrl().getLiveFilter());
                // getLook is overridden so the composite reports the look of its second part
                // instead of its own.
                effectCtrl.submit(new ApplyEffectCtrl.CompositeEffect(Arrays.asList(baseEffect, lookEffect)) {
                    @Override
                    public YMKPrimitiveData.Payload2 getLook() {
                        return lookEffect.getLook();
                    }
                });
            }

            // A failure leaves the current effects as they are.
            @Override
            public void onFailure(Throwable error) {
            }
        });
    }

    /**
     * Effects and looks just open their category; the makeup tab also forces the panel open and
     * hides beautify and capture controls.
     */
    private void onTabSelected(LiveCategoryCtrl.TabCategory tab) {
        switch (tab) {
            case EFFECTS:
                new YMKLiveCamEvent(YMKLiveCamEvent.Operation.EFFECT, getEventMode(), getTabCategory()).send();
                showCategory(LiveCategoryCtrl.LiveCategory.EFFECTS, null);
                break;

            case LOOKS:
                new YMKLiveCamEvent(YMKLiveCamEvent.Operation.LOOKS, getEventMode(), getTabCategory()).send();
                showCategory(LiveCategoryCtrl.LiveCategory.LOOKS, null);
                break;

            case MAKEUP:
                // Reaching the makeup tab while the recorded tab is NONE is only logged with a
                // stack trace; handling continues.
                if (LiveCategoryCtrl.TabCategory.NONE == getTabCategory()) {
                    Log.w("LiveCameraCtrl", "getTabCategory() is NONE", new IllegalStateException());
                }
                new YMKLiveCamEvent(YMKLiveCamEvent.Operation.MAKEUP, getEventMode(), getTabCategory()).send();
                selectCategory(categoryCtrl.getMakeupCategory());
                // Because the status is set to OPEN first, animatePanel sees an unchanged status
                // and only makes the panel visible, without the slide animation.
                panelDisplayStatus = PanelDisplayStatus.OPEN;
                animatePanel(panelDisplayStatus);
                setBeautifyEnabled(false);
                setCaptureButtonVisible(false);
                break;

            default:
                break;
        }
        // Assigned after the switch, so the events sent above report the tab that was active
        // before this selection.
        tabCategory = tab;
    }

    /**
     * args reach the panel as its saved bundle; null is passed when no reload flag is needed.
     */
    private void showCategory(LiveCategoryCtrl.LiveCategory category, Bundle args) {
        // Reselecting the open category only passes the new arguments to the panel.
        if (category.getTabCategory() == tabCategory && category == currentCategory) {
            currentPanel.setSavedBundle(args);
            return;
        }
        currentCategory = category;
        // The false argument is passed through to the category controller when it looks up or
        // creates the panel.
        final LiveMakeupPanel panel = categoryCtrl.getPanel(currentCategory, false);
        panel.setSavedBundle(args);

        // Closing a base panel clears touch interception and goes back to the makeup tab through
        // resetCategory.
        if (panel instanceof CameraBasePanel) {
            ((CameraBasePanel) panel).setCloseAction(new Runnable() {
                @Override
                public void run() {
                    clearOverlay();
                    resetCategory();
                }
            });
        }
        // Interception is switched on before the panel is shown, so touches go to the overlay from
        // the start.
        updateOverlay();
        showPanel(panel);
        // Set to OPEN before animatePanel, so the call only changes visibility. setPanelVisible
        // looks at the fragment already in the container, which can still be the previous panel
        // because showPanel posts its replace.
        panelDisplayStatus = PanelDisplayStatus.OPEN;
        animatePanel(panelDisplayStatus);

        // Only eye shadow gets this extra invalidate, 550 ms after switching; the null check
        // guards a container that has gone.
        if (currentCategory == LiveCategoryCtrl.LiveCategory.EYE_SHADOW) {
            // Redraw the panel container shortly after switching to eye shadow.
            Globals.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (panelContainer != null) {
                        panelContainer.invalidate();
                    }
                }
            }, 550L);
        }
    }

    /**
     * NONE only records the state. Requesting the current state toggles visibility without
     * animating. In demo mode an open panel is not made visible again.
     */
    private void animatePanel(PanelDisplayStatus status) {
        if (status == PanelDisplayStatus.NONE) {
            panelDisplayStatus = PanelDisplayStatus.NONE;
            return;
        }
        if (panelDisplayStatus == status) {
            switch (status) {
                case OPEN:
                    if (!LiveDemoConfigHelper.getInstance().isDemoMode()) {
                        setPanelVisible(true);
                    }
                    break;
                default:
                    setPanelVisible(false);
            }
            return;
        }
        // Each animated call loads a new animator from resources, so listeners never accumulate on
        // a shared instance.
        AnimatorListenerAdapter listener;
        Animator animator;
        switch (status) {
            case OPEN:
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The listener removes itself and requests a layout of the container once
                        // the slide ends.
                        animation.removeListener(this);
                        panelContainer.requestLayout();
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }
                };

                // The panel is made visible before the slide-in starts so the animation is seen.
                setPanelVisible(true);
                panelDisplayStatus = PanelDisplayStatus.OPEN;
                animator = AnimatorInflater.loadAnimator(activity, R.animator.panel_slide_fade_in_top);
                animator.addListener(listener);
                break;
            default:
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animation.removeListener(this);
                        panelContainer.requestLayout();
                        // On close the panel is hidden only after the slide-out ends, so the
                        // animation stays visible until then.
                        setPanelVisible(false);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }
                };
                // The status is recorded as CLOSE before the animation starts, so a repeated close
                // request takes the same-status branch.
                panelDisplayStatus = PanelDisplayStatus.CLOSE;
                animator = AnimatorInflater.loadAnimator(activity, R.animator.panel_slide_fade_out_bottom);
                animator.addListener(listener);
                break;
        }
        // With no panel view the animator is never started, although the status field has already
        // changed above.
        final View panelView = getPanelView();
        if (panelView != null) {
            animator.setTarget(panelView);
            animator.start();
        }
    }

    /**
     * Looks up the fragment in the panel container rather than using currentPanel; returns null
     * when the container is empty or the panel has no content view yet.
     */
    private View getPanelView() {
        final LiveMakeupPanel panel = (LiveMakeupPanel) activity.getSupportFragmentManager().findFragmentById(cameraPanelContainerId);
        final View panelView = panel != null ? panel.getContentView() : null;
        return panelView;
    }

    /**
     * Both the panel view and its container change together, and only when a panel view exists;
     * INVISIBLE keeps their layout space.
     */
    private void setPanelVisible(boolean visible) {
        final View panelView = getPanelView();
        if (panelView != null) {
            panelView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            panelContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Does nothing when the activity is gone or the panel is already current. The fragment is
     * replaced with state loss allowed and no animation.
     */
    private void showPanel(final LiveMakeupPanel panel) {
        if (!AccessChecker.forActivity(activity).pass() ||
                this.currentPanel == panel) {
            return;
        }
        // currentPanel changes at once, while the fragment replace runs only after two posts, so
        // code in between sees the new panel before it is attached.
        currentPanel = panel;
        // The tryout state is reset on every panel switch.
        YMKTryoutEvent.setTryoutState(false, false);
        final Runnable showRunnable = new Runnable() {
            @Override
            public void run() {
                // The photo or video mode is set on the panel before its fragment is attached.
                applyPreviewType();
                Globals.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the replace if the activity is gone or the panel is already added,
                        // because the work was posted twice.
                        if (!AccessChecker.forActivity(activity).pass() || panel.isAdded()) {
                            return;
                        }
                        final FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                        transaction.replace(cameraPanelContainerId, panel);
                        transaction.setCustomAnimations(0, 0, 0, 0);
                        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                        // commitAllowingStateLoss does not throw when the activity has already
                        // saved its state.
                        transaction.commitAllowingStateLoss();
                    }
                });
            }
        };
        appController.post(showRunnable);
    }

    /**
     * Only a MakeupLookPanel has a photo mode; PHOTO sets it to true, VIDEO and RANDOM_MAKEUP to
     * false.
     */
    private void applyPreviewType() {
        if (!(currentPanel instanceof MakeupLookPanel)) {
            return;
        }
        ((MakeupLookPanel) currentPanel).setPhotoMode(previewType.isPhoto());
    }

    /**
     * This only switches interception on. A category that needs none leaves an earlier setting in
     * place until clearOverlay runs from a close action.
     */
    private void updateOverlay() {
        if (needsTouchIntercept(currentCategory)) {
            setTouchIntercepted(true);
        }
    }

    private void clearOverlay() {
        setTouchIntercepted(false);
    }

    /**
     * The action visits the views ViewGroupHelper gathers from rootView and the category
     * container, and changes only InterceptableRelativeLayout instances among them.
     */
    private void setTouchIntercepted(final boolean intercepted) {
        ViewGroupHelper.ViewAction viewSetter = new ViewGroupHelper.ViewAction() {
            @Override
            public void perform(View view) {
                if (view instanceof InterceptableRelativeLayout) {
                    ((InterceptableRelativeLayout) view).setIntercepted(intercepted);
                }
            }
        };
        ViewGroupHelper.fromView(rootView, categoryContainer).applyActions(viewSetter);
    }

    /**
     * Touch is intercepted for makeup categories outside consultation mode. Effects and looks
     * never intercept touch.
     */
    private static boolean needsTouchIntercept(LiveCategoryCtrl.LiveCategory category) {
        // NONE also counts as needing interception here, because only EFFECTS and LOOKS are
        // excluded.
        return !QuickLaunchPreferenceHelper.ConsultationPreference.isActivated() &&
                category != LiveCategoryCtrl.LiveCategory.EFFECTS &&
                category != LiveCategoryCtrl.LiveCategory.LOOKS;
    }

    /**
     * currentCategory is set to NONE first so the makeup category is not taken for the open one
     * and skipped by showCategory's early return.
     */
    private void resetCategory() {
        currentCategory = LiveCategoryCtrl.LiveCategory.NONE;
        onTabSelected(LiveCategoryCtrl.TabCategory.MAKEUP);
    }

    @Override
    public void onStart() {
        Log.e("LiveCameraCtrl", "Start");
        // The event unit decides from the launch intent whether onStartRunnable runs.
        EventUnit.handleStart(activity.getIntent(), this.onStartRunnable);
    }

    /**
     * The lists are used as returned and grown in place by the SKU chain, then handed back to the
     * preference helper in onStop.
     */
    private void loadQuickLaunchSkus() {
        favoriteSkuGuids = QuickLaunchPreferenceHelper.getFavoriteSkus();
        historySkuGuids = QuickLaunchPreferenceHelper.getHistorySkus();
    }

    @Override
    public void onResume() {
        Log.e("LiveCameraCtrl", "Resume");
        // Skips exactly one resume when the flag is set, leaving the camera untouched.
        if (skipNextResume) {
            skipNextResume = false;
            return;
        }

        // The focus flag is reset so a stale auto-focus state cannot hold the back key after
        // resuming.
        LiveMakeupCtrl.setFocusMoving(false);
        isForeground.set(true);
        isResumed.set(true);

        // Rendering is unpaused before the camera start is queued, so the first frames are
        // processed.
        LiveMakeupCtrl.setPaused(false);
        // If the surface is not ready, toggling visibility forces the surface to be recreated, and
        // surfaceCreated then starts the camera.
        Surface surface = cameraView.getHolder().getSurface();
        // Either a flag from an earlier surface callback or a currently valid surface is enough;
        // the flag is set so startCameraIfReady accepts it.
        if (surfaceReady.get() || surface != null && surface.isValid()) {
            surfaceReady.set(true);
            cameraTaskRunner.startCamera();
        } else {
            // The preview is made transparent so the surface can be recreated without showing
            // stale frames.
            setPreviewAlpha(false);
            cameraView.setVisibility(View.INVISIBLE);
            cameraView.setVisibility(View.VISIBLE);
        }
        // Location updates start only when the quick-launch GPS preference was enabled at
        // creation.
        if (quickLaunchEnabled) {
            locationHelper.setEnabled(true);
        }

        // The brand's orientation is re-read on every resume, so a brand change takes effect on
        // the next resume.
        orientation = ConsultationModeUnit.getCurrentBrand().getOrientation();
        applyOrientation(orientation);

        // The SKU intent is handled at most once per launch here; later SKU changes arrive through
        // the broadcast receiver.
        if (!skuHandled.get() && isCameraAllowed()) {
            handleSkuIntent(activity.getIntent());
        }
        // The try-look banner is shown only for SKU launches in look mode.
        setTryLookVisibility(isSkuLaunch && skuMode == skuModeLook ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPause() {
        Log.e("LiveCameraCtrl", "Pause");
        locationHelper.setEnabled(false);
        // The stop runs on the camera executor; startCameraIfReady rechecks the flags cleared
        // below, so a start still waiting there does nothing once they are cleared.
        cameraTaskRunner.stopCamera();
        isForeground.set(false);
        isResumed.set(false);
        // Cleared so the next onResume must see a valid surface or wait for surfaceCreated before
        // starting the camera.
        surfaceReady.set(false);
        cameraZoomView.setCamera(null);
        setPreviewAlpha(false);
        // Rendering and the static paused flag are stopped together so no frames are processed
        // while paused.
        getEffectCtrl().getLiveCtrl().pauseRendering();
        LiveMakeupCtrl.setPaused(true);
        // Cancels a pending preview reveal, so the busy indicator and the panel notification are
        // not triggered after pausing.
        previewDisposable.dispose();
    }

    /**
     * Does nothing unless this is a SKU launch. It marks the intent handled so onResume does not
     * reload it, and it cancels any earlier load.
     */
    void handleSkuIntent(Intent intent) {
        if (!isSkuLaunch) {
            return;
        }
        skuHandled.set(true);
        sourceSubscription.dispose();
        // The intent may be the launch intent or a broadcast intent, so every field is reassigned
        // and missing extras become null.
        skuGuid = intent.getStringExtra("extra_sku_guid");
        patternGuid = intent.getStringExtra("extra_sku_pattern_guid");
        skuType = intent.getStringExtra("extra_sku_type");
        skuItemGuid = intent.getStringExtra("extra_sku_item_guid");
        // A product guid means product mode. Without one, the launch is treated as a look.
        skuMode = !TextUtils.isEmpty(skuGuid) ? skuModeProduct : skuModeLook;
        skuSubPalette = intent.getStringExtra("extra_sku_sub_palette");

        // Guids from the history info come first, followed by the launched SKU when it is new.
        final ArrayList<String> skuList = new ArrayList<>();
        historySkuInfo = intent.getStringExtra("extra_history_sku_list");
        // A missing history string leaves info null, which later makes applyHistoryAsync return
        // without applying anything.
        final HostMessage.Info info = historySkuInfo != null ? Model.parse(HostMessage.Info.class, historySkuInfo) : null;
        if (info != null && info.makeups != null) {
            for (HostMessage.Makeup makeup : info.makeups) {
                skuList.add(makeup.skuGuid);
            }
        }
        // The launched SKU is added to the history list only if it is not already there, so it is
        // queried once.
        if (skuGuid != null && !skuList.contains(skuGuid)) {
            skuList.add(skuGuid);
        }
        // The look is loaded with a blocking unit open for the duration. Looks are fetched off the
        // main thread. The SKU status query runs only for a non-empty list, and the panel is
        // triggered on both success and error.
        sourceSubscription = createLookLoadTask(intent)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable source) throws Exception {
                        // Opens the blocking unit when the chain is subscribed, before any look
                        // work starts.
                        openLookLoader();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs on success, error or disposal, so the blocking unit is always
                        // released when the chain ends.
                        lookUnitHolder.close();
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new io.reactivex.functions.Function<String, SingleSource<YMKPrimitiveData.Payload2>>() {
                    @Override
                    public SingleSource<YMKPrimitiveData.Payload2> apply(String guid) throws Exception {
                        // "empty" is the sentinel from createLookLoadTask for an intent with
                        // neither a look guid nor a URL.
                        if (!"empty".equals(guid)) {
                            return Single.fromCallable(() -> PanelDataCenter.getLook(guid));
                        } else {
                            return Single.just(emptyLook);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new io.reactivex.functions.Function<YMKPrimitiveData.Payload2, SingleSource<List<SkuStatus<String>>>>() {
                    @Override
                    public SingleSource<List<SkuStatus<String>>> apply(YMKPrimitiveData.Payload2 look) throws Exception {
                        // A real look is recorded, loaded and, in look mode, shown in the banner;
                        // in look mode the SKU state is committed here, while product mode commits
                        // in triggerPanel.
                        if (!"empty".equals(look.getGuid())) {
                            addQuickLaunchSku(look.getGuid());
                            loadLookWithPopup(look, skuMode == skuModeLook);
                            if (skuMode == skuModeLook) {
                                if (lastSkuMode == skuModeProduct) {
                                    Toasts.showText(ColorResolver.getString(R.string.camera_live_switch_product_to_look));
                                }

                                commitSkuState();
                            }
                        } else {
                            // For the empty sentinel the cached panel data is cleared and the
                            // banner hidden, and the SKU query still runs.
                            LivePanelCache.clear();
                            setTryLookVisibility(View.GONE);
                        }
                        if (CollectionUtils.isCollectionEmpty(skuList)) {
                            return Single.just(emptySkus);
                        }
                        // The status query emits one entry per guid, collected into a single list.
                        return SkuStatusChecker.getInstance().query(skuList).toList();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new io.reactivex.functions.Function<List<SkuStatus<String>>, SingleSource<List<SkuStatus<String>>>>() {
                    @Override
                    public SingleSource<List<SkuStatus<String>>> apply(final List<SkuStatus<String>> skusEnable) throws Exception {
                        // Every queried guid goes into history, while only enabled ones are later
                        // applied on the effect executor.
                        addHistorySkus(skusEnable);
                        applyHistoryAsync(info, skusEnable);
                        return Single.just(skusEnable);
                    }
                })
                .subscribe(new Consumer<List<SkuStatus<String>>>() {
                    @Override
                    public void accept(List<SkuStatus<String>> strings) throws Exception {
                        // Both success and error end in triggerPanel, so the panel opens even when
                        // the look or the status query failed.
                        onSkuLoaded(strings);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onLoadError(throwable);
                    }
                });
    }

    /**
     * The list is not used here; it was already recorded and applied upstream.
     */
    private void onSkuLoaded(List<SkuStatus<String>> skusEnable) throws Exception {
        triggerPanel();
    }

    private void onLoadError(Throwable error) throws Exception {
        Log.d("LiveCameraCtrl", "error:" + error.getMessage());
        triggerPanel();
    }

    /**
     * Rebuilds the activity intent from the SKU fields and opens the matching panel, then commits
     * the state for product launches.
     */
    private void triggerPanel() {
        Log.d("LiveCameraCtrl", "triggerPanel() skuType:" + skuType + ", skuGuid:" + skuGuid + ", skuItemGuid:" + skuItemGuid + "skuPatternGuid:" + patternGuid + ", SkuSubPalette:" + skuSubPalette);

        // Replaces the activity intent, so later reads of the intent see these SKU extras.
        Intent intent = new Intent();
        // The extras are taken from the SKU fields set in handleSkuIntent, not from the incoming
        // intent.
        intent.putExtra("LiveCameraMode", true)
                .putExtra(ColorResolver.getString(R.string.BACK_TARGET_FINISH), true)
                .putExtra("version", String.valueOf(TemplateConsts.parseVersion("38.0")))
                .putExtra("SkuGuid", skuGuid)
                .putExtra("SkuType", skuType)
                .putExtra("SkuItemGuid", skuItemGuid)
                .putExtra("PatternGuid", patternGuid)
                .putExtra("subPalette", skuSubPalette);
        // Non-palette modes also pass the pattern guid as the sub-item.
        if (!SkuTemplateUtils.isPaletteMode(SkuTemplateUtils.beautyModeForName(skuType))) {
            intent.putExtra("SkuSubitemGuid", patternGuid);
        }
        // Later calls such as onNewIntent and showSwitchToast read these extras from the activity
        // intent.
        activity.setIntent(intent);

        // enterPanelFromIntent takes the mode from the skuType field; the bundle only gates that
        // step and supplies KEEP_CURRENT_SETTING, which this intent never sets.
        enterPanelFromIntent(intent);
        // A first product launch, where lastSkuMode is none, shows no switch toast.
        if (skuMode == skuModeProduct) {
            if (lastSkuMode != skuModeNone) {
                showSwitchToast();
            }
            commitSkuState();
        }
    }

    /**
     * Reads from activity.getIntent, so it sees whatever intent the activity currently holds.
     */
    @Override
    public void onNewIntent() {
        final Bundle bundle = activity.getIntent().getExtras();
        String type = "", guid = "";
        BeautyMode mode = BeautyMode.UNDEFINED;
        if (bundle != null) {
            type = bundle.getString("SkuType", "");
            guid = bundle.getString("SkuGuid", "");
            mode = BeautyMode.valueOfDeepLinkType(type);
        }

        final Bundle reloadArgs = new Bundle();
        // The reload flag reaches the panel through its saved bundle.
        reloadArgs.putBoolean("BUNDLE_KEY_CALL_ON_NEW_INTENT", true);
        // The container was hidden in onCreate, so it is shown before any panel is reopened.
        panelContainer.setVisibility(View.VISIBLE);

        // The same mode only resets the panel. A dismissible panel of another mode is dismissed
        // first, and the new category opens once it has gone.
        if (this.currentPanel != null && this.currentPanel.getBeautyMode() == mode) {
            this.currentPanel.showDefault();
        } else if (this.currentPanel instanceof CameraBasePanel) {
            // Copies are captured for the close action, which runs later when the dismiss
            // finishes.
            final String finalGuid = guid;
            final BeautyMode finalMode = mode;
            ((CameraBasePanel) this.currentPanel).setCloseAction(new Runnable() {
                @Override
                public void run() {
                    showCategoryAfterDismiss(finalMode, finalGuid, reloadArgs);
                }
            });
            ((CameraBasePanel) this.currentPanel).triggerCloseClick();
        } else {
            showCategoryForMode(mode, guid, reloadArgs);
        }
    }

    private void showCategoryAfterDismiss(BeautyMode mode, String skuGuid, Bundle args) {
        clearOverlay();
        showCategoryForMode(mode, skuGuid, args);
    }

    /**
     * The category is highlighted and opened first; the tab is switched to MAKEUP only for makeup
     * categories, and other categories leave tabCategory unchanged.
     */
    private void showCategoryForMode(BeautyMode mode, String skuGuid, Bundle args) {
        final LiveCategoryCtrl.LiveCategory category = LiveCategoryCtrl.LiveCategory.fromMode(mode, activity.getIntent(),
                IntentExtras.getString(activity, "subType", ""), skuGuid);
        categoryCtrl.selectCategory(category);
        showCategory(category, args);
        if (category.getTabCategory() == LiveCategoryCtrl.TabCategory.MAKEUP) {
            tabCategory = LiveCategoryCtrl.TabCategory.MAKEUP;
        }
    }

    /**
     * Example: after a product launch with the same guid but a new pattern, only the pattern toast
     * shows; the same guid and pattern show nothing.
     */
    private void showSwitchToast() {
        LiveCategoryCtrl.LiveCategory category = LiveCategoryCtrl.LiveCategory.fromMode(SkuTemplateUtils.beautyModeForName(skuType),
                activity.getIntent(),
                IntentExtras.getString(activity, "subType", ""),
                skuGuid
        );
        int title = category.getTextId();
        // Shows a toast when switching from a look, or to a different product. A pattern change
        // within the same product gets the pattern toast instead.
        if (lastSkuMode == skuModeLook) {
            Toasts.showText(ColorResolver.getFormattedString(R.string.camera_live_switch_to_product, ColorResolver.getString(title)));
        } else if (lastAppliedSkuGuid == null || skuGuid.equals(lastAppliedSkuGuid)) {
            if (lastAppliedPatternGuid != null && !lastAppliedPatternGuid.equals(patternGuid)) {
                Toasts.showText(ColorResolver.getString(R.string.camera_live_switch_pattern));
            }
        } else {
            Toasts.showText(ColorResolver.getFormattedString(R.string.camera_live_switch_to_product, ColorResolver.getString(title)));
        }
    }

    /**
     * Called with a look guid from the SKU chain; the contains check keeps duplicates out and is
     * linear in the list size.
     */
    private void addQuickLaunchSku(final String skuGuid) {
        if (!favoriteSkuGuids.contains(skuGuid)) {
            favoriteSkuGuids.add(skuGuid);
        }
    }

    /**
     * Adds every queried guid, enabled or not, skipping those already present; an empty or null
     * list adds nothing.
     */
    private void addHistorySkus(final List<SkuStatus<String>> skuList) {
        if (!CollectionUtils.isCollectionEmpty(skuList)) {
            for (int i = 0; i < skuList.size(); ++i) {
                if (!historySkuGuids.contains(skuList.get(i).getValue())) {
                    historySkuGuids.add(skuList.get(i).getValue());
                }
            }
        }
    }

    /**
     * Saved for the next launch's comparison in showSwitchToast and the look-mode toast.
     */
    private void commitSkuState() {
        lastSkuMode = skuMode;
        lastAppliedSkuGuid = skuGuid;
        lastAppliedPatternGuid = patternGuid;
    }

    /**
     * Nothing is applied without history info or enabled statuses; otherwise the work runs on the
     * effect controller's executor.
     */
    private void applyHistoryAsync(final HostMessage.Info info, final List<SkuStatus<String>> enableSkuGuidList) {
        if (info == null || CollectionUtils.isCollectionEmpty(enableSkuGuidList)) {
            return;
        }
        getEffectCtrl().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                applyMakeupList(info, enableSkuGuidList);
            }
        });
    }

    /**
     * Each remaining makeup is built into an effect and submitted; a makeup with a null type
     * passes the skip check and goes on to beautyModeForName.
     */
    private void applyMakeupList(HostMessage.Info info, List<SkuStatus<String>> enableSkuGuidList) {
        if (info.makeups == null) {
            return;
        }

        for (HostMessage.Makeup makeup : info.makeups) {
            // Skips the makeup type currently being edited and any SKU not reported as enabled.
            if (makeup.type != null && (makeup.type.equals(info.currentType) || !isSkuEnabled(makeup, enableSkuGuidList))) {
                continue;
            }

            // Palette modes use the pattern guid as the palette id; other modes use the item guid.
            final BeautyMode mode = SkuTemplateUtils.beautyModeForName(makeup.type);
            final String patternGuid = makeup.patternGuid;

            final String paletteGuid;
            if (SkuTemplateUtils.isPaletteMode(mode)) {
                paletteGuid = makeup.patternGuid;
            } else {
                paletteGuid = makeup.skuItemGuid;
            }
            // The palette is fetched before the id check, so it is also looked up for makeups that
            // are then skipped.
            final YMKPrimitiveData.Palette palette = PanelDataCenter.getPalette(paletteGuid);
            // Skin toner needs only the item guid. Every other mode needs both the pattern guid
            // and the item guid.
            if (isMissingSkuIds(mode, patternGuid, paletteGuid)) {
                continue;
            }
            // The palette's colors are the base list whose intensities are set next.
            final List<YMKPrimitiveData.ColorItem> defaultList = PanelDataCenter.getColors(palette);
            // The mode's default intensity is truncated to an int and used as the fallback.
            int intensityValue = (int) LiveSettingCtrl.defaultIntensity(mode);
            SkuItems.MakeupParams params = new SkuItems.MakeupParams.Builder().setColorIntensity(intensityValue).build();
            // With both ids present, the stored color intensity from buildMakeupParams is passed
            // along with the default; otherwise only the default is applied.
            if (!TextUtils.isEmpty(patternGuid) && !TextUtils.isEmpty(paletteGuid)) {
                TemplateConsts.IntensityUtils.applyIntensity(defaultList, buildMakeupParams(patternGuid, paletteGuid, params).getColorIntensity(), intensityValue);
            } else {
                TemplateConsts.IntensityUtils.applyIntensity(defaultList, intensityValue);
            }

            if (!defaultList.isEmpty()) {
                Log.d("LiveCameraCtrl", "applyUsedSkus->  beautyMode:" + mode
                        + " ,skuGuid:" + makeup.skuGuid
                        + " ,patternGuid:" + patternGuid
                        + " ,paletteGuid:" + paletteGuid
                        + " ,intensity:" + defaultList.get(0).getIntensity());
            }

            ApplyEffectCtrl.EffectBuilder builderWithoutPanel =
                    getEffectCtrl().getApplyCtrl().createEffect(mode).setPatternId(patternGuid).setPaletteId(paletteGuid).setColors(defaultList);
            // The first color setting of the built effect is stored as the mode's color setting
            // before the effect is submitted.
            PanelDataCenter.saveColorSetting(mode, builderWithoutPanel.getSetting(0));

            final ApplyEffectCtrl.Applier effect = builderWithoutPanel.build();
            getEffectCtrl().submit(effect);
        }
    }

    /**
     * Example: no stored intensities and a palette whose first color has intensity 60 give color
     * 60; a stored shimmer of -1 takes defaultParam's shimmer instead.
     */
    public SkuItems.MakeupParams buildMakeupParams(String skuGuid, String skuItemGuid, SkuItems.MakeupParams defaultParam) {
        List<Integer> enableIntensity = PanelDataCenter.getColorIntensities(skuGuid, skuItemGuid);
        int colorIntensity;
        // Intensity falls back first to the palette's first color, then to -1. Shimmer and gloss
        // fall back to the defaults when they are -1.
        if (!enableIntensity.isEmpty()) {
            colorIntensity = enableIntensity.get(0);
        } else {
            colorIntensity = -1;
        }
        final YMKPrimitiveData.Palette palette = PanelDataCenter.getPalette(skuItemGuid);
        if (colorIntensity == -1) {
            List<YMKPrimitiveData.ColorItem> colors = PanelDataCenter.getColors(palette);
            if (!CollectionUtils.isCollectionEmpty(colors)) {
                colorIntensity = colors.get(0).getIntensity();
            } else {
                colorIntensity = -1;
            }
        }

        int shimmer = PanelDataCenter.getShimmerIntensity(skuGuid, skuItemGuid);
        int shimmerIntensity = shimmer == -1 ? defaultParam.getShimmerIntensity() : shimmer;

        int gloss = PanelDataCenter.getGlossIntensity(skuGuid, skuItemGuid);
        int glossIntensity = gloss == -1 ? defaultParam.getGlossIntensity() : gloss;

        return new SkuItems.MakeupParams.Builder()
                .setColorIntensity(colorIntensity)
                .setShimmerIntensity(shimmerIntensity)
                .setGlossIntensity(glossIntensity)
                .build();
    }

    /**
     * Example: SKIN_TONER with an empty pattern guid and a non-empty item guid is not missing,
     * while any other mode with the same ids is.
     */
    private boolean isMissingSkuIds(BeautyMode mode, String skuGuid, String skuItemGuid) {
        return (mode == BeautyMode.SKIN_TONER) ?
                TextUtils.isEmpty(skuItemGuid) :
                TextUtils.isEmpty(skuGuid) || TextUtils.isEmpty(skuItemGuid);
    }

    /**
     * A linear scan of the status list, comparing each status value with the makeup's guid.
     */
    private boolean isSkuEnabled(HostMessage.Makeup makeup, List<SkuStatus<String>> enableSkuGuidList) {
        for (int i = 0; i < enableSkuGuidList.size(); ++i) {
            // Only the first matching guid counts. A SKU missing from the list counts as disabled.
            if (enableSkuGuidList.get(i).getValue().equals(makeup.skuGuid)) {
                return enableSkuGuidList.get(i).isEnabled();
            }
        }
        return false;
    }

    /**
     * Also stores the look guid and download URL in fields, which saveSessionPrefs writes out in
     * onStop.
     */
    private Single<String> createLookLoadTask(Intent intent) {
        lookGuid = intent.getStringExtra("extra_look_guid");
        lookDownloadUrl = intent.getStringExtra("extra_download_url");
        Log.d("LiveCameraCtrl", "getDownloadLookTask(), lookGuid:" + lookGuid + " ,lookDownloadUrl:" + lookDownloadUrl);
        // With no guid and no URL there is nothing to load. A ready look skips the download.
        if (TextUtils.isEmpty(lookGuid) && TextUtils.isEmpty(lookDownloadUrl)) {
            return Single.just("empty");
        }
        if (PanelDataCenter.isLookReady(lookGuid)) {
            return Single.just(lookGuid);
        }

        // Downloads by guid when there is no URL, otherwise by URL with the guid; the resulting
        // Single emits a String that the chain treats as the look guid.
        return (TextUtils.isEmpty(lookDownloadUrl) ?
                LookDownloadTask.Builder.forGuids(Collections.singletonList(lookGuid)) :
                LookDownloadTask.Builder.forUrl(lookDownloadUrl, lookGuid))
                .setTemplateHandler(TemplateUtils.LOOK_HANDLER).build().start().toSingle(true);
    }

    /**
     * The mode comes from the skuType field; without extras it stays UNDEFINED and
     * KEEP_CURRENT_SETTING false.
     */
    private void enterPanelFromIntent(Intent fromIntent) {
        final Bundle bundle = fromIntent.getExtras();
        BeautyMode mode = BeautyMode.UNDEFINED;
        boolean keepCurrentSetting = false;
        if (bundle != null) {
            mode = BeautyMode.valueOfDeepLinkType(skuType);
            keepCurrentSetting = bundle.getBoolean("KEEP_CURRENT_SETTING", false);
        }
        // The container is shown only when a product guid is set, so look-only launches keep it
        // hidden.
        panelContainer.setVisibility(TextUtils.isEmpty(skuGuid) ? View.GONE : View.VISIBLE);
        if (!keepCurrentSetting) {
            final Bundle reloadArgs = new Bundle();
            reloadArgs.putBoolean("BUNDLE_KEY_CALL_ON_NEW_INTENT", true);

            // A base panel of another mode is dismissed and the new category opens in its close
            // action; a panel of the same mode gets its colors selected in place.
            if (this.currentPanel instanceof CameraBasePanel) {
                final BeautyMode finalMode = mode;
                if (this.currentPanel.getBeautyMode() != finalMode) {
                    final String finalSkuGuid = this.skuGuid;
                    ((CameraBasePanel) this.currentPanel).setCloseAction(new Runnable() {
                        @Override
                        public void run() {
                            enterCategoryAfterDismiss(finalMode, finalSkuGuid, reloadArgs);
                        }
                    });
                    ((CameraBasePanel) this.currentPanel).triggerCloseClick();
                } else if (currentPanel instanceof CameraBasePanel) {
                    // Palette modes look up the pattern as the color and the item as the
                    // sub-color; other modes use the reverse.
                    int colorPosition = -1, subColorPosition = -1;
                    // Example: a palette mode whose pattern is found at position 2 and whose item
                    // is not found selects color 2 and leaves the sub-color alone.
                    if (SkuTemplateUtils.isPaletteMode(mode)) {
                        colorPosition = ((CameraBasePanel) currentPanel).findColorPosition(patternGuid);
                        subColorPosition = ((CameraBasePanel) currentPanel).findSubColorPosition(skuItemGuid);
                    } else {
                        colorPosition = ((CameraBasePanel) currentPanel).findColorPosition(skuItemGuid);
                        subColorPosition = ((CameraBasePanel) currentPanel).findSubColorPosition(patternGuid);
                    }
                    // Neither guid is in the panel: fall back to the panel's default state.
                    if (colorPosition < 0 && subColorPosition < 0) {
                        currentPanel.showDefault();
                    } else {
                        if (colorPosition >= 0) {
                            ((CameraBasePanel) currentPanel).selectColor(colorPosition);
                        }

                        if (subColorPosition >= 0) {
                            ((CameraBasePanel) currentPanel).selectSubColor(subColorPosition);
                        }
                    }
                }
            } else {
                // Without a base panel the category for the mode opens directly.
                Log.d("LiveCameraCtrl", "enterPanel() " + skuGuid);
                showCategoryForMode(mode, skuGuid, reloadArgs);
            }
        }
    }

    /**
     * Same steps as showCategoryAfterDismiss, used from the SKU panel path.
     */
    private void enterCategoryAfterDismiss(BeautyMode mode, String skuGuid, Bundle args) {
        clearOverlay();
        showCategoryForMode(mode, skuGuid, args);
    }

    private void saveSessionPrefs() {
        // Values are stored by index against prefKeys, so the two arrays must keep the same order
        // and length.
        final int cnt = prefKeys.length;
        final String[] prefValues = new String[]{
                this.skuGuid,
                this.patternGuid,
                this.skuType,
                this.skuItemGuid,
                this.historySkuInfo,
                this.lookGuid,
                this.lookDownloadUrl
        };
        for (int i = 0; i < cnt; i++) {
            CirclePreferences.getInstance().putString(prefKeys[i], prefValues[i]);
        }
    }

    /**
     * An open base panel is dismissed first and the banner set in its close action; if the
     * activity is already gone nothing is shown.
     */
    private void showTryLookInfo(final String lookName) {
        if (currentPanel instanceof CameraBasePanel) {
            if (AccessChecker.forActivity(activity).pass()) {
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        setTryLookInfo(lookName);
                    }
                };
                ((CameraBasePanel) currentPanel).setCloseAction(runnable);
                ((CameraBasePanel) currentPanel).triggerCloseClick();
            }
        } else {
            // Without a base panel the name is set at once; the caller is on the main thread
            // because the chain observes there.
            setTryLookNameText(lookName);
        }
    }

    private void setTryLookInfo(String lookName) {
        setTryLookNameText(lookName);
    }

    private void setTryLookNameText(String lookName) {
        tryLookNameView.setText(lookName);
        setTryLookVisibility(View.VISIBLE);
    }

    /**
     * Posted through runOnUiThread because startCameraIfReady and stopCamera call it from the
     * camera executor; on the UI thread it runs at once.
     */
    private void setTryLookVisibility(final int visibility) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    applyTryLookVisibility(visibility);
                }
            });
        }
    }

    /**
     * The views are bound in setupCameraView, so earlier calls change nothing.
     */
    private void applyTryLookVisibility(int visibility) {
        if (tryLookMessageView != null) {
            tryLookMessageView.setVisibility(visibility);
        }
        if (tryLookNameView != null) {
            tryLookNameView.setVisibility(visibility);
        }
    }

    /**
     * The banner shows only when requested; the look itself is loaded either way.
     */
    private void loadLookWithPopup(YMKPrimitiveData.Payload2 look, boolean showPopup) {
        Log.d("LiveCameraCtrl", "needPopLookInfo = " + showPopup);
        if (showPopup) {
            showTryLookInfo(look.getInfo().getName());
        } else {
            setTryLookVisibility(View.GONE);
        }
        loadLook(look);
    }

    private void loadLook(YMKPrimitiveData.Payload2 look) {
        // Incremented before the effect is built; the onComplete handler below holds the matching
        // decrement.
        increaseApplyingEffectCount();

        // The built effect is submitted, so onSuccess receives the submit future rather than the
        // applied effect.
        FutureChain.from(MakeupLookPanel.buildLookEffect(getEffectCtrl().getEffectFactory(), look)).transform(
                new Function<ApplyEffectCtrl.Applier, ListenableFuture>() {
                    @Override
                    public ListenableFuture apply(ApplyEffectCtrl.Applier effect) {
                        return applyEffectFuture(effect);
                    }
                }).addCallback(
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object value) {
                        onApplied((ListenableFuture<ApplyEffectCtrl.Applier>) value);
                    }

                    @Override
                    public void onComplete() {
                        reduceApplyingEffectCount();
                    }

                    public void onApplied(ListenableFuture<ApplyEffectCtrl.Applier> future) {
                    }

                    @Override
                    public void onFailure(final Throwable error) {
                    }
                }
        );
    }

    private ListenableFuture applyEffectFuture(ApplyEffectCtrl.Applier effect) {
        // requireNonNull throws if the builder produced no effect, failing the chain instead of
        // submitting null.
        return getEffectCtrl().submit(Objects.requireNonNull(effect));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.e("LiveCameraCtrl", "surfaceCreated");
        // The camera starts only when the activity is both foreground and resumed. Otherwise
        // onResume starts it later.
        if (isForeground.get() && isResumed.get()) {
            surfaceReady.set(true);
            cameraTaskRunner.startCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Only logged; a size change does not restart the camera.
        Log.e("LiveCameraCtrl", "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e("LiveCameraCtrl", "surfaceDestroyed");
        // The flag is cleared before the stop is queued, so a start already waiting on the
        // executor does not reopen the camera.
        surfaceReady.set(false);
        cameraTaskRunner.stopCamera();
        setPreviewAlpha(false);
    }

    /**
     * Uses alpha, not visibility, so hiding the preview leaves the view's visibility unchanged.
     */
    private void setPreviewAlpha(boolean isShow) {
        if (isShow) {
            cameraView.setAlpha(1.0F);
        } else {
            cameraView.setAlpha(0.0F);
        }
    }

    /**
     * Both actions route to handleSkuIntent, which ignores them unless the screen was launched as
     * a SKU launch.
     */
    private void registerSkuReceiver() {
        skuReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleSkuIntent(intent);
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("live_event_message_change_sku");
        filter.addAction("live_event_message_change_look");
        // On API 33 and later the receiver is registered as not exported, so only this app's
        // broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // RECEIVER_NOT_EXPORTED is passed from API 33 on.
            activity.registerReceiver(skuReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(skuReceiver, filter);
        }
    }

    @Override
    public void onStop() {
        Log.e("LiveCameraCtrl", "Stop");
        // The quick-launch lists and the session values are both written on every stop.
        saveQuickLaunchPrefs();
        saveSessionPrefs();
    }

    @Override
    public void onDestroy() {
        Log.e("LiveCameraCtrl", "Destroy");
        // The screen receiver is registered in every onCreate, so it is unregistered without a
        // check.
        activity.unregisterReceiver(screenReceiver);
        getEffectCtrl().getLiveCtrl().release();
        sessionHelper.release();
        // Releasing the latch dismisses a busy indicator that no frame ever cleared.
        readyLatch.close();

        if (skuReceiver != null) {
            activity.unregisterReceiver(skuReceiver);
            skuReceiver = null;
        }
    }

    private void saveQuickLaunchPrefs() {
        QuickLaunchPreferenceHelper.setFavoriteSkus(favoriteSkuGuids);
        QuickLaunchPreferenceHelper.setHistorySkus(historySkuGuids);
    }

    /**
     * Registers this object as the surface callback, so surfaceCreated and surfaceDestroyed drive
     * the camera start and stop.
     */
    private void setupCameraView() {
        cameraView.setKeepScreenOn(true);
        cameraView.getHolder().addCallback(this);

        tryLookMessageView = (TextView) findView(R.id.tryLookMessage);
        tryLookNameView = (TextView) findView(R.id.tryLookName);

        // Touches on the category container are consumed there by touchBlocker.
        categoryContainer.setOnTouchListener(touchBlocker);
        activity.getWindowManager().getDefaultDisplay().getRotation();
        // The cart widget is built only when both views exist, so getShoppingCartWidget can return
        // null.
        if (shoppingCartContainer != null && shopCartCountView != null) {
            shoppingCartWidget = new ShoppingCartWidget.Builder(activity, shoppingCartContainer)
                    .setCountView(shopCartCountView)
                    .setSourceType(ShoppingCartWidget.SourceType.SHOPCART_CAM)
                    .build();
        }
    }

    /**
     * Camera button broadcasts are received but only reach the log line.
     */
    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_CAMERA_BUTTON);
        BroadcastReceiver listener = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Screen on marks the surface ready again, but does not start the camera.
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    isForeground.set(false);
                } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    isForeground.set(true);
                    surfaceReady.set(true);
                }
                Log.e("isScreenOn", String.valueOf(isForeground.get()));
            }
        };
        activity.registerReceiver(screenReceiver = listener, filter);
    }

    /**
     * Refreshes the GPS preference and checks the benchmark state during onCreate.
     */
    private void refreshQuickLaunch() {
        quickLaunchEnabled = QuickLaunchPreferenceHelper.isCameraGpsEnabled();
        checkGpuBenchmark();
    }

    @Override
    public void checkGpuBenchmark() {
        // Uses the GPU table only when no benchmark result is stored yet, and marks the benchmark
        // done only for a known GPU.
        if (!hasPermissions()) {
            return;
        }
        if (QuickLaunchPreferenceHelper.GpuBenchmarkPreference.hadRunGpuBenchmark()) {
            LiveBenchmarkStatus.refresh();
            return;
        }
        // Example: a table entry of 1920x1080 gives a maximum area of 2073600 pixels, used with
        // the table FPS for both camera estimates.
        final GpuInfoTable.GpuInfo gpuInfo = GpuInfoTable.lookup();
        if (gpuInfo != null) {
            QuickLaunchPreferenceHelper.GpuBenchmarkPreference.setModelKey(gpuInfo.key);
            GpuInfoTable.GpuSpec spec = gpuInfo.spec;
            w.Size gpuMaxSize = new w.Size(spec.res_width, spec.res_height);
            float maxResolutionArea = gpuMaxSize.getWidth() * gpuMaxSize.getHeight();

            LiveMakeupBenchmark.PreviewResult frontResult = CameraUtility.estimatePreview(Camera.CameraInfo.CAMERA_FACING_FRONT, spec.fps, maxResolutionArea);
            LiveMakeupBenchmark.PreviewResult backResult = CameraUtility.estimatePreview(Camera.CameraInfo.CAMERA_FACING_BACK, spec.fps, maxResolutionArea);

            saveBenchmarkResult(new GpuBenchmarkActivity.BenchmarkResult.Builder()
                    .setMaxSize(gpuMaxSize)
                    .setCpuFps(spec.cpu_fps)
                    .setGpuFps(spec.fps)
                    .setFrontReport(CameraUtility.toSimpleString(frontResult))
                    .setBackReport(CameraUtility.toSimpleString(backResult))
                    .build());
            QuickLaunchPreferenceHelper.GpuBenchmarkPreference.setMaxSize(gpuMaxSize);
            // Marked done so the next check takes the refresh path above.
            QuickLaunchPreferenceHelper.GpuBenchmarkPreference.markDone();
        }
    }

    /**
     * Synchronized with stopCamera, and both run on CAMERA_EXECUTOR. The camera opens only when
     * allowed, not already open, the surface exists, and the screen is foreground and resumed.
     */
    private synchronized void startCameraIfReady() {
        if (!cameraAllowed) {
            return;
        }
        final boolean hasSurface = surfaceReady.get();
        final boolean hasResume = isForeground.get() && isResumed.get();
        final boolean readyToStart = hasSurface && hasResume;
        if (camera != null || !readyToStart) {
            return;
        }
        setTryLookVisibility(isSkuLaunch && skuMode == skuModeLook ? View.VISIBLE : View.GONE);
        Log.e("LiveCameraCtrl", "startCamera");
        try {
            // Stores the facing from the previous session before opening, then the field is
            // replaced with the facing actually found.
            PreferenceHelper.setCameraSettingCameraFacingBack(isBackCamera);
            // Always looks up the front-facing camera id. isBackCamera is then taken from the id
            // actually found.
            cameraId = CameraUtility.findCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);

            // If opening fails, a permission toast is posted and the screen exits. Both branches
            // show the same message.
            try {
                camera = Camera.open(cameraId);
            } catch (Exception e) {
                if (camera != null) {
                    try {
                        camera.release();
                    } catch (Exception ex) {
                    }
                }
                camera = null;

                if (!PackageUtils.isInstalled(Globals.getAppContext(), "com.huawei.pmplus") &&
                        !PackageUtils.isInstalled(Globals.getAppContext(), "com.lbe.security.miui") &&
                        !"Xiaomi".equalsIgnoreCase(Build.MANUFACTURER) &&
                        !"HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toasts.showMessage(R.string.camera_permission_warning_message);
                        }
                    });
                } else {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toasts.showMessage(R.string.camera_permission_warning_message);
                        }
                    });
                }

                exitLiveCamera();
                return;
            }
            // The facing is read back from the opened id, so the front camera normally leaves this
            // false.
            isBackCamera = CameraUtility.getFacing(cameraId) == Camera.CameraInfo.CAMERA_FACING_BACK;
            Log.d("LiveCameraCtrl", "isCameraFacingBack=" + String.valueOf(isBackCamera));

            // configurePreviewSize must run before previewBenchmark is read below, because that
            // call sets it.
            final Camera.Size previewSize = configurePreviewSize();
            // The panel colors are updated on the UI thread from the chosen preview size.
            updateAspectColors(previewSize);

            // Parameters are read again after configurePreviewSize wrote its own, so its preview
            // size, format and focus carry into the update below.
            final Camera.Parameters params = camera.getParameters();
            // The display orientation is set before the preview starts.
            applyDisplayOrientation();

            if (LiveDemoConfigHelper.getInstance().isFocusControlEnabled()) {
                if (CameraUtility.supportsContinuousPictureFocus(params)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    if (isBackCamera) {
                        // The focus-moving callback is attached only for the back camera; it
                        // drives the static flag that holds the back key in onKeyDown.
                        camera.setAutoFocusMoveCallback(new Camera.AutoFocusMoveCallback() {
                            @Override
                            public void onAutoFocusMoving(boolean start, Camera camera) {
                                Log.e("onAutoFocusMoving", String.valueOf(start));
                                if (start) {
                                    LiveMakeupCtrl.setFocusMoving(true);
                                } else {
                                    LiveMakeupCtrl.setFocusMoving(false);
                                }
                            }
                        });
                    }
                } else if (CameraUtility.supportsAutoFocus(params)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
            }
            // Applies the focus mode chosen just above, on top of the parameters
            // configurePreviewSize already set.
            camera.setParameters(params);

            // The benchmark size, which may hold the test override, decides the frame callback and
            // layout sizes.
            final int previewX = previewBenchmark.size.width;
            final int previewY = previewBenchmark.size.height;
            // A new callback per start resets its first-frame and aspect state for the session.
            camera.setPreviewCallback(new PreviewFrameCallback(previewX, previewY));

            getEffectCtrl().getLiveCtrl().setCamera(camera, cameraId);

            // Posts layout and preview setup to the UI thread, which then queues startPreview back
            // on the camera executor.
            setupCameraParameters(previewX, previewY);

            // The FPS report is tagged with this session's preview size and facing before
            // collection starts.
            fpsSampler.fpsReporter.setPreviewSize(previewX, previewY).setBackCamera(isBackCamera);
            fpsSampler.onCameraStarted();

            // Runs the pending start task once, then resets it so it cannot run again on the next
            // start.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(pendingStart);
            pendingStart = Runnables.doNothing();

            // The benchmark level is restored on the UI thread after the camera is open.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    restoreSavedLevel();
                }
            });
        } catch (Exception e) {
            Log.e("LiveCameraCtrl", "startCamera", e);
            if (camera != null) {
                camera.release();
                camera = null;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Toasts.Builder().setLongDuration()
                            .setText(AppContext.getContext().getResources().getText(R.string.launcherNoCameraAvailable))
                            .show();
                    exitLiveCamera();
                }
            });
        }
    }

    /**
     * Public entry for callers outside this class; the start still runs only when all readiness
     * flags hold.
     */
    public void requestStartCamera() {
        cameraTaskRunner.startCamera();
    }

    /**
     * Synchronized with startCameraIfReady. Does nothing when no camera is open, so repeated stops
     * are harmless.
     */
    @Override
    public synchronized void stopCamera() {
        if (camera == null) {
            return;
        }
        setTryLookVisibility(View.GONE);
        fpsSampler.onCameraStopped();
        Log.e("LiveCameraCtrl", "stopCamera");
        // The render listener is removed so no FPS samples arrive after the stop; the next first
        // frame attaches it again.
        cameraView.setRenderFrameRateListener(null);
        // -1 signals to the debug FPS display that rendering has stopped.
        postFps(-1.0F);
        // The focus controller lets go of the camera before the preview stops.
        cameraController.setCamera((Camera) null);
        // The live controller is told before the preview stops and again after, bracketing the
        // stop.
        effectCtrl.getLiveCtrl().onCameraStopping();
        // stopPreview and release are each guarded on their own, so a failed stop still releases
        // the camera.
        try {
            camera.stopPreview();
        } catch (Exception e) {
            Log.e("LiveCameraCtrl", "stopCamera", e);
        }
        getEffectCtrl().getLiveCtrl().onCameraStopped();
        try {
            camera.release();
        } catch (Exception e) {
            Log.e("LiveCameraCtrl", "stopCamera", e);
        }
        camera = null;
        // The zoom view is detached as well, matching onPause.
        cameraZoomView.setCamera(null);
    }

    /**
     * force skips only the low-performance check; the stored do-not-ask preference still blocks
     * the dialog. The flag is set before the dialog shows, so repeated calls do not stack dialogs.
     */
    private void showPerformanceHint(boolean force) {
        if (!performanceHintShown && AccessChecker.forActivity(activity).pass()) {
            if (!LiveBenchmarkStatus.isLowPerformance() && !force) {
                return;
            }
            if (PreferenceHelper.readBoolean("HAS_SHOWN_LIVE_MAKEUP_PERFORMANCE_HINT", false)) {
                return;
            }
            performanceHintShown = true;
            new AlertDialog.Builder(activity).withCheckBox()
                    .setMessage(R.string.camera_live_makeup_warning_message)
                    .setCheckBoxText(R.string.Message_Dialog_Do_not_ask_me_agian)
                    .setPositiveButton(R.string.dialog_Ok, new AlertDialog.OnCheckedClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean checked) {
                            if (checked) {
                                PreferenceHelper.writeBoolean("HAS_SHOWN_LIVE_MAKEUP_PERFORMANCE_HINT", true);
                            }
                        }
                    }).show();
        }
    }

    /**
     * VIDEO and RANDOM_MAKEUP target 20 FPS, PHOTO targets 15, and the value feeds preview size
     * selection.
     */
    private float getTargetFps() {
        return previewType.isVideo() ? 20.0F : 15.0F;
    }

    /**
     * Runs on the UI thread: lay out the area, attach helpers and zoom, apply settings, subscribe
     * to the reveal, then queue startPreview last.
     */
    private void setupCameraParameters(final int x, final int y) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    layoutCameraArea(x, y);
                    configureCameraHelpers();
                    cameraZoomView.setCamera(camera);

                    if (LiveDemoConfigHelper.getInstance().isDemoMode()) {
                        cameraZoomView.setZoomLevel(LiveDemoConfigHelper.getInstance().getZoomLevel());
                    }
                    applyPreviewSettings();

                    // Both subjects are PublishSubjects with no replay; subscribing in the same UI
                    // task that requested the layout, before startPreview is queued, keeps the
                    // first layout event and frames from being lost.
                    subscribePreviewReady();
                    togglePreviewAlpha();
                    cameraTaskRunner.startPreview();
                } catch (Exception e) {
                    Log.e("LiveCameraCtrl", "setupCameraParameters", e);
                }
            }

            // Show the preview once a frame arrives and the layout has changed or timed out.
            private void subscribePreviewReady() {
                // The preview is revealed only after both a frame has arrived and either a layout
                // change or the 5-second timeout has fired. Only the first combined event is
                // taken.
                previewDisposable = Observable.combineLatest(previewFrameSubject, layoutOrTimeout(), new BiFunction<Object, Object, Object>() {
                    @Override
                    public Object apply(Object o, Object o2) throws Exception {
                        // The frame value is passed on but not used; only the timing of the
                        // combined event matters.
                        return o;
                    }
                })
                        .take(1L)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnComplete(new Action() {
                            @Override
                            public void run() throws Exception {
                                setPreviewAlpha(true);
                                // Closing readyLatch dismisses the busy indicator set in
                                // bindChromeViews.
                                readyLatch.close();
                                // The panel's ready notification is skipped while an exclusive
                                // mode unit is active.
                                if (!ExclusiveModeUnit.isActive() && currentPanel instanceof CameraBasePanel) {
                                    ((CameraBasePanel) currentPanel).onReadyNotify();
                                }
                            }
                        })
                        .subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
            }

            // ambArray follows whichever source emits first: a layout at 200 ms wins, and with no
            // layout within 5 seconds the timer wins.
            private ObservableSource<Object> layoutOrTimeout() {
                return Observable.ambArray(new ObservableSource[]{
                        Observable.timer(5L, TimeUnit.SECONDS),
                        layoutChangeSubject
                });
            }

            // Showing and then hiding the preview leaves it transparent. The real reveal happens
            // in subscribePreviewReady.
            private void togglePreviewAlpha() {
                setPreviewAlpha(true);
                setPreviewAlpha(false);
            }
        });
    }

    private void applyDisplayOrientation() {
        // The orientation is computed from the current display rotation and the opened camera id.
        final int cameraOrientation = CameraUtility.getDisplayOrientation(display.getRotation(), cameraId);
        camera.setDisplayOrientation(cameraOrientation);
    }

    /**
     * Runs on the UI thread, giving the focus controller the open camera and its facing.
     */
    void configureCameraHelpers() {
        cameraController.setCamera(camera);
        cameraController.setBackCamera(isBackCamera);
    }

    @Override
    public YMKLiveCamEvent.Mode getEventMode() {
        // Events from this screen always report the camera mode.
        return YMKLiveCamEvent.Mode.CAMERA;
    }

    @Override
    public LiveCategoryCtrl.TabCategory getTabCategory() {
        return tabCategory;
    }

    @Override
    public MakeupCameraCtrl getEffectCtrl() {
        return effectCtrl;
    }

    @Override
    public ShoppingCartWidget getShoppingCartWidget() {
        return shoppingCartWidget;
    }

    public void setShoppingCartWidget(ShoppingCartWidget shoppingCartWidget) {
        this.shoppingCartWidget = shoppingCartWidget;
    }

    /**
     * The live filter comes first in the group; flip mode 0 adds a landscape flip only when
     * needed, 2 adds a portrait flip, 3 a landscape flip, and any other value adds none.
     */
    private void setupCameraFilter() {
        CLMakeupLiveFilter liveFilter = getEffectCtrl().getLiveCtrl().getLiveFilter();
        GPUImageFilterGroup filter = new GPUImageFilterGroup() {
            @Override
            public void onOutputSizeChanged(int width, int height) {
                Log.d("LiveCameraCtrl", "onOutputSizeChanged width " + width + " height " + height);
                super.onOutputSizeChanged(width, height);
                // Recomputed on every size change, so a later zero size clears it again.
                hasOutputSize = width > 0 && height > 0;
            }
        };
        filter.addFilter(liveFilter);
        final int flip = TestConfigHelper.getInstance().getFlipMode();
        switch (flip) {
            case 0:
                // Flip mode not set: flip only when the device needs it.
                if (needsLandscapeFlip()) {
                    CLMakeupLiveLeftRightFlipFilter flipFilter = new CLMakeupLiveLeftRightFlipFilter();
                    flipFilter.setFlipMode(CLMakeupLiveLeftRightFlipFilter.FLIP_MODE.FOR_LANDSCAPE_ORIENTATION);
                    filter.addFilter(flipFilter);
                }
                break;
            case 2: {
                CLMakeupLiveLeftRightFlipFilter flipFilter = new CLMakeupLiveLeftRightFlipFilter();
                flipFilter.setFlipMode(CLMakeupLiveLeftRightFlipFilter.FLIP_MODE.FOR_PORTRAIT_ORIENTATION);
                filter.addFilter(flipFilter);
            }
            break;
            case 3: {
                CLMakeupLiveLeftRightFlipFilter flipFilter = new CLMakeupLiveLeftRightFlipFilter();
                flipFilter.setFlipMode(CLMakeupLiveLeftRightFlipFilter.FLIP_MODE.FOR_LANDSCAPE_ORIENTATION);
                filter.addFilter(flipFilter);
            }
            break;
            default:
                break;
        }
        cameraView.setFilter(filter);
    }

    // True when only a back camera exists and the current brand uses the legacy face tracking.
    private static boolean needsLandscapeFlip() {
        try {
            return CameraUtility.getCameraInfoByFacing(Camera.CameraInfo.CAMERA_FACING_FRONT) == null &&
                    CameraUtility.getCameraInfoByFacing(Camera.CameraInfo.CAMERA_FACING_BACK) != null &&
                    ConsultationModeUnit.getCurrentBrand().isLegacyFaceTracking();
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Runs on the camera thread: demo parameters, then defaults, then the stored beauty and face
     * settings, then mirroring.
     */
    private void applyPreviewSettings() {
        effectCtrl.runOnCameraThread(new Runnable() {
            @Override
            public void run() {
                Log.d("LiveCameraCtrl", "applyOnPreview");
                CLMakeupLiveFilter clMakeupLiveFilter = getEffectCtrl().getLiveCtrl().getLiveFilter();
                if (LiveDemoConfigHelper.getInstance().isDemoMode()) {
                    clMakeupLiveFilter.setDemoParam(LiveDemoConfigHelper.getInstance().getFilterParam());
                }
                getEffectCtrl().getLiveCtrl().applyDefaults();
                getEffectCtrl().getLiveCtrl().applySetting(PreferenceHelper.getLiveBeautySetting());
                getEffectCtrl().getLiveCtrl().applySetting(PreferenceHelper.getLiveFaceSetting());
                getEffectCtrl().getLiveCtrl().setMirrored(mirrored);
            }
        });
    }

    @Override
    public void selectCategory(LiveCategoryCtrl.LiveCategory category) {
        // Opens the category without arguments; the category bar is not updated here.
        showCategory(category, null);
    }

    @Override
    public List<LiveCategoryCtrl.LiveCategory> getCategories() {
        return categoryCtrl.getLiveCategories();
    }

    /**
     * Chooses the preview size from the benchmark scores and the target FPS. Test-configured sizes
     * override it for the front camera only, and only when both values are positive.
     */
    private Camera.Size configurePreviewSize() {
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        float cpuScore = QuickLaunchPreferenceHelper.GpuBenchmarkPreference.getCpuScore();
        w.Size gpuMaxSize = QuickLaunchPreferenceHelper.GpuBenchmarkPreference.getMaxSize();
        // The GPU limit is passed as an area; example: a stored maximum of 1280x720 gives 921600
        // pixels.
        this.previewBenchmark = LiveMakeupBenchmark.choosePreviewSize(previewSizes, cpuScore, gpuMaxSize.getWidth() * gpuMaxSize.getHeight(), getTargetFps());
        final int testingWidth = TestConfigHelper.getInstance().getCameraPreviewWidth();
        final int testingHeight = TestConfigHelper.getInstance().getCameraPreviewHeight();
        if (!isBackCamera && testingWidth > 0 && testingHeight > 0) {
            Log.d("LiveCameraCtrl", "Use testing preview size. width=" + testingWidth + ", height=" + testingHeight);
            previewBenchmark.size.width = testingWidth;
            previewBenchmark.size.height = testingHeight;
        }
        // A Size is built from the chosen values even if they came from the test override, so the
        // override may request a size the camera does not list.
        Camera.Size previewSize = camera.new Size(previewBenchmark.size.width, previewBenchmark.size.height);

        // The live filter learns the preview size before the camera parameters are applied.
        effectCtrl.getLiveCtrl().getLiveFilter().setPreviewSize(previewSize.width, previewSize.height);
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        parameters.setPreviewFormat(ImageFormat.NV21);

        // The chosen size, estimated FPS, bit rate and stored CPU and GPU FPS are sent to the
        // debug display.
        postBenchmarkMessages(previewBenchmark);
        // The picture size is set to match the preview only when the device supports that exact
        // size.
        for (Camera.Size size : parameters.getSupportedPictureSizes()) {
            if (size.width == previewSize.width && size.height == previewSize.height) {
                parameters.setPictureSize(previewSize.width, previewSize.height);
            }
        }

        List<String> focusModes = parameters.getSupportedFocusModes();
        // Auto focus is preferred here. startCameraIfReady may replace it with continuous focus
        // when focus control is enabled.
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }

        camera.setParameters(parameters);
        // The live controller gets the preview size after the camera parameters are set.
        getEffectCtrl().getLiveCtrl().setPreviewSize(previewSize);

        // The 640x480 preview, or a negative FPS estimate, counts as low resolution. This enables
        // the low-FPS hint.
        lowResPreview = (previewBenchmark.size.width == 640 && previewBenchmark.size.height == 480) ||
                (previewBenchmark.estimatedFps < 0.0F);
        return previewSize;
    }

    private void postBenchmarkMessages(LiveMakeupBenchmark.PreviewResult benchmark) {
        // Codes 2 to 6 match the cases in BenchmarkMessageHandler; outside debug mode the handler
        // ignores them.
        uiHandler.obtainMessage(2, benchmark.size.width + "x" + benchmark.size.height).sendToTarget();
        uiHandler.obtainMessage(3, Float.valueOf(benchmark.estimatedFps)).sendToTarget();
        uiHandler.obtainMessage(4, Integer.valueOf(benchmark.videoBitRate)).sendToTarget();
        uiHandler.obtainMessage(5, Float.valueOf(QuickLaunchPreferenceHelper.GpuBenchmarkPreference.getCpuFps())).sendToTarget();
        uiHandler.obtainMessage(6, Float.valueOf(QuickLaunchPreferenceHelper.GpuBenchmarkPreference.getGpuFps())).sendToTarget();
    }

    private void layoutCameraArea(int width, int height) {
        final ViewGroup parent = (ViewGroup) cameraArea.getParent();
        final int parentWidth = parent.getWidth();
        final int parentHeight = parent.getHeight();
        final int shortSide, longSide;

        // The sides are normalized so the scaling below does not depend on the preview's
        // orientation.
        if (width > height) {
            shortSide = height;
            longSide = width;
        } else {
            shortSide = width;
            longSide = height;
        }

        // Height the preview needs when scaled to the parent's width. Example: a 1280x720 preview
        // in a 1080-wide parent gives 1280*1080/720 = 1920.
        final int scaledHeight = longSide * parentWidth / shortSide;
        // The floating window uses the scaled height as its available height; full screen uses the
        // top of the category container.
        final Rect rect = computeCameraRect(shortSide, longSide, parentWidth, parentHeight,
                uiMode == UIMode.FLOATING_WINDOW ? scaledHeight : categoryContainer.getTop(), scaledHeight);
        resetPadding(cameraArea, rect);

        // The listener removes itself after the first layout, so each call signals
        // layoutChangeSubject once.
        cameraView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);
                layoutChangeSubject.onNext(this);
            }
        });
        cameraView.requestLayout();
    }

    @Override
    public LiveCategoryCtrl.LiveCategory getCurrentCategory() {
        return currentCategory;
    }

    @Override
    public boolean isWideAspectRatio() {
        return wideAspectRatio;
    }

    private void updateAspectColors(final Camera.Size size) {
        // The guard runs the update only while the activity is usable.
        uiHandler.post(AccessChecker.guard(AccessChecker.forActivity(activity), new Runnable() {
            @Override
            public void run() {
                // Aspect ratios strictly between about 1.68 and 1.88 count as wide, which covers
                // 16:9 at 1.78. Wide previews get a transparent category background.
                final Range<Float> wideAspectRatioRange = Range.open(1.6777778f, 1.8777778f);
                float aspectRatio = (float) size.width / size.height;
                wideAspectRatio = wideAspectRatioRange.contains(aspectRatio);

                // isFullTransparentPanel returns false here, so the half-transparent color is
                // chosen. Example: 1280x720 gives 1.78 and the transparent background, 640x480
                // gives 1.33 and the solid one.
                final int transparentColor = ColorResolver.getColor(isFullTransparentPanel() ?
                        R.color.camera_panel_background_full_transparent :
                        R.color.camera_panel_background_half_transparent);
                final int solidColor = ColorResolver.getColor(R.color.camera_panel_background);
                findView(R.id.liveCameraCategoryContainer)
                        .setBackgroundColor(!wideAspectRatio ? solidColor : transparentColor);
                findView(R.id.liveCameraCategoryTopDivider)
                        .setAlpha(wideAspectRatio ? 0.8f : 1.0f);
            }
        }));
    }

    /**
     * The stored reshaper and eye enlarger values go into LiveSettingCtrl before every default
     * mode is submitted.
     */
    private void applyFaceEffectPrefs() {
        LiveSettingCtrl.getInstance().setIntensity(BeautyMode.FACE_RESHAPER, PreferenceHelper.getCameraFaceReshaperValue());
        LiveSettingCtrl.getInstance().setIntensity(BeautyMode.EYE_ENLARGER, PreferenceHelper.getCameraEyeEnlargerValue());

        applyAllEffects();
    }

    /**
     * Submits one effect per default mode at the intensity LiveSettingCtrl currently holds.
     */
    private void applyAllEffects() {
        for (BeautyMode mode : ApplyEffectCtrl.DEFAULT_MODES) {
            applyModeIntensity(mode, LiveSettingCtrl.getInstance().getIntensity(mode));
        }
    }

    /**
     * Builds an intensity-only effect for the mode and submits it without a panel class.
     */
    private void applyModeIntensity(BeautyMode mode, int intensity) {
        ApplyEffectCtrl.Applier effect = getEffectCtrl().getApplyCtrl().createEffect(mode)
                .setIntensity(intensity)
                .build();
        effectCtrl.submit(effect);
    }

    private void restoreSavedLevel() {
        // The camera may have stopped before this posted task ran, in which case nothing is set.
        if (camera == null) {
            return;
        }
        LiveMakeupCtrl.BenchmarkLevel level = getEffectCtrl().getLiveCtrl().getBenchmarkLevel();
        int defaultLevel = savedBenchmarkLevel;
        // With no saved level, the level is set to the range span max-min. A saved level is
        // static, so it persists across instances in the process.
        setBenchmarkLevel(defaultLevel < 0 ? level.getMax() - level.getMin() : defaultLevel);
    }

    /**
     * Each level set is also saved statically, so the next camera start in the process reuses it.
     */
    private void setBenchmarkLevel(int level) {
        getEffectCtrl().getLiveCtrl().getBenchmarkLevel().setLevel(level);
        saveBenchmarkLevel(level);
    }

    private static void saveBenchmarkLevel(int level) {
        savedBenchmarkLevel = level;
    }

    @Override
    public final void increaseApplyingEffectCount() {
        // Paired with reduceApplyingEffectCount; loadLook increments before building a look.
        ++applyingEffectCount;
    }

    /**
     * The count is only logged when it goes negative, never clamped, so unbalanced calls stay
     * visible in the logs.
     */
    @Override
    public final void reduceApplyingEffectCount() {
        --applyingEffectCount;
        if (applyingEffectCount < 0) {
            Log.e("LiveCameraCtrl", "reduceApplyingEffectCount", new IllegalStateException("count < 0"));
        }
    }

    @Override
    public ListenableFuture<FunStickerTemplate> applyFunSticker(FunStickerTemplate template) {
        // The sticker guid is sent to the debug display as code 8 before the sticker is applied.
        uiHandler.obtainMessage(8, template.getGuid()).sendToTarget();
        return effectCtrl.getLiveCtrl().applyFunSticker(template);
    }

    private void openLookLoader() {
        // An earlier unit is closed first, so at most one look unit is held.
        if (lookUnitHolder.isSet()) {
            lookUnitHolder.close();
        }
        final ActivityUnit unit = (ActivityUnit) appController.createUnit();
        lookUnitHolder.set(unit);
        unit.setBackButtons(ViewGroupHelper.fromActivity(activity, R.id.cameraBackButton));
        unit.setBlocking(true);
        // Back while the look loads closes the unit and leaves the activity.
        unit.setOnBackListener(() -> onLookBackPressed(unit));
    }

    private boolean onLookBackPressed(ActivityUnit unit) {
        // Returns false after closing the unit and, when the activity is still usable, triggering
        // the activity's back handling.
        unit.close();
        if (AccessChecker.forActivity(activity).pass()) {
            activity.onBackPressed();
        }
        return false;
    }

    /**
     * Capture is not supported on this screen; the capture, save, filter, flash and key hooks
     * below return false or do nothing.
     */
    @Override
    public boolean isCaptureSupported() {
        return false;
    }

    @Override
    public boolean isFullTransparentPanel() {
        return false;
    }

    @Override
    public final boolean isCapturing() {
        return false;
    }

    @Override
    public final void onPhotoSaved(Uri uri) {
    }

    @Override
    public void onSkuItemChanged(SkuItems item, int position) {
    }

    @Override
    public void showMessage(CharSequence message) {
    }

    @Override
    public void setCaptureButtonVisible(boolean show) {
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void applyFilter(String filterGuid) {
    }

    @Override
    public void onVideoSaved(Uri fileUri) {
    }

    @Override
    public void setFilterIntensity(int i) {
    }

    @Override
    public void setCountdown(int i) {
    }

    @Override
    public void setBeautifyEnabled(boolean value) {
    }

    @Override
    public void setFlashEnabled(boolean value) {
    }

    public static Collection<String> getRequiredPermissions() {
        // A new list is built on each call, so callers may change it.
        Collection<String> permissions = new ArrayList<>();
        permissions.add("android.permission.CAMERA");
        permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        return permissions;
    }

    @Override
    public boolean hasPermissions() {
        // Both camera and storage permissions must be granted; checkGpuBenchmark does nothing
        // otherwise.
        return PermissionHelper.hasPermissions(activity, getRequiredPermissions());
    }

    public static void saveBenchmarkResult(GpuBenchmarkActivity.BenchmarkResult gpu) {
        // The three values are stored before the benchmark status is refreshed from them.
        QuickLaunchPreferenceHelper.GpuBenchmarkPreference.setBenchmark(gpu.maxSize, gpu.cpuFps, gpu.gpuFps);
        QuickLaunchPreferenceHelper.GpuBenchmarkPreference.setFrontReport(gpu.frontReport);
        QuickLaunchPreferenceHelper.GpuBenchmarkPreference.setBackReport(gpu.backReport);
        LiveBenchmarkStatus.refresh();
    }

    private void postFps(float fps) {
        // Code 1 goes to the FPS text view; stopCamera sends -1.
        uiHandler.obtainMessage(1, Float.valueOf(fps)).sendToTarget();
    }

    @Override
    public boolean onBackPressed() {
        // currentPanel must be non-null here. Exiting does not stop the panel from handling back.
        if (currentPanel.shouldExit()) {
            exitLiveCamera();
        }
        // Returns true for panels that are not base panels, and for base panels returns whether
        // they allow back.
        return !(currentPanel instanceof CameraBasePanel) || ((CameraBasePanel) currentPanel).isBackAllowed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume and camera keys are always consumed. Back is consumed only while auto focus is
        // moving.
        return keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_CAMERA
                || keyCode == KeyEvent.KEYCODE_BACK && LiveMakeupCtrl.isAutoFocusMoving();
    }

    void resetPadding(View container, Rect rect) {
        container.setPadding(0, 0, 0, 0);
    }

    /**
     * Example: ROTATION_90 rotates the zoom view by 90 degrees; unknown values give 0. The panel
     * receives the orientation field, the category controller the argument.
     */
    void applyOrientation(int orientation) {
        float degrees = 0;
        switch (orientation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
        }
        if (currentPanel != null) {
            currentPanel.setOrientation(this.orientation);
        }
        if (categoryCtrl != null) {
            categoryCtrl.setOrientation(orientation);
        }
        if (cameraZoomView != null) {
            cameraZoomView.setRotation(degrees);
        }
    }

    private void onBackClicked(View view) {
        // Same exit path as the camera failures, including the stay-time event.
        exitLiveCamera();
    }

    private void bindChromeViews() {
        // Replaces the CENTER_INSIDE scale type given to the makeup controller in the constructor.
        cameraView.getGPUImage().setScaleType(GPUImage.ScaleType.FIT_XY_CAMERA_YUV_BUFFER);

        ViewGroupHelper.fromView(rootView, categoryContainer,
                R.id.cameraMediaButtons, R.id.cameraTopBarContainer,
                R.id.resetEffectButton,
                R.id.cameraBottomBarContainer, R.id.unitSeekBar,
                R.id.consultation_watermark
        ).gone();

        final View view = findView(R.id.backButton);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(this::onBackClicked);

        // The busy indicator shows only when the camera is allowed; it is closed when the first
        // preview is revealed or on destroy.
        if (isCameraAllowed()) {
            readyLatch.set(appController.showBusyIndicator(0L, 0));
        }
    }

    public void setCameraAllowed(boolean cameraAllowed) {
        // Takes effect at the next start attempt; an already open camera stays open.
        this.cameraAllowed = cameraAllowed;
    }

    public boolean isCameraAllowed() {
        return cameraAllowed;
    }

    // Averages the first rendered frame rates and reports them once.
    private static final class FrameAverager {
        /**
         * Tagged with preview size and facing on each camera start before the average is sent.
         */
        final YMKLiveFpsEvent.Builder fpsReporter = new YMKLiveFpsEvent.Builder();
        private final Object lock = new Object();
        private final float[] samples;
        private final int sampleSize;
        private int sampleIndex;
        private int skipCount;
        /**
         * Counts camera stops until the average has been published.
         */
        volatile int stableCount;
        /**
         * True only between a camera start and the next stop, so samples from other times are
         * dropped.
         */
        private boolean collecting;

        /**
         * Set once the average is sent; later sessions neither collect nor count stops.
         */
        private boolean done;

        FrameAverager(int sampleSize) {
            this.sampleSize = sampleSize;
            samples = new float[sampleSize];
        }

        // Each camera start begins collection for the new camera session.
        void onCameraStarted() {
            synchronized (lock) {
                collecting = true;
            }
        }

        /**
         * Each stop ends collection for the current camera session. The done check outside the
         * lock is repeated inside it.
         */
        void onCameraStopped() {
            if (done)
                return;
            synchronized (lock) {
                if (done)
                    return;
                collecting = false;
                ++stableCount;
            }
        }

        /**
         * Once the buffer fills, the average is published a single time and all later samples are
         * ignored.
         */
        void addSample(float fps) {
            // The unlocked check avoids the lock in the common case; the same check inside the
            // lock decides. Example: samples 30, 28, 32, 30 and 30 send an average of 30.
            if (done || !collecting || sampleIndex == sampleSize)
                return;
            synchronized (lock) {
                if (done || !collecting || sampleIndex == sampleSize)
                    return;
                if (skipCount > 0) {
                    --skipCount;
                } else {
                    samples[sampleIndex++] = fps;
                    if (sampleIndex == sampleSize)
                        publishAverage();
                }
            }
        }

        /**
         * Called with the lock held, after the buffer has filled.
         */
        private void publishAverage() {
            float sum = 0;
            for (float f : samples)
                sum += f;
            fpsReporter.setFps(sum / samples.length).send();
            done = true;
        }
    }

    /**
     * hintResId holds a hint string; RANDOM_MAKEUP shares the video hint and counts as video.
     */
    private enum PreviewType {
        PHOTO(R.string.camera_hint_photo_mode),
        VIDEO(R.string.camera_hint_video_mode),
        RANDOM_MAKEUP(R.string.camera_hint_video_mode);

        final int hintResId;

        PreviewType(int hintResId) {
            this.hintResId = hintResId;
        }

        public boolean isPhoto() {
            return this == PHOTO;
        }

        public boolean isVideo() {
            return this == VIDEO || this == RANDOM_MAKEUP;
        }
    }

    /**
     * Holds the controller weakly so queued camera tasks do not keep it alive. All tasks run on
     * CAMERA_EXECUTOR in submission order.
     */
    private static final class CameraTaskRunner {
        /**
         * The executor comes from MakeupCameraCtrl, so this class shares it with other camera
         * work.
         */
        private final Executor executor = MakeupCameraCtrl.cameraExecutor;
        private final Reference<LiveCameraCtrl> ctrlRef;

        CameraTaskRunner(LiveCameraCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        void startPreview() {
            executor.execute(this::startPreviewNow);
        }

        private void startPreviewNow() {
            LiveCameraCtrl ctrl = ctrlRef.get();
            // Skips when the controller is gone or the camera was stopped before this task ran.
            if (ctrl == null || ctrl.camera == null) {
                return;
            }
            // A failed startPreview releases the camera, but the facing is still set afterwards.
            try {
                ctrl.camera.startPreview();
            } catch (Exception e) {
                try {
                    ctrl.camera.release();
                } catch (Exception ignored) {
                }
                ctrl.camera = null;
            }
            // Facing 1 is passed for the front camera and 0 for the back camera.
            ctrl.effectCtrl.getLiveCtrl().setCameraFacing(!ctrl.isBackCamera ? 1 : 0);
        }

        void startCamera() {
            // The strong reference taken here is held by the queued task until it runs.
            final LiveCameraCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    ctrl.startCameraIfReady();
                    // The focus flag is reset on the UI thread after every start attempt, whether
                    // or not the camera opened.
                    postFocusReset();
                }

                private void postFocusReset() {
                    ctrl.uiHandler.post(() -> resetFocusState());
                }

                private void resetFocusState() {
                    LiveMakeupCtrl.setFocusMoving(false);
                }
            });
        }

        void stopCamera() {
            LiveCameraCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }
            // The stop runs on the camera executor, after any start already queued there.
            executor.execute(ctrl::stopCamera);
        }
    }

    private final class BenchmarkMessageHandler implements Handler.Callback {
        private final boolean benchmarkEnabled = TestConfigHelper.getInstance().isDebugMode();
        /**
         * The debug views are looked up when the handler is built in the constructor, through
         * findView.
         */
        private final TextView cameraFpsView = (TextView) findView(R.id.cameraFpsTextView);
        private final TextView previewSizeView = (TextView) findView(R.id.previewSizeTextView);
        private final TextView estimatedFpsView = (TextView) findView(R.id.estimatedFpsTextView);
        private final TextView bitRateView = (TextView) findView(R.id.videoBitRateTextView);
        private final TextView cpuBenchmarkView = (TextView) findView(R.id.cpuBenchmarkTextView);
        private final TextView gpuBenchmarkView = (TextView) findView(R.id.gpuBenchmarkTextView);
        private final TextView funStickerView = (TextView) findView(R.id.funStickerGuidTextView);
        /**
         * The formatter is null outside debug mode; handleMessage returns before using it then.
         */
        private final DecimalFormat formatter = this.benchmarkEnabled ?
                new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US)) : null;

        BenchmarkMessageHandler() {
        }

        @Override
        @SuppressLint("SetTextI18n")
        public boolean handleMessage(Message msg) {
            // Messages are consumed only in debug mode; otherwise every message is ignored.
            if (!this.benchmarkEnabled) {
                return false;
            }
            // Codes 1 to 6 and 8 each fill one debug text view.
            switch (msg.what) {
                case 1:
                    cameraFpsView.setText("FPS : " + formatter.format(msg.obj));
                    break;
                case 2:
                    previewSizeView.setText("Preview Size : " + msg.obj);
                    break;
                case 3:
                    estimatedFpsView.setText("Estimated FPS : " + formatter.format(msg.obj));
                    break;
                case 4:
                    bitRateView.setText("Video Bit Rate : " + msg.obj);
                    break;
                case 5:
                    cpuBenchmarkView.setText("CPU Benchmark : " + msg.obj);
                    break;
                case 6:
                    gpuBenchmarkView.setText("GPU Benchmark : " + msg.obj);
                    break;
                case 8:
                    funStickerView.setText("Fun Sticker GUID : " + msg.obj);
                    break;
                // Unknown codes are not consumed.
                default:
                    return false;
            }
            return true;
        }
    }

    private final class PreviewFrameCallback implements Camera.PreviewCallback {
        /**
         * Cleared by resetFrame, so only the first rejected frame after an accepted one triggers a
         * relayout.
         */
        private boolean hasFrame;
        /**
         * True until the first onPreviewFrame call finishes.
         */
        private boolean firstFrame = true;
        private final DebugTimer cropLogger =
                DebugTimer.create(TestConfigHelper.getInstance().isDebugMode(), "cropNV21");
        /**
         * Field initializers run before the constructor body, so this value is ready when the
         * constructor picks the expected aspect.
         */
        private final float targetAspect = computeAspect();
        /**
         * One runnable is reused for every frame after the first.
         */
        private final Runnable frameRunnable = new Runnable() {
            @Override
            public void run() {
                previewFrameSubject.onNext(this);
            }
        };
        private final int previewWidth, previewHeight;
        private final float ratio;
        private final float expectedAspect;
        private final Range<Float> aspectRange;
        /**
         * The last size sent to the makeup controller, starting at the full preview size.
         */
        private int outWidth;
        private int outHeight;

        private PreviewFrameCallback(int previewWidth, int previewHeight) {
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
            ratio = (float) previewWidth / previewHeight;
            // A normal launch expects the preview's own width/height ratio. SKU or camera-app
            // launches expect the screen's height/width instead. Example: a 1280x720 preview gives
            // 1.78, so frames between 1.68 and 1.88 are accepted.
            expectedAspect = !isSkuLaunch && !isFromCameraApp ? ratio : targetAspect;
            aspectRange = Range.open(expectedAspect - 0.1f, expectedAspect + 0.1f);
            outWidth = previewWidth;
            outHeight = previewHeight;
        }

        private float computeAspect() {
            Point point = new Point();
            display.getSize(point);
            // Example: a 1080x2340 display gives 2340/1080, about 2.17.
            return (float) point.y / point.x;
        }

        @Override
        public void onPreviewFrame(byte[] bytes, Camera camera) {
            // A frame callback without data is ignored.
            if (bytes == null) {
                return;
            }
            try {
                // The render FPS listener is attached only on the first frame, so FPS sampling
                // starts once frames flow.
                if (firstFrame) {
                    cameraView.setRenderFrameRateListener(renderFrameListener);
                }
                // The rendered output size is compared with the expected aspect before any frame
                // work.
                int width = cameraView.getGPUImage().getRenderer().getFrameWidth();
                int height = cameraView.getGPUImage().getRenderer().getFrameHeight();
                // Frames are dropped while the rendered output's height/width ratio is outside
                // ±0.1 of the expected aspect. The first rejected frame after a good one triggers
                // a relayout through resetFrame.
                if (!aspectRange.contains((float) height / width)) {
                    resetFrame();
                    return;
                }

                hasFrame = true;
                // The frame is cropped and, if its size changed, the new size is pushed before
                // processing.
                LiveMakeupCtrl.FrameData input = processFrame(bytes, camera, width, height);
                // The first frame does not feed previewFrameSubject, so the preview is revealed no
                // earlier than the second frame.
                if (!firstFrame) {
                    getEffectCtrl().getCameraView().getGPUImage().runAfterDraw(frameRunnable);
                }
                // Every accepted frame goes to the live controller, including the first.
                getEffectCtrl().getLiveCtrl().processFrame(input);
            } finally {
                // This sits in finally so a failing first frame still clears the flag and the
                // listener is not attached again.
                firstFrame = false;
            }
        }

        /**
         * The relayout uses the full preview size on the UI thread; further bad frames do nothing
         * until a good frame sets hasFrame again.
         */
        private void resetFrame() {
            if (hasFrame) {
                hasFrame = false;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        layoutCameraArea(previewWidth, previewHeight);
                    }
                });
            }
        }

        /**
         * Crops the frame to the rendered aspect, then pushes its size to the live controller and
         * filter only when it differs from the last one sent.
         */
        private LiveMakeupCtrl.FrameData processFrame(byte[] bytes, Camera camera, int width, int height) {
            LiveMakeupCtrl.FrameData input = cropToAspect(bytes, previewWidth, previewHeight, width, height);

            // Preview size is pushed to the makeup controller only when the cropped size changes,
            // not on every frame.
            if (input.width != outWidth || input.height != outHeight) {
                outWidth = input.width;
                outHeight = input.height;
                // The camera argument can be null, in which case only the filter gets the new
                // size.
                if (camera != null) {
                    effectCtrl.getLiveCtrl().setPreviewSize(camera.new Size(outWidth, outHeight));
                }
                effectCtrl.getLiveCtrl().getLiveFilter().setPreviewSize(outWidth, outHeight);
            }
            return input;
        }

        // Crops the NV21 frame so that its aspect ratio matches the rendered output.
        private LiveMakeupCtrl.FrameData cropToAspect(byte[] bytes, int width, int height,
                                                      final int aspectW, final int aspectH) {
            LiveMakeupCtrl.FrameData input = new LiveMakeupCtrl.FrameData();
            input.data = bytes;
            input.width = width;
            input.height = height;
            // The first-frame flag is copied into the frame data for the live controller.
            input.isFirstFrame = firstFrame;
            Camera.CameraInfo cameraInfo;
            try {
                // If camera info cannot be read the frame is returned uncropped.
                cameraInfo = CameraUtility.getCameraInfo(cameraId);
            } catch (Exception e) {
                Log.e("LiveCameraCtrl", "onApplyOnPreview", e);
                return input;
            }
            final int degrees = rotationToDegrees(display.getRotation());
            // Sensor-to-display rotation. Front camera adds the display rotation, back camera
            // subtracts it; +360 keeps the back-camera result non-negative. Example: sensor 270,
            // display 90 gives front (270+90)%360 = 0 and back (270-90+360)%360 = 180.
            final int resultingDegrees = !isBackCamera ?
                    (cameraInfo.orientation + degrees) % 360 :
                    (cameraInfo.orientation - degrees + 360) % 360;
            // The front camera uses the inverse angle, so a front result of 90 becomes 270 here.
            // The % 360 maps a result of 0 back to 0 rather than 360.
            final int inversedDegrees = (360 - resultingDegrees) % 360;
            // The result is 0, 90, 180 or 270; toRotation maps anything else to NORMAL.
            Rotation rotation = toRotation(!isBackCamera ? inversedDegrees : resultingDegrees);
            // At 90 or 270 degrees the rendered width and height swap, so the crop target is
            // compared in sensor orientation.
            if (rotation == Rotation.ROTATION_270 || rotation == Rotation.ROTATION_90) {
                width = aspectH;
                height = aspectW;
            } else {
                width = aspectW;
                height = aspectH;
            }

            // Example: a 1280x720 frame has 0.5625; a 1080x1920 output at 90 degrees becomes
            // 1920x1080, also 0.5625, so nothing is cropped, while a 1080x2160 output gives 0.5
            // and is cropped.
            float previewAspect = (float) input.height / input.width;
            float cropAspect = (float) height / width;
            // Cropping happens only when the aspect ratios differ. An exact float match skips the
            // copy and keeps the full frame.
            if (previewAspect != cropAspect) {
                DebugTimer.Section timer = cropLogger.start();
                // The crop rectangle is computed from the frame size and both aspects.
                Rect rect = BaseCameraCtrl.computeCropRect(input.width, input.height,
                        previewAspect, cropAspect);
                CameraUtility.cropNV21(input.data, input.width, input.height, rect);
                timer.close();
                // The crop writes into the same buffer, so data still points at bytes. Only the
                // reported width and height shrink to the crop rectangle.
                input.data = bytes;
                input.width = rect.width();
                input.height = rect.height();
            }
            return input;
        }

        /**
         * 0 and any value other than 90, 180 or 270 map to NORMAL.
         */
        private Rotation toRotation(int degrees) {
            switch (degrees) {
                case 90:
                    return Rotation.ROTATION_90;
                case 180:
                    return Rotation.ROTATION_180;
                case 270:
                    return Rotation.ROTATION_270;
                default:
                    return Rotation.NORMAL;
            }
        }

        /**
         * Surface.ROTATION_0 and unknown values map to 0 degrees.
         */
        private int rotationToDegrees(int rotationIndex) {
            switch (rotationIndex) {
                case Surface.ROTATION_90:
                    return 90;
                case Surface.ROTATION_180:
                    return 180;
                case Surface.ROTATION_270:
                    return 270;
                default:
                    return 0;
            }
        }
    }

    /**
     * OPEN and CLOSE drive animatePanel; NONE only records that no state is set.
     */
    private enum PanelDisplayStatus {
        OPEN,
        CLOSE,
        NONE
    }

    /**
     * Only FLOATING_WINDOW changes the layout, in layoutCameraArea.
     */
    public enum UIMode {
        FULL_SCREEN,
        FLOATING_WINDOW
    }

    /**
     * After a look effect is applied, refreshes the looks panel only when it is the current panel.
     */
    private final class PanelRefreshCallback extends ResultCallback {
        /**
         * The panel class passed to submit; only MakeupLookPanel triggers a refresh.
         */
        private final Class<?> modeClazz;

        @Override
        public void onSuccess(Object value) {
            onApplied((ApplyEffectCtrl.Applier) value);
        }

        PanelRefreshCallback(Class<?> panelClazz) {
            modeClazz = panelClazz;
        }

        public void onApplied(ApplyEffectCtrl.Applier value) {
            refreshPanel();
        }

        private void refreshPanel() {
            // Refreshes only when the effect came from the look panel class and the panel open now
            // is a LooksPanel.
            if (modeClazz == MakeupLookPanel.class) {
                final LiveMakeupPanel panel = currentPanel;
                if (panel instanceof LooksPanel) {
                    ((LooksPanel) panel).refresh();
                }
            }
        }

        /**
         * Completion and failure need no action here.
         */
        @Override
        public void onComplete() {
        }

        @Override
        public void onFailure(Throwable error) {
        }
    }
}
