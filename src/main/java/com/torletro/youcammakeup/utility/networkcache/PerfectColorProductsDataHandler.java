/*
 * Binds the helper-based handler to the shared perfect color products cache helper and adds
 * nothing else.
 */
package com.torletro.youcammakeup.utility.networkcache;

import app.network.response.GuidListResponse;

public class PerfectColorProductsDataHandler extends AbstractHelperDataHandler<GuidListResponse, GuidListResponse> {
    public PerfectColorProductsDataHandler() {
        super(CacheProviders.JSONCacheProviders.INSTANCE.productsForPerfectColorCacheHelper);
    }
}
