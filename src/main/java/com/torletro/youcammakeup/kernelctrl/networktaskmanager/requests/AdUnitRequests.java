/*
 * Builds and parses the ad-unit product request. createAdUnitsTask wraps buildAdUnitsRequest in a
 * HeaderAddingNetworkProvider lambda, so the request is assembled only when the provider runs that
 * lambda. adUnitsConverter turns the response text into a ProductListResponse.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.utility.LocaleUtils;
import com.pf.common.network.HandlerProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.HttpRequest;

import app.network.response.ProductListResponse;
import app.util.Throwables2;

public final class AdUnitRequests {
    public static HandlerProvider createAdUnitsTask(final @NonNull Iterable<String> adUnitIdList, final boolean get_sc_ad) {
        // The list is captured by reference, so changes made to it before the lambda runs show up
        // in the request.
        return new HeaderAddingNetworkProvider(() -> buildAdUnitsRequest(adUnitIdList, get_sc_ad));
    }

    public static ResponseConverter<ProductListResponse> adUnitsConverter() {
        return new ResponseConverter<ProductListResponse>() {
            @Override
            public ProductListResponse convert(String text) {
                try {
                    return new ProductListResponse(text);
                } catch (Throwable e) {
                    // Any parse failure, checked or not, is handed to Throwables2.sneakyRethrow
                    // and the result is thrown.
                    throw Throwables2.sneakyRethrow(e);
                }
            }
        };
    }

    public static HttpRequest buildAdUnitsRequest(final Iterable<String> adUnitIdList, final boolean get_sc_ad) {
        HttpRequest request = new HttpRequest(YMKNetworkAPI.getAdUnitProductsUrl());

        YMKNetworkAPI.addCommonParams(request);
        // addParam is called once per id under the same adUnitIDs key, so an empty list adds no
        // adUnitIDs entry at all.
        for (String adUnitId : adUnitIdList)
            request.addParam("adUnitIDs", adUnitId);
        // contentVer is the double 9.0, passed as a number rather than as text.
        request.addParam("contentVer", 9.0);
        request.addParam("order", "Order");
        request.addParam("appversion", Value.getAppVersion());
        if (get_sc_ad) {
            LocaleUtils.putLocale(request, "country");
        }
        return request;
    }
}
