/*
 * Bridges the native app and a Flutter AI replace feature: it builds the app config, returns auth
 * tokens, reports credit and purchase state, keeps a per-receipt list of cloud ids, measures mask
 * coverage and loads per-tier preview limits. Auth and credit calls run on a caller-supplied
 * coroutine scope, and their results reach Flutter through Pigeon callbacks, with Flutter updates
 * pushed on the activity's UI thread. The cloud id methods share one in-memory cache that is
 * guarded by the object's monitor and written through to preferences. Preview limits come from a
 * swappable loader, are read on the IO scheduler and are delivered on the main thread.
 */
package com.torletro.youcammakeup.utility

import com.renvivel.yce.model.GetTokenResult
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color

import androidx.annotation.VisibleForTesting

import com.torletro.beautycircle.utility.AccountManager
import com.torletro.youcammakeup.flutter.PigeonAIReplace
import com.torletro.youcammakeup.flutter.PigeonFlutterFeatureRoom
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.torletro.youcammakeup.masteraccess.Exporter
import com.torletro.youcammakeup.setting.PhotoQuality
import com.torletro.youcammakeup.utility.ainotification.AINotificationResultUtility
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPUtils
import com.torletro.youperfect.utility.CommonUtils
import com.google.gson.GsonBuilder
import com.renvivel.credit.CreditUtils
import com.renvivel.credit.EternalPrefs
import com.renvivel.utils.ListCallback
import com.renvivel.utils.YceApiRepositoryUtils
import com.renvivel.yce.model.ApiFailure
import com.pf.common.utility.Log

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import io.reactivex.Single

import org.json.JSONArray
import org.json.JSONObject
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

object AIReplaceCommonDelegate {
    /**
     * Replies from Flutter to the credit and purchase pushes are ignored, so a failed update on
     * the Flutter side is not reported back here.
     */
    private class NoOpCallback : PigeonFlutterFeatureRoom.ApiReply {
        override fun onError(error: Throwable) {}
        override fun onSuccess() {}
    }

    private fun createCallback(): PigeonFlutterFeatureRoom.ApiReply = NoOpCallback()

    /**
     * Collects URLs, tokens, device limits and caller-supplied identifiers into one builder call,
     * and reads the stored cloud ids for curReceiptId along the way, which fills the cache.
     */
    fun createRequest(
        app: String,
        umaId: String,
        entrySource: String,
        deeplink: String?,
        subscriptionId: String,
        purchasePageABGroup: String,
        curReceiptId: String
    ): PigeonAIReplace.AppConfig {

        val ymkApi = YMKNetworkAPI.getUrlConfig()

        // A positive gen_fill_ratio is treated as a percentage, so 30 gives a rate of 0.3; zero or
        // a negative value falls back to 0.01.
        val genFillRatio = CloudSettingUtils.getRemovalCondition().gen_fill_ratio
        val discountRate = if (genFillRatio > 0) genFillRatio / 100.0 else 1.0 / 100.0

        val request = PigeonAIReplace.AppConfig.AppConfigBuilder()
            .setApnsToken(Value.getPushToken())
            .setApp(app)
            .setIsBeta(false)
            .setApiUrl(ymkApi.apiUrl)
            .setYceApiUrl(ymkApi.yceApiUrl)
            .setUmaId(umaId)
            .setVersionType("for Android")
            .setProduct("YouCam Makeup")
            .setSessionId(null)
            .setPrivacyUrl(ymkApi.privacyUrl)
            .setBundleId(deeplink)
            .setTosUrl(ymkApi.tosUrl)
            .setEnableStoreKit2(false)
            .setReferrer(AccountManager.h())
            .setSubscriptionId(subscriptionId)
            .setMaxImageSize(PhotoQuality.getMaxPhotoSize().toLong())
            .setUseTestServer(YMKNetworkAPI.isTestServer())
            .setAppVersion(Value.getAppVersion())
            .setDiscountRate(discountRate)
            .setEntrySource(entrySource)
            .setICloudIds(getICloudIds(curReceiptId))
            .setPhotoSavePath(Exporter.getOutputFolderPath())
            .setPurchasePageABGroup(purchasePageABGroup)
            .build()

        return request
    }

