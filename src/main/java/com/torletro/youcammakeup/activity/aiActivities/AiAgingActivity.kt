package com.torletro.youcammakeup.activity.aiActivities

import android.content.Intent
import android.os.Build
import app.preferences.AppSettings
import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState
import com.torletro.youcammakeup.utility.AIHelper
import com.torletro.youcammakeup.utility.AITextToImageHelper
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.Log

/**
 * Aging-specific implementation of TextToImageActivity that defines the
 * engine base name and fragment tag for aging tool.
 */
class AiAgingActivity : TextToImageActivity() {
    /**
     * ENGINE_BASE_NAME and FRAGMENT_TAG are returned by the overrides below.
     */
    companion object {
        const val FRAGMENT_TAG: String = "AI_AGING_FRAGMENT"
        const val ENGINE_BASE_NAME: String = "aiAgingMain"

        // React to helper.openImageEditor in cases where we need to return to PhotoEdit.
        @JvmStatic
        fun applyFromHelper(activity: AiAgingActivity, imgPath: String, params: Map<String, Any?>?) {
            activity.applyAndBackToPhotoEdit(imgPath, params)
        }
    }

    // Helper callbacks wrapped for the aging feature.
    private val agingCallback: AITextToImageHelper.UiActions =
        AgingCallbackWrapper(super.helperCallback, this)

    override fun initPreferences() {
        AppSettings.markAiAgingTileNew()
    }

    override fun getEngineBaseName(): String = ENGINE_BASE_NAME

    override fun getFragmentTag(): String = FRAGMENT_TAG

    override val helperCallback: AITextToImageHelper.UiActions
        get() = agingCallback

    // When the helper decides to apply changes, return the selected image to the editor.
    private fun applyAndBackToPhotoEdit(imgPath: String, params: Map<String, Any?>?) {

        Log.info("AiAgingActivity", "applyAndBackToPhotoEdit, imgPath: $imgPath")
        val resultImgPath = AIHelper.AiResultBuilder.buildResultImagePath(
            "TYPE_AI_AGING",
            imgPath
        )

        val settings = AbstractMakeupState.AiAgingSetting(params)
        val intentKeyString: String = getString(R.string.BACK_TARGET_INTENT)

        // Read nullable Intent extras safely; intent or extras may be null in some flows.
        val backIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            (intent)?.getParcelableExtra(intentKeyString, Intent::class.java)
        } else {
            // The type-safe getParcelableExtra overload exists only on API 33 and later. Older
            // versions use the deprecated form.
            @Suppress("DEPRECATION")
            (intent)?.getParcelableExtra<Intent>(intentKeyString)
        }
        // Build target intent for PhotoEdit and propagate settings and result image path.
        val backTarget = intent?.getStringExtra("naviBackTarget")

        // SINGLE_TOP together with CLEAR_TOP brings an existing EditViewActivity forward and
        // delivers the result to it, rather than stacking a new copy.
        val intent = Intent()
            .setClass(this, EditViewActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .putExtra("RESULT_IMAGE_PATH", resultImgPath)
            .putExtra("AI_AGING_SETTING", settings)
        // The back intent and naviBackTarget are copied only when present, so the editor does not
        // receive a null or empty extra.
        backIntent?.let { intent.putExtra(intentKeyString, it) }
        if (!backTarget.isNullOrEmpty()) {
            intent.putExtra("naviBackTarget", backTarget)
        }

        startActivity(intent)
        // The activity finishes after starting the editor, so it is removed from the back stack.
        finish()
    }
}
