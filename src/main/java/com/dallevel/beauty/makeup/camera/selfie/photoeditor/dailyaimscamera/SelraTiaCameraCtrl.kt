/*
 * Runs a live camera screen that opens a device camera, feeds its NV21 preview frames into the
 * makeup kernel's shade analysis, and turns each analysis result into on-screen guidance or a
 * launch with the matched shade. Lifecycle calls and surface callbacks set three flags, and
 * initialize opens the camera on a worker thread only when the surface is ready, the screen is on
 * and the screen is resumed. Opening, closing and switching are queued through CameraRefHelper.
 * After the camera opens, the preview starts only after the camera view has been laid out again.
 * Each frame is cropped to the view's ratio and processed by the kernel, and reports come back
 * through ShadeAnalysisReportListener to updateUI on the main thread.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimscamera

import android.Manifest
import android.graphics.Bitmap
import android.hardware.Camera
import com.torletro.youcammakeup.jniproxy.SelraTiaMode
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.BrandActivationResponse2
import com.torletro.youcammakeup.masteraccess.Exporter
import com.torletro.youcammakeup.utility.networkcache.NetworkCacheFactory
import com.pf.common.AppContext
import imaging.BitmapUtils
import com.pf.common.utility.Log
import com.pf.makeupcam.camera.LiveMakeupCtrl
import com.pf.makeupcam.camera.ShadeAnalysisData
import com.pf.makeupcam.camera.SelraTiaQualityCheck
import com.pf.makeupcam.camera.MakeupAnalysisReport
import com.pf.makeupcam.camera.SkinCare
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.internal.functions.Functions
import kotlin.jvm.internal.Ref
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.ImageFormat
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.fragment.app.FragmentActivity
import android.text.TextUtils
import android.view.Display
import android.view.SurfaceHolder
import android.view.View
import android.widget.TextView
import com.torletro.clgpuimage.CLMakeupLiveFilter
import com.torletro.clgpuimage.GPUImage
import com.torletro.clgpuimage.GPUImageFilterGroup
import com.torletro.clgpuimage.Rotation
import com.google.common.collect.Range
import com.torletro.youcammakeup.CameraLauncher
import com.torletro.youcammakeup.Globals
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import app.multilayer.ActivityHost
import com.torletro.youcammakeup.clflurry.SessionBaseEvent
import com.torletro.youcammakeup.clflurry.SelraTiaLivecamEvent
import com.torletro.youcammakeup.clflurry.YMKLiveCamEvent
import com.torletro.youcammakeup.kernelctrl.LiveDemoConfigHelper
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper
import makeup.filter.MakeupFilterFactory
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper.GpuBenchmarkPreference
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.unit.BusyIndicatorHandle
import com.torletro.youcammakeup.unit.CloudBenchmark
import app.preferences.AppSettings.BenchmarkSettings
import w.Size2
import com.torletro.youcammakeup.utility.SelraTiaUtils
import com.torletro.youcammakeup.activity.GpuBenchmarkActivity
import com.torletro.youcammakeup.camera.CameraCapabilityHelper
import com.torletro.youcammakeup.camera.CameraCtrl
import com.torletro.youcammakeup.camera.CameraViewBase
import com.torletro.youcammakeup.consultation.ConsultationModeUnit
import com.pf.common.android.PackageUtils
import threading.ThreadChecks
import com.torletro.youcammakeup.utility.PermissionHelper
import com.pf.common.rx.ErrorHandler
import com.pf.common.utility.ViewThrottler2
import com.pf.common.utility.ColorResolver
import com.torletro.youcammakeup.utility.ToastUtils
import com.pf.common.utility.ViewFader
import com.pf.makeupcam.camera.FocusAreaView
import com.pf.makeupcam.camera.GPUImageCameraView
import com.pf.makeupcam.camera.MakeupCameraCtrl
import com.pf.makeupcam.camera.LiveSettingCtrl
import com.pf.makeupcam.camera.SelraTiaQualityCheck.Quality
import com.pf.makeupcam.utility.AspectRatio
import com.pf.makeupcam.utility.CameraUtils
import com.pf.makeupcam.utility.LiveMakeupBenchmark
import com.pf.ymk.model.BeautyMode
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.subjects.PublishSubject
import java.lang.ref.Reference
import java.lang.ref.WeakReference
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/**
 * Implements SurfaceHolder.Callback so the camera view's surface events drive opening and closing.
 * The host forwards the lifecycle calls, and onCreate must come first because it assigns the
 * display and the lateinit views that later calls read.
 */
