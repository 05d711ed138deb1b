/*
 * Connects the AI photo repair screen to the rest of the app by implementing
 * AIEnhanceEventCallbackApi, which answers that screen's calls for configuration, logging, plan
 * and quota queries, subscription updates and face detection. Requests for navigation, saving and
 * closing are passed on to the host through UiActions. The source image reaches disk only when
 * imagePathSingle is subscribed, and that run is also what fills the path later returned by
 * sourceImage. The companion's detectFaceAndSaveGlobalState takes a repaired photo file and chains
 * work across the beautifier, io and main schedulers. It decodes the photo, detects faces, saves a
 * new global image state twice, reapplies makeup and finally refreshes the EditViewActivity.
 */
package com.torletro.youcammakeup.utility

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.os.AsyncTask
import app.context.PfCommon
import app.launcher3.ImageIdValidator
import app.launcher3.ScaleUtils
import app.makeup.edit.EditSessionHolder
import futures.FutureConverter
import app.state.BeautifierCommitHelper
import makeup.ReshapeIntensityUnit
import com.torletro.beautycircle.utility.AccountManager
import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.core.VenusPhotoHolder
import com.torletro.youcammakeup.flutter.PigeonAIEnhance.AIEnhanceEventCallbackApi
import com.torletro.youcammakeup.flutter.PigeonAIEnhance.DetectedBox
import com.torletro.youcammakeup.flutter.PigeonAIEnhance.EnhanceConfig
import com.torletro.youcammakeup.flutter.PigeonAIEnhance.FaceDetectionResult
import com.torletro.youcammakeup.flutter.PigeonAIEnhance.NullableResultCallback
import com.torletro.youcammakeup.flutter.PigeonAIEnhance.ProductTransaction
import com.torletro.youcammakeup.flutter.PigeonAIEnhance.ResultCallback
import com.torletro.youcammakeup.flutter.PigeonAIEnhance.VoidCallback
import com.torletro.youcammakeup.flutter.PigeonFlutterFeatureRoom.ApiReply
import com.torletro.youcammakeup.flutter.PigeonFlutterFeatureRoom.FlutterFeatureRoomApi
import com.torletro.youcammakeup.flutter.PigeonFlutterFeatureRoom.PaidUserInfo
import com.torletro.youcammakeup.jniproxy.CImageBuffer
import com.torletro.youcammakeup.jniproxy.CUIVenusPhoto
import com.torletro.youcammakeup.jniproxy.UIFaceBrow
import com.torletro.youcammakeup.jniproxy.UIImageOrientation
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
import com.torletro.youcammakeup.kernelctrl.status.SessionState
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.masteraccess.Exporter
import com.torletro.youcammakeup.setting.PhotoQuality
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPUtils
import com.torletro.youperfect.utility.CommonUtils
import com.google.common.util.concurrent.ListenableFuture
import com.pf.common.concurrent.CallingThread
import com.pf.common.utility.ConditionalGuards
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import face.data.FaceData
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * Each instance serves one repair session for the given source buffer and entry source; the
 * optional deeplink is kept in the constructor but no shown member reads it.
 */
