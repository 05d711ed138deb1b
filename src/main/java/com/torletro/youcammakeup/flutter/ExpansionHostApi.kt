/*
 * Handles the host side of the AI expansion channel and binds itself to the given messenger from
 * the constructor. getEnvParam is the one method that gathers live app data: it reads URLs, A/B
 * parameters, the subscription and uma ids, push token, export folder and photo size each time it
 * is called. The other methods answer from constants. They send null through ValueReply; false,
 * zero, empty strings or empty maps through NonNullReply; or a bare acknowledgement through
 * VoidReply. Some take no action at all. A few overrides route through a public helper, such as
 * getSubscriptionId through fetchCachedValue and setSubscribe through replySubscription, and the
 * helper makes the reply.
 */
package com.torletro.youcammakeup.flutter

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.masteraccess.Exporter
import com.torletro.youcammakeup.setting.PhotoQuality
import com.torletro.youcammakeup.utility.AIHelper
import com.torletro.youcammakeup.utility.AbTestManager
import app.channel.BinaryMessenger

class ExpansionHostApi(binaryMessenger: BinaryMessenger) : PigeonAIExpansion.ExpansionApi {

    init {
        PigeonAIExpansion.ExpansionApi.setUp(binaryMessenger, this)
    }
    /**
     * Returns false through isFeatureEnabled on every call.
     */
    override fun canShowHelpButton(): Boolean { return isFeatureEnabled() }

    /**
     * Replies null through a nullable reply, so callers must handle a missing transaction.
     */
    override fun getSubscriptionLatestTransaction(result: PigeonAIExpansion.ValueReply<String>) {
        result.onValue(null)
    }

    /**
     * Returns an empty string, not null, for the source image.
     */
    override fun sourceImage(): String { return "" }

    fun isFeatureEnabled(): Boolean {
        return false
    }

    override fun isAlreadyTrial(result: PigeonAIExpansion.NonNullReply<Boolean>) {
        result.onValue(false)
    }

    /**
     * Goes through fetchCachedValue, so it replies null even though getEnvParam sends
     * AIHelper.subscriptionId in its config.
     */
    override fun getSubscriptionId(
        forceRefresh: Boolean,
        result: PigeonAIExpansion.ValueReply<String>
    ) {
        fetchCachedValue(forceRefresh, result)
    }

    /**
     * Replies null whatever forceRefresh is.
     */
    fun fetchCachedValue(
        forceRefresh: Boolean,
        result: PigeonAIExpansion.ValueReply<String>
    ) {
        result.onValue(null)
    }

    /**
     * Replies null whether or not image bytes were passed, so the caller receives no cropped or
     * rotated data.
     */
    override fun openCropAndRotate(
        image: ByteArray?,
        result: PigeonAIExpansion.ValueReply<ByteArray>
    ) {
        result.onValue(null)
    }

    fun replySubscription(isSubscribed: Boolean, productId: String?, result: PigeonAIExpansion.VoidReply) {
        result.onSuccess()
    }

    /**
     * Acknowledges through replySubscription, with the order id passed in the productId position;
     * nothing is stored.
     */
    override fun setSubscribe(isSub: Boolean, orderId: String?, result: PigeonAIExpansion.VoidReply) {
        replySubscription(isSub, orderId, result)
    }

    override fun onBack() { }

    /**
     * Same fields as the enhance config, read fresh on each call. The expansion config has no
     * auth-response, experiment-group, purchase-flow or build-flavour field by name, so those are
     * not sent; its required uma id is the one AIExpansionHelper sends.
     */
    override fun getEnvParam(): PigeonAIExpansion.AppConfig {
        // The URL config is read once, so the API, YCE API and privacy URLs all come from the same
        // snapshot.
        val appInfo = YMKNetworkAPI.getUrlConfig()
        return PigeonAIExpansion.AppConfig.Builder()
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
            .setHideUIAfterLeave(false)
            .setApnsToken(Value.getPushToken())
            .setPhotoSavePath(Exporter.getOutputFolderPath())
            .setMaxImageSize(PhotoQuality.getMaxSize().toLong())
            .setUmaId(AIHelper.getUmaId())
            .setUseTestServer(YMKNetworkAPI.isTestServer())
            .build()
    }

    /**
     * No pro-version transaction; callers must fall back to their own defaults.
     */
    override fun getProVersionTransaction(result: PigeonAIExpansion.ValueReply<PigeonAIExpansion.Pair2>) {
        result.onValue(null)
    }

    /**
     * Takes a non-null params map, unlike the nullable one in the enhance channel's save, and
     * writes nothing.
     */
    override fun save(
        imagePath: String,
        params: Map<String, Any?>
    ) { }


    override fun logFirebaseEvent(key: String, params: Map<String, Any?>) { }

    override fun logEvent(key: String, params: Map<String, Any?>) { }

    override fun logFirebaseNonFatal(key: String, params: Map<String, Any?>) { }

    override fun logHttpRequest(
        request: String,
        requestDate: Long,
        finishDate: Long,
        statusCode: Long,
        response: String
    ) {
        // Hands every field to logRequest, whose body is empty, so HTTP requests are not recorded.
        logRequest(request, requestDate, finishDate, statusCode, response)
    }

    fun isDisabled(): Boolean {
        return false
    }
    fun logRequest(request: String, requestDate: Long, finishDate: Long, statusCode: Long, response: String) { }
    override fun updateScreenShotStatus(status: Boolean) {
        // Forwards to setShouldBlock, whose body is empty, so the screenshot status has no effect.
        setShouldBlock(status)
    }

    fun setShouldBlock(shouldBlock: Boolean) { }

    /**
     * Acknowledges without reading or copying src.
     */
    override fun customSaveImage(src: String, result: PigeonAIExpansion.VoidReply) { result.onSuccess() }

    /**
     * Replies an empty plan string, not null.
     */
    override fun getCurrentPlan(result: PigeonAIExpansion.NonNullReply<String>) {
        result.onValue("")
    }

    override fun goIapWebPage(dic: Map<String, Any?>?) { }

    /**
     * getExportCount and getExportLimit both reply 0 for any category and function;
     * addExportCount does not change that.
     */
    override fun getExportCount(
        category: String,
        function: String,
        result: PigeonAIExpansion.NonNullReply<Long>
    ) {
        result.onValue(0L)
    }

    override fun addExportCount(
        category: String,
        function: String,
        result: PigeonAIExpansion.VoidReply
    ) { result.onSuccess() }

    /**
     * Returns false through isDisabled rather than isFeatureEnabled, though both are false.
     */
    override fun isPlusProSubscription(): Boolean { return isDisabled() }

    override fun getExportLimit(
        category: String,
        function: String,
        result: PigeonAIExpansion.NonNullReply<Long>
    ) { result.onValue(0L) }

    override fun openHelpPage() { }

    /**
     * Empty maps for both per-function export limits and per-category preview limits.
     */
    override fun getExportLimits(
        category: String,
        function: String,
        result: PigeonAIExpansion.NonNullReply<Map<String, Long>>
    ) { result.onValue(emptyMap()) }

    override fun getPreviewLimits(
        category: String,
        result: PigeonAIExpansion.NonNullReply<Map<String, Long>>
    ) { result.onValue(emptyMap()) }

}
