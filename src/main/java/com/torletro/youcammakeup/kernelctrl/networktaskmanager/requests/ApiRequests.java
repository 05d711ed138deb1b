/*
 * Builds the HTTP requests and response converters for the app's server calls, and pairs them into
 * RequestTask builders through Factory.createTask. The plain HttpRequest factories near the top
 * each target one YMKNetworkAPI URL, usually add the common parameters first and then
 * call-specific query parameters. The task methods either wrap one of those factories in a
 * HeaderAddingNetworkProvider lambda with an inline converter, or forward their arguments to a
 * sibling request class that supplies both halves. Because providers are lambdas, each HttpRequest
 * is created when the provider is invoked, not when the builder is returned. The inline converters
 * turn the raw response body into a typed response object and rethrow any parse failure unchecked.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import androidx.annotation.NonNull;

import com.torletro.beautycircle.model.network.NetworkFile;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetAdsResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetReplacedECLinkResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.CollectionUtils;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.utility.LocaleUtils;
import com.torletro.youcammakeup.utility.banner.BannerUtils;
import com.torletro.youcammakeup.utility.networkcache.Factory;
import com.torletro.youcammakeup.utility.networkcache.MakeupItemTreeManager;
import com.pf.common.network.RequestTask;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.HttpRequest;

import app.network.response.AccountResponse;
import app.network.response.ConfigResponse;
import app.network.response.AdUnitResponse;
import app.network.response.BarcodeResponse;
import app.network.response.BaseResponse;
import app.network.response.BeautyFilmListResponse;
import app.network.response.CategoryListResponse2;
import app.network.response.ColorCodeResponse;
import app.network.response.CustomerInfoByAppResponse;
import app.network.response.CustomerInfoResponse;
import app.network.response.DbProvider;
import app.network.response.EffectTreeResponse;
import app.network.response.TemplatesResponse;
import app.network.response.GetCategoryResponse;
import app.network.response.GetShopTheLookResponse;
import app.network.response.GetTreeResponse;
import app.network.response.GuidListResponse;
import app.network.response.IbonSettingResponse;
import app.network.response.ItemListResponse;
import app.network.response.LookSkuInfo;
import app.network.response.MakeupItemsResponse;
import app.network.response.MakeupListResponse;
import app.network.response.NoticesResponse;
import app.network.response.PageMapResponse;
import app.network.response.ProductListResponse;
import app.network.response.PurchaseResponse;
import app.network.response.ResultResponse;
import app.network.response.ShoppingLinksResponse;
import app.network.response.TemplateListResponse;
import app.network.response.TemplateVersionResponse;
import app.network.response.UpgradeData;
import app.network.response.VendorListResponse;
import app.util.Throwables2;
import filter.OrderFilter;
import validation.Preconditions2;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static-only holder with no fields, so no state is shared between calls and the methods can be
 * used in any order.
 */
public final class ApiRequests {
    /**
     * Adds the ten ad unit IDs by calling addParam repeatedly under the same key "adUnitIDs", so
     * the request carries one repeated parameter rather than a joined list; adding or removing a
     * placement means editing this list, and adsTask is the only caller here.
     */
    public static HttpRequest adUnitsRequest() {
        HttpRequest request = new HttpRequest(YMKNetworkAPI.getAdUnitsUrl());
        YMKNetworkAPI.addCommonParams(request);
        request.addParam("contentVer", 9.0);
        request.addParam("adUnitIDs", "ymk_android_result_page_ad8");
        request.addParam("adUnitIDs", "ymk_android_launcher_tile_ad5");
        request.addParam("adUnitIDs", "ymk_android_leaveapp_ad7");
        request.addParam("adUnitIDs", "ymk_android_launcher_banner_ad4");
        request.addParam("adUnitIDs", "ymk_android_photopicker_ad7");
        request.addParam("adUnitIDs", "ymk_android_launcher_card_ad1");
        request.addParam("adUnitIDs", "ymk_android_result_page_interstitial_ad3");
        request.addParam("adUnitIDs", "ymk_android_live_cam_interstitial_ad3");
        request.addParam("adUnitIDs", "ymk_android_photopicker_interstitial_ad1");
        request.addParam("adUnitIDs", "ymk_android_open_ad_ad1");
        return request;
    }

