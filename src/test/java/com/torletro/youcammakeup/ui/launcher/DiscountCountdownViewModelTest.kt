/*
 * Checks that DiscountCountdownViewModel shows the time left before a discount ends as hours,
 * minutes and seconds, and keeps its default text once that time is gone.
 */
package com.torletro.youcammakeup.ui.launcher

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DiscountCountdownViewModelTest {

    @Test
    fun countdownShowsTheTimeLeftAsHoursMinutesSeconds() {
        val model = DiscountCountdownViewModel()
        // The second argument is 3,723,000 ms past the third, and 3,723 s is 1 h, 2 min and 3 s.
        model.startCountdown(0L, 1_000L + 3_723_000L, 1_000L)
        // Idling the main looper lets the update reach getCountdownText before the check.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("01:02:03", model.getCountdownText().value)
    }

    @Test
    fun anEndedDiscountStartsNoCountdown() {
        val model = DiscountCountdownViewModel()
        // The second and third arguments are equal, so no time is left to count.
        model.startCountdown(0L, 5_000L, 5_000L)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(DiscountCountdownViewModel.DEAFAULT_DEADLINE_TEXT, model.getCountdownText().value)
    }
}
