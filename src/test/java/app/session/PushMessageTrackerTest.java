/*
 * Checks that PushMessageTracker.track queues one event in the EventTracker store carrying the
 * session's starting source, plus its id when the session began from a push. setUp resets the
 * tracker's static source and id and empties the store, so each test reads only its own events.
 */
package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.context.PfCommon;
import minerix.Event;
import minerix.EventTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTrackerTest {

    @Before
    public void setUp() {
        PfCommon.setContext(RuntimeEnvironment.getApplication());
        PushMessageTracker.initialSource = "direct_launch";
        PushMessageTracker.initialId = null;
        EventTracker.getStore().flushEvents();
    }

    @Test
    public void trackedEventIsQueuedWithTheSessionInfo() {
        PushMessageTracker.track("feature_requires_face");

        List<Event> events = EventTracker.getStore().flushEvents();
        assertEquals(1, events.size());
        assertEquals("feature_requires_face", events.get(0).key);
        // The event's count is 1.
        assertEquals(1, events.get(0).count);
        assertEquals("direct_launch", events.get(0).segmentation.get("initial_source"));
        // With no initial id, the key is left out rather than stored as null.
        assertFalse(events.get(0).segmentation.containsKey("initial_id"));
    }

    @Test
    public void sessionStartedFromPushCarriesItsId() {
        // onPushReceived switches the source to push_notification and records the id it was given.
        PushMessageTracker.onPushReceived("campaign-7");
        PushMessageTracker.track("launch");

        Event event = EventTracker.getStore().flushEvents().get(0);
        assertEquals("push_notification", event.segmentation.get("initial_source"));
        assertEquals("campaign-7", event.segmentation.get("initial_id"));
    }
}
