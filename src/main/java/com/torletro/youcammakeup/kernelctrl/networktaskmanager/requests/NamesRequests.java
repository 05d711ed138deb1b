/*
 * Fetches resources by name. buildRequest sends the joined GUIDs as "names" and the device
 * language as "lang", and createTask defers that build into a HeaderAddingNetworkProvider.
 * responseParser turns the reply into a ResourceListResponse and rethrows any failure.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.CollectionUtils;
import com.pf.common.network.HandlerProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.HttpRequest;

import app.util.Throwables2;

import java.util.Collection;

import app.network.response.ResourceListResponse;

public final class NamesRequests {

    public static HandlerProvider createTask(@NonNull Collection<String> guids) {
        return new HeaderAddingNetworkProvider(() -> buildRequest(guids));
    }

    public static ResponseConverter<ResourceListResponse> responseParser() {
        return NamesRequests::parseResponse;
    }

    public static HttpRequest buildRequest(Collection guids) {
        // Unlike the other builders here, this one does not call YMKNetworkAPI.addCommonParams, so
        // only names and lang are set on the request.
        HttpRequest request = new HttpRequest(YMKNetworkAPI.getResourceByNamesUrl());
        request.addParam("names", CollectionUtils.join(guids));
        request.addParam("lang", Value.getDeviceLanguage());
        return request;
    }

    public static ResourceListResponse parseResponse(String content) {
        try {
            return new ResourceListResponse(content);
        } catch (Throwable e) {
            throw Throwables2.sneakyRethrow(e);
        }
    }
}
