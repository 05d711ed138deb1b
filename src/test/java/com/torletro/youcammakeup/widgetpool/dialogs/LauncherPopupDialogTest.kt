package com.torletro.youcammakeup.widgetpool.dialogs

import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LauncherPopupDialogTest {

    class Survey : LauncherPopupDialog() {
        var confirmed = 0
        var surveyed = 0
        override fun onConfirmAction() { confirmed++ }
        override fun onSurveyAction() { surveyed++ }
    }

    @Test
    fun theSurveyKeepsTheDialogOpenAndASkipConfirmsBeforeClosing() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = Survey()
        dialog.show(activity.supportFragmentManager, "popup")
        ShadowLooper.idleMainLooper()

        dialog.requireBinding.actionButton.performClick()
        assertEquals(1, dialog.surveyed)
        assertTrue(dialog.isAdded)

        dialog.requireBinding.rootLayout.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(1, dialog.confirmed)
        assertFalse(dialog.isAdded)
    }
}
