package com.torletro.youcammakeup.flutter

import com.torletro.beautycircle.utility.AccountManager
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkManager
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.masteraccess.Exporter
import com.torletro.youcammakeup.setting.PhotoQuality
import com.torletro.youcammakeup.utility.AIHelper
import com.torletro.youcammakeup.utility.AbTestManager
import com.torletro.youcammakeup.utility.CloudSettingUtils
import java.io.File
import app.channel.BinaryMessenger

/**
 * Host side of the AI removal channel; registers itself with the given messenger on construction.
 */
class AiRemovalHostApi(binaryMessenger: BinaryMessenger) : PigeonAiRemoval.AiRemovalApi {

    /**
     * Used when the cloud ratio is zero or negative; see getFallbackFillRatio.
     */
    private val fallbackFillRatio: Double = 1.0

    init {
        PigeonAiRemoval.AiRemovalApi.setUp(binaryMessenger, this)
    }

    override fun getVersion(): String { return "" }

    /**
     * Returns isEnabledDefault, which is false, despite the getter's name.
     */
    override fun getDisabledFlag(): Boolean { return isEnabledDefault() }

    override fun getEmptyString(result: PigeonAiRemoval.SuccessCallback<String>) {
        result.onSuccess("")
    }

    /**
     * Built from the files dir with File.separator, giving
     * <filesDir>/download/aiRemovalModel/ai_object_removal.tflite on Android; no check that the
     * file exists.
     */
    override fun getModelPath(): String {
        return "${NetworkManager.getFilesDirPath()}${File.separator}download${File.separator}aiRemovalModel${File.separator}ai_object_removal.tflite"
    }

    override fun onRelease() { }

    /**
     * Replies the same fixed string as the experiment group in the config, not a file path, for
     * any forceRefresh.
     */
    fun replyModelPath(forceRefresh: Boolean, result: PigeonAiRemoval.ResultCallback<String>) {
        result.onSuccess("ymk_en.beta-build-1689674847541")
    }

    /**
     * fetchModelPath replies null while loadModelPath replies a non-null string; the two are not
     * interchangeable.
     */
    override fun fetchModelPath(
        forceRefresh: Boolean,
        result: PigeonAiRemoval.ResultCallback<String>
    ) { replyNullPath(forceRefresh, result) }

    override fun loadModelPath(
        forceRefresh: Boolean,
        result: PigeonAiRemoval.ResultCallback<String>
    ) { replyModelPath(forceRefresh, result) }

    override fun processImage(imagePath: String) { }

    /**
     * Always true via isAutoMode, while the config sets the default mode to brush.
     */
    override fun getAutoMode(): Boolean { return isAutoMode() }

    override fun logAnalytics(key: String, params: Map<String, Any?>) { }

    /**
     * setAllowed keeps nothing, so the status is not retained.
     */
    override fun updateAllowed(status: Boolean) {
        setAllowed(status)
    }

    fun setAllowed(allow: Boolean) { }

    override fun logEventWithParams(key: String, params: Map<String, Any?>) { }

    /**
     * Unlike the other configs, no pro-user or hide-UI fields are set; the model path is sent as
     * null even though getModelPath returns one.
     */
    override fun buildRequestInfo(): PigeonAiRemoval.AppConfig {
        val appInfo = YMKNetworkAPI.getAppInfo()

        return PigeonAiRemoval.AppConfig.AppConfigBuilder()
            .setApiUrl(appInfo.apiUrl)
            .setYceApiUrl(appInfo.yceApiUrl)
            .setAuthResponse(null)
            .setEnableAnimation(false)
            .setTosUrl(AIHelper.AiResultBuilder.getTosUrl())
            .setPrivacyUrl(appInfo.privacyUrl)
            .setPurchasePageABGroup(AbTestManager.buildAbTestParams())
            .setEntrySource("module test")
            .setSubscriptionId(AIHelper.subscriptionId)
            .setAppVersion(Value.getAppVersion())
            .setVersionType("for Android")
            .setProduct("YouCam Makeup")
            .setApp("ymk_en")
            .setExperimentGroup("ymk_en.beta-build-1689674847541")
            .setApnsToken(Value.getPushToken())
            .setPhotoSavePath(Exporter.getPhotoSavePath())
            .setMaxImageSize(PhotoQuality.getMaxImageSize().toLong())
            .setPurchaseFlow(false)
            .setFallbackFillRatio(getFallbackFillRatio())
            .setModelPath(null)
            .setBuildFlavor(AccountManager.getBuildFlavor())
            .setUseTestServer(YMKNetworkAPI.isTestServer())
            .setSupportedFeatures(listOf("auto", "brush"))
            .setDefaultMode("brush")
            .build()
    }