    /**
     * Same shape as localeCountryRequest apart from the URL: common parameters, the device
     * language as lang, and the locale written under the "country" key by LocaleUtils.putLocale;
     * this one backs localeTask.
     */
    public static HttpRequest countryRequest() {
        HttpRequest request = new HttpRequest(YMKNetworkAPI.getCountryUrl());
        YMKNetworkAPI.addCommonParams(request);
        request.addParam("lang", Value.getDeviceLanguage());
        LocaleUtils.putLocale(request, "country");
        return request;
    }

    /**
     * Carries only the common parameters; memberTask is the caller.
     */
    public static HttpRequest memberRequest() {
        HttpRequest request = new HttpRequest(YMKNetworkAPI.getMemberUrl());
        YMKNetworkAPI.addCommonParams(request);
        return request;
    }

    /**
     * Unlike most factories here, the call-specific parameters are added before the common ones.
     * Both versions go through String.valueOf, so the float literal 4.0F is sent as the text
     * "4.0".
     */
    public static HttpRequest exclusiveRequest(String exclusiveId) {
        HttpRequest request = new HttpRequest(YMKNetworkAPI.getExclusiveUrl());
        request.addParam("makeupVer", String.valueOf(TemplateUtils.makeupVersion));
        request.addParam("skuFormatVer", String.valueOf(4.0F));
        request.addParam("exclusiveId", exclusiveId);
        YMKNetworkAPI.addCommonParams(request);
        return request;
    }

    /**
     * Carries only the common parameters; accountTask is the caller.
     */
    public static HttpRequest eventRequest() {
        HttpRequest request = new HttpRequest(YMKNetworkAPI.getEventUrl());
        YMKNetworkAPI.addCommonParams(request);
        return request;
    }

    /**
     * Parameters match countryRequest exactly; only the endpoint URL differs, and this one backs
     * storeInfoTask.
     */
    public static HttpRequest localeCountryRequest() {
        HttpRequest request = new HttpRequest(YMKNetworkAPI.getLocaleCountryUrl());
        YMKNetworkAPI.addCommonParams(request);
        request.addParam("lang", Value.getDeviceLanguage());
        LocaleUtils.putLocale(request, "country");
        return request;
    }

    /**
     * All tids are joined into a single "tids" parameter by CollectionUtils.join, whereas
     * mkIdsRequest sends one parameter per id; the member id from YMKNetworkAPI.getMid() is added
     * as text.
     */
    public static HttpRequest tidsRequest(Collection<Long> tids) {
        HttpRequest request = new HttpRequest(YMKNetworkAPI.getTidsUrl());
        YMKNetworkAPI.addCommonParams(request);
        request.addParam("mid", String.valueOf(YMKNetworkAPI.getMid()));
        request.addParam("tids", CollectionUtils.join(tids));
        return request;
    }

    public static HttpRequest mkIdsRequest(Collection<Long> mkIds) {
        HttpRequest request = new HttpRequest(YMKNetworkAPI.getMkIdsUrl());
        YMKNetworkAPI.addCommonParams(request);
        // Adds one "mkIds" entry per element, so ids {5, 7} yield two repeated mkIds parameters;
        // an empty collection adds none, and the request then carries only the common parameters.
        for (Long mkId: mkIds) {
            request.addParam("mkIds", String.valueOf(mkId));
        }
        return request;
    }

    public static HttpRequest filmRequest(long filmId) {
        HttpRequest request = new HttpRequest(YMKNetworkAPI.getFilmUrl());
        YMKNetworkAPI.addCommonParams(request);
        // A single id is sent under the plural key "filmIds"; filmTask passes its mkId argument in
        // here.
        request.addParam("filmIds", String.valueOf(filmId));
        return request;
    }

    /**
     * Headers come from the given channel id instead of YMKNetworkAPI.addCommonParams, so no
     * common parameters are added to this request.
     */
    public static HttpRequest contentRequest(ChannelUnit.ChannelId channelId, String type, boolean inplace) {
        HttpRequest request = new HttpRequest(YMKNetworkAPI.getContentUrl());
        channelId.addRequestHeaders(request);
        request.addParam("lang", Value.getDeviceLanguage());
        // For Value.VersionType.MAKEUP_COLLECTION the version is
        // Value.NumericConstants.valueTwelve; for any other type it is the current
        // TemplateUtils.makeupVersion as text, read at the moment the request is built.
        request.addParam("contentVer", Preconditions2.equal(type, Value.VersionType.MAKEUP_COLLECTION) ? Value.NumericConstants.valueTwelve : String.valueOf(TemplateUtils.makeupVersion));
        request.addParam("type", type);
        // Boolean.toString yields lowercase "true" or "false"; contentTask feeds its isLiveLook
        // flag into this argument.
        request.addParam("inplace", Boolean.valueOf(inplace).toString());
        LocaleUtils.putLocale(request, "country");
        return request;
    }

