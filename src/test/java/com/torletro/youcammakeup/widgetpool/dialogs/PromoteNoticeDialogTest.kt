/*
 * Checks the promote notice dialog. After setting a title and a try button with a label, a deep
 * link and a callback, it shows the dialog and checks that the title, Close and the try button are
 * visible with readable sizes. It also checks that the video view stays hidden because no media
 * was given. Pressing the try button should pass exactly the given link to the callback and close
 * the notice.
 */
package com.torletro.youcammakeup.widgetpool.dialogs

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PromoteNoticeDialogTest {

    @Test
    fun theTryButtonHandsOnTheDeeplinkAndClosesTheNotice() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // This list collects every link the callback receives, so the test can tell a single
        // delivery apart from none or a repeat.
        val opened = mutableListOf<String>()
        val dialog = PromoteNoticeDialog(activity).apply {
            setTopTitle("New")
            setTryButton("Try it", "ymk://action/feature") { opened.add(it) }
        }
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()

        val tryIt = dialog.findViewById<TextView>(R.id.tryIt)
        // The card shows its title, Close and the try button at a size they can be read and pressed at; with no
        // media the video stays hidden.
        val dp = activity.resources.displayMetrics.density
        for (id in intArrayOf(R.id.topTitle, R.id.close, R.id.tryIt)) {
            val view = dialog.findViewById<View>(id)
            assertTrue(view.isShown && view.width > 0 && view.height > 0)
        }
        // Both press targets must be at least 48 dp tall. At density 2 that means at least 96 px.
        assertTrue(tryIt.height >= 48 * dp && dialog.findViewById<View>(R.id.close).height >= 48 * dp)
        assertFalse(dialog.findViewById<View>(R.id.video).isShown)
        assertEquals("Try it", tryIt.text.toString())
        assertEquals("New", dialog.findViewById<TextView>(R.id.topTitle).text.toString())
        // The click should deliver the link once, leaving a one-element list, and dismiss the
        // dialog.
        tryIt.performClick()

        assertEquals(listOf("ymk://action/feature"), opened)
        assertFalse(dialog.isShowing)
    }
}
