/*
 * Stores shop-the-look responses in the given PeriodicCache through the JSON cache base. toJson
 * supplies the response's JSON for storage, parseResult rebuilds a response from a stored string,
 * and convertResponse returns the network response unchanged.
 */
package com.torletro.youcammakeup.utility.networkcache;

import androidx.annotation.NonNull;

import app.network.response.GetShopTheLookResponse;
import com.torletro.youcammakeup.utility.PeriodicCache;
import com.pf.common.utility.ExceptionUtils;

import org.json.JSONObject;

public final class SettingsJsonDataHandler extends AbstractJsonCacheHandler<GetShopTheLookResponse, GetShopTheLookResponse> {
    public SettingsJsonDataHandler(@NonNull PeriodicCache periodicCache) {
        super(periodicCache);
    }

    @Override
    @NonNull
    public JSONObject toJson(GetShopTheLookResponse response) {
        return response.getJson();
    }

    @Override
    @NonNull
    public GetShopTheLookResponse parseResult(String json) {
        try {
            // Parse errors are rethrown unchecked through ExceptionUtils.wrap.
            return new GetShopTheLookResponse(json);
        } catch (Throwable e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    @Override
    @NonNull
    public GetShopTheLookResponse convertResponse(GetShopTheLookResponse response) {
        return response;
    }
}
