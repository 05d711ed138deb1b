/*
 * Serves the host side of the AI removal channel and binds itself to the messenger from the
 * constructor. getAppConfig builds a new config on each call from push token, app version, export
 * folder, photo-quality size and A/B parameters, plus a fill ratio taken from cloud settings when
 * it is positive and from fallbackFillRatio otherwise. getModelPath composes the on-disk model
 * location under the network files directory. The flag queries return constants through small
 * helper methods, and the callback methods reply at once with empty, zero, false or null values.
 * The only field is the constant fallback ratio, so calls can come in any order.
 */
package com.torletro.youcammakeup.flutter

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkManager
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value
import com.torletro.youcammakeup.masteraccess.Exporter
import com.torletro.youcammakeup.setting.PhotoQuality
import com.torletro.youcammakeup.utility.AbTestManager
import com.torletro.youcammakeup.utility.CloudSettingUtils
import java.io.File
import app.channel.BinaryMessenger

class AiRemovalHostApi(binaryMessenger: BinaryMessenger) : PigeonAiRemoval.AiRemovalApi {

    /**
     * Sent by setFillRatio whenever the cloud gen_fill_ratio is zero or negative.
     */
    private val fallbackFillRatio: Double = 1.0

    init {
        PigeonAiRemoval.AiRemovalApi.setUp(binaryMessenger, this)
    }

    /**
     * Returns an empty string, not null, for the image path.
     */
    override fun getImagePath(): String { return "" }

    /**
     * Returns isEnabledDefault, which is false.
     */
    override fun requiresPurchase(): Boolean { return isEnabledDefault() }

    /**
     * Replies an empty tier string; getSessionKey replies null instead.
     */
    override fun getSubscriptionTier(result: PigeonAiRemoval.SuccessCallback<String>) {
        result.onSuccess("")
    }

    /**
     * Joins the files directory and the fixed subfolders with File.separator. For example, a files
     * dir of /data/x gives /data/x/download/aiRemovalModel/ai_object_removal.tflite. Nothing here
     * checks that the file exists.
     */
    override fun getModelPath(): String {
        return "${NetworkManager.getFilesDirPath()}${File.separator}download${File.separator}aiRemovalModel${File.separator}ai_object_removal.tflite"
    }

    override fun cancel() { }

    /**
     * Replies the fixed experiment-group string (as ExperimentHelper gives it), not a file path, for
     * any forceRefresh.
     */
    fun replyModelPath(forceRefresh: Boolean, result: PigeonAiRemoval.ResultCallback<String>) {
        result.onSuccess("ymk_en.beta-build-1689674847541")
    }

    /**
     * getSubscriptionId replies null while getProductInfo replies a non-null string; the two are not
     * interchangeable.
     */
    override fun getSubscriptionId(
        forceRefresh: Boolean,
        result: PigeonAiRemoval.ResultCallback<String>
    ) { replyNullPath(forceRefresh, result) }

    override fun getProductInfo(
        forceRefresh: Boolean,
        result: PigeonAiRemoval.ResultCallback<String>
    ) { replyModelPath(forceRefresh, result) }

    override fun notifyImageReady(imagePath: String) { }

    /**
     * Returns true through isAutoMode on every call.
     */
    override fun isPremiumOnly(): Boolean { return isAutoMode() }

    override fun saveAiResult(key: String, params: Map<String, Any?>) { }

    /**
     * Forwards to setAllowed, whose body is empty, so the permission flag is not stored.
     */
    override fun setAiRemovalAllowed(status: Boolean) {
        setAllowed(status)
    }

    fun setAllowed(allow: Boolean) { }

    override fun sendFeatureEvent(key: String, params: Map<String, Any?>) { }

    /**
     * Unlike the other configs, no pro-user or hide-UI fields are set, and the removal config has no
     * API, terms, privacy, subscription, experiment-group or build-flavour field by name, so those
     * are not sent; the deeplink is sent as null.
     */
    override fun getAppConfig(): PigeonAiRemoval.AppConfig {
        return PigeonAiRemoval.AppConfig.Builder()
            .setPushToken(Value.getPushToken())
            .setPlatform("for Android")
            .setAppName("YouCam Makeup")
            .setAppBuild(Value.getAppVersion())
            .setEntrySource("module test")
            .setExporter(Exporter.getOutputFolderPath())
            .setPhotoQuality(PhotoQuality.getMaxSize().toLong())
            .setAbParams(AbTestManager.buildAbTestParams())
            .setOptional(null)
            .setLimited(false)
            .setDeeplink(null)
            .setFillRatio(getFallbackFillRatio())
            .setEnabled(false)
            .setSubscriptionIds(listOf("auto", "brush"))
            .setMode("brush")
            .build()
    }

