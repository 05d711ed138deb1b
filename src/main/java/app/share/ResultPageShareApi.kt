/*
 * Bridges the result page's share row to native sharing. The Dart side asks isAppInstalled and
 * calls share with a platform key. share logs an analytics operation, resolves the result media
 * URI from params (a video content URI or an image file URI), picks a video or image
 * ShareActionProvider, and routes the key to one launch path. Each path either hands the media to
 * the target app or, when the target is missing, opens a store listing. Intents and store pages
 * launch from the activity, while package checks use the application context.
 */
package app.share

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.torletro.beautycircle.utility.AccountManager
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.clflurry.CrossPromote
import com.torletro.youcammakeup.clflurry.CrossType
import com.torletro.youcammakeup.flutter.PigeonShare.ShareApi
import com.torletro.youcammakeup.kernelctrl.ShareActionProvider
import com.torletro.youcammakeup.utility.AIHelper
import com.torletro.youcammakeup.utility.AbTestManager
import com.torletro.youcammakeup.utility.AppStoreLauncher
import com.torletro.youcammakeup.utility.brandcampaign.ShareUtils
import com.torletro.youcammakeup.widgetpool.dialogs.SharePageDialog
import com.pf.common.android.PackageUtils
import com.pf.common.utility.Log
import com.pf.common.utility.UriUtils

/**
 * Native half of the Result Page share row. Shares the result media through the
 * [SharePageDialog] + [ShareActionProvider] machinery (apps/TikTok/LINE/Instagram/… + the
 * system chooser).
 *
 * Resolves the result media from [ResultPageParams] itself; the Dart side calls
 * [share(platform)] on tap. Every share-row tap logs a `share_*` operation (or
 * `<app>_use` / `<app>_install` for the editor apps) before the install check.
 */
