/*
 * Sends a makeup payload. buildRequest puts the payload, the environment and the makeup version on
 * top of the common params, and createTask defers that build into a HeaderAddingNetworkProvider.
 * responseParser maps the reply to a BaseResponse through parseResponse.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.network.HandlerProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.HttpRequest;

import app.util.Throwables2;

import app.network.response.BaseResponse;

public final class MakeupPayloadRequests {

    public static HandlerProvider createTask(@NonNull String payload, @NonNull String environment, float makeupVer) {
        return new HeaderAddingNetworkProvider(() -> buildRequest(payload, environment, makeupVer));
    }

    public static ResponseConverter<BaseResponse> responseParser() {
        return MakeupPayloadRequests::parseResponse;
    }

    public static HttpRequest buildRequest(String payload, String environment, float makeupVer) {
        HttpRequest request = new HttpRequest(YMKNetworkAPI.getMakeupPayloadUrl());
        YMKNetworkAPI.addCommonParams(request);
        request.addParam("payload", payload);
        request.addParam("env", environment);
        // String.valueOf(float) formats the version, so 3f is sent as "3.0" and 2.5f as "2.5".
        request.addParam("makeupver", String.valueOf(makeupVer));
        return request;
    }

    public static BaseResponse parseResponse(String content) {
        try {
            // Failures while building the BaseResponse are rethrown through Throwables2 rather
            // than caught, so a body that cannot be parsed fails the conversion.
            return new BaseResponse(content);
        } catch (Throwable e) {
            throw Throwables2.sneakyRethrow(e);
        }
    }
}
