package com.torletro.youcammakeup.utility

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.renvivel.credit.EternalPrefs
import com.renvivel.utils.YceApiRepositoryUtils
import com.pf.common.utility.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import org.json.JSONObject
import request.signing.YcePreferences
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.launcher3.ScaleUtils
import android.media.MediaScannerConnection
import android.view.WindowManager
import analytics.EventHelper2
import app.context.PfCommon
import com.renvivel.yce.AuthUserType
import device.DeviceIdProvider
import com.torletro.youcammakeup.clflurry.FlurryBaseEvent
import com.pf.common.utility.CrashlyticsLog
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.TempFolderHelper
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import com.torletro.youcammakeup.masteraccess.Exporter
import java.lang.ref.WeakReference
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value

/**
 * Base of the AI feature helpers (each one the native side of a Flutter feature room): it holds
 * the host screen weakly and the helper's running subscriptions, which onDestroy disposes.
 */
open class AIHelper(activity: Activity?) {
    private var activityRef = WeakReference(activity)
    private val disposables = CompositeDisposable()

    /** The host screen; null once it has been collected. */
    val activity: Activity?
        @JvmName("hostScreen") get() = activityRef.get()

    /** The host screen under the names the helpers use. */
    val currentActivity: Activity?
        get() = activity

    val hostActivity: Activity?
        @JvmName("hostScreenValue") get() = activity

    fun currentActivity(): Activity? = activity

    fun getHostActivity(): Activity? = activity

    fun getActivity(): Activity? = activity

    /**
     * The screen the helper now works for: the helpers call this when they start and again after
     * the subscription state changed, with the screen they are shown in.
     */
    fun attachActivity(activity: Activity) {
        activityRef = WeakReference(activity)
    }

    // attachActivity under the names the other helpers use.
    fun attachToActivity(activity: Activity) = attachActivity(activity)

    fun bindActivity(activity: Activity) = attachActivity(activity)

    fun initialize(activity: Activity) = attachActivity(activity)

    fun updateActivityState(activity: Activity) = attachActivity(activity)

    /** Keeps a subscription until the helper is destroyed. */
    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    fun autoDispose(disposable: Disposable) = addDisposable(disposable)

    /**
     * The helper's coroutines (auth refresh, credit reload, uploads): IO threads, one failing
     * child does not cancel the others, and onDestroy cancels what still runs.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun getCoroutineScope(): CoroutineScope = coroutineScope

    /** Disposes every subscription the helper still holds and cancels its coroutines. */
    open fun onDestroy() {
        disposables.clear()
        coroutineScope.coroutineContext.cancelChildren()
    }

    /** onDestroy under the name the screens call when they let the helper go. */
    open fun release() = onDestroy()

