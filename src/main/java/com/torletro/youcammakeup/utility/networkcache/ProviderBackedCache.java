/*
 * Base for handlers backed by one JsonCacheHelper. The helper is passed to the superclass and also
 * kept in provider. The provider's cache config is the default status, which subclasses such as
 * DisplayTypeTreeCache may extend.
 */
package com.torletro.youcammakeup.utility.networkcache;

import app.cache.CacheOptions;
import app.network.response.BaseResponse;

public abstract class ProviderBackedCache<Result extends BaseResponse, NetworkResponse extends BaseResponse>
    extends AbstractCacheDataHandler<Result, NetworkResponse, CacheProviders.JsonCacheHelper<Result, NetworkResponse>> {
    public final CacheProviders.JsonCacheHelper<Result, NetworkResponse> provider;

    public ProviderBackedCache(CacheProviders.JsonCacheHelper<Result, NetworkResponse> provider) {
        super(provider);
        this.provider = provider;
    }

    @Override
    public CacheOptions getStatus() {
        return provider.getCache().getConfig();
    }
}
