package com.torletro.youcammakeup.widgetpool.dialogs

import android.app.Activity
import android.widget.TextView
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PromoteNoticeDialogTest {

    @Test
    fun theTryButtonHandsOnTheDeeplinkAndClosesTheNotice() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val opened = mutableListOf<String>()
        val dialog = PromoteNoticeDialog(activity).apply {
            setTopTitle("New")
            setTryButton("Try it", "ymk://action/feature") { opened.add(it) }
        }
        dialog.show()

        val tryIt = dialog.findViewById<TextView>(R.id.tryIt)
        assertEquals("Try it", tryIt.text.toString())
        assertEquals("New", dialog.findViewById<TextView>(R.id.topTitle).text.toString())
        tryIt.performClick()

        assertEquals(listOf("ymk://action/feature"), opened)
        assertFalse(dialog.isShowing)
    }
}
