/*
 * Bridges the Flutter result page to native Android: Dart calls the overridden callback methods to
 * fetch environment parameters, navigate to the camera, home, picker, enhancement or store pages,
 * and log events. The host calls back into Dart only through the ResultPageApi handed to
 * setResultPageApi. Every decision reads the immutable ResultPageParams, and a non-empty videoPath
 * switches the whole page into video mode: the thumbnail becomes the source image, enhance goes
 * through video enhance, and detail is hidden. getEnvParam first bumps the stored entry counter,
 * then derives the upgrade discount from it, and later pushes a recomputed discount
 * asynchronously.
 */
package app.share

import com.torletro.youcammakeup.activity.EditViewActivity
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import app.multilayer.IntentLauncher
import app.state.BeautifierCommitHelper
import camera.PremiumUpgradeHelper
import com.torletro.beautycircle.utility.AccountManager
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.activity.CameraActivity
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.flutter.PigeonResultPage
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.setting.PhotoQuality
import com.torletro.youcammakeup.utility.AIHelper
import com.torletro.youcammakeup.utility.AbTestManager
import com.torletro.youcammakeup.utility.ActionUrlHelper
import com.torletro.youcammakeup.utility.LocaleUtils
import com.torletro.youcammakeup.utility.VersionUtils
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPPrefHelper
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper
import com.torletro.youcammakeup.widgetpool.dialogs.DetailDialog
import com.torletro.youcammakeup.widgetpool.dialogs.SharePageDialog
import com.torletro.youperfect.utility.CommonUtils
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.ConditionalGuards
import com.pf.common.utility.Log
import com.pf.common.utility.UriUtils
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

/**
 * Host-side implementation of [PigeonResultPage.ResultPageCallbackApi] for the Flutter result page.
 * The Flutter page communicates only through this API.
 */
