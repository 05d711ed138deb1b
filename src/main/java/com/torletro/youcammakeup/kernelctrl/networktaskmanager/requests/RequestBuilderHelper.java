/*
 * Builds request-task builders for the app's network endpoints. Each public method pairs a URL
 * provider with a response converter and hands both to NetworkCacheFactory.create, except for one
 * builder at the end. Most methods first check their required arguments with checkNotNull, then
 * take the provider and converter from a per-endpoint helper class or write them inline. Inline
 * providers start from a YMKNetworkAPI URL and may add common parameters, locale or country values
 * and request-specific parameters. Inline converters turn the body into a typed response and
 * rethrow any failure through ExceptionUtils.wrap. The class holds no fields, so calls share no
 * state and can come in any order.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import static com.pf.common.check.Checks.checkNotNull;

import android.text.TextUtils;

import com.torletro.beautycircle.model.network.NetworkFile;
import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.utility.ExceptionUtils;
import com.torletro.youcammakeup.database.ymk.types.ItemType;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.gift.ActivityResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.gift.BadgeResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.gift.GiftRequests;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.gift.GiftResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.gift.ScheduleResponse;
import app.network.response.AdUnitResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.AiTransferResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.BannerListResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.BannerSettingResponse;
import app.network.response.BaseResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.BrandMakeupResponse;
import app.network.response.CategoryListResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.CategoryResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.CollectionResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.ContentPageResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.ContentResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.ContestResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.CountryResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.CustomerResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.DailyTaskResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.DomainResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.EventItemResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.EventResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetLauncherFeedResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetReplacedECLinkResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetResultPagesResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.HintResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.ImageResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.JsonResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.LauncherSettingsResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.MakeupPageResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.MakeupTotalResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.ModuleResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.NamesResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.NoticeResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.PageResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.ProfileResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.RacingModeResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.SearchResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.StatusListResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.StatusResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.TagResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.TemplateVersionResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.TranslationResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.sku.SkuListResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.sku.SkuRequests;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.sku.SkuTypeResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.GuidListFormatter;
import com.torletro.youcammakeup.kernelctrl.sku.setting.SkuSetting;
import com.torletro.youcammakeup.template.TemplateMetadata;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.utility.LocaleUtils;
import com.torletro.youcammakeup.utility.banner.BannerUtils;
import com.torletro.youcammakeup.utility.networkcache.MakeupItemTreeManager;
import com.torletro.youcammakeup.utility.networkcache.NetworkCacheFactory;
import com.pf.common.check.Checks;
import com.pf.common.network.RequestTask;
import com.pf.common.network.ResponseConverter;
import com.pf.common.network.UrlProvider;
import com.pf.common.utility.UrlBuilder;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static factory methods only. Each returns an unsent RequestTaskBuilder that the caller finishes
 * configuring and runs. Nothing is sent at build time. The argument checks happen here, but an
 * inline provider reads locale, token and version values only when its get() runs.
 */
public final class RequestBuilderHelper {

    /**
     * Takes no arguments. The URL provider and the CategoryResponse converter both come from
     * LinkRequests.
     */
    public static RequestTask.RequestTaskBuilder<CategoryResponse> buildLinkRequest() {
        return NetworkCacheFactory.create(LinkRequests.buildRequest(), LinkRequests.buildResponseConverter());
    }

    /**
     * brandId and displayType are checked before either helper is called. time is passed through
     * unchecked and may be any long. All three values go to BrandMakeupRequests.buildRequest in
     * this order.
     */
    public static RequestTask.RequestTaskBuilder<BrandMakeupResponse> buildBrandMakeupRequest(String brandId, long time, MakeupItemTreeManager.DisplayMakeupType displayType) {
        checkNotNull(brandId, "brandId must not be null");
        checkNotNull(displayType, "displayType must not be null");
        return NetworkCacheFactory.create(BrandMakeupRequests.buildRequest(brandId, time, displayType), BrandMakeupRequests.buildResponseConverter());
    }

    /**
     * The check message names the argument "names", which is what NamesRequests receives. The
     * converter takes no arguments, so it does not depend on the collection.
     */
    public static RequestTask.RequestTaskBuilder<NamesResponse> buildNamesRequest(Collection<String> collection) {
        checkNotNull(collection, "names must not be null");
        return NetworkCacheFactory.create(NamesRequests.buildRequest(collection), NamesRequests.buildResponseConverter());
    }

    /**
     * The category ids are passed as Long values to CategoryRequests. The result is parsed as a
     * CategoryListResponse.
     */
    public static RequestTask.RequestTaskBuilder<CategoryListResponse> buildCategoriesRequest(Collection<Long> collection) {
        checkNotNull(collection, "categories must not be null");
        return NetworkCacheFactory.create(CategoryRequests.buildRequest(collection), CategoryRequests.buildResponseConverter());
    }

    /**
     * The result is a generic JsonResponse rather than a typed model. Callers read the fields they
     * need from it.
     */
    public static RequestTask.RequestTaskBuilder<JsonResponse> buildIdsRequest(Collection<Long> collection) {
        checkNotNull(collection, "ids must not be null");
        return NetworkCacheFactory.create(IdRequests.buildRequest(collection), IdRequests.buildResponseConverter());
    }

