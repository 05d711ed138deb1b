/*
 * Tests the CacheDao from CacheDatabases. HTTP responses are stored per request URL, a later put
 * for the same URL replaces the earlier one, and remove drops the entry. Plain data entries are
 * swept by age with a cutoff in milliseconds.
 */
package app.cache2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pf.common.database.CacheDatabases;
import com.pf.common.utility.HttpRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.context.PfCommon;

@RunWith(RobolectricTestRunner.class)
public class CacheDaoTest {

    @Before
    public void setUp() {
        PfCommon.setContext(RuntimeEnvironment.getApplication());
        // Each test gets a fresh application, so the handles opened for the previous one are dropped.
        CacheDatabases.openHelper = null;
        CacheDatabases.readableDatabase = null;
        CacheDatabases.writableDatabase = null;
    }

    @Test
    public void storedResponseIsReturnedForTheSameUrlUntilRemoved() {
        CacheDao cache = CacheDatabases.getCache();
        HttpRequest request = new HttpRequest("https://example.invalid/service/list");
        cache.putCache(request, "{\"status\":\"OK\"}");
        // A second put for the same request replaces the first, so the read below sees the n:2
        // body.
        cache.putCache(request, "{\"status\":\"OK\",\"n\":2}");

        // A new HttpRequest built from the same URL finds the entry, so lookups match on the URL
        // and not on the request object.
        assertEquals("{\"status\":\"OK\",\"n\":2}", cache.getCache(new HttpRequest(request.getUrl())).data);
        // A different URL on the same host has no entry and gives null.
        assertNull(cache.getCache(new HttpRequest("https://example.invalid/service/other")));

        cache.remove(request);
        assertNull(cache.getCache(request));
    }

    @Test
    public void sweepDropsOnlyEntriesOlderThanTheCutoff() throws Exception {
        CacheDao cache = CacheDatabases.getCache();
        cache.putData("old", "a");
        Thread.sleep(2000);
        cache.putData("new", "b");

        // "old" is about 2000 ms old and past the 1900 ms cutoff, so it goes; "new" was just
        // written and stays.
        cache.sweepOlderThan(1900);

        assertNull(cache.getData("old"));
        assertEquals("b", cache.getData("new"));
    }
}
