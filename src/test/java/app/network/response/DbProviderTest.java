/*
 * Checks how DbProvider reads a status response into the server time and each cache section's
 * last-modified time. The first test fills every section and reads each value back. The second
 * leaves most sections out: absent sections then read as null, a time that can't be parsed reads
 * as zero, and parsing a null status list gives an empty list.
 */
package app.network.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import beauty.ChannelTimestamp;
import notification.NotificationStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbProviderTest {

    @Test
    public void statusGivesEachCacheItsLastModifiedTime() {
        // Times arrive both as strings, such as "12" for meta, and as numbers, such as 34 for
        // noticeStatus. Both are read as numbers.
        DbProvider status = new DbProvider("{\"status\":\"ok\",\"timestamp\":\"900\","
                + "\"meta\":{\"lastModified\":\"12\"},\"noticeStatus\":{\"lastModified\":34},"
                + "\"categoryStatus\":{\"lastModified\":\"56\",\"categoryList\":[],\"category\":[]},"
                + "\"skuStatus\":[{\"type\":\"brand\",\"lastModified\":\"78\"}],"
                + "\"channelTimestamps\":[{\"channelId\":\"3\",\"timestamp\":\"90\"}],"
                + "\"notificationStatus\":[{\"id\":\"7\",\"lastModified\":\"11\"}]}");

        assertEquals(12, status.getMeta().getLastModified());
        assertEquals(34, status.getNoticeStatus().getLastModified());
        assertEquals(56, status.getCategoryStatus().getLastModified());
        assertEquals("brand", status.getStatuses().get(0).getType());
        assertEquals(78, status.getStatuses().get(0).getLastModified());
        // Channel timestamps and notification statuses come back as collections, so they are
        // copied to lists to take the first entry. Their string ids become ints.
        ChannelTimestamp channel = new ArrayList<>(status.getChannelTimestamps()).get(0);
        assertEquals(3, channel.getChannelId());
        assertEquals(90, channel.getTimestamp());
        NotificationStatus notification = new ArrayList<>(status.getNotificationStatuses()).get(0);
        assertEquals(7, notification.getId());
        assertEquals(11, notification.getLastModified());
        // The top-level "timestamp" value, "900", is what getTime returns.
        assertEquals(900, status.getTime());
    }

    @Test
    public void missingPartsReadAsNullAndTimesAsZero() {
        // "x" can't be read as a number, so meta's time falls back to 0.
        DbProvider status = new DbProvider("{\"status\":\"ok\",\"meta\":{\"lastModified\":\"x\"}}");

        assertNull(status.getItemStatus());
        assertNull(status.getCategoryStatus());
        assertNull(status.getStatuses());
        assertNull(status.getChannelTimestamps());
        assertEquals(0, status.getMeta().getLastModified());
        // With no beauty-tip section, its time reads 0 rather than null.
        assertEquals(0, status.getBeautyTipLastModified());
        // parseStatuses on null gives an empty list, whereas getStatuses gives null when the
        // section is absent.
        List<?> none = DbProvider.parseStatuses(null);
        assertEquals(0, none.size());
    }
}