    /**
     * The guid collection and relation must be non-null. The three booleans have no checks and go
     * to GetMakeupItemByGuids.buildRequest positionally, in the same order, so swapping them at a
     * call site changes the request without any error.
     */
    public static RequestTask.RequestTaskBuilder<JsonResponse> buildMakeupItemByGuidsRequest(Collection<String> collection, boolean flag, GetMakeupItemByGuids.Relation relation, boolean secondFlag, boolean thirdFlag) {
        checkNotNull(collection, "guids must not be null");
        checkNotNull(relation, "relation must not be null");
        return NetworkCacheFactory.create(GetMakeupItemByGuids.buildRequest(collection, flag, relation, secondFlag, thirdFlag), GetMakeupItemByGuids.buildResponseConverter());
    }

    /**
     * Only beginDate is checked. offset and limit go to DateRequests unchecked, so their valid
     * ranges are whatever that helper and the server accept.
     */
    public static RequestTask.RequestTaskBuilder<DailyTaskResponse> buildDateRequest(Date beginDate, int offset, int limit) {
        checkNotNull(beginDate, "beginDate must not be null");
        return NetworkCacheFactory.create(DateRequests.buildRequest(beginDate, offset, limit), DateRequests.buildResponseConverter());
    }

    /**
     * The check message calls the collection "action". PatternAdapter supplies both the provider
     * and the GetResultPagesResponse converter.
     */
    public static RequestTask.RequestTaskBuilder<GetResultPagesResponse> buildActionRequest(Collection<String> collection) {
        checkNotNull(collection, "action must not be null");
        return NetworkCacheFactory.create(PatternAdapter.buildRequest(collection), PatternAdapter.buildResponseConverter());
    }

    /**
     * order is required. id, offset and limit are primitives and go through unchecked to
     * GetMakeupItemList.
     */
    public static RequestTask.RequestTaskBuilder<JsonResponse> buildMakeupItemListRequest(long id, int offset, int limit, GetMakeupItemList.Order order) {
        checkNotNull(order, "order must not be null");
        return NetworkCacheFactory.create(GetMakeupItemList.buildRequest(id, offset, limit, order), GetMakeupItemList.buildResponseConverter());
    }

    /**
     * The anonymous provider keeps a reference to the caller's collection, not a copy. The ids are
     * read when get() runs, so changes made between building and sending show up in the URL. The
     * body is returned as a raw String by StringConverter.
     */
    public static RequestTask.RequestTaskBuilder<String> buildTidsRequest(final Collection<Long> collection) {
        checkNotNull(collection, "tids must not be null");
        return NetworkCacheFactory.create(new UrlProvider() {
            @Override
            public UrlBuilder get() {
                UrlBuilder url = new UrlBuilder(YMKNetworkAPI.getTidsUrl());
                // addParam is called once per id under the same "mkIds" key. For ids {3, 7} it is
                // called with "3" and then "7". An empty collection adds no mkIds parameter at
                // all. A null element is formatted by String.valueOf as the text "null".
                for (Long id : collection) {
                    url.addParam("mkIds", String.valueOf(id));
                }
                return url;
            }
        }, new ResponseConverter.StringConverter());
    }

    /**
     * Unlike buildTidsRequest, the ids go into a single "tids" parameter joined by
     * GuidListFormatter. A "mid" value is added as well. The collection is read when get() runs,
     * not copied at build time.
     */
    public static RequestTask.RequestTaskBuilder<String> buildTidsWithIdRequest(final Collection<Long> collection) {
        checkNotNull(collection, "tids must not be null");
        return NetworkCacheFactory.create(new UrlProvider() {
            @Override
            public UrlBuilder get() {
                UrlBuilder url = new UrlBuilder(YMKNetworkAPI.getTidsWithIdUrl());
                // getMid() is read on each get() call, so every URL built carries the current
                // value.
                url.addParam("mid", String.valueOf(YMKNetworkAPI.getMid()));
                url.addParam("tids", GuidListFormatter.format(collection));
                return url;
            }
        }, new ResponseConverter.StringConverter());
    }

    /**
     * No arguments are needed. Every parameter comes from YMKNetworkAPI common parameters, the
     * current locale code and the country that LocaleUtils adds under the key "country".
     */
    public static RequestTask.RequestTaskBuilder<CountryResponse> buildCountryRequest() {
        return NetworkCacheFactory.create(new UrlProvider() {
            @Override
            public UrlBuilder get() {
                UrlBuilder url = new UrlBuilder(YMKNetworkAPI.getCountryUrl());
                YMKNetworkAPI.addCommonParams(url);
                // Value.getLocaleCode() is read when the URL is built. A locale change between
                // building and sending therefore changes the lang value.
                url.addParam("lang", Value.getLocaleCode());
                LocaleUtils.addCountry(url, "country");
                return url;
            }
        }, new ResponseConverter() {
            // convert returns Object and delegates to the typed parseResponse. Any Throwable from
            // the response constructor, Errors included, is rethrown as the exception
            // ExceptionUtils.wrap produces. Every inline converter in this class follows the same
            // pattern.
            @Override
            public Object convert(String body) {
                return parseResponse(body);
            }

            public CountryResponse parseResponse(String body) {
                try {
                    return new CountryResponse(body);
                } catch (Throwable th) {
                    throw Checks.checkNotNull(ExceptionUtils.wrap(th));
                }
            }
        });
    }

