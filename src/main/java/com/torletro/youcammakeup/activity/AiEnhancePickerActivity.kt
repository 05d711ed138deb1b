/*
 * Picks a library photo and starts AI enhance through IntentLauncher, then finishes. A large photo
 * is first copied into the view engine under the fixed id -13, and that id is passed on instead of
 * the picked one. No template, entry source or deeplink is forwarded.
 */
package com.torletro.youcammakeup.activity

import android.os.Bundle
import android.view.ViewStub
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.setting.PhotoQuality
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import app.multilayer.IntentLauncher

class AiEnhancePickerActivity : LibraryPickerActivity() {
    override fun inflateLibraryStub() {
        findViewById<ViewStub?>(R.id.fragment_library_view_stub)?.inflate()
    }

    override fun trackPageView() {
        super.trackPageView()
        Globals.getInstance().setCurrentPage("AiEnhancePicker")
    }

    override fun launchEditView(imageId: Long) {
        val isLargePhoto: Boolean = PhotoQuality.isLargePhoto(imageId)
        if(isLargePhoto) {
            val wrapper: ImageBufferWrapper = ViewEngine.getInstance().getImageBuffer(imageId)
            ViewEngine.getInstance().putImageBuffer(-13L, wrapper)
            launchEnhance(-13)
        }
        else launchEnhance(imageId)
        // Runs after both branches, so the picker closes once the enhance screen has been
        // requested.
        finish()
    }

    override fun onLoadingChanged(show: Boolean) {
        // Keeps the action button hidden whatever the loading state.
        mTopBar.setActionButtonVisible(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    fun launchEnhance(imageId: Long) {
        IntentLauncher.startAiEnhanceFromDeeplink(this, imageId)
    }
}
