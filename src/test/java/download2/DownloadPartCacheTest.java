/*
 * Checks that DownloadPartCache keeps download parts per URL. Parts queried for one URL come back
 * in insertion order with their fields intact, and deleting a URL drops only that URL's parts.
 */
package download2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadPartCacheTest {

    @Before
    public void setUp() {
        // Each test gets a fresh application, so the singletons opened for the previous one go.
        DownloadPartCache.instance = null;
        // The DAO is cleared as well as the cache, so neither getInstance hands back an object
        // tied to an earlier test.
        DownloadPartDao.instance = null;
    }

    @Test
    public void partsAreKeptPerUrlUntilTheUrlIsDeleted() {
        DownloadPartCache cache = DownloadPartCache.getInstance();
        // The arguments are read back below as start byte, part length, copied bytes, URL and
        // target. The reserved .invalid host keeps the URLs from naming a real site.
        cache.insert(new DownloadPart(0, 100, 40, "https://a.invalid/p.zip", "/t/p.zip"));
        cache.insert(new DownloadPart(100, 50, 50, "https://a.invalid/p.zip", "/t/p.zip"));
        cache.insert(new DownloadPart(0, 10, 0, "https://a.invalid/q.zip", "/t/q.zip"));

        List<DownloadPart> parts = cache.queryByUrl("https://a.invalid/p.zip");
        assertEquals(2, parts.size());
        DownloadPart second = parts.get(1);
        // The second part of p.zip starts at byte 100, where the first part's 100 bytes end.
        assertEquals(100, second.getStartByte());
        assertEquals(50, second.getPartLength());
        assertEquals(50, second.getCopiedBytes());
        assertEquals("/t/p.zip", second.getDownloadTarget());

        cache.deleteByUrl("https://a.invalid/p.zip");
        assertTrue(cache.queryByUrl("https://a.invalid/p.zip").isEmpty());
        // The q.zip part survives the delete of p.zip.
        assertEquals(1, cache.queryByUrl("https://a.invalid/q.zip").size());
    }
}
