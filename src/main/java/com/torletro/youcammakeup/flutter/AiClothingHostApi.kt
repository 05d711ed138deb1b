package com.torletro.youcammakeup.flutter

import com.torletro.beautycircle.utility.AccountManager
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.masteraccess.Exporter
import com.torletro.youcammakeup.setting.PhotoQuality
import com.torletro.youcammakeup.utility.AIHelper
import com.torletro.youcammakeup.utility.AbTestManager
import com.torletro.youcammakeup.utility.iap.IAPUtils
import app.channel.BinaryMessenger

// Host side of the AI clothing Flutter module for the module test; most calls answer with fixed
// defaults.
class AiClothingHostApi(binaryMessenger: BinaryMessenger) : PigeonAIClothing.AiClothingApi {
    /**
     * Registers this instance as the handler on the given messenger as soon as it is constructed.
     */
    init {
        PigeonAIClothing.AiClothingApi.setUp(binaryMessenger, this)
    }

    /**
     * No latest transaction is provided; callers receive null.
     */
    override fun getSubscriptionLatestTransaction(result: PigeonAIClothing.NullableResult<String>) {
        result.onSuccess(null)
    }

    override fun getSubscriptionId(
        forceRefresh: Boolean,
        result: PigeonAIClothing.NullableResult<String>
    ) {
        result.onSuccess(null)
    }

    /**
     * The module shows no info button and reports no plus/pro subscription, no screenshot
     * prevention, no downloaded model and no earlier trial below.
     */
    override fun canShowInfoButton(): Boolean {
        return false
    }

    override fun isPlusProSubscription(): Boolean {
        return false
    }

    /**
     * The current plan is answered with an empty string.
     */
    override fun getCurrentPlan(result: PigeonAIClothing.Result<String>) {
        result.onSuccess("")
    }

    override fun getUserAuthRawResponse(
        forceRefresh: Boolean,
        result: PigeonAIClothing.NullableResult<String>
    ) {
        result.onSuccess(null)
    }

    override fun getPreventScreenShotStatus(): Boolean {
        return false
    }

    override fun getUnseenOrderIds(): String? {
        return null
    }

    /**
     * Screenshot, info-button and credit-refresh calls are accepted and ignored.
     */
    override fun setScreenShot(enable: Boolean) {
    }

    override fun setSubscribe(
        isSubscribed: Boolean,
        productId: String?,
        result: PigeonAIClothing.VoidResult
    ) {
        result.onSuccess()
    }

    override fun hasModelDownloaded(result: PigeonAIClothing.Result<Boolean>) {
        result.onSuccess(false)
    }

    override fun isAlreadyTrial(result: PigeonAIClothing.Result<Boolean>) {
        result.onSuccess(false)
    }

    override fun openInfoButton() {
    }

    override fun refreshUserTotalCredit(failedBind: Boolean) {
    }

    /**
     * Export and preview limit queries always answer zero or an empty map, regardless of category
     * or function.
     */
    override fun getExportCount(
        category: String,
        function: String,
        result: PigeonAIClothing.Result<Long>
    ) {
        result.onSuccess(0)
    }

    override fun getExportLimit(
        category: String,
        function: String,
        result: PigeonAIClothing.Result<Long>
    ) {
        result.onSuccess(0)
    }

    override fun getExportLimits(
        category: String,
        function: String,
        result: PigeonAIClothing.Result<Map<String, Long>>
    ) {
        result.onSuccess(emptyMap())
    }

    override fun getPreviewLimits(
        category: String,
        result: PigeonAIClothing.Result<Map<String, Long>>
    ) {
        result.onSuccess(emptyMap())
    }

    /**
     * Subscribe credit info is a freshly built default with no fields set.
     */
    override fun getSubscribeCreditInfo(featureName: String): PigeonAIClothing.SubscribeCreditInfo {
        return PigeonAIClothing.SubscribeCreditInfo.Builder().build()
    }

    /**
     * Event, Firebase, save and request logging calls are all discarded.
     */
    override fun logEvent(key: String, params: Map<String, Any?>) {
    }

    override fun logFirebaseEvent(key: String, params: Map<String, Any?>) {
    }

    override fun logFirebaseNonFatal(key: String, params: Map<String, Any?>) {
    }

