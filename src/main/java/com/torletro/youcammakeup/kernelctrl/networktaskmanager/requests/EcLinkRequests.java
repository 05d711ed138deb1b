/*
 * Builds the two id-list requests in this group, one for content pages and one for replaced
 * shopping links, plus the converters that parse their answers. Each create method wraps a lambda
 * in HeaderAddingNetworkProvider, so buildRequest and its URL getter run only when the provider
 * calls the lambda, not when the create method is called. Both requests share buildRequest and
 * differ only in address and response type. Each parser builds its response object from the raw
 * text and rethrows any failure through ExceptionUtils.wrap.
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

import app.network.response.PageMapResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetReplacedECLinkResponse;

import java.util.Collection;

/**
 * The content pages of a set of ids, and the shopping links that replace the given links.
 */
public final class EcLinkRequests {
    /**
     * The collection is captured by reference, so ids added or removed before the request is built
     * are the ones sent.
     */
    public static HandlerProvider createRequest(Collection<String> ids) {
        return new HeaderAddingNetworkProvider(() -> buildRequest(YMKNetworkAPI.getContentPageUrl(), ids));
    }

    public static ResponseConverter<PageMapResponse> responseParser() {
        return new ResponseConverter<PageMapResponse>() {
            @Override
            public PageMapResponse convert(String text) {
                try {
                    return new PageMapResponse(text);
                } catch (Throwable e) {
                    // Throwable is caught, so errors as well as parse exceptions leave convert as
                    // whatever ExceptionUtils.wrap returns.
                    throw ExceptionUtils.wrap(e);
                }
            }
        };
    }

    public static HandlerProvider createReplacedLinkRequest(Collection<String> ids) {
        return new HeaderAddingNetworkProvider(() -> buildRequest(YMKNetworkAPI.getReplacedECLinkUrl(), ids));
    }

    public static ResponseConverter<GetReplacedECLinkResponse> replacedLinkParser() {
        return new ResponseConverter<GetReplacedECLinkResponse>() {
            @Override
            public GetReplacedECLinkResponse convert(String text) {
                try {
                    return new GetReplacedECLinkResponse(text);
                } catch (Throwable e) {
                    throw ExceptionUtils.wrap(e);
                }
            }
        };
    }

    /** One "ids" entry per id, in the collection's order. */
    public static HttpRequest buildRequest(String url, Collection<String> ids) {
        HttpRequest request = new HttpRequest(url);
        YMKNetworkAPI.addCommonParams(request);
        // Ids go after the common parameters, in iteration order, one entry each: ["a","b"] sends
        // ids=a and ids=b. A duplicate id is sent twice, and an empty collection sends no ids
        // parameter at all.
        for (String id : ids) {
            request.addParam("ids", id);
        }
        request.addParam("lang", Value.getDeviceLanguage());
        LocaleUtils.putLocale(request, "country");
        return request;
    }
}
