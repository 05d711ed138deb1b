package app.lanmelor

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CallThrottleTest {

    @Test
    fun dropsOnlyCallsInsideTheIntervalAfterTheLastOneLetThrough() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10))
        val throttle = CallThrottle(500)

        assertFalse(throttle.shouldSkip())
        ShadowSystemClock.advanceBy(Duration.ofMillis(499))
        assertTrue(throttle.shouldSkip())
        ShadowSystemClock.advanceBy(Duration.ofMillis(1))
        assertFalse(throttle.shouldSkip())
    }
}
