/*
 * Checks that AiRecommendPreviewDialog reports the OK button to its listener once and ignores a
 * cancel click that comes after it. A real activity built by Robolectric hosts the dialog, and the
 * listener collects each answer in order.
 */
package com.torletro.youcammakeup.widgetpool.dialogs

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AiRecommendPreviewDialogTest {

    @Test
    fun okAnswersOnceAndTheDismissedDialogIgnoresLaterClicks() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val answers = mutableListOf<String>()
        val dialog = AiRecommendPreviewDialog(activity)
        dialog.setListener(object : AiRecommendPreviewDialog.Listener {
            override fun onOk() { answers.add("ok") }
            override fun onCancel() { answers.add("cancel") }
        })
        dialog.show()
        // The preview image is set only after show.
        dialog.setPreviewImage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))

        dialog.findViewById<View>(R.id.okButton).performClick()
        // The OK click has already dismissed the dialog, so this later cancel click must add
        // nothing to the answers.
        dialog.findViewById<View>(R.id.cancelButton).performClick()

        assertEquals(listOf("ok"), answers)
    }
}
