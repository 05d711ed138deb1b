/*
 * Checks the free trial promotion dialog in one pass. With an empty message it should show the
 * subscribe-to-unlock text, Sign up and Later should be visible 48 dp buttons with text, and
 * pressing Sign up should run the listener once and close the dialog. PfCommon gets the
 * application before the dialog is built.
 */
package com.torletro.youcammakeup.widgetpool.dialogs

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import app.context.PfCommon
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
class FreeTrialPromotionDialogTest {

    @Test
    fun anEmptyMessageFallsBackToTheSubscribeTextAndSignUpRunsTheListener() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        PfCommon.setContext(activity.application)
        // This counter is captured by the listener lambda. Kotlin lets the lambda change a local
        // var, so the assertion at the end can read how many times it ran.
        var signedUp = 0
        val dialog = FreeTrialPromotionDialog(activity).apply {
            setMessage("")
            setSignUpClickListener { signedUp++ }
        }
        dialog.show()
        // idle() runs every queued main-looper task, so the dialog is shown and laid out before
        // its views are read.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(activity.getString(R.string.free_trial_feature_subscribe_to_unlock),
            dialog.findView<TextView>(R.id.free_trial_promotion_message).text.toString())
        // Sign up and Later are 48 dp press targets with their words.
        for (id in intArrayOf(R.id.free_trial_promotion_sign_up, R.id.free_trial_promotion_later)) {
            val button = dialog.findView<TextView>(id)
            assertTrue(button.isShown && button.text.isNotEmpty() && button.height >= 48 * activity.resources.displayMetrics.density)
        }
        // A single click should raise the counter from 0 to 1 and dismiss the dialog.
        dialog.findView<TextView>(R.id.free_trial_promotion_sign_up).performClick()

        assertEquals(1, signedUp)
        assertFalse(dialog.isShowing)
    }
}
