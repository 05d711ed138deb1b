/*
 * Picks a photo from the library and hands it to the edit view in AI aging mode. The base picker
 * calls launchEditView with the chosen image id. That method moves large photos into a fixed
 * buffer slot, records the id for the beautifier state, and starts EditViewActivity with an aging
 * template, the entry source and any deeplink, then finishes. The entry source lives in the
 * companion, so all instances share it and it survives between launches.
 */
package com.torletro.youcammakeup.activity

import android.content.Intent
import android.os.Bundle
import android.view.ViewStub
import app.state.BeautifierCommitHelper
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.setting.PhotoQuality
import com.torletro.youcammakeup.utility.AIHelper
import com.torletro.youcammakeup.utility.DownloadUseUtils
import com.torletro.youcammakeup.utility.LooksFeatureFlags
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.MakeupMode

class AgingPickerActivity : LibraryPickerActivity() {
    companion object {
        /**
         * Shared across instances; it keeps the last loaded value until an intent supplies a new
         * one.
         */
        @JvmField
        var entrySource: AIHelper.EntrySource = AIHelper.EntrySource.launcher_tile
    }

    /**
     * Set on the first launchEditView call, so repeated picks before finish() start only one edit
     * screen.
     */
    @JvmField
    var finishing = false

    override fun inflateLibraryStub() {
        val stub = findViewById<ViewStub?>(R.id.aging_fragment_library_view_stub)
        stub?.inflate()
    }

    override fun setupTopBar() {
        mTopBar.setActionButtonVisible(false)
    }

    override fun launchEditView(imageId: Long) {
        Log.g("AgingPickerActivity","finish() id = $imageId")
        if (finishing) return
        finishing = true

        val isLargePhoto: Boolean = PhotoQuality.isLargePhoto(imageId)
        var imageId = imageId
        // A large photo is registered again in the view engine under the fixed id -14, and that id
        // is what the edit view receives.
        if (isLargePhoto) {
            val wrapper: ImageBufferWrapper = ViewEngine.getInstance().getImageBuffer(imageId)
            ViewEngine.getInstance().putImageBuffer(-14L, wrapper)
            imageId = -14L
        }
        val deeplink = intent.getStringExtra("deeplink")

        DownloadUseUtils.setCleanBackStack(false)
        BeautifierCommitHelper.statusManager.setImageId(imageId, null)

        val launcher = Intent()
            .setClass(this@AgingPickerActivity, EditViewActivity::class.java)
            .putExtra(
                "ENTRY_SOURCE",
                entrySource
            )
            .putExtra(
                "EXTRA_KEY_DOWNLOADED_TEMPLATE",
                DownloadUseUtils.UseTemplate.UseTemplateBuilder()
                    .setGuid(if (!LooksFeatureFlags.isEnabled()) "default_original_looks" else "")
                    .setMakeupMode(MakeupMode.AI_AGING)
                    .setBeautyMode(BeautyMode.AGING)
                    .build()
            )
            .putExtra(
                "deeplink",
                deeplink
            )
            .putExtra("switch_face", false)
        startActivity(launcher)
        finish()
    }

    /**
     * Ignores show and keeps the action button hidden.
     */
    override fun onLoadingChanged(show: Boolean) {
        mTopBar.setActionButtonVisible(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadEntrySource()
    }

    /**
     * Keeps the previous value when the intent carries no ENTRY_SOURCE extra.
     */
    fun loadEntrySource() {
        entrySource = getIntent().getSerializableExtra("ENTRY_SOURCE") as AIHelper.EntrySource?
            ?: entrySource
    }
}
