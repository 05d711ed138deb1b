/*
 * Builds the makeup tree request for one brand and display type, plus its parser. The provider
 * captures cid, versionCode and type, and builds the request only when called. The request sends
 * the common parameters, then brandId, ver, displayType, lang and country. The parser constructs
 * GetTreeResponse from the raw text and rethrows any failure through ExceptionUtils.wrap.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.utility.LocaleUtils;
import com.pf.common.network.HandlerProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.HttpRequest;

import app.network.response.GetTreeResponse;
import com.torletro.youcammakeup.utility.networkcache.MakeupItemTreeManager;

/**
 * The makeup category tree of a brand (cid) for one display type, newer than the version the
 * caller holds.
 */
public final class TreeRequests {
    public static HandlerProvider createRequest(String cid, long versionCode, MakeupItemTreeManager.DisplayMakeupType type) {
        return new HeaderAddingNetworkProvider(() -> buildRequest(cid, versionCode, type));
    }

    public static ResponseConverter<GetTreeResponse> responseParser() {
        return new ResponseConverter<GetTreeResponse>() {
            @Override
            public GetTreeResponse convert(String text) {
                try {
                    return new GetTreeResponse(text);
                } catch (Throwable e) {
                    throw ExceptionUtils.wrap(e);
                }
            }
        };
    }

    public static HttpRequest buildRequest(String cid, long versionCode, MakeupItemTreeManager.DisplayMakeupType type) {
        HttpRequest request = new HttpRequest(YMKNetworkAPI.getTreeUrl());
        YMKNetworkAPI.addCommonParams(request);
        request.addParam("brandId", cid);
        // The version goes as decimal text, so 120 is sent as "120".
        request.addParam("ver", String.valueOf(versionCode));
        // The enum constant's declared name is sent, so renaming a constant changes the value the
        // server receives. A null type throws NullPointerException here when the request is built,
        // not when createRequest is called.
        request.addParam("displayType", type.name());
        request.addParam("lang", Value.getDeviceLanguage());
        LocaleUtils.putLocale(request, "country");
        return request;
    }
}
