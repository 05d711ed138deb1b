/*
 * Bridges an AI scene screen, reached through the AISceneEventCallbackApi callbacks, to the photo
 * editor. It answers the screen's questions about plan, limits, config and subscription, runs face
 * detection and style-transfer model calls for it, and passes saved images back through a
 * Listener. Construction starts a background save of a copy of the source buffer, and that save's
 * result becomes sourceImage(). Face-detection requests run one at a time through the busy flag
 * and pendingQueue on the beautifier scheduler, and processAIModel calls are held to one at a time
 * by a one-permit semaphore. The companion's detectFaceAndSaveGlobalState replaces the editor's
 * current image with a scene photo: it rebuilds face data, makeup state and saved image state,
 * reapplies the makeup and refreshes the edit screen.
 */
package com.torletro.youcammakeup.utility

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import app.state.BeautifierCommitHelper
import makeup.ReshapeIntensityUnit
import com.torletro.beautycircle.utility.AccountManager
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.core.VenusPhotoHolder
import com.torletro.youcammakeup.flutter.PigeonAIScene.AISceneEventCallbackApi
import com.torletro.youcammakeup.flutter.PigeonAIScene.DetectionResult
import com.torletro.youcammakeup.flutter.PigeonAIScene.FaceDetectionResult
import com.torletro.youcammakeup.flutter.PigeonAIScene.NullableValueCallback
import com.torletro.youcammakeup.flutter.PigeonAIScene.Point2
import com.torletro.youcammakeup.flutter.PigeonAIScene.ResultCallback
import com.torletro.youcammakeup.flutter.PigeonAIScene.SceneConfig
import com.torletro.youcammakeup.flutter.PigeonAIScene.VoidResultCallback
import com.torletro.youcammakeup.jniproxy.UIFaceBrow
import com.torletro.youcammakeup.jniproxy.UIImageOrientation
import com.torletro.youcammakeup.kernelctrl.BeautifierManager
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo
import com.torletro.youcammakeup.kernelctrl.ImageBufferHelper
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState.AiSceneSetting
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.CombinedMakeupState
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo
import com.torletro.youcammakeup.kernelctrl.status.SessionManager
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.masteraccess.Exporter
import com.torletro.youcammakeup.setting.PhotoQuality
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPUtils
import com.torletro.youcammakeup.widgetpool.toolbar.WatermarkToolbar
import com.torletro.youperfect.utility.CommonUtils
import com.pf.common.concurrent.CallingThread
import com.pf.common.utility.ConditionalGuards
import com.pf.common.utility.ImageUtils2
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import face.data.FaceData
import app.launcher3.ImageIdValidator
import app.launcher3.ScaleUtils
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.multilayer.MediaStoreHelper
import futures.FutureConverter
import app.makeup.edit.EditSessionHolder
import java.util.concurrent.Semaphore
import kotlin.math.roundToInt

/**
 * sourceBuffer may be null, in which case no source image is saved and sourceImage() stays null;
 * the activity, source buffer, entry source and deeplink are also handed to the owned
 * image-to-video helper.
 */
