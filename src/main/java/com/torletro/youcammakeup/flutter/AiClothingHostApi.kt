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
import app.preferences.PurgeCachePreferences
import app.state.BeautifierCommitHelper

// Host side of the AI clothing Flutter module; most calls answer with fixed defaults.
class AiClothingHostApi(binaryMessenger: BinaryMessenger) : PigeonAIClothing.HostApi {
    /**
     * Registers this instance as the handler on the given messenger as soon as it is constructed.
     */
    init {
        PigeonAIClothing.HostApi.setUp(binaryMessenger, this)
    }

    /**
     * No device token is provided; callers receive null.
     */
    override fun getDeviceToken(result: PigeonAIClothing.NullableResult<String>) {
        result.success(null)
    }

    override fun setForceRefresh(
        forceRefresh: Boolean,
        result: PigeonAIClothing.NullableResult<String>
    ) {
        result.success(null)
    }

    /**
     * The module reports itself unavailable, not owned, disabled and not ready or supported below.
     */
    override fun isAvailable(): Boolean {
        return false
    }

    override fun isProductOwned(): Boolean {
        return false
    }

    /**
     * Version is answered with an empty string.
     */
    override fun getVersion(result: PigeonAIClothing.Result<String>) {
        result.success("")
    }

    override fun refreshSubscription(
        forceRefresh: Boolean,
        result: PigeonAIClothing.NullableResult<String>
    ) {
        result.success(null)
    }

    override fun isEnabled(): Boolean {
        return false
    }

    override fun getSessionId(): String? {
        return null
    }

    /**
     * Enabling, cache clearing and failed-bind flags are accepted and ignored.
     */
    override fun setEnabled(enable: Boolean) {
    }

    override fun setSubscribed(
        isSubscribed: Boolean,
        productId: String?,
        result: PigeonAIClothing.VoidResult
    ) {
        result.success()
    }

    override fun isReady(result: PigeonAIClothing.Result<Boolean>) {
        result.success(false)
    }

    override fun isSupported(result: PigeonAIClothing.Result<Boolean>) {
        result.success(false)
    }

    override fun clearCache() {
    }

    override fun setFailedBind(failedBind: Boolean) {
    }

    /**
     * Metric queries always answer zero or an empty map, regardless of category or function.
     */
    override fun getMetricLong(
        category: String,
        function: String,
        result: PigeonAIClothing.Result<Long>
    ) {
        result.success(0)
    }

    override fun getMetricCount(
        category: String,
        function: String,
        result: PigeonAIClothing.Result<Long>
    ) {
        result.success(0)
    }

    override fun getMetricMap(
        category: String,
        function: String,
        result: PigeonAIClothing.Result<Map<String, Long>>
    ) {
        result.success(emptyMap())
    }

    override fun getMetricsByCategory(
        category: String,
        result: PigeonAIClothing.Result<Map<String, Long>>
    ) {
        result.success(emptyMap())
    }

    /**
     * Feature status is a freshly built default with no fields set.
     */
    override fun getFeatureStatus(featureName: String): PigeonAIClothing.FeatureStatus {
        return PigeonAIClothing.FeatureStatus.Builder().build()
    }

    /**
     * Event, analytics, metric, image and request logging calls are all discarded.
     */
    override fun logEvent(key: String, params: Map<String, Any?>) {
    }

    override fun logAnalytics(key: String, params: Map<String, Any?>) {
    }

    override fun logMetric(key: String, params: Map<String, Any?>) {
    }

    override fun logImageEvent(imagePath: String, params: Map<String, Any?>) {
    }

    override fun logRequest(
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
    override fun saveData(
        data: PigeonAIClothing.DataPayload,
        result: PigeonAIClothing.Result<PigeonAIClothing.DataPayload?>
    ) {
        result.success(data)
    }

    /**
     * Builds clothing info from live app state, mixed with fixed product, platform, build and flag
     * values.
     */
    override fun buildClothingInfo(): PigeonAIClothing.ClothingInfo {
        // Region, country code, language and locale below all come from these magic avatar
        // settings.
        val avatarSettings = YMKNetworkAPI.getMagicAvatarSettings()
        val isTrialExhausted = IAPUtils.isTrialExhausted()

        return PigeonAIClothing.ClothingInfo.Builder()
            .setPushToken(Value.getPushToken())
            .setProduct("ymk_en")
            .setRegion(avatarSettings.getRegion())
            .setCountryCode(avatarSettings.getCountryCode())
            .setModelVersion(AIHelper.AiResultBuilder.getModelVersion())
            .setPlatform("for Android")
            .setAppName("YouCam Makeup")
            .setLanguage(avatarSettings.getLanguage())
            .setAppVersion(Value.getAppVersion())
            .setBuildMode("module test")
            .setExportFolder(Exporter.getExportFolder())
            .setLocale(avatarSettings.getLocale())
            .setBuildName("ymk_en.beta-build-1689674847541")
            .setPhotoQuality(PhotoQuality.getCurrentQuality().toLong())
            .setDebugMode(false)
            .setPurgeCacheTime(PurgeCachePreferences.getInstance().purgeCacheTime)
            .setAbTestParams(AbTestManager.buildAbTestParams())
            .setStagingServer(false)
            .setTestMode(false)
            .setTrialExhausted(isTrialExhausted)
            .setUserId(AccountManager.getUserId())
            .setLaunchImagePath(null)
            .setKeywords(listOf("cloth", "fabric"))
            .setLookId(BeautifierCommitHelper.getCurrentLook().getId())
            .setRecentItems(emptyList())
            .setServerUrl(YMKNetworkAPI.getServerUrl())
            .build()
    }

    /**
     * Release, reset and item or effect actions have no effect here.
     */
    override fun release() {
    }

    override fun reset() {
    }

    /**
     * No categories are offered.
     */
    override fun getCategories(result: PigeonAIClothing.Result<List<String>>) {
        result.success(emptyList())
    }

    override fun selectItem(id: String) {
    }

    override fun removeItem(id: String) {
    }

    override fun applyEffect(effect: String) {
    }

    override fun onFileSelected(filePath: String?, fromSource: String?) {
    }

    /**
     * Numeric and settings queries answer zero or an empty map.
     */
    override fun getLongValue(result: PigeonAIClothing.Result<Long>) {
        result.success(0)
    }

    override fun getSettings(result: PigeonAIClothing.Result<Map<String, Any>>) {
        result.success(emptyMap())
    }

    /**
     * Config, feature and preference updates are ignored, including null input.
     */
    override fun setConfig(dic: Map<String, Any?>?) {
    }

    override fun setFeature(feature: String?) {
    }

    override fun setPreferences(dic: Map<String, Any?>?) {
    }

    /**
     * Returns an empty user id even though clothing info carries the account user id.
     */
    override fun getUserId(): String {
        return ""
    }

    /**
     * Tracking and upload calls succeed immediately without doing any work.
     */
    override fun trackEvent(
        category: String,
        function: String,
        result: PigeonAIClothing.VoidResult
    ) {
        result.success()
    }

    override fun uploadFile(
        imagePath: String,
        result: PigeonAIClothing.VoidResult
    ) {
        result.success()
    }

    override fun uploadImage(imageBytes: ByteArray, src: String) {
    }

    /**
     * Every image is reported as invalid.
     */
    override fun isImageValid(
        imagePath: String,
        result: PigeonAIClothing.Result<Boolean>
    ) {
        result.success(false)
    }

    override fun loadEndpoint(
        src: String,
        result: PigeonAIClothing.VoidResult
    ) {
        result.success()
    }
}
