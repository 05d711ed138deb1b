/*
 * Runs the AI photo-repair screen, where native code scores an image and a Flutter UI shows the
 * result. onCreate waits for network setup, loads the source image buffer, asks for consent and
 * photo permission, then builds a PhotoRepairHelper presenter. After that it starts the cached
 * Flutter engine and the model prediction side by side. The prediction, a JSON map of detector
 * scores, is sent to Flutter when the engine is ready, or held in pendingPrediction until
 * setupFlutterEngine sends it. Leaving the screen goes through finishIfRootTask, and onDestroy
 * clears the Flutter handlers and releases this instance's cached engine.
 */
package com.torletro.youcammakeup.activity.aiActivities

import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import app.restoration.StyleClassifier
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.activity.LauncherActivity
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.core.VenusLibraryPath
import com.torletro.youcammakeup.flutter.AiNotificationCallbackApi
import com.torletro.youcammakeup.flutter.PigeonAIEnhance
import com.torletro.youcammakeup.flutter.PigeonEventUtils
import com.torletro.youcammakeup.flutter.PigeonFlutterFeatureRoom
import com.torletro.youcammakeup.flutter.PigeonIapWebPage
import com.torletro.youcammakeup.flutter.PigeonMisc
import com.torletro.youcammakeup.flutter.PigeonTraceUtils
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.unit.PanelView as CustomBusySession
import com.torletro.youcammakeup.utility.AIHelper
import com.torletro.youcammakeup.utility.FlutterEventApi
import com.torletro.youcammakeup.utility.FlutterTraceUtilsApiImpl
import com.torletro.youcammakeup.utility.FlutterUtils
import com.torletro.youcammakeup.utility.IapWebPageHandler
import com.torletro.youcammakeup.utility.MiscApiImpl
import com.torletro.youcammakeup.utility.PhotoRepairHelper
import com.torletro.youcammakeup.utility.ToastUtils
import com.torletro.youcammakeup.utility.ainotification.AINotificationResultUtility
import com.torletro.youcammakeup.utility.deeplab.ModelHelper
import com.torletro.youcammakeup.widgetpool.dialogs.ModelDownloadDialog
import com.google.gson.Gson
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.concurrent.CallingThread
import com.pf.common.io.IO
import com.pf.common.rx.hangup.RxHangUpSingle
import com.pf.common.utility.ConditionalGuards
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.MakeupMode
import com.pf.ymk.model.YMKFeatures
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.RenderMode
import io.flutter.embedding.engine.FlutterEngine
import java.io.File
import photodetection.PhotoDetectionResult
import photodetection.PhotoDetector
import model.loader.PhotoRepairModelLoader
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import futures.FutureConverter
import app.preferences.AppSettings

/**
 * Acts as the presenter's UiActions, so PhotoRepairHelper calls back into save, goIapWebPage,
 * lobbyTab and close.
 */
class AiPhotoRepairActivity : AiFeatureRoomActivity(), PhotoRepairHelper.UiActions {

    private val engineId = "aiPhotoRepairMain"
    /**
     * Each instance gets its own cache key from the shared counter. For example, the first
     * instance uses aiPhotoRepairMain0 and the second uses aiPhotoRepairMain1, so two live screens
     * never share one engine.
     */
    private val cachedEngineId = "$engineId${nextInstanceId()}"
    /**
     * Set on the io thread during onCreate's chain. It must be set before createPresenter, which
     * passes it to PhotoRepairHelper.
     */
    private var sourceBuffer: ImageBufferWrapper? = null
    private lateinit var entrySource: AIHelper.EntrySource
    private var sourceImageId = 0L
    private var deeplink: String? = null
    private var flutterEngine: FlutterEngine? = null
    private var flutterFragment: FlutterFragment? = null
    private var pendingBack = false
    private var lobbyTab: YMKPageViewFeatureRoomEvent.LobbyTab? = null
    private var photoRepairPresenter: PhotoRepairHelper? = null
    /**
     * Created lazily on the first runPhotoRepairModels call and reused for later calls.
     */
    private var photoDetector: PhotoDetector? = null
    /**
     * Holds a finished prediction JSON while flutterEngine is still null. setupFlutterEngine sends
     * it once and clears it.
     */
    private var pendingPrediction: String? = null
    /**
     * Full path to the TensorFlow Lite native library, built from the native lib directory with a
     * trailing separator.
     */
    private val tfliteLibraryPath =
        "${IO.ensureTrailingSeparator(VenusLibraryPath.getNativeLibDir())}${"libtensorflowlite_pf.so"}"

