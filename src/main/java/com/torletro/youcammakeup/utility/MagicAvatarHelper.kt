package com.torletro.youcammakeup.utility

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.context.PfCommon
import app.multilayer.IntentLauncher
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.google.gson.GsonBuilder
import com.pf.common.utility.Log
import com.renvivel.credit.CreditUtils
import com.renvivel.utils.YceApiRepositoryUtils
import com.torletro.youcammakeup.flutter.PigeonAIAvatar
import com.torletro.youcammakeup.flutter.PigeonAIAvatar.AIAvatarInitParam
import com.torletro.youcammakeup.flutter.PigeonAIAvatar.DetectionResult
import com.torletro.youcammakeup.flutter.PigeonAIAvatar.Reply
import com.torletro.youcammakeup.flutter.PigeonAIAvatar.SuccessCallback
import com.torletro.youcammakeup.flutter.PigeonAIAvatar.VoidReply
import com.torletro.youcammakeup.jniproxy.UIImageOrientation
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.masteraccess.Exporter
import com.torletro.youcammakeup.utility.ainotification.AINotificationResultUtility
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPUtils
import com.torletro.youperfect.utility.CommonUtils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.launch
import java.util.Locale
import java.io.File
import com.torletro.youcammakeup.utility.ZipUtils

/**
 * Serves an avatar feature's Flutter page for the screen that hosts it: which entry and page it
 * opens on, where the user came from, and the host's listener for the page's results. It is the
 * page's host API (PigeonAIAvatar.AIAvatarHostApi), built on AIHelper as the other AI rooms'
 * helpers are; the ids and packs the page stores are kept in this helper's preferences.
 */
