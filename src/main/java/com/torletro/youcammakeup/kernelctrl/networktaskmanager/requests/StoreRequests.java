/*
 * Builds and parses two template requests: a paged store-template listing driven by an
 * OrderFilter, and a lookup of templates by guid. The create methods capture their arguments in
 * HeaderAddingNetworkProvider lambdas that call buildStoreTemplatesRequest or buildGuidsRequest.
 * The matching converters call parseTemplatesResponse or parseTemplateListResponse.
 * createGuidsTask is createBrandGuidsTask with an empty brandId and the Instagram flag off.
 * templateConverter decodes a single TemplateResponse with GsonBaseResponse.GSON.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import androidx.annotation.NonNull;

import com.torletro.youperfect.database.more.types.CategoryType;
import com.torletro.youcammakeup.database.ymk.types.CollageLayoutType;
import com.torletro.youcammakeup.database.ymk.types.OrderType;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.JoinUtils;
import com.torletro.youcammakeup.unit.sku.SkuItemInfo;
import com.torletro.youcammakeup.utility.LocaleUtils;
import com.pf.common.network.HandlerProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.HttpRequest;

import app.network.response.GsonBaseResponse;
import app.network.response.TemplateListResponse;
import app.network.response.TemplateResponse;
import app.network.response.TemplatesResponse;
import app.util.Throwables2;

import java.util.List;

import filter.OrderFilter;
import com.google.gson.reflect.TypeToken;

public final class StoreRequests {
    public static ResponseConverter<TemplateResponse> templateConverter() {
        return new ResponseConverter.GsonConverter<TemplateResponse>(GsonBaseResponse.GSON, new TypeToken<TemplateResponse>() {});
    }

    public static HandlerProvider createStoreTemplatesTask(
            final @NonNull OrderFilter filter, final int start, final int count, final long deviceId
            , final boolean isBeforeAndAfter, final @NonNull String eventId, final @NonNull String brandId, final @NonNull String contentVersion) {
        // The builder takes its arguments in a different order than this method, with deviceId
        // moved after brandId; keep the two lists aligned when adding a parameter.
        return new HeaderAddingNetworkProvider(() -> buildStoreTemplatesRequest(filter, start, count, isBeforeAndAfter, eventId, brandId, deviceId, contentVersion));
    }

    public static ResponseConverter<TemplatesResponse> templatesConverter() {
        return text -> parseTemplatesResponse(text);
    }

    public static TemplatesResponse parseTemplatesResponse(final String text) {
        try {
            return new TemplatesResponse(text);
        } catch (Throwable e) {
            // Any parse failure is passed to Throwables2.sneakyRethrow, and the result is thrown.
            throw Throwables2.sneakyRethrow(e);
        }
    }

    public static HandlerProvider createGuidsTask(final @NonNull List<String> guidList, final @NonNull String contentVersion) {
        // brandId is sent as an empty value, and the include parameter is left out.
        return createBrandGuidsTask(guidList, "", contentVersion, false);
    }

    public static HandlerProvider createBrandGuidsTask(final @NonNull List<String> guidList, final @NonNull String brandId, final @NonNull String contentVersion, final boolean isInstagram) {
        // contentVersion is the builder's first argument, ahead of the guid list.
        return new HeaderAddingNetworkProvider(() -> buildGuidsRequest(contentVersion, guidList, brandId, isInstagram));
    }

    public static ResponseConverter<TemplateListResponse> templateListConverter() {
        return text -> parseTemplateListResponse(text);
    }

    public static TemplateListResponse parseTemplateListResponse(final String text) {
        try {
            return new TemplateListResponse(text);
        } catch (Throwable e) {
            throw Throwables2.sneakyRethrow(e);
        }
    }

    public static HttpRequest buildStoreTemplatesRequest(
            final OrderFilter filter, final int start, final int count, final boolean isBeforeAndAfter
            , final String eventId, final String brandId, final long deviceId, final String contentVersion) {
        // The filter must give non-null order and category types, since name() is called on both
        // below.
        OrderType orDefault = filter.getOrderType();
        CategoryType categoryType = filter.getCategoryType();
        HttpRequest request = new HttpRequest(YMKNetworkAPI.getStoreTemplatesUrl());

        YMKNetworkAPI.addCommonParams(request);
        request.addParam("sindex", String.valueOf(start));
        request.addParam("count", String.valueOf(count));
        request.addParam("ordertype", orDefault.name());
        request.addParam("categorytype", categoryType.name());
        // The flag is sent as the text true or false.
        request.addParam("beforeAfterFlag", String.valueOf(isBeforeAndAfter));
        request.addParam("eventId", String.valueOf(eventId));
        request.addParam("brandId", brandId);
        LocaleUtils.putLocale(request, "country");
        // customerId is sent only for a real device id: the SkuItemInfo.DEFAULT id and -2 both
        // omit it, while for example 42 sends customerId 42.
        if (deviceId != SkuItemInfo.DEFAULT.getId() && deviceId != -2L) {
            request.addParam("customerId", String.valueOf(deviceId));
        }
        // Only the COLLAGES category sends collagelayout; every other category leaves it out.
        if (categoryType == CategoryType.COLLAGES) {
            CollageLayoutType collageLayoutType = filter.getCollageLayoutType();
            // A NONE layout passes null as the value instead of a name.
            request.addParam("collagelayout", collageLayoutType != CollageLayoutType.NONE ? collageLayoutType.name() : null);
        }
        request.addParam("contentVer", contentVersion);
        return request;
    }

    public static HttpRequest buildGuidsRequest(final String contentVersion, final List guidList, final String brandId, final boolean isInstagram) {
        HttpRequest request = new HttpRequest(YMKNetworkAPI.getTemplatesByGuidsUrl());

        YMKNetworkAPI.addCommonParams(request);
        request.addParam("contentVer", contentVersion);
        // The guids are joined into one value with JoinUtils.join, and the raw List is passed as a
        // raw Iterable.
        request.addParam("guids", JoinUtils.join((Iterable)guidList));
        request.addParam("brandId", brandId);
        LocaleUtils.putLocale(request, "country");
        if (isInstagram) {
            // include with the value i18n is added only for the Instagram variant.
            request.addParam("include", "i18n");
        }
        return request;
    }
}