    override fun onSave(imagePath: String, params: Map<String, Any?>) {
    }

    override fun logHttpRequest(
        request: String,
        requestDate: Long,
        finishDate: Long,
        statusCode: Long,
        response: String
    ) {
    }

    /**
     * Data is not stored; the same payload is returned unchanged.
     */
    override fun onFaceDetection(
        data: PigeonAIClothing.FaceDetectionResult,
        result: PigeonAIClothing.Result<PigeonAIClothing.FaceDetectionResult>
    ) {
        result.onSuccess(data)
    }

    /**
     * Builds the env params from live app state, mixed with fixed platform, entry and flag values.
     * The clothing env has no field for a push token, product code, locale, build name, cache purge
     * time, test mode or look id, so those are not sent.
     */
    override fun getEnvParam(): PigeonAIClothing.EnvParam {
        // Country and language below come from the server settings, as AIClothingHelper sends them.
        val serverInfo = YMKNetworkAPI.getUrlConfig()
        val isTrialExhausted = IAPUtils.isTrialExhausted()

        return PigeonAIClothing.EnvParam.Builder()
            .setRegion(Value.getRegion())
            .setCountry(serverInfo.country)
            .setDeviceInfo(AIHelper.model)
            .setAppNameSuffix("for Android")
            .setAppName("YouCam Makeup")
            .setLanguage(serverInfo.language)
            .setAppVersion(Value.getAppVersion())
            .setEntrySource("module test")
            .setSaveFolder(Exporter.getOutputFolderPath())
            .setPhotoQuality(PhotoQuality.getQuality().toLong())
            .setIsDebug(false)
            .setAbTestGroup(AbTestManager.buildAbTestParams())
            .setIsTestServer(false)
            .setIsAlreadyTrial(isTrialExhausted)
            .setUserId(AccountManager.getUserId())
            .setSupportedFeatures(listOf("cloth", "fabric"))
            .setICloudIds(emptyList())
            .setApiUrl(YMKNetworkAPI.getServerUrl())
            .build()
    }

    /**
     * Back, closing the IAP page and item or effect actions have no effect here.
     */
    override fun onBack() {
    }

    override fun onCloseIapPage() {
    }

    /**
     * No iCloud ids are offered.
     */
    override fun getICloudIds(result: PigeonAIClothing.Result<List<String>>) {
        result.onSuccess(emptyList())
    }

    override fun setICloudId(id: String) {
    }

    override fun deleteICloudId(id: String) {
    }

    override fun onEffectSelected(effect: String) {
    }

    override fun openImageToVideoFeatureRoom(filePath: String?, fromSource: String?) {
    }

    /**
     * Credit and credit-rule queries answer zero or an empty map.
     */
    override fun getUserTotalCredit(result: PigeonAIClothing.Result<Long>) {
        result.onSuccess(0)
    }

    override fun getCreditConsumeRule(result: PigeonAIClothing.Result<Map<String, Any>>) {
        result.onSuccess(emptyMap())
    }

    /**
     * IAP page, history page and preference calls are ignored, including null input.
     */
    override fun goCreditsIapWebPage(dic: Map<String, Any?>?) {
    }

    override fun openHistoryPage(feature: String?) {
    }

    fun setPreferences(dic: Map<String, Any?>?) {
    }

    /**
     * Returns an empty source image path.
     */
    override fun sourceImage(): String {
        return ""
    }

    /**
     * Tracking and upload calls succeed immediately without doing any work.
     */
    override fun addExportCount(
        category: String,
        function: String,
        result: PigeonAIClothing.VoidResult
    ) {
        result.onSuccess()
    }

    override fun updateSourceImage(
        imagePath: String,
        result: PigeonAIClothing.VoidResult
    ) {
        result.onSuccess()
    }

    override fun onClickSinglePhotoInPack(imageBytes: ByteArray, src: String) {
    }

    /**
     * No image is reported as faceless.
     */
    override fun isNoFace(
        imagePath: String,
        result: PigeonAIClothing.Result<Boolean>
    ) {
        result.onSuccess(false)
    }

    override fun customSaveImage(
        src: String,
        result: PigeonAIClothing.VoidResult
    ) {
        result.onSuccess()
    }
}
