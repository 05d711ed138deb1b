/*
 * Requests the vendor list and parses its JSON into a VendorListResponse with
 * GsonBaseResponse.GSON. createSettingsTask takes no input; buildSettingsRequest runs inside the
 * provider's lambda and sends only the common parameters plus the locale country.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.utility.LocaleUtils;
import com.pf.common.network.HandlerProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.HttpRequest;

import app.network.response.GsonBaseResponse;
import app.network.response.VendorListResponse;

import com.google.gson.reflect.TypeToken;

public final class SettingsRequests {
    public static ResponseConverter<VendorListResponse> settingsConverter() {
        // The anonymous TypeToken subclass keeps VendorListResponse as the generic type Gson
        // decodes into.
        return new ResponseConverter.GsonConverter<VendorListResponse>(GsonBaseResponse.GSON, new TypeToken<VendorListResponse>() {});
    }

    public static HandlerProvider createSettingsTask() {
        return new HeaderAddingNetworkProvider(() -> buildSettingsRequest());
    }

    public static HttpRequest buildSettingsRequest() {
        HttpRequest request = new HttpRequest(YMKNetworkAPI.getVendorListUrl());

        YMKNetworkAPI.addCommonParams(request);
        // No language parameter is added here, unlike the content and category builders.
        LocaleUtils.putLocale(request, "country");
        return request;
    }
}
