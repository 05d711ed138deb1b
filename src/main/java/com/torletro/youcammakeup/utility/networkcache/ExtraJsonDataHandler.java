/*
 * Stores shopping links responses in the given PeriodicCache through the JSON cache base. toJson
 * supplies the response's JSON for storage, parseResult rebuilds a response from a stored string,
 * and convertResponse returns the network response unchanged.
 */
package com.torletro.youcammakeup.utility.networkcache;

import androidx.annotation.NonNull;

import app.network.response.ShoppingLinksResponse;
import com.torletro.youcammakeup.utility.PeriodicCache;
import com.pf.common.utility.ExceptionUtils;

import org.json.JSONObject;

public final class ExtraJsonDataHandler extends AbstractJsonCacheHandler<ShoppingLinksResponse, ShoppingLinksResponse> {
    public ExtraJsonDataHandler(@NonNull PeriodicCache periodicCache) {
        super(periodicCache);
    }

    @Override
    @NonNull
    public JSONObject toJson(ShoppingLinksResponse response) {
        return response.getJson();
    }

    @Override
    @NonNull
    public ShoppingLinksResponse parseResult(String json) {
        try {
            // Parse errors are rethrown unchecked through ExceptionUtils.wrap.
            return new ShoppingLinksResponse(json);
        } catch (Throwable e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    @Override
    @NonNull
    public ShoppingLinksResponse convertResponse(ShoppingLinksResponse response) {
        return response;
    }
}
