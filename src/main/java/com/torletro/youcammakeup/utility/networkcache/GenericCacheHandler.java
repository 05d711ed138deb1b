/*
 * A pass-through handler for any type T. getStatus reports caching as enabled, loadFromCache
 * always fails with a RuntimeException whose message is "cache miss", and transform returns the
 * response unchanged.
 */
package com.torletro.youcammakeup.utility.networkcache;

import app.cache.CacheOptions;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CacheStrategies;

public final class GenericCacheHandler<T> extends CacheStrategies.AbstractCacheHandler<T, T> {

    @Override
    public CacheOptions getStatus() {
        return new CacheOptions.CacheOptionsBuilder().setEnabled(true).build();
    }

    @Override
    public ListenableFuture<T> loadFromCache() {
        return Futures.immediateFailedFuture(new RuntimeException("cache miss"));
    }

    @Override
    public T transform(T response) {
        return response;
    }
}
