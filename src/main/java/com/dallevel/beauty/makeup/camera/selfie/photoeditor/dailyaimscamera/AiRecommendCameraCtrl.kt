/*
 * Runs a camera screen that captures a selfie, crops the face, uploads it and hands recommended
 * products back to the calling activity. The lifecycle methods and the SurfaceHolder callbacks set
 * the atomic flags resumed, foreground and surfaceReady, and the camera opens only when all three
 * are true. Camera work is queued on MakeupCamKernel.CAMERA_EXECUTOR through CameraCtrlRef, and
 * view work is posted to the main thread. Preview frames pass from PreviewCallback through NV21
 * cropping into the live makeup control, and the preview is shown once the first rendered frame
 * meets either a layout event or a five-second timer. A shot goes from requestLiveMakeup to
 * captureShot, then to a preview dialog and then to uploadShot, which ends by returning the result
 * or by showing a dialog that reopens the camera. SessionTimer sends a keep-alive request every
 * minute except while an upload runs.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimscamera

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
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.fragment.app.FragmentActivity
import android.text.TextUtils
import android.view.Display
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import com.torletro.clgpuimage.FilterGroup
import com.torletro.clgpuimage.GPUImage
import com.torletro.clgpuimage.GPUImageRender
import com.torletro.clgpuimage.Rotation
import com.google.common.collect.Range
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.Runnables
import com.google.common.util.concurrent.SettableFuture
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.torletro.youcammakeup.Globals
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.torletro.youcammakeup.SupportProvider
import com.torletro.youcammakeup.clflurry.EventReporter
import com.torletro.youcammakeup.kernelctrl.engine.EngineProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.NetworkResponse
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.unit.BenchmarkPresets
import com.torletro.youcammakeup.unit.BusySession
import com.torletro.youcammakeup.unit.PanelView as CustomBusySession
import com.torletro.youcammakeup.utility.networkcache.Factory
import com.torletro.youcammakeup.activity.GpuBenchmarkActivity
import com.torletro.youcammakeup.consultation.ConsultationModeUnit
import com.torletro.youcammakeup.widgetpool.dialogs.AiRecommendPreviewDialog
import com.pf.common.UiThreadHelper
import com.pf.common.android.PackageUtils
import com.pf.common.annotation.KeepForJson
import com.pf.common.concurrent.ThreadAssert
import com.pf.common.futures.AbstractFutureCallback
import com.pf.common.futures.FutureHelper
import com.torletro.youcammakeup.utility.PermissionHelper
import com.pf.common.rx.RxHelper
import com.pf.common.utility.AccessChecker
import com.pf.common.utility.ClickWrapper
import com.pf.common.utility.CollectionUtils
import com.pf.common.utility.ColorResolver
import com.pf.common.utility.Log
import com.torletro.youcammakeup.utility.ToastUtils
import com.pf.common.utility.ViewCollection
import com.pf.makeupcam.camera.CaptureOptions
import com.pf.makeupcam.camera.GPUImageCameraView
import com.pf.makeupcam.camera.LiveMakeupCallback
import com.pf.makeupcam.camera.LiveMakeupCtrl
import com.pf.makeupcam.camera.MakeupCamKernel
import com.pf.makeupcam.utility.AspectRatio
import com.pf.makeupcam.utility.CameraUtility
import com.pf.makeupcam.utility.LiveMakeupBenchmark
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.functions.Action
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.Reference
import java.lang.ref.WeakReference
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.ceil
import kotlin.math.roundToInt
import w.Dimension
import w.dialogs.AlertDialog
import w.dialogs.OnBackPressedListener

/**
 * The host must forward onCreate, onResume, onPause, onDestroy and onBackPressed to this
 * controller; finish reports closing only through cameraCtrlListener.onClose, so the host decides
 * what closing means.
 */
