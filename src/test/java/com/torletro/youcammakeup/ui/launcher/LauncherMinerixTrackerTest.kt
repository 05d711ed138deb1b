/*
 * Checks that LauncherMinerixTracker sends an event through MinerixUseCase only once, until the
 * status that statusFor gives for that event is reset. The EventLogger stub records every name and
 * parameter map it receives. Dispatchers.Unconfined starts the logging in the calling thread, so
 * each send is recorded before the next assertion.
 */
package com.torletro.youcammakeup.ui.launcher

import app.analytics.EventLogger
import com.torletro.youcammakeup.domain.minerix.MinerixUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LauncherMinerixTrackerTest {

    /**
     * One entry per event the logger received, in the order they arrived.
     */
    private val logged = mutableListOf<Pair<String, Map<String, String>>>()

    private val tracker = LauncherMinerixTracker(MinerixUseCase(object : EventLogger {
        override suspend fun logEvent(eventName: String, parameters: HashMap<String, String>) {
            logged.add(eventName to parameters)
        }
    }, Dispatchers.Unconfined))

    @Test
    fun anEventIsSentOnceUntilItsStatusIsReset() = runBlocking {
        val event = LauncherMinerixEvent.LAUNCHER_LOOK_SEE_ALL_CLICK
        tracker.trackEvent(event, hashMapOf("operation" to "see_all"))
        // Any work the first send posted to the main looper finishes before the repeat is tried.
        ShadowLooper.idleMainLooper()
        tracker.trackEvent(event, hashMapOf("operation" to "see_all"))
        // A single entry under "YMK_Launcher_Look" shows the repeated trackEvent was dropped.
        assertEquals(listOf("YMK_Launcher_Look" to mapOf("operation" to "see_all")), logged)

        tracker.resetStatus(tracker.statusFor(event))
        tracker.trackEvent(event, hashMapOf("operation" to "see_all"))
        // After the reset the same event goes out again, giving two entries.
        assertEquals(2, logged.size)
    }
}
