package com.torletro.youcammakeup.utility

import android.app.Activity
import android.graphics.BitmapFactory
import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.kernelctrl.BeautifierManager
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState.AiAgingSetting
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.pf.common.concurrent.CallingThread
import com.pf.common.utility.ConditionalGuards
import app.makeup.edit.EditSessionHolder
import imageutil.ImageIdUtils
import rxfuture.toSingle
import java.io.IOException
import com.torletro.youcammakeup.flutter.PigeonAITextToImage
import com.torletro.youcammakeup.flutter.PigeonAITextToImage.NullableResultCallback
import com.torletro.youcammakeup.flutter.PigeonAITextToImage.ResultCallback
import com.torletro.youcammakeup.flutter.PigeonAITextToImage.VoidCallback
import com.torletro.youcammakeup.flutter.PigeonFlutterFeatureRoom
import com.torletro.youcammakeup.jniproxy.UIImageOrientation
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.masteraccess.Exporter
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youperfect.utility.CommonUtils
import com.renvivel.credit.CreditUtils
import com.renvivel.utils.ListCallback
import com.renvivel.utils.YceApiRepositoryUtils
import com.renvivel.yce.model.AccountType
import com.renvivel.yce.model.ApiFailure
import com.renvivel.yce.model.GetTokenResult
import com.pf.common.utility.Log
import app.context.PfCommon
import com.torletro.youcammakeup.setting.PhotoQuality
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.launch
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The native side of the text-to-image feature room (PigeonAITextToImage's host API; the aging
 * room runs on it too). It also holds the image-to-video room that a result can be taken to.
 */
