/*
 * Connects a Flutter AI transfer screen to the native makeup editor. Each helper instance starts
 * its own Flutter engine and registers itself and five other handler objects on that engine's Dart
 * executor as Pigeon host APIs. Through these APIs the screen reads environment data, usage and
 * tier stubs, and purchase and subscription state, and it can run face detection, save to the
 * gallery and report user actions. Detection runs on the beautifier scheduler and reports face
 * boxes and 84 landmarks scaled back to source-image coordinates. release() unregisters the
 * handlers, destroys the engine and deletes the temporary image. A separate static path,
 * detectFaceAndSaveState, loads a saved result image into the edit session as a new global state
 * and re-renders the editor.
 */
package com.torletro.youcammakeup.utility

import com.torletro.youcammakeup.utility.FlutterUtils as FlutterEngineManager
import com.pf.common.android.PackageUtils
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.os.AsyncTask
import app.context.PfCommon
import app.state.BeautifierCommitHelper
import makeup.ReshapeIntensityUnit
import com.torletro.beautycircle.utility.AccountManager
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.clflurry.FlurryBaseEvent
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent
import com.torletro.youcammakeup.clflurry.YMKTryoutEvent
import com.torletro.youcammakeup.core.VenusPhotoHolder
import com.torletro.youcammakeup.flutter.PigeonAITransfer
import com.torletro.youcammakeup.flutter.PigeonEventUtils
import com.torletro.youcammakeup.flutter.PigeonFlutterFeatureRoom
import com.torletro.youcammakeup.flutter.PigeonIapWebPage
import com.torletro.youcammakeup.flutter.PigeonMisc
import com.torletro.youcammakeup.flutter.PigeonTraceUtils
import com.torletro.youcammakeup.jniproxy.UIFaceBrow
import com.torletro.youcammakeup.jniproxy.UIFacePoint
import com.torletro.youcammakeup.jniproxy.UIImageOrientation
import com.torletro.youcammakeup.jniproxy.UIMakeupLiveFaceAlignData
import com.torletro.youcammakeup.kernelctrl.BeautifierManager
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo
import com.torletro.youcammakeup.kernelctrl.ImageBufferHelper
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState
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
import com.torletro.youcammakeup.regrouping.MakeupMenuBottomToolbarRegroupingViewModel
import com.torletro.youcammakeup.setting.PhotoQuality
import com.torletro.youcammakeup.unit.face.FaceDataUnit
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPUtils
import com.torletro.youperfect.utility.CommonUtils
import com.google.common.util.concurrent.ListenableFuture
import com.pf.common.concurrent.CallingThread
import com.pf.common.utility.ConditionalGuards
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.MakeupMode
import com.pf.ymk.model.YMKFeatures
import app.makeup.edit.EditSessionHolder
import face.data.FaceData
import io.flutter.FlutterInjector
import futures.FutureConverter
import app.multilayer.MediaStoreHelper
import app.launcher3.ImageIdValidator
import app.launcher3.ScaleUtils
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import java.io.File
import java.util.stream.Collectors
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Each instance owns one engine identified by engineId, and the caller must call release once the
 * screen closes so that the engine, its handlers and the temporary file are freed. curFaceIndex
 * and deeplink only reach Flutter through getEnvParam. entrySource is also sent there, in the
 * locale field, as its toString() value.
 */