    /**
     * The same SkuSetting goes to both the request and the converter, because
     * buildSettingConverter takes the setting. A response is parsed against the setting it was
     * requested with.
     */
    public static RequestTask.RequestTaskBuilder<SkuListResponse> buildSkuRequest(SkuSetting skuSetting) {
        checkNotNull(skuSetting, "setting must not be null");
        return NetworkCacheFactory.create(SkuRequests.buildSettingRequest(skuSetting), SkuRequests.buildSettingConverter(skuSetting));
    }

    /**
     * Both type and setting are required. The type converter takes no setting, unlike the
     * converter used by buildSkuRequest.
     */
    public static RequestTask.RequestTaskBuilder<SkuTypeResponse> buildSkuTypeRequest(String type, SkuSetting skuSetting) {
        checkNotNull(type, "type must not be null");
        checkNotNull(skuSetting, "setting must not be null");
        return NetworkCacheFactory.create(SkuRequests.buildTypeRequest(type, skuSetting), SkuRequests.buildTypeConverter());
    }

    /**
     * The same setting converter as buildSkuRequest is used, so a guid lookup yields the same
     * SkuListResponse shape as a settings-based lookup.
     */
    public static RequestTask.RequestTaskBuilder<SkuListResponse> buildSkuGuidsRequest(Collection<String> collection, SkuSetting skuSetting) {
        checkNotNull(collection, "guids must not be null");
        checkNotNull(skuSetting, "setting must not be null");
        return NetworkCacheFactory.create(SkuRequests.buildGuidsRequest(collection, skuSetting), SkuRequests.buildSettingConverter(skuSetting));
    }

    /**
     * The parsed result type is HintResponse. The brandId is the only input and goes to
     * BrandRequests.
     */
    public static RequestTask.RequestTaskBuilder<HintResponse> buildBrandRequest(String brandId) {
        checkNotNull(brandId, "brandId must not be null");
        return NetworkCacheFactory.create(BrandRequests.buildRequest(brandId), BrandRequests.buildResponseConverter());
    }

    /**
     * itemType, eventId and brandId are checked, but extra is not. offset, limit, time and flag go
     * through unchecked. All eight values go to CollectionUtils.buildRequest in the order
     * received.
     */
    public static RequestTask.RequestTaskBuilder<EventItemResponse> buildEventRequest(ItemType itemType, int offset, int limit, long time, boolean flag, String eventId, String brandId, String extra) {
        checkNotNull(itemType, "type must not be null");
        checkNotNull(eventId, "eventId must not be null");
        checkNotNull(brandId, "brandId must not be null");
        return NetworkCacheFactory.create(CollectionUtils.buildRequest(itemType, offset, limit, time, flag, eventId, brandId, extra), CollectionUtils.buildResponseConverter());
    }

    /**
     * The guid list and brandId are required, and extra may be null as far as this method checks.
     * This uses the list variants of the CollectionUtils request and converter, which yield a
     * CollectionResponse.
     */
    public static RequestTask.RequestTaskBuilder<CollectionResponse> buildGuidsBrandRequest(List<String> list, String brandId, String extra) {
        checkNotNull(list, "guids must not be null");
        checkNotNull(brandId, "brandId must not be null");
        return NetworkCacheFactory.create(CollectionUtils.buildListRequest(list, brandId, extra), CollectionUtils.buildListResponseConverter());
    }

    /**
     * The URL is the banner setting endpoint with only the common parameters. The body is parsed
     * into a BannerSettingResponse.
     */
    public static RequestTask.RequestTaskBuilder<BannerSettingResponse> buildBannerSettingRequest() {
        return NetworkCacheFactory.create(new UrlProvider() {
            @Override
            public UrlBuilder get() {
                UrlBuilder url = new UrlBuilder(YMKNetworkAPI.getBannerSettingUrl());
                YMKNetworkAPI.addCommonParams(url);
                return url;
            }
        }, new ResponseConverter() {
            @Override
            public Object convert(String body) {
                return parseResponse(body);
            }

            public BannerSettingResponse parseResponse(String body) {
                try {
                    return new BannerSettingResponse(body);
                } catch (Throwable th) {
                    throw Checks.checkNotNull(ExceptionUtils.wrap(th));
                }
            }
        });
    }

    /**
     * Same shape as the banner setting request: common parameters only, parsed into a TagResponse.
     */
    public static RequestTask.RequestTaskBuilder<TagResponse> buildTagRequest() {
        return NetworkCacheFactory.create(new UrlProvider() {
            @Override
            public UrlBuilder get() {
                UrlBuilder url = new UrlBuilder(YMKNetworkAPI.getTagUrl());
                YMKNetworkAPI.addCommonParams(url);
                return url;
            }
        }, new ResponseConverter() {
            @Override
            public Object convert(String body) {
                return parseResponse(body);
            }

            public TagResponse parseResponse(String body) {
                try {
                    return new TagResponse(body);
                } catch (Throwable th) {
                    throw Checks.checkNotNull(ExceptionUtils.wrap(th));
                }
            }
        });
    }

