/*
 * Builds the paged request for a category's makeup item list and the converter for its body.
 * createRequest wraps a HandlerProvider in HeaderAddingNetworkProvider, and the inner get()
 * assembles the URL parameters each time it is called, reading the makeup version and locale at
 * that point. Order supplies the sort parameter.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.pf.common.utility.ExceptionUtils;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.JsonResponse;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.utility.LocaleUtils;
import app.network.response.MakeupItemsResponse;
import com.pf.common.network.HandlerProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.HttpRequest;

import java.util.Objects;

public class GetMakeupItemList {
    public static HandlerProvider createRequest(final long categoryId, final int startIndex, final int getCount, final Order order) {
        return new HeaderAddingNetworkProvider(new HandlerProvider() {
            @Override
            public HttpRequest get() {
                HttpRequest req = new HttpRequest(YMKNetworkAPI.getMakeupItemListUrl());
                YMKNetworkAPI.addCommonParams(req);
                req.addParam("makeupVer", String.valueOf(TemplateUtils.makeupVersion));
                req.addParam("categoryId", String.valueOf(categoryId));
                // sindex and count page the list: startIndex 20 with getCount 10 sends sindex=20
                // and count=10, and the values go out unchecked, so zero or negative counts reach
                // the server as given.
                req.addParam("sindex", String.valueOf(startIndex));
                req.addParam("count", String.valueOf(getCount));
                // order must be non-null or get() throws NullPointerException.
                req.addParam("order", order.name);
                LocaleUtils.putLocale(req, "country");
                // type is fixed to Look for every call.
                req.addParam("type", "Look");
                return req;
            }
        });
    }

    public static ResponseConverter<MakeupItemsResponse> responseParser() {
        return new ResponseConverter<MakeupItemsResponse>() {
            @Override
            public MakeupItemsResponse convert(String resp) {
                try {
                    return new JsonResponse(resp);

                } catch (Throwable e) {
                    // Same unchecked rethrow as the guid request; a null from unchecked becomes
                    // a NullPointerException.
                    throw Objects.requireNonNull(ExceptionUtils.wrap(e));
                }
            }
        };
    }

    public enum Order {
        TOP("TOP"),
        NEW("NEW");

        /**
         * Sent as the order parameter; each constant's value matches its own name.
         */
        final String name;

        Order(String name) {
            this.name = name;
        }
    }
}
