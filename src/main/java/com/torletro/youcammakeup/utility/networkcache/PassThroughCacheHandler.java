/*
 * Handles resource URLs with no real cache: every cache load fails and a network response is
 * returned unchanged. getStatus reports the cache as enabled.
 */
package com.torletro.youcammakeup.utility.networkcache;

import app.cache.CacheOptions;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CacheStrategies;

import app.network.response.ResourceUrl;

public final class PassThroughCacheHandler extends CacheStrategies.AbstractCacheHandler<ResourceUrl, ResourceUrl> {
    @Override
    public ListenableFuture<ResourceUrl> loadFromCache() {
        // Always reports a miss, so a caller that tries the cache first must fall back to the
        // network result.
        return Futures.immediateFailedFuture (new CacheMissingException());
    }

    @Override
    public ResourceUrl transform(ResourceUrl object) {
        return object;
    }

    @Override
    public CacheOptions getStatus() {
        return new CacheOptions.CacheOptionsBuilder()
                .setEnabled(true)
                .build();
    }
}
