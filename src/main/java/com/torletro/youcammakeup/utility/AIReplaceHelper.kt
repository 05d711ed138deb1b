/*
 * Connects a Flutter screen for AI replacement to the host Android app through Pigeon. On
 * construction, the given image buffer is cloned and saved to a file on a computation thread.
 * Then, on the main thread, a Flutter engine keyed by engineId is created or reused, this object
 * and several helper handlers are registered on it, and afterInit runs. Calls from Dart are
 * answered mostly by delegating to AIReplaceCommonDelegate or to inherited AIHelper methods, and
 * navigation requests are forwarded to the host's UiActions. releaseFlutterEngine unregisters the
 * handlers and destroys the engine, and the companion's detectFaceAndSaveGlobalState rebuilds the
 * edit session around a new photo through a chain of RxJava steps.
 */
package com.torletro.youcammakeup.utility

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import app.context.PfCommon
import app.launcher3.ImageIdValidator
import app.launcher3.ScaleUtils
import app.makeup.edit.EditSessionHolder
import app.multilayer.IntentLauncher
import app.state.BeautifierCommitHelper
import makeup.ReshapeIntensityUnit
import futures.SingleFutures
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.flutter.AiNotificationCallbackApi
import com.torletro.youcammakeup.flutter.PigeonAIReplace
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
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo
import com.torletro.youcammakeup.kernelctrl.status.SessionManager
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.utility.ainotification.AINotificationResultUtility
import com.torletro.youcammakeup.widgetpool.toolbar.WatermarkToolbar
import com.torletro.youperfect.utility.CommonUtils
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.concurrent.CallingThread
import com.pf.common.utility.ConditionalGuards
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.MakeupMode
import io.flutter.embedding.engine.FlutterEngine
import sellanex.SellaNexViewFactory
import java.io.File
import java.util.UUID
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.Single

/**
 * afterInit runs only after the source image has been saved and setupFlutterEngine has returned;
 * if cloning or saving throws, the error is logged and afterInit is never called.
 */