class MagicAvatarHelper(
    activity: Activity,
    private val entryName: AiEntryName,
    private val entryPage: EntryPage?,
    private val pageType: AvatarPageTypeNumber,
    private val deeplink: String,
    private val entrySource: AiAvatarEntrySource,
    private val listener: Listener
) : AIHelper(activity), PigeonAIAvatar.AIAvatarHostApi {

    private var pickedPhotoPath: String? = null

    /**
     * Finds the faces on the photo the page names (photoPath), scaled back to the original photo,
     * as AIImageToVideoHelper does. The callback has no failure path: a failure is answered with
     * no faces and its message.
     */
    override fun onFaceDetection(data: DetectionResult, result: SuccessCallback<DetectionResult>) {
        detectFaces(data, { result.onSuccess(it) }, { result.onSuccess(it) })
    }

    /**
     * The engine's pet detector needs a model path that is unset, so no pet
     * is found: the request comes back with an empty list.
     */
    override fun onPetDetection(data: DetectionResult, result: SuccessCallback<DetectionResult>) {
        result.onSuccess(detectionResult(data, emptyList(), null))
    }

    /** A photo of a pack goes to the editor (the listener's onEditPhoto). */
    override fun onClickSinglePhotoInPack(opportunity: ByteArray, category: String) {
        Log.debug(TAG, "[onClickSinglePhotoInPack] category: $category")
        listener.onEditPhoto(opportunity)
    }

    /** The photo file (value) goes to image-to-video (the listener's onImageToVideo). */
    override fun openImageToVideoFeatureRoom(uid: String?, value: String?) {
        Log.debug(TAG, "[openImageToVideoFeatureRoom] uid: $uid, value: $value")
        listener.onImageToVideo(value)
    }

    /** The store stand-in's answer: unpaid unless a purchase was made. */
    override fun isSubscribe(): Boolean = IAPInfo.getInstance().isSubscribed()

    /** A subscription sold by the page: handed to the store check, as the other rooms do. */
    override fun setSubscribe(isSuccess: Boolean, receipt: String?) {
        updateSubscription(isSuccess, receipt) {
            Log.debug(TAG, "[setSubscribe] isSuccess: $isSuccess")
        }
    }

    /** The page's settings, filled as the other AI rooms fill theirs, with the stored ids. */
    override fun getAiAvatarInitParam(screenShotPath: String): AIAvatarInitParam {
        Log.debug(TAG, "[getAiAvatarInitParam] screenShotPath: $screenShotPath")
        val data = loadAvatarData()
        val context = PfCommon.getContext()
        return AIAvatarInitParam.Builder()
            .setApnsToken(Value.getPushToken() ?: "")
            .setApp(IapWebPageHandler().getProductCode())
            .setApiUrl(YMKNetworkAPI.getServerUrl() ?: "")
            .setYceApiUrl(YMKNetworkAPI.getUrlConfig().getYceApiUrl())
            .setUmaId(AIHelper.getUmaId())
            .setVersionType(AIHelper.getVersionType())
            .setICloudIds(data.iCloudIds)
            .setProduct(context.applicationInfo.loadLabel(context.packageManager).toString())
            .setPrivacyUrl(AIHelper.getPrivacyUrl())
            .setAppVersion(Value.getAppVersion() ?: "")
            .setEntrySource(entrySource.toString())
            .setPendingItem(data.pendingItem)
            .setConsumableApiUrl(YMKNetworkAPI.getUrlConfig().getConsumableUrl())
            .setRedeemItems(data.redeemItems)
            .setPhotoSavePath(Exporter.getOutputFolderPath())
            .setTosUrl(AIHelper.getTosUrl())
            .setCountryCode(LocaleUtils.getCountryCode() ?: "")
            .setIsBeta(CommonUtils.isBetaBuild())
            .setPurchasePageABGroup(AbTestManager.buildAbTestParams())
            .setUseTestServer(YMKNetworkAPI.isTestServer())
            .build()
    }

    override fun setICloudId(account: String) {
        updateSet(KEY_ICLOUD_IDS) { it.add(account) }
    }

    /** The stored ids; they are not kept per country. */
    override fun getICloudIds(countryCode: String): List<String> = loadAvatarData().iCloudIds

    override fun deleteICloudId(item: String) {
        updateSet(KEY_ICLOUD_IDS) { it.remove(item) }
    }

    override fun onBack() {
        listener.onClose()
    }

    override fun onCancel() {
        listener.onClose()
    }

    /** The page saved an avatar: it is kept as the generated image the feedback export adds. */
    override fun onSave(avatarPath: String, customData: Map<String, Any>?) {
        Log.debug(TAG, "[onSave] avatarPath: $avatarPath, customData: $customData")
        generatedImagePath = avatarPath
    }

    override fun logEvent(type: String, values: Map<String, Any>) {
        AIHelper.logEvent(type, HashMap(values))
    }

    override fun setPendingItem(item: String) {
        prefs().edit().putString(KEY_PENDING_ITEM, item).apply()
    }

    override fun deletePendingItem() {
        prefs().edit().remove(KEY_PENDING_ITEM).apply()
    }

    override fun deleteRedeemItem(item: String) {
        updateSet(KEY_REDEEM_ITEMS) { it.remove(item) }
    }

    /** Saves the image into the gallery, as the other rooms' customSaveImage. */
    override fun customSaveImage(img: String, sourceImageId: Long?, result: VoidReply) {
        saveImage(img, { result.onSuccess() }, { result.onFailure(it) })
    }

    override fun setBackupPurchaseReceipt(accountId: String, receipt: String) {
        prefs().edit().putString(KEY_BACKUP_RECEIPT + accountId, receipt).apply()
    }

    /** The receipt backed up under that key; "" when none is. */
    override fun getBackupPurchaseReceipt(AIAvatarSubIDMonth: String): String =
        prefs().getString(KEY_BACKUP_RECEIPT + AIAvatarSubIDMonth, "") ?: ""

    /** The store keeps no transaction for the host to read: none (as getSubscriptionLatestTransaction). */
    override fun getTransaction(AIAvatarSubIDMonth: String): String? = null

    override fun logFirebaseEvent(type: String, values: Map<String, Any>) {
        sendFirebaseEvent(type, HashMap(values))
    }

    override fun setKeyChainFeature(feature: String) {
        prefs().edit().putString(KEY_KEYCHAIN_FEATURE, feature).apply()
    }

    override fun logHttpRequest(duration: String, statusCode: Long, shootProcessCostTime: Long, unzipAndLoadCostTime: Long, errorMsg: String) {
        Log.debug(TAG, "[logHttpRequest] duration: $duration, statusCode: $statusCode, shootProcessCostTime: $shootProcessCostTime, unzipAndLoadCostTime: $unzipAndLoadCostTime, errorMsg: $errorMsg")
    }

    /** A pack the page ordered and the user has not seen yet: its order stays available (getOrderIds). */
    override fun addUnseenPack(orderId: String) {
        updateSet(KEY_UNSEEN_ORDER_IDS) { it.add(orderId) }
    }

    override fun removeUnseenPack(orderId: String) {
        updateSet(KEY_UNSEEN_ORDER_IDS) { it.remove(orderId) }
    }

    /**
     * Opens the app's photo picker, as the transfer room's retake does (the picked photo comes back
     * under -5), and answers the picked photo saved to a file; "" when the user leaves with none.
     */
    override fun openPhotoPicker(result: SuccessCallback<String>) {
        val host = activity as? ComponentActivity ?: return result.onSuccess("")
        var launcher: ActivityResultLauncher<Intent>? = null
        launcher = host.activityResultRegistry.register(TAG + ".openPhotoPicker", ActivityResultContracts.StartActivityForResult()) { picked ->
            launcher?.unregister()
            val path = if (picked.resultCode == Activity.RESULT_OK) saveSourceImage(ViewEngine.getInstance().getImageBuffer(-5L)) else ""
            if (path.isNotEmpty()) pickedPhotoPath = path
            result.onSuccess(path)
        }
        launcher.launch(IntentLauncher.getAiTransferPickerActivityForRePickIntent(host, AIHelper.EntrySource.launcher_tile))
    }

    /** This host opens no camera: the faces are found on the photo the page names, as onFaceDetection. */
    override fun onTakePhotoAndFaceDetection(data: DetectionResult, result: Reply<DetectionResult>) {
        detectFaces(data, { result.onSuccess(it) }, { result.onSuccess(it) })
    }

    /** A first item that is a web address opens in the browser. */
    override fun goCampaignWebPage(item: List<String>) {
        val url = item.firstOrNull()
        val host = activity
        if (host != null && url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            host.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }

    override fun showDetectedError(message: String) {
        ToastUtils.show(message)
    }

    /** This helper opens no makeup camera, so there is none to dismiss. */
    override fun dismissMakeupCam() {
        Log.debug(TAG, "[dismissMakeupCam]")
    }

    /** The photo last picked in the app's picker (openPhotoPicker); null until one is. */
    override fun sourceImage(): String? = pickedPhotoPath

    /** Unset: no order. */
    override fun featureOrderList(): List<String> = emptyList()

    override fun getSubscriptionId(withFreeMovieSub: Boolean, result: Reply<String>) {
        fetchSubscriptionId(withFreeMovieSub) { result.onSuccess(it) }
    }

    override fun getSubscriptionLatestTransaction(result: Reply<String>) {
        result.onSuccess(null)
    }

    /** Images are saved into the gallery; the saved file's path is their identifier. */
    override fun saveImageAndGetLocalIdentifier(img: String, result: Reply<String>) {
        saveImage(img, { result.onSuccess(it) }, { result.onFailure(it) })
    }

    override fun isPlusProSubscription(): Boolean = false

    override fun getCurrentPlan(result: SuccessCallback<String>) {
        result.onSuccess(if (IAPInfo.getInstance().isSubscribed()) "pro" else "free")
    }

    override fun isAlreadyTrial(result: SuccessCallback<Boolean>) {
        result.onSuccess(IAPUtils.isTrialExhausted())
    }

    override fun getExportCount(currentPlan: String, videoType: String, result: SuccessCallback<Long>) {
        result.onSuccess(ExportCountHelper.getExportCount().toLong())
    }

    override fun getExportLimit(currentPlan: String, videoType: String, result: SuccessCallback<Long>) {
        result.onSuccess(ExportCountHelper.getExportLimit().toLong())
    }

    override fun getExportLimits(currentPlan: String, videoType: String, result: SuccessCallback<Map<String, Long>>) {
        result.onSuccess(linkedMapOf("free" to 0L, "plus" to 0L, "pro" to 0L))
    }

    override fun addExportCount(currentPlan: String, videoType: String, result: VoidReply) {
        ExportCountHelper.addExportCount()
        result.onSuccess()
    }

    /** The type's daily limits (ConsumeCreditHelper); a failed request answers zeros. */
    override fun getPreviewLimits(type: String, result: SuccessCallback<Map<String, Long>>) {
        ConsumeCreditHelper.fetchFeatureDailyLimit(type, false)
            .map { limits -> limits.mapValues { it.value.toLong() } }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result.onSuccess(it) }, { t ->
                Log.error(TAG, "getPreviewLimits failed", t)
                result.onSuccess(linkedMapOf("free" to 0L, "plus" to 0L, "pro" to 0L))
            })
            .also { addDisposable(it) }
    }

    override fun updateScreenShotStatus(status: Boolean) {
        activity?.let { setScreenshotBlocked(status, it) }
    }

    /**
     * The history page on the feature's tab (the avatar tab for a type no tab has), as the other
     * rooms open it; a page shown from the history page (entry page history) is already in it.
     */
    override fun openHistoryPage(type: String?) {
        val host = activity
        if (host == null || entryPage == EntryPage.history) return
        IntentLauncher.startHistoryPage(
            host,
            HistoryPageHelper.HistoryPageTab.fromString(type) ?: HistoryPageHelper.HistoryPageTab.AVATAR,
            null,
            HistoryPageHelper.HistoryEntrySource.FEATURE_ROOM
        )
    }

    /** The feature the page switches to on opening: the deeplink it came with, else its entry page. */
    override fun getAutoSwitchFeatureParam(): String? = deeplink.ifEmpty { entryPage?.name }

    /** The avatar screens have no credit store to open (as HistoryPageActivity's rooms). */
    override fun goCreditIapPage(data: Map<String, Any>?) {
        Log.debug(TAG, "[goCreditIapPage] data: $data")
    }

    /** The avatar screens have no subscription store to open (as HistoryPageActivity's rooms). */
    override fun goIapWebPage(data: Map<String, Any>?) {
        Log.debug(TAG, "[goIapWebPage] data: $data")
    }

    override fun getUserTotalCredit(result: SuccessCallback<Long>) {
        result.onSuccess(CreditUtils.getCreditInfo().getTotalAmount().toLong())
    }

    /** Reloads the credits from the server, as AIClothingHelper's refreshCredits. */
    override fun refreshUserTotalCredit(runOnMainThread: Boolean) {
        getCoroutineScope().launch {
            YceApiRepositoryUtils.refreshCredit { statusCode: Long, errorType: String? ->
                Log.debug(TAG, "[refreshUserTotalCredit] statusCode: $statusCode, errorType: $errorType")
            }
        }
    }

    /** The avatar page's credit rule key is unset: no rule (an empty map). */
    override fun getCreditConsumeRule(result: SuccessCallback<Map<String, Any>>) {
        result.onSuccess(emptyMap())
    }

    override fun getUserAuthRawResponse(force: Boolean, response: Reply<String>) {
        fetchUserAuthRawResponse { ok, raw ->
            if (ok) response.onSuccess(raw) else response.onFailure(Exception(raw))
        }
    }

    /** The unseen packs by feature type, as JSON, as the other rooms answer it. */
    override fun getUnseenOrderIds(): String {
        val orderIds = LinkedHashMap<String?, MutableList<String?>>()
        AINotificationResultUtility.loadPackSnapshot()?.list?.groupByTo(orderIds, { it.type }, { it.receiptId })
        return GsonBuilder().create().toJson(orderIds)
    }

    private fun detectFaces(data: DetectionResult, onSuccess: (DetectionResult) -> Unit, onError: (DetectionResult) -> Unit) {
        val path = data.photoPath
        if (path.isNullOrEmpty()) {
            onError(detectionResult(data, emptyList(), "No photo to detect faces on"))
            return
        }
        Single.fromCallable {
            val (bitmap, scale) = AIHelper.loadScaledBitmap(path)
            val buffer = ImageBufferWrapper(bitmap)
            bitmap.recycle()
            try {
                VenusHelper.getInstance().detectFaces(buffer, UIImageOrientation.ImageRotate0).map { face ->
                    val rect = face.faceRect
                    val pose = VenusHelper.getInstance().getFacePose(rect)
                    PigeonAIAvatar.DetectedObject.Builder()
                        .setLeft((rect.left * scale).toDouble())
                        .setTop((rect.top * scale).toDouble())
                        .setWidth(((rect.right - rect.left) * scale).toDouble())
                        .setHeight(((rect.bottom - rect.top) * scale).toDouble())
                        .setLabel("face")
                        .setLandmarks(emptyList())
                        .setExtraPoints(emptyMap())
                        .apply {
                            headPose = PigeonAIAvatar.HeadPose.Builder()
                                .setPitch(pose.pitch.toDouble())
                                .setYaw(pose.yaw.toDouble())
                                .setRoll(pose.roll.toDouble())
                                .build()
                        }
                        .build()
                }
            } finally {
                buffer.release()
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ faces -> onSuccess(detectionResult(data, faces, null)) }, { t ->
                Log.error(TAG, "face detection failed", t)
                onError(detectionResult(data, emptyList(), t.message ?: t.toString()))
            })
            .also { addDisposable(it) }
    }

    /** The request's answer: its id and photo with the objects found (and the error, if any). */
    private fun detectionResult(data: DetectionResult, faces: List<PigeonAIAvatar.DetectedObject>, error: String?): DetectionResult =
        DetectionResult.Builder()
            .setSourceId(data.sourceId)
            .setFaces(faces)
            .setErrorMessage(error)
            .apply { photoPath = data.photoPath }
            .build()

    /** What the hosting screen does with the avatar page's results. */
    interface Listener {
        /** The page was closed. */
        fun onClose()

        /** A photo from the page is to be opened in the editor. */
        fun onEditPhoto(imageBytes: ByteArray)

        /** A photo file from the page is to be opened in image-to-video. */
        fun onImageToVideo(filePath: String?)
    }

    /** An avatar room's form of [Listener]: closing is its back, and it can go to the launcher. */
    interface AvatarCallback : Listener {
        fun goToLauncher(): Boolean
        fun onBack()
        fun onFilePathLoaded(filePath: String?)
        fun onImageBytesReady(imageBytes: ByteArray)

        override fun onClose() = onBack()
        override fun onEditPhoto(imageBytes: ByteArray) = onImageBytesReady(imageBytes)
        override fun onImageToVideo(filePath: String?) = onFilePathLoaded(filePath)
    }

    /** Where the user came to an avatar feature from; the constant's name is the text it is sent as. */
    enum class AiAvatarEntrySource {
        launcher_tile,
        history,
        whats_new,
        deeplink;

        companion object {
            /** The source of that name; null for any other text. */
            @JvmStatic
            fun fromName(name: String?): AiAvatarEntrySource? = values().firstOrNull { it.name == name }
        }
    }

    /** The page an avatar feature opens on, when not its own start page. */
    enum class EntryPage {
        history
    }

    /** The Flutter entry each avatar feature screen opens. */
    enum class AiEntryName {
        aiAvatarMain,
        aiFashionMain,
        aiStudioMain,
        aiHeadshotMain,
        aiFeatureRoom
    }

    /** The avatar page a feature room starts on. */
    enum class AvatarPageTypeNumber {
        avatar,
        portrait,
        menu
    }

    /**
     * The AI features whose generated packs the notifications track (AiAvatarPackData). type is
     * the text a pack stores, the feature's history tab key; getFeatureName() is the app action its
     * deeplink opens (ActionUrlHelper's action names), or the history page on the feature's tab for
     * the features without an action of their own.
     */
    enum class AiMagicFeatureType(private val historyTab: HistoryPageHelper.HistoryPageTab?, private val actionResId: Int) {
        Avatar(HistoryPageHelper.HistoryPageTab.AVATAR, R.string.aiAvatar),
        ProAvatar(HistoryPageHelper.HistoryPageTab.PORTRAIT, R.string.aiAvatar),
        Fashion(HistoryPageHelper.HistoryPageTab.FASHION, R.string.aiFashion),
        Studio(null, R.string.aiStudio),
        Headshot(HistoryPageHelper.HistoryPageTab.HEADSHOT, R.string.aiHeadshot),
        ImageToVideo(HistoryPageHelper.HistoryPageTab.IMAGE_TO_VIDEO, R.string.a_image_to_video),
        VideoEnhance(HistoryPageHelper.HistoryPageTab.VIDEO_ENHANCE, R.string.a_video_enhance),
        TextToImage(HistoryPageHelper.HistoryPageTab.TEXT_TO_IMAGE, R.string.a_text_to_image),
        ImageToImage(HistoryPageHelper.HistoryPageTab.IMAGE_TO_IMAGE, 0),
        HairStyle(HistoryPageHelper.HistoryPageTab.HAIRSTYLE, R.string.a_gen_ai_hairstyle),
        Clothing(HistoryPageHelper.HistoryPageTab.CLOTHING, R.string.a_ai_clothing),
        Copilot(HistoryPageHelper.HistoryPageTab.BEAUTY_AGENT, 0),
        AiReplace(HistoryPageHelper.HistoryPageTab.AI_REPLACE, 0);

        /** The history tab's key; Studio has no tab and stores its own name in lower case. */
        val type: String
            get() = historyTab?.toString() ?: name.lowercase(Locale.US)

        /** The deeplink path: the feature's action, or the history page with its feature query. */
        fun getFeatureName(): String {
            val context = PfCommon.getContext()
            return if (actionResId != 0) {
                context.getString(actionResId)
            } else {
                context.getString(R.string.a_history_page) + "?feature=" + type
            }
        }

        companion object {
            /** The feature that stores this type; a type no feature stores is an error. */
            @JvmStatic
            fun fromType(type: String): AiMagicFeatureType =
                entries.firstOrNull { it.type == type } ?: throw IllegalArgumentException("Unknown AI feature type: $type")
        }
    }

    companion object INSTANCE {
        private const val TAG = "MagicAvatarHelper"
        private const val PREFS_NAME = "MagicAvatarHelper"
        private const val KEY_ICLOUD_IDS = "icloud_ids"
        private const val KEY_PENDING_ITEM = "pending_item"
        private const val KEY_REDEEM_ITEMS = "redeem_items"
        private const val KEY_UNSEEN_ORDER_IDS = "unseen_order_ids"
        private const val KEY_KEYCHAIN_FEATURE = "keychain_feature"
        private const val KEY_BACKUP_RECEIPT = "backup_receipt_"

        /** The last avatar the page saved (onSave); null until one is. */
        @Volatile
        private var generatedImagePath: String? = null

        /** The avatar pages' log file for the feedback export: no such log is kept on this side, so none. */
        fun getLogFilePath(): String? = null

        /** The avatar page's generated image for the feedback export: the last one it saved, if any. */
        fun getGeneratedImagePath(): String? = generatedImagePath

        private fun prefs() = PfCommon.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        /** Changes one stored set of ids (a copy: the stored set itself is never changed). */
        private fun updateSet(key: String, change: (MutableSet<String>) -> Unit) {
            val set = HashSet(prefs().getStringSet(key, emptySet()) ?: emptySet())
            change(set)
            prefs().edit().putStringSet(key, set).apply()
        }

        /** What the avatar page has stored on this side. */
        fun loadAvatarData(): AvatarData {
            val prefs = prefs()
            return AvatarData(
                (prefs.getStringSet(KEY_ICLOUD_IDS, emptySet()) ?: emptySet()).toList(),
                prefs.getString(KEY_PENDING_ITEM, "") ?: "",
                (prefs.getStringSet(KEY_REDEEM_ITEMS, emptySet()) ?: emptySet()).toList(),
                (prefs.getStringSet(KEY_UNSEEN_ORDER_IDS, emptySet()) ?: emptySet()).toSet()
            )
        }

        /** The avatar orders still available: the unseen packs' orders and the pending one. */
        fun getOrderIds(data: AvatarData): Set<String> =
            if (data.pendingItem.isEmpty()) data.unseenOrderIds else data.unseenOrderIds + data.pendingItem
    }

    /** The ids the avatar page stored (loadAvatarData). */
    data class AvatarData(
        val iCloudIds: List<String>,
        val pendingItem: String,
        val redeemItems: List<String>,
        val unseenOrderIds: Set<String>
    )

    class AnimationSelectionCallback {
        class ZipFolderCallback : FeedbackLogs.FileCallback {
            /**
             * Removes an existing archive first so the zip is built fresh from sourceFolder.
             */
            override fun process(sourceFolder: File, zipFile: File) {
                zipFile.takeIf { it.exists() }?.apply {
                    delete()
                }
                ZipUtils.zipFolder(zipFile, sourceFolder, "YmkFlutterLog")
            }
        }

    }
}
