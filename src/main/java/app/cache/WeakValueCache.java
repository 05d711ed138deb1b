/*
 * Maps keys to weakly held values. Each entry is registered with one shared reference queue, and
 * get, put and remove each first drain that queue to delete the entries whose values were
 * collected.
 */
package app.cache;

import com.pf.common.utility.References;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 *
 * An expandable map where only weak references to values are kept.
 *
 */
public final class WeakValueCache<K, V> {
    public final ConcurrentMap<K, WeakEntry<K, V>> map = new ConcurrentHashMap<K, WeakEntry<K, V>>();
    public final ReferenceQueue<V> queue = new ReferenceQueue<V>();

    public V get(final K key) {
        expunge();
        return References.getOrNull(map.get(key));
    }

    public V put(final K key, final V value) {
        expunge();
        return References.getOrNull(map.put(key, new WeakEntry<K, V>(key, value, queue)));
    }

    public V remove(final K key) {
        expunge();
        return References.getOrNull(map.remove(key));
    }

    /**
     * Remove all Entries whose values have been discarded.
     */
    public final void expunge() {
        for (WeakEntry<K, V> e; (e = (WeakEntry<K, V>) queue.poll()) != null; ) {
            // The two-argument remove deletes only if the key still maps to this same entry, so a
            // newer value put under that key after the collection survives.
            map.remove(e.key, e);
        }
    }

    public static class WeakEntry<K, V> extends WeakReference<V> {
        public final K key;

        public WeakEntry(K key, V value, ReferenceQueue<? super V> queue) {
            super(value, queue);
            this.key = key;
        }
    }
}