class PigeonSharePlugin(
    private val activity: Activity,
    private val params: ResultPageParams
) : ShareApi {

    companion object {
        private const val TAG = "ResultPageShareApi"
    }

    /**
     * Keys without a package mapping, such as "ibon" and "more", report false here.
     */
    override fun isAppInstalled(target: String): Boolean = isTargetInstalled(target)

    override fun share(platform: String) {
        // Logging runs first, so a tap is recorded even when the media is missing and the share
        // aborts below.
        logShareEvent(platform)

        val uri = resultUri()
        Log.debug(TAG, "share(platform=$platform, isVideo=$isVideo) uri=$uri")
        if (uri == null) {
            Log.warn(TAG, "share($platform) aborted: no result media")
            return
        }

        // The provider chosen by isVideo also fixes the MIME type used by shareToEditor.
        val provider: ShareActionProvider = if (isVideo) {
            ShareActionProvider.VideoShareProvider(activity)
        } else {
            ShareActionProvider.ImageShareProvider(activity)
        }

        // Any Throwable from routing or launching is logged and swallowed, so a failed launch
        // never propagates out of share.
        try {
            // Messaging keys go through shareWithFallback with a store package. "ibon" passes an
            // empty package, so when its action is unavailable it only logs. Editor keys check
            // installation and fall back to cross-promote, and "more" opens the system chooser.
            when (platform) {
                "instagram" -> {
                    val action = ShareActionProvider.ShareActionType.INSTAGRAM
                    // When the action is available, the target component is resolved and launched
                    // with the media; otherwise the store listing for that package opens.
                    if (action.isAvailable(provider)) {
                        val componentName = SharePageDialog.ShareLauncher.resolveComponentName(provider, action)
                        SharePageDialog.ShareLauncher.share(activity, provider, componentName, uri)
                    } else {
                        ShareUtils.openStoreListing(activity, "com.instagram.android")
                    }
                }
                "tiktok" ->
                    shareWithFallback(provider, ShareActionProvider.ShareActionType.TIKTOK, uri, "com.ss.android.ugc.trill")
                "ycv" -> shareYcvImageToVideo(uri)
                "yce" -> shareToEditor(PackageUtils.getYcePackageName(), provider, uri)
                "yca" -> shareToEditor(PackageUtils.getAiBeautyArtPackage(), provider, uri)
                "ycp" -> shareToPackage(
                    ShareActionProvider.ShareActionType.YOU_CAM_PERFECT_EDIT,
                    PackageUtils.getYcpPackageName(),
                    provider,
                    uri
                )
                "line" ->
                    shareWithFallback(provider, ShareActionProvider.ShareActionType.LINE, uri, "jp.naver.line.android")
                "message" ->
                    shareWithFallback(provider, ShareActionProvider.ShareActionType.MESSAGES, uri, "com.android.mms")
                "whatsapp" ->
                    shareWithFallback(provider, ShareActionProvider.ShareActionType.WHATS_APP, uri, "com.whatsapp")
                "ibon" ->
                    shareWithFallback(provider, ShareActionProvider.ShareActionType.I_BON, uri, "")
                "more" -> shareGeneric(uri)
                else -> Log.warn(TAG, "Unknown share target: $platform")
            }
        } catch (e: Throwable) {
            Log.errorWithThrowable(TAG, "share($platform) failed", e)
        }
    }

    /**
     * Read from params on every access, so media choice, provider, chooser type and the logged
     * mode all follow params.hasVideo at call time.
     */
    private val isVideo: Boolean
        get() = params.hasVideo

    // ----- Result media URIs ---------------------------------------------------

    /** Path of the result image: the given image path, else the saved image's path. */
    private fun resolveImagePath(): String? {
        // A non-empty imageUriString wins. Otherwise the saved image is looked up by savedImageId,
        // and any exception there yields null.
        var path: String? = if (!TextUtils.isEmpty(params.imageUriString)) {
            params.imageUriString
        } else {
            try {
                SharePageDialog.getSavedImagePath(params.savedImageId)
            } catch (t: Throwable) {
                Log.errorWithThrowable(TAG, "resolveImagePath failed", t)
                null
            }
        }
        // An empty result becomes null, so callers only need a null check.
        if (path.isNullOrEmpty()) {
            path = null
        }
        return path
    }

    private fun imageFileUri(): Uri? {
        val path = resolveImagePath() ?: return null
        // file:// URI for the local image file.
        return Uri.parse("file://$path")
    }

    private fun videoContentUri(): Uri? {
        // A null or empty videoPath means no video. Otherwise the path becomes a file URI
        // converted to a content URI, and a conversion failure gives null.
        if (TextUtils.isEmpty(params.videoPath)) {
            return null
        }
        return try {
            UriUtils.toContentUri(Uri.parse("file://${params.videoPath}"))
        } catch (t: Throwable) {
            Log.errorWithThrowable(TAG, "videoContentUri failed", t)
            null
        }
    }

    /** Result video content URI, or the result image's file URI. */
    private fun resultUri(): Uri? = if (isVideo) videoContentUri() else imageFileUri()

    // ----- Share targets -------------------------------------------------------

    private fun isTargetInstalled(target: String): Boolean {
        // Editor keys look up their package through PackageUtils at call time, and unlisted keys
        // return false directly.
        val pkg = when (target) {
            "tiktok" -> "com.ss.android.ugc.trill"
            "line" -> "jp.naver.line.android"
            "instagram" -> "com.instagram.android"
            "message" -> "com.android.mms"
            "whatsapp" -> "com.whatsapp"
            "yca" -> PackageUtils.getAiBeautyArtPackage()
            "yce" -> PackageUtils.getYcePackageName()
            "ycp" -> PackageUtils.getYcpPackageName()
            "ycv" -> PackageUtils.getVideoEditorPackageName()
            else -> return false
        }
        // An empty package string counts as not installed without querying the package manager.
        return pkg.isNotEmpty() && PackageUtils.isPackageEnabled(Globals.getAppContext(), pkg)
    }

    /**
     * Prefers the provider's own share action. If that is unavailable it opens the store listing
     * for fallbackPackage, and with an empty fallbackPackage it only logs a warning.
     */
    private fun shareWithFallback(
        provider: ShareActionProvider,
        action: ShareActionProvider.ShareActionType,
        uri: Uri,
        fallbackPackage: String
    ) {
        when {
            action.isAvailable(provider) -> action.prepareAndShare(provider, listOf(uri))
            fallbackPackage.isNotEmpty() -> ShareUtils.openStoreListing(activity, fallbackPackage)
            else -> Log.warn(TAG, "share($action) unavailable and no store package to fall back to")
        }
    }

    /**
     * Used for "ycp": an enabled package gets the media through the action, otherwise the
     * cross-promote store page opens.
     */
    private fun shareToPackage(
        action: ShareActionProvider.ShareActionType,
        packageName: String,
        provider: ShareActionProvider,
        uri: Uri
    ) {
        val context = Globals.getAppContext()
        if (PackageUtils.isPackageEnabled(context, packageName)) {
            action.prepareAndShare(provider, listOf(uri))
            return
        }
        openCrossPromote(packageName)
    }

    /** Opens the app store listing for [packageName] with the YMK cross-promote UTM values.
     *  Shared by the generic "not installed" fallbacks and the YCV path. */
    private fun openCrossPromote(packageName: String) {
        AppStoreLauncher.launch(
            activity,
            packageName,
            CrossPromote.UtmSource.YMK.value(),
            CrossPromote.UtmCampaign.YMK_CARD.value()
        )
    }

    /**
     * Handles "ycv" through the video editor's image-to-video deep link rather than a send intent;
     * a disabled or missing app goes straight to the cross-promote listing.
     */
    private fun shareYcvImageToVideo(imageUri: Uri) {
        val ycvPkg = PackageUtils.getVideoEditorPackageName()
        if (!PackageUtils.isPackageEnabled(Globals.getAppContext(), ycvPkg)) {
            openCrossPromote(ycvPkg)
            return
        }
        try {
            // Open YCV's image-to-video deep link; on failure fall back to launching the app.
            val fileUri = UriUtils.toContentUri(imageUri)
            // The content URI travels in the assetUrl query parameter, encoded by
            // appendQueryParameter, and setPackage keeps the intent from resolving to any other
            // app.
            val deepLink = Uri.parse("ycvb://action/imageToVideo").buildUpon()
                .appendQueryParameter("CrossType", CrossPromote.UtmSource.YMK_CROSS_PROMOTE.value())
                .appendQueryParameter("assetUrl", fileUri.toString())
                .build()
            val intent = Intent(Intent.ACTION_VIEW, deepLink).setPackage(ycvPkg)
            activity.startActivity(intent)
        } catch (t: Throwable) {
            Log.errorWithThrowable(TAG, "openYcvImageToVideo failed", t)
            // If the deep link throws, for example when no activity handles it, the plain launcher
            // intent is tried, and with none the store listing opens.
            val launchIntent = Globals.getAppContext().packageManager.getLaunchIntentForPackage(ycvPkg)
            if (launchIntent != null) {
                activity.startActivity(launchIntent)
            } else {
                openCrossPromote(ycvPkg)
            }
        }
    }

    /**
     * Looks first for an activity in the package that handles the custom EDIT action, then for one
     * handling ACTION_SEND with the provider's MIME type. The first match receives the media
     * through a tracked component share tagged with the result-page cross type.
     */
    private fun shareToEditor(packageName: String, provider: ShareActionProvider, uri: Uri) {
        val pm = Globals.getAppContext().packageManager
        val resolveInfo = PackageUtils.resolveActivity(
            pm, packageName, "com.torletro.action.EDIT", Intent.CATEGORY_DEFAULT
        )
            ?: PackageUtils.resolveActivityWithType(
                pm, packageName, Intent.ACTION_SEND, Intent.CATEGORY_DEFAULT, provider.mimeType
            )
        // A null here covers both an absent app and one without either handler, and both go to the
        // store page.
        if (resolveInfo == null) {
            openCrossPromote(packageName)
            return
        }
        provider.shareWithComponentTracked(
            resolveInfo.packageName,
            resolveInfo.name,
            provider.mimeType,
            listOf(uri),
            CrossType.YMK_RESULT_PAGE
        )
    }

    private fun shareGeneric(uri: Uri) {
        // Video URIs are already content URIs from videoContentUri, while image file URIs are
        // converted with toShareUri before leaving the app.
        val finalUri = if (isVideo) uri else UriUtils.toShareUri(uri)
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = if (isVideo) "video/*" else "image/*"
        intent.putExtra(Intent.EXTRA_STREAM, finalUri)
        // Lets the receiving app read the streamed URI, which it could not otherwise open.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // A null title leaves the chooser with its default heading.
        activity.startActivity(Intent.createChooser(intent, null))
    }

    // ----- Share events --------------------------------------------------------

    private fun logShareEvent(platform: String) {
        // Fixed keys map to share_*_icon operations, editor keys depend on install state, and
        // "more" logs plain "share". Unknown keys return before any event is sent.
        val event = when (platform) {
            "instagram" -> "share_ig_icon"
            "tiktok" -> "share_tiktok_icon"
            "line" -> "share_line_icon"
            "message" -> "share_message_icon"
            "whatsapp" -> "share_whatsapp_icon"
            "ibon" -> "share_ibon_icon"
            "ycv" -> resolveIconKey("ycv", PackageUtils.getVideoEditorPackageName())
            "yca" -> resolveIconKey("yca", PackageUtils.getAiBeautyArtPackage())
            "yce" -> resolveIconKey("yce", PackageUtils.getYcePackageName())
            "ycp" -> resolveIconKey("ycp", PackageUtils.getYcpPackageName())
            "more" -> "share"
            else -> return
        }
        // Each event carries the entry source, photo or video mode, the cached A/B group (empty
        // when none) and whether an account is signed in.
        AIHelper.AiResultBuilder.logEvent(
            "YMK_Result_Page",
            mapOf(
                "operation" to event,
                "ver" to "38",
                "source" to params.entrySource,
                "mode" to if (isVideo) "video" else "photo",
                "group" to (AbTestManager.getCachedResultPageGroup() ?: ""),
                "log_in" to if (AccountManager.getAccount() == null) "no" else "yes"
            )
        )
    }

    /** Operation name for an editor app: `<platform>_use` when installed, else `<platform>_install`. */
    private fun resolveIconKey(platform: String, packageName: String): String {
        // For example, "yca" with its package enabled gives "yca_use", otherwise "yca_install".
        // The check runs before share launches anything, so it reflects install state at tap time.
        return if (PackageUtils.isPackageEnabled(Globals.getAppContext(), packageName)) {
            "${platform}_use"
        } else {
            "${platform}_install"
        }
    }
}
