/*
 * Caches makeup item list responses through a MakeupItemListHelper built for the given key. It
 * copies only the enabled flag from that helper's cache configuration into new cache options.
 */
package com.torletro.youcammakeup.utility.networkcache;

import androidx.annotation.NonNull;

import app.cache.CacheOptions;
import app.network.response.MakeupItemsResponse;

public class MakeupItemListDataHandler extends ProviderBackedDataHandler<MakeupItemsResponse, MakeupItemsResponse> {
    public MakeupItemListDataHandler(String key) {
        super(new CacheProviders.MakeupItemListHelper(key));
    }

    @Override
    public CacheOptions getCacheMeta() {
        return new CacheOptions.CacheOptionsBuilder().setEnabled(helper2.getCache().getConfig().enabled).build();
    }

    @Override
    @NonNull
    public String toString() {
        // The key is included so that log lines can tell one handler from another.
        return "[GetMakeupItemListDataHandler, key:" + helper2.key + "]";
    }
}
