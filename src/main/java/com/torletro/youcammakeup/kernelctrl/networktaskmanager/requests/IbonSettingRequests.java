/*
 * Builds the ibon settings request and parses its answer. The provider calls buildRequest through
 * a method reference each time it is used. The request carries only the common parameters and the
 * country, with no lang parameter. The parser hands the raw text to IbonSettingResponse and
 * rethrows any failure through ExceptionUtils.wrap.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.utility.LocaleUtils;
import com.pf.common.network.HandlerProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.HttpRequest;

import app.network.response.IbonSettingResponse;

/**
 * The ibon printing settings: the collages and the html pack to show.
 */
public final class IbonSettingRequests {
    public static HandlerProvider createRequest() {
        return new HeaderAddingNetworkProvider(IbonSettingRequests::buildRequest);
    }

    public static ResponseConverter<IbonSettingResponse> responseParser() {
        return new ResponseConverter<IbonSettingResponse>() {
            @Override
            public IbonSettingResponse convert(String text) {
                try {
                    return new IbonSettingResponse(text);
                } catch (Throwable e) {
                    // Throwable is caught, so errors too, not only parse exceptions, leave convert
                    // through ExceptionUtils.wrap.
                    throw ExceptionUtils.wrap(e);
                }
            }
        };
    }

    public static HttpRequest buildRequest() {
        HttpRequest request = new HttpRequest(YMKNetworkAPI.getIbonSettingUrl());
        YMKNetworkAPI.addCommonParams(request);
        LocaleUtils.putLocale(request, "country");
        return request;
    }
}
