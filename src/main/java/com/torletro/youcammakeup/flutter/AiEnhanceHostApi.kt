/*
 * Answers the host side of the AI enhance channel and registers itself with the given messenger
 * when it is constructed. getEnvParam is the only method that reads live app data: URL settings,
 * A/B parameters, subscription id, push token, export folder and photo-quality size, mixed with
 * fixed strings and false flags. Every other method either replies at once with a fixed value (its
 * input echoed back, null, false, zero, an empty string or an empty map) or returns without
 * acting. The class has no fields, so no call depends on an earlier one. Several overrides forward
 * to a public method of the same class, which holds the actual reply.
 */
package com.torletro.youcammakeup.flutter

import com.pf.common.android.PackageUtils
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.masteraccess.Exporter
import com.torletro.youcammakeup.setting.PhotoQuality
import com.torletro.youcammakeup.utility.AIHelper
import com.torletro.youcammakeup.utility.AbTestManager
import app.channel.BinaryMessenger

class AiEnhanceHostApi(binaryMessenger: BinaryMessenger) :
    PigeonAIEnhance.AIEnhanceEventCallbackApi {

    /**
     * Registration runs in the constructor, so building the object is enough to bind it to the
     * messenger before any other method is called.
     */
    init {
        PigeonAIEnhance.AIEnhanceEventCallbackApi.setUp(binaryMessenger, this)
    }

    /**
     * The URL config is read once into appInfo, so the API, YCE API and privacy URLs come from the
     * same snapshot. Every other value is read again on each call, so a change of push token,
     * test-server choice or photo quality shows up in the next config.
     */
    override fun getEnvParam(): PigeonAIEnhance.EnhanceConfig {
        val appInfo = YMKNetworkAPI.getUrlConfig()
        return PigeonAIEnhance.EnhanceConfig.EnhanceConfigBuilder()
            .setApiUrl(appInfo.apiUrl)
            .setYceApiUrl(appInfo.yceApiUrl)
            .setEnableAnimation(false)
            .setTosUrl(AIHelper.AiResultBuilder.getTosUrl())
            .setPrivacyUrl(appInfo.privacyUrl)
            .setPurchasePageABGroup(AbTestManager.buildAbTestParams())
            .setEntrySource("module test")
            .setSubscriptionId(AIHelper.subscriptionId)
            .setIsProUserOrPerpetualUser(false)
            .setAppVersion(Value.getAppVersion())
            .setVersionType("for Android")
            .setProduct("YouCam Makeup")
            .setApp("ymk_en")
            .setExperimentGroup("ymk_en.beta-build-1689674847541")
            .setHideUIAfterLeave(false)
            .setApnsToken(Value.getPushToken())
            .setPhotoSavePath(Exporter.getOutputFolderPath())
            .setMaxImageSize(PhotoQuality.getMaxSize().toLong())
            // The build flavour is the store this build is made for (FN_STORE_NAME).
            .setBuildFlavor(PackageUtils.storeName)
            .setUseTestServer(YMKNetworkAPI.isTestServer())
            .build()
    }

    /**
     * Replies with the same detection result it received, unchanged.
     */
    override fun onFaceDetection(
        arg: PigeonAIEnhance.FaceDetectionResult,
        result: PigeonAIEnhance.ResultCallback<PigeonAIEnhance.FaceDetectionResult>
    ) {
        result.onSuccess(arg)
    }

    /**
     * Replies with the input path unchanged; no new image file is produced here.
     */
    override fun autoToneImage(imagePath: String, result: PigeonAIEnhance.ResultCallback<String>) {
        result.onSuccess(imagePath)
    }
    /**
     * Ignores forceRefresh and replies null; getUserAuthRawResponse reaches its caller through
     * this method.
     */
    fun refreshValue(
        forceRefresh: Boolean,
        result: PigeonAIEnhance.NullableResultCallback<String>
    ) {
        result.onSuccess(null)
    }
    /**
     * Replies null whatever forceRefresh is. It backs getSubscriptionId, so that call never yields
     * the AIHelper.subscriptionId that getEnvParam puts in the config.
     */
    fun fetchCachedValue(
        forceRefresh: Boolean,
        result: PigeonAIEnhance.NullableResultCallback<String>
    ) {
        result.onSuccess(null)
    }

    /**
     * Hands the flag to setShouldBlock, whose body is empty, so the screenshot status changes
     * nothing here.
     */
    override fun updateScreenShotStatus(status: Boolean) {
        setShouldBlock(status)
    }

    fun setShouldBlock(shouldBlock: Boolean) { }

    override fun getUserAuthRawResponse(
        forceRefresh: Boolean,
        result: PigeonAIEnhance.NullableResultCallback<String>
    ) { refreshValue(forceRefresh, result) }

    override fun getSubscriptionId(
        forceRefresh: Boolean,
        result: PigeonAIEnhance.NullableResultCallback<String>
    ) { fetchCachedValue(forceRefresh, result) }

    override fun setSubscribe(
        isSubscribe: Boolean,
        productId: String?,
        result: PigeonAIEnhance.VoidCallback
    ) { replySubscription(isSubscribe, productId, result) }

    override fun cancel() { }

    fun goIapWebPage(dic: Map<String, Any?>?) { }

    /**
     * Acknowledges without counting: getExportCount still replies 0 afterwards, and getExportLimit
     * also replies 0.
     */
    override fun addExportCount(category: String, function: String, result: PigeonAIEnhance.VoidCallback) {
        result.onSuccess()
    }

    override fun getExportCount(category: String, function: String, result: PigeonAIEnhance.ResultCallback<Long>) {
        result.onSuccess(0L)
    }

    override fun getExportLimit(category: String, function: String, result: PigeonAIEnhance.ResultCallback<Long>) {
        result.onSuccess(0L)
    }

    /**
     * Both limit queries reply an empty map for any category, so a lookup by key finds no entry.
     */
    override fun getExportLimits(category: String, function: String, result: PigeonAIEnhance.ResultCallback<Map<String, Long>>) {
        result.onSuccess(emptyMap())
    }

    override fun getPreviewLimits(category: String, result: PigeonAIEnhance.ResultCallback<Map<String, Long>>) {
        result.onSuccess(emptyMap())
    }

    override fun save(imagePath: String, params: Map<String, Any?>?) { }

    /**
     * Replies false for every path, and shouldSkipAutoTone is false as well.
     */
    override fun classifyImageUsingAutoTone(imagePath: String, result: PigeonAIEnhance.ResultCallback<Boolean>) {
        result.onSuccess(false)
    }

    override fun getCurrentPlan(result: PigeonAIEnhance.ResultCallback<String>) {
        result.onSuccess("")
    }

    fun replySubscription(isSubscribed: Boolean, productId: String?, result: PigeonAIEnhance.VoidCallback) {
        result.onSuccess()
    }

    fun isPlusProSubscription(): Boolean {
        return false
    }

    override fun getSubscriptionLatestTransaction(result: PigeonAIEnhance.NullableResultCallback<String>) {
        result.onSuccess(null)
    }

    override fun isAlreadyTrial(result: PigeonAIEnhance.ResultCallback<Boolean>) {
        result.onSuccess(false)
    }

    override fun getProVersionTransaction(result: PigeonAIEnhance.NullableResultCallback<PigeonAIEnhance.ProductTransaction>) {
        result.onSuccess(null)
    }

    override fun sourceImage(): String { return "" }

    override fun shouldSkipAutoTone(): Boolean = false
    /**
     * Passes the request, both timestamps, status and response to logRequest, whose body is empty,
     * so nothing is recorded.
     */
    override fun logHttpRequest(request: String, requestDate: Long, finishDate: Long, statusCode: Long, response: String) {
        logRequest(request, requestDate, finishDate, statusCode, response)
    }
    fun logRequest(request: String, requestDate: Long, finishDate: Long, statusCode: Long, response: String) { }
    override fun logEvent(key: String, params: Map<String, Any?>) { }
    override fun logFirebaseEvent(key: String, params: Map<String, Any?>) { }
    override fun logFirebaseNonFatal(key: String, params: Map<String, Any?>) { }
}