    /**
     * This provider does not call addCommonParams. Instead it sends fixed literal product,
     * version, versiontype and platform values, plus the account locale and the app version read
     * at get() time.
     */
    public static RequestTask.RequestTaskBuilder<GetLauncherFeedResponse> buildLauncherFeedRequest() {
        return NetworkCacheFactory.create(new UrlProvider() {
            @Override
            public UrlBuilder get() {
                UrlBuilder url = new UrlBuilder(YMKNetworkAPI.getLauncherFeedUrl());
                url.addParam("product", "Face Beauty Makeup ");
                url.addParam("version", "1.0");
                url.addParam("versiontype", "for Android");
                url.addParam("platform", "Android");
                url.addParam("locale", AccountManager.getLocale());
                url.addParam("appVersion", Value.getAppVersion());
                return url;
            }
        }, new ResponseConverter() {
            @Override
            public Object convert(String body) {
                return parseResponse(body);
            }

            public GetLauncherFeedResponse parseResponse(String body) {
                try {
                    return new GetLauncherFeedResponse(body);
                } catch (Throwable th) {
                    throw Checks.checkNotNull(ExceptionUtils.wrap(th));
                }
            }
        });
    }

    /**
     * The ad unit ids are taken as an Iterable, not a Collection, and flag is passed through
     * unchanged to BannerRequests.
     */
    public static RequestTask.RequestTaskBuilder<AdUnitResponse> buildAdUnitRequest(Iterable<String> iterable, boolean flag) {
        checkNotNull(iterable, "adUnitIDs must not be null");
        return NetworkCacheFactory.create(BannerRequests.buildRequest(iterable, flag), BannerRequests.buildResponseConverter());
    }

    /**
     * The domain string is required and is the only input to DomainRequests.
     */
    public static RequestTask.RequestTaskBuilder<DomainResponse> buildDomainRequest(String domain) {
        checkNotNull(domain, "domain must not be null");
        return NetworkCacheFactory.create(DomainRequests.buildRequest(domain), DomainRequests.buildResponseConverter());
    }

    /**
     * filmId is a primitive copied into the anonymous provider, so the URL always carries the
     * value given here. It is sent as a single "filmIds" parameter with no common parameters, and
     * the body comes back as a raw String.
     */
    public static RequestTask.RequestTaskBuilder<String> buildFilmRequest(final long filmId) {
        return NetworkCacheFactory.create(new UrlProvider() {
            @Override
            public UrlBuilder get() {
                UrlBuilder url = new UrlBuilder(YMKNetworkAPI.getFilmUrl());
                url.addParam("filmIds", String.valueOf(filmId));
                return url;
            }
        }, new ResponseConverter.StringConverter());
    }

    /**
     * type and version are checked up front, because they are only read inside get(), which runs
     * later.
     */
    public static RequestTask.RequestTaskBuilder<TemplateVersionResponse> buildTemplateVersionRequest(final String type, final String version) {
        checkNotNull(type, "type must not be null");
        checkNotNull(version, "version must not be null");
        return NetworkCacheFactory.create(new UrlProvider() {
            @Override
            public UrlBuilder get() {
                UrlBuilder url = new UrlBuilder(YMKNetworkAPI.getTemplateVersionUrl());
                // The common parameters are added before the JSON parameter, so the URL carries
                // both. The converter parses the body into a TemplateVersionResponse.
                YMKNetworkAPI.addCommonParams(url);
                // JSONObject.accumulate declares the checked JSONException, which get() cannot
                // throw, so the block catches it and rethrows it through ExceptionUtils.wrap.
                try {
                    // The templateVer parameter is a JSON array holding one object with "type" and
                    // "ver" keys. accumulate on a key that is not yet present simply stores the
                    // value. The array is turned into its string form before being added as a
                    // single parameter.
                    JSONArray jSONArray = new JSONArray();
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.accumulate("type", type);
                    jSONObject.accumulate("ver", version);
                    jSONArray.put(jSONObject);
                    url.addParam("templateVer", jSONArray.toString());
                    return url;
                } catch (Throwable th) {
                    throw Checks.checkNotNull(ExceptionUtils.wrap(th));
                }
            }
        }, new ResponseConverter() {
            @Override
            public Object convert(String body) {
                return parseResponse(body);
            }

            public TemplateVersionResponse parseResponse(String body) {
                try {
                    return new TemplateVersionResponse(body);
                } catch (Throwable th) {
                    throw Checks.checkNotNull(ExceptionUtils.wrap(th));
                }
            }
        });
    }

    /**
     * offset and limit go to ItemRequests unchecked. The page converter yields a
     * MakeupPageResponse.
     */
    public static RequestTask.RequestTaskBuilder<MakeupPageResponse> buildMakeupPageRequest(int offset, int limit) {
        return NetworkCacheFactory.create(ItemRequests.buildPageRequest(offset, limit), ItemRequests.buildPageConverter());
    }

