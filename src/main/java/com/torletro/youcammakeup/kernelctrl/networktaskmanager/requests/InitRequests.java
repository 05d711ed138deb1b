/*
 * Builds the init call: a provider that assembles the init URL from device and app values and tags
 * it with whether those values changed since the previous call, plus a converter to UpgradeData.
 * The channel id is chosen once when initTask runs and is reused for the headers of every request
 * the provider builds.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Status;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.android.PackageUtils;
import com.pf.common.network.HandlerProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.Log;

import app.network.response.UpgradeData;
import app.preferences.AppSettings;
import device.DeviceIdProvider;

public final class InitRequests {
    public static HandlerProvider initTask(@NonNull final String domain) {
        ChannelUnit.ChannelId channelId;
        // Picks the Y4b channel when PackageUtils.isYmk4b() is true, and otherwise the default
        // channel.
        if (PackageUtils.isYmk4b()) {
            channelId = ChannelUnit.getY4bChannelId();
        } else {
            channelId = ChannelUnit.getDefaultChannelId();
        }
        // channelId is assigned in two branches, so it is not effectively final; this copy lets
        // the anonymous class capture it.
        final ChannelUnit.ChannelId finalChannelId = channelId;
        return new HeaderAddingNetworkProvider(new HandlerProvider() {
            @Override
            public HttpRequest get() {
                // Each get() call builds a new request, so device values such as timezone and
                // language are read fresh every time.
                HttpRequest initRequest = new HttpRequest(domain + "/service/V2/init");
                finalChannelId.addRequestHeaders(initRequest);
                initRequest.addParam("cert", "1");
                initRequest.addParam("phoneid", Value.getPushToken());
                initRequest.addParam("timezone", Value.getTimeZoneId());
                initRequest.addParam("sr", Value.getSrNumber(Globals.getAppContext()));
                initRequest.addParam("lang", Value.getDeviceLanguage());
                initRequest.addParam("model", Value.model);
                initRequest.addParam("vendor", Value.manufacturer);
                initRequest.addParam("resolution", Value.getScreenSize(Globals.getAppContext()));
                initRequest.addParam("hwid", Value.getDeviceId(Globals.getAppContext()));
                initRequest.addParam("appversion", Value.getAppVersion());
                initRequest.addParam("umaId", DeviceIdProvider.getUmaId(Globals.getAppContext()));
                Log.debug("Init", "init request url " + initRequest.buildUrlWithParams());
                // Status is added last because addStatusParam snapshots the URL first, so the
                // stored value never includes the status parameter and can compare equal across
                // runs.
                addStatusParam(initRequest);
                return initRequest;
            }

            // Compares the request URL with the one stored last time and marks it as new, same or updated.
            public final void addStatusParam(HttpRequest request) {
                String lastInitParam = AppSettings.getInitParameters();
                String initParam = request.buildUrlWithParams();
                Status status = Status.NEW;
                // Example: nothing stored gives NEW, a stored URL identical to this one gives
                // SAME, and a change such as a new timezone gives UPDATE.
                if (!TextUtils.isEmpty(lastInitParam)) {
                    status = lastInitParam.equals(initParam) ? Status.SAME : Status.UPDATE;
                }
                // Saved even when SAME, so on a fresh install two get() calls in a row report NEW
                // and then SAME.
                AppSettings.setInitParameters(initParam);
                request.addParam("status", status.toString());
            }
        }, finalChannelId);
    }

    public static ResponseConverter<UpgradeData> initParser() {
        return new ResponseConverter<UpgradeData>() {
            @Override
            public UpgradeData convert(String responseString) {
                try {
                    return new UpgradeData(responseString);
                } catch(Throwable e) {
                    // Parse failures are wrapped with ExceptionUtils.wrap rather than the
                    // Preconditions2.propagate path used in ApiRequests.
                    throw ExceptionUtils.wrap(e);
                }
            }
        };
    }
}
