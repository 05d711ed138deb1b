/*
 * Checks that MakeupItemsResponse adds a new page of items after those already loaded, and how it
 * treats bad items and error responses. The first page is parsed by JsonResponse and passed in, so
 * the second response's list starts with that page.
 */
package app.network.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.JsonResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MakeupItemsResponseTest {

    @Test
    public void nextPageIsAppendedToTheItemsAlreadyLoaded() {
        List<MakeupItemMetadata> firstPage = new JsonResponse(
                "{\"status\":\"ok\",\"totalCount\":2,\"itemList\":[{\"mkId\":1,\"guid\":\"look-1\"}]}").getItems();

        // look-3 differs from look-2 only by a publishDate that isn't a date, and it comes out
        // null.
        MakeupItemsResponse second = new MakeupItemsResponse(
                "{\"status\":\"ok\",\"itemList\":[{\"mkId\":2,\"guid\":\"look-2\"},"
                        + "{\"mkId\":3,\"guid\":\"look-3\",\"publishDate\":\"not a date\"}]}", firstPage);

        // One loaded item plus two new ones makes three, in that order.
        assertEquals(3, second.getItems().size());
        assertEquals("look-1", second.getItems().get(0).getGuid());
        // An item that gives no status is a usable one, the status the metadata caches store.
        assertEquals(0, second.getItems().get(0).getStatus());
        assertEquals("look-2", second.getItems().get(1).getGuid());
        // An item that can't be parsed keeps its place as null.
        assertNull(second.getItems().get(2));
        // The second page gives no totalCount, so it reads 0. The first page's 2 is not carried
        // over.
        assertEquals(0, second.getTotalCount());
    }

    @Test
    public void errorStatusGivesNoItems() {
        MakeupItemsResponse response = new MakeupItemsResponse(
                "{\"status\":\"error\",\"totalCount\":5,\"itemList\":[{\"mkId\":1,\"guid\":\"x\"}]}");

        // An error status gives no list at all, and totalCount reads 0 even though the body gives
        // 5.
        assertNull(response.getItems());
        assertEquals(0, response.getTotalCount());
    }
}