class AIReplaceHelper(sourceImageBuffer: ImageBufferWrapper,
                      private val entrySource: AIHelper.EntrySource,
                      activity: Activity,
                      private val deeplink: String?,
                      private val afterInit: Runnable): AIHelper(activity),
    PigeonAIReplace.AIReplaceApi {

    /**
     * Assigned only inside the background task started in init, so sourceImage and onDestroy need
     * that task to have finished before they read it; otherwise Kotlin throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mSourceImagePath: String
    /**
     * Stays null until setUiActions is called; every navigation handler uses a safe call, so
     * requests from Dart arriving before then are dropped without error.
     */
    private var uiActions: UiActions? = null
    /**
     * Set only when setupFlutterEngine found a host activity, and cleared by releaseFlutterEngine,
     * which does nothing to the engine while this is null.
     */
    private var flutterEngine: FlutterEngine? = null
    /**
     * Filled either from the engine's executor in setupFlutterEngine or from outside through
     * setFeatureRoomApi, whichever runs last. It is passed to sendIapInfo and refreshCredits, and
     * releaseFlutterEngine resets it to null.
     */
    private var featureRoomApi: PigeonFlutterFeatureRoom.FlutterFeatureRoomApi? = null

    // Each instance gets a unique engine ID
    val engineId: String = "aiReplaceMain${counter++}"
    /**
     * Read from AIReplaceCommonDelegate on first use and then cached for the life of this
     * instance; it keys the stored iCloud id list in getICloudIds, setICloudId and deleteICloudId.
     */
    private val userId by lazy { AIReplaceCommonDelegate.getProductId() }
    /**
     * Holds only the latest map from sendTryoutEvent, because each call clears it first; nothing
     * in this class reads it.
     */
    val extraParams = mutableMapOf<String, Any>()

    init {
        // subscribeOn moves the clone and save onto a computation thread wherever it sits in the
        // chain, and observeOn makes the engine setup and afterInit run on the main thread.
        val disposable = Completable
            .fromCallable {
                val clone = ImageBufferWrapper()
                try {
                    clone.initFrom(sourceImageBuffer)
                    CImageBuffer.copy(sourceImageBuffer.getImageBuffer(), clone.getImageBuffer())
                    // The returned path is what sourceImage hands to Dart and what onDestroy
                    // deletes.
                    mSourceImagePath = saveSourceImage(clone)
                } finally {
                    // The clone is only needed to produce the file, so it is released right after
                    // saving, even if the copy or save throws.
                    clone.release()
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.computation())
            .subscribe({
                setupFlutterEngine()
                afterInit.run()
            }, {
                // On failure no engine is set up, so Dart never receives the handlers registered
                // in setupFlutterEngine.
                Log.errorWithThrowable(TAG, "Init fail", it)
            })
        addDisposable(disposable)

        // Runs independently of the image save above, with no ordering between the two tasks.
        CommonUtils.buildObservableDefault {
            val initFeatureEnables = DeviceInfo.isOverrideEnabled()
            com.torletro.youcammakeup.core.VenusPhotoHolder.getInstance().initialize(initFeatureEnables)
        }
        // Called synchronously here, while the save is still pending; finishSubscribe attaches the
        // host activity again after a subscription update.
        attachActivity(activity)
    }

    /**
     * Dart is answered before the main-thread work runs, so it does not wait for the activity to
     * be re-attached or for the IAP info to be sent; featureRoomApi is passed to sendIapInfo even
     * when it is null.
     */
    private fun finishSubscribe(result: PigeonAIReplace.VoidCallback) {
        result.onSuccess()
        PfCommon.runOnMainThread {
            getHostActivity()?.let { activity ->
                attachActivity(activity)
            }
            AIReplaceCommonDelegate.sendIapInfo(featureRoomApi)
        }
    }

    private fun setupFlutterEngine() {
        // With no host activity nothing is registered and flutterEngine stays null, yet the caller
        // in init still runs afterInit.
        getHostActivity()?.let { activity ->
            val engine = FlutterUtils.getOrCreateEngine(activity, engineId, "aiReplaceMain")
            // releaseFlutterEngine must clear these same seven APIs by passing null, so any API
            // added here needs a matching line there.
            PigeonAIReplace.AIReplaceApi.setUp(engine.dartExecutor, this)
            PigeonFlutterFeatureRoom.FlutterFeatureRoomCallbackApi.setUp(engine.dartExecutor, FeatureRoomRenewBannerHandler(activity))
            PigeonIapWebPage.IapWebPageCallbackApi.setUp(engine.dartExecutor, IapWebPageHandler())
            PigeonEventUtils.EventUtilsSetup.setUp(engine.dartExecutor, FlutterEventApi())
            PigeonMisc.MiscCallbackApi.setUp(engine.dartExecutor, MiscApiImpl())
            PigeonTraceUtils.TraceUtilsApi.setUp(engine.dartExecutor, FlutterTraceUtilsApiImpl())
            AiNotificationCallbackApi.setUp(engine.dartExecutor, AINotificationResultUtility)
            // The "paint_mask_view" string must match the view type the Dart side requests.
            engine.platformViewsController.registry.registerViewFactory("paint_mask_view", SellaNexViewFactory(engine.dartExecutor))
            flutterEngine = engine
            // Unlike the callback APIs above, this object sends calls from the host to Dart; it
            // replaces any value given earlier through setFeatureRoomApi.
            featureRoomApi = engine.dartExecutor?.let { PigeonFlutterFeatureRoom.FlutterFeatureRoomApi(it) }
        }
    }

    fun setUiActions(uiActions: UiActions) {
        this.uiActions = uiActions
    }

    override fun sourceImage(): String {
        return mSourceImagePath
    }

    override fun getICloudIds(result: PigeonAIReplace.ResultCallback<MutableList<String>>) {
        Log.debug(TAG, "[getICloudIds]")
        result.onSuccess(AIReplaceCommonDelegate.getICloudIds(userId).toMutableList())
    }

    /**
     * Built synchronously on each call; a fresh IapWebPageHandler is created only to read the
     * product code, and the entry source is sent as its toString value.
     */
    override fun getEnvParam(): PigeonAIReplace.AppConfig {
        return AIReplaceCommonDelegate.createRequest(IapWebPageHandler().getProductCode(), AIHelper.getUmaId(), entrySource.toString(), deeplink, AIHelper.subscriptionId, AbTestManager.buildAbTestParams(), userId)
    }

    /**
     * Pigeon passes these as nullable values, so a null from Dart makes the non-null assertion
     * throw NullPointerException in this handler; the same holds for every handler below that uses
     * !!.
     */
    override fun setSubscribe(isSubscribed: Boolean?, productId: String?, result: PigeonAIReplace.VoidCallback?) {
        updateSubscription(isSubscribed!!, productId, result!!)
    }

    override fun getSubscriptionId(forceRefresh: Boolean?, result: PigeonAIReplace.NullableResultCallback<String>?) {
        fetchSubscriptionId(forceRefresh!!, result!!)
    }

    override fun isPlusProSubscription(): Boolean {
        return AIReplaceCommonDelegate.isProUser()
    }

    /**
     * Always answers null.
     */
    override fun getSubscriptionLatestTransaction(result: PigeonAIReplace.NullableResultCallback<String?>) {
        result.onSuccess(null)
    }

    override fun getUserAuthRawResponse(forceRefresh: Boolean?, result: PigeonAIReplace.NullableResultCallback<String>?) {
        requestUserAuth(forceRefresh!!, result!!)
    }

    override fun logEvent(key: String, params: Map<String, Any>) {
        AIHelper.trackEvent(key, params.toMutableMap())
    }

    override fun logFirebaseNonFatal(key: String, params: Map<String, Any>) {
        sendFirebaseNonFatal(key, HashMap(params))
    }

    /**
     * The export handlers keep no counts: this answers with getZero, getExportLimit with
     * getInvalidStatus, getExportLimits with getZeroLimits, and addExportCount only acknowledges.
     */
    override fun getExportCount(category: String, function: String, result: PigeonAIReplace.ResultCallback<Long>) {
        result.onSuccess(AIReplaceCommonDelegate.getZero())
    }

    override fun getExportLimit(category: String, function: String, result: PigeonAIReplace.ResultCallback<Long>) {
        result.onSuccess(AIReplaceCommonDelegate.getInvalidStatus())
    }

    override fun getExportLimits(category: String, function: String, result: PigeonAIReplace.ResultCallback<MutableMap<String, Long>>) {
        result.onSuccess(AIReplaceCommonDelegate.getZeroLimits().toMutableMap())
    }

    override fun addExportCount(category: String, function: String, result: PigeonAIReplace.VoidCallback) {
        result.onSuccess()
    }

    override fun getCurrentPlan(result: PigeonAIReplace.ResultCallback<String>) {
        result.onSuccess(AIReplaceCommonDelegate.getPlanName())
    }

    override fun isAlreadyTrial(result: PigeonAIReplace.ResultCallback<Boolean>) {
        result.onSuccess(AIReplaceCommonDelegate.isIapAvailable())
    }

    override fun getUserTotalCredit(result: PigeonAIReplace.ResultCallback<Long>) {
        result.onSuccess(AIReplaceCommonDelegate.getTotalAmount())
    }

    override fun getCreditConsumeRule(action: String, result: PigeonAIReplace.ResultCallback<MutableMap<String, Any>>) {
        // The rule is fetched on Schedulers.io(), and the callback is answered on the main thread.
        val disposable = ConsumeCreditHelper
            .fetchConsumeCreditRule(action)
            .subscribeOn(Schedulers.io())
            // Entries with null values are dropped before handing the rule to Flutter
            .map { map: Map<*, *> -> map.filterValues { it != null } }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ map -> result.onSuccess((map as Map<String, Any>).toMutableMap()) }) {
                result.onError(it)
            }
        addDisposable(disposable)
    }

    override fun getPreviewLimits(category: String, result: PigeonAIReplace.ResultCallback<MutableMap<String, Long>>) {
        // No scheduler is set here, so the callback is answered on whatever thread
        // fetchPreviewLimits emits on.
        val disposable = AIReplaceCommonDelegate
            .fetchPreviewLimits(category)
            .subscribe({ map -> result.onSuccess(map.toMutableMap()) }) {
                result.onError(it)
            }
        addDisposable(disposable)
    }

    /**
     * Overwritten when setupFlutterEngine creates its own API and cleared by releaseFlutterEngine.
     */
    fun setFeatureRoomApi(flutterFeatureRoomApi: PigeonFlutterFeatureRoom.FlutterFeatureRoomApi?) {
        featureRoomApi = flutterFeatureRoomApi
    }

    override fun updateScreenShotStatus(shouldBlock: Boolean?) {
        setScreenBlocked(shouldBlock!!)
    }

    override fun getUnseenOrderIds(result: PigeonAIReplace.NullableResultCallback<String>) {
        Log.debug(TAG, "[getUnseenOrderIds]")
        // A LinkedHashMap keeps the types in the order they first appear. For example, entries
        // (A,r1), (B,r2), (A,r3) give {"A":["r1","r3"],"B":["r2"]}. A missing snapshot or list
        // leaves the map empty, and Dart receives "{}".
        val orderIds = LinkedHashMap<String?, MutableList<String?>>()
        AINotificationResultUtility.loadPackSnapshot()?.list?.groupByTo(orderIds, { it.type }, { it.receiptId })
        result.onSuccess(com.google.gson.GsonBuilder().create().toJson(orderIds))
    }

    override fun refreshUserTotalCredit(failedBind: Boolean?) {
        refreshTotalCredit(failedBind!!)
    }

    override fun openImageToVideo(filePath: String?, fromSource: String?) {
        // Only logs the request; no screen is opened.
        Log.debug(TAG, "[openImageToVideo] filePath: $filePath, fromSource: $fromSource")
        // NOT IMPLEMENTED
    }

    override fun goCreditsIapWebPage(feature: String, guid: String?, dic: Map<String, Any>?) {
        // The map from Dart is copied into a mutable map, and a null map stays null.
        uiActions?.onGoCreditsIapPage(feature, guid, dic?.toMutableMap())
    }

    override fun logHttpRequest(request: String?, requestDate: Long?, finishDate: Long?, statusCode: Long?, response: String?) {
        // Goes only to a debug log through logRequestTiming; all five values must be non-null or
        // the assertions throw.
        logRequestTiming(request!!, requestDate!!, finishDate!!, statusCode!!, response!!)
    }

    override fun getMaskRatio(imageBytes: ByteArray, isOpaque: Boolean?, result: PigeonAIReplace.ResultCallback<Double>?) {
        measureImageBytes(imageBytes, isOpaque!!, result!!)
    }

    override fun customSaveImage(src: String, result: PigeonAIReplace.VoidCallback) {
        Log.debug(TAG, "[customSaveImage] src: $src")
        // The save result is passed to Dart through the callback, with an error handed over
        // unchanged.
        saveImage(src, { result.onSuccess() }, { t -> result.onError(t) })
    }

    override fun setICloudId(id: String) {
        Log.debug(TAG, "[setICloudId] id:$id")
        AIReplaceCommonDelegate.addICloudId(userId, id, TAG)
    }

    override fun deleteICloudId(id: String) {
        Log.debug(TAG, "[deleteICloudId] id:$id")
        AIReplaceCommonDelegate.removeICloudId(userId, id, TAG)
    }

    override fun logFirebaseEvent(key: String, params: Map<String, Any>) {
        val dic = HashMap(params)
        sendFirebaseEvent(key, dic)
    }

    override fun openHistoryPage(feature: String?) {
        // A null or blank feature falls back to the AI_REPLACE tab, so "  " opens
        // AI_REPLACE.toString().
        val realFeature = feature?.ifBlank { null } ?: HistoryPageHelper.HistoryPageTab.AI_REPLACE.toString()
        Log.debug(TAG, "[openHistoryPage] feature: $realFeature")
        uiActions?.openHistory(realFeature)
    }

    override fun onSave(imagePath: String) {
        uiActions?.openImage(imagePath)
    }

    override fun onClickSinglePhotoInPack(imageBytes: ByteArray, src: String) {
        Log.debug(TAG, "[onClickSinglePhotoInPack] src: $src")
        // Without a host activity there is nothing to launch from or finish, so the call returns
        // silently.
        val activity = getHostActivity() ?: return
        try {
            // The same fixed id -20L is used for the released image, the new buffer, the status
            // owner, the state info and the beautifier notice below, so all of them refer to one
            // slot.
            ViewEngine.getInstance().releaseImage(-20L, false)
            // A decode failure ends like an exception in the catch block: error toast, activity
            // finished, no navigation.
            val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size) ?: run {
                Log.error(TAG, "[onClickSinglePhotoInPack] Failed to decode image bytes")
                ToastUtils.show(R.string.more_error)
                activity.finish()
                return
            }
            val sourceBuffer = ImageBufferWrapper(bitmap)
            ViewEngine.getInstance().setImageBuffer(-20L, sourceBuffer)

            // Create new image ID and ImageStateInfo
            val newImageId = UUID.randomUUID()
            // A fresh random UUID is bound to the slot, so a later click in the pack gets a
            // different id.
            StatusManager.getInstance().setImageIdWithOwner(-20L, newImageId)
            val imageStateInfo = ImageStateInfo.builder()
                    .setEditStateHolder(EditSessionHolder())
                    .setImageId(-20L)
                    .setWidth(sourceBuffer.getWidth())
                    .setHeight(sourceBuffer.getHeight())
                    .setFaceIndex(-2)
                    .build()
            BeautifierManager.getInstance().onImageChanged(-20L)
            // The low-memory flag is read once and used three ways: to set the back-target-finish
            // extra to its negation, to set the finish-all extra, and to set StatusManager's
            // face-detection switch. Reusing one value keeps them consistent.
            val shouldRestrict = LowMemoryRestriction.isFlutterFeatureRestricted()
            // The tab state is applied before the intent is built, so the edit screen opened below
            // finds the new buffer and state info already in place.
            StatusManager.getInstance().applyTabState(imageStateInfo, sourceBuffer, null)

            // Intent.setFlags replaces any flags already on the intent, leaving only
            // FLAG_ACTIVITY_CLEAR_TOP.
            val intent = IntentLauncher.buildEditViewIntent(activity).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra(Globals.getInstance().getString(R.string.BACK_TARGET_FINISH), !shouldRestrict)
            intent.putExtra("EXTRA_FINISH_ALL_ACTIVITIES", shouldRestrict)
            intent.putExtra("RELOAD_SESSION_IMAGE", true)
            StatusManager.getInstance().setFaceDetectionEnabled(shouldRestrict)
            DownloadUseUtils.setFromDownload(false)
            // The template guid is "default_original_looks" only when LooksFeatureFlags is
            // disabled, and the empty string otherwise; both modes are UNDEFINED.
            intent.putExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE",
                    DownloadUseUtils.UseTemplate.UseTemplateBuilder()
                            .setGuid(if (!LooksFeatureFlags.isEnabled()) "default_original_looks" else "")
                            .makeupMode(MakeupMode.UNDEFINED)
                            .beautyMode(BeautyMode.UNDEFINED)
                            .build()
            )
            activity.startActivity(intent)
            // The host activity is finished right after launching, so back navigation does not
            // return to this screen.
            activity.finish()
        } catch (e: Throwable) {
            // Any failure, including one thrown by startActivity, is logged and shown as the same
            // generic error before the activity is finished.
            Log.errorWithThrowable(TAG, "Failed to navigate to EditViewActivity", e)
            ToastUtils.show(R.string.more_error)
            activity.finish()
        }
    }

    override fun onCancel() {
        uiActions?.onCancel()
    }

    fun measureImageBytes(imageBytes: ByteArray, isOpaque: Boolean, result: PigeonAIReplace.ResultCallback<Double>) {
        // The delegate answers the result callback itself; nothing is returned here.
        AIReplaceCommonDelegate.getMaskRatio(imageBytes, isOpaque, result, TAG)
    }

    fun updateSubscription(isSubscribed: Boolean, productId: String?, result: PigeonAIReplace.VoidCallback) {
        Log.info(TAG, "setSubscribe")
        // Calls the inherited overload that takes a callback; Dart's callback is answered only
        // when that overload runs the lambda, through finishSubscribe.
        updateSubscription(isSubscribed, productId) { finishSubscribe(result) }
    }

    fun setScreenBlocked(shouldBlock: Boolean) {
        // With no host activity the screenshot setting is left unchanged.
        getHostActivity()?.let { activity ->
            setScreenshotBlocked(shouldBlock, activity)
        }
    }

    fun refreshTotalCredit(failedBind: Boolean) {
        Log.debug(TAG, "refreshUserTotalCredit failedBind: $failedBind")
        // getHostActivity may be null and is passed through as is.
        AIReplaceCommonDelegate.refreshCredits(getCoroutineScope(), getHostActivity(), featureRoomApi, TAG, failedBind)
    }

    fun logRequestTiming(request: String, requestDate: Long, finishDate: Long, statusCode: Long, response: String) {
        Log.debug(TAG, "request: $request, requestDate: $requestDate, finishDate: $finishDate, statusCode: $statusCode, response: $response")
    }

    override fun sendTryoutEvent(params: Map<String, Any>) {
        // Clearing before putAll replaces the earlier parameters rather than merging with them.
        extraParams.clear()
        extraParams.putAll(params)
    }

    override fun openHelpPage() {
        // NOT IMPLEMENTED
    }

    override fun canShowHelpButton(): Boolean {
        // Always false, so the help button stays hidden and openHelpPage is not expected to be
        // reached.
        return false
    }

    fun fetchSubscriptionId(forceRefresh: Boolean, result: PigeonAIReplace.NullableResultCallback<String>) {
        // Only the success path exists here; the id from requestSubscriptionId, possibly null, is
        // forwarded unchanged.
        requestSubscriptionId(forceRefresh) { subscriptionId ->
            result.onSuccess(subscriptionId)
        }
    }

    fun requestUserAuth(forceRefresh: Boolean, result: PigeonAIReplace.NullableResultCallback<String>) {
        Log.info(TAG, "getUserAuthRawResponse")
        // The delegate decides when to fetch and hands its own callback to the inherited
        // fetchUserAuthRawResponse, then answers result itself.
        AIReplaceCommonDelegate.getUserAuthRawResponse(getCoroutineScope(), TAG, result) { callback ->
            fetchUserAuthRawResponse(callback)
        }
    }

    fun releaseFlutterEngine() {
        // The handlers are cleared before the engine is destroyed, so the engine never calls back
        // into this object during teardown.
        flutterEngine?.let { engine ->
            PigeonAIReplace.AIReplaceApi.setUp(engine.dartExecutor, null)
            PigeonFlutterFeatureRoom.FlutterFeatureRoomCallbackApi.setUp(engine.dartExecutor, null)
            PigeonIapWebPage.IapWebPageCallbackApi.setUp(engine.dartExecutor, null)
            PigeonEventUtils.EventUtilsSetup.setUp(engine.dartExecutor, null)
            PigeonMisc.MiscCallbackApi.setUp(engine.dartExecutor, null)
            PigeonTraceUtils.TraceUtilsApi.setUp(engine.dartExecutor, null)
            AiNotificationCallbackApi.setUp(engine.dartExecutor, null)
            FlutterUtils.destroyEngine(engineId)
        }
        // Both fields are cleared even when no engine existed, so calling this again does nothing.
        featureRoomApi = null
        flutterEngine = null
    }

    override fun onDestroy() {
        Log.info(TAG, "onDestroy")
        // The parent cleanup runs first; the saved source file is removed only for entry sources
        // other than photo_edit.
        super.onDestroy()
        if(entrySource != AIHelper.EntrySource.photo_edit) {
            try {
                // A false return from delete is ignored, and a thrown error is only logged at
                // debug level.
                File(mSourceImagePath).delete()
            } catch (tr: Throwable) {
                Log.debugWithThrowable(TAG, "delete source image failed", tr)
            }
        }
    }

    /**
     * Implemented by the host screen; openHistory is reached from openHistoryPage,
     * onGoCreditsIapPage from goCreditsIapWebPage, onCancel from onCancel, and openImage from
     * onSave.
     */
    interface UiActions {
        fun openHistory(feature: String?)
        fun onGoCreditsIapPage(feature: String, guid: String?, dic: Map<String, Any?>?)
        fun onCancel()
        fun openImage(imagePath: String)
    }

    companion object {
        private const val TAG = "AIReplaceHelper"
        /**
         * Shared by all instances and incremented once per construction, so the first two helpers
         * get "aiReplaceMain0" and "aiReplaceMain1".
         */
        private var counter = 0

        /**
         * Replaces the current session's photo with the one at photoPath and reapplies the current
         * makeup. Activity callbacks run on the main thread at the end of the chain.
         */
        fun detectFaceAndSaveGlobalState(activity: Activity, photoPath: String) {
            Log.debug(TAG, "detectFaceAndSaveGlobalState")
            val imageId = StatusManager.getInstance().getCurrentImageId()
            // The id is rejected only when both validators reject it.
            if (!ImageIdValidator.isValid(imageId) && !ViewEngine.ImageIdCheck.isValid(imageId)) {
                Log.error(TAG, "BaseShapePanel: invalid imageID: $imageId")
                return
            }
            if (ConditionalGuards.isActivityAlive(activity) && activity is EditViewActivity) {
                // Full-size buffer of the photo and the (possibly downscaled) buffer used for detection
                var sourceBuffer: ImageBufferWrapper? = null
                // Kept outside the chain because they are created in the first step and released
                // in doFinally.
                var workingBuffer: ImageBufferWrapper? = null
                val currentStateInfo = BeautifierCommitHelper.statusManager.getSessionManager().currentState().getImageStateInfo()
                var newStateInfo: ImageStateInfo? = null
                var makeupState: MakeupState? = null
                // subscribeOn makes the chain start on the main thread. Decoding, detection and
                // state building then run on the beautifier scheduler, later steps follow
                // Schedulers.io() and the threads used by the futures, and results come back on
                // the main thread.
                val disposable = Single.just(true)
                    .observeOn(BeautifierManager.getInstance().getScheduler())
                    .flatMap {
                        val options = BitmapFactory.Options()
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888
                        options.inMutable = true
                        // inScaled = false keeps the decoded size equal to the file's pixel size,
                        // regardless of screen density.
                        options.inScaled = false
                        val bitmap = BitmapFactory.decodeFile(photoPath, options)
                        sourceBuffer = ImageBufferWrapper(bitmap)
                        workingBuffer = sourceBuffer
                        // A 4000×3000 photo is downscaled only when 4000 exceeds
                        // ScaleUtils.getMaxSize(); otherwise workingBuffer and sourceBuffer are
                        // the same object.
                        if (bitmap.width.coerceAtLeast(bitmap.height) > ScaleUtils.getMaxSize()) {
                            val scaledSize = ScaleUtils.getScaledSize(bitmap.width, bitmap.height)
                            val scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledSize.x, scaledSize.y, false)
                            workingBuffer = ImageBufferWrapper(scaledBitmap)
                            scaledBitmap.recycle()
                        }
                        // The working copy goes to the global session path and the full-size copy
                        // to the large photo path; only the full-size file's name is kept.
                        val workingPath = ImageBufferHelper.dumpImageDataToFile(workingBuffer, StatusManager.getGlobalSessionPath())
                        val sourcePath = ImageBufferHelper.dumpImageDataToFile(sourceBuffer, StatusManager.getLargePhotoPath())!!
                        // For "/x/y/photo.jpg" this gives "photo.jpg", later stored as the image
                        // name.
                        val sourceFileName = sourcePath.substring(sourcePath.lastIndexOf("/") + 1)
                        // Faces are detected on the possibly downscaled buffer, using the current
                        // state's orientation; a null result becomes an empty list.
                        val faces = VenusHelper.getInstance().detectFaces(workingBuffer, currentStateInfo.orientation) ?: emptyList()
                        // A stored face index is kept only if it is within the detected face range;
                        // otherwise the largest face is chosen. With no faces the index is -1.
                        val faceIndex = if (faces.isNotEmpty()) {
                            if (currentStateInfo.faceIndex in 0 until faces.size) currentStateInfo.faceIndex else VenusHelper.getLargestFaceIndex(faces)
                        } else -1
                        var rightBrow: UIFaceBrow? = null
                        // With faceIndex -1, faces[-1] throws and both brows stay null. rightBrow
                        // is set only if reading leftBrow succeeded first.
                        val leftBrow: UIFaceBrow? = try {
                            val brow = faces[faceIndex].alignmentData.leftBrow
                            rightBrow = faces[faceIndex].alignmentData.rightBrow
                            brow
                        } catch (e: Throwable) {
                            null
                        }
                        val state = MakeupState()
                        makeupState = state
                        // The current state must hold a combined makeup state, or the assertion
                        // throws and the chain goes to the error handler.
                        val combinedState = currentStateInfo.getEditStateHolder().getMakeupState().getMinerixMakeupState()!!
                        state.setMinerixMakeupState(CombinedMakeupState(combinedState))
                        val sessionHolder = EditSessionHolder()
                        sessionHolder.setMakeupState(makeupState)
                        val initialBuffer = BeautifierCommitHelper.statusManager.getSessionManager().getInitialState()!!.getBuffer()
                        // The session's initial buffer is copied into a fresh bitmap, because
                        // saveSession takes bitmaps rather than buffers.
                        val initialBitmap = Bitmap.createBitmap(initialBuffer.getWidth().toInt(), initialBuffer.getHeight().toInt(), Bitmap.Config.ARGB_8888)
                        initialBuffer.copyToBitmap(initialBitmap)
                        // The decoded photo is passed in both photo positions of saveSession.
                        SessionRestoreUtil.saveSession(makeupState!!, initialBitmap, bitmap!!, bitmap, BeautyMode.UNDEFINED)
                        // The new state uses the working buffer's size and no rotation, with the
                        // detected faces stored as both the face list and the other faces.
                        newStateInfo = ImageStateInfo.builder()
                                .setImageId(imageId)
                                .setWidth(workingBuffer!!.getWidth())
                                .setHeight(workingBuffer!!.getHeight())
                                .setOrientation(UIImageOrientation.ImageRotate0)
                                .setFaceList(faces)
                                .setOtherFaces(faces)
                                .setLeftBrow(leftBrow)
                                .setRightBrow(rightBrow)
                                .setFaceIndex(faceIndex)
                                .setFilePath(workingPath)
                                .setEditStateHolder(sessionHolder)
                                .setImageName(sourceFileName)
                                .setType(ImageStateInfo.Type.GLOBAL)
                                .withDefaults()
                                .setVisible(false)
                                .build()
                        ReshapeIntensityUnit.resetDefault()
                        Single.just(true)
                    }
                    .observeOn(Schedulers.io())
                    .flatMap {
                        // The first save stores the state with the unmodified working buffer; the
                        // step after the beautifier saves it again with the result buffer.
                        newStateInfo?.let { info -> getSaveImageStateInfoSingle(workingBuffer, info) }
                    }
                    .flatMap {
                        // The beautifier's buffers are released so that the applyAll task built
                        // next starts from the restored makeup state.
                        BeautifierManager.getInstance().releaseBuffersAsync()
                        StatusManager.getInstance().setMakeupState(makeupState)
                        val taskInfo = BeautifierTaskInfo.builder().applyAll().build()
                        WatermarkToolbar.WatermarkResources.checkNeedsRefresh(makeupState!!)
                        val applyParams = Stylist.BeautifierTaskFactory.ApplyEffectTask(makeupState!!, taskInfo).build()
                        val future = Stylist.getInstance().apply(applyParams)
                        // The task manager is told about the image change after the apply is
                        // submitted, but before it finishes.
                        BeautifierCommitHelper.taskManager.onImageChanged(imageId)
                        // Turns the beautifier future into a Single that emits the finished
                        // BeautifierTaskInfo.
                        SingleFutures.toSingle(future, CallingThread.ANY)
                    }
                    .flatMap { beautifierTaskInfo: BeautifierTaskInfo ->
                        val venusPhoto = VenusHelper.getVenusProxy()
                        venusPhoto.analyzeImage(workingBuffer!!.getImageBuffer())
                        // ViewEngine shows the made-up result for the same imageId that the saved
                        // state uses.
                        ViewEngine.getInstance().setImageBuffer(imageId, beautifierTaskInfo.getResultBuffer())
                        newStateInfo?.let { info -> getSaveImageStateInfoSingle(beautifierTaskInfo.getResultBuffer(), info) }
                    }
                    .flatMap {
                        // A failed mask detection is logged and turned into false, so it does not
                        // fail the whole chain.
                        VenusHelper.getInstance().deepDetectAndGetPeltaRelMaskSingle(workingBuffer, false)
                            .onErrorResumeNext { error: Throwable ->
                                Log.error(TAG, "deepDetectAndGetPeltaRelMaskSingle error: $error, resume next.")
                                Single.just(false)
                            }
                    }
                    .doFinally {
                        // doFinally runs after success, error or disposal; the status flags change
                        // only while the activity is alive, but both buffers are always released.
                        if (ConditionalGuards.isActivityAlive(activity)) {
                            BeautifierCommitHelper.statusManager.setLegacyEnabled(true)
                            BeautifierCommitHelper.statusManager.setLastUpdateTime(-1L)
                        }
                        sourceBuffer?.release()
                        workingBuffer?.release()
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        Log.debug(TAG, "detectFaceAndSaveGlobalState end")
                        activity.hideBusyIndicator()
                        // The current view is reloaded and the session is handed to VenusHelper
                        // before the image state and panels are refreshed.
                        activity.loadCurrentView(null, false)
                        VenusHelper.getInstance().updateSession(BeautifierCommitHelper.statusManager.getSessionManager())
                        activity.refreshImageState()
                        activity.refreshPanels()
                        EditViewActivity.resetFaceData()
                    }, { throwable ->
                        Log.error(TAG, "error: $throwable")
                        // The error path does not reload the view or reset face data.
                        activity.hideBusyIndicator()
                        activity.refreshImageState()
                        activity.refreshPanels()
                    })
                // Tying the disposable to the activity stops the chain when the activity disposes
                // it.
                activity.addDisposable(disposable)
            } else {
                // Without a live EditViewActivity, only the last update time is reset and no work
                // is started.
                BeautifierCommitHelper.statusManager.setLastUpdateTime(-1L)
            }
        }

        private fun getSaveImageStateInfoSingle(bufferWrapper: ImageBufferWrapper?, newStateInfo: ImageStateInfo): Single<ImageStateInfo> {
            // Without a buffer the state is returned unchanged and nothing is saved.
            if (bufferWrapper == null) {
                Log.error(TAG, "getSaveImageStateInfoSingle buffer is null, early return")
                return Single.just(newStateInfo)
            }
            // The free-trial list is copied and AI_REPLACE is added at most once, so ["X"] becomes
            // ["X", AI_REPLACE], and a list that already holds it stays unchanged.
            val features = ArrayList(BeautifierCommitHelper.statusManager.getSessionManager().currentState().getFreeTrialFeatures())
            val feature = PremiumFeatureFreeTrialUtils.FreeTrialFeature.AI_REPLACE.featureName
            if (!features.contains(feature)) {
                features.add(feature)
            }
            val state = StatusManager.getInstance().getSessionManager().getCurrentState()
            val stateId = state?.getLabel()
            // AsyncTask.SERIAL_EXECUTOR runs the saves one at a time in submission order; the
            // current state's label, or null when there is no current state, is passed as the
            // state id.
            return SingleFutures.toSingle(BeautifierCommitHelper.statusManager.saveImageStateWithOptions(newStateInfo, bufferWrapper, AsyncTask.SERIAL_EXECUTOR, null, features, false, stateId,
                    SessionManager.RemoveType.NONE), CallingThread.ANY)
        }
    }
}
