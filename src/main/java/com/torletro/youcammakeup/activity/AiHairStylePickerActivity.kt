/*
 * Chooses a photo for the AI hairstyle feature and sends it on, either from a deeplink or from the
 * library. onCreate first tries handleDeepLink, which reads an an_file_uri query parameter and
 * builds an edit-view intent for that file with the hairstyle template, deeplink extras and any
 * back target, then starts it and finishes. Without a usable deeplink, onCreate wires the zoom
 * view, loads the entry source and logs a choose-photo landing event. A library pick goes through
 * launchEditView, which opens the hairstyle screen directly on memory-restricted devices and
 * EditViewActivity otherwise. The camera button goes to the hairstyle camera.
 */
package com.torletro.youcammakeup.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import app.state.BeautifierCommitHelper
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.clflurry.YMKAIHairStyleLandingPageEvent
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.setting.PhotoQuality
import com.torletro.youcammakeup.utility.AIHairStyleHelper
import com.torletro.youcammakeup.utility.AIHelper
import com.torletro.youcammakeup.utility.DownloadUseUtils
import com.torletro.youcammakeup.utility.LooksFeatureFlags
import com.torletro.youcammakeup.utility.LowMemoryRestriction
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.MakeupMode
import app.multilayer.IntentLauncher

class AiHairStylePickerActivity : LibraryPickerActivity() {
    companion object {
        /**
         * Shared by all instances; handleDeepLink and launchHairStyle read whatever value it holds
         * at call time.
         */
        @JvmField
        var entrySource: AIHelper.EntrySource = AIHelper.EntrySource.launcher_tile
    }

    override fun inflateLibraryStub() {
        findViewById<ViewStub?>(R.id.fragment_library_view_stub)?.inflate()
    }

    private fun getLandingSource(): YMKAIHairStyleLandingPageEvent.Builder.Source {
        return AIHairStyleHelper.getFlurrySource()
    }

    /**
     * Accepts the extra either as the enum or as a String converted with fromString; any other
     * type, or a null conversion, keeps the current value.
     */
    private fun loadEntrySource() {
        val value = intent.getSerializableExtra("ENTRY_SOURCE")
        entrySource = when (value) {
            is AIHelper.EntrySource -> value
            is String -> AIHelper.EntrySource.fromString(value)
            else -> null
        } ?: entrySource
    }

    fun launchHairStyle(imageId: Long) {
        IntentLauncher.startAiHairStyleDefault(
            this,
            entrySource,
            imageId
        )
    }

    /**
     * Returns true only when it has started the edit view and finished this activity; onCreate
     * then skips the normal picker setup.
     */
    fun handleDeepLink(): Boolean {
        val deepLink = intent.getStringExtra("deeplink") ?: return false
        Log.g(
            "AiHairStylePicker",
            "handleImageFromDeepLink: deepLink=$deepLink"
        )

        // A deeplink that fails to parse, or whose an_file_uri is missing or blank, returns false
        // so the library picker is shown instead.
        val uri = runCatching { Uri.parse(deepLink) }.getOrNull() ?: return false
        val anFileUri = uri.getQueryParameter("an_file_uri")
        Log.g(
            "AiHairStylePicker",
            "handleImageFromDeepLink: anFileUri=$anFileUri"
        )

        if (anFileUri.isNullOrBlank()) return false

        DownloadUseUtils.setCleanBackStack(false)
        // Besides the hairstyle template and the raw deeplink string, the intent carries the
        // feature label under Type and sets ENTER_PERFECT_STYLE and FROM_DEEPLINK to true.
        val launcher = IntentLauncher.buildEditViewIntentForImage(this, anFileUri)
            .putExtra("ENTRY_SOURCE", entrySource)
            .putExtra(
                "EXTRA_KEY_DOWNLOADED_TEMPLATE",
                DownloadUseUtils.UseTemplate.UseTemplateBuilder()
                    .setGuid(if (!LooksFeatureFlags.isEnabled()) "default_original_looks" else "")
                    .setMakeupMode(MakeupMode.AI_HAIRSTYLE)
                    .setBeautyMode(BeautyMode.AI_HAIRSTYLE)
                    .build()
            )
            .putExtra(
                "deeplink",
                deepLink
            )
            .putExtra("Type", getString(R.string.a_gen_ai_hairstyle))
            .putExtra("ENTER_PERFECT_STYLE", true)
            .also { it.putExtra("FROM_DEEPLINK", true) }
        // Copies extra deeplink data from the URI; campaign_link and a non-blank naviBackTarget
        // are added only when present.
        IntentLauncher.putDeeplinkExtras(uri, launcher)
        IntentLauncher.putStringIfPresent(launcher, "campaign_link", uri.getQueryParameter("campaign_link"))
        uri.getQueryParameter("naviBackTarget")?.takeIf { it.isNotBlank() }?.let {
            launcher.putExtra("naviBackTarget", it)
        }
        val backTargetKey = getString(R.string.BACK_TARGET_INTENT)
        // A back-target Intent passed to this picker is forwarded, with BACK_TARGET_FINISH set to
        // false; the as? cast drops an extra of any other type.
        val backTarget = intent?.extras?.get(backTargetKey) as? Intent
        if (backTarget != null) {
            launcher.putExtra(backTargetKey, backTarget)
            launcher.putExtra(getString(R.string.BACK_TARGET_FINISH), false)
        }
        // Only the scheme and authority of the file URI are logged, through toSchemeAuthority.
        Log.g(
            "AiHairStylePicker",
            "[crashDebug][launchEdit] source=deeplink, entrySource=$entrySource, anFileUri=${toSchemeAuthority(Uri.parse(anFileUri))}, hasBackTarget=${backTarget != null}"
        )
        startActivity(launcher)
        finish()
        return true
    }