    /**
     * Blocks screenshots and screen recording of the screen (FLAG_SECURE) while the feature room
     * asks for it, and allows them again when it no longer does.
     */
    fun setScreenshotBlocked(shouldBlock: Boolean, activity: Activity) {
        if (shouldBlock) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        } else {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    /** Whether screenshots of the screen are blocked now (FLAG_SECURE, as setScreenshotBlocked sets it). */
    fun isScreenshotBlocked(activity: Activity): Boolean =
        (activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE) != 0

    // setScreenshotBlocked under the names the other helpers use ("block"/"lock"/"prevent"/"flag"
    // set block, "enable"/"setting" of screenshots unblocks).
    fun showBlockingOverlay(shouldBlock: Boolean, activity: Activity) = setScreenshotBlocked(shouldBlock, activity)

    fun setBlockingProgress(shouldBlock: Boolean, activity: Activity) = setScreenshotBlocked(shouldBlock, activity)

    fun setProgress(shouldBlock: Boolean, activity: Activity) = setScreenshotBlocked(shouldBlock, activity)

    fun applyEditViewBlock(shouldBlock: Boolean, activity: Activity) = setScreenshotBlocked(shouldBlock, activity)

    fun applyLock(lock: Boolean, activity: Activity) = setScreenshotBlocked(lock, activity)

    fun applyPreventScreenShot(prevent: Boolean, activity: Activity) = setScreenshotBlocked(prevent, activity)

    fun setScreenShotFlag(flag: Boolean, activity: Activity) = setScreenshotBlocked(flag, activity)

    fun applyScreenShotSetting(enabled: Boolean, activity: Activity) = setScreenshotBlocked(!enabled, activity)

    /** A Firebase analytics event the feature room sends, with its parameters. */
    fun sendFirebaseEvent(key: String, params: Map<String, Any>) {
        EventHelper2.sendTypedEvent(key, params)
    }

    // sendFirebaseEvent under the names the helpers' logFirebaseEvent callbacks use.
    fun logEventInternal(key: String, params: Map<String, Any>) = sendFirebaseEvent(key, params)

    fun reportFirebaseEvent(key: String, params: Map<String, Any>) = sendFirebaseEvent(key, params)

    // The app's own event (AIHelper.logEvent) under the names the helpers' logEvent/trackEvent
    // callbacks use; open where a feature room's callback interface has the same method.
    open fun sendEvent(key: String, params: Map<String, Any>) = logEvent(key, params)

    open fun trackEvent(key: String, params: Map<String, Any>) = logEvent(key, params)

    fun sendTrackEvent(key: String, params: Map<String, Any>) = logEvent(key, params)

    fun sendTrackingEvent(key: String, params: Map<String, Any>) = logEvent(key, params)

    fun trackEventInternal(key: String, params: Map<String, Any>) = logEvent(key, params)

    fun logEventWithParams(key: String, params: Map<String, Any>) = logEvent(key, params)

    /** A non-fatal error the feature room reports: recorded with the crash reports. */
    fun sendFirebaseNonFatal(key: String, params: Map<String, Any>) {
        CrashlyticsLog.INSTANCE.logException(RuntimeException("$key $params"))
    }

    fun logNonFatalInternal(key: String, params: Map<String, Any>) = sendFirebaseNonFatal(key, params)

    fun reportFirebaseNonFatal(key: String, params: Map<String, Any>) = sendFirebaseNonFatal(key, params)

    /** getUserAuthRawResponse under the names the helpers use. */
    fun fetchUserAuthRawResponse(callback: (Boolean, String) -> Unit) = getUserAuthRawResponse(callback)

    /**
     * The subscription id the feature rooms ask for: the order id of the subscription bound to the
     * YCE account (YmkCreditUtils saves it when the purchase is bound), "" when there is none.
     * forceRefresh reloads nothing: the id only changes when a purchase is bound.
     */
    fun fetchSubscriptionId(forceRefresh: Boolean, callback: (String) -> Unit) {
        callback(YcePreferences.getSubscribeOrderId())
    }

    // fetchSubscriptionId under the names the other helpers use.
    fun requestSubscriptionId(forceRefresh: Boolean, callback: (String) -> Unit) = fetchSubscriptionId(forceRefresh, callback)

    fun querySubscriptionId(forceRefresh: Boolean, callback: (String) -> Unit) = fetchSubscriptionId(forceRefresh, callback)

    fun fetchSubscriptionIdAsync(forceRefresh: Boolean, callback: (String) -> Unit) = fetchSubscriptionId(forceRefresh, callback)

    /**
     * A feature room tells that it sold a subscription (setSubscribe): the product is kept as an
     * order still to bind to the YCE account, and the store's own purchase list is checked again
     * (YmkCreditUtils.checkPlayStoreOrders binds only what the store holds). The purchase state
     * stays what the store answers. onUpdated runs once the check is started, so the room is
     * answered at once.
     */
    fun updateSubscription(isSubscribed: Boolean, productId: String?, onUpdated: () -> Unit) {
        val host = activity
        if (isSubscribed && !productId.isNullOrEmpty() && host != null) {
            YmkCreditUtils.addUnbindOrderPid(productId)
            YmkCreditUtils.checkPlayStoreOrders(host, coroutineScope, { success, failure ->
                Log.info("AIHelper", "subscription order check success=$success failure=$failure")
            })
        }
        onUpdated()
    }

    fun fetchUserAuthResponse(callback: (Boolean, String) -> Unit) = getUserAuthRawResponse(callback)

    /**
     * Writes the source image to a new file in the temp folder and returns its path ("" without
     * an image); the helpers send the path to the feature room and delete the file when done.
     */
    fun saveSourceImage(buffer: ImageBufferWrapper?): String {
        val bitmap = buffer?.getBitmap() ?: return ""
        val file = File(TempFolderHelper.getTempDir(), "ai_source_${System.nanoTime()}.png")
        file.parentFile?.mkdirs()
        try {
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } finally {
            bitmap.recycle()
        }
        return file.absolutePath
    }

    /**
     * The feature room's "save" of a result image: copies the file at src into the export folder
     * (as AiTransferHelper's gallery export does: the source name plus ".jpg", an existing file
     * kept), lets the gallery scan it, and reports the saved path, or the error, on the main thread.
     */
    fun saveImage(src: String, onSuccess: (String) -> Unit, onError: (Throwable) -> Unit) {
        coroutineScope.launch {
            try {
                val dstDir = File(Exporter.getOutputFolderPath())
                if (!Exporter.hasOutputFolder() && !Exporter.createFolder(null, dstDir)) {
                    throw IOException("Cannot create ${dstDir.absolutePath}")
                }
                val dstFile = File(dstDir, "${File(src).name}.jpg")
                if (!dstFile.exists()) {
                    Exporter.copyFile(src, dstFile.absolutePath, "image/*", false)
                    MediaScannerConnection.scanFile(PfCommon.getContext(), arrayOf(dstFile.absolutePath), null, null)
                }
                PfCommon.runOnMainThread { onSuccess(dstFile.absolutePath) }
            } catch (e: Throwable) {
                PfCommon.runOnMainThread { onError(e) }
            }
        }
    }

    fun saveImageFile(src: String, onSuccess: (String) -> Unit, onError: (Throwable) -> Unit) = saveImage(src, onSuccess, onError)

    // saveSourceImage under the names the other helpers use.
    fun saveImageToFile(buffer: ImageBufferWrapper?): String = saveSourceImage(buffer)

    fun saveTempImage(buffer: ImageBufferWrapper?): String = saveSourceImage(buffer)

    fun saveSourceImageToCache(buffer: ImageBufferWrapper?): String = saveSourceImage(buffer)

    fun saveSourceImageToFile(buffer: ImageBufferWrapper?): String = saveSourceImage(buffer)

    /**
     * Where the user came to an AI feature from. The constant's name is the text the intents and
     * the analytics events carry.
     */
    enum class EntrySource {
        photo_edit,
        history,
        launcher_tile,
        deeplink,
        resultpage,
        camera,
        direct_to_room,
        crosspromote_ai_selfie,
        crosspromote_ai_hairstyle,
        crosspromote_ai_cloth;

        companion object {
            /**
             * The source of that name, else deeplink. The rooms keep the answer as a source that is
             * never null; ActionUrlHelper hands on a link's ENTRY_SOURCE, which some links leave out
             * (the AI panel's ymk://action/aiRetake), and gives deeplink to the links without one.
             */
            @JvmStatic
            fun fromName(name: String?): EntrySource = values().firstOrNull { it.name == name } ?: deeplink

            @JvmStatic
            fun fromValue(value: String?): EntrySource = fromName(value)

            @JvmStatic
            fun fromString(value: String?): EntrySource = fromName(value)

            @JvmStatic
            fun from(value: String?): EntrySource = fromName(value)
        }
    }

    /**
     * createResultPair under the nested name AiClothingActivity uses.
     */
    object ResultUtils {
        @JvmStatic
        fun createResultPair(type: String, imagePath: String): kotlin.Pair<String, String> =
            AiResultBuilder.buildResult(type, imagePath)
    }

    companion object AiResultBuilder {
        /**
         * The result an AI screen hands back to EditViewActivity as its "RESULT_IMAGE_PATH" extra:
         * the tool's type name ("TYPE_AI_REPLACE" ...) first, the result image path second, as
         * EditViewActivity.handleAiResultIntent reads it.
         */
        @JvmStatic
        fun buildResult(type: String, imagePath: String): kotlin.Pair<String, String> = kotlin.Pair(type, imagePath)

        // buildResult under the names the other AI screens use.
        @JvmStatic
        fun createResult(type: String, imagePath: String) = buildResult(type, imagePath)

        @JvmStatic
        fun create(type: String, imagePath: String) = buildResult(type, imagePath)

        @JvmStatic
        fun buildResultImagePath(type: String, imagePath: String) = buildResult(type, imagePath)

        @JvmStatic
        fun createResultPair(type: String, imagePath: String) = buildResult(type, imagePath)

        @JvmStatic
        fun createResultPath(type: String, imagePath: String) = buildResult(type, imagePath)

        /** The UMA id the feature rooms carry: the device id (as FlutterEventApi.getUMAUniqueID). */
        @JvmStatic
        fun getUmaId(): String = DeviceIdProvider.getID(PfCommon.getContext())

        @get:JvmName("umaIdValue")
        val umaId: String
            get() = getUmaId()

        /** The order id of the bound subscription, "" without one (as fetchSubscriptionId). */
        val subscriptionId: String
            get() = YcePreferences.getSubscribeOrderId()

        /** The app's language, as the network requests send it. */
        val language: String
            get() = Value.getLanguage()

        /** The device model the feature rooms are told (ProductInfo's). */
        val model: String
            get() = app.info.ProductInfo.getModel()

        /** The version type the feature rooms send (every helper sets "for Android"). */
        @JvmStatic
        fun getVersionType(): String = "for Android"

        /** The terms of service page, as YMKNetworkAPI's URL config gives it. */
        @JvmStatic
        fun getTosUrl(): String = YMKNetworkAPI.getUrlConfig().getTosUrl()

        /** The privacy policy page, as YMKNetworkAPI's URL config gives it. */
        @JvmStatic
        fun getPrivacyUrl(): String = YMKNetworkAPI.getUrlConfig().getPrivacyUrl()

        /**
         * An event of the app's own analytics that a feature room sends: the event of that name
         * with the parameters as text.
         */
        fun logEvent(key: String, params: Map<String, Any>) {
            val event = FlurryBaseEvent(key)
            event.finalizeParams(HashMap(params.mapValues { it.value.toString() }))
            event.send()
        }

        // logEvent under the names the other helpers use.
        fun sendEvent(key: String, params: Map<String, Any>) = logEvent(key, params)

        fun trackEvent(key: String, params: Map<String, Any>) = logEvent(key, params)

        fun reportEvent(key: String, params: Map<String, Any>) = logEvent(key, params)

        /** The device id that the feature rooms' env params carry. */
        @JvmStatic
        fun getDeviceId(): String = DeviceIdProvider.getDeviceId(PfCommon.getContext())

        /**
         * Decodes the photo at path for face detection, as AiSceneHelper does: a copy whose longer
         * side is capped by ScaleUtils, and the factor (original / decoded width) that maps what is
         * found on it back to the original photo; 1 when no scaling is needed.
         */
        @JvmStatic
        fun loadScaledBitmap(path: String): Pair<Bitmap, Float> {
            val options = BitmapFactory.Options()
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
            options.inMutable = true
            options.inScaled = false
            val bitmap = BitmapFactory.decodeFile(path, options) ?: throw IOException("Cannot decode $path")
            if (bitmap.width.coerceAtLeast(bitmap.height) <= ScaleUtils.getMaxSize()) {
                return Pair(bitmap, 1f)
            }
            val size = ScaleUtils.getScaledSize(bitmap.width, bitmap.height)
            val scaled = Bitmap.createScaledBitmap(bitmap, size.x, size.y, false)
            val scale = bitmap.width.toFloat() / scaled.width
            bitmap.recycle()
            return Pair(scaled, scale)
        }

        @JvmStatic
        fun decodeBitmap(path: String): Pair<Bitmap, Float> = loadScaledBitmap(path)

        @JvmStatic
        fun loadBitmap(path: String): Pair<Bitmap, Float> = loadScaledBitmap(path)

        /**
         * The feature rooms' "rotate": the encoded image turned a quarter turn clockwise, as JPEG
         * bytes.
         */
        @JvmStatic
        fun rotateImage(image: ByteArray): ByteArray {
            val bitmap = BitmapFactory.decodeByteArray(image, 0, image.size)
                ?: throw IOException("Cannot decode the image")
            val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(90f) }, true)
            val out = java.io.ByteArrayOutputStream()
            rotated.compress(Bitmap.CompressFormat.JPEG, 100, out)
            if (rotated !== bitmap) rotated.recycle()
            bitmap.recycle()
            return out.toByteArray()
        }

