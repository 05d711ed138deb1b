package com.torletro.youcammakeup.utility

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import app.context.PfCommon
import com.pf.common.utility.Log
import com.renvivel.credit.CreditUtils as CreditManager
import com.renvivel.credit.EternalPrefs
import com.renvivel.utils.YceApiRepositoryUtils
import com.torletro.youcammakeup.flutter.PigeonBeautyAgent
import com.torletro.youcammakeup.flutter.PigeonFlutterFeatureRoom
import com.torletro.youcammakeup.flutter.PigeonVideoEnhance
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.utility.beautyagent.BackgroundRemovalApplier
import com.torletro.youcammakeup.utility.beautyagent.BeardApplier
import com.torletro.youcammakeup.utility.beautyagent.BodyTunerApplier
import com.torletro.youcammakeup.utility.beautyagent.DradeZoRemovalApplier
import com.torletro.youcammakeup.utility.beautyagent.MosaicApplier
import com.torletro.youcammakeup.utility.beautyagent.PecHeightTallerApplier
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPPrefHelper
import com.torletro.youcammakeup.widgetpool.dialogs.ModelDownloadDialog
import com.torletro.youperfect.utility.CommonUtils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileNotFoundException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

/**
 * The Beauty Agent room's host: answers the room's BeautyAgentApi calls for the agent screen
 * (AgentCallback) and for the history page (Listener). Effects run one at a time under mutex
 * (AIBeautyAgentHelperApplyEffect.kt); face detection and slider pieces stand in the files beside
 * it.
 */