    /**
     * id, offset and limit are passed in this order to the total-count variant of ItemRequests,
     * whose converter yields a MakeupTotalResponse.
     */
    public static RequestTask.RequestTaskBuilder<MakeupTotalResponse> buildMakeupTotalRequest(long id, int offset, int limit) {
        return NetworkCacheFactory.create(ItemRequests.buildTotalRequest(id, offset, limit), ItemRequests.buildTotalConverter());
    }

    /**
     * It uses the same parameter set as buildCountryRequest (common parameters, lang and country)
     * against the content URL, parsed into a ContentResponse.
     */
    public static RequestTask.RequestTaskBuilder<ContentResponse> buildContentRequest() {
        return NetworkCacheFactory.create(new UrlProvider() {
            @Override
            public UrlBuilder get() {
                UrlBuilder url = new UrlBuilder(YMKNetworkAPI.getContentUrl());
                YMKNetworkAPI.addCommonParams(url);
                url.addParam("lang", Value.getLocaleCode());
                LocaleUtils.addCountry(url, "country");
                return url;
            }
        }, new ResponseConverter() {
            @Override
            public Object convert(String body) {
                return parseResponse(body);
            }

            public ContentResponse parseResponse(String body) {
                try {
                    return new ContentResponse(body);
                } catch (Throwable th) {
                    throw Checks.checkNotNull(ExceptionUtils.wrap(th));
                }
            }
        });
    }

    /**
     * The provider sends only a lang parameter, with no common parameters.
     */
    public static RequestTask.RequestTaskBuilder<LauncherSettingsResponse> buildLauncherSettingsRequest() {
        return NetworkCacheFactory.create(new UrlProvider() {
            @Override
            public UrlBuilder get() {
                UrlBuilder url = new UrlBuilder(YMKNetworkAPI.getLauncherSettingsUrl());
                String locale = AccountManager.getLocale();
                // The account locale is preferred. TextUtils.isEmpty treats both null and "" as
                // empty, and in that case the device locale code from Value is used. For example,
                // an account locale of "" makes lang equal to Value.getLocaleCode().
                url.addParam("lang", TextUtils.isEmpty(locale) ? Value.getLocaleCode() : locale);
                return url;
            }
        }, new ResponseConverter() {
            @Override
            public Object convert(String body) {
                return parseResponse(body);
            }

            public LauncherSettingsResponse parseResponse(String body) {
                try {
                    return new LauncherSettingsResponse(body);
                } catch (Throwable th) {
                    throw Checks.checkNotNull(ExceptionUtils.wrap(th));
                }
            }
        });
    }

    /**
     * exclusiveId is checked here because it is only read inside get().
     */
    public static RequestTask.RequestTaskBuilder<BaseResponse> buildExclusiveRequest(final String exclusiveId) {
        checkNotNull(exclusiveId, "exclusiveId must not be null");
        return NetworkCacheFactory.create(new UrlProvider() {
            @Override
            public UrlBuilder get() {
                UrlBuilder url = new UrlBuilder(YMKNetworkAPI.getExclusiveUrl());
                // The request-specific parameters are added first and the common parameters last,
                // the reverse of the other inline providers.
                url.addParam("makeupVer", String.valueOf(TemplateUtils.version));
                // String.valueOf(4.0f) produces "4.0", the same text that createContentPageUrl
                // sends as its makeup-collection content version.
                url.addParam("skuFormatVer", String.valueOf(4.0f));
                url.addParam("exclusiveId", exclusiveId);
                YMKNetworkAPI.addCommonParams(url);
                return url;
            }
        }, new ResponseConverter() {
            @Override
            public Object convert(String body) {
                return parseResponse(body);
            }

            public BaseResponse parseResponse(String body) {
                try {
                    return new BaseResponse(body);
                } catch (Throwable th) {
                    throw Checks.checkNotNull(ExceptionUtils.wrap(th));
                }
            }
        });
    }

    /**
     * The push token is read when get() runs, so the URL carries whatever token is current at send
     * time.
     */
    public static RequestTask.RequestTaskBuilder<BaseResponse> buildPhoneRequest(final boolean enabled) {
        return NetworkCacheFactory.create(new UrlProvider() {
            @Override
            public UrlBuilder get() {
                UrlBuilder url = new UrlBuilder(YMKNetworkAPI.getPhoneUrl());
                url.addParam("product", "Face Beauty Makeup ");
                url.addParam("version", "1.0");
                url.addParam("versiontype", "for Android");
                url.addParam("platform", "Android");
                url.addParam("phoneId", Value.getPushToken());
                // The flag is sent as capitalized "True" or "False", not via Boolean.toString. For
                // example, enabled=false adds on=False. The content page request, by contrast,
                // sends lowercase "true" and "false".
                url.addParam("on", enabled ? "True" : "False");
                return url;
            }
        }, new ResponseConverter() {
            @Override
            public Object convert(String body) {
                return parseResponse(body);
            }

            public BaseResponse parseResponse(String body) {
                try {
                    return new BaseResponse(body);
                } catch (Throwable th) {
                    throw Checks.checkNotNull(ExceptionUtils.wrap(th));
                }
            }
        });
    }

