package com.torletro.youcammakeup.widgetpool.dialogs

import android.app.Activity
import android.widget.TextView
import app.context.PfCommon
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FreeTrialPromotionDialogTest {

    @Test
    fun anEmptyMessageFallsBackToTheSubscribeTextAndSignUpRunsTheListener() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        PfCommon.setContext(activity.application)
        var signedUp = 0
        val dialog = FreeTrialPromotionDialog(activity).apply {
            setMessage("")
            setSignUpClickListener { signedUp++ }
        }
        dialog.show()

        assertEquals(activity.getString(R.string.free_trial_feature_subscribe_to_unlock),
            dialog.findView<TextView>(R.id.free_trial_promotion_message).text.toString())
        dialog.findView<TextView>(R.id.free_trial_promotion_sign_up).performClick()

        assertEquals(1, signedUp)
        assertFalse(dialog.isShowing)
    }
}