class AiRecommendCameraCtrl(
    val activity: FragmentActivity, private val baseSupport: SupportProvider,
    private var rootView: View, val cameraGLSurfaceView: GPUImageCameraView,
    private val cameraCtrlListener: CloseListener
) : SurfaceHolder.Callback {
    private lateinit var cameraArea: View
    private lateinit var shotButton: View
    private lateinit var backButton: View
    private lateinit var shadowView: View
    private lateinit var transferringText: View
    private lateinit var snapHintText: View
    private lateinit var defaultWatermark: View
    private lateinit var brandWatermark: ImageView
    /**
     * Assigned only in configurePreviewSize; openCamera reads its size right after that call, and
     * reading it earlier would throw UninitializedPropertyAccessException.
     */
    private lateinit var benchmarkResult: LiveMakeupBenchmark.Result
    private lateinit var bottomBackground: View
    /**
     * Set in onCreate and read later by applyDisplayOrientation and PreviewCallback, so those must
     * not run before onCreate.
     */
    private lateinit var display: Display

    private var busySession: CustomBusySession? = null

    /**
     * Written by layoutCameraAreaNow on the main thread; it is volatile so other threads see the
     * latest value.
     */
    @Volatile
    private var viewHeight: Int = 0

    /**
     * Written from the filter's output-size callback and read by captureShot on the capture
     * executor; it is volatile so that write is visible across threads. A 0x0 output makes it
     * false, and captures are then refused.
     */
    @Volatile
    private var cameraReady: Boolean = false

    /**
     * Non-null only between a successful Camera.open in openCamera and the release in stopCamera
     * or in a failed CameraCtrlRef.startPreview; most reads and writes happen inside the
     * synchronized openCamera and stopCamera.
     */
    private var camera: Camera? = null
    private var screenReceiver: BroadcastReceiver? = null
    /**
     * Set to true when a capture is requested and cleared only when openCamera opens a new camera,
     * so a second capture is refused until the camera has been reopened.
     */
    private var recommendPending: Boolean = false
    private var lowResPreview: Boolean = false
    private var cameraId: Int = 0
    private val sessionTimer = SessionTimer()
    /**
     * Together with foreground and surfaceReady, this gates openCamera; onResume and onPause set
     * it, and the screen on/off broadcasts also change it.
     */
    private val resumed = AtomicBoolean(false)
    private val foreground = AtomicBoolean(false)
    /**
     * True only while a drawing surface exists; it is set by surfaceCreated or by the screen-on
     * broadcast and cleared by onPause and surfaceDestroyed.
     */
    private val surfaceReady = AtomicBoolean(false)
    /**
     * Emits the milliseconds from a preview callback to its rendered frame. It is a PublishSubject
     * and does not replay, so waitForFirstFrame must subscribe before the preview starts.
     */
    private val ticks = PublishSubject.create<Long>()
    /**
     * Emits once per layoutCameraAreaNow call when the GL view next lays out; timeoutObservable
     * races it against a five-second timer.
     */
    private val cameraLaidOut = PublishSubject.create<Any>()
    /**
     * Closed when the first frame is shown and again in onDestroy.
     */
    private val sessionHolder = BusySession.BusyIndicatorSlot()
    @Volatile
    private var cameraOpenAllowed = true
    private var lastRotation = -1
    /**
     * MessageCallback returns false, so messages fall through to the Handler's own handling; the
     * controller uses this handler only to post runnables to the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper(), MessageCallback())

    /**
     * Wraps the click listeners, and falls back to a fresh ClickWrapper when the support provider
     * supplies none.
     */
    private val throttle: ClickWrapper = baseSupport.throttle() ?: ClickWrapper()
    /**
     * Camera calls go through this weak holder so that queued executor tasks do nothing once the
     * controller is gone.
     */
    private val cameraRef = CameraCtrlRef(this)
    /**
     * Built with a center-inside scale type, which onCreate then replaces on the GPUImage with
     * center-crop.
     */
    private val makeupKernel = MakeupCamKernel(
        cameraGLSurfaceView, EngineProvider.get(),
        GPUImage.ScaleType.CENTER_INSIDE_CAMERA_YUV_BUFFER
    )
    /**
     * Starts already disposed so that onPause can dispose it even if no preview was ever shown.
     */
    private var subscription: Disposable = Disposables.disposed()

    // Binds the views, registers the listeners and prepares the live makeup pipeline
    fun onCreate() {
        // The display must be set before any camera is opened, because orientation and frame
        // cropping read its rotation.
        display = activity.windowManager.defaultDisplay
        // findViews must come before setupListeners, which attaches click listeners to the views
        // it binds.
        findViews()
        setupListeners()
        registerScreenReceiver()
        // Runs before any camera opens so that configurePreviewSize can read the stored benchmark
        // size, fps and device model.
        runGpuBenchmark()

        CameraUtility.applyWindowSettings(activity)
        Log.d(TAG, "setIntentFromCamera to false")
        // Clears the shared status flags and the selection so that state left by an earlier camera
        // flow does not leak into this one.
        StatusManager.getInstance().setIntentFromCamera(false)
        StatusManager.getInstance().setCameraResultPending(false)
        StatusManager.getInstance().setSelectedItems(emptyList())

        // Replaces the GL view's filter with a group around the live makeup filter; cameraReady
        // depends on the group's size callback.
        attachFilterListener()

        // Removes any callback and turns the four makeup features off, so the preview shows the
        // plain camera image.
        getCameraSetup().liveMakeupCtrl.setCallback(null as LiveMakeupCallback?)
        getCameraSetup().liveMakeupCtrl.setFeatures(false, false, false, false)

        // Use center-crop scaling for the camera preview
        cameraGLSurfaceView.gpuImage.setScaleType(GPUImage.ScaleType.CENTER_CROP_CAMERA_YUV_BUFFER)
    }

    fun onResume() {
        Log.e(TAG, "Resume")
        LiveMakeupCtrl.setCaptureLock(false)
        // The buttons stay disabled until the camera is open; openCamera or setupCameraParameters
        // enables them again.
        updateControls(false)
        resumed.set(true)
        foreground.set(true)

        getCameraSetup().liveMakeupCtrl.resume()

        // onPause clears surfaceReady, so this branch runs only when something has set the flag
        // again, such as the screen-on broadcast.
        if (surfaceReady.get()) {
            cameraRef.openCamera()
        } else {
            setPreviewVisible(false)
            // Hides and then shows the GL view so that the surface callbacks can fire;
            // surfaceCreated then sets surfaceReady and opens the camera.
            cameraGLSurfaceView.setVisibility(View.INVISIBLE)
            cameraGLSurfaceView.setVisibility(View.VISIBLE)
        }
        // Rotation 0 maps to 0 degrees, so the shot button starts upright.
        rotateShotButton(0)
        // A zero delay sends a keep-alive at once and then every minute; this does nothing if the
        // timer was stopped.
        sessionTimer.scheduleRefresh(0L)
    }

    fun onPause() {
        Log.d(TAG, "Pause")
        // Only queues the stop on the camera executor. Clearing the flags right after it means
        // that an openCamera queued later sees shouldOpen as false and does not reopen the camera.
        cameraRef.stopCamera()
        resumed.set(false)
        foreground.set(false)
        surfaceReady.set(false)
        setPreviewVisible(false)

        getCameraSetup().liveMakeupCtrl.stopCapture()
        getCameraSetup().liveMakeupCtrl.pause()
        // Cancels any pending first-frame wait so that it cannot make the preview visible after
        // the pause.
        subscription.dispose()
    }

    fun onStop() {
        Log.d(TAG, "Stop")
    }

    fun onDestroy() {
        Log.d(TAG, "Destroy")
        // Removes the pending keep-alive but does not set stopped, so a later scheduleRefresh call
        // would still post one.
        sessionTimer.cancel()
        // Matches the registration made in onCreate; the receiver is non-null from then on.
        activity.unregisterReceiver(screenReceiver)
        getCameraSetup().liveMakeupCtrl.release()
        sessionHolder.close()
    }

    fun onBackPressed(): Boolean {
        // Stops the consultation timer and reports closing; the false return leaves further back
        // handling to the caller.
        finish(true)
        return false
    }

    // Wraps the live makeup filter in a group that reports output size changes
    private fun attachFilterListener() {
        val filter = getCameraSetup().liveMakeupCtrl.filter
        val filterGroup = object : FilterGroup() {
            override fun onOutputSizeChanged(outputWidth: Int, outputHeight: Int) {
                Log.d(TAG, "onOutputSizeChanged width " + outputWidth + " height " + outputHeight)
                super.onOutputSizeChanged(outputWidth, outputHeight)
                // Only a positive width and height count as ready. For example, 1080x1920 gives
                // true and 0x1920 gives false, and captureShot refuses while it is false.
                cameraReady = outputWidth > 0 && outputHeight > 0
            }
        }
        // The wrapped filter still does all the rendering; the group only adds the size check
        // around it.
        filterGroup.addFilter(filter)
        cameraGLSurfaceView.setFilter(filterGroup)
    }

    // Returns the recommendation to the calling activity
    private fun sendResult(result: RecommendResult) {
        // Nothing is returned if the activity no longer passes the access check.
        if (AccessChecker.of(activity).pass()) {
            // The whole RecommendResult, with productsInfo and sessionId, is serialized by Gson
            // into one JSON string under this extra key.
            val intent = Intent().putExtra("AI_RECOMMEND_CAM_RESULT", result.toJson())
            activity.setResult(Activity.RESULT_OK, intent)
            // Passes false so the consultation session timer keeps running after a successful
            // recommendation.
            finish(false)
        }
    }

    // Uploads the shot and requests the recommended products for it
    private fun uploadShot(captureResult: LiveMakeupCtrl.CaptureResult?) {
        // The activity must pass the access check, or no upload starts and the busy indicator
        // opened by beginCapture stays up.
        if (AccessChecker.of(activity).pass()) {
            // The chain runs on the io scheduler: crop the face (or throw
            // PreProcessedImageException), write a JPEG temp file, upload it, then request
            // products for the returned URL. Results are observed on the main thread, and the
            // disposable is handed to baseSupport so it can be cleared with the screen.
            baseSupport.addDisposable(
                Single.fromCallable(Callable { preprocessCapture(captureResult) })
                    .map(Function<Bitmap, File> { saveTempImage(it) })
                    .unsubscribeOn(Globals.getInstance().executors.networkScheduler)
                    .flatMap(Function<File, Single<String>> { file ->
                        val deleteTempImageAction = Action { file.delete() }
                        // Stops keep-alive requests during the upload; the doFinally block below
                        // clears stopped and schedules them again.
                        sessionTimer.stop()
                        ConsultationModeUnit.uploadImage(file.absolutePath).doFinally(deleteTempImageAction)
                    })
                    .flatMap(Function<String, Single<Pair<String, NetworkResponse>>> { uploadUrl ->
                        Log.d(TAG, "uploadUrl: $uploadUrl")
                        // An empty URL becomes an IOException, which skips the product request and
                        // reaches the error consumer.
                        if (TextUtils.isEmpty(uploadUrl)) {
                            throw IOException("GetAIRecommendProducts failed!")
                        }

                        Factory.GetAIRecommendProducts(
                            uploadUrl,
                            activity.intent.getBooleanExtra("MAIN_COLOR_EYE_SHADOW", false)
                        ).request()
                            .map(Function<NetworkResponse, Pair<String, NetworkResponse>> { Pair(uploadUrl, it) })
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(Action {
                        // Runs on the main thread after both success and error: it clears stopped
                        // before scheduleRefresh, which would otherwise return early, and closes
                        // the busy indicator.
                        sessionTimer.setStopped(false)
                        sessionTimer.scheduleRefresh(0L)
                        busySession?.close()
                    })
                    .subscribeOn(Schedulers.io())
                    .subscribe(Consumer<Pair<String, NetworkResponse>> { result ->
                        val uri = result.first
                        val response = result.second
                        Log.d(TAG, "photoUrl: $uri")
                        Log.d(TAG, "response: $response")
                        Log.d(TAG, "response errorCode: ${response.errorCode}")
                        Log.d(TAG, "response errorType: ${response.errorType}")
                        Log.d(TAG, "response sessionId: ${response.sessionId}")
                        // A response with at least one product goes back to the caller; a null
                        // response or an empty product list shows a dialog instead, and dismissing
                        // that dialog reopens the camera.
                        if (hasProducts(response)) {
                            val productsInfo = ProductsInfo(listOf(uri), response.products, response.misc)
                            Log.d(TAG, "has products minerixEvent: ${response.minerixEvent}")
                            sendResult(RecommendResult(productsInfo, response.sessionId))
                        } else {
                            Log.d(TAG, "no products minerixEvent: ${response.minerixEvent}")
                            // Stops the consultation-wide timer in ConsultationModeUnit, which is
                            // separate from this class's own sessionTimer.
                            ConsultationModeUnit.SessionTimer.stop()
                            showDialog(
                                if (isInvalidFaceError(response)) R.string.ai_recommend_face_incorrect_message
                                else R.string.ai_recommend_no_products_message
                            )
                        }
                        // Reported in both branches, but only after sendResult or showDialog has
                        // been called.
                        sendEvent(response.minerixEvent)

                    }, Consumer<Throwable> { error ->
                        Log.d(TAG, "error: ", error)
                        ConsultationModeUnit.SessionTimer.stop()
                        // Only a failure to find a face in the capture sends the no-face analytics
                        // event; network and upload errors do not.
                        if (error is PreProcessedImageException) {
                            sendNoFaceEvent()
                        }

                        showDialog(
                            if (YMKNetworkAPI.isNetworkAvailable()) R.string.ai_recommend_face_incorrect_message
                            else R.string.network_not_available
                        )
                    })
            )
        }
    }

    // Shows a message dialog; dismissing it reopens the camera
    private fun showDialog(messageResId: Int) {
        // No dialog is shown once the activity fails the access check, so the camera is not
        // reopened in that case.
        if (AccessChecker.of(activity).pass()) {
            val dialog = AlertDialog.Builder(activity).applyDefaults()
                .setPositiveButton(R.string.dialog_Ok, null)
                .setMessage(messageResId).create()
            // captureShot stopped the camera when the capture finished, so the dismiss handler
            // releases the capture lock, reopens the camera and restores the idle controls.
            dialog.setOnDismissListener {
                LiveMakeupCtrl.setCaptureLock(false)
                cameraRef.reopenCamera()
                showControls()
            }
            dialog.show()
        }
    }

    // Shows the busy session and disables the shot button while capturing
    private fun beginCapture() {
        if (AccessChecker.of(activity).pass()) {
            // The indicator returned by the support provider is cast to the PanelView alias; that
            // cast throws if the provider returns some other type.
            busySession = baseSupport.showBusyIndicator(0L, 0) as CustomBusySession
            busySession?.setTouchBlocking(true)
            // The back button is left out of touch blocking so the user can still leave while the
            // capture runs.
            busySession?.setExcludedViews(ViewCollection.of(activity, R.id.cameraBackButton))
            // A back press while the indicator is up closes the screen and stops the consultation.
            busySession?.setOnBackPressedListener(object : OnBackPressedListener {
                override fun onBackPressed(): Boolean {
                    this@AiRecommendCameraCtrl.finish(true)
                    return false
                }
            })
            shadowView.visibility = View.VISIBLE
            showTransferring()
            // The shot button stays dimmed and unclickable until showControls restores it.
            shotButton.isClickable = false
            shotButton.alpha = 0.5f
        }
    }

    // Restores the controls to their idle state
    private fun showControls() {
        // Used at start-up and by every cancel or dismiss path to return to the idle state that
        // beginCapture and hideShot changed.
        shadowView.visibility = View.GONE
        showSnapHint()
        backButton.visibility = View.VISIBLE
        shotButton.isClickable = true
        shotButton.alpha = 1.0f
        // Visibility is restored here because hideShot made the button invisible before the
        // upload.
        shotButton.visibility = View.VISIBLE
        bottomBackground.visibility = View.VISIBLE
    }

    // Hides the shot button
    private fun hideShot() {
        // INVISIBLE rather than GONE keeps the button's space in the layout, so the rest of the
        // panel does not move.
        shotButton.visibility = View.INVISIBLE
        bottomBackground.visibility = View.INVISIBLE
    }

    // This shows the transferring text with a fade in
    private fun showTransferring() {
        val animation = AnimationUtils.loadAnimation(activity, R.anim.bc_fade_in)
        // The animation starts before the view becomes visible, so the fade runs from the moment
        // it appears.
        transferringText.startAnimation(animation)
        transferringText.setVisibility(View.VISIBLE)
        snapHintText.setVisibility(View.GONE)
    }

    // This shows the snap hint text with a fade in
    private fun showSnapHint() {
        transferringText.setVisibility(View.GONE)
        val animation = AnimationUtils.loadAnimation(activity, R.anim.bc_fade_in)
        snapHintText.startAnimation(animation)
        snapHintText.setVisibility(View.VISIBLE)
    }

    // This sets the preview visibility
    private fun setPreviewVisible(visible: Boolean) {
        val alpha = if (visible) 1.0f else 0.0f
        // Hides the preview through alpha only; the GL view keeps its surface and keeps rendering.
        cameraGLSurfaceView.setAlpha(alpha)
    }

    // Rotates the shot button for the given display rotation
    fun rotateShotButton(rotation: Int) {
        var degree = 0.0f
        // The values are Surface rotation constants: 1 gives 90 degrees and 3 gives 270 degrees,
        // while 0, 2 and any other value leave the button at 0 degrees.
        when (rotation) {
            1 -> degree = 90.0f
            3 -> degree = 270.0f
        }

        val params = shotButton.layoutParams as ViewGroup.MarginLayoutParams
        // The margins are reset to zero on every call, whatever the rotation.
        params.setMargins(0, 0, 0, 0)
        shotButton.layoutParams = params
        // For example, rotateShotButton(3) turns the button to 270 degrees, and
        // rotateShotButton(2) turns it back to 0.
        shotButton.rotation = degree
    }

    // This finds the views for UI elements
    private fun findViews() {
        cameraArea = findView(R.id.CameraArea)
        shotButton = findView(R.id.aiRecommendShotButton)
        backButton = findView(R.id.cameraBackButton)
        shadowView = findView(R.id.aiRecommendShadowView)
        transferringText = findView(R.id.aiRecommendTransferingText)
        snapHintText = findView(R.id.aiRecommendSnapHintText)
        defaultWatermark = findView(R.id.consultation_watermark)
        brandWatermark = findView(R.id.consultation_watermark_with_brand)
        bottomBackground = findView(R.id.cameraPanel)
        // Must run after the two watermark views are bound, since it changes their visibility.
        updateWatermark()
        // Puts the controls into their idle state before the camera is ready, although
        // updateControls in onResume still disables the buttons.
        showControls()
    }

    // This sets up the listeners for the UI elements
    private fun setupListeners() {
        // Keeps the screen awake while the GL view is shown, and this class receives its surface
        // callbacks.
        cameraGLSurfaceView.setKeepScreenOn(true)
        cameraGLSurfaceView.getHolder().addCallback(this)

        // On a tap the busy UI is shown first, then the capture is requested. A failure (camera
        // closed, capture busy or not ready) closes the busy indicator and shows the timeout
        // dialog; a success opens the preview dialog.
        shotButton.setOnClickListener(throttle.wrap(
            View.OnClickListener {
                beginCapture()
                FutureHelper.addCallback(
                    requestLiveMakeup(),
                    object : AbstractFutureCallback<LiveMakeupCtrl.CaptureResult>() {
                        override fun onSuccess(result: LiveMakeupCtrl.CaptureResult?) {
                            handleResult(result)
                        }

                        override fun onFailure(t: Throwable) {
                            Log.e(TAG, "shotButton click", t)
                            busySession?.close()
                            showTimeoutDialog()
                        }

                        private fun handleResult(result: LiveMakeupCtrl.CaptureResult?) {
                            Log.d(TAG, "shotButton onSuccess result: $result")
                            // The future callback may run on another thread, so the dialog is
                            // built and shown on the UI thread.
                            UiThreadHelper.run(Runnable {
                                val dialog = AiRecommendPreviewDialog(activity)
                                // The preview shows the original capture, which exists because
                                // captureShot asked for the original to be kept.
                                dialog.setImage(result?.originalResultImage)
                                dialog.setListener(object : AiRecommendPreviewDialog.Listener {
                                    override fun onOkClicked() {
                                        Log.d(TAG, "AiRecommendPreviewDialog onOkClicked")
                                        // The busy indicator from beginCapture stays open through
                                        // the upload and is closed in uploadShot's doFinally.
                                        hideShot()
                                        uploadShot(result)
                                    }

                                    override fun onCancelClicked() {
                                        Log.d(TAG, "AiRecommendPreviewDialog onCancelClicked")
                                        // Cancelling undoes the capture: it closes the indicator,
                                        // releases the lock, reopens the camera and restores the
                                        // controls.
                                        busySession?.close()
                                        LiveMakeupCtrl.setCaptureLock(false)
                                        cameraRef.reopenCamera()
                                        showControls()
                                    }
                                })
                                dialog.show()
                            })
                        }
                    }
                )
            }
        ))
        backButton.setOnClickListener(throttle.wrap(
            View.OnClickListener {
                // Takes the global capture lock, so a back tap does nothing while a capture holds
                // the lock; the lock is not released here because the screen is closing.
                if (LiveMakeupCtrl.compareAndSetCaptureLock(false, true)) {
                    finish(true)
                }
            }))
        activity.getWindowManager().getDefaultDisplay().getRotation()
    }

    // Shows the capture timeout dialog; confirming it reopens the camera
    private fun showTimeoutDialog() {
        // Posted to the main thread and wrapped so the dialog is built only if the activity still
        // passes the access check when the runnable runs.
        mainHandler.post(AccessChecker.wrap(AccessChecker.of(activity), Runnable {
            AlertDialog.Builder(activity).applyDefaults()
                .setPositiveButton(R.string.dialog_Ok, DialogInterface.OnClickListener { _, _ ->
                    LiveMakeupCtrl.setCaptureLock(false)
                    cameraRef.reopenCamera()
                    showControls()
                })
                .setMessage(R.string.camera_take_picture_time_out)
                .show()
        }))
    }

    // This sets up the screen receiver
    private fun registerScreenReceiver() {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        filter.addAction(Intent.ACTION_CAMERA_BUTTON)
        screenReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Screen-off clears resumed so that an openCamera queued later does not open the
                // camera while the screen is off.
                if (intent.getAction() == Intent.ACTION_SCREEN_OFF) {
                    this@AiRecommendCameraCtrl.resumed.set(false)
                } else if (intent.getAction() == Intent.ACTION_SCREEN_ON) {
                    this@AiRecommendCameraCtrl.resumed.set(true)
                    // Screen-on sets both resumed and surfaceReady but does not open the camera
                    // itself; the next onResume or surfaceCreated does that.
                    this@AiRecommendCameraCtrl.surfaceReady.set(true)
                } else if (intent.getAction() == Intent.ACTION_CAMERA_BUTTON) {
                    // The camera button acts as a tap on the shot button when that button accepts
                    // taps.
                    if (shotButton.isClickable && shotButton.isEnabled) {
                        shotButton.performClick()
                    }
                }
                Log.e("isScreenOn", resumed.get().toString())
            }
        }
        // Registered with the activity and unregistered in onDestroy.
        activity.registerReceiver(screenReceiver, filter)
    }

    // This updates the watermark
    private fun updateWatermark() {
        // There are three outcomes: the watermark is disabled and both views are hidden; it is
        // enabled with a non-empty brand URI and only the brand image shows; or it is enabled
        // without a brand and only the default watermark shows.
        if (QuickLaunchPreferenceHelper.ConsultationPreference.isWatermarkEnabled()) {
            val brand = QuickLaunchPreferenceHelper.ConsultationPreference.getBrandWatermark()
            if (!TextUtils.isEmpty(brand)) {
                brandWatermark.setImageURI(Uri.parse(brand))
                brandWatermark.setVisibility(View.VISIBLE)
                defaultWatermark.setVisibility(View.GONE)
            } else {
                brandWatermark.setVisibility(View.GONE)
                defaultWatermark.setVisibility(View.VISIBLE)
            }
        } else {
            brandWatermark.setVisibility(View.GONE)
            defaultWatermark.setVisibility(View.GONE)
        }
    }

    // This updates the state of the controls
    private fun updateControls(capturing: Boolean) {
        // Only the shot and back buttons are changed; the other views keep their state.
        val toUpdate = ViewCollection.of(shotButton, backButton)
        // When not capturing, the buttons are made unclickable and disabled; when capturing they
        // are made clickable and enabled.
        toUpdate.setClickable(capturing)
        toUpdate.setEnabled(capturing)
    }

    // Closes and opens the camera again
    private fun reopenCameraNow() {
        // Must run on the camera executor because it stops and opens the camera synchronously.
        ThreadAssert.assertNotMainThread()
        Log.e(TAG, "reopenCamera")
        // The buttons are disabled on the UI thread while the camera restarts; openCamera's
        // main-thread setup enables them again.
        activity.runOnUiThread(Runnable { updateControls(false) })

        // The camera must be fully released before openCamera, which does nothing while camera is
        // non-null.
        stopCamera()
        val ctrl = getCameraSetup().liveMakeupCtrl
        ctrl?.stopCapture()

        // If any of the resumed, foreground or surfaceReady flags is false, this returns without
        // opening, and the camera stays closed until a later lifecycle event.
        openCamera()
    }

    // This opens the camera
    @Synchronized
    private fun openCamera() {
        // @Synchronized, shared with stopCamera, keeps an open and a stop on the same controller
        // from running at the same time.
        ThreadAssert.assertNotMainThread()
        if (!cameraOpenAllowed) {
            return
        }
        // All three flags must be set. For example, after onPause clears foreground, a queued open
        // ends without touching the hardware.
        val shouldOpen = surfaceReady.get() && resumed.get() && foreground.get()
        if (camera == null && shouldOpen) {

            try {
                // Resolves cameraId through CameraUtility before the open; applyDisplayOrientation
                // and buildPreviewFrame later read the same id.
                setCameraId(1)
                try {
                    camera = Camera.open(cameraId)
                } catch (e: Exception) {
                    if (camera != null) {
                        try {
                            camera?.release()
                        } catch (releaseEx: Exception) {
                            // ignore err
                        }

                    }
                    camera = null

                    // If Camera.open throws, a permission warning toast is shown and the screen
                    // closes with the consultation stopped.
                    if (PackageUtils.isPackageInstalled(Globals.getInstance(), "com.huawei.pmplus")) {
                        ToastUtils.show(R.string.camera_permission_warning_message)
                    } else if (PackageUtils.isPackageInstalled(Globals.getInstance(), "com.lbe.security.miui")) {
                        ToastUtils.show(R.string.camera_permission_warning_message)
                    } else if ("Xiaomi".equals(Build.MANUFACTURER, ignoreCase = true) || "HUAWEI".equals(
                            Build.MANUFACTURER,
                            ignoreCase = true
                        )
                    ) {
                        ToastUtils.show(R.string.camera_permission_warning_message)
                    } else {
                        ToastUtils.show(R.string.camera_permission_warning_message)
                    }
                    finish(true)
                    return
                }

                // A freshly opened camera accepts a new capture request again.
                recommendPending = false

                // configurePreviewSize applies its own parameters first; the parameters fetched
                // next already contain the chosen preview size and format.
                configurePreviewSize()
                val cameraParameters = camera?.getParameters()
                applyDisplayOrientation()
                camera?.setParameters(cameraParameters)

                // The preview callback and the later layout use the benchmark size rather than the
                // size the camera reports.
                val width = benchmarkResult.size.width
                val height = benchmarkResult.size.height
                camera?.setPreviewCallback(PreviewCallback(width, height))

                // The camera is attached before rendering starts, so the render thread has a
                // camera source before frames arrive.
                getCameraSetup().liveMakeupCtrl.attachCamera(camera, cameraId)
                startPreviewRender()
                // Posts the view layout and the preview start to the main thread; this method
                // returns before the preview is running.
                setupCameraParameters(width, height)
            } catch (e: Exception) {
                if (camera != null) {
                    camera?.release()
                    camera = null
                }
                // Close when no camera is available
                activity.runOnUiThread(Runnable {
                    ToastUtils.Builder().withDefaults()
                        .setText(ColorResolver.getString(R.string.launcherNoCameraAvailable)).show()
                    finish(true)
                })
            }

            return
        }
        // Reached when a camera is already open or when the flags prevented opening; only the
        // first case re-enables the controls.
        if (camera != null) {
            activity.runOnUiThread(Runnable { updateControls(true) })
        }
    }

    // This stops the preview and releases the camera
    @Synchronized
    fun stopCamera() {
        // Calling this again with no camera open does nothing, so the onPause and surfaceDestroyed
        // paths can both call it.
        if (camera == null) {
            return
        }

        Log.e(TAG, "stopCamera")
        // Rendering stops before the preview does, and the camera is detached from the makeup
        // control before it is released.
        cameraGLSurfaceView.setRenderFrameRateListener(null)

        makeupKernel.liveMakeupCtrl.stopRendering()
        try {
            // Each hardware call is guarded separately, so release still runs when stopPreview
            // throws.
            camera?.stopPreview()
        } catch (e: Exception) {
            Log.e(TAG, "stopCamera", e)
        }

        getCameraSetup().liveMakeupCtrl.detachCamera()
        try {
            camera?.release()
        } catch (e: Exception) {
            Log.e(TAG, "stopCamera", e)
        }

        camera = null
    }

    // Picks the preview size from the benchmark and applies it to the camera
    private fun configurePreviewSize(): Camera.Size {
        // Reads the parameters the camera supports; params is null only when no camera is open.
        val params = camera?.getParameters()
        val previewSizes = params?.getSupportedPreviewSizes()

        var ratio = AspectRatio.RATIO_16_TO_9
        val deviceModel = QuickLaunchPreferenceHelper.GpuBenchmarkPreference.getDeviceModelSize()
        var hasPreset = false
        // A stored device model size with both sides positive selects a preset ratio. For example,
        // 1920x1080 matches 16:9, while 1440x1080 falls back to 4:3; a 0x0 size uses the search
        // that takes no ratio.
        if (deviceModel.width > 0 && deviceModel.height > 0) {
            ratio = if (AspectRatio.RATIO_16_TO_9.matches(deviceModel.width, deviceModel.height)) AspectRatio.RATIO_16_TO_9 else AspectRatio.RATIO_4_TO_3
            hasPreset = true
        }

        val fps = QuickLaunchPreferenceHelper.GpuBenchmarkPreference.getFps()
        val benchmarkSize = QuickLaunchPreferenceHelper.GpuBenchmarkPreference.getBenchmarkSize()
        // The benchmark area is width times height. For example, a stored 1280x720 gives 921600,
        // which is compared with the supported sizes together with the fps and a threshold of 15.
        val benchmarkArea = (benchmarkSize.width * benchmarkSize.height).toFloat()

        benchmarkResult = if (hasPreset) LiveMakeupBenchmark.getOptimalPreviewSize(ratio, previewSizes, fps, benchmarkArea, getBenchmarkThreshold()) else LiveMakeupBenchmark.getOptimalPreviewSize(previewSizes, fps, benchmarkArea, getBenchmarkThreshold())

        // Wraps the chosen width and height in a Camera.Size so it can be passed to the filter,
        // the parameters and the makeup control.
        val preferred = camera!!.Size(benchmarkResult.size.width, benchmarkResult.size.height)

        if (params != null) {
            makeupKernel.liveMakeupCtrl.filter.setFrameSize(preferred.width, preferred.height)

            params.setPreviewSize(preferred.width, preferred.height)
            params.setPreviewFormat(ImageFormat.NV21)

            // The picture size is set only when a supported picture size matches the preview
            // exactly; otherwise the camera keeps its own default.
            for (size in params.getSupportedPictureSizes()) {
                if (size.width == preferred.width && size.height == preferred.height) {
                    params.setPictureSize(preferred.width, preferred.height)
                }
            }

            val focusModes = params.getSupportedFocusModes()
            // Auto focus is preferred over continuous picture focus; if neither is supported the
            // focus mode is left unchanged.
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO)
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
            }

            camera?.setParameters(params)
        }

        getCameraSetup().liveMakeupCtrl.setPreviewSize(preferred)
        // A 640x480 result always counts as low resolution; any other size counts as low only when
        // its benchmark score is negative.
        if (benchmarkResult.size.width == 640 && benchmarkResult.size.height == 480) {
            lowResPreview = true
        } else {
            lowResPreview = benchmarkResult.score < 0
        }
        return preferred
    }

    // This applies the display orientation
    private fun applyDisplayOrientation() {
        // Combines the display rotation with the orientation of the selected camera, so cameraId
        // must already be set.
        val orientation = CameraUtility.getDisplayOrientation(display.rotation, cameraId)
        camera?.setDisplayOrientation(orientation)
    }

    // This starts the preview render
    private fun startPreviewRender() {
        // startRendering must run on the kernel's render thread rather than on the camera executor
        // that calls this method.
        makeupKernel.runOnRenderThread(Runnable { this@AiRecommendCameraCtrl.getCameraSetup().liveMakeupCtrl.startRendering() })
    }

    // Lays out the camera area and starts the preview on the main thread
    private fun setupCameraParameters(width: Int, height: Int) {
        // Called from the camera executor, so the view work is posted to the main thread. The
        // first-frame subscription is made before startPreview so that the non-replaying ticks
        // subject cannot emit before anyone listens.
        mainHandler.post(Runnable {
            try {
                layoutCameraAreaNow(width, height)
                // Buttons become usable as soon as the layout is set, before the first frame is
                // shown.
                updateControls(true)
                waitForFirstFrame()
                resetPreviewVisibility()
                cameraRef.startPreview()
            } catch (e: Exception) {
                Log.e(TAG, "setupCameraParameters error: ", e)
            }
        })
    }

    // Toggles the preview alpha on and off again
    private fun resetPreviewVisibility() {
        setPreviewVisible(true)
        setPreviewVisible(false)
    }

    // Shows the preview once a frame was rendered and the view was laid out or timed out
    private fun waitForFirstFrame() {
        // combineLatest needs at least one rendered frame and one timeout-or-layout emission;
        // take(1) then completes it. For example, layout at 200 ms and the first frame at 800 ms
        // show the preview at 800 ms; without any frame, nothing is shown.
        subscription = Observable.combineLatest(
            ticks,
            timeoutObservable(),
            BiFunction<Long, Any, Any> { _, _ -> Any() })
            .take(1L)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete(Action {
                setPreviewVisible(true)
                // Closing the session slot releases any busy indicator held in it once the preview
                // is visible.
                getSession().close()
            })
            .subscribe(Functions.emptyConsumer(), Functions.emptyConsumer())
    }

    // Emits after five seconds or after the camera view was laid out
    private fun timeoutObservable(): ObservableSource<Any> {
        val timer = Observable.timer(5L, TimeUnit.SECONDS) as ObservableSource<Any>
        val triggers = arrayOf<ObservableSource<Any>>(timer, cameraLaidOut as ObservableSource<Any>)
        // ambArray follows whichever source emits first and drops the other. The layout event
        // comes from a listener that fires after the post that subscribes here, so it is not
        // missed.
        val result = Observable.ambArray(triggers)
        return result as ObservableSource<Any>
    }

    // Fits the camera area into its parent for the given preview size
    private fun layoutCameraAreaNow(width: Int, height: Int) {
        val parent = cameraArea.getParent() as ViewGroup
        val viewWidth = parent.getWidth()
        // Stored in the volatile field; in this method it also serves as the real height passed
        // for padding.
        viewHeight = parent.getHeight()
        val realHeight = viewHeight

        val shortSide = if (width > height) height else width
        val longSide = if (width > height) width else height
        // Integer math scales the long side to the parent width. For example, a 1280x720 preview
        // in a 1080-wide parent gives 1280*1080/720 = 1920.
        val scaledHeight = longSide * viewWidth / shortSide

        val rect = BaseCameraCtrl.getPadding(shortSide, longSide, viewWidth, realHeight, scaledHeight, scaledHeight)
        applyPadding(cameraArea, rect)

        // The listener removes itself on its first call, so each layout pass emits cameraLaidOut
        // only once.
        cameraGLSurfaceView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                v.removeOnLayoutChangeListener(this)
                this@AiRecommendCameraCtrl.cameraLaidOut.onNext(this)
            }
        })

        // Requests a layout so the listener fires even when the padding did not change the size.
        cameraGLSurfaceView.requestLayout()
    }

    // Clears the padding of the view
    private fun applyPadding(view: View, rect: Rect) {
        view.setPadding(0, 0, 0, 0)
    }

    // This sets the camera id
    fun setCameraId(id: Int) {
        // Stores whatever id CameraUtility returns for the requested value; the later open and
        // CameraInfo lookups use this id.
        cameraId = CameraUtility.findCameraId(id)
    }

    /**
     * A new instance is installed on every openCamera, sized from the benchmark result; its state
     * starts fresh with each open.
     */
    private inner class PreviewCallback internal constructor(
        val previewWidth: Int,
        val previewHeight: Int
    ) : Camera.PreviewCallback {
        /**
         * True only for the first delivered buffer; the finally block clears it even when that
         * frame returns early.
         */
        private var isFirstFrame: Boolean = true
        private var canRelayout: Boolean = true
        private val screenRatio: Float = screenRatio()
        private val ratio: Float = previewWidth.toFloat() / previewHeight
        private val previewRatio: Float = ratio
        private val previewRatioRange: Range<Float> = Range.open(previewRatio - 0.1f, previewRatio + 0.1f)
        private var frameWidth: Int = previewWidth
        private var frameHeight: Int = previewHeight

        /**
         * Returns height over width of the display, for example 2340/1080, about 2.17.
         */
        private fun screenRatio(): Float {
            val point = Point()
            display.getSize(point)
            return point.y.toFloat() / point.x
        }

        override fun onPreviewFrame(bs: ByteArray?, camera: Camera?) {
            val startTime = System.currentTimeMillis()
            // A null buffer returns before the try block, so isFirstFrame stays true for the next
            // non-null frame.
            val data: ByteArray = bs ?: return
            try {
                // The render's output size decides how the NV21 buffer is cropped in
                // buildPreviewFrame.
                val render = cameraGLSurfaceView.gpuImage.render
                val outputWidth = render.getOutputWidth()
                val outputHeight = render.getOutputHeight()
                if (!isPreviewSizeAllowed(previewRatioRange, outputHeight, outputWidth)) {
                    retryPreview()
                    return
                } else {
                    // Accepting a frame arms retryPreview again, so a later mismatch may trigger
                    // one more relayout.
                    canRelayout = true
                    val frame = buildFrame(data, camera, outputWidth, outputHeight)
                    frame.frameListener = object : GPUImageRender.FrameListener<GPUImageRender.Frame> {
                        override fun onFrameRendered(renderedFrame: GPUImageRender.Frame) {
                            val elapsed = System.currentTimeMillis() - startTime
                            // Each rendered frame feeds ticks, which waitForFirstFrame uses to
                            // detect that the first frame was drawn.
                            this@AiRecommendCameraCtrl.ticks.onNext(elapsed)
                        }

                        override fun onFrameSkipped(renderedFrame: GPUImageRender.Frame) {}
                    }
                    makeupKernel.liveMakeupCtrl.processFrame(frame)
                }
            } finally {
                // Runs even if processing throws, so a failed first frame is not marked as first
                // again.
                isFirstFrame = false
            }
        }

        // Lays out the camera area again, once until a frame is accepted
        private fun retryPreview() {
            // Only one relayout is posted until a frame is accepted again, so repeated mismatching
            // frames do not flood the main thread.
            if (canRelayout) {
                canRelayout = false
                mainHandler.post(Runnable { layoutCameraAreaNow(previewWidth, previewHeight) })
            }
        }

        private fun buildFrame(bs: ByteArray, camera: Camera?, outputWidth: Int, outputHeight: Int): LiveMakeupCtrl.PreviewFrame {
            val frame = buildPreviewFrame(bs, previewWidth, previewHeight, outputWidth, outputHeight)
            // frameWidth and frameHeight start at the preview size, so uncropped frames change
            // nothing; the first crop to a new size updates both the makeup control's preview size
            // and the filter's frame size.
            if (frame.width != frameWidth || frame.height != frameHeight) {
                frameWidth = frame.width
                frameHeight = frame.height
                camera?.let {
                    makeupKernel.liveMakeupCtrl.setPreviewSize(it.Size(frameWidth, frameHeight))
                }

                makeupKernel.liveMakeupCtrl.filter.setFrameSize(frameWidth, frameHeight)
            }
            return frame
        }

        // Crops the NV21 buffer to the aspect ratio of the rendered output
        private fun buildPreviewFrame(data: ByteArray, width: Int, height: Int, outputWidth: Int, outputHeight: Int): LiveMakeupCtrl.PreviewFrame {
            // By default the frame carries the whole buffer at the preview size; this is returned
            // unchanged if the camera info lookup fails.
            val frame = LiveMakeupCtrl.PreviewFrame()
            frame.data = data
            frame.width = width
            frame.height = height
            frame.isFirstFrame = isFirstFrame
            val cameraInfo: Camera.CameraInfo
            try {
                cameraInfo = CameraUtility.getCameraInfo(getCameraId())
            } catch (e: Exception) {
                Log.e(TAG, "onApplyOnPreview", e)
                return frame
            }

            val orientation = toDegrees(display.rotation)
            // For example, a camera orientation of 270 with the display at rotation 1 (90 degrees)
            // gives (360 - 360 % 360) % 360 = 0, so no swap; with the display at 0 it gives 90,
            // and the output width and height are swapped.
            val degrees = (360 - (cameraInfo.orientation + orientation) % 360) % 360
            val rotation = toRotation(degrees)
            val frameOutWidth: Int
            val frameOutHeight: Int
            // With a 90 or 270 degree rotation the frame's axes are turned against the output, so
            // a 1080x1920 output becomes a 1920x1080 target for comparing ratios.
            if (rotation != Rotation.ROTATION_270 && rotation != Rotation.ROTATION_90) {
                frameOutWidth = outputWidth
                frameOutHeight = outputHeight
            } else {
                frameOutWidth = outputHeight
                frameOutHeight = outputWidth
            }

            // Float division compares height-to-width ratios. For example, a 1280x720 preview
            // (0.5625) against a 1920x1080 target (0.5625) needs no crop, while a 2160x1080 target
            // (0.5) does.
            val previewAspect = height.toFloat() / width
            val frameAspect = frameOutHeight.toFloat() / frameOutWidth
            if (previewAspect != frameAspect) {
                val cropRect = BaseCameraCtrl.getCroppingRect(width, height, previewAspect, frameAspect)
                // The crop writes into the same array, so frame.data still points at the camera
                // buffer but only the cropped width and height are valid.
                CameraUtility.cropNv21(data, width, height, cropRect)
                frame.data = data
                frame.width = cropRect.width()
                frame.height = cropRect.height()
            }
            return frame
        }

        /**
         * Any value other than 90, 180 or 270, including 0, maps to NORMAL.
         */
        private fun toRotation(degrees: Int): Rotation {
            return when (degrees) {
                90 -> Rotation.ROTATION_90
                180 -> Rotation.ROTATION_180
                270 -> Rotation.ROTATION_270
                else -> Rotation.NORMAL
            }
        }

        /**
         * The inputs are Surface rotation constants 0 to 3; any other value counts as 0 degrees.
         */
        private fun toDegrees(rotation: Int): Int {
            return when (rotation) {
                1 -> 90
                2 -> 180
                3 -> 270
                else -> 0
            }
        }
    }

    // Periodically keeps the consultation session alive
    private inner class SessionTimer constructor(private var active: Boolean = true) {
        /**
         * While true, scheduleRefresh does nothing; stop sets it and only setStopped(false) clears
         * it.
         */
        private var stopped: Boolean = false
        /**
         * One minute, that is 60000 ms between keep-alive requests.
         */
        private val intervalMs: Long = TimeUnit.MINUTES.toMillis(1L)
        private var pendingTask: Runnable = Runnables.doNothing()

        fun scheduleRefresh(delayMs: Long) {
            if (stopped) return
            // Removes the pending task before posting the next one, so there is at most one
            // keep-alive queued at a time.
            cancel()

            // The task sends a keep-alive and then schedules itself again, giving one request per
            // minute until cancel or stop.
            pendingTask = Runnable {
                if (active) {
                    keepSessionAlive()
                    scheduleRefresh(intervalMs)
                }
            }
            Globals.postDelayed(pendingTask, delayMs)
        }

        fun cancel() {
            // Removes only the most recently posted task, which is the only one pending because
            // scheduleRefresh cancels before posting.
            Globals.removeCallbacks(pendingTask)
        }

        fun setStopped(stopped: Boolean) {
            // uploadShot calls this with false after the upload, then scheduleRefresh to restart
            // the requests.
            this.stopped = stopped
        }

        fun stop() {
            // Cancels first and then blocks scheduling; a later scheduleRefresh returns at once
            // until setStopped(false).
            cancel()
            stopped = true
        }
    }

    /**
     * finish calls this for both results, stopped or not; the host decides what closing means.
     */
    interface CloseListener {
        fun onClose()
    }

    /**
     * Gson serializes the private fields by name, so renaming photoURL, products or misc changes
     * the JSON that the calling activity receives.
     */
    @KeepForJson
    class ProductsInfo constructor(
        private val photoURL: List<String> = emptyList(),
        private val products: List<NetworkResponse.Product> = emptyList(),
        private val misc: NetworkResponse.Misc = NetworkResponse.Misc()
    ) {
        fun toJson(): String {
            return GSON.toJson(this)
        }
    }

    /**
     * This is the object sendResult serializes; its JSON holds productsInfo and sessionId, and
     * sessionId defaults to an empty string.
     */
    @KeepForJson
    class RecommendResult(val productsInfo: ProductsInfo = ProductsInfo(), private val sessionId: String = "") {

        fun toJson(): String {
            return GSON.toJson(this)
        }
    }

    fun onBadPreviewResult() {
    }

    /**
     * Returns the slot that waitForFirstFrame and onDestroy close.
     */
    fun getSession() = sessionHolder
    fun getCameraId() = cameraId
    /**
     * Returns the makeup kernel; the makeup control is reached through it across the class.
     */
    fun getCameraSetup() = makeupKernel

    private inner class MessageCallback : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            return false
        }
    }

    /**
     * True only when both permissions from requiredPermissions are granted.
     */
    fun hasPermissions() =
        PermissionHelper.hasPermissions(activity, requiredPermissions())

    fun finish(stopConsultation: Boolean) {
        // Back presses and failures pass true and stop the consultation timer; sendResult passes
        // false and keeps it running.
        if (stopConsultation)
            ConsultationModeUnit.SessionTimer.stop()

        cameraCtrlListener.onClose()
    }

    // Applies the stored benchmark or loads the preset one
    fun runGpuBenchmark() {
        // Without permissions no benchmark data is stored, and configurePreviewSize then works
        // from whatever preferences already exist.
        if (hasPermissions()) {
            // A device that has already benchmarked only refreshes presets; otherwise the bundled
            // preset provides the size and fps for a quick per-camera benchmark.
            if (QuickLaunchPreferenceHelper.GpuBenchmarkPreference.hadRunGpuBenchmark()) {
                CameraPresetUpdater.update()
            } else {
                val preset = BenchmarkPresets.load()
                if (preset != null) {
                    QuickLaunchPreferenceHelper.GpuBenchmarkPreference.setPresetVersion(preset.version)
                    val config = preset.config
                    val size = Dimension(config.res_width, config.res_height)
                    // The preset area is width times height. For example, 1280x720 gives 921600,
                    // which both camera benchmarks use.
                    val cameraSize = (size.width * size.height).toFloat()
                    val frontResult = CameraUtility.benchmark(1, config.fps, cameraSize)
                    val backResult = CameraUtility.benchmark(0, config.fps, cameraSize)
                    // saveBenchmarkResult also calls CameraPresetUpdater.update, so both branches
                    // end with a preset update.
                    saveBenchmarkResult(
                        GpuBenchmarkActivity.BenchmarkConfig.Builder()
                            .setDeviceSize(size)
                            .setCpuFps(config.cpu_fps)
                            .setFps(config.fps)
                            .setFrontCameraLevel(CameraUtility.level(frontResult))
                            .setBackCameraLevel(CameraUtility.level(backResult))
                            .build()
                    )
                    // This size is the one configurePreviewSize later reads to compute the
                    // benchmark area.
                    QuickLaunchPreferenceHelper.GpuBenchmarkPreference.setBenchmarkSize(size)
                    // Marks the benchmark as done, so the next run takes the first branch; when no
                    // preset loads, nothing is marked and the preset is tried again next time.
                    QuickLaunchPreferenceHelper.GpuBenchmarkPreference.markDone()
                }
            }
        }
    }

    /**
     * Reported when the capture lock is held or a recommendation is pending; the shot button's
     * failure path then shows the timeout dialog.
     */
    private class CameraBusyException : RuntimeException("Camera is busy.")

    /**
     * Fails at once when no camera is open. Otherwise it takes the global capture lock, marks a
     * recommendation pending, disables the buttons and runs captureShot on the capture executor,
     * and the returned future follows that result.
     */
    private fun requestLiveMakeup(): ListenableFuture<LiveMakeupCtrl.CaptureResult> {
        this.camera ?: return Futures.immediateFailedFuture(
            IllegalStateException(
                "Camera is closed."
            )
        )
        if (!LiveMakeupCtrl.compareAndSetCaptureLock(false, true) || recommendPending) {
            return Futures.immediateFailedFuture(CameraBusyException())
        } else {
            recommendPending = true
            val future = SettableFuture.create<LiveMakeupCtrl.CaptureResult>()
            updateControls(false)
            MakeupCamKernel.CAPTURE_EXECUTOR.execute {
                future.setFuture(
                    this.captureShot()
                )
            }
            return future
        }
    }

    private fun captureShot(): ListenableFuture<LiveMakeupCtrl.CaptureResult> {
        // A camera whose output size is not yet positive cannot capture; the buttons are enabled
        // again on the main thread and a cancelled future is returned.
        if (!this.cameraReady) {
            this.mainHandler.post(Runnable { updateControls(true) })
            return Futures.immediateCancelledFuture()
        } else {
            val future = SettableFuture.create<LiveMakeupCtrl.CaptureResult>()
            // Keeping the original makes originalResultImage available to the preview dialog and
            // to the face crop.
            val captureOptions = CaptureOptions.Builder().setKeepOriginal(true).build()
            getCameraSetup().liveMakeupCtrl.capture(object : LiveMakeupCtrl.CaptureCallback {
                override fun onCaptured(captureResult: LiveMakeupCtrl.CaptureResult) {
                    future.set(captureResult)
                }

                override fun onCaptureDone() {
                    // The camera is stopped once a capture finishes, which is why every later path
                    // (cancel, dialog dismiss, timeout) calls reopenCamera.
                    this@AiRecommendCameraCtrl.cameraRef.stopCamera()
                }
            }, captureOptions)
            return future
        }
    }

    // Runs camera work on the camera executor without holding the controller strongly
    private class CameraCtrlRef constructor(cameraCtrl: AiRecommendCameraCtrl) {
        /**
         * All tasks run on the shared camera executor, which keeps them in order; for example, a
         * stop queued by onPause runs before an open queued afterwards.
         */
        private val executor: Executor = MakeupCamKernel.CAMERA_EXECUTOR
        private var cameraCtrlRef: Reference<AiRecommendCameraCtrl> = WeakReference(cameraCtrl)

        fun startPreview() {
            this.executor.execute {
                val ctrl = cameraCtrlRef.get()
                // Skips the start when the controller was collected or the camera has already been
                // released.
                if (ctrl != null && ctrl.camera != null) {
                    try {
                        ctrl.camera?.startPreview()
                        // Sets the makeup control's preview state once the hardware preview has
                        // started.
                        ctrl.makeupKernel.liveMakeupCtrl.setPreviewState(1)
                    } catch (e: Exception) {
                        // If starting the preview fails the camera is detached, released and
                        // cleared, and the screen closes.
                        Log.e(TAG, "startPreview", e)
                        // Undoes the open in the same order as stopCamera: stop rendering, detach,
                        // then release.
                        ctrl.makeupKernel.liveMakeupCtrl.stopRendering()
                        ctrl.getCameraSetup().liveMakeupCtrl.detachCamera()
                        try {
                            ctrl.camera?.release()
                        } catch (exceptionRelease: Exception) {
                            // ignore err
                        }

                        ctrl.camera = null
                        ctrl.activity.runOnUiThread(Runnable {
                            ToastUtils.Builder().withDefaults()
                                .setText(ColorResolver.getString(R.string.launcherNoCameraAvailable)).show()
                            ctrl.finish(true)
                        })
                    }
                }
            }
        }

        fun openCamera() {
            val ctrl = cameraCtrlRef.get() ?: return

            // Disables the buttons on the calling thread before the open is queued; openCamera
            // enables them again once the camera is ready.
            ctrl.updateControls(false)
            executor.execute { ctrl.openCamera() }
        }

        fun reopenCamera() {
            val ctrl = cameraCtrlRef.get() ?: return
            // Returns early when the controller has been collected, so a dialog dismissed after
            // teardown does nothing.
            executor.execute { ctrl.reopenCameraNow() }
        }

        fun stopCamera() {
            val ctrl = cameraCtrlRef.get() ?: return
            executor.execute { ctrl.stopCamera() }
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        Log.d(TAG, "surfaceCreated")
        // A surface created before onResume does not set surfaceReady; onResume then toggles the
        // view's visibility so this callback runs again with the flags set.
        if (resumed.get() && foreground.get()) {
            surfaceReady.set(true)
            cameraRef.openCamera()
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        Log.d(TAG, "surfaceChanged")
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        Log.d(TAG, "surfaceDestroyed")
        // Cleared before the stop is queued so that an open already waiting on the executor sees
        // the surface as gone.
        surfaceReady.set(false)
        cameraRef.stopCamera()
        setPreviewVisible(false)
    }

    fun <V : View> findView(viewId: Int): V {
        // The cast to V is unchecked, so a view of the wrong type fails with ClassCastException
        // where the result is assigned.
        return this.rootView.findViewById<View>(viewId) as V
    }

    // Fires a request that keeps the server session alive
    private fun keepSessionAlive() {
        // Errors are ignored, so a failed keep-alive changes nothing here and the timer still
        // schedules the next request.
        baseSupport.addDisposable(
            Factory.KeepSessionAlive().request()
                .subscribeOn(Schedulers.io())
                .subscribe(Functions.emptyConsumer(), RxHelper.IGNORE_ERROR)
        )
    }

    /**
     * A fixed threshold that configurePreviewSize passes to both preview-size searches.
     */
    private fun getBenchmarkThreshold(): Float {
        return 15.0f
    }

    private fun isPreviewSizeAllowed(range: Range<Float>, height: Int, width: Int): Boolean {
        return true
    }

    companion object {
        private const val TAG = "AiRecommendCameraCtrl"
        private val GSON: Gson = GsonBuilder().create()

        // Crops the detected face from the capture, or throws when there is none
        private fun preprocessCapture(captureResult: LiveMakeupCtrl.CaptureResult?): Bitmap {
            // A null or unsuccessful capture, or an empty face rectangle, ends the upload chain
            // with PreProcessedImageException.
            return cropFace(captureResult) ?: throw PreProcessedImageException("No face detected")
        }

        // Writes the bitmap to a temporary JPEG file for uploading
        private fun saveTempImage(bitmap: Bitmap): File {
            // The file goes into the app cache directory at JPEG quality 100; the upload chain
            // deletes it when it finishes.
            val file = File.createTempFile("ai_recommend", ".jpg", Globals.getInstance().cacheDir)
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
            return file
        }

        private fun cropFace(result: LiveMakeupCtrl.CaptureResult?): Bitmap? {
            // Only the first detected face is used; an absent face rectangle becomes an empty
            // Rect, which the next overload rejects.
            if (result != null && result.success) {
                val faceData = result.faceDataList[0]
                val image = result.originalResultImage
                return cropFace(image, faceData.faceRect.or(Rect()))
            }
            return null
        }

        private fun cropFace(bitmap: Bitmap, rect: Rect?): Bitmap? {
            if (rect != null && !rect.isEmpty) {
                // The face box is enlarged and then drawn, scaled, into a new bitmap whose longer
                // side is 512, using bilinear filtering.
                val source = expandRect(bitmap.width, bitmap.height, rect)
                val target = fitRect(source)
                val bmp = Bitmap.createBitmap(target.width(), target.height(), bitmap.config)
                Canvas(bmp).drawBitmap(bitmap, source, target, Paint(Paint.FILTER_BITMAP_FLAG))
                return recompress(bmp)
            }
            return null
        }

        // Scales the rectangle so that its longer side is 512 pixels
        private fun fitRect(rect: Rect): Rect {
            val width = rect.width()
            val height = rect.height()
            var targetHeight = 512
            val targetWidth: Int
            // Rounding goes up. For example, a 400x300 source gives 512x384, a 300x600 source
            // gives 256x512, and a square source falls into the else branch and gives 512x512.
            if (width > height) {
                targetHeight = ceil(512.toDouble() / width * height).toInt()
                targetWidth = 512
            } else {
                targetWidth = ceil(512.toDouble() / height * width).toInt()
            }
            return Rect(0, 0, targetWidth, targetHeight)
        }

        // Grows the face rectangle by 15% within the image bounds
        private fun expandRect(imageWidth: Int, imageHeight: Int, rect: Rect): Rect {
            val width = rect.width()
            val height = rect.height()
            // The box grows by 15 percent and the growth is split evenly between both sides. For
            // example, a 200-wide box in a 1000-wide image grows to 230, so dx is 15 and the box
            // spans 85 to 315.
            val expandedWidth = (width * 0.15f).toInt() + width
            val expandedHeight = (height * 0.15f).toInt() + height
            // The growth is capped by the image size. For example, a 200-wide box in a 210-wide
            // image can grow only to 210, giving dx 5; the edges are then clamped to the range 0
            // to the image width or height.
            val dx = ((if (expandedWidth > imageWidth) imageWidth else expandedWidth) - width) * 0.5f
            val dy = ((if (expandedHeight > imageHeight) imageHeight else expandedHeight) - height) * 0.5f
            val left = (rect.left - dx).toInt().let { if (it < 0) 0 else it }
            val right = (rect.right + dx).toInt().let { if (it <= imageWidth) it else imageWidth }
            val top = (rect.top - dy).toInt().let { if (it < 0) 0 else it }
            val bottom = (rect.bottom + dy).toInt().let { if (it <= imageHeight) it else imageHeight }
            return Rect(left, top, right, bottom)
        }

        // Re-encodes the bitmap as JPEG and recycles the original
        private fun recompress(bitmap: Bitmap): Bitmap {
            val stream = ByteArrayOutputStream()
            // Quality 85 JPEG, decoded back into a new bitmap; the input is recycled here, so
            // callers must use only the returned bitmap.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream)
            bitmap.recycle()
            val bytes = stream.toByteArray()
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }

        fun saveBenchmarkResult(result: GpuBenchmarkActivity.BenchmarkConfig) {
            // Stores the size and fps, then the per-camera levels, then refreshes presets, so the
            // update sees the new values.
            QuickLaunchPreferenceHelper.GpuBenchmarkPreference.saveBenchmark(
                result.deviceSize,
                result.cpuFps,
                result.fps
            )
            QuickLaunchPreferenceHelper.GpuBenchmarkPreference.setFrontCameraLevel(result.frontCameraLevel)
            QuickLaunchPreferenceHelper.GpuBenchmarkPreference.setBackCameraLevel(result.backCameraLevel)
            CameraPresetUpdater.update()
        }

        /**
         * Returns the camera and external storage permissions that hasPermissions checks.
         */
        fun requiredPermissions(): Collection<String> {
            val permissions = ArrayList<String>()
            permissions.add(Manifest.permission.CAMERA)
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            return permissions
        }

        // Scales the capture down so that its longer side is at most 1024 pixels
        private fun scaleDown(result: LiveMakeupCtrl.CaptureResult): Bitmap {
            val src = result.originalResultImage
            val srcWidth = src.width
            var height = 1024
            if (srcWidth <= 1024 && src.height <= 1024) {
                return Bitmap.createBitmap(src)
            }
            val width: Int
            if (src.width >= src.height) {
                height = (1024 * (src.height.toFloat() / src.width)).roundToInt()
                width = 1024
            } else {
                width = (1024 * (src.width.toFloat() / src.height)).roundToInt()
            }
            return Bitmap.createScaledBitmap(src, width, height, true)
        }
    }

    private fun sendNoFaceEvent() {
        // Sends fixed analytics values, with an empty analyzing_time, whenever no face could be
        // cropped from the capture.
        val params = mapOf(
            Pair("event_name", "YMK_AI_Transfer_Result"),
            Pair("operation", "analyze_failed"),
            Pair("analyzing_time", ""),
            Pair("fail_reason", "no_face"),
            Pair("upload_option", "take_photo"),
            Pair("ver", "1")
        )

        EventReporter.Event(params).send()
    }

    private fun hasProducts(response: NetworkResponse?): Boolean {
        // False for a null response and for an empty or missing product list.
        return response != null && !CollectionUtils.isCollectionEmpty(response.products)
    }

    private fun isInvalidFaceError(response: NetworkResponse?): Boolean {
        Log.d(TAG, "isInvalidFaceError response status: ${response?.status}")
        // Only the INVALIDFACE status chooses the face message; every other status gets the
        // no-products message.
        return response != null && response.status == YMKNetworkAPI.ResponseStatus.INVALIDFACE
    }

    private fun sendEvent(minerixEvent: NetworkResponse.MinerixEvent) {
        val events: List<Map<String, String>> = minerixEvent.events
        // Only the first event in the list is sent, and an empty list sends nothing.
        if (!CollectionUtils.isCollectionEmpty(events)) {
            Log.d(TAG, "sendEvent")
            EventReporter.Event(events[0]).send()
        }
    }

    /**
     * Extends IOException so it travels through the Single chain like any other I/O error; the
     * error consumer picks it out with an is check.
     */
    private class PreProcessedImageException(errorMsg: String) : IOException(errorMsg)
}
