package com.torletro.youcammakeup.utility

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import app.multilayer.IntentLauncher
import app.context.PfCommon
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.google.gson.Gson
import com.pf.common.utility.Log
import com.torletro.youcammakeup.activity.CameraActivity
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.jniproxy.UIImageOrientation
import com.torletro.youcammakeup.setting.PhotoQuality
import com.torletro.youcammakeup.skincare.SkinCareAiActivity
import com.torletro.youcammakeup.skincare.unit.SkinCareAiDaily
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
import com.torletro.youcammakeup.utility.beautyagent.EffectLabels
import com.torletro.youcammakeup.utility.beautyagent.EffectParams
import com.torletro.youcammakeup.utility.beautyagent.MosaicApplier
import com.torletro.youcammakeup.utility.beautyagent.PecDeeplinkHandler
import com.torletro.youcammakeup.utility.beautyagent.PecHeightTallerApplier
import com.torletro.youcammakeup.utility.beautyagent.PecIntensityApplier
import com.torletro.youcammakeup.utility.beautyagent.PecPhotoConditionDetector
import com.torletro.youcammakeup.utility.beautyagent.PecVenusApplier
import com.torletro.youcammakeup.utility.beautyagent.PhotoEditCopilotHandler
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPPrefHelper
import com.torletro.youcammakeup.widgetpool.dialogs.ModelDownloadDialog
import com.torletro.youperfect.utility.CommonUtils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileNotFoundException
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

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
    val venusApplier = PecVenusApplier()

    /** Runs the slider renders one at a time; a newer slider value replaces the running one. */
    private val intensityApplier = PecIntensityApplier(imagePath.orEmpty())
    private val sliderRenderTokens = AtomicLong()

    /** The newest slider render token whose render has ended (handleToken). */
    @Volatile
    var lastHandledSliderToken = 0L
        private set

    /** The faces of the last detection that was applied to the helper (applyFaceDataOf). */
    @Volatile
    private var detectedFaces: List<PigeonBeautyAgent.DetectedObject> = emptyList()
    @Volatile
    private var detectedFaceScale = 1f
    @Volatile
    private var detectedImagePath: String? = null

    /** The image that the running face detection looks at. */
    @Volatile
    private var faceDetectionPath: String? = null

    /** True while a face detection runs (onFaceDetection until finishFaceDetection). */
    @Volatile
    var isDetectingFaces = false
        private set

    /** The room's openCamera call, answered when the camera returns (onCaptureResult). */
    private var pendingCameraResult: PigeonBeautyAgent.NullableResult<String?>? = null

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

    /** The slider render with this token has ended; the newest ended token is kept. */
    fun handleToken(token: Long) {
        if (token > lastHandledSliderToken) lastHandledSliderToken = token
    }

    /**
     * The image and the faces last detected on it, under FaceDetectionResult's own field names
     * (imageUrl, objects); no faces until a detection was applied to this image.
     */
    fun imageParams(path: String): Map<String, Any?> = mapOf(
        "imageUrl" to path,
        "objects" to if (detectedImagePath == path) detectedFaces else emptyList(),
    )

    /** Hands the camera's capture (CameraCtrl's PEC_CAPTURED_IMAGE_PATH) to the room's openCamera call. */
    fun onCaptureResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE_CAMERA) return
        val pending = pendingCameraResult ?: return
        pendingCameraResult = null
        val capturedPath = if (resultCode == Activity.RESULT_OK) data?.getStringExtra("PEC_CAPTURED_IMAGE_PATH") else null
        pending.onSuccess(capturedPath)
    }

    override fun onDestroy() {
        flutterFeatureRoomApi = null
        intensityApplier.release()
        pendingCameraResult = null
        SkinCareAiActivity.setCallback(null)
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

    /**
     * Finds the faces on the image the request names (imageUrl: a path) off the main thread;
     * FaceDataCallback answers. No file tells a request key that asks for landmarks or head poses, so
     * the faces alone are found; they are kept by the helper (imageParams, getFaceAttributeResult read them).
     */
    override fun onFaceDetection(
        data: PigeonBeautyAgent.FaceDetectionResult,
        result: PigeonBeautyAgent.Result2<PigeonBeautyAgent.FaceDetectionResult>,
    ) {
        val path = data.imageUrl?.takeIf { it.isNotEmpty() } ?: imagePath
        if (path.isNullOrEmpty()) {
            result.onError(IllegalArgumentException("onFaceDetection: no image to detect faces on"))
            return
        }
        isDetectingFaces = true
        faceDetectionPath = path
        getCoroutineScope().launch {
            try {
                val (bitmap, scale) = AIHelper.loadScaledBitmap(path)
                val buffer = ImageBufferWrapper(bitmap)
                val callback = FaceDataCallback(
                    bitmap, scale, data, result, buffer, this@AIBeautyAgentHelper,
                    useExtraPoints = false,
                    includeHeadPose = false,
                    detectedObjects = ArrayList(),
                    applyToFaces = true,
                )
                runCatching { VenusHelper.getInstance().prepareFaceDetection() }
                addDisposable(VenusHelper.getInstance().detectFaces(buffer, UIImageOrientation.ImageRotate0, callback))
            } catch (t: Throwable) {
                isDetectingFaces = false
                withContext(Dispatchers.Main) { result.onError(t) }
            }
        }
    }

    /** The first receipt of the stored subscription data, as JSON; null without one. */
    override fun getReceiptData(result: PigeonBeautyAgent.NullableResult<String?>) {
        val receipt = IAPPrefHelper.getFirstReceipt(IAPPrefHelper.getSubscriptionData())
        result.onSuccess(receipt?.let { Gson().toJson(it) })
    }

    /** The credits purchase page: the screen's feature-started side (the agent screen opens it). */
    override fun goCreditsIapWebPage(
        productId: String,
        subscriptionInfo: Map<String, Any>?,
        result: PigeonBeautyAgent.VoidResult,
    ) {
        agentCallback?.onFeatureStarted(productId, "", subscriptionInfo?.toMutableMap())
            ?: listener?.onTaskCreated(productId, "", subscriptionInfo.orEmpty())
        result.onSuccess()
    }

    /** The subscription store: the screen's feature-ended side (the agent screen opens the store). */
    override fun goIapWebPage(type: String, data: Map<String, Any>?, result: PigeonBeautyAgent.VoidResult) {
        agentCallback?.onFeatureEnded(type, "", data?.toMutableMap())
            ?: listener?.onTaskCompleted(type, "", data.orEmpty())
        result.onSuccess()
    }

    override fun getEnvParam(): PigeonBeautyAgent.AppConfigData = envParam

    /**
     * One slider render of resultType on the current image; a newer slider value replaces the
     * running render, which then answers "" (AIBeautyAgentHelperAdjustEffectSlider.kt).
     */
    override fun adjustEffectSlider(
        resultType: String,
        faceId: String,
        adjustParams: Map<String, Any>,
        result: PigeonBeautyAgent.NullableResult<String?>,
    ) {
        val path = imagePath?.trim().orEmpty()
        if (path.isEmpty()) {
            result.onError(FileNotFoundException("adjustEffectSlider: no source image"))
            return
        }
        intensityApplier.imagePath = path
        val isDownSize = EffectParams.create(adjustParams).isDownSize() == true
        val token = sliderRenderTokens.incrementAndGet()
        val effect = PecVenusApplier.Companion.Effect.fromValue(resultType)
        intensityApplier.forwardRunLatest {
            adjustEffectSliderBody(intensityApplier, path, isDownSize, effect, resultType, adjustParams, token, result)
        }
    }

    /** No parameter dictionary stands on this host for a feature: an empty one. */
    override fun getParamDict(featureId: String, groupTag: String, result: PigeonBeautyAgent.Result2<Map<String, Any>>) {
        result.onSuccess(emptyMap())
    }

    /** Shows the current source image in the copilot's preview texture; false when none is shown. */
    override fun setSrcImageTexture(imageHash: String, result: PigeonBeautyAgent.NullableResult<Boolean?>) {
        val path = imagePath
        val handler = PhotoEditCopilotHandler.getInstance()
        if (path.isNullOrEmpty() || handler == null) {
            result.onSuccess(false)
            return
        }
        getCoroutineScope().launch {
            val bitmap = BitmapFactory.decodeFile(path)
            withContext(Dispatchers.Main) {
                if (bitmap != null) handler.renderToTexture(bitmap)
                result.onSuccess(bitmap != null)
            }
        }
    }

    /**
     * No launch in the app opens a room from the agent's room id and category (the rooms start
     * through their own IntentLauncher calls), so the call answers an error.
     */
    override fun enterFeatureRoom(
        roomId: String,
        category: String,
        params: Map<String, Any>,
        result: PigeonBeautyAgent.NullableResult<String?>,
    ) {
        result.onError(UnsupportedOperationException("enterFeatureRoom: no room launch for $roomId"))
    }

    /** No upload record is kept on this host: nothing to clear. */
    override fun removeUploadAssetRecord(result: PigeonBeautyAgent.VoidResult) {
        result.onSuccess()
    }

    override fun getChatApiFeatureId(result: PigeonBeautyAgent.Result2<Map<String, String>>) {
        result.onSuccess(emptyMap())
    }

    override fun getChatApiList(templateId: String, result: PigeonBeautyAgent.NullableResult<List<String>?>) {
        result.onSuccess(emptyList())
    }

    /** Each effect's value with its labels in every language the room shows (EffectLabels). */
    override fun getUINameMappingTable(result: PigeonBeautyAgent.Result2<Map<String, Any>>) {
        getCoroutineScope().launch {
            val table = PecDeeplinkHandler.Companion.Effect.entries.associate { effect ->
                effect.value to EffectLabels.getEffectLabels(effect) as Any
            }
            withContext(Dispatchers.Main) { result.onSuccess(table) }
        }
    }

    override fun getUIRecNameMappingTable(result: PigeonBeautyAgent.Result2<Map<String, Any>>) {
        result.onSuccess(emptyMap())
    }

    override fun getVtoSectionNameMappingTable(result: PigeonBeautyAgent.Result2<Map<String, Any>>) {
        result.onSuccess(emptyMap())
    }

    override fun getEnterFeatureRoomNameMappingTable(result: PigeonBeautyAgent.Result2<Map<String, Any>>) {
        result.onSuccess(emptyMap())
    }

    override fun getApiDefaultIntensityMappingTable(result: PigeonBeautyAgent.Result2<Map<String, String>>) {
        result.onSuccess(emptyMap())
    }

    override fun getStyleDefaultIntensityMappingTable(result: PigeonBeautyAgent.Result2<Map<String, String>>) {
        result.onSuccess(emptyMap())
    }

    /** The makeup camera, asked to hand its capture back (CameraCtrl's PEC_RETURN_CAPTURED_IMAGE). */
    override fun openCamera(params: Map<String, Any>, result: PigeonBeautyAgent.NullableResult<String?>) {
        val host = activity
        if (host == null) {
            result.onError(IllegalStateException("openCamera: no activity"))
            return
        }
        pendingCameraResult?.onSuccess(null)
        pendingCameraResult = result
        val intent = IntentLauncher.buildIntent(host, CameraActivity::class.java)
            .putExtra("PEC_RETURN_CAPTURED_IMAGE", true)
        host.startActivityForResult(intent, REQUEST_CODE_CAMERA)
    }

    /** The share targets this device offers (FlutterFeatureUtility), by name. */
    override fun getShareMediaItems(result: PigeonBeautyAgent.Result2<List<String>>) {
        result.onSuccess(FlutterFeatureUtility.getAvailableShareTargets().map { it.name })
    }

    /** A JPEG thumbnail of the current source image, its longer side at most THUMBNAIL_SIZE. */
    override fun getThumbnailData(params: Map<String, Any>, result: PigeonBeautyAgent.NullableResult<ByteArray?>) {
        val path = imagePath
        if (path.isNullOrEmpty()) {
            result.onSuccess(null)
            return
        }
        getCoroutineScope().launch {
            val bytes = runCatching {
                val bitmap = BitmapFactory.decodeFile(path) ?: return@runCatching null
                val ratio = THUMBNAIL_SIZE.toFloat() / maxOf(bitmap.width, bitmap.height)
                val thumb = if (ratio < 1f) {
                    android.graphics.Bitmap.createScaledBitmap(
                        bitmap, (bitmap.width * ratio).toInt().coerceAtLeast(1), (bitmap.height * ratio).toInt().coerceAtLeast(1), true)
                } else bitmap
                java.io.ByteArrayOutputStream().use { out ->
                    thumb.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out)
                    out.toByteArray()
                }
            }.getOrNull()
            withContext(Dispatchers.Main) { result.onSuccess(bytes) }
        }
    }

    /**
     * The language of the text's letters where their script belongs to one language the room
     * shows (EffectLabels.supportedLanguages); null for other scripts, such as Latin.
     */
    override fun detectDominantLanguage(text: String, result: PigeonBeautyAgent.NullableResult<String?>) {
        val counts = HashMap<String, Int>()
        text.codePoints().forEach { codePoint ->
            val language = when (Character.UnicodeScript.of(codePoint)) {
                Character.UnicodeScript.HANGUL -> "ko"
                Character.UnicodeScript.HIRAGANA, Character.UnicodeScript.KATAKANA -> "ja"
                Character.UnicodeScript.THAI -> "th"
                Character.UnicodeScript.HEBREW -> "iw"
                Character.UnicodeScript.ARABIC -> "ar"
                Character.UnicodeScript.CYRILLIC -> "ru"
                else -> null
            }
            if (language != null) counts[language] = (counts[language] ?: 0) + 1
        }
        result.onSuccess(counts.maxByOrNull { it.value }?.key)
    }

    override fun setICloudId(id: String, content: String, result: PigeonBeautyAgent.VoidResult) {
        cloudPrefs().edit().putString(id, content).apply()
        result.onSuccess()
    }

    override fun deleteICloudId(id: String, result: PigeonBeautyAgent.VoidResult) {
        cloudPrefs().edit().remove(id).apply()
        result.onSuccess()
    }

    override fun getICloudIds(result: PigeonBeautyAgent.Result2<List<String>>) {
        result.onSuccess(cloudPrefs().all.keys.toList())
    }

    /** Shares the media to the named channel (FlutterFeatureUtility.shareToPlatform). */
    override fun performShareAction(channelId: String, mediaPath: String, result: PigeonBeautyAgent.VoidResult) {
        share(channelId, mediaPath, result)
    }

    /** Shares the file through the system chooser (the OTHERS target). */
    override fun shareFile(
        path: String,
        fileName: String?,
        position: Map<String, Double>?,
        result: PigeonBeautyAgent.VoidResult,
    ) {
        share("OTHERS", path, result)
    }

    private fun share(platform: String, mediaPath: String, result: PigeonBeautyAgent.VoidResult) {
        val host = activity
        if (host == null) {
            result.onError(IllegalStateException("share: no activity"))
            return
        }
        val uri = Uri.parse(mediaPath).takeIf { it.scheme != null } ?: Uri.fromFile(File(mediaPath))
        FlutterFeatureUtility.shareToPlatform(host, getCoroutineScope(), platform, uri)
        result.onSuccess()
    }

    /** The RD log goes to the app's log; no log server stands on this host. */
    override fun sendRdLog(result: PigeonBeautyAgent.VoidResult) {
        Log.info(TAG, "sendRdLog: imagePath=$imagePath entrySource=$entrySource")
        result.onSuccess()
    }

    /** Opens the terms of service (AIHelper.getTosUrl) in the app's web viewer. */
    override fun termsAction(result: PigeonBeautyAgent.VoidResult) {
        val host = activity
        if (host == null) {
            result.onError(IllegalStateException("termsAction: no activity"))
            return
        }
        IntentLauncher.startWebViewer(host, AIHelper.getTosUrl(), "")
        result.onSuccess()
    }

    /** The photo's conditions (faces, body ...) found on the current image (PecPhotoConditionDetector). */
    override fun getPhotoDetectionResult(templateId: String, result: PigeonBeautyAgent.Result2<Map<String, Any>>) {
        val path = imagePath
        if (path.isNullOrEmpty()) {
            result.onError(FileNotFoundException("getPhotoDetectionResult: no source image"))
            return
        }
        getCoroutineScope().launch {
            try {
                val detector = PecPhotoConditionDetector.fromImagePath(path)
                val items = try {
                    detector.detectAllItems()
                } finally {
                    detector.release()
                }
                @Suppress("UNCHECKED_CAST")
                val answer = items.filterValues { it != null } as Map<String, Any>
                withContext(Dispatchers.Main) { result.onSuccess(answer) }
            } catch (t: Throwable) {
                withContext(Dispatchers.Main) { result.onError(t) }
            }
        }
    }

    /** No photo repair setting is kept for a template on this host: an empty one. */
    override fun getPhotoRepairSetting(templateId: String, result: PigeonBeautyAgent.Result2<Map<String, Any>>) {
        result.onSuccess(emptyMap())
    }

    /** The image's faces as the last detection applied them (imageParams), read under mutex. */
    override fun getFaceAttributeResult(imageHash: String, result: PigeonBeautyAgent.Result2<Map<String, Any>>) {
        val path = imagePath.orEmpty()
        getCoroutineScope().launch {
            val params = faceAttributeParams(path)
            @Suppress("UNCHECKED_CAST")
            withContext(Dispatchers.Main) {
                deliverFaceAttributes(result as PigeonBeautyAgent.Result2<Map<String, Any?>>, params)
            }
        }
    }

    /** The skin tone the editor holds for its photo (Stylist) as #RRGGBB; null when none is set. */
    override fun getSkinToneResult(imageHash: String, result: PigeonBeautyAgent.NullableResult<String?>) {
        val color = Stylist.getInstance().getSkinTone()
        result.onSuccess(if (color != 0) String.format(java.util.Locale.US, "#%06X", color and 0xFFFFFF) else null)
    }

    /**
     * The skin analysis camera, asked to report back (PEC_RETURN_SKINCARE_REPORT); its report answers
     * with SkinCareAiActivity.sendSkinReport's fields, a cancel with an error.
     */
    override fun openSkinCareCam(resources: List<String>, result: PigeonBeautyAgent.Result2<Map<String, Any>>) {
        val host = activity
        if (host == null) {
            result.onError(IllegalStateException("openSkinCareCam: no activity"))
            return
        }
        SkinCareAiActivity.setCallback(object : SkinCareAiActivity.ReportCallback {
            override fun onReport(analyzedImagePath: String, skinReportData: Map<String, Any>) {
                result.onSuccess(mapOf(
                    "image" to analyzedImagePath,
                    "analyzed_image" to analyzedImagePath,
                    "skin_report" to skinReportData,
                ))
            }

            override fun onCancel() {
                result.onError(CancellationException("openSkinCareCam: cancelled"))
            }
        })
        pendingSkinCareReturn = true
        IntentLauncher.startSkinCareReport(host)
    }

    /** The skin care report page, opened from the agent (IS_FROM_AI_AGENT), on all scores. */
    override fun openSkinCareReport(imageHash: String, params: Map<String, Any>, result: PigeonBeautyAgent.VoidResult) {
        val host = activity
        if (host == null) {
            result.onError(IllegalStateException("openSkinCareReport: no activity"))
            return
        }
        IntentLauncher.startSkinCareDaily(host, host.javaClass, SkinCareAiDaily.Score.ALL, false, false, true)
        result.onSuccess()
    }

    /** Promotion banners are ads, which this host does not serve: none. */
    override fun getBanner(templateId: String, result: PigeonBeautyAgent.NullableResult<PigeonBeautyAgent.BannerInfo?>) {
        result.onSuccess(null)
    }

    override fun requestBannerIfNeeded(templateId: String, result: PigeonBeautyAgent.Result2<Boolean>) {
        result.onSuccess(false)
    }

    private fun cloudPrefs() =
        PfCommon.getContext().getSharedPreferences(CLOUD_PREFS_NAME, Context.MODE_PRIVATE)

    companion object {
        private const val TAG = "AIBeautyAgentHelper"
        private const val CREDIT_REFRESH_ATTEMPTS = 3
        private const val PREFS_NAME = "AIBeautyAgentHelper"
        private const val KEY_APPLIED_EFFECT = "applied_effect"
        private const val KEY_APPLIED_EFFECT_IMAGE_PATH = "applied_effect_image_path"
        private const val CLOUD_PREFS_NAME = "AIBeautyAgentHelper.cloudIds"
        private const val REQUEST_CODE_CAMERA = 0x4241
        private const val THUMBNAIL_SIZE = 512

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

        /** The room's settings, filled as the other AI rooms fill theirs. */
        @JvmStatic
        @get:JvmName("createEnvParam")
        val envParam: PigeonBeautyAgent.AppConfigData
            get() = PigeonBeautyAgent.AppConfigData.Builder()
                .setApp(IapWebPageHandler().getProductCode())
                .setProduct(PfCommon.getContext().applicationInfo.loadLabel(PfCommon.getContext().packageManager).toString())
                .setVersionType(AIHelper.getVersionType())
                .setAppVersion(Value.getAppVersion() ?: "")
                .setUmaId(AIHelper.getUmaId())
                .setApiUrl(YMKNetworkAPI.getServerUrl() ?: "")
                .setYceApiUrl(YMKNetworkAPI.getUrlConfig().getYceApiUrl())
                .setMaxImageSize(PhotoQuality.getMaxSize().toLong())
                .setUseTestServer(YMKNetworkAPI.isTestServer())
                .setApnsToken(Value.getPushToken() ?: "")
                .setSubscriptionId(AIHelper.subscriptionId)
                .setTosUrl(AIHelper.getTosUrl())
                .setIsDebug(CommonUtils.isBetaBuild())
                .setLocale(Value.getLanguage())
                .setRegion(Value.getRegion())
                // Told by no file of the app: left empty.
                .setCopilotProtocolVersion("")
                .setEnableMultipleImage(false)
                .setPromotionBannerAdUnitID("")
                .setFaqId("")
                .setApiPath("")
                .setDeviceId(AIHelper.getDeviceId())
                .build()

        /** Keeps the detected faces in the helper for the image being detected (FaceDataCallback). */
        @JvmStatic
        fun applyFaceDataOf(
            helper: AIBeautyAgentHelper,
            bitmap: android.graphics.Bitmap,
            objects: List<PigeonBeautyAgent.DetectedObject>,
            scale: Float,
        ) {
            helper.detectedFaces = objects.toList()
            helper.detectedFaceScale = scale
            helper.detectedImagePath = helper.faceDetectionPath
        }

        /** The detection that onFaceDetection started has answered. */
        @JvmStatic
        fun finishFaceDetection(helper: AIBeautyAgentHelper) {
            helper.isDetectingFaces = false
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
