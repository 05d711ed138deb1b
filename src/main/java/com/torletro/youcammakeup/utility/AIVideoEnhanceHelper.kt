/*
 * Connects a Flutter video-enhance screen to native Android services by implementing the
 * VideoEnhanceEventCallbackApi callbacks. Navigation requests go to the host's UiActions, and
 * credit, plan and account queries go to IAP, credit and preference utilities. Answers return
 * through the Pigeon callback objects. At construction it calls CommonUtils.buildObservableDefault
 * with the core-settings setup, and it builds a Single that copies, saves and records the optional
 * source image whenever it is subscribed. Companion helpers turn results and errors into Pigeon
 * replies, and they save a finished video by reading its metadata, exporting it and falling back
 * to a media scan.
 */
package com.torletro.youcammakeup.utility

import android.app.Activity
import android.content.ContentUris
import android.media.MediaMetadataRetriever
import android.media.MediaScannerConnection
import android.net.Uri

import app.context.PfCommon

import com.torletro.beautycircle.utility.AccountManager
import com.torletro.youcammakeup.core.VenusPhotoHolder
import com.torletro.youcammakeup.flutter.PigeonFlutterFeatureRoom
import com.torletro.youcammakeup.flutter.PigeonFlutterFeatureRoom.PaidUserInfo
import com.torletro.youcammakeup.flutter.PigeonVideoEnhance.ClientConfig
import com.torletro.youcammakeup.flutter.PigeonVideoEnhance.FlutterError
import com.torletro.youcammakeup.flutter.PigeonVideoEnhance.NullableResultCallback
import com.torletro.youcammakeup.flutter.PigeonVideoEnhance.ResultCallback
import com.torletro.youcammakeup.flutter.PigeonVideoEnhance.SubscribeCreditInfo
import com.torletro.youcammakeup.flutter.PigeonVideoEnhance.VideoEnhanceEventCallbackApi
import com.torletro.youcammakeup.flutter.PigeonVideoEnhance.VoidCallback
import com.torletro.youcammakeup.jniproxy.CImageBuffer
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.masteraccess.Exporter
import com.torletro.youcammakeup.utility.ainotification.AINotificationResultUtility
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youperfect.utility.CommonUtils
import com.google.gson.GsonBuilder
import com.renvivel.credit.CreditUtils
import com.renvivel.yce.model.AccountType
import com.pf.common.utility.Log

import java.io.File

import kotlinx.coroutines.launch

import kotlinx.coroutines.sync.Mutex

import io.reactivex.Single

import io.reactivex.android.schedulers.AndroidSchedulers

import request.signing.YcePreferences

import io.reactivex.schedulers.Schedulers

/**
 * One instance serves one screen: sourceImageBuffer may be null, and entrySource is sent to
 * Flutter as text in getEnvParam.
 */
