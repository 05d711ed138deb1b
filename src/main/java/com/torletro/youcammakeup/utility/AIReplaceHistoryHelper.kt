/*
 * Serves the Flutter AI-replace screens by implementing PigeonAIReplace.AIReplaceApi on top of
 * AIHelper, so each call from Dart lands in one override here. Most overrides answer at once
 * through the Pigeon callback, either with a fixed reply or with a value from
 * AIReplaceCommonDelegate. The rest start Rx chains whose disposables are handed to addDisposable.
 * Two flows leave Flutter for native screens: openImageToVideo loads a file into ViewEngine and
 * opens image-to-video, and onClickSinglePhotoInPack loads bytes, builds edit state and opens the
 * edit view. flutterFeatureRoomApi is only passed to credit refreshes between
 * setFlutterFeatureRoomApi and release.
 */
package com.torletro.youcammakeup.utility

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.flutter.PigeonAIReplace
import com.torletro.youcammakeup.flutter.PigeonFlutterFeatureRoom
import com.torletro.youcammakeup.kernelctrl.BeautifierManager
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.MakeupMode
import app.makeup.edit.EditSessionHolder
import java.util.UUID
import io.reactivex.Single
import app.multilayer.IntentLauncher
import app.context.PfCommon as MainThreadExecutor
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * entrySource and deeplink are read only when getEnvParam builds the config for Flutter.
 */
