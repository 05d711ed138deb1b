/*
 * Binds the inherited handler to the shared getCydaTroHelper for CategoryTreeResponse and adds no
 * behavior.
 */
package com.torletro.youcammakeup.utility.networkcache;

import app.network.response.CategoryTreeResponse;

public class CydaTroCache extends AbstractHelperDataHandler<CategoryTreeResponse, CategoryTreeResponse> {
    public CydaTroCache() {
        super(CacheProviders.JSONCacheProviders.INSTANCE.getCydaTroHelper);
    }
}
