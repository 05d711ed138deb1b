/*
 * Tests BitmapCache: a cached bitmap that has been recycled is not handed back, and create
 * supplies a replacement. Entry sizes count in kilobytes rounded up, and a missing key with the
 * default create gives null.
 */
package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapCacheTest {

    @Test
    public void recycledBitmapIsEvictedAndRebuilt() {
        final Bitmap fresh = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The 64 is the capacity in kilobytes; create is overridden to always return fresh.
        BitmapCache<String> cache = new BitmapCache<String>(64, "test") {
            @Override
            public Bitmap create(String key) {
                return fresh;
            }
        };
        Bitmap stale = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        cache.put("k", stale);
        // Recycled after being cached, so the stored entry is no longer usable.
        stale.recycle();

        assertSame(fresh, cache.getValid("k"));
    }

    @Test
    public void sizesAreKilobytesRoundedUp() {
        BitmapCache<String> cache = new BitmapCache<>(64);
        // 16 x 17 x 4 bytes = 1088 bytes, just over 1024, so the entry counts as 2 KB.
        cache.put("k", Bitmap.createBitmap(16, 17, Bitmap.Config.ARGB_8888)); // 1088 bytes
        assertEquals(2, cache.size());
        // With create not overridden, a missing key yields null.
        assertNull(new BitmapCache<String>(64).getValid("absent"));
    }
}