class ResultPageHost(
    private val activity: Activity,
    private val params: ResultPageParams,
) : PigeonResultPage.ResultPageCallbackApi {
    /** Reply placeholder for fire-and-forget calls back to Dart. */
    private class NoOpResultCallback : PigeonResultPage.VoidResult {
        /**
         * Both callbacks ignore their argument, so a failed updateUpgradeDiscount push is dropped
         * without any trace.
         */
        override fun success() {}
        override fun error(error: Throwable) {}
    }

    /**
     * Stays null until setResultPageApi runs; a discount push made before then is skipped by the
     * safe call in sendPromoteDiscount.
     */
    private var resultPageApi: PigeonResultPage.ResultPageApi? = null
    fun setResultPageApi(api: PigeonResultPage.ResultPageApi) {
        resultPageApi = api
    }

    // ---- ResultPageCallbackApi ----

    override fun getEnvParam(): PigeonResultPage.ResultPageParams {
        // Runs before getUpgradeDiscountRatio below, so the modulo check sees a count that
        // includes this visit; e.g. with beforeShowTimes 3 and a stored count of 2, the count
        // becomes 3, and 3 % 3 == 0 lets the discount through.
        recordResultPageEntry()
        val appSuffix = if (CommonUtils.isBetaBuild()) "ymk_en" else "ymk"
        val builder = PigeonResultPage.ResultPageParams.Builder()
            .setApp(appSuffix)
            .setAppVersion(Value.getAppVersion() ?: "")
            .setUmaId(AIHelper.AiResultBuilder.getUmaId())
            .setCountryCode(LocaleUtils.getCountryCode() ?: "")
            .setEntrySource(params.entrySource)
            .setPhotoSavePath(sourceImage() ?: "")
            .setAppReviewing(VersionUtils.shouldShowUpdate())
        // Read once and reused for the media type, video sharing and detail flags, so the three
        // always agree.
        val hasVideo = hasVideo()
        builder.setMediaType(if (hasVideo) PigeonResultPage.ResultPageMediaType.VIDEO else PigeonResultPage.ResultPageMediaType.PHOTO)
        builder.setCanShareVideo(hasVideo)
        // Video results never offer detail; photo results offer it only when canShowDetail finds a
        // look id and active makeup.
        builder.setCanShowDetail(if (hasVideo) false else canShowDetail())
            .setUpgradeDiscountRatio(getUpgradeDiscountRatio())
            .setAbTestingGroup(AbTestManager.getCachedResultPageGroup() ?: "")
            .setBounds(null)
        val envParam = builder.build()
        // Recomputes the discount ratio and pushes it to Dart.
        scheduleDiscountPromotion()
        // The returned ratio is the synchronous one; the scheduled push may later send Dart a
        // ratio recomputed inside the fetch callback.
        return envParam
    }

    override fun openEnhanceQuality() {
        if (hasVideo()) openVideoEnhance() else enhancePhoto()
    }

    override fun openAnimatePhoto() {
        // The resolved path may be null when there is no uri string and the lookup for
        // savedImageId fails.
        SharePageDialog.launchStickerAnimator(activity, params.savedImageId, resolveImagePath(), false)
    }

    override fun takePhoto() {
        // When the page came straight from the camera, finishing is all that happens; no new
        // camera activity is started.
        if (params.directFromCamera) {
            activity.finish()
        } else {
            // The camera launch and the finish both sit behind the liveness check, so a dead
            // activity gets neither.
            if (ConditionalGuards.isActivityAlive(activity)) {
                activity.startActivity(Intent(activity, resolveCameraPageClass()))
                activity.finish()
            }
        }
    }

    override fun onBack() {
        activity.finish()
    }

    override fun onHome() {
        SharePageDialog.launchHome(activity, false)
    }

    override fun openPhotoPicker() {
        // Finishes any edit view activity registered in Globals before the picker is launched.
        Globals.getInstance().getEditViewActivity<EditViewActivity>()?.finish()
        SharePageDialog.launchPhotoPicker(activity, false)
    }

    override fun openUpgradeIapPage() {
        IntentLauncher.openStoreOrWebView(activity, IAPWebStoreHelper.getStoreUrl("result_page_banner"))
    }

    override fun recordAnother() {
        // Session and image ids are reset before the video camera starts, and this page finishes
        // afterwards.
        StatusManager.getSharedInstance().setActiveSession(-1L)
        StatusManager.getSharedInstance().setImageIds(emptyList())
        IntentLauncher.startCameraVideo(activity)
        activity.finish()
    }

    /** Unboxes the action type and forwards to [handleAction]. */
    @JvmName("handleBoxedAction")
    fun handleAction(actionType: Long?, payload: Map<String, Any>?): Unit =
        handleAction(actionType!!, payload)

    /**
     * The params parameter shadows the class property, so inside this method params is the event
     * map.
     */
    override fun logEvent(key: String, params: MutableMap<String, Any>) {
        Log.debug(TAG, "logEvent key=$key params=$params")
        // Resolve log_in here from the account state.
        if (params.containsKey("log_in")) {
            // Mutates the caller's map in place, and only when log_in is already a key; the value
            // becomes yes when an account token exists, otherwise no.
            params["log_in"] = if (AccountManager.getAccountToken() != null) "yes" else "no"
        }
        AIHelper.AiResultBuilder.logEvent(key, params)
    }

    // ---- Video source helpers ----

    private fun hasVideo(): Boolean = params.hasVideo

    private fun getVideoContentUri(): Uri? {
        if (TextUtils.isEmpty(params.videoPath)) return null
        return try {
            UriUtils.toContentUri(Uri.parse("file://${params.videoPath}"))
        } catch (t: Throwable) {
            Log.errorWithThrowable(TAG, "videoContentUri failed", t)
            null
        }
    }

    /** Last path segment of the video content uri, or null. */
    private fun getVideoFileName(): String? =
        getVideoContentUri()?.lastPathSegment?.takeIf { it.isNotEmpty() }

    /**
     * Holds the first thumbnail path produced for this host; once it is set, later calls skip
     * decoding and reuse the file.
     */
    @Volatile
    private var cachedThumbnailPath: String? = null

    private fun getVideoThumbnailPath(): String? {
        cachedThumbnailPath?.let { return it }
        if (TextUtils.isEmpty(params.videoPath)) return null
        return try {
            @Suppress("DEPRECATION")
            val bitmap = ThumbnailUtils.createVideoThumbnail(params.videoPath, MediaStore.Video.Thumbnails.MINI_KIND)
                ?: return null
            // The file name is fixed inside the cache directory, so each new thumbnail overwrites
            // the previous one.
            val outFile = File(activity.cacheDir, "result_page_video_thumb.jpg")
            FileOutputStream(outFile).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            // Cached only after a successful write; a null bitmap or an exception is not cached,
            // so the next call tries again.
            outFile.absolutePath.also { cachedThumbnailPath = it }
        } catch (t: Throwable) {
            Log.errorWithThrowable(TAG, "videoThumbnailPath failed", t)
            null
        }
    }

    private fun openVideoEnhance() {
        // Build the lobby deeplink for video enhance, with the source video asset id when known.
        val scheme = ActionUrlHelper.APP_SCHEME
        val host = activity.getString(R.string.action)
        val path = activity.getString(R.string.a_video_enhance)
        val builder = Uri.Builder().scheme(scheme).authority(host).appendPath(path)
        // Added only when the last path segment is non-empty; otherwise the deeplink carries just
        // scheme, authority and path.
        getVideoFileName()?.let { builder.appendQueryParameter("sourceVideoAssetId", it) }
        val deeplink = builder.build().toString()
        IntentLauncher.startVideoEnhanceDefault(
            activity,
            AIHelper.EntrySource.resultpage,
            null,
            deeplink,
            YMKPageViewFeatureRoomEvent.LobbyTab.direct_launch
        )
    }

    private fun enhancePhoto() {
        // Selects the edit-flow launch or the standalone AI enhance launch below.
        val hasEditView = Globals.getInstance().getEditViewActivity<EditViewActivity>() != null
        // The buffer lookup and both launches share this try, so any failure is logged and nothing
        // is launched.
        try {
            var imageId = params.savedImageId
            if (PhotoQuality.isHighQualityImage(imageId)) {
                // Re-register the image buffer under the reserved id -13 and use that id instead.
                val wrapper: ImageBufferWrapper = ViewEngine.getInstance().getImageBuffer(imageId)
                ViewEngine.getInstance().putImageBuffer(-13L, wrapper)
                imageId = -13L
            }
            if (hasEditView) {
                IntentLauncher.startAiEnhancePhotoEdit(activity, imageId)
            } else {
                IntentLauncher.startAiEnhance(activity, AIHelper.EntrySource.resultpage, imageId)
            }
        } catch (t: Throwable) {
            Log.errorWithThrowable(TAG, "openPhotoEnhance failed", t)
        }
    }

    // ---- Camera routing ----

    /**
     * Resolves the camera page class from its name, falling back to [CameraActivity] when the name is
     * empty, cannot be loaded or does not name an Activity.
     */
    private fun resolveCameraPageClass(): Class<out Activity> {
        val className = params.cameraPageClassName
        // An empty name returns the default without any reflection.
        if (className.isEmpty()) return CameraActivity::class.java
        return try {
            val cls = Class.forName(className)
            // The isAssignableFrom check makes the cast hold; a loadable class that is not an
            // Activity logs a warning and falls back.
            if (Activity::class.java.isAssignableFrom(cls)) cls as Class<out Activity>
            else {
                Log.warn(TAG, "resolveCameraPageClass ignored non-Activity class=$className")
                CameraActivity::class.java
            }
        } catch (t: Throwable) {
            Log.errorWithThrowable(TAG, "resolveCameraPageClass failed for class=$className", t)
            CameraActivity::class.java
        }
    }

    // ---- IAP ----

    fun getUpgradeDiscountRatio(): Long {
        // Gates are checked in order: a purchase exists and beforeDuration is not 12, the upgrade
        // fields are usable, enough days have passed since subscribing, and the entry count is a
        // multiple of beforeShowTimes. Any failed gate or exception gives 0.
        return try {
            val upgradeInfo = IAPPrefHelper.getPremiumUpgradeInfo() ?: return 0L
            val subscribeTime = IAPPrefHelper.getSubscribeTime()
            val isIAPPurchased = IAPInfo.getInstance().hasPurchased()
            if (!isIAPPurchased || upgradeInfo.beforeDuration == 12) {
                0L
            } else if (upgradeInfo.afterPid.isNullOrEmpty() || upgradeInfo.discount <= 0 || upgradeInfo.beforeShowAfterDays <= 0 || upgradeInfo.beforeShowTimes <= 0 ||
                subscribeTime <= 0
            ) {
                // Rejecting beforeShowTimes <= 0 here also keeps the modulo below from dividing by
                // zero.
                0L
            } else if (TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - subscribeTime) < upgradeInfo.beforeShowAfterDays) {
                // Compares whole elapsed days; e.g. subscribing 10 days ago with
                // beforeShowAfterDays 14 gives 10 < 14, so no discount yet.
                0L
            } else if (IAPPrefHelper.getEnterResultPageTimes() % upgradeInfo.beforeShowTimes != 0L) {
                // With beforeShowTimes 3, a discount appears on counts 3, 6, 9 and is 0 on every
                // other count.
                0L
            } else {
                upgradeInfo.discount.toLong()
            }
        } catch (t: Throwable) {
            Log.errorWithThrowable(TAG, "promoteUpgradeDiscountRatio failed", t)
            0L
        }
    }

    /**
     * Uses the same purchase, beforeDuration and afterPid gates as getUpgradeDiscountRatio;
     * entries that fail them leave the counter untouched.
     */
    private fun recordResultPageEntry() {
        try {
            val upgradeInfo = IAPPrefHelper.getPremiumUpgradeInfo()
            val isIAPPurchased = IAPInfo.getInstance().hasPurchased()
            if (!isIAPPurchased || upgradeInfo == null || upgradeInfo.beforeDuration == 12) {
                return
            }
            if (upgradeInfo.afterPid.isNullOrEmpty()) {
                return
            }
            val enterResultPageTimes = IAPPrefHelper.getEnterResultPageTimes()
            // Read-then-write increment; exceptions are logged and swallowed, so getEnvParam still
            // returns.
            IAPPrefHelper.setEnterResultPageTimes(enterResultPageTimes + 1)
        } catch (t: Throwable) {
            Log.errorWithThrowable(TAG, "recordResultPageEntry failed", t)
        }
    }

    private fun scheduleDiscountPromotion() {
        // The ratio is recomputed inside the fetch callback, on whatever thread that runs, then
        // handed to the UI thread for the Pigeon call.
        PremiumUpgradeHelper.fetchUpgradeInfo {
            val ratio = getUpgradeDiscountRatio()
            activity.runOnUiThread { sendPromoteDiscount(ratio) }
        }
    }

    private fun sendPromoteDiscount(ratio: Long) {
        // Skipped when resultPageApi has not been set yet.
        resultPageApi?.updateUpgradeDiscount(ratio, NoOpResultCallback())
    }

    // ---- Actions ----

    /**
     * Numeric-keyed action dispatcher. Native currently performs no side effects: every actionType is
     * treated as a no-op.
     */
    override fun handleAction(actionType: Long, payload: Map<String, Any>?) {
        // Only logs; the payload is neither read nor validated.
        Log.debug(TAG, "handleAction actionType=$actionType payload=$payload (no-op)")
    }

    // ---- Image resolution ----

    private fun resolveImagePath(): String? {
        // A non-empty imageUriString wins over looking up savedImageId.
        if (!TextUtils.isEmpty(params.imageUriString)) {
            return params.imageUriString
        }
        return try {
            // Lookup failures are logged and become null, which getEnvParam turns into an empty
            // photoSavePath.
            SharePageDialog.getImagePath(params.savedImageId)
        } catch (t: Throwable) {
            Log.errorWithThrowable(TAG, "resolveImagePath failed for id=${params.savedImageId}", t)
            null
        }
    }

    /**
     * In video mode the first call may decode the video and write the cached thumbnail file.
     */
    override fun sourceImage(): String? =
        if (hasVideo()) getVideoThumbnailPath() else resolveImagePath()

    override fun sourceVideo(): String? =
        if (hasVideo()) params.videoPath else null

    private fun canShowDetail(): Boolean {
        // No look id means no detail, without touching the makeup state.
        if (TextUtils.isEmpty(params.lookId)) {
            return false
        }
        try {
            // Wraps the latest committed makeup state; any failure while building or checking it
            // falls through to false.
            val lastMakeupState = MakeupState(BeautifierCommitHelper.getLatestMakeupState())
            return DetailDialog.isMakeupActive(lastMakeupState)
        } catch (t: Throwable) {
            Log.errorWithThrowable(TAG, "canShowDetail failed", t)
        }
        return false
    }

    companion object {
        private const val TAG = "ResultPageHostApi"
    }
}