    /**
     * Any Throwable from the GetShopTheLookResponse constructor, checked or not, goes through
     * Throwables2.sneakyRethrow and Preconditions2.propagate, and the result is thrown, so the
     * method returns only a fully built response.
     */
    public static GetShopTheLookResponse contentParser(String response) {
        try {
            return new GetShopTheLookResponse(response);
        } catch(Throwable e) {
            throw Preconditions2.propagate(Throwables2.sneakyRethrow(e));
        }
    }

    /**
     * Sends a one-element JSON array as the templateVer value; for example type "makeup" and
     * version "2" give [{"type":"makeup","ver":"2"}].
     */
    public static HttpRequest templateVersionRequest(String type, String version) {
        HttpRequest request = new HttpRequest(YMKNetworkAPI.getTemplateVersionUrl());
        YMKNetworkAPI.addCommonParams(request);
        // The org.json calls declare JSONException, so any failure here is turned into a thrown
        // unchecked exception instead of returning a request without templateVer.
        try {
            JSONArray json = new JSONArray();
            JSONObject versionObject = new JSONObject();
            versionObject.accumulate("type", type);
            versionObject.accumulate("ver", version);
            json.put(versionObject);
            request.addParam("templateVer", json.toString());
        } catch(Throwable e) {
            throw Preconditions2.propagate(Throwables2.sneakyRethrow(e));
        }
        return request;
    }

    public static HttpRequest productRequest(boolean initialization) {
        HttpRequest request = new HttpRequest(YMKNetworkAPI.getProductUrl());
        YMKNetworkAPI.addCommonParams(request);
        request.addParam("product", "YouCam Makeup");
        request.addParam("version", "1.0");
        request.addParam("versiontype", "for Android");
        request.addParam("platform", "Android");
        // phoneId is the push token from Value, not a device identifier.
        request.addParam("phoneId", Value.getPushToken());
        // Spelled "True" or "False" with a capital letter, unlike the lowercase Boolean.toString
        // form used for inplace in contentRequest.
        request.addParam("on", initialization ? "True" : "False");
        return request;
    }

    /**
     * Backs payloadEnvTask; payload and env are added unchanged after the common parameters.
     */
    public static HttpRequest payloadRequest(String payload, String env) {
        HttpRequest request = new HttpRequest(YMKNetworkAPI.getPayloadUrl());
        YMKNetworkAPI.addCommonParams(request);
        request.addParam("payload", payload);
        request.addParam("env", env);
        return request;
    }

    public static BaseResponse payloadParser(String response) {
        try {
            return new BaseResponse(response);
        } catch(Throwable e) {
            // Handles failure differently from the other converters: whatever sneakyRethrow
            // returns is checked with Objects.requireNonNull, so a null there surfaces as a
            // NullPointerException, and otherwise it is thrown directly without
            // Preconditions2.propagate.
            RuntimeException exception = Throwables2.sneakyRethrow(e);
            Objects.requireNonNull(exception);
            throw exception;
        }
    }

    /**
     * Delegates both halves to InitRequests: the domain becomes the base of the init URL, and the
     * parser builds UpgradeData.
     */
    @NonNull
    public static RequestTask.RequestTaskBuilder<UpgradeData> initTask(@NonNull String domain) {
        validation.Preconditions2.checkNotNull(domain, "domain must not be null");
        return Factory.createTask(InitRequests.initTask(domain), InitRequests.initParser());
    }

    /**
     * Forwards the filter, paging, since, enabled, event, brand and tag arguments unchanged to
     * StoreRequests.createStoreTemplatesTask; its templates converter yields TemplatesResponse.
     */
    @NonNull
    public static RequestTask.RequestTaskBuilder<TemplatesResponse> eventTask(@NonNull OrderFilter type, int offset, int limit, long since, boolean enabled, @NonNull String eventId, @NonNull String brandId, @NonNull String tag) {
        validation.Preconditions2.checkNotNull(type, "type must not be null");
        validation.Preconditions2.checkNotNull(eventId, "eventId must not be null");
        validation.Preconditions2.checkNotNull(brandId, "brandId must not be null");
        return Factory.createTask(StoreRequests.createStoreTemplatesTask(type, offset, limit, since, enabled, eventId, brandId, tag), StoreRequests.templatesConverter());
    }

