/*
 * Checks the analytics events IapMonitor logs when a purchase or a product query ends, read from
 * Robolectric's captured log under the FirebaseAnalytics tag. Each test pairs a start call with
 * its end call on a new monitor and inspects the event name and the key=value parameters of the
 * first logged message.
 */
package com.torletro.youcammakeup.utility.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IapMonitorTest {

    private static List<ShadowLog.LogItem> sent() {
        return ShadowLog.getLogsForTag("FirebaseAnalytics");
    }

    @Test
    public void failedPurchaseIsReportedWithItsCategoryAndStoreCode() {
        IapMonitor monitor = new IapMonitor();
        monitor.start("monthly", IapMonitor.Category.IAP_SUBS);
        // A failed purchase with store code 7 gives result=fail and error_code=7, and the IAP_SUBS
        // category is written as subscription.
        monitor.endPurchase("monthly", false, 7);

        String logged = sent().get(0).msg;
        assertTrue(logged.startsWith("logEvent IAP_Purchase_Monitor"));
        assertTrue(logged.contains("category=subscription"));
        assertTrue(logged.contains("result=fail"));
        assertTrue(logged.contains("error_code=7"));
        assertTrue(logged.contains("product_id=monthly"));
    }

    @Test
    public void queryWithoutErrorReportsSuccessAndTheFoundCount() {
        IapMonitor monitor = new IapMonitor();
        monitor.startQuery(Arrays.asList("a", "b", "c"), IapMonitor.Category.IAP_CREDIT);
        // Three ids are asked for and two found, with a null error, so found_count is the size of
        // the found list, no error_code key is written and IAP_CREDIT is written as credit.
        monitor.endQuery(Arrays.asList("a", "b"), null);

        String logged = sent().get(0).msg;
        assertTrue(logged.startsWith("logEvent IAP_Query_Monitor"));
        assertTrue(logged.contains("found_count=2"));
        assertTrue(logged.contains("result=success"));
        assertTrue(logged.contains("category=credit"));
        assertFalse(logged.contains("error_code"));
        // The start and end calls of one query together produce a single event.
        assertEquals(1, sent().size());
    }
}
