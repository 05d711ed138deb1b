/*
 * Builds the request that fetches makeup items for a set of GUIDs and converts the server's JSON
 * reply into a MakeupItemsResponse. createRequest wraps a lambda that calls buildParams in a
 * HeaderAddingNetworkProvider with the channel, so the request is assembled whenever the provider
 * runs that lambda. responseParser supplies parseResponse as the body converter, and Relation
 * gives the value sent as "relations".
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import androidx.annotation.NonNull;

import app.network.response.MakeupItemsResponse;
import app.util.Throwables2;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.CollectionUtils;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.utility.LocaleUtils;
import com.pf.common.network.HandlerProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.HttpRequest;

import java.util.Collection;

public final class GetMakeupItemByGuids {
    public static HandlerProvider createRequest(
            @NonNull Collection<String> guids,
            boolean mainBody,
            @NonNull Relation relation,
            boolean shouldIncludeYMKTypes,
            ChannelUnit.ChannelId channelId) {

        return new HeaderAddingNetworkProvider(() -> buildParams(shouldIncludeYMKTypes, channelId, guids, mainBody, relation), channelId);
    }

    /** Consume response from server and parse it to our data model. */
    public static ResponseConverter<MakeupItemsResponse> responseParser() {
        return GetMakeupItemByGuids::parseResponse;
    }

    public static HttpRequest buildParams(boolean shouldIncludeYMKTypes, ChannelUnit.ChannelId channelId, Collection guids, boolean mainBody, Relation relation) {
        // The endpoint URL varies with shouldIncludeYMKTypes.
        final HttpRequest httpRequest = new HttpRequest(YMKNetworkAPI.getMakeupItemByGuidsUrl(shouldIncludeYMKTypes));
        channelId.addRequestHeaders(httpRequest);
        // All GUIDs travel in one "guids" parameter, merged by CollectionUtils.join.
        httpRequest.addParam("guids", CollectionUtils.join(guids));
        httpRequest.addParam("lang", Value.getDeviceLanguage());
        // makeupVersion is read at build time, so each deferred build sends the current value.
        httpRequest.addParam("contentVer", String.valueOf(TemplateUtils.makeupVersion));
        httpRequest.addParam("mainBody", String.valueOf(mainBody));
        // With NONE the "relations" parameter is still sent, as an empty string.
        httpRequest.addParam("relations", relation.key);
        LocaleUtils.putLocale(httpRequest, "country");
        return httpRequest;
    }

    public static MakeupItemsResponse parseResponse(String jsonStr) {
        try {
            return new MakeupItemsResponse(jsonStr);
        } catch (Throwable throwable) {
            // sneakyRethrow passes any checked exception from the constructor on unwrapped, and
            // the throw keyword tells the compiler this path never returns.
            throw Throwables2.sneakyRethrow(throwable);
        }
    }

    public enum Relation {
        SHOP_THE_LOOK("shopTheLook"), NONE("");

        /**
         * A new array is built on each call, holding both constants in declaration order.
         */
        public static Relation[] getAll() {
            return new Relation[]{SHOP_THE_LOOK, NONE};
        }

        public final String key;

        Relation(String key) {
            this.key = key;
        }
    }
}