    /**
     * The URL is built as common parameters, then one "eventIds" parameter per id in iteration
     * order, then the country. An empty collection sends no eventIds parameter. The collection is
     * read at get() time.
     */
    public static RequestTask.RequestTaskBuilder<EventResponse> buildEventIdsRequest(final Collection<String> collection) {
        checkNotNull(collection, "eventIds must not be null");
        return NetworkCacheFactory.create(new UrlProvider() {
            @Override
            public UrlBuilder get() {
                UrlBuilder url = new UrlBuilder(YMKNetworkAPI.getEventIdsUrl());
                YMKNetworkAPI.addCommonParams(url);
                for (String eventId : collection) {
                    url.addParam("eventIds", eventId);
                }
                LocaleUtils.addCountry(url, "country");
                return url;
            }
        }, new ResponseConverter() {
            @Override
            public Object convert(String body) {
                return parseResponse(body);
            }

            public EventResponse parseResponse(String body) {
                try {
                    return new EventResponse(body);
                } catch (Throwable th) {
                    throw Checks.checkNotNull(ExceptionUtils.wrap(th));
                }
            }
        });
    }

    /**
     * Lambdas stand in for the UrlProvider and ResponseConverter here. Note the argument order:
     * the public method takes (type, makeupCollection, inplace), but createContentPageUrl takes
     * (makeupCollection, type, inplace). type is not null-checked.
     */
    public static RequestTask.RequestTaskBuilder<ContentPageResponse> buildContentPageRequest(String type, boolean makeupCollection, boolean inplace) {
        return NetworkCacheFactory.create(() -> createContentPageUrl(makeupCollection, type, inplace), body -> parseContentPageResponse(body));
    }

    /**
     * makeupCollection picks both the version parameter set and the contentVer value. For true, it
     * uses VersionType.MAKEUP_COLLECTION and contentVer "4.0". For false, it uses
     * VersionType.DEFAULT and TemplateUtils.version. For example, true with inplace=false sends
     * contentVer=4.0 and inplace=false.
     */
    private static UrlBuilder createContentPageUrl(boolean makeupCollection, String type, boolean inplace) {
        UrlBuilder url = new UrlBuilder(YMKNetworkAPI.getContentPageUrl());
        YMKNetworkAPI.addVersionParams(url, makeupCollection ? Value.VersionType.MAKEUP_COLLECTION : Value.VersionType.DEFAULT);
        url.addParam("lang", Value.getLocaleCode());
        url.addParam("contentVer", makeupCollection ? "4.0" : String.valueOf(TemplateUtils.version));
        url.addParam("type", type);
        // Boolean.toString yields lowercase "true" or "false".
        url.addParam("inplace", Boolean.valueOf(inplace).toString());
        LocaleUtils.addCountry(url, "country");
        return url;
    }

    /**
     * It wraps every Throwable from the ContentPageResponse constructor through
     * ExceptionUtils.wrap, like the inline converters above.
     */
    private static ContentPageResponse parseContentPageResponse(String body) {
        try {
            return new ContentPageResponse(body);
        } catch (Throwable th) {
            throw Checks.checkNotNull(ExceptionUtils.wrap(th));
        }
    }

    /**
     * The ids go to ImageRequests, and the body is parsed into an ImageResponse.
     */
    public static RequestTask.RequestTaskBuilder<ImageResponse> buildImageRequest(Collection<String> collection) {
        checkNotNull(collection, "ids must not be null");
        return NetworkCacheFactory.create(ImageRequests.buildRequest(collection), ImageRequests.buildResponseConverter());
    }

    /**
     * The same ImageRequests helper is used, but with its replaced-link request and converter,
     * which yield a GetReplacedECLinkResponse.
     */
    public static RequestTask.RequestTaskBuilder<GetReplacedECLinkResponse> buildReplacedLinkRequest(Collection<String> collection) {
        checkNotNull(collection, "ids must not be null");
        return NetworkCacheFactory.create(ImageRequests.buildReplacedRequest(collection), ImageRequests.buildReplacedConverter());
    }

    /**
     * The check message names the argument "emailContent". The FeedbackRequests converter yields a
     * raw String.
     */
    public static RequestTask.RequestTaskBuilder<String> buildFeedbackRequest(FeedbackRequests.FeedbackContent feedbackContent) {
        checkNotNull(feedbackContent, "emailContent must not be null");
        return NetworkCacheFactory.create(FeedbackRequests.buildRequest(feedbackContent), FeedbackRequests.buildResponseConverter());
    }

    /**
     * The customer ids are required. Both the provider and the CustomerResponse converter come
     * from CameraBasePanel.
     */
    public static RequestTask.RequestTaskBuilder<CustomerResponse> buildCustomerListRequest(Collection<String> collection) {
        checkNotNull(collection, "customerIds must not be null");
        return NetworkCacheFactory.create(CameraBasePanel.buildRequest(collection), CameraBasePanel.buildResponseConverter());
    }

    /**
     * Only the upload file is checked. The three strings go to AiTransferRequests unchecked and in
     * the order received.
     */
    public static RequestTask.RequestTaskBuilder<AiTransferResponse> buildAiTransferRequest(String first, String second, String third, NetworkFile.UploadFileInfo file) {
        checkNotNull(file, "Ai transfer file must not be null");
        return NetworkCacheFactory.create(AiTransferRequests.buildRequest(first, second, third, file), AiTransferRequests.buildResponseConverter());
    }

