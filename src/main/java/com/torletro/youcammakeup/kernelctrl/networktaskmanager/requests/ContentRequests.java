/*
 * Builds two paged content requests, one for the content list and one for a single category's
 * content, and parses their text into CategoryListResponse2 and BeautyFilmListResponse. Each
 * create method defers its builder into a HeaderAddingNetworkProvider lambda, and each converter
 * wraps parse failures with ExceptionUtils.wrap. The two builders send the same parameters, except
 * that the category request adds categoryId and uses another URL.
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

import app.network.response.BeautyFilmListResponse;
import app.network.response.CategoryListResponse2;

public final class ContentRequests {
    public static HandlerProvider createContentListTask(int start, int count) {
        // start and count are captured as values at creation, so later changes by the caller
        // cannot alter this request.
        return new HeaderAddingNetworkProvider(() -> buildContentListRequest(start, count));
    }

    public static ResponseConverter<CategoryListResponse2> contentListConverter() {
        return new ResponseConverter<CategoryListResponse2>() {
            @Override
            public CategoryListResponse2 convert(String text) {
                try {
                    return new CategoryListResponse2(text);
                } catch (Throwable e) {
                    // Any failure while building the response object is thrown as whatever
                    // ExceptionUtils.wrap returns for it.
                    throw ExceptionUtils.wrap(e);
                }
            }
        };
    }

    public static HandlerProvider createCategoryContentTask(long cateId, int start, int count) {
        return new HeaderAddingNetworkProvider(() -> buildCategoryContentRequest(cateId, start, count));
    }

    public static ResponseConverter<BeautyFilmListResponse> categoryContentConverter() {
        return new ResponseConverter<BeautyFilmListResponse>() {
            @Override
            public BeautyFilmListResponse convert(String text) {
                try {
                    return new BeautyFilmListResponse(text);
                } catch (Throwable e) {
                    throw ExceptionUtils.wrap(e);
                }
            }
        };
    }

    public static HttpRequest buildContentListRequest(int start, int count) {
        HttpRequest request = new HttpRequest(YMKNetworkAPI.getContentListUrl());

        YMKNetworkAPI.addCommonParams(request);

        request.addParam("lang", Value.getDeviceLanguage());
        // String.valueOf(1.0F) yields 1.0, so contentVer is sent as that text.
        request.addParam("contentVer", String.valueOf(1.0F));
        // start 20 and count 10 send sindex 20 and count 10; the values are passed through
        // unchecked, so negatives go out as given.
        request.addParam("sindex", String.valueOf(start));
        request.addParam("count", String.valueOf(count));
        LocaleUtils.putLocale(request, "country");
        return request;
    }

    public static HttpRequest buildCategoryContentRequest(long cateId, int start, int count) {
        HttpRequest request = new HttpRequest(YMKNetworkAPI.getCategoryContentUrl());

        YMKNetworkAPI.addCommonParams(request);

        request.addParam("lang", Value.getDeviceLanguage());
        request.addParam("contentVer", String.valueOf(1.0F));
        // The category id is sent as its decimal text, so a large long such as 1234567890123 stays
        // exact.
        request.addParam("categoryId", String.valueOf(cateId));
        request.addParam("sindex", String.valueOf(start));
        request.addParam("count", String.valueOf(count));
        LocaleUtils.putLocale(request, "country");
        return request;
    }
}