class AiSceneHelper(private val sourceBuffer: ImageBufferWrapper?,
                    private val entrySource: AIHelper.EntrySource,
                    activity: Activity,
                    imageToVideoUIAction: AIImageToVideoHelper.UiActions,
                    private val deeplink: String?
) : AIHelper(activity), AISceneEventCallbackApi {

    /**
     * Filled by the scene callbacks: onSave leads to onSceneReady, openImageToVideo to
     * onFileSaved, and onBack to onFinish.
     */
    interface Listener {
        fun onSceneReady(imagePath: String?, setting: AiSceneSetting)
        fun onFileSaved(filePath: String?, source: String?)
        fun onFinish()
    }

    /**
     * Written by the background job in init and read by sourceImage(); null until that job
     * completes, or if saveSourceImage fails.
     */
    private var sceneId: String? = null
    /**
     * While null, onSave, openImageToVideo and onBack have no effect.
     */
    private var listener: Listener? = null
    /**
     * True from the moment a face-detection request is started until its callback finds
     * pendingQueue empty; addToQueue reads it to decide whether to start a request or hold it.
     */
    private var busy = false

    /**
     * Shares this helper's activity, source and deeplink; goIapWebPage delegates to it and
     * onDestroy destroys it first.
     */
    val imageToVideoHelper = AIImageToVideoHelper(
        activity, imageToVideoUIAction, sourceBuffer, entrySource, deeplink
    )

    /**
     * One permit, so concurrent processAIModel callers wait for each other and only one
     * style-transfer model is loaded at a time.
     */
    private val sceneLock = Semaphore(1)
    /**
     * Read once at construction; when true, processAIModel adds pauses and a GC request around
     * each model run.
     */
    private val lowMemory = LowMemoryRestriction.isLowRam3Gb()
    /**
     * Face-detection requests waiting while busy is true; each finished request starts the next
     * one from the front.
     */
    private val pendingQueue = ArrayDeque<Completable>()

    /**
     * The source image is saved (saveSourceImage) from a copy of sourceBuffer, so the caller's
     * buffer is never released here.
     * sceneId stays null until this finishes, or forever when sourceBuffer is null.
     */
    init {
        // Runs on the computation scheduler; a failure is only logged, which leaves sceneId null.
        addDisposable(
            Completable.fromCallable {
                if (sourceBuffer != null) {
                    val tempSourceImage = ImageBufferWrapper()
                    tempSourceImage.copyFrom(sourceBuffer)
                    sceneId = saveSourceImage(tempSourceImage)
                    tempSourceImage.release()
                }
            }
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({}) { t -> Log.errorWithThrowable(TAG, "Init fail", t) }
        )

        // Readies the shared VenusPhotoHolder used later by onFaceDetection's analyzeImage call;
        // the value this call returns is not kept.
        CommonUtils.buildObservableDefault {
            VenusPhotoHolder.getInstance().initialize(DeviceInfo.isOverrideEnabled())
        }
    }

    /**
     * Constant false, so isPlusProSubscription also reports false.
     */
    val isAiSceneAvailable: Boolean
        get() = false

    /**
     * Constant false, so canShowInfoButton also reports false.
     */
    val isAiSceneDisabled: Boolean
        get() = false

    override fun isPlusProSubscription(): Boolean {
        return isAiSceneAvailable
    }

    /**
     * Answers 0 for every category and function.
     */
    override fun getExportLimit(category: String, function: String, result: ResultCallback<Long>) {
        result.onSuccess(0L)
    }

    /**
     * Answers 0 for every category and function, and addExportCount never changes it.
     */
    override fun getExportCount(category: String, function: String, result: ResultCallback<Long>) {
        result.onSuccess(0L)
    }

    /**
     * Answers "pro" whenever IAPInfo reports a purchase, otherwise "free".
     */
    override fun getCurrentPlan(result: ResultCallback<String>) {
        result.onSuccess(
            if (IAPInfo.getInstance().hasPurchased()) {
                "pro"
            } else {
                "free"
            }
        )
    }

    override fun canShowInfoButton(): Boolean {
        return isAiSceneDisabled
    }

    /**
     * Deliberately a no-op; canShowInfoButton reports false, so the button is not offered.
     */
    override fun openInfoButton() {
    }

    /**
     * The map is copied into a HashMap because the sending call takes that type.
     */
    override fun logFirebaseEvent(eventName: String, parameters: Map<String, Any>) {
        sendFirebaseEvent(eventName, HashMap(parameters))
    }

    /**
     * Answers true on every call, whatever the account state.
     */
    override fun isAlreadyTrial(result: ResultCallback<Boolean>) {
        result.onSuccess(true)
    }

    /**
     * The room asks for the store page: handed to the screen's store action (the image-to-video
     * actions this helper was given), with the source the room names in the config.
     */
    override fun goIapWebPage(config: Map<String, Any>?) {
        imageToVideoHelper.goIapWebPage((config?.get("source") as? String).orEmpty(), null, config)
    }

    /**
     * The JvmName keeps this getter from clashing on the JVM with the getPreventScreenShotStatus()
     * override below, which returns this property. Without an activity the status is false.
     */
    val preventScreenShotStatus: Boolean
        @JvmName("readPreventScreenShotStatus") get() {
            val ret = activity?.run {
                isScreenshotBlocked(this)
            } ?: kotlin.run {
                false
            }
            Log.verbose(TAG, "getPreventScreenShotStatus: $ret")
            return ret
        }

    /**
     * Forwards to setSubscription, which completes the callback once updateSubscription reports
     * back.
     */
    override fun setSubscribe(subscribe: Boolean, data: String?, result: VoidResultCallback) {
        setSubscription(subscribe, data, result)
    }

    /**
     * Answers null on every call.
     */
    override fun getSubscriptionLatestTransaction(result: NullableValueCallback<String>) {
        result.onSuccess(null)
    }

    /**
     * Builds the configuration the scene screen reads at start: server URLs and privacy/terms
     * links from the network API config, push token, app version, entry source, output folder,
     * maximum photo size, A/B params, trial variant and test-server flag. The new paywall is used
     * exactly when IAPUtils reports the trial as exhausted. Beta and StoreKit2 are fixed false and
     * extra info is null.
     */
    override fun getEnvParam(): SceneConfig {
        val apiConfig = YMKNetworkAPI.getUrlConfig()
        val useNewPaywall = IAPUtils.isTrialExhausted()
        val useBingSearch = CloudSettingUtils.isBingSearchEnabled()
        return SceneConfig.SceneConfigBuilder()
            .setApnsToken(Value.getPushToken())
            .setApp(IapWebPageHandler().getProductCode())
            .setApiUrl(apiConfig.apiUrl)
            .setYceApiUrl(apiConfig.yceApiUrl)
            .setUmaId(AIHelper.umaId)
            .setVersionType("for Android")
            .setProduct("YouCam Makeup")
            .setPrivacyUrl(apiConfig.privacyUrl)
            .setAppVersion(Value.getAppVersion())
            .setEntrySource(entrySource.toString())
            .setPhotoSavePath(Exporter.getOutputFolderPath())
            .setTosUrl(apiConfig.tosUrl)
            .setSubscriptionId(AIHelper.subscriptionId)
            .setMaxImageSize(PhotoQuality.getMaxSize().toLong())
            .setPurchasePageABGroup(AbTestManager.buildAbTestParams())
            .setExtraInfo(null)
            .setUseBingSearch(useBingSearch)
            .setBeta(false)
            .setUseNewPaywall(useNewPaywall)
            .setEnableStoreKit2(false)
            .setTrialVariant(AccountManager.getTrialVariant())
            .setUseTestServer(YMKNetworkAPI.isTestServer())
            .build()
    }

    override fun logEvent(key: String, params: Map<String, Any>) {
        AIHelper.logEvent(key, HashMap(params))
    }

    override fun trackEvent(key: String, params: Map<String, Any>) {
        sendTrackingEvent(key, HashMap(params))
    }

    /**
     * The params map is turned into an AiSceneSetting, which the listener receives with the image
     * path.
     */
    override fun onSave(imagePath: String, params: Map<String, Any>?) {
        val setting = AiSceneSetting(params)
        listener?.onSceneReady(imagePath, setting)
    }

    /**
     * The request is queued via addToQueue, so detections run one after another. The empty action
     * only moves work onto the beautifier scheduler, and the CompletableSource body then does the
     * work there. The queued Completable never signals completion itself; the next request is
     * started from the detection callbacks instead.
     */
    override fun onFaceDetection(data: DetectionResult, result: ResultCallback<DetectionResult>) {
        addToQueue(Completable.fromAction {
            //Do nothing, just schedule into the fixed thread pool
        }
            .subscribeOn(BeautifierManager.getInstance().scheduler)
            .observeOn(BeautifierManager.getInstance().scheduler)
            .andThen(CompletableSource {
                Log.debug(TAG, "Start detect face.")
                // A non-null title is read as a numeric media-store image id whose stored path is
                // used; otherwise subtitle must hold a file path. A non-numeric title or a missing
                // image throws here.
                val filePath = if (data.title != null) {
                    val imageInfo = MediaStoreHelper.getSettingsStore().getImageInfo(data.title!!.toLong())
                    imageInfo!!.path!!
                } else {
                    data.subtitle!!
                }
                // loadScaledBitmap returns the decoded bitmap with a factor that maps its
                // coordinates back to the full-size image; every reported coordinate is multiplied
                // by it.
                val bitmapFactor = loadScaledBitmap(filePath)
                val bitmap = bitmapFactor.first
                val scale = bitmapFactor.second
                val imageBuffer = ImageBufferWrapper(bitmap)

                // The pixels already live in imageBuffer, so the bitmap is recycled at once; only
                // its width and height are read after this.
                bitmap.recycle()

                val faces = ArrayList<FaceDetectionResult>()

                VenusHelper.getInstance().detectFaces(
                    imageBuffer,
                    UIImageOrientation.ImageRotate0,
                    object : VenusHelper.FaceDetectionListener {
                        override fun onFacesDetected(faceDataList: List<FaceData>?) {
                            // A null list is reported as an error and the buffer released. The
                            // queue is then advanced.
                            if (faceDataList == null) {
                                result.onError(Throwable("faceDataList is null"))
                                imageBuffer.release()
                                advanceQueue()
                                return
                            }
                            // Analysis runs before the per-face loop, and before any face is
                            // checked for a mask.
                            VenusPhotoHolder.getInstance().analyzeImage(imageBuffer.imageBuffer)
                            for (faceData in faceDataList) {
                                val hasMask = VenusHelper.getInstance().getIsMaskDetected(
                                    faceData.originalRoughFaceRect
                                )
                                // Face boxes are scaled into full-image coordinates, e.g. with
                                // scale 2.0 a rect left 100, right 300 becomes left 200, width
                                // 400.
                                faces.add(
                                    FaceDetectionResult.FaceDetectionResultBuilder()
                                        .setLeft((faceData.faceRect.left * scale).toDouble())
                                        .setTop((faceData.faceRect.top * scale).toDouble())
                                        .setWidth(((faceData.faceRect.right - faceData.faceRect.left) * scale).toDouble())
                                        .setHeight(((faceData.faceRect.bottom - faceData.faceRect.top) * scale).toDouble())
                                        .setLabel("face")
                                        .setLandmarks(
                                            VenusHelper.alignmentPoints(
                                                faceData.alignmentData,
                                                bitmap.width,
                                                bitmap.height,
                                                (bitmap.width * scale).roundToInt(),
                                                (bitmap.height * scale).roundToInt()
                                            )
                                                .map {
                                                    Point2.PointBuilder().setX(it.x.toDouble()).setY(it.y.toDouble()).build()
                                                }
                                                .toList())
                                        .setPose(null)
                                        .setExtraPoints(emptyMap())
                                        .setHasMask(hasMask)
                                        .build()
                                )
                            }
                            // The title and subtitle of the request are echoed back so the caller
                            // can match the result to its image.
                            result.onSuccess(
                                DetectionResult.DetectionResultBuilder()
                                    .setTitle(data.title)
                                    .setSubtitle(data.subtitle)
                                    .setObjects(faces)
                                    .build()
                            )

                            imageBuffer.release()
                            Log.debug(TAG, "Detect face Complete.")

                            // Same hand-off as advanceQueue: start the next waiting request, or
                            // clear busy when none is left.
                            if (pendingQueue.isNotEmpty()) {
                                addDisposable(pendingQueue.removeFirst().subscribe())
                            } else {
                                busy = false
                            }
                        }

                        // Cancellation is reported as an error with message "onCancel", and the
                        // queue moves on as it does for a null face list.
                        override fun onCancel() {
                            result.onError(Throwable("onCancel"))
                            imageBuffer.release()
                            advanceQueue()
                        }
                    })
            })
        )
    }

    override fun getSubscriptionId(refresh: Boolean, callback: NullableValueCallback<String>) {
        requestSubscriptionId(refresh, callback)
    }

    override fun getPreventScreenShotStatus(): Boolean {
        return this.preventScreenShotStatus
    }

    override fun setScreenShot(enable: Boolean) {
        applyScreenShotPrevention(enable)
    }

    /**
     * Null until the init job has saved the source image.
     */
    override fun sourceImage(): String? {
        return sceneId
    }

    /**
     * The success and failure lambdas of saveImageFile each complete the scene callback exactly
     * once.
     */
    override fun customSaveImage(src: String, result: VoidResultCallback) {
        saveImageFile(src, {
            result.onSuccess()
        }) { error: Throwable ->
            result.onError(
                error
            )
        }
    }

    override fun onBack() {
        listener?.onFinish()
    }

    override fun openImageToVideo(filePath: String?, source: String?) {
        listener?.onFileSaved(filePath, source)
    }

    /**
     * No compilation happens; the model path given is passed back unchanged.
     */
    override fun compileModel(modelPath: String, result: ResultCallback<String>) {
        result.onSuccess(modelPath)
    }

    /**
     * Blocks the calling thread while waiting for sceneLock and while the model runs. An
     * InterruptedException from acquire propagates without result being called; other failures are
     * only logged.
     */
    @Throws(InterruptedException::class)
    override fun processAIModel(modelPath: String, imagePath: String, result: ResultCallback<String>) {
        var retPath = ""
        sceneLock.acquire()
        try {
            // In low-RAM mode a half-second pause comes before the model is loaded, and a GC
            // request plus another pause follow it.
            if (lowMemory) {
                Thread.sleep(500L)
            }
            val styleTransferModel = StyleTransferModel(modelPath)
            // The model is released even when applyStyle throws, before the bitmap is handled.
            val bitmap = try {
                styleTransferModel.applyStyle(imagePath)
            } finally {
                styleTransferModel.release()
            }
            // With a null bitmap, or any exception before the save finishes, retPath stays as
            // initialised and that is what result receives.
            bitmap?.apply {
                // Each output gets a unique cache name from the current millisecond, e.g. <cache
                // dir>/<millis>.jpg.
                val savePath = "${CommonUtils.getCacheDirPath()}/${System.currentTimeMillis()}.jpg"
                ImageUtils2.saveBitmap(this, Bitmap.CompressFormat.JPEG, savePath)
                retPath = savePath
                try {
                    this.recycle()
                } catch (e: Exception) {
                    Log.error(TAG, e.message)
                }
            }
        } catch (e: Exception) {
            Log.error(TAG, e.message)
        } finally {
            if (lowMemory) {
                System.gc()
                Thread.sleep(500L)
            }
            sceneLock.release()
        }
        // Called after the lock is released, on success and on logged failures alike.
        result.onSuccess(retPath)
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /**
     * Starts the completable at once when idle and marks busy; otherwise stores it for the running
     * detection's callback to start.
     */
    private fun addToQueue(completable: Completable) {
        if (busy) {
            // Added at the front and taken from the front, so the most recently queued request
            // runs next.
            pendingQueue.addFirst(completable)
        } else {
            busy = true
            addDisposable(completable.subscribe())
        }
    }

    /**
     * Called from the failure and cancel paths of a detection; busy only returns to false once no
     * request is waiting.
     */
    private fun advanceQueue() {
        if (pendingQueue.isNotEmpty()) {
            addDisposable(pendingQueue.removeFirst().subscribe())
        } else {
            busy = false
        }
    }

    /**
     * The callback is completed once updateSubscription calls back; the subscription flag and id
     * are passed on as given.
     */
    fun setSubscription(subscription: Boolean, id: String?, result: VoidResultCallback) {
        Log.info(TAG, "setSubscribe")
        updateSubscription(subscription, id) { result.onSuccess() }
    }

    /**
     * Whatever id fetchSubscriptionId delivers, including null, is passed straight to the
     * callback.
     */
    fun requestSubscriptionId(refresh: Boolean, result: NullableValueCallback<String>) {
        fetchSubscriptionId(refresh) { subscriptionId ->
            result.onSuccess(
                subscriptionId
            )
        }
    }

    /**
     * Only writes a debug log line; nothing is stored or sent.
     */
    fun logRequest(request: String, requestDate: Long, finishDate: Long,
                   statusCode: Long, response: String) {
        Log.debug(TAG, "request: $request, requestDate: $requestDate, finishDate: $finishDate, statusCode: $statusCode, response: $response")
    }

    /**
     * The flag is passed on as given; without an activity nothing happens.
     */
    fun applyScreenShotPrevention(allow: Boolean) {
        activity?.run {
            setScreenShotFlag(allow, this)
        }
    }

    /**
     * The image-to-video helper is destroyed before the base class tears down this helper.
     */
    override fun onDestroy() {
        Log.info(TAG, "onDestroy")
        imageToVideoHelper.onDestroy()
        super.onDestroy()
    }

    /**
     * Each of the free, plus and pro tiers gets a limit of 0.
     */
    override fun getPreviewLimits(result: ResultCallback<Map<String, Long>>) {
        val limits = mutableMapOf<String, Long>()
        limits["free"] = 0
        limits["plus"] = 0
        limits["pro"] = 0
        result.onSuccess(limits)
    }

    /**
     * Same fixed answer as getPreviewLimits: 0 for free, plus and pro, for any category and
     * function.
     */
    override fun getExportLimits(category: String, function: String, result: ResultCallback<Map<String, Long>>) {
        val limits = mutableMapOf<String, Long>()
        limits["free"] = 0
        limits["plus"] = 0
        limits["pro"] = 0
        result.onSuccess(limits)
    }

    /**
     * Completes at once without recording anything, so getExportCount keeps returning 0.
     */
    override fun addExportCount(category: String, function: String, result: VoidResultCallback) {
        result.onSuccess()
    }

    override fun logHttpRequest(request: String, requestDate: Long, finishDate: Long,
                                statusCode: Long, returnData: String) {
        logRequest(request, requestDate, finishDate, statusCode, returnData)
    }

    companion object {
        private const val TAG = "AiSceneHelper"

        /**
         * Saves newStateInfo with bufferWrapper as a new image state, tagged with the current
         * free-trial features plus the AI scene feature. With a null buffer nothing is saved and
         * newStateInfo is emitted unchanged.
         */
        fun getSaveImageStateInfoSingle(
            bufferWrapper: ImageBufferWrapper?,
            newStateInfo: ImageStateInfo
        ): Single<ImageStateInfo> {
            if (bufferWrapper == null) {
                Log.error("AIHelper", "getSaveImageStateInfoSingle buffer is null, early return")
                return Single.just(newStateInfo)
            }
            // A copy is taken so the current state's feature list is not changed; the AI scene
            // feature is added only when absent, so it never appears twice.
            val features = ArrayList(StatusManager.getInstance().currentSession.currentState().freeTrialFeatures)
            val aiSceneFeature = PremiumFeatureFreeTrialUtils.FreeTrialFeature.AI_SCENE.featureName
            if (!features.contains(aiSceneFeature)) {
                features.add(aiSceneFeature)
            }
            // The session label, or null when there is no current session state, ties the saved
            // state to that session.
            val sessionState = StatusManager.getInstance().sessionManager.currentState
            val sessionId = sessionState?.label
            // The save runs on the serial AsyncTask executor with RemoveType.NONE, and the future
            // becomes a Single that may complete on any thread.
            return FutureConverter.toSingle(
                StatusManager.getInstance().saveImageStateWithOptions(
                    newStateInfo, bufferWrapper, AsyncTask.SERIAL_EXECUTOR, null, features, false, sessionId,
                    SessionManager.RemoveType.NONE
                ),
                CallingThread.ANY
            )
        }

        /**
         * Replaces the editor's current image with the photo at photoPath: detects faces, builds a
         * global image state holding a copy of the current makeup plus aiSceneSetting, saves it,
         * reapplies the makeup, then refreshes the edit screen. Returns early on an invalid image
         * id.
         */
        fun detectFaceAndSaveGlobalState(activity: Activity, photoPath: String, aiSceneSetting: AiSceneSetting) {
            Log.debug("AIHelper", "detectFaceAndSaveGlobalState")
            val imageId = StatusManager.getInstance().currentImageId
            // The id is accepted if either validator accepts it.
            if (!ImageIdValidator.isValid(imageId) && !ViewEngine.ImageIdCheck.isValid(imageId)) {
                Log.error("AIHelper", "BaseShapePanel: invalid imageID: $imageId")
                return
            }
            // Only a live EditViewActivity gets the full pipeline; any other case only resets the
            // last update time.
            if (ConditionalGuards.isActivityAlive(activity) && activity is EditViewActivity) {
                var originalBuffer: ImageBufferWrapper? = null
                var detectBuffer: ImageBufferWrapper? = null
                val currentStateInfo = StatusManager.getInstance().currentSession.currentState().imageStateInfo
                var newStateInfo: ImageStateInfo? = null
                var makeupState: MakeupState? = null
                // The buffers, new state info and makeup state are held in locals so later stages
                // and doFinally can reach them. Decoding and detection run on the beautifier
                // scheduler, later stages move to io, and the final callback runs on the main
                // thread.
                val disposable = Single.just(true)
                    .observeOn(BeautifierManager.getInstance().scheduler)
                    .flatMap {
                        // Decode the photo, detect faces on a size-limited copy and build the global state
                        val options = BitmapFactory.Options()
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888
                        options.inMutable = true
                        options.inScaled = false
                        // Decoded unscaled as mutable ARGB_8888, so the full-resolution pixels
                        // become originalBuffer.
                        val bitmap = BitmapFactory.decodeFile(photoPath, options)
                        originalBuffer = ImageBufferWrapper(bitmap)
                        detectBuffer = originalBuffer
                        // Detection uses a smaller copy only when the longer side exceeds
                        // ScaleUtils.getMaxSize(); otherwise detectBuffer and originalBuffer are
                        // the same object.
                        if (bitmap.width.coerceAtLeast(bitmap.height) > ScaleUtils.getMaxSize()) {
                            val size = ScaleUtils.getScaledSize(bitmap.width, bitmap.height)
                            val scaledBitmap = Bitmap.createScaledBitmap(bitmap, size.x, size.y, false)
                            detectBuffer = ImageBufferWrapper(scaledBitmap)
                            scaledBitmap.recycle()
                        }
                        // The detection-size image goes to the global session path and the full
                        // image to the large-photo path; the state's file path is the detection
                        // copy.
                        val detectFilePath = ImageBufferHelper.dumpImageDataToFile(detectBuffer, StatusManager.getGlobalSessionPath())
                        val originalFilePath = ImageBufferHelper.dumpImageDataToFile(originalBuffer, StatusManager.getLargePhotoPath())!!
                        // The image name is the last path segment of the full-size file, e.g.
                        // dir/abc.jpg gives abc.jpg.
                        val fileName = originalFilePath.substring(originalFilePath.lastIndexOf("/") + 1)
                        val faces: List<FaceData> = VenusHelper.getInstance()
                            .detectFaces(detectBuffer, currentStateInfo.orientation) ?: emptyList()
                        // The current face index is kept when still in range; otherwise the
                        // largest face is chosen, e.g. index 3 with 2 faces falls back to the
                        // largest. No faces gives -1.
                        val faceIndex = if (faces.isNotEmpty()) {
                            if (currentStateInfo.faceIndex in 0 until faces.size) {
                                currentStateInfo.faceIndex
                            } else {
                                VenusHelper.getLargestFaceIndex(faces)
                            }
                        } else {
                            -1
                        }
                        var rightBrow: UIFaceBrow? = null
                        // With faceIndex -1 the lookup throws, which is caught, and both brows
                        // stay null.
                        val leftBrow: UIFaceBrow? = try {
                            val brow = faces[faceIndex].alignmentData.leftBrow
                            rightBrow = faces[faceIndex].alignmentData.rightBrow
                            brow
                        } catch (e: Throwable) {
                            null
                        }
                        makeupState = MakeupState()
                        // The new state keeps only a copy of the current combined makeup state plus
                        // the AI scene setting.
                        makeupState!!.setMinerixMakeupState(CombinedMakeupState(currentStateInfo.editStateHolder.makeupState.getMinerixMakeupState()!!))
                        makeupState!!.setSceneSetting(aiSceneSetting)
                        val stateHolder = EditSessionHolder()
                        stateHolder.setMakeupState(makeupState)
                        // A bitmap copy of the current session image becomes the result image
                        // saved with the session; the decoded photo is passed twice as the other
                        // images.
                        val imageBuffer = StatusManager.getInstance().currentSession.currentState().imageBuffer
                        val resultBitmap = Bitmap.createBitmap(
                            imageBuffer.width.toInt(), imageBuffer.height.toInt(), Bitmap.Config.ARGB_8888
                        )
                        imageBuffer.copyToBitmap(resultBitmap)
                        SessionRestoreUtil.saveSession(makeupState!!, resultBitmap, bitmap!!, bitmap, BeautyMode.UNDEFINED)
                        // Width and height come from the detection buffer and orientation is reset
                        // to 0, since faces were detected on that buffer.
                        newStateInfo = ImageStateInfo.builder()
                            .setImageId(imageId)
                            .setWidth(detectBuffer!!.width)
                            .setHeight(detectBuffer!!.height)
                            .setOrientation(UIImageOrientation.ImageRotate0)
                            .setFaceList(faces)
                            .setOtherFaces(faces)
                            .setLeftBrow(leftBrow)
                            .setRightBrow(rightBrow)
                            .setFaceIndex(faceIndex)
                            .setFilePath(detectFilePath)
                            .setEditStateHolder(stateHolder)
                            .setImageName(fileName)
                            .setType(ImageStateInfo.Type.GLOBAL)
                            .withDefaults()
                            .setVisible(false)
                            .build()
                        // The reshape intensities go back to their defaults for the replaced
                        // image.
                        ReshapeIntensityUnit.resetDefault()
                        Single.just(true)
                    }
                    .observeOn(Schedulers.io())
                    .flatMap {
                        // The first save uses the detection buffer; a second save below uses the
                        // beautifier's result buffer.
                        newStateInfo?.let { stateInfo -> getSaveImageStateInfoSingle(detectBuffer, stateInfo) }
                    }
                    .flatMap {
                        // The beautifier's buffers are released before the new makeup state is set
                        // and applied, so the apply task starts from the new state alone.
                        BeautifierManager.getInstance().releaseBuffersAsync()
                        StatusManager.getInstance().setMakeupState(makeupState)
                        val taskInfo = BeautifierTaskInfo.builder().applyAll().build()
                        WatermarkToolbar.WatermarkResources.checkNeedsRefresh(makeupState!!)
                        val task = Stylist.BeautifierTaskFactory.ApplyEffectTask(makeupState!!, taskInfo).build()
                        // The apply task covers all effects; the image-changed notice is sent as
                        // soon as the task is submitted, and the chain waits on the future's
                        // result.
                        val future = Stylist.getInstance().apply(task)
                        BeautifierCommitHelper.taskManager.onImageChanged(imageId)
                        FutureConverter.toSingle(future, CallingThread.ANY)
                    }
                    .flatMap { beautifierTaskInfo ->
                        val venusPhoto = VenusHelper.getVenusProxy()
                        // Analysis is run on the detection buffer, and the view engine then shows
                        // the beautified result for the same image id.
                        venusPhoto.analyzeImage(detectBuffer!!.imageBuffer)
                        ViewEngine.getInstance().setImageBuffer(imageId, beautifierTaskInfo.resultBuffer)
                        newStateInfo?.let { stateInfo ->
                            getSaveImageStateInfoSingle(beautifierTaskInfo.resultBuffer, stateInfo)
                        }
                    }
                    .flatMap {
                        // A failure here is logged and turned into false, so the mask step never
                        // fails the pipeline.
                        VenusHelper.getInstance().deepDetectAndGetPeltaRelMaskSingle(detectBuffer, false)
                            .onErrorResumeNext { error: Throwable ->
                                Log.error(TAG, "deepDetectAndGetPeltaRelMaskSingle error: $error, resume next.")
                                Single.just(false)
                            }
                    }
                    .doFinally {
                        // Runs on success and on failure; the status-manager flags are reset only
                        // while the activity is alive, but the buffers are released either way.
                        if (ConditionalGuards.isActivityAlive(activity)) {
                            BeautifierCommitHelper.statusManager.setLegacyEnabled(true)
                            BeautifierCommitHelper.statusManager.setLastUpdateTime(-1L)
                        }
                        originalBuffer?.release()
                        detectBuffer?.release()
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        Log.debug("AIHelper", "detectFaceAndSaveGlobalState end")
                        activity.reloadSessionImage()
                        activity.loadCurrentView(null, false)
                        VenusHelper.getInstance().updateSession(BeautifierCommitHelper.statusManager.currentSession)
                        activity.refreshImageState()
                        activity.refreshSessionState()
                        EditViewActivity.resetFaceData()
                    }) { throwable ->
                        Log.error("AIHelper", "error: $throwable")
                    }
                activity.addDisposable(disposable)
            } else {
                // Even without the pipeline the last update time is reset, as doFinally does on
                // the other path.
                BeautifierCommitHelper.statusManager.setLastUpdateTime(-1L)
            }
        }
    }

}
