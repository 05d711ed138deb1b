/*
 * Passes SKU set list responses through the base handler, using the shared JSON cache helper for
 * SKU set ids.
 */
package com.torletro.youcammakeup.utility.networkcache;

import app.network.response.SkuSetListResponse;

public class SkuSetIdListCacheHandler extends AbstractHelperDataHandler<SkuSetListResponse, SkuSetListResponse> {
    public SkuSetIdListCacheHandler() {
        super(CacheProviders.JSONCacheProviders.INSTANCE.skuSetIDListHelper);
    }
}