    /**
     * Sends the request built by eventRequest and parses the body as AccountResponse; the lambda
     * builds a fresh HttpRequest each time the provider is called.
     */
    @NonNull
    public static RequestTask.RequestTaskBuilder<AccountResponse> accountTask() {
        return Factory.createTask(new HeaderAddingNetworkProvider(() -> eventRequest()), new ResponseConverter<AccountResponse>() {
            @Override
            public AccountResponse convert(String response) {
                try {
                    return new AccountResponse(response);
                } catch(Throwable e) {
                    throw Preconditions2.propagate(Throwables2.sneakyRethrow(e));
                }
            }
        });
    }

    /** The app's configuration (Factory.ConfigTask). */
    @NonNull
    public static RequestTask.RequestTaskBuilder<ConfigResponse> configTask() {
        // Pairs configRequest with a ConfigResponse converter; parse failures are rethrown
        // unchecked, like the other inline converters.
        return Factory.createTask(new HeaderAddingNetworkProvider(() -> configRequest()), new ResponseConverter<ConfigResponse>() {
            @Override
            public ConfigResponse convert(String response) {
                try {
                    return new ConfigResponse(response);
                } catch(Throwable e) {
                    throw Preconditions2.propagate(Throwables2.sneakyRethrow(e));
                }
            }
        });
    }

    /**
     * Only the common parameters on the config URL; configTask is the caller.
     */
    public static HttpRequest configRequest() {
        HttpRequest request = new HttpRequest(YMKNetworkAPI.getConfigUrl());
        YMKNetworkAPI.addCommonParams(request);
        return request;
    }

    /**
     * Forwards guids, the live-look flag, relation, required flag and channel to
     * GetMakeupItemByGuids, which supplies both the request and the parser.
     */
    @NonNull
    public static RequestTask.RequestTaskBuilder<MakeupItemsResponse> makeupItemsByGuidsTask(@NonNull Collection<String> guids, boolean isLiveLook, @NonNull GetMakeupItemByGuids.Relation relation, boolean isRequired, ChannelUnit.ChannelId channelId) {
        validation.Preconditions2.checkNotNull(guids, "guids must not be null");
        validation.Preconditions2.checkNotNull(relation, "relation must not be null");
        return Factory.createTask(GetMakeupItemByGuids.createRequest(guids, isLiveLook, relation, isRequired, channelId), GetMakeupItemByGuids.responseParser());
    }

    /**
     * Both the request and the converter come from TemplateRequests, and the result type is
     * MakeupItemsResponse, the same as makeupItemsByGuidsTask.
     */
    @NonNull
    public static RequestTask.RequestTaskBuilder<MakeupItemsResponse> makeupItemsByIdsTask(Collection<Long> ids) {
        validation.Preconditions2.checkNotNull(ids, "ids must not be null");
        return Factory.createTask(TemplateRequests.createTemplatesTask(ids), TemplateRequests.templatesConverter());
    }

    /**
     * Forwards category, start index, offset and order to GetMakeupItemList, which supplies both
     * the request and the parser.
     */
    @NonNull
    public static RequestTask.RequestTaskBuilder<MakeupItemsResponse> makeupItemListTask(long categoryId, int startIndex, int offset, @NonNull GetMakeupItemList.Order order) {
        validation.Preconditions2.checkNotNull(order, "order must not be null");
        return Factory.createTask(GetMakeupItemList.createRequest(categoryId, startIndex, offset, order), GetMakeupItemList.responseParser());
    }

    @NonNull
    public static RequestTask.RequestTaskBuilder<MakeupListResponse> makeupCategoryTask(@NonNull GetMakeupItemList.Order order, @NonNull String category, @NonNull ChannelUnit.ChannelId channelId) {
        validation.Preconditions2.checkNotNull(order, "order must not be null");
        // Passes order.name rather than the enum itself to MakeupItemListRequests, together with
        // category and channel.
        return Factory.createTask(MakeupItemListRequests.createMakeupItemListRequest(order.name, category, channelId), MakeupItemListRequests.getParser());
    }

    @NonNull
    public static RequestTask.RequestTaskBuilder<ShoppingLinksResponse> storeInfoTask() {
        // Uses localeCountryRequest, not countryRequest, and parses the body as
        // ShoppingLinksResponse.
        return Factory.createTask(new HeaderAddingNetworkProvider(() -> localeCountryRequest()), new ResponseConverter<ShoppingLinksResponse>() {
            @Override
            public ShoppingLinksResponse convert(String response) {
                try {
                    return new ShoppingLinksResponse(response);
                } catch(Throwable e) {
                    throw Preconditions2.propagate(Throwables2.sneakyRethrow(e));
                }
            }
        });
    }

