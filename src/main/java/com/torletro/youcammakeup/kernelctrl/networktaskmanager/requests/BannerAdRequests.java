/*
 * Builds the adUnits request for one banner ad unit, with the common parameters, the unit's id,
 * the device language, a country and an optional consultation id. The request is wrapped in a
 * HeaderAddingNetworkProvider, and the answer is parsed by Gson into an ItemListResponse.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import android.text.TextUtils;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.utility.LocaleUtils;
import com.torletro.youcammakeup.utility.banner.BannerUtils;
import com.pf.common.network.HandlerProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.HttpRequest;

import app.network.response.GsonBaseResponse;
import app.network.response.ItemListResponse;

import com.google.gson.reflect.TypeToken;

/**
 * The banner items of one banner ad unit. The callers pass a region code (the device's country
 * when empty) and, for the consultation banner, the consultation id (none when empty).
 */
public final class BannerAdRequests {
    public static HandlerProvider createRequest(BannerUtils.BannerAdUnitType type, String regionCode, String consultationId) {
        return new HeaderAddingNetworkProvider(() -> buildRequest(type, regionCode, consultationId));
    }

    public static ResponseConverter<ItemListResponse> responseParser() {
        // The anonymous TypeToken subclass carries the generic type that Gson needs to build the
        // ItemListResponse.
        return new ResponseConverter.GsonConverter<>(GsonBaseResponse.GSON, new TypeToken<ItemListResponse>() {
        });
    }

    public static HttpRequest buildRequest(BannerUtils.BannerAdUnitType type, String regionCode, String consultationId) {
        HttpRequest request = new HttpRequest(YMKNetworkAPI.getAdUnitsUrl());
        YMKNetworkAPI.addCommonParams(request);
        request.addParam("adUnitIDs", type.getAdUnitId());
        request.addParam("lang", Value.getDeviceLanguage());
        // TextUtils.isEmpty is true for both null and "", so either one falls back to the locale's
        // country under the same "country" key; a code such as "TW" is sent as given.
        if (TextUtils.isEmpty(regionCode)) {
            LocaleUtils.putLocale(request, "country");
        } else {
            request.addParam("country", regionCode);
        }
        // A null or empty consultation id leaves the parameter out, instead of sending it blank.
        if (!TextUtils.isEmpty(consultationId)) {
            request.addParam("consultationId", consultationId);
        }
        return request;
    }
}
