/*
 * Passes strings through without storing them. Caching is reported as enabled, every cache read
 * fails with CacheMissingException, and updateCache returns its argument unchanged, so results
 * always come from the network.
 */
package com.torletro.youcammakeup.utility.networkcache;

import app.cache.CacheOptions;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CacheStrategies;

public final class StringCacheHandler extends CacheStrategies.AbstractCacheHandler<String, String> {
    @Override
    public CacheOptions getCacheMeta() {
        return new CacheOptions.CacheOptionsBuilder().setEnabled(true).build();
    }

    @Override
    public ListenableFuture<String> getFromCache() {
        return Futures.immediateFailedFuture(new CacheMissingException());
    }

    @Override
    public String updateCache(String s) {
        return s;
    }
}