    /**
     * Returns the raw body as a String through ResponseConverter.StringConverter, leaving parsing
     * to the caller. The lambda holds the tids reference and joins it only when a request is
     * built, so changes to the collection before then show up in the request.
     */
    @NonNull
    public static RequestTask.RequestTaskBuilder<String> tidsTask(@NonNull Collection<Long> tids) {
        validation.Preconditions2.checkNotNull(tids, "tids must not be null");
        return Factory.createTask(new HeaderAddingNetworkProvider(() -> tidsRequest(tids)), new ResponseConverter.StringConverter());
    }

    /**
     * Same raw-string pattern as tidsTask, but each element becomes its own mkIds parameter.
     */
    @NonNull
    public static RequestTask.RequestTaskBuilder<String> mkIdsTask(@NonNull Collection<Long> mkIds) {
        validation.Preconditions2.checkNotNull(mkIds, "tids must not be null");
        return Factory.createTask(new HeaderAddingNetworkProvider(() -> mkIdsRequest(mkIds)), new ResponseConverter.StringConverter());
    }

    /**
     * The mkId argument is sent as filmIds through filmRequest, and the body is returned as a raw
     * string.
     */
    @NonNull
    public static RequestTask.RequestTaskBuilder<String> filmTask(long mkId) {
        return Factory.createTask(new HeaderAddingNetworkProvider(() -> filmRequest(mkId)), new ResponseConverter.StringConverter());
    }

    /**
     * Uses CountryRequests for both halves and yields GuidListResponse.
     */
    @NonNull
    public static RequestTask.RequestTaskBuilder<GuidListResponse> categoryListTask() {
        return Factory.createTask(CountryRequests.createTask(), CountryRequests.countryParser());
    }

    /**
     * Forwards channel, type and tag to PromoteItemsRequests, which supplies the request and the
     * ResultResponse parser.
     */
    @NonNull
    public static RequestTask.RequestTaskBuilder<ResultResponse> tagTask(ChannelUnit.ChannelId channelId, String type, String tag) {
        return Factory.createTask(PromoteItemsRequests.createPromoteItemsRequest(channelId, type, tag), PromoteItemsRequests.getParser());
    }

    /**
     * The filmIds go to EcLinkRequests.createRequest, and the result is a PageMapResponse.
     */
    @NonNull
    public static RequestTask.RequestTaskBuilder<PageMapResponse> idsTask(@NonNull Collection<String> filmIds) {
        validation.Preconditions2.checkNotNull(filmIds, "ids must not be null");
        return Factory.createTask(EcLinkRequests.createRequest(filmIds), EcLinkRequests.responseParser());
    }

    /**
     * Accepts any Iterable and hands it to PageRequests; the result is an AdUnitResponse.
     */
    @NonNull
    public static RequestTask.RequestTaskBuilder<AdUnitResponse> pageTask(@NonNull Iterable<String> ids) {
        return Factory.createTask(PageRequests.createRequest(ids), PageRequests.responseParser());
    }

    /**
     * Uses the replaced-link pair from EcLinkRequests, separate from the request used by idsTask.
     */
    @NonNull
    public static RequestTask.RequestTaskBuilder<GetReplacedECLinkResponse> replacedLinkTask(@NonNull Collection<String> ids) {
        validation.Preconditions2.checkNotNull(ids, "ids must not be null");
        return Factory.createTask(EcLinkRequests.createReplacedLinkRequest(ids), EcLinkRequests.replacedLinkParser());
    }

    /**
     * Forwards beginDate with offset and limit paging to NoticeRequests, which returns
     * NoticesResponse.
     */
    @NonNull
    public static RequestTask.RequestTaskBuilder<NoticesResponse> dateRangeTask(@NonNull Date beginDate, int offset, int limit) {
        validation.Preconditions2.checkNotNull(beginDate, "beginDate must not be null");
        return Factory.createTask(NoticeRequests.createRequest(beginDate, offset, limit), NoticeRequests.responseParser());
    }

