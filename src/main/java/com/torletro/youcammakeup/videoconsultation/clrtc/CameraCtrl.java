/*
 * Drives a video consultation's live camera. An android.hardware.Camera is opened and released on
 * its own handler thread, its preview is sized from stored GPU benchmark figures, and each NV21
 * frame is cropped and handed to the live makeup pipeline. Three atomic flags (surface ready,
 * screen on, resumed) gate every open; lifecycle callbacks set or clear them and queue restarts or
 * stops on that thread. The camera field is shared across the camera, main and render threads,
 * with opening and releasing synchronized on the controller. Consultation messages rewrite the
 * activity's intent and re-enter makeup panels, and all messaging goes through the consultation
 * UI.
 */
package com.torletro.youcammakeup.videoconsultation.clrtc;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import com.torletro.beautycircle.utility.ShoppingCartWidget;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.clgpuimage.FilterGroup;
import com.torletro.clgpuimage.FrameRenderer;
import com.torletro.clgpuimage.GPUImage;
import com.google.common.collect.Range;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.Runnables;
import com.google.common.util.concurrent.SettableFuture;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.Globals;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.SupportProvider;
import com.torletro.youcammakeup.clflurry.YMKLiveCamEvent;
import com.torletro.youcammakeup.kernelctrl.LiveDemoConfigHelper;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.config.LiveMakeupConfig;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.unit.QuickLaunchBenchmark;
import com.torletro.youcammakeup.unit.event.shop.ShopEventHelper;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.unit.sku.SkuPanelCallback;
import com.torletro.youcammakeup.utility.CameraSessionHelper;
import com.torletro.youcammakeup.utility.IntentUtils;
import com.torletro.youcammakeup.utility.VideoConsultationUtility;
import com.torletro.youcammakeup.videoconsultation.doserver.msg.MessageHelper;
import com.torletro.youcammakeup.videoconsultation.doserver.msg.MessageSender;
import com.torletro.youcammakeup.videoconsultation.doserver.msg.model.BaseMessage;
import com.torletro.youcammakeup.videoconsultation.doserver.msg.model.TryLookMessage;
import com.torletro.youcammakeup.videoconsultation.doserver.msg.model.TrySkinCareMessage;
import com.torletro.youcammakeup.videoconsultation.doserver.msg.model.TrySkuMessage;
import com.torletro.youcammakeup.activity.GpuBenchmarkActivity;
import com.torletro.youcammakeup.camera.BaseCameraCtrl;
import com.torletro.youcammakeup.camera.CameraTouchListener;
import com.torletro.youcammakeup.camera.CameraZoomView;
import com.torletro.youcammakeup.camera.LiveCameraFeatures;
import com.torletro.youcammakeup.camera.LiveCategoryCtrl;
import com.torletro.youcammakeup.camera.MakeupCategoryPanel;
import com.torletro.youcammakeup.camera.panel.EffectPanel;
import com.torletro.youcammakeup.camera.panel.ItemPanel;
import com.torletro.youcammakeup.camera.panel.MakeupLookPanel;
import com.torletro.youcammakeup.camera.panel.SlidePanel;
import com.torletro.youcammakeup.consultation.ConsultationLookHowToUnit;
import com.torletro.youcammakeup.consultation.ConsultationModeUnit;
import com.torletro.youcammakeup.widgetpool.panel.livemakeup.LiveMakeupPanel;
import com.torletro.youcammakeup.widgetpool.panel.livemakeup.LivePanelCache;
import com.renvivel.model.network.store.QueryProductBySkuResponse;
import com.pf.common.AppContext;
import com.pf.common.android.PackageUtils;
import com.pf.common.android.location.LocationTracker;
import com.pf.common.async.Futures2;
import com.pf.common.async.ResultCallback;
import com.pf.common.debug.DebugTimer;
import com.pf.common.debug.NotAnError;
import com.torletro.youcammakeup.utility.PermissionHelper;
import com.pf.common.rx.ErrorHandler;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.ToastHelper;
import com.pf.common.utility.ViewWalker;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.CameraHelper;
import com.pf.makeupcam.camera.FocusAreaView;
import com.pf.makeupcam.camera.FocusCtrl;
import com.pf.makeupcam.camera.GPUImageCameraView;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.camera.MakeupCamera;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.makeupcam.camera.PreprocessConfig;
import com.pf.makeupcam.utility.CameraUtility;
import com.pf.makeupcam.utility.LiveMakeupBenchmark;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.template.FunStickerTemplate;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Single;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import w.InterceptableRelativeLayout;
import common.WxH;
import io.reactivex.disposables.Disposables;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

/**
 * Implements MessageSender by forwarding sends, acks and listener registration to consultationUi,
 * which initVideoUi creates first thing in the constructor.
 */
public class CameraCtrl extends BaseCameraCtrl implements MessageSender {
    private static final String TAG = "CameraCtrl";
    private final BaseFragmentActivity activity;
    private final SupportProvider supportProvider;
    private final View rootView;
    private final GPUImageCameraView cameraView;
    private final boolean useClrtcUi;
    /**
     * Called only from notifyListener. That runs after Camera.open throws (on the camera thread)
     * and after the no-camera toast (on the main thread). It may be null, in which case only the
     * toast shows.
     */
    private final OnCameraErrorListener readyListener;
    private final View liveCategoryContainer;
    private View panelContainer;
    private View bottomContainer;
    final LiveCategoryCtrl categoryCtrl;
    private FocusAreaView focusAreaView;
    private CameraZoomView cameraZoomView;
    private final LocationTracker locationTracker;
    /**
     * Built in initVideoUi as CLRTCUIControl or VideoConsultationUIControl, chosen by useClrtcUi.
     * It is also the SkuPanelCallback handed out and the source of the frame orientation, the
     * extra preview filter and the shopping cart widget.
     */
    private ConsultationUiControl consultationUi;
    /**
     * Starts null, and initPanel sets NONE on each panel switch, so a later OPEN or CLOSE differs
     * and animates. onTabSelected sets OPEN itself before calling updatePanelStatus, so it only
     * shows the panel.
     */
    private PanelDisplayStatus panelStatus;
    private final CameraHandler cameraHandler;
    /**
     * Assigned by startCamera and cleared by stopCamera, both synchronized and run on the camera
     * thread, and also cleared by startPreviewNow when startPreview throws. The main thread reads
     * it in setupCameraAfterOpen. Null means no camera is held, which is what lets startCamera
     * open one.
     */
    private Camera camera;
    private int cameraId;
    private FocusCtrl focusController;
    private boolean hasMeteringAreas;
    private CameraTouchListener focusTouchListener;
    private final Handler mainHandler;
    private Display display;
    private CameraHelper cameraHelper;
    private BroadcastReceiver screenReceiver;
    private LiveMakeupPanel currentPanel;
    /**
     * Together with selectedTab, this is the key initPanel compares to spot a repeated selection.
     * It starts null, so the first initPanel call never takes the early return, even for LOOKS,
     * which selectedTab starts at.
     */
    private LiveCategoryCtrl.LiveCategory selectedLiveCategory;
    private LiveCategoryCtrl.TabCategory selectedTab = LiveCategoryCtrl.TabCategory.LOOKS;
    private boolean isLowResPreview;
    /**
     * Frame rate requested for the preview, in frames per second. choosePreviewSize writes it into
     * each new camera's parameters, and applyPreferredFps changes it on the camera thread and
     * pushes it to an open camera.
     */
    private int preferredFps = VideoConsultationUIControl.QVI.DEFAULT.fps;
    /**
     * Returning true marks every touch on the category container as handled, so none passes on to
     * views beneath it.
     */
    private final View.OnTouchListener previewTouchListener = CameraCtrl::onPreviewTouch;
    /**
     * Installed on the camera view by the first preview frame of each open and removed by
     * stopCamera. Values get through only in debug mode or when the demo config shows fps.
     * throttleLast then keeps the latest value of each 500 ms window, and sendFpsMessage posts it
     * to the main handler for the overlay.
     */
    private final FrameRenderer.RenderFrameRateListener frameRateListener = new FrameRenderer.RenderFrameRateListener() {
        private final boolean debugEnabled = TestConfigHelper.getInstance().isDebugMode() || LiveDemoConfigHelper.getInstance().isShowFps();
        private final PublishSubject<Float> fpsSubject = PublishSubject.create();
        private final Disposable fpsDisposable =
                fpsSubject.throttleLast(500L, TimeUnit.MILLISECONDS)
                        .subscribe(new Consumer<Float>() {
                            @Override
                            public void accept(Float fps) throws Exception {
                                dispatchFps(fps);
                            }

                            private void dispatchFps(Float fps) throws Exception {
                                sendFpsMessage(fps);
                            }
                        }, ErrorHandler.DEFAULT);

        @Override
        public void onRenderFrameRate(float fps) {
            if (debugEnabled)
                fpsSubject.onNext(fps);
        }

    };
    private boolean isBackFacing;
    private boolean isWideAspect;
    private int applyingEffectCount;
    volatile private boolean outputSizeValid;
    /**
     * The three gates startCamera checks, all false at first. onResume sets screen-on and resumed.
     * surfaceCreated sets surface-ready only while both hold, and the screen-on broadcast sets it
     * too. onPause clears all three, and surfaceDestroyed clears surface-ready. They are atomic
     * because the camera thread reads them.
     */
    private final AtomicBoolean isScreenOn = new AtomicBoolean(false);
    private final AtomicBoolean isResumed = new AtomicBoolean(false);
    private final AtomicBoolean isSurfaceReady = new AtomicBoolean(false);
    private LiveMakeupBenchmark.Result benchmarkResult;
    /**
     * Fed by flushRunnable on the render thread from the second valid frame of an open onward.
     * scheduleRx waits on it for one emission to make the preview visible. A PublishSubject does
     * not replay, so only emissions after scheduleRx subscribes count.
     */
    private final PublishSubject<Object> previewFrameSubject = PublishSubject.create();
    /**
     * Starts disposed, so the dispose in onPause has no effect before any camera has opened.
     */
    private Disposable previewDisposable = Disposables.disposed();
    /**
     * Executed once on the AsyncTask pool after the next successful open, then reset to the no-op
     * it starts as.
     */
    private Runnable pendingTask = Runnables.doNothing();

    /**
     * Created once when the class loads, so every controller in the process shares this value.
     */
    public static final UUID sessionId = UUID.randomUUID();

    private int pendingState = -1;
    private final MakeupCamera cameraWrapper;
    private FilterGroup previewFilter;
    /**
     * Read from the current brand on each onResume and passed on to the current panel and the
     * category controller.
     */
    private int consultationMode = 0;
    private final boolean prefOptionA = PreferenceHelper.isBeautyPreviewEnabled();
    /**
     * Both are read once at construction. prefOptionB is applied as the smooth flag in every
     * applyOnPreview, so a preference change reaches the camera only through a new controller.
     */
    private final boolean prefOptionB = PreferenceHelper.isSmoothEnabled();

    private static boolean onPreviewTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * Set from the preference at field initialization and read again in initQuickLaunch during
     * onCreate. onResume enables location tracking only when it is true, and onPause always
     * disables it.
     */
    private boolean isLocationEnabled = QuickLaunchPreferenceHelper.isCameraGpsEnabled();
    /**
     * Message codes for FpsOverlayCallback on mainHandler. Each message carries its value in obj,
     * and the overlay text views are filled only in debug mode.
     */
    private static final int MSG_FPS = 1;
    private static final int MSG_PREVIEW_SIZE = 2;
    private static final int MSG_ESTIMATED_FPS = 3;
    private static final int MSG_VIDEO_BIT_RATE = 4;
    private static final int MSG_CPU_BENCHMARK = 5;
    private static final int MSG_GPU_BENCHMARK = 6;
    private static final int MSG_FUN_STICKER = 8;

