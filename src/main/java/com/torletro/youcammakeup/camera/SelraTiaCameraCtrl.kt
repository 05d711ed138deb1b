/*
 * Runs a live camera preview for a shade-finding screen. It opens and configures an
 * android.hardware.Camera on a shared camera executor, crops each NV21 preview frame to the view's
 * aspect, and feeds it to a live makeup controller; analysis reports come back on the main thread
 * and drive the hint UI. The host calls initialize, then start, resume, pause, stop and destroy;
 * camera opening needs three atomic flags (resumed, surfaceAvailable, surfaceValid) all set. After
 * opening, a setup chain waits for a rendered frame plus a layout pass or a five-second timer
 * before it enables analysis. The first valid report triggers one product lookup by pantone color,
 * then a live camera launch, optionally after a debug frame upload.
 */
package com.torletro.youcammakeup.camera

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.hardware.Camera
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.Display
import android.view.Surface
import android.view.SurfaceHolder
import android.view.View
import android.widget.TextView

import androidx.annotation.IdRes
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import androidx.fragment.app.FragmentActivity

import app.preferences.AppSettings.BenchmarkSettings
import com.torletro.clgpuimage.FrameRenderer
import com.torletro.clgpuimage.GPUImage
import com.torletro.clgpuimage.GPUImageFilterGroup
import com.torletro.clgpuimage.Rotation
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.activity.GpuBenchmarkActivity
import com.torletro.youcammakeup.clflurry.SelraTiaLivecamEvent
import com.torletro.youcammakeup.clflurry.YMKLiveCamEvent
import com.torletro.youcammakeup.jniproxy.SelraTiaMode
import com.torletro.youcammakeup.kernelctrl.LiveDemoConfigHelper
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.masteraccess.Exporter
import com.torletro.youcammakeup.unit.BusySession
import com.torletro.youcammakeup.unit.CloudBenchmark
import com.torletro.youcammakeup.utility.SelraTiaUtils
import com.torletro.youcammakeup.utility.ToastUtils
import com.torletro.youcammakeup.utility.networkcache.Factory
import com.google.common.collect.Range
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.android.PackageUtils
import com.pf.common.utility.ImageUtils2
import com.pf.common.utility.Log
import com.pf.common.utility.ResourceUtils
import com.pf.common.utility.ViewGroupHelper
import com.pf.common.utility.ViewThrottler2
import com.pf.makeupcam.camera.FocusAreaView
import com.pf.makeupcam.camera.GPUImageCameraView
import com.pf.makeupcam.camera.LiveMakeupCtrl
import com.pf.makeupcam.camera.LiveSettingCtrl
import com.pf.makeupcam.camera.MakeupAnalysisReport
import com.pf.makeupcam.camera.MakeupCameraCtrl
import com.pf.makeupcam.camera.ShadeAnalysisData
import com.pf.makeupcam.camera.SelraTiaQualityCheck
import com.pf.makeupcam.camera.SkinCare.SkinCareCheckResult
import com.pf.makeupcam.utility.AspectRatio
import com.pf.makeupcam.utility.CameraUtils
import com.pf.makeupcam.utility.LiveMakeupBenchmark
import com.pf.ymk.model.BeautyMode

import app.context.PfCommon

import app.lanmelor.BipaConsentManager

import io.reactivex.disposables.Disposable

import com.pf.common.rx.ErrorHandler

import makeup.filter.MakeupFilterFactory

import io.reactivex.functions.Action
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer

import w.Size2

import io.reactivex.internal.functions.Functions

import app.multilayer.ActivityHost
import app.multilayer.IntentLauncher

import io.reactivex.disposables.Disposables
import io.reactivex.subjects.PublishSubject

import java.io.File
import java.lang.ref.Reference
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

import app.permissions.PermissionRequest

import proguard.annotation.Keep
import proguard.annotation.KeepPublicClassMembers

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.SingleSource

import io.reactivex.schedulers.Schedulers

import threading.ThreadChecks

import io.reactivex.android.schedulers.AndroidSchedulers

import app.network.response.ResourceUrl

/**
 * Registered as the camera view's SurfaceHolder.Callback in setupListeners, so surface creation
 * and destruction start and stop the camera. Every view lookup goes through rootView, and the
 * activity supplies the display, the intent and the UI thread.
 */
