/*
 * Checks EventHelper2's event logging through Robolectric's ShadowLog, where each sent event
 * appears as one item under the FirebaseAnalytics tag. sendTypedEvent keeps the count and name
 * params but leaves out the Long elapsed, and logEvent sends nothing while analyticsDisabled is
 * set.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EventHelper2Test {

    private static List<ShadowLog.LogItem> sent() {
        // Each sent event adds one log item under this tag, so the list size counts events.
        return ShadowLog.getLogsForTag("FirebaseAnalytics");
    }

    @Test
    public void typedEventKeepsOnlyBundleTypesAndIsDroppedWhileDisabled() {
        Map<String, Object> params = new HashMap<>();
        params.put("count", 3);
        params.put("name", "look");
        params.put("elapsed", 12L);
        EventHelper2.sendTypedEvent("save", params);
        assertEquals(1, sent().size());
        String logged = sent().get(0).msg;
        assertTrue(logged.startsWith("logEvent save"));
        assertTrue(logged.contains("count=3") && logged.contains("name=look"));
        assertFalse(logged.contains("elapsed"));

        // The static flag is put back in finally, so later tests in the same run do not find
        // analytics turned off.
        EventHelper2.analyticsDisabled = true;
        try {
            EventHelper2.logEvent("save", null);
        } finally {
            EventHelper2.analyticsDisabled = false;
        }
        // Still one item: the call made while disabled logged nothing.
        assertEquals(1, sent().size());
    }
}
