/*
 * Checks that NoticesResponse adds a page of notices after those already loaded and drops notices
 * it can't parse. An error response is marked by a total count of -1.
 */
package app.network.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import notice.NoticeMetadata;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoticesResponseTest {

    @Test
    public void nextPageKeepsLoadedNoticesFirstAndDropsUnparsableOnes() {
        NoticeMetadata loaded = new NoticeMetadata(1, "Looks", "", "", "", 0);
        NoticesResponse response = new NoticesResponse(
                "{\"status\":\"ok\",\"totalCount\":3,\"notices\":[{\"id\":2,\"feature\":\"Hair\"},{\"feature\":\"no id\"}]}",
                Collections.singletonList(loaded));

        List<NoticeMetadata> notices = new ArrayList<>(response.getNotices());
        // The loaded notice and the Hair notice make two. The entry with no id is left out rather
        // than kept as null.
        assertEquals(2, notices.size());
        assertEquals(1, notices.get(0).getId());
        assertEquals("Hair", notices.get(1).getFeature());
        // On an ok response, the server's totalCount is kept.
        assertEquals(3, response.getTotalCount());
    }

    @Test
    public void errorStatusMarksTotalCountMinusOne() {
        NoticesResponse response = new NoticesResponse("{\"status\":\"error\",\"totalCount\":4,\"notices\":[]}");

        assertNull(response.getNotices());
        // An error gives no notice list and a total of -1, whatever totalCount the body holds.
        assertEquals(-1, response.getTotalCount());
    }
}
