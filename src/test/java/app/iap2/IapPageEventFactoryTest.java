/*
 * Sets the static YMKIapPageEvent.source and checks which page types make
 * IapPageEventFactory.createEvent return a trace, and what event_source that trace carries.
 */
package app.iap2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pf.common.utility.TraceWrapper;
import com.torletro.youcammakeup.clflurry.YMKIapPageEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IapPageEventFactoryTest {

    @After
    public void resetPage() {
        // source is static, so resetting it after each test keeps its value from leaking into the
        // next test.
        YMKIapPageEvent.source = new YMKIapPageEvent.PageEventSource(YMKIapPageEvent.YMKIapType.None, "");
    }

    @Test
    public void onlySubscribeAndCreditPagesGetATraceWithTheirSource() {
        YMKIapPageEvent.source = new YMKIapPageEvent.PageEventSource(YMKIapPageEvent.YMKIapType.CreditSale, "launcher");
        TraceWrapper credit = IapPageEventFactory.createEvent();
        assertEquals("launcher", credit.getAttributes().get("event_source"));

        YMKIapPageEvent.source = new YMKIapPageEvent.PageEventSource(YMKIapPageEvent.YMKIapType.Subscribe, "");
        // Subscribe pages also get a trace; with this source, the trace reports "others".
        assertEquals("others", IapPageEventFactory.createEvent().getAttributes().get("event_source"));

        YMKIapPageEvent.source = new YMKIapPageEvent.PageEventSource(YMKIapPageEvent.YMKIapType.None, "launcher");
        // Type None gives no trace, even when a source is set.
        assertNull(IapPageEventFactory.createEvent());
    }
}
