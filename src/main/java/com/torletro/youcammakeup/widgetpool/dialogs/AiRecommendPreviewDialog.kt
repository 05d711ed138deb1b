/*
 * Shows a preview bitmap with OK and Cancel buttons, reports the chosen button to the registered
 * Listener, then dismisses. The buttons only respond after setPreviewImage has run, because that
 * is where their click handlers are attached. dismiss clears both the listener and the image.
 */
package com.torletro.youcammakeup.widgetpool.dialogs

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import app.dialog.BaseDialog
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R

class AiRecommendPreviewDialog(activity: Activity) : BaseDialog(activity, R.layout.ai_recommend_preview_dialog) {

    private var listener: Listener? = null

    fun setListener(callback: Listener) {
        listener = callback
    }

    interface Listener {
        fun onOk()
        fun onCancel()
    }

    override fun dismiss() {
        listener = null
        findViewById<ImageView>(R.id.previewOriginal).setImageBitmap(null)
        super.dismiss()
    }

    fun setPreviewImage(previewImage: Bitmap?) {
        findViewById<ImageView>(R.id.previewOriginal).setImageBitmap(previewImage)
        findViewById<View>(R.id.okButton).setOnClickListener { onOkClick(it) }
        findViewById<View>(R.id.cancelButton).setOnClickListener { onCancelClick(it) }
    }

    private fun onOkClick(it: View) {
        // The listener is called before dismiss because dismiss sets it to null.
        listener?.onOk()
        dismiss()
    }

    private fun onCancelClick(it: View) {
        listener?.onCancel()
        dismiss()
    }

}