class SelraTiaCameraCtrl(
    val activity: FragmentActivity,
    private val baseSupport: ActivityHost,
    private var rootView: View,
    val cameraView: GPUImageCameraView,
    private val cameraCtrlListener: CameraCtrlListener
) : SurfaceHolder.Callback {
    /**
     * onFinish is reached through notifyListenerDone when the camera fails to open, when no camera
     * is usable, from the back button and from onBackPressed.
     */
    interface CameraCtrlListener {
        fun onFinish()
    }

    /**
     * Built per preview frame with the time the camera callback received it. When rendering of
     * that frame starts, it pushes the elapsed milliseconds into frameSubject, which the setup
     * chain in SetupCameraTask waits on.
     */
    private class PreviewFrameListener constructor(private val startTime: Long, private val ctrl: SelraTiaCameraCtrl) : FrameRenderer.FrameListener<FrameRenderer.Frame> {
        override fun onFrameStart(frame: FrameRenderer.Frame) {
            ctrl.frameSubject.onNext(System.currentTimeMillis() - startTime)
        }

        override fun onFrameEnd(frame: FrameRenderer.Frame) {}
    }

    /**
     * Moves camera operations onto MakeupCameraCtrl.cameraExecutor. It holds the controller
     * through a WeakReference, so a request made after the controller is collected does nothing.
     */
    class CameraWorker(cameraCtrl: SelraTiaCameraCtrl) {
        private val executor = MakeupCameraCtrl.cameraExecutor
        private var ctrlRef: Reference<SelraTiaCameraCtrl>
        private val consentManager = BipaConsentManager()
        fun requestFacingChange() {
            val ctrl = ctrlRef.get() ?: return
            executor.execute(Runnable { ctrl.changeCameraFacing() })
        }

        /**
         * Returns without acting while the consent manager wants its prompt shown. Controls are
         * disabled first so back and facing taps can't interleave with the open; they are enabled
         * again by SetupCameraTask, or by openCamera's branch for an already open camera.
         */
        fun restartCamera() {
            val ctrl = ctrlRef.get() ?: return
            if (consentManager.shouldShowConsent()) {
                return
            }
            ctrl.setControlsClickable(false)
            executor.execute(RestartCameraTask(ctrl))
        }

        /**
         * The controller is resolved inside the task because the task runs later on the executor,
         * when the controller or its camera may already be gone.
         */
        fun startPreview() {
            executor.execute(Runnable {
                val ctrl = ctrlRef.get() ?: return@Runnable
                if (ctrl.camera == null) {
                    return@Runnable
                }
                try {
                    ctrl.camera?.startPreview()
                } catch (e: Exception) {
                    // On failure the camera is released and the field cleared so a later
                    // openCamera can retry. showNoCameraError then ends the flow through the
                    // listener.
                    Log.errorWithThrowable(TAG, "startPreview", e)
                    try {
                        ctrl.camera?.release()
                    } catch (ignore: Exception) {
                    }
                    ctrl.camera = null
                    ctrl.activity.runOnUiThread { ctrl.showNoCameraError() }
                    return@Runnable
                }
                // Reached only when startPreview succeeded.
                ctrl.liveMakeupCtrlWrapper.liveCtrl.setPreviewState(1)
            })
        }

        fun stopCamera() {
            val ctrl = ctrlRef.get() ?: return
            executor.execute(Runnable { ctrl.stopCamera() })
        }

        init {
            ctrlRef = WeakReference(cameraCtrl)
        }
    }

    /**
     * Filter group installed on the camera view by applyFilterSettings to wrap the live filter. It
     * records whether the rendered output has a non-zero size.
     */
    private class ShadeFilterImpl constructor(private val ctrl: SelraTiaCameraCtrl) : GPUImageFilterGroup() {
        override fun onOutputSizeChanged(width: Int, height: Int) {
            Log.debug(TAG, "onOutputSizeChanged width $width height $height")
            super.onOutputSizeChanged(width, height)
            // Volatile field written from the filter's callback. For example, 0x1080 gives false
            // and 1080x1920 gives true.
            ctrl.outputSizeValid = width > 0 && height > 0
        }
    }

    /**
     * The ProGuard keep annotations stop this interface and its public member from being renamed
     * or stripped. initialize supplies a lambda that reposts the result to updateUi.
     */
    @Keep
    @KeepPublicClassMembers
    fun interface ShadeAnalysisCallback {
        fun onAnalyze(report: ShadeAnalysisData, selraTiaQualityCheck: SelraTiaQualityCheck, frame: LiveMakeupCtrl.PreviewFrameData)
    }

    /**
     * Posted to the main looper by postSetupCamera once openCamera has configured the camera. The
     * steps run in order: area layout hook, controls on, frame subscription, preview hidden,
     * preview start on the executor. Exceptions are only logged.
     */
    private class SetupCameraTask constructor(private val ctrl: SelraTiaCameraCtrl) : Runnable {
        override fun run() {
            try {
                ctrl.setupCameraArea()
                ctrl.setControlsClickable(true)
                // The layout pass requested in setupCameraArea runs after this task returns, so
                // this subscription is already live when reportSubject emits.
                subscribeFrames()
                resetFacingFlags()
                ctrl.cameraWorker.startPreview()
            } catch (e: Exception) {
                Log.errorWithThrowable(TAG, "setupCameraParameters error: ", e)
            }
        }

        /**
         * combineLatest emits only after both inputs have emitted: a rendered-frame timing and the
         * layout event (or the timer). take(1) limits the chain to that one event, which is
         * handled on the main thread; errors are swallowed by the empty consumer. The Disposable
         * is kept so pause can cancel a setup that has not finished.
         */
        private fun subscribeFrames() {
            ctrl.disposable = Observable.combineLatest(ctrl.frameSubject, createFrameSource(), CombineFirstFunction())
                .take(1).observeOn(AndroidSchedulers.mainThread())
                .doFinally(CloseFrameSourceTask(ctrl)).subscribe(FrameConsumer(ctrl, this), Functions.emptyConsumer())
        }

        /**
         * Ends with the preview fully transparent, so frames are not shown until
         * CloseFrameSourceTask makes the preview visible again.
         */
        private fun resetFacingFlags() {
            ctrl.setPreviewVisible(true)
            ctrl.setPreviewVisible(false)
        }

        /**
         * ambArray keeps whichever source emits first and drops the other. The layout event
         * normally wins; if it never comes, the timer fires after five seconds so setup still
         * completes.
         */
        private fun createFrameSource(): ObservableSource<Any> {
            return Observable.ambArray(Observable.timer(5L, TimeUnit.SECONDS), ctrl.reportSubject)
        }

        /**
         * Runs through doFinally when the chain completes after its single item or is disposed,
         * for example by pause. It makes the preview visible and closes the busy session holder.
         */
        private class CloseFrameSourceTask constructor(private val ctrl: SelraTiaCameraCtrl) : Action {
            @Throws(Exception::class)
            override fun run() {
                ctrl.setPreviewVisible(true)
                ctrl.unit.close()
            }
        }

        /**
         * Keeps the frameSubject value, the elapsed milliseconds. FrameConsumer ignores it and
         * uses only the fact that the event arrived.
         */
        private class CombineFirstFunction : BiFunction<Any, Any, Any> {
            @Throws(Exception::class)
            override fun apply(o1: Any, o2: Any): Any {
                return o1
            }
        }

        private class FrameConsumer constructor(private val ctrl: SelraTiaCameraCtrl, private val task: SetupCameraTask) : Consumer<Any> {
            @Throws(Exception::class)
            override fun accept(t: Any) {
                // Already on the main thread, but posting runs configureLiveMakeup as a separate
                // message, after the doFinally work of the finished chain.
                ctrl.handler.post(Runnable { task.configureLiveMakeup() })
            }
        }

        /**
         * Enables analysis in the shade mode. From here on, shade reports reach the listener
         * installed by setAnalysisCallback.
         */
        private fun configureLiveMakeup() {
            ctrl.liveMakeupCtrlWrapper.liveCtrl.setDetectionFlags(false, false, false, true)
            ctrl.liveMakeupCtrlWrapper.liveCtrl.setSelraTiaMode(SelraTiaMode.SHADE_FINDER_WITHOUT_CALIBRATION_V4)
            ctrl.liveMakeupCtrlWrapper.liveCtrl.setAnalysisEnabled(true)
        }
    }

    /**
     * Copies the camera's continuous-autofocus movement into LiveMakeupCtrl's global focus-moving
     * flag. openCamera registers it only for a front-facing camera in continuous-picture mode, and
     * RestartCameraTask and resume clear the flag.
     */
    private class AutoFocusMoveListener : Camera.AutoFocusMoveCallback {
        override fun onAutoFocusMoving(start: Boolean, camera: Camera) {
            Log.debug("onAutoFocusMoving", start.toString())
            if (start) {
                LiveMakeupCtrl.setFocusMoving(true)
            } else {
                LiveMakeupCtrl.setFocusMoving(false)
            }
        }
    }

    /**
     * Installed by openCamera as the camera's preview callback, with the preview size chosen by
     * setupPreviewSize. For each frame it wraps the bytes, crops them to the rendered output's
     * aspect, reports size changes to the live controller, and hands the frame on. As an inner
     * class it reads cameraView, cameraFacing, frontFacing and display from the controller.
     */
    inner class PreviewFrameProcessor constructor(previewW: Int, previewH: Int) : Camera.PreviewCallback {
        private val previewWidth: Int
        private val previewHeight: Int
        private val previewAspect: Float
        private val currentAspect: Float
        private val aspectRange: Range<Float>
        private var lastWidth = 0 // (Physical) Width of camera preview frame
        private var lastHeight = 0 // (Physical) Height of camera preview frame
        /**
         * Stays true until the first non-null frame has been handled. The finally block in
         * onPreviewFrame clears it even when processing throws.
         */
        private var firstFrame = true
        private var frameReady = true
        override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
            // Taken before any work so the frame listener measures from frame arrival to render
            // start.
            val t = System.currentTimeMillis()
            // A null buffer is dropped without touching firstFrame.
            data ?: return
            val y: LiveMakeupCtrl.PreviewFrameData
            try {
                // The renderer's current output size is the target aspect the frame gets cropped
                // to.
                val w = cameraView.gpuImage.renderer.outputWidth
                val h = cameraView.gpuImage.renderer.outputHeight

                frameReady = true

                // Wrap data + size info
                y = processFrame(data, camera, w, h)

                // Handler data processing listener for framerate monitoring
                y.frameListener = PreviewFrameListener(t, this@SelraTiaCameraCtrl)

                // Send data to LiveMakeupCtrl
                liveMakeupCtrlWrapper.liveCtrl.processFrame(y)
            } finally {
                firstFrame = false
            }
        }

        /**
         * Once a frame is cropped, a change of its dimensions is pushed to the live controller and
         * its filter before the frame is returned. lastWidth and lastHeight start at the requested
         * preview size, so uncropped frames never trigger a resize.
         */
        fun processFrame(data: ByteArray, camera: Camera?, frameW: Int, frameH: Int): LiveMakeupCtrl.PreviewFrameData {
            val y = applyPreviewFrame(data, previewWidth, previewHeight, frameW, frameH)
            val w = y.width
            val h = y.height
            if (w != lastWidth || h != lastHeight) {
                lastWidth = w
                lastHeight = h

                // Reset camera parameters before making change on LiveMakeup
                if (camera != null) {
                    // Camera.Size is an inner class of Camera, so an instance must come from a
                    // live camera; with a null camera only the filter size is updated.
                    liveMakeupCtrlWrapper.liveCtrl.setPreviewSize(camera.Size(lastWidth, lastHeight))
                }
                liveMakeupCtrlWrapper.liveCtrl.filter.setFrameSize(lastWidth, lastHeight)
            }
            return y
        }

        /**
         * Finds the preview rotation relative to the display, pairs the output width and height
         * with the preview's orientation, and crops the NV21 buffer when the aspects differ. If
         * the camera info lookup throws, the frame is returned uncropped at the full preview size.
         */
        fun applyPreviewFrame(data: ByteArray, previewW: Int, previewH: Int, frameW: Int, frameH: Int): LiveMakeupCtrl.PreviewFrameData {
            val y = LiveMakeupCtrl.PreviewFrameData()
            y.data = data
            y.width = previewW
            y.height = previewH
            y.isFirstFrame = firstFrame
            val info = try {
                CameraUtils.getCameraInfo(cameraFacing)
            } catch (e: Exception) {
                Log.errorWithThrowable(TAG, "onApplyOnPreview", e)
                return y
            }
            var degrees = rotationToDegrees(display.rotation)
            // Front example: sensor orientation 270, display ROTATION_0 gives (270 - 0 + 360) %
            // 360 = 270. Back example: orientation 90, display ROTATION_90 gives (360 - 180) % 360
            // = 180.
            degrees = if (frontFacing) {
                (info.orientation - degrees + 360) % 360
            } else {
                (360 - (info.orientation + degrees) % 360) % 360
            }
            val rotation = degreesToRotation(degrees)
            // Swap primary and secondary frame dimension if necessary due to rotation
            val f_w: Int
            val f_h: Int
            // For 90 or 270 the output dimensions are used as is; otherwise they are swapped.
            // Example: preview 1280x720 with rotation 270 and output 1080x1920 gives previewRatio
            // 720/1280 = 0.5625 and fitRatio 1080/1920 = 0.5625, so no crop. With output
            // 1080x1080, fitRatio is 1 and the frame is cropped.
            if (rotation == Rotation.ROTATION_270 || rotation == Rotation.ROTATION_90) {
                f_w = frameW
                f_h = frameH
            } else {
                f_w = frameH
                f_h = frameW
            }
            val previewRatio = previewH.toFloat() / previewW.toFloat()
            val fitRatio = f_w.toFloat() / f_h.toFloat()
            // Exact float comparison, so any difference at all in the two ratios leads to a crop.
            if (previewRatio != fitRatio) {
                // Select a sub-rect and adjust its boundary
                val r = CameraViewBase.getCroppingROI(
                    previewW, previewH,
                    previewRatio, fitRatio
                )
                // The frame keeps the same array but takes its width and height from the ROI, so
                // downstream code sees the cropped dimensions.
                CameraUtils.cropNV21(data, previewW, previewH, r)
                y.data = data
                y.width = r.width()
                y.height = r.height()
            }
            return y
        }

        /**
         * Maps Surface rotation constants to degrees; any other value gives 0.
         */
        fun rotationToDegrees(rotation: Int): Int {
            var degrees = 0
            when (rotation) {
                Surface.ROTATION_0 -> degrees = 0
                Surface.ROTATION_90 -> degrees = 90
                Surface.ROTATION_180 -> degrees = 180
                Surface.ROTATION_270 -> degrees = 270
            }
            return degrees
        }

        /**
         * Only 90, 180 and 270 map to turned rotations; 0 and every other value give NORMAL.
         */
        fun degreesToRotation(result: Int): Rotation {
            return when (result) {
                90 -> Rotation.ROTATION_90
                180 -> Rotation.ROTATION_180
                270 -> Rotation.ROTATION_270
                else -> Rotation.NORMAL
            }
        }

        /**
         * Example: requested 1280x720 gives an aspect of about 1.778 and an open range of about
         * (1.678, 1.878).
         */
        init {
            previewWidth = previewW
            previewHeight = previewH
            lastWidth = previewWidth
            lastHeight = previewHeight
            previewAspect = previewWidth.toFloat() / previewHeight.toFloat()
            currentAspect = previewAspect
            aspectRange = Range.open(currentAspect - 0.1f, currentAspect + 0.1f)
        }
    }

    /**
     * Pairs a hint panel with its value text. If either view is missing from the layout,
     * showQuality does nothing.
     */
    inner class HintViews constructor(panelRes: Int, valueRes: Int) {
        private val panel: View? = findViewById(panelRes)
        private val valueView: TextView? = findViewById(valueRes)
        fun showQuality(status: SelraTiaQualityCheck.Quality) {
            if (panel == null || valueView == null) {
                return
            }
            // Enabled is reset first so that only UNKNOWN leaves the panel disabled. The mapping
            // is: UNKNOWN disabled with empty text; NOT_GOOD neither selected nor activated; OK
            // activated only; GOOD selected and activated.
            panel.isEnabled = true
            if (status == SelraTiaQualityCheck.Quality.UNKNOWN) {
                panel.isEnabled = false
                valueView.text = ""
            } else if (status == SelraTiaQualityCheck.Quality.NOT_GOOD) {
                panel.isSelected = false
                panel.isActivated = false
                valueView.setText(R.string.skin_care_detect_result_not_good)
            } else if (status == SelraTiaQualityCheck.Quality.OK) {
                panel.isSelected = false
                panel.isActivated = true
                valueView.setText(R.string.skin_care_detect_result_ok)
            } else if (status == SelraTiaQualityCheck.Quality.GOOD) {
                panel.isSelected = true
                panel.isActivated = true
                valueView.setText(R.string.skin_care_detect_result_good)
            }
        }

    }

    /**
     * Returning false lets the Handler fall through to its own handleMessage for plain messages.
     * Posted Runnables bypass this callback entirely.
     */
    inner class MessageCallback constructor() : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            return false
        }

    }

    /**
     * Bound to the main looper; worker-side code posts UI and setup work through it.
     */
    private val handler: Handler
    private val throttle: ViewThrottler2
    val liveMakeupCtrlWrapper: MakeupCameraCtrl
    /**
     * resumed and surfaceAvailable are set by resume and cleared by pause. surfaceValid is set
     * when a surface exists and cleared on surface destruction or pause. openCamera opens only
     * while all three are true.
     */
    private val resumed = AtomicBoolean(false)
    private val surfaceAvailable = AtomicBoolean(false)
    private val surfaceValid = AtomicBoolean(false)
    /**
     * Set by the first valid report and reset on each successful camera open. While it is set,
     * invalid reports leave the UI text and hints unchanged.
     */
    private val shadeDetected = AtomicBoolean(false)
    /**
     * Neither flag is cleared in this class, so a controller instance starts at most one shade
     * lookup. In debug mode, uploadStarted is set together with analysisSent.
     */
    private val analysisSent = AtomicBoolean(false)
    private val uploadStarted = AtomicBoolean(false)
    /**
     * Both values are read once at construction and applied in applyFilterSettings through
     * setCameraFilterOn and setFaceMetering.
     */
    private val previewMirrored = PreferenceHelper.isCameraSettingFilterOn()
    private val captureMirrored = PreferenceHelper.isCameraSettingFaceMetering()

    /**
     * frameSubject carries per-frame render latency in milliseconds; reportSubject carries the
     * one-shot layout event from setupCameraArea.
     */
    private val frameSubject: PublishSubject<Long> = PublishSubject.create()
    private val reportSubject = PublishSubject.create<Any>()
    /**
     * Closed when the setup chain ends and again in destroy.
     */
    val unit = BusySession.Holder()

    //