class PhotoRepairHelper(
    activity: Activity,
    private val uiActions: UiActions,
    private val sourceImageBuffer: ImageBufferWrapper?,
    val entrySource: AIHelper.EntrySource,
    private val deeplink: String?
) : AIHelper(activity), AIEnhanceEventCallbackApi {

    /**
     * Host-side callbacks: close, save and goIapWebPage are invoked straight from the API methods,
     * and lobbyTab is read on every logEvent call.
     */
    interface UiActions {
        fun lobbyTab(): String
        fun close()
        fun save(imagePath: String, params: Map<String, Any>?)
        fun goIapWebPage(dic: Map<String, Any>?)
    }

    /**
     * Stays null until imagePathSingle has run; until then sourceImage reports an empty path.
     */
    private var sourceImagePath: String? = null
    /**
     * Optional target for purchase-state pushes; sendProUserStatus does nothing while this is
     * null.
     */
    private var flutterFeatureRoomApi: FlutterFeatureRoomApi? = null

    /**
     * Kotlin runs this block before the imagePathSingle initializer below, because init blocks and
     * property initializers run in declaration order.
     */
    init {
        CommonUtils.buildObservableDefault {
            updateFeatureFlags()
        }
    }

    /**
     * Has no effect when currentActivity() returns null, so a block request made after the
     * activity is gone is dropped.
     */
    fun setEditViewBlocked(shouldBlock: Boolean) {
        val activity = currentActivity()
        if (activity != null) {
            applyEditViewBlock(shouldBlock, activity)
        }
    }

    /**
     * Built once at construction but cold: no copying or file writing happens until something
     * subscribes, and each subscription repeats the work.
     */
    val imagePathSingle: Single<String> = createImagePathSingle()
    /**
     * buildIapProductId runs on the first read of value and the result is reused after that.
     */
    private val iapProductIdLazy = lazy { buildIapProductId() }

    fun setFlutterFeatureRoomApi(flutterFeatureRoomApi: FlutterFeatureRoomApi?) {
        this.flutterFeatureRoomApi = flutterFeatureRoomApi
    }

    /**
     * Routes the HTTP log callback into logRequestResponse, which writes it at debug level only.
     */
    override fun logHttpRequest(
        request: String,
        requestDate: Long,
        finishDate: Long,
        statusCode: Long,
        response: String
    ) {
        logRequestResponse(request, requestDate, finishDate, statusCode, response)
    }

    /**
     * All five values go into one debug line, so a large response body is logged in full.
     */
    fun logRequestResponse(
        request: String,
        requestDate: Long,
        finishDate: Long,
        statusCode: Long,
        response: String
    ) {
        Log.debug(
            TAG,
            "request: $request, requestDate: $requestDate, finishDate: $finishDate, statusCode: $statusCode, response: $response"
        )
    }

    /**
     * The reply is sent only after updateSubscription finishes (see setSubscriptionState).
     */
    override fun setSubscribe(isSubscribed: Boolean, productId: String?, result: VoidCallback) {
        setSubscriptionState(isSubscribed, productId, result)
    }

    override fun getSubscriptionId(forceRefresh: Boolean, result: NullableResultCallback<String>) {
        fetchSubscriptionId(forceRefresh, result)
    }

    /**
     * Goes to fetchSubscriptionIdFallback, which always answers null whatever forceRefresh is.
     */
    override fun getUserAuthRawResponse(forceRefresh: Boolean, result: NullableResultCallback<String>) {
        fetchSubscriptionIdFallback(forceRefresh, result)
    }

    /**
     * Answers with fixed zero limits for the free, plus and pro keys, whatever the category and
     * function; LinkedHashMap keeps that key order.
     */
    override fun getExportLimits(category: String, function: String, result: ResultCallback<Map<String, Long>>) {
        val map = LinkedHashMap<String, Long>()
        map["free"] = 0L
        map["plus"] = 0L
        map["pro"] = 0L
        result.onSuccess(map)
    }

    /**
     * Same fixed zero map as getExportLimits, whatever the category.
     */
    override fun getPreviewLimits(category: String, result: ResultCallback<Map<String, Long>>) {
        val map = LinkedHashMap<String, Long>()
        map["free"] = 0L
        map["plus"] = 0L
        map["pro"] = 0L
        result.onSuccess(map)
    }

    /**
     * Always answers null.
     */
    override fun getSubscriptionLatestTransaction(result: NullableResultCallback<String>) {
        result.onSuccess(null)
    }

    /**
     * The limit comes from PhotoRepairUtils' total quota, whatever the category and function.
     */
    override fun getExportLimit(
        category: String,
        function: String,
        result: ResultCallback<Long>
    ) {
        result.onSuccess(PhotoRepairUtils.getTotalPhotoRepairQuota().toLong())
    }

    /**
     * Paired with getExportLimit: the count comes from PhotoRepairUtils' used count, and
     * addExportCount is what raises it.
     */
    override fun getExportCount(
        category: String,
        function: String,
        result: ResultCallback<Long>
    ) {
        result.onSuccess(PhotoRepairUtils.getUsedPhotoRepairCount().toLong())
    }

    /**
     * Always answers null.
     */
    override fun getProVersionTransaction(result: NullableResultCallback<ProductTransaction>) {
        result.onSuccess(null)
    }

    override fun openIapPage(dic: Map<String, Any>?) {
        uiActions.goIapWebPage(dic)
    }

    /**
     * Returns an empty string, not null, when the image has not been written yet or when
     * sourceImageBuffer was null.
     */
    override fun sourceImage() : String {
        Log.info(TAG, "sourceImage")
        return sourceImagePath ?: ""
    }

    /**
     * The path and params go to the host unchanged; only the log line adds entrySource.
     */
    override fun save(imagePath: String, params: Map<String, Any>?) {
        Log.info(TAG, "save, imagePath=$imagePath, entrySource=$entrySource params=$params")
        uiActions.save(imagePath, params)
    }

    /**
     * The plan is worked out only from IAPInfo.hasPurchased(): true gives "pro", false gives
     * "free".
     */
    override fun getCurrentPlan(result: ResultCallback<String>) {
        result.onSuccess(if (IAPInfo.getInstance().hasPurchased()) "pro" else "free")
    }

    /**
     * Follows isPhotoRepairAllowed, which returns false, so the answer is false.
     */
    override fun shouldSkipAutoTone() : Boolean {
        return isPhotoRepairAllowed()
    }

    /**
     * A new config is built on every call, so token, region, auth response and server choice are
     * read at call time; animation, hiding UI after leave, the pro/perpetual flag and debug
     * logging are fixed at false.
     */
    override fun getEnvParam(): EnhanceConfig {
        Log.info(TAG, "getEnvParam")
        val config = YMKNetworkAPI.getUrlConfig()
        return EnhanceConfig.EnhanceConfigBuilder()
            .setApnsToken(Value.getPushToken())
            .setApp(IapWebPageHandler().getProductCode())
            .setAppVersion(Value.getAppVersion())
            .setUmaId(AIHelper.umaId)
            .setSubscriptionId(AIHelper.subscriptionId)
            .setVersionType("for Android")
            .setProduct("YouCam Makeup")
            .setApiUrl(config.apiUrl)
            .setRegion(Value.getRegion())
            .setEntrySource(entrySource.toString())
            .setPhotoSavePath(Exporter.getOutputFolderPath())
            .setYceApiUrl(config.yceApiUrl)
            .setDeviceId(AIHelper.getDeviceId())
            .setMaxImageSize(PhotoQuality.getMaxSize().toLong())
            .setEnableAnimation(false)
            .setHideUIAfterLeave(false)
            .setIsProUserOrPerpetualUser(false)
            .setPurchasePageABGroup(AbTestManager.buildAbTestParams())
            .setAuthResponse(AccountManager.getAuthResponse())
            .setUseTestServer(YMKNetworkAPI.isTestServer())
            .setPurchaseFlow("")
            .setEnableDebugLog(false)
            .build()
    }

    /**
     * The params are copied into a HashMap before logging, and logFirebaseEvent does the same.
     */
    override fun logFirebaseNonFatal(key: String, params: Map<String, Any>) {
        sendFirebaseNonFatal(key, HashMap<String, Any>(params))
    }

    override fun logFirebaseEvent(key: String, params: Map<String, Any>) {
        sendFirebaseEvent(key, HashMap<String, Any>(params))
    }

    /**
     * Copies params into a mutable map so lobby_tab can be added without changing the caller's
     * map.
     */
    override fun logEvent(key: String, params: Map<String, Any>) {
        Log.info(TAG, "logEvent")
        val lobbyTab = uiActions.lobbyTab()
        val fixedParams: MutableMap<String, Any> = HashMap<String, Any>(params)
        // lobby_tab is added only when both tests pass: a non-empty tab with key "YMK_Tryout" gets
        // it, while the same tab with any other key, or an empty tab, leaves params as given.
        if (lobbyTab.isNotEmpty() && key == "YMK_Tryout") {
            fixedParams.put("lobby_tab", lobbyTab)
        }
        AIHelper.logEvent(key, fixedParams)
    }

    /**
     * Cancelling closes the host UI through uiActions.
     */
    override fun cancel() {
        Log.info(TAG, "cancel")
        uiActions.close()
    }

    /**
     * Always answers false, whatever imagePath is.
     */
    override fun classifyImageUsingAutoTone(imagePath: String, result: ResultCallback<Boolean>) {
        result.onSuccess(false)
    }

    /**
     * The answer is IAPUtils.isTrialExhausted(), so true means the trial is used up.
     */
    override fun isAlreadyTrial(result : ResultCallback<Boolean>) {
        result.onSuccess(IAPUtils.isTrialExhausted())
    }

    /**
     * Each call adds one to the photo repair count before replying, whatever the category and
     * function.
     */
    override fun addExportCount(category: String, function: String, result: VoidCallback) {
        PhotoRepairUtils.incrementPhotoRepairTrial()
        result.onSuccess()
    }

    /**
     * Answers with the input path unchanged, so no tone change is applied.
     */
    override fun autoToneImage(imagePath: String, result: ResultCallback<String>) {
        result.onSuccess(imagePath)
    }

    /**
     * Passed to setEditViewBlocked, so it does nothing when there is no current activity.
     */
    override fun updateScreenShotStatus(shouldBlock: Boolean) {
        setEditViewBlocked(shouldBlock)
    }

    /**
     * Decodes the image named by imageId, runs face detection on it and answers with one "face"
     * box per detected face, in the same session and image ids.
     */
    override fun onFaceDetection(data: FaceDetectionResult, result: ResultCallback<FaceDetectionResult>) {
        Log.info(TAG, "onFaceDetection")
        val imageId = data.imageId
        // imageId is force-unwrapped, so a request without an imageId throws here before any
        // callback is invoked.
        val uri = decodeBitmap(imageId!!)
        val bitmap = uri.first
        val bitmapByte = uri.second
        val imageBufferWrapper = ImageBufferWrapper(bitmap)
        // The bitmap is recycled as soon as it is wrapped; from here on detection reads only
        // imageBufferWrapper.
        bitmap.recycle()

        val detectedBoxList = ArrayList<DetectedBox>()
        VenusHelper.getInstance()
            .detectFaces(imageBufferWrapper, UIImageOrientation.ImageRotate0, object : VenusHelper.FaceDetectionListener {
                override fun onFacesDetected(faceDataList: MutableList<FaceData>?) {
                    // A null face list still succeeds, with an empty object list rather than an
                    // error.
                    if (faceDataList != null) {
                        for (faceData in faceDataList) {
                            // Every edge and size of the face rectangle is multiplied by the
                            // second value from decodeBitmap. For example, left 50 with a factor
                            // of 2 gives 100, and a rectangle from 50 to 150 gives width 200.
                            val box = DetectedBox.DetectedBoxBuilder()
                                .setLeft((faceData.faceRect.left * bitmapByte).toDouble())
                                .setTop((faceData.faceRect.top * bitmapByte).toDouble())
                                .setWidth(((faceData.faceRect.right - faceData.faceRect.left) * bitmapByte).toDouble())
                                .setHeight(((faceData.faceRect.bottom - faceData.faceRect.top) * bitmapByte).toDouble())
                                .setLabel("face")
                                .build()
                            detectedBoxList.add(box)
                        }
                        val detectionResult = FaceDetectionResult.FaceDetectionResultBuilder()
                            .setSessionId(data.sessionId)
                            .setImageId(data.imageId)
                            .setObjects(detectedBoxList)
                            .build()
                        result.onSuccess(detectionResult)
                    } else {
                        val detectionResult = FaceDetectionResult.FaceDetectionResultBuilder()
                            .setSessionId(data.sessionId)
                            .setImageId(data.imageId)
                            .setObjects(emptyList())
                            .build()
                        result.onSuccess(detectionResult)
                    }
                    // The wrapper is released in both this branch and onCancel, after the result
                    // has been sent.
                    imageBufferWrapper.release()
                }

                // Cancellation is the only path that reports an error to the caller.
                override fun onCancel() {
                    result.onError(Throwable("onCancel"))
                    imageBufferWrapper.release()
                }
            })
    }

    /**
     * Copies the source buffer into a temporary wrapper on the computation scheduler, writes it to
     * a file and records the path. The result is delivered on the main thread.
     */
    private fun createImagePathSingle(): Single<String> {
        return Single.fromCallable {
            if (sourceImageBuffer != null) {
                val wrapper = ImageBufferWrapper()
                try {
                    wrapper.copyFrom(sourceImageBuffer)
                    // Runs after copyFrom and copies the raw native buffer contents into the
                    // wrapper's own buffer.
                    CImageBuffer.copy(sourceImageBuffer.getImageBuffer(), wrapper.getImageBuffer())
                    val path = saveSourceImageToFile(wrapper)
                    // Stored as a side effect, so sourceImage only returns this path after a
                    // subscription has completed.
                    sourceImagePath = path
                    path
                } finally {
                    // The temporary wrapper is released even when saving throws, so
                    // saveSourceImageToFile must be done with it before it returns.
                    wrapper.release()
                }
            } else {
                // With no source buffer the Single still succeeds, with an empty path, so
                // subscribers see success and not an error.
                Log.warn(TAG, "sourceImageBuffer is null.")
                ""
            }
        }.subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { e ->
                Log.errorWithThrowable(TAG, "Error creating source image path", e)
            }
    }

    /**
     * Asks requestSubscriptionId for the id, honoring forceRefresh, and passes whatever comes
     * back, null included, to the callback.
     */
    fun fetchSubscriptionId(
        forceRefresh: Boolean,
        result: NullableResultCallback<String>
    ) {
        Log.info(TAG, "getSubscriptionId")
        requestSubscriptionId(forceRefresh) { subscriptionId ->
            Log.debug(TAG, "getSubscriptionId: $subscriptionId")
            result.onSuccess(subscriptionId)
        }
    }

    /**
     * Returns false; shouldSkipAutoTone reports this value.
     */
    fun isPhotoRepairAllowed() : Boolean {
        return false
    }

    /**
     * Ignores forceRefresh and answers null.
     */
    fun fetchSubscriptionIdFallback(
        forceRefresh: Boolean,
        result: NullableResultCallback<String>
    ) {
        result.onSuccess(null)
    }

    /**
     * The reply is sent first and the repair UI is then re-initialized on the main thread, both
     * only after updateSubscription calls back.
     */
    fun setSubscriptionState(
        isSubscribed: Boolean,
        productId: String?,
        result: VoidCallback
    ) {
        Log.info(TAG, "setSubscribe")
        updateSubscription(isSubscribed, productId) {
            result.onSuccess()
            // Posted to the main thread because initialize works on the activity.
            PfCommon.runOnMainThread {
                showPhotoRepairUiOf(this@PhotoRepairHelper)
            }
        }
    }

    /**
     * Pushes the current purchase state to the feature room: hasPurchased() true sends tier "pro"
     * with paidUser true, otherwise "free" with false.
     */
    fun sendProUserStatus() {
        val api = flutterFeatureRoomApi ?: return
        val paidUserInfo = PaidUserInfo.PaidUserInfoBuilder()
            .setTier(
                if (IAPInfo.getInstance().hasPurchased()) "pro" else "free"
            )
            .setPaidUser(IAPInfo.getInstance().hasPurchased())
            .build()

        // Both reply outcomes are ignored, so a failed push leaves no trace here.
        api.updatePurchaseState(paidUserInfo, object : ApiReply {
            override fun onError(error: Throwable) {
            }

            override fun onSuccess() {
            }
        })
    }

    companion object {
        private const val TAG = "PhotoRepairHelper"

        /**
         * Runs in the background from init, so building the helper never waits on the model
         * load.
         */
        private fun updateFeatureFlags() {
            val noCompare = DeviceInfo.isOverrideEnabled()
            VenusPhotoHolder.getInstance().initialize(noCompare)
        }

        /**
         * The base id depends on the beta build. "_PRODUCTION" is added outside the test server
         * (YMKNetworkAPI.isTestServer(), as the other AI rooms name theirs).
         */
        private fun buildIapProductId(): String {
            val baseId = if (CommonUtils.isBetaBuild()) {
                "YMK_Beta_PhotoRepair_IAP_ID"
            } else {
                "YMK_PhotoRepair_IAP_ID"
            }
            // For a non-beta build on the production server this gives
            // "YMK_PhotoRepair_IAP_ID_PRODUCTION". A beta build on the test server keeps
            // "YMK_Beta_PhotoRepair_IAP_ID" as is.
            return baseId + if (YMKNetworkAPI.isTestServer()) "" else "_PRODUCTION"
        }

        /**
         * Re-initializes the helper on its current activity; if there is none, nothing happens.
         */
        private fun showPhotoRepairUiOf(self: PhotoRepairHelper) {
            self.currentActivity()?.let { self.initialize(it) }
        }

        /**
         * Saves newStateInfo with the given buffer and returns the saved state info as a Single,
         * so it can be used inside the Rx chain.
         */
        private fun getSaveImageStateInfoSingle(
            bufferWrapper: ImageBufferWrapper?,
            newStateInfo: ImageStateInfo
        ): Single<ImageStateInfo> {
            // A null buffer skips saving and returns the unsaved state info, so the chain keeps
            // going without an error.
            if (bufferWrapper == null) {
                Log.error(TAG, "getSaveImageStateInfoSingle buffer is null, early return")
                return Single.just(newStateInfo)
            }
            // The session's free-trial feature list is copied and the photo repair key is added
            // once. If the key is already there it is not added again, so saving again never
            // duplicates it.
            val usedFeatures = ArrayList<String>(StatusManager.getInstance().currentSession.currentState().freeTrialFeatures)
            val photoRepairKey = PremiumFeatureFreeTrialUtils.FreeTrialFeature.PHOTO_REPAIR.key
            if (!usedFeatures.contains(photoRepairKey)) {
                usedFeatures.add(photoRepairKey)
            }
            // The label of the current session state, or null when there is none, is sent as the
            // session id; saving is queued on AsyncTask's serial executor, so saves run one after
            // another.
            val sessionState: SessionState? = StatusManager.getInstance().sessionManager.currentState
            val sessionId = sessionState?.label
            return FutureConverter.toSingle(
                StatusManager.getInstance().saveImageStateWithOptions(
                    newStateInfo,
                    bufferWrapper,
                    AsyncTask.SERIAL_EXECUTOR,
                    null,
                    usedFeatures,
                    false,
                    sessionId,
                    SessionManager.RemoveType.NONE
                ),
                CallingThread.ANY
            )
        }

        /**
         * Turns a repaired photo file into the new global image state of the edit session and
         * reapplies the makeup. The chain runs on the beautifier scheduler, then io, and ends on
         * the main thread.
         */
        fun detectFaceAndSaveGlobalState(
            activity: Activity?,
            photoPath: String,
            aiPhotoRepairSetting: AbstractMakeupState.AiPhotoRepairSetting
        ) {
            Log.debug(TAG, "detectFaceAndSaveGlobalState")
            val imageId = StatusManager.getInstance().currentImageId
            // The image id only has to pass one of the two validators; the method returns early
            // only when both reject it.
            if (!ImageIdValidator.isValid(imageId) && !ViewEngine.ImageIdCheck.isValid(imageId)) {
                Log.error(TAG, "BaseShapePanel: invalid imageID: $imageId")
                return
            }
            // All the work needs a live EditViewActivity. The activity parameter cannot change, so
            // the smart cast still holds inside the Rx lambdas below.
            if (ConditionalGuards.isActivityAlive(activity) && activity is EditViewActivity) {
                var originalBuffer: ImageBufferWrapper? = null
                var buffer: ImageBufferWrapper? = null
                val imageStateInfo = StatusManager.getInstance().currentSession.currentState().imageStateInfo
                var newStateInfo: ImageStateInfo? = null
                var makeupState: MakeupState? = null
                // The vars above are written in the first stage and read by later stages and
                // doFinally; the stages run in sequence, so each read happens after the write.
                val disposable = Single.just(true)
                    .observeOn(BeautifierManager.getInstance().scheduler)
                    .flatMap {
                        // Decode the repaired photo, detect faces on it and build the new global image state.
                        val options = BitmapFactory.Options()
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888
                        options.inMutable = true
                        options.inScaled = false
                        // Decoded as mutable ARGB_8888 without density scaling, so the pixel size
                        // matches the file.
                        val bitmap = BitmapFactory.decodeFile(photoPath, options)
                        originalBuffer = ImageBufferWrapper(bitmap)
                        buffer = originalBuffer
                        // Only a photo whose longer side is over ScaleUtils.getMaxSize() gets a
                        // scaled copy. After that, buffer is the scaled one and originalBuffer
                        // keeps full size; otherwise both names point to the same wrapper.
                        if (bitmap.width.coerceAtLeast(bitmap.height) > ScaleUtils.getMaxSize()) {
                            val scaledSize: Point = ScaleUtils.getScaledSize(bitmap.width, bitmap.height)
                            val scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledSize.x, scaledSize.y, false)
                            buffer = ImageBufferWrapper(scaledBitmap)
                            scaledBitmap.recycle()
                        }
                        // The working buffer, which may be scaled, is written to the global
                        // session path, and the full-size original to the large-photo path.
                        val path = ImageBufferHelper.dumpImageDataToFile(buffer, StatusManager.getGlobalSessionPath())
                        val originalPath =
                            ImageBufferHelper.dumpImageDataToFile(originalBuffer, StatusManager.getLargePhotoPath())
                        // Keeps only the text after the last "/", so "/a/b/c.jpg" gives "c.jpg";
                        // the path is force-unwrapped, so a failed dump ends the chain with an
                        // error.
                        val fileName = originalPath!!.substring(originalPath.lastIndexOf("/") + 1)
                        val faceList: List<FaceData> =
                            VenusHelper.getInstance().detectFaces(buffer, imageStateInfo.orientation) ?: emptyList()
                        // A stored index that lies within the list is kept. A stored negative
                        // index, or one past the end, is replaced by the largest face, and an
                        // empty list gives -1. For example, a stored 2 with three faces stays 2, a
                        // stored -1 or 3 with two faces becomes the largest, and no faces gives
                        // -1.
                        val faceIndex = if (faceList.isNotEmpty()) {
                            if (imageStateInfo.faceIndex < faceList.size) {
                                if (imageStateInfo.faceIndex < 0) {
                                    VenusHelper.getLargestFaceIndex(faceList)
                                } else {
                                    imageStateInfo.faceIndex
                                }
                            } else {
                                VenusHelper.getLargestFaceIndex(faceList)
                            }
                        } else {
                            -1
                        }
                        // With faceIndex -1 the lookup below throws and is caught, so both brows
                        // stay null.
                        var rightBrow: UIFaceBrow? = null
                        var leftBrow: UIFaceBrow?
                        try {
                            leftBrow = faceList[faceIndex].alignmentData.leftBrow
                            rightBrow = faceList[faceIndex].alignmentData.rightBrow
                        } catch (e: Throwable) {
                            leftBrow = null
                        }
                        // The new makeup state copies the current image's combined makeup state.
                        // It is force-unwrapped, so a missing combined state fails the chain.
                        makeupState = MakeupState()
                        val combinedState = imageStateInfo.editStateHolder.makeupState.getMinerixMakeupState()
                        makeupState!!.setMinerixMakeupState(CombinedMakeupState(combinedState!!))
                        val stateHolder = EditSessionHolder()
                        // When the list is empty the && short-circuits, so faceList[-1] is never
                        // read; the holder's enabled flag then also sets Stylist's auto mode.
                        stateHolder.setEnabled(
                            if (faceList.isNotEmpty()) faceList[faceIndex].attributes.isValid else false
                        )
                        Stylist.getInstance().setAutoMode(stateHolder.enabled, false)
                        makeupState!!.setPhotoRepairSetting(aiPhotoRepairSetting)
                        stateHolder.setMakeupState(makeupState)
                        // The current session buffer is copied into a new bitmap so the session
                        // can be stored with the rendered image next to the decoded photo.
                        val sessionBuffer = StatusManager.getInstance().currentSession.currentState().imageBuffer
                        val renderedBitmap = Bitmap.createBitmap(
                            sessionBuffer.width.toInt(),
                            sessionBuffer.height.toInt(),
                            Bitmap.Config.ARGB_8888
                        )
                        sessionBuffer.copyToBitmap(renderedBitmap)
                        SessionRestoreUtil.saveSession(
                            makeupState!!,
                            renderedBitmap,
                            bitmap!!,
                            bitmap,
                            BeautyMode.UNDEFINED
                        )
                        // The new state keeps the old image id, but takes its size from the
                        // working buffer and its orientation as unrotated. It is built hidden,
                        // with setVisible(false).
                        newStateInfo = ImageStateInfo.newBuilder()
                            .setImageId(imageId)
                            .setWidth(buffer!!.width)
                            .setHeight(buffer!!.height)
                            .setOrientation(UIImageOrientation.ImageRotate0)
                            .setFaceList(faceList)
                            .setOtherFaces(faceList)
                            .setLeftBrow(leftBrow)
                            .setRightBrow(rightBrow)
                            .setFaceIndex(faceIndex)
                            .setFilePath(path)
                            .setEditStateHolder(stateHolder)
                            .setImageName(fileName)
                            .setType(ImageStateInfo.Type.GLOBAL)
                            .withDefaults()
                            .setVisible(false)
                            .build()
                        // The reshape intensities go back to their defaults before the state is
                        // saved, while still on the beautifier scheduler.
                        ReshapeIntensityUnit.resetDefault()
                        // This stage's real output is the vars it filled; the Boolean only moves
                        // the chain on to io.
                        Single.just(true)
                    }
                    .observeOn(Schedulers.io())
                    .flatMap {
                        // First save, with the decoded working buffer.
                        newStateInfo?.let { stateInfo -> getSaveImageStateInfoSingle(buffer, stateInfo) }
                    }
                    .flatMap {
                        // The beautifier's buffers are released before the new makeup state is
                        // installed, so no result from the earlier image is carried over.
                        BeautifierManager.getInstance().releaseBuffersAsync()
                        // Installed only after the release call above, then applied with every
                        // effect enabled.
                        StatusManager.getInstance().setMakeupState(makeupState)
                        val taskInfo = BeautifierTaskInfo.builder().applyAll().build()
                        val applyTask = Stylist.BeautifierTaskFactory.ApplyEffectTask(makeupState!!, taskInfo).build()
                        val future: ListenableFuture<BeautifierTaskInfo> = Stylist.getInstance().apply(applyTask)
                        // The beautifier is told the image changed before waiting on the apply future.
                        BeautifierCommitHelper.taskManager.onImageChanged(imageId)
                        FutureConverter.toSingle(future, CallingThread.ANY)
                    }
                    .flatMap { beautifierTaskInfo ->
                        val venusPhoto: CUIVenusPhoto = VenusHelper.getVenusProxy()
                        // The working buffer is analyzed and the beautifier result becomes the
                        // view's image for this id. That same result buffer is used for the second
                        // save.
                        venusPhoto.analyzeImage(buffer!!.imageBuffer)
                        ViewEngine.getInstance().setImageBuffer(imageId, beautifierTaskInfo.resultBuffer)
                        newStateInfo?.let { stateInfo ->
                            getSaveImageStateInfoSingle(beautifierTaskInfo.resultBuffer, stateInfo)
                        }
                    }
                    .flatMap {
                        // An error from deep detection becomes false, so a failure at this last
                        // step still reaches the success handler.
                        VenusHelper.getInstance().deepDetectAndGetPeltaRelMaskSingle(buffer, false)
                            .onErrorResumeNext { error: Throwable ->
                                Log.error(TAG, "deepDetectAndGetPeltaRelMaskSingle error: $error, resume next.")
                                Single.just(false)
                            }
                    }
                    .doFinally {
                        // The legacy flag is turned back on only if the activity is still alive,
                        // while the last update time is reset only in that same case; both buffers
                        // are released either way.
                        if (ConditionalGuards.isActivityAlive(activity)) {
                            BeautifierCommitHelper.statusManager.setLegacyEnabled(true)
                            BeautifierCommitHelper.statusManager.setLastUpdateTime(-1L)
                        }
                        originalBuffer?.release()
                        buffer?.release()
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // On success the view is reloaded, the detection session is updated and
                        // the cached face data is reset before the busy indicator is hidden.
                        Log.debug(TAG, "detectFaceAndSaveGlobalState end")
                        activity.loadCurrentView(null, false)
                        VenusHelper.getInstance().updateSession(BeautifierCommitHelper.statusManager.currentSession)
                        EditViewActivity.resetFaceData()
                        activity.refreshImageState()
                        activity.hideBusyIndicator()
                    }, { throwable ->
                        Log.error(TAG, "error: $throwable")
                        // On failure only the view reload and hiding the busy indicator are done,
                        // so the screen is not left busy.
                        activity.loadCurrentView(null, false)
                        activity.hideBusyIndicator()
                    })
                // The subscription is handed to the activity's addDisposable.
                activity.addDisposable(disposable)
            } else {
                // With no live EditViewActivity, nothing is decoded or saved; only the last update
                // time is reset to -1.
                BeautifierCommitHelper.statusManager.setLastUpdateTime(-1L)
            }
        }
    }
}