        @JvmStatic
        fun decodeScaledBitmap(path: String): Pair<Bitmap, Float> = loadScaledBitmap(path)

        /**
         * loadScaledBitmap, turned upright by the photo's EXIF orientation (a rotation only; the
         * factor is unchanged by it).
         */
        @JvmStatic
        fun decodeBitmapWithOrientation(path: String): Pair<Bitmap, Float> {
            val (bitmap, scale) = loadScaledBitmap(path)
            val degrees = when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                else -> return Pair(bitmap, scale)
            }
            val matrix = Matrix().apply { postRotate(degrees) }
            val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            if (rotated !== bitmap) bitmap.recycle()
            return Pair(rotated, scale)
        }

        /**
         * Gets the current session's authentication data.
         *
         * @param callback The callback function to be invoked after the authentication request is completed.<br>
         *        - First parameter: Boolean, indicates whether the request was successful (true) or failed (false).<br>
         *        - Second parameter: String, the raw JSON response on success, or an error message on failure.
         */
        @JvmStatic
        fun getUserAuthRawResponse(
            callback: (Boolean, String) -> Unit
        ) {
            // Each call starts a new IO scope that nothing cancels, and the callback runs on an IO
            // thread, not the UI thread.
            CoroutineScope(Dispatchers.IO).launch {
                // Order: a signed-in account wins, then a saved eternal account, then auth by user
                // type and device key.
                if (!YcePreferences.isSignIn()) {
                    if (EternalPrefs.getEternalAccountInfo() != null) {
                        Log.debug("AIHelper", "eternal getUserAuthRawResponse")
                        // Read again so that the null check and the refresh use the same value.
                        val eternalAccountInfo = EternalPrefs.getEternalAccountInfo()
                        if (eternalAccountInfo != null && eternalAccountInfo.refreshToken != null) {
                            val (token, error) = YceApiRepositoryUtils.refreshToken(eternalAccountInfo.refreshToken!!)
                            if (token != null) {
                                // The new token pair is saved before the callback, so a caller
                                // that reads prefs at once sees it.
                                EternalPrefs.saveEternalAccountInfo(
                                    eternalAccountInfo.copy(
                                        accessToken = token.accessToken,
                                        refreshToken = token.refreshToken
                                    ).toJson()
                                )
                                // Same JSON shape as UserAuthCallback's success, so callers parse
                                // one format whichever path answered.
                                callback.invoke(true, JSONObject().apply {
                                    put("status", 200)
                                    put("result", JSONObject().apply {
                                        put("accessToken", token.accessToken)
                                        put("refreshToken", token.refreshToken)
                                    })
                                }.toString())
                            } else {
                                Log.warn("AIHelper", "Eternal refreshToken failed: $error")
                                // Failure strings differ per path, and callers should not parse
                                // them.
                                callback.invoke(false, "Eternal refreshToken failed: $error")
                            }
                        } else {
                            // An eternal account without a refresh token fails here; it never
                            // falls back to auth by device key.
                            callback.invoke(false, "No eternal auth or refresh token: $eternalAccountInfo")
                        }
                    } else {
                        Log.debug("AIHelper", "subscribe or guest getUserAuthRawResponse")
                        val (userType, deviceKey) = GetUserTypeAndKey()
                        // The callback runs wherever auth invokes it, not inside this coroutine.
                        YceApiRepositoryUtils.auth(userType, deviceKey, UserAuthCallback(callback))
                    }
                } else {
                    Log.debug("AIHelper", "yce getUserAuthRawResponse")
                    val yceUserAuth = YcePreferences.getUserAuth()
                    if (yceUserAuth != null && yceUserAuth.refreshToken != null) {
                        val (token, error) = YceApiRepositoryUtils.refreshToken(yceUserAuth.refreshToken!!)
                        if (token != null) {
                            // The refreshed tokens replace the stored auth, keeping its other
                            // fields.
                            YcePreferences.setUserAuth(
                                yceUserAuth.copy(
                                    accessToken = token.accessToken,
                                    refreshToken = token.refreshToken
                                ))
                            callback.invoke(true, JSONObject().apply {
                                put("status", 200)
                                put("result", JSONObject().apply {
                                    put("accessToken", token.accessToken)
                                    put("refreshToken", token.refreshToken)
                                })
                            }.toString())
                        } else {
                            Log.warn("AIHelper", "YCE refreshToken failed: $error")
                            callback.invoke(false, "YCE refreshToken failed: $error")
                        }
                    } else {
                        // A signed-in user without a stored refresh token gets a failure, with no
                        // fallback.
                        callback.invoke(false, "No yce user auth or refresh token: $yceUserAuth")
                    }
                }
            }
        }
    }
}

/**
 * Who asks for the AI features' auth: a subscriber by the order id of the subscription bound to
 * this device (YcePreferences), anyone else as a guest by the device id.
 */
fun GetUserTypeAndKey(): Pair<AuthUserType, String> {
    val orderId = YcePreferences.getSubscribeOrderId()
    return if (orderId.isNotEmpty()) {
        Pair(AuthUserType.aOrder, orderId)
    } else {
        Pair(AuthUserType.guest, DeviceIdProvider.getID(PfCommon.getContext()))
    }
}
