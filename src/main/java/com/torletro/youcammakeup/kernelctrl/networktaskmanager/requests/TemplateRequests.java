/*
 * Fetches makeup items for a collection of ids and parses the text into a MakeupItemsResponse.
 * createTemplatesTask defers buildTemplatesRequest into a HeaderAddingNetworkProvider lambda, so
 * the ids, the language and TemplateUtils.makeupVersion are read when the provider runs it, not
 * when the task is created.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.JoinUtils;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.utility.LocaleUtils;
import com.pf.common.network.HandlerProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.HttpRequest;

import app.network.response.MakeupItemsResponse;
import app.util.Throwables2;

import java.util.Collection;

public final class TemplateRequests {
    public static HandlerProvider createTemplatesTask(final @NonNull Collection<Long> ids) {
        return new HeaderAddingNetworkProvider(() -> buildTemplatesRequest(ids));
    }

    public static ResponseConverter<MakeupItemsResponse> templatesConverter() {
        return new ResponseConverter<MakeupItemsResponse>() {
            @Override
            public MakeupItemsResponse convert(String text) {
                try {
                    return new MakeupItemsResponse(text);
                } catch (Throwable e) {
                    // Parse failures of any kind go to Throwables2.sneakyRethrow, and its result
                    // is thrown out of convert.
                    throw Throwables2.sneakyRethrow(e);
                }
            }
        };
    }

    public static HttpRequest buildTemplatesRequest(final Collection<Long> ids) {
        HttpRequest request = new HttpRequest(YMKNetworkAPI.getMakeupItemsUrl());

        YMKNetworkAPI.addCommonParams(request);
        // All ids share one mkIds value from JoinUtils.join; an empty collection still sends the
        // parameter with join's result for no items.
        request.addParam("mkIds", JoinUtils.join(ids));
        request.addParam("lang", Value.getDeviceLanguage());
        // The content version comes from TemplateUtils.makeupVersion, not a literal as in the
        // other builders.
        request.addParam("contentVer", String.valueOf(TemplateUtils.makeupVersion));
        // makeupVersion is read each time a request is built, so a change to it affects tasks that
        // have not yet run.
        LocaleUtils.putLocale(request, "country");
        return request;
    }
}
