/*
 * Runs a photo screen that shows a filtered live camera preview, takes one picture on a tap, crops
 * the detected face, uploads it and returns the recommended products to the calling activity.
 * Lifecycle and surface callbacks set three flags (resumed, surfaceReady, surfaceValid), and
 * PreviewTaskRunner opens the camera on the camera executor only when all three hold. Opening
 * picks a preview size from stored benchmark settings and posts layout and preview start back to
 * the main thread. PreviewFrameCallback center-crops each frame and pushes it to the live makeup
 * controller, whose frame callback feeds frameTickSubject so the preview fades in after the first
 * frame. A tap locks capture, gets a capture future, and processCaptureResult crops, saves,
 * uploads and queries on io threads before either setting the activity result or showing an error
 * dialog that reopens the camera.
 */
package com.torletro.youcammakeup.camera

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ImageFormat
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.hardware.Camera
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Pair
import android.view.Display
import android.view.Surface
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.annotation.WorkerThread
import androidx.fragment.app.FragmentActivity
import makeup.filter.MakeupFilterFactory
import com.torletro.youcammakeup.utility.PermissionHelper
import com.torletro.clgpuimage.CLMakeupLiveFilter
import com.torletro.clgpuimage.GPUImage
import com.torletro.clgpuimage.GPUImageFilterGroup
import com.torletro.clgpuimage.Rotation
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.activity.GpuBenchmarkActivity
import com.torletro.youcammakeup.clflurry.CustomEvent
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.masteraccess.Exporter
import com.torletro.youcammakeup.unit.CloudBenchmark
import com.torletro.youcammakeup.unit.PanelView as CustomBusySession
import com.torletro.youcammakeup.unit.BusySession
import com.torletro.youcammakeup.utility.ScanResultCache
import com.torletro.youcammakeup.utility.ToastUtils
import com.torletro.youcammakeup.utility.networkcache.Factory
import com.google.common.collect.Range
import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.Runnables
import com.google.common.util.concurrent.SettableFuture
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.android.PackageUtils
import com.pf.common.gson.Gsonlizable
import com.pf.common.utility.CollectionUtils
import com.pf.common.utility.ConditionalGuards
import com.pf.common.utility.Log
import com.pf.common.utility.ResourceUtils
import com.pf.common.utility.ViewGroupHelper
import com.pf.common.utility.ViewThrottler2
import com.pf.makeupcam.camera.CameraFeatureFlags
import com.pf.makeupcam.camera.GPUImageCameraView
import com.pf.makeupcam.camera.LiveMakeupCtrl
import com.pf.makeupcam.camera.MakeupCameraCtrl
import com.pf.makeupcam.utility.AspectRatio
import com.pf.makeupcam.utility.CameraUtils
import com.pf.makeupcam.utility.LiveMakeupBenchmark
import app.network.response.ErrorResponse
import app.network.response.ResourceUrl
import com.pf.common.rx.ErrorHandler
import app.preferences.AppSettings.BenchmarkSettings
import io.reactivex.disposables.Disposables
import io.reactivex.subjects.PublishSubject
import app.lanmelor.CallThrottle
import app.multilayer.ActivityHost
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import threading.ThreadChecks
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import futures.FutureUtils
import app.imageutil.IntSize
import w.Size2
import app.permissions.PermissionRequest
import w.dialogs.AlertDialog
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.lang.ref.Reference
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.ceil
import kotlin.math.roundToInt
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers

/**
 * Owns at most one Camera at a time; openCamera and stopCamera are synchronized on this object so
 * an open and a release cannot interleave across threads. It is also the SurfaceHolder callback of
 * cameraView, registered in initListeners. onCreate must run before any other method, because it
 * assigns display and the lateinit views that most methods read.
 */