class AIVideoEnhanceHelper(
    activity: Activity,
    private val uiActions: UiActions,
    private val sourceImageBuffer: ImageBufferWrapper?,
    private val entrySource: AIHelper.EntrySource,
    private val deeplink: String?,
) : AIHelper(activity), VideoEnhanceEventCallbackApi {
    /**
     * Host-side actions. registerBooleanCallback and onStartVideoEnhance have empty default
     * bodies, so a host that does not override registerBooleanCallback never calls back, and
     * openSignInPage then never answers.
     */
    interface UiActions {
        fun getLobbyTab(): String
        fun dismiss()
        fun sendFeatureUi(feature: String, guid: String?, dic: MutableMap<String, Any>?)
        fun openFeatureUi(feature: String?)
        fun reportFeatureUi(feature: String, guid: String?, dic: MutableMap<String, Any>?)
        fun registerVoidCallback(callback: (Void?) -> Unit)
        fun registerBooleanCallback(callback: (Boolean) -> Unit) {}
        fun onStartVideoEnhance() {}
    }

    /**
     * Reply object for updatePurchaseState; both success and error are dropped.
     */
    class FeatureRoomCallback : PigeonFlutterFeatureRoom.ApiReply {
        override fun onSuccess() {}
        override fun onError(error: Throwable) {}
    }

    /**
     * While this is null, fetchFeatureRoomStatus does nothing because of the safe call.
     */
    var featureRoomApi: PigeonFlutterFeatureRoom.FlutterFeatureRoomApi? = null

    /**
     * Property initializers and init blocks run in declaration order, so this setup call comes
     * before the mutex and pathObservable are created. The constructor-parameter properties are
     * already set by then.
     */
    init {
        CommonUtils.buildObservableDefault {
            configureCoreSettings()
        }
    }

    private val mutex = Mutex()
    /**
     * Single.fromCallable is cold: nothing runs here, and every subscription to resultObservable
     * runs prepareSourcePath again, copying and saving the buffer once more.
     */
    private val pathObservable = createSourcePathObservable()

    /**
     * Preference key for the stored cloud ids, built once per instance. For example, a beta build
     * on the test server gives "YMK_Beta_VideoEnhance_IAP_ID", and a regular build on production
     * gives "YMK_VideoEnhance_IAP_ID_PRODUCTION".
     */
    private val iapProductId by lazy {
        var itemId = buildString {
            append(
                if (CommonUtils.isBetaBuild()) {
                    "YMK_Beta_VideoEnhance_IAP_ID"
                } else {
                    "YMK_VideoEnhance_IAP_ID"
                }
            )
            append(
                if (YMKNetworkAPI.isTestServer()) {
                    ""
                } else {
                    "_PRODUCTION"
                }
            )
        }
        itemId
    }

    override fun openCreditTutorialPage(result: VoidCallback) {
        // This only registers the callback. The Flutter reply is completed when the host calls it,
        // and the Void value it passes is ignored.
        uiActions.registerVoidCallback { v ->
            replyWithVoid(result, v)
        }
    }

    override fun performShareAction(actionType: String, entityId: String) {

    }

    override fun getCreditConsumeRule(
        action: String,
        result: ResultCallback<Map<String, Any?>>
    ) {
        // The rule is fetched on the io scheduler, entries with null values are dropped, and the
        // reply is delivered on the main thread. A failure becomes a FlutterError with code "0".
        val subscription = ConsumeCreditHelper
            .fetchConsumeCreditRule(action)
            .subscribeOn(Schedulers.io())
            .map {
                it.filterValues { v -> v != null }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                replyWithMap(result, it)
            }, {
                replyWithError(result, it)
            })

        // Handing the subscription to addDisposable keeps it from being left untracked.
        addDisposable(subscription)
    }

    override fun getICloudIds(result: ResultCallback<List<String>>) {
        // Reads through the same iapProductId key that setICloudId and deleteICloudId write.
        result.onSuccess(
            AIReplaceCommonDelegate.getICloudIds(iapProductId)
        )
    }

    override fun deleteICloudId(id: String) {
        Log.debug("AIVideoEnhanceHelper", "[deleteICloudId] id:$id")
        // The !! throws if readString returns null.
        val iCloudIds = PreferenceHelper.readString(
            iapProductId,
            ""
        )!!
        // An empty stored string means nothing is written. Otherwise the ids are split,
        // deduplicated, the given one is removed, and the rest are rejoined. For example, "a,b,a"
        // minus "b" is written as "a", and removing the only id writes an empty string.
        if (iCloudIds.isNotEmpty()) {
            val cloudIdArr = iCloudIds.split(",").toSet().toMutableSet()
            cloudIdArr.remove(id)
            PreferenceHelper.writeStringSetting(
                iapProductId,
                cloudIdArr.joinToString(",")
            )
        }
    }

    override fun setICloudId(id: String) {
        Log.debug("AIVideoEnhanceHelper", "[setICloudId] id:$id")
        var iCloudIds = PreferenceHelper.readString(
            iapProductId,
            ""
        )!!
        // Kotlin's toSet keeps first-seen order, so stored "a,b" plus "a" stays "a,b", and plus
        // "c" becomes "a,b,c". An empty store simply becomes the id itself.
        iCloudIds = if (iCloudIds.isNotEmpty()) {
            val cloudIdArr = iCloudIds.split(",").toSet().toMutableSet()
            cloudIdArr.add(id)
            cloudIdArr.joinToString(",")
        } else {
            id
        }
        PreferenceHelper.writeStringSetting(
            iapProductId,
            iCloudIds
        )
    }

    override fun logFirebaseEvent(key: String, params: Map<String, Any>) {
        // The params are copied into a mutable HashMap before being forwarded.
        val map: HashMap<String, Any> = HashMap(params)
        sendFirebaseEvent(key, map)
    }

    override fun logFirebaseNonFatal(key: String, params: Map<String, Any>) {
        val map: HashMap<String, Any> = HashMap(params)
        sendFirebaseNonFatal(key, map)
    }

    /**
     * The Flutter side receives "pro" if any purchase is recorded and "free" otherwise.
     * fetchFeatureRoomStatus uses the same rule.
     */
    override fun getCurrentPlan(result: ResultCallback<String>) {
        result.onSuccess(
            if (IAPInfo.getInstance().hasPurchased()) {
                "pro"
            } else {
                "free"
            }
        )
    }

    /**
     * Groups receipt ids by pack type and returns them as JSON. For example, packs (A,r1), (A,r2)
     * and (B,r3) give {"A":["r1","r2"],"B":["r3"]}, and a null snapshot or list gives "{}".
     */
    override fun getUnseenOrderIds(): String? {
        var packSnapshot = AINotificationResultUtility.loadPackSnapshot()
        val dataMap: MutableMap<String?, MutableList<String?>> = mutableMapOf()
        packSnapshot?.let {
            val dataList = it.list

            dataList?.forEach { pack ->
                dataMap.getOrPut(pack.type) { mutableListOf() }.add(pack.receiptId)
            }
        }
        return GsonBuilder().create().toJson(dataMap)
    }

    override fun onBack() {
        uiActions.dismiss()
    }

    // The room's config under the Flutter API's names, filled as the other AI rooms fill theirs
    // (AITextToImageHelper, PhotoRepairHelper); no compare history or session is handed.
    override fun getEnvParam(): ClientConfig {
        Log.info("AIVideoEnhanceHelper", "getEnvParam")
        // A null push token, app version or server URL is sent as an empty string, not as null.
        return ClientConfig.ClientConfigBuilder()
            .setApnsToken(Value.getPushToken() ?: "")
            .setApp(IapWebPageHandler().getProductCode())
            .setUmaId(AIHelper.getUmaId())
            .setVersionType(AIHelper.getVersionType())
            .setProduct("YouCam Makeup")
            .setAppVersion(Value.getAppVersion() ?: "")
            .setSubscriptionId(AIHelper.subscriptionId)
            .setEntrySource(entrySource.toString())
            .setPrivacyUrl(AIHelper.getPrivacyUrl())
            .setTosUrl(AIHelper.getTosUrl())
            .setApiUrl(YMKNetworkAPI.getServerUrl() ?: "")
            .setYceApiUrl(YMKNetworkAPI.getUrlConfig().getYceApiUrl())
            .setRegion(Value.getRegion())
            .setPurchasePageABGroup(AbTestManager.buildAbTestParams())
            .setFeatureName("videoEnhance")
            .setAppReviewing(false)
            .setEnableStoreKit2(false)
            .setUseTestServer(YMKNetworkAPI.isTestServer())
            .setUseCompareHistory(false)
            .build()
    }

    override fun getSubscribeCreditInfo(): SubscribeCreditInfo {
        // Price group "B" reads the round-1 subscriber config, and any other group reads the
        // default one. A null config or amount leaves the builder value null.
        val subscriber = if ("B" == AbTestManager.getCachedPriceGroup()) {
            CloudSettingUtils.getSubscriberCreditRound1Config()
        } else {
            CloudSettingUtils.getSubscriberCreditConfig()
        }

        return SubscribeCreditInfo.SubscribeCreditInfoBuilder()
            .withExpireTime(subscriber?.credit_renew_amount?.toLong())
            .build()
    }

    override fun logEvent(key: String, params: Map<String, Any>) {
        Log.info("AIVideoEnhanceHelper", "logEvent")
        val lobbyTab = uiActions.getLobbyTab()
        val map: MutableMap<String, Any> = HashMap(params)
        // "lobby_tab" is added only to YMK_Tryout events, and only when the host reports a
        // non-empty tab.
        if (lobbyTab.isNotEmpty() && key == "YMK_Tryout") {
            map["lobby_tab"] = lobbyTab
        }
        AIHelper.trackEvent(key, map)
    }

    override fun logHttpRequest(
        request: String,
        requestDate: Long,
        finishDate: Long,
        statusCode: Long,
        response: String
    ) {
        // The request is only written to the debug log and is not forwarded anywhere.
        Log.debug(
            "AIVideoEnhanceHelper",
            "request: $request, requestDate: $requestDate, finishDate: $finishDate, statusCode: $statusCode, response: $response"
        )
    }

    override fun isNeedShowSignInBanner(): Boolean {
        // The banner shows only for a user with no account who has not yet claimed the free
        // credit.
        val isNotSignedIn = AccountTypeHolder.instance.accountType == AccountType.NoAccount
        val alreadyClaimed = YcePreferences.isFreeCreditClaimed()

        return isNotSignedIn && !alreadyClaimed
    }

    override fun isPlusProSubscription(): Boolean {
        return false
    }

    override fun refreshUserTotalCredit(failedBind: Boolean) {

    }

    override fun openSignInPage(result: ResultCallback<Boolean>) {
        // Same pattern as openCreditTutorialPage: the Boolean reply arrives only when the host
        // calls the registered callback.
        uiActions.registerBooleanCallback { b ->
            replyWithBoolean(result, b)
        }
    }

    override fun getUserAuthRawResponse(forceRefresh: Boolean, result: NullableResultCallback<String?>) {
        // A subscribed result sends rawData as success. Otherwise rawData becomes the message of
        // the error reply.
        fetchUserAuthResponse { subscribed, rawData ->
            replyWithResult(result, subscribed, rawData)
        }
    }

    override fun openHistoryPage(feature: String?) {
        uiActions.openFeatureUi(feature)
    }

    override fun goIapWebPage(feature: String, guid: String?, dic: Map<String, Any>?) {
        // The plain IAP page goes to reportFeatureUi, while the credits page below goes to
        // sendFeatureUi. A null dic stays null, and any other dic is copied into a mutable map.
        uiActions.reportFeatureUi(feature, guid, dic?.toMutableMap())
    }

    override fun goCreditsIapWebPage(feature: String, guid: String?, dic: Map<String, Any>?) {
        uiActions.sendFeatureUi(feature, guid, dic?.toMutableMap())
    }

    override fun openVideoEnhance() {
        uiActions.onStartVideoEnhance()
    }

    override fun saveVideoToGallery(
        path: String,
        albumName: String?,
        result: NullableResultCallback<String?>
    ) {
        // Saving runs inside CommonUtils.buildObservableDefault. Both success and failure are
        // answered by extractVideoInfoAndSave.
        CommonUtils.buildObservableDefault {
            extractVideoInfoAndSave(path, result)
        }
    }

    /**
     * Copies the wrapper's settings and then its pixel data into a temporary wrapper, and saves
     * that copy. The saved path is both stored in resultPath and returned. The finally block
     * releases the temporary wrapper even if copying or saving throws. With no buffer, it returns
     * "" and leaves resultPath unchanged.
     */
    private fun prepareSourcePath(helper: AIVideoEnhanceHelper): String {
        return run {
            if (helper.sourceImageBuffer != null) {
                val wrapper = ImageBufferWrapper()
                try {
                    wrapper.copyFrom(helper.sourceImageBuffer)
                    CImageBuffer.copy(helper.sourceImageBuffer.getImageBuffer(), wrapper.getImageBuffer())
                    val videoPath = helper.saveSourceImage(wrapper)
                    helper.resultPath = videoPath;
                    videoPath
                } finally {
                    wrapper.release()
                }
            } else {
                Log.warn("AIVideoEnhanceHelper", "sourceImageBuffer is null.")
                ""
            }
        }
    }

    /**
     * The work runs on the computation scheduler and its result is delivered on the main thread.
     * doOnError only logs; the error still reaches the subscriber.
     */
    private fun createSourcePathObservable(): Single<String> {
        return Single.fromCallable { prepareSourcePath(this) }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { throwable ->
                Log.errorWithThrowable(
                    "AIVideoEnhanceHelper",
                    "Error creating source image path",
                    throwable
                )
            }
    }

    /**
     * Every read returns the same cold Single built at construction.
     */
    val resultObservable: Single<String>
        get() = pathObservable

    /**
     * Stays null until a subscription to resultObservable has saved the source image.
     */
    var resultPath:String? = null

    override fun getSubscriptionId(
        forceRefresh: Boolean,
        result: NullableResultCallback<String?>
    ) {
        Log.info("AIVideoEnhanceHelper", "getSubscriptionId")
        // The forceRefresh flag is passed through, and the id is forwarded unchanged.
        fetchSubscriptionId(forceRefresh) { replyWithSubscriptionId(result, it) }
    }

    fun fetchFeatureRoomStatus() {
        // Pushes the tier string and the paid flag to Flutter, both taken from
        // IAPInfo.hasPurchased.
        featureRoomApi?.updatePurchaseState(
            PaidUserInfo.PaidUserInfoBuilder()
                .setTier(
                    if (IAPInfo.getInstance().hasPurchased())
                        "pro"
                    else
                        "free"
                )
                .setPaidUser(IAPInfo.getInstance().hasPurchased())
                .build(),
            FeatureRoomCallback()
        )
    }

    override fun getUserTotalCredit(result: ResultCallback<Long>) {
        // The credit total is widened to Long before it is sent as the Pigeon reply.
        val totalCredit = CreditUtils.getCreditInfo().getTotalAmount().toLong()
        result.onSuccess(
            totalCredit
        )
    }

    override fun handleRotate(image: ByteArray, result: ResultCallback<ByteArray>) {
        // The rotation runs inside AIHelper's coroutine scope. The reply is sent from that
        // coroutine once the rotated bytes are ready.
        getCoroutineScope().launch {
            val rotatedImage = AIHelper.rotateImage(image)
            result.onSuccess(rotatedImage);
        }
    }

    companion object {

        /**
         * Passes the device override flag into VenusPhotoHolder initialization.
         */
        private fun configureCoreSettings() {
            val isOverrideEnabled: Boolean = DeviceInfo.isOverrideEnabled()
            VenusPhotoHolder.getInstance().initialize(isOverrideEnabled)
        }

        /**
         * Missing width or height metadata becomes -1 and missing duration becomes 0 before the
         * VideoSaveInfo is built. Any exception from reading, exporting or parsing the id becomes
         * an onError reply, and the retriever is released in every case.
         */
        fun extractVideoInfoAndSave(path: String, result: NullableResultCallback<String?>) {
            MediaMetadataRetriever().let { retriever ->
                try {
                    retriever.setDataSource(path)
                    val width =
                        (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                            ?.toInt() ?: -1)
                    val height =
                        (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                            ?.toInt() ?: -1)
                    val duration =
                        (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                            ?.toLong()
                            ?: 0L)

                    val videoSaveInfo: Exporter.VideoSaveInfo =
                        Exporter.VideoSaveInfo.Builder().setPath(path).setDuration(duration).setWidth(width)
                            .setHeight(height).build()

                    val outputFile = File(Exporter.getVideoOutputPath())
                    val uri: Uri? = Exporter.exportVideo(
                        path,
                        outputFile.absolutePath, videoSaveInfo, false
                    )

                    // When the export returns no URI, the output file is scanned as video/mp4. The
                    // reply then comes later from the scan callback, after this method has
                    // returned. With a URI, its numeric id is sent as text right away.
                    if (uri == null) {
                        MediaScannerConnection.scanFile(
                            PfCommon.getContext(), arrayOf(outputFile.absolutePath),
                            listOf("video/mp4").toTypedArray()
                        ) { path, uri ->
                            replyWithSavedUri(
                                result,
                                path,
                                uri
                            )
                        }
                    } else {
                        result.onSuccess(
                            ContentUris.parseId(uri).toString()
                        )
                    }
                } catch (e: java.lang.Exception) {
                    Log.error("AIVideoEnhanceHelper", e.message)
                    result.onError(e)
                } finally {
                    retriever.release()
                }
            }
        }

        fun replyWithError(result: ResultCallback<*>, error: Throwable) {
            // Every error is reported with code "0", the throwable's message and no details.
            result.onError(FlutterError("0", error.message, null));
        }

        fun replyWithMap(
            result: ResultCallback<Map<String, Any?>>,
            map: Map<String, Any?>
        ) {
            result.onSuccess(map);

        }

        fun replyWithVoid(result: VoidCallback, v: Void?) {
            result.onComplete()
        }

        fun replyWithBoolean(result: ResultCallback<Boolean>, it: Boolean) {
            result.onSuccess(it)
        }

        fun replyWithSubscriptionId(
            result: NullableResultCallback<String?>,
            subscriptionId: String
        ) {
            result.onSuccess(subscriptionId)
        }

        fun replyWithResult(
            result: NullableResultCallback<String?>,
            subscribed: Boolean,
            rawData: String
        ) {
            // The rawData string becomes the success value or the exception message, depending on
            // the subscribed flag.
            if (subscribed) result.onSuccess(rawData)
            else result.onError(Exception(rawData))
        }

        fun replyWithSavedUri(result: NullableResultCallback<String?>, path: String?, uri: Uri?) {
            // A scan that produced no URI is reported as an error with the message "Uri is null".
            // Otherwise the URI's trailing numeric id is sent as text.
            if (uri != null) {
                result.onSuccess(
                    ContentUris.parseId(uri).toString()
                )
            } else {
                result.onError(Exception("Uri is null"))
            }
        }
    }
}
