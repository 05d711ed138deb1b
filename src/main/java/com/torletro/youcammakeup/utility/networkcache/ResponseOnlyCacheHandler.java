/*
 * Passes ResourceUrl values through without storing them. Caching is reported as enabled, every
 * cache read fails with CacheMissingException, and updateCache hands back its argument unchanged,
 * so results always come from the network response.
 */
package com.torletro.youcammakeup.utility.networkcache;

import app.cache.CacheOptions;
import app.network.response.ResourceUrl;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CacheStrategies;

public final class ResponseOnlyCacheHandler extends CacheStrategies.AbstractCacheHandler<ResourceUrl, ResourceUrl> {
    @Override
    public CacheOptions getCacheMeta() {
        return new CacheOptions.CacheOptionsBuilder().setEnabled(true).build();
    }

    @Override
    public ListenableFuture<ResourceUrl> getFromCache() {
        return Futures.immediateFailedFuture(new CacheMissingException());
    }

    @Override
    public ResourceUrl updateCache(ResourceUrl resourceUrl) {
        return resourceUrl;
    }
}
