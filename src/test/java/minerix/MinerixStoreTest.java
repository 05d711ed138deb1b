/*
 * Checks MinerixStore's event and connection queues. flushEvents returns stored events once,
 * connections come out first in, first out, and events left under EVENTS in the MINERIX_STORE
 * preferences are moved in, sorted by time. Each test builds a store over the test application
 * after setting the shared context, and tearDown closes its database helper.
 */
package minerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import app.context.PfCommon;

@RunWith(RobolectricTestRunner.class)
public class MinerixStoreTest {
    private MinerixStore store;

    @Before
    public void setUp() {
        PfCommon.setContext(RuntimeEnvironment.getApplication());
        store = new MinerixStore(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        store.getDatabaseHelper().dbHelper.close();
    }

    @Test
    public void flushReturnsTheStoredEventsOnce() {
        // The count of 2 and the segmentation map are read back from the flushed event below.
        store.addEvent("launch", Collections.singletonMap("from", "icon"), 2, 1.5, new TimeInfo());

        List<Event> events = store.flushEvents();

        assertEquals(1, events.size());
        assertEquals("launch", events.get(0).key);
        assertEquals("icon", events.get(0).segmentation.get("from"));
        assertEquals(2, events.get(0).count);
        // A second flush is empty, so flushing also removes the events it returns.
        assertTrue(store.flushEvents().isEmpty());
    }

    @Test
    public void connectionsLeaveInTheOrderTheyCame() {
        store.addConnection("a=1");
        store.addConnection("b=2");

        assertEquals("a=1", store.getFirstConnection());
        store.removeFirstConnection();
        assertEquals("b=2", store.getFirstConnection());
        assertEquals(1, store.getConnectionCount());
    }

    @Test
    public void eventsOfTheOldStoreAreMovedInTimeOrder() {
        // The late event's 200 is written before the early event's 100, so a correct result proves
        // the events were sorted rather than kept in stored order.
        String late = new Event("late", null, 1, 0, 200, "+0000").toJson().toString();
        String early = new Event("early", null, 1, 0, 100, "+0000").toJson().toString();
        RuntimeEnvironment.getApplication().getSharedPreferences("MINERIX_STORE", Context.MODE_PRIVATE)
                .edit().putString("EVENTS", late + "===not json===" + early).commit();

        List<Event> events = store.flushEvents();

        assertEquals(2, events.size());
        assertEquals("early", events.get(0).key);
        assertEquals("late", events.get(1).key);
    }
}
