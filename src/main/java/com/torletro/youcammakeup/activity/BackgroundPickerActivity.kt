/*
 * A library picker for choosing a background: it inflates its own stub and tags the current page,
 * returns the chosen custom image id with result code 543, and finishes on back.
 */
package com.torletro.youcammakeup.activity

import android.content.Intent
import android.view.ViewStub
import com.torletro.youcammakeup.Globals
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R

class BackgroundPickerActivity : LibraryPickerActivity() {
  override fun inflateLibraryStub() {
    findViewById<ViewStub>(R.id.background_fragment_library_view_stub)?.inflate()
  }

  override fun onScreenShown() {
    super.onScreenShown()
    Globals.getInstance().setCurrentPage("BACKGROUND_PICKER")
  }

  override fun onCustomImageSelected(id: Long) {
    val intent = Intent()
    intent.putExtra("CUSTOM_IMAGE_ID", id)
    setResult(543, intent)
    finish()
  }

  /**
   * The show argument is ignored; this only disables the top bar's back control.
   */
  override fun setPanelVisible(show: Boolean) {
    topBar.setBackEnabled(false)
  }

  override fun handleBackPress() {
    finish()
  }
}
