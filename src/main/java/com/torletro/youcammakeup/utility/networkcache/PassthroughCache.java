package com.torletro.youcammakeup.utility.networkcache;

import app.cache.CacheOptions;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CacheStrategies;

/**
 * Does no caching and always forwards the response to the caller.
 * {@code loadFromCache()} always returns null.
 * @param <T> Element type of the class.
 */
public class PassthroughCache<T> extends CacheStrategies.AbstractCacheHandler<T, T> {
    @Override
    public CacheOptions getStatus() {
        return new CacheOptions.CacheOptionsBuilder()
            .setEnabled(true)
            .build();
    }

    @Override
    public ListenableFuture<T> loadFromCache() {
        // Null, not a failed future; a fetch is always enabled, so the cache path is not expected
        // to be used.
        return null;
    }

    @Override
    public T transform(T s) {
        return s;
    }
}
