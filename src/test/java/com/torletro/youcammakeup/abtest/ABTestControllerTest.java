/*
 * Checks ABTestController's fallbacks when no remote values are set. It also checks the analytics
 * events its ExportLargePhotoInService entries log, reading them back from Robolectric's captured
 * log under the tag "FirebaseAnalytics".
 */
package com.torletro.youcammakeup.abtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ABTestControllerTest {

    @Test
    public void unsetRemoteValuesGiveEmptyListsAndNoLowEndDevice() {
        // With nothing fetched, each list getter gives an empty list, the feature list gives an
        // empty string, and the device is not treated as low-end.
        assertTrue(ABTestController.getDownloadConnectionTimeouts().isEmpty());
        assertTrue(ABTestController.getLowEndDeviceList().isEmpty());
        assertTrue(ABTestController.getHuaweiDeviceList().isEmpty());
        assertEquals("", ABTestController.getNotSupportFeatureList());
        assertFalse(ABTestController.isLowEndDevice());
    }

    @Test
    public void successfulExportLogsASecondEvent() {
        ABTestController.ExportLargePhotoInService.IN_APP_SUCCESS.logEvent();
        ABTestController.ExportLargePhotoInService.IN_APP.logEvent();
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // The event name is taken as the second space-separated word of each captured message.
            events.add(item.msg.split(" ")[1]);
        }
        // IN_APP_SUCCESS logs two events, the plain export event and then its success event, while
        // IN_APP logs only the plain one. That gives three events in this order.
        assertEquals("[export_large_photo, export_large_photo_success, export_large_photo]", events.toString());
    }
}
