/*
 * Checks how TraceWrapper.stop fills the "stop_reason" attribute: a null reason keeps one put
 * earlier, a trace without one gets "unknown", and a second stop leaves the attributes as they
 * were.
 */
package com.pf.common.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.context.PfCommon;

@RunWith(RobolectricTestRunner.class)
public class TraceWrapperTest {

    @Before
    public void setUp() {
        PfCommon.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void stopWithoutReasonKeepsTheOneSetEarlier() {
        TraceWrapper trace = new TraceWrapper("load_look");
        trace.putAttribute("stop_reason", "timeout");

        // A null reason must not overwrite "timeout".
        trace.stop(null);

        assertEquals("timeout", trace.getAttributes().get("stop_reason"));
    }

    @Test
    public void stopWithoutAnyReasonRecordsUnknownAndASecondStopChangesNothing() {
        TraceWrapper trace = new TraceWrapper("load_look");

        trace.stop(null);
        // This second stop has a real reason, yet the first stop's "unknown" is expected to
        // remain.
        trace.stop("normal");

        assertEquals("unknown", trace.getAttributes().get("stop_reason"));
    }
}
