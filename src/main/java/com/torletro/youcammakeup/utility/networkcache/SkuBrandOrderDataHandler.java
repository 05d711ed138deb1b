/*
 * Binds the helper-based handler to the shared SKU brand order cache helper and adds nothing else.
 */
package com.torletro.youcammakeup.utility.networkcache;

import app.network.response.VendorListResponse;

public class SkuBrandOrderDataHandler extends AbstractHelperDataHandler<VendorListResponse, VendorListResponse> {
    public SkuBrandOrderDataHandler() {
        super(CacheProviders.JSONCacheProviders.INSTANCE.skuBrandOrderCacheHelper);
    }
}
