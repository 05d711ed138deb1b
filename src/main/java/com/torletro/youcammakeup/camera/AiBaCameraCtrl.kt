/*
 * Runs a skin-scan camera screen on Android's legacy Camera API. It opens the camera, crops and
 * rotates each preview frame to match the GL view, and feeds the frames into the live makeup
 * pipeline in skin-care mode. It turns the engine's check results into on-screen face-position
 * warnings. Once a full analysis report arrives with the face centred, it counts down from three,
 * captures a photo, saves it and hands it to AiBaPhotoScanActivity. Camera work runs on an
 * executor behind a weak-reference dispatcher, while view changes are posted back to the main
 * thread. The shared flags screenOn, resumed and surfaceReady gate every camera open, and
 * initialize must run before resume because it fills the lateinit views and the display.
 */
package com.torletro.youcammakeup.camera

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PixelFormat
import android.graphics.Point
import android.hardware.Camera
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.fragment.app.FragmentActivity
import android.text.TextUtils
import android.util.TypedValue
import android.view.Display
import android.view.Surface
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.torletro.clgpuimage.GPUImage
import com.torletro.clgpuimage.GPUImageFilterGroup
import com.torletro.clgpuimage.Rotation
import com.google.common.collect.Range
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import com.torletro.youcammakeup.Globals
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import app.multilayer.ActivityHost
import com.torletro.youcammakeup.kernelctrl.LiveDemoConfigHelper
import makeup.filter.MakeupFilterFactory
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper
import com.torletro.youcammakeup.kernelctrl.preference.GpuBenchmark
import w.Size2
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.unit.CloudBenchmark
import com.torletro.youcammakeup.unit.BusyIndicatorHandle
import com.torletro.youcammakeup.utility.ScanResultCache
import com.torletro.youcammakeup.activity.AiBaPhotoScanActivity
import com.torletro.youcammakeup.activity.GpuBenchmarkActivity
import com.pf.common.android.PackageUtils
import com.pf.common.concurrent.ThreadAsserts
import futures.TaskCallback
import futures.FutureCallbacks
import com.torletro.youcammakeup.utility.PermissionHelper
import com.pf.common.utility.AccessChecker
import com.pf.common.utility.ViewThrottler2
import com.pf.common.utility.ColorResolver
import com.pf.common.utility.Log
import com.torletro.youcammakeup.utility.ToastUtils
import com.pf.common.utility.VisibilityAnimator
import com.pf.makeupcam.camera.FocusAreaView
import com.pf.makeupcam.camera.GPUImageCameraView
import com.pf.makeupcam.camera.LiveMakeupCtrl
import com.pf.makeupcam.camera.MakeupCameraCtrl
import com.pf.makeupcam.camera.LiveSettingCtrl
import com.pf.makeupcam.camera.SkinCare
import com.pf.makeupcam.camera.SkinCare.SkinAnalysisReport
import com.pf.makeupcam.camera.SkinCare.SkinCareCheckResult
import com.pf.makeupcam.camera.SoundPlayer
import com.pf.makeupcam.utility.AspectRatio
import com.pf.makeupcam.utility.CameraUtils
import com.pf.makeupcam.utility.LiveMakeupBenchmark
import com.pf.ymk.model.BeautyMode
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.subjects.PublishSubject
import java.lang.ref.Reference
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The controller registers itself as the GL view's SurfaceHolder callback in setupListeners and
 * receives skin-care callbacks once the reset runnable attaches it. rootView is the only source of
 * the looked-up views. cameraCtrlListener is told whenever the screen should close.
 */
