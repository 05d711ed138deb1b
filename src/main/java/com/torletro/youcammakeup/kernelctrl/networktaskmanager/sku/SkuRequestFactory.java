/*
 * Creates RequestTaskBuilders for two product lookups, one by product type and one by a collection
 * of product GUIDs. Each builder pairs a lambda that builds the HttpRequest with a Gson converter
 * for its reply type, SkuProductListResponse or SkuListResponse. Both request builders add the
 * common API parameters and the country locale. They add storeid only when it is non-empty.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.sku;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.RequestParamUtils;
import com.torletro.youcammakeup.utility.LocaleUtils;
import com.pf.common.network.ResponseConverter;
import com.pf.common.network.RequestTask;
import com.pf.common.utility.HttpRequest;

import app.network.response.GsonBaseResponse;
import com.google.gson.reflect.TypeToken;
import validation.Preconditions2;

import java.util.Collection;

public final class SkuRequestFactory {

    public static @NonNull
    RequestTask.RequestTaskBuilder<SkuProductListResponse> newProductTypeTask(@NonNull final String productType, @NonNull String storeId) {
        // Only productType is checked; a null storeId is accepted and simply leaves out the
        // storeid parameter.
        Preconditions2.checkNotNull(productType, "productType must not be null");

        return new RequestTask.RequestTaskBuilder<>(
                () -> buildProductTypeParams(productType, storeId),
                new ResponseConverter.GsonConverter<>(
                        GsonBaseResponse.GSON,
                        new TypeToken<SkuProductListResponse>() {
                        }
                ));
    }

    public static @NonNull
    RequestTask.RequestTaskBuilder<SkuListResponse> newProductGuidsTask(@NonNull final Collection<String> productGuids, @NonNull String storeId) {
        // The number of GUIDs is not limited here, unlike the 30-guid check in SkuApiRequests.
        Preconditions2.checkNotNull(productGuids, "productGuids must not be null");
        // The same anonymous TypeToken pattern keeps SkuListResponse's generic type at runtime for
        // Gson.
        return new RequestTask.RequestTaskBuilder<>(
                () -> buildProductGuidsParams(productGuids, storeId),
                new ResponseConverter.GsonConverter<>(
                        GsonBaseResponse.GSON,
                        new TypeToken<SkuListResponse>() {
                        }
                ));
    }

    private static HttpRequest buildProductTypeParams(String productType, String storeId) {
        HttpRequest req = new HttpRequest(YMKNetworkAPI.getProductTypeUrl());
        // Common parameters come first, then the locale, then the lookup-specific values.
        YMKNetworkAPI.addCommonParams(req);
        LocaleUtils.putLocale(req, "country");
        req.addParam("producttype", productType);
        // TextUtils.isEmpty treats null and "" alike, so either one omits storeid.
        if (!TextUtils.isEmpty(storeId)) {
            req.addParam("storeid", storeId);
        }
        return req;
    }

    private static HttpRequest buildProductGuidsParams(Collection productGuids, String storeId) {
        HttpRequest req = new HttpRequest(YMKNetworkAPI.getProductGuidsUrl());
        YMKNetworkAPI.addCommonParams(req);
        LocaleUtils.putLocale(req, "country");
        // All GUIDs are joined by RequestParamUtils into the single productguids value.
        req.addParam("productguids", RequestParamUtils.joinGuids(productGuids));
        if (!TextUtils.isEmpty(storeId)) {
            req.addParam("storeid", storeId);
        }
        return req;
    }
}
