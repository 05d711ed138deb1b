/*
 * Builds the ad units request and its Gson converter. createRequest only captures the Iterable.
 * The ids are read when the provider builds the request, not when createRequest is called.
 * GsonBaseResponse.GSON reads the answer into an AdUnitResponse.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.utility.LocaleUtils;
import com.pf.common.network.HandlerProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.HttpRequest;

import app.network.response.AdUnitResponse;
import app.network.response.GsonBaseResponse;

import com.google.gson.reflect.TypeToken;

/**
 * The state of the given ad units, asked of the ad units address (one adUnitIDs entry per id).
 */
public final class PageRequests {
    public static HandlerProvider createRequest(Iterable<String> ids) {
        return new HeaderAddingNetworkProvider(() -> buildRequest(ids));
    }

    public static ResponseConverter<AdUnitResponse> responseParser() {
        return new ResponseConverter.GsonConverter<>(GsonBaseResponse.GSON, new TypeToken<AdUnitResponse>() {
        });
    }

    public static HttpRequest buildRequest(Iterable<String> ids) {
        HttpRequest request = new HttpRequest(YMKNetworkAPI.getAdUnitsUrl());
        YMKNetworkAPI.addCommonParams(request);
        // Each id becomes one adUnitIDs entry, in iteration order: ["x","y"] sends adUnitIDs=x and
        // adUnitIDs=y. An empty Iterable sends none.
        for (String id : ids) {
            request.addParam("adUnitIDs", id);
        }
        LocaleUtils.putLocale(request, "country");
        return request;
    }
}
