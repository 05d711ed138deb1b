/*
 * Opens BipaConsentManager's consent dialog on a bare activity, ticks the check box and agrees. It
 * then checks that the agreement is kept and that a second show skips the dialog. Events records
 * each listener callback in order, so one assert can check the whole sequence.
 */
package app.lanmelor

import android.app.Activity
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R

@RunWith(RobolectricTestRunner::class)
class BipaConsentManagerTest {

    /** The agreement stays in the app's preference singleton, which the next test class shares. */
    @After
    fun forgetConsent() {
        // commit writes synchronously, so the key is gone before the next test starts.
        BipaPreferences.prefs.edit().remove("PREF_KEY_BIPA_AGREE").commit()
    }

    /**
     * Each callback adds its own name to the list; onLinkClicked ignores the title and url.
     */
    private class Events : ConsentDialogListener {
        val seen = ArrayList<String>()
        override fun onAccepted() { seen.add("accepted") }
        override fun onDeclined() { seen.add("declined") }
        override fun onSkipped() { seen.add("skipped") }
        override fun onShown() { seen.add("shown") }
        override fun onLinkClicked(title: String, url: String) { seen.add("link") }
    }

    @Test
    fun agreeingInTheDialogIsRememberedAndSkipsTheNextConsent() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val manager = BipaConsentManager()
        val events = Events()
        // A build not installed from Google Play counts as a restricted region.
        assertTrue(manager.shouldShowConsent())

        manager.show(activity, events)
        // The dialog that show opened is the latest one Robolectric has recorded.
        val dialog = ShadowDialog.getLatestDialog()
        val agree = dialog.findViewById<View>(R.id.agree_btn)
        // The agree button starts out unclickable, and the box is ticked before agree is clicked,
        // so the agree click is the one that records consent.
        assertFalse(agree.isClickable)
        dialog.findViewById<View>(R.id.agree_check_box).performClick()
        agree.performClick()

        assertTrue(manager.agreed)
        // Once the user has agreed, a second show reports only skipped, so the full list is shown,
        // accepted, skipped.
        manager.show(activity, events)
        assertEquals(listOf("shown", "accepted", "skipped"), events.seen)
    }
}
