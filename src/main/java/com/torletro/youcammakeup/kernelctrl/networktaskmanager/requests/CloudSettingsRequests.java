/*
 * Requests cloud settings for a list of setting ids and parses the reply into a
 * GetCloudSettingsResponse. createCloudSettingsBuilder pairs the deferred request from
 * createCloudSettingsTask with cloudSettingsConverter, which calls parseCloudSettings. The ids
 * decide how the country is sent: when hasSubscriberCredit holds, the builder uses
 * NetworkManager's country code instead of the locale helper.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkManager;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetCloudSettingsResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.JoinUtils;
import com.torletro.youcammakeup.utility.LocaleUtils;
import com.renvivel.model.Model;
import com.pf.common.network.HandlerProvider;
import com.pf.common.network.RequestTask;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.Log;

import java.util.List;

public class CloudSettingsRequests {
    /**
     * True when either subscriber-credit id is present; for example, a list holding x and
     * ymk_and_subscriber_credit_round_1_v2 gives true. ids must be non-null.
     */
    public static boolean hasSubscriberCredit(final List<String> ids) {
        return (ids.contains("ymk_and_subscriber_credit_v2") || ids.contains("ymk_and_subscriber_credit_round_1_v2"));
    }

    public static RequestTask.RequestTaskBuilder<GetCloudSettingsResponse> createCloudSettingsBuilder(final List<String> ids) {
        return new RequestTask.RequestTaskBuilder<GetCloudSettingsResponse>(createCloudSettingsTask(ids), cloudSettingsConverter());
    }

    public static HandlerProvider createCloudSettingsTask(final List<String> ids) {
        return new HeaderAddingNetworkProvider(() -> buildCloudSettingsRequest(ids));
    }

    public static ResponseConverter<GetCloudSettingsResponse> cloudSettingsConverter() {
        return text -> parseCloudSettings(text);
    }

    public static HttpRequest buildCloudSettingsRequest(final List ids) {
        HttpRequest request = new HttpRequest(YMKNetworkAPI.getCloudSettingsUrl());

        YMKNetworkAPI.addCommonParams(request);

        if (hasSubscriberCredit(ids)) {
            String countryCode = NetworkManager.getCountryCode(false);

            // An empty country code leaves the country parameter out instead of sending an empty
            // value.
            if (!countryCode.isEmpty()) {
                request.addParam("country", countryCode);
            }
        } else {
            LocaleUtils.putLocale(request, "country");
        }

        request.addParam("ids", JoinUtils.join((Iterable)ids));
        // The full URL here and, in parseCloudSettings, the raw response are logged at warning
        // level.
        Log.w("GetCloudSettings", "url: " + request.buildUrlWithParams());
        return request;
    }

    public static GetCloudSettingsResponse parseCloudSettings(final String text) {
        Log.w("GetCloudSettings", "response: " + text);
        try {
            GetCloudSettingsResponse result = Model.parseModel(GetCloudSettingsResponse.class, text);
            // A null model or a status other than OK, compared ignoring case, becomes a Throwable,
            // so the catch below treats it like a parse failure and wraps it with
            // ExceptionUtils.wrap.
            if (result == null || !"OK".equalsIgnoreCase(result.status))
                throw new Throwable("The status is not OK.");
            return result;
        } catch (Throwable e) {
            throw ExceptionUtils.wrap(e);
        }
    }
}
