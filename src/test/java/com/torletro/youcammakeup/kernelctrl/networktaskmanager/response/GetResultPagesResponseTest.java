/*
 * Checks that GetResultPagesResponse parses a result list from JSON, turns into a Cache entry
 * whose data parses back to the same content, and keeps no list when the status is not ok. The
 * cache entry's id is built from the ids set on the response before toCache is called.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renvivel.model.Cache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GetResultPagesResponseTest {

    /**
     * One result carrying action, actionTip and a single item with a title and a url.
     */
    private static final String BODY = "{\"status\":\"ok\",\"resultList\":[{\"action\":\"shop\",\"actionTip\":\"Buy\","
            + "\"items\":[{\"title\":\"Red lips\",\"url\":\"https://example.invalid/post/1\"}]}]}";

    @Test
    public void resultPagesParseAndComeBackFromTheirCacheEntry() throws Exception {
        GetResultPagesResponse response = new GetResultPagesResponse(BODY);
        assertEquals(1, response.getResultList().size());
        assertEquals("shop", response.getResultList().get(0).action);
        assertEquals("Red lips", response.getResultList().get(0).items.get(0).title);
        // url is compared through toString, so the item holds a parsed object rather than the raw
        // string.
        assertEquals("https://example.invalid/post/1", response.getResultList().get(0).items.get(0).url.toString());

        response.setIds(Arrays.asList("p1", "p2"));
        Cache cache = response.toCache();
        // toCache's id equals buildCacheId for the same ids: a fixed prefix, then each id after an
        // underscore, so ids p1 and p2 give an id ending _p1_p2; what lies between prefix and ids
        // is not checked.
        assertEquals(GetResultPagesResponse.buildCacheId(Arrays.asList("p1", "p2")), cache.id);
        assertTrue(cache.id.startsWith("ListPostByLookAct_") && cache.id.endsWith("_p1_p2"));
        // cache.data is a string the constructor accepts again, and actionTip, not checked above,
        // shows the round trip kept fields beyond action and title.
        assertEquals("Buy", new GetResultPagesResponse(cache.data).getResultList().get(0).actionTip);
    }

    @Test
    public void aFailedStatusKeepsNoResultList() throws Exception {
        // With status error and no resultList key, getResultList gives null, not an empty list.
        assertNull(new GetResultPagesResponse("{\"status\":\"error\"}").getResultList());
    }
}
