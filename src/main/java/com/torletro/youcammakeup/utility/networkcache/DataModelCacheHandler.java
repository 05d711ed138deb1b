/*
 * Passes ErrorResponse values through without storing anything. Caching is reported as enabled,
 * every cache read fails with CacheMissingException, and updateCache returns its argument as it
 * is.
 */
package com.torletro.youcammakeup.utility.networkcache;

import app.network.response.ErrorResponse;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CacheStrategies;
import app.cache.CacheOptions;

public final class DataModelCacheHandler extends CacheStrategies.AbstractCacheHandler<ErrorResponse, ErrorResponse> {

    @Override
    public CacheOptions getCacheMeta() {
        return new CacheOptions.CacheOptionsBuilder().setEnabled(true).build();
    }

    @Override
    public ListenableFuture<ErrorResponse> getFromCache() {
        // Nothing is stored here, so the network response is the only source of data.
        return Futures.immediateFailedFuture(new CacheMissingException());
    }

    @Override
    public ErrorResponse updateCache(ErrorResponse errorResponse) {
        return errorResponse;
    }
}