    override fun onCreate(savedInstanceState: Bundle?) {
        // The busy indicator is shown before super.onCreate so it covers the whole initialization.
        // Its observer closes the indicator and leaves the screen, so interacting with it cancels
        // setup.
        val busySession = showBusyIndicator(500L, 0) as CustomBusySession
        busySession.setInteractive(true)
        busySession.setObserver {
            busySession.close()
            finishIfRootTask()
            pendingBack = false
            false
        }
        // The superclass receives null instead of savedInstanceState, so no saved state is
        // restored into it.
        super.onCreate(null)

        // ── Intent extras ──
        sourceImageId = intent.getLongExtra("SOURCE_IMAGE_ID", 0L)
        // ENTRY_SOURCE may arrive as the enum or as its name string (an unknown name reads as
        // deeplink); a missing extra falls back to photo_edit, which also decides whether onDestroy
        // restores the edit view.
        entrySource = when (val s = intent.getSerializableExtra("ENTRY_SOURCE")) {
            is AIHelper.EntrySource -> s
            is String -> AIHelper.EntrySource.Companion.fromName(s)
            else -> AIHelper.EntrySource.photo_edit
        }
        deeplink = intent.getStringExtra("deeplink")
        AppSettings.markPhotoRepairTileNew()
        lobbyTab = intent.getSerializableExtra("lobby_tab") as YMKPageViewFeatureRoomEvent.LobbyTab?
        YMKPageViewFeatureRoomEvent.builder().feature(YMKFeatures.EventFeature.PhotoRepair)
            .lobbyTab(lobbyTab).send()

        // Without network the screen shows only an error dialog. Dismissing or cancelling it
        // finishes the activity.
        if (YMKNetworkAPI.isNetworkAvailable()) {
            // Wait for the network setup, load the source image, get consent, then build the presenter
            addDisposable(
                FutureConverter.toSingle(NetworkTaskManagerProvider.getNetworkTaskManager().getInitFuture(), CallingThread.MAIN)
                    .onErrorReturn { error ->
                        Log.errorWithThrowable(
                            "AiPhotoRepairActivity",
                            "Network initialization error, continuing with basic functionality",
                            error
                        )
                        // A failed init is turned into an empty string, so the chain continues
                        // after showing a toast instead of ending in the error handler.
                        ToastUtils.show(R.string.network_not_available)
                        ""
                    }
                    .subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.io())
                    .compose(RxHangUpSingle.hangUp(ConditionalGuards.of(this)))
                    .flatMap { _ ->
                        sourceBuffer = ViewEngine.getInstance().getImageBuffer(sourceImageId)
                            ?: throw IllegalStateException("sourceBuffer == null")
                        // getImageBuffer runs on the io thread. A null buffer throws here, and the
                        // subscribe error handler then leaves the screen.
                        Single.just(true)
                    }
                    .doFinally { busySession.close() }
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap { _ ->
                        Single.create<Boolean> { w ->
                            checkGdprThenRun {
                                // The Single emits only when both consent and permission callbacks
                                // run. If either never calls back, createPresenter and the later
                                // steps never run.
                                ensurePhotoPermission {
                                    w.onSuccess(true)
                                }
                            }
                        }
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap { _ ->
                        createPresenter()
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ _ ->
                        Log.verbose("AiPhotoRepairActivity", "Initialization success, loading UI.")
                        // The image path emitted by createPresenter is not used here.
                        // runPhotoRepair subscribes to the presenter's imagePathSingle again
                        // itself.
                        registerEngineLoader()
                        // Prediction is started after the engine loader is registered;
                        // a prediction that finishes before the engine is set up is kept and
                        // sent from setupFlutterEngine.
                        ensureModelsThenPredict()
                    }, { e ->
                        Log.errorWithThrowable("AiPhotoRepairActivity", "Initialization failed", e)
                        // Any failure along the chain, including a missing source buffer, ends in
                        // leaving the screen.
                        finishIfRootTask()
                    })
            )
        } else {
            showErrorDialog(
                this, getString(R.string.network_not_available),
                { i, _ -> dismissDialogAndFinish(i) },
                { i -> dismissDialogAndFinish(i) }
            )
        }
    }

    /**
     * Downloads the models through a dialog when any file is missing. A successful download starts
     * the prediction and a failed one closes the screen, while an existing full set runs the
     * prediction at once.
     */
    fun ensureModelsThenPredict() {
        if (!PhotoRepairModelLoader.hasAllModelFiles()) {
            ModelHelper.downloadPhotoRepair(
                supportFragmentManager, this,
                object : ModelDownloadDialog.DownloadListener {
                    override fun onDownloadResult(isSuccess: Boolean) {
                        if (isSuccess) runPhotoRepair(this@AiPhotoRepairActivity)
                        else close()
                    }
                },
                { _ -> false },
                { },
            )
        } else {
            runPhotoRepair(this@AiPhotoRepairActivity)
        }
    }

    fun registerEngineLoader() {
        // setupFlutterEngine runs only after the preload finishes, so the engine may become ready
        // before or after the prediction completes.
        FlutterUtils.instance.preloadEngine(this) {
            setupFlutterEngine()
        }
    }

    /**
     * Called after createPresenter, so photoRepairPresenter is already set when it is registered
     * as the AI-enhance callback handler.
     */
    private fun setupFlutterEngine() {
        val engine =
            FlutterUtils.instance.obtainEngine(this, cachedEngineId, engineId)
        PigeonAIEnhance.AIEnhanceEventCallbackApi.setUp(engine.dartExecutor, photoRepairPresenter)
        bindFlutterWithHelper(engine.dartExecutor)
        PigeonIapWebPage.IapWebPageCallbackApi.setUp(engine.dartExecutor, IapWebPageHandler())
        PigeonEventUtils.EventUtilsSetup.setUp(engine.dartExecutor, FlutterEventApi())
        PigeonMisc.MiscCallbackApi.setUp(engine.dartExecutor, MiscApiImpl())
        PigeonTraceUtils.TraceUtilsApi.setUp(engine.dartExecutor, FlutterTraceUtilsApiImpl())
        AiNotificationCallbackApi.setUp(engine.dartExecutor, AINotificationResultUtility)

        // flutterEngine is assigned before the pending prediction is flushed. Any prediction that
        // finishes after this point goes straight to sendPrediction instead of being stored.
        flutterEngine = engine

        val featureRoomApi = engine.dartExecutor?.let {
            PigeonFlutterFeatureRoom.FlutterFeatureRoomApi(it)
        }
        photoRepairPresenter?.setFlutterFeatureRoomApi(featureRoomApi)

        // The field is cleared before sending, so the same result is never sent twice.
        pendingPrediction?.let {
            pendingPrediction = null
            sendPrediction(engine, it)
        }

        // ── Attach FlutterFragment ──
        attachFlutterFragment()
    }

    private fun createPresenter(): Single<String> {
        photoRepairPresenter = PhotoRepairHelper(this, this, sourceBuffer, entrySource, deeplink)
        return photoRepairPresenter!!.imagePathSingle
    }

    private fun attachFlutterFragment() {
        // No fragment transaction is made on an activity that is already closing.
        if (isFinishing || isDestroyed) return

        // A fragment already registered under the tag is reused rather than added a second time.
        flutterFragment =
            supportFragmentManager.findFragmentByTag("PHOTO_REPAIR_FRAGMENT") as FlutterFragment?
        if (flutterFragment == null) {
            // The fragment is built only when this instance's engine is in the cache, since
            // withCachedEngine looks it up by cachedEngineId.
            if (FlutterEngineCache.getInstance().contains(cachedEngineId)) {
                flutterFragment = FlutterFragment.withCachedEngine(cachedEngineId)
                    .renderMode(RenderMode.surface).build()
                // commitAllowingStateLoss lets the add go through even when it runs after the
                // activity state has been saved, since this callback's timing is not tied to the
                // lifecycle.
                supportFragmentManager.beginTransaction()
                    .add(R.id.flutterContainer, flutterFragment!!, "PHOTO_REPAIR_FRAGMENT")
                    .commitAllowingStateLoss()
            }
        }
    }

    /**
     * Does nothing when the presenter has not been created.
     */
    private fun runPhotoRepair(activity: AiPhotoRepairActivity) {
        photoRepairPresenter?.imagePathSingle?.let { imagePathSingle ->
            activity.addDisposable(
                imagePathSingle
                    .observeOn(Schedulers.io())
                    .map { imagePath ->
                        val map = activity.runPhotoRepairModels(imagePath)
                        // The model work runs on the io thread. A null result from
                        // runPhotoRepairModels is serialized as the empty JSON object {}, so
                        // Flutter still receives a prediction.
                        val gson = Gson()
                        gson.toJson(map ?: emptyMap<String, Any>())
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ prediction ->
                        Log.verbose("AiPhotoRepairActivity", "Prediction success")
                        // When the Flutter engine is not set up yet, the result is kept and sent
                        // from setupFlutterEngine.
                        val engine = activity.flutterEngine
                        // A prediction error is only logged, so Flutter gets no result in that
                        // case.
                        if (engine == null) activity.pendingPrediction = prediction
                        else activity.sendPrediction(engine, prediction)
                    }, { e ->
                        Log.errorWithThrowable("AiPhotoRepairActivity", "Prediction failed", e)
                    })
            )
        }
    }

    /**
     * A new AIEnhanceEventApi is built on the engine's dart executor for each call. Delivery
     * errors are only logged and never retried.
     */
    private fun sendPrediction(engine: FlutterEngine, prediction: String) {
        val enhanceApi = PigeonAIEnhance.AIEnhanceEventApi(engine.dartExecutor)
        enhanceApi.updatePredictionResult(prediction, object : PigeonAIEnhance.VoidCallback {
            override fun onError(error: Throwable) {
                Log.errorWithThrowable(
                    "AiPhotoRepairActivity",
                    "updatePredictionResult failed.",
                    error
                )
            }

            override fun onSuccess() {
                Log.debug("AiPhotoRepairActivity", "updatePredictionResult completed.")
            }
        })
    }

    /**
     * Returns null when model files are missing, the image cannot be decoded, or the detector
     * gives no result; runPhotoRepair turns each of these into {}. Model files are checked again
     * here because the download step may not have succeeded.
     */
    fun runPhotoRepairModels(imagePath: String): Map<String, Any>? {
        if (!PhotoRepairModelLoader.hasAllModelFiles()) {
            Log.warn("AiPhotoRepairActivity", "Model files are not downloaded.")
            return null
        }

        val imagePathString = imagePath

        val imageFile = File(imagePathString)
        // BitmapFactory.decodeFile returns null for a missing or unreadable file rather than
        // throwing.
        val bitmap = BitmapFactory.decodeFile(imageFile.absolutePath)
        if (bitmap == null) {
            Log.error("AiPhotoRepairActivity", "Failed to decode bitmap from path: $imagePathString")
            return null
        }

        // The detector is built on the first call with the three model paths from ModelHelper and
        // stored in photoDetector. Later calls reuse it.
        val detector = photoDetector ?: PhotoDetector(
            tfliteLibraryPath,
            ModelHelper.getDefocusModelPath(),
            ModelHelper.getNoiseModelPath(),
            ModelHelper.getScratchModelPath(),
            3
        ).also { photoDetector = it }

        val result: PhotoDetectionResult? = detector.detect(bitmap)
        if (result == null) {
            Log.error("AiPhotoRepairActivity", "Photo detector failed to produce a prediction.")
            return null
        }
        // The five keys below become the JSON fields that Flutter receives: four detector scores
        // plus the style classifier's result under colorType.
        val styleResult = StyleClassifier.classify(bitmap)
        return mapOf(
            "sr" to result.srScore(),
            "motionBlur" to result.motionBlurScore(),
            "lighting" to result.lightingScore(),
            "scratch" to result.scratchScore(),
            "colorType" to styleResult,
        )
    }

    fun dismissDialogAndFinish(dialog: DialogInterface) {
        dialog.dismiss()
        finishIfRootTask()
    }

    /**
     * Builds a TYPE_PHOTO_REPAIR result for the saved path and wraps params as the repair setting.
     * It then opens EditViewActivity with both extras and finishes this screen.
     */
    override fun save(imagePath: String, params: Map<String, Any>?) {
        Log.info("AiPhotoRepairActivity", "applyAndBackToPhotoEdit, imgPath: $imagePath")
        Log.info("AiPhotoRepairActivity", "applyAndBackToPhotoEdit, params: $params")
        val photoRepairResultPair =
            AIHelper.AiResultBuilder.createResult("TYPE_PHOTO_REPAIR", imagePath)
        val makeupSetting = AbstractMakeupState.AiPhotoRepairSetting(params)
        val intent = Intent().setClass(this, EditViewActivity::class.java)
            .putExtra("RESULT_IMAGE_PATH", photoRepairResultPair)
            .putExtra("PHOTO_REPAIR_SETTING", makeupSetting)
        startActivity(intent)
        finish()
    }

    override fun goIapWebPage(dic: Map<String, Any>?) {
        // The allow callback clears itself after sending the pro status once, so a later store
        // visit will not send it again unless it is set again.
        setOnAllowCallback {
            photoRepairPresenter?.sendProUserStatus()
            setOnAllowCallback(null)
        }
        val source = dic?.get("source") as? String
        // Falls back to preprocessing_photo_repair when the map is null or has no string under
        // source.
        launchSubscribeStore(source ?: "preprocessing_photo_repair")
    }

    /**
     * Returns an empty string when no lobby_tab extra was passed.
     */
    override fun lobbyTab(): String = lobbyTab?.toString() ?: ""

    override fun close() {
        finishIfRootTask()
        pendingBack = false
    }

    override fun handleBackPress() {
        // When the Flutter fragment is attached, back is passed to it instead of finishing at
        // once. pendingBack records that this is in progress.
        if (flutterFragment != null) {
            pendingBack = true
            flutterFragment!!.onBackPressed()
        } else {
            pendingBack = false
            finishIfRootTask()
        }
    }

    /**
     * When this is the last activity, the launcher is started first so leaving does not close the
     * app outright. It always finishes and always returns true.
     */
    override fun finishIfRootTask(): Boolean {
        if (Globals.isLastActivity(this)) {
            val intent = Intent()
            intent.setClass(applicationContext, LauncherActivity::class.java)
            startActivity(intent)
        }
        finish()
        return true
    }

    /**
     * Makeup and beauty modes are reset first. When the screen was opened from photo editing, the
     * edit view's image and toolbar state are refreshed for the return.
     */
    override fun onDestroy() {
        StatusManager.getSharedInstance()
            .setMakeupModeAndNotify(MakeupMode.UNDEFINED, false)
        StatusManager.getSharedInstance().setBeautyMode(BeautyMode.UNDEFINED)
        if (entrySource == AIHelper.EntrySource.photo_edit) {
            Globals.getInstance().getEditViewActivity<EditViewActivity>()?.refreshImageState()
            Globals.getInstance().getEditViewActivity<EditViewActivity>()?.resetToolbarState()
        }
        // The presenter is destroyed before super.onDestroy. The engine is released only after it.
        photoRepairPresenter?.onDestroy()
        super.onDestroy()
        releaseFlutterEngine()
    }

    /**
     * Each Pigeon handler set up in setupFlutterEngine is set to null again so the engine keeps no
     * reference to this activity. The cached engine is released by id even when flutterEngine was
     * never set.
     */
    private fun releaseFlutterEngine() {
        Log.info("AiPhotoRepairActivity", "releaseFlutterEngine")
        flutterEngine?.let { engine ->
            PigeonAIEnhance.AIEnhanceEventCallbackApi.setUp(engine.dartExecutor, null)
            engine.dartExecutor.let {
                bindFlutterChannel(it)
            }
            PigeonIapWebPage.IapWebPageCallbackApi.setUp(engine.dartExecutor, null)
            PigeonEventUtils.EventUtilsSetup.setUp(engine.dartExecutor, null)
            PigeonMisc.MiscCallbackApi.setUp(engine.dartExecutor, null)
            PigeonTraceUtils.TraceUtilsApi.setUp(engine.dartExecutor, null)
            AiNotificationCallbackApi.setUp(engine.dartExecutor, null)
        }
        FlutterUtils.instance.releaseEngine(cachedEngineId)
        flutterEngine = null
    }

    companion object {
        /**
         * Shared by all instances and only increases, so every instance in the process gets a
         * different engine id.
         */
        private var instanceCounter = 0

        // Each activity instance gets its own cached engine id
        private fun nextInstanceId(): Int = instanceCounter++
    }
}