    /**
     * BrandMailRequests builds the mail request from the MailInfo and returns the body as a
     * String.
     */
    @Nonnull
    public static RequestTask.RequestTaskBuilder<String> sendMailTask(@NonNull BrandMailRequests.MailInfo emailContent) {
        validation.Preconditions2.checkNotNull(emailContent, "emailContent must not be null");
        return Factory.createTask(BrandMailRequests.createMailTask(emailContent), BrandMailRequests.stringConverter());
    }

    @NonNull
    public static RequestTask.RequestTaskBuilder<GetShopTheLookResponse> contentTask(@NonNull String type, ChannelUnit.ChannelId channelId, boolean isLiveLook) {
        // The provider lambda is passed to Factory.createTask directly, not wrapped in
        // HeaderAddingNetworkProvider, and headers come from channelId inside contentRequest. The
        // argument order changes on the way: type and channelId swap places, and isLiveLook
        // becomes inplace.
        return Factory.createTask(() -> contentRequest(channelId, type, isLiveLook), body -> contentParser(body));
    }

    @NonNull
    public static RequestTask.RequestTaskBuilder<VendorListResponse> ownerTask() {
        // Both halves come from SettingsRequests, and the result is a VendorListResponse.
        return Factory.createTask(SettingsRequests.createSettingsTask(), SettingsRequests.settingsConverter());
    }

    @NonNull
    public static RequestTask.RequestTaskBuilder<BarcodeResponse> listingTask(@NonNull Collection<String> skuGuids, String useWhere) {
        // Forwards the SKU guids and useWhere to BarcodeRequests, which returns BarcodeResponse.
        return Factory.createTask(BarcodeRequests.createBarcodeTask(skuGuids, useWhere), BarcodeRequests.barcodeConverter());
    }

    @NonNull
    public static RequestTask.RequestTaskBuilder<DbProvider> bannerTask() {
        // Both halves come from BannerRequests, and the result type is DbProvider.
        return Factory.createTask(BannerRequests.createRequest(), BannerRequests.responseParser());
    }

    @NonNull
    public static RequestTask.RequestTaskBuilder<PurchaseResponse> surveyTask() {
        // Both halves come from ContentVersionRequests, and the result type is PurchaseResponse.
        return Factory.createTask(ContentVersionRequests.createTask(), ContentVersionRequests.responseParser());
    }

    @NonNull
    public static RequestTask.RequestTaskBuilder<TemplateListResponse> guidsTask(@NonNull List<String> guidList, @NonNull String productId, @NonNull String orderIds) {
        validation.Preconditions2.checkNotNull(guidList, "guids must not be null");
        validation.Preconditions2.checkNotNull(productId, "brandId must not be null");
        // Always passes false as the fourth argument to StoreRequests.createBrandGuidsTask;
        // orderIds is forwarded as given.
        return Factory.createTask(StoreRequests.createBrandGuidsTask(guidList, productId, orderIds, false), StoreRequests.templateListConverter());
    }

    @NonNull
    public static RequestTask.RequestTaskBuilder<GetTreeResponse> displayTypeTask(@NonNull String cid, long versionCode, @NonNull MakeupItemTreeManager.DisplayMakeupType type) {
        validation.Preconditions2.checkNotNull(cid, "brandId must not be null");
        validation.Preconditions2.checkNotNull(type, "displayType must not be null");
        // Forwards cid, versionCode and display type to TreeRequests, which returns
        // GetTreeResponse.
        return Factory.createTask(TreeRequests.createRequest(cid, versionCode, type), TreeRequests.responseParser());
    }

    @NonNull
    public static RequestTask.RequestTaskBuilder<CategoryListResponse2> pageItemsTask(int referenceIndex, int offset) {
        // Uses the content-list pair from ContentRequests; pagedItemsTask uses a different pair
        // from the same class.
        return Factory.createTask(ContentRequests.createContentListTask(referenceIndex, offset), ContentRequests.contentListConverter());
    }

    @NonNull
    public static RequestTask.RequestTaskBuilder<LookSkuInfo> transferFileTask(String filePath, String absoluteFilePath, String messageId, @NonNull NetworkFile.AttachmentInfo ai_transfer
    ) {
        validation.Preconditions2.checkNotNull(ai_transfer, "Ai transfer file must not be null");
        // Forwards both paths, the message id and the attachment info to AiTransferRequests, whose
        // parser yields LookSkuInfo.
        return Factory.createTask(AiTransferRequests.createRequest(filePath, absoluteFilePath, messageId, ai_transfer), AiTransferRequests.responseParser());
    }