    override fun setupTopBar() {
        mTopBar.setCameraButtonClickListener(backClickListener)
    }

    override fun trackPageView() {
        super.trackPageView()
        Globals.getInstance().setCurrentPage("AiHairStylePicker")
    }

    /**
     * Large photos are moved to view-engine id -14 before either branch, so both the hairstyle
     * screen and the edit view receive the replacement id.
     */
    override fun launchEditView(imageId: Long) {
        var imageId = imageId
        val isLargePhoto: Boolean = PhotoQuality.isLargePhoto(imageId)
        if (isLargePhoto) {
            val wrapper: ImageBufferWrapper = ViewEngine.getInstance().getImageBuffer(imageId)
            ViewEngine.getInstance().putImageBuffer(-14L, wrapper)
            imageId = -14
        }
        val deeplink = intent.getStringExtra("deeplink")
        // 低記憶體裝置：直接進髮型頁；其他裝置照原流程進 EditView
        if (LowMemoryRestriction.isFlutterFeatureRestricted()) {
            Log.g(
                "AiHairStylePicker",
                "[crashDebug][launchEdit] goAiHairStyleActivity imageId=$imageId, entrySource=$entrySource"
            )
            launchHairStyle(imageId)
        } else {
            // Only this branch records the id in the beautifier state and clears the back-stack
            // flag; launchHairStyle passes the id directly.
            DownloadUseUtils.setCleanBackStack(false)
            BeautifierCommitHelper.statusManager.setImageId(imageId, null)
            val launcher = Intent()
                .setClass(this@AiHairStylePickerActivity, EditViewActivity::class.java)
                .putExtra(
                    "ENTRY_SOURCE",
                    entrySource
                )
                .putExtra(
                    "EXTRA_KEY_DOWNLOADED_TEMPLATE",
                    DownloadUseUtils.UseTemplate.UseTemplateBuilder()
                        .setGuid(if (!LooksFeatureFlags.isEnabled()) "default_original_looks" else "")
                        .setMakeupMode(MakeupMode.AI_HAIRSTYLE)
                        .setBeautyMode(BeautyMode.AI_HAIRSTYLE)
                        .build()
                )
                .putExtra(
                    "deeplink",
                    deeplink
                )
            Log.g(
                "AiHairStylePicker",
                "[crashDebug][launchEdit] imageId=$imageId, entrySource=$entrySource, isLargePhoto=$isLargePhoto, hasDeepLink=${!deeplink.isNullOrBlank()}"
            )
            startActivity(launcher)
        }
        // Closes the picker after either branch.
        finish()
    }

    override fun onLoadingChanged(show: Boolean) {
        mTopBar.setActionButtonVisible(show)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before loadEntrySource, so a deeplink launch sends the entry source the companion
        // already holds, not this intent's extra.
        if (handleDeepLink()) {
            Log.g(
                "AiHairStylePicker",
                "handleImageFromDeepLink: launched EditView from deeplink"
            )
            return
        }
        mLibraryFragment?.setZoomClickListener{ launchEditView(mLibraryFragment!!.getZoomImageId()) }
        loadEntrySource()
        // Sent only on the non-deeplink path.
        YMKAIHairStyleLandingPageEvent.builder()
            .setSource(getLandingSource())
            .setOperation(YMKAIHairStyleLandingPageEvent.Builder.Operation.choose_photo)
            .send()
    }

    fun toSchemeAuthority(uri: Uri?): String? {
        if (uri == null) return null
        val scheme = uri.scheme ?: return null
        val authority = uri.authority.orEmpty()
        return "$scheme://$authority"
    }

    /**
     * setupTopBar uses this for the camera button; it opens the hairstyle camera and does not
     * finish the picker.
     */
    @JvmField
    val backClickListener = View.OnClickListener {
        IntentLauncher.startAiHairStyleCamera(this)
    }
}