    /**
     * Prefers a saved account with a refresh token; when that account is missing or its refresh
     * fails, fallback is called instead. fallback receives a completion function that turns its
     * (success, message) pair into onSuccess or onError on result.
     */
    fun getUserAuthRawResponse(
        scope: CoroutineScope,
        tag: String,
        result: PigeonAIReplace.NullableResultCallback<String>,
        fallback: ((Boolean, String) -> Unit) -> Unit
    ) {
        val savedAccount = EternalPrefs.getEternalAccountInfo()
        val refreshToken = savedAccount?.refreshToken

        if (savedAccount != null && refreshToken != null) {
            Log.info(tag, "getUserAuthRawResponse - prefer eternal auth")
            // The refresh is a suspend call, so it runs on the caller's scope and result is
            // completed from that coroutine.
            scope.launch {
                val (resp, error) = YceApiRepositoryUtils.refreshToken(refreshToken)
                if (resp != null) {
                    // Both tokens are replaced and saved before replying, so the next call
                    // refreshes with the newly issued refresh token.
                    val updated = savedAccount.copy(
                        accessToken = resp.accessToken,
                        refreshToken = resp.refreshToken
                    )
                    EternalPrefs.saveEternalAccountInfo(updated.toJson())

                    // The success reply is shaped as
                    // {"status":200,"result":{"accessToken":…,"refreshToken":…}}, the same string
                    // form the fallback path is expected to produce as message.
                    val tokens = JSONObject().apply {
                        put("accessToken", resp.accessToken)
                        put("refreshToken", resp.refreshToken)
                    }
                    val resultWrapper = JSONObject().apply {
                        put("status", 200)
                        put("result", tokens)
                    }
                    result.onSuccess(resultWrapper.toString())
                } else {
                    Log.warn(tag, "getUserAuthRawResponse - eternal refresh failed: $error")
                    fallback { success, message -> completeCallback(result, success, message) }
                }
            }
        } else {
            fallback { success, message -> completeCallback(result, success, message) }
        }
    }

    /**
     * On failure, message becomes the text of the Exception passed to onError.
     */
    private fun completeCallback(
        callback: PigeonAIReplace.NullableResultCallback<String>,
        success: Boolean,
        message: String
    ) {
        if (success) {
            callback.onSuccess(message)
        } else {
            callback.onError(Exception(message))
        }
    }

    fun getTotalAmount(): Long {
        return CreditUtils.getCreditInfo().getTotalAmount().toLong()
    }

    /**
     * The token fetch is started inside a coroutine on scope, and its callback decides which
     * status Flutter sees. When activity is null, credits are still updated but nothing is sent to
     * Flutter.
     */
    fun refreshCredits(
        scope: CoroutineScope,
        activity: Activity?,
        flutterFeatureRoomApi: PigeonFlutterFeatureRoom.FlutterFeatureRoomApi?,
        tag: String,
        failedBind: Boolean
    ) {
        Log.debug(tag, "refreshCredits start")
        scope.launch {
            YceApiRepositoryUtils.getToken(object : ListCallback<GetTokenResult> {
                override fun onListLoaded(tokens: List<GetTokenResult>) {
                    // Credits are updated from the fetched tokens before the total is read, so the
                    // logged totalAmount reflects the fetch.
                    CreditUtils.updateCreditsFromTokens(tokens)
                    val totalAmount = getTotalAmount()
                    Log.debug(tag, "getToken onSuccess totalAmount=$totalAmount")
                    if (activity != null) {
                        // Status 0 is sent first, and then the purchase tier, both on the UI
                        // thread.
                        activity.runOnUiThread {
                            sendStatus(flutterFeatureRoomApi, getZero(), null)
                            sendIapInfo(flutterFeatureRoomApi)
                        }
                    }
                }

                override fun onFailure(error: ApiFailure) {
                    Log.error(tag, "getToken onError error=${error.error}")
                    if (activity != null) {
                        activity.runOnUiThread {
                            // With failedBind set, a failed fetch is still reported as status 0
                            // with no message; otherwise Flutter gets status -1 and the error
                            // text.
                            if (failedBind) {
                                sendStatus(flutterFeatureRoomApi, getZero(), null)
                            } else {
                                sendStatus(flutterFeatureRoomApi, getInvalidStatus(), error.error)
                            }
                        }
                    }
                }
            })
        }
    }

    private fun sendStatus(flutterApi: PigeonFlutterFeatureRoom.FlutterFeatureRoomApi?, code: Long, msg: String?) {
        flutterApi?.updateCreditState(
            PigeonFlutterFeatureRoom.StatusResult.StatusResultBuilder()
                .setStatusCode(code)
                .setMessage(msg)
                .build(),
            createCallback()
        )
    }

