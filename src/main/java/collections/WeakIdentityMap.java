package collections;

import com.google.common.collect.ForwardingConcurrentMap;
import com.google.common.collect.MapMaker;

import java.util.concurrent.ConcurrentMap;

/**
 * A map that holds its keys weakly and compares them by identity, so an entry goes away once its
 * key (an activity, a view) is no longer used elsewhere.
 */
public class WeakIdentityMap<K, V> extends ForwardingConcurrentMap<K, V> {
    private final ConcurrentMap<K, V> delegate = new MapMaker().weakKeys().makeMap();

    @Override
    protected ConcurrentMap<K, V> delegate() {
        return delegate;
    }
}
