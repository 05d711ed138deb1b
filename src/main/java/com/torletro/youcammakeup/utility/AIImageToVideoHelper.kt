package com.torletro.youcammakeup.utility

import android.app.Activity
import com.torletro.youcammakeup.flutter.PigeonAIImageToVideo
import com.torletro.youcammakeup.flutter.PigeonAIImageToVideo.EnvParams
import com.torletro.youcammakeup.flutter.PigeonAIImageToVideo.FaceDetection
import com.torletro.youcammakeup.flutter.PigeonAIImageToVideo.NullableResult
import com.torletro.youcammakeup.flutter.PigeonAIImageToVideo.Result
import com.torletro.youcammakeup.flutter.PigeonFlutterFeatureRoom
import com.torletro.youcammakeup.flutter.PigeonVideoEnhance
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

/**
 * The native side of the image-to-video feature room (PigeonAIImageToVideo's host API). The
 * screen that shows the room hands in its UiActions; the other AI rooms (scene, clothing,
 * wardrobe, hairstyle) hold one to start a video from their result.
 */
class AIImageToVideoHelper(
    activity: Activity,
    private val uiActions: UiActions,
    private val imageBuffer: ImageBufferWrapper?,
    private val entrySource: AIHelper.EntrySource,
    private val deeplink: String?
) : AIHelper(activity), PigeonAIImageToVideo.ImageToVideoHostApi {

    /** What the room asks of the screen that shows it; the names are the host API's. */
    interface UiActions {
        fun onBack()

        /** Shows the credit tutorial; the callback runs once it is shown. */
        fun showBuyCreditDialog(callback: (Void?) -> Unit)

        /** Shows the sign-in sheet; the callback gets whether the user is signed in after it. */
        fun showSignUpDialog(callback: (Boolean) -> Unit)

        /** Runs successCallback once the models the room needs are on the device. */
        fun ensureModelReady(successCallback: () -> Unit)

        fun openHistoryPage(feature: String?)

        /** The credits store. */
        fun goCreditsIapWebPage(feature: String, guid: String?, dic: Map<String, Any>?)

        /** The subscription store (preprocessing an image needs a subscription). */
        fun goIapWebPage(feature: String, guid: String?, dic: Map<String, Any>?)

        fun performShareAction(actionType: String, entityId: String)

        fun getImageToVideoLaunchInternalInfoJson(): String?

        fun getLobbyTabName(): String
    }

    private var featureRoomApi: PigeonFlutterFeatureRoom.FlutterFeatureRoomApi? = null

    /** The room's running work (face detection, rotation); cancel() drops it. */
    private val tasks = CompositeDisposable()

    /** The source image saved as a file by initialize(); "" without a source image. */
    private var sourceImagePath: String = ""

    /**
     * The key the room's cloud ids are stored under, named as the other AI rooms name theirs
     * (beta prefix, "_PRODUCTION" outside the test server).
     */
    private val iapProductId by lazy {
        (if (CommonUtils.isBetaBuild()) "YMK_Beta_ImageToVideo_IAP_ID" else "YMK_ImageToVideo_IAP_ID") +
            (if (YMKNetworkAPI.isTestServer()) "" else "_PRODUCTION")
    }

    /**
     * Saves a copy of the source image to a file (off the main thread) and emits its path, ""
     * without a source image; the room reads it through sourceImage().
     */
    fun initialize(): Single<String> =
        Single.fromCallable {
            val buffer = imageBuffer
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
    }

    fun setFeatureRoomApi(api: PigeonFlutterFeatureRoom.FlutterFeatureRoomApi?) = setFlutterFeatureRoomApi(api)

    /**
     * The subscription store the room opened for preprocessing answered with a purchase: the room
     * gets the new paid state, so it can go on.
     */
    fun onPreprocessingAllowed() {
        val paid = IAPInfo.getInstance().hasPurchased()
        featureRoomApi?.updatePurchaseState(
            PigeonFlutterFeatureRoom.PaidUserInfo.PaidUserInfoBuilder()
                .setTier(if (paid) "pro" else "free")
                .setPaidUser(paid)
                .build(),
            AIVideoEnhanceHelper.FeatureRoomCallback()
        )
    }

    // onPreprocessingAllowed under the names the other screens call after the same store answer.
    fun resetPreprocessState() = onPreprocessingAllowed()

    fun cancelProcessing() = onPreprocessingAllowed()

    /** Drops the room's running work (the screen's processing dialog was cancelled). */
    fun cancel() {
        tasks.clear()
    }

    override fun onDestroy() {
        tasks.clear()
        // The saved copy of the source image belongs to this room, except when the photo came
        // from the photo editor (as AIClothingHelper keeps it).
        if (entrySource != AIHelper.EntrySource.photo_edit && sourceImagePath.isNotEmpty()) {
            File(sourceImagePath).delete()
        }
        super.onDestroy()
    }

    override fun getEnvParam(): EnvParams {
        val umaId = AIHelper.getUmaId()
        return EnvParams.EnvParamsBuilder()
            .withApnsToken(Value.getPushToken() ?: "")
            .withApp(IapWebPageHandler().getProductCode())
            .withUmaId(umaId)
            .withVersionType(AIHelper.getVersionType())
            .withProduct(PfCommon.getContext().applicationInfo.loadLabel(PfCommon.getContext().packageManager).toString())
            .withAppVersion(Value.getAppVersion() ?: "")
            .withSubscriptionId(AIHelper.subscriptionId)
            .withEntrySource(entrySource.toString())
            .withPrivacyUrl(AIHelper.getPrivacyUrl())
            .withTosUrl(AIHelper.getTosUrl())
            .withApiUrl(YMKNetworkAPI.getServerUrl() ?: "")
            .withYceApiUrl(YMKNetworkAPI.getUrlConfig().getYceApiUrl())
            .withPhotoSavePath(Exporter.getOutputFolderPath())
            .withMaxImageSize(PhotoQuality.getMaxSize().toLong())
            .withIsBeta(CommonUtils.isBetaBuild())
            .withVipUmaId(umaId)
            .withSessionId(null)
            .withIsAppReviewing(false)
            .withShouldShowSoloMode(false)
            .withUseTestServer(YMKNetworkAPI.isTestServer())
            .withApiCountryCode(LocaleUtils.getCountryCode() ?: "")
            .apply { optionalFlag = false }
            .build()
    }

    /**
     * Finds the faces on the image the room names (its path in name), scaled back to the original
     * image; the reply keeps the request's id and name.
     */
    override fun onFaceDetection(faceDetection: FaceDetection, result: Result<FaceDetection>) {
        val path = faceDetection.name
        if (path.isNullOrEmpty()) {
            result.error(IllegalArgumentException("No image path to detect faces on"))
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
                    PigeonAIImageToVideo.FaceBox.FaceBoxBuilder()
                        .withLeft((rect.left * scale).toDouble())
                        .withTop((rect.top * scale).toDouble())
                        .withWidth(((rect.right - rect.left) * scale).toDouble())
                        .withHeight(((rect.bottom - rect.top) * scale).toDouble())
                        .withLabel("face")
                        .withLandmarks(emptyList())
                        .withPose(
                            PigeonAIImageToVideo.HeadPose.HeadPoseBuilder()
                                .withPitch(pose.pitch.toDouble())
                                .withYaw(pose.yaw.toDouble())
                                .withRoll(pose.roll.toDouble())
                                .build()
                        )
                        .withExtraPoints(emptyMap())
                        .build()
                }
            } finally {
                buffer.release()
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ faces ->
                result.success(
                    PigeonAIImageToVideo.FaceDetection.FaceDetectionBuilder()
                        .withId(faceDetection.id)
                        .withName(faceDetection.name)
                        .withFaces(faces)
                        .build()
                )
            }, { t ->
                Log.error(TAG, "onFaceDetection failed", t)
                result.error(t)
            })
            .also { tasks.add(it) }
    }

    /** The sign-in banner is for users with no account. */
    override fun isNeedShowSignInBanner(): Boolean =
        YceApiRepositoryUtils.getAccountType() == AccountType.NoAccount

    override fun getImageToVideoLaunchInternalInfoJson(): String? =
        uiActions.getImageToVideoLaunchInternalInfoJson()

    /**
     * Reloads the user's credits from the account's tokens, then tells the room the paid state;
     * a failure is only logged (the room keeps the credits it has).
     */
    override fun refreshUserTotalCredit(getLimited: Boolean) {
        getCoroutineScope().launch {
            YceApiRepositoryUtils.getToken(object : ListCallback<GetTokenResult> {
                override fun onListLoaded(data: List<GetTokenResult>) {
                    CreditUtils.updateCreditsFromTokens(data)
                    PfCommon.runOnMainThread { onPreprocessingAllowed() }
                }

                override fun onFailure(apiFailure: ApiFailure) {
                    Log.error(TAG, "refreshUserTotalCredit failed: $apiFailure")
                }
            })
        }
    }

    override fun onBack() {
        uiActions.onBack()
    }

    /** Turns the image a quarter turn clockwise and answers it as JPEG bytes. */
    override fun handleRotate(image: ByteArray, result: Result<ByteArray>) {
        Single.fromCallable { AIHelper.rotateImage(image) }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result.success(it) }, { result.error(it) })
            .also { tasks.add(it) }
    }

    override fun sourceImage(): String? = sourceImagePath

    /** The credits a subscription renews with (price group "B" reads the round-one config). */
    override fun getSubscribeCreditInfo(): PigeonAIImageToVideo.CreditInfo {
        val config = if ("B" == AbTestManager.getCachedPriceGroup()) {
            CloudSettingsHelper.getSubscriberCreditConfigB()
        } else {
            CloudSettingsHelper.getSubscriberCreditConfig()
        }
        return PigeonAIImageToVideo.CreditInfo.CreditInfoBuilder()
            .withBalance(config?.credit_renew_amount?.toLong())
            .build()
    }

    override fun getCurrentPlan(result: Result<String>) {
        result.success(if (IAPInfo.getInstance().hasPurchased()) "pro" else "free")
    }

    override fun getUserTotalCredit(result: Result<Long>) {
        result.success(CreditUtils.getCreditInfo().getTotalAmount().toLong())
    }

    override fun performShareAction(exportPath: String, type: String) {
        uiActions.performShareAction(exportPath, type)
    }

    override fun goIapWebPage(sku: String, source: String?, requestParams: Map<String, Any>?) {
        uiActions.goIapWebPage(sku, source, requestParams)
    }

    override fun openHistoryPage(taskId: String?) {
        uiActions.openHistoryPage(taskId)
    }

    override fun openCreditTutorialPage(callback: PigeonAIImageToVideo.VoidCallback) {
        uiActions.showBuyCreditDialog { callback.success() }
    }

    /** The credit rule of the action, without its empty entries. */
    override fun getCreditConsumeRule(ruleId: String, result: Result<Map<String, Any>>) {
        ConsumeCreditHelper.fetchConsumeCreditRule(ruleId)
            .subscribeOn(Schedulers.io())
            .map { rule -> rule.filterValues { it != null }.mapValues { it.value!! } }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result.success(it) }, { result.error(it) })
            .also { addDisposable(it) }
    }

    override fun goCreditsIapWebPage(sku: String, source: String?, requestParams: Map<String, Any>?) {
        uiActions.goCreditsIapWebPage(sku, source, requestParams)
    }

    override fun openSignInPage(result: Result<Boolean>) {
        uiActions.showSignUpDialog { result.success(it) }
    }

    /** Exports the video into the gallery as AIVideoEnhanceHelper does; answers its media id. */
    override fun saveVideoToGallery(fileUri: String, exportedFileName: String?, result: NullableResult<String>) {
        CommonUtils.buildObservableDefault {
            AIVideoEnhanceHelper.extractVideoInfoAndSave(fileUri, object : PigeonVideoEnhance.NullableResultCallback<String?> {
                override fun onSuccess(value: String?) = result.success(value)

                override fun onError(error: Throwable) = result.error(error)
            })
        }
    }

    override fun getUserAuthRawResponse(getLimited: Boolean, result: NullableResult<String>) {
        fetchUserAuthRawResponse { ok, raw ->
            if (ok) result.success(raw) else result.error(Exception(raw))
        }
    }

    override fun getICloudIds(result: Result<List<String>>) {
        result.success(readICloudIds())
    }

    /** The room's cloud ids: one comma-joined string under the product id, as the other rooms keep theirs. */
    private fun readICloudIds(): List<String> =
        (PreferenceHelper.readString(iapProductId, "") ?: "").split(",").filter { it.isNotEmpty() }

    override fun deleteICloudId(ucid: String) {
        val ids = readICloudIds().toMutableSet()
        if (ids.remove(ucid)) {
            PreferenceHelper.writeStringSetting(iapProductId, ids.joinToString(","))
        }
    }

    override fun setICloudId(ucid: String) {
        val ids = readICloudIds().toMutableSet()
        if (ids.add(ucid)) {
            PreferenceHelper.writeStringSetting(iapProductId, ids.joinToString(","))
        }
    }

    /** The app's event; YMK_Tryout events also carry the lobby tab the room was opened from. */
    override fun logEvent(eventName: String, parameters: Map<String, Any>) {
        val params = HashMap(parameters)
        val lobbyTab = uiActions.getLobbyTabName()
        if (lobbyTab.isNotEmpty() && eventName == "YMK_Tryout") {
            params["lobby_tab"] = lobbyTab
        }
        AIHelper.logEvent(eventName, params)
    }

    override fun logFirebaseEvent(eventName: String, parameters: Map<String, Any>) {
        sendFirebaseEvent(eventName, HashMap(parameters))
    }

    override fun getSubscriptionId(getLimited: Boolean, result: NullableResult<String>) {
        fetchSubscriptionId(getLimited) { result.success(it) }
    }

    override fun logHttpRequest(method: String, start: Long, end: Long, code: Long, url: String) {
        Log.debug(TAG, "[logHttpRequest] $method $url code=$code ${end - start}ms")
    }

    companion object {
        private const val TAG = "AIImageToVideoHelper"
    }
}