// Camera section
//
    private var camera: Camera? = null
    /**
     * Holds the camera id returned by CameraUtils.getCameraId, which Camera.open, getCameraInfo
     * and getDisplayOrientation all take.
     */
    var cameraFacing = 0
        private set
    /**
     * Toggled by changeCameraFacing before a reopen, then recomputed in openCamera from the opened
     * camera's facing type.
     */
    private var frontFacing = false
    private var useSmallPreviewSize = false

    @Volatile
    private var outputSizeValid = false
    /**
     * Starts as an already disposed Disposable, so pause can dispose it before any setup has run.
     */
    private var disposable: Disposable
    private var paused = false

    private var shadeFilter: GPUImageFilterGroup? = null

    /**
     * Passed as the threshold argument to the score-based choosers in setupPreviewSize.
     */
    val benchmarkThreshold: Float
        get() = 15.0f

    /**
     * These lateinit views are bound by bindViews from initialize. Any method touching them before
     * initialize throws UninitializedPropertyAccessException.
     */
    private lateinit var backButton: View
    private lateinit var facingButton: View
    private lateinit var cameraArea: View
    private lateinit var focusAreaView: FocusAreaView
    private lateinit var faceCenterWarningText: TextView
    private lateinit var display: Display
    /**
     * Written by setupPreviewSize; openCamera reads its size right after that call to size the
     * preview callback.
     */
    private lateinit var benchmarkResult: LiveMakeupBenchmark.PreviewConfig

    private val cameraWorker: CameraWorker
    private val debugMode = AtomicBoolean(false)
    private var latestReport: ShadeAnalysisData? = null
    private lateinit var hintFrontalFaceViews: HintViews
    private lateinit var hintFaceInViews: HintViews
    private lateinit var hintLightingViews: HintViews
    private lateinit var faceCenterRegion: View

    //
