package com.torletro.youcammakeup.utility.flipper

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CountdownDigitTest {

    @Test
    fun newTextShowsOnAllFourHalvesOfTheFlipCard() {
        val digit = CountdownDigit(RuntimeEnvironment.getApplication(), null)
        digit.setNewText("7")

        with(digit.binding) {
            assertEquals(listOf("7", "7", "7", "7"), listOf(frontUpperText, frontLowerText, backUpperText, backLowerText).map { it.text.toString() })
        }
    }
}
