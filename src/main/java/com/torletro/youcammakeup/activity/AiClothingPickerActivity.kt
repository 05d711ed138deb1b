/*
 * Picks a library photo and opens the edit view in an AI clothing mode. Subclasses can override
 * beautyMode and makeupMode to reuse the same flow for another feature. onCreate wires the zoom
 * view so that a zoomed image also goes through launchEditView. That method moves large photos
 * into a fixed buffer slot, stores the id for the beautifier state, and starts EditViewActivity
 * with a template built from the two modes, the entry source and any deeplink, then finishes.
 */
package com.torletro.youcammakeup.activity

import android.content.Intent
import android.os.Bundle
import android.view.ViewStub
import app.state.BeautifierCommitHelper
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.setting.PhotoQuality
import com.torletro.youcammakeup.utility.AIHelper
import com.torletro.youcammakeup.utility.DownloadUseUtils
import com.torletro.youcammakeup.utility.LooksFeatureFlags
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.MakeupMode

open class AiClothingPickerActivity : LibraryPickerActivity() {
    companion object {
        /**
         * A companion field, so every instance and subclass shares it; each onCreate overwrites it
         * only if the intent has ENTRY_SOURCE.
         */
        @JvmField
        var entrySource: AIHelper.EntrySource = AIHelper.EntrySource.launcher_tile
    }

    private fun loadEntrySource() {
        entrySource =
            intent.getSerializableExtra("ENTRY_SOURCE") as AIHelper.EntrySource?
                ?: entrySource
    }

    /**
     * Read when the template is built, so an override changes the mode sent to EditViewActivity.
     */
    open val beautyMode: BeautyMode
        get() = BeautyMode.AI_CLOTHING

    open val makeupMode: MakeupMode
        get() = MakeupMode.AI_CLOTHING

    override fun inflateLibraryStub() {
        findViewById<ViewStub?>(R.id.fragment_library_view_stub)?.inflate()
    }

    override fun trackPageView() {
        super.trackPageView()
        Globals.getInstance().setCurrentPage("AiClothingPicker")
    }

    override fun launchEditView(imageId: Long) {
        var imageId = imageId
        // A large photo's buffer is stored again under id -14, and that id replaces the original
        // for the rest of the launch.
        if (PhotoQuality.isLargePhoto(imageId)) {
            val wrapper: ImageBufferWrapper = ViewEngine.getInstance().getImageBuffer(imageId)
            ViewEngine.getInstance().putImageBuffer(-14L, wrapper)
            imageId = -14L
        }
        val deeplink = intent.getStringExtra("deeplink")
        BeautifierCommitHelper.statusManager.setImageId(imageId, null)
        DownloadUseUtils.setCleanBackStack(false)

        val launcher = Intent()
            .setClass(this@AiClothingPickerActivity, EditViewActivity::class.java)
            .putExtra(
                "ENTRY_SOURCE",
                entrySource
            )
            .putExtra(
                "EXTRA_KEY_DOWNLOADED_TEMPLATE",
                DownloadUseUtils.UseTemplate.UseTemplateBuilder()
                    .setGuid(if (!LooksFeatureFlags.isEnabled()) "default_original_looks" else "")
                    .setMakeupMode(makeupMode)
                    .setBeautyMode(beautyMode)
                    .build()
            )
            .putExtra(
                "deeplink",
                deeplink
            )
        startActivity(launcher)
        finish()
    }

    override fun onLoadingChanged(show: Boolean) {
        // Unlike the aging picker, the action button follows the loading state.
        mTopBar.setActionButtonVisible(show)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // No listener is set if the library fragment is still null here; the zoomed id is read at
        // click time.
        mLibraryFragment?.setZoomClickListener {
            launchEditView(mLibraryFragment!!.getZoomImageId())
        }

        loadEntrySource()
    }

}