// Lifecycle
//
    init {
        // The worker is created first because the surface callbacks and setup use it. The
        // skin-toner effect is submitted and global live settings are cleared before any camera
        // opens.
        cameraWorker = CameraWorker(this)
        liveMakeupCtrlWrapper = MakeupCameraCtrl(
                cameraView, MakeupFilterFactory.createLiveFilter(),
                GPUImage.ScaleType.CENTER_INSIDE_CAMERA_YUV_BUFFER, activity.supportFragmentManager
        )
        // initialize later replaces this scale type with CENTER_CROP_CAMERA_YUV_BUFFER.
        cameraView.gpuImage.setScaleType(GPUImage.ScaleType.FIT_XY_CAMERA_YUV_BUFFER)
        liveMakeupCtrlWrapper.liveCtrl.setSkinToneMode(true)
        liveMakeupCtrlWrapper.submit(liveMakeupCtrlWrapper.applyCtrl.createEffect(BeautyMode.SKIN_TONER).build())
        LiveSettingCtrl.getCurrent().clearAll()
        handler = Handler(Looper.getMainLooper(), MessageCallback())
        // Falls back to a fresh throttler when the host provides none.
        throttle = baseSupport.throttle() ?: ViewThrottler2()
        readDebugIntent()
        disposable = Disposables.disposed()
    }

    /**
     * Must run on the main thread; passing null removes the listener. Otherwise each report goes
     * through notifyAnalysis, which posts to the main thread and builds new report and result
     * objects before calling back.
     */
    @MainThread
    fun setAnalysisCallback(callback: ShadeAnalysisCallback?) {
        ThreadChecks.assertMainThread()
        if (callback == null) {
            liveMakeupCtrlWrapper.liveCtrl.setShadeAnalysisListener(null)
            return
        }
        liveMakeupCtrlWrapper.liveCtrl.setShadeAnalysisListener { report, result, frame -> notifyAnalysis(callback, report, result, frame) }
    }

    /**
     * openCamera calls this from the worker thread so SetupCameraTask runs on the main looper.
     */
    fun postSetupCamera() {
        handler.post(SetupCameraTask(this))
    }

    /**
     * Expects an open camera. The chooser is 16:9 or 4:3 when a device resolution is stored (16:9
     * if it fits), and unconstrained otherwise. When the data source is "from_benchmark" the
     * choice is score-based, with score = target width × height, e.g. 1280x720 gives 921600;
     * otherwise it matches the target size. The result is written into the camera parameters along
     * with NV21 and a focus mode.
     */
    fun setupPreviewSize(): Camera.Size? {
        val f = camera
        val parameters = f?.parameters
        val supportedPreviewSizes = parameters?.supportedPreviewSizes
        var r = AspectRatio.RATIO_16_TO_9
        val isReady: Boolean
        val device = BenchmarkSettings.getDeviceResolution()
        // A stored resolution with a non-positive width or height counts as absent, so no ratio
        // constraint is used.
        isReady = if (device.width > 0 && device.height > 0) {
            r = if (r.fitsSize(device.width, device.height)) {
                AspectRatio.RATIO_16_TO_9
            } else {
                AspectRatio.RATIO_4_TO_3
            }
            true
        } else {
            false
        }
        val fpsThreshold: Float = BenchmarkSettings.getBenchmarkFps()
        val target: Size2 = BenchmarkSettings.getBenchmarkResolution()
        Log.debug(TAG, "setupPreviewSize(): benchmark from = " + BenchmarkSettings.getBenchmarkDataComeFrom())
        benchmarkResult = if (BenchmarkSettings.getBenchmarkDataComeFrom() == "from_benchmark") {
            val score = (target.width * target.height).toFloat()
            if (isReady) {
                LiveMakeupBenchmark.chooseByRatioAndScore(r, supportedPreviewSizes, fpsThreshold, score, benchmarkThreshold)
            } else {
                LiveMakeupBenchmark.chooseByScore(supportedPreviewSizes, fpsThreshold, score, benchmarkThreshold)
            }
        } else {
            if (isReady) {
                LiveMakeupBenchmark.chooseByRatio(r, supportedPreviewSizes, target.width, target.height, false)
            } else {
                LiveMakeupBenchmark.chooseBySize(supportedPreviewSizes, target.width, target.height, false)
            }
        }
        Log.debug(TAG, "setupPreviewSize(): result width = " + benchmarkResult.size.width + ", benchmarkResult.size.height = " + benchmarkResult.size.height)
        val size = camera?.Size(benchmarkResult.size.width, benchmarkResult.size.height)
        if (parameters != null) {
            if (size != null) {
                liveMakeupCtrlWrapper.liveCtrl.filter.setFrameSize(size.width, size.height)
                parameters.setPreviewSize(size.width, size.height)
                parameters.previewFormat = ImageFormat.NV21
            }
            // The picture size is set only when a supported size exactly matches the chosen
            // preview size; otherwise the camera keeps its current picture size.
            for (supportedPictureSize in parameters.supportedPictureSizes) {
                if (size != null
                        && supportedPictureSize.width == size.width
                        && supportedPictureSize.height == size.height) {
                    parameters.setPictureSize(size.width, size.height)
                }
            }
            val supportedFocusModes = parameters.supportedFocusModes
            // AUTO is preferred over CONTINUOUS_PICTURE here; openCamera may switch to continuous
            // afterwards when the demo config enables it.
            if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
            } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
            }
            camera?.parameters = parameters
        }
        // Called even when size is null, which happens when no camera is open.
        liveMakeupCtrlWrapper.liveCtrl.setPreviewSize(size)
        // A 640x480 pick always counts as small; any other size counts as small only when the
        // chooser's fitRatio is negative.
        if (benchmarkResult.size.width == 640 && benchmarkResult.size.height == 480) {
            useSmallPreviewSize = true
        } else {
            useSmallPreviewSize = benchmarkResult.fitRatio < 0
        }
        return size
    }

    /**
     * Synchronized with stopCamera on this instance, so an open and a stop never interleave. It
     * opens only when there is no camera and all three flags are set. If a camera is already open,
     * it only re-enables the controls.
     */
    @WorkerThread
    @Synchronized
    fun openCamera() {
        ThreadChecks.assertWorkerThread()
        val readyToOpen = surfaceValid.get()
                && resumed.get()
                && surfaceAvailable.get()
        if (camera == null && readyToOpen) {
            try {
                // Example: with frontFacing false, facing flag 1 is requested. changeCameraFacing
                // flips frontFacing before a restart, so each reopen requests the other flag.
                setFacingFlag(if (!frontFacing) 1 else 0)
                try {
                    camera = Camera.open(cameraFacing)
                } catch (e: Exception) {
                    try {
                        camera?.release()
                    } catch (e2: Exception) {
                        // Ignore.
                    }
                    camera = null

                    // Certain manufacturers and permission-manager packages only get a different
                    // log line; both branches show the same toast. The flow then ends through the
                    // listener without any setup being posted.
                    val isPermissionsAppInstalled = (PackageUtils.isPackageEnabled(Globals.getAppContext(), "com.huawei.pmplus")
                            || PackageUtils.isPackageEnabled(Globals.getAppContext(), "com.lbe.security.miui"))
                    val isDeviceHuawei = Build.MANUFACTURER.equals("HUAWEI", ignoreCase = true)
                    val isDeviceXiaomi = Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true)
                    if (isPermissionsAppInstalled || isDeviceHuawei || isDeviceXiaomi) {
                        Log.debug(TAG, "Open Camera failed: com.huawei.pmplus or com.lbe.security.miui package is installed.")
                        ToastUtils.showToastResIdDefaultGravity(R.string.camera_permission_warning_message)
                    } else {
                        Log.debug(TAG, "Open Camera failed: Permission denied.")
                        ToastUtils.showToastResIdDefaultGravity(R.string.camera_permission_warning_message)
                    }
                    notifyListenerDone()
                    return
                }
                // Cleared so invalid reports update the hints again for this session.
                shadeDetected.set(false)
                setupPreviewSize()
                val facingType = CameraUtils.getCameraFacing(cameraFacing)
                frontFacing = facingType == 0
                // Parameters are read again after setupPreviewSize so the focus override below
                // builds on the preview settings just applied.
                val parameters = camera?.parameters
                setDisplayOrientation()
                if (LiveDemoConfigHelper.getInstance().isContinuousFocusEnabled()) {
                    if (CameraUtils.isContinuousPictureFocusSupported(parameters)) {
                        parameters?.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                        if (frontFacing) {
                            camera?.setAutoFocusMoveCallback(AutoFocusMoveListener())
                        }
                    } else if (CameraUtils.isAutoFocusSupported(parameters) && parameters != null) {
                        parameters.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
                    }
                }
                camera?.parameters = parameters
                // Setup preview frame callback
                val requestW = benchmarkResult.size.width
                val requestH = benchmarkResult.size.height
                // The callback treats the benchmark size as the physical frame size of every
                // incoming buffer.
                camera?.setPreviewCallback(PreviewFrameProcessor(requestW, requestH))
                // The live controller gets the camera before the filter work is queued on the
                // camera thread and main-thread setup is scheduled; setup later starts the
                // preview.
                liveMakeupCtrlWrapper.liveCtrl.setCamera(camera, cameraFacing)
                applyFilterSettings()
                postSetupCamera()
            } catch (e: Exception) {
                if (camera != null) {
                    camera?.release()
                    camera = null
                }
                activity.runOnUiThread { showNoCameraError() }
            }
        } else if (camera != null) {
            activity.runOnUiThread { setControlsClickable(true) }
        }
    }

    /**
     * Shows a toast, so callers reach it through runOnUiThread. It also finishes the flow.
     */
    private fun showNoCameraError() {
        ToastUtils.createToastBuilder().defaultGravity().text(ResourceUtils.getString(R.string.launcherNoCameraAvailable)).show()
        notifyListenerDone()
    }

    /**
     * The one-shot layout listener removes itself on the first layout and emits into
     * reportSubject. requestLayout forces that layout so the setup chain need not wait for the
     * timer.
     */
    fun setupCameraArea() {
        clearCameraAreaPadding(cameraArea)
        cameraView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                    v: View,
                    left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int,
                    oldRight: Int, oldBottom: Int
            ) {
                v.removeOnLayoutChangeListener(this)
                reportSubject.onNext(this)
            }
        })
        cameraView.requestLayout()
    }

    //
