/*
 * Builds the status request, which carries the common parameters and the locale's country, and
 * parses the answer text into a DbProvider. The request is wrapped in a
 * HeaderAddingNetworkProvider.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.utility.LocaleUtils;
import com.pf.common.network.HandlerProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.HttpRequest;

import app.network.response.DbProvider;

/**
 * The server's status: the last-modified times of its content, which the caches compare with
 * theirs.
 */
public final class BannerRequests {
    public static HandlerProvider createRequest() {
        return new HeaderAddingNetworkProvider(BannerRequests::buildRequest);
    }

    public static ResponseConverter<DbProvider> responseParser() {
        return new ResponseConverter<DbProvider>() {
            @Override
            public DbProvider convert(String text) {
                try {
                    return new DbProvider(text);
                } catch (Throwable e) {
                    // Any failure from the DbProvider constructor is passed through
                    // ExceptionUtils.wrap and thrown.
                    throw ExceptionUtils.wrap(e);
                }
            }
        };
    }

    public static HttpRequest buildRequest() {
        HttpRequest request = new HttpRequest(YMKNetworkAPI.getStatusUrl());
        YMKNetworkAPI.addCommonParams(request);
        // The country comes from the locale, since this request takes no region argument.
        LocaleUtils.putLocale(request, "country");
        return request;
    }
}
