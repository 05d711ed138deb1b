/*
 * Lets the user pick a library photo and opens it in the editor in photo repair mode. onCreate
 * reads the entry source from the launch intent into a companion field that every instance shares.
 * A zoom click then calls launchEditView, which registers the chosen image with the status
 * manager, forwards the entry source and deep link to the editor, and closes the picker.
 */
package com.torletro.youcammakeup.activity

import android.content.Intent
import android.os.Bundle
import android.view.ViewStub
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.setting.PhotoQuality
import com.torletro.youcammakeup.utility.AIHelper
import com.torletro.youcammakeup.utility.LooksFeatureFlags
import com.torletro.youcammakeup.utility.DownloadUseUtils
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.MakeupMode
import app.state.BeautifierCommitHelper

class AiPhotoRepairPickerActivity : LibraryPickerActivity() {

    companion object {
        /**
         * Use default entry source with launcher tile
         */
        @JvmField
        var entrySource: AIHelper.EntrySource = AIHelper.EntrySource.launcher_tile
    }

    private fun loadEntrySource() {
        // An enum extra is used as it is, and a string extra is converted with from. A missing
        // extra, an extra of another type or a null result keeps the value already in the
        // companion field, which may have been set by an earlier launch.
        entrySource = when (val from = intent.getSerializableExtra("ENTRY_SOURCE")) {
            is AIHelper.EntrySource -> from
            is String -> AIHelper.EntrySource.from(from)
            else -> null
        } ?: entrySource
    }

    override fun inflateLibraryStub() {
        findViewById<ViewStub>(R.id.fragment_library_view_stub)?.inflate()
    }

    override fun trackPageView() {
        super.trackPageView()
        Globals.getInstance().setCurrentPage("AiPhotoRepairPicker")
    }

    override fun launchEditView(zoomImageId: Long) {
        var imageId = zoomImageId

        // Register the image buffer under a fixed image id and edit that one
        if (PhotoQuality.isLargePhoto(imageId)) {
            val wrapper = ViewEngine.getInstance().getImageBuffer(imageId)
            ViewEngine.getInstance().putImageBuffer(-14L, wrapper)
            imageId = -14L
        }

        val deepLink = intent.getStringExtra("deeplink")
        BeautifierCommitHelper.statusManager.setImageId(imageId, null)
        val editIntent = Intent()
            .setClass(this, EditViewActivity::class.java)
            .putExtra("ENTRY_SOURCE", entrySource)
            .putExtra(
                "EXTRA_KEY_DOWNLOADED_TEMPLATE",
                DownloadUseUtils.UseTemplate.UseTemplateBuilder()
                    .setGuid(if (LooksFeatureFlags.isEnabled()) "" else "default_original_looks")
                    .setMakeupMode(MakeupMode.PHOTO_REPAIR)
                    .setBeautyMode(BeautyMode.PHOTO_REPAIR)
                    .build()
            )
            .putExtra("deeplink", deepLink)

        startActivity(editIntent)
        // Finishing removes the picker, so backing out of the editor does not return here.
        finish()
    }

    override fun onLoadingChanged(isLoading: Boolean) {
        mTopBar.setActionButtonVisible(isLoading)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The zoom image id is read when the click happens, not when the listener is set. The
        // listener is installed only if the fragment exists after super.onCreate.
        mLibraryFragment?.setZoomClickListener { launchEditView(mLibraryFragment!!.getZoomImageId()) }
        loadEntrySource()
    }
}
