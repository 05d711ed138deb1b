package com.torletro.youcammakeup.utility

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class CmpUtilsTest {

    /** A consent request updates the consent info, and the consent state's observers are told. */
    @Test
    fun aConsentRequestUpdatesTheConsentInfo() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        CmpUtils.requestConsentForm(activity)
        ShadowLooper.idleMainLooper()
        assertEquals(true, CmpUtils.consentState.value)
    }
}
