/*
 * Gson type token for StoreSettingResponse, made concrete by subclassing.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import app.network.response.StoreSettingResponse;
import com.google.gson.reflect.TypeToken;

class SkuTypeToken extends TypeToken<StoreSettingResponse> {
    public SkuTypeToken() { }
}
