/*
 * Binds the inherited handler to the shared subscriptionIdsByCountryHelper for PurchaseResponse
 * and adds no behavior.
 */
package com.torletro.youcammakeup.utility.networkcache;

import app.network.response.PurchaseResponse;

public class SubscriptionIdsByCountryCache extends AbstractHelperDataHandler<PurchaseResponse, PurchaseResponse> {
    public SubscriptionIdsByCountryCache() {
        super(CacheProviders.JSONCacheProviders.INSTANCE.subscriptionIdsByCountryHelper);
    }
}
