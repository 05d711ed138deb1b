/*
 * Binds the cache handler base to a NetworkCacheHelper and takes its cache options straight from
 * the configuration of that helper's cache.
 */
package com.torletro.youcammakeup.utility.networkcache;

import app.cache.CacheOptions;

public abstract class AbstractHelperDataHandler<Result, NetworkResponse> extends AbstractCacheDataHandler<Result, NetworkResponse, CacheProviders.NetworkCacheHelper<Result, NetworkResponse>> {
    public AbstractHelperDataHandler(CacheProviders.NetworkCacheHelper<Result, NetworkResponse> helper) {
        super(helper);
        helper3 = helper;
    }

    @Override
    public CacheOptions getCacheMeta() {
        return helper3.getCache().getConfig();
    }

    /**
     * This is the same object as the inherited helper field, kept here for getCacheMeta.
     */
    public final CacheProviders.NetworkCacheHelper<Result, NetworkResponse> helper3;
}
