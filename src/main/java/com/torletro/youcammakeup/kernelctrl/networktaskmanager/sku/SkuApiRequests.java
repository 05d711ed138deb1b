/*
 * Builds request providers and response converters for the SKU endpoints. Each create*Request
 * method wraps a builder lambda in a HeaderAddingNetworkProvider with the config's load strategy,
 * so the HttpRequest is assembled when the lambda runs, not when the provider is created. Every
 * builder adds the strategy's headers, the language, makeup and format versions, an id list and
 * the country locale. createSkuFetcher pairs with createSkuRequest by parsing the body into
 * GetSkusResponse, while getSkuResponseType decodes into SkuResponse through Gson.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.sku;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.RequestParamUtils;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.kernelctrl.sku.SkuRequestTask;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.utility.LocaleUtils;
import com.pf.common.network.HandlerProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.HttpRequest;

import app.network.response.GsonBaseResponse;
import com.google.gson.reflect.TypeToken;
import app.util.Throwables2;

import java.util.Collection;

public final class SkuApiRequests {
    public static @NonNull
    HandlerProvider createSkuRequest(@NonNull final SkuRequestTask.RequestConfig config) {

        return new HeaderAddingNetworkProvider(
                () -> buildSkuParams(config),
                config.loadStrategy);
    }

    public static @NonNull
    ResponseConverter<GetSkusResponse> createSkuFetcher(@NonNull final SkuRequestTask.RequestConfig config) {
        // The converter passes config.sourceType as the language that GetSkusResponse uses to
        // parse metadata.
        return r -> parseSkuResponse(config, r);
    }

    public static @NonNull
    HandlerProvider createSkusByGuidsRequest(
            @NonNull final Collection<String> skuGuids, @NonNull SkuRequestTask.RequestConfig config) {
        // Rejects oversized batches before any request exists; for example, 31 guids throw
        // IllegalArgumentException, while 30 or an empty collection pass.
        if (skuGuids.size() > 30) {
            throw new IllegalArgumentException("getSkuByGuidsV2 api only support 30 skus in one query");
        }

        return new HeaderAddingNetworkProvider(
                () -> buildSkusByGuidsParams(config, skuGuids),
                config.loadStrategy);
    }

    public static @NonNull
    HandlerProvider createSkusByTypeRequest(@NonNull final String brandId, @NonNull final SkuRequestTask.RequestConfig config) {

        return new HeaderAddingNetworkProvider(
                () -> buildSkusByTypeParams(config, brandId),
                config.loadStrategy);
    }

    public static @NonNull
    ResponseConverter<SkuResponse> getSkuResponseType() {
        // The anonymous TypeToken subclass keeps the generic SkuResponse type available at runtime
        // for Gson.
        return new ResponseConverter.GsonConverter<>(
                GsonBaseResponse.GSON,
                new TypeToken<SkuResponse>() {
                }
        );
    }

    private static HttpRequest buildSkuParams(SkuRequestTask.RequestConfig config) {
        // A retry moves to the main-body URL and pins makeupVer to TemplateUtils.makeupVersion instead of
        // config.scale.
        HttpRequest req = new HttpRequest(config.retry ? YMKNetworkAPI.getMainBodyUrl(config.loadPriority) : YMKNetworkAPI.getSkuUrl(config.loadPriority));
        final float makeupVersion = config.retry ? TemplateUtils.makeupVersion : config.scale;
        // Strategy headers are added before any query parameter.
        config.loadStrategy.addRequestHeaders(req);
        req.addParam("lang", config.cacheKey);
        req.addParam("makeupVer", String.valueOf(makeupVersion));
        // The SKU format version is fixed at 4.0 in every builder here and is sent as the string
        // "4.0".
        req.addParam("skuFormatVer", String.valueOf(4.0F));
        // Here guids lists the config's excluded SKUs, joined into a single value.
        req.addParam("guids", RequestParamUtils.joinGuids(config.excludedSkus));
        // ignoreStatus is true when caching is allowed or SkuManager reports the test
        // configuration.
        req.addParam("ignoreStatus", config.allowCache || SkuManager.shouldUseTestConfig());
        // mainBody=1 is sent only on retry, matching the main-body URL chosen above.
        if (config.retry) {
            req.addParam("mainBody", String.valueOf(1));
        }
        LocaleUtils.putLocale(req, "country");
        return req;
    }

    /**
     * Any failure while parsing, checked or not, is rethrown through Throwables2.propagate, so no
     * partial response is returned.
     */
    private static GetSkusResponse parseSkuResponse(SkuRequestTask.RequestConfig config, String resp) {
        try {
            return new GetSkusResponse(resp, config.sourceType);
        } catch (Throwable e) {
            throw Throwables2.propagate(e);
        }
    }

    /**
     * Unlike buildSkuParams, makeupVer always comes from config.scale, and there is no retry URL
     * or ignoreStatus parameter.
     */
    private static HttpRequest buildSkusByGuidsParams(SkuRequestTask.RequestConfig config, Collection skuGuids) {
        HttpRequest req = new HttpRequest(YMKNetworkAPI.getSkusByGuidsUrl());
        config.loadStrategy.addRequestHeaders(req);
        req.addParam("lang", config.cacheKey);
        req.addParam("makeupVer", String.valueOf(config.scale));
        req.addParam("skuFormatVer", String.valueOf(4.0F));
        req.addParam("guids", RequestParamUtils.joinGuids(skuGuids));
        LocaleUtils.putLocale(req, "country");
        return req;
    }

    /**
     * The type parameter carries brandId while the brandId parameter carries config.path;
     * makeupVer is always TemplateUtils.makeupVersion, and secretIds is joined from config.skus.
     */
    private static HttpRequest buildSkusByTypeParams(SkuRequestTask.RequestConfig config, String brandId) {
        HttpRequest req = new HttpRequest(YMKNetworkAPI.getSkusByTypeUrl());
        config.loadStrategy.addRequestHeaders(req);
        req.addParam("lang", config.cacheKey);
        req.addParam("type", brandId);
        req.addParam("makeupVer", String.valueOf(TemplateUtils.makeupVersion));
        req.addParam("secretIds", RequestParamUtils.joinSecretIds(config.skus));
        req.addParam("skuFormatVer", String.valueOf(4.0F));
        req.addParam("brandId", config.path);
        LocaleUtils.putLocale(req, "country");
        return req;
    }
}
