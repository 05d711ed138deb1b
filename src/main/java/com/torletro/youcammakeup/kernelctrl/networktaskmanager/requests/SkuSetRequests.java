/*
 * Requests the SKU set list and parses its JSON into a SkuSetListResponse with the shared
 * GsonBaseResponse.GSON. createSkuSetTask defers buildSkuSetRequest into a
 * HeaderAddingNetworkProvider lambda, which adds the common parameters, content version, type and
 * country.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.JoinUtils;
import com.torletro.youcammakeup.utility.LocaleUtils;
import com.google.common.collect.Lists;
import com.pf.common.network.HandlerProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.HttpRequest;

import app.network.response.GsonBaseResponse;
import app.network.response.SkuSetListResponse;

import com.google.gson.reflect.TypeToken;

public final class SkuSetRequests {
    public static HandlerProvider createSkuSetTask() {
        return new HeaderAddingNetworkProvider(() -> buildSkuSetRequest());
    }

    public static ResponseConverter<SkuSetListResponse> skuSetConverter() {
        return new ResponseConverter.GsonConverter<SkuSetListResponse>(GsonBaseResponse.GSON, new TypeToken<SkuSetListResponse>() {});
    }

    public static HttpRequest buildSkuSetRequest() {
        HttpRequest request = new HttpRequest(YMKNetworkAPI.getSkuSetUrl());

        YMKNetworkAPI.addCommonParams(request);
        // The key is lowercase contentver here, while the other builders use contentVer; the float
        // 2.0f is passed as a number, not as text.
        request.addParam("contentver", 2.0f);
        // type goes through JoinUtils.join on a one-element list, so its value is whatever join
        // produces for the single item SkuSet.
        request.addParam("type", JoinUtils.join(Lists.newArrayList("SkuSet")));
        LocaleUtils.putLocale(request, "country");
        return request;
    }
}
