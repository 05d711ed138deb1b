/*
 * Builds the content-version request and the parser for its reply. createTask passes a reference
 * to buildRequest into a HeaderAddingNetworkProvider, so the request is only built when that
 * reference is invoked. responseParser reads the reply body into a PurchaseResponse through the
 * shared GsonBaseResponse.GSON instance.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import android.text.TextUtils;

import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.network.HandlerProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.HttpRequest;

import app.network.response.GsonBaseResponse;
import app.network.response.PurchaseResponse;

import com.google.gson.reflect.TypeToken;

public class ContentVersionRequests {

    public static HandlerProvider createTask() {
        return new HeaderAddingNetworkProvider(ContentVersionRequests::buildRequest);
    }

    public static ResponseConverter<PurchaseResponse> responseParser() {
        return new ResponseConverter.GsonConverter<>(GsonBaseResponse.GSON, new TypeToken<PurchaseResponse>() {
        });
    }

    /**
     * Common params go on first, then the fixed contentVer of 3.1.
     */
    public static HttpRequest buildRequest() {
        HttpRequest request = new HttpRequest(YMKNetworkAPI.getContentVersionUrl());
        YMKNetworkAPI.addCommonParams(request);
        request.addParam("contentVer", "3.1");
        String country = TestConfigHelper.getInstance().getForceIpCountry();
        // TextUtils.isEmpty treats null and "" alike, so when no country is forced in the test
        // config the request carries no country parameter at all.
        if (!TextUtils.isEmpty(country)) {
            request.addParam("country", country);
        }
        return request;
    }
}
