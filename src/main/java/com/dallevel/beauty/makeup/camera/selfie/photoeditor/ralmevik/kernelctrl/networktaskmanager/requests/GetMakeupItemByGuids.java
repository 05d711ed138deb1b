/*
 * Builds the HTTP request and the JSON response converter for fetching makeup items by a
 * collection of guids. buildRequest returns a RequestBuilder whose get() assembles the request
 * only when it is called, so language, content version and country are read at that moment rather
 * than when the builder is made. buildResponseConverter wraps the body in a JsonResponse, and
 * Relation supplies the value of the relations parameter.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.kernelctrl.networktaskmanager.requests;

import com.pf.common.utility.ExceptionUtils;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.JsonResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.GuidListFormatter;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.utility.CountryParams;
import com.pf.common.network.RequestBuilder;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.HttpRequest;

import java.util.Collection;
import java.util.Objects;

public final class GetMakeupItemByGuids {
    static RequestBuilder buildRequest(final Collection<String> guids,
                          final boolean mainBody,
                          final Relation relation,
                          final boolean willBeSetSvipFlag,
                          boolean useMakeupCollectionVersion) {
        return new RequestBuilder() {
            @Override
            public HttpRequest get() {
                // The svip flag only chooses which URL is used; the same parameters follow either
                // way.
                HttpRequest req = new HttpRequest(YMKNetworkAPI.getMakeupItemByGuidsUrl(willBeSetSvipFlag));
                // The collection flag picks MAKEUP_COLLECTION over DEFAULT as the version type
                // sent with the base parameters.
                YMKNetworkAPI.addParamsWithVersionType(req, useMakeupCollectionVersion ? Value.VersionType.MAKEUP_COLLECTION : Value.VersionType.DEFAULT);
                req.addParam("guids", GuidListFormatter.format(guids));
                req.addParam("lang", Value.getLanguage());
                req.addParam("contentVer", String.valueOf(TemplateUtils.contentVersion));
                req.addParam("mainBody", String.valueOf(mainBody));
                // relation must be non-null; a null one throws NullPointerException here, when
                // get() runs, not when buildRequest is called.
                req.addParam("relations", relation.key);
                CountryParams.addCountry(req, "country");
                return req;
            }
        };
    }

    static ResponseConverter<JsonResponse> buildResponseConverter() {
        return new ResponseConverter<JsonResponse>() {
            @Override
            public JsonResponse convert(String resp) {
                try {
                    return new JsonResponse(resp);

                } catch (Throwable e) {
                    // requireNonNull turns a null result from unchecked into a
                    // NullPointerException, so a throw always happens here.
                    throw Objects.requireNonNull(ExceptionUtils.unchecked(e));
                }
            }
        };
    }

    public enum Relation {
        SHOP_THE_LOOK("shopTheLook"),
        NONE("");

        /**
         * The literal sent as the relations parameter, e.g. SHOP_THE_LOOK sends shopTheLook.
         */
        public final String key;

        Relation(String key) {
            this.key = key;
        }
    }
}
