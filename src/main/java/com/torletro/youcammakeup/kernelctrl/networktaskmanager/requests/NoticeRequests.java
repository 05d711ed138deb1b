package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.utility.LocaleUtils;
import com.pf.common.network.HandlerProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.HttpRequest;

import app.network.response.NoticesResponse;

import java.util.Date;

/**
 * The notice list request: the notices from a begin date, paged by offset and limit.
 */
public final class NoticeRequests {
    /**
     * The values are captured; the request is built each time the provider is used.
     */
    public static HandlerProvider createRequest(Date beginDate, int offset, int limit) {
        return new HeaderAddingNetworkProvider(() -> buildRequest(beginDate, offset, limit));
    }

    public static ResponseConverter<NoticesResponse> responseParser() {
        return new ResponseConverter<NoticesResponse>() {
            @Override
            public NoticesResponse convert(String text) {
                try {
                    return new NoticesResponse(text);
                } catch (Throwable e) {
                    throw ExceptionUtils.wrap(e);
                }
            }
        };
    }

    public static HttpRequest buildRequest(Date beginDate, int offset, int limit) {
        HttpRequest request = new HttpRequest(YMKNetworkAPI.getNoticesUrl());
        YMKNetworkAPI.addCommonParams(request);
        request.addParam("lang", Value.getDeviceLanguage());
        // The begin date goes as milliseconds since the epoch.
        request.addParam("beginDate", String.valueOf(beginDate.getTime()));
        request.addParam("offset", String.valueOf(offset));
        request.addParam("limit", String.valueOf(limit));
        LocaleUtils.putLocale(request, "country");
        return request;
    }
}
