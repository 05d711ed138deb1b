package app.cache;

import android.util.LruCache;

/**
 * An LRU cache that carries a name, so that the caches of the app can be told apart.
 */
public class LruCache2<K, V> extends LruCache<K, V> {
    public final String name;

    public LruCache2(final int maxSize, final String name) {
        super(maxSize);
        this.name = name;
    }
}