class AiBaCameraCtrl(
        val activity: FragmentActivity,
        private val baseSupport: ActivityHost,
        private var rootView: View,
        val cameraGLSurfaceView: GPUImageCameraView,
        private val cameraCtrlListener: CameraCtrlListener) : SurfaceHolder.Callback, SkinCare.SkinCareResultListener {

    /**
     * Uses the host's throttle when the host provides one, otherwise a new ViewThrottler2. It
     * wraps both button click listeners.
     */
    private val throttle: ViewThrottler2
    /**
     * openCamera only opens a device when screenOn, resumed and surfaceReady are all true. The
     * surface callbacks, resume, pause and the screen broadcast receiver each set some of these
     * flags.
     */
    private val screenOn = AtomicBoolean(false)
    private val resumed = AtomicBoolean(false)
    private val surfaceReady = AtomicBoolean(false)
    /**
     * While true, report and check callbacks and countdown updates return early. openCamera clears
     * it after a camera opens.
     */
    private val reportsPaused = AtomicBoolean(false)
    /**
     * True only after a check result with a detected face and no lighting, frontal or area
     * warning. updateCountdownFromReport requires it before starting a countdown.
     */
    private val faceCentered = AtomicBoolean(true)
    /**
     * These three preferences are read once, when the controller is built. setupFilter and the
     * countdown ticks use the stored values, so later preference changes need a new controller.
     */
    private val beautyEnabled = PreferenceHelper.isCameraSettingFilterOn()
    private val soundEnabled = PreferenceHelper.isCameraSettingSound()
    private val mirrorPreview = PreferenceHelper.isCameraSettingMirror()
    /**
     * Each processed preview frame emits its time in milliseconds, measured from the arrival of
     * the frame until the pipeline's frame callback fires.
     */
    private val frameTimeSubject: PublishSubject<Long> = PublishSubject.create()
    /**
     * Receives a value once the GL view finishes the next layout pass after applyPreviewPadding.
     */
    private val layoutSubject: PublishSubject<Any> = PublishSubject.create()
    /**
     * Closed in destroy.
     */
    val resourceHolder = BusyIndicatorHandle.BusyIndicatorSlot()
    /**
     * Every camera open, stop, reopen or facing change goes through this dispatcher, so the camera
     * calls run on the camera executor and not on the caller's thread.
     */
    private val dispatcher = CameraCtrlDispatcher(this)
    /**
     * Starts as an already disposed instance, so pause can call dispose without a null check.
     */
    private var disposable: Disposable = Disposables.disposed()
    /**
     * Created lazily and then reused. pause must remove the same instance that onPreviewFrame
     * posted on the first frame, or the skin-care listener could be attached again after pausing.
     */
    private var resetRunnable: Runnable? = null
    private lateinit var soundPlayer: SoundPlayer
    private var screenReceiver: BroadcastReceiver? = null
    private lateinit var display: Display
    private var sizeChangeFilter: GPUImageFilterGroup? = null
    private var lastCaptureResult: LiveMakeupCtrl.CaptureResult? = null
    private var lastReport: SkinAnalysisReport? = null
    /**
     * Flipped by changeCameraFacing before a reopen. openCamera then recomputes it from the real
     * facing of the opened cameraId.
     */
    private var backFacing = false
    var cameraId = 0
        private set
    /**
     * Volatile because the filter's onOutputSizeChanged writes it while requestCameraFuture reads
     * it on the executor. A capture is attempted only after the output size is positive.
     */
    @Volatile
    private var renderReady = false
    private var lastDisplayRotation = -1
    /**
     * Stays false for the first 2000 ms after initialize. Until then, onAnalysisReport and
     * onCheckResult ignore all results.
     */
    private var warningEnabled = false
    /**
     * True while a CountdownTick is counting. Clearing it makes the next tick take its capture
     * branch.
     */
    private var isLoading = false

    /*界面上各种可操作变量组件*/
    private lateinit var cameraArea: View
    private lateinit var focusAreaView: FocusAreaView
    private lateinit var facingButton: View

    private lateinit var backButton: View
    private lateinit var defaultWatermark: View
    private lateinit var brandWatermark: ImageView
    private lateinit var faceCenterWarningText: TextView
    private lateinit var faceCenterRegion: View
    private lateinit var countdownTextView: TextView

    private lateinit var takePhotoInView: TextView
    private lateinit var photoImageView: ImageView

    /**
     * Main-looper handler for all UI work posted from camera and engine callbacks. HandlerCallback
     * returns false, so the callback does not consume any message.
     */
    private val handler = Handler(Looper.getMainLooper(), HandlerCallback())

    private var camera: Camera? = null

    /**
     * Set on every open by configurePreviewSize. Reading it before the first successful open
     * throws.
     */
    private lateinit var benchmarkResult: LiveMakeupBenchmark.PreviewConfig
    private var lowResPreview = false
    /**
     * Set by pause and cleared by resume. While set, no new countdown can start.
     */
    private var paused = false
    private var countdownTimer: ShotAndCountdownTimer? = null

    init {
        this.throttle = if (baseSupport.throttle() != null) baseSupport.throttle() else ViewThrottler2()
    }

    /**
     * Property initializers and init blocks run in textual order. The throttle is therefore set
     * first, then this kernel is built, and the next init block can use it.
     */
    val makeupCamKernel: MakeupCameraCtrl = MakeupCameraCtrl(cameraGLSurfaceView, MakeupFilterFactory.createLiveFilter(), GPUImage.ScaleType.CENTER_INSIDE_CAMERA_YUV_BUFFER, activity.supportFragmentManager)

    init {
        // The constructor starts with FIT_XY; initialize later switches the scale type to
        // CENTER_CROP.
        this.cameraGLSurfaceView.gpuImage.setScaleType(GPUImage.ScaleType.FIT_XY_CAMERA_YUV_BUFFER)
        // Puts the live pipeline into skin-care mode and resets SKIN_TONER. It then commits zero
        // intensity for face reshaping and eye enlarging, so the scanned face is not reshaped or
        // enlarged in the preview.
        this.makeupCamKernel.liveCtrl.setSkinCareMode(true)
        this.makeupCamKernel.setMakeupSettings(this.makeupCamKernel.getMakeupSettings().reset(BeautyMode.SKIN_TONER).build())
        LiveSettingCtrl.getInstance().setIntensity(BeautyMode.FACE_RESHAPER, 0)
        LiveSettingCtrl.getInstance().setIntensity(BeautyMode.EYE_ENLARGER, 0)
        LiveSettingCtrl.getInstance().commit()
    }

    /**
     * Opens the camera only when the controller is already resumed and the screen is on. Otherwise
     * the surface is not marked ready and resume opens the camera later.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        Log.debug(TAG, "surfaceCreated")
        if (screenOn.get() && resumed.get()) {
            surfaceReady.set(true)
            dispatcher.openCamera()
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        Log.debug(TAG, "surfaceChanged")
    }

    /**
     * Stops the camera asynchronously and hides the preview through alpha, so no stale frame shows
     * when the surface returns.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        Log.debug(TAG, "surfaceDestroyed")
        surfaceReady.set(false)
        dispatcher.stopCamera()
        setPreviewAlpha(false)
    }

    //人脸扫描部分数据显示
    override fun onAnalysisReport(skinAnalysisReport: SkinAnalysisReport?) {
        handler.post(object : Runnable {
            override fun run() {
                if (reportsPaused.get() || !warningEnabled)
                    return
                lastReport = cloneReport(skinAnalysisReport)
                updateCountdownFromReport(skinAnalysisReport)
            }
        })
    }

    //人脸扫描结果显示【提示文本】
    override fun onCheckResult(skinCareCheckResult: SkinCareCheckResult?) {
        // A null result changes nothing. Lighting 2 or 3, frontal 2 and area 3 count as good, and
        // 0 in any of the three makes the whole result unknown. Warnings are checked in priority
        // order: lighting, then frontal, then area. For example, with lighting 3, frontal 2, area
        // 1 and a detected face, the text becomes the too-far-away message and faceCentered turns
        // false. When no face is detected or a quality is unknown, the keep-inside-the-circle text
        // is shown.
        handler.post(object : Runnable {
            override fun run() {
                if (reportsPaused.get() || !warningEnabled) {
                    return
                }
                if (skinCareCheckResult != null) {
                    // 任一质量值为0时视为无法判断
                    var qualityUnknown = false
                    /*光照*/
                    val lightWarning: Boolean
                    when (skinCareCheckResult.m_lighting_quality) {
                        0 -> {
                            qualityUnknown = true
                            lightWarning = false
                        }
                        2, 3 -> lightWarning = false
                        else -> lightWarning = true
                    }
                    /*脸部朝向*/
                    val frontalWarning: Boolean
                    when (skinCareCheckResult.m_face_frontal_quality) {
                        0 -> {
                            qualityUnknown = true
                            frontalWarning = false
                        }
                        2 -> frontalWarning = false
                        else -> frontalWarning = true
                    }
                    /*脸部区域*/
                    val areaWarning: Boolean
                    when (skinCareCheckResult.m_face_area_quality) {
                        0 -> {
                            qualityUnknown = true
                            areaWarning = false
                        }
                        3 -> areaWarning = false
                        else -> areaWarning = true
                    }
                    if (skinCareCheckResult.m_is_face_detected && !qualityUnknown) {
                        if (lightWarning) {
                            faceCentered.set(false)
                            faceCenterWarningText!!.text = Globals.getInstance().getString(R.string.skin_care_light_warning)
                        } else if (frontalWarning) {
                            faceCentered.set(false)
                            faceCenterWarningText!!.text = Globals.getInstance().getString(R.string.skin_care_frontal_face_warning)
                        } else if (areaWarning) {
                            faceCentered.set(false)
                            if (skinCareCheckResult.m_face_area_quality != 1) {
                                faceCenterWarningText!!.text = Globals.getInstance().getString(R.string.skin_care_keep_your_face_inside_the_circle)
                            } else {
                                faceCenterWarningText!!.text = Globals.getInstance().getString(R.string.skin_care_too_far_away)
                            }
                        } else {
                            faceCentered.set(true)
                            faceCenterWarningText!!.text = ""
                        }
                    } else {
                        faceCentered.set(false)
                        faceCenterWarningText!!.text = Globals.getInstance().getString(R.string.skin_care_keep_your_face_inside_the_circle)
                    }
                }
            }
        })
    }

    /**
     * Pairs with stopFocusArea, which recycles the bitmaps loaded here.
     */
    fun startFocusArea() {
        Log.debug(TAG, "Start")
        focusAreaView.loadBitmaps()
    }

    /**
     * Must run once before resume. It fills the display, the sound player and every lateinit view,
     * and findViews has to run before setupListeners because the listeners use those views.
     * runBenchmark may store the device resolution and fps that configurePreviewSize reads on the
     * first open. The delayed task turns warnings on after 2000 ms and shows the initial
     * keep-inside-the-circle text.
     */
    fun initialize() {
        display = activity.getWindowManager().getDefaultDisplay()
        soundPlayer = SoundPlayer(activity)
        //find views in layout
        findViews()
        setupListeners()
        registerScreenReceiver()
        runBenchmark()
        CameraUtils.prepare(activity)
        Log.debug(TAG, "setIntentFromCamera to false")
        StatusManager.getInstance().setIntentFromCamera(false)
        StatusManager.getInstance().setFromLiveCam(false)
        // Clears the camera-intent state and the applied SKUs, and turns off the makeup setting
        // and all four effect flags. The preview then runs without makeup during the scan.
        StatusManager.getInstance().setAppliedSkus(emptyList())
        makeupCamKernel.liveCtrl.setMakeupSetting(null)
        makeupCamKernel.liveCtrl.setEffectFlags(false, false, false, false)
        cameraGLSurfaceView.gpuImage.setScaleType(GPUImage.ScaleType.CENTER_CROP_CAMERA_YUV_BUFFER)
        handler.postDelayed(object : Runnable {
            override fun run() {
                warningEnabled = true
                faceCenterWarningText!!.text = Globals.getInstance().getString(R.string.skin_care_keep_your_face_inside_the_circle)
            }
        }, 2000)
    }

    /**
     * Resets any countdown and shows the navigation buttons. It hides the facing button when the
     * device reports exactly one camera. The skin-care listener is not attached here; the reset
     * runnable attaches it one second after the first preview frame.
     */
    fun resume() {
        Log.e(TAG, "Resume")
        paused = false
        LiveMakeupCtrl.setCapturing(false)
        animateButtons(false)
        screenOn.set(true)
        resumed.set(true)
        resetCountdown()
        if (Camera.getNumberOfCameras() == 1) {
            facingButton!!.visibility = View.INVISIBLE
        }
        setFaceCenterWarningVisible(true)
        faceCenterWarningText!!.text = Globals.getInstance().getString(R.string.skin_care_keep_your_face_inside_the_circle)
        makeupCamKernel.liveCtrl.onResume()
        // Opens right away when the surface is already ready or still valid. Otherwise it toggles
        // the view's visibility so the surface can be created again, and surfaceCreated then opens
        // the camera because screenOn and resumed are already set.
        if (surfaceReady.get() || cameraGLSurfaceView.holder.surface?.isValid == true) {
            surfaceReady.set(true)
            dispatcher.openCamera()
        } else {
            setPreviewAlpha(false)
            cameraGLSurfaceView.visibility = View.INVISIBLE
            cameraGLSurfaceView.visibility = View.VISIBLE
        }
    }

    /**
     * Cancels the pending listener attach before detaching the listener. A reset runnable that had
     * not yet run would otherwise re-register this controller after pausing. The camera stop is
     * queued on the executor, so it may finish after this method returns.
     */
    fun pause() {
        Log.debug(TAG, "Pause")
        handler.removeCallbacks(obtainResetRunnable())
        makeupCamKernel.liveCtrl.setSkinCareListener(null)
        dispatcher.stopCamera()
        screenOn.set(false)
        resumed.set(false)
        surfaceReady.set(false)
        setPreviewAlpha(false)
        makeupCamKernel.liveCtrl.reset()
        makeupCamKernel.liveCtrl.onPause()
        disposable.dispose()
        paused = true
        if (countdownTimer != null) {
            countdownTimer!!.cancelCountdown()
            countdownTimer = null
        }
    }

    fun stopFocusArea() {
        Log.debug(TAG, "Stop")
        focusAreaView.recycleBitmaps()
    }

    /**
     * Expects initialize to have registered screenReceiver and created soundPlayer. The skin-care
     * engine is released before liveCtrl.onDestroy runs.
     */
    fun destroy() {
        Log.debug(TAG, "Destroy")
        activity.unregisterReceiver(screenReceiver)
        soundPlayer.release()
        releaseResources()
        makeupCamKernel.liveCtrl.onDestroy()
        resourceHolder.close()
    }

    /**
     * Shared by destroy and resetCapture. It shows the face-centre region again and releases the
     * skin-care engine.
     */
    private fun releaseResources() {
        setFaceCenterRegionVisible(true)
        makeupCamKernel.liveCtrl.releaseSkinCare()
    }

    /**
     * Each id must exist under rootView with the type of its field. The unchecked cast in
     * findViewById fails with ClassCastException at the assignment. updateWatermark runs last
     * because it needs both watermark views.
     */
    private fun findViews() {
        cameraArea = findViewById(R.id.CameraArea)
        focusAreaView = findViewById(R.id.focusAreaView)

        facingButton = findViewById(R.id.cameraFacingButton)
        backButton = findViewById(R.id.cameraBackButton)
        defaultWatermark = findViewById(R.id.consultation_watermark)
        brandWatermark = findViewById(R.id.consultation_watermark_with_brand)
        faceCenterWarningText = findViewById(R.id.faceCenterWarningText)
        faceCenterRegion = findViewById(R.id.faceCenterRegion)
        countdownTextView = findViewById(R.id.countdownTextView)
        takePhotoInView = findViewById(R.id.takePhotoText)
        photoImageView = findViewById(R.id.photoImageView)
        updateWatermark()
    }

    /**
     * Registers this controller for surface callbacks. Both buttons act only when
     * LiveMakeupCtrl.checkIdle(false, true) returns true, so taps during a capture are dropped.
     */
    private fun setupListeners() {
        cameraGLSurfaceView.setKeepScreenOn(true)
        cameraGLSurfaceView.getHolder().addCallback(this)
        facingButton!!.setOnClickListener(throttle.wrap(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (LiveMakeupCtrl.checkIdle(false, true)) {
                    animateButtons(false)
                    dispatcher.changeCameraFacing()
                }
            }
        }))
        backButton!!.setOnClickListener(throttle.wrap(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (LiveMakeupCtrl.checkIdle(false, true)) {
                    notifyClose()
                }
            }
        }))
    }

    /**
     * A non-empty brand watermark path shows that image in place of the default watermark. An
     * empty or null path shows the default watermark.
     */
    private fun updateWatermark() {
        val watermarkUri = QuickLaunchPreferenceHelper.ConsultationPreference.getBrandWatermarkPath()
        if (!TextUtils.isEmpty(watermarkUri)) {
            brandWatermark!!.setImageURI(Uri.parse(watermarkUri))
            brandWatermark!!.visibility = View.VISIBLE
            defaultWatermark!!.visibility = View.GONE
        } else {
            brandWatermark!!.visibility = View.GONE
            defaultWatermark!!.visibility = View.VISIBLE
        }
    }

    /**
     * Cancels and drops any running timer, which also fails its capture future, then restores the
     * navigation buttons.
     */
    private fun resetCountdown() {
        if (null != countdownTimer) {
            countdownTimer!!.cancelCountdown()
            countdownTimer = null
        }
        animateButtons(false)
        setNavButtonsVisible(true)
    }

    /**
     * Hides the preview through alpha while leaving the view visible, so its surface is not torn
     * down.
     */
    private fun setPreviewAlpha(previewEnabled: Boolean) {
        if (previewEnabled) {
            cameraGLSurfaceView.setAlpha(1.0f)
        } else {
            cameraGLSurfaceView.setAlpha(0.0f)
        }
    }

    private fun setNavButtonsVisible(isNavVisible: Boolean) {
        if (isNavVisible) {
            backButton!!.visibility = View.VISIBLE
            facingButton!!.visibility = View.VISIBLE
        } else {
            backButton!!.visibility = View.INVISIBLE
            facingButton!!.visibility = View.INVISIBLE
        }
    }

    /**
     * When hiding, the buttons are made non-clickable before the fade starts, so a tap during the
     * animation does nothing.
     */
    private fun animateButtons(showButtons: Boolean) {
        val buttons: Array<View> = arrayOf<View>(backButton, facingButton)
        val animator = VisibilityAnimator.of(buttons)
        if (!showButtons) {
            animator.setClickable(false)
        }
        animator.animateVisibility(showButtons)
    }

    private fun setFaceCenterWarningVisible(isVisible: Boolean) {
        if (isVisible) {
            faceCenterWarningText!!.visibility = View.VISIBLE
        } else {
            faceCenterWarningText!!.visibility = View.INVISIBLE
        }
    }

    /**
     * Starts a three-step countdown only when none is running, all six report scores are non-zero,
     * the face is centred and the screen is not paused. If either of the first two conditions
     * fails later, the running countdown is cancelled and the face-centre region is shown again.
     * For example, a report with total_score 0 cancels the countdown and shows the region.
     */
    private fun updateCountdownFromReport(skinAnalysisReport: SkinAnalysisReport?) {
        handler.post(object : Runnable {
            override fun run() {
                if (reportsPaused.get()) {
                    return
                }
                if (countdownTimer == null && hasAllScores(skinAnalysisReport) && faceCentered.get() && !paused) {
                    countdownTimer = ShotAndCountdownTimer()
                    countdownTimer?.startCountdown(3)
                }
                val isWarningVisible: Boolean
                if (!(hasAllScores(skinAnalysisReport) && faceCentered.get())) {
                    isWarningVisible = true
                } else {
                    isWarningVisible = false
                }
                if (countdownTimer != null && isWarningVisible) {
                    countdownTimer?.cancelCountdown()
                    countdownTimer = null
                }
                setFaceCenterRegionVisible(isWarningVisible)
            }
        })
    }

    /**
     * Always hands out the same instance, so removeCallbacks in pause matches the delayed post
     * from onPreviewFrame.
     */
    private fun obtainResetRunnable(): Runnable {
        if (resetRunnable == null) {
            resetRunnable = object : Runnable {
                override fun run() {
                    makeupCamKernel.liveCtrl.setSkinCareListener(this@AiBaCameraCtrl)
                }
            }
        }
        return resetRunnable!!
    }

    /**
     * Must run on a background thread and is queued by the dispatcher. The UI fade is posted,
     * while stop, reset and open run in order inside this one executor task.
     */
    private fun reopenCamera() {
        ThreadAsserts.assertBackgroundThread()
        Log.e(TAG, "reopenCamera")
        activity.runOnUiThread(object : Runnable {
            override fun run() {
                setPreviewAlpha(false)
                animateButtons(false)
            }
        })
        stopCamera()
        val cameraCtrl = makeupCamKernel.liveCtrl
        cameraCtrl?.reset()
        openCamera()
    }

    /**
     * The stop and reset happen in this task. The facing flip and the next dispatcher.openCamera
     * are posted through Globals and then queued again on the executor, so the open happens after
     * this task ends.
     */
    private fun changeCameraFacing() {
        ThreadAsserts.assertBackgroundThread()
        Log.debug(TAG, "changeCameraFacing")
        activity.runOnUiThread(object : Runnable {
            override fun run() {
                setPreviewAlpha(false)
            }
        })
        stopCamera()
        val cameraCtrl = makeupCamKernel.liveCtrl
        cameraCtrl?.reset()
        Globals.post(object : Runnable {
            override fun run() {
                backFacing = !backFacing
                dispatcher.openCamera()
            }
        })
    }

    /**
     * Synchronized with stopCamera, so an open and a stop on this instance never interleave. It
     * does nothing when the three flags are not all set. When a camera is already open, it only
     * shows the buttons again.
     */
    @Synchronized
    private fun openCamera() {
        ThreadAsserts.assertBackgroundThread()
        val surfaceAvailable = surfaceReady.get() && screenOn.get() && resumed.get()
        if (camera == null && surfaceAvailable) {
            try {
                // The argument is an Android facing constant: CAMERA_FACING_BACK is 0 and
                // CAMERA_FACING_FRONT is 1.
                setCameraFacing(if (backFacing) 0 else 1)
                try {
                    camera = Camera.open(cameraId)
                } catch (e: Exception) {
                    if (null != camera) {
                        try {
                            camera?.release()
                        } catch (ignore: Exception) {
                        }

                    }
                    camera = null
                    if (PackageUtils.isPackageInstalled(Globals.getInstance(), "com.huawei.pmplus") || PackageUtils.isPackageInstalled(Globals.getInstance(), "com.lbe.security.miui") || "Xiaomi".equals(Build.MANUFACTURER, ignoreCase = true) || "HUAWEI".equals(Build.MANUFACTURER, ignoreCase = true)) {
                        ToastUtils.show(R.string.camera_permission_warning_message)
                    } else {
                        ToastUtils.show(R.string.camera_permission_warning_message)
                    }
                    notifyClose()
                    return
                }

                reportsPaused.set(false)
                // configurePreviewSize has already applied the preview size and focus mode. The
                // parameters are read again afterwards, so the overrides below build on that
                // state.
                val previewSize = configurePreviewSize()
                backFacing = CameraUtils.getCameraFacing(cameraId) == Camera.CameraInfo.CAMERA_FACING_BACK
                val camera = camera
                val parameters = camera?.getParameters()
                applyDisplayOrientation()
                // This optional focus mode prefers continuous-picture over auto, which is the
                // reverse of the order configurePreviewSize uses.
                if (LiveDemoConfigHelper.getInstance().isFocusModeEnabled()) {
                    if (CameraUtils.isContinuousFocusSupported(parameters)) {
                        if (parameters != null) {
                            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                        }
                        if (backFacing) {
                            camera?.setAutoFocusMoveCallback(Camera.AutoFocusMoveCallback { _, _ -> })
                        }
                    } else if (CameraUtils.isAutoFocusSupported(parameters) && parameters != null) {
                        parameters.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
                    }
                }
                camera?.setParameters(parameters)
                // Each open installs a new callback sized to the chosen preview, so its
                // first-frame logic runs again after every reopen.
                camera?.setPreviewCallback(PreviewFrameCallback(previewSize.width, previewSize.height))
                makeupCamKernel.liveCtrl.setCamera(camera, cameraId)
                setupFilter()
                // View sizing and the start of the preview happen later, through CameraSetupTask
                // on the main handler.
                postPreviewSize(previewSize.width, previewSize.height)
                activity.runOnUiThread { animateButtons(true) }
            } catch (ex: Exception) {
                if (null != camera) {
                    camera?.release()
                    camera = null
                }
                activity.runOnUiThread(object : Runnable {
                    override fun run() {
                        ToastUtils.Builder().longDuration().text(ColorResolver.getString(R.string.launcherNoCameraAvailable)).show()
                        notifyClose()
                    }
                })
            }

        } else if (camera != null) {
            activity.runOnUiThread(object : Runnable {
                override fun run() {
                    animateButtons(true)
                }
            })
        }
    }

    /**
     * Repeated calls do nothing once the camera is null. Rendering stops before the preview stops,
     * and the pipeline learns the camera is released before release is called. A stopPreview or
     * release exception is only logged, so the field is still cleared.
     */
    @Synchronized
    fun stopCamera() {
        if (camera == null) {
            return
        }
        Log.e(TAG, "stopCamera")
        cameraGLSurfaceView.setRenderFrameRateListener(null)
        makeupCamKernel.liveCtrl.stopRendering()
        try {
            camera?.stopPreview()
        } catch (e: Exception) {
            Log.e(TAG, "stopCamera", e)
        }

        makeupCamKernel.liveCtrl.onCameraReleased()
        try {
            camera?.release()
        } catch (e: Exception) {
            Log.e(TAG, "stopCamera", e)
        }

        camera = null
    }

    /**
     * A stored device resolution with both sides positive picks 16:9 when RATIO_16_TO_9.fitsSize
     * accepts it and 4:3 otherwise, then chooses by ratio and score. Without one, it chooses by
     * score alone. The stored benchmark fps and the area of the stored benchmark resolution feed
     * the choice; for example, 1280x720 gives an area of 921600. The threshold is 15.
     */
    private fun configurePreviewSize(): Camera.Size {
        val parameters = camera?.getParameters()
        val supportedPreviewSizes = parameters?.getSupportedPreviewSizes()
        val targetRatio = AspectRatio.RATIO_16_TO_9
        val lastBenchmark = QuickLaunchPreferenceHelper.GpuBenchmarkPreference.getDeviceResolution()
        val lastBenchmarkPreviewWidth = lastBenchmark.width
        var hasBenchmarkResult = false
        val previewRatio: AspectRatio

        if (lastBenchmarkPreviewWidth > 0 && lastBenchmark.height > 0) {
            if (AspectRatio.RATIO_16_TO_9.fitsSize(lastBenchmark.width, lastBenchmark.height)) {
                previewRatio = AspectRatio.RATIO_16_TO_9
            } else {
                previewRatio = AspectRatio.RATIO_4_TO_3
            }
            hasBenchmarkResult = true
        } else {
            previewRatio = targetRatio
        }
        val lastBenchmarkTargetFps = QuickLaunchPreferenceHelper.GpuBenchmarkPreference.getFps()
        val lastBenchmarkPreviewInfo = QuickLaunchPreferenceHelper.GpuBenchmarkPreference.getResolution()
        val lastBenchmarkPreviewArea = (lastBenchmarkPreviewInfo.width * lastBenchmarkPreviewInfo.height).toFloat()
        if (hasBenchmarkResult) {
            this.benchmarkResult = LiveMakeupBenchmark.chooseByRatioAndScore(previewRatio, supportedPreviewSizes, lastBenchmarkTargetFps.toFloat(), lastBenchmarkPreviewArea, getBenchmarkThreshold())
        } else {
            this.benchmarkResult = LiveMakeupBenchmark.chooseByScore(supportedPreviewSizes, lastBenchmarkTargetFps.toFloat(), lastBenchmarkPreviewArea, getBenchmarkThreshold())
        }
        // Camera.Size is an inner class of Camera, so this needs the camera that openCamera has
        // just opened.
        val previewSize = camera!!.Size(benchmarkResult.size.width, benchmarkResult.size.height)
        if (parameters != null) {
            makeupCamKernel.liveCtrl.liveFilter.setFrameSize(previewSize.width, previewSize.height)
            parameters.setPreviewSize(previewSize.width, previewSize.height)
            parameters.setPreviewFormat(PixelFormat.YCbCr_420_SP)
            val supportedPictureSizes = parameters.getSupportedPictureSizes()
            // The picture size is set only when a supported picture size matches the preview size
            // exactly; otherwise the camera default stays.
            for (size in supportedPictureSizes) {
                if (size.width == previewSize.width && size.height == previewSize.height) {
                    parameters.setPictureSize(previewSize.width, previewSize.height)
                }
            }
            val supportedFocusModes = parameters.getSupportedFocusModes()
            if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO)
            } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
            }
            camera?.setParameters(parameters)
        }
        makeupCamKernel.liveCtrl.setPreviewSize(previewSize)
        // Exactly 640x480, or any negative fitRatio from the benchmark choice, marks the preview
        // as low resolution.
        lowResPreview = if (benchmarkResult.size.width == 640 && benchmarkResult.size.height == 480) {
            true
        } else {
            benchmarkResult.fitRatio < 0
        }

        return previewSize
    }

    /**
     * Bases the rotation on the display rotation and the current cameraId, so it must run after
     * cameraId is set.
     */
    private fun applyDisplayOrientation() {
        val rotationDegree = CameraUtils.getDisplayOrientation(display!!.rotation, cameraId)
        camera?.setDisplayOrientation(rotationDegree)
    }

    /**
     * Runs on the kernel's camera thread. It resets the live filter and applies strength 50
     * together with the beauty and mirror settings read at construction.
     */
    private fun setupFilter() {
        makeupCamKernel.runOnCameraThread(object : Runnable {
            override fun run() {
                val filter = makeupCamKernel.liveCtrl.liveFilter
                if (LiveDemoConfigHelper.getInstance().isFilterConfigEnabled()) {
                    filter.applyConfig(LiveDemoConfigHelper.getInstance().getFilterConfig())
                }
                makeupCamKernel.liveCtrl.resetFilter()
                makeupCamKernel.liveCtrl.setStrength(50)
                makeupCamKernel.liveCtrl.setBeautyEnabled(beautyEnabled)
                makeupCamKernel.liveCtrl.setMirror(mirrorPreview)
                if (sizeChangeFilter != null && sizeChangeFilter == cameraGLSurfaceView.getFilter()) {
                    return
                }
                // The wrapper group sets renderReady once the GL output has a positive size.
                // requestCameraFuture refuses to capture until then.
                val sizeChangeFilter = object : GPUImageFilterGroup() {
                    override fun onOutputSizeChanged(width: Int, height: Int) {
                        Log.debug(TAG, "onOutputSizeChanged width " + width + " height " + height)
                        super.onOutputSizeChanged(width, height)
                        renderReady = width > 0 && height > 0
                    }
                }
                sizeChangeFilter.addFilter(filter)
                cameraGLSurfaceView.setFilter(sizeChangeFilter)
            }
        })
    }

    /**
     * Posted because the next step changes view padding and layout, which must happen on the main
     * thread.
     */
    private fun postPreviewSize(previewWidth: Int, previewHeight: Int) {
        handler.post(CameraSetupTask(previewWidth, previewHeight))
    }

    /**
     * Scales the long side of the preview to the parent width. For example, a 1280x720 preview in
     * a 1080-pixel-wide parent gives 1280*1080/720 = 1920 for both the estimated width and height,
     * in integer arithmetic. The layout listener removes itself on the first call, so it emits to
     * layoutSubject only once per call.
     */
    private fun applyPreviewPadding(previewWidth: Int, previewHeight: Int) {
        val parent = cameraArea!!.getParent() as ViewGroup
        val parentWidth = parent.width
        val parentHeight = parent.height
        val minSize = Math.min(previewWidth, previewHeight)
        val maxSize = Math.max(previewWidth, previewHeight)
        val estimatedWidth = maxSize * parentWidth / minSize
        val estimatedHeight = estimatedWidth
        val rect = CameraViewBase.getPreviewCropRect(minSize, maxSize, parentWidth, parentHeight, estimatedWidth, estimatedHeight)
        setViewPadding(cameraArea, rect)
        cameraGLSurfaceView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                v.removeOnLayoutChangeListener(this)
                layoutSubject.onNext(this)
            }
        })
        cameraGLSurfaceView.requestLayout()
    }

    private fun setViewPadding(view: View, padding: android.graphics.Rect) {
        view.setPadding(0, 0, 0, 0)
    }

    /**
     * Maps a facing constant to a device id through CameraUtils and stores it for Camera.open.
     */
    fun setCameraFacing(cameraFacing: Int) {
        cameraId = CameraUtils.getCameraId(cameraFacing)
    }

    fun notifyClose() {
        cameraCtrlListener.onCloseRequested()
    }

    /**
     * Always reports the back press as handled after requesting a close.
     */
    fun onBackPressed(): Boolean {
        notifyClose()
        return true
    }

    private fun setFaceCenterRegionVisible(isVisible: Boolean) {
        faceCenterRegion!!.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Screen-off only clears screenOn; screen-on sets both screenOn and surfaceReady. The receiver
     * neither opens nor stops the camera, and camera-button broadcasts are only logged.
     */
    private fun registerScreenReceiver() {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        filter.addAction(Intent.ACTION_CAMERA_BUTTON)
        screenReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action == Intent.ACTION_SCREEN_OFF) {
                    screenOn.set(false)
                } else if (intent.action == Intent.ACTION_SCREEN_ON) {
                    screenOn.set(true)
                    surfaceReady.set(true)
                }
                Log.e("isScreenOn", screenOn.get().toString())
            }
        }
        activity.registerReceiver(screenReceiver, filter)
    }

    private fun setLoading(loading: Boolean) {
        isLoading = loading
    }

    private fun isLoading(): Boolean {
        return isLoading
    }

    /**
     * Fails at once with IllegalStateException when no camera is open, and with
     * CameraBusyException when the pipeline is not idle. Otherwise it hides the buttons, plays a
     * sound and completes the returned future with the result of requestCameraFuture, run on the
     * kernel executor.
     */
    private fun requestCamera(): ListenableFuture<LiveMakeupCtrl.CaptureResult> {
        if (camera == null) {
            return Futures.immediateFailedFuture<LiveMakeupCtrl.CaptureResult>(IllegalStateException("Camera is closed."))
        }
        if (LiveMakeupCtrl.checkIdle(false, true)) {
            val result = SettableFuture.create<LiveMakeupCtrl.CaptureResult>()
            handler.post { animateButtons(false) }
            soundPlayer.play(2)
            makeupCamKernel.executor.execute(object : Runnable {
                override fun run() {
                    result.setFuture(requestCameraFuture())
                }
            })
            return result
        }
        return Futures.immediateFailedFuture<LiveMakeupCtrl.CaptureResult>(CameraBusyException())
    }

    /**
     * Captures only after renderReady is set. The camera is stopped as soon as the capture starts,
     * and the future completes with whatever result the pipeline reports, null included. Before
     * the first output size, it shows the buttons again and returns an already cancelled future.
     */
    private fun requestCameraFuture(): ListenableFuture<LiveMakeupCtrl.CaptureResult> {
        if (renderReady) {
            val result = SettableFuture.create<LiveMakeupCtrl.CaptureResult>()
            makeupCamKernel.liveCtrl.takePicture(object : LiveMakeupCtrl.CaptureCallback {
                override fun onCaptured(captureResult: LiveMakeupCtrl.CaptureResult?) {
                    result.set(captureResult)
                }

                override fun onCaptureStart() {
                    dispatcher.stopCamera()
                }
            }, backFacing, true)
            return result

        }
        handler.post(object : Runnable {
            override fun run() {
                animateButtons(true)
            }
        })
        return Futures.immediateCancelledFuture()
    }

    /**
     * Does nothing without the required permissions. After an earlier benchmark it only refreshes
     * the low-quality mode. Otherwise, a cloud result is stored together with per-facing estimated
     * fps and the device resolution, and the benchmark is marked done; with no cloud result,
     * nothing is stored.
     */
    fun runBenchmark() {
        if (!hasPermissions()) return
        if (QuickLaunchPreferenceHelper.GpuBenchmarkPreference.hadRunGpuBenchmark()) {
            CameraCapabilityHelper.updateLowQualityMode()
            return
        }
        val benchmarkInfo = CloudBenchmark.getBenchmarkResult()
        if (benchmarkInfo != null) {
            QuickLaunchPreferenceHelper.GpuBenchmarkPreference.setGpuModel(benchmarkInfo.model.name)
            val benchmarkInfo2 = benchmarkInfo.model
            val previewSize = Size2(benchmarkInfo2.res_width, benchmarkInfo2.res_height)
            val previewArea = (previewSize.width * previewSize.height).toFloat()
            val frontInfo = CameraUtils.estimateBenchmark(Camera.CameraInfo.CAMERA_FACING_FRONT, benchmarkInfo2.fps, previewArea)
            val backInfo = CameraUtils.estimateBenchmark(Camera.CameraInfo.CAMERA_FACING_BACK, benchmarkInfo2.fps, previewArea)
            val result = GpuBenchmarkActivity.BenchmarkConfig.Builder()
                            .setSize(previewSize)
                            .setCpuFps(benchmarkInfo2.cpu_fps)
                            .setGpuFps(benchmarkInfo2.fps)
                            .setEstimateFpsFront(frontInfo.estimatedFps)
                            .setEstimateFpsBack(backInfo.estimatedFps)
                            .build()
            saveBenchmarkResult(result)
            QuickLaunchPreferenceHelper.GpuBenchmarkPreference.setDeviceResolution(GpuBenchmark.Resolution(previewSize.width, previewSize.height))
            QuickLaunchPreferenceHelper.GpuBenchmarkPreference.markDone()
        }
    }

    fun hasPermissions(): Boolean {
        return PermissionHelper.hasPermissions(activity, getRequiredPermissions())
    }

    /**
     * The cast is unchecked, so a wrong V type fails only where the result is used or assigned.
     */
    @Suppress("UNCHECKED_CAST")
    fun <V : View> findViewById(resId: Int): V {
        return rootView.findViewById<View>(resId) as V
    }

    /**
     * Called when a capture yields no usable result. It releases skin care, clears the capturing
     * state and the countdown, and reopens the camera. The new preview callback then re-attaches
     * the skin-care listener one second after its first frame.
     */
    private fun resetCapture() {
        releaseResources()
        LiveMakeupCtrl.setCapturing(false)
        resetCountdown()
        dispatcher.reopenCamera()
    }

    private fun getBenchmarkThreshold(): Float {
        return 15.0f
    }

    /**
     * Runs on the main handler, so the padding is applied before the preview start is queued on
     * the kernel executor and handed to the dispatcher.
     */
    inner class CameraSetupTask(private val previewWidth: Int, private val previewHeight: Int) : Runnable {
        override fun run() {
            applyPreviewPadding(previewWidth, previewHeight)
            makeupCamKernel.executor.execute(object : Runnable {
                override fun run() {
                    dispatcher.startPreview()
                }
            })
        }
    }


    private inner class HandlerCallback : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            return false
        }
    }

    /**
     * Built inside a main-handler task. Handler() binds to the creating thread's looper, so its
     * ticks run on the main thread.
     */
    private inner class ShotAndCountdownTimer {

        private val handler: Handler
        private var countdownValue: Int = 0
        private var tickRunnable: CountdownTick? = null

        private fun showText(text: CharSequence, textSizePixels: Float) {
            countdownTextView!!.visibility = View.VISIBLE
            countdownTextView!!.text = text
            countdownTextView!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePixels)
            takePhotoInView!!.visibility = View.VISIBLE
        }

        init {
            this.handler = Handler()
        }

        /**
         * Clears the loading state and fails the tick's capture future with the
         * CancellationException subclass defined below. It removes any pending tick and hides both
         * countdown texts.
         */
        fun cancelCountdown() {
            setLoading(false)
            if (null != tickRunnable) {
                tickRunnable!!.getCaptureFuture().setException(Exception())
                handler.removeCallbacks(tickRunnable!!)
                tickRunnable = null
            }
            countdownTextView!!.visibility = View.GONE
            takePhotoInView!!.visibility = View.GONE
        }

        /**
         * A previous countdown is always cancelled first, so only one tick runs at a time.
         */
        fun startCountdown(seconds: Int) {
            cancelCountdown()
            countdownValue = seconds
            tickRunnable = CountdownTick()
            tickRunnable!!.startCountdown()
        }

        /**
         * On the kernel executor, a successful capture goes to captureAndShow and the returned
         * future completes when that finishes. A result marked unsuccessful completes the future
         * and posts resetCapture, and a null result calls resetCapture directly. On failure, the
         * screen is asked to close and the future fails with IllegalStateException.
         */
        fun scheduleCapture(): ListenableFuture<Void> {
            val result = SettableFuture.create<Void>()
            makeupCamKernel.executor.execute(object : Runnable {
                override fun run() {
                    FutureCallbacks.addCallback(requestCamera(), object : TaskCallback<LiveMakeupCtrl.CaptureResult>() {
                        override fun onSuccess(captureResult: LiveMakeupCtrl.CaptureResult?) {
                            if (null != captureResult) {
                                if (!captureResult.success) {
                                    result.set(null as Void?)
                                    this@AiBaCameraCtrl.handler.post(object : Runnable {
                                        override fun run() {
                                            resetCapture()
                                        }
                                    })
                                } else {
                                    val captureFuture = captureAndShow(captureResult)
                                    FutureCallbacks.addCallback(captureFuture, object : TaskCallback<Void>() {
                                        override fun onComplete() {
                                            result.set(null as Void?)
                                        }
                                    })
                                }
                            } else {
                                resetCapture()
                            }
                        }

                        override fun onFailure(throwable: Throwable) {
                            this@AiBaCameraCtrl.handler.post(object : Runnable {
                                override fun run() {
                                    notifyClose()
                                }
                            })
                            result.setException(IllegalStateException("OnError"))
                        }
                    })
                }
            })
            return result
        }

        /**
         * The posted work is wrapped by AccessChecker for the activity. It shows and caches the
         * original bitmap, saves it, and when the save returns a non-empty path, opens
         * AiBaPhotoScanActivity with no transition and finishes this activity. The returned future
         * completes whether or not a bitmap was present.
         */
        fun captureAndShow(captureResult: LiveMakeupCtrl.CaptureResult?): ListenableFuture<Void> {
            val result = SettableFuture.create<Void>()
            val finishFunction = AccessChecker.forActivity(activity)
            this@AiBaCameraCtrl.handler.post(AccessChecker.wrap(finishFunction, object : Runnable {
                override fun run() {
                    lastCaptureResult = captureResult
                    if (captureResult != null) {
                        val _origBmp = captureResult.originalImage
                        if (_origBmp != null) {
                            photoImageView!!.setImageBitmap(_origBmp)
                            ScanResultCache.BitmapSaver.cacheBitmap(_origBmp)
                            val bmpPath = ScanResultCache.BitmapSaver.saveBitmap(_origBmp)
                            if (!TextUtils.isEmpty(bmpPath)) {
                                activity.startActivity(Intent(activity, AiBaPhotoScanActivity::class.java)
                                        .putExtra("AI_BA_IMAGE_PATH", bmpPath)
                                        .putExtra("AI_BA_BACK_TO_CAMERA", true)
                                        .putExtra("AI_BA_IS_SAMPLE_PHOTO", false))
                                activity.overridePendingTransition(0, 0)
                                activity.finish()
                            }
                        }
                    }
                    result.set(null as Void?)
                }
            }))
            return result
        }

        /**
         * Each countdown gets a new tick with its own capture future. cancelCountdown fails that
         * future, while the capture branch chains it to scheduleCapture.
         */
        internal inner class CountdownTick : Runnable {
            private val captureFuture: SettableFuture<Void>

            init {
                this.captureFuture = SettableFuture.create<Void>()
            }

            fun getCaptureFuture(): SettableFuture<Void> {
                return captureFuture
            }

            fun startCountdown() {
                setLoading(true)
                run()
            }

            fun stopCountdown() {
                setLoading(false)
            }

            /**
             * Starting at 3, it shows 3, 2 and 1 at 0, 700 and 1400 ms, playing a sound on each
             * when sound is enabled. At 2100 ms the value is 0, so it clears the text, schedules
             * the capture and stops loading.
             */
            override fun run() {
                if (countdownValue > 0 && isLoading()) {
                    showText(countdownValue.toString(),
                            ColorResolver.getDimension(*intArrayOf(
                                    if (countdownValue > 0) R.dimen.t126dp else R.dimen.t47dp)))
                    handler.postDelayed(this, 700)
                    if (soundEnabled) {
                        soundPlayer.play(1)
                    }
                    countdownValue--
                } else {
                    countdownTextView!!.text = null
                    takePhotoInView!!.visibility = View.GONE
                    captureFuture.setFuture(scheduleCapture())
                    stopCountdown()
                }
            }
        }

        /**
         * Inside this timer, the name Exception refers to this class, so cancelCountdown fails
         * futures with a CancellationException. Each instance logs when it is created.
         */
        inner class Exception : CancellationException() {
            init {
                Log.e(TAG, "ShotAndCountdownTimer#Exception")
            }
        }
    }

    /**
     * One instance per opened camera. previewWidth and previewHeight are the sizes chosen by
     * configurePreviewSize, and lastWidth and lastHeight start equal to them.
     */
    private inner class PreviewFrameCallback(private val previewWidth: Int,
                                             private val previewHeight: Int) : Camera.PreviewCallback {
        private var firstFrame = true
        private var processing = true
        private val screenRatio: Float
        private val rawPreviewRatio: Float
        private val previewRatio: Float
        private val ratioRange: Range<Float>
        private var lastWidth: Int = 0
        private var lastHeight: Int = 0

        init {
            this.screenRatio = getScreenRatio()
            this.rawPreviewRatio = previewWidth.toFloat() / previewHeight
            this.previewRatio = rawPreviewRatio


            this.ratioRange = Range.open(previewRatio - 0.1f, previewRatio + 0.1f)


            this.lastWidth = this.previewWidth
            this.lastHeight = this.previewHeight
        }

        private fun getScreenRatio(): Float {
            val size = Point()
            display!!.getSize(size)
            return size.y.toFloat() / size.x
        }

        /**
         * A null buffer returns before the first-frame handling. The first real frame schedules
         * the skin-care listener attach 1000 ms later, and firstFrame is cleared in finally even
         * if processing throws.
         */
        override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
            val beginTimeMs = System.currentTimeMillis()
            if (data == null) {
                return
            }
            try {
                if (firstFrame) {
                    handler.postDelayed(obtainResetRunnable(), 1000)
                }
                val frameWidth = cameraGLSurfaceView.gpuImage.renderer.frameWidth
                val frameHeight = cameraGLSurfaceView.gpuImage.renderer.frameHeight
                processing = true
                val request = this@PreviewFrameCallback.onApplyOnPreview(data, camera, frameWidth, frameHeight)
                request.frameCallback = object : LiveMakeupCtrl.FrameCallback {
                    override fun onFrameProcessed(data: ByteArray) {
                        val frameTimeMs = System.currentTimeMillis() - beginTimeMs
                        frameTimeSubject.onNext(frameTimeMs)
                    }
                }
                makeupCamKernel.liveCtrl.processFrame(request)
            } finally {
                firstFrame = false
            }
        }

        /**
         * When cropping changes the request size, the new size is pushed to both the pipeline's
         * preview size and the filter's frame size. Frames with an unchanged size skip this step.
         */
        private fun onApplyOnPreview(data: ByteArray, camera: Camera?, frameWidth: Int, frameHeight: Int): LiveMakeupCtrl.FrameRequest {
            val request: LiveMakeupCtrl.FrameRequest
            request = this.onApplyPreviewStream(data, previewWidth, previewHeight, frameWidth, frameHeight)
            if (request.width != lastWidth || request.height != lastHeight) {
                lastWidth = request.width
                lastHeight = request.height
                if (camera != null) {
                    makeupCamKernel.liveCtrl.setPreviewSize(camera.Size(lastWidth, lastHeight))
                }
                val cameraCtrl = makeupCamKernel.liveCtrl
                cameraCtrl.liveFilter.setFrameSize(lastWidth, lastHeight)
            }
            return request
        }

        /**
         * Example: a front camera with orientation 270 on display rotation 0 gives
         * (-(270)%360+360)%360 = 90, which needs no width/height swap. A back camera with
         * orientation 90 on rotation 90 gives 0, which swaps them. The exact float ratios are then
         * compared: a 1280x720 preview gives 0.5625, which matches a 1080x1920 frame, while a
         * 1080x2160 frame gives 0.5 and triggers an in-place NV21 crop. If the camera info cannot
         * be read, the request goes out uncropped.
         */
        private fun onApplyPreviewStream(data: ByteArray, width: Int, height: Int, frameWidth: Int, frameHeight: Int): LiveMakeupCtrl.FrameRequest {
            val request = LiveMakeupCtrl.FrameRequest()
            request.data = data
            request.width = width
            request.height = height
            request.isFirstFrame = firstFrame
            val cameraInfo: Camera.CameraInfo
            try {
                cameraInfo = CameraUtils.getCameraInfo(cameraId)
            } catch (e: Exception) {
                Log.e(TAG, "onApplyOnPreview", e)
                return request
            }

            val degree = toDegrees(display.rotation)
            val rotationDegree: Int
            if (!backFacing) {
                rotationDegree = (-(cameraInfo.orientation + degree) % 360 + 360) % 360
            } else {
                rotationDegree = (cameraInfo.orientation - degree + 360) % 360
            }
            val rotation = toRotation(rotationDegree)
            var displayWidth = frameWidth
            var displayHeight = frameHeight
            // 非90/270度旋转时交换宽高
            if (rotation != Rotation.ROTATION_270 && rotation != Rotation.ROTATION_90) {
                displayWidth = frameHeight
                displayHeight = frameWidth
            }
            val photoRatio = height.toFloat() / width
            val displayRatio = displayWidth.toFloat() / displayHeight
            if (photoRatio != displayRatio) {
                val expectSize = BaseCameraCtrl.computeCropRect(width, height, photoRatio, displayRatio)
                CameraUtils.cropNV21(data, width, height, expectSize)
                request.data = data
                request.width = expectSize.width()
                request.height = expectSize.height()
            }
            return request
        }

        /**
         * Any angle other than 90, 180 or 270 maps to NORMAL.
         */
        private fun toRotation(degrees: Int): Rotation {
            when (degrees) {
                90 -> return Rotation.ROTATION_90
                180 -> return Rotation.ROTATION_180
                270 -> return Rotation.ROTATION_270
                else -> return Rotation.NORMAL
            }
        }

        /**
         * ROTATION_0 and any unknown value give 0 degrees.
         */
        private fun toDegrees(rotation: Int): Int {
            var degrees = 0
            when (rotation) {
                Surface.ROTATION_90 -> degrees = 90
                Surface.ROTATION_180 -> degrees = 180
                Surface.ROTATION_270 -> degrees = 270
            }
            return degrees
        }
    }

    private class CameraBusyException : RuntimeException("Camera is busy.")

    /**
     * The weak reference keeps queued work from holding the controller; once it is collected,
     * every call does nothing. openCamera hides the buttons on the caller's thread before queuing
     * the open.
     */
    private class CameraCtrlDispatcher internal constructor(cameraCtrl: AiBaCameraCtrl) {
        private val executor: Executor
        private var cameraCtrlRef: Reference<AiBaCameraCtrl>

        init {
            this.executor = MakeupCameraCtrl.cameraExecutor
            this.cameraCtrlRef = WeakReference(cameraCtrl)
        }

        /**
         * A start failure releases the camera, clears the field, and shows the no-camera toast
         * before closing. A successful start sets the pipeline's preview state and makes the
         * preview visible through alpha.
         */
        fun startPreview() {
            executor.execute(object : Runnable {
                override fun run() {
                    val cameraCtrl = cameraCtrlRef.get()
                    if (cameraCtrl == null || cameraCtrl.camera == null) {
                        return
                    }
                    try {
                        cameraCtrl.camera?.startPreview()
                    } catch (e: Exception) {
                        Log.e(TAG, "startPreview", e)
                        try {
                            cameraCtrl.camera?.release()
                        } catch (ignore: Exception) {
                        }
                        cameraCtrl.camera = null
                        cameraCtrl.activity.runOnUiThread {
                            ToastUtils.Builder().longDuration().text(ColorResolver.getString(R.string.launcherNoCameraAvailable)).show()
                            cameraCtrl.notifyClose()
                        }
                        return
                    }
                    cameraCtrl.makeupCamKernel.liveCtrl.setPreviewState(1)
                    cameraCtrl.activity.runOnUiThread { cameraCtrl.setPreviewAlpha(true) }
                }
            })
        }

        fun openCamera() {
            val cameraCtrl = cameraCtrlRef.get()
            if (cameraCtrl != null) {
                cameraCtrl.animateButtons(false)
                executor.execute { cameraCtrl.openCamera() }
            }
        }

        fun reopenCamera() {
            val cameraCtrl = cameraCtrlRef.get()
            if (cameraCtrl != null) {
                executor.execute { cameraCtrl.reopenCamera() }
            }
        }

        fun stopCamera() {
            val cameraCtrl = cameraCtrlRef.get()
            if (cameraCtrl != null) {
                executor.execute { cameraCtrl.stopCamera() }
            }
        }

        fun changeCameraFacing() {
            val cameraCtrl = cameraCtrlRef.get()
            if (cameraCtrl != null) {
                executor.execute { cameraCtrl.changeCameraFacing() }
            }
        }
    }

    interface CameraCtrlListener {
        fun onCloseRequested()
    }


    companion object {
        private const val TAG = "AiBaCameraCtrl"

        /**
         * Persists the size, fps, video fps and per-facing estimated fps, then refreshes the
         * low-quality mode from the new values.
         */
        fun saveBenchmarkResult(benchmarkResult: GpuBenchmarkActivity.BenchmarkConfig) {
            QuickLaunchPreferenceHelper.GpuBenchmarkPreference.setBenchmarkResult(GpuBenchmark.Resolution(benchmarkResult.size.width, benchmarkResult.size.height), benchmarkResult.fps, benchmarkResult.videoFps)
            QuickLaunchPreferenceHelper.GpuBenchmarkPreference.setEstimateFpsFront(benchmarkResult.estimateFpsFront)
            QuickLaunchPreferenceHelper.GpuBenchmarkPreference.setEstimateFpsBack(benchmarkResult.estimateFpsBack)
            CameraCapabilityHelper.updateLowQualityMode()
        }

        fun getRequiredPermissions(): Collection<String> {
            val permissions = ArrayList<String>()
            permissions.add(Manifest.permission.CAMERA)
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            return permissions
        }

        /**
         * Copies the six score fields into a new report. A null source yields a new report with no
         * fields copied.
         */
        private fun cloneReport(source: SkinAnalysisReport?): SkinAnalysisReport {
            val result = SkinAnalysisReport()
            if (source != null) {
                result.wrinkle_report = source.wrinkle_report
                result.spot_report = source.spot_report
                result.texture_report = source.texture_report
                result.dark_circle_report = source.dark_circle_report
                result.total_score = source.total_score
                result.skin_age = source.skin_age
            }
            return result
        }

        /**
         * Any zero among the six fields counts as missing. For example, a report with skin_age 0
         * returns false, which keeps the face region shown and blocks the countdown.
         */
        private fun hasAllScores(report: SkinAnalysisReport?): Boolean {
            return report != null && report.skin_age != 0 && report.total_score != 0 && report.spot_report != 0
                    && report.wrinkle_report != 0 && report.texture_report != 0 && report.dark_circle_report != 0
        }
    }
}
