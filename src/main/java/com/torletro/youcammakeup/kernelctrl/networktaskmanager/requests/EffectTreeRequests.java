/*
 * Builds the featured effect tree request and its Gson converter. The provider holds a method
 * reference, so buildRequest runs again each time the provider is used and reads the current
 * device language and locale then. The answer is read by GsonBaseResponse.GSON into an
 * EffectTreeResponse.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.utility.LocaleUtils;
import com.pf.common.network.HandlerProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.HttpRequest;

import app.network.response.EffectTreeResponse;
import app.network.response.GsonBaseResponse;

import com.google.gson.reflect.TypeToken;

/**
 * The featured effect tree.
 */
public final class EffectTreeRequests {
    public static HandlerProvider createRequest() {
        return new HeaderAddingNetworkProvider(EffectTreeRequests::buildRequest);
    }

    public static ResponseConverter<EffectTreeResponse> responseParser() {
        // The empty anonymous TypeToken subclass keeps the generic type at runtime, which Gson
        // needs to know what object to build.
        return new ResponseConverter.GsonConverter<>(GsonBaseResponse.GSON, new TypeToken<EffectTreeResponse>() {
        });
    }

    public static HttpRequest buildRequest() {
        HttpRequest request = new HttpRequest(YMKNetworkAPI.getEffectTreeUrl());
        YMKNetworkAPI.addCommonParams(request);
        request.addParam("lang", Value.getDeviceLanguage());
        LocaleUtils.putLocale(request, "country");
        return request;
    }
}
