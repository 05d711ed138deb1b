/*
 * Builds the app's network calls as RxJava Singles. Each static method at the top configures one
 * task object and returns its Single, while the nested task classes decide which request is sent
 * and how its answer is kept. BaseCacheTask subclasses pass a cache handler and a deferred
 * RequestTask submission to the inherited cacheStrategy. BaseRequestTask subclasses enqueue a
 * RequestResponseTask and pass the response through a result handler; when that handler returns
 * real persistence work, it runs in a database transaction guarded by ETags. The shared static
 * state is the io scheduler, the ETag preferences and the response listener that logs replies
 * whose status is not ok.
 */
package com.torletro.youcammakeup.utility.networkcache;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata;
import com.torletro.youcammakeup.database.ymk.makeup.MakeupMetadataDao;
import com.torletro.youperfect.database.more.types.CategoryType;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.AnimatedCategoryRequests;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.ApiRequests;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.BeardRequest;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.ChannelTypesRequest;
import com.torletro.youcammakeup.kernelctrl.networkmanager.request.CheckAccountHoldTask;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.CloudSettingsRequests;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.CustomerIdsRequests;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.EnvsRequest;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.FeatureNoticesRequest;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.ForcePurgeCacheRequest;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.GetAIRecommendProductsRequest;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.GetCaseResultRequest;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.GetCategoryTreeRequest;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.GetLauncherLookRequest;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.GetMakeupItemByGuids;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.GetMakeupItemList;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.GetSkuSetList;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.HotCategoryRequests;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.OrderRequests;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.LookSharingShareInfoRequest;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.CydaTroRequest;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.NamesRequests;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.NoticeRequests;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.PromotionUpgradeRequest;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.S3UploadRequests;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.SkuSetRequests;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.StickerRequests;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.StoreRequests;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.StringResultRequest;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.SubscriptionDataRequests;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.SubscriptionIdsRequests;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.UploadForAiRequest;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.WarmUpRequest;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetAdsResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetCaseResultResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetCloudSettingsResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetPromotionUpgradeResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetSubscriptionDataResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.sku.GetSkusResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.sku.SkuApiRequests;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.sku.SkuListResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.sku.SkuProductListResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.sku.SkuRequestFactory;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.sku.SkuResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.RequestParamUtils;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuRequestTask;
import com.torletro.youcammakeup.unit.pelnevel.PelneVelUnit;
import com.torletro.youcammakeup.utility.PeriodicCache;
import com.torletro.youcammakeup.utility.banner.BannerUtils;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.pf.common.android.PackageUtils;
import com.pf.common.gson.Gsonlizable;
import com.pf.common.network.BaseTaskBuilder;
import com.pf.common.network.HandlerProvider;
import com.pf.common.network.HttpResponse;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.network.RequestMethod;
import com.pf.common.network.RequestResponseTask;
import com.pf.common.network.RequestTask;
import com.pf.common.network.ResponseConverter;
import com.pf.common.network.ResponseListener;
import com.pf.common.utility.CacheStrategies;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.DatabaseSharedPreferences;
import com.pf.common.utility.ETagPreferences;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.Log;
import com.pf.common.utility.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import app.multilayer.DatabaseHelper;

import io.reactivex.schedulers.Schedulers;

/**
 * A final holder of static members and nested classes only. Its static fields are created the
 * first time the class is used, the ETag preferences instance among them, and every task created
 * anywhere shares them.
 */
public final class Factory {
    /**
     * The io scheduler handed to the submit in BaseCacheTask.toSingle and to the enqueue in
     * BaseRequestTask.executeBuilder, through getExecutorAdapter, so both task families run their
     * network work on it.
     */
    public static final io.reactivex.Scheduler executorAdapter = Schedulers.io();
    public static final GenericCacheHandler genericCacheHandler = new GenericCacheHandler<>();
    /**
     * Per-request ETags, kept in the database-backed "E_TAG_PREF" preferences and keyed by full
     * request URL. BaseRequestTask reads and writes them to decide whether a response needs
     * persisting, and clearCache empties them.
     */
    public static final ETagPreferences eTagPreferences = new ETagPreferences(DatabaseSharedPreferences.getInstance("E_TAG_PREF"));
    /**
     * newRequestTask attaches it through setResponseCache and BaseRequestTask.executeBuilder
     * attaches it through withListener, so on both paths onResponse sees the raw response text.
     */
    public static final ResponseListener responseListener = Factory::onResponse;

    /**
     * Only logs and never changes the result. An empty body, a body without an ok status and a
     * body that fails to parse each end in a log line, and anything thrown while checking is
     * swallowed. Example: {"status":"OK"} passes because the check ignores case,
     * {"status":"error"} logs the URL and body as an error, and text that is not JSON throws
     * inside fromJson and becomes a debug log below.
     */
    public static void onResponse(String url, String resultStr) {
        try {
            if (StringUtils.isEmpty(resultStr)) {
                Log.error("RequestTask", "URL:" + url + ", failed with empty response");
                return;
            }

            // A reply with no status field keeps the "" set by JsonStatus's no-argument
            // constructor, so it counts as a wrong status. The JSON literal null parses to a null
            // object, which the null check covers.
            JsonStatus status = JsonConverter.gson.fromJson(resultStr, JsonStatus.class);
            if (status == null || !"ok".equalsIgnoreCase(status.status)) {
                Log.error("RequestTask", "URL:" + url + ", failed with wrong status. " + resultStr);
            }
        } catch (Throwable e) {
            Log.debugWithThrowable("Factory", "", e);
        }
    }

    @Deprecated
    public static <Result> RequestTask.RequestTaskBuilder<Result> newRequestTask(@NonNull HandlerProvider requestHandler,
                                                                                 @NonNull ResponseConverter<Result> responseConverter) {
        // Every builder made here carries responseListener, so onResponse checks its reply.
        // KeyedTask, ChannelTypesTask, ChannelTypesFlagTask and CydaTroTask construct
        // RequestTask.RequestTaskBuilder themselves and do not pass through this line.
        return new RequestTask.RequestTaskBuilder<>(requestHandler, responseConverter).setResponseCache(responseListener);
    }

    /** The request builders of ApiRequests: newRequestTask under the name they call. */
    public static <Result> RequestTask.RequestTaskBuilder<Result> createTask(@NonNull HandlerProvider requestHandler,
                                                                            @NonNull ResponseConverter<Result> responseConverter) {
        return newRequestTask(requestHandler, responseConverter);
    }

    public static io.reactivex.Scheduler getExecutorAdapter() {
        return executorAdapter;
    }

    public static ETagPreferences getETagPreferences() {
        return eTagPreferences;
    }

    public static ResponseListener getResponseListener() {
        return responseListener;
    }

    @WorkerThread
    public static void clearCache() {
        // Fails at once when called off a worker thread, because the ETag store is database
        // backed. After clearing, every stored ETag reads as "". The next response of a
        // BaseRequestTask that carries a non-empty ETag therefore differs, and its persistence
        // runs again.
        threading.ThreadChecks.assertWorkerThread();
        eTagPreferences.clearAll();
    }

    /**
     * Only a foreground caller reaches the network, always bypassing stored ids, at HIGH priority
     * and subscribed on io. A background caller gets an empty list at once and no request is made,
     * so an empty result here does not necessarily come from the server.
     */
    public static io.reactivex.Single<ArrayList<String>> getSubscriptionIds(boolean isForeground) {
        if (isForeground) {
            return new SubscriptionIdsTask()
                    .withCacheStrategy(CacheStrategies.Strategy.ALWAYS_NETWORK)
                    .withPriority(NetworkTaskManager.TaskPriority.HIGH)
                    .build()
                    .subscribeOn(Schedulers.io());
        }
        return io.reactivex.Single.just(new ArrayList<>());
    }

    /**
     * The same network-only request as the foreground path of getSubscriptionIds, but at NORMAL
     * priority and without subscribeOn. The deferred submit in toSingle therefore runs on the
     * subscriber's thread.
     */
    public static io.reactivex.Single<ArrayList<String>> fetchSubscriptionIds() {
        return new SubscriptionIdsTask()
                .withCacheStrategy(CacheStrategies.Strategy.ALWAYS_NETWORK)
                .withPriority(NetworkTaskManager.TaskPriority.NORMAL)
                .build();
    }

    /**
     * The subscription packages offered in the user's country (IAPUtils maps their purchase ids to
     * store SKUs): served from SubscriptionIdsByCountryCache until it expires; force asks the
     * server.
     */
    public static io.reactivex.Single<app.network.response.PurchaseResponse> fetchSubscriptionIds(boolean force) {
        return new SubscriptionIdsByCountryTask()
                .withCacheStrategy(force ? CacheStrategies.Strategy.ALWAYS_NETWORK : CacheStrategies.Strategy.REFRESH_WHEN_EXPIRED)
                .withPriority(NetworkTaskManager.TaskPriority.NORMAL)
                .build();
    }

    /**
     * The stored config answers until it expires. highPriority changes only the queue priority,
     * never the cache choice.
     */
    public static io.reactivex.Single<app.network.response.ConfigResponse> getConfig(boolean highPriority) {
        return new ConfigTask()
                .withCacheStrategy(CacheStrategies.Strategy.REFRESH_WHEN_EXPIRED)
                .withPriority(highPriority ? NetworkTaskManager.TaskPriority.HIGH : NetworkTaskManager.TaskPriority.NORMAL)
                .build();
    }

    /**
     * The ids go to the brand-guids request on the default channel. The Single emits only the
     * parsed body, so the HttpResponse and its ETag are not visible to the caller.
     */
    public static io.reactivex.Single<app.network.response.TemplateResponse> getTemplates(@NonNull List<String> ids) {
        return new TemplateTask(ids, ChannelUnit.getDefaultChannelId())
                .buildSingle()
                .map(HttpResponse::getBody);
    }

    /**
     * Only the id shapes the request; channelId reaches IdLookupTask's base class and nothing
     * else.
     */
    public static io.reactivex.Single<app.network.response.GsonBaseResponse> getIdLookup(@NonNull String id, ChannelUnit.ChannelId channelId) {
        return new IdLookupTask(id, channelId)
                .buildSingle()
                .map(HttpResponse::getBody);
    }

    /**
     * Locale, aspect ratio and tab are forwarded unchanged to the sticker request, and only the
     * parsed body is emitted.
     */
    public static io.reactivex.Single<app.network.response.LayoutListResponse> getStickers(String locale, Float aspectRatio, String tab, ChannelUnit.ChannelId channelId) {
        return new StickerTask(locale, aspectRatio, tab, channelId)
                .buildSingle()
                .map(HttpResponse::getBody);
    }