// Camera Parameters section
//
    fun setFacingFlag(facingFlag: Int) {
        cameraFacing = CameraUtils.getCameraId(facingFlag)
    }

    /**
     * Runs on the camera thread. It resets the live filter state, sets intensity 50, and wraps the
     * live filter in a new ShadeFilterImpl installed on the view, so output size changes reach
     * outputSizeValid.
     */
    fun applyFilterSettings() {
        liveMakeupCtrlWrapper.runOnCameraThread {
            val filter = liveMakeupCtrlWrapper.liveCtrl.filter
            if (LiveDemoConfigHelper.getInstance().isCustomFilterEnabled()) {
                filter.setCustomFilterValue(LiveDemoConfigHelper.getInstance().getCustomFilterValue())
            }
            liveMakeupCtrlWrapper.liveCtrl.resetFilterState()
            liveMakeupCtrlWrapper.liveCtrl.setIntensity(50)
            liveMakeupCtrlWrapper.liveCtrl.setCameraFilterOn(previewMirrored)
            liveMakeupCtrlWrapper.liveCtrl.setFaceMetering(captureMirrored)
            if (shadeFilter == null || shadeFilter != cameraView.filter) {
                val b = ShadeFilterImpl(this)
                b.addFilter(filter)
                cameraView.filter = b
            }
        }
    }

    /**
     * Does nothing without a camera. Rendering stops before the preview, and the live controller
     * releases its camera before Camera.release. Failures in each step are logged and the field is
     * still cleared, so openCamera can open again.
     */
    @Synchronized
    fun stopCamera() {
        if (camera == null) {
            return
        }
        Log.error(TAG, "stopCamera")
        cameraView.setRenderFrameRateListener(null)
        liveMakeupCtrlWrapper.liveCtrl.stopRendering()
        try {
            camera?.stopPreview()
        } catch (e: Exception) {
            Log.errorWithThrowable("SelraTiaCameraCtrl", "stopCamera", e)
        }
        liveMakeupCtrlWrapper.liveCtrl.releaseCamera()
        try {
            camera?.release()
        } catch (e: Exception) {
            Log.errorWithThrowable("SelraTiaCameraCtrl", "stopCamera", e)
        }
        camera = null
    }

    fun setUpFaceCenterRegion(isShow: Boolean) {
        // GONE, not INVISIBLE, so the region takes no layout space while hidden.
        faceCenterRegion.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    //
// Views & Callbacks
//
    fun isFaceNewlyDetected(faceDetected: Boolean): Boolean {
        val analysisDone = (if (debugMode.get()) uploadStarted else analysisSent).get()
        return faceDetected && !analysisDone
    }

    /**
     * Looks up the SKU and item ids for the pantone color. doFinally runs after success, error or
     * disposal; it sends the event with the detection time and whether a SKU id came back, then
     * launches the live camera with the color and ids as extras. On error or a null pair, skuPair
     * keeps its initial values and setSkuFound gets false.
     */
    fun detectShade(pantoneColor: Int, detectedTime: Long) {
        var skuPair = Pair("", "")
        baseSupport.addDisposable(
            SelraTiaUtils.findSkuByPantoneColor(pantoneColor)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    SelraTiaLivecamEvent.Builder()
                        .setDetectTime(detectedTime)
                        .setSkuFound(!TextUtils.isEmpty(skuPair.first))
                        .send()
                    YMKLiveCamEvent.setLastSource(YMKLiveCamEvent.Source.SHADE_FINDER_CAM)
                    val intent = Intent().putExtra("SHADE_FINDER_PANTONE_COLOR", pantoneColor)
                        .putExtra("SkuType", BeautyMode.SKIN_TONER.deepLinkType)
                        .putExtra("SkuGuid", skuPair.first)
                        .putExtra("SkuItemGuid", skuPair.second)
                    IntentLauncher.startLiveCamera(activity, intent)
                }
                .subscribe(
                    { pair: Pair<String, String>? ->
                        Log.debug(TAG, "[getAllSkusShadeResult] - guidAndItemGuid pair is: $pair")
                        if (pair != null) {
                            skuPair = pair
                            Log.debug(
                                TAG,
                                "[getAllSkusShadeResult] - used sku guid: " + skuPair.first + " with sku item guid: " + skuPair.second
                            )
                        }
                    }
                ) { e: Throwable? ->
                    Log.errorWithThrowable(TAG, "[getAllSkusShadeResult] - failed with error: ", e)
                }
        )
    }

    fun detectShadeFromReport(data: ShadeAnalysisData) {
        // elapsedSinceStart is read when this runs, so after a debug upload it includes the upload
        // time.
        detectShade(data.pantoneColor, elapsedSinceStart)
    }

    /**
     * Runs on the main thread. A valid report sets the detected text, stores the report, and
     * starts the single lookup, through a debug upload first when debug mode is on. Without a
     * detected shade, an invalid report maps the warning type to a message and refreshes the three
     * hint panels. The log uses a mask and %02X formatting: 0xFFAABBCC gives "AABBCC" and 0x0F
     * gives "0F".
     */
    @SuppressLint("SetTextI18n")
    fun updateUi(report: ShadeAnalysisData, qualityCheck: SelraTiaQualityCheck, frame: LiveMakeupCtrl.PreviewFrameData) {
        if (report.isValid) {
            val skinColor = String.format("%1\$02X", report.skinColor and 0x00FFFFFF)
            val pantoneColor = String.format("%1\$02X", report.pantoneColor and 0x00FFFFFF)
            Log.debug(TAG, "report.skinColor: $skinColor, report.pantoneColor: $pantoneColor")
            faceCenterWarningText.text = Globals.getAppContext().getString(R.string.shade_finder_camera_shade_detected)
            latestReport = report
            shadeDetected.set(true)
            // Both flags are set before the upload starts so reports arriving during it skip this
            // block and the else branch.
            if (debugMode.get() && !uploadStarted.get()) {
                Log.debug(TAG, "[updateUI] uploadFrameToS3")
                uploadStarted.set(true)
                analysisSent.set(true)
                uploadFrameToS3(baseSupport, frame, Action { detectShadeFromReport(report) })
            } else if (!analysisSent.get()) {
                analysisSent.set(true)
                detectShade(report.pantoneColor, elapsedSinceStart)
            }
        } else {
            if (shadeDetected.get()) {
                return
            }
            latestReport = null
            // Warning types not listed, including none, fall to the keep-still message.
            when (qualityCheck.warningType) {
                SelraTiaQualityCheck.WarningType.KEEP_FACE_IN_CENTER ->
                    faceCenterWarningText.text = Globals.getAppContext().getString(R.string.skin_care_keep_your_face_inside_the_circle)
                SelraTiaQualityCheck.WarningType.TOO_DARK,
                SelraTiaQualityCheck.WarningType.BAD_LIGHTING ->
                    faceCenterWarningText.text = Globals.getAppContext().getString(R.string.skin_care_light_warning)
                SelraTiaQualityCheck.WarningType.LOOK_STRAIGHT ->
                    faceCenterWarningText.text = Globals.getAppContext().getString(R.string.skin_care_frontal_face_warning)
                SelraTiaQualityCheck.WarningType.TOO_FAR ->
                    faceCenterWarningText.text = Globals.getAppContext().getString(R.string.shade_finder_camera_too_far_away)
                SelraTiaQualityCheck.WarningType.NOT_SUPPORT_ORIENTATION ->
                    faceCenterWarningText.text = Globals.getAppContext().getString(R.string.skin_care_landscape_warning)
                else ->
                    faceCenterWarningText.text = Globals.getAppContext().getString(R.string.shade_finder_camera_keep_still_while_we_find_your_shade)
            }
            hintFrontalFaceViews.showQuality(qualityCheck.frontalFaceQuality)
            hintFaceInViews.showQuality(qualityCheck.faceAreaQuality)
            hintLightingViews.showQuality(qualityCheck.lightingQuality)
        }
    }

    /**
     * Runs on the camera executor. The preview is hidden, the camera stopped and the live
     * controller reset. The flip of frontFacing and the restart are posted through Globals.post,
     * so the next openCamera requests the other facing flag.
     */
    @WorkerThread
    fun changeCameraFacing() {
        ThreadChecks.assertWorkerThread()
        Log.debug(TAG, "changeCameraFacing")
        activity.runOnUiThread { setPreviewVisible(false) }
        stopCamera()
        liveMakeupCtrlWrapper.liveCtrl?.reset()
        Globals.post {
            frontFacing = !frontFacing
            cameraWorker.restartCamera()
        }
    }

    /**
     * Converts and saves the frame and runs the upload on the io scheduler, delivering the result
     * on the main thread. The response or error is only logged. onFinally runs after success or
     * failure, so the shade lookup still happens when the upload fails.
     */
    fun uploadFrameToS3(
            baseSupport: ActivityHost,
            frame: LiveMakeupCtrl.PreviewFrameData,
            onFinally: Action
    ) {
        val u = Single.fromCallable<File> {
            saveFrameToFile(frame)
        }.flatMap { file -> createUploadRequest(file) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally(onFinally)
        baseSupport.addDisposable(
            u.subscribe(
                { responseUrl: ResourceUrl? ->
                    Log.debug(
                        TAG,
                        "upload to S3 response: $responseUrl"
                    )
                }
            ) { e: Throwable? ->
                Log.errorWithThrowable(
                    TAG,
                    "upload to S3 failed: ",
                    e
                )
            }
        )
    }

    private fun saveFrameToFile(frame: LiveMakeupCtrl.PreviewFrameData): File {
        // Uses the frame's own width and height, which are the cropped size when applyPreviewFrame
        // cropped it.
        val bitmap = ImageUtils2.yuvToRgb(activity, frame.data, frame.width, frame.height)
        val fileName = Exporter.getTempFilePath(".jpg")
        ImageUtils2.saveBitmap(bitmap, Bitmap.CompressFormat.JPEG, fileName)
        return File(fileName)
    }

    private fun createUploadRequest(file: File): SingleSource<ResourceUrl> {
        return Factory.FileFetchTask(file, true, "Shade", "Y4B_Android", 0).build()
    }

    @Suppress("UNCHECKED_CAST")
    fun <V : View> findViewById(@IdRes id: Int): V {
        return rootView.findViewById<View>(id) as V
    }

    fun clearCameraAreaPadding(cameraArea: View) {
        cameraArea.setPadding(0, 0, 0, 0)
    }

    /**
     * Pressed state is cleared when disabling so a button held during a camera restart does not
     * stay highlighted.
     */
    fun setControlsClickable(clickable: Boolean) {
        val group = ViewGroupHelper.of(backButton, facingButton)
        if (!clickable) {
            group.setPressed(false)
        }
        group.setClickable(clickable)
    }

    fun setNavButtonsVisible(visible: Boolean) {
        backButton.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        facingButton.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Changes only alpha, so the view's visibility and its surface stay as they are and no surface
     * callbacks fire.
     */
    fun setPreviewVisible(visible: Boolean) {
        cameraView.alpha = if (visible) 1.0f else 0.0f
    }

    fun setFaceWarningVisible(visible: Boolean) {
        faceCenterWarningText.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun setDisplayOrientation() {
        val rotation = display.rotation
        // Depends on display, set in initialize, and on the current camera id.
        val r = CameraUtils.getDisplayOrientation(rotation, cameraFacing)
        camera?.setDisplayOrientation(r)
    }

    /**
     * Runs on the camera executor. After openCamera returns, whether or not it opened, it posts a
     * main-thread reset of the global focus-moving flag.
     */
    private class RestartCameraTask constructor(private val ctrl: SelraTiaCameraCtrl) : Runnable {
        override fun run() {
            ctrl.openCamera()
            postRelease()
        }

        private fun postRelease() {
            ctrl.handler.post(Runnable { releaseLiveMakeupTask() })
        }

        private fun releaseLiveMakeupTask() {
            LiveMakeupCtrl.setFocusMoving(false)
        }
    }

    fun resetFaceHints() {
        val quality = SelraTiaQualityCheck.Quality.UNKNOWN
        hintFrontalFaceViews.showQuality(quality)
        hintFaceInViews.showQuality(quality)
        hintLightingViews.showQuality(quality)
    }

    fun readDebugIntent() {
        if (activity.intent != null) {
            // Debug mode is read once, at construction, from an intent extra.
            debugMode.set(activity.intent.getBooleanExtra("SHADE_FINDER_IS_DEBUG", false))
        }
    }

    fun bindViews() {
        cameraArea = findViewById(R.id.CameraArea)
        focusAreaView = findViewById(R.id.focusAreaView)
        backButton = findViewById(R.id.cameraBackButton)
        facingButton = findViewById(R.id.cameraFacingButton)
        faceCenterWarningText = findViewById(R.id.faceCenterWarningText)
        faceCenterRegion = findViewById(R.id.faceCenterRegion)
        // Each hint pairs a panel id with its value text id; missing views make that hint a no-op.
        hintFrontalFaceViews = HintViews(R.id.detectFacePanel, R.id.detectFace)
        hintFaceInViews = HintViews(R.id.detectFaceInCirclePanel, R.id.detectFaceInCircle)
        hintLightingViews = HintViews(R.id.detectLightingPanel, R.id.detectLighting)
    }

    /**
     * Clicks are throttled and also gated by LiveMakeupCtrl.isClickAllowed. The facing button
     * disables both controls before queueing the switch, and they come back through setup or
     * openCamera.
     */
    fun setupListeners() {
        cameraView.keepScreenOn = true
        cameraView.holder.addCallback(this)
        facingButton.setOnClickListener(throttle.throttleClickListener(View.OnClickListener {
            if (LiveMakeupCtrl.isClickAllowed(false, true)) {
                setControlsClickable(false)
                cameraWorker.requestFacingChange()
            }
        }))
        backButton.setOnClickListener(throttle.throttleClickListener(View.OnClickListener {
            if (LiveMakeupCtrl.isClickAllowed(false, true)) {
                notifyListenerDone()
            }
        }))
    }

    fun hasRequiredPermissions(): Boolean {
        return PermissionRequest.hasAllPermissions(activity, permissionList)
    }

    /**
     * Does nothing without camera and storage permission. When a cloud result is used, its source,
     * and the device resolution saved here, are what setupPreviewSize later reads. The score is
     * width × height, e.g. 1280x720 gives 921600, and it is passed with the GPU fps to build one
     * suggestion per mode.
     */
    fun runGpuBenchmark() {
        if (!hasRequiredPermissions()) {
            return
        }
        if (BenchmarkSettings.hasRunGpuBenchmark()) {
            CameraCapabilityHelper.updateLowQualityMode()
        } else {
            val benchmarkResult = CloudBenchmark.getBenchmarkResult()
            if (benchmarkResult != null) {
                // save benchmark data come from
                BenchmarkSettings.setBenchmarkDataComeFrom(benchmarkResult.source)
                val mediaBenchmarkModel = benchmarkResult.model
                val selectedResolution = Size2(mediaBenchmarkModel.res_width, mediaBenchmarkModel.res_height)
                val score = (selectedResolution.width * selectedResolution.height).toFloat()
                val fullCamSuggestFps = CameraUtils.suggestPreviewConfig(1, mediaBenchmarkModel.fps, score)
                val selraTiaSuggestFps = CameraUtils.suggestPreviewConfig(0, mediaBenchmarkModel.fps, score)
                CameraCtrl.applyBenchmarkResult(GpuBenchmarkActivity.BenchmarkInfo.Builder()
                        .setResolution(selectedResolution)
                        .setCpuFps(mediaBenchmarkModel.cpu_fps)
                        .setGpuFps(mediaBenchmarkModel.fps)
                        .setFullCamSuggestion(CameraUtils.toBenchmarkValue(fullCamSuggestFps))
                        .setSelraTiaSuggestion(CameraUtils.toBenchmarkValue(selraTiaSuggestFps))
                        .build())
                BenchmarkSettings.saveDeviceResolution(selectedResolution)
                BenchmarkSettings.markBenchmarkResultEventSent()
            }
        }
    }

    fun notifyListenerDone() {
        cameraCtrlListener.onFinish()
    }

    /**
     * Always consumes the back press after finishing the flow.
     */
    fun onBackPressed(): Boolean {
        notifyListenerDone()
        return true
    }

    /**
     * Must run before start, resume and the surface callbacks. display is set first because
     * orientation code needs it, and bindViews runs before setupListeners, which uses the bound
     * buttons.
     */
    fun initialize() {
        display = activity.windowManager.defaultDisplay
        bindViews()
        setupListeners()
        runGpuBenchmark()
        CameraUtils.applyWindowSettings(activity)
        Log.debug(TAG, "setIntentFromCamera to false")
        StatusManager.getInstance().setIntentFromCamera(false)
        StatusManager.getInstance().setLaunchedFromLiveCam(false)
        StatusManager.getInstance().setSelectedItems(emptyList())
        liveMakeupCtrlWrapper.liveCtrl.setCaptureListener(null)
        cameraView.gpuImage.setScaleType(GPUImage.ScaleType.CENTER_CROP_CAMERA_YUV_BUFFER)
        // The callback is invoked on the main thread by notifyAnalysis and posts again, so
        // updateUi runs as a separate main-looper message.
        setAnalysisCallback { report: ShadeAnalysisData, selraTiaQualityCheck: SelraTiaQualityCheck, frame: LiveMakeupCtrl.PreviewFrameData -> handler.post { updateUi(report, selraTiaQualityCheck, frame) } }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        Log.debug(TAG, "surfaceChanged")
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        Log.debug(TAG, "surfaceCreated")
        // Only a surface that appears while resumed counts as valid here; resume also checks the
        // holder for a surface created earlier.
        if (resumed.get() && surfaceAvailable.get()) {
            surfaceValid.set(true)
            cameraWorker.restartCamera()
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        Log.debug(TAG, "surfaceDestroyed")
        // Clears the flag before queueing the stop so a restart still waiting on the executor
        // finds readyToOpen false.
        surfaceValid.set(false)
        cameraWorker.stopCamera()
        setPreviewVisible(false)
    }

    fun onFaceDetectedChanged(faceDetected: Boolean) {
    }

    /**
     * Releases the live makeup state, destroys the live controller, then closes the busy session.
     */
    fun destroy() {
        Log.debug(TAG, "Destroy")
        releaseLiveMakeup()
        liveMakeupCtrlWrapper.liveCtrl.destroy()
        unit.close()
    }

    /**
     * The stop is queued on the executor, and the flags are cleared right after, so a restart
     * still waiting there will not reopen. Disposing the setup chain runs its doFinally work if
     * setup had not finished.
     */
    fun pause() {
        Log.debug(TAG, "Pause")
        liveMakeupCtrlWrapper.liveCtrl.setRenderListener(null)
        cameraWorker.stopCamera()
        resumed.set(false)
        surfaceAvailable.set(false)
        surfaceValid.set(false)
        setPreviewVisible(false)
        liveMakeupCtrlWrapper.liveCtrl.reset()
        liveMakeupCtrlWrapper.liveCtrl.pause()
        disposable.dispose()
        paused = true
    }

    /**
     * Sets both lifecycle flags before any restart so openCamera's check can pass. It resets
     * controls and hints and shows the keep-inside message.
     */
    fun resume() {
        Log.error(TAG, "Resume")
        paused = false
        LiveMakeupCtrl.setFocusMoving(false)
        setControlsClickable(false)
        resumed.set(true)
        surfaceAvailable.set(true)
        resetControlsForResume()
        // Hide facing button when only one camera is present
        if (Camera.getNumberOfCameras() == 1) {
            facingButton.visibility = View.INVISIBLE
        }
        setFaceWarningVisible(true)
        faceCenterWarningText.text = Globals.getAppContext().getString(R.string.skin_care_keep_your_face_inside_the_circle)
        liveMakeupCtrlWrapper.liveCtrl.resume()
        // If a surface already exists, the camera restarts at once. Otherwise the SurfaceView's
        // visibility is toggled, which leads it to set up its surface again and call
        // surfaceCreated, which starts the camera.
        if (surfaceValid.get() || cameraView.holder.surface?.isValid == true) {
            surfaceValid.set(true)
            cameraWorker.restartCamera()
        } else {
            setPreviewVisible(false)
            cameraView.visibility = View.INVISIBLE
            cameraView.visibility = View.VISIBLE
        }
    }

    fun resetControlsForResume() {
        setControlsClickable(false)
        setNavButtonsVisible(true)
        resetFaceHints()
    }

    fun start() {
        Log.debug(TAG, "Start")
        // Each call adds another face-detection subscription to the host's disposables.
        startFaceDetection()
        focusAreaView.loadBitmaps()
    }

    fun stop() {
        Log.debug(TAG, "Stop")
        focusAreaView.recycleBitmaps()
    }

    fun releaseLiveMakeup() {
        setUpFaceCenterRegion(true)
        liveMakeupCtrlWrapper.liveCtrl.release()
    }

    fun startFaceDetection() {
        subscribeFaceDetection()
    }

    /**
     * distinctUntilChanged passes on only changes between face and no face. A newly detected face
     * before any analysis stamps lastFaceDetectedTime, which elapsedSinceStart measures from.
     */
    fun subscribeFaceDetection() {
        baseSupport.addDisposable(
            liveMakeupCtrlWrapper.liveCtrl
                .faceDetectedObservable()
                .distinctUntilChanged()
                .subscribe(
                    { faceDetected: Boolean ->
                        Log.debug(TAG, "subscribeFaceDetection, faceDetected: $faceDetected")
                        if (isFaceNewlyDetected(faceDetected)) {
                            lastFaceDetectedTime.set(System.currentTimeMillis())
                        }
                        onFaceDetectedChanged(faceDetected)
                    },
                    ErrorHandler.DEFAULT
                )
        )
    }

    companion object {
        private const val TAG = "SelraTiaCameraCtrl"

        /**
         * Shared by all instances and starts at 0, so before any face is stamped,
         * elapsedSinceStart equals the current epoch milliseconds.
         */
        @JvmStatic
        private val lastFaceDetectedTime = AtomicLong(0)

        @JvmStatic
        private val elapsedSinceStart: Long
            get() = System.currentTimeMillis() - lastFaceDetectedTime.get()

        @JvmStatic
        val permissionList: Collection<String>
            get() {
                val permissions: MutableList<String> = ArrayList()
                permissions.add(Manifest.permission.CAMERA)
                permissions.add(PermissionRequest.getStoragePermission())
                return permissions
            }

        /**
         * Runs in the analyzer's listener and moves the callback onto the main thread.
         */
        @JvmStatic
        private fun notifyAnalysis(
                callback: ShadeAnalysisCallback?,
                report: MakeupAnalysisReport,
                result: SkinCareCheckResult,
                frame: LiveMakeupCtrl.PreviewFrameData
        ) {
            PfCommon.postToMainThread {
                notifyAnalysisCallback(report, result, callback, frame)
            }
        }

        /**
         * The callback gets new MakeupAnalysisReport and SkinCareCheckResult instances built from
         * the received ones. The same qualityCheck object is passed inside ShadeAnalysisData and
         * as its own argument. The colors are masked to 24 bits and logged as hex.
         */
        @JvmStatic
        private fun notifyAnalysisCallback(report: MakeupAnalysisReport, result: SkinCareCheckResult, callback: ShadeAnalysisCallback?, frame: LiveMakeupCtrl.PreviewFrameData) {
            val skinColor = String.format("%1\$02X", report.skin_color and 0x00FFFFFF)
            val pantoneColor = String.format("%1\$02X", report.pantone_color and 0x00FFFFFF)
            Log.debug(TAG, "skin_color=$skinColor, pantone_color=$pantoneColor, " +
                    "imatch_color_name_1st=${report.imatch_color_name_1st}, imatch_color_name_2nd=${report.imatch_color_name_2nd}")
            val copyReport = MakeupAnalysisReport(report)
            val copyResult = SkinCareCheckResult(result)
            val qualityCheck = SelraTiaQualityCheck(copyResult, true)

            callback!!.onAnalyze(ShadeAnalysisData(copyReport, qualityCheck), qualityCheck, frame)
        }
    }
}
