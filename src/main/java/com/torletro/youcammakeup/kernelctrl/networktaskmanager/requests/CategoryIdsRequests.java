/*
 * Fetches category data for a collection of category ids and parses the text into a
 * GetCategoryResponse. createCategoryIdsTask defers buildCategoryIdsRequest into a
 * HeaderAddingNetworkProvider lambda, so the ids and the device language are read when the
 * provider runs it.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.JoinUtils;
import com.pf.common.network.HandlerProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.HttpRequest;

import app.network.response.GetCategoryResponse;
import app.util.Throwables2;

import java.util.Collection;

public final class CategoryIdsRequests {
    public static HandlerProvider createCategoryIdsTask(final @NonNull Collection<Long> categoryIds) {
        return new HeaderAddingNetworkProvider(() -> buildCategoryIdsRequest(categoryIds));
    }

    public static ResponseConverter<GetCategoryResponse> responseConverter() {
        return new ResponseConverter<GetCategoryResponse>() {
            @Override
            public GetCategoryResponse convert(String text) {
                try {
                    return new GetCategoryResponse(text);
                } catch (Throwable e) {
                    // Parse failures of any type are handed to Throwables2.sneakyRethrow, and its
                    // result is thrown out of convert.
                    throw Throwables2.sneakyRethrow(e);
                }
            }
        };
    }

    public static HttpRequest buildCategoryIdsRequest(final Collection<Long> categoryIds) {
        HttpRequest request = new HttpRequest(YMKNetworkAPI.getCategoryUrl());

        YMKNetworkAPI.addCommonParams(request);
        // The language is read at build time, so a change of device language between task creation
        // and execution is picked up.
        String deviceLanguage = Value.getDeviceLanguage();
        // The ids travel as one categoryIds value built by JoinUtils.join rather than as one
        // parameter per id.
        request.addParam("categoryIds", JoinUtils.join(categoryIds));
        request.addParam("lang", deviceLanguage);
        return request;
    }
}
