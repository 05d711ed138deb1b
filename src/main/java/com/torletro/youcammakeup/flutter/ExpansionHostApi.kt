package com.torletro.youcammakeup.flutter

import com.torletro.beautycircle.utility.AccountManager
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.masteraccess.Exporter
import com.torletro.youcammakeup.setting.PhotoQuality
import com.torletro.youcammakeup.utility.AIHelper
import com.torletro.youcammakeup.utility.AbTestManager
import app.channel.BinaryMessenger

/**
 * Host side of the expansion channel; registers itself with the given messenger on construction.
 */
class ExpansionHostApi(binaryMessenger: BinaryMessenger) : PigeonAIExpansion.ExpansionApi {

    init {
        // Registration happens before any method below can run, so the handler answers from the
        // moment the object exists.
        PigeonAIExpansion.ExpansionApi.setUp(binaryMessenger, this)
    }
    /**
     * Follows isFeatureEnabled, which is always false.
     */
    override fun isEnabledFlag(): Boolean { return isFeatureEnabled() }

    /**
     * Replies null through a nullable reply, so callers must handle a missing token.
     */
    override fun getToken(result: PigeonAIExpansion.ValueReply<String>) {
        result.onSuccess(null)
    }

    override fun getVersion(): String { return "" }

    fun isFeatureEnabled(): Boolean {
        return false
    }

    override fun getBooleanFlag(result: PigeonAIExpansion.NonNullReply<Boolean>) {
        result.onSuccess(false)
    }

    /**
     * Delegates to fetchCachedValue, which ignores forceRefresh and always replies null.
     */
    override fun loadCachedValue(
        forceRefresh: Boolean,
        result: PigeonAIExpansion.ValueReply<String>
    ) {
        fetchCachedValue(forceRefresh, result)
    }

    fun fetchCachedValue(
        forceRefresh: Boolean,
        result: PigeonAIExpansion.ValueReply<String>
    ) {
        result.onSuccess(null)
    }

    /**
     * Replies null rather than the input bytes, so the caller gets no processed image from this
     * side.
     */
    override fun processImage(
        image: ByteArray?,
        result: PigeonAIExpansion.ValueReply<ByteArray?>
    ) {
        result.onSuccess(null)
    }

    fun replySubscription(isSubscribed: Boolean, productId: String?, result: PigeonAIExpansion.VoidReply) {
        result.onSuccess()
    }

    /**
     * orderId is passed where replySubscription expects productId; both arguments are then dropped
     * and the callback completes.
     */
    override fun setSubscriptionId(isSub: Boolean, orderId: String?, result: PigeonAIExpansion.VoidReply) {
        replySubscription(isSub, orderId, result)
    }

    override fun onReset() { }

    /**
     * Same fields as the enhance config, plus a null auth response and purchase flow set to false;
     * read fresh on each call.
     */
    override fun buildRequestInfo(): PigeonAIExpansion.ExpansionConfig {
        val appInfo = YMKNetworkAPI.getAppInfo()
        return PigeonAIExpansion.ExpansionConfig.ExpansionConfigBuilder()
            .setApiUrl(appInfo.apiUrl)
            .setYceApiUrl(appInfo.yceApiUrl)
            .setAuthResponse(null)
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
            .setPhotoSavePath(Exporter.getPhotoSavePath())
            .setMaxImageSize(PhotoQuality.getMaxImageSize().toLong())
            .setPurchaseFlow(false)
            .setBuildFlavor(AccountManager.getBuildFlavor())
            .setUseTestServer(YMKNetworkAPI.isTestServer())
            .build()
    }

    /**
     * Null settings; callers must fall back to their own defaults.
     */
    override fun getSettings(result: PigeonAIExpansion.ValueReply<PigeonAIExpansion.Settings>) {
        result.onSuccess(null)
    }

    override fun trackImageEvent(
        imagePath: String,
        params: Map<String, Any?>
    ) { }


    override fun logAnalytics(key: String, params: Map<String, Any?>) { }

    override fun logEvent(key: String, params: Map<String, Any?>) { }

    override fun logEventWithParams(key: String, params: Map<String, Any?>) { }

    /**
     * Forwards to logRequest, which discards everything.
     */
    override fun logNetworkRequest(
        request: String,
        requestDate: Long,
        finishDate: Long,
        statusCode: Long,
        response: String
    ) {
        logRequest(request, requestDate, finishDate, statusCode, response)
    }

    fun isDisabled(): Boolean {
        return false
    }
    fun logRequest(request: String, requestDate: Long, finishDate: Long, statusCode: Long, response: String) { }
    /**
     * Routed to setShouldBlock, which has no effect.
     */
    override fun setBlocked(status: Boolean) {
        setShouldBlock(status)
    }

    fun setShouldBlock(shouldBlock: Boolean) { }

    override fun saveImage(src: String, result: PigeonAIExpansion.VoidReply) { result.onSuccess() }

    /**
     * Replies an empty string through a non-null reply.
     */
    override fun getEmptyString(result: PigeonAIExpansion.NonNullReply<String>) {
        result.onSuccess("")
    }

    override fun setUserProperties(dic: Map<String, Any?>?) { }

    /**
     * getCount and getLongCount both reply 0 for any category and function; completeFunction does
     * not change that.
     */
    override fun getCount(
        category: String,
        function: String,
        result: PigeonAIExpansion.NonNullReply<Long>
    ) {
        result.onSuccess(0L)
    }

    override fun completeFunction(
        category: String,
        function: String,
        result: PigeonAIExpansion.VoidReply
    ) { result.onSuccess() }

    /**
     * Follows isDisabled, which is always false.
     */
    override fun isDisabledFlag(): Boolean { return isDisabled() }

    override fun getLongCount(
        category: String,
        function: String,
        result: PigeonAIExpansion.NonNullReply<Long>
    ) { result.onSuccess(0L) }

    override fun onClose() { }

    /**
     * Empty maps for both per-function and per-category count queries.
     */
    override fun getCategoryCountsByFunction(
        category: String,
        function: String,
        result: PigeonAIExpansion.NonNullReply<Map<String, Long>>
    ) { result.onSuccess(emptyMap()) }

    override fun getCategoryCounts(
        category: String,
        result: PigeonAIExpansion.NonNullReply<Map<String, Long>>
    ) { result.onSuccess(emptyMap()) }

}