    @NonNull
    public static RequestTask.RequestTaskBuilder<BeautyFilmListResponse> pagedItemsTask(long cid, int startIndex, int offset) {
        // Uses the category-content pair from ContentRequests, keyed by cid with start index and
        // offset.
        return Factory.createTask(ContentRequests.createCategoryContentTask(cid, startIndex, offset), ContentRequests.categoryContentConverter());
    }

    @NonNull
    public static RequestTask.RequestTaskBuilder<GetAdsResponse> adsTask() {
        // Sends the fixed ad unit list from adUnitsRequest and parses GetAdsResponse;
        // adUnitIdsTask is the variant where the caller chooses the ids.
        return Factory.createTask(new HeaderAddingNetworkProvider(() -> adUnitsRequest()), new ResponseConverter<GetAdsResponse>() {
            @Override
            public GetAdsResponse convert(String response) {
                try {
                    return new GetAdsResponse(response);
                } catch(Throwable e) {
                    throw Preconditions2.propagate(Throwables2.sneakyRethrow(e));
                }
            }
        });
    }

    @NonNull
    public static RequestTask.RequestTaskBuilder<TemplateVersionResponse> templateVersionTask(@NonNull String type, @NonNull String version) {
        validation.Preconditions2.checkNotNull(type, "type must not be null");
        validation.Preconditions2.checkNotNull(version, "version must not be null");
        // The type and version are captured by the lambda and packed into the templateVer JSON by
        // templateVersionRequest; the body is parsed as TemplateVersionResponse.
        return Factory.createTask(new HeaderAddingNetworkProvider(() -> templateVersionRequest(type, version)), new ResponseConverter<TemplateVersionResponse>() {
            @Override
            public TemplateVersionResponse convert(String response) {
                try {
                    return new TemplateVersionResponse(response);
                } catch(Throwable e) {
                    throw Preconditions2.propagate(Throwables2.sneakyRethrow(e));
                }
            }
        });
    }

    @NonNull
    public static RequestTask.RequestTaskBuilder<ProductListResponse> adUnitIdsTask(@NonNull Iterable<String> ids, boolean enableUserTargeting) {
        validation.Preconditions2.checkNotNull(ids, "adUnitIDs must not be null");
        // The caller-supplied ids and the user-targeting flag go to AdUnitRequests, whose
        // converter yields ProductListResponse.
        return Factory.createTask(AdUnitRequests.createAdUnitsTask(ids, enableUserTargeting), AdUnitRequests.adUnitsConverter());
    }

    @NonNull
    public static RequestTask.RequestTaskBuilder<BaseResponse> zipUploadTask(@NonNull String token, @NonNull File zipFile, @NonNull String resourceId, @NonNull String makeupSkuIds) {
        validation.Preconditions2.checkNotNull(token, "secretId must not be null");
        validation.Preconditions2.checkNotNull(zipFile, "zipFile must not be null");
        validation.Preconditions2.checkNotNull(resourceId, "name must not be null");
        validation.Preconditions2.checkNotNull(makeupSkuIds, "guid must not be null");
        // All four arguments are forwarded in order to ZipUploadRequests, which supplies the
        // upload request and a BaseResponse parser.
        return Factory.createTask(ZipUploadRequests.createUploadTask(token, zipFile, resourceId, makeupSkuIds), ZipUploadRequests.responseParser());
    }

    public static RequestTask.RequestTaskBuilder<ItemListResponse> bannerAdTask(BannerUtils.BannerAdUnitType type, String adUnitId, String codes) {
        // Forwards type, ad unit id and codes to BannerAdRequests as given, with no null checks
        // here.
        return Factory.createTask(BannerAdRequests.createRequest(type, adUnitId, codes), BannerAdRequests.responseParser());
    }

    @NonNull
    public static RequestTask.RequestTaskBuilder<BaseResponse> productTask(boolean initialization) {
        // Builds productRequest with the initialization flag (sent as "True" or "False") and
        // parses a BaseResponse.
        return Factory.createTask(new HeaderAddingNetworkProvider(() -> productRequest(initialization)), new ResponseConverter<BaseResponse>() {
            @Override
            public BaseResponse convert(String response) {
                try {
                    return new BaseResponse(response);
                } catch(Throwable e) {
                    throw Preconditions2.propagate(Throwables2.sneakyRethrow(e));
                }
            }
        });
    }