class AIReplaceHistoryHelper(
    activity: Activity,
    private val entrySource: AIHelper.EntrySource,
    private val deeplink: String?
) : AIHelper(activity), PigeonAIReplace.AIReplaceApi {

    companion object {
        private const val TAG = "AIReplaceHistoryHelper"
    }

    /**
     * Null until setFlutterFeatureRoomApi runs and again after release; refreshUserCredit passes
     * it to the delegate as it stands, null included.
     */
    private var flutterFeatureRoomApi: PigeonFlutterFeatureRoom.FlutterFeatureRoomApi? = null

    /**
     * Computed on first access and then cached; the iCloud id calls read, add and remove ids under
     * this key.
     */
    private val guid: String by lazy { fetchGuid() }

    fun setFlutterFeatureRoomApi(flutterFeatureRoomApi: PigeonFlutterFeatureRoom.FlutterFeatureRoomApi) {
        this.flutterFeatureRoomApi = flutterFeatureRoomApi
    }

    /**
     * Clears the Flutter room reference before the base release, so credit refreshes made
     * afterwards pass null to the delegate.
     */
    override fun release() {
        flutterFeatureRoomApi = null
        super.release()
    }

    private fun fetchGuid(): String = AIReplaceCommonDelegate.getProductId()

    /**
     * Replies null on every call, so Dart never receives a latest transaction from this helper.
     */
    override fun getSubscriptionLatestTransaction(result: PigeonAIReplace.NullableResultCallback<String>) {
        result.onSuccess(null)
    }

    /**
     * Cancelling from Flutter closes the hosting activity; with no current activity nothing
     * happens.
     */
    override fun onCancel() {
        currentActivity()?.finish()
    }

    override fun updateScreenShotStatus(shouldBlock: Boolean) {
        setBlocking(shouldBlock)
    }

    /**
     * Shows or hides the blocking overlay on the current activity, and is skipped when no activity
     * is attached.
     */
    fun setBlocking(shouldBlock: Boolean) {
        currentActivity()?.let { showBlockingOverlay(shouldBlock, it) }
    }

    override fun getUserAuthRawResponse(forceRefresh: Boolean, result: PigeonAIReplace.NullableResultCallback<String>) {
        refreshCreditBalance(forceRefresh, result)
    }

    /**
     * The subscription flag reported to Flutter is the delegate's pro-user check.
     */
    override fun isPlusProSubscription(): Boolean? = isAiReplaceEnabled()
    fun isAiReplaceEnabled(): Boolean = AIReplaceCommonDelegate.isProUser()
    fun isPremiumUser(): Boolean = false

    override fun getSubscriptionId(forceRefresh: Boolean, result: PigeonAIReplace.NullableResultCallback<String>) =
        refreshSubscriptionId(forceRefresh, result)

    override fun sendTryoutEvent(params: Map<String, Any>) {}

    /**
     * The reply is sent from fetchSubscriptionIdAsync's callback, so result is answered once the
     * id arrives rather than when this method returns.
     */
    fun refreshSubscriptionId(forceRefresh: Boolean, result: PigeonAIReplace.NullableResultCallback<String>) {
        fetchSubscriptionIdAsync(forceRefresh) { replySubscriptionId(result, it) }
    }

    private fun replySubscriptionId(result: PigeonAIReplace.NullableResultCallback<String>, subscriptionId: String) {
        result.onSuccess(subscriptionId)
    }

    override fun getUserTotalCredit(result: PigeonAIReplace.ResultCallback<Long>) =
        result.onSuccess(AIReplaceCommonDelegate.getTotalAmount())

    override fun refreshUserTotalCredit(failedBind: Boolean) = refreshUserCredit(failedBind)

    /**
     * The delegate does the refresh using the coroutine scope, current activity, Flutter room api
     * and failedBind; this method only logs failedBind and forwards.
     */
    fun refreshUserCredit(failedBind: Boolean) {
        Log.debug(TAG, "refreshUserTotalCredit failedBind: $failedBind")
        AIReplaceCommonDelegate.refreshCredits(
            getCoroutineScope(), currentActivity(), flutterFeatureRoomApi, TAG, failedBind
        )
    }

    /**
     * The delegate runs in the helper's coroutine scope with fetchUserAuthRawResponse as its
     * fetcher and answers result itself.
     */
    fun refreshCreditBalance(forceRefresh: Boolean, result: PigeonAIReplace.NullableResultCallback<String>) {
        AIReplaceCommonDelegate.getUserAuthRawResponse(
            getCoroutineScope(), TAG, result
        ) { fetchUserAuthRawResponse(it) }
    }

    override fun goCreditsIapWebPage(
        feature: String,
        guid: String?,
        dic: Map<String, Any>?
    ) {}

    override fun isAlreadyTrial(result: PigeonAIReplace.ResultCallback<Boolean>) =
        result.onSuccess(AIReplaceCommonDelegate.isIapAvailable())

    override fun getCurrentPlan(result: PigeonAIReplace.ResultCallback<String>) =
        result.onSuccess(AIReplaceCommonDelegate.getPlanName())

    /**
     * Decoding runs on the io scheduler and the launch on the main thread; a decode failure ends
     * in logImageToVideoFailure instead of a launch. Nothing starts when no activity is attached.
     */
    override fun openImageToVideo(filePath: String?, fromSource: String?) {
        currentActivity()?.let { activity ->
            Single.fromCallable { decodeAndLoadImage(filePath) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { launchFeatureRoom(activity, fromSource, it) },
                    { error -> logImageToVideoFailure(error) })
                .let { addDisposable(it) }
        }
    }

    /**
     * Throws on both a decoder exception and a null bitmap, so either case reaches the Single's
     * error branch. On success the bitmap is stored in ViewEngine under id -5L, the same id
     * launchFeatureRoom passes to the launcher.
     */
    private fun decodeAndLoadImage(src: String?): Boolean {
        val bitmap: Bitmap? = try {
            BitmapFactory.decodeFile(src)
        } catch (error: Throwable) {
            throw IllegalStateException("Failed to decode image from $src", error)
        }
        if (bitmap == null) {
            throw IllegalStateException("Failed to decode image from $src")
        }
        val wrapper = ImageBufferWrapper(bitmap)
        ViewEngine.getInstance().setImageBuffer(-5L, wrapper)
        return true
    }

    private fun launchFeatureRoom(
        activity: Activity,
        fromSource: String?,
        loaded: Boolean
    ) {
        // A null or empty fromSource falls back to EntrySource.history; any other string is
        // resolved by EntrySource.fromString.
        IntentLauncher.startImageToVideoFromSource(
            activity,
            if (!fromSource.isNullOrEmpty()) AIHelper.EntrySource.fromString(fromSource) else AIHelper.EntrySource.history,
            -5L, null, YMKPageViewFeatureRoomEvent.LobbyTab.direct_launch
        )
    }

    /**
     * Logs the throwable and shows the generic error toast; no screen is opened.
     */
    private fun logImageToVideoFailure(it: Throwable) {
        Log.errorWithThrowable(TAG, "go to Image to Video fail.", it)
        ToastUtils.showToastResId(R.string.more_error)
    }

    override fun sourceImage(): String = ""

    /**
     * Export counts and limits are answered from delegate values without looking at category or
     * function.
     */
    override fun getExportCount(category: String, function: String, result: PigeonAIReplace.ResultCallback<Long>) =
        result.onSuccess(AIReplaceCommonDelegate.getZero())

    override fun getExportLimit(category: String, function: String, result: PigeonAIReplace.ResultCallback<Long>) =
        result.onSuccess(AIReplaceCommonDelegate.getInvalidStatus())

    override fun getExportLimits(category: String, function: String, result: PigeonAIReplace.ResultCallback<Map<String, Long>>) =
        result.onSuccess(AIReplaceCommonDelegate.getZeroLimits())

    /**
     * Passes either the emitted map or the error from fetchPreviewLimits to result, and keeps the
     * subscription with addDisposable.
     */
    override fun getPreviewLimits(category: String, result: PigeonAIReplace.ResultCallback<Map<String, Long>>) {
        AIReplaceCommonDelegate.fetchPreviewLimits(category).subscribe(
            { result.onSuccess(it) }, { result.onError(it) }).let { addDisposable(it) }
    }

    override fun addExportCount(category: String, function: String, result: PigeonAIReplace.VoidCallback) = result.onSuccess()
    override fun getUnseenOrderIds(result: PigeonAIReplace.NullableResultCallback<String>) =
        result.onSuccess(AIReplaceCommonDelegate.getNotificationJson())

    /**
     * The UMA id and the subscription id are read on every call, while guid stays fixed for this
     * helper.
     */
    override fun getEnvParam(): PigeonAIReplace.AppConfig = AIReplaceCommonDelegate.createRequest(
        IapWebPageHandler().getProductCode(), AIHelper.getUmaId(), entrySource.toString(), deeplink, AIHelper.subscriptionId, AbTestManager.buildAbTestParams(), guid
    )

    /**
     * Forwards to the delegate with this helper's TAG; getMaskRatio calls through here.
     */
    fun computeImageMetric(imageBytes: ByteArray, isOpaque: Boolean, result: PigeonAIReplace.ResultCallback<Double>) =
        AIReplaceCommonDelegate.getMaskRatio(imageBytes, isOpaque, result, TAG)

    override fun getMaskRatio(imageBytes: ByteArray, isOpaque: Boolean, result: PigeonAIReplace.ResultCallback<Double>) =
        computeImageMetric(imageBytes, isOpaque, result)

    override fun logHttpRequest(
        request: String,
        requestDate: Long,
        finishDate: Long,
        statusCode: Long,
        response: String
    ) = logRequestTiming(request, requestDate, finishDate, statusCode, response)

    fun logRequestTiming(
        request: String,
        requestDate: Long,
        finishDate: Long,
        statusCode: Long,
        response: String
    ) {
        Log.debug(TAG, "request: $request, requestDate: $requestDate, finishDate: $finishDate, statusCode: $statusCode, response: $response")
    }

    /**
     * All three iCloud id calls use guid as their key, so they act on the same id set for this
     * helper.
     */
    override fun getICloudIds(result: PigeonAIReplace.ResultCallback<List<String>>) =
        result.onSuccess(AIReplaceCommonDelegate.getICloudIds(guid))

    override fun setICloudId(id: String) =
        AIReplaceCommonDelegate.addICloudId(guid, id, TAG)

    override fun deleteICloudId(id: String) =
        AIReplaceCommonDelegate.removeICloudId(guid, id, TAG)

    @Suppress("UNCHECKED_CAST")
    override fun getCreditConsumeRule(action: String, result: PigeonAIReplace.ResultCallback<Map<String, Any>>) {
        // Fetches the rule on io, drops entries whose value is null, then replies on the main
        // thread. The unchecked cast to Map<String, Any> holds because the filter leaves no null
        // values.
        ConsumeCreditHelper.fetchConsumeCreditRule(action)
            .subscribeOn(Schedulers.io())
            .map { removeNullValues(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result.onSuccess(it as Map<String, Any>) }, { result.onError(it) }).let { addDisposable(it) }
    }

    private fun removeNullValues(map: Map<String, Any?>): Map<String, Any?> = map.filterValues { it != null }

    override fun logEvent(key: String, params: Map<String, Any>) =
        AIHelper.logEvent(key, params.toMap())

    override fun logFirebaseEvent(key: String, params: Map<String, Any>) =
        logEventInternal(key, HashMap(params))

    override fun logFirebaseNonFatal(key: String, params: Map<String, Any>) =
        logNonFatalInternal(key, HashMap(params))

    override fun setSubscribe(isSubscribed: Boolean, productId: String?, result: PigeonAIReplace.VoidCallback) {
        handleSubscription(isSubscribed, productId, result)
    }

    /**
     * After updateSubscription completes, Flutter gets its success reply first. Only then is the
     * helper attached to the current activity on the main thread.
     */
    fun handleSubscription(isSubscribed: Boolean, productId: String?, result: PigeonAIReplace.VoidCallback) {
        updateSubscription(isSubscribed, productId) { replyVoidAndRun(result) }
    }

    private fun replyVoidAndRun(result: PigeonAIReplace.VoidCallback) {
        result.onSuccess()
        MainThreadExecutor.runOnMainThread { invokeWithActivity() }
    }

    private fun AIReplaceHistoryHelper.invokeWithActivity() {
        currentActivity()?.let { attachToActivity(it) }
    }

    /**
     * Routes saveImage's outcome back to Flutter, success or error on result; the saved path is
     * not forwarded.
     */
    override fun customSaveImage(src: String, result: PigeonAIReplace.VoidCallback) {
        Log.debug(TAG, "[customSaveImage] src: $src")
        saveImage(src, { replySaveSuccess(result, it) }, { replySaveError(result, it) })
    }

    private fun replySaveSuccess(callback: PigeonAIReplace.VoidCallback, it: String) = callback.onSuccess()

    private fun replySaveError(callback: PigeonAIReplace.VoidCallback, t: Throwable) = callback.onError(t)

    /**
     * Uses the same save path as customSaveImage but with no Flutter callback: success does
     * nothing and failures are only logged.
     */
    override fun onSave(imagePath: String) {
        saveImage(imagePath, { onImagePathSaved(it) }, { logSaveFailure(it) })
    }

    private fun onImagePathSaved(it: String) {}

    private fun logSaveFailure(error: Throwable) =
        Log.errorWithThrowable(TAG, "onSave failed", error)

    /**
     * isPremiumUser returns false, so Flutter is told not to show the help button.
     */
    override fun canShowHelpButton(): Boolean? = isPremiumUser()

    override fun openHelpPage() {}

    override fun openHistoryPage(feature: String?) {}

    /**
     * Loads the tapped pack photo into ViewEngine slot -20L and opens the edit view on it. Once an
     * activity is present, this activity is finished in every outcome, including decode failure
     * and any thrown error. With no activity it returns early and does nothing.
     */
    override fun onClickSinglePhotoInPack(imageBytes: ByteArray, src: String) {
        val activity = currentActivity() ?: return

        try {
            // Frees whatever ViewEngine holds under -20L before the new buffer is stored there.
            ViewEngine.getInstance().releaseImage(
                -20L,
                false
            )

            val decodedBitmap = imageBytes.let { BitmapFactory.decodeByteArray(it, 0, it.size) }

            // Undecodable bytes end the flow with a toast and finish instead of opening the editor
            // with no image.
            if (decodedBitmap == null) {
                Log.error(TAG, "Failed to decode image bytes")
                ToastUtils.showToastResId(R.string.more_error)
                activity.finish()
                return
            }

            val imgWrapper = ImageBufferWrapper(decodedBitmap)
            ViewEngine.getInstance()
                .setImageBuffer(-20L, imgWrapper)

            // Each tap gives slot -20L a new random UUID as its owner.
            StatusManager.getSharedInstance().let { statusMgr ->
                statusMgr.setImageIdWithOwner(
                    -20L,
                    UUID.randomUUID()
                )

                // The state starts from a fresh EditSessionHolder sized to the decoded bitmap; the
                // face index -2 is passed as it stands.
                val imageState = ImageStateInfo.builder()
                    .setEditStateHolder(EditSessionHolder())
                    .setImageId(-20L)
                    .setWidth(imgWrapper.width)
                    .setHeight(imgWrapper.height)
                    .setFaceIndex(-2)
                    .build()

                BeautifierManager.getInstance()
                    .onImageChanged(-20L)

                // Read once and used three times below. When true, EXTRA_FINISH_ALL_ACTIVITIES is
                // true, BACK_TARGET_FINISH is false and face detection is enabled. When false, all
                // three are reversed.
                val lowMemory = LowMemoryRestriction.isFlutterFeatureRestricted()

                // The buffer, owner and tab state are all in place before the intent is started
                // below.
                statusMgr.applyTabState(imageState, imgWrapper, null)

                val intent = IntentLauncher.buildEditViewIntent(activity)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .apply {
                        putExtra(
                            Globals.getInstance().getString(R.string.BACK_TARGET_FINISH),
                            !lowMemory
                        )
                        putExtra("EXTRA_FINISH_ALL_ACTIVITIES", lowMemory)
                        putExtra("RELOAD_SESSION_IMAGE", true)
                    }

                statusMgr.setFaceDetectionEnabled(lowMemory)

                DownloadUseUtils.setFlowBlocking(false)

                // The template name is default_original_looks when isDefaultOriginalLooksEnabled
                // returns false and is left empty otherwise; makeup and beauty modes stay
                // UNDEFINED.
                intent.putExtra(
                    "EXTRA_KEY_DOWNLOADED_TEMPLATE",
                    DownloadUseUtils.UseTemplate.UseTemplateBuilder()
                        .setTemplateName(if (!LooksFeatureFlags.isDefaultOriginalLooksEnabled()) "default_original_looks" else "")
                        .setMakeupMode(MakeupMode.UNDEFINED)
                        .setBeautyMode(BeautyMode.UNDEFINED)
                        .build()
                )

                // Finishing right after startActivity replaces this screen with the edit view.
                activity.startActivity(intent)
                activity.finish()

            }
        } catch (e: Throwable) {
            Log.errorWithThrowable(TAG, "Failed to navigate to EditViewActivity", e)
            ToastUtils.showToastResId(R.string.more_error)
            activity.finish()
        }
    }
}
