/*
 * Requests the country GUID list. buildRequest targets the country GUID list URL with the common
 * params plus the device locale under the "country" key, and createTask defers that build into a
 * HeaderAddingNetworkProvider. countryParser reads the reply into a GuidListResponse.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.utility.LocaleUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pf.common.network.HandlerProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.HttpRequest;

import app.network.response.GuidListResponse;

import com.google.gson.reflect.TypeToken;

public final class CountryRequests {
    /**
     * A default Gson built once when the class loads and shared by every converter countryParser
     * returns; it is public, so other code can use the same instance.
     */
    public static final Gson gson = new GsonBuilder().create();

    public static ResponseConverter<GuidListResponse> countryParser() {
        // The anonymous TypeToken subclass keeps the generic type for Gson at runtime.
        return new ResponseConverter.GsonConverter<>(gson, new TypeToken<GuidListResponse>() {
        });
    }

    public static HandlerProvider createTask() {
        return new HeaderAddingNetworkProvider(CountryRequests::buildRequest);
    }

    public static HttpRequest buildRequest() {
        HttpRequest request = new HttpRequest(YMKNetworkAPI.getCountryGuidListUrl());
        YMKNetworkAPI.addCommonParams(request);
        // The locale value is written by LocaleUtils under the parameter name passed here,
        // "country".
        LocaleUtils.putLocale(request, "country");
        return request;
    }

}
