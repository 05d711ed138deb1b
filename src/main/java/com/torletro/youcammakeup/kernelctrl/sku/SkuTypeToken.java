package com.torletro.youcammakeup.kernelctrl.sku;

import app.network.response.StoreSettingResponse;

/**
 * The empty body keeps the generic type for deserialization.
 */
class SkuTypeToken extends pq.a_2<StoreSettingResponse> {
    public SkuTypeToken() { }
}
