/*
 * Binds the cache handler base to a StringCacheHelper, for result and response types that extend
 * BaseResponse.
 */
package com.torletro.youcammakeup.utility.networkcache;

import app.network.response.BaseResponse;

public abstract class ProviderBackedDataHandler<Result extends BaseResponse, NetworkResponse extends BaseResponse> extends AbstractCacheDataHandler<Result, NetworkResponse, CacheProviders.StringCacheHelper<Result, NetworkResponse>> {
    public ProviderBackedDataHandler(CacheProviders.StringCacheHelper<Result, NetworkResponse> helper) {
        super(helper);
        helper2 = helper;
    }

    /**
     * This is the same object as the inherited helper; subclasses use it to reach the helper's
     * cache and key.
     */
    public final CacheProviders.StringCacheHelper<Result, NetworkResponse> helper2;
}