    /**
     * Handles overlay messages on the main looper. Runnables posted to mainHandler never reach it,
     * because Handler runs a message's own callback first. Returning false, as it does for every
     * message when debug mode is off, leaves the message to Handler's default handleMessage.
     */
    private class FpsOverlayCallback implements Handler.Callback {
        private final boolean debugEnabled = TestConfigHelper.getInstance().isDebugMode();
        private final TextView fpsText = findView(R.id.cameraFpsTextView);
        private final TextView previewSizeText = findView(R.id.previewSizeTextView);
        private final TextView estimatedFpsText = findView(R.id.estimatedFpsTextView);
        private final TextView bitRateText = findView(R.id.videoBitRateTextView);
        private final TextView cpuText = findView(R.id.cpuBenchmarkTextView);
        private final TextView gpuText = findView(R.id.gpuBenchmarkTextView);
        private final TextView funStickerText = findView(R.id.funStickerGuidTextView);
        /**
         * Null unless debug mode is on, which matches handleMessage formatting only after the same
         * check. Locale.US keeps a dot as the decimal separator, and pattern 0.0 turns 29.97 into
         * 30.0.
         */
        private final DecimalFormat decimalFormat = debugEnabled ? new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US)) : null;

        @SuppressLint("SetTextI18n")
        @Override
        public boolean handleMessage(Message msg) {
            if (!debugEnabled)
                return false;
            switch (msg.what) {
                case MSG_FPS:
                    // obj is the float boxed by sendFpsMessage; the -1 that stopCamera sends shows
                    // as FPS : -1.0.
                    fpsText.setText("FPS : " + decimalFormat.format(msg.obj));
                    return true;
                case MSG_PREVIEW_SIZE:
                    previewSizeText.setText("Preview Size : " + msg.obj);
                    return true;
                case MSG_ESTIMATED_FPS:
                    estimatedFpsText.setText("Estimated FPS : " + decimalFormat.format(msg.obj));
                    return true;
                case MSG_VIDEO_BIT_RATE:
                    bitRateText.setText("Video Bit Rate : " + msg.obj);
                    return true;
                case MSG_CPU_BENCHMARK:
                    cpuText.setText("CPU Benchmark : " + msg.obj);
                    return true;
                case MSG_GPU_BENCHMARK:
                    gpuText.setText("GPU Benchmark : " + msg.obj);
                    return true;
                case MSG_FUN_STICKER:
                    funStickerText.setText("Fun Sticker GUID : " + msg.obj);
                    return true;
            }
            return false;
        }
    }

    /**
     * Own looper thread for every camera open, close and parameter call, so they run in order and
     * off the main thread. Holds the controller weakly so a queued task does not keep it alive;
     * tasks return early once it is collected.
     */
    private static class CameraHandler extends HandlerThread {
        /**
         * Bound to this thread's looper, so every posted task runs one at a time, in posting
         * order.
         */
        private final Handler handler;
        private final WeakReference<CameraCtrl> ctrlRef;
        /**
         * Publishes the first camera opened through scheduleCameraRestart and then completes.
         * getPreferredResolutionObservable reads it when no camera is held yet.
         */
        private final PublishSubject<Camera> cameraSubject = PublishSubject.create();

        /**
         * The fps target that scheduleCameraRestart passes to startCamera and on to the benchmark
         * estimate. It starts at 30 and is distinct from preferredFps, which sets the camera's own
         * fps range.
         */
        private float previewFps = 30;

        CameraHandler(@NonNull final CameraCtrl ctrl) {
            super("CameraHandlerThread");
            // The thread is started before its looper is read; getLooper blocks until the looper
            // exists.
            start();
            handler = new Handler(getLooper());
            ctrlRef = new WeakReference<>(ctrl);
        }

        /**
         * Posted from the main thread at the end of setupCameraAfterOpen, so startPreview runs on
         * the camera thread after the parameters and the preview callback were set.
         */
        void scheduleStartPreview() {
            handler.post(CameraHandler.this::startPreviewNow);
        }

        private void startPreviewNow() {
            final CameraCtrl ctrl = ctrlRef.get();
            if (ctrl == null)
                return;

            // If startPreview throws, the camera is released and nulled so the next restart
            // reopens it. Only the release error is swallowed.
            try {
                if (ctrl.camera != null)
                    ctrl.camera.startPreview();
            } catch (final Exception e) {
                try {
                    ctrl.camera.release();
                } catch (final Exception e2) {
                }
                ctrl.camera = null;
            }
        }

        /**
         * The controller is resolved here, on the calling thread, and captured strongly by the
         * posted runnable. Unlike startPreviewNow and applyPreferredFps, this task therefore keeps
         * the controller reachable until it runs.
         */
        void scheduleCameraRestart() {
            final CameraCtrl ctrl = ctrlRef.get();
            if (ctrl == null)
                return;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Uses the last requested fps; checkResolutionNow lowers it to 10 before
                    // reopening, and it stays at 10 for every later restart.
                    ctrl.startCamera(previewFps);
                    // startCamera may return without a camera because of an open failure or an
                    // unmet condition; then no one is notified and cameraSubject does not emit.
                    if (ctrl.camera == null)
                        return;

                    // postFocusReset clears the focus-moving flag on the main thread, while
                    // onCameraOpened below is called here on the camera thread, and only after an
                    // open succeeded.
                    postFocusReset();
                    ctrl.consultationUi.onCameraOpened();

                    // cameraSubject completes after its first camera, so
                    // getPreferredResolutionObservable only waits for the first open. Later
                    // emissions after completion are ignored by the subject.
                    cameraSubject.onNext(ctrl.camera);
                    cameraSubject.onComplete();
                }

                private void postFocusReset() {
                    ctrl.mainHandler.post(this::clearFocusLock);

                }

                private void clearFocusLock() {
                    LiveMakeupCtrl.setFocusMoving(false);
                }
            });
        }

        void scheduleStop() {
            final CameraCtrl ctrl = ctrlRef.get();
            if (ctrl == null)
                return;

            handler.post(() -> stopAndResetUi(ctrl));
        }

        /**
         * onCameraClosed runs even when stopCamera found no camera and returned early.
         */
        private static void stopAndResetUi(@NonNull final CameraCtrl ctrl) {
            ctrl.stopCamera();
            ctrl.consultationUi.onCameraClosed();
        }

        /**
         * changeCameraFacing runs on the camera thread, so its stop is ordered with the other
         * queued opens and stops.
         */
        void scheduleChangeFacing() {
            final CameraCtrl ctrl = ctrlRef.get();
            if (ctrl == null)
                return;

            handler.post(() -> changeFacingNow(ctrl));
        }

        private static void changeFacingNow(@NonNull CameraCtrl ctrl) {
            ctrl.changeCameraFacing();

        }

        /**
         * Unlike the other schedule methods, this one looks the controller up when the task runs,
         * so a collected controller just makes the task skip.
         */
        void schedulePreferredFps(final int fps) {
            handler.post(() -> applyPreferredFps(fps));
        }

        private void applyPreferredFps(final int fps) {
            final CameraCtrl ctrl = ctrlRef.get();
            if (ctrl == null)
                return;

            // The stored value changes even when no camera is open, so the next open picks it up
            // through choosePreviewSize, which multiplies it by 1000.
            if (ctrl.preferredFps == fps)
                return;
            ctrl.preferredFps = fps;

            final Camera camera = ctrl.camera;
            if (camera == null)
                return;

            try {
                final Camera.Parameters parameters = camera.getParameters();
                // The fps is multiplied by 1000 for the camera's fps unit, so 30 becomes 30000.
                CameraUtility.setPreviewFps(parameters, fps * 1000);
                camera.setParameters(parameters);
            } catch (final Throwable t) {
                Log.e(TAG, "setPreferredFps", t);
            }
        }

        /**
         * The subject never emits items, so the Completable reacts only to completion. A
         * PublishSubject passes that completion even to a subscriber that arrives after
         * checkResolutionNow ran. The check is queued behind any open or stop already posted.
         */
        Completable checkResolutionFor(final int targetNumOfPixel, final int min) {
            final PublishSubject<Void> subject = PublishSubject.create();
            handler.post(() -> checkResolutionNow(subject, targetNumOfPixel, min));
            return Completable.fromObservable(subject);
        }

        /**
         * The parameters are named width and height here, but the caller passes targetNumOfPixel
         * and min. The check compares the current preview area with targetNumOfPixel and the
         * shorter preview side with min.
         */
        private void checkResolutionNow(final PublishSubject<Void> subject, final int width, final int height) {
            final CameraCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                subject.onComplete();
                return;
            }

            final Camera camera = ctrl.camera;
            if (camera == null) {
                subject.onComplete();
                return;
            }

            final Camera.Size s = camera.getParameters().getPreviewSize();
            // Example: a 1280x720 preview has 921600 pixels, so any requested pixel count up to
            // that with a minimum side up to 720 keeps the camera open; otherwise it reopens at
            // 10 fps.
            if (s.width * s.height >= width && Math.min(s.width, s.height) >= height) {
                Log.d(TAG, "No need reopen, current(" + s.width + "," + s.height + "), prefer(" + width + "," + height + ")");
                subject.onComplete();
                return;
            }
            previewFps = 10;
            // reopenCamera runs here on the camera thread. It may leave the camera closed when a
            // gate flag is false, and the completable completes either way.
            ctrl.reopenCamera(previewFps);
            // The completable completes in every branch, including when the controller or camera
            // is gone, so callers never hang.
            subject.onComplete();
        }

        /**
         * Test-config width and height, when both are positive, override the estimated size for
         * either facing, unlike choosePreviewSize, which applies them only to the front camera.
         */
        private static Point computePreferredResolution(@NonNull final Camera camera) {
            // The supported sizes, the stored performance figure and the quick-launch pixel count
            // are the same inputs choosePreviewSize uses. The two differ only in the fps target
            // and the test-size rule.
            List<Camera.Size> supportedSizes = camera.getParameters().getSupportedPreviewSizes();
            final float perf = QuickLaunchPreferenceHelper.GpuBenchmarkPreference.getPerformance();
            final WxH quickLaunched = QuickLaunchPreferenceHelper.GpuBenchmarkPreference.getResolution();
            // A fixed 10 fps target is passed here, whatever the fps currently in use.
            final LiveMakeupBenchmark.Result result = LiveMakeupBenchmark.estimate(supportedSizes, perf, quickLaunched.width() * quickLaunched.height(), 10.0F);
            int customWidth = TestConfigHelper.getInstance().getPreviewWidth();
            int customHeight = TestConfigHelper.getInstance().getPreviewHeight();
            if (customWidth > 0 && customHeight > 0) {
                Log.d(TAG, "Use testing preview size. width=" + customWidth + ", height=" + customHeight);
                result.previewSize.width = customWidth;
                result.previewSize.height = customHeight;
            }
            Log.d(TAG, "getPreferredResolutionForHDMode:(" + result.previewSize.width + "," + result.previewSize.height + ")");
            return new Point(result.previewSize.width, result.previewSize.height);
        }

        /**
         * When a camera is already open, the size is computed from it on a background scheduler.
         * Otherwise the method waits for the first camera published by scheduleCameraRestart.
         */
        Single<Point> getPreferredResolutionObservable() {
            final CameraCtrl cameraCtrl = ctrlRef.get();
            final Camera camera = cameraCtrl != null ? cameraCtrl.camera : null;
            if (camera != null) {
                return Single.fromCallable(new Callable<Point>() {
                    @Override
                    public Point call() throws Exception {
                        return computePreferredResolution(camera);
                    }
                }).subscribeOn(Schedulers.io());
            } else {
                // With no camera yet, this waits for cameraSubject. subscribeOn(io) only moves the
                // subscription, and the map then runs on the camera thread that emits in
                // scheduleCameraRestart.
                return Single.fromObservable(cameraSubject)
                        .subscribeOn(Schedulers.io())
                        .map(new Function<Camera, Point>() {
                            @Override
                            public Point apply(@NonNull Camera camera) throws Exception {
                                return computePreferredResolution(camera);
                            }
                        });
            }
        }

    }

    /**
     * The container that replacePanel commits panels into and that getPanelView looks them up in.
     */
    private final int panelContainerId = R.id.cameraPanelContainer;


    /**
     * Receives NV21 preview frames on the thread that opened the camera, crops them to the target
     * ratio and passes them to the live makeup pipeline.
     */
    private final class PreviewFrameCallback implements Camera.PreviewCallback {
        @NonNull
        private final DebugTimer cropTrace;
        /**
         * The full preview size from benchmarkResult. Every frame is described with it before
         * cropping, while currentWidth and currentHeight hold the last cropped size pushed to the
         * live filter.
         */
        private final int bufferWidth;
        private final int bufferHeight;
        private final Range<Float> expectedRange;
        private final Range<Float> ratioRange;
        private boolean isFirstFrame = true;
        private int currentWidth;
        private int currentHeight;
        private final float expectedRatio;
        private final float screenRatio;
        private final float lastRatio;
        /**
         * Posted to the render thread for every frame after the first; the first emission on
         * previewFrameSubject makes the preview visible.
         */
        private final Runnable flushRunnable = new Runnable() {
            @Override
            public void run() {
                previewFrameSubject.onNext(this);
            }
        };

        private PreviewFrameCallback(final int bufferWidth, final int bufferHeight) {
            cropTrace = DebugTimer.create(TestConfigHelper.getInstance().isDebugMode(), "cropNV21");
            screenRatio = computeScreenRatio();
            this.bufferWidth = bufferWidth;
            this.bufferHeight = bufferHeight;

            expectedRatio = defaultRatio();
            // Both ranges are open intervals. For example, expectedRatio 1.7384615 gives
            // (1.5384615, 1.9384615).
            expectedRange = Range.open(expectedRatio - 0.2f, expectedRatio + 0.2f);
            lastRatio = screenRatio;
            ratioRange = Range.open(lastRatio - 0.1f, lastRatio + 0.1f);

            currentWidth = bufferWidth;
            currentHeight = bufferHeight;
        }

        /**
         * Reads display, which onCreate sets, so a callback can be built only after onCreate. The
         * ratio is height over width: a 1080x2340 screen gives 2.1666667.
         */
        private float computeScreenRatio() {
            Point screenSize = new Point();
            display.getSize(screenSize);
            return screenSize.y / (float) screenSize.x;
        }

        /**
         * NV21 needs width*height*1.5 bytes. For example, 640x480 needs 460800 bytes, and a
         * shorter buffer is rejected. The multiplication is done in double, so int overflow cannot
         * occur here.
         */
        private boolean isValidFrame(final LiveMakeupCtrl.Frame source) {
            try {
                if (source != null && source.width != 0 && source.height != 0 && source.data != null && !(source.data.length < source.width * source.height * 1.5))
                    return true;
                Log.w(TAG, "Invalid frame!" + source, new NotAnError());
                return false;
            } catch (final Throwable ignore) {
                Log.w(TAG, "verifyBufferLength", ignore);
                return false;
            }
        }

        @Override
        public void onPreviewFrame(@Nullable final byte[] data, final Camera camera) {
            // This return is outside the try, so the finally does not run, and a null buffer
            // leaves isFirstFrame as it was.
            if (data == null)
                return;

            try {
                // A new callback is made on each open, so the fps listener is installed again
                // after every open; stopCamera removes it.
                if (isFirstFrame)
                    cameraView.setRenderFrameRateListener(frameRateListener);

                // Read from the renderer on the camera thread for every frame and pushed to the
                // consultation UI before the frame is checked.
                final int outputWidth = cameraView.getGPUImage().getRenderer().getOutputWidth();
                final int outputHeight = cameraView.getGPUImage().getRenderer().getOutputHeight();
                consultationUi.setOutputSize(outputWidth, outputHeight);

                final LiveMakeupCtrl.Frame source = buildFrame(data, camera, outputWidth, outputHeight);
                // Rejected frames skip the flush and the processing, but the finally still clears
                // isFirstFrame, so a rejected first frame still counts as the first.
                if (!isValidFrame(source))
                    return;

                if (!isFirstFrame) {
                    // Skipped on the first frame, so the preview becomes visible only after a
                    // second frame has arrived.
                    getMakeupCamera().getCameraView().getGPUImage().runOnDraw(flushRunnable);
                }

                // The live pipeline gets the camera's own array, cropped in place when the ratio
                // differs.
                getMakeupCamera().getLiveMakeupCtrl().processFrame(source);
            } finally {
                isFirstFrame = false;
            }
        }

        @NonNull
        private LiveMakeupCtrl.Frame buildFrame(final byte[] data, final Camera camera, final int outputWidth, final int outputHeight) {
            final LiveMakeupCtrl.Frame source = createFrame(data, bufferWidth, bufferHeight);
            // Pushes the new size to the live filter only when the cropped size changes, not on
            // every frame.
            if (source.width != currentWidth || source.height != currentHeight) {
                currentWidth = source.width;
                currentHeight = source.height;
                if (camera != null) {
                    cameraWrapper.getLiveMakeupCtrl().setPreviewSize(camera.new Size(currentWidth, currentHeight));
                }

                cameraWrapper.getLiveMakeupCtrl().getLiveFilter().setFrameSize(currentWidth, currentHeight);
            }

            // The timestamp comes from the monotonic clock in microseconds and does not use the
            // camera timestamp.
            source.timestampUs = System.nanoTime() / 1000;
            // The orientation comes from the consultation UI for each frame, not from the camera
            // info.
            source.orientation = consultationUi.getFrameOrientation();

            return source;
        }

        @NonNull
        private LiveMakeupCtrl.Frame createFrame(final byte[] data, final int width, final int height) {
            final LiveMakeupCtrl.Frame dst = new LiveMakeupCtrl.Frame();
            dst.data = data;
            dst.width = width;
            dst.height = height;
            // Read before the finally in onPreviewFrame clears the flag, so only the first
            // non-null frame of each callback instance is marked.
            dst.isFirstFrame = isFirstFrame;

            // Height over width: 1280x720 gives 0.5625 and 640x480 gives 0.75, both unequal to
            // 0.575F, so both are cropped. Float.compare skips cropping only for an exact float
            // match.
            final float frameRatio = height / (float) width;
            // Crop frames whose height/width ratio differs from the target ratio.
            if (Float.compare(frameRatio, 0.575F) != 0) {
                final Rect crop = getCropRect(width, height, frameRatio, 0.575F);
                final DebugTimer.Scope scope = cropTrace.start();
                // Crops in place inside the camera buffer; the frame keeps the same array with the
                // smaller width and height.
                CameraUtility.cropNV21(data, width, height, crop);
                scope.close();
                dst.width = crop.width();
                dst.height = crop.height();
            }

            return dst;
        }


        private float defaultRatio() {
            return 1.7384615f;
        }
    }

    /**
     * After a look is applied through the look panel, tells the current effect panel. Failures are
     * ignored.
     */
    private final class LookApplyCallback extends ResultCallback {
        /**
         * The class that asked for the effect, compared by identity with MakeupLookPanel.class.
         */
        private final Class<?> targetClass;

        LookApplyCallback(Class<?> targetClass) {
            this.targetClass = targetClass;
        }

        @Override
        public void onSuccess(Object result) {
            handleSuccess((ApplyEffectCtrl.EffectData) result);
        }

        public void handleSuccess(ApplyEffectCtrl.EffectData data) {
            notifyEffectPanel();
        }

        private void notifyEffectPanel() {
            // Only applies that came from the look panel notify, and only when the category
            // controller's current panel is an EffectPanel at that moment.
            if (targetClass == MakeupLookPanel.class) {
                final LiveMakeupPanel panel = categoryCtrl.getCurrentPanel();
                if (panel instanceof EffectPanel) {
                    ((EffectPanel) panel).onEffectApplied();
                }
            }
        }

        @Override
        public void onFailure(Throwable t) {
        }
    }

    public interface OnCameraErrorListener {
        void onCameraError();
    }

    /**
     * OPEN and CLOSE are set by updatePanelStatus when it animates. NONE is what initPanel records
     * after a panel switch.
     */
    private enum PanelDisplayStatus {
        OPEN,
        CLOSE,
        NONE
    }

    /**
     * Builds the consultation UI, the handlers, the category controller, the camera thread and the
     * makeup camera, then applies test smoothing and retouch settings. Views that need the display
     * or the focus controller wait for onCreate.
     */
    public CameraCtrl(@NonNull final BaseFragmentActivity activity, final SupportProvider supportProvider, @NonNull final View rootView, @NonNull final GPUImageCameraView cameraView, final OnCameraErrorListener callback, final boolean useClrtcUi) {
        this.activity = activity;
        this.supportProvider = supportProvider;
        this.rootView = rootView;
        this.cameraView = cameraView;
        this.readyListener = callback;
        this.useClrtcUi = useClrtcUi;

        // Runs first, so consultationUi exists before the camera thread is started below and
        // before any camera task reads it.
        initVideoUi();

        // Tied to the main looper and used from the camera, render and throttle threads to reach
        // the UI. FpsOverlayCallback looks up its text views when created, which needs rootView
        // assigned above.
        mainHandler = new Handler(Looper.getMainLooper(), new FpsOverlayCallback());

        locationTracker = new LocationTracker(activity, null);

        liveCategoryContainer = findView(R.id.liveCameraCategoryContainer);
        categoryCtrl = new LiveCategoryCtrl(liveCategoryContainer, this, activity);

        // Starts the camera thread at once; it lives until onDestroy calls quit.
        cameraHandler = new CameraHandler(this);
        // Each apply result is routed through LookApplyCallback. The apply task runs input.apply()
        // on whatever executor the base class uses and returns the same object.
        cameraWrapper = new MakeupCamera(cameraView, LiveMakeupConfig.getInstance(), GPUImage.ScaleType.CENTER_INSIDE_CAMERA_YUV_BUFFER) {
            @Override
            public ListenableFuture<ApplyEffectCtrl.EffectData> applyEffect(Class<?> targetClass, final ApplyEffectCtrl.EffectData data) {
                return Futures2.addCallback(super.applyEffect(targetClass, data), new LookApplyCallback(targetClass));
            }

            @Override
            public Callable<ApplyEffectCtrl.EffectData> createApplyTask(final ApplyEffectCtrl.EffectData input) {
                return new Callable<ApplyEffectCtrl.EffectData>() {
                    @Override
                    public ApplyEffectCtrl.EffectData call() throws Exception {
                        input.apply();
                        return input;
                    }
                };
            }
        };

        cameraWrapper.getLiveMakeupCtrl().setDebugMode(TestConfigHelper.getInstance().isDebugMode());
        // A test skin-smooth level other than -1 takes precedence; otherwise a brand that disables
        // smoothing forces the level to 0.
        if (TestConfigHelper.getInstance().getSkinSmoothLevel() != -1) {
            cameraWrapper.getLiveMakeupCtrl().setSkinSmoothLevel(TestConfigHelper.getInstance().getSkinSmoothLevel());
        } else if (ConsultationModeUnit.getCurrentBrand().isSkinSmoothDisabled()) {
            cameraWrapper.getLiveMakeupCtrl().setSkinSmoothLevel(0);
        }

        final TestConfigHelper.RetouchSetting retouchConfig = TestConfigHelper.getInstance().getRetouchSetting();
        cameraWrapper.getLiveMakeupCtrl().setRetouchParam(retouchConfig != null ? retouchConfig.toRetouchParam() : null);
    }

    /**
     * Preprocessing starts on MakeupCamera.EXECUTOR. The returned future completes only through
     * the callback below, with the image or with an IllegalStateException.
     */
    public ListenableFuture<LiveMakeupCtrl.PreprocessedImage> getPreprocessedImageAsync() {
        final SettableFuture<LiveMakeupCtrl.PreprocessedImage> future = SettableFuture.create();
        MakeupCamera.EXECUTOR.execute(() -> requestPreprocessedImage(future));
        return future;
    }

    private void requestPreprocessedImage(final SettableFuture<LiveMakeupCtrl.PreprocessedImage> future) {
        // isBackFacing is read when the task runs on the executor, not when the future was
        // requested.
        final PreprocessConfig.Builder builder = new PreprocessConfig.Builder()
                        .setBackCamera(isBackFacing)
                        .setDetectFace(true)
                        .setDetectEyes(true)
                        .setDetectMouth(true)
                        .setEyebrowMode(LiveSettingCtrl.getInstance().getMode(BeautyMode.EYE_BROW));
        cameraWrapper.getLiveMakeupCtrl().preprocess(builder.build(), null, new LiveMakeupCtrl.PreprocessCallback() {
            @Override
            public void onComplete(@NonNull LiveMakeupCtrl.PreprocessedImage preprocessedImage) {
                future.set(preprocessedImage);
            }

            @Override
            public void onFailed() {
                future.setException(new IllegalStateException("preprocess failed"));
            }
        });

    }

    private <V extends View> V findView(final int id) {
        return rootView.findViewById(id);
    }

    private void notifyListener() {
        if (readyListener != null) {
            readyListener.onCameraError();
        }
    }

    void refreshCurrentPanel() {
        if (currentPanel != null) {
            currentPanel.refresh();
        }
    }

    /**
     * Reads the SkuType and SkuGuid extras; when there is no bundle, UNDEFINED and an empty guid
     * are used. The same mode reloads in place. A look panel is closed first and the new panel is
     * entered from its closed action, so the two never overlap.
     */
    @Override
    public void onNewIntent() {
        final Bundle bundle = activity.getIntent().getExtras();
        BeautyMode beautyMode = BeautyMode.UNDEFINED;
        String skuGuid = "";
        if (bundle != null) {
            String clickSource = bundle.getString("SkuType", "");
            skuGuid = bundle.getString("SkuGuid", "");
            beautyMode = BeautyMode.valueOfDeepLinkType(clickSource);
        }

        final Bundle fragmentExtra = new Bundle();
        // Every panel entered from here gets this flag in its extras, while panels reached through
        // category selection get null extras.
        fragmentExtra.putBoolean("BUNDLE_KEY_CALL_ON_NEW_INTENT", true);

        // With no extras bundle, beautyMode stays UNDEFINED, so a current panel whose mode is also
        // UNDEFINED is reloaded.
        if (currentPanel != null && currentPanel.getBeautyMode() == beautyMode) {
            currentPanel.reload();
        } else if (isMakeupLookPanel()) {
            final BeautyMode finalBeautyMode = beautyMode;
            final String finalSkuGuid = skuGuid;
            // The cast holds because isMakeupLookPanel checks for SlidePanel.
            final SlidePanel lookPanel = (SlidePanel) currentPanel;
            // The final copies are captured because the closed action runs later, when the slide
            // panel finishes closing.
            lookPanel.setOnClosedAction(new Runnable() {
                @Override
                public void run() {
                    hideIntercepts();
                    enterPanel(finalBeautyMode, finalSkuGuid, fragmentExtra);
                }
            });
            lookPanel.close();
        } else {
            enterPanel(beautyMode, skuGuid, fragmentExtra);
        }
    }

    /**
     * Selects the category in the category bar first, then lets initPanel switch panels. The
     * subType from the intent joins the beauty mode, the intent and the SKU guid in picking the
     * category.
     */
    private void enterPanel(@NonNull BeautyMode beautyMode, String skuGuid, final Bundle fragmentExtra) {
        if (VideoConsultationUtility.isLogEnabled()) {
            Log.d("YMK183912-0009", "enterPanel");
        }

        final String makeupMode = IntentUtils.getString(activity, "subType", "");

        LiveCategoryCtrl.LiveCategory category = LiveCategoryCtrl.LiveCategory.from(beautyMode, activity.getIntent(), makeupMode, skuGuid);
        categoryCtrl.selectCategory(category);
        initPanel(category, fragmentExtra);
    }

    @Override
    public void onCreate() {
        Log.e(TAG, "Create");

        // display and cameraHelper are set before initViews, because FocusCtrl is built there from
        // cameraHelper and PreviewFrameCallback later reads display.
        display = activity.getWindowManager().getDefaultDisplay();
        cameraHelper = new CameraHelper(activity);

        CameraSessionHelper.reset();
        initViews();
        // initViews must come first: setupPreview attaches focusTouchListener and focusController,
        // which initViews creates. setupPreview also registers this controller for the surface
        // callbacks.
        setupPreview();
        registerScreenReceiver();
        initQuickLaunch();

        CameraUtility.detectCameraMode(activity);
        Log.d(TAG, "setIntentFromCamera to false");
        StatusManager.getInstance().setIntentFromCamera(false);
        StatusManager.getInstance().setIntentFromLauncher(false);
        StatusManager.getInstance().setImageIds((Collection) Collections.emptyList());

        LivePanelCache.clear();
        getMakeupCamera().getLiveMakeupCtrl().setFocusCtrl(focusController);
        getMakeupCamera().getLiveMakeupCtrl().setFeatureFlags(false, false, false, false);
        cameraView.getGPUImage().setScaleType(GPUImage.ScaleType.FIT_XY_CAMERA_YUV_BUFFER);
        // Z-order media overlay only takes effect when it is set before the SurfaceView is
        // attached to its window.
        cameraView.setZOrderMediaOverlay(true);

        // Registered here and removed in onDestroy, so the listeners follow the activity's create
        // and destroy pair.
        addMessageListener(TryLookMessage.class, mTryLookMessageListener);
        addMessageListener(TrySkuMessage.class, mTrySkuMessageListener);
        addMessageListener(TrySkinCareMessage.class, mTrySkinCareMessageListener);

    }

    /**
     * Handles a try-look message. The look panel becomes current, the look guid and apply flag go
     * into the intent, and onNewIntent switches or reloads. The consultation UI is then told, and
     * LOOKS is selected in the category bar.
     */
    private final MessageHelper.MessageListener<TryLookMessage> mTryLookMessageListener = new MessageHelper.MessageListener<TryLookMessage>() {
        @Override
        public void onMessageSent(@NonNull TryLookMessage tryLookMessage) {
        }

        @Override
        public void onMessageReceived(@NonNull final TryLookMessage tryLookMessage) {
            if (VideoConsultationUtility.isLogEnabled()) {
                Log.d("YMK183912-0009", "onMessageReceived try look start");
            }

            // replacePanel sets currentPanel at once, so the onNewIntent below already sees the
            // look panel; only the fragment commit is deferred.
            replacePanel(VideoConsultationUtility.getPanelDataCenter().getLookPanel(tryLookMessage.guid));

            final Intent intent = activity.getIntent();
            intent.putExtra("Guid", tryLookMessage.guid);
            intent.putExtra("IS_APPLY_EFFECT", true);
            activity.setIntent(intent);

            onNewIntent();

            if (VideoConsultationUtility.isLogEnabled()) {
                Log.d("YMK183912-0009", "after onNewIntent");
            }

            consultationUi.onTryMakeupReceived();

            categoryCtrl.selectCategory(LiveCategoryCtrl.LiveCategory.LOOKS);

            if (VideoConsultationUtility.isLogEnabled()) {
                Log.d("YMK183912-0009", "onMessageReceived end");
            }
        }
    };

    private final MessageHelper.MessageListener<TrySkuMessage> mTrySkuMessageListener = new MessageHelper.MessageListener<TrySkuMessage>() {
        @Override
        public void onMessageSent(@NonNull TrySkuMessage trySkuMessage) {
        }

        @Override
        public void onMessageReceived(@NonNull final TrySkuMessage trySkuMessage) {
            if (VideoConsultationUtility.isLogEnabled()) {
                Log.d("YMK183912-0009", "onMessageReceived try sku start");
            }

            // Only the first makeup in the list is applied; an empty list is acknowledged with an
            // error and changes nothing.
            if (CollectionUtils.isCollectionEmpty((Collection) trySkuMessage.info.makeups)) {
                VideoConsultationUtility.Logger.e(TAG, "mTrySkuMessageListener makeups is empty");
                sendAck(MessageHelper.Error.TRY_SKU_MAKEUP_LIST_IS_EMPTY);
                return;
            }

            // Its type and SKU guid go into the intent, and its item guid picks the panel.
            final TrySkuMessage.Makeup makeup = trySkuMessage.info.makeups.get(0);

            replacePanel(VideoConsultationUtility.getPanelDataCenter().getSkuPanel(makeup.skuItemGuid));

            final Intent intent = activity.getIntent();
            // onNewIntent reads SkuType back through BeautyMode.valueOfDeepLinkType to choose the
            // mode.
            intent.putExtra("SkuType", makeup.type);
            intent.putExtra("SkuGuid", makeup.skuGuid);

            // When both the item guid and the pattern guid are empty, the extras are cleared and
            // APPLY_NONE is set; subPalette is written only in the other branch.
            if (TextUtils.isEmpty(makeup.skuItemGuid) && TextUtils.isEmpty(makeup.patternGuid)) {
                intent.putExtra("APPLY_NONE", true);
                intent.removeExtra("SkuItemGuid");
                intent.removeExtra("PatternGuid");
            } else {
                intent.putExtra("APPLY_NONE", false);
                intent.putExtra("SkuItemGuid", makeup.skuItemGuid);
                intent.putExtra("PatternGuid", makeup.patternGuid);
                intent.putExtra("subPalette", makeup.subPalette);
            }

            onNewIntent();
            if (VideoConsultationUtility.isLogEnabled()) {
                Log.d("YMK183912-0009", "after onNewIntent");
            }
            consultationUi.onTryMakeupReceived();

            categoryCtrl.selectCategory(LiveCategoryCtrl.LiveCategory.fromType(makeup.type));

            if (VideoConsultationUtility.isLogEnabled()) {
                Log.d("YMK183912-0009", "onMessageReceived try sku end");
            }
        }
    };

    private final MessageHelper.MessageListener<TrySkinCareMessage> mTrySkinCareMessageListener = new MessageHelper.MessageListener<TrySkinCareMessage>() {
        @Override
        public void onMessageSent(@NonNull TrySkinCareMessage trySkinCareMessage) {
        }

        @Override
        public void onMessageReceived(@NonNull final TrySkinCareMessage trySkinCareMessage) {
            if (VideoConsultationUtility.isLogEnabled()) {
                Log.d("YMK183912-0009", "onMessageReceived try skin care start");
            }

            if (TextUtils.isEmpty(trySkinCareMessage.prodId)) {
                VideoConsultationUtility.Logger.e(TAG, "mTrySkinCareMessageListener product id is empty");
                sendAck(MessageHelper.Error.TRY_SKIN_CARE_PRODUCT_IS_EMPTY);
                return;
            }

            // setProductResponse only updates the shopping cart widget with the product id.
            final QueryProductBySkuResponse productBySkuResponse = VideoConsultationUtility.getPanelDataCenter().getProduct(trySkinCareMessage.prodId);
            setProductResponse(productBySkuResponse);
            // Reads the response fields without a null check, while setProductResponse above
            // tolerates null.
            LiveSettingCtrl.getInstance().setSkinCareProduct(productBySkuResponse.brandId, productBySkuResponse.productId);

            // If SKINCARE is already selected, initPanel takes its early return and reloads the
            // panel, so a second skin-care message refreshes the panel rather than replacing it.
            initPanel(LiveCategoryCtrl.LiveCategory.SKINCARE, null);

            categoryCtrl.selectCategory(LiveCategoryCtrl.LiveCategory.SKINCARE);

            if (VideoConsultationUtility.isLogEnabled()) {
                Log.d("YMK183912-0009", "onMessageReceived end");
            }
        }
    };

    /**
     * Called from the constructor before anything else; init runs right after the UI object is
     * made.
     */
    private void initVideoUi() {
        if (useClrtcUi) {
            consultationUi = new CLRTCUIControl(activity, this);
        } else {
            consultationUi = new VideoConsultationUIControl(activity, this);
        }
        consultationUi.init();
    }

    /**
     * Starts the focus area view and the consultation UI; the camera waits for onResume.
     */
    @Override
    public void onStart() {
        Log.e(TAG, "Start");
        focusAreaView.onStart();
        consultationUi.onStart();
    }

    @Override
    public void onResume() {
        Log.e(TAG, "Resume");
        // When the consultation UI asks to skip, none of the resume work runs, including the
        // camera restart and the resumed flag.
        if (consultationUi != null && consultationUi.shouldSkipResume()) {
            return;
        }

        final Intent intent = activity.getIntent();
        // START_AS_VIDEO is only removed here, so it does not carry over to the next resume.
        if (intent.getBooleanExtra("START_AS_VIDEO", false)) {
            intent.removeExtra("START_AS_VIDEO");
        }

        // Each resume starts with the focus-moving flag cleared.
        LiveMakeupCtrl.setFocusMoving(false);
        isScreenOn.set(true);
        isResumed.set(true);

        // The live pipeline resumes before the camera restart is queued below.
        getMakeupCamera().getLiveMakeupCtrl().onResume();

        // With a ready surface, the camera restarts right away. Otherwise the view is hidden and
        // shown again, which brings back surfaceCreated to trigger the restart.
        if (isSurfaceReady.get()) {
            cameraHandler.scheduleCameraRestart();
        } else {
            setPreviewVisible(false);
            cameraView.setVisibility(View.INVISIBLE);
            cameraView.setVisibility(View.VISIBLE);
        }

        if (isLocationEnabled)
            locationTracker.setEnabled(true);

        // Re-read on every resume, so a brand change made while paused applies here.
        consultationMode = ConsultationModeUnit.getCurrentBrand().getConsultationMode();

        applyConsultationMode(consultationMode);

        consultationUi.onResume();
    }

    /**
     * The flags are cleared after scheduleStop is queued; a restart already queued checks them in
     * startCamera and then does nothing.
     */
    @Override
    public void onPause() {
        Log.e(TAG, "Pause");
        consultationUi.onPause();

        locationTracker.setEnabled(false);
        cameraHandler.scheduleStop();
        isScreenOn.set(false);
        isResumed.set(false);
        isSurfaceReady.set(false);
        // The zoom view drops the camera at once on the main thread, while the camera itself is
        // released later by the queued stop.
        cameraZoomView.setCamera(null);
        setPreviewVisible(false);
        getMakeupCamera().getLiveMakeupCtrl().stopProcessing();
        getMakeupCamera().getLiveMakeupCtrl().onPause();
        // A preview reveal still waiting for its first frame is dropped, so the preview does not
        // turn visible after the pause.
        previewDisposable.dispose();
    }

    /**
     * Only the focus area view stops here; the camera was already stopped through onPause.
     */
    @Override
    public void onStop() {
        Log.e(TAG, "Stop");
        focusAreaView.onStop();
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "Destroy");
        // The listeners added in onCreate are removed here.
        removeMessageListener(TryLookMessage.class, mTryLookMessageListener);
        removeMessageListener(TrySkuMessage.class, mTrySkuMessageListener);
        removeMessageListener(TrySkinCareMessage.class, mTrySkinCareMessageListener);
        // Looper quit drops any camera tasks still queued; the camera is normally released earlier
        // by the stop that onPause queued.
        cameraHandler.quit();
        // Unregisters the same receiver instance that onCreate registered and kept in
        // screenReceiver.
        activity.unregisterReceiver(screenReceiver);
        cameraHelper.release();
        getMakeupCamera().getLiveMakeupCtrl().release();
        consultationUi.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume and camera keys are always consumed. Back is consumed only while the live makeup
        // pipeline reports busy.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_CAMERA) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            return LiveMakeupCtrl.isBusy();
        }

        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when none of the consultation UI, the current panel, or a look panel
        // that cannot go back claims the press.
        if (consultationUi.onBackPressed()) {
            return false;
        } else if (currentPanel != null && currentPanel.onBackPressed()) {
            return false;
        } else if (isMakeupLookPanel() && !((SlidePanel) currentPanel).canGoBack()) {
            return false;
        }

        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.e(TAG, "surfaceCreated");
        // Marks the surface ready only while the screen is on and the activity is resumed;
        // otherwise onResume or the screen receiver sets it later.
        if (isScreenOn.get() && isResumed.get()) {
            isSurfaceReady.set(true);
            cameraHandler.scheduleCameraRestart();
        }
        // The video UI is prepared on MakeupCamera.EXECUTOR on every surface creation, whatever
        // the flags.
        MakeupCamera.EXECUTOR.execute(() -> prepareVideoUi());
    }

    private void prepareVideoUi() {
        consultationUi.prepare();
    }

    /**
     * Size changes neither restart nor stop the camera; only creation and destruction drive it.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.e(TAG, "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e(TAG, "surfaceDestroyed");
        isSurfaceReady.set(false);
        // Stopping runs on the camera thread, so it comes after any restart already queued there.
        cameraHandler.scheduleStop();
        setPreviewVisible(false);
    }

    /**
     * Uses alpha rather than visibility, because changing a SurfaceView's visibility destroys or
     * recreates its surface. onResume uses exactly that to get surfaceCreated again.
     */
    private void setPreviewVisible(final boolean flag) {
        if (flag)
            cameraView.setAlpha(1f);
        else
            cameraView.setAlpha(0f);
    }

    /**
     * Needs cameraHelper from onCreate, since FocusCtrl is built on it. The debug info container
     * shows only in debug mode.
     */
    private void initViews() {
        focusAreaView = findView(R.id.focusAreaView);
        cameraZoomView = findView(R.id.cameraZoomView);
        focusController = new FocusCtrl(cameraHelper, focusAreaView);
        focusTouchListener = new CameraTouchListener(activity, focusController, cameraZoomView, null);

        // Category picks from the bar enter the panel with no extras; tab picks go through
        // onTabSelected.
        categoryCtrl.setListener(new LiveCategoryCtrl.CategorySelectionListener() {
            @Override
            public void onTabSelected(@NonNull final LiveCategoryCtrl.TabCategory tabCategory) {
                CameraCtrl.this.onTabSelected(tabCategory);
            }

            @Override
            public void onCategorySelected(@NonNull final LiveCategoryCtrl.LiveCategory category) {
                initPanel(category, null);
            }
        });

        panelContainer = findView(R.id.cameraPanelContainer);
        bottomContainer = findView(R.id.bottomContainer);

        // The shop source and the look guid are cleared on each onCreate.
        ShopEventHelper.setSource("");
        ConsultationLookHowToUnit.setLookGuid("");
        if (TestConfigHelper.getInstance().isDebugMode())
            findView(R.id.debugInfoContainer).setVisibility(View.VISIBLE);
    }

    void setupMakeupPanel() {
        VideoConsultationUtility.Logger.d(TAG, "[setupMakeupPanel] by productPanelTypeHelper productTypeEnumSet: "
                + VideoConsultationUtility.getPanelDataCenter().productPanelTypeHelper.getProductTypeEnumSet());
        if (consultationUi != null)
            VideoConsultationUtility.Logger.d(TAG, "[setupMakeupPanel] isBa=" + consultationUi.isBa() + " isInTeachMode=" + consultationUi.isInTeachMode() + " isPreviewMode=" + consultationUi.isPreviewMode());

        final List<LiveCategoryCtrl.LiveCategory> tabs = VideoConsultationUtility.getPanelDataCenter().getLiveCategories();

        // The bottom container is hidden and the without-bottom extras are set before counting.
        // With two or more categories, removeBottomContainerExtras clears those extras again while
        // the container stays hidden.
        hideBottomContainer();

        // No categories leaves the bottom container hidden and no panel open. A single category
        // opens that panel directly, without tabs, and keeps the without-bottom extras set.
        if (tabs.isEmpty()) {
            return;
        }

        if (tabs.size() == 1) {
            initPanel(tabs.get(0), null);
            return;
        }

        removeBottomContainerExtras();

        categoryCtrl.setCategories(tabs);

        LiveCategoryCtrl.LiveCategory liveCategory;

        // LOOKS is preferred when offered. Otherwise the first makeup category is chosen, or NONE
        // when that entry is null, and added to the selected categories.
        if (tabs.contains(LiveCategoryCtrl.LiveCategory.LOOKS)) {
            liveCategory = LiveCategoryCtrl.LiveCategory.LOOKS;
        } else {
            // Calls get(0) on the makeup categories, which assumes that list is not empty.
            liveCategory = VideoConsultationUtility.getPanelDataCenter().getMakeupCategories().get(0) != null
                    ? (LiveCategoryCtrl.LiveCategory) VideoConsultationUtility.getPanelDataCenter().getMakeupCategories().get(0) : LiveCategoryCtrl.LiveCategory.NONE;
            VideoConsultationUtility.getPanelDataCenter().getSelectedCategories().add(liveCategory);
        }

        initPanel(liveCategory, null);
        categoryCtrl.selectCategory(liveCategory);

    }

    void removeBottomContainerExtras() {
        activity.getIntent().removeExtra("WITHOUT_BOTTOM_CONTAINER");
        activity.getIntent().removeExtra("WITHOUT_BOTTOM_CONTAINER_ENTER");
    }

    void hideBottomContainer() {
        if (bottomContainer != null) {
            bottomContainer.setVisibility(View.GONE);
        }

        activity.getIntent().putExtra("WITHOUT_BOTTOM_CONTAINER", true);
        activity.getIntent().putExtra("WITHOUT_BOTTOM_CONTAINER_ENTER", true);
    }

    private void onTabSelected(final LiveCategoryCtrl.TabCategory tab) {
        switch (tab) {
            case EFFECTS:
                initPanel(LiveCategoryCtrl.LiveCategory.EFFECTS, null);
                break;
            case MAKEUP:
                // The makeup tab bypasses initPanel, so selectedLiveCategory keeps its old value.
                // Setting OPEN before updatePanelStatus(OPEN) makes the two states equal, so the
                // panel is shown without the slide animation.
                final MakeupCategoryPanel panel = categoryCtrl.getMakeupPanel();
                panel.setCategories(VideoConsultationUtility.getPanelDataCenter().getMakeupCategories());
                replacePanel(panel);
                panelStatus = PanelDisplayStatus.OPEN;
                updatePanelStatus(panelStatus);
                break;
            case LOOKS:
                initPanel(LiveCategoryCtrl.LiveCategory.LOOKS, null);
                break;
        }
        selectedTab = tab;
    }

    /**
     * Switches to the panel for a category and records it as the current selection. It is reached
     * from category taps, tab taps, onNewIntent, setupMakeupPanel and the skin-care message.
     */
    private void initPanel(final LiveCategoryCtrl.LiveCategory liveCategory, final Bundle fragmentExtra) {
        Log.d(TAG, "initPanel", new NotAnError());

        VideoConsultationUtility.Logger.d(TAG, "[initPanel] by liveCategory=" + liveCategory + ", liveCategory.getTabCategory(): " + liveCategory.getTabCategory()
                + ", fragmentExtra=" + fragmentExtra);
        Log.d(TAG, "selectedLiveCategory: " + selectedLiveCategory + ", selectedTabCategory: " + selectedTab);

        final LiveCategoryCtrl.TabCategory tab = liveCategory.getTabCategory();
        // A repeated selection only passes the new extras to the current panel; skin care is
        // reloaded as well. This assumes currentPanel was set by an earlier call.
        if (tab == selectedTab && liveCategory == selectedLiveCategory) {
            currentPanel.setFragmentExtra(fragmentExtra);
            VideoConsultationUtility.Logger.d(TAG, "[initPanel] early returned");
            if (liveCategory == LiveCategoryCtrl.LiveCategory.SKINCARE) {
                currentPanel.reload();
            }
            return;
        }

        selectedLiveCategory = liveCategory;
        selectedTab = tab;

        // NONE updates the selection fields but leaves the current panel shown.
        if (selectedLiveCategory != LiveCategoryCtrl.LiveCategory.NONE) {

            // Interception is turned off across the root and category trees before each switch.
            setInterceptEnabled(false);

            final LiveMakeupPanel newPanel = categoryCtrl.getPanel(selectedLiveCategory, false);

            newPanel.setFragmentExtra(fragmentExtra);

            Log.d(TAG, "initPanel, newPanel: " + newPanel);

            replacePanel(newPanel);

            // NONE is recorded without animating, so the next OPEN or CLOSE passed to
            // updatePanelStatus differs and animates.
            panelStatus = PanelDisplayStatus.NONE;

            updatePanelStatus(panelStatus);

            if (!(newPanel instanceof MakeupLookPanel))
                setControlsVisible(false);
        }

        if (selectedLiveCategory == LiveCategoryCtrl.LiveCategory.EYE_SHADOW) {
            // Eye shadow has its panel container redrawn 550 ms after the switch.
            Globals.postDelayed(CameraCtrl.this::invalidatePanel, 550L);
        }
    }

    private void invalidatePanel() {
        if (panelContainer != null)
            panelContainer.invalidate();
    }

    private void hideIntercepts() {
        setInterceptEnabled(false);
    }

    /**
     * Walks the root view and the category container and sets the flag on each
     * InterceptableRelativeLayout found; other views are left alone. Both callers pass false.
     */
    private void setInterceptEnabled(final boolean enabled) {
        final ViewWalker.Setter intercept = new ViewWalker.Setter() {
            @Override
            public void set(final View view) {
                if (view instanceof InterceptableRelativeLayout) {
                    ((InterceptableRelativeLayout) view).setIntercepted(enabled);
                }
            }
        };
        ViewWalker.from(rootView, liveCategoryContainer).apply(intercept);
    }

    private void setupPreview() {
        cameraView.setKeepScreenOn(true);
        // Registers this controller for surfaceCreated, surfaceChanged and surfaceDestroyed, which
        // drive the camera gates.
        cameraView.getHolder().addCallback(this);

        focusAreaView.setOnTouchListener(focusTouchListener);
        liveCategoryContainer.setOnTouchListener(previewTouchListener);

        focusController.setFocusListener(new FocusCtrl.FocusListener() {
            @Override
            public void onFocusFailed() {
            }

            @Override
            public void onFocusSucceeded() {
            }

            @Override
            public void onAutoFocusStarted() {
                // Any autofocus start clears the focus-moving flag; only the move callback that
                // startCamera installs with demo focus sets it.
                LiveMakeupCtrl.setFocusMoving(false);
            }

            @Override
            public void onTouchFocus(final PointF point) {
            }
        });

        activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    private void registerScreenReceiver() {
        final IntentFilter screenStateFilter = new IntentFilter();
        screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Stored in screenReceiver so onDestroy can unregister the same instance.
        activity.registerReceiver(screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    // Screen off only clears its flag; no stop is queued here.
                    isScreenOn.set(false);
                } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    isScreenOn.set(true);
                    // Screen on also marks the surface ready, but no restart is scheduled here.
                    isSurfaceReady.set(true);
                }
                Log.e("isScreenOn", String.valueOf(isScreenOn.get()));
            }
        }, screenStateFilter);
    }

    /**
     * Re-reads the GPS preference and stores benchmark figures when none were stored before.
     */
    private void initQuickLaunch() {
        isLocationEnabled = QuickLaunchPreferenceHelper.isCameraGpsEnabled();
        checkQuickLaunchBenchmark();
    }

    @Override
    public void checkQuickLaunchBenchmark() {
        // Without camera, storage and audio permissions nothing is stored. Once a GPU benchmark
        // result exists, only the features are reloaded.
        if (!hasPermissions())
            return;

        if (QuickLaunchPreferenceHelper.GpuBenchmarkPreference.hadRunGpuBenchmark()) {
            LiveCameraFeatures.reload();
            return;
        }

        // With no stored quick-launch record, nothing changes.
        final QuickLaunchBenchmark.Record quickLaunchBenchmark = QuickLaunchBenchmark.load();
        if (quickLaunchBenchmark != null) {
            QuickLaunchPreferenceHelper.GpuBenchmarkPreference.setDeviceModel(quickLaunchBenchmark.deviceModel);
            final QuickLaunchBenchmark.Data data = quickLaunchBenchmark.data;
            final WxH resolution = new WxH(data.res_width, data.res_height);
            // The pixel count is the quick-launch width times height, for example 1280x720 gives
            // 921600.
            final float pixelCount = resolution.width() * resolution.height();
            // The front and back scores come from the same fps and pixel count, one per facing.
            final LiveMakeupBenchmark.Result frontBenchmark = CameraUtility.getBenchmark(Camera.CameraInfo.CAMERA_FACING_FRONT,
                    data.fps, pixelCount);
            final LiveMakeupBenchmark.Result backBenchmark = CameraUtility.getBenchmark(Camera.CameraInfo.CAMERA_FACING_BACK,
                    data.fps, pixelCount);
            applyBenchmarkResult(new GpuBenchmarkActivity.BenchmarkResult.Builder().
                    setResolution(resolution).
                    setCpuFps(data.cpu_fps).
                    setGpuFps(data.fps).
                    setFrontScore(CameraUtility.getScore(frontBenchmark)).
                    setBackScore(CameraUtility.getScore(backBenchmark)).
                    build());
            // The quick-launch resolution is saved and invalid data cleared only after the
            // benchmark result was applied.
            QuickLaunchPreferenceHelper.GpuBenchmarkPreference.setQuickLaunchResolution(resolution);
            QuickLaunchPreferenceHelper.GpuBenchmarkPreference.clearInvalidData();
        }
    }

    /**
     * Runs on the camera thread: it hides the preview, releases the camera and stops processing
     * before opening again at the given fps.
     */
    private void reopenCamera(final float fps) {
        Log.e(TAG, "reopenCamera:" + fps);
        // hidePreview is posted to the UI thread and does not block the camera thread, so the
        // release below can happen before the preview is hidden.
        activity.runOnUiThread(CameraCtrl.this::hidePreview);
        stopCamera();
        if (getMakeupCamera().getLiveMakeupCtrl() != null)
            getMakeupCamera().getLiveMakeupCtrl().stopProcessing();
        // startCamera checks the three gates again, so a reopen while paused or without a surface
        // leaves the camera closed.
        startCamera(fps);
    }

    private void hidePreview() {
        setPreviewVisible(false);
    }


    void requestFacingChange() {
        // The facing switch is queued only when LiveMakeupCtrl allows a camera change with these
        // flags.
        if (LiveMakeupCtrl.canChangeCamera(false, true))
            cameraHandler.scheduleChangeFacing();
    }

    private void changeCameraFacing() {
        Log.e(TAG, "changeCameraFacing");
        activity.runOnUiThread(CameraCtrl.this::hidePreviewForFacing);
        stopCamera();
        if (getMakeupCamera().getLiveMakeupCtrl() != null)
            getMakeupCamera().getLiveMakeupCtrl().stopProcessing();

        // The facing is flipped on the posted runnable and the restart is queued from there, so
        // the open happens after the stop has finished.
        Globals.post(CameraCtrl.this::toggleFacingAndRestart);
    }

    private void hidePreviewForFacing() {
        setPreviewVisible(false);
    }

    private void toggleFacingAndRestart() {
        // The flag flips before the restart is queued, so the next startCamera asks for the other
        // facing, which it then re-reads from the opened id.
        isBackFacing = !isBackFacing;
        cameraHandler.scheduleCameraRestart();
    }

    @NonNull
    public static Collection<String> getCameraPermissions() {
        // A new list on each call, holding the camera, storage and microphone permissions checked
        // by hasPermissions.
        final Collection<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.RECORD_AUDIO);
        return permissions;
    }

    @Override
    public boolean hasPermissions() {
        return PermissionHelper.hasPermissions(activity, getCameraPermissions());
    }

    @NonNull
    public static Collection<String> getLocationPermissions() {
        final Collection<String> permissions = new ArrayList<>();
        // The first request marks location as requested and asks for fine location; later calls
        // ask only if location was enabled.
        if (PreferenceHelper.isGpsPermissionNotAsked()) {
            PreferenceHelper.setGpsPermissionAsked();
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        } else if (QuickLaunchPreferenceHelper.isCameraGpsEnabled()) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        return permissions;
    }

    /**
     * Acts only when fine location was among the requested permissions. A grant turns the camera
     * GPS preference on, and nothing here turns it off. Failures of the check are ignored.
     */
    public static void checkLocationPermission(final Context context, final PermissionHelper permissions) {
        if (!permissions.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
            return;
        }

        try {
            if (PermissionHelper.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                QuickLaunchPreferenceHelper.setCameraGpsEnabled(true);
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Saves the resolution, the CPU and GPU fps and both facing scores, then reloads the camera
     * features so they see the new figures.
     */
    private static void applyBenchmarkResult(final GpuBenchmarkActivity.BenchmarkResult result) {
        QuickLaunchPreferenceHelper.GpuBenchmarkPreference.setBenchmark(result.resolution, result.cpuFps, result.gpuFps);
        QuickLaunchPreferenceHelper.GpuBenchmarkPreference.setFrontScore(result.frontScore);
        QuickLaunchPreferenceHelper.GpuBenchmarkPreference.setBackScore(result.backScore);
        LiveCameraFeatures.reload();
    }

    /**
     * Called from the throttle's scheduler thread and from stopCamera on the camera thread; the
     * main handler brings the value to the overlay.
     */
    private void sendFpsMessage(final float fps) {
        mainHandler.obtainMessage(MSG_FPS, fps).sendToTarget();
    }

    void restartCameraThread() {
        cameraHandler.scheduleCameraRestart();
    }

    /**
     * Opens the camera only when no camera is held and the surface is ready, the screen is on and
     * the activity is resumed; any of the three flags being false makes this a no-op, so each
     * later event that sets its flag must schedule another restart. Synchronized with stopCamera
     * so open and release never interleave on the shared camera field.
     */
    private synchronized void startCamera(final float fps) {
        final boolean allGranted = isSurfaceReady.get() && isScreenOn.get() && isResumed.get();
        if (camera != null || !allGranted)
            return;

        Log.e(TAG, "startCamera:" + fps);

        try {
            // Looks up an id for the wanted facing; the facing is read back from this id below.
            cameraId = CameraUtility.findCameraId(isBackFacing ?
                    Camera.CameraInfo.CAMERA_FACING_BACK :
                    Camera.CameraInfo.CAMERA_FACING_FRONT);
            try {
                camera = Camera.open(cameraId);
            } catch (final Exception e) {
                if (camera != null)
                    try {
                        camera.release();
                    } catch (Exception releaseError) {
                    }
                camera = null;
                // Both branches post the same toast.
                if (PackageUtils.isInstalled(Globals.getAppContext(), "com.huawei.pmplus") ||
                        PackageUtils.isInstalled(Globals.getAppContext(), "com.lbe.security.miui") ||
                        "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER) ||
                        "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.show(R.string.camera_permission_warning_message);
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.show(R.string.camera_permission_warning_message);
                        }
                    });
                }
                // Here the listener is called on the camera thread, while showNoCameraError calls
                // it on the main thread.
                notifyListener();
                return;
            }

            // Re-reads the facing from the id that was actually opened, so isBackFacing follows
            // the device when getCameraId falls back to a camera of the other facing.
            isBackFacing = CameraUtility.getCameraFacing(cameraId) == Camera.CameraInfo.CAMERA_FACING_BACK;
            Log.d(TAG, "isCameraFacingBack=" + String.valueOf(isBackFacing));

            // Must run before the preview callback is built, because it assigns benchmarkResult,
            // whose preview size is read below.
            final Camera.Size previewSize = choosePreviewSize(fps);
            // The main thread gets the video-mode size returned above, not the full benchmark
            // size.
            postPreviewSize(previewSize);

            // Read again after choosePreviewSize applied its settings, so those settings carry
            // over into the setParameters below.
            final Camera.Parameters parameters = camera.getParameters();
            // The metering areas are cleared only on devices that support them; hasMeteringAreas
            // records the support.
            if (parameters.getMaxNumMeteringAreas() > 0) {
                parameters.setMeteringAreas(null);
                hasMeteringAreas = true;
            } else {
                hasMeteringAreas = false;
            }

            // Runs before setParameters and sets the orientation on the camera and the focus
            // controller directly.
            applyDisplayOrientation();

            // With demo focus enabled, the focus mode chosen in choosePreviewSize is overridden
            // here. The focusing flag follows autofocus movement only for the back camera.
            if (LiveDemoConfigHelper.getInstance().isFocusModeEnabled()) {
                if (CameraUtility.isContinuousFocusSupported(parameters)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    if (isBackFacing) {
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
                } else if (CameraUtility.isAutoFocusSupported(parameters)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
            }

            // Applies the metering and focus changes made since choosePreviewSize.
            camera.setParameters(parameters);

            // The callback gets the full benchmark size, not the video-mode size returned above,
            // because the NV21 buffers the camera delivers have the full size and are cropped per
            // frame.
            final int previewWidth = benchmarkResult.previewSize.width;
            final int previewHeight = benchmarkResult.previewSize.height;
            // A new callback for each open, so its first-frame state and sizes start fresh.
            camera.setPreviewCallback(new PreviewFrameCallback(previewWidth, previewHeight));

            // The live pipeline gets the camera and its id before the main thread finishes setup
            // and the preview starts.
            getMakeupCamera().getLiveMakeupCtrl().setCamera(camera, cameraId);

            setupCameraAfterOpen(previewWidth, previewHeight);

            // A queued task runs once after a successful open; it is replaced with a no-op so a
            // later restart does not run it again.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(pendingTask);
            pendingTask = Runnables.doNothing();

        } catch (Exception e) {
            // Any other failure after the open releases the camera and nulls the field, so the
            // next restart tries again, and the no-camera toast is shown.
            Log.e(TAG, "startCamera", e);
            if (camera != null) {
                camera.release();
                camera = null;
            }
            activity.runOnUiThread(CameraCtrl.this::showNoCameraError);
        }
    }

    /**
     * Runs on the UI thread after startCamera failed: it shows a long toast and then tells the
     * error listener.
     */
    private void showNoCameraError() {
        new ToastHelper.Builder()
                .setLongDuration()
                .setText(AppContext.getContext().getResources().getText(R.string.launcherNoCameraAvailable))
                .show();
        notifyListener();
    }

    private void setupCameraAfterOpen(final int previewWidth, final int previewHeight) {
        // Runs on the main thread. The flash to alpha 1 and then 0 happens before the preview
        // starts; scheduleRx shows it on the first rendered frame.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    applyCameraToOverlays();

                    // Reads the field when this post runs, so a stop that ran in between leaves
                    // the zoom view with null.
                    cameraZoomView.setCamera(camera);
                    if (LiveDemoConfigHelper.getInstance().isDemoMode()) {
                        cameraZoomView.setZoomLevel(LiveDemoConfigHelper.getInstance().getZoomLevel());
                    }

                    // scheduleRx subscribes before startPreview is queued, so the first flush
                    // emission from this preview cannot arrive before the subscription.
                    applyOnPreview();
                    scheduleRx();
                    flashPreview();
                    cameraHandler.scheduleStartPreview();
                } catch (final Exception e) {
                    Log.e(TAG, "setupCameraParameters", e);
                }
            }

            private void scheduleRx() {
                // Takes only the first emission and shows the preview on the main thread; onPause
                // disposes of it.
                previewDisposable = previewFrameSubject.take(1L)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnComplete(new Action() {
                            @Override
                            public void run() throws Exception {
                                showPreview();
                            }

                        })
                        .subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
            }

            private void showPreview() throws Exception {
                setPreviewVisible(true);
            }

            private void flashPreview() {
                setPreviewVisible(true);
                setPreviewVisible(false);
            }
        });
    }

    /**
     * Uses the current display rotation and the opened camera id; it is called on the camera
     * thread during startCamera.
     */
    private void applyDisplayOrientation() {
        final int orientation = CameraUtility.getDisplayOrientation(display.getRotation(), cameraId);
        camera.setDisplayOrientation(orientation);
        focusController.setDisplayOrientation(orientation);
    }

    /**
     * Gives the focus controller the camera and its facing, on the main thread.
     */
    private void applyCameraToOverlays() {
        focusController.setCamera(camera);
        focusController.setBackFacing(isBackFacing);
    }

    /**
     * Queues a stop on the camera thread; the thread itself keeps running.
     */
    public void stopPreviewThread() {
        cameraHandler.scheduleStop();
    }

    @Override
    public synchronized void stopCamera() {
        if (camera == null)
            return;

        Log.e(TAG, "stopCamera");
        // The fps listener is removed first so no frame rate arrives for a released camera, and
        // the overlay then shows -1.0.
        cameraView.setRenderFrameRateListener(null);
        sendFpsMessage(-1);
        focusController.setCamera((Camera) null);
        try {
            camera.stopPreview();
        } catch (Exception e) {
            Log.e(TAG, "stopCamera", e);
        }

        // Runs between stopPreview and release, so the live pipeline is told to stop while the
        // camera object is still valid.
        getMakeupCamera().getLiveMakeupCtrl().onCameraStopped();

        try {
            camera.release();
        } catch (Exception e) {
            Log.e(TAG, "stopCamera", e);
        }
        // Nulling the field is what lets startCamera open a camera again.
        camera = null;
        cameraZoomView.setCamera(null);
    }

    /**
     * Each of these three entry points hands its work to the camera thread.
     */
    void setPreferredFps(final int fps) {
        cameraHandler.schedulePreferredFps(fps);
    }

    /**
     * Completes after the camera thread has compared the current preview with the wanted pixel
     * count and shorter side, reopening at 10 fps when the preview falls short.
     */
    Completable checkResolution(final int targetNumOfPixel, final int min) {
        return cameraHandler.checkResolutionFor(targetNumOfPixel, min);
    }

    Single<Point> getPreferredResolution() {
        return cameraHandler.getPreferredResolutionObservable();
    }

    @Override
    public YMKLiveCamEvent.Mode getLiveCamMode() {
        return YMKLiveCamEvent.Mode.NONE;
    }

    @Override
    public LiveCategoryCtrl.TabCategory getSelectedTabCategory() {
        return selectedTab;
    }

    /**
     * The wrapper built in the constructor; its apply results go through LookApplyCallback.
     */
    @Override
    public MakeupCamera getMakeupCamera() {
        return cameraWrapper;
    }

    @Override
    public ShoppingCartWidget getShoppingCartWidget() {
        return consultationUi.getShoppingCartWidget();
    }

    /**
     * currentPanel changes at once, even when the activity fails the access check and no
     * transaction follows. The commit waits for two posts, through supportProvider and then
     * AppContext, and the access check is repeated before it.
     */
    private void replacePanel(final LiveMakeupPanel panel) {
        currentPanel = panel;
        if (!AccessChecker.of(activity).pass()) {
            VideoConsultationUtility.Logger.d(TAG, "[replaceCurrentPanel] activity die");
            return;
        }

        supportProvider.post(new Runnable() {
            @Override
            public void run() {
                // currentPanel already holds the new panel here, so editing is turned off on that
                // new panel when it is a MakeupLookPanel.
                resetLookPanel();

                AppContext.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!AccessChecker.of(activity).pass()) {
                            VideoConsultationUtility.Logger.d(TAG, "[replaceCurrentPanel] activity die after post");
                            return;
                        }

                        final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                        ft.replace(panelContainerId, panel);
                        ft.setCustomAnimations(0, 0, 0, 0);
                        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
                        // commitAllowingStateLoss lets the swap go through even after the activity
                        // state was saved.
                        ft.commitAllowingStateLoss();
                        VideoConsultationUtility.Logger.d(TAG, "[replaceCurrentPanel] fragment commit");
                    }
                });
            }
        });
    }

    private void resetLookPanel() {
        if (currentPanel instanceof MakeupLookPanel) {
            ((MakeupLookPanel) currentPanel).setEditing(false);
        }
    }

    private void updatePanelStatus(final PanelDisplayStatus status) {
        if (status == PanelDisplayStatus.NONE) {
            // NONE only records the state, with no visibility change or animation.
            panelStatus = PanelDisplayStatus.NONE;
            return;
        }

        Animator animator;

        // When the state has not changed, visibility is set without animating; in demo mode, OPEN
        // leaves the panel as it was.
        if (panelStatus == status) {
            switch (status) {
                case OPEN:
                    if (!LiveDemoConfigHelper.getInstance().isDemoMode())
                        setPanelVisible(true);
                    break;
                default:
                    setPanelVisible(false);
                    break;
            }
            return;
        } else {
            switch (status) {
                case OPEN: {
                    final AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animation.removeListener(this);
                            panelContainer.requestLayout();
                        }

                        @Override
                        public void onAnimationStart(final Animator animation) {

                        }
                    };
                    // Opening shows the panel before the fade-in, while closing hides it only when
                    // the fade-out ends.
                    setPanelVisible(true);
                    panelStatus = PanelDisplayStatus.OPEN;
                    animator = AnimatorInflater.loadAnimator(activity, R.animator.panel_slide_fade_in_top);
                    animator.addListener(listener);
                    break;
                }
                default: {
                    final AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animation.removeListener(this);
                            panelContainer.requestLayout();
                            setPanelVisible(false);
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {

                        }
                    };
                    panelStatus = PanelDisplayStatus.CLOSE;
                    animator = AnimatorInflater.loadAnimator(activity, R.animator.panel_slide_fade_out_bottom);
                    animator.addListener(listener);
                    break;
                }
            }

            // Without a panel view, no animation starts, so the close listener never hides the
            // panel; panelStatus has still changed.
            final View target = getPanelView();
            if (target != null) {
                animator.setTarget(target);
                animator.start();
            }
        }
    }

    /**
     * Looks the panel up in the fragment manager, so until the deferred commit in replacePanel
     * runs, it returns the previous panel's content view.
     */
    private View getPanelView() {
        // In teach mode a hidden container reports no panel view, so the visibility and animation
        // calls do nothing.
        if (panelContainer.getVisibility() != View.VISIBLE && consultationUi.isInTeachMode()) {
            return null;
        }

        // replacePanel only commits LiveMakeupPanel instances into this container, which the cast
        // relies on.
        final LiveMakeupPanel panel = (LiveMakeupPanel) activity.getSupportFragmentManager().findFragmentById(panelContainerId);
        return panel != null ? panel.getContentView() : null;
    }

    /**
     * The container's visibility changes only together with a found panel view; with none, both
     * stay as they are.
     */
    private void setPanelVisible(final boolean visible) {
        final View target = getPanelView();
        if (target != null) {
            target.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            panelContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public final void increaseApplyingEffectCount() {
        applyingEffectCount++;
    }

    @Override
    public final void reduceApplyingEffectCount() {
        // The counter may go below zero; that is only logged, not clamped.
        --applyingEffectCount;
        if (applyingEffectCount < 0)
            Log.e(TAG, "reduceApplyingEffectCount", new IllegalStateException("count < 0"));
    }

    /**
     * Queued for the render thread after each open, and reapplies the effects and preference flags
     * every time.
     */
    private void applyOnPreview() {
        cameraWrapper.runOnRenderThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "applyOnPreview");
                final CLMakeupLiveFilter filter = getMakeupCamera().getLiveMakeupCtrl().getLiveFilter();
                if (LiveDemoConfigHelper.getInstance().isDemoMode()) {
                    filter.setIntensity(LiveDemoConfigHelper.getInstance().getFilterIntensity());
                }
                getMakeupCamera().getLiveMakeupCtrl().applyEffects();
                getMakeupCamera().getLiveMakeupCtrl().setDrawBeauty(PreferenceHelper.isDrawBeautyEnabled());
                getMakeupCamera().getLiveMakeupCtrl().setSmoothEnabled(prefOptionB);
                // A new filter group is built only when none exists or the view's filter was
                // replaced; otherwise the existing group is kept.
                if (previewFilter == null || previewFilter != cameraView.getFilter()) {
                    previewFilter = new FilterGroup() {
                        @Override
                        public void onOutputSizeChanged(int width, int height) {
                            Log.d(TAG, "onOutputSizeChanged width " + width + " height " + height);
                            super.onOutputSizeChanged(width, height);
                            // Written from the render thread and read elsewhere, which is why the
                            // field is volatile.
                            outputSizeValid = width > 0 && height > 0;
                        }
                    };
                    // The live makeup filter runs first, then the consultation filter when the RTC
                    // filter feature is on.
                    previewFilter.addFilter(filter);
                    if (LiveCameraFeatures.isRtcFilterEnabled())
                        previewFilter.addFilter(consultationUi.getFilter());
                    cameraView.setFilter(previewFilter);
                }
            }
        });
    }

    @Override
    public void selectCategory(@NonNull final LiveCategoryCtrl.LiveCategory liveCategory) {
        initPanel(liveCategory, null);
    }

    @Override
    public List<LiveCategoryCtrl.LiveCategory> getLiveCategories() {
        return categoryCtrl.getCategories();
    }

    private Camera.Size choosePreviewSize(final float fps) {
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();

        final float perf = QuickLaunchPreferenceHelper.GpuBenchmarkPreference.getPerformance();
        final WxH quickLaunched = QuickLaunchPreferenceHelper.GpuBenchmarkPreference.getResolution();
        // fps is the target passed from the camera thread: 30 at first, 10 after a reopen by
        // checkResolutionNow.
        benchmarkResult = LiveMakeupBenchmark.estimate(sizes, perf, quickLaunched.width() * quickLaunched.height(), fps);
        int customWidth = TestConfigHelper.getInstance().getPreviewWidth();
        int customHeight = TestConfigHelper.getInstance().getPreviewHeight();
        // Test sizes override the estimate only for the front camera.
        if (!isBackFacing && customWidth > 0 && customHeight > 0) {
            Log.d(TAG, "Use testing preview size. width=" + customWidth + ", height=" + customHeight);
            benchmarkResult.previewSize.width = customWidth;
            benchmarkResult.previewSize.height = customHeight;
        }

        Camera.Size previewSize = camera.new Size(benchmarkResult.previewSize.width, benchmarkResult.previewSize.height);
        // The live filter gets the full size here; PreviewFrameCallback later sets the cropped
        // size once frames arrive.
        cameraWrapper.getLiveMakeupCtrl().getLiveFilter().setFrameSize(previewSize.width, previewSize.height);
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        parameters.setPreviewFormat(ImageFormat.NV21);
        CameraUtility.setPreviewFps(parameters, preferredFps * 1000);
        // The overlay messages are sent from the camera thread and shown only in debug mode.
        sendBenchmarkMessages(benchmarkResult);

        // The picture size is set only when a supported picture size exactly matches the preview
        // size.
        for (final Camera.Size size : parameters.getSupportedPictureSizes()) {
            if (size.width == previewSize.width && size.height == previewSize.height) {
                parameters.setPictureSize(previewSize.width, previewSize.height);
            }
        }

        final List<String> focusModes = parameters.getSupportedFocusModes();
        // Auto focus is preferred over continuous picture; when neither is supported, the mode is
        // left alone.
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        // The camera keeps the full preview size; only the size returned and given to
        // LiveMakeupCtrl is the cropped video-mode size.
        camera.setParameters(parameters);

        // Crop the preview size for the video mode.
        WxH result = getVideoModeSize(previewSize.width, previewSize.height);
        previewSize.width = result.width();
        previewSize.height = result.height();
        Log.i(TAG, "setupPreviewSize, video mode cropped previewSize width: " + previewSize.width + ", height: " + previewSize.height);

        getMakeupCamera().getLiveMakeupCtrl().setPreviewSize(previewSize);

        // Low resolution means exactly 640x480 or a negative estimated fps.
        isLowResPreview = benchmarkResult.previewSize.width == 640 && benchmarkResult.previewSize.height == 480 ? true : benchmarkResult.estimatedFps < 0 ? true : false;

        return previewSize;
    }

    /**
     * The preview size goes as a WxH string, for example 1280x720; the other values go as they
     * are.
     */
    private void sendBenchmarkMessages(@NonNull final LiveMakeupBenchmark.Result result) {
        mainHandler.obtainMessage(MSG_PREVIEW_SIZE, result.previewSize.width + "x" + result.previewSize.height).sendToTarget();
        mainHandler.obtainMessage(MSG_ESTIMATED_FPS, result.estimatedFps).sendToTarget();
        mainHandler.obtainMessage(MSG_VIDEO_BIT_RATE, result.videoBitRate).sendToTarget();
        mainHandler.obtainMessage(MSG_CPU_BENCHMARK, QuickLaunchPreferenceHelper.GpuBenchmarkPreference.getCpuFps()).sendToTarget();
        mainHandler.obtainMessage(MSG_GPU_BENCHMARK, QuickLaunchPreferenceHelper.GpuBenchmarkPreference.getGpuFps()).sendToTarget();
    }

    @Override
    public LiveCategoryCtrl.LiveCategory getSelectedLiveCategory() {
        return selectedLiveCategory;
    }

    /**
     * Set by updateAspectRatio after each open, and false until the first.
     */
    @Override
    public boolean isWidePreview() {
        return isWideAspect;
    }

    /**
     * The update is posted through AccessChecker for the activity, and updateAspectRatio receives
     * the video-mode size.
     */
    private void postPreviewSize(final Camera.Size size) {
        mainHandler.post(AccessChecker.wrap(AccessChecker.of(activity), (Runnable) () -> updateAspectRatio(size)));
    }

    private void updateAspectRatio(Camera.Size size) {
        // Width/height ratios strictly between about 1.678 and 1.878 count as wide; for example,
        // 1920x1080 gives 1.778.
        final Range<Float> expectedAspectRange = Range.open(1.6777778f, 1.8777778f);
        // Written on the main thread. A 640x480 size gives 1.333, which is not wide.
        isWideAspect = expectedAspectRange.contains(size.width / (float) size.height);
    }

    /**
     * SKU picks are passed straight to the consultation UI.
     */
    @Override
    public void onSkuItemSelected(final SkuItems selectedSkuItem, int layerIndex) {
        consultationUi.onSkuItemSelected(selectedSkuItem, layerIndex);
    }

    /**
     * This controller never records, captures or takes pictures, so these checks all report false.
     */
    @Override
    public boolean isRecording() {
        return false;
    }

    @Override
    public boolean isTakingPicture() {
        return false;
    }

    @Override
    public void showVersion(@NonNull final CharSequence version) {
    }

    @Override
    public final boolean isCapturing() {
        return false;
    }

    @Override
    public final void onPictureSaved(@Nullable final Uri contentUri) {

    }

    @Override
    public void onVideoSaved(@NonNull final Uri uri) {
    }

    @Override
    public void onOrientationChanged(final int orientation) {

    }

    @Override
    public void setLayoutMode(final int layoutMode) {

    }

    @Override
    public void onCaptureFinished(final boolean error) {

    }

    @Override
    public void setControlsVisible(boolean visible) {
    }

    @Override
    public void onError(@NonNull final String code) {
    }

    @Override
    public void setMakeupApplying(final boolean isMakingApplying) {

    }

    private void applyConsultationMode(final int consultationMode) {
        if (currentPanel != null) {
            // Uses the field, not the parameter; onResume passes the same value.
            currentPanel.setConsultationMode(this.consultationMode);
        }
        if (categoryCtrl != null) {
            categoryCtrl.setConsultationMode(consultationMode);
        }
    }

    /**
     * A null response leaves the widget unchanged.
     */
    private void setProductResponse(final QueryProductBySkuResponse productResponse) {
        final QueryProductBySkuResponse response = productResponse;
        if (response != null) {
            getShoppingCartWidget().setProductId(response.productId);
        }
    }

    @Override
    public ListenableFuture<Void> sendMessage(BaseMessage data) {
        return consultationUi.sendMessage(data);
    }

    /**
     * Acks go out through the consultation UI with the given error code; onApplyEffect sends NONE
     * after a success.
     */
    @Override
    public ListenableFuture<Void> sendAck(MessageHelper.Error error) {
        VideoConsultationUtility.Logger.i(TAG, "onSendAck");
        return consultationUi.sendAck(error);
    }

    @Override
    public final void addMessageListener(@NonNull final Class<? extends BaseMessage> messageClass, @NonNull final MessageHelper.MessageListener<? extends BaseMessage> listener) {
        consultationUi.addMessageListener(messageClass, listener);
    }

    @Override
    public final void removeMessageListener(@NonNull final Class<? extends BaseMessage> messageClass, @NonNull final MessageHelper.MessageListener<? extends BaseMessage> listener) {
        consultationUi.removeMessageListener(messageClass, listener);
    }

    @Override
    public boolean isConnected() {
        return consultationUi.isConnected();
    }

    /**
     * The ack follows the effect: NONE after success and GET_APPLY_CONFIGURATION_FAIL after
     * failure, each sent after the base callback.
     */
    @Override
    public void onApplyEffect(final ListenableFuture<ApplyEffectCtrl.EffectData> applyEffectDataFuture) {
        Futures2.addCallback(applyEffectDataFuture, new ResultCallback() {
            @Override
            public void onSuccess(final Object arg) {
                handleEffectSuccess((ApplyEffectCtrl.EffectData) arg);
            }

            public void handleEffectSuccess(final ApplyEffectCtrl.EffectData result) {
                super.onSuccess(result);

                // Send the ack after the effect is applied.
                sendAck(MessageHelper.Error.NONE);
            }

            @Override
            public void onFailure(final Throwable t) {
                super.onFailure(t);

                sendAck(MessageHelper.Error.GET_APPLY_CONFIGURATION_FAIL);
            }
        });
    }

    @Override
    public boolean isInTeachMode() {
        return consultationUi != null && consultationUi.isInTeachMode();
    }

    @Override
    public boolean isBa() {
        return consultationUi != null && consultationUi.isBa();
    }

    /**
     * True for any SlidePanel, which is what the casts in onNewIntent and onBackPressed rely on.
     */
    public boolean isMakeupLookPanel() {
        return currentPanel instanceof SlidePanel;
    }

    /**
     * The current item panel reloads first, and the loop skips it, so no panel reloads twice.
     */
    void refreshLookPanels() {
        if (currentPanel instanceof ItemPanel) {
            ((ItemPanel) currentPanel).reloadItems();
        }

        for (final ItemPanel panel : categoryCtrl.getItemPanels()) {
            if (panel != currentPanel) {
                panel.reloadItems();
            }
        }
    }

    /**
     * The consultation UI doubles as the SKU panel callback.
     */
    @Override
    public SkuPanelCallback getSkuPanelCallback() {
        return consultationUi;
    }

    @Override
    public ConsultationUiControl getConsultationUi() {
        return consultationUi;
    }

    /**
     * The sticker's GUID goes to the debug overlay before the pipeline applies the sticker; the
     * returned future comes from LiveMakeupCtrl.
     */
    @Override
    public ListenableFuture<FunStickerTemplate> applyFunSticker(@NonNull final FunStickerTemplate targetTemplate) {
        mainHandler.obtainMessage(MSG_FUN_STICKER, targetTemplate.getGuid()).sendToTarget();
        return cameraWrapper.getLiveMakeupCtrl().applyFunSticker(targetTemplate);
    }
}
