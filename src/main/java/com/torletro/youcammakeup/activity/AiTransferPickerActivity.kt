package com.torletro.youcammakeup.activity

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.view.ViewStub
import com.torletro.youcammakeup.activity.aiActivities.AiTransferActivity
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.setting.PhotoQuality
import com.torletro.youcammakeup.utility.AIHelper
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R

/**
 * The photo picker of the AI transfer: the chosen photo goes to AiTransferActivity as "SOURCE_IMAGE_ID", with the
 * entry source (the launcher tile when the intent names none) and the deep link; a re-pick ("re_pick") returns it.
 */
class AiTransferPickerActivity : LibraryPickerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mLibraryFragment?.setZoomClickListener { launchEditView(mLibraryFragment!!.getZoomImageId()) }
    }

    override fun inflateLibraryStub() {
        findViewById<ViewStub?>(R.id.fragment_library_view_stub)?.inflate()
    }

    override fun launchEditView(imageId: Long) {
        // A re-pick from the open transfer room returns the photo in slot -5, where the room reopens on it.
        if (intent.getBooleanExtra("re_pick", false)) {
            ViewEngine.getInstance().putImageBuffer(-5L, ViewEngine.getInstance().getImageBuffer(imageId))
            setResult(RESULT_OK)
            finish()
            return
        }
        var sourceId = imageId
        // A large photo's buffer is put under id -14, as the other AI pickers do.
        if (PhotoQuality.isLargePhoto(imageId)) {
            val wrapper: ImageBufferWrapper = ViewEngine.getInstance().getImageBuffer(imageId)
            ViewEngine.getInstance().putImageBuffer(-14L, wrapper)
            sourceId = -14L
        }
        val entrySource = intent.getSerializableExtra("ENTRY_SOURCE") as AIHelper.EntrySource?
            ?: AIHelper.EntrySource.launcher_tile
        startActivity(
            Intent(this, AiTransferActivity::class.java)
                .putExtra("SOURCE_IMAGE_ID", sourceId)
                .putExtra("ENTRY_SOURCE", entrySource)
                .putExtra("deeplink", intent.getStringExtra("deeplink"))
        )
        finish()
    }

    override fun onLoadingChanged(show: Boolean) {
        mTopBar.setActionButtonVisible(false)
    }
}