    fun sendIapInfo(flutterFeatureRoomApi: PigeonFlutterFeatureRoom.FlutterFeatureRoomApi?) {
        flutterFeatureRoomApi?.updatePurchaseState(
            PigeonFlutterFeatureRoom.PaidUserInfo.PaidUserInfoBuilder()
                .setTier(getPlanName())
                .setPaidUser(IAPInfo.getInstance().hasPurchased())
                .build(),
            createCallback()
        )
    }

    // This function can be called by multiple threads.
    // Mutable static variable can be accessed from multiple threads
    @Synchronized
    fun getICloudIds(curReceiptId: String): List<String> {
        cloudIdCache[curReceiptId]?.let {
            return it
        }

        val loadedIds = readStoredIds(curReceiptId)
        cloudIdCache[curReceiptId] = loadedIds
        return loadedIds
    }

    // This function can be called by multiple threads.
    // Mutable static variable can be accessed from multiple threads
    @Synchronized
    fun addICloudId(curReceiptId: String, id: String, tag: String) {
        val current = getICloudIds(curReceiptId).toMutableList()
        if (current.contains(id)) return
        current.add(id)
        persistIds(curReceiptId, current)
        Log.debug(tag, "[setICloudId] stored id count=${current.size}")
    }

    // This function can be called by multiple threads.
    // Mutable static variable can be accessed from multiple threads
    @Synchronized
    fun removeICloudId(curReceiptId: String, id: String, tag: String) {
        val current = getICloudIds(curReceiptId).toMutableList()
        if (!current.remove(id)) {
            Log.debug(tag, "[deleteICloudId] id not found")
            return
        }
        persistIds(curReceiptId, current)
        Log.debug(tag, "[deleteICloudId] remaining id count=${current.size}")
    }

    /**
     * Only two tiers come out of here, even though the limit maps also carry "plus".
     */
    fun getPlanName(): String {
        return if (IAPInfo.getInstance().hasPurchased()) "pro" else "free"
    }

    /**
     * The preference key is the receipt id itself, and the value is a JSON array string. The cache
     * is given a copy so that later edits to the caller's mutable list do not leak into it.
     */
    private fun persistIds(curReceiptId: String, ids: List<String>) {
        PreferenceHelper.writeStringIfNotNull(curReceiptId, JSONArray(ids).toString())
        cloudIdCache[curReceiptId] = ids.toList()
    }

    private fun readStoredIds(curReceiptId: String): List<String> {
        // A missing value reads as an empty string and yields an empty list.
        val storedIds = PreferenceHelper.readStringChecked(curReceiptId, "")
        if (storedIds.isEmpty()) {
            return emptyList()
        }
        // Values that are not a JSON array are read as a comma-separated list
        val parsedIds = try {
            val jsonArray = JSONArray(storedIds)
            val ids = mutableListOf<String>()
            for (i in 0 until jsonArray.length()) {
                ids.add(jsonArray.getString(i))
            }
            ids.toList()
        } catch (throwable: Throwable) {
            // For example, "a,,b,a" splits into a, empty, b, a; the empty entry is dropped, and
            // the distinct step below gives [a, b].
            storedIds.split(",").filter { it.isNotEmpty() }
        }
        // Duplicates are also removed from JSON arrays, so ["x","x"] reads back as [x].
        return parsedIds.distinct()
    }

    fun isIapAvailable(): Boolean {
        return IAPUtils.isTrialExhausted()
    }

    fun getZero(): Long = 0L

    fun getInvalidStatus(): Long = -1L

    /**
     * The name is chosen from the beta flag and the server flag, giving four possible product ids.
     */
    fun getProductId(): String {
        val base = if (CommonUtils.isBetaBuild()) "YMK_Beta_AiReplace_IAP_ID" else "YMK_AiReplace_IAP_ID"
        // The "_PRODUCTION" suffix is added only when isTestServer() is false, and the test server setting
        // uses the same flag. For example, a beta build off the test server gives
        // "YMK_Beta_AiReplace_IAP_ID_PRODUCTION".
        val envSuffix = if (YMKNetworkAPI.isTestServer()) "" else "_PRODUCTION"
        return base + envSuffix
    }

    fun isProUser(): Boolean = IAPInfo.getInstance().hasPurchased()