    // Cloud-configured fill ratio when positive, otherwise the default.
    private fun getFallbackFillRatio(): Double {
        val ratio = CloudSettingUtils.getRemovalCondition().gen_fill_ratio
        return if (ratio > 0) ratio.toDouble() else fallbackFillRatio
    }

    fun handleSubscription(isSubscribed: Boolean, productId: String?) { }

    /**
     * The order id is passed in the productId position of handleSubscription, whose body is empty.
     */
    override fun setSubscribedState(isSub: Boolean, orderId: String?) {
        handleSubscription(isSub, orderId)
    }

    /**
     * Replies 0 credits for any category and function.
     */
    override fun getCreditCount(
        category: String,
        function: String,
        result: PigeonAiRemoval.SuccessCallback<Long>
    ) { result.onSuccess(0L) }

    override fun reportFeatureEvent(dic: Map<String, Any?>?) { }

    override fun setParams(params: Map<String, Any?>) { }

    /**
     * Acknowledges without recording a trial, so getTrialExhausted still replies false afterwards.
     */
    override fun consumeTrial(
        category: String,
        function: String,
        result: PigeonAiRemoval.VoidReply
    ) { result.onSuccess() }

    /**
     * Replies an empty map; getUsageCountsByCategory does the same for a single category.
     */
    override fun getUsageCounts(
        category: String,
        function: String,
        result: PigeonAiRemoval.SuccessCallback<Map<String, Long>>
    ) { result.onSuccess(emptyMap()) }

    /**
     * Null reply, unlike getSubscriptionTier which replies an empty string.
     */
    override fun getSessionKey(result: PigeonAiRemoval.ResultCallback<String>) { result.onSuccess(null) }

    /**
     * forceRefresh is ignored, so forcing a refresh through getSubscriptionId still yields null.
     */
    fun replyNullPath(
        forceRefresh: Boolean,
        result: PigeonAiRemoval.ResultCallback<String>
    ) { result.onSuccess(null) }

    /**
     * Returns true through isRemovalDefault.
     */
    override fun isUiAvailable(): Boolean { return isRemovalDefault() }

    override fun getTrialExhausted(result: PigeonAiRemoval.SuccessCallback<Boolean>) {
        result.onSuccess(false)
    }

    override fun clearSession() { }

    /**
     * Replies 0 free exports for any category and function.
     */
    override fun getFreeExportCount(
        category: String,
        function: String,
        result: PigeonAiRemoval.SuccessCallback<Long>
    ) { result.onSuccess(0L) }

    /**
     * Always false via isDisabledDefault; requiresPurchase also returns false but through
     * isEnabledDefault.
     */
    override fun isLocked(): Boolean { return isDisabledDefault() }

    override fun logEvent(key: String, params: Map<String, Any?>) { }

    /**
     * Forwards every field to logRequest, whose body is empty, so request results are not kept.
     */
    override fun onRequestResult(request: String, requestDate: Long, finishDate: Long, statusCode: Long, response: String) {
        logRequest(request, requestDate, finishDate, statusCode, response)
    }

    override fun onPause() { }

    override fun onResume() { }

    fun logRequest(request: String, requestDate: Long, finishDate: Long, statusCode: Long, response: String) { }

    override fun getUsageCountsByCategory(
        category: String,
        result: PigeonAiRemoval.SuccessCallback<Map<String, Long>>
    ) { result.onSuccess(emptyMap()) }

    /**
     * Constant true, read by isPremiumOnly.
     */
    fun isAutoMode(): Boolean { return true }

    fun isDisabledDefault(): Boolean { return false }

    /**
     * Constant true, read by isUiAvailable.
     */
    fun isRemovalDefault(): Boolean { return true }

    fun isEnabledDefault(): Boolean { return false }

}