class SelraTiaCameraCtrl(
    val activity: FragmentActivity,
    private val baseSupport: ActivityHost,
    private var rootView: View,
    val cameraGLSurfaceView: GPUImageCameraView,
    private val cameraCtrlListener: CloseListener
) :
    SurfaceHolder.Callback {
    /**
     * Set from the launching intent's SHADE_FINDER_IS_DEBUG extra. When true, the first valid
     * shade frame is uploaded before the result is shown.
     */
    private val isDebug = AtomicBoolean(false)
    /**
     * Makes the debug upload happen at most once per controller.
     */
    private val hasUploadedFrameFlag = AtomicBoolean(false)
    /**
     * isScreenOnFlag, isResumedFlag and isSurfaceReadyFlag must all be true for initialize to open
     * the camera. onPause clears all three, and the screen receiver and surface callbacks update
     * them.
     */
    private val isScreenOnFlag = AtomicBoolean(false)
    private val isResumedFlag = AtomicBoolean(false)
    private val isSurfaceReadyFlag = AtomicBoolean(false)
    /**
     * Set on the first valid report and cleared each time initialize opens a camera. While it is
     * set, later invalid reports leave the UI as it is.
     */
    private val hasDetectedShadeFlag = AtomicBoolean(false)
    /**
     * Makes showPantoneResult run once per controller, whichever of the debug and normal paths
     * reaches it first. Nothing here clears it, so a reopened camera does not launch a second
     * time.
     */
    private val hasHandledShadeFlag = AtomicBoolean(false)
    private val DEBUG = TestConfigHelper.getInstance().isDebugMode()
    private val previewSmoothingEnabled = PreferenceHelper.isPreviewSmoothingEnabled()
    /**
     * Receives, for each processed frame, the milliseconds between the preview callback and the
     * kernel's frame callback. CameraSetupTask waits on its first value.
     */
    private val frameTimeSubject: PublishSubject<Long> = PublishSubject.create<Long>()
    /**
     * Emits once per adjustLayout call, after the camera view's next layout pass. postCameraStart
     * starts the preview on it, and CameraSetupTask races it against a five-second timer.
     */
    private val layoutChangeSubject: PublishSubject<Any> = PublishSubject.create<Any>()
    val resourceHolder = BusyIndicatorHandle.ResourceHolder()
    /**
     * Main-looper handler used only for posting runnables; its callback declines every message.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper(), MessageHandlerCallback())
    /**
     * Uses the host's throttler when the host has one, and otherwise creates its own.
     */
    private val clickThrottle: ViewThrottler2 =
        if (baseSupport.throttle() != null) baseSupport.throttle() else ViewThrottler2()
    /**
     * Holds this controller weakly and runs camera work on the shared camera executor.
     */
    private val cameraRefHelper: CameraRefHelper = CameraRefHelper(this)
    /**
     * Owns the live filter, the render view binding and the LiveMakeupCtrl that every preview
     * frame and analysis result passes through.
     */
    val makeupCamKernel: MakeupCameraCtrl = MakeupCameraCtrl(
        cameraGLSurfaceView,
        MakeupFilterFactory.createLiveFilter(),
        GPUImage.ScaleType.CENTER_INSIDE_CAMERA_YUV_BUFFER,
        activity.supportFragmentManager
    )

    private lateinit var display: Display
    private lateinit var cameraArea: View
    private lateinit var focusAreaView: FocusAreaView
    private lateinit var facingButton: View
    private lateinit var backButton: View
    private lateinit var faceCenterRegion: View
    private lateinit var faceCenterWarningText: TextView
    private lateinit var benchmarkResult: LiveMakeupBenchmark.PreviewConfig
    private lateinit var hintFrontalFaceViews: HintViews
    private lateinit var hintFaceInViews: HintViews
    private lateinit var hintLightingViews: HintViews
    /**
     * Set by a successful Camera.open in initialize, and cleared by stopCamera or a failed start.
     * Open and close are synchronized on this controller.
     */
    private var camera: Camera? = null
    private var screenReceiver: BroadcastReceiver? = null
    /**
     * True when the chosen preview is 640x480 or the benchmark reports a negative ratio fit.
     */
    private var isLowResPreview = false
    private var isPaused = false
    private var outputSizeFilter: GPUImageFilterGroup? = null
    private var isBackFacing = false
    /**
     * Set by selectCamera before each open. toFrame reads it to look up the sensor orientation.
     */
    var cameraId = 0
        private set
    /**
     * Written by the wrapper filter created in configureFilter whenever the render output size
     * changes.
     */
    @Volatile
    private var outputSizeValid = false
    /**
     * The last valid shade report. It is cleared when an invalid report arrives before any shade
     * has been detected.
     */
    private var lastReport: ShadeAnalysisData? = null

    /**
     * Runs before any lifecycle call. It sets a fit-to-view scale type, which onCreate later
     * replaces with center crop, and switches the kernel to this mode. It then submits a skin
     * toner effect and zeroes the face reshaper and eye enlarger intensities, committing them
     * together.
     */
    init {
        cameraGLSurfaceView.getGPUImage().setScaleType(GPUImage.ScaleType.FIT_XY_CAMERA_YUV_BUFFER)
        makeupCamKernel.liveCtrl.setSelraTiaMode(true)
        val kernel = makeupCamKernel
        kernel.submit(kernel.applyCtrl.createEffect(BeautyMode.SKIN_TONER).build())
        LiveSettingCtrl.getInstance().setIntensity(BeautyMode.FACE_RESHAPER, 0)
        LiveSettingCtrl.getInstance().setIntensity(BeautyMode.EYE_ENLARGER, 0)
        LiveSettingCtrl.getInstance().commit()
        readDebugFlag()
    }

    /**
     * Holds the subscription that will start or configure the preview. postCameraStart and
     * CameraSetupTask replace it, and onPause disposes it so a stale event cannot restart a closed
     * camera.
     */
    private var focusDisposable: Disposable = Disposables.disposed()

    /**
     * Opens and configures the camera on a worker thread, synchronized with stopCamera. It acts
     * only when no camera is open and the surface, screen and resume flags are all set. When a
     * camera is already open, it just shows the controls.
     */
    @Synchronized
    private fun initialize() {
        ThreadChecks.assertWorkerThread()
        if (camera == null && isSurfaceReadyFlag.get() && isScreenOnFlag.get() && isResumedFlag.get()) {
            try {
                // Facing 0 is back and 1 is front. isBackFacing is recomputed below from the
                // camera actually opened.
                selectCamera(if (isBackFacing) 0 else 1)
                try {
                    camera = Camera.open(cameraId)
                } catch (e: Exception) {
                    if (camera != null) {
                        try {
                            camera?.release()
                        } catch (e2: Exception) { }
                    }
                    camera = null
                    if (!PackageUtils.isPackageInstalled(Globals.getInstance(), "com.huawei.pmplus") && !PackageUtils.isPackageInstalled(Globals.getInstance(), "com.lbe.security.miui") && !"Xiaomi".equals(Build.MANUFACTURER, true) && !"HUAWEI".equals(Build.MANUFACTURER, true)) {
                        ToastUtils.show(R.string.camera_permission_warning_message)
                    } else {
                        ToastUtils.show(R.string.camera_permission_warning_message)
                    }
                    close()
                    return
                }
                // A new camera session starts with no detected shade, so invalid reports update
                // the warnings again.
                hasDetectedShadeFlag.set(false)
                // Must run before the preview callback is built, because it assigns
                // benchmarkResult, whose size the callback uses.
                configurePreviewSize()
                isBackFacing = CameraUtils.getCameraFacing(cameraId) == 0
                // Parameters are read after configurePreviewSize has applied its own, so the focus
                // choice below overrides the one made there.
                val cameraParameters = camera?.getParameters()
                updateDisplayOrientation()
                if (LiveDemoConfigHelper.getInstance().isFocusModeEnabled()) {
                    if (CameraUtils.isContinuousPictureFocusSupported(cameraParameters)) {
                        cameraParameters?.setFocusMode("continuous-picture")
                        if (isBackFacing) {
                            // Only the back camera gets a move callback, and that callback ignores
                            // its arguments.
                            camera?.setAutoFocusMoveCallback(Camera.AutoFocusMoveCallback { _, _ -> })
                        }
                    } else if (CameraUtils.isAutoFocusSupported(cameraParameters) && cameraParameters != null) {
                        cameraParameters.setFocusMode("auto")
                    }
                }
                camera?.setParameters(cameraParameters)
                // Each preview frame goes through PreviewFrameCallback, which crops the frame and
                // hands it to the kernel.
                camera?.setPreviewCallback(PreviewFrameCallback(benchmarkResult.size.width, benchmarkResult.size.height))
                makeupCamKernel.liveCtrl.setCamera(camera, cameraId)
                configureFilter()
                // The preview is not started here; postCameraStart waits for the next layout
                // first.
                postCameraStart()
            } catch (e: Exception) {
                if (camera != null) {
                    camera?.release()
                    camera = null
                }
                activity.runOnUiThread(Runnable {
                    ToastUtils.Builder().longDuration().message(ColorResolver.getString(R.string.launcherNoCameraAvailable)).show()
                    close()
                })
            }
            return
        }
        // Reached when the flags are not all set or a camera is already open. The controls are
        // shown only in the second case.
        if (camera != null) {
            activity.runOnUiThread(Runnable { setControlsVisible(true) })
        }
    }

    /**
     * Queues camera work on MakeupCameraCtrl.cameraExecutor through a weak reference. Tasks do
     * nothing once the controller has been collected, and methods return early if the reference is
     * already empty.
     */
    private class CameraRefHelper(cameraCtrl: SelraTiaCameraCtrl) {
        private val executor: Executor
        private var cameraRef: Reference<SelraTiaCameraCtrl>

        /**
         * Starts the preview off the main thread. On failure the camera is released and nulled,
         * and the screen closes with a toast. On success the kernel's preview state is set to 1.
         */
        fun startPreview() {
            executor.execute(Runnable {
                val ctrl = cameraRef.get()
                if (ctrl != null && ctrl.camera != null) {
                    try {
                        ctrl.camera?.startPreview()
                    } catch (e: Exception) {
                        Log.e("SelraTiaCameraCtrl", "startPreview", e)
                        try {
                            ctrl.camera?.release()
                        } catch (e2: Exception) { }
                        ctrl.camera = null
                        ctrl.activity.runOnUiThread(Runnable {
                            ToastUtils.Builder().longDuration().message(ColorResolver.getString(R.string.launcherNoCameraAvailable)).show()
                            ctrl.close()
                        })
                        return@Runnable
                    }
                    ctrl.makeupCamKernel.liveCtrl.setPreviewState(1)
                }
            })
        }

        /**
         * Hides the controls at once on the calling thread, then runs initialize on the executor.
         * The controls come back when initialize finds a camera open or after postCameraStart
         * starts the preview.
         */
        fun openCamera() {
            val ctrl = cameraRef.get() ?: return
            ctrl.setControlsVisible(false)
            executor.execute(Runnable { ctrl.initialize() })
        }

        /**
         * stopCamera returns early when no camera is open, so repeated closes do nothing extra.
         */
        fun closeCamera() {
            val ctrl = cameraRef.get() ?: return
            executor.execute(Runnable { ctrl.stopCamera() })
        }

        /**
         * changeCameraFacing asserts a worker thread, which is why it goes through the executor.
         */
        fun switchCamera() {
            val ctrl = cameraRef.get() ?: return
            executor.execute(Runnable { ctrl.changeCameraFacing() })
        }

        init {
            executor = MakeupCameraCtrl.cameraExecutor
            cameraRef = WeakReference<SelraTiaCameraCtrl>(cameraCtrl)
        }


        /**
         * Runnable form of stopCamera.
         */
        class SelraTiaStopTask(private val ctrl: SelraTiaCameraCtrl) : Runnable {
            override fun run() {
                ctrl.stopCamera()
            }
        }

        /**
         * Opens the camera, then posts to the main handler a task that clears LiveMakeupCtrl's
         * focus-moving flag.
         */
        class SelraTiaPostTask(private val ctrl: SelraTiaCameraCtrl) : Runnable {
            override fun run() {
                ctrl.initialize()
                postToHandler()
            }

            private fun postToHandler() {
                ctrl.mainHandler.post(LiveMakeupDisabler)
            }

            private object LiveMakeupDisabler : Runnable {
                override fun run() {
                    LiveMakeupCtrl.setFocusMoving(false)
                }
            }
        }

        /**
         * Runnable form of changeCameraFacing. It must run off the main thread, because that
         * method asserts a worker thread.
         */
        class ExportCameraRunnable(private val ctrl: SelraTiaCameraCtrl) : Runnable {
            override fun run() {
                ctrl.changeCameraFacing()
            }
        }
    }

    class Helper {

        /**
         * Turns the frame's data into a bitmap using its width and height, saves it as JPEG at a
         * new path from Exporter, and returns that file. Any failure propagates to the Single that
         * calls it.
         */
        class BitmapExportCallable(private val frame: LiveMakeupCtrl.PreviewFrameData) : Callable<File> {
            override fun call(): File {
                return with(frame) { exportToFile() }
            }

            private fun LiveMakeupCtrl.PreviewFrameData.exportToFile(): File {
                val bmp = BitmapUtils.toBitmap(data, width, height)
                val path = Exporter.newOutputFilePath()
                BitmapUtils.saveBitmap(bmp, Bitmap.CompressFormat.JPEG, path)
                return File(path)
            }
        }

        /**
         * Maps the saved file to an upload request with the fixed "Shade" and "Y4B_Android"
         * arguments. The returned Single carries the server response.
         */
        object S3UploadFunction : Function<File, Single<BrandActivationResponse2>> {
            override fun apply(file: File): Single<BrandActivationResponse2> {
                return file.uploadToS3()
            }

            private fun File.uploadToS3(): Single<BrandActivationResponse2> {
                return NetworkCacheFactory.UploadFileTask(
                    this,
                    true,
                    "Shade",
                    "Y4B_Android"
                ).request()
            }
        }

        /**
         * Logs the upload response; a null response is logged as the text null.
         */
        object UploadResponseLogger : Consumer<BrandActivationResponse2?> {
            override fun accept(response: BrandActivationResponse2?) {
                response.logUploadResponse()
            }

            private fun BrandActivationResponse2?.logUploadResponse() {
                Log.b(
                    "SelraTiaCameraCtrl",
                    "upload to S3 response: $this"
                )
            }
        }

        /**
         * Logs upload failures with the throwable attached.
         */
        object UploadErrorLogger : Consumer<Throwable?> {
            override fun accept(e: Throwable?) {
                e.logUploadError()
            }

            private fun Throwable?.logUploadError() {
                Log.e(
                    "SelraTiaCameraCtrl",
                    "upload to S3 failed: ",
                    this
                )
            }
        }
    }

    /**
     * Adapts the kernel's report callback to ShadeAnalysisCallback. setShadeAnalysisCallback
     * builds it only with a non-null callback, which onResult relies on with !!.
     */
    private class ShadeAnalysisReportListener(
        private val callback: SelraTiaCameraCtrl.ShadeAnalysisCallback?
    ) : MakeupAnalysisReport.ReportCallback {

        /**
         * Runs on the UI thread and wraps the report and the skin check result in new objects
         * before passing them on, along with the frame.
         */
        override fun onResult(report: MakeupAnalysisReport, skinCheckResult: SkinCare.SkinCareCheckResult, frame: LiveMakeupCtrl.PreviewFrameData) {
            AppContext.runOnUiThread {
                // Masking with 16777215 keeps the low 24 bits, and %1$02X prints them as
                // upper-case hex with at least two digits. For example, 0xFF12AB34 gives "12AB34"
                // and 0x0000000A gives "0A".
                val skin = String.format("%1\$02X", report.skin_color and 16777215)
                val pantone = String.format("%1\$02X", report.pantone_color and 16777215)
                Log.b("SelraTiaCameraCtrl", "skin_color=$skin, pantone_color=$pantone, imatch_color_name_1st=${report.imatch_color_name_1st}, imatch_color_name_2nd=${report.imatch_color_name_2nd}")
                val report2 = MakeupAnalysisReport(report)
                val skinCheckResult2 = SkinCare.SkinCareCheckResult(skinCheckResult)
                // The quality check is built with its second argument true. The same object goes
                // both inside ShadeAnalysisData and as its own argument.
                val mSkinCheckResult = SelraTiaQualityCheck(skinCheckResult2, true)
                callback!!.onAnalyze(ShadeAnalysisData(report2, mSkinCheckResult), mSkinCheckResult, frame)
            }
        }
    }

    /**
     * An alternative start sequence: lays out the view, shows the controls, arms the timer, hides
     * the preview and starts it. An exception at any step is logged and the remaining steps are
     * skipped.
     */
    class CameraSetupTask(private val ctrl: SelraTiaCameraCtrl) : Runnable {

        override fun run() {
            try {
                ctrl.adjustLayout()
                ctrl.setControlsVisible(true)
                startSelraTiaTimer()
                resetCameraFlags()
                ctrl.cameraRefHelper.startPreview()
            } catch (e: Exception) {
                Log.e("SelraTiaCameraCtrl", "setupCameraParameters error: ", e)
            }
        }

        /**
         * combineLatest waits until a frame time has arrived and the ready source has fired, and
         * take(1) keeps that first pair. On the main thread the value posts configureSelraTiaMode;
         * completion then shows the preview and closes resourceHolder. The disposable replaces
         * focusDisposable so that onPause cancels it.
         */
        private fun startSelraTiaTimer() {
            Observable
                .combineLatest(ctrl.frameTimeSubject, createReadyObservable(), FirstValueCombiner())
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(CloseCameraAction(this))
                .subscribe(DeferredPostConsumer(this), Functions.emptyConsumer())
                .also { disposable ->
                    ctrl.focusDisposable = disposable
                }
        }

        /**
         * Sets the kernel's features, switches it to SHADE_FINDER_WITHOUT_CALIBRATION_V4 and
         * enables the mode. It runs only after startSelraTiaTimer has fired.
         */
        private fun configureSelraTiaMode() {
            ctrl.makeupCamKernel.liveCtrl.setFeatures(
                false,
                false,
                false,
                true
            )
            ctrl.makeupCamKernel.liveCtrl.setSelraTiaMode(SelraTiaMode.SHADE_FINDER_WITHOUT_CALIBRATION_V4)
            ctrl.makeupCamKernel.liveCtrl.enableSelraTia(true)
        }

        /**
         * ambArray follows whichever source emits first. A layout change within five seconds makes
         * things ready early; otherwise the timer's 0 after five seconds does.
         */
        private fun createReadyObservable(): ObservableSource<Any> {
            return Observable.ambArray<Any>(Observable.timer(5L, TimeUnit.SECONDS), ctrl.layoutChangeSubject)
        }

        /**
         * Leaves the preview hidden at alpha 0 until CloseCameraAction sets it back to 1.
         */
        private fun resetCameraFlags() {
            ctrl.setPreviewAlpha(true)
            ctrl.setPreviewAlpha(false)
        }

        /**
         * Keeps only the frame time; the second value only signals readiness.
         */
        class FirstValueCombiner : BiFunction<Any, Any, Any> {
            override fun apply(
                first: Any,
                second: Any
            ): Any {
                return first
            }
        }

        /**
         * Runs when take(1) completes, after the single value has been handled.
         */
        class CloseCameraAction(
            private val setupTask: SelraTiaCameraCtrl.CameraSetupTask
        ) : Action {
            override fun run() {
                setupTask.ctrl.setPreviewAlpha(true)
                setupTask.ctrl.resourceHolder.close()
            }
        }

        /**
         * Posts the configuration to the main handler instead of running it inline.
         */
        class DeferredPostConsumer(
            private val setupTask: SelraTiaCameraCtrl.CameraSetupTask
        ) : Consumer<Any?> {

            override fun accept(
                unused: Any?
            ) {
                setupTask.ctrl.mainHandler.post(SetupRetryRunnable(this))
            }

            private class SetupRetryRunnable(
                private val deferred: SelraTiaCameraCtrl.CameraSetupTask.DeferredPostConsumer
            ) : Runnable {
                override fun run() {
                    deferred.setupTask.configureSelraTiaMode()
                }
            }
        }
    }

    /**
     * Forwards the camera's focus-moving state to LiveMakeupCtrl: true while the lens moves, false
     * when it stops.
     */
    class AutoFocusMoveListener : Camera.AutoFocusMoveCallback {
        override fun onAutoFocusMoving(
            start: Boolean,
            camera: Camera?
        ) {
            Log.b("onAutoFocusMoving", start.toString())
            if (start) {
                LiveMakeupCtrl.setFocusMoving(true)
            } else {
                LiveMakeupCtrl.setFocusMoving(false)
            }
        }
    }

    /**
     * Logs failures of the item lookup with the throwable attached.
     */
    object SkuShadeErrorLogger : Consumer<Throwable?> {
        override fun accept(e: Throwable?) {
            e.logSkuShadeError()
        }

        private fun Throwable?.logSkuShadeError() {
            Log.e("SelraTiaCameraCtrl", "[getAllSkusShadeResult] - failed with error: ", this)
        }
    }

    /**
     * Stores a non-null id pair into the shared ref. A null result is only logged and leaves the
     * ref as it was.
     */
    private class SkuShadeResultConsumer(
        private val ref: Ref.ObjectRef<Pair<String, String>>
    ) : Consumer<Pair<String, String>?> {
        override fun accept(result: Pair<String, String>?) {
            result.storeSkuShadeResult(ref)
        }

        private fun Pair<String, String>?.storeSkuShadeResult(ref: Ref.ObjectRef<Pair<String, String>>) {
            Log.b("SelraTiaCameraCtrl", "[getAllSkusShadeResult] - guidAndItemGuid pair is: $this")
            if (this != null) {
                val guidAndItemGuid: Pair<String, String> = this
                ref.element = guidAndItemGuid
                Log.b("SelraTiaCameraCtrl", "[getAllSkusShadeResult] - used sku guid: ${guidAndItemGuid.first} with sku item guid: ${guidAndItemGuid.second}")
            }
        }
    }

    /**
     * Marks the surface ready and opens the camera only while the screen-on and resumed flags are
     * set. Otherwise onResume opens it later, once it finds the surface valid.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        Log.d("SelraTiaCameraCtrl", "surfaceCreated")
        if (isScreenOnFlag.get() && isResumedFlag.get()) {
            isSurfaceReadyFlag.set(true)
            cameraRefHelper.openCamera()
        }
    }

    /**
     * Size changes are not acted on here; preview sizing comes from configurePreviewSize and the
     * per-frame crop.
     */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        Log.d("SelraTiaCameraCtrl", "surfaceChanged")
    }

    /**
     * Clears readiness so a queued initialize cannot open onto a destroyed surface, then queues
     * the close and hides the preview.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        Log.d("SelraTiaCameraCtrl", "surfaceDestroyed")
        isSurfaceReadyFlag.set(false)
        cameraRefHelper.closeCamera()
        setPreviewAlpha(false)
    }

    /**
     * Closes the camera, synchronized with initialize. It detaches the frame rate listener and
     * stops rendering before stopping the preview. Failures of stopPreview and release are logged,
     * so the camera field still ends up null. Does nothing when no camera is open.
     */
    @Synchronized
    fun stopCamera() {
        if (camera == null) {
            return
        }
        Log.e("SelraTiaCameraCtrl", "stopCamera")
        cameraGLSurfaceView.setRenderFrameRateListener(null)
        makeupCamKernel.liveCtrl.stopRendering()
        try {
            camera?.stopPreview()
        } catch (e: Exception) {
            Log.e("SelraTiaCameraCtrl", "stopCamera", e)
        }
        makeupCamKernel.liveCtrl.onCameraStopped()
        try {
            camera?.release()
        } catch (e: Exception) {
            Log.e("SelraTiaCameraCtrl", "stopCamera", e)
        }
        camera = null
    }

    /**
     * Chooses a preview size from the stored benchmark and applies it to the open camera, the live
     * filter and the kernel; it dereferences camera with !!, so a camera must be open. When a
     * stored device resolution has both sides positive, the choice is limited to 16:9 if that
     * resolution fits it and 4:3 otherwise. Without one, the size is chosen by score alone.
     */
    private fun configurePreviewSize(): Camera.Size {
        val cameraParams = camera?.getParameters()
        val previewSizes = cameraParams?.getSupportedPreviewSizes()
        var supportedRatio = AspectRatio.RATIO_16_TO_9
        val deviceModel = BenchmarkSettings.getDeviceResolution()
        var handleRatio = false
        if (deviceModel.width > 0 && deviceModel.height > 0) {
            supportedRatio = if (AspectRatio.RATIO_16_TO_9.fitsSize(deviceModel.width, deviceModel.height)) {
                AspectRatio.RATIO_16_TO_9
            } else {
                AspectRatio.RATIO_4_TO_3
            }
            handleRatio = true
        }
        val benchmarkFps = GpuBenchmarkPreference.getFps()
        val benchmarkSize = BenchmarkSettings.getBenchmarkResolution()
        // The benchmark pixel count; for example, 1080x1920 gives 2073600.
        val benchmarkScreen = (benchmarkSize.width * benchmarkSize.height).toFloat()
        benchmarkResult = if (handleRatio) {
            LiveMakeupBenchmark.chooseByRatioAndScore(supportedRatio,
                previewSizes,
                benchmarkFps,
                benchmarkScreen,
                getBenchmarkThreshold())
        } else {
            LiveMakeupBenchmark.chooseByScore(previewSizes,
                benchmarkFps,
                benchmarkScreen,
                getBenchmarkThreshold())
        }
        // Only a size holder for the chosen dimensions; nothing is sent to the camera on this
        // line.
        val previewSize = camera!!.Size(benchmarkResult.size.width, benchmarkResult.size.height)
        if (cameraParams != null) {
            val ctrl = makeupCamKernel.liveCtrl
            ctrl.getLiveFilter().setFrameSize(previewSize.width, previewSize.height)
            cameraParams.setPreviewSize(previewSize.width, previewSize.height)
            cameraParams.setPreviewFormat(ImageFormat.NV21)
            // The picture size is set only when the camera supports exactly the preview
            // dimensions.
            for (size in cameraParams.getSupportedPictureSizes()) {
                if (size.width == previewSize.width && size.height == previewSize.height) {
                    cameraParams.setPictureSize(previewSize.width, previewSize.height)
                }
            }
            // Prefers auto focus over continuous-picture here; initialize may override this
            // afterwards.
            val supportedFocusModes = cameraParams.getSupportedFocusModes()
            if (supportedFocusModes.contains("auto")) {
                cameraParams.setFocusMode("auto")
            } else if (supportedFocusModes.contains("continuous-picture")) {
                cameraParams.setFocusMode("continuous-picture")
            }
            camera?.setParameters(cameraParams)
        }
        makeupCamKernel.liveCtrl.setPreviewSize(previewSize)
        // For example, a 640x480 choice sets true whatever fitRatio is, while 1280x720 sets true
        // only if fitRatio is negative.
        isLowResPreview = benchmarkResult.size.width == 640 && benchmarkResult.size.height == 480 || benchmarkResult.fitRatio < 0
        return previewSize
    }

    /**
     * Maps the display's current rotation and the camera id to a preview orientation. display must
     * have been set by onCreate first.
     */
    private fun updateDisplayOrientation() {
        val displayRotation = CameraUtils.getDisplayOrientation(display.getRotation(), cameraId)
        camera?.setDisplayOrientation(displayRotation)
    }

    /**
     * Runs on the kernel's camera thread. It reapplies the demo parameters, resets the filter and
     * its analysis settings, then wraps the live filter in a group that records whether the output
     * size is non-zero. The wrapping is skipped when the view already shows outputSizeFilter.
     */
    private fun configureFilter() {
        makeupCamKernel.runOnCameraThread(Runnable {
            val previewFilter: CLMakeupLiveFilter = makeupCamKernel.liveCtrl.getLiveFilter()
            if (LiveDemoConfigHelper.getInstance().isCustomParamEnabled()) {
                previewFilter.setDemoParam(LiveDemoConfigHelper.getInstance().getCustomParam())
            }
            makeupCamKernel.liveCtrl.resetFilter()
            makeupCamKernel.liveCtrl.setAnalysisInterval(50)
            makeupCamKernel.liveCtrl.setDebugMode(DEBUG)
            makeupCamKernel.liveCtrl.setPreviewSmoothingEnabled(previewSmoothingEnabled)
            if (outputSizeFilter != null && outputSizeFilter === cameraGLSurfaceView.getFilter()) {
                return@Runnable
            }
            val tmpFilter: GPUImageFilterGroup = object : GPUImageFilterGroup() {
                override fun onOutputSizeChanged(width: Int, height: Int) {
                    Log.d("SelraTiaCameraCtrl", "onOutputSizeChanged width $width height $height")
                    super.onOutputSizeChanged(width, height)
                    // For example, 1080x1920 gives true and 0x1920 gives false.
                    outputSizeValid = width > 0 && height > 0
                }
            }
            tmpFilter.addFilter(previewFilter)
            cameraGLSurfaceView.setFilter(tmpFilter)
        })
    }

    /**
     * Runs on the main thread: it requests a layout, then replaces any earlier subscription so
     * that only the newest layout event starts the preview and shows the view and controls.
     */
    private fun postCameraStart() {
        // Once the preview view has been laid out again, start the preview and show it.
        mainHandler.post {
            // adjustLayout's listener fires during the later layout pass, so the subscription
            // below already exists when it emits.
            adjustLayout()
            focusDisposable.dispose()
            focusDisposable = layoutChangeSubject.subscribe {
                cameraRefHelper.startPreview()
                setPreviewAlpha(true)
                setControlsVisible(true)
            }
        }
    }

    /**
     * Clears the camera area's padding and asks for a new layout. A one-shot listener removes
     * itself and emits on layoutChangeSubject, so each call produces at most one event.
     */
    private fun adjustLayout() {
        clearPadding(cameraArea)
        cameraGLSurfaceView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                v.removeOnLayoutChangeListener(this)
                layoutChangeSubject.onNext(this)
            }
        })
        cameraGLSurfaceView.requestLayout()
    }

    private fun clearPadding(view: View) {
        view.setPadding(0, 0, 0, 0)
    }

    /**
     * facing is a camera facing value, and CameraUtils maps it to a camera id.
     */
    fun selectCamera(facing: Int) {
        cameraId = CameraUtils.getCameraId(facing)
    }

    /**
     * Leaves the screen through the host's listener; used for errors, the back button and back
     * presses.
     */
    fun close() {
        cameraCtrlListener.onClose()
    }

    /**
     * Always consumes the back press.
     */
    fun onBackPressed(): Boolean {
        close()
        return true
    }

    private fun setFaceCenterRegionVisible(visible: Boolean) {
        faceCenterRegion.setVisibility(if (visible) View.VISIBLE else View.GONE)
    }

    /**
     * Screen off clears the screen-on flag, and screen on sets both the screen-on and
     * surface-ready flags. Any other action, such as the camera button, only logs. onDestroy
     * unregisters the receiver.
     */
    private fun registerScreenReceiver() {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        filter.addAction(Intent.ACTION_CAMERA_BUTTON)
        screenReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action == Intent.ACTION_SCREEN_OFF) {
                    isScreenOnFlag.set(false)
                } else if (intent.action == Intent.ACTION_SCREEN_ON) {
                    isScreenOnFlag.set(true)
                    isSurfaceReadyFlag.set(true)
                }
                Log.e("isScreenOn", isScreenOnFlag.get().toString())
            }
        }
        activity.registerReceiver(screenReceiver, filter)
    }

    /**
     * True only when both the camera and external storage write permissions are granted.
     */
    fun hasCameraPermission(): Boolean {
        return PermissionHelper.hasPermissions(activity, requiredPermissions())
    }

    /**
     * A missing intent or extra leaves debug off.
     */
    private fun readDebugFlag() {
        if (activity.getIntent() != null) {
            isDebug.set(activity.getIntent().getBooleanExtra("SHADE_FINDER_IS_DEBUG", false))
        }
    }

    /**
     * Starts the idle timer, then pauses or resumes it as faces come and go.
     */
    private fun initConsultation() {
        ConsultationModeUnit.initIdleTimer()
        subscribeFaceDetection()
    }

    private fun subscribeFaceDetection() {
        val ctrl = makeupCamKernel.liveCtrl
        // distinctUntilChanged passes only changes, so consultation mode reacts when a face
        // appears or leaves, not on every frame. The host owns the subscription.
        baseSupport.addDisposable(ctrl.getFaceDetectedObservable().distinctUntilChanged().subscribe(
            Consumer<Boolean> { faceDetected ->
                Log.d("SelraTiaCameraCtrl", "subscribeFaceDetection, faceDetected: $faceDetected")
                applyConsultationMode(faceDetected)
            },
            ErrorHandler.DEFAULT
        ))
    }

    /**
     * A detected face resets the idle count and pauses the timer. Losing the face resumes the
     * timer only when a session start time exists, a camera is open and the timer is paused.
     */
    private fun applyConsultationMode(faceDetected: Boolean) {
        if (faceDetected) {
            ConsultationModeUnit.IdleCounter.reset()
            ConsultationModeUnit.IdleTimer.getInstance().pause()
        } else if (SessionBaseEvent.getStartTime() > 0L && camera != null && ConsultationModeUnit.IdleTimer.getInstance().isPaused()) {
            ConsultationModeUnit.IdleTimer.getInstance().resume()
        }
    }

    /**
     * Starts consultation tracking and loads the focus view bitmaps, which onStop recycles.
     */
    fun onStart() {
        Log.d("SelraTiaCameraCtrl", "Start")
        initConsultation()
        focusAreaView.loadBitmaps()
    }

    /**
     * Must run first: assigns the display and views that every later call uses, and registers the
     * surface callback and the screen receiver. It also prepares benchmark data and clears
     * live-cam status. Finally it sets center-crop scaling and routes shade results to updateUI
     * through the main handler.
     */
    fun onCreate() {
        val windowManager = activity.getWindowManager()
        display = windowManager.getDefaultDisplay()
        findViews()
        setupListeners()
        registerScreenReceiver()
        checkGpuBenchmark()
        CameraUtils.prepare(activity)
        Log.d("SelraTiaCameraCtrl", "setIntentFromCamera to false")
        StatusManager.getInstance().setIntentFromCamera(false)
        StatusManager.getInstance().setFromLiveCam(false)
        StatusManager.getInstance().setAppliedSkus(emptyList())
        makeupCamKernel.liveCtrl.setMakeupResultListener(null)
        cameraGLSurfaceView.getGPUImage().setScaleType(GPUImage.ScaleType.CENTER_CROP_CAMERA_YUV_BUFFER)
        setShadeAnalysisCallback(object :
            ShadeAnalysisCallback {
            override fun onAnalyze(
                analysisData: ShadeAnalysisData,
                qualityCheck: SelraTiaQualityCheck,
                frame: LiveMakeupCtrl.PreviewFrameData
            ) {
                mainHandler.post(Runnable { updateUI(analysisData, qualityCheck, frame) })
            }
        })
    }

    /**
     * Sets the resume and screen flags, resets the controls and hints, and opens the camera if the
     * surface already exists. The surface's validity is checked directly, besides the flag, before
     * opening.
     */
    fun onResume() {
        Log.e("SelraTiaCameraCtrl", "Resume")
        isPaused = false
        LiveMakeupCtrl.setCaptureLock(false)
        setControlsVisible(false)
        isScreenOnFlag.set(true)
        isResumedFlag.set(true)
        showIdleState()
        // With only one camera there is nothing to switch to, so the facing button is hidden.
        if (Camera.getNumberOfCameras() == 1) {
            facingButton.setVisibility(View.INVISIBLE)
        }
        setWarningTextVisible(true)
        faceCenterWarningText.setText(Globals.getInstance().getString(R.string.skin_care_keep_your_face_inside_the_circle))
        makeupCamKernel.liveCtrl.onResume()
        if (isSurfaceReadyFlag.get() || cameraGLSurfaceView.holder.surface?.isValid == true) {
            isSurfaceReadyFlag.set(true)
            cameraRefHelper.openCamera()
        } else {
            // Otherwise the preview stays hidden and the view's visibility is toggled, leaving
            // surfaceCreated to open the camera.
            setPreviewAlpha(false)
            cameraGLSurfaceView.setVisibility(View.INVISIBLE)
            cameraGLSurfaceView.setVisibility(View.VISIBLE)
        }
    }

    /**
     * The close is queued before the flags are cleared, and any initialize still queued finds the
     * flags false and does not reopen. Disposing focusDisposable keeps a pending layout event from
     * starting a preview.
     */
    fun onPause() {
        Log.d("SelraTiaCameraCtrl", "Pause")
        makeupCamKernel.liveCtrl.setSkinCareListener(null)
        cameraRefHelper.closeCamera()
        isScreenOnFlag.set(false)
        isResumedFlag.set(false)
        isSurfaceReadyFlag.set(false)
        setPreviewAlpha(false)
        makeupCamKernel.liveCtrl.pauseProcessing()
        makeupCamKernel.liveCtrl.onPause()
        focusDisposable.dispose()
        isPaused = true
    }

    /**
     * Recycles the focus view bitmaps loaded in onStart.
     */
    fun onStop() {
        Log.d("SelraTiaCameraCtrl", "Stop")
        focusAreaView.recycleBitmaps()
    }

    /**
     * Unregisters the receiver from onCreate, destroys and releases the kernel, and closes
     * resourceHolder.
     */
    fun onDestroy() {
        Log.d("SelraTiaCameraCtrl", "Destroy")
        activity.unregisterReceiver(screenReceiver)
        releaseResources()
        makeupCamKernel.liveCtrl.release()
        resourceHolder.close()
    }

    private fun releaseResources() {
        setFaceCenterRegionVisible(true)
        makeupCamKernel.liveCtrl.destroy()
    }

    /**
     * Every id must exist in rootView. Each hint pair is a panel and its text.
     */
    private fun findViews() {
        cameraArea = findView(R.id.CameraArea)
        focusAreaView = findView(R.id.focusAreaView)
        backButton = findView(R.id.cameraBackButton)
        facingButton = findView(R.id.cameraFacingButton)
        faceCenterWarningText = findView(R.id.faceCenterWarningText)
        faceCenterRegion = findView(R.id.faceCenterRegion)
        hintFrontalFaceViews = HintViews(R.id.detectFacePanel, R.id.detectFace)
        hintFaceInViews = HintViews(R.id.detectFaceInCirclePanel, R.id.detectFaceInCircle)
        hintLightingViews = HintViews(R.id.detectLightingPanel, R.id.detectLighting)
    }

    /**
     * Both buttons are throttled and are ignored when LiveMakeupCtrl refuses the click. Switching
     * hides the controls first.
     */
    private fun setupListeners() {
        cameraGLSurfaceView.setKeepScreenOn(true)
        cameraGLSurfaceView.getHolder().addCallback(this)
        facingButton.setOnClickListener(
            clickThrottle.wrap(
                View.OnClickListener {
                    if (LiveMakeupCtrl.isClickAllowed(false, true)) {
                        setControlsVisible(false)
                        cameraRefHelper.switchCamera()
                    }
                }
            )
        )
        backButton.setOnClickListener(
            clickThrottle.wrap(
                View.OnClickListener {
                    if (LiveMakeupCtrl.isClickAllowed(false, true)) {
                        close()
                    }
                }
            )
        )
    }

    /**
     * Hides the controls, shows the back and facing buttons, and sets all three hints to UNKNOWN.
     */
    private fun showIdleState() {
        setControlsVisible(false)
        setNavigationVisible(true)
        resetHints()
    }

    private fun resetHints() {
        hintFrontalFaceViews.update(Quality.UNKNOWN)
        hintFaceInViews.update(Quality.UNKNOWN)
        hintLightingViews.update(Quality.UNKNOWN)
    }

    /**
     * Changes only alpha, so the view keeps its surface while hidden.
     */
    private fun setPreviewAlpha(visible: Boolean) {
        if (visible) {
            cameraGLSurfaceView.setAlpha(1.0f)
        } else {
            cameraGLSurfaceView.setAlpha(0.0f)
        }
    }

    private fun setNavigationVisible(visible: Boolean) {
        if (visible) {
            backButton.setVisibility(View.VISIBLE)
            facingButton.setVisibility(View.VISIBLE)
        } else {
            backButton.setVisibility(View.INVISIBLE)
            facingButton.setVisibility(View.INVISIBLE)
        }
    }

    /**
     * Fades the back and facing buttons in. Hiding is immediate because animation is turned off
     * first.
     */
    private fun setControlsVisible(visible: Boolean) {
        val ctrlFader = ViewFader.of(
            backButton,
            facingButton
        )
        if (!visible) {
            ctrlFader.setAnimated(false)
        }
        ctrlFader.setVisible(visible)
    }

    private fun setWarningTextVisible(visible: Boolean) {
        if (visible) {
            faceCenterWarningText.setVisibility(View.VISIBLE)
        } else {
            faceCenterWarningText.setVisibility(View.INVISIBLE)
        }
    }

    /**
     * Runs on the camera executor. It hides the preview on the UI thread, closes the camera and
     * pauses processing. It then posts a task that flips isBackFacing and queues a new open, and
     * initialize uses the flipped value to pick the facing.
     */
    private fun changeCameraFacing() {
        ThreadChecks.assertWorkerThread()
        Log.d("SelraTiaCameraCtrl", "changeCameraFacing")
        activity.runOnUiThread(
            Runnable { setPreviewAlpha(false) }
        )
        stopCamera()
        val ctrl: LiveMakeupCtrl? = makeupCamKernel.liveCtrl
        ctrl?.pauseProcessing()
        Globals.post(Runnable {
            isBackFacing = !isBackFacing
            cameraRefHelper.openCamera()
        })
    }

    /**
     * Main thread only. A null callback detaches the kernel's listener; otherwise the callback is
     * wrapped so it runs on the UI thread.
     */
    fun setShadeAnalysisCallback(callback: ShadeAnalysisCallback?) {
        ThreadChecks.assertMainThread()
        if (callback == null) {
            makeupCamKernel.liveCtrl.setShadeAnalysisListener(null)
            return
        }
        makeupCamKernel.liveCtrl.setShadeAnalysisListener(ShadeAnalysisReportListener(callback))
    }

    /**
     * A valid report shows the detected text, stores the report and leads once to
     * showPantoneResult, in debug mode after the frame upload. Invalid reports are ignored once
     * any shade has been found; until then they show the quality check's warning and update the
     * three hints.
     */
    @SuppressLint("SetTextI18n")
    fun updateUI(
        report: ShadeAnalysisData,
        qualityCheck: SelraTiaQualityCheck,
        frame: LiveMakeupCtrl.PreviewFrameData
    ) {
        if (report.isValid()) {
            // For example, a skin colour of 0xFF3A2B1C prints "3A2B1C".
            val formattedShade = String.format("%1\$02X", report.getSkinColor() and 0xFFFFFF)
            val formattedPantone = String.format("%1\$02X", report.getPantoneColor() and 0xFFFFFF)
            Log.d("SelraTiaCameraCtrl", "report.skinColor: $formattedShade, report.pantoneColor: $formattedPantone")
            faceCenterWarningText.setText(Globals.getInstance().getString(R.string.shade_finder_camera_shade_detected))
            lastReport = report
            hasDetectedShadeFlag.set(true)
            if (isDebug.get() && !hasUploadedFrameFlag.get()) {
                Log.d("SelraTiaCameraCtrl", "[updateUI] uploadFrameToS3")
                hasUploadedFrameFlag.set(true)
                hasHandledShadeFlag.set(true)
                // Both flags are set before the upload starts, so later valid reports neither
                // upload again nor show a second result while it runs.
                uploadFrame(
                    baseSupport,
                    frame,
                    Action { showPantoneResult(report.getPantoneColor(), 0) }
                )
            } else if (!hasHandledShadeFlag.get()) {
                hasHandledShadeFlag.set(true)
                showPantoneResult(report.getPantoneColor(), 0)
            }
        } else {
            // Keeps the detected text on screen when later frames fail the quality check.
            if (hasDetectedShadeFlag.get()) {
                return
            }
            lastReport = null
            val warningType = qualityCheck.getWarningType()
            // TOO_DARK and BAD_LIGHTING share the lighting text, and any type not listed gets the
            // keep-still text.
            val text = when (warningType) {
                SelraTiaQualityCheck.WarningType.KEEP_FACE_IN_CENTER -> Globals.getInstance().getString(R.string.skin_care_keep_your_face_inside_the_circle)
                SelraTiaQualityCheck.WarningType.TOO_DARK, SelraTiaQualityCheck.WarningType.BAD_LIGHTING -> Globals.getInstance().getString(R.string.skin_care_light_warning)
                SelraTiaQualityCheck.WarningType.LOOK_STRAIGHT -> Globals.getInstance().getString(R.string.skin_care_frontal_face_warning)
                SelraTiaQualityCheck.WarningType.TOO_FAR -> Globals.getInstance().getString(R.string.shade_finder_camera_too_far_away)
                SelraTiaQualityCheck.WarningType.NOT_SUPPORT_ORIENTATION -> Globals.getInstance().getString(R.string.skin_care_landscape_warning)
                else -> Globals.getInstance().getString(R.string.shade_finder_camera_keep_still_while_we_find_your_shade)
            }
            faceCenterWarningText.setText(text)
            hintFrontalFaceViews.update(qualityCheck.getFrontalFaceQuality())
            hintFaceInViews.update(qualityCheck.getFaceAreaQuality())
            hintLightingViews.update(qualityCheck.getLightingQuality())
        }
    }

    /**
     * Looks up the item for the pantone colour. After success or failure it sends the event and
     * launches the camera with the colour, the skin toner deep-link type and the found ids. With
     * no match or an error, skuPair stays as empty strings and the event records no matched shade.
     * source becomes the detected time, and both callers pass 0.
     */
    private fun showPantoneResult(pantoneColor: Int, source: Int) {
        var skuPair = Pair("", "")
        baseSupport.addDisposable(SelraTiaUtils.findSkuByPantoneColor(pantoneColor)
            .observeOn(AndroidSchedulers.mainThread())
            .doAfterTerminate(Action {
                SelraTiaLivecamEvent.Builder().setDetectedTime(source.toLong()).setMatchedShade(!TextUtils.isEmpty(skuPair.first)).send()
                YMKLiveCamEvent.setSource(YMKLiveCamEvent.Source.SHADE_FINDER_CAM)
                val intent = Intent().putExtra("SHADE_FINDER_PANTONE_COLOR", pantoneColor)
                    .putExtra("SkuType", BeautyMode.SKIN_TONER.getDeepLinkType())
                    .putExtra("SkuGuid", skuPair.first)
                    .putExtra("SkuItemGuid", skuPair.second)
                CameraLauncher.launch(activity, intent)
            })
            .subscribe(
                Consumer<Pair<String, String>> { pair -> skuPair = pair },
                Consumer<Throwable> { throwable -> Log.e("SelraTiaCameraCtrl", "showPantoneResult", throwable) }
            ))
    }

    /**
     * Without camera permission nothing happens, and if the benchmark has already run only
     * low-quality mode is refreshed. Otherwise a cached cloud result, when present, is turned into
     * a config and persisted with its resolution, and the run flag is set. When no cached result
     * exists nothing is saved, so the next onCreate tries again.
     */
    fun checkGpuBenchmark() {
        if (!hasCameraPermission()) {
            return
        }
        if (BenchmarkSettings.hasRunGpuBenchmark()) {
            CameraCapabilityHelper.updateLowQualityMode()
            return
        }
        val cachedResult = CloudBenchmark.getBenchmarkResult()
        if (cachedResult != null) {
            BenchmarkSettings.setBenchmarkDataComeFrom(cachedResult.source)
            val bmResult = cachedResult.model
            val screenSize = Size2(bmResult.res_width, bmResult.res_height)
            // The pixel count of the benchmark resolution; for example, 720x1280 gives 921600.
            val screenRes = (screenSize.width * screenSize.height).toFloat()
            // The estimate made with first argument 1 fills the front fps, and the one made with 0
            // fills the back fps.
            val a16r9 = CameraUtils.estimateBenchmark(1, bmResult.fps, screenRes)
            val a4r3 = CameraUtils.estimateBenchmark(0, bmResult.fps, screenRes)
            val result = GpuBenchmarkActivity.BenchmarkConfig.Builder()
                .setSize(screenSize)
                .setCpuFps(bmResult.cpu_fps)
                .setGpuFps(bmResult.fps)
                .setEstimateFpsFront(a16r9.estimatedFps)
                .setEstimateFpsBack(a4r3.estimatedFps)
                .build()
            persistBenchmark(result)
            BenchmarkSettings.saveBenchmarkResolution(screenSize)
            BenchmarkSettings.setHasRunGpuBenchmark(true)
        }
    }

    /**
     * A fixed threshold passed to both preview size choosers.
     */
    private fun getBenchmarkThreshold(): Float {
        return 15.0f
    }

    /**
     * Receives each analysis result on the UI thread through ShadeAnalysisReportListener.
     */
    interface ShadeAnalysisCallback {
        fun onAnalyze(analysisData: ShadeAnalysisData, qualityCheck: SelraTiaQualityCheck, frame: LiveMakeupCtrl.PreviewFrameData)
    }

    /**
     * Implemented by the host to leave this screen.
     */
    interface CloseListener {
        fun onClose()
    }

    /**
     * Built for each open with the chosen preview size, i as the width and j as the height. Each
     * frame is cropped to the view ratio, and the kernel is resized when the frame's dimensions
     * change. The frame is then processed with a callback that reports its handling time.
     */
    private inner class PreviewFrameCallback(i: Int, j: Int) :
        Camera.PreviewCallback {
        override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
            // Taken before any work, so the reported time covers building and processing the
            // frame.
            val tm = System.currentTimeMillis()
            if (data == null) {
                return
            }
            try {
                val outputWidth = cameraGLSurfaceView.getGPUImage().getRenderer().getFrameWidth()
                val outputHeight = cameraGLSurfaceView.getGPUImage().getRenderer().getFrameHeight()
                isProcessing = true
                val frame = buildFrame(data, camera, outputWidth, outputHeight)
                frame.frameCallback = LiveMakeupCtrl.FrameCallback {
                    val usedTime = System.currentTimeMillis() - tm
                    frameTimeSubject.onNext(usedTime)
                }
                makeupCamKernel.liveCtrl.processFrame(frame)
            } finally {
                // Cleared even if processing throws, so only the first frame after an open is
                // flagged.
                isFirstFrame = false
            }
        }

        /**
         * When the cropped size differs from the last one seen, the kernel's preview size and the
         * filter's frame size are updated before processing. For example, 1280x720 cropped to
         * 1280x640 triggers one update, and later 1280x640 frames trigger none.
         */
        private fun buildFrame(
            data: ByteArray,
            camera: Camera?,
            outputWidth: Int,
            outputHeight: Int
        ): LiveMakeupCtrl.FrameData {
            val frame: LiveMakeupCtrl.FrameData =
                toFrame(data, mWidth, mHeight, outputWidth, outputHeight)
            if (frame.width != mFrameWidth || frame.height != mFrameHeight) {
                mFrameWidth = frame.width
                mFrameHeight = frame.height
                if (camera != null) {
                    makeupCamKernel.liveCtrl.setPreviewSize(camera.Size(mFrameWidth, mFrameHeight))
                }
                val ctrl = makeupCamKernel.liveCtrl
                ctrl.getLiveFilter().setFrameSize(mFrameWidth, mFrameHeight)
            }
            return frame
        }

        /**
         * Fills a frame with the full preview, then crops it in place when the preview's
         * height-to-width ratio differs from the view's width-to-height ratio after rotation. If
         * the camera info lookup fails, the uncropped frame is returned.
         */
        private fun toFrame(
            data: ByteArray,
            width: Int,
            height: Int,
            outputWidth: Int,
            outputHeight: Int
        ): LiveMakeupCtrl.FrameData {
            val frame: LiveMakeupCtrl.FrameData = LiveMakeupCtrl.FrameData()
            frame.data = data
            frame.width = width
            frame.height = height
            frame.isFirstFrame = isFirstFrame
            val cameraInfo: Camera.CameraInfo
            cameraInfo = try {
                CameraUtils.getCameraInfo(cameraId)
            } catch (e: Exception) {
                Log.e("SelraTiaCameraCtrl", "onApplyOnPreview", e)
                return frame
            }
            val displayDegrees = toDegrees(display.getRotation())
            // Front cameras are mirrored, so the sum is negated. For example, orientation 270 at
            // display 90 gives (360 - 0) % 360 = 0, while a back camera with orientation 90 at
            // display 0 gives 90.
            val cameraRotation = if (!isBackFacing) {
                (360 - (cameraInfo.orientation + displayDegrees) % 360) % 360 // compensate the mirror
            } else {
                (cameraInfo.orientation - displayDegrees + 360) % 360
            }
            val targetRotation = toRotation(cameraRotation)
            val drawWidth: Int
            val drawHeight: Int
            // At 0 or 180 degrees the output width and height are swapped; at 90 or 270 they are
            // used as they are.
            if (targetRotation != Rotation.ROTATION_270 && targetRotation != Rotation.ROTATION_90) {
                drawWidth = outputHeight
                drawHeight = outputWidth
            } else {
                drawWidth = outputWidth
                drawHeight = outputHeight
            }
            // For example, a 1280x720 preview gives 0.5625. A 1080x1920 output at 90 degrees gives
            // 1080/1920 = 0.5625, so there is no crop. A 1080x2160 output gives 0.5 and crops to a
            // centred rect.
            val previewRatio = height.toFloat() / width
            val viewRatio = drawWidth.toFloat() / drawHeight
            if (previewRatio != viewRatio) {
                val rect = CameraViewBase.getCenteredRect(width, height, previewRatio, viewRatio)
                // Crops data in place; the frame keeps the same array with the cropped width and
                // height.
                CameraUtils.cropNV21(data, width, height, rect)
                frame.data = data
                frame.width = rect.width()
                frame.height = rect.height()
            }
            return frame
        }

        /**
         * Any value other than 90, 180 or 270 maps to NORMAL.
         */
        private fun toRotation(degrees: Int): Rotation {
            var targetRotation: Rotation
            targetRotation = when (degrees) {
                90 -> Rotation.ROTATION_90
                180 -> Rotation.ROTATION_180
                270 -> Rotation.ROTATION_270
                else -> Rotation.NORMAL
            }
            return targetRotation
        }

        /**
         * Maps the display rotation constants 1, 2 and 3 to 90, 180 and 270 degrees, and anything
         * else to 0.
         */
        private fun toDegrees(displayRotation: Int): Int {
            var displayDegrees = 0
            displayDegrees = when (displayRotation) {
                1 -> 90
                2 -> 180
                3 -> 270
                else -> 0
            }
            return displayDegrees
        }

        /**
         * The preview size chosen at open time, used as the uncropped frame size.
         */
        private val mWidth: Int
        private val mHeight: Int
        private var isFirstFrame: Boolean
        private var isProcessing: Boolean
        private val mFrameRatio: Float
        private val mTargetFrameRatio: Float
        private val mFrameRatioRange: Range<Float>
        private var mFrameWidth: Int
        private var mFrameHeight: Int

        init {
            mWidth = i
            mHeight = j
            isFirstFrame = true
            isProcessing = true
            mFrameRatio = mWidth.toFloat() / mHeight
            mTargetFrameRatio = mFrameRatio
            // An open range of plus or minus 0.1 around width/height; for example, 1280x720 gives
            // about (1.678, 1.878).
            mFrameRatioRange = Range.open(mTargetFrameRatio - 0.1f, mTargetFrameRatio + 0.1f)
            // Starting from the preview size means the kernel is resized only when cropping
            // changes a frame's size.
            mFrameWidth = mWidth
            mFrameHeight = mHeight
        }
    }

    /**
     * Returns false for every message, so the Handler falls back to its own handleMessage.
     */
    private inner class MessageHandlerCallback :
        Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            return false
        }
    }

    /**
     * Unchecked cast: the caller's type must match the view found in rootView.
     */
    @Suppress("UNCHECKED_CAST")
    fun <V : View> findView(resId: Int): V {
        return rootView.findViewById<View>(resId) as V
    }

    /**
     * Reflects a quality value in a panel's enabled, selected and activated states and in a text.
     */
    private inner class HintViews(parentId: Int, textId: Int) {
        private var panel: View? = null
        private var hintText: TextView? = null
        /**
         * Does nothing if either view is missing. Every status but UNKNOWN leaves the panel
         * enabled: NOT_GOOD clears selected and activated, OK sets only activated, and GOOD sets
         * both.
         */
        fun update(status: Quality) {
            if (panel == null || hintText == null) {
                return
            }
            panel!!.setEnabled(true)
            when (status) {
                Quality.UNKNOWN -> {
                    panel!!.setEnabled(false)
                    hintText!!.setText("")
                }
                Quality.NOT_GOOD -> {
                    panel!!.setSelected(false)
                    panel!!.setActivated(false)
                    hintText!!.setText(R.string.skin_care_detect_result_not_good)
                }
                Quality.OK -> {
                    panel!!.setSelected(false)
                    panel!!.setActivated(true)
                    hintText!!.setText(R.string.skin_care_detect_result_ok)
                }
                Quality.GOOD -> {
                    panel!!.setSelected(true)
                    panel!!.setActivated(true)
                    hintText!!.setText(R.string.skin_care_detect_result_good)
                }
                else -> {}
            }
        }

        init {
            panel = findView<View>(parentId)
            hintText = findView<TextView>(textId)
        }
    }

    companion object {
        /**
         * Builds a new list on each call.
         */
        private fun requiredPermissions(): Collection<String> {
            val permissions = ArrayList<String>()
            permissions.add(Manifest.permission.CAMERA)
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            return permissions
        }

        private fun persistBenchmark(result: GpuBenchmarkActivity.BenchmarkConfig) {
            CameraCtrl.applyBenchmarkResult(result)
        }

        /**
         * Saves the frame as JPEG, uploads it, and logs the response or the error. The host owns
         * the disposable.
         */
        private fun uploadFrame(baseSupport: ActivityHost, frame: LiveMakeupCtrl.PreviewFrameData, onFinished: Action) {
            // Saving and uploading run on the scheduler set by the subscribeOn call. onFinished and
            // the subscribers run on the scheduler set by the observeOn call, and onFinished runs
            // only after a successful upload.
            baseSupport.addDisposable(Single
                .fromCallable(Helper.BitmapExportCallable(frame))
                .flatMap(Helper.S3UploadFunction)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(onFinished)
                .subscribe(Helper.UploadResponseLogger, Helper.UploadErrorLogger))
        }
    }
}