    fun getZeroLimits(): Map<String, Long> {
        return mapOf(
            "free" to 0L,
            "plus" to 0L,
            "pro" to 0L,
        )
    }

    /**
     * Decoding and the pixel scan run on Dispatchers.Default in a new scope, and result is
     * completed from there rather than from the caller's thread.
     */
    fun getMaskRatio(
        imageBytes: ByteArray,
        isOpaque: Boolean,
        result: PigeonAIReplace.ResultCallback<Double>,
        tag: String
    ) {
        val job = SupervisorJob()
        val scope = CoroutineScope(job + Dispatchers.Default)
        scope.launch {
            var bitmap: Bitmap? = null
            try {
                bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                if (bitmap == null) {
                    result.onError(IllegalStateException("Failed to decode mask from image bytes"))
                    return@launch
                }
                val width = bitmap.width
                val height = bitmap.height
                // The product is computed as a Long because width times height can exceed Int;
                // anything over Int.MAX_VALUE is rejected, since the pixel buffer is an IntArray.
                val totalSize = width.toLong() * height
                if (totalSize <= 0 || totalSize > Int.MAX_VALUE) {
                    result.onError(IllegalStateException("Invalid mask size: ${width}x$height"))
                    return@launch
                }
                // Pixels that differ from the background color count toward the ratio
                val targetColor = if (isOpaque) Color.WHITE else Color.TRANSPARENT
                val pixels = IntArray(totalSize.toInt())
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
                var matchCount = 0L
                for (pixel in pixels) {
                    if (pixel != targetColor) matchCount++
                }
                val ratio = matchCount.toDouble() / totalSize.toDouble()
                Log.debug(tag, "getMaskRatio: $ratio")
                result.onSuccess(ratio)
            } catch (ce: CancellationException) {
                result.onError(ce)
            } catch (t: Throwable) {
                result.onError(t)
            } finally {
                // The bitmap is recycled on every path after decoding, including errors and
                // cancellation.
                bitmap?.let { if (!it.isRecycled) it.recycle() }
            }
        }
    }

    /**
     * A tier missing from the loaded rules gets a limit of 0; for example, {"pro":5} becomes free
     * 0, plus 0, pro 5.
     */
    private fun normalizeLimits(rules: Map<String, Int>): Map<String, Long> {
        return mapOf(
            "free" to (rules["free"]?.toLong() ?: 0L),
            "plus" to (rules["plus"]?.toLong() ?: 0L),
            "pro" to (rules["pro"]?.toLong() ?: 0L),
        )
    }

    /**
     * When loading fails, the error is logged, and only the pro tier gets previews (3).
     */
    private fun defaultLimits(error: Throwable): Map<String, Long> {
        Log.errorWithThrowable("AIReplaceCommonDelegate", "getPreviewLimits error", error)
        return mapOf(
            "free" to 0L,
            "plus" to 0L,
            "pro" to 3L,
        )
    }

    // This function can be called by multiple threads.
    // Mutable static variable can be accessed from multiple threads
    private val cloudIdCache = mutableMapOf<String, List<String>>()

    /**
     * Loading runs on the IO scheduler and mapping on the main thread, and errors never reach the
     * subscriber because they are replaced by the default limits.
     */
    fun fetchPreviewLimits(category: String): Single<Map<String, Long>> {
        return CategoryLoader.loader(category)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { rules -> normalizeLimits(rules) }
            .onErrorReturn { error -> defaultLimits(error) }
    }

    /**
     * Groups the receipt ids of the saved packs by pack type; for example, packs (A,r1), (A,r2),
     * (B,r3) give {"A":["r1","r2"],"B":["r3"]}. With no snapshot, the result is "{}".
     */
    fun getNotificationJson(): String {
        val userResult = AINotificationResultUtility.loadPackSnapshot()
        val packMap = userResult?.list?.groupBy(
            keySelector = { pack -> pack.type },
            valueTransform = { pack -> pack.receiptId }
        ) ?: emptyMap()
        return GsonBuilder().create().toJson(packMap)
    }

    @VisibleForTesting
    object CategoryLoader {
        /**
         * This is a var so that tests can swap in a fake Single; fetchPreviewLimits reads it on
         * every call.
         */
        var loader: (String) -> Single<Map<String, Int>> = ::loadCategory

        private fun loadCategory(modifierId: String): Single<Map<String, Int>> {
            return ConsumeCreditHelper.fetchFeatureDailyLimit(modifierId)
        }
    }
}