    // Cloud-configured fill ratio when positive, otherwise the default.
    private fun getFallbackFillRatio(): Double {
        // A value of 0.75 from the cloud is passed on as 0.75; 0 or below yields 1.0.
        val ratio = CloudSettingUtils.getRemovalCondition().gen_fill_ratio
        return if (ratio > 0) ratio.toDouble() else fallbackFillRatio
    }

    fun handleSubscription(isSubscribed: Boolean, productId: String?) { }

    /**
     * Both arguments are dropped by handleSubscription, and no reply is sent since the method has
     * no callback.
     */
    override fun setSubscriptionId(isSub: Boolean, orderId: String?) {
        handleSubscription(isSub, orderId)
    }

    override fun getLongCount(
        category: String,
        function: String,
        result: PigeonAiRemoval.SuccessCallback<Long>
    ) { result.onSuccess(0L) }

    override fun setUserPropertiesMap(dic: Map<String, Any?>?) { }

    override fun reportParams(params: Map<String, Any?>) { }

    override fun completeFunction(
        category: String,
        function: String,
        result: PigeonAiRemoval.VoidReply
    ) { result.onSuccess() }

    override fun getFunctionCounts(
        category: String,
        function: String,
        result: PigeonAiRemoval.SuccessCallback<Map<String, Long>>
    ) { result.onSuccess(emptyMap()) }

    /**
     * Null reply, unlike getEmptyString which replies an empty string.
     */
    override fun getNullString(result: PigeonAiRemoval.ResultCallback<String>) { result.onSuccess(null) }

    fun replyNullPath(
        forceRefresh: Boolean,
        result: PigeonAiRemoval.ResultCallback<String>
    ) { result.onSuccess(null) }

    /**
     * Always true via isRemovalDefault.
     */
    override fun getRemovalEnabled(): Boolean { return isRemovalDefault() }

    override fun getBooleanFlag(result: PigeonAiRemoval.SuccessCallback<Boolean>) {
        result.onSuccess(false)
    }

    override fun onReset() { }

    override fun getCounts(
        category: String,
        function: String,
        result: PigeonAiRemoval.SuccessCallback<Long>
    ) { result.onSuccess(0L) }

    /**
     * Always false via isDisabledDefault; getDisabledFlag also returns false but through
     * isEnabledDefault.
     */
    override fun isDisabled(): Boolean { return isDisabledDefault() }

    override fun logEvent(key: String, params: Map<String, Any?>) { }

    /**
     * Forwards to logRequest, which discards the data.
     */
    override fun logNetworkRequest(request: String, requestDate: Long, finishDate: Long, statusCode: Long, response: String) {
        logRequest(request, requestDate, finishDate, statusCode, response)
    }

    override fun onClose() { }

    override fun onDispose() { }

    fun logRequest(request: String, requestDate: Long, finishDate: Long, statusCode: Long, response: String) { }

    override fun getCategoryCounts(
        category: String,
        result: PigeonAiRemoval.SuccessCallback<Map<String, Long>>
    ) { result.onSuccess(emptyMap()) }

    fun isAutoMode(): Boolean { return true }

    fun isDisabledDefault(): Boolean { return false }

    fun isRemovalDefault(): Boolean { return true }

    fun isEnabledDefault(): Boolean { return false }

}
