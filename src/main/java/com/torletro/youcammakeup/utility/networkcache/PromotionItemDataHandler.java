/*
 * Binds the helper-based handler to the promote item helper, looked up by promotion id in a shared
 * map.
 */
package com.torletro.youcammakeup.utility.networkcache;

import app.network.response.ResultResponse;

public class PromotionItemDataHandler extends AbstractHelperDataHandler<ResultResponse, ResultResponse> {
    public PromotionItemDataHandler(String promotionId) {
        super(CacheProviders.JSONCacheProviders.INSTANCE.getPromoteItemHelperMap.get(promotionId));
    }
}
