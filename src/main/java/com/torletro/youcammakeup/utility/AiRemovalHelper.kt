/*
 * Opens a Dart-driven object-removal screen over the native photo editor and, in the companion,
 * folds a finished photo back into the editor's session. The constructor copies the incoming
 * buffer and writes it to a file on an IO thread, then on the main thread creates a named
 * FlutterEngine and registers this helper and five other handlers on its Dart executor. Dart reads
 * configuration, the image path and trial or subscription state through the AiRemovalApi
 * overrides, and sends back events, locks and image results, most of which go to uiActions or
 * AIHelper members. releaseFlutterEngine undoes the registrations once and drops the engine.
 * detectFaceAndSaveGlobalState runs a chain of decode and face detection, state save, effect task,
 * analysis and second save, then mask detection, and finally refreshes the EditViewActivity.
 */
package com.torletro.youcammakeup.utility

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import app.context.PfCommon
import app.launcher3.ImageIdValidator
import app.launcher3.ScaleUtils
import app.makeup.edit.EditSessionHolder
import app.state.BeautifierCommitHelper
import com.torletro.beautycircle.utility.AccountManager
import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.core.VenusPhotoHolder
import com.torletro.youcammakeup.flutter.PigeonAiRemoval
import com.torletro.youcammakeup.flutter.PigeonEventUtils
import com.torletro.youcammakeup.flutter.PigeonFlutterFeatureRoom
import com.torletro.youcammakeup.flutter.PigeonIapWebPage
import com.torletro.youcammakeup.flutter.PigeonMisc
import com.torletro.youcammakeup.flutter.PigeonTraceUtils
import com.torletro.youcammakeup.jniproxy.CImageBuffer
import com.torletro.youcammakeup.jniproxy.UIFaceBrow
import com.torletro.youcammakeup.jniproxy.UIImageOrientation
import com.torletro.youcammakeup.kernelctrl.BeautifierManager
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo
import com.torletro.youcammakeup.kernelctrl.ImageBufferHelper
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.CombinedMakeupState
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkManager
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
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import image.ObjectRemovalPlugin
import sellanex.SellaNexViewFactory
import io.flutter.embedding.engine.FlutterEngine
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import kotlin.jvm.internal.Ref
import io.reactivex.Completable
import io.reactivex.Single
import makeup.ReshapeIntensityUnit
import io.reactivex.android.schedulers.AndroidSchedulers
import math.MathUtil
import io.reactivex.schedulers.Schedulers
import futures.FutureConverter

/**
 * Setup is asynchronous: afterInit runs on the main thread only after the source file is written
 * and setupFlutterEngine has run, so callers should wait for it before using mSourceImagePath or
 * flutterEngine. If the copy or write fails, only the error is logged and afterInit is never
 * called.
 */