class AiTransferHelper(imageBufferWrapper: ImageBufferWrapper, activity: Activity,
    private val entrySource: AIHelper.EntrySource,
    private val uiAction: UiAction,
    private val curFaceIndex: Long,
    private val deeplink: String) : AIHelper(activity),
    PigeonAITransfer.AiTransferApi {
    /**
     * Stays null if no activity was available when the engine was set up. In that case
     * releaseFlutterEngine has nothing to tear down.
     */
    private var flutterEngine: FlutterEngine? = null
    /**
     * Built from a counter shared by all instances, so the first helper gets "aiTransferMain0",
     * the next one "aiTransferMain1", and so on.
     */
    private val engineId = "aiTransferMain${nextSequence()}"
    /**
     * Written once, at construction, from the buffer passed in. It is declared before the init
     * block, so the path is already set when the engine is created and getEnvParam can report it.
     * release deletes the file at this path.
     */
    private var tempImagePath = saveTempImage(imageBufferWrapper)

    init {
        // The engine and its handlers are registered synchronously in the constructor. The
        // render-state initialization is handed to CommonUtils.buildObservableDefault instead of
        // running inline.
        setupFlutterEngine()
        CommonUtils.buildObservableDefault {
            applyRenderState()
        }
    }

    /**
     * Creates the engine through FlutterUtils, imported here as FlutterEngineManager. It then
     * registers this helper and five handler objects on the same Dart executor. With no current
     * activity nothing is created or registered.
     */
    private fun setupFlutterEngine() {
        val activity = currentActivity()
        if (activity != null) {
            val engine = FlutterEngineManager.createEngine(activity, engineId, "aiTransferMain")
            PigeonAITransfer.AiTransferApi.setUp(engine.dartExecutor, this)
            PigeonFlutterFeatureRoom.FlutterFeatureRoomCallbackApi.setUp(engine.dartExecutor, FeatureRoomRenewBannerHandler(activity))
            PigeonIapWebPage.IapWebPageCallbackApi.setUp(engine.dartExecutor, IapWebPageHandler())
            PigeonEventUtils.EventUtilsSetup.setUp(engine.dartExecutor, FlutterEventApi())
            PigeonMisc.MiscCallbackApi.setUp(engine.dartExecutor, MiscApiImpl())
            PigeonTraceUtils.TraceUtilsApi.setUp(engine.dartExecutor, FlutterTraceUtilsApiImpl())
            // The field is assigned only after every API has been registered.
            flutterEngine = engine
        }
    }

    /**
     * Unregisters each API by passing null to the same six setUp calls used in setupFlutterEngine,
     * so an API added there needs a matching line here. The engine is destroyed only after that.
     */
    private fun releaseFlutterEngine() {
        val engine = flutterEngine
        if (engine != null) {
            PigeonAITransfer.AiTransferApi.setUp(engine.dartExecutor, null)
            PigeonFlutterFeatureRoom.FlutterFeatureRoomCallbackApi.setUp(engine.dartExecutor, null)
            PigeonIapWebPage.IapWebPageCallbackApi.setUp(engine.dartExecutor, null)
            PigeonEventUtils.EventUtilsSetup.setUp(engine.dartExecutor, null)
            PigeonMisc.MiscCallbackApi.setUp(engine.dartExecutor, null)
            PigeonTraceUtils.TraceUtilsApi.setUp(engine.dartExecutor, null)
            engine.destroy()
            FlutterEngineCache.getInstance().remove("aiTransferMain")
            Log.i("Flutter engine released.")
        }
        // Cleared in both branches, so a second release call finds null and skips the teardown.
        flutterEngine = null
    }

    /**
     * Builds a fresh snapshot on every call from the account, IAP, device and locale helpers. flag
     * and noFaceFlag are fixed at false. trialFlag carries the purchase state, and deviceSupport
     * is the negation of Globals.isUnsupportedDevice().
     */
    override fun getEnvParam(): PigeonAITransfer.EnvParam {
        Log.debug(TAG, "getEnvParam")
        val deviceInfoHelper = YMKNetworkAPI.getClientInfo()
        val hasPurchased = IAPInfo.getInstance().hasPurchased()
        val isInternalBuild = PackageUtils.isDebugBuild()
        return PigeonAITransfer.EnvParam.Builder()
            .setPushToken(Value.getPushToken())
            .setSessionToken(AccountManager.getAccountToken())
            .setRegion(deviceInfoHelper.getRegion())
            .setLanguage(deviceInfoHelper.getLanguage())
            .setCountry(AccountManager.getCountry())
            .setPlatform("for Android")
            .setAppName("YouCam Makeup")
            .setDeviceModel(deviceInfoHelper.getDeviceModel())
            .setAppVersion(Value.getAppVersion())
            .setLocale(entrySource.toString())
            .setStoreDir(Exporter.getOutputFolderPath())
            .setBuildNumber(deviceInfoHelper.getBuildNumber())
            .setPhotoQuality(PhotoQuality.getCurrent().toString())
            .setQuality(PhotoQuality.getQuality().toLong())
            .setFlag(false)
            .setTimeZone(Value.getTimeZoneId())
            .setDebugMode(isInternalBuild)
            .setCurFaceIndex(curFaceIndex)
            .setTempImagePath(tempImagePath)
            .setNoFaceFlag(false)
            .setCountryCode(LocaleUtils.getCountryCode())
            .setTrialFlag(hasPurchased)
            .setAiUserId(AccountManager.getUserId())
            .setDeeplink(deeplink)
            .setAccountId(AccountManager.getAccountId())
            .setSubscriptionId(AIHelper.subscriptionId)
            .setDeviceSupport(!Globals.isUnsupportedDevice())
            .build()
    }


    /**
     * Replies with an empty map for any category.
     */
    override fun getCategoryCounts(
        category: String,
        result: PigeonAITransfer.TransferCallback<Map<String, Long>>
    ) {
        result.onSuccess(emptyMap())
    }

    /**
     * Replies with a new map that holds the keys free, plus and pro, each set to 0, whatever the
     * category and function.
     */
    override fun getTierCounts(
        category: String,
        function: String,
        result: PigeonAITransfer.TransferCallback<Map<String, Long>>
    ) {
        val map = mutableMapOf<String, Long>()
        map["free"] = 0
        map["plus"] = 0
        map["pro"] = 0
        result.onSuccess(map)
    }

    override fun isDisabled(): Boolean {
        return false
    }

    /**
     * Replies -1 for every category and function. getUsageCountById below replies 0 instead.
     */
    override fun getUsageCount(
        category: String,
        function: String,
        result: PigeonAITransfer.TransferCallback<Long>
    ) {
        result.onSuccess(-1)
    }

    override fun getAccessTier(result: PigeonAITransfer.TransferCallback<String>) {
        // Only "pro" or "free" is produced here, even though getTierCounts also lists "plus".
        val tier = if (IAPInfo.getInstance().hasPurchased()) "pro" else "free"
        result.onSuccess(tier)
    }

    override fun getUsageCountById(
        category: String,
        function: String,
        result: PigeonAITransfer.TransferCallback<Long>
    ) {
        result.onSuccess(0)
    }

    /**
     * Acknowledges the call with a null value and changes no state.
     */
    override fun setCacheEnabled(result: PigeonAITransfer.TransferSuccessCallback<String>) {
        result.onSuccess(null)
    }

    override fun runFunction(
        category: String,
        function: String,
        result: PigeonAITransfer.TransferVoidCallback
    ) {
        // Reports success without running anything for the given category or function.
        result.onSuccess()
    }

    /**
     * Turns every non-null parameter value into its string form and drops null entries before
     * sending. For example, {count: 3, x: null} becomes {count: "3"}. The screen name comes from
     * FlurryBaseEvent.getVersionForEvent(key).
     */
    override fun logEvent(key: String, params: Map<String, Any>) {
        Log.debug(TAG, "logEvent")
        val screenName = FlurryBaseEvent.getVersionForEvent(key)
        val paramsString = HashMap<String, String>()
        val paramKeys = params.keys
        for (paramKey in paramKeys) {
            val value = params[paramKey]
            if (value != null) {
                paramsString[paramKey] = value.toString()
            }
        }
        val event = FlurryBaseEvent(key, screenName)
        event.finalizeParams(paramsString)
        event.send()
    }

    override fun logEventWithMap(key: String, params: Map<String, Any>) {
        // Copies the params into a HashMap and passes them to AIHelper.trackEvent. logEventSafe
        // below does the same with logEventWithParams.
        trackEvent(key, HashMap(params))
    }

    /**
     * The order is: editor modes are reset, then the engine and its handlers are torn down, then
     * the temporary image is deleted, then the base class releases. File.delete returns false
     * without throwing when the file is already gone.
     */
    override fun release() {
        onExit()
        releaseFlutterEngine()
        File(tempImagePath).delete()
        super.release()
    }

    /** Leaving the room for the editor: the modes are reset and the editor's toolbar and menu refreshed. */
    fun onExit() {
        StatusManager.getInstance().setMakeupMode(MakeupMode.UNDEFINED, false)
        StatusManager.getInstance().setBeautyMode(BeautyMode.UNDEFINED)
        // Both calls look up the edit activity separately, and each is skipped when none is
        // registered.
        Globals.getInstance().getEditViewActivity<EditViewActivity>()?.resetToolbarState()
        Globals.getInstance().getEditViewActivity<EditViewActivity>()?.refreshMakeupMenu()
    }

    /**
     * Returns the per-instance id assigned at construction.
     */
    fun getEngineId(): String {
        return engineId
    }

    /**
     * Hands the copy to CommonUtils.buildObservableDefault. exportToGallery answers the result,
     * including when the copy fails.
     */
    override fun saveToGallery(src: String, result: PigeonAITransfer.TransferVoidCallback) {
        CommonUtils.buildObservableDefault {
            exportToGallery(src, result)
        }
    }

    override fun setBlocking(shouldBlock: Boolean) {
        // Has an effect only while a current activity exists. See setBlockingProgress.
        setBlockingProgress(shouldBlock)
    }

    override fun setSubscription(
        isSubscribed: Boolean,
        productId: String?,
        result: PigeonAITransfer.TransferVoidCallback
    ) {
        Log.debug(TAG, "setSubscribe")
        // The result is answered first. The helper is then attached to the current activity again
        // on the main thread (as the other rooms do), and only if an activity is still present.
        updateSubscription(isSubscribed, productId) {
            result.onSuccess()
            PfCommon.runOnMainThread {
                currentActivity()?.let { attachActivity(it) }
            }
        }
    }

    override fun requestSubscriptionId(forceRefresh: Boolean, result: PigeonAITransfer.TransferSuccessCallback<String>) {
        Log.debug(TAG, "getSubscriptionId")
        // Passes forceRefresh through to AIHelper.fetchSubscriptionId and relays the id it
        // returns.
        fetchSubscriptionId(forceRefresh) { subscriptionId ->
            result.onSuccess(subscriptionId)
        }
    }

    override fun logEventSafe(key: String, params: Map<String, Any>) {
        logEventWithParams(key, HashMap(params))
    }

    override fun dismiss(result: PigeonAITransfer.TransferVoidCallback) {
        // Acknowledges the request without closing anything on the native side.
        result.onSuccess()
    }

    override fun runFaceDetection(
        param: PigeonAITransfer.FaceDetectionData,
        isSrcImage: Boolean,
        result: PigeonAITransfer.TransferCallback<PigeonAITransfer.FaceDetectionData>
    ) {
        // The image id arrives as a string and is parsed with toLong, so a non-numeric id throws.
        // When both an id and a path are present, the id wins inside detectFacesByIdOrPath.
        detectFacesByIdOrPath(
            { addDisposable(it) },
            param.imageId?.toLong(),
            param.imagePath,
            { result.onSuccess(it) },
            { result.onError(it) }
        )
    }

    /**
     * Replies true when no usable face is found. Decoding happens on the beautifier scheduler.
     * Once the buffer wrapper is built, the decoded bitmap is recycled and the wrapper is handed
     * to detectFaces, which releases it.
     */
    override fun onCheckNoFace(
        imagePath: String,
        result: PigeonAITransfer.TransferCallback<Boolean>
    ) {
        Log.info(TAG, "[isNoFace] imagePath: $imagePath")
        Single.just(imagePath)
            .observeOn(BeautifierManager.getInstance().scheduler)
            .subscribeOn(BeautifierManager.getInstance().scheduler)
            .map { path: String ->
                val bitmap = decodeBitmapWithOrientation(path).first
                val inputBuffer = ImageBufferWrapper(bitmap).apply {
                    bitmap.recycle()
                }
                inputBuffer
            }
            .subscribe({
                detectFaces(result, it)
            }, {
                // A decoding failure is reported here. Detection results and cancellation are
                // reported inside detectFaces.
                Log.exception(TAG, "isNoFace failed", it)
                result.onError(it)
            }).let { addDisposable(it) }
    }

    override fun onRequestResult(
        request: String,
        requestDate: Long,
        finishDate: Long,
        statusCode: Long,
        response: String
    ) {
        // Only logs the request outcome. Nothing is stored or forwarded.
        logRequestResult(request, requestDate, finishDate, statusCode, response)
    }

    override fun isTrialExhausted(result: PigeonAITransfer.TransferCallback<Boolean>) {
        // Replies with the same purchase flag that getAccessTier and the trialFlag in getEnvParam
        // use.
        result.onSuccess(IAPInfo.getInstance().hasPurchased())
    }

    override fun onSaveImage(
        imagePath: String,
        enableWaterMark: Boolean,
        params: Map<String, Any>
    ) {
        Log.debug(TAG, "save, imagePath=$imagePath")
        // The raw parameter map from Flutter becomes an AiTransferSetting, which the UiAction
        // receives together with the saved image path.
        val aiTransferSetting = AbstractMakeupState.AiTransferSetting(params)
        uiAction.onSave(imagePath, aiTransferSetting)
    }

    override fun onDone() {
        // onDone and onRetake forward straight to the UiAction given at construction.
        uiAction.onDone()
    }

    override fun onRetake() {
        uiAction.onRetake()
    }

    /**
     * Receives the user actions of the AI transfer page.
     */
    abstract class UiAction {
        /**
         * Called when the user saves the result image.
         */
        abstract fun onSave(imagePath: String, aiTransferSetting: AbstractMakeupState.AiTransferSetting)

        /**
         * Called when the user is done.
         */
        abstract fun onDone()

        /**
         * Called when the user wants to retake.
         */
        abstract fun onRetake()

    }

    /**
     * Public so that code outside the Pigeon API can toggle the progress overlay. It does nothing
     * when there is no current activity.
     */
    fun setBlockingProgress(block: Boolean) {
        val activity = currentActivity();
        activity?.let {
            setProgress(block, it)
        }
    }

    companion object {
        /**
         * Shared by every instance for the life of the process. It is only ever incremented.
         */
        private var counter = 0

        /**
         * Returns the value before incrementing it, so the first call returns 0 and leaves the
         * counter at 1.
         */
        private fun nextSequence(): Int {
            val i = counter
            counter++
            return i
        }

        private fun logRequestResult(
            request: String,
            requestDate: Long,
            finishDate: Long,
            statusCode: Long,
            response: String
        ) {
            Log.info(
                TAG,
                "request: $request, requestDate: $requestDate, finishDate: $finishDate," +
                    " statusCode: $statusCode, response: $response"
            )
        }

        /**
         * Initializes VenusPhotoHolder, choosing live-makeup mode when
         * DeviceInfo.isOverrideEnabled() is true. The init block runs this through
         * buildObservableDefault.
         */
        private fun applyRenderState() {
            val useLiveMakeup = DeviceInfo.isOverrideEnabled()
            VenusPhotoHolder.getInstance().initialize(useLiveMakeup)
        }

        /**
         * Resolves an image from a media-store id or a file path, decodes it with its orientation
         * applied, and starts asynchronous detection. Both callbacks receive their data from the
         * detection listener.
         */
        fun detectFacesByIdOrPath(
            addDisposable: (Disposable) -> Unit,
            imageId: Long?,
            imagePath: String?,
            successCallback: (PigeonAITransfer.FaceDetectionData) -> Unit,
            errorCallback: (Throwable) -> Unit
        ) {
            // With neither an id nor a path, the method logs and returns without calling either
            // callback.
            if (imageId == null && imagePath == null) {
                Log.error(TAG, "detectFaces: the imageId and imagePath cannot both be null.")
                return
            }
            // An id is looked up in the media store. A missing photo or path there throws from the
            // `!!` on the caller's thread instead of reaching errorCallback.
            val validatedImagePath = if (imageId != null) MediaStoreHelper.getInstance()
                .getPhoto(imageId)!!.getPath()!! else imagePath!!
            // The returned scale multiplies every detected coordinate later on. For example, with
            // a scale of 2.0, a landmark at x = 100 is reported as x = 200.
            val restoredBitmapAndScale: Pair<Bitmap, Float> = AIHelper.decodeBitmapWithOrientation(
                validatedImagePath
            )
            val bitmap = restoredBitmapAndScale.first
            val scale = restoredBitmapAndScale.second
            val inputBuffer = ImageBufferWrapper(bitmap).apply {
                bitmap.recycle()
            }
            // On success the face list is wrapped again with the resolved path and the id in
            // string form. The id is null when the image came from a path.
            runFaceDetectionAsync(addDisposable, inputBuffer, scale, { faceDetectionData ->
                val newData =
                    PigeonAITransfer.FaceDetectionData.Builder().setImageId(imageId?.toString())
                        .setImagePath(validatedImagePath).setFaces(faceDetectionData.faces).build()
                successCallback(newData)
            }) { throwable ->
                errorCallback(
                    throwable
                )
            }
        }

        /**
         * Runs detection on the beautifier scheduler. The listener reports the result through the
         * callbacks and releases bufferWrapper on both outcomes, so the caller must not release
         * it. The subscription is handed to addDisposable for cleanup.
         */
        fun runFaceDetectionAsync(
            addDisposable: (Disposable) -> Unit,
            bufferWrapper: ImageBufferWrapper,
            scale: Float,
            successCallback: (PigeonAITransfer.FaceDetectionData) -> Unit,
            errorCallback: (Throwable) -> Unit
        ) {
            val disposable = Completable.fromAction { }
                .observeOn(BeautifierManager.getInstance().scheduler)
                .subscribeOn(BeautifierManager.getInstance().scheduler)
                .andThen {
                    val faceInfos = ArrayList<PigeonAITransfer.FaceInfo>()
                    VenusHelper.getInstance().detectFaces(bufferWrapper,
                        UIImageOrientation.ImageRotate0, object :
                            VenusHelper.FaceDetectionListener {
                            override fun onFacesDetected(faceDataList: List<FaceData>?) {
                                if (faceDataList != null) {
                                    // The whole image is analyzed once before the loop, and only
                                    // when the list is non-null. This prepares the per-face
                                    // alignment lookups below.
                                    VenusPhotoHolder.getInstance().analyzeImage(bufferWrapper.getImageBuffer())
                                    for (faceData in faceDataList) {
                                        val alignData = UIMakeupLiveFaceAlignData()
                                        // Each face fills its own fresh alignData, which both the
                                        // landmark loop and nothing else read.
                                        VenusPhotoHolder.getInstance().getFaceAlignmentDataForSticker(faceData.faceRect, alignData)
                                        val pose = VenusHelper.getInstance().getFacePose(faceData.faceRect)
                                        val isMaskDetected = VenusHelper.getInstance().getIsMaskDetected(faceData.faceRect)
                                        // Landmark points 0 to 83, scaled back to the source image.
                                        val points = (0..83).toList().stream().map { index ->
                                            val point = UIFacePoint()
                                            VenusPhotoHolder.getInstance().getFacePointFromFaceAlignData(index, alignData, point)
                                            PigeonAITransfer.FacePoint.Builder()
                                                .setX((point.getX() * scale).toDouble())
                                                .setY((point.getY() * scale).toDouble())
                                                .build()
                                        }.collect(Collectors.toList())
                                        // Each box is scaled the same way as the landmarks. For
                                        // example, left 10, right 60 and a scale of 2 give x = 20
                                        // and width = 100. Every face starts with isSelected
                                        // false.
                                        val faceInfo = PigeonAITransfer.FaceInfo.Builder()
                                            .setX((faceData.faceRect.getLeft() * scale).toDouble())
                                            .setY((faceData.faceRect.getTop() * scale).toDouble())
                                            .setWidth(((faceData.faceRect.getRight() - faceData.faceRect.getLeft()) * scale).toDouble())
                                            .setHeight(((faceData.faceRect.getBottom() - faceData.faceRect.getTop()) * scale).toDouble())
                                            .setLabel("face")
                                            .setLandmarks(points)
                                            .setRoll(pose.getRoll().toDouble())
                                            .setPitch(pose.getPitch().toDouble())
                                            .setYaw(pose.getYaw().toDouble())
                                            .setIsMaskDetected(isMaskDetected)
                                            .setIsSelected(false)
                                            .build()
                                        faceInfos.add(faceInfo)
                                    }
                                }
                                val faceDetectionData = PigeonAITransfer.FaceDetectionData.Builder()
                                    .setFaces(faceInfos).build()
                                successCallback(faceDetectionData)
                                // The buffer is released after a result whether or not faces were
                                // found. When the list is null, an empty face list is reported.
                                bufferWrapper.release()
                            }

                            override fun onCancel() {
                                // A cancellation is reported as an error carrying the message
                                // "onCancel". The buffer is released here as well, so each
                                // listener outcome releases it once.
                                errorCallback(Throwable("onCancel"))
                                bufferWrapper.release()
                            }
                        })
                }
                .subscribe()
            addDisposable(disposable)
        }

        /**
         * Saves newStateInfo as the pixels of bufferWrapper. The current state's free-trial
         * features are passed along, with the AI transfer feature added if it is missing, so it
         * never appears twice. The future runs on AsyncTask.SERIAL_EXECUTOR and is wrapped as a
         * Single. The current session label, possibly null, is passed as the state id.
         */
        fun getSaveImageStateInfo(
            bufferWrapper: ImageBufferWrapper?,
            newStateInfo: ImageStateInfo
        ): Single<ImageStateInfo> {
            if (bufferWrapper == null) {
                Log.error("AiEnhanceActivity", "getSaveImageStateInfoSingle buffer is null, early return")
                // A null buffer skips saving and emits the given info unchanged.
                return Single.just(newStateInfo)
            }
            val features = ArrayList(
                BeautifierCommitHelper.statusManager.getSessionManager().currentState().getFreeTrialFeatures()
            )
            val featureName = PremiumFeatureFreeTrialUtils.FreeTrialFeature.AI_TRANSFER.featureName
            if (!features.contains(featureName)) {
                features.add(featureName)
            }
            val stateId = StatusManager.getInstance().getSessionManager().getSessionState()?.getLabel()
            return FutureConverter.toSingle(
                BeautifierCommitHelper.statusManager.saveImageStateWithOptions(
                    newStateInfo, bufferWrapper, AsyncTask.SERIAL_EXECUTOR, null, features, false,
                    stateId, SessionManager.RemoveType.NONE
                ), CallingThread.ANY
            )
        }

        private const val TAG = "AiTransferHelper"

        /**
         * Loads the image at photoPath into the current session as a new global state and
         * re-applies the makeup together with the transfer setting. It then saves the state twice,
         * first with the unprocessed preview and then with the rendered result, and refreshes the
         * edit activity. The image id must pass one of the two validators. A dead activity, or one
         * that is not an EditViewActivity, only resets the last update time to -1.
         */
        fun detectFaceAndSaveState(activity:Activity?, photoPath: String,
                                   aiTransferSetting: AbstractMakeupState.AiTransferSetting) {
            Log.info(TAG, "detectFaceAndSaveGlobalState")
            val imageID = StatusManager.getInstance().getCurrentImageId()
            if (!ImageIdValidator.isValid(imageID) && !ViewEngine.ImageIdCheck.isValid(imageID)){
                Log.error(TAG, "BaseShapePanel: invalid imageID: $imageID")
                return
            }
            if (!ConditionalGuards.isActivityAlive(activity) || activity !is EditViewActivity) {
                BeautifierCommitHelper.statusManager.setLastUpdateTime(-1L)
                return
            }

            // These locals are written by one stage and read by later ones and by doFinally. The
            // chain's stages run one after another, so each stage sees the values set before it.
            var inputBuffer: ImageBufferWrapper? = null
            var previewInputBuffer: ImageBufferWrapper? = null
            val imageInfo = BeautifierCommitHelper.statusManager.getSessionManager().currentState().getImageStateInfo()
            var beautifierState: MakeupState? = null
            var imageStateInfo: ImageStateInfo? = null
            // The chain is subscribed on the main thread, and observeOn moves this first stage
            // onto the beautifier scheduler.
            Single.just(true)
                .observeOn(BeautifierManager.getInstance().scheduler)
                .flatMap { newImageID: Boolean ->
                    val options = BitmapFactory.Options()
                    // ARGB_8888, a mutable bitmap and no density scaling keep the bitmap's
                    // dimensions equal to the file's.
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888
                    options.inMutable = true
                    options.inScaled = false
                    // If this or any later stage throws, the chain goes through doFinally and then
                    // to the error handler, which only logs.
                    val loadBitmap = BitmapFactory.decodeFile(photoPath, options)
                    inputBuffer = ImageBufferWrapper(loadBitmap)
                    // Both variables refer to the same wrapper unless the image has to be
                    // downscaled.
                    previewInputBuffer = inputBuffer
                    // An image whose longest side exceeds ScaleUtils.getMaxSide() is resized to
                    // the width and height of the current ViewEngine buffer, not in proportion to
                    // its own size, and without filtering.
                    if (maxOf(loadBitmap.width, loadBitmap.height) > ScaleUtils.getMaxSide()) {
                        val outputSize = ViewEngine.getInstance()
                            .getImageBuffer(BeautifierCommitHelper.statusManager.getCurrentImageId())
                        val scaleBitmap = Bitmap.createScaledBitmap(
                            loadBitmap, outputSize.width.toInt(),
                            outputSize.height.toInt(), false
                        )
                        previewInputBuffer = ImageBufferWrapper(scaleBitmap)
                        scaleBitmap.recycle()
                    }
                    // The preview is dumped under the global session path, and that file becomes
                    // the state's file path. The full-size image goes under the large-photo path,
                    // and its file name becomes the image name. For example, "/x/y/z.dat" yields
                    // "z.dat".
                    val newTransformInfo =
                        ImageBufferHelper.dumpImageDataToFile(previewInputBuffer, StatusManager.getGlobalSessionPath())
                    val newPreviewInputBufferId =
                        ImageBufferHelper.dumpImageDataToFile(inputBuffer, StatusManager.getLargePhotoPath())!!
                    val inputPreviewPath =
                        newPreviewInputBufferId.substring(newPreviewInputBufferId.lastIndexOf("/") + 1)
                    // Detection runs on the preview buffer using the current state's orientation,
                    // while the new state below records ImageRotate0.
                    var faces: List<FaceData>? =
                        VenusHelper.getInstance().detectFaces(previewInputBuffer, imageInfo.orientation)
                    if (faces == null) {
                        faces = listOf()
                    }
                    // The stored face index is kept only while it is non-negative and below the face count.
                    // Otherwise the default face is picked, and an empty list gives -1. For
                    // example, a stored index of 2 with two faces falls back to the default.
                    val faceIndex = if (faces.isNotEmpty()) {
                        if (imageInfo.faceIndex >= 0 && imageInfo.faceIndex < faces.size) imageInfo.faceIndex else VenusHelper.getLargestFaceIndex(
                            faces
                        )
                    } else {
                        -1
                    }

                    var uiFaceBrow: UIFaceBrow? = null
                    var uiFaceBrowNew: UIFaceBrow? = null
                    // With no faces the index is -1 and the lookup throws. The catch then leaves
                    // both brows null, because the right brow is only assigned after the left one
                    // succeeds.
                    try {
                        uiFaceBrow = faces[faceIndex].alignmentData.leftBrow
                        uiFaceBrowNew = faces[faceIndex].alignmentData.rightBrow
                    } catch (e: Throwable) {
                        uiFaceBrow = null
                    }
                    // A new MakeupState copies the current image's Minerix makeup state into a
                    // CombinedMakeupState and attaches the transfer setting. The `!!` throws if
                    // the current state has none.
                    beautifierState = MakeupState().apply {
                        setMinerixMakeupState(CombinedMakeupState(imageInfo.getEditStateHolder().getMakeupState().getMinerixMakeupState()!!))
                        setTransferSetting(aiTransferSetting)
                    }

                    val sessionHolder = EditSessionHolder()
                    sessionHolder.setMakeupState(beautifierState)

                    // The current session image is copied into an ARGB_8888 bitmap of the same
                    // size. That bitmap goes to saveSession along with the newly loaded bitmap,
                    // which is passed twice.
                    val mediaRotation = BeautifierCommitHelper.statusManager.getSessionManager().currentState().getImageBuffer()
                    val originalBitmap =
                        Bitmap.createBitmap(mediaRotation.getWidth().toInt(), mediaRotation.getHeight().toInt(), Bitmap.Config.ARGB_8888)
                    mediaRotation.copyToBitmap(originalBitmap)
                    SessionRestoreUtil.saveSession(
                        beautifierState!!,
                        originalBitmap, loadBitmap, loadBitmap,
                        BeautyMode.UNDEFINED
                    )
                    // The new state takes the preview's size, records the same list as both faces
                    // and other faces, is of type GLOBAL and is built invisible.
                    imageStateInfo = ImageStateInfo.newBuilder().setImageId(imageID)
                        .setWidth(previewInputBuffer!!.getWidth())
                        .setHeight(previewInputBuffer!!.getHeight())
                        .setOrientation(UIImageOrientation.ImageRotate0)
                        .setFaces(faces).setOtherFaces(faces)
                        .setLeftBrow(uiFaceBrow)
                        .setRightBrow(uiFaceBrowNew)
                        .setFaceIndex(faceIndex).setFilePath(newTransformInfo).setEditStateHolder(sessionHolder)
                        .setImageName(inputPreviewPath).setType(ImageStateInfo.Type.GLOBAL)
                        .withDefaults().setVisible(false)
                        .build()
                    // The reshape intensities go back to their defaults only after the new image
                    // state has been fully built.
                    ReshapeIntensityUnit.resetDefault()

                    // The emitted value only triggers the next stage.
                    Single.just(true)
                }
                .observeOn(Schedulers.io())
                .flatMap { _: Boolean ->
                    if (imageStateInfo != null) {
                        // The first save stores the unprocessed preview pixels under the new
                        // state.
                        getSaveImageStateInfo(previewInputBuffer, imageStateInfo!!)
                    } else {
                        null
                    }
                }.flatMap { newImageStateInfo: ImageStateInfo ->
                    BeautifierManager.getInstance().releaseBuffersAsync()
                    // The new makeup state becomes the global one before the apply-effect task is
                    // built from it with default task options.
                    StatusManager.getInstance().setMakeupState(
                        beautifierState
                    )

                    val taskInfo: BeautifierTaskInfo = BeautifierTaskInfo.builder().withDefaults().build()
                    val taskBuilder = Stylist.BeautifierTaskFactory.ApplyEffectTask(
                        beautifierState!!, taskInfo
                    )

                    val taskResult: ListenableFuture<BeautifierTaskInfo> = Stylist.getInstance().apply(taskBuilder.build())
                    // The beautifier is told the image changed right after the apply task is
                    // submitted, before its result arrives.
                    BeautifierCommitHelper.taskManager.onImageChanged(imageID)
                    FutureConverter.toSingle(
                        taskResult,
                        CallingThread.ANY
                    )
                }
                .flatMap { beautifierTaskInfo: BeautifierTaskInfo ->
                    VenusHelper.getVenusProxy().analyzeImage(previewInputBuffer!!.getImageBuffer())
                    // The rendered result replaces the ViewEngine buffer for this image id. The
                    // same state info is then saved again, this time with the result pixels.
                    ViewEngine.getInstance().setImageBuffer(imageID, beautifierTaskInfo.getResultBuffer())
                    if (imageStateInfo != null) {
                        getSaveImageStateInfo(
                            beautifierTaskInfo.getResultBuffer(),
                            imageStateInfo!!
                        )
                    } else {
                        null
                    }
                }.flatMap { _: ImageStateInfo ->
                    VenusHelper.getInstance().deepDetectAndGetPeltaRelMaskSingle(
                        previewInputBuffer, false
                    ).onErrorResumeNext { throwable: Throwable ->
                        Log.error(TAG, "deepDetectAndGetPeltaRelMaskSingle error: $throwable, resume next.")
                        // Ignore the error and go on with false.
                        Single.just(false)
                    }
                }
                .doFinally {
                    // Runs after success, error or disposal. Legacy mode, the update time and the
                    // try-out event are applied only while the activity is alive, but both buffers
                    // are released in every case.
                    if (ConditionalGuards.isActivityAlive(activity)) {
                        BeautifierCommitHelper.statusManager.setLegacyEnabled(true)
                        BeautifierCommitHelper.statusManager.setLastUpdateTime(-1L)
                        val feature = YMKFeatures.EventFeature.AiTransfer
                        val event = YMKTryoutEvent(
                            feature,
                            YMKTryoutEvent.Page.FEATURE_ROOM,
                            MakeupMenuBottomToolbarRegroupingViewModel.ItemType.BEAUTIFY
                        )
                        YMKApplyBaseEvent.logFeatureBoolean(feature, true, event)
                        event.send()
                    }
                    inputBuffer?.release()
                    previewInputBuffer?.release()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe({ _: Boolean ->
                    Log.info(TAG, "detectFaceAndSaveGlobalState end")
                    // The session image is reloaded before the view is loaded. The Venus session
                    // is then synchronized before the panels and session state are refreshed and
                    // the face data is reset.
                    activity.reloadSessionImage()
                    activity.loadCurrentView(null, false)
                    VenusHelper.getInstance().updateSession(
                        BeautifierCommitHelper.statusManager.getSessionManager())
                    activity.refreshPanels()
                    activity.refreshSessionState()
                    EditViewActivity.resetFaceData()
                }) { throwable: Throwable ->
                    Log.error(TAG, "error: $throwable")
                }.let {
                    // The subscription is tied to the activity, so disposing the activity's
                    // disposables stops the chain.
                    activity.addDisposable(it)
                }
        }

        /**
         * Answers onCheckNoFace with a boolean, or with an error on cancellation. On both outcomes
         * the buffer is released after the reply.
         */
        private fun detectFaces(
            result: PigeonAITransfer.TransferCallback<Boolean>,
            it: ImageBufferWrapper
        ) {
            fun replyError(throwable: Throwable) {
                result.onError(throwable)
            }
            VenusHelper.getInstance().detectFaces(it,
                UIImageOrientation.ImageRotate0, object :
                    VenusHelper.FaceDetectionListener {
                    override fun onFacesDetected(faceDataList: List<FaceData>?) {
                        // No face when nothing is found or every found face is flagged invalid.
                        var noFace = true
                        if (faceDataList != null) {
                            if (faceDataList.isNotEmpty()) {
                                for (face in faceDataList) {
                                    if (face.getAttributes().isValid()) {
                                        noFace = false
                                        break
                                    }
                                }
                            }
                        }
                        // For example, two faces that are both marked invalid give true, and one
                        // valid face gives false.
                        result.onSuccess(noFace)
                        it.release()
                    }

                    override fun onCancel() {
                        replyError(Throwable("onCancel"))
                        it.release()
                    }
                })
        }


        /**
         * The copy is named after the source file with ".jpg" appended, so "result.png" becomes
         * "result.png.jpg". The output folder is created when it is missing. An existing file of
         * that name is neither overwritten nor rescanned.
         */
        private fun exportToGallery(path: String, result: PigeonAITransfer.TransferVoidCallback) {
            try {
                val tmpSrcFile = File(path)
                val dstFile = File(Exporter.getOutputFolderPath(), "${tmpSrcFile.name}.jpg")
                val dstDir = File(Exporter.getOutputFolderPath())
                if (Exporter.hasOutputFolder() || Exporter.createFolder(null, dstDir)) {
                    if (!dstFile.exists()) {
                        Exporter.copyFile(
                            path,
                            dstFile.absolutePath,
                            "image/*",
                            false
                        )
                        // Scanning registers the new file with the media store. No MIME type or
                        // completion callback is passed.
                        MediaScannerConnection.scanFile(
                            PfCommon.getContext(), arrayOf(dstFile.absolutePath),
                            null, null
                        )
                    }
                } else {
                    Log.info(TAG, "Cannot create the dstDir.")
                }
            } catch (e: Throwable) {
                // do nothing
            }
            // Exceptions above are swallowed, so the caller gets success whether or not the copy
            // happened.
            result.onSuccess()
        }

    }

}