    /**
     * Takes no arguments. StatusRequests supplies everything and yields a StatusResponse.
     */
    public static RequestTask.RequestTaskBuilder<StatusResponse> buildStatusRequest() {
        return NetworkCacheFactory.create(StatusRequests.buildRequest(), StatusRequests.buildResponseConverter());
    }

    /**
     * The GiftRequests schedule request and converter produce a GiftResponse.
     */
    public static RequestTask.RequestTaskBuilder<GiftResponse> buildScheduleRequest() {
        return NetworkCacheFactory.create(GiftRequests.buildScheduleRequest(), GiftRequests.buildScheduleConverter());
    }

    /**
     * The GiftRequests reward request and converter produce a ScheduleResponse.
     */
    public static RequestTask.RequestTaskBuilder<ScheduleResponse> buildRewardRequest() {
        return NetworkCacheFactory.create(GiftRequests.buildRewardRequest(), GiftRequests.buildRewardConverter());
    }

    /**
     * The collection is not null-checked here and goes straight to
     * GiftRequests.buildActivityRequest.
     */
    public static RequestTask.RequestTaskBuilder<ActivityResponse> buildActivityRequest(Collection<String> collection) {
        return NetworkCacheFactory.create(GiftRequests.buildActivityRequest(collection), GiftRequests.buildActivityConverter());
    }

    /**
     * As with the activity request, the collection is passed to GiftRequests without a check and
     * yields a BadgeResponse.
     */
    public static RequestTask.RequestTaskBuilder<BadgeResponse> buildBadgeRequest(Collection<String> collection) {
        return NetworkCacheFactory.create(GiftRequests.buildBadgeRequest(collection), GiftRequests.buildBadgeConverter());
    }

    public static RequestTask.RequestTaskBuilder<NoticeResponse> buildNoticeRequest() {
        return NetworkCacheFactory.create(NoticeRequests.buildRequest(), NoticeRequests.buildResponseConverter());
    }

    /**
     * Neither list nor contestType is checked. Both are captured by the lambda and only used when
     * the URL is built, so a null contestType surfaces at that point, when toString is called on
     * it.
     */
    public static RequestTask.RequestTaskBuilder<ContestResponse> buildContestRequest(List<String> list, ContestType contestType) {
        return NetworkCacheFactory.create(() -> createContestUrl(list, contestType), body -> parseContestResponse(body));
    }

    /**
     * The guid list goes through GuidFormatter into a single "guid" parameter. The type is the
     * enum name lowercased with Locale.ENGLISH, so the result does not depend on the device
     * locale: LOOK becomes "look" and COLLAGE becomes "collage".
     */
    private static UrlBuilder createContestUrl(List list, ContestType contestType) {
        UrlBuilder url = new UrlBuilder(YMKNetworkAPI.getContestUrl());
        url.addParam("guid", GuidFormatter.format(list));
        url.addParam("type", contestType.toString().toLowerCase(Locale.ENGLISH));
        url.addParam("bcLocale", AccountManager.getLocale());
        return url;
    }

    private static ContestResponse parseContestResponse(String body) {
        try {
            return new ContestResponse(body);
        } catch (Throwable th) {
            throw Checks.checkNotNull(ExceptionUtils.wrap(th));
        }
    }

    /**
     * Takes no arguments. The language is read from the account when the URL is built.
     */
    public static RequestTask.RequestTaskBuilder<TranslationResponse> buildTranslationRequest() {
        return NetworkCacheFactory.create(() -> createTranslationUrl(), body -> parseTranslationResponse(body));
    }

    private static UrlBuilder createTranslationUrl() {
        UrlBuilder url = new UrlBuilder(YMKNetworkAPI.getTranslationUrl());
        // Unlike buildLauncherSettingsRequest, there is no fallback here. lang is always the
        // account locale, even when it is empty.
        url.addParam("lang", AccountManager.getLocale());
        return url;
    }

    private static TranslationResponse parseTranslationResponse(String body) {
        try {
            return new TranslationResponse(body);
        } catch (Throwable th) {
            throw Checks.checkNotNull(ExceptionUtils.wrap(th));
        }
    }

    /**
     * The ad unit type and the two strings go through unchecked to BannerAdRequests, which yields
     * a BannerListResponse.
     */
    public static RequestTask.RequestTaskBuilder<BannerListResponse> buildBannerAdRequest(BannerUtils.BannerAdUnitType bannerAdUnitType, String first, String second) {
        return NetworkCacheFactory.create(BannerAdRequests.buildRequest(bannerAdUnitType, first, second), BannerAdRequests.buildResponseConverter());
    }

    /**
     * Takes no arguments. The AdRequests converter yields a ModuleResponse.
     */
    public static RequestTask.RequestTaskBuilder<ModuleResponse> buildAdRequest() {
        return NetworkCacheFactory.create(AdRequests.buildRequest(), AdRequests.buildResponseConverter());
    }

    /**
     * The two strings go through unchecked to CountryRequests, whose converter yields a
     * ProfileResponse.
     */
    public static RequestTask.RequestTaskBuilder<ProfileResponse> buildProfileRequest(String first, String second) {
        return NetworkCacheFactory.create(CountryRequests.buildRequest(first, second), CountryRequests.buildResponseConverter());
    }