class AiRemovalHelper(
    sourceImageBuffer: ImageBufferWrapper,
    private val entrySource: AIHelper.EntrySource,
    activity: Activity,
    private val deeplink: String?,
    private val afterInit: Runnable,
) : AIHelper(activity), PigeonAiRemoval.AiRemovalApi {

    /**
     * Host-side hooks; every call through uiActions is skipped while it is null, and isUiAvailable
     * reports false in that case.
     */
    interface UiActions {
        fun onImageReady(imagePath: String)
        fun onFeatureEvent(feature: String, guid: String?, dic: Map<String, Any>?)
        fun onCancel()
        fun isSubscribed(): Boolean
    }

    /**
     * Unique within the process because nextSequence bumps a shared counter: the first helper gets
     * "aiRemovalMain0" and the next one "aiRemovalMain1". releaseFlutterEngine releases the engine
     * by this name.
     */
    val engineName: String = "aiRemovalMain" + nextSequence()
    /**
     * Assigned on an IO thread during init; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mSourceImagePath: String
    var uiActions: UiActions? = null
    /**
     * Set only when hostActivity was present during setupFlutterEngine, and cleared again by
     * releaseFlutterEngine.
     */
    @JvmField var flutterEngine: FlutterEngine? = null
    /**
     * Volatile so that a release started on one thread is seen by a later call on another; it only
     * ever goes from false to true.
     */
    @Volatile
    var released: Boolean = false
        private set

    /**
     * Used by sendIapStatus, which does nothing while this is null: before setup, when no engine
     * was created, and after release.
     */
    private var featureRoomApi: PigeonFlutterFeatureRoom.FlutterFeatureRoomApi? = null

    /**
     * Fallback for getAppConfig when the cloud setting gives a fill ratio of zero or less.
     */
    private val defaultFillRatio: Double = 1.0
    /**
     * Replaced as a whole by setParams; LinkedHashMap keeps the keys in the order Dart sent them.
     */
    private val params: MutableMap<String, Any> = LinkedHashMap()

    init {
        // The temporary copy is written to a file through saveSourceImage and released straight
        // away, so the helper keeps only the returned path.
        val disposable = Completable.fromCallable {
            val imageBuffer = ImageBufferWrapper()
            imageBuffer.copyFrom(sourceImageBuffer)
            CImageBuffer.copy(sourceImageBuffer.getImageBuffer(), imageBuffer.getImageBuffer())
            mSourceImagePath = saveSourceImage(imageBuffer)
            imageBuffer.release()
        }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Runs after the path is stored, so any getImagePath call from the new engine
                // finds it set.
                setupFlutterEngine()
                afterInit.run()
            }, { e ->
                Log.errorWithThrowable(TAG, "Init fail", e)
            })
        addDisposable(disposable)

        // Runs independently of the copy above; neither waits for the other.
        CommonUtils.buildObservableDefault {
            val isDeveloperOverridePro = DeviceInfo.isOverrideEnabled()
            VenusPhotoHolder.getInstance().initialize(isDeveloperOverridePro)
        }

        // Called synchronously here, before the engine exists; updateSubscribeState calls it again
        // after a subscription change.
        attachToActivity(activity)
    }

    fun setFeatureRoomApi(api: PigeonFlutterFeatureRoom.FlutterFeatureRoomApi?) {
        featureRoomApi = api
    }

    /**
     * With no hostActivity no engine is created and featureRoomApi ends up null, yet afterInit
     * still runs.
     */
    private fun setupFlutterEngine() {
        val activity = hostActivity
        if (activity != null) {
            val fe = FlutterUtils.createEngine(activity, engineName, "aiRemovalMain")
            // Each of these six registrations has a matching null registration in
            // releaseFlutterEngine; a handler added here needs its removal there too.
            PigeonAiRemoval.AiRemovalApi.setUp(fe.dartExecutor, this)
            PigeonFlutterFeatureRoom.FlutterFeatureRoomCallbackApi.setUp(fe.dartExecutor, FeatureRoomRenewBannerHandler(activity))
            PigeonIapWebPage.IapWebPageCallbackApi.setUp(fe.dartExecutor, IapWebPageHandler())
            PigeonEventUtils.EventUtilsSetup.setUp(fe.dartExecutor, FlutterEventApi())
            PigeonMisc.MiscCallbackApi.setUp(fe.dartExecutor, MiscApiImpl())
            PigeonTraceUtils.TraceUtilsApi.setUp(fe.dartExecutor, FlutterTraceUtilsApiImpl())

            // Register PlatformView factory
            fe.platformViewsController.registry.registerViewFactory(
                "paint_mask_view",
                SellaNexViewFactory(fe.dartExecutor)
            )

            // Register native plugins for communication with Flutter layer
            fe.plugins.add(ObjectRemovalPlugin())

            // Published only after every handler is registered.
            flutterEngine = fe
        }
        // Runs even when no engine was built, in which case featureRoomApi is reset to null.
        setFeatureRoomApi(flutterEngine?.dartExecutor?.let { PigeonFlutterFeatureRoom.FlutterFeatureRoomApi(it) })
    }

    /**
     * Only forwards the Dart cancel to the host; nothing is released here.
     */
    override fun cancel() {
        uiActions?.onCancel()
    }

    /**
     * Records an object-removal trial use and always replies success, whatever category and
     * function are given.
     */
    override fun consumeTrial(category: String, function: String, result: PigeonAiRemoval.VoidReply) {
        FreeTrialHelper.useObjectRemovalTrial()
        result.onSuccess()
    }

    /**
     * Fill ratio example: a cloud gen_fill_ratio of 0.8 is sent as 0.8, while 0 or -1 falls back
     * to 1.0. Version and appBuild carry the same app version value, and mode, enabled and limited
     * are fixed.
     */
    override fun getAppConfig(): PigeonAiRemoval.AppConfig {
        val avatarConfig = YMKNetworkAPI.getUrlConfig()
        val genFillRatio = CloudSettingUtils.getRemovalCondition().gen_fill_ratio
        val fillRatio = if (genFillRatio > 0) {
            genFillRatio.toDouble()
        } else {
            defaultFillRatio
        }
        return PigeonAiRemoval.AppConfig.Builder()
            .setPushToken(Value.getPushToken())
            .setLocale(Value.getLanguage())
            .setAvatarId(avatarConfig.avatarId)
            .setAvatarName(avatarConfig.avatarName)
            .setVersion(Value.getAppVersion())
            .setPlatform("for Android")
            .setAppName("YouCam Makeup")
            .setAvatarVersion(avatarConfig.avatarVersion)
            .setAppBuild(Value.getAppVersion())
            .setEntrySource(entrySource.toString())
            .setExporter(Exporter.getExporter())
            .setAvatarType(avatarConfig.avatarType)
            .setModel(AIHelper.model)
            .setPhotoQuality(PhotoQuality.getQuality().toLong())
            .setAbParams(AbTestManager.buildAbTestParams())
            .setOptional(null)
            .setLimited(false)
            .setDeeplink(deeplink)
            .setFillRatio(fillRatio)
            .setEnabled(false)
            .setAccount(AccountManager.getAccountId())
            .setNetwork(YMKNetworkAPI.isNetworkAvailable())
            .setSubscriptionIds(listOf("auto", "brush"))
            .setMode("brush")
            .build()
    }

    /**
     * Engine setup happens after this field is assigned, so calls from Dart arrive once it holds a
     * value.
     */
    override fun getImagePath(): String {
        return mSourceImagePath
    }

    /**
     * The source file is kept when the entry source is photo_edit and deleted otherwise; any
     * failure, including an unset path, is logged at debug level and swallowed.
     */
    override fun onDestroy() {
        Log.info(TAG, "onDestroy")
        super.onDestroy()
        if (entrySource != AIHelper.EntrySource.photo_edit) {
            try {
                File(mSourceImagePath).delete()
            } catch (e: Throwable) {
                Log.debugWithThrowable(TAG, "delete source image failed", e)
            }
        }
    }

    /**
     * Builds filesDir/download/aiRemovalModel/ai_object_removal.tflite; the file's existence is
     * not checked here.
     */
    override fun getModelPath(): String {
        return NetworkManager.getFilesDirPath() +
                File.separator + "download" + File.separator +
                "aiRemovalModel" + File.separator + "ai_object_removal.tflite"
    }

    /**
     * Always replies 0, whatever category and function are given.
     */
    override fun getCreditCount(category: String, function: String, result: PigeonAiRemoval.SuccessCallback<Long>) {
        result.onSuccess(0L)
    }

    override fun clearSession() {
    }

    /**
     * Reports the cloud export count from FreeTrialHelper, widened to Long.
     */
    override fun getFreeExportCount(category: String, function: String, result: PigeonAiRemoval.SuccessCallback<Long>) {
        result.onSuccess(FreeTrialHelper.getCloudExportCount().toLong())
    }

    /**
     * forceRefresh is not used. On failure the same data string becomes the exception message sent
     * to Dart.
     */
    override fun getProductInfo(forceRefresh: Boolean, result: PigeonAiRemoval.ResultCallback<String?>) {
        getUserAuthRawResponse { success, data ->
            if (success) {
                result.onSuccess(data)
            } else {
                result.onError(Exception(data))
            }
        }
    }

    /**
     * Always replies null.
     */
    override fun getSessionKey(result: PigeonAiRemoval.ResultCallback<String?>) {
        result.onSuccess(null)
    }

    /**
     * Never replies with an error; whatever fetchSubscriptionId yields, including null, is passed
     * on.
     */
    override fun getSubscriptionId(forceRefresh: Boolean, result: PigeonAiRemoval.ResultCallback<String?>) {
        fetchSubscriptionId(forceRefresh) { subscriptionId ->
            result.onSuccess(subscriptionId)
        }
    }

    /**
     * Only two tiers come out of this: "pro" when a purchase is recorded, otherwise "free".
     */
    override fun getSubscriptionTier(result: PigeonAiRemoval.SuccessCallback<String>) {
        result.onSuccess(if (IAPInfo.getInstance().hasPurchased()) "pro" else "free")
    }

    override fun getTrialExhausted(result: PigeonAiRemoval.SuccessCallback<Boolean>) {
        result.onSuccess(IAPUtils.isTrialExhausted())
    }

    /**
     * Builds a new map on each call with the keys free, plus and pro, all zero;
     * getUsageCountsByCategory below does the same.
     */
    override fun getUsageCounts(category: String, function: String, result: PigeonAiRemoval.SuccessCallback<Map<String, Long>>) {
        val counts = LinkedHashMap<String, Long>()
        counts["free"] = 0L
        counts["plus"] = 0L
        counts["pro"] = 0L
        result.onSuccess(counts)
    }

    override fun getUsageCountsByCategory(category: String, result: PigeonAiRemoval.SuccessCallback<Map<String, Long>>) {
        val counts = LinkedHashMap<String, Long>()
        counts["free"] = 0L
        counts["plus"] = 0L
        counts["pro"] = 0L
        result.onSuccess(counts)
    }

    /**
     * The premium-only, lock and purchase-required queries all end in wrappers that return a
     * constant false.
     */
    override fun isPremiumOnly(): Boolean {
        return isPremiumOnlyMode()
    }

    fun isPremiumOnlyMode(): Boolean {
        return false
    }

    /**
     * False whenever uiActions is unset, because isUiActionsEnabled falls back to false.
     */
    override fun isUiAvailable(): Boolean {
        return isUiActionsEnabled()
    }

    fun isUiActionsEnabled(): Boolean {
        return uiActions?.isSubscribed() ?: false
    }

    fun isPurchaseRequired(): Boolean {
        return false
    }

    override fun isLocked(): Boolean {
        return isAiRemovalLocked()
    }

    fun isAiRemovalLocked(): Boolean {
        return false
    }

    /**
     * The params are copied into a new HashMap before they reach trackEventInternal.
     */
    override fun logEvent(key: String, params: Map<String, Any>) {
        trackEventInternal(key, HashMap(params))
    }

    override fun requiresPurchase(): Boolean {
        return isPurchaseRequired()
    }

    override fun onPause() {
    }

    /**
     * Only logged at debug level, with the full response text.
     */
    override fun onRequestResult(request: String, requestDate: Long, finishDate: Long, statusCode: Long, response: String) {
        logRequestResult(request, requestDate, finishDate, statusCode, response)
    }

    fun logRequestResult(request: String, requestDate: Long, finishDate: Long, statusCode: Long, response: String) {
        Log.debug(TAG, "request: $request, requestDate: $requestDate, finishDate: $finishDate, statusCode: $statusCode, response: $response")
    }

    override fun onResume() {
    }

    /**
     * Feature and guid are sent as empty strings, not null.
     */
    override fun reportFeatureEvent(dic: Map<String, Any>?) {
        uiActions?.onFeatureEvent("", "", dic)
    }

    /**
     * Goes to the static AIHelper.logEvent, not to this class's logEvent override, so it does not
     * pass through trackEventInternal.
     */
    override fun saveAiResult(key: String, params: Map<String, Any>) {
        AIHelper.logEvent(key, params)
    }

    override fun sendFeatureEvent(key: String, params: Map<String, Any>) {
        sendEvent(key, HashMap(params))
    }

    /**
     * Tier and paid flag both come from hasPurchased; the reply is discarded by
     * EmptyResultCallback.
     */
    fun sendIapStatus() {
        featureRoomApi?.updatePurchaseState(
            PigeonFlutterFeatureRoom.PaidUserInfo.PaidUserInfoBuilder()
                .setTier(if (IAPInfo.getInstance().hasPurchased()) "pro" else "free")
                .setPaidUser(IAPInfo.getInstance().hasPurchased())
                .build(),
            EmptyResultCallback()
        )
    }

    override fun setAiRemovalAllowed(allowed: Boolean) {
        setAllowed(allowed)
    }

    /**
     * allow = true calls applyLock(false) and allow = false calls applyLock(true); without a host
     * activity the request is ignored.
     */
    fun setAllowed(allow: Boolean) {
        hostActivity?.let {
            applyLock(!allow, it)
        }
    }

    /**
     * Replaces all stored params; an empty map just clears them.
     */
    override fun setParams(params: Map<String, Any>) {
        this.params.clear()
        this.params.putAll(params)
    }

    override fun setSubscribedState(isSubscribed: Boolean, productId: String?) {
        updateSubscribeState(isSubscribed, productId)
    }

    /**
     * Passes the path of the image Dart produced to the host.
     */
    override fun notifyImageReady(imagePath: String) {
        uiActions?.onImageReady(imagePath)
    }

    /**
     * Runs at most once: the flag is set before the work starts, so a second call, even one that
     * comes while a posted task is still waiting, only logs a warning.
     */
    fun releaseFlutterEngine() {
        if (released) {
            Log.warn(TAG, "releaseFlutterEngine skipped: already released, engineName=$engineName")
            return
        }
        Log.info(TAG, "releaseFlutterEngine requested, engineName=$engineName, onMain=${PfCommon.isOnMainThread()}, hasEngine=${flutterEngine != null}")
        released = true

        val task = Runnable {
            Log.info(TAG, "releaseFlutterEngine start, engineName=$engineName, thread=${Thread.currentThread().name}")

            // The field is read once, so the unregistering below works on the same engine
            // instance.
            val fe = flutterEngine
            if (fe != null) {
                // Remove Pigeon handlers registered at init time to release references to this helper.
                PigeonAiRemoval.AiRemovalApi.setUp(fe.dartExecutor, null)
                PigeonFlutterFeatureRoom.FlutterFeatureRoomCallbackApi.setUp(
                    fe.dartExecutor, null)
                PigeonIapWebPage.IapWebPageCallbackApi.setUp(fe.dartExecutor, null)
                PigeonEventUtils.EventUtilsSetup.setUp(fe.dartExecutor, null)
                PigeonMisc.MiscCallbackApi.setUp(fe.dartExecutor, null)
                PigeonTraceUtils.TraceUtilsApi.setUp(fe.dartExecutor, null)
            }
            // Drop the feature room API bound to this engine.
            featureRoomApi = null
            // Releases by name even when flutterEngine is already null.
            FlutterUtils.releaseEngine(engineName)
            flutterEngine = null
            Log.info(TAG, "releaseFlutterEngine end, engineName=$engineName")
        }

        // On the main thread the work runs inline; otherwise it is posted, and flutterEngine stays
        // set until the posted task runs.
        if (PfCommon.isOnMainThread()) task.run()
        else {
            Log.info(TAG, "releaseFlutterEngine post to main thread, engineName=$engineName")
            PfCommon.runOnMainThread(task)
        }
    }

    /**
     * Once updateSubscription calls back, the helper re-attaches to the host activity on the main
     * thread; if the activity is gone by then, that step is skipped.
     */
    fun updateSubscribeState(isSubscribed: Boolean, productId: String?) {
        Log.info(TAG, "setSubscribe")
        updateSubscription(isSubscribed, productId) {
            PfCommon.runOnMainThread {
                val activity = hostActivity
                if (activity != null) attachToActivity(activity)
            }
        }
    }

    /**
     * Discards both outcomes, so updatePurchaseState errors reach no one.
     */
    class EmptyResultCallback : PigeonFlutterFeatureRoom.ApiReply {
        override fun onError(error: Throwable) {
        }

        override fun onSuccess() {
        }
    }

    companion object {
        private const val TAG = "AIRemovalHelper"
        /**
         * Shared by all instances and only ever incremented.
         */
        private var counter: Int = 0

        /**
         * Post-increment returns the old value: the first call gives 0 and the counter becomes 1.
         */
        fun nextSequence(): Int {
            return counter++
        }

        /**
         * Two early exits: an image id that neither validator accepts ends the call with only a
         * log, while a dead activity or one that is not an EditViewActivity also resets
         * lastUpdateTime to -1.
         */
        fun detectFaceAndSaveGlobalState(activity: Activity, photoPath: String) {
            Log.debug(TAG, "detectFaceAndSaveGlobalState")
            val imageId = StatusManager.getInstance().imageId
            if (!ImageIdValidator.isValid(imageId) && !ViewEngine.ImageIdCheck.isValid(imageId)) {
                Log.error(TAG, "BaseShapePanel: invalid imageID: " + imageId)
                return
            }
            if (!ConditionalGuards.isActivityAlive(activity) || activity !is EditViewActivity) {
                // invalid context, skip
                BeautifierCommitHelper.statusManager.lastUpdateTime = -1L
                return
            }

            // ObjectRef boxes let each stage of the chain read values that an earlier stage filled
            // in.
            val originImageBufferWrapper = Ref.ObjectRef<ImageBufferWrapper>()
            val sizeLimitedPreviewSourceBufferWrapper = Ref.ObjectRef<ImageBufferWrapper>()
            // Captured on the caller's thread before the chain starts, so the decode stage reads
            // the state that was current at call time.
            val originalImage = BeautifierCommitHelper.statusManager.currentSession.currentState().imageStateInfo
            val originalState = Ref.ObjectRef<ImageStateInfo>()
            val dataEditCenterCopy = Ref.ObjectRef<MakeupState>()

            // The subscribeOn nearest the source decides where Single.just is subscribed, so
            // decoding runs on the BeautifierManager scheduler; later stages continue on whichever
            // thread each inner Single emits, and the result is observed on the main thread.
            val disposable = Single.just(true)
                .subscribeOn(BeautifierManager.getInstance().getScheduler())
                .flatMap {
                    decodeAndDetectFaces(
                        photoPath,
                        originImageBufferWrapper,
                        sizeLimitedPreviewSourceBufferWrapper,
                        imageId,
                        originalImage,
                        dataEditCenterCopy,
                        originalState
                    )
                }
                .subscribeOn(Schedulers.io())
                .flatMap {
                    // The saved state emitted here is not used by the next stage. If originalState
                    // is unset the lambda yields null, which RxJava turns into an error that ends
                    // in logError.
                    originalState.element?.let { state -> getSaveImageStateInfo(sizeLimitedPreviewSourceBufferWrapper.element, state) }
                }
                .flatMap { startBeautifierTask(dataEditCenterCopy, imageId) }
                .flatMap { taskInfo ->
                    analyzeFaceStates(sizeLimitedPreviewSourceBufferWrapper, imageId, originalState, taskInfo)
                }
                .flatMap {
                    // Errors here are turned into false, so a failed mask detection still reaches
                    // finishEditDetection.
                    deepDetectPeltaRel(sizeLimitedPreviewSourceBufferWrapper)
                }
                .doFinally { releaseImageBuffers(activity, originImageBufferWrapper, sizeLimitedPreviewSourceBufferWrapper) }
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    finishEditDetection(activity)
                }, { error ->
                    logError(error)
                })
            activity.addDisposable(disposable)
        }

        /**
         * Does all of its work synchronously before returning Single.just(true); its results
         * travel only through the Ref arguments.
         */
        private fun decodeAndDetectFaces(
            photoPath: String,
            originImageBufferWrapper: Ref.ObjectRef<ImageBufferWrapper>,
            sizeLimitedPreviewSourceBufferWrapper: Ref.ObjectRef<ImageBufferWrapper>,
            imageId: Long,
            originalImage: ImageStateInfo,
            dataEditCenterCopy: Ref.ObjectRef<MakeupState>,
            originalState: Ref.ObjectRef<ImageStateInfo>
        ): Single<Boolean> {
            val opts = BitmapFactory.Options()
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888
            opts.inMutable = true
            opts.inScaled = false
            // decodeFile returns null for a file it cannot decode; the width access below then
            // throws and the chain ends in logError.
            val originBitmap = BitmapFactory.decodeFile(photoPath, opts)
            originImageBufferWrapper.element = ImageBufferWrapper(originBitmap)

            // Both refs share one buffer unless the source exceeds the size limit.
            sizeLimitedPreviewSourceBufferWrapper.element = originImageBufferWrapper.element
            // The preview is downscaled only when the pixel area exceeds ScaleUtils.getLimit();
            // for a 4000x3000 photo the area is 12,000,000, and if that is above the limit the
            // preview takes ScaleUtils.getScaledSize. With filter false, createScaledBitmap uses
            // nearest-neighbour sampling.
            if (MathUtil.getArea(originBitmap.width, originBitmap.height) > ScaleUtils.getLimit()) {
                val scaledInSourceSize = ScaleUtils.getScaledSize(originBitmap.width, originBitmap.height)
                val sizeLimitedBitmap = Bitmap.createScaledBitmap(originBitmap, scaledInSourceSize.x, scaledInSourceSize.y, false)
                sizeLimitedPreviewSourceBufferWrapper.element = ImageBufferWrapper(sizeLimitedBitmap)
                sizeLimitedBitmap.recycle()
            }

            val id = File(photoPath).name
            Log.debug(TAG, "[crashDebug][detectFaceAndSaveGlobalState] photoName=" + id + ", original=" + originBitmap.width + "x" + originBitmap.height + ", preview=" + sizeLimitedPreviewSourceBufferWrapper.element!!.width + "x" + sizeLimitedPreviewSourceBufferWrapper.element!!.height + ", imageId=" + imageId)
            val dumpPath = ImageBufferHelper.dumpImageDataToFile(sizeLimitedPreviewSourceBufferWrapper.element, StatusManager.getGlobalSessionPath())
            val largePhotoPath = ImageBufferHelper.dumpImageDataToFile(originImageBufferWrapper.element, StatusManager.getLargePhotoPath())
            // Keeps the text after the last slash, so "/dir/photo.jpg" gives "photo.jpg"; a path
            // with no slash is kept whole, because lastIndexOf returns -1.
            val fileName = largePhotoPath.substring(largePhotoPath.lastIndexOf("/") + 1)

            Log.debug(TAG, "[crashDebug][detectFaceAndSaveGlobalState] detectFaces start, orientation=" + originalImage.orientation + ", preview=" + sizeLimitedPreviewSourceBufferWrapper.element!!.width + "x" + sizeLimitedPreviewSourceBufferWrapper.element!!.height)
            // Detection runs on the preview, so face data matches the preview size used for the
            // state's width and height; a null result becomes an empty list.
            var faces = VenusHelper.getInstance().detectFaces(sizeLimitedPreviewSourceBufferWrapper.element, originalImage.orientation)
            if (faces == null) {
                faces = emptyList()
            }

            // With 3 faces, a stored faceIndex of 1 is kept, while 5 or -1 switches to the largest
            // face; with no faces the index is -1.
            val defaultFaceIndex = if (!faces.isEmpty()) {
                if (originalImage.faceIndex >= 0 && originalImage.faceIndex < faces.size) {
                    originalImage.faceIndex
                } else {
                    VenusHelper.getLargestFaceIndex(faces)
                }
            } else {
                -1
            }

            var firstBrow: UIFaceBrow? = null
            var secondBrow: UIFaceBrow? = null
            // With index -1 the list lookup throws, the error is ignored, and both brows stay
            // null.
            try {
                firstBrow = faces!![defaultFaceIndex].alignmentData.leftBrow
                secondBrow = faces!![defaultFaceIndex].alignmentData.rightBrow
            } catch (ignoredError: Throwable) {
                // No usable face at this index; continue without brows.
                firstBrow = null
            }
            Log.debug(TAG, "[crashDebug][detectFaceAndSaveGlobalState] detectFaces end, faceCount=" + faces!!.size + ", faceIndex=" + defaultFaceIndex)

            // A new MakeupState wraps a new CombinedMakeupState built from the current minerix
            // state; the !! throws if the current state has none.
            dataEditCenterCopy.element = MakeupState()
            dataEditCenterCopy.element!!.setMinerixMakeupState(CombinedMakeupState(originalImage.getEditStateHolder().getMakeupState().getMinerixMakeupState()!!))
            val localSession = EditSessionHolder()
            localSession.setEffectSetting(dataEditCenterCopy.element)
            // The current session buffer is copied into a new ARGB_8888 bitmap, and saveSession
            // gets that image plus the decoded original, which is passed twice.
            val originalBuffer = BeautifierCommitHelper.statusManager.currentSession.currentState().imageBuffer
            val currentImageBitmap = Bitmap.createBitmap(originalBuffer.width.toInt(), originalBuffer.height.toInt(), Bitmap.Config.ARGB_8888)
            originalBuffer.copyToBitmap(currentImageBitmap)
            SessionRestoreUtil.saveSession(dataEditCenterCopy.element!!, currentImageBitmap, originBitmap!!, originBitmap, BeautyMode.UNDEFINED)

            // The state uses the preview's size, zero rotation, the same face list for faces and
            // otherFaces, and the preview dump path; it is marked edited, typed GLOBAL and hidden.
            originalState.element = ImageStateInfo.newBuilder()
                .setImageId(imageId)
                .setWidth(sizeLimitedPreviewSourceBufferWrapper.element!!.width)
                .setHeight(sizeLimitedPreviewSourceBufferWrapper.element!!.height)
                .setOrientation(UIImageOrientation.ImageRotate0)
                .setFaces(faces)
                .setOtherFaces(faces)
                .setLeftBrow(firstBrow)
                .setRightBrow(secondBrow)
                .setFaceIndex(defaultFaceIndex)
                .setFilePath(dumpPath)
                .setEditSession(localSession)
                .setImageName(fileName)
                .setType(ImageStateInfo.Type.GLOBAL) // Init as Global Edit
                .markEdited()
                .setVisible(false)
                .build()
            ReshapeIntensityUnit.resetDefault()

            return Single.just(true)
        }

        /**
         * The legacy flag and lastUpdateTime are reset only while the activity is alive; the
         * buffers are released either way.
         */
        private fun releaseImageBuffers(activity: Activity, originImageBufferWrapper: Ref.ObjectRef<ImageBufferWrapper>, sizeLimitedPreviewSourceBufferWrapper: Ref.ObjectRef<ImageBufferWrapper>) {
            if (ConditionalGuards.isActivityAlive(activity)) {
                BeautifierCommitHelper.statusManager.setLegacyEnabled(true)
                BeautifierCommitHelper.statusManager.lastUpdateTime = -1L
            }
            originImageBufferWrapper.element?.release()
            sizeLimitedPreviewSourceBufferWrapper.element?.release()
        }

        /**
         * The cast holds because detectFaceAndSaveGlobalState returns early for any other
         * activity. The view reloads first, then the Venus session and the image and session
         * states are refreshed, and face data is reset last.
         */
        private fun finishEditDetection(activity: Activity) {
            Log.debug(TAG, "detectFaceAndSaveGlobalState end")
            val editViewActivity = activity as EditViewActivity
            editViewActivity.reloadSessionImage()
            editViewActivity.loadCurrentView(null, false)
            VenusHelper.getInstance().updateSession(BeautifierCommitHelper.statusManager.currentSession)
            editViewActivity.refreshImageState()
            editViewActivity.refreshSessionState()
            EditViewActivity.resetFaceData()
        }

        private fun logError(error: Throwable) {
            Log.error(TAG, "error: $error")
        }

        /**
         * With a null buffer nothing is saved and the given state is emitted unchanged. The
         * object-removal label is added once to the current free-trial labels, so ["A"] becomes
         * ["A", OBJECT_REMOVAL], and a list that already has it stays the same. SERIAL_EXECUTOR
         * runs the saves one after another.
         */
        fun getSaveImageStateInfo(bufferWrapper: ImageBufferWrapper?, newStateInfo: ImageStateInfo): Single<ImageStateInfo> {
            if (bufferWrapper == null) {
                Log.error(TAG, "getSaveImageStateInfoSingle buffer is null, early return")
                return Single.just(newStateInfo)
            }

            val featuresLabels = ArrayList(BeautifierCommitHelper.statusManager.currentSession.currentState().freeTrialFeatures)
            val objectRemovalFeature = PremiumFeatureFreeTrialUtils.FreeTrialFeature.OBJECT_REMOVAL.featureName
            if (!featuresLabels.contains(objectRemovalFeature)) {
                featuresLabels.add(objectRemovalFeature)
            }
            val currentSessionState = StatusManager.getInstance().getCurrentSession().sessionState

            return FutureConverter.toSingle(
                BeautifierCommitHelper.statusManager.saveImageStateWithOptions(newStateInfo, bufferWrapper, AsyncTask.SERIAL_EXECUTOR,
                    null, featuresLabels, false, currentSessionState?.getLabel(), SessionManager.RemoveType.NONE),
                CallingThread.ANY
            )
        }

        /**
         * The preview is analysed natively, the ViewEngine buffer for imageId is switched to the
         * effect result, and that result buffer is saved. When originalState is unset this returns
         * null, which the chain turns into an error.
         */
        private fun analyzeFaceStates(
            sizeLimitedPreviewSourceBufferWrapper: Ref.ObjectRef<ImageBufferWrapper>,
            imageId: Long,
            originalState: Ref.ObjectRef<ImageStateInfo>,
            beautifierTaskInfo: BeautifierTaskInfo
        ): Single<ImageStateInfo>? {
            Log.debug(TAG, "[crashDebug][detectFaceAndSaveGlobalState] AnalyzeImage start, preview=" + sizeLimitedPreviewSourceBufferWrapper.element!!.width + "x" + sizeLimitedPreviewSourceBufferWrapper.element!!.height)
            VenusHelper.getVenusProxy().analyzeImage(sizeLimitedPreviewSourceBufferWrapper.element!!.imageBuffer)
            Log.debug(TAG, "[crashDebug][detectFaceAndSaveGlobalState] AnalyzeImage end")
            ViewEngine.getInstance().setImageBuffer(imageId, beautifierTaskInfo.resultBuffer)

            return originalState.element?.let { getSaveImageStateInfo(beautifierTaskInfo.resultBuffer, it) }
        }

        /**
         * The edit center is pointed at the copied makeup state before the ApplyEffectTask is
         * built from it. The task manager is told about the image change right after submission,
         * not when the task finishes.
         */
        private fun startBeautifierTask(dataEditCenterCopy: Ref.ObjectRef<MakeupState>, imageId: Long): Single<BeautifierTaskInfo> {
            BeautifierManager.getInstance().releaseBuffersAsync()

            StatusManager.getInstance().setDataEditCenter(dataEditCenterCopy.element)
            val taskInfo = BeautifierTaskInfo.BeautifierTaskInfoBuilder().withDefaults().build()
            WatermarkToolbar.WatermarkResources.checkNeedsRefresh(dataEditCenterCopy.element)
            val task = Stylist.BeautifierTaskFactory.ApplyEffectTask(dataEditCenterCopy.element!!, taskInfo).build()

            val futureTaskInfo = Stylist.getInstance().submit(task)

            BeautifierCommitHelper.taskManager.onImageChanged(imageId)

            return FutureConverter.toSingle(futureTaskInfo, CallingThread.ANY)
        }

        /**
         * Emits false instead of failing, so the outer chain always reaches its success handler
         * from this stage.
         */
        private fun deepDetectPeltaRel(sizeLimitedPreviewSourceBufferWrapper: Ref.ObjectRef<ImageBufferWrapper>): Single<Boolean> {
            return VenusHelper.getInstance().deepDetectAndGetPeltaRelMaskSingle(sizeLimitedPreviewSourceBufferWrapper.element, false).onErrorResumeNext { e ->
                Log.error(TAG, "deepDetectAndGetPeltaRelMaskSingle error: $e, resume next.")
                Single.just(false)
            }
        }
    }
}