    @NonNull
    public static RequestTask.RequestTaskBuilder<ColorCodeResponse> localeTask() {
        // Uses countryRequest and parses the body as ColorCodeResponse.
        return Factory.createTask(new HeaderAddingNetworkProvider(() -> countryRequest()), new ResponseConverter<ColorCodeResponse>() {
            @Override
            public ColorCodeResponse convert(String response) {
                try {
                    return new ColorCodeResponse(response);
                } catch(Throwable e) {
                    throw Preconditions2.propagate(Throwables2.sneakyRethrow(e));
                }
            }
        });
    }

    @NonNull
    public static RequestTask.RequestTaskBuilder<BaseResponse> payloadTask(@NonNull String upload, @NonNull String brand, float device) {
        validation.Preconditions2.checkNotNull(upload, "payload must not be null");
        validation.Preconditions2.checkNotNull(brand, "env must not be null");
        // Forwards upload, brand and the float device to MakeupPayloadRequests; payloadEnvTask is
        // the variant built from payloadRequest in this class.
        return Factory.createTask(MakeupPayloadRequests.createTask(upload, brand, device), MakeupPayloadRequests.responseParser());
    }

    @NonNull
    public static RequestTask.RequestTaskBuilder<GetCategoryResponse> categoriesTask(@NonNull Collection<Long> ids) {
        validation.Preconditions2.checkNotNull(ids, "categories must not be null");
        return Factory.createTask(CategoryIdsRequests.createCategoryIdsTask(ids), CategoryIdsRequests.responseConverter());
    }

    @NonNull
    public static RequestTask.RequestTaskBuilder<BaseResponse> payloadEnvTask(@NonNull String payload, @NonNull String env) {
        validation.Preconditions2.checkNotNull(payload, "payload must not be null");
        validation.Preconditions2.checkNotNull(env, "env must not be null");
        // Like contentTask, passes bare lambdas without HeaderAddingNetworkProvider, and failures
        // go through payloadParser's own rethrow path.
        return Factory.createTask(() -> payloadRequest(payload, env), body -> payloadParser(body));
    }

    @NonNull
    public static RequestTask.RequestTaskBuilder<CustomerInfoByAppResponse> memberTask() {
        // Uses memberRequest, which has only the common parameters, and parses
        // CustomerInfoByAppResponse.
        return Factory.createTask(new HeaderAddingNetworkProvider(() -> memberRequest()), new ResponseConverter<CustomerInfoByAppResponse>() {
            @Override
            public CustomerInfoByAppResponse convert(String response) {
                try {
                    return new CustomerInfoByAppResponse(response);
                } catch(Throwable e) {
                    throw Preconditions2.propagate(Throwables2.sneakyRethrow(e));
                }
            }
        });
    }

    @NonNull
    public static RequestTask.RequestTaskBuilder<CustomerInfoResponse> customerIdsTask(@NonNull Collection<String> ids) {
        validation.Preconditions2.checkNotNull(ids, "customerIds must not be null");
        // Forwards the customer ids to CustomerIdsRequests, which returns CustomerInfoResponse.
        return Factory.createTask(CustomerIdsRequests.createCustomerIdsTask(ids), CustomerIdsRequests.customerIdsParser());
    }

    @NonNull
    public static RequestTask.RequestTaskBuilder<EffectTreeResponse> featuredTask() {
        // Both halves come from EffectTreeRequests, and the result is an EffectTreeResponse.
        return Factory.createTask(EffectTreeRequests.createRequest(), EffectTreeRequests.responseParser());
    }

    @NonNull
    public static RequestTask.RequestTaskBuilder<BaseResponse> exclusiveTask(@NonNull String exclusiveId) {
        validation.Preconditions2.checkNotNull(exclusiveId, "exclusiveId must not be null");
        // Wraps exclusiveRequest, whose parameters are added before the common ones, and parses a
        // BaseResponse.
        return Factory.createTask(new HeaderAddingNetworkProvider(() -> exclusiveRequest(exclusiveId)), new ResponseConverter<BaseResponse>() {
            @Override
            public BaseResponse convert(String response) {
                try {
                    return new BaseResponse(response);
                } catch(Throwable e) {
                    throw Preconditions2.propagate(Throwables2.sneakyRethrow(e));
                }
            }
        });
    }

    @NonNull
    public static RequestTask.RequestTaskBuilder<IbonSettingResponse> vipTask() {
        // Both halves come from IbonSettingRequests, and the result is an IbonSettingResponse.
        return Factory.createTask(IbonSettingRequests.createRequest(), IbonSettingRequests.responseParser());
    }
}
