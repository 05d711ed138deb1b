/*
 * Hands JSON wrapper responses through untouched. Status is always enabled and transform returns
 * its argument. loadFromCache returns null rather than a future, so a caller reading the cache
 * gets no future to wait on.
 */
package com.torletro.youcammakeup.utility.networkcache;

import app.cache.CacheOptions;
import app.network.response.JsonObjectWrapper;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CacheStrategies;

public class BeautyPassthroughCache extends CacheStrategies.AbstractCacheHandler<JsonObjectWrapper, JsonObjectWrapper> {
    @Override
    public CacheOptions getStatus() {
        return new CacheOptions.CacheOptionsBuilder()
                .setEnabled(true)
                .build();
    }

    @Override
    public ListenableFuture<JsonObjectWrapper> loadFromCache() {
        return null;
    }

    @Override
    public JsonObjectWrapper transform(JsonObjectWrapper jsonObjectWrapper) {
        return jsonObjectWrapper;
    }
}
