/*
 * Stores product list responses in the given PeriodicCache through the JSON cache base. toJson
 * supplies the response's JSON for storage, parseResult rebuilds a response from a stored string,
 * and convertResponse returns the network response unchanged.
 */
package com.torletro.youcammakeup.utility.networkcache;

import androidx.annotation.NonNull;

import app.network.response.ProductListResponse;
import com.torletro.youcammakeup.utility.PeriodicCache;
import com.pf.common.utility.ExceptionUtils;

import org.json.JSONObject;

public final class TypedJsonDataHandler extends AbstractJsonCacheHandler<ProductListResponse, ProductListResponse> {
    public TypedJsonDataHandler(@NonNull PeriodicCache periodicCache) {
        super(periodicCache);
    }

    @Override
    @NonNull
    public JSONObject toJson(ProductListResponse response) {
        return response.getJson();
    }

    @Override
    @NonNull
    public ProductListResponse parseResult(String json) {
        // Parse errors are rethrown unchecked through ExceptionUtils.wrap.
        try {
            return new ProductListResponse(json);
        } catch (Throwable e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    @Override
    @NonNull
    public ProductListResponse convertResponse(ProductListResponse response) {
        return response;
    }
}
