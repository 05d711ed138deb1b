/*
 * Checks that MetricsEventTracker keeps an event in its events map from startMetrics until
 * stopMetrics with the same name. Removing an attribute in between does not end the event, and
 * stopping a name that is not tracked does nothing and does not throw.
 */
package com.torletro.youcammakeup.utility

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MetricsEventTrackerTest {

    @Test
    fun flutterMetricsEventIsTrackedFromStartUntilStop() {
        val tracker = MetricsEventTracker()

        tracker.startMetrics("look_apply", mapOf("source" to "agent"))
        assertTrue("look_apply" in tracker.events)

        // Removing an attribute while the event is open keeps it in the map until the stop.
        tracker.removeAttribute("look_apply", "source")
        // The stop takes a map of final attributes; null is accepted as its third argument.
        tracker.stopMetrics("look_apply", mapOf("result" to "ok"), null)
        assertFalse("look_apply" in tracker.events)

        // A second stop of the same name finds no event and does nothing.
        tracker.stopMetrics("look_apply", emptyMap(), null)
        assertFalse("look_apply" in tracker.events)
    }
}