class AiRecommendCameraCtrl(
    private val activity: FragmentActivity,
    private val baseSupport: ActivityHost,
    var rootView: View,
    private val cameraView: GPUImageCameraView,
    private val listener: CameraCtrlListener
) : SurfaceHolder.Callback {
    /**
     * Written by layoutCameraArea on the main thread; volatile so a read from another thread sees
     * the latest value.
     */
    @Volatile
    var parentHeight = 0
    /**
     * Set from the filter group's onOutputSizeChanged and read by createCaptureFuture on a worker
     * thread; capture is refused until the filter reports a width and a height above zero.
     */
    @Volatile
    var isOutputSizeValid = false
    /**
     * Null while closed. openCamera sets it, and stopCamera and the failure paths in openCamera
     * and startPreview clear it; requestCaptureFuture fails at once while it is null.
     */
    private var camera: Camera? = null
    /**
     * Registered in initBroadcastReceiver during onCreate and unregistered in onDestroy.
     */
    var cameraButtonReceiver: BroadcastReceiver? = null
    /**
     * Set when a capture is requested and cleared on a non-busy failure or when openCamera opens a
     * new camera; while set, a further request fails with CameraBusyException.
     */
    var futureInFlight = false
    /**
     * True when the chosen preview is exactly 640x480 or the benchmark fitRatio is negative.
     */
    var isVgaPreview = false
    var busySession: CustomBusySession? = null
    /**
     * Holds the id from CameraUtils.getCameraId, not the flag passed to setFacing; it is passed to
     * Camera.open and to the orientation and camera-info lookups.
     */
    private var cameraFacing = 0
    lateinit var display: Display
    lateinit var cameraArea: View
    lateinit var shotButton: View
    lateinit var backButton: View
    lateinit var shadowView: View
    lateinit var transferingText: View
    lateinit var snapHintText: View
    lateinit var defaultWatermark: View
    lateinit var brandWatermark: ImageView
    /**
     * Assigned by setupPreviewSize2; openCamera reads its size afterwards, so that call must come
     * first.
     */
    lateinit var benchmarkResult: LiveMakeupBenchmark.PreviewConfig
    lateinit var bottomBackground: View
    val idleTimer = IdleTimer()
    /**
     * resumed and surfaceReady are set in onResume and cleared in onPause. surfaceValid is set in
     * surfaceCreated only when both are already set, and is cleared in surfaceDestroyed and
     * onPause. openCamera needs all three.
     */
    val resumed = AtomicBoolean(false)
    val surfaceReady = AtomicBoolean(false)
    val surfaceValid = AtomicBoolean(false)
    /**
     * Emits, for each rendered frame, the milliseconds from receipt of the preview frame to its
     * frame callback. Only the first emission after setup is used, to reveal the preview.
     */
    val frameTickSubject: PublishSubject<Long> = PublishSubject.create()
    /**
     * Emits once per layoutCameraArea call, after the camera view's next layout pass.
     */
    val layoutChangedSubject: PublishSubject<Any> = PublishSubject.create()
    private val busySessionHolder = BusySession.Holder()
    @Volatile
    var cameraEnabled = true
    var lastRotation = -1
    /**
     * Lets worker and camera threads post view work to the main thread; MessageCallback returns
     * false, so messages fall through to the handler's own handling.
     */
    val mainHandler: Handler = Handler(Looper.getMainLooper(), MessageCallback())
    /**
     * Reuses the host's throttler when it has one, so these buttons share its timing; otherwise a
     * private one is made.
     */
    val clickThrottle: ViewThrottler2 = if (baseSupport.throttle() != null) baseSupport.throttle() else ViewThrottler2()
    /**
     * Holds only a weak reference back to this controller, so queued camera tasks do not keep it
     * alive.
     */
    val previewTaskRunner = PreviewTaskRunner(this)
    /**
     * Renders into cameraView with a fresh live filter; its executor runs the capture step.
     * onCreate later switches the view's scale type to center-crop.
     */
    private val makeupCameraCtrl = MakeupCameraCtrl(cameraView, MakeupFilterFactory.createLiveFilter(), GPUImage.ScaleType.CENTER_INSIDE_CAMERA_YUV_BUFFER, activity.supportFragmentManager)
    /**
     * Holds the first-frame subscription; it starts disposed so the dispose in onPause is harmless
     * before any setup.
     */
    var disposable: Disposable = Disposables.disposed()

    /**
     * Runs on the makeup controller's executor, queued by requestCaptureFuture. Until the filter
     * has reported a valid output size, it re-enables the buttons on the main thread and returns a
     * cancelled future, which also cancels the outer future. Otherwise it turns the live
     * controller's capture callback into a future: completion sets the result and failure sets the
     * exception. Autofocus is requested for the shot.
     */
    @WorkerThread
    fun createCaptureFuture(): ListenableFuture<LiveMakeupCtrl.CaptureResult> {
        if (!isOutputSizeValid) {
            mainHandler.post { setControlsClickable(true) }
            return Futures.immediateCancelledFuture()
        }
        val out = SettableFuture.create<LiveMakeupCtrl.CaptureResult>()
        val flags = CameraFeatureFlags.FeatureFlagsBuilder()
            .setAutoFocus(true)
            .build()
        getMakeupCameraCtrl().getLiveCtrl().capture(object : LiveMakeupCtrl.CaptureCallback {
            override fun onCaptureCompleted(result: LiveMakeupCtrl.CaptureResult) {
                out.set(result)
            }

            override fun onCaptureFailed(e: Throwable) {
                out.setException(e)
            }
        }, flags)
        return out
    }

    /**
     * Disables the buttons on the UI thread, then stops, resets the live controller and opens
     * again, all on the calling worker thread. openCamera still checks the three flags, so after a
     * pause the camera stays closed. It is reached through PreviewTaskRunner.reopen when an error
     * dialog is dismissed.
     */
    @WorkerThread
    fun reopenCamera() {
        ThreadChecks.assertWorkerThread()
        Log.i("AiRecommendCameraCtrl", "reopenCamera")
        activity.runOnUiThread { setControlsClickable(false) }
        stopCamera()
        getMakeupCameraCtrl().getLiveCtrl()?.reset()
        openCamera()
    }

    /**
     * Same throttled start that onResume and surfaceCreated use.
     */
    fun resumePreviewCallbacks() {
        previewTaskRunner.start()
    }

    /**
     * Zeroes all four paddings of the camera area.
     */
    fun resetCameraAreaPadding(cameraArea: View, paddingRect: Rect) {
        cameraArea.setPadding(0, 0, 0, 0)
    }

    /**
     * Shot and back buttons change together. Pressed state is cleared when disabling, so a button
     * held during the change does not stay drawn as pressed.
     */
    fun setControlsClickable(clickable: Boolean) {
        val group = ViewGroupHelper.of(shotButton, backButton)
        if (!clickable) {
            group.setPressed(false)
        }
        group.setClickable(clickable)
    }

    /**
     * Only alpha changes, so the view keeps its visibility and its layout while hidden.
     */
    fun setPreviewAlpha(visible: Boolean) {
        if (visible) {
            cameraView.setAlpha(1.0f)
        } else {
            cameraView.setAlpha(0.0f)
        }
    }

    /**
     * Called from openCamera on the camera executor. The work is posted to the main thread because
     * it touches views. The order inside run matters: the area is laid out first, so that
     * layoutChangedSubject can fire; the first-frame subscription is made before the preview is
     * hidden; and startPreview is queued last, back on the camera executor.
     */
    fun setupCameraParametersAsync(previewW: Int, previewH: Int) {
        mainHandler.post(object : Runnable {
            // Emits on the next layout pass, or after five seconds at the latest
            fun layoutOrTimeout(): ObservableSource<Any> {
                // ambArray keeps whichever source emits first, so the preview is revealed even if
                // no layout pass follows within five seconds.
                return Observable.ambArray(Observable.timer(5L, TimeUnit.SECONDS), layoutChangedSubject)
            }

            // Ends at alpha 0, so the preview stays hidden until subscribeFirstFrame sets it back
            // to 1.
            fun refreshPreview() {
                setPreviewAlpha(true)
                setPreviewAlpha(false)
            }

            fun subscribeFirstFrame() {
                // combineLatest waits for both a frame tick and the layout-or-timeout signal.
                // take(1) completes on the first pair, which makes the preview visible on the main
                // thread. Errors are swallowed by the empty consumer. onPause disposes the
                // subscription.
                disposable = Observable.combineLatest(
                    frameTickSubject,
                    layoutOrTimeout(),
                    { frameTime: Long, _: Any -> frameTime }
                )
                    .take(1L)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete(Action { setPreviewAlpha(true) })
                    .subscribe(Functions.emptyConsumer(), Functions.emptyConsumer())
            }

            override fun run() {
                // Any exception is only logged, so the buttons and the preview alpha keep whatever
                // state they had reached.
                try {
                    layoutCameraArea(previewW, previewH)
                    setControlsClickable(true)
                    subscribeFirstFrame()
                    refreshPreview()
                    previewTaskRunner.startPreview()
                } catch (e: Exception) {
                    Log.w("AiRecommendCameraCtrl", "setupCameraParameters error: ", e)
                }
            }
        })
    }

    /**
     * Wraps the live filter in a group whose size callback is the only place isOutputSizeValid is
     * written. Called once from onCreate.
     */
    fun attachFilterOutputListener() {
        val filter: CLMakeupLiveFilter = getMakeupCameraCtrl().getLiveCtrl().filter
        val group = object : GPUImageFilterGroup() {
            override fun onOutputSizeChanged(width: Int, height: Int) {
                Log.d("AiRecommendCameraCtrl", "onOutputSizeChanged width $width height $height")
                super.onOutputSizeChanged(width, height)
                isOutputSizeValid = width > 0 && height > 0
            }
        }
        group.addFilter(filter)
        cameraView.setFilter(group)
    }

    /**
     * Angle comes from the current display rotation and the camera id; nothing happens while the
     * camera is closed.
     */
    fun updateDisplayOrientation() {
        val result = CameraUtils.getDisplayOrientation(display.rotation, cameraFacing)
        camera?.setDisplayOrientation(result)
    }

    /**
     * Chooses and applies the preview size from stored benchmark settings. The aspect is 16:9
     * unless the stored device resolution does not fit it, in which case 4:3 is used; with no
     * stored device resolution, aspect is ignored. When the data comes from "from_benchmark", the
     * size is chosen by score from the benchmark fps and area at 15 fps; for example, a 1280x720
     * benchmark gives an area of 921600. Otherwise the closest size to the benchmark resolution is
     * taken. The camera must be open; with it closed, only benchmarkResult is set.
     */
    fun setupPreviewSize2(): Camera.Size? {
        val parameters = camera?.getParameters()
        val sizes = parameters?.getSupportedPreviewSizes()
        var cameraAspectRatio = AspectRatio.RATIO_16_TO_9
        val config: Size2 = BenchmarkSettings.getDeviceResolution()
        val useAspectRatio: Boolean
        if (config.width > 0 && config.height > 0) {
            if (!cameraAspectRatio.fitsSize(config.width, config.height)) {
                cameraAspectRatio = AspectRatio.RATIO_4_TO_3
            }
            useAspectRatio = true
        } else {
            useAspectRatio = false
        }
        val benchmarkFps = BenchmarkSettings.getBenchmarkFps()
        val benchmarkResolution: Size2 = BenchmarkSettings.getBenchmarkResolution()
        Log.d("AiRecommendCameraCtrl", "setupPreviewSize(): benchmark from = ${BenchmarkSettings.getBenchmarkDataComeFrom()}")
        val previewConfig = if (BenchmarkSettings.getBenchmarkDataComeFrom() == "from_benchmark") {
            val desiredScreenSize = (benchmarkResolution.width * benchmarkResolution.height).toFloat()
            if (useAspectRatio) {
                LiveMakeupBenchmark.chooseByRatioAndScore(cameraAspectRatio, sizes, benchmarkFps, desiredScreenSize, targetFps())
            } else {
                LiveMakeupBenchmark.chooseByScore(sizes, benchmarkFps, desiredScreenSize, targetFps())
            }
        } else {
            if (useAspectRatio) {
                LiveMakeupBenchmark.chooseByRatio(
                    cameraAspectRatio, sizes,
                    benchmarkResolution.width,
                    benchmarkResolution.height, false
                )
            } else {
                LiveMakeupBenchmark.chooseBySize(
                    sizes,
                    benchmarkResolution.width,
                    benchmarkResolution.height,
                    false
                )
            }
        }
        benchmarkResult = previewConfig
        Log.d("AiRecommendCameraCtrl", "setupPreviewSize(): result width = ${benchmarkResult.size.getWidth()}, benchmarkResult.size.height = ${benchmarkResult.size.getHeight()}")
        // Camera.Size is an inner class of Camera, so building one needs the open camera instance;
        // the result is null while closed.
        val bestPreviewSize = camera?.let { it.Size(benchmarkResult.size.width, benchmarkResult.size.height) }
        if (parameters != null) {
            if (bestPreviewSize != null) {
                makeupCameraCtrl.getLiveCtrl().filter.setFrameSize(bestPreviewSize.width, bestPreviewSize.height)
                parameters.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height)
                parameters.setPreviewFormat(ImageFormat.NV21)
            }
            // The picture size changes only when a supported picture size equals the preview size
            // exactly; otherwise the camera's current picture size stays.
            for (pictureSize in parameters.getSupportedPictureSizes()) {
                if (bestPreviewSize != null) {
                    if (pictureSize.width == bestPreviewSize.width && pictureSize.height == bestPreviewSize.height) {
                        parameters.setPictureSize(bestPreviewSize.width, bestPreviewSize.height)
                    }
                }
            }
            val focusModes = parameters.getSupportedFocusModes()
            // Auto focus wins when both modes are supported; if neither is, the focus mode is left
            // untouched.
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
            }
            camera?.setParameters(parameters)
        }
        getMakeupCameraCtrl().getLiveCtrl().setPreviewSize(bestPreviewSize)
        // For example, a 640x480 choice makes this true whatever fitRatio is, and 1280x720 makes
        // it true only when fitRatio is below zero.
        isVgaPreview = benchmarkResult.size.width == 640 && benchmarkResult.size.height == 480 ||
                benchmarkResult.fitRatio < 0.0f
        return bestPreviewSize
    }

    /**
     * Shows nothing if the activity is no longer valid. Dismissing the dialog, by its OK button or
     * otherwise, releases the global capture lock, queues a camera reopen on the camera executor
     * and restores the shot controls.
     */
    fun showErrorDialog(@StringRes errorStringResId: Int) {
        if (ConditionalGuards.of(activity).isValid()) {
            val dialog = AlertDialog.Builder(activity)
                .setFullScreen()
                .setPositiveButton(R.string.dialog_Ok, null)
                .setMessage(errorStringResId)
                .create()
            dialog.setOnDismissListener {
                LiveMakeupCtrl.setCaptureLocked(false)
                previewTaskRunner.reopen()
                restoreShotControls()
            }
            dialog.show()
        }
    }

    /**
     * Reverse of showSnapHint: the transfer text fades in and the snap hint is removed from the
     * layout.
     */
    fun showTransferingText() {
        val fadeIn = AnimationUtils.loadAnimation(activity, R.anim.bc_fade_in)
        transferingText.startAnimation(fadeIn)
        transferingText.setVisibility(View.VISIBLE)
        snapHintText.setVisibility(View.GONE)
    }

    fun startLivePreview() {
        // onCameraReady runs on the makeup controller's camera thread, after setCamera has handed
        // over the open camera.
        makeupCameraCtrl.runOnCameraThread { getMakeupCameraCtrl().getLiveCtrl().onCameraReady() }
    }

    /**
     * Does nothing when disabled, when any of the three flags is clear, or when a camera is
     * already open; in the last case it only re-enables the buttons. A failed Camera.open shows
     * the permission toast and closes the screen. Any later exception releases the camera, shows
     * the no-camera toast and closes on the UI thread. Synchronized with stopCamera on this
     * controller.
     */
    @WorkerThread
    @Synchronized
    fun openCamera() {
        ThreadChecks.assertWorkerThread()
        if (!cameraEnabled) {
            return
        }
        val allowOpen = surfaceValid.get() && resumed.get() && surfaceReady.get()
        val current = camera
        if (current == null && allowOpen) {
            try {
                setFacing(1)
                try {
                    camera = Camera.open(cameraFacing)
                } catch (e: Exception) {
                    try {
                        camera?.release()
                    } catch (ignore: Exception) {
                    }
                    camera = null
                    // Checks two specific installed packages and two specific manufacturers; both
                    // branches show the same permission toast and differ only in the log line.
                    if (PackageUtils.isInstalled(Globals.getInstance(), "com.huawei.pmplus")
                        || PackageUtils.isInstalled(Globals.getInstance(), "com.lbe.security.miui")
                        || "Xiaomi".equals(Build.MANUFACTURER, ignoreCase = true)
                        || "HUAWEI".equals(Build.MANUFACTURER, ignoreCase = true)
                    ) {
                        Log.d(
                            "AiRecommendCameraCtrl",
                            "Open Camera failed: com.huawei.pmplus or com.lbe.security.miui package is installed."
                        )
                        ToastUtils.showToast(R.string.camera_permission_warning_message)
                    } else {
                        Log.d("AiRecommendCameraCtrl", "Open Camera failed: Permission denied.")
                        ToastUtils.showToast(R.string.camera_permission_warning_message)
                    }
                    finish(true)
                    return
                }
                // A freshly opened camera has no capture pending.
                futureInFlight = false
                // Must run before benchmarkResult is read below, and before the parameters are
                // fetched again, so the chosen size and focus mode are included.
                setupPreviewSize2()
                val parameters = camera?.getParameters()
                updateDisplayOrientation()
                camera?.setParameters(parameters)
                val previewW = benchmarkResult.size.width
                val previewH = benchmarkResult.size.height
                // A new callback is built for each open, so its fixed preview size and first-frame
                // flag match this camera.
                camera?.setPreviewCallback(PreviewFrameCallback(previewW, previewH))
                // The live controller gets the camera and its id before onCameraReady is queued.
                getMakeupCameraCtrl().getLiveCtrl().setCamera(camera, cameraFacing)
                startLivePreview()
                setupCameraParametersAsync(previewW, previewH)
            } catch (e: Exception) {
                val opened = camera
                if (opened != null) {
                    opened.release()
                    camera = null
                }
                activity.runOnUiThread {
                    ToastUtils.getInstance().makeToast()
                        .setMessage(ResourceUtils.getString(R.string.launcherNoCameraAvailable))
                        .show()
                    finish(true)
                }
            }
            return
        }
        if (current != null) {
            activity.runOnUiThread { setControlsClickable(true) }
        }
    }

    /**
     * Accepts every frame; if it returned false, onPreviewFrame would schedule a relayout instead
     * of pushing the frame.
     */
    fun acceptFrame(range: Range<Float>, frameH: Int, frameW: Int): Boolean {
        return true
    }

    /**
     * Undoes beginAiSession and hideShotControls: the shadow is removed, the snap hint returns,
     * and the shot button is shown and usable at full alpha.
     */
    fun restoreShotControls() {
        shadowView.setVisibility(View.GONE)
        showSnapHint()
        backButton.setVisibility(View.VISIBLE)
        shotButton.setClickable(true)
        shotButton.setAlpha(1.0f)
        shotButton.setVisibility(View.VISIBLE)
        bottomBackground.setVisibility(View.VISIBLE)
    }

    /**
     * No-op when closed. Rendering is paused and the live controller is detached before the camera
     * is released, so it does not keep using a released camera. Failures of stopPreview and
     * release are only logged, so camera is always cleared.
     */
    @Synchronized
    fun stopCamera() {
        if (camera == null) {
            return
        }
        Log.i("AiRecommendCameraCtrl", "stopCamera")
        cameraView.setRenderFrameRateListener(null)
        makeupCameraCtrl.getLiveCtrl().pauseRendering()
        try {
            camera?.stopPreview()
        } catch (e: Exception) {
            Log.w("AiRecommendCameraCtrl", "stopCamera", e)
        }
        getMakeupCameraCtrl().getLiveCtrl().clearCamera()
        try {
            camera?.release()
        } catch (e: Exception) {
            Log.w("AiRecommendCameraCtrl", "stopCamera", e)
        }
        camera = null
    }

    /**
     * Called on a shot tap before the capture is requested. It opens an interactive busy indicator
     * through the host; if the indicator's observer fires, the screen closes. The shot button is
     * dimmed to half alpha and made unclickable. It does nothing if the activity is no longer
     * valid.
     */
    fun beginAiSession() {
        if (ConditionalGuards.of(activity).isValid()) {
            busySession = baseSupport.showBusyIndicator(0L, 0) as CustomBusySession
            busySession?.setInteractive(true)
            // The back button stays touchable through the busy barrier.
            busySession?.setViews(ViewGroupHelper.fromActivity(activity, R.id.cameraBackButton))
            busySession?.setObserver {
                finish(true)
                false
            }
            shadowView.setVisibility(View.VISIBLE)
            showTransferingText()
            shotButton.setClickable(false)
            shotButton.setAlpha(0.5f)
        }
    }

    /**
     * Fails at once when the camera is closed. It returns CameraBusyException when the global
     * capture lock is already taken or a capture is in flight. Otherwise it marks the capture in
     * flight, disables the buttons, and fills the returned future from createCaptureFuture on the
     * makeup controller's executor.
     */
    fun requestCaptureFuture(): ListenableFuture<LiveMakeupCtrl.CaptureResult> {
        if (camera == null) {
            return Futures.immediateFailedFuture(IllegalStateException("Camera is closed."))
        }
        if (!LiveMakeupCtrl.compareAndSetCaptureLocked(false, true) || futureInFlight) {
            return Futures.immediateFailedFuture(CameraBusyException())
        }
        futureInFlight = true
        val out = SettableFuture.create<LiveMakeupCtrl.CaptureResult>()
        setControlsClickable(false)
        getMakeupCameraCtrl().getExecutor().execute { out.setFuture(createCaptureFuture()) }
        return out
    }

    @Suppress("UNCHECKED_CAST")
    fun <V : View> findViewById(@IdRes id: Int): V {
        return rootView.findViewById<View>(id) as V
    }

    /**
     * Reads the parent size, orders the preview sides, and scales the long side to the parent
     * width with integer math. For example, a 1280x720 preview in a 1080-wide parent gives
     * 1280*1080/720 = 1920. The one-shot layout listener removes itself and signals
     * layoutChangedSubject, which the first-frame reveal waits for. Must run on the main thread.
     */
    fun layoutCameraArea(previewWidth: Int, previewHeight: Int) {
        val parent = cameraArea.getParent() as ViewGroup
        val layoutW = parent.width
        parentHeight = parent.height
        val currentHeight = parentHeight
        val shortSide: Int
        val longSide: Int
        if (previewWidth > previewHeight) {
            shortSide = previewHeight
            longSide = previewWidth
        } else {
            shortSide = previewWidth
            longSide = previewHeight
        }
        val scaledHeight = longSide * layoutW / shortSide
        val padding = CameraViewBase.getPreviewCropRect(
            shortSide,
            longSide,
            layoutW,
            currentHeight,
            scaledHeight,
            scaledHeight
        )
        resetCameraAreaPadding(cameraArea, padding)
        cameraView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int,
                oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                v.removeOnLayoutChangeListener(this)
                layoutChangedSubject.onNext(this)
            }
        })
        cameraView.requestLayout()
    }

    /**
     * Sets RESULT_OK with the result JSON under "AI_RECOMMEND_CAM_RESULT", then closes through the
     * listener. It does nothing if the activity is invalid.
     */
    fun uploadFor(info: AiRecommendResult) {
        if (ConditionalGuards.of(activity).isValid()) {
            val intent = Intent().putExtra("AI_RECOMMEND_CAM_RESULT", info.toJson())
            activity.setResult(Activity.RESULT_OK, intent)
            finish(false)
        }
    }

    fun setFacing(facingFlag: Int) {
        // The flag is turned into a camera id by CameraUtils; openCamera always passes 1.
        cameraFacing = CameraUtils.getCameraId(facingFlag)
    }

    fun getActivity(): FragmentActivity {
        return activity
    }

    /**
     * Only ROTATION_90 and ROTATION_270 rotate the button; ROTATION_0, ROTATION_180 and others
     * give 0 degrees. Margins are reset to zero each time.
     */
    fun applyRotationToShotButton(rotation: Int) {
        val degrees = when (rotation) {
            Surface.ROTATION_90 -> 90.0f
            Surface.ROTATION_270 -> 270.0f
            else -> 0.0f
        }
        val layoutParams = shotButton.getLayoutParams() as ViewGroup.MarginLayoutParams
        layoutParams.setMargins(0, 0, 0, 0)
        shotButton.setLayoutParams(layoutParams)
        shotButton.setRotation(degrees)
    }

    fun targetFps(): Float {
        // Fps goal used when the preview size is chosen by score in setupPreviewSize2.
        return 15.0f
    }

    /**
     * Runs the warm-up request on an io thread; errors go to the default handler, and the host
     * owns the disposable.
     */
    fun sendHeartbeat() {
        baseSupport.addDisposable(
            Factory.WarmUpTask()
                .build()
                .subscribeOn(Schedulers.io())
                .subscribe(Functions.emptyConsumer(), ErrorHandler.DEFAULT)
        )
    }

    fun getCameraView(): GPUImageCameraView {
        return cameraView
    }

    fun getCameraFacing() = cameraFacing

    fun getMakeupCameraCtrl(): MakeupCameraCtrl {
        return makeupCameraCtrl
    }

    fun getBusySessionHolder(): BusySession.Holder {
        return busySessionHolder
    }

    /**
     * Closing is left to listener.onClose for either value of endAiSession.
     */
    fun finish(endAiSession: Boolean) {
        listener.onClose()
    }

    /**
     * INVISIBLE keeps the space these views take, so the layout does not shift while the upload
     * runs.
     */
    fun hideShotControls() {
        shotButton.setVisibility(View.INVISIBLE)
        bottomBackground.setVisibility(View.INVISIBLE)
    }

    fun showSnapHint() {
        transferingText.setVisibility(View.GONE)
        val fadeIn = AnimationUtils.loadAnimation(activity, R.anim.bc_fade_in)
        snapHintText.startAnimation(fadeIn)
        snapHintText.setVisibility(View.VISIBLE)
    }

    /**
     * Hardware camera button presses click the shot button only while it is clickable and enabled,
     * so they go through the same throttled listener and are ignored during a capture.
     */
    fun initBroadcastReceiver() {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_CAMERA_BUTTON)
        cameraButtonReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // The camera button acts as a tap on the shot button when that button accepts taps.
                if (intent.action == Intent.ACTION_CAMERA_BUTTON && shotButton.isClickable && shotButton.isEnabled) {
                    shotButton.performClick()
                }
                Log.i("isScreenOn", resumed.get().toString())
            }
        }
        activity.registerReceiver(cameraButtonReceiver, filter)
    }

    fun hideWatermarks() {
        brandWatermark.setVisibility(View.GONE)
        defaultWatermark.setVisibility(View.GONE)
    }

    /**
     * Must run before anything that touches these lateinit views. Watermarks start hidden and the
     * shot controls start in their ready state.
     */
    fun initViews() {
        cameraArea = findViewById(R.id.CameraArea)
        shotButton = findViewById(R.id.aiRecommendShotButton)
        backButton = findViewById(R.id.cameraBackButton)
        shadowView = findViewById(R.id.aiRecommendShadowView)
        transferingText = findViewById(R.id.aiRecommendTransferingText)
        snapHintText = findViewById(R.id.aiRecommendSnapHintText)
        defaultWatermark = findViewById(R.id.consultation_watermark)
        brandWatermark = findViewById(R.id.consultation_watermark_with_brand)
        bottomBackground = findViewById(R.id.cameraPanel)

        hideWatermarks()
        restoreShotControls()
    }

    /**
     * The shot tap starts the busy session, then waits on the capture future. A non-null result
     * hides the controls and starts processing. On failure other than busy, the in-flight flag,
     * capture lock and buttons are reset. A busy failure leaves them alone, because another
     * capture owns them. The busy session closes and the controls are restored on any failure.
     */
    fun initListeners() {
        cameraView.setKeepScreenOn(true)
        cameraView.getHolder().addCallback(this)
        shotButton.setOnClickListener(clickThrottle.wrap(View.OnClickListener {
            beginAiSession()
            FutureUtils.addCallback(requestCaptureFuture(), object : FutureCallback<LiveMakeupCtrl.CaptureResult> {
                override fun onSuccess(result: LiveMakeupCtrl.CaptureResult?) {
                    if (result != null) {
                        hideShotControls()
                        processCaptureResult(result)
                    }
                }

                override fun onFailure(t: Throwable) {
                    if (t !is CameraBusyException) {
                        futureInFlight = false
                        LiveMakeupCtrl.setCaptureLocked(false)
                        setControlsClickable(true)
                    }
                    busySession?.close()
                    restoreShotControls()
                }
            })
        }))
        backButton.setOnClickListener(clickThrottle.wrap(View.OnClickListener {
            // Back only works when the capture lock can be taken, so it is ignored while a capture
            // holds it. The lock stays taken as the screen closes.
            if (LiveMakeupCtrl.compareAndSetCaptureLocked(false, true)) {
                finish(true)
            }
        }))
        activity.getWindowManager().defaultDisplay.rotation
    }

    fun isCameraPermissionGranted(): Boolean {
        // Both camera and the storage permission from PermissionRequest are required.
        return PermissionHelper.hasPermissions(activity, Companion.requiredPermissions())
    }

    /**
     * Without permissions nothing happens. If a benchmark already ran, only the low-quality mode
     * is refreshed. Otherwise a cloud result, when present, supplies its source, resolution and
     * fps. Front and back fps are estimated from the fps and the preview area; for example,
     * 1280x720 gives 921600. These are applied and saved, and the benchmark is marked as run. With
     * no cloud result, the settings stay as they are and setupPreviewSize2 works from them.
     */
    fun initBenchmark() {
        if (!isCameraPermissionGranted()) {
            return
        }
        if (BenchmarkSettings.hasRunGpuBenchmark()) {
            CameraCapabilityHelper.updateLowQualityMode()
            return
        }
        val cloudBenchmarkResult: CloudBenchmark.BenchmarkResult? = CloudBenchmark.getBenchmarkResult()
        if (cloudBenchmarkResult != null) {
            BenchmarkSettings.setBenchmarkDataComeFrom(cloudBenchmarkResult.source)
            val tuners = cloudBenchmarkResult.model
            val resolution = IntSize(tuners.res_width, tuners.res_height)
            val previewArea = (resolution.width * resolution.height).toFloat()
            val frontResult = CameraUtils.estimateBenchmark(1, tuners.fps, previewArea)
            val backResult = CameraUtils.estimateBenchmark(0, tuners.fps, previewArea)
            CameraCtrl.applyBenchmarkResult(
                GpuBenchmarkActivity.BenchmarkConfig.Builder()
                    .setSize(Size2(resolution.width, resolution.height))
                    .setCpuFps(tuners.cpu_fps)
                    .setGpuFps(tuners.fps)
                    .setEstimateFpsFront(frontResult.estimatedFps)
                    .setEstimateFpsBack(backResult.estimatedFps)
                    .build()
            )
            BenchmarkSettings.saveBenchmarkResolution(Size2(resolution.width, resolution.height))
            BenchmarkSettings.setHasRunGpuBenchmark(true)
        }
    }

    fun onBackPressed(): Boolean {
        // Closes the screen and reports the back press as not consumed.
        finish(true)
        return false
    }

    /**
     * display is assigned first because later code reads it. Views exist before listeners are
     * attached. The filter group is set before the live controller's features are configured. The
     * scale type set here replaces the one given to MakeupCameraCtrl at construction.
     */
    fun onCreate() {
        display = activity.getWindowManager().defaultDisplay
        initViews()
        initListeners()
        initBroadcastReceiver()
        initBenchmark()
        CameraUtils.prepare(activity)
        Log.d("AiRecommendCameraCtrl", "setIntentFromCamera to false")
        StatusManager.getInstance().setIntentFromCamera(false)
        StatusManager.getInstance().setFromLiveCam(false)
        StatusManager.getInstance().setAppliedSkus(emptyList())
        attachFilterOutputListener()
        getMakeupCameraCtrl().getLiveCtrl().setListener(null)
        getMakeupCameraCtrl().getLiveCtrl().setFeatures(false, false, false, false)
        cameraView.getGPUImage().setScaleType(GPUImage.ScaleType.CENTER_CROP_CAMERA_YUV_BUFFER)
    }

    fun onDestroy() {
        Log.d("AiRecommendCameraCtrl", "Destroy")
        idleTimer.cancel()
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered throws.
        activity.unregisterReceiver(cameraButtonReceiver)
        getMakeupCameraCtrl().getLiveCtrl().onDestroy()
        busySessionHolder.close()
    }

    /**
     * The camera stop is queued on the camera executor. The three flags are cleared, so nothing
     * reopens until resume and a new surface. The preview is hidden, the live controller is reset
     * and paused, and the first-frame subscription is disposed.
     */
    fun onPause() {
        Log.d("AiRecommendCameraCtrl", "Pause")
        previewTaskRunner.stop()
        resumed.set(false)
        surfaceReady.set(false)
        surfaceValid.set(false)
        setPreviewAlpha(false)
        getMakeupCameraCtrl().getLiveCtrl().reset()
        getMakeupCameraCtrl().getLiveCtrl().onPause()
        disposable.dispose()
    }

    /**
     * Chain: a capture with no face fails with PreProcessedImageException. Otherwise the face
     * crop, or a downscaled full image, is saved, uploaded, and its URL sent for recommendations.
     * subscribeOn(io) runs all upstream steps off the main thread; results and cleanup arrive on
     * the main thread. With products, the result is returned and the screen closes; without them,
     * or on error, a dialog explains why. Does nothing if the activity is invalid.
     */
    fun processCaptureResult(captured: LiveMakeupCtrl.CaptureResult) {
        if (ConditionalGuards.of(activity).isValid()) {
            baseSupport.addDisposable(
                Single.fromCallable(Callable {
                    if (!captured.isFaceDetected) {
                        throw PreProcessedImageException("No face detected.")
                    }
                    // The crop gives null when the face rect is empty or the bitmap has no config,
                    // and the full image is then downscaled instead.
                    Companion.cropFaceFromResult(captured) ?: Companion.downscaleForUpload(captured)
                })
                    .map { bitmap: Bitmap -> Pair.create(bitmap, Bitmap.CompressFormat.JPEG) }
                    .map { bitmapAndFormat -> File(ScanResultCache.saveBitmap(bitmapAndFormat.first)) }
                    .flatMap(object : Function<File, Single<String>> {
                        override fun apply(file: File): Single<String> {
                            // The saved temp file is deleted once the upload ends, whether it
                            // succeeds or fails; any error during deletion is ignored.
                            val cleanUp = Action {
                                try {
                                    val path = file.getAbsolutePath()
                                    if (file.delete()) {
                                        Exporter.notifyFileDeleted(path)
                                    }
                                } catch (ignore: Throwable) {
                                }
                            }
                            // Cancels the pending heartbeat and blocks new ones until the
                            // doFinally below clears the uploading state.
                            idleTimer.suspend()
                            return Factory.UploadForAiTask(file).build()
                                .map { result: ResourceUrl -> result.getUrl() }
                                .doFinally(cleanUp)
                        }
                    })
                    .flatMap(object : Function<String, Single<kotlin.Pair<String, ErrorResponse>>> {
                        @Throws(IOException::class)
                        override fun apply(uploadUrl: String): Single<kotlin.Pair<String, ErrorResponse>> {
                            Log.d("AiRecommendCameraCtrl", "uploadUrl: $uploadUrl")
                            // An empty URL becomes an IOException, so it ends up in the error
                            // consumer.
                            if (TextUtils.isEmpty(uploadUrl)) {
                                throw IOException("GetAIRecommendProducts failed!")
                            }
                            val isEyeShadowMainColor = getActivity().getIntent()
                                .getBooleanExtra("MAIN_COLOR_EYE_SHADOW", false)
                            return Factory.AiRecommendTask(uploadUrl, isEyeShadowMainColor).build()
                                .flatMap { response: ErrorResponse -> Single.just(kotlin.Pair(uploadUrl, response)) }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(object : Action {
                        override fun run() {
                            idleTimer.setUploading(false)
                            idleTimer.schedule(0L)
                            busySession?.close()
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .subscribe(object : Consumer<kotlin.Pair<String, ErrorResponse>> {
                        override fun accept(photoUrlAndResponse: kotlin.Pair<String, ErrorResponse>) {
                            val photoUrl = photoUrlAndResponse.first
                            val response = photoUrlAndResponse.second
                            Log.d("AiRecommendCameraCtrl", "photoUrl: $photoUrl")
                            Log.d("AiRecommendCameraCtrl", "response: $response")
                            Log.d("AiRecommendCameraCtrl", "response errorCode: ${response.errorCode}")
                            Log.d("AiRecommendCameraCtrl", "response errorType: ${response.errorType}")
                            Log.d("AiRecommendCameraCtrl", "response sessionId: ${response.sessionId}")
                            if (hasProductResult(response)) {
                                val products = ProductsInfo(
                                    listOf(photoUrl),
                                    response.products,
                                    response.misc
                                )
                                Log.d("AiRecommendCameraCtrl", "has products minerixEvent: ${response.minerixEvent}")
                                uploadFor(AiRecommendResult(products, response.sessionId))
                            } else {
                                Log.d("AiRecommendCameraCtrl", "no products minerixEvent: ${response.minerixEvent}")
                                showErrorDialog(
                                    if (isInvalidFaceError(response)) {
                                        R.string.ai_recommend_face_incorrect_message
                                    } else {
                                        R.string.ai_recommend_no_products_message
                                    }
                                )
                            }
                            // Sent for both outcomes, after the result or dialog has been handled.
                            sendEvent(response.minerixEvent)
                        }

                        fun hasProductResult(response: ErrorResponse?): Boolean {
                            // Null responses and empty product lists both count as no result.
                            return response != null && !CollectionUtils.isCollectionEmpty(response.products)
                        }

                        fun isInvalidFaceError(response: ErrorResponse?): Boolean {
                            Log.d(
                                "AiRecommendCameraCtrl",
                                "isInvalidFaceError response status: ${response?.getResponseStatus()}"
                            )
                            return response != null && response.getResponseStatus() ==
                                    YMKNetworkAPI.ResponseStatus.INVALIDFACE
                        }

                        fun sendEvent(minerixEvent: ErrorResponse.MinerixEvent) {
                            val events = minerixEvent.events
                            if (!CollectionUtils.isCollectionEmpty(events)) {
                                // Only the first event of the list is sent.
                                val event = events[0]
                                Log.d("AiRecommendCameraCtrl", "sendEvent")
                                CustomEvent.CustomEventBuilder(event.toMutableMap()).send()
                            }
                        }
                    },
                    object : Consumer<Throwable> {
                        override fun accept(e: Throwable) {
                            Log.e("AiRecommendCameraCtrl", "error: ", e)
                            // Only no-face failures send the analytics event; every error still
                            // shows a dialog.
                            if (e is PreProcessedImageException) {
                                sendEvent()
                            }
                            // With network available, any error, including an upload failure,
                            // shows the face-incorrect message.
                            showErrorDialog(
                                if (YMKNetworkAPI.isNetworkAvailable()) {
                                    R.string.ai_recommend_face_incorrect_message
                                } else {
                                    R.string.network_not_available
                                }
                            )
                        }

                        fun sendEvent() {
                            val map = mutableMapOf(
                                "event_name" to "YMK_AI_Transfer_Result",
                                "operation" to "analyze_failed",
                                "analyzing_time" to "",
                                "fail_reason" to "no_face",
                                "upload_option" to "take_photo",
                                "ver" to "1"
                            )
                            CustomEvent.CustomEventBuilder(map).send()
                        }
                    })
            )
        }
    }

    /**
     * Size changes are only logged; the preview size is fixed when the camera opens.
     */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        Log.d("AiRecommendCameraCtrl", "surfaceChanged")
    }

    /**
     * When the surface appears before onResume, surfaceValid stays false here. onResume does not
     * start the camera in that case either.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        Log.d("AiRecommendCameraCtrl", "surfaceCreated")
        if (resumed.get() && surfaceReady.get()) {
            surfaceValid.set(true)
            previewTaskRunner.start()
        }
    }

    /**
     * The stop is queued before the surface goes away, and the preview is hidden so no stale frame
     * shows.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        Log.d("AiRecommendCameraCtrl", "surfaceDestroyed")
        surfaceValid.set(false)
        previewTaskRunner.stop()
        setPreviewAlpha(false)
    }

    /**
     * Releases the global capture lock left by an earlier capture. The buttons stay disabled until
     * openCamera enables them. The camera starts only if the surface is already valid; otherwise
     * cameraView is toggled INVISIBLE then VISIBLE. The heartbeat timer starts.
     */
    fun onResume() {
        Log.i("AiRecommendCameraCtrl", "Resume")
        LiveMakeupCtrl.setCaptureLocked(false)
        setControlsClickable(false)
        resumed.set(true)
        surfaceReady.set(true)
        getMakeupCameraCtrl().getLiveCtrl().onResume()
        if (surfaceValid.get()) {
            previewTaskRunner.start()
        } else {
            setPreviewAlpha(false)
            cameraView.setVisibility(View.INVISIBLE)
            cameraView.setVisibility(View.VISIBLE)
        }
        applyRotationToShotButton(0)
        idleTimer.schedule(0L)
    }

    fun onStart() {
    }

    fun onStop() {
        Log.d("AiRecommendCameraCtrl", "Stop")
    }

    /**
     * The guard checks the activity when the posted runnable runs, not when it is posted; OK
     * closes the screen.
     */
    fun showTakePictureTimeoutDialog() {
        mainHandler.post(
            ConditionalGuards.guard(
                ConditionalGuards.of(activity),
                Runnable {
                    AlertDialog.Builder(activity)
                        .setFullScreen()
                        .setPositiveButton(R.string.dialog_Ok, DialogInterface.OnClickListener { _, _ -> finish(true) })
                        .setMessage(R.string.camera_take_picture_time_out)
                        .show()
                })
        )
    }

    /**
     * Signals that another capture holds the lock or is in flight; the tap handler then leaves the
     * shared capture state untouched.
     */
    class CameraBusyException : RuntimeException("Camera is busy.")

    interface CameraCtrlListener {
        fun onClose()
    }

    inner class MessageCallback : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            return false
        }
    }

    /**
     * Each method reads the weak reference first and returns quietly once the controller has been
     * collected. Camera open, reopen, stop and preview start all run on
     * MakeupCameraCtrl.cameraExecutor.
     */
    class PreviewTaskRunner(cameraCtrl: AiRecommendCameraCtrl) {
        val executor: Executor = MakeupCameraCtrl.cameraExecutor
        val throttle = CallThrottle()
        var controllerRef: Reference<AiRecommendCameraCtrl> = WeakReference(cameraCtrl)

        fun startFor(cameraCtrl: AiRecommendCameraCtrl) {
            // Buttons are disabled right away on the caller's thread; openCamera enables them
            // again once a camera is ready.
            cameraCtrl.setControlsClickable(false)
            executor.execute { cameraCtrl.openCamera() }
        }

        fun reopen() {
            val cameraCtrl = controllerRef.get() ?: return
            executor.execute { cameraCtrl.reopenCamera() }
        }

        fun start() {
            val cameraCtrl = controllerRef.get() ?: return
            // When the throttle reports a skip, the call is dropped and no open is queued.
            if (throttle.shouldSkip()) {
                return
            }
            startFor(cameraCtrl)
        }

        /**
         * Re-reads the camera on the executor, because a stop queued earlier may already have
         * closed it. On failure the camera is detached, released and cleared, and the screen
         * closes.
         */
        fun startPreview() {
            executor.execute {
                val cameraCtrl = controllerRef.get()
                if (cameraCtrl != null && cameraCtrl.camera != null) {
                    try {
                        cameraCtrl.camera?.startPreview()
                        cameraCtrl.makeupCameraCtrl.getLiveCtrl().setCameraState(1)
                    } catch (e: Exception) {
                        // If startPreview fails, the camera is detached, released and cleared, and
                        // the screen closes.
                        Log.w("AiRecommendCameraCtrl", "startPreview", e)
                        cameraCtrl.makeupCameraCtrl.getLiveCtrl().pauseRendering()
                        cameraCtrl.makeupCameraCtrl.getLiveCtrl().clearCamera()
                        try {
                            cameraCtrl.camera?.release()
                        } catch (ignore: Exception) {
                        }
                        cameraCtrl.camera = null
                        cameraCtrl.activity.runOnUiThread {
                            ToastUtils.getInstance().makeToast()
                                .setMessage(ResourceUtils.getString(R.string.launcherNoCameraAvailable))
                                .show()
                            cameraCtrl.finish(true)
                        }
                    }
                }
            }
        }

        fun stop() {
            // Only queues the stop, so it runs after any camera task queued before it.
            val cameraCtrl = controllerRef.get() ?: return
            executor.execute { cameraCtrl.stopCamera() }
        }
    }

    /**
     * Built per camera open with the chosen preview size and runs on the thread that delivers
     * camera callbacks.
     */
    inner class PreviewFrameCallback(val previewW: Int, val previewH: Int) : Camera.PreviewCallback {
        /**
         * Cleared in onPreviewFrame's finally, so only the first frame that reaches processing is
         * flagged, even if that frame fails.
         */
        var isFirstFrame = true
        /**
         * Allows only one pending relayout until a frame is accepted again.
         */
        var canPostUpdate = true
        val screenAspect: Float
        val previewAspect: Float
        val targetAspect: Float
        val aspectRange: Range<Float>
        var lastWidth: Int
        var lastHeight: Int

        init {
            screenAspect = computeScreenAspect()
            previewAspect = previewW.toFloat() / previewH
            targetAspect = previewAspect
            // An open range of 0.1 either side of the preview aspect; for example, 1280x720 gives
            // about 1.778, so the range is (1.678, 1.878).
            aspectRange = Range.open(targetAspect - 0.1f, targetAspect + 0.1f)
            // Last size handed to the live controller and filter; processPreviewFrame compares
            // each frame's size against it.
            lastWidth = previewW
            lastHeight = previewH
        }

        /**
         * Camera info failures return the frame uncropped. Rotation is (360 - (sensor + display) %
         * 360) % 360. For example, a sensor at 270 with ROTATION_0 gives 90, which keeps width and
         * height; with ROTATION_90 it gives 0, which swaps them. When the resulting aspect differs
         * from previewH/previewW, the NV21 data is center-cropped in place and the output takes
         * the crop size.
         */
        fun buildPreviewResult(data: ByteArray, previewW: Int, previewH: Int, frameW: Int, frameH: Int): LiveMakeupCtrl.PreviewFrame {
            val out = LiveMakeupCtrl.PreviewFrame()
            out.data = data
            out.width = previewW
            out.height = previewH
            out.isFirstFrame = isFirstFrame
            val info = try {
                CameraUtils.getCameraInfo(getCameraFacing())
            } catch (e: Exception) {
                Log.w("AiRecommendCameraCtrl", "onApplyOnPreview", e)
                return out
            }
            val deviceRotation = rotationToDegrees(display.rotation)
            val rotation = toRotation((360 - (info.orientation + deviceRotation) % 360) % 360)
            var croppedW = frameW
            var croppedH = frameH
            if (rotation != Rotation.ROTATION_270 && rotation != Rotation.ROTATION_90) {
                croppedW = frameH
                croppedH = frameW
            }
            val targetRatio = previewH.toFloat() / previewW
            val ratio = croppedW.toFloat() / croppedH
            // Exact float comparison, so any difference at all leads to a crop.
            if (targetRatio != ratio) {
                val crop = CameraViewBase.getCenteredRect(previewW, previewH, targetRatio, ratio)
                CameraUtils.cropNV21(data, previewW, previewH, crop)
                out.data = data
                out.width = crop.width()
                out.height = crop.height()
            }
            return out
        }

        /**
         * Unknown rotation values count as 0.
         */
        fun rotationToDegrees(rotation: Int): Int {
            return when (rotation) {
                Surface.ROTATION_90 -> 90
                Surface.ROTATION_180 -> 180
                Surface.ROTATION_270 -> 270
                else -> 0
            }
        }

        fun computeScreenAspect(): Float {
            // Height over width of the display, so a 1080x2340 display gives about 2.17.
            val size = Point()
            display.getSize(size)
            return size.y.toFloat() / size.x
        }

        /**
         * Any value other than 90, 180 or 270 maps to NORMAL.
         */
        fun toRotation(degrees: Int): Rotation {
            return when (degrees) {
                90 -> Rotation.ROTATION_90
                180 -> Rotation.ROTATION_180
                270 -> Rotation.ROTATION_270
                else -> Rotation.NORMAL
            }
        }

        /**
         * When the cropped size differs from the last one, the live controller and filter are told
         * the new size before the frame is pushed. The controller is updated only when a camera is
         * passed.
         */
        fun processPreviewFrame(data: ByteArray, camera: Camera?, frameW: Int, frameH: Int): LiveMakeupCtrl.PreviewFrame {
            val result = buildPreviewResult(data, previewW, previewH, frameW, frameH)
            val width = result.width
            if (width != lastWidth || result.height != lastHeight) {
                lastWidth = width
                lastHeight = result.height
                if (camera != null) {
                    makeupCameraCtrl.getLiveCtrl().setPreviewSize(camera.Size(lastWidth, lastHeight))
                }
                makeupCameraCtrl.getLiveCtrl().filter.setFrameSize(lastWidth, lastHeight)
            }
            return result
        }

        fun scheduleSizeUpdate() {
            if (canPostUpdate) {
                canPostUpdate = false
                // Posted to the main thread, because layoutCameraArea touches views.
                mainHandler.post { layoutCameraArea(previewW, previewH) }
            }
        }

        /**
         * Null data returns before the try, so isFirstFrame stays set. Frame dimensions come from
         * the renderer, not from the camera. The attached frame callback reports the time from
         * receipt to render through frameTickSubject.
         */
        override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
            val startMs = System.currentTimeMillis()
            if (data == null) {
                return
            }
            try {
                val frameW = getCameraView().getGPUImage().getRenderer().getFrameWidth()
                val frameH = getCameraView().getGPUImage().getRenderer().getFrameHeight()
                if (!acceptFrame(aspectRange, frameH, frameW)) {
                    scheduleSizeUpdate()
                    return
                }
                canPostUpdate = true
                val input = processPreviewFrame(data, camera, frameW, frameH)
                input.frameCallback = LiveMakeupCtrl.FrameCallback {
                    frameTickSubject.onNext(System.currentTimeMillis() - startMs)
                }
                getMakeupCameraCtrl().getLiveCtrl().pushFrame(input)
            } finally {
                isFirstFrame = false
            }
        }
    }

    /**
     * Serialized by the shared Gson through its private fields, so the field names become the JSON
     * keys; the defaults give Gson a no-argument constructor.
     */
    @Gsonlizable
    class AiRecommendResult(
        private val productsInfo: ProductsInfo = ProductsInfo(),
        private val sessionId: String = ""
    ) {
        fun productsInfo(): ProductsInfo {
            return productsInfo
        }

        fun toJson(): String {
            return gson.toJson(this)
        }
    }

    /**
     * Marks a capture with no face; only this error sends the no_face analytics event.
     */
    class PreProcessedImageException(errorMsg: String) : IOException(errorMsg)

    @Gsonlizable
    class ProductsInfo(
        private val photoURL: List<String> = emptyList(),
        private val products: List<Any> = emptyList(),
        private val misc: ErrorResponse.Misc = ErrorResponse.Misc()
    ) {
        fun toJson(): String {
            return gson.toJson(this)
        }
    }

    // Sends a heartbeat request every minute while no upload is running
    inner class IdleTimer(isEnable: Boolean = true) {
        /**
         * While true, schedule does nothing; suspend sets it and the upload's doFinally clears it.
         */
        private var uploading = false
        var enabled = isEnable
        val periodMillis: Long = TimeUnit.MINUTES.toMillis(1L)
        /**
         * Keeps the last posted task so cancel can remove it; it starts as a no-op.
         */
        var timeoutTask: Runnable = Runnables.doNothing()

        fun suspend() {
            cancel()
            uploading = true
        }

        fun setUploading(isUploading: Boolean) {
            uploading = isUploading
        }

        /**
         * Does nothing while uploading; otherwise it drops the pending task so at most one is
         * posted. Each run sends a heartbeat and posts the next one a minute later while enabled;
         * schedule(0) sends one at once.
         */
        fun schedule(period: Long) {
            if (uploading) {
                return
            }
            cancel()
            timeoutTask = Runnable {
                if (enabled) {
                    sendHeartbeat()
                    schedule(periodMillis)
                }
            }
            Globals.postDelayed(timeoutTask, period)
        }

        fun cancel() {
            // Removes only the most recently posted task.
            Globals.removeCallbacks(timeoutTask)
        }
    }

    companion object {
        /**
         * Default Gson shared by both result classes.
         */
        val gson: Gson = GsonBuilder().create()

        // Enlarges the face rect by 15% in total, centered and clamped to the image bounds
        fun expandFaceRect(imgWidth: Int, imgHeight: Int, src: Rect): Rect {
            // The 15% is truncated to an int and split evenly across both sides, and an
            // enlargement wider than the image is limited to the image size. For example, a
            // 200x200 rect at (400,400) in a 1000x1000 image grows to 230, giving
            // (385,385)-(615,615). Each edge is then clamped to the image.
            val rectWidth = src.width()
            val rectHeight = src.height()
            val expandedRectWidth = (rectWidth * 0.15f).toInt() + rectWidth
            val expandedRectHeight = (rectHeight * 0.15f).toInt() + rectHeight
            val leftRightOffset = ((if (expandedRectWidth > imgWidth) imgWidth else expandedRectWidth) - rectWidth) * 0.5f
            val topBottomOffset = ((if (expandedRectHeight > imgHeight) imgHeight else expandedRectHeight) - rectHeight) * 0.5f
            var left = (src.left - leftRightOffset).toInt()
            left = if (left < 0) 0 else left
            var right = (src.right + leftRightOffset).toInt()
            right = if (right > imgWidth) imgWidth else right
            var top = (src.top - topBottomOffset).toInt()
            top = if (top < 0) 0 else top
            var bottom = (src.bottom + topBottomOffset).toInt()
            bottom = if (bottom > imgHeight) imgHeight else bottom
            return Rect(left, top, right, bottom)
        }

        /**
         * Round-trips through JPEG at quality 85 and recycles the input, so the caller must not
         * use src afterwards.
         */
        fun recompress(src: Bitmap): Bitmap {
            val stream = ByteArrayOutputStream()
            src.compress(Bitmap.CompressFormat.JPEG, 85, stream)
            src.recycle()
            val encodedData = stream.toByteArray()
            return BitmapFactory.decodeByteArray(encodedData, 0, encodedData.size)
        }

        /**
         * Gives null for a missing or empty rect, or when the capture has no bitmap config.
         * Otherwise the enlarged face region is drawn with filtering into a new bitmap whose
         * longer edge is 512, then recompressed.
         */
        fun cropFace(capture: Bitmap, faceRect: Rect?): Bitmap? {
            if (faceRect == null || faceRect.isEmpty) return null
            val enlargedFaceRect = expandFaceRect(capture.getWidth(), capture.getHeight(), faceRect)
            val outputRect = fitOutputRect(enlargedFaceRect)
            val result = capture.getConfig()?.let { Bitmap.createBitmap(outputRect.width(), outputRect.height(), it) }
            val canvas = result?.let { Canvas(it) }
            canvas?.drawBitmap(capture, enlargedFaceRect, outputRect, Paint(Paint.FILTER_BITMAP_FLAG))
            return result?.let { recompress(it) }
        }

        fun requiredPermissions(): Collection<String> {
            val permissions = ArrayList<String>()
            permissions.add(Manifest.permission.CAMERA)
            permissions.add(PermissionRequest.getStoragePermission())
            return permissions
        }

        // Scales the rect so that its longer edge is 512 pixels
        fun fitOutputRect(src: Rect): Rect {
            // A 300x200 rect gives 512 by ceil(341.33) = 342. A square takes the else branch and
            // gives 512x512.
            val rectWidth = src.width()
            val rectHeight = src.height()
            val resultWidth: Int
            val resultHeight: Int
            if (rectWidth > rectHeight) {
                resultWidth = 512
                resultHeight = ceil(512.0 / rectWidth * rectHeight).toInt()
            } else {
                resultWidth = ceil(512.0 / rectHeight * rectWidth).toInt()
                resultHeight = 512
            }
            return Rect(0, 0, resultWidth, resultHeight)
        }

        /**
         * Only the first detected face is used. Missing bounds fall back to an empty Rect, which
         * makes cropFace return null.
         */
        fun cropFaceFromResult(result: LiveMakeupCtrl.CaptureResult?): Bitmap? {
            if (result != null && result.isFaceDetected) {
                val face = result.faces[0]
                val capture = result.originalImage
                return cropFace(capture, face.getFaceBounds().or(Rect()) as Rect)
            }
            return null
        }

        /**
         * Images up to 1024 on both edges are returned as a bitmap of the same size. Larger ones
         * are scaled with filtering so the longer edge is 1024; for example, 3000x4000 becomes
         * round(1024*0.75) = 768 by 1024.
         */
        fun downscaleForUpload(captureResult: LiveMakeupCtrl.CaptureResult): Bitmap {
            val capture = captureResult.originalImage
            if (capture.getWidth() <= 1024 && capture.getHeight() <= 1024) {
                return Bitmap.createBitmap(capture)
            }
            // if either edge is larger than the max edge size, resize it proportionally
            val scaledWidth: Int
            val scaledHeight: Int
            if (capture.getWidth() >= capture.getHeight()) {
                scaledWidth = 1024
                scaledHeight = (1024 * (capture.getHeight().toFloat() / capture.getWidth())).roundToInt()
            } else {
                scaledWidth = (1024 * (capture.getWidth().toFloat() / capture.getHeight())).roundToInt()
                scaledHeight = 1024
            }
            return Bitmap.createScaledBitmap(capture, scaledWidth, scaledHeight, true)
        }
    }
}