    /**
     * The collection and value go through unchecked to PatternItemView, whose converter yields a
     * SearchResponse.
     */
    public static RequestTask.RequestTaskBuilder<SearchResponse> buildPatternItemRequest(Collection<String> collection, String value) {
        return NetworkCacheFactory.create(PatternItemView.buildRequest(collection, value), PatternItemView.buildResponseConverter());
    }

    /**
     * The ids are taken as an Iterable and passed unchecked to RacingModeRequests.
     */
    public static RequestTask.RequestTaskBuilder<RacingModeResponse> buildRacingModeRequest(Iterable<String> iterable) {
        return NetworkCacheFactory.create(RacingModeRequests.buildRequest(iterable), RacingModeRequests.buildResponseConverter());
    }

    /**
     * It takes the same payload and env arguments as buildExchangeRequest, but its URL and
     * converter come from the ExchangeRequests helper rather than being built inline.
     */
    public static RequestTask.RequestTaskBuilder<BaseResponse> buildPaymentRequest(String payload, String env) {
        checkNotNull(payload, "payload must not be null");
        checkNotNull(env, "env must not be null");
        return NetworkCacheFactory.create(ExchangeRequests.buildRequest(payload, env), ExchangeRequests.buildResponseConverter());
    }

    /**
     * All four arguments are required before UploadRequests builds the upload of the zip file
     * under the given name and guid.
     */
    public static RequestTask.RequestTaskBuilder<BaseResponse> buildZipUploadRequest(String secretId, File zipFile, String name, String guid) {
        checkNotNull(secretId, "secretId must not be null");
        checkNotNull(zipFile, "zipFile must not be null");
        checkNotNull(name, "name must not be null");
        checkNotNull(guid, "guid must not be null");
        return NetworkCacheFactory.create(UploadRequests.buildRequest(secretId, zipFile, name, guid), UploadRequests.buildResponseConverter());
    }

    /**
     * brandId, email and payload are all required. The EmailRequests converter yields a raw
     * String.
     */
    public static RequestTask.RequestTaskBuilder<String> buildEmailRequest(String brandId, String email, String payload) {
        checkNotNull(brandId, "brandId must not be null");
        checkNotNull(email, "email must not be null");
        checkNotNull(payload, "payload must not be null");
        return NetworkCacheFactory.create(EmailRequests.buildRequest(brandId, email, payload), EmailRequests.buildResponseConverter());
    }

    /**
     * The list is not checked. The list variants of the StatusListRequests request and converter
     * are used.
     */
    public static RequestTask.RequestTaskBuilder<StatusListResponse> buildStatusListRequest(List<String> list) {
        return NetworkCacheFactory.create(StatusListRequests.buildListRequest(list), StatusListRequests.buildListResponseConverter());
    }

    /**
     * payload and env are checked here, because the lambda reads them only when the URL is built.
     */
    public static RequestTask.RequestTaskBuilder<BaseResponse> buildExchangeRequest(String payload, String env) {
        checkNotNull(payload, "payload must not be null");
        checkNotNull(env, "env must not be null");
        return NetworkCacheFactory.create(() -> createExchangeUrl(payload, env), body -> parseExchangeResponse(body));
    }

    /**
     * payload and env are each added as one parameter, with no common parameters.
     */
    private static UrlBuilder createExchangeUrl(String payload, String env) {
        UrlBuilder url = new UrlBuilder(YMKNetworkAPI.getExchangeUrl());
        url.addParam("payload", payload);
        url.addParam("env", env);
        return url;
    }

    /**
     * This converter uses Objects.requireNonNull rather than Checks.checkNotNull on the wrapped
     * exception. If wrap returned null, this line itself would throw a NullPointerException.
     */
    private static BaseResponse parseExchangeResponse(String body) {
        try {
            return new BaseResponse(body);
        } catch (Throwable th) {
            throw Objects.requireNonNull(ExceptionUtils.wrap(th));
        }
    }

    /**
     * The result type is a single TemplateMetadata.TemplateItem, parsed by the TemplateIdRequests
     * converter from the response for the given ids.
     */
    public static RequestTask.RequestTaskBuilder<TemplateMetadata.TemplateItem> buildTemplateIdsRequest(Collection<String> collection) {
        checkNotNull(collection, "ids must not be null");
        return NetworkCacheFactory.create(TemplateIdRequests.buildRequest(collection), TemplateIdRequests.buildResponseConverter());
    }

    /**
     * This is the only builder made with new RequestTask.RequestTaskBuilder directly instead of
     * NetworkCacheFactory.create, so whatever that factory adds to every other request in this
     * class is not applied to this one.
     */
    public static RequestTask.RequestTaskBuilder<PageResponse> buildCollectionRequest() {
        // Both the provider and the converter come from PageRequests, and the builder is returned
        // exactly as constructed.
        return new RequestTask.RequestTaskBuilder<>(PageRequests.buildRequest(), PageRequests.buildResponseConverter());
    }

    /**
     * Used only by the contest request, which sends the constant's name in lowercase as its "type"
     * parameter. Adding a constant adds a new type value with no other change here.
     */
    public enum ContestType {
        LOOK,
        COLLAGE
    }
}