class AITextToImageHelper(
    activity: Activity,
    private val uiActions: UiActions,
    private val sourceImageBuffer: ImageBufferWrapper?,
    private val entrySource: AIHelper.EntrySource,
    private val deeplink: String?
) : AIHelper(activity), PigeonAITextToImage.TextToImageCallbackApi {

    /** What the room asks of the screen that shows it (the names TextToImageActivity implements). */
    interface UiActions {
        fun getLobbyTab(): String

        /** The room closes. */
        fun clearState()

        /** Shows the credit tutorial; the callback runs once it is shown. */
        fun runWhenReady(callback: (Void?) -> Unit)

        /** Shows the sign-in sheet; the callback gets whether the user is signed in after it. */
        fun fetchFlag(callback: (Boolean) -> Unit)

        /** Runs successCallback once the models the room needs are on the device. */
        fun runOnSuccess(successCallback: () -> Unit)

        /** Lets the user pick a photo; the callback gets its path (null when none was picked). */
        fun fetchString(callback: (String?) -> Unit)

        /** Opens the history page on the feature's tab. */
        fun markFeatureUsed(feature: String?)

        /** The credits store. */
        fun logFeatureEvent(feature: String, guid: String?, dic: Map<String, Any>?)

        /** The subscription store. */
        fun logFeatureEnd(feature: String, guid: String?, dic: Map<String, Any>?)

        /** The room's result goes to the photo editor. */
        fun openImageEditor(imgPath: String, params: Map<String, Any>?)

        /** The room's result goes to the image-to-video room. */
        fun onImageImported(filePath: String?, fromSource: String?)

        /** The room's result is saved to the gallery; the callback answers the room. */
        fun saveImage(src: String, result: VoidCallback)
    }

    private var featureRoomApi: PigeonFlutterFeatureRoom.FlutterFeatureRoomApi? = null

    /** The room's running work (face detection, rotation). */
    private val tasks = CompositeDisposable()

    /** The source image saved as a file by getSourceImagePathSingle(); "" without one. */
    private var sourceImagePath: String = ""

    /**
     * The image-to-video room a result can be taken to, answering to this screen through the same
     * roles under the image-to-video names.
     */
    private val imageToVideoHelper = AIImageToVideoHelper(
        activity,
        object : AIImageToVideoHelper.UiActions {
            override fun onBack() = uiActions.clearState()
            override fun showBuyCreditDialog(callback: (Void?) -> Unit) = uiActions.runWhenReady(callback)
            override fun showSignUpDialog(callback: (Boolean) -> Unit) = uiActions.fetchFlag(callback)
            override fun ensureModelReady(successCallback: () -> Unit) = uiActions.runOnSuccess(successCallback)
            override fun openHistoryPage(feature: String?) = uiActions.markFeatureUsed(feature)
            override fun goCreditsIapWebPage(feature: String, guid: String?, dic: Map<String, Any>?) =
                uiActions.logFeatureEvent(feature, guid, dic)
            override fun goIapWebPage(feature: String, guid: String?, dic: Map<String, Any>?) =
                uiActions.logFeatureEnd(feature, guid, dic)

            // This screen has no share action of its own (as AiSceneActivity's).
            override fun performShareAction(actionType: String, entityId: String) {}
            override fun getImageToVideoLaunchInternalInfoJson(): String? = null
            override fun getLobbyTabName(): String = uiActions.getLobbyTab()
        },
        sourceImageBuffer,
        entrySource,
        deeplink
    )

    fun getImageToVideoHelper(): AIImageToVideoHelper = imageToVideoHelper

    /**
     * Saves a copy of the source image to a file (off the main thread) and emits its path, ""
     * without a source image; the room reads it through sourceImage().
     */
    fun getSourceImagePathSingle(): Single<String> =
        Single.fromCallable {
            val buffer = sourceImageBuffer
            if (buffer == null) {
                ""
            } else {
                val copy = ImageBufferWrapper()
                try {
                    copy.copyFrom(buffer)
                    saveSourceImage(copy)
                } finally {
                    copy.release()
                }
            }
        }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { sourceImagePath = it }

    fun setFlutterFeatureRoomApi(api: PigeonFlutterFeatureRoom.FlutterFeatureRoomApi?) {
        featureRoomApi = api
        imageToVideoHelper.setFlutterFeatureRoomApi(api)
    }

    /** Tells the room the user's paid state (after the subscription store answered). */
    fun reportProStatus() {
        val paid = IAPInfo.getInstance().hasPurchased()
        featureRoomApi?.updatePurchaseState(
            PigeonFlutterFeatureRoom.PaidUserInfo.PaidUserInfoBuilder()
                .setTier(if (paid) "pro" else "free")
                .setPaidUser(paid)
                .build(),
            AIVideoEnhanceHelper.FeatureRoomCallback()
        )
    }

    /** The room's "save": the result image into the gallery (AIHelper.saveImage). */
    fun saveImageToGallery(src: String, onSuccess: (String) -> Unit, onError: (Throwable) -> Unit) =
        saveImage(src, onSuccess, onError)

    override fun onDestroy() {
        tasks.clear()
        imageToVideoHelper.onDestroy()
        // The saved copy of the source image belongs to this room, except when the photo came
        // from the photo editor (as AIClothingHelper keeps it).
        if (entrySource != AIHelper.EntrySource.photo_edit && sourceImagePath.isNotEmpty()) {
            File(sourceImagePath).delete()
        }
        super.onDestroy()
    }

    override fun openPhotoPicker(result: ResultCallback<String>) {
        uiActions.fetchString { path ->
            if (path != null) result.onSuccess(path) else result.onError(IllegalStateException("No photo picked"))
        }
    }

    override fun customSaveImage(path: String, result: VoidCallback) {
        uiActions.saveImage(path, result)
    }

    /**
     * One more export today of the category's function (the count the daily export limit is
     * checked against).
     */
    override fun addExportCount(first: String, second: String, result: VoidCallback) {
        PreferenceHelper.writeStringSetting(exportCountKey(first, second), "${today()}:${exportCount(first, second) + 1}")
        result.onSuccess()
    }

    override fun getExportCount(first: String, second: String, result: ResultCallback<Long>) {
        result.onSuccess(exportCount(first, second).toLong())
    }

    /** Today's exports of the category's function; a count kept from an earlier day is 0. */
    private fun exportCount(category: String, function: String): Int {
        val stored = PreferenceHelper.readString(exportCountKey(category, function), "") ?: ""
        val day = stored.substringBefore(':', "")
        return if (day == today()) stored.substringAfter(':').toIntOrNull() ?: 0 else 0
    }

    private fun exportCountKey(category: String, function: String) = "AI_EXPORT_COUNT_${category}_$function"

    private fun today(): String = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())

    /** The daily export limits of the category per plan (free/plus/pro), from the server's config. */
    override fun getExportLimits(first: String, second: String, result: ResultCallback<Map<String, Long>>) {
        ConsumeCreditHelper.fetchFeatureDailyLimit(first, true)
            .map { limits -> limits.mapValues { it.value.toLong() } }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result.onSuccess(it) }, { result.onError(it) })
            .also { addDisposable(it) }
    }

    /** The daily export limit of the user's plan ("pro" when purchased, else "free"). */
    override fun getExportLimit(first: String, second: String, result: ResultCallback<Long>) {
        val plan = if (IAPInfo.getInstance().hasPurchased()) "pro" else "free"
        ConsumeCreditHelper.fetchFeatureDailyLimit(first, true)
            .map { limits -> (limits[plan] ?: 0).toLong() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result.onSuccess(it) }, { result.onError(it) })
            .also { addDisposable(it) }
    }

    /** The daily preview (generation) limits of the category per plan, from the server's config. */
    override fun getPreviewLimits(key: String, result: ResultCallback<Map<String, Long>>) {
        ConsumeCreditHelper.fetchFeatureDailyLimit(key, false)
            .map { limits -> limits.mapValues { it.value.toLong() } }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result.onSuccess(it) }, { result.onError(it) })
            .also { addDisposable(it) }
    }

    override fun getSubscriptionId(flag: Boolean, result: NullableResultCallback<String>) {
        fetchSubscriptionId(flag) { result.onSuccess(it) }
    }

    /**
     * Finds the faces on the image the room names (its path in sourceId), scaled back to the
     * original image; the reply keeps the request's ids.
     */
    override fun onFaceDetection(faceData: PigeonAITextToImage.FaceDetection, result: ResultCallback<PigeonAITextToImage.FaceDetection>) {
        val path = faceData.sourceId
        if (path.isNullOrEmpty()) {
            result.onError(IllegalArgumentException("No image path to detect faces on"))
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
                    PigeonAITextToImage.Face.Builder()
                        .setLeft((rect.left * scale).toDouble())
                        .setTop((rect.top * scale).toDouble())
                        .setWidth(((rect.right - rect.left) * scale).toDouble())
                        .setHeight(((rect.bottom - rect.top) * scale).toDouble())
                        .setLabel("face")
                        .setLandmarks(emptyList())
                        .setPose(
                            PigeonAITextToImage.HeadPose.Builder()
                                .setPitch(pose.pitch.toDouble())
                                .setYaw(pose.yaw.toDouble())
                                .setRoll(pose.roll.toDouble())
                                .build()
                        )
                        .setExtraPoints(emptyMap())
                        .build()
                }
            } finally {
                buffer.release()
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ faces ->
                result.onSuccess(
                    PigeonAITextToImage.FaceDetection.Builder()
                        .setFaceId(faceData.faceId)
                        .setSourceId(faceData.sourceId)
                        .setFaces(faces)
                        .build()
                )
            }, { t ->
                Log.error(TAG, "onFaceDetection failed", t)
                result.onError(t)
            })
            .also { tasks.add(it) }
    }

    /** The credit rule of the action, without its empty entries. */
    override fun getCreditConsumeRule(key: String, result: ResultCallback<Map<String, Any>>) {
        ConsumeCreditHelper.fetchConsumeCreditRule(key)
            .subscribeOn(Schedulers.io())
            .map { rule -> rule.filterValues { it != null }.mapValues { it.value!! } }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result.onSuccess(it) }, { result.onError(it) })
            .also { addDisposable(it) }
    }

    /** No prompt enhancer runs on the device: the room is told so and keeps its own prompt. */
    override fun enhancePromptLocal(prompt: String, result: ResultCallback<String>) {
        result.onError(UnsupportedOperationException("No local prompt enhancement"))
    }

    override fun getUserTotalCredit(result: ResultCallback<Long>) {
        result.onSuccess(CreditUtils.getCreditInfo().getTotalAmount().toLong())
    }

    override fun getUserAuthRawResponse(flag: Boolean, result: NullableResultCallback<String>) {
        fetchUserAuthRawResponse { ok, raw ->
            if (ok) result.onSuccess(raw) else result.onError(Exception(raw))
        }
    }

    /** Turns the image a quarter turn clockwise and answers it as JPEG bytes. */
    override fun handleRotate(image: ByteArray, result: ResultCallback<ByteArray>) {
        Single.fromCallable { AIHelper.rotateImage(image) }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result.onSuccess(it) }, { result.onError(it) })
            .also { tasks.add(it) }
    }

    override fun onBack() {
        uiActions.clearState()
    }

    override fun getEnvParam(): PigeonAITextToImage.AppConfig {
        val umaId = AIHelper.getUmaId()
        return PigeonAITextToImage.AppConfig.Builder()
            .setApnsToken(Value.getPushToken() ?: "")
            .setApp(IapWebPageHandler().getProductCode())
            .setUmaId(umaId)
            .setVersionType(AIHelper.getVersionType())
            .setProduct(app.context.PfCommon.getContext().applicationInfo.loadLabel(app.context.PfCommon.getContext().packageManager).toString())
            .setAppVersion(Value.getAppVersion() ?: "")
            .setSubscriptionId(AIHelper.subscriptionId)
            .setEntrySource(entrySource.toString())
            .setPrivacyUrl(AIHelper.getPrivacyUrl())
            .setTosUrl(AIHelper.getTosUrl())
            .setApiUrl(YMKNetworkAPI.getServerUrl() ?: "")
            .setYceApiUrl(YMKNetworkAPI.getUrlConfig().getYceApiUrl())
            .setPhotoSavePath(Exporter.getOutputFolderPath())
            .setMaxImageSize(PhotoQuality.getMaxSize().toLong())
            .setBeta(CommonUtils.isBetaBuild())
            .setVipUmaId(umaId)
            .setLocale(Value.getLanguage())
            .setAppReviewing(false)
            .setUseTestServer(YMKNetworkAPI.isTestServer())
            .setDeviceId(AIHelper.getDeviceId())
            .build()
    }

    /** The app's event; YMK_Tryout events also carry the lobby tab the room was opened from. */
    override fun logEvent(eventName: String, params: Map<String, Any>) {
        val map = HashMap(params)
        val lobbyTab = uiActions.getLobbyTab()
        if (lobbyTab.isNotEmpty() && eventName == "YMK_Tryout") {
            map["lobby_tab"] = lobbyTab
        }
        AIHelper.logEvent(eventName, map)
    }

    override fun logHttpRequest(url: String, first: Long, second: Long, third: Long, detail: String) {
        Log.debug(TAG, "[logHttpRequest] $url $first $second $third $detail")
    }

    override fun logFirebaseEvent(eventName: String, params: Map<String, Any>) {
        sendFirebaseEvent(eventName, HashMap(params))
    }

    override fun openHistoryPage(source: String?) {
        uiActions.markFeatureUsed(source)
    }

    override fun sourceImage(): String? = sourceImagePath

    override fun goCreditsIapWebPage(source: String, extra: String?, params: Map<String, Any>?) {
        uiActions.logFeatureEvent(source, extra, params)
    }

    override fun openSignInPage(result: ResultCallback<Boolean>) {
        uiActions.fetchFlag { result.onSuccess(it) }
    }

    /** Blocks screenshots of the room while it asks for it (AIHelper.setScreenshotBlocked). */
    override fun updateScreenShotStatus(status: Boolean) {
        activity?.let { setScreenshotBlocked(status, it) }
    }

    override fun goIapWebPage(source: String, extra: String?, params: Map<String, Any>?) {
        uiActions.logFeatureEnd(source, extra, params)
    }

    /**
     * Reloads the user's credits from the account's tokens, then tells the room the paid state;
     * a failure is only logged (the room keeps the credits it has).
     */
    override fun refreshUserTotalCredit(flag: Boolean) {
        getCoroutineScope().launch {
            YceApiRepositoryUtils.getToken(object : ListCallback<GetTokenResult> {
                override fun onListLoaded(data: List<GetTokenResult>) {
                    CreditUtils.updateCreditsFromTokens(data)
                    PfCommon.runOnMainThread { reportProStatus() }
                }

                override fun onFailure(apiFailure: ApiFailure) {
                    Log.error(TAG, "refreshUserTotalCredit failed: $apiFailure")
                }
            })
        }
    }

    override fun onSave(path: String, params: Map<String, Any>?) {
        uiActions.openImageEditor(path, params)
    }

    override fun openImageToVideo(first: String?, second: String?) {
        uiActions.onImageImported(first, second)
    }

    override fun getCurrentPlan(result: ResultCallback<String>) {
        result.onSuccess(if (IAPInfo.getInstance().hasPurchased()) "pro" else "free")
    }

    override fun openCreditTutorialPage(result: VoidCallback) {
        uiActions.runWhenReady { result.onSuccess() }
    }

    /** The sign-in banner is for users with no account. */
    override fun isNeedShowSignInBanner(): Boolean =
        YceApiRepositoryUtils.getAccountType() == AccountType.NoAccount

    /** The credits a subscription renews with (price group "B" reads the round-one config). */
    override fun getSubscribeCreditInfo(): PigeonAITextToImage.UsageStats {
        val config = if ("B" == AbTestManager.getCachedPriceGroup()) {
            CloudSettingsHelper.getSubscriberCreditConfigB()
        } else {
            CloudSettingsHelper.getSubscriberCreditConfig()
        }
        return PigeonAITextToImage.UsageStats.Builder()
            .setCount(config?.credit_renew_amount?.toLong())
            .build()
    }

    companion object {
        private const val TAG = "AITextToImageHelper"

        /** The text-to-image result as the edit view's new image state; it carries no setting of its own. */
        @JvmStatic
        fun saveToGlobalHistory(activity: Activity, savedImagePath: String) =
            saveResultToGlobalHistory(activity, savedImagePath) {}

        /** The AI aging result as the edit view's new image state, its makeup state carrying the aging setting. */
        @JvmStatic
        fun saveToGlobalHistory(activity: Activity, savedImagePath: String, aiAgingSetting: AiAgingSetting?) =
            saveResultToGlobalHistory(activity, savedImagePath) { it.setAgingSetting(aiAgingSetting) }

        /**
         * Makes an AI room's result photo the edit view's new image state, as the hairstyle room
         * saves its own: the photo with its faces and a copy of the current makeup state that
         * applySetting marks with the room's setting, saved as a GLOBAL state of the current
         * image; then the edit view reloads its session and runs the room's own after-step. Nothing
         * happens for an invalid image id or when the activity is not a live edit view.
         */
        @JvmStatic
        fun saveResultToGlobalHistory(activity: Activity, savedImagePath: String,
                                      afterSave: (EditViewActivity) -> Unit = {}, applySetting: (MakeupState) -> Unit) {
            val statusManager = StatusManager.getInstance()
            val imageId = statusManager.getCurrentImageId()
            if (!ImageIdUtils.isValidImageId(imageId) && !ViewEngine.ImageIdCheck.isValid(imageId)) {
                Log.error(TAG, "saveToGlobalHistory: invalid imageID: $imageId")
                return
            }
            if (!ConditionalGuards.isActivityAlive(activity) || activity !is EditViewActivity) {
                return
            }
            val lastFaceIndex = statusManager.getImageStateInfo(imageId)?.faceIndex ?: -1
            val disposable = Single.fromCallable {
                val bitmap = BitmapFactory.decodeFile(savedImagePath) ?: throw IOException("Cannot decode $savedImagePath")
                val buffer = ImageBufferWrapper(bitmap)
                bitmap.recycle()
                val faces = VenusHelper.getInstance().detectFaces(buffer, UIImageOrientation.ImageRotate0) ?: emptyList()
                val faceIndex = when {
                    faces.isEmpty() -> -1
                    lastFaceIndex in faces.indices -> lastFaceIndex
                    else -> VenusHelper.getLargestFaceIndex(faces)
                }
                val makeupState = statusManager.getMakeupState()?.let { MakeupState(it) } ?: MakeupState()
                applySetting(makeupState)
                val stateInfo = ImageStateInfo.builder()
                    .setImageId(imageId)
                    .setWidth(buffer.width)
                    .setHeight(buffer.height)
                    .setOrientation(UIImageOrientation.ImageRotate0)
                    .setFaceList(faces)
                    .setFaceIndex(faceIndex)
                    .setEditStateHolder(EditSessionHolder().apply { setEffectSetting(makeupState) })
                    .setType(ImageStateInfo.Type.GLOBAL)
                    .build()
                Pair(stateInfo, buffer)
            }
                .subscribeOn(BeautifierManager.getInstance().scheduler)
                .flatMap { (stateInfo, buffer) ->
                    statusManager.saveImageStateAsync(stateInfo, buffer).toSingle(CallingThread.ANY)
                        .doFinally { buffer.release() }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    activity.reloadSession()
                    activity.refreshSessionState()
                    afterSave(activity)
                }, { t -> Log.error(TAG, "saveToGlobalHistory failed", t) })
            activity.addDisposable(disposable)
        }
    }
}