class AIBeautyAgentHelper private constructor(
    activity: Activity,
    private val agentCallback: AgentCallback?,
    private val listener: Listener?,
    private val sourceImageWrapper: ImageBufferWrapper?,
    private val sourceImageId: Long,
    private var imagePath: String?,
    private val entrySource: AIHelper.EntrySource,
    private val deeplink: String?,
) : AIHelper(activity), PigeonBeautyAgent.BeautyAgentApi {

    constructor(
        activity: Activity,
        callback: AgentCallback,
        sourceImageWrapper: ImageBufferWrapper?,
        sourceImageId: Long,
        imagePath: String?,
        entrySource: AIHelper.EntrySource,
        deeplink: String?,
    ) : this(activity, callback, null, sourceImageWrapper, sourceImageId, imagePath, entrySource, deeplink)

    constructor(
        activity: Activity,
        listener: Listener,
        sourceImageWrapper: ImageBufferWrapper?,
        sourceImageId: Long,
        imagePath: String?,
        entrySource: AIHelper.EntrySource,
        deeplink: String?,
    ) : this(activity, null, listener, sourceImageWrapper, sourceImageId, imagePath, entrySource, deeplink)

    /** The agent screen's side of the room. */
    interface AgentCallback {
        fun getFeatureId(): String
        fun dismiss()
        fun downloadModel(modelType: ModelDownloadDialog.ModelType, successCallback: () -> Unit)
        fun onFeatureStarted(feature: String, guid: String, dic: MutableMap<String, Any>?)
        fun onFeatureEnded(feature: String, guid: String, dic: MutableMap<String, Any>?)
    }

    /** The history page's side of the room. */
    interface Listener {
        fun getSourceName(): String
        fun onClose()
        fun requestModelDownload(modelType: ModelDownloadDialog.ModelType, successCallback: () -> Unit)
        fun onTaskCompleted(feature: String, guid: String, dic: Map<String, Any>)
        fun onTaskCreated(feature: String, guid: String, dic: Map<String, Any>)
    }

    /** What the room asks of the screen that hosts it, whichever of the two it is. */
    inner class UiActions {
        /** onReady runs once the model is on the device; a failed download never calls it. */
        fun downloadModel(modelType: ModelDownloadDialog.ModelType, onReady: (Any?) -> Unit) {
            agentCallback?.downloadModel(modelType) { onReady(null) }
                ?: listener?.requestModelDownload(modelType) { onReady(null) }
        }

        fun close() {
            agentCallback?.dismiss() ?: listener?.onClose()
        }
    }

    val uiActions = UiActions()

    /** Serializes effect processing and the reads that must not overlap it. */
    val mutex = Mutex()

    val backgroundRemovalApplier = BackgroundRemovalApplier()
    val mosaicApplier = MosaicApplier()
    val heightTallerApplier = PecHeightTallerApplier()
    val beardApplier = BeardApplier()
    val doubleChinApplier = DradeZoRemovalApplier()
    val bodyTunerApplier = BodyTunerApplier()

    private var flutterFeatureRoomApi: PigeonFlutterFeatureRoom.FlutterFeatureRoomApi? = null

    /** Set when the room leaves for the skin care camera; read once on return. */
    private var pendingSkinCareReturn = false

    /**
     * The source image's path: the path the screen gave, else the source buffer saved to a temp
     * file ("" without either).
     */
    val resultFlow: Single<String> = Single.fromCallable {
        imagePath?.takeIf { it.isNotEmpty() }
            ?: saveSourceImage(sourceImageWrapper).also { imagePath = it }
    }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())

    fun setFlutterFeatureRoomApi(api: PigeonFlutterFeatureRoom.FlutterFeatureRoomApi) {
        flutterFeatureRoomApi = api
    }

    /** Reloads the purchase flags from the stored purchase state, as IAPInfo's constructor does. */
    fun updatePurchaseState() {
        IAPInfo.getInstance().setSubscribed(IAPPrefHelper.isPurchasePro())
        IAPInfo.getInstance().hasPurchase.set(IAPPrefHelper.hasPurchaseSubscribed())
    }

    fun refreshSubscriptionState(forceRefresh: Boolean, onRefreshed: (String?) -> Unit): Unit? =
        fetchSubscriptionId(forceRefresh) { onRefreshed(it) }

    /** Reloads the credits, trying again up to twice a second apart while the reload fails. */
    fun refreshUserCreditWithRetry(reason: String) {
        Log.info(TAG, "refreshUserCreditWithRetry: $reason")
        getCoroutineScope().launch {
            for (attempt in 1..CREDIT_REFRESH_ATTEMPTS) {
                var status = -1L
                YceApiRepositoryUtils.refreshCredit { statusCode, _ -> status = statusCode }
                if (status == 0L) return@launch
                if (attempt < CREDIT_REFRESH_ATTEMPTS) delay(1_000)
            }
        }
    }

    fun consumePendingFlag(): Boolean {
        val pending = pendingSkinCareReturn
        pendingSkinCareReturn = false
        return pending
    }

    /** requestUserAuthRawResponse: the account's raw auth answer (success, raw JSON or error text). */
    fun requestUserAuthRawResponse(callback: (Boolean, String) -> Unit) = fetchUserAuthRawResponse(callback)

    override fun onDestroy() {
        flutterFeatureRoomApi = null
        super.onDestroy()
    }

    // BeautyAgentApi

    override fun onBack(result: PigeonBeautyAgent.VoidResult) {
        uiActions.close()
        result.onSuccess()
    }

    override fun getSourceImage(result: PigeonBeautyAgent.NullableResult<String?>) {
        result.onSuccess(imagePath)
    }

    override fun updateSrcImage(
        originalImageUrl: String,
        originalImagePath: String,
        result: PigeonBeautyAgent.NullableResult<String?>,
    ) {
        imagePath = originalImagePath
        result.onSuccess(originalImagePath)
    }

    override fun getSubscriptionId(hasPaid: Boolean, result: PigeonBeautyAgent.NullableResult<String?>) {
        fetchSubscriptionId(hasPaid) { result.onSuccess(it) }
    }

    override fun isPlusProSubscription(): Boolean = false

    override fun getCurrentPlan(result: PigeonBeautyAgent.Result2<String>) {
        result.onSuccess(if (IAPInfo.getInstance().isSubscribed()) "pro" else "free")
    }

    override fun getUserCredit(result: PigeonBeautyAgent.Result2<Long>) {
        result.onSuccess(CreditManager.getCreditInfo().getTotalAmount().toLong())
    }

    /** The YCE account's tokens are refreshed when stored (UserAuthRawResponse.kt), else the helper's own request answers. */
    override fun getUserAuthRawResponse(forceRefresh: Boolean, result: PigeonBeautyAgent.NullableResult<String?>) {
        val eternalInfo = EternalPrefs.getEternalAccountInfo()
        if (eternalInfo != null) {
            getCoroutineScope().launch { userAuthRawResponse(eternalInfo, result, this@AIBeautyAgentHelper) }
        } else {
            requestUserAuthRawResponse { success, rawJson ->
                if (success) result.onSuccess(rawJson) else result.onError(Exception(rawJson))
            }
        }
    }

    override fun refreshUserTotalCredit() {
        refreshUserCreditWithRetry("refreshUserTotalCredit")
    }

    /** id is the effect's name; it runs on the current source image (AIBeautyAgentHelperApplyEffect.kt). */
    override fun applyEffect(
        id: String,
        faceId: String,
        effectParams: Map<String, Any>,
        result: PigeonBeautyAgent.NullableResult<String?>,
    ) {
        val path = imagePath?.takeIf { File(it).exists() }
            ?: throw FileNotFoundException("applyEffect: no source image at $imagePath")
        getCoroutineScope().launch(Dispatchers.IO) {
            val bitmap = BitmapFactory.decodeFile(path)
            if (bitmap == null) {
                launch(Dispatchers.Main) { result.onError(IllegalArgumentException("Load image failed: $path")) }
                return@launch
            }
            applyEffect(id, bitmap, path, effectParams, result)
        }
    }

    /** Saves the room's video to the gallery as the video rooms do (AIVideoEnhanceHelper.extractVideoInfoAndSave). */
    override fun saveVideoToGallery(path: String, albumName: String?, result: PigeonBeautyAgent.NullableResult<String?>) {
        CommonUtils.buildObservableDefault {
            AIVideoEnhanceHelper.extractVideoInfoAndSave(path, object : PigeonVideoEnhance.NullableResultCallback<String?> {
                override fun onSuccess(value: String?) = result.onSuccess(value)

                override fun onError(error: Throwable) = result.onError(error)
            })
        }
    }

    override fun logEvent(eventId: String, params: Map<String, Any>, result: PigeonBeautyAgent.VoidResult) {
        AIHelper.logEvent(eventId, params)
        result.onSuccess()
    }

    override fun logFirebaseEvent(event: String, params: Map<String, Any>, result: PigeonBeautyAgent.VoidResult) {
        sendFirebaseEvent(event, params)
        result.onSuccess()
    }

    companion object {
        private const val TAG = "AIBeautyAgentHelper"
        private const val CREDIT_REFRESH_ATTEMPTS = 3
        private const val PREFS_NAME = "AIBeautyAgentHelper"
        private const val KEY_APPLIED_EFFECT = "applied_effect"
        private const val KEY_APPLIED_EFFECT_IMAGE_PATH = "applied_effect_image_path"

        /** An agent result still to be handed to the screen the agent returns to. */
        @Volatile
        private var pendingResult: String? = null

        private fun prefs() = PfCommon.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        @JvmStatic
        fun clearPendingResult() {
            pendingResult = null
        }

        /** Keeps the effect the editor last applied, with the image it was applied to. */
        @JvmStatic
        fun storeAppliedEffectToPreferences(effect: String, imagePath: String?) {
            prefs().edit()
                .putString(KEY_APPLIED_EFFECT, effect)
                .putString(KEY_APPLIED_EFFECT_IMAGE_PATH, imagePath)
                .apply()
        }

        @JvmStatic
        fun clearAppliedEffectFromPreferences() {
            prefs().edit()
                .remove(KEY_APPLIED_EFFECT)
                .remove(KEY_APPLIED_EFFECT_IMAGE_PATH)
                .apply()
        }
    }
}