    /**
     * Network-only. The Single is both subscribed and observed on io, so callers that touch views
     * must switch threads themselves.
     */
    public static io.reactivex.Single<app.network.response.JsonObjectWrapper> getJsonObjectResult(String requestName, String params) {
        return new StringResultTask(requestName, params)
                .withCacheStrategy(CacheStrategies.Strategy.ALWAYS_NETWORK)
                .build()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());
    }

    /**
     * Polling call for an earlier upload: BeardTask's two-argument constructor sets sessionId,
     * which makes buildRequest send the result request instead of the image.
     */
    public static io.reactivex.Single<app.network.response.BeardResponse> fetchResult(String mode, String sessionId) {
        return new BeardTask(mode, sessionId)
                .buildSingle()
                .map(HttpResponse::getBody);
    }

    /**
     * Upload call: the five-argument constructor leaves sessionId null, so the image, its file
     * name, rect and landmark are posted.
     */
    public static io.reactivex.Single<app.network.response.BeardResponse> uploadImage(String mode, byte[] image, String fileName, String rect, String landmark) {
        return new BeardTask(mode, image, fileName, rect, landmark)
                .buildSingle()
                .map(HttpResponse::getBody);
    }

    /**
     * RequestParamUtils.joinGuids joins the product guids into one parameter. The request is
     * network-only at HIGH priority and goes to the channel that is current when build runs.
     */
    public static io.reactivex.Single<GetCaseResultResponse> getCaseResult(List<String> productGuids) {
        return new CaseResultTask(productGuids)
                .withCacheStrategy(CacheStrategies.Strategy.ALWAYS_NETWORK)
                .withPriority(NetworkTaskManager.TaskPriority.HIGH)
                .build();
    }

    /**
     * No cache strategy is chosen here, so whatever the builder starts with applies, with
     * PassthroughCache as the handler.
     */
    public static io.reactivex.Single<CheckAccountHoldTask.AccountHoldStatus> getAccountHoldStatus() {
        return new AccountHoldTask()
                .withPriority(NetworkTaskManager.TaskPriority.NORMAL)
                .build();
    }

    public static io.reactivex.Single<app.network.response.BeardResponse> removeDradeZo(
            byte[] image,
            String effect,
            String sampleImageUrl,
            String useQuickLaunch
    ) {
        // Posted on the default channel, and only the parsed body is emitted.
        return new DradeZoRemovalTask(image, effect, sampleImageUrl, useQuickLaunch)
                .buildSingle()
                .map(HttpResponse::getBody);
    }

    public static io.reactivex.Single<List<app.network.response.AdResponse.AdGroup>> getAdGroups(
            @NonNull List<String> ids,
            String locale,
            Float aspectRatio,
            ChannelUnit.ChannelId channelId
    ) {
        // Ids are sent in chunks of at most 30. Example: 65 ids become chunks of 30, 30 and 5, so
        // three AdGroupTasks run, and their groups are merged into one list in arrival order, not
        // necessarily id order. An empty id list yields an empty list without any request. A
        // failed chunk fails the whole Single.
        return io.reactivex.Observable.fromIterable(Lists.partition(ids, 30))
                .flatMap(ls -> fetchAdGroupChunk(locale, aspectRatio, channelId, ls))
                .toList();
    }

    public static io.reactivex.ObservableSource<app.network.response.AdResponse.AdGroup> fetchAdGroupChunk(String locale, Float aspectRatio, ChannelUnit.ChannelId channelId, List<String> ids) {
        // The chunk's response body is flattened, so the outer flatMap sees single AdGroup items
        // rather than one response per chunk.
        return new AdGroupTask(ids, locale, aspectRatio, channelId)
                .buildSingle()
                .flattenAsObservable(response -> extractAdResult(response));
    }

    public static Iterable<app.network.response.AdResponse.AdGroup> extractAdResult(HttpResponse response) {
        // Unchecked cast of the raw body; it matches because AdGroupTask's converter produces an
        // AdResponse.
        return ((app.network.response.AdResponse) response.getBody()).getResult();
    }

    /**
     * Network-only at HIGH priority, with CloudSettingsDataHandler as the handler.
     * getCloudSettingsOnce sends the same request through CloudSettingsCache and leaves strategy
     * and priority at the builder's defaults.
     */
    public static io.reactivex.Single<GetCloudSettingsResponse> getCloudSettings(@NonNull List<String> ids) {
        return new CloudSettingsDataTask(ids)
                .withCacheStrategy(CacheStrategies.Strategy.ALWAYS_NETWORK)
                .withPriority(NetworkTaskManager.TaskPriority.HIGH)
                .build()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());
    }

    /**
     * Network-only, subscribed and observed on io.
     */
    public static io.reactivex.Single<app.network.response.CategoryListResponse> getAnimatedCategories(String effectType, String locale) {
        return new AnimatedCategoryTask(effectType, locale)
                .withCacheStrategy(CacheStrategies.Strategy.ALWAYS_NETWORK)
                .build()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());
    }

    /**
     * Network-only and subscribed on io. No observeOn is added, so the result arrives on whatever
     * thread the submission delivers it.
     */
    public static io.reactivex.Single<app.network.response.TreeResponse> getCategoryTree(String locale, String resolutionType, String channelId) {
        return new CategoryTreeTask(locale, resolutionType, channelId)
                .withCacheStrategy(CacheStrategies.Strategy.ALWAYS_NETWORK)
                .build()
                .subscribeOn(Schedulers.io());
    }

    /**
     * No strategy or priority is set, so the builder's defaults decide how far CloudSettingsCache
     * answers instead of the network.
     */
    public static io.reactivex.Single<GetCloudSettingsResponse> getCloudSettingsOnce(@NonNull List<String> ids) {
        return new CloudSettingsTask(ids)
                .build()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());
    }

    /**
     * PurgeCacheTask picks the channel when build runs, and the strategy always goes to the
     * network.
     */
    public static io.reactivex.Single<app.network.response.PurgeCacheResponse> getPurgeCache() {
        return new PurgeCacheTask()
                .withCacheStrategy(CacheStrategies.Strategy.ALWAYS_NETWORK)
                .withPriority(NetworkTaskManager.TaskPriority.NORMAL)
                .build()
                .subscribeOn(Schedulers.io());
    }

    /**
     * The converter yields the launcher look as a raw String, which is emitted as is.
     */
    public static io.reactivex.Single<String> getLauncherLook(ChannelUnit.ChannelId channelId, String locale, String resolutionType) {
        return new LauncherLookTask(channelId, locale, resolutionType)
                .buildSingle()
                .map(HttpResponse::getBody);
    }

    /**
     * Share lookups always use the default channel, though ShareInfoTask sends only the share id.
     */
    public static io.reactivex.Single<app.network.response.LookInfo> getShareInfo(String shareId) {
        return new ShareInfoTask(ChannelUnit.getDefaultChannelId(), shareId)
                .buildSingle()
                .map(HttpResponse::getBody);
    }

    /**
     * Maps the category to a promotion key and an API version. Example: ANIMATEDSTICKER sends the
     * key "promotionAnimatedSticker" with version "2.0", and any type other than the two animated
     * ones sends NONE's empty key with "1.0". BACKGROUND is never produced here. A null type
     * throws in the switch before any request is built.
     */
    public static io.reactivex.Single<app.network.response.ResultResponse> getPromoteItems(CategoryType type) {
        GetPromoteItemsTaskBuilder.Type createType;
        String version;
        switch (type) {
            case ANIMATEDEFFECT:
                createType = GetPromoteItemsTaskBuilder.Type.ANIMATE_EFFECT;
                version = "2.0";
                break;
            case ANIMATEDSTICKER:
                createType = GetPromoteItemsTaskBuilder.Type.ANIMATE_STICKER;
                version = "2.0";
                break;
            default:
                createType = GetPromoteItemsTaskBuilder.Type.NONE;
                version = "1.0";
                break;
        }
        // The chosen key goes both to the tag request and to PromotionItemDataHandler, and the
        // result is subscribed and observed on io.
        return new GetPromoteItemsTaskBuilder(ChannelUnit.getDefaultChannelId(), createType, version)
                .build()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());
    }

    public static io.reactivex.Single<GetPromotionUpgradeResponse> getPromotionUpgrade(String flavor, ChannelUnit.ChannelId channelId) {
        // The version is fixed at "1.0" for every flavor and channel.
        String version = "1.0";
        return new PromotionUpgradeTask(flavor, version, channelId).buildSingle().map(HttpResponse::getBody);
    }

    public static io.reactivex.Single<GetSubscriptionDataResponse> getSubscriptionData() {
        // Stored subscription data answers until it expires. No priority is set, so the builder's
        // default applies.
        return new SubscriptionDataTask()
                .withCacheStrategy(CacheStrategies.Strategy.REFRESH_WHEN_EXPIRED)
                .build();
    }

    public static class SubscriptionIdsTask extends BaseCacheTask<ArrayList<String>> {
        @Override
        public io.reactivex.Single<ArrayList<String>> build() {
            // Each build creates a new SubscriptionIdsCache and a new cached request task, and
            // passes both to the strategy chosen through withCacheStrategy.
            return cacheStrategy.request(new SubscriptionIdsCache(), toSingle(SubscriptionIdsRequests.createCachedTask()));
        }
    }

    /**
     * The subscription packages by country (ApiRequests.surveyTask), kept by
     * SubscriptionIdsByCountryCache.
     */
    public static class SubscriptionIdsByCountryTask extends BaseCacheTask<app.network.response.PurchaseResponse> {
        @Override
        public io.reactivex.Single<app.network.response.PurchaseResponse> build() {
            // Pairs the survey request from ApiRequests with SubscriptionIdsByCountryCache.
            // fetchSubscriptionIds(boolean) picks the strategy that decides between them.
            return cacheStrategy.request(new SubscriptionIdsByCountryCache(), toSingle(ApiRequests.surveyTask()));
        }
    }

    public static class ConfigTask extends BaseCacheTask<app.network.response.ConfigResponse> {
        @Override
        public io.reactivex.Single<app.network.response.ConfigResponse> build() {
            // getConfig always pairs this with REFRESH_WHEN_EXPIRED, so ConfigCache is consulted
            // before the config request.
            return cacheStrategy.request(new ConfigCache(), toSingle(ApiRequests.configTask()));
        }
    }

    public static class AccountHoldTask extends BaseCacheTask<CheckAccountHoldTask.AccountHoldStatus> {
        @Override
        public io.reactivex.Single<CheckAccountHoldTask.AccountHoldStatus> build() {
            // The request comes from createTask of the CheckAccountHoldTask singleton. toSingle
            // wraps it so that priority and lifecycle activity apply at subscribe time.
            return cacheStrategy.request(
                    new PassthroughCache<>(),
                    toSingle(CheckAccountHoldTask.INSTANCE.createTask())
            );
        }
    }

    /**
     * Sends the same request as CloudSettingsDataTask; the two differ only in the cache handler,
     * CloudSettingsCache here and CloudSettingsDataHandler there.
     */
    public static class CloudSettingsTask extends BaseCacheTask<GetCloudSettingsResponse> {
        /**
         * Kept by reference, not copied, and read when build runs, so changes the caller makes
         * before then reach the request.
         */
        public final List<String> ids;

        public CloudSettingsTask(@NonNull List<String> ids) {
            this.ids = ids;
        }

        @Override
        public io.reactivex.Single<GetCloudSettingsResponse> build() {
            RequestTask.RequestTaskBuilder<GetCloudSettingsResponse> task = CloudSettingsRequests.createCloudSettingsBuilder(ids);
            return cacheStrategy.request(new CloudSettingsCache(), toSingle(task));
        }
    }

    public static class CloudSettingsDataTask extends BaseCacheTask<GetCloudSettingsResponse> {
        public final List<String> ids;

        public CloudSettingsDataTask(@NonNull List<String> ids) {
            this.ids = ids;
        }

        @Override
        public io.reactivex.Single<GetCloudSettingsResponse> build() {
            RequestTask.RequestTaskBuilder<GetCloudSettingsResponse> task = CloudSettingsRequests.createCloudSettingsBuilder(ids);
            return cacheStrategy.request(new CloudSettingsDataHandler(), toSingle(task));
        }
    }

    public static class SubscriptionDataTask extends BaseCacheTask<GetSubscriptionDataResponse> {
        @Override
        public io.reactivex.Single<GetSubscriptionDataResponse> build() {
            // The request comes from the SubscriptionDataRequests singleton, and
            // SubscriptionDataHandler is the handler that getSubscriptionData pairs with
            // REFRESH_WHEN_EXPIRED.
            RequestTask.RequestTaskBuilder<GetSubscriptionDataResponse> task = SubscriptionDataRequests.INSTANCE.createTask();
            return cacheStrategy.request(new SubscriptionDataHandler(), toSingle(task));
        }
    }

    public static class TemplateTask extends BaseRequestTask<app.network.response.TemplateResponse> {
        public final List<String> ids;

        public TemplateTask(@NonNull List<String> ids, @NonNull ChannelUnit.ChannelId channelId) {
            super(channelId);
            // A null list is rejected here at construction, before any request can be built.
            this.ids = validation.Preconditions2.checkNotNull(ids);
        }

        @Override
        @NonNull
        public HandlerProvider buildRequest() {
            // String.valueOf(13.0F) gives the text "13.0". TemplateListTask calls the same builder
            // with "5" and false, so the two tasks differ in those last two arguments and in their
            // converters.
            return StoreRequests.createBrandGuidsTask(ids, "", String.valueOf(13.0F), true);
        }

        @Override
        @NonNull
        public ResponseConverter<app.network.response.TemplateResponse> createResponseConverter() {
            return StoreRequests.templateConverter();
        }
    }

    public static class PromotionUpgradeTask extends BaseRequestTask<GetPromotionUpgradeResponse> {
        public final String flavor;
        public final String version;

        public PromotionUpgradeTask(String flavor, String version, ChannelUnit.ChannelId channelId) {
            super(channelId);

            this.flavor = flavor;
            this.version = version;
        }

        @NonNull
        @Override
        public HandlerProvider buildRequest() {
            // The channel, flavor and version all go into the request, and the fixed version comes
            // from getPromotionUpgrade.
            return PromotionUpgradeRequest.createPromotionUpgradeRequest(channelId, flavor, version);
        }

        @NonNull
        @Override
        public ResponseConverter<GetPromotionUpgradeResponse> createResponseConverter() {
            return PromotionUpgradeRequest.createResponseParser();
        }
    }

    public static class StickerTask extends BaseRequestTask<app.network.response.LayoutListResponse> {
        public final String locale;
        public final Float aspectRatio;
        public final String tab;

        public StickerTask(String locale, Float aspectRatio, String tab, ChannelUnit.ChannelId channelId) {
            super(channelId);
            this.locale = locale;
            this.aspectRatio = aspectRatio;
            this.tab = tab;
        }

        @NonNull
        @Override
        public HandlerProvider buildRequest() {
            // aspectRatio is a boxed Float and is passed on unchanged, null included.
            return StickerRequests.createGetAllStickerRequest(channelId, locale, aspectRatio, tab);
        }

        @NonNull
        @Override
        public ResponseConverter<app.network.response.LayoutListResponse> createResponseConverter() {
            return StickerRequests.getParser();
        }
    }

    public static class LauncherLookTask extends BaseRequestTask<String> {
        public final String locale;
        public final String resolutionType;

        public LauncherLookTask(ChannelUnit.ChannelId channelId, String locale, String resolutionType) {
            super(channelId);
            this.locale = locale;
            this.resolutionType = resolutionType;
        }

        @NonNull
        @Override
        public HandlerProvider buildRequest() {
            // All three values go into the request, and the reply is converted to a String rather
            // than to a response object.
            return GetLauncherLookRequest.createRequest(channelId, locale, resolutionType);
        }

        @NonNull
        @Override
        public ResponseConverter<String> createResponseConverter() {
            return GetLauncherLookRequest.createResponseBuilder();
        }
    }

    public static class IdLookupTask extends BaseRequestTask<app.network.response.GsonBaseResponse> {
        /**
         * Not final, so it can be reassigned after construction. buildRequest reads it when
         * buildSingle runs, and later changes do not reach an already built Single.
         */
        public String id;

        public IdLookupTask(@NonNull String id, @NonNull ChannelUnit.ChannelId channelId) {
            super(channelId);
            this.id = id;
        }

        @NonNull
        @Override
        public HandlerProvider buildRequest() {
            // Only the id shapes the request. The channelId given to the constructor is used only
            // by the base class, for the database that persistence writes to.
            return OrderRequests.createOrderRequest(id);
        }

        @NonNull
        @Override
        public ResponseConverter<app.network.response.GsonBaseResponse> createResponseConverter() {
            return OrderRequests.getParser();
        }
    }

    public static class GetPromoteItemsTaskBuilder extends BaseCacheTask<app.network.response.ResultResponse> {
        public final String key;
        public final String version;
        public final ChannelUnit.ChannelId channelId;

        public GetPromoteItemsTaskBuilder(ChannelUnit.ChannelId channelId, Type type, String version) {
            this.channelId = channelId;
            // Only the Type's key string is kept, so the request and PromotionItemDataHandler both
            // receive that string.
            this.key = type.key;
            this.version = version;
        }

        @Override
        public io.reactivex.Single<app.network.response.ResultResponse> build() {
            RequestTask.RequestTaskBuilder<app.network.response.ResultResponse> task = ApiRequests.tagTask(channelId, key, version);
            return cacheStrategy.request(new PromotionItemDataHandler(key), toSingle(task));
        }

        /**
         * Each constant carries the key sent as the promotion tag. NONE carries the empty string
         * and is what getPromoteItems uses for every non-animated category.
         */
        public enum Type {
            NONE(""),
            BACKGROUND("promotionBackground"),
            ANIMATE_EFFECT("predownloadAnimatedEffect"),
            ANIMATE_STICKER("promotionAnimatedSticker");

            public final String key;

            Type(String key) {
                this.key = key;
            }
        }
    }

    public static class CaseResultTask extends BaseCacheTask<GetCaseResultResponse> {
        public final List<String> ids;

        public CaseResultTask(List<String> ids) {
            this.ids = ids;
        }

        @Override
        public io.reactivex.Single<GetCaseResultResponse> build() {
            // Built through newRequestTask, so responseListener checks the reply. The channel is
            // the one current when build runs, not the default.
            RequestTask.RequestTaskBuilder<GetCaseResultResponse> task = newRequestTask(
                    GetCaseResultRequest.createRequest(ChannelUnit.getCurrentChannel(), RequestParamUtils.joinGuids(ids)),
                    GetCaseResultRequest.createResponseBuilder()
            );
            return cacheStrategy.request(new PassthroughCache<>(), toSingle(task));
        }
    }

    public static class CategoryTreeTask extends BaseCacheTask<app.network.response.TreeResponse> {
        public final String locale;
        public final String resolutionType;
        /**
         * A plain String here, unlike the ChannelId used by most tasks, passed to
         * GetCategoryTreeRequest as given.
         */
        public final String channelId;

        public CategoryTreeTask(String locale, String resolutionType, String channelId) {
            this.locale = locale;
            this.resolutionType = resolutionType;
            this.channelId = channelId;
        }

        @Override
        public io.reactivex.Single<app.network.response.TreeResponse> build() {
            RequestTask.RequestTaskBuilder<app.network.response.TreeResponse> task = GetCategoryTreeRequest.createRequest(locale, resolutionType, channelId);
            return cacheStrategy.request(new PassthroughCache<>(), toSingle(task));
        }
    }

    public static class AnimatedCategoryTask extends BaseCacheTask<app.network.response.CategoryListResponse> {
        public final String effectType;
        public final String locale;

        public AnimatedCategoryTask(String effectType, String locale) {
            this.effectType = effectType;
            this.locale = locale;
        }

        @Override
        public io.reactivex.Single<app.network.response.CategoryListResponse> build() {
            // Effect type and locale both go into the request, and PassthroughCache is the
            // handler.
            RequestTask.RequestTaskBuilder<app.network.response.CategoryListResponse> task = AnimatedCategoryRequests.createAnimatedCategoryTask(effectType, locale);
            return cacheStrategy.request(new PassthroughCache<>(), toSingle(task));
        }
    }

    public static class ShareInfoTask extends BaseRequestTask<app.network.response.LookInfo> {
        public final String shareId;

        public ShareInfoTask(ChannelUnit.ChannelId channelId, String shareId) {
            super(channelId);
            this.shareId = shareId;
        }

        @NonNull
        @Override
        public HandlerProvider buildRequest() {
            // Only shareId reaches the request; the channel stays in the base class.
            return LookSharingShareInfoRequest.INSTANCE.createRequest(shareId);
        }

        @NonNull
        @Override
        public ResponseConverter<app.network.response.LookInfo> createResponseConverter() {
            return LookSharingShareInfoRequest.INSTANCE.createResponseBuilder();
        }
    }

    public static class DradeZoRemovalTask extends BaseRequestTask<app.network.response.BeardResponse> {
        public final byte[] image;
        public final String sessionId;
        public final String mode;
        public final String token;

        /**
         * The second and fourth parameters reach the request in the order given here.
         * Factory.removeDradeZo passes effect and useQuickLaunch in those positions.
         */
        public DradeZoRemovalTask(byte[] image, String sessionId, String mode, String token) {
            super(ChannelUnit.getDefaultChannelId());

            // POST is set in the constructor, before any caller can chain withMethod, so a later
            // withMethod call replaces it.
            withMethod(RequestMethod.POST);
            this.image = image;
            this.sessionId = sessionId;
            this.mode = mode;
            this.token = token;
        }

        @NonNull
        @Override
        public HandlerProvider buildRequest() {
            // The four fields are forwarded in declaration order, and the reply is parsed by the
            // same BeardRequest parser that BeardTask uses.
            return BeardRequest.createDradeZoRemovalRequest(
                    image,
                    sessionId,
                    mode,
                    token
            );
        }

        @NonNull
        @Override
        public ResponseConverter<app.network.response.BeardResponse> createResponseConverter() {
            return BeardRequest.createResponseParser();
        }
    }

    public static class BeardTask extends BaseRequestTask<app.network.response.BeardResponse> {
        public final String sessionId;
        public final byte[] image;
        public final String mode;
        public final String fileName;
        public final String rect;
        public final String landmark;

        /**
         * Upload form: sessionId stays null, which makes buildRequest send the image.
         */
        public BeardTask(String mode, byte[] image, String fileName, String rect, String landmark) {
            super(ChannelUnit.getDefaultChannelId());

            // Both constructors set POST, so upload and polling are both posted.
            withMethod(RequestMethod.POST);
            this.sessionId = null;
            this.image = image;
            this.mode = mode;
            this.fileName = fileName;
            this.rect = rect;
            this.landmark = landmark;
        }

        /**
         * Polling form: no image is sent, only the mode and the session id of the upload.
         */
        public BeardTask(String mode, String sessionId) {
            super(ChannelUnit.getDefaultChannelId());

            withMethod(RequestMethod.POST);
            this.sessionId = sessionId;
            this.image = null;
            this.mode = mode;
            this.fileName = null;
            this.rect = null;
            this.landmark = null;
        }

        @NonNull
        @Override
        public HandlerProvider buildRequest() {
            String sessionId = this.sessionId;
            // A null sessionId selects the upload request. Any non-null sessionId, even an empty
            // one, selects the result request.
            return sessionId == null ? BeardRequest.createBeardRequest(
                    mode,
                    image,
                    fileName,
                    rect,
                    landmark
            ) : BeardRequest.createResultRequest(mode, sessionId);
        }

        @NonNull
        @Override
        public ResponseConverter<app.network.response.BeardResponse> createResponseConverter() {
            // Upload and polling replies share one parser, so both forms emit a BeardResponse.
            return BeardRequest.createResponseParser();
        }
    }

    public static class PurgeCacheTask extends BaseCacheTask<app.network.response.PurgeCacheResponse> {
        @Override
        public io.reactivex.Single<app.network.response.PurgeCacheResponse> build() {
            // The channel is read on each build: the Y4b channel id when PackageUtils.isYmk4b() is
            // true, otherwise the current channel.
            ChannelUnit.ChannelId channelId = PackageUtils.isYmk4b() ? ChannelUnit.getY4bChannelId() : ChannelUnit.getCurrentChannel();
            RequestTask.RequestTaskBuilder<app.network.response.PurgeCacheResponse> task = ForcePurgeCacheRequest.createRequest(channelId);
            return cacheStrategy.request(new PassthroughCache<>(), toSingle(task));
        }
    }

    public static class StringResultTask extends BaseCacheTask<app.network.response.JsonObjectWrapper> {
        public final String key;
        public final String value;

        public StringResultTask(String key, String value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public io.reactivex.Single<app.network.response.JsonObjectWrapper> build() {
            // key and value become the request name and parameters from getJsonObjectResult, with
            // BeautyPassthroughCache as the handler.
            return cacheStrategy.request(
                    new BeautyPassthroughCache(),
                    toSingle(StringResultRequest.createStringResultRequest(key, value))
            );
        }
    }

    public static class AdGroupTask extends BaseRequestTask<app.network.response.AdResponse> {
        public final List<String> ids;
        public final String locale;
        public final Float aspectRatio;

        public AdGroupTask(@NonNull List<String> ids, String locale, Float aspectRatio, ChannelUnit.ChannelId channelId) {
            super(channelId);
            this.ids = validation.Preconditions2.checkNotNull(ids);
            this.locale = locale;
            this.aspectRatio = aspectRatio;
        }

        @NonNull
        @Override
        public HandlerProvider buildRequest() {
            // Receives one chunk from getAdGroups, at most 30 ids, together with the locale, ratio
            // and channel of the whole call.
            return FeatureNoticesRequest.createFeatureNoticesRequest(channelId, ids, locale, aspectRatio);
        }

        @NonNull
        @Override
        public ResponseConverter<app.network.response.AdResponse> createResponseConverter() {
            return FeatureNoticesRequest.createResponseParser();
        }
    }

    /**
     * Holds only the status of a JSON reply, so onResponse can parse any response body with this
     * one type. Gson skips the body's other fields.
     */
    @Gsonlizable
    public static final class JsonStatus {
        private final String status;

        /**
         * Gson calls this private no-argument constructor, so status stays "" when the reply has
         * no status field.
         */
        private JsonStatus() {
            status = "";
        }
    }

    public static class EnvsTask extends BaseRequestTask<app.network.response.EnvResponse> {
        public EnvsTask(ChannelUnit.ChannelId channelId) {
            super(channelId);
        }

        @NonNull
        @Override
        public HandlerProvider buildRequest() {
            // The request takes no arguments; the channel matters only to the base class.
            return EnvsRequest.createRequestProvider();
        }

        @NonNull
        @Override
        public ResponseConverter<app.network.response.EnvResponse> createResponseConverter() {
            return EnvsRequest.createResponseParser();
        }
    }

    public static class ListQueryTask extends BaseCacheTask<app.network.response.BarcodeResponse> {
        /**
         * Both fields are public and mutable and are read when build runs.
         */
        public List<String> ids;
        public String key;

        public ListQueryTask(@NonNull List<String> ids, @NonNull String key) {
            this.ids = ids;
            this.key = key;
        }

        @Override
        public io.reactivex.Single<app.network.response.BarcodeResponse> build() {
            return cacheStrategy.request(new PassthroughCache<>(), toSingle(ApiRequests.listingTask(ids, key)));
        }
    }

    public static class KeyedTask extends BaseCacheTask<app.network.response.AnimationHotCategoryResponse> {
        public final String key;

        public KeyedTask(@NonNull String key) {
            this.key = validation.Preconditions2.checkNotNull(key);
        }

        @Override
        public io.reactivex.Single<app.network.response.AnimationHotCategoryResponse> build() {
            // The builder is constructed directly instead of through newRequestTask, so
            // responseListener is not attached here.
            return cacheStrategy.request(
                    new AnimationHotCategoryCache(),
                    toSingle(new RequestTask.RequestTaskBuilder<>(HotCategoryRequests.createHotCategoryRequest(key), HotCategoryRequests.getParser())));
        }
    }

    public static class ChannelTypesTask extends BaseCacheTask<app.network.response.ResultResponse2> {
        public final Collection<String> ids;

        public ChannelTypesTask(@NonNull Collection<String> ids) {
            this.ids = validation.Preconditions2.checkNotNull(ids);
        }

        @Override
        public io.reactivex.Single<app.network.response.ResultResponse2> build() {
            return cacheStrategy.request(
                    new EffectPackSettingsCache(),
                    toSingle(new RequestTask.RequestTaskBuilder<>(ChannelTypesRequest.createChannelTypesRequest(ids, ChannelUnit.getDefaultChannelId()), ChannelTypesRequest.createResponseParser())));
        }
    }

    public static class ChannelTypesFlagTask extends BaseCacheTask<app.network.response.ResultResponse2> {
        public final Collection<String> ids;
        public final ChannelUnit.ChannelId channelId;

        public ChannelTypesFlagTask(@NonNull Collection<String> ids, boolean isContentSharing) {
            this.ids = validation.Preconditions2.checkNotNull(ids);
            // Fixed at construction: content sharing selects the makeup collection channel,
            // anything else the default channel.
            this.channelId =
                    isContentSharing ? ChannelUnit.getMakeupCollectionChannelId() : ChannelUnit.getDefaultChannelId();
        }

        @Override
        public io.reactivex.Single<app.network.response.ResultResponse2> build() {
            return cacheStrategy.request(
                    new GenericSettingsCache(),
                    toSingle(new RequestTask.RequestTaskBuilder<>(ChannelTypesRequest.createChannelTypesRequest(ids, channelId), ChannelTypesRequest.createResponseParser())));
        }
    }

    public static class CydaTroTask extends BaseCacheTask<app.network.response.CategoryTreeResponse> {
        public final PelneVelUnit.CydaTroType cydaTroType;

        public CydaTroTask(@NonNull PelneVelUnit.CydaTroType cydaTroType) {
            this.cydaTroType = validation.Preconditions2.checkNotNull(cydaTroType);
        }

        @Override
        public io.reactivex.Single<app.network.response.CategoryTreeResponse> build() {
            return cacheStrategy.request(
                    new CydaTroCache(),
                    toSingle(new RequestTask.RequestTaskBuilder<>(CydaTroRequest.createRequest(cydaTroType, ChannelUnit.getDefaultChannelId()), CydaTroRequest.createResponseBuilder()))
            );
        }
    }

    public static class SkuProductGuidsTask extends BaseCacheTask<SkuListResponse> {
        public final Collection<String> guidSet;
        public final String locale;

        public SkuProductGuidsTask(@NonNull Collection<String> guidSet, @NonNull String locale) {
            // ImmutableList.copyOf takes a snapshot, so later changes to the caller's collection
            // do not reach the request. It throws on a null collection or a null element.
            this.guidSet = ImmutableList.copyOf(guidSet);
            this.locale = validation.Preconditions2.checkNotNull(locale);
        }

        @Override
        public io.reactivex.Single<SkuListResponse> build() {
            RequestTask.RequestTaskBuilder<SkuListResponse> task = SkuRequestFactory.newProductGuidsTask(guidSet, locale);
            return cacheStrategy.request(new GenericCacheHandler<>(), toSingle(task));
        }
    }

    public static class SkuProductTypeTask extends BaseCacheTask<SkuProductListResponse> {
        public final String type;
        public final String locale;

        public SkuProductTypeTask(@NonNull String type, @NonNull String locale) {
            this.type = validation.Preconditions2.checkNotNull(type);
            this.locale = validation.Preconditions2.checkNotNull(locale);
        }

        @Override
        public io.reactivex.Single<SkuProductListResponse> build() {
            // Type and locale are both null-checked, and each build makes a fresh
            // GenericCacheHandler.
            RequestTask.RequestTaskBuilder<SkuProductListResponse> task = SkuRequestFactory.newProductTypeTask(type, locale);
            return cacheStrategy.request(new GenericCacheHandler<>(), toSingle(task));
        }
    }

    public static class PayloadEnvTask extends BaseCacheTask<app.network.response.BaseResponse> {
        public final String key;
        public final String format;

        public PayloadEnvTask(@NonNull String key, @NonNull String format) {
            this.key = key;
            this.format = format;
        }

        @Override
        public io.reactivex.Single<app.network.response.BaseResponse> build() {
            RequestTask.RequestTaskBuilder<app.network.response.BaseResponse> task = ApiRequests.payloadEnvTask(key, format);
            // Returns the bare network Single without cacheStrategy, so no cache handler is
            // involved and any strategy set on this task has no effect.
            return toSingle(task);
        }
    }

    public static final class LookListTask extends BaseCacheTask<app.network.response.LookListResponse> {
        /**
         * False unless withFresh is called. Like mode, it is read when build runs, so both setters
         * must come before build.
         */
        public boolean forceFetch;
        public GetSkuSetList.Mode mode = GetSkuSetList.Mode.DEFAULT;
        public final Collection<String> guids;

        public LookListTask(@NonNull Collection<String> guids) {
            this.guids = guids;
        }

        @Override
        public io.reactivex.Single<app.network.response.LookListResponse> build() {
            RequestTask.RequestTaskBuilder<app.network.response.LookListResponse> task = newRequestTask(
                    GetSkuSetList.buildSkuSetRequest(guids, forceFetch, mode),
                    GetSkuSetList.buildSkuSetConverter()
            );
            return cacheStrategy.request(new PassthroughCache<>(), toSingle(task));
        }

        public LookListTask withFresh() {
            this.forceFetch = true;
            return this;
        }

        public LookListTask withMode(GetSkuSetList.Mode mode) {
            // A null mode falls back to DEFAULT, so the request always carries a mode.
            if (mode == null) {
                this.mode = GetSkuSetList.Mode.DEFAULT;
            } else {
                this.mode = mode;
            }
            return this;
        }
    }

    public static final class SkuSetListTask extends BaseCacheTask<app.network.response.SkuSetListResponse> {
        @Override
        public io.reactivex.Single<app.network.response.SkuSetListResponse> build() {
            RequestTask.RequestTaskBuilder<app.network.response.SkuSetListResponse> task = newRequestTask(
                    SkuSetRequests.createSkuSetTask(),
                    SkuSetRequests.skuSetConverter()
            );
            // No parameters: the SKU-set request goes through newRequestTask, with
            // SkuSetIdListCacheHandler as the handler.
            return cacheStrategy.request(new SkuSetIdListCacheHandler(), toSingle(task));
        }
    }

    public static class TemplateListTask extends BaseRequestTask<app.network.response.TemplateListResponse> {
        public final List<String> ids;

        public TemplateListTask(@NonNull List<String> ids, ChannelUnit.ChannelId channelId) {
            super(channelId);
            this.ids = validation.Preconditions2.checkNotNull(ids);
        }

        /**
         * Raw List from an unchecked cast of the body. getTemplateMapper wraps it so it can be
         * used in map.
         */
        public static List extractTemplates(HttpResponse response) {
            return ((app.network.response.TemplateListResponse) response.getBody()).getTemplates();
        }

        public static io.reactivex.functions.Function<HttpResponse<app.network.response.TemplateListResponse>, List<app.eventtemplate.TemplateMetadata>> getTemplateMapper() {
            return response -> extractTemplates(response);
        }

        @NonNull
        @Override
        public HandlerProvider buildRequest() {
            // String.valueOf(5) gives "5". The ids, an empty string and false complete the
            // request, in contrast with TemplateTask's "13.0" and true.
            return StoreRequests.createBrandGuidsTask(ids, "", String.valueOf(5), false);
        }

        @NonNull
        @Override
        public ResponseConverter<app.network.response.TemplateListResponse> createResponseConverter() {
            return StoreRequests.templateListConverter();
        }
    }

    public static class WarmUpTask extends BaseCacheTask<String> {

        @Override
        public io.reactivex.Single<String> build() {
            // The builder is forced to GET, and the body is kept as a plain string for
            // StringCacheHandler.
            RequestTask.RequestTaskBuilder<String> task = newRequestTask(
                    WarmUpRequest.createWarmUpRequest(),
                    new ResponseConverter.StringConverter()
            ).setRequestMethod(RequestMethod.GET);
            return cacheStrategy.request(new StringCacheHandler(), toSingle(task));
        }
    }

    public static class AiRecommendTask extends BaseCacheTask<app.network.response.ErrorResponse> {
        public final String tag;
        public final boolean isArOn;

        public AiRecommendTask(@NonNull String tag, @NonNull boolean isArOn) {
            this.tag = tag;
            this.isArOn = isArOn;
        }

        @Override
        public io.reactivex.Single<app.network.response.ErrorResponse> build() {
            // The tag and the AR flag both go into the request, and DataModelCacheHandler is the
            // handler.
            RequestTask.RequestTaskBuilder<app.network.response.ErrorResponse> task = newRequestTask(
                    GetAIRecommendProductsRequest.createRequest(tag, isArOn),
                    GetAIRecommendProductsRequest.createResponseBuilder()
            );
            return cacheStrategy.request(new DataModelCacheHandler(), toSingle(task));
        }
    }

    public static class UploadForAiTtlTask extends BaseCacheTask<app.network.response.ResourceUrl> {
        public final File file;

        public UploadForAiTtlTask(@NonNull File file) {
            this.file = validation.Preconditions2.checkNotNull(file);
        }

        @Override
        public io.reactivex.Single<app.network.response.ResourceUrl> build() {
            // The same upload as UploadForAiTask, except that createUploadRequestWithTtl is called
            // with 3 as its second argument.
            return cacheStrategy.request(
                    new ResponseOnlyCacheHandler(),
                    toSingle(newRequestTask(UploadForAiRequest.createUploadRequestWithTtl(file, 3), UploadForAiRequest.createResponseParser()))
            );
        }
    }

    public static class UploadForAiTask extends BaseCacheTask<app.network.response.ResourceUrl> {
        public final File file;

        public UploadForAiTask(@NonNull File file) {
            this.file = validation.Preconditions2.checkNotNull(file);
        }

        @Override
        public io.reactivex.Single<app.network.response.ResourceUrl> build() {
            // The file is null-checked at construction, and ResponseOnlyCacheHandler is the
            // handler.
            return cacheStrategy.request(
                    new ResponseOnlyCacheHandler(),
                    toSingle(newRequestTask(UploadForAiRequest.createUploadRequest(file), UploadForAiRequest.createResponseParser()))
            );
        }
    }

    public static class S3UploadTask extends BaseCacheTask<app.network.response.ResourceUrl> {
        public final File file;
        public final boolean hasEffect;
        public final String sessionId;
        public final String mode;
        public final int ttlDay;

        public S3UploadTask(
                @NonNull File file,
                boolean hasEffect,
                @NonNull String sessionId,
                @NonNull String mode,
                int ttlDay
        ) {
            // File, session id and mode are null-checked here. ttlDay is passed on unchecked, so
            // zero or a negative value reaches the request as given.
            this.file = validation.Preconditions2.checkNotNull(file);
            this.hasEffect = hasEffect;
            this.sessionId = validation.Preconditions2.checkNotNull(sessionId);
            this.mode = validation.Preconditions2.checkNotNull(mode);
            this.ttlDay = ttlDay;
        }

        @Override
        public io.reactivex.Single<app.network.response.ResourceUrl> build() {
            // All five values go to S3UploadRequests.createUploadTask, through newRequestTask so
            // responseListener is attached, and PassThroughCacheHandler is the handler.
            RequestTask.RequestTaskBuilder<app.network.response.ResourceUrl> httpTask = newRequestTask(
                    S3UploadRequests.createUploadTask(file, ttlDay, hasEffect, sessionId, mode),
                    S3UploadRequests.responseParser()
            );
            return cacheStrategy.request(
                    new PassThroughCacheHandler(),
                    toSingle(httpTask)
            );
        }
    }

    public static class ZipUploadTask extends BaseCacheTask<app.network.response.BaseResponse> {
        public final String key;
        public final File file;
        public final String tag;
        public final String format;

        public ZipUploadTask(
                @NonNull String key,
                @NonNull File file,
                @NonNull String tag,
                @NonNull String format
        ) {
            // None of the four values are checked here; they reach ApiRequests.zipUploadTask
            // unchanged.
            this.key = key;
            this.file = file;
            this.tag = tag;
            this.format = format;
        }

        @Override
        public io.reactivex.Single<app.network.response.BaseResponse> build() {
            RequestTask.RequestTaskBuilder<app.network.response.BaseResponse> task = ApiRequests.zipUploadTask(key, file, tag, format);
            // Like PayloadEnvTask, sent straight to the network without a cache handler.
            return toSingle(task);
        }
    }

    public static class PayloadTask extends BaseCacheTask<app.network.response.BaseResponse> {
        public final String key;
        public final String tag;
        public final float utc;

        public PayloadTask(
                @NonNull String key,
                @NonNull String tag,
                float utc
        ) {
            this.key = key;
            this.tag = tag;
            this.utc = utc;
        }

        @Override
        public io.reactivex.Single<app.network.response.BaseResponse> build() {
            RequestTask.RequestTaskBuilder<app.network.response.BaseResponse> task = ApiRequests.payloadTask(key, tag, utc);
            // Sent straight to the network without a cache handler; key, tag and utc are passed
            // unchanged.
            return toSingle(task);
        }
    }

    public static class PageTask extends BaseCacheTask<app.network.response.AdUnitResponse> {
        public final Iterable<String> ids;

        public PageTask(@NonNull Iterable<String> ids) {
            // Kept as given; the Iterable is walked when ApiRequests.pageTask builds the request.
            this.ids = ids;
        }

        @Override
        public io.reactivex.Single<app.network.response.AdUnitResponse> build() {
            RequestTask.RequestTaskBuilder<app.network.response.AdUnitResponse> task = ApiRequests.pageTask(ids);
            return cacheStrategy.request(new RacingModeDataHandler(), toSingle(task));
        }
    }

    public static class SkusByGuidsTask extends BaseRequestTask<GetSkusResponse> {
        public final Collection<String> guids;
        public final SkuRequestTask.RequestConfig config;

        public SkusByGuidsTask(@NonNull SkuRequestTask.RequestConfig config) {
            // The config's load strategy is what the base class keeps as its channel id, so it
            // also selects the database used for persistence.
            super(config.loadStrategy);
            // The guids sent are the config's excludedSkus, null-checked. buildRequest passes both
            // them and the whole config.
            this.guids = validation.Preconditions2.checkNotNull(config.excludedSkus);
            this.config = validation.Preconditions2.checkNotNull(config);
        }

        @NonNull
        @Override
        public HandlerProvider buildRequest() {
            return SkuApiRequests.createSkusByGuidsRequest(guids, config);
        }

        @NonNull
        @Override
        public ResponseConverter<GetSkusResponse> createResponseConverter() {
            return SkuApiRequests.createSkuFetcher(config);
        }
    }

    public static final class SkuRequestConfigTask extends BaseRequestTask<GetSkusResponse> {
        public final SkuRequestTask.RequestConfig config;

        public SkuRequestConfigTask(@NonNull SkuRequestTask.RequestConfig config) {
            super(config.loadStrategy);
            this.config = validation.Preconditions2.checkNotNull(config);
        }

        @NonNull
        @Override
        public HandlerProvider buildRequest() {
            // Built from the config alone. The fetcher is the same one SkusByGuidsTask uses.
            return SkuApiRequests.createSkuRequest(config);
        }

        @NonNull
        @Override
        public ResponseConverter<GetSkusResponse> createResponseConverter() {
            return SkuApiRequests.createSkuFetcher(config);
        }
    }

    public static class SkusByTypeTask extends BaseRequestTask<SkuResponse> {
        public final String type;
        public final SkuRequestTask.RequestConfig config;

        public SkusByTypeTask(@NonNull String type, @NonNull SkuRequestTask.RequestConfig config) {
            super(config.loadStrategy);
            this.type = validation.Preconditions2.checkNotNull(type);
            this.config = validation.Preconditions2.checkNotNull(config);
        }

        @NonNull
        @Override
        public HandlerProvider buildRequest() {
            return SkuApiRequests.createSkusByTypeRequest(type, config);
        }

        @NonNull
        @Override
        public ResponseConverter<SkuResponse> createResponseConverter() {
            // Unlike the two other SKU tasks, the converter does not depend on the config.
            return SkuApiRequests.getSkuResponseType();
        }
    }

    public static class OwnerTask extends BaseCacheTask<app.network.response.VendorListResponse> {
        @Override
        public io.reactivex.Single<app.network.response.VendorListResponse> build() {
            RequestTask.RequestTaskBuilder<app.network.response.VendorListResponse> task = ApiRequests.ownerTask();
            // No parameters; the owner list is handled by SkuBrandOrderDataHandler.
            return cacheStrategy.request(new SkuBrandOrderDataHandler(), toSingle(task));
        }
    }

    public static class CategoryListTask extends BaseCacheTask<app.network.response.GuidListResponse> {
        @Override
        public io.reactivex.Single<app.network.response.GuidListResponse> build() {
            RequestTask.RequestTaskBuilder<app.network.response.GuidListResponse> task = ApiRequests.categoryListTask();
            return cacheStrategy.request(new PerfectColorProductsDataHandler(), toSingle(task));
        }
    }

    public static class PromotionPageTask extends BaseCacheTask<app.network.response.PageMapResponse.PageLookup> {
        public final Collection<String> ids;

        public PromotionPageTask(@NonNull Collection<String> ids) {
            this.ids = validation.Preconditions2.checkNotNull(ids);
        }

        @Override
        public io.reactivex.Single<app.network.response.PageMapResponse.PageLookup> build() {
            RequestTask.RequestTaskBuilder<app.network.response.PageMapResponse> task = ApiRequests.idsTask(ids);
            // The network call returns a PageMapResponse, while build returns the PageLookup type.
            // PromotionPageDataHandler, given the same ids, sits between the two in
            // cacheStrategy.request.
            return cacheStrategy.request(new PromotionPageDataHandler(ids), toSingle(task));
        }
    }

    public static class BannerAdTask extends BaseCacheTask<app.network.response.ItemListResponse> {
        public final BannerUtils.BannerAdUnitType bannerAdUnitType;
        public final String bundleId;
        public final boolean isForceRefresh;

        public BannerAdTask(@NonNull BannerUtils.BannerAdUnitType bannerAdUnitType, @NonNull String bundleId) {
            // Defaults to not forcing a refresh.
            this(bannerAdUnitType, bundleId, false);
        }

        public BannerAdTask(@NonNull BannerUtils.BannerAdUnitType bannerAdUnitType,
                            @NonNull String bundleId,
                            boolean isForceRefresh) {
            this.bannerAdUnitType = bannerAdUnitType;
            this.bundleId = bundleId;
            this.isForceRefresh = isForceRefresh;
        }

        @Override
        public io.reactivex.Single<app.network.response.ItemListResponse> build() {
            // The cache is keyed by the unit type's key and bundleId, while the request gets only
            // the unit type and two empty strings. isForceRefresh reaches only the cache.
            return cacheStrategy.request(
                    new BannerCache(bannerAdUnitType.getKey(), bundleId, isForceRefresh),
                    toSingle(ApiRequests.bannerAdTask(bannerAdUnitType, "", ""))
            );
        }
    }

    public static final class ShopTheLookTask extends BaseCacheTask<app.network.response.GetShopTheLookResponse> {
        public final PeriodicCache cache;
        public final String locale;
        public final ChannelUnit.ChannelId channelId;
        public final boolean isForceRefresh;

        public ShopTheLookTask(@NonNull PeriodicCache cache,
                               @NonNull String locale,
                               boolean isContentSharing,
                               boolean isForceRefresh) {
            this.cache = validation.Preconditions2.checkNotNull(cache);
            this.locale = validation.Preconditions2.checkNotNull(locale);
            // Content sharing selects the makeup collection channel; otherwise the current channel
            // is used, not the default channel that ChannelTypesFlagTask and MakeupListTask fall
            // back to.
            this.channelId = isContentSharing ? ChannelUnit.getMakeupCollectionChannelId() : ChannelUnit.getCurrentChannel();
            this.isForceRefresh = isForceRefresh;
        }

        @Override
        public io.reactivex.Single<app.network.response.GetShopTheLookResponse> build() {
            // Here isForceRefresh goes into the request itself, and the caller's PeriodicCache
            // backs the handler.
            RequestTask.RequestTaskBuilder<app.network.response.GetShopTheLookResponse> task = ApiRequests.contentTask(locale, channelId, isForceRefresh);
            return cacheStrategy.request(new SettingsJsonDataHandler(cache), toSingle(task));
        }
    }

    public static final class StoreInfoTask extends BaseCacheTask<app.network.response.ShoppingLinksResponse> {
        public final PeriodicCache cache;

        public StoreInfoTask(@NonNull PeriodicCache cache) {
            this.cache = validation.Preconditions2.checkNotNull(cache);
        }

        @Override
        public io.reactivex.Single<app.network.response.ShoppingLinksResponse> build() {
            RequestTask.RequestTaskBuilder<app.network.response.ShoppingLinksResponse> task = ApiRequests.storeInfoTask();
            // The caller's PeriodicCache backs ExtraJsonDataHandler; the store-info request takes
            // no parameters.
            return cacheStrategy.request(new ExtraJsonDataHandler(cache), toSingle(task));
        }
    }

    public static final class PagedItemsTask extends BaseCacheTask<Collection<app.metadata.AlignmentData>> {
        public final app.network.response.DbProvider cache;
        public final long pageId;
        public final int page;
        public final int size;

        public PagedItemsTask(@NonNull app.network.response.DbProvider cache, long pageId, int page, int size) {
            this.cache = validation.Preconditions2.checkNotNull(cache);
            this.pageId = pageId;
            this.page = page;
            this.size = size;
        }

        @Override
        public io.reactivex.Single<Collection<app.metadata.AlignmentData>> build() {
            RequestTask.RequestTaskBuilder<app.network.response.BeautyFilmListResponse> task = ApiRequests.pagedItemsTask(pageId, page, size);
            // The request yields a film list, while build returns a collection of AlignmentData.
            // FilmCache gets the same pageId, page and size as the request plus the caller's
            // DbProvider.
            return cacheStrategy.request(new FilmCache(cache, pageId, page, size), toSingle(task));
        }
    }

    public static final class PageItemsTask extends BaseCacheTask<app.network.response.CategoryListResponse2> {
        public final app.network.response.DbProvider cache;
        public final int page;
        public final int size;

        public PageItemsTask(@NonNull app.network.response.DbProvider cache, int page, int size) {
            this.cache = validation.Preconditions2.checkNotNull(cache);
            this.page = page;
            this.size = size;
        }

        @Override
        public io.reactivex.Single<app.network.response.CategoryListResponse2> build() {
            RequestTask.RequestTaskBuilder<app.network.response.CategoryListResponse2> task = ApiRequests.pageItemsTask(page, size);
            // Page and size go to the request; ListBeautyCategoryCache gets only the DbProvider.
            return cacheStrategy.request(new ListBeautyCategoryCache(cache), toSingle(task));
        }
    }

    public static final class AdUnitIdsTask extends BaseCacheTask<app.network.response.ProductListResponse> {
        /**
         * Defaults to true, so the request is forced unless setForce(false) is called before
         * build.
         */
        public boolean force = true;
        public final List<String> ids;
        public final PeriodicCache cache;

        public AdUnitIdsTask(@NonNull List<String> ids, @NonNull PeriodicCache cache) {
            this.ids = validation.Preconditions2.checkNotNull(ids);
            this.cache = validation.Preconditions2.checkNotNull(cache);
        }

        @Override
        public io.reactivex.Single<app.network.response.ProductListResponse> build() {
            RequestTask.RequestTaskBuilder<app.network.response.ProductListResponse> task = ApiRequests.adUnitIdsTask(ids, force);
            // The ids and the force flag go to the request, and the caller's PeriodicCache backs
            // TypedJsonDataHandler.
            return cacheStrategy.request(new TypedJsonDataHandler(cache), toSingle(task));
        }

        public AdUnitIdsTask setForce(boolean force) {
            this.force = force;
            return this;
        }
    }

    public static final class AdsTask extends BaseCacheTask<GetAdsResponse> {
        @Override
        public io.reactivex.Single<GetAdsResponse> build() {
            RequestTask.RequestTaskBuilder<GetAdsResponse> task = ApiRequests.adsTask();
            return cacheStrategy.request(new AdsDataHandler(), toSingle(task));
        }
    }

    public static final class MemberTask extends BaseCacheTask<app.network.response.CustomerInfoByAppResponse> {
        public final long maxTimestamp;

        public MemberTask(long maxTimestamp) {
            this.maxTimestamp = maxTimestamp;
        }

        @Override
        public io.reactivex.Single<app.network.response.CustomerInfoByAppResponse> build() {
            RequestTask.RequestTaskBuilder<app.network.response.CustomerInfoByAppResponse> task = ApiRequests.memberTask();
            // maxTimestamp goes only to the data handler; the member request takes no parameters.
            return cacheStrategy.request(new CustomerStatusDataHandler(maxTimestamp), toSingle(task));
        }
    }

    public static final class AccountTask extends BaseCacheTask<app.network.response.AccountResponse> {

        public final long maxTimestamp;

        public AccountTask(long maxTimestamp) {
            this.maxTimestamp = maxTimestamp;
        }

        @Override
        public io.reactivex.Single<app.network.response.AccountResponse> build() {
            RequestTask.RequestTaskBuilder<app.network.response.AccountResponse> task = ApiRequests.accountTask();
            // As in MemberTask, maxTimestamp reaches LuxuryStatusCache only, never the request.
            return cacheStrategy.request(new LuxuryStatusCache(maxTimestamp), toSingle(task));
        }
    }

    public static final class CustomerIdsTask extends BaseCacheTask<app.network.response.CustomerInfoResponse> {
        public final Collection<String> ids;

        public CustomerIdsTask(Collection<String> ids) {
            this.ids = ids;
        }

        @Override
        public io.reactivex.Single<app.network.response.CustomerInfoResponse> build() {
            // A second request is built from CustomerIdsRequests only to read its full URL, which
            // keys the stored result. The request actually submitted comes from
            // ApiRequests.customerIdsTask with the same ids.
            HttpRequest request = CustomerIdsRequests.createCustomerIdsTask(ids).get();
            return cacheStrategy.request(new PreferenceKeyCache(request.buildUrlWithParams()), toSingle(ApiRequests.customerIdsTask(ids)));
        }
    }

    public static final class LocaleTask extends BaseCacheTask<app.network.response.ColorCodeResponse> {
        @Override
        public io.reactivex.Single<app.network.response.ColorCodeResponse> build() {
            RequestTask.RequestTaskBuilder<app.network.response.ColorCodeResponse> task = ApiRequests.localeTask();
            return cacheStrategy.request(new SimpleProviderCache(), toSingle(task));
        }
    }

    public static class MakeupListTask extends BaseCacheTask<app.network.response.MakeupListResponse> {
        public final GetMakeupItemList.Order order;
        public final String locale;
        public final ChannelUnit.ChannelId channelId;

        public MakeupListTask(@NonNull GetMakeupItemList.Order order, @NonNull String locale, boolean isContentSharing) {
            this.order = validation.Preconditions2.checkNotNull(order);
            // Only order is null-checked; locale is kept as given.
            this.locale = locale;
            this.channelId = isContentSharing ? ChannelUnit.getMakeupCollectionChannelId() : ChannelUnit.getDefaultChannelId();
        }

        @Override
        public io.reactivex.Single<app.network.response.MakeupListResponse> build() {
            RequestTask.RequestTaskBuilder<app.network.response.MakeupListResponse> task = ApiRequests.makeupCategoryTask(order, locale, channelId);
            return cacheStrategy.request(new GenericCacheHandler<>(), toSingle(task));
        }
    }

    public static class MakeupItemsTask extends BaseCacheTask<app.network.response.MakeupItemsResponse> {
        public final long id;
        public final int page;
        public final int size;
        public final GetMakeupItemList.Order order;

        public MakeupItemsTask(long id, int page, int size, @NonNull GetMakeupItemList.Order order) {
            this.id = id;
            this.page = page;
            this.size = size;
            this.order = validation.Preconditions2.checkNotNull(order);
        }

        @Override
        public io.reactivex.Single<app.network.response.MakeupItemsResponse> build() {
            RequestTask.RequestTaskBuilder<app.network.response.MakeupItemsResponse> task = ApiRequests.makeupItemListTask(
                    id,
                    page,
                    size,
                    order
            );
            // The builder is built once here only to read its URL with parameters, which keys
            // MakeupItemListDataHandler; the same builder is then submitted. Example: id 7, page
            // 2, size 20 and id 7, page 3, size 20 give different URLs and so separate entries.
            String key = task.build().getRequest().buildUrlWithParams();
            return cacheStrategy.request(new MakeupItemListDataHandler(key), toSingle(task));
        }
    }

    public static class NoticesTask extends BaseCacheTask<app.network.response.NoticesResponse> {
        /**
         * Public and mutable and read when build runs, so it is 15 unless changed before then.
         */
        public int size = 15;
        public final Date beginDate;
        public final int days;

        public NoticesTask(@NonNull Date date, int days) {
            this.beginDate = date;
            this.days = days;
        }

        @Override
        public io.reactivex.Single<app.network.response.NoticesResponse> build() {
            // The key comes from NoticeRequests with the same date, days and size as the submitted
            // dateRangeTask, so each date window and page size gets its own entry.
            HttpRequest request = NoticeRequests.createRequest(beginDate, days, size).get();
            return cacheStrategy.request(new NoticeDataHandler(request.buildUrlWithParams()), toSingle(ApiRequests.dateRangeTask(beginDate, days, size)));
        }
    }

    /**
     * Fetches makeup items by guid, and its static helpers turn a response into a database write.
     * persistFunction(channelId), given to withResultHandler, maps each response to a Runnable
     * that calls saveMetadata. BaseRequestTask.storeEtagIfChanged runs that Runnable in a
     * transaction only when the response's ETag differs from the stored one.
     */
    public static class MakeupItemsByGuidsTask extends BaseRequestTask<app.network.response.MakeupItemsResponse> {
        /**
         * Read by buildRequest when buildSingle runs, so withForceRefresh must be called before
         * buildSingle.
         */
        public boolean isForceUpdate;
        public final Collection<String> guids;

        public MakeupItemsByGuidsTask(@NonNull Collection<String> guids,
                                      @NonNull ChannelUnit.ChannelId channelId) {
            super(channelId);
            this.guids = validation.Preconditions2.checkNotNull(guids);
        }

        public static void persistResponse(ChannelUnit.ChannelId channelId, HttpResponse response) {
            saveMetadata(channelId, (app.network.response.MakeupItemsResponse) response.getBody());
        }

        public static Runnable persistTask(ChannelUnit.ChannelId channelId, HttpResponse response) {
            return () -> persistResponse(channelId, response);
        }

        public static io.reactivex.SingleSource persistSingle(ChannelUnit.ChannelId channelId, io.reactivex.Single single) {
            // The Runnable only captures the response; nothing is written until storeEtagIfChanged
            // runs it.
            return single.map((io.reactivex.functions.Function<HttpResponse, Runnable>) response -> persistTask(channelId, response));
        }

        public static io.reactivex.functions.Function<HttpResponse<app.network.response.MakeupItemsResponse>, List<MakeupItemMetadata>> responseToMetadata() {
            // Maps a response straight to its item list, without touching the database, for
            // callers that want the items rather than persistence.
            return response -> extractMetadata(response);
        }

        public static io.reactivex.SingleTransformer<HttpResponse<app.network.response.MakeupItemsResponse>, Runnable> persistFunction(@NonNull ChannelUnit.ChannelId channelId) {
            return single -> persistSingle(channelId, single);
        }

        /**
         * Order matters: clear on language change, reject an empty list, insert, then record the
         * language. The language is recorded last, so a throw leaves the old language stored and
         * the next save clears again. Inside storeEtagIfChanged, a throw also skips storing the
         * ETag, so the same response is persisted again next time.
         */
        public static void saveMetadata(@NonNull ChannelUnit.ChannelId channelId, app.network.response.MakeupItemsResponse wrappedResp) {
            SQLiteDatabase db = DatabaseHelper.getDatabase(channelId);

            // delete old meta data if language changed.
            if (isLanguageChanged(channelId)) {
                MakeupMetadataDao.clear(db);
            }

            List<MakeupItemMetadata> itemList = wrappedResp.getItems();
            // The check comes after the clear, so on a language change the table is cleared before
            // an empty reply throws.
            if (CollectionUtils.isCollectionEmpty(itemList)) {
                throw new IllegalStateException("Makeup item metadata list is empty");
            }
            for (MakeupItemMetadata item : itemList) {
                // Null entries and items whose status is not 0 are not stored.
                if (item != null && item.getStatus() == 0) {
                    MakeupMetadataDao.insert(db, item.getId(), item);
                }
            }
            saveLanguage(channelId);
        }

        /**
         * The primary channel's language lives in the app preferences. Every other channel gets
         * its own preference store, named "MAKEUP_TEMPLATE_LANGUAGE" followed by the channel key,
         * so each channel tracks its language separately.
         */
        public static void saveLanguage(@NonNull ChannelUnit.ChannelId channelId) {
            if (ChannelUnit.isPrimaryChannel(channelId)) {
                PreferenceHelper.writeStringSetting("MAKEUP_TEMPLATE_LANGUAGE", Value.getDeviceLanguage());
            } else {
                DatabaseSharedPreferences.getInstance("MAKEUP_TEMPLATE_LANGUAGE" + channelId.getKey())
                        .edit()
                        .putString("MAKEUP_TEMPLATE_LANGUAGE", Value.getDeviceLanguage())
                        .apply();
            }
        }

        /**
         * Reads the same place saveLanguage writes. With nothing stored the read yields "", which
         * differs from any non-empty device language, so the first save on a channel clears its
         * table before inserting.
         */
        public static boolean isLanguageChanged(@NonNull ChannelUnit.ChannelId channelId) {
            if (ChannelUnit.isPrimaryChannel(channelId)) {
                return !PreferenceHelper.readString("MAKEUP_TEMPLATE_LANGUAGE", "").equals(Value.getDeviceLanguage());
            }
            return !TextUtils.equals(DatabaseSharedPreferences.getInstance("MAKEUP_TEMPLATE_LANGUAGE" +
                    channelId.getKey()).getString("MAKEUP_TEMPLATE_LANGUAGE", ""), Value.getDeviceLanguage());
        }

        private static List extractMetadata(HttpResponse response) {
            // A null response is rejected before its body is cast.
            return ((app.network.response.MakeupItemsResponse) validation.Preconditions2.checkNotNull(response).getBody()).getItems();
        }

        public MakeupItemsByGuidsTask withForceRefresh(boolean force) {
            isForceUpdate = force;
            return this;
        }

        @Override
        @NonNull
        public HandlerProvider buildRequest() {
            // The request always passes true and Relation.NONE; only the guids, the force flag and
            // the channel vary.
            return GetMakeupItemByGuids.createRequest(guids, true, GetMakeupItemByGuids.Relation.NONE, isForceUpdate, channelId);
        }

        @Override
        @NonNull
        public ResponseConverter<app.network.response.MakeupItemsResponse> createResponseConverter() {
            return GetMakeupItemByGuids.responseParser();
        }
    }

    @Deprecated
    public static class MakeupItemsByGuidsLegacyTask extends BaseCacheTask<List<MakeupItemMetadata>> {
        public final Collection<String> guids;
        public final boolean isForce;
        public final ChannelUnit.ChannelId channelId;

        public MakeupItemsByGuidsLegacyTask(@NonNull Collection<String> guids) {
            // Not forced, default channel.
            this(guids, false, false);
        }

        public MakeupItemsByGuidsLegacyTask(@NonNull Collection<String> guids, boolean isForce, boolean isContentSharing) {
            this.guids = validation.Preconditions2.checkNotNull(guids);
            this.isForce = isForce;
            this.channelId = isContentSharing ? ChannelUnit.getMakeupCollectionChannelId() : ChannelUnit.getDefaultChannelId();
        }

        @Override
        public io.reactivex.Single<List<MakeupItemMetadata>> build() {
            RequestTask.RequestTaskBuilder<app.network.response.MakeupItemsResponse> task = ApiRequests.makeupItemsByGuidsTask(
                    guids,
                    true,
                    GetMakeupItemByGuids.Relation.NONE,
                    isForce,
                    channelId
            );
            // Persistence goes through MakeupItemMetadataHandler2 with the guids and the channel,
            // not through the ETag path of MakeupItemsByGuidsTask.
            return cacheStrategy.request(new MakeupItemMetadataHandler2(guids, channelId), toSingle(task));
        }
    }

    public static class MakeupItemsByIdsTask extends BaseCacheTask<List<MakeupItemMetadata>> {
        public final List<MakeupItemTreeManager.ItemKey> itemNodes;

        public MakeupItemsByIdsTask(@NonNull List<MakeupItemTreeManager.ItemKey> rootNodes) {
            this.itemNodes = rootNodes;
        }

        public static Long getId(MakeupItemTreeManager.ItemKey node) {
            return node.id;
        }

        @Override
        public io.reactivex.Single<List<MakeupItemMetadata>> build() {
            // Collections2.transform returns a lazy view over itemNodes, so ids are read from the
            // nodes whenever the request iterates them; nothing is copied here.
            Collection guidSet = Collections2.transform(itemNodes, node -> getId(node));
            return cacheStrategy.request(new MakeupItemMetadataHandler(itemNodes), toSingle(ApiRequests.makeupItemsByIdsTask(guidSet)));
        }
    }

    public static class CategoriesTask extends BaseCacheTask<List<app.network.response.GetTreeResponse.MakeupCategory>> {
        public final List<MakeupItemTreeManager.CategoryInfo> categoryNodes;

        public CategoriesTask(List<MakeupItemTreeManager.CategoryInfo> nodes) {
            this.categoryNodes = nodes;
        }

        public static Long getId(MakeupItemTreeManager.CategoryInfo node) {
            return node.categoryId;
        }

        @Override
        public io.reactivex.Single<List<app.network.response.GetTreeResponse.MakeupCategory>> build() {
            // The same lazy view as in MakeupItemsByIdsTask. The node list is not copied, and
            // MakeupCategoryMetadataCache receives the nodes themselves.
            Collection cateIdSet = Collections2.transform(categoryNodes, node -> getId(node));
            return cacheStrategy.request(new MakeupCategoryMetadataCache(categoryNodes), toSingle(ApiRequests.categoriesTask(cateIdSet)));
        }
    }

    public static class NamesTask extends BaseRequestTask<app.network.response.ResourceListResponse> {
        public final List<String> ids;

        public NamesTask(@NonNull List<String> ids) {
            // Always the default channel; only the ids shape the request.
            super(ChannelUnit.getDefaultChannelId());
            this.ids = ids;
        }

        public static io.reactivex.functions.Function<HttpResponse<app.network.response.ResourceListResponse>, app.network.response.ResourceListResponse> bodyExtractor() {
            return HttpResponse::getBody;
        }

        @NonNull
        @Override
        public HandlerProvider buildRequest() {
            return NamesRequests.createTask(ids);
        }

        @NonNull
        @Override
        public ResponseConverter<app.network.response.ResourceListResponse> createResponseConverter() {
            return NamesRequests.responseParser();
        }
    }

    /**
     * The resource request by names under the name the model loaders use; fetch, execute and build
     * all send it, and responseMapper (also named toResponse, parseResponse) takes the body.
     */
    public static class ItemsTask extends NamesTask {
        public ItemsTask(@NonNull List<String> ids) {
            super(ids);
        }

        public final io.reactivex.Single<HttpResponse<app.network.response.ResourceListResponse>> fetch() {
            return buildSingle();
        }

        public final io.reactivex.Single<HttpResponse<app.network.response.ResourceListResponse>> execute() {
            return buildSingle();
        }

        public final io.reactivex.Single<HttpResponse<app.network.response.ResourceListResponse>> build() {
            return buildSingle();
        }

        public static io.reactivex.functions.Function<HttpResponse<app.network.response.ResourceListResponse>, app.network.response.ResourceListResponse> responseMapper() {
            return bodyExtractor();
        }

        public static io.reactivex.functions.Function<HttpResponse<app.network.response.ResourceListResponse>, app.network.response.ResourceListResponse> toResponse() {
            return bodyExtractor();
        }

        public static io.reactivex.functions.Function<HttpResponse<app.network.response.ResourceListResponse>, app.network.response.ResourceListResponse> parseResponse() {
            return bodyExtractor();
        }
    }

    public static class FeaturedTask extends BaseCacheTask<app.network.response.EffectTreeResponse> {

        @Override
        public io.reactivex.Single<app.network.response.EffectTreeResponse> build() {
            RequestTask.RequestTaskBuilder<app.network.response.EffectTreeResponse> task = ApiRequests.featuredTask();
            return cacheStrategy.request(new EffectTreeCache(), toSingle(task));
        }
    }

    public static class DisplayTypeTask extends BaseCacheTask<app.network.response.GetTreeResponse> {
        public final String locale;
        public final long extraId;
        public final MakeupItemTreeManager.DisplayMakeupType displayMakeupType;

        public DisplayTypeTask(@NonNull String locale, long extraId, @NonNull MakeupItemTreeManager.DisplayMakeupType displayMakeupType) {
            this.locale = locale;
            this.extraId = extraId;
            this.displayMakeupType = displayMakeupType;
        }

        @Override
        public io.reactivex.Single<app.network.response.GetTreeResponse> build() {
            RequestTask.RequestTaskBuilder<app.network.response.GetTreeResponse> task = ApiRequests.displayTypeTask(
                    locale,
                    extraId,
                    displayMakeupType
            );
            // The tree cache is chosen by display type alone; locale and extraId shape only the
            // request.
            return cacheStrategy.request(new DisplayTypeTreeCache(displayMakeupType), toSingle(task));
        }
    }

    public static class BannerTask extends BaseCacheTask<app.network.response.DbProvider> {
        @Override
        public io.reactivex.Single<app.network.response.DbProvider> build() {
            RequestTask.RequestTaskBuilder<app.network.response.DbProvider> task = ApiRequests.bannerTask();
            // No parameters; StatusDataHandler handles the result of ApiRequests.bannerTask.
            return cacheStrategy.request(new StatusDataHandler(), toSingle(task));
        }
    }

    /**
     * The shared request flow for the RequestResponseTask family. Subclasses supply buildRequest
     * and createResponseConverter. buildSingle builds the request once, enqueues it on
     * subscription with the current priority, method and optional activity, then runs
     * saveAndNotify before emitting the response. The request itself is fixed when buildSingle
     * runs, while the settings read inside the deferred step can still change until subscription.
     */
    public abstract static class BaseRequestTask<T> {
        // Sentinel result meaning the response produced no persistence work.
        public static final Runnable noOpRunnable = () -> noOp();

        public Activity activity;
        public NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.NORMAL;
        public RequestMethod method = RequestMethod.GET;
        /**
         * The default maps every response to noOpRunnable, so a task without withResultHandler
         * never persists and never stores an ETag.
         */
        public io.reactivex.SingleTransformer<HttpResponse<T>, Runnable> resultHandler = single -> toNoOpSingle(single);
        public final ChannelUnit.ChannelId channelId;

        public BaseRequestTask(@NonNull ChannelUnit.ChannelId channelId) {
            // channelId also picks the database for the transaction in storeEtagIfChanged.
            this.channelId = validation.Preconditions2.checkNotNull(channelId);
        }

        public static Runnable noOpFor(HttpResponse response) {
            return noOpRunnable;
        }

        public static io.reactivex.SingleSource toNoOpSingle(io.reactivex.Single single) {
            return single.map((io.reactivex.functions.Function<HttpResponse, Runnable>) response -> noOpFor(response));
        }

        public static void noOp() {
        }

        /**
         * buildRequest runs now, once. The enqueue is deferred, so each subscription sends the
         * request again through the same builder and re-applies listener, priority, activity and
         * method.
         */
        public final io.reactivex.Single<HttpResponse<T>> buildSingle() {
            HandlerProvider requestHandler = buildRequest();
            RequestResponseTask.Builder<T> requestBuilder = new RequestResponseTask.Builder<>(requestHandler, createResponseConverter());
            return io.reactivex.Single.defer(() -> executeBuilder(requestBuilder))
                    .flatMap(response -> processResponse(requestHandler, response));
        }

        public final io.reactivex.SingleSource<HttpResponse<T>> executeBuilder(RequestResponseTask.Builder<T> requestBuilder) {
            requestBuilder.withListener(getResponseListener());
            requestBuilder.withPriority(priority);
            if (activity != null) {
                requestBuilder.withLifecycleActivity(activity);
            }
            requestBuilder.withMethod(method);
            return requestBuilder.enqueue(NetworkTaskManagerProvider.getNetworkTaskManager(), getExecutorAdapter());
        }

        public final io.reactivex.SingleSource<HttpResponse<T>> processResponse(HandlerProvider requestHandler, HttpResponse<T> response) {
            // get() is called again to build the key, the full URL with its parameters. Example:
            // two MakeupItemsByGuidsTask calls with different guids give different URLs, and so
            // separate ETags.
            String etagKey = requestHandler.get().buildUrlWithParams();
            io.reactivex.Completable process = saveAndNotify(etagKey, response);
            // The response is emitted only after persistence completes. An error in the result
            // handler or in persistence fails the Single even though the network call succeeded.
            return process.andThen(io.reactivex.Single.just(response));
        }

        public final void storeEtagIfChanged(String etagKey, HttpResponse<T> httpResponse, Runnable persistencePerformed) {
            if (persistencePerformed != noOpRunnable) {
                String oldEtag = getETagPreferences().getString(etagKey, "");
                String newEtag = httpResponse.getEtag();
                // Example: with nothing stored the read gives "", and a response with ETag "abc"
                // differs, so the Runnable runs in a transaction on the channel's database and
                // "abc" is stored; a later "abc" response skips the Runnable. If the Runnable
                // throws, the next line is not reached and the ETag stays unchanged.
                if (!TextUtils.equals(oldEtag, newEtag)) {
                    app.launcher3.CursorUtils.runInTransaction(DatabaseHelper.getDatabase(channelId), persistencePerformed);
                    getETagPreferences().putStringIfChanged(etagKey, httpResponse.getEtag());
                }
            }
        }

        @NonNull
        public abstract HandlerProvider buildRequest();

        @NonNull
        public abstract ResponseConverter<T> createResponseConverter();

        /**
         * These setters return BaseRequestTask rather than the subclass, so a subclass setter such
         * as withForceRefresh must come earlier in a chain.
         */
        public final BaseRequestTask<T> withLifecycleActivity(@NonNull Activity activity) {
            this.activity = validation.Preconditions2.checkNotNull(activity);
            return this;
        }

        public final BaseRequestTask<T> withPriority(@NonNull NetworkTaskManager.TaskPriority priority) {
            this.priority = validation.Preconditions2.checkNotNull(priority);
            return this;
        }

        public final BaseRequestTask<T> withMethod(@NonNull RequestMethod requestMethod) {
            this.method = validation.Preconditions2.checkNotNull(requestMethod);
            return this;
        }

        /**
         * The transformer receives a Single of the one response and must emit a Runnable:
         * noOpRunnable for no work, anything else for work to run when the ETag changed.
         */
        public final BaseRequestTask<T> withResultHandler(@NonNull io.reactivex.SingleTransformer<HttpResponse<T>, Runnable> resultHandler) {
            validation.Preconditions2.checkNotNull(resultHandler);
            this.resultHandler = resultHandler;
            return this;
        }

        public final io.reactivex.Completable saveAndNotify(String etagKey, HttpResponse<T> httpResponse) {
            return io.reactivex.Single.just(httpResponse)
                    .compose(resultHandler)
                    .doOnSuccess(persistencePerformed -> storeEtagIfChanged(etagKey, httpResponse, persistencePerformed))
                    .ignoreElement();
        }
    }

    /**
     * Adds toSingle, which each cache-task subclass uses to turn its RequestTaskBuilder into a
     * Single. cacheStrategy, priority and lifecycleActivity come from BaseTaskBuilder.
     */
    @Deprecated
    public abstract static class BaseCacheTask<T> extends BaseTaskBuilder<T> {
        @Deprecated
        public final <NetworkResponse> io.reactivex.Single<NetworkResponse> toSingle(final RequestTask.RequestTaskBuilder<NetworkResponse> requestTaskBuilder) {
            // Deferred so that priority and lifecycleActivity are read at subscription, after any
            // chained setters; each subscription submits the builder again.
            return io.reactivex.Single.defer(new Callable<io.reactivex.SingleSource<? extends NetworkResponse>>() {
                @Override
                public io.reactivex.SingleSource<? extends NetworkResponse> call() {
                    requestTaskBuilder.setPriority(priority);
                    if (lifecycleActivity != null) {
                        requestTaskBuilder.setLifecycleActivity(lifecycleActivity);
                    }
                    return requestTaskBuilder.submit(NetworkTaskManagerProvider.getNetworkTaskManager(), getExecutorAdapter());
                }
            });
        }
    }

    /**
     * Stand-in for the SKU-set upload (the camera hair panel's custom set, as JSON, for the named
     * server environment): the upload server's address is unset, so execute()
     * answers an error and nothing is sent.
     */
    public static final class UploadSkuSetRequest {
        private final String json;
        private final String environment;

        public UploadSkuSetRequest(@NonNull String json, @NonNull String environment) {
            this.json = json;
            this.environment = environment;
        }

        public io.reactivex.Single<network.UploadResult> execute() {
            return io.reactivex.Single.error(new IllegalStateException("No SKU-set upload server address is given"));
        }
    }
}
