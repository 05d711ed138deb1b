package app.cache;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;

/**
 * LRU cache of bitmaps whose capacity and entry sizes are both measured in kilobytes.
 */
public class BitmapCache<K> extends LruCache2<K, Bitmap>
{
    public BitmapCache(final int maxKbs) {
        this(maxKbs, "BitmapCache");
    }

    public BitmapCache(final int maxKbs, final String name) {
        super(maxKbs, name);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public int sizeOf(final K key, final Bitmap value) {


            int size = value.getAllocationByteCount();

        // Rounds up so a non-empty bitmap never counts as zero, e.g. 1025 bytes counts as 2 KB.
        return (size + 1024 - 1) / 1024; // size in kilobytes, rounded up
    }

    // Returns the cached bitmap, evicting it first if it has already been recycled
    public synchronized Bitmap getValid(K key) {
        Bitmap result = get(key);
        if (result != null && result.isRecycled()) {
            remove(key);
            // Looks the key up again after removal so a recycled bitmap is never handed out.
            result = get(key);

        }
        return result;
    }
}
