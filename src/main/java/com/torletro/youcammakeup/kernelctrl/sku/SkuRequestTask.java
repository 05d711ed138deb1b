/*
 * Loads SKU metadata for one request described by an immutable RequestConfig, either through
 * SkuStatusLoader when useCache is set or through a network cache factory task, and turns the
 * outcome into a TaskResult tagged with the config's cache key. requestSkus drives the chain: the
 * source Single runs on the caller's scheduler and is resubscribed on failure. handleResponse then
 * applies any full refresh and deletions the selection carries, and filterSkus sorts the metadata
 * by status code. Errors along the way, including those filterSkus throws, end as an error
 * TaskResult rather than a failed Single. SkuManager's singleton state is read and changed at
 * several of these steps.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.sku.GetSkusResponse;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.utility.LocaleUtils;
import com.torletro.youcammakeup.utility.networkcache.Factory;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.pf.common.network.HttpResponse;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.network.NetworkTaskManager.TaskPriority;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;

import app.network.response.DbProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import io.reactivex.functions.Function;

import validation.Preconditions2;

/**
 * Pairs a frozen RequestConfig with a volatile forced flag, which markForced can set from another
 * thread to make isAvailable true.
 */
public final class SkuRequestTask implements SkuCondition {
    public final RequestConfig config;
    public volatile boolean forced;

    public SkuRequestTask(@NonNull RequestConfig config) {
        this.config = config;
    }

    /**
     * Each builder flag lands in a differently named config field, so forceReload true becomes
     * config.useCache and allowNetwork false becomes allowCache. The builder's default useCache of
     * true becomes strictMode. A task from here therefore takes the SkuStatusLoader path and
     * treats any NOT_FOUND SKU as an error. It asks for SkuManager's pendingSkuIds collection
     * itself, and isUpdatePeriod only switches logging.
     */
    @NonNull
    public static SkuRequestTask create(@NonNull DbProvider provider, @NonNull String key, boolean isUpdatePeriod, @NonNull String baseUrl) {
        RequestConfig config = new RequestConfig.Builder()
                .setHost(provider)
                .setPriority(NetworkTaskManager.TaskPriority.NORMAL)
                .setForceReload(true)
                .setRetry(false)
                .setAllowNetwork(false)
                .setPath("")
                .setSkus(SkuManager.getInstance().pendingSkuIds)
                .setCacheKey(key)
                .setUseCache(true)
                .setLogEnabled(isUpdatePeriod)
                .setBaseUrl(baseUrl)
                .build();
        return new SkuRequestTask(config);
    }

    /**
     * The sync with requiredSkus runs only when SkuManager.isNotCurrentLanguage is false for
     * config.baseUrl; otherwise the parsed response is dropped here.
     */
    public static void applyResult(HttpResponse response, RequestConfig config) {
        GetSkusResponse result = (GetSkusResponse) response.getBody();

        if (!SkuManager.isNotCurrentLanguage(config.baseUrl)) {
            SkuUtils2.syncSkus(result.getSkus(), config.requiredSkus, config);
        }

    }

    /**
     * Wrapping applyResult in a Runnable means building it syncs nothing; the sync happens only
     * when something runs the Runnable.
     */
    public static Runnable makeApplyTask(RequestConfig conf, HttpResponse response) {
        return () -> applyResult(response, conf);
    }

    /**
     * Maps each response the source emits to its apply Runnable; the raw types mean a source
     * emitting anything but HttpResponse fails at the cast inside the lambda.
     */
    public static SingleSource scheduleApply(RequestConfig config, Single single) {
        return single.map((Function<HttpResponse, Runnable>) resp -> makeApplyTask(config, resp));
    }

    /**
     * A body of any type other than GetSkusResponse throws ClassCastException here.
     */
    public static Collection extractSkus(HttpResponse response) {
        return ((GetSkusResponse) response.getBody()).getMetadataList();
    }

    /**
     * Both request paths meet as a SkuSelection before wrapRequest handles them.
     */
    public static SkuSelection buildResult(Collection result) {
        return new SkuSelection.SkuSelectionBuilder(result).build();
    }

    /**
     * requireAll picks the generic SKU request, otherwise the request for the GUIDs the config
     * names. Both attach the same apply step and priority, and the result is reduced to the
     * response's metadata list.
     */
    public static Single<Collection<SkuMetadata>> fetchSkuMetadata(RequestConfig config) {
        return (config.requireAll
                ? new Factory.SkuRequestConfigTask(config)
                : new Factory.SkusByGuidsTask(config))
                .withResultHandler(source -> scheduleApply(config, source))
                .withPriority(config.priority)
                .buildSingle()
                .map(response -> extractSkus((HttpResponse) response));
    }

    /**
     * True once markForced has run. Otherwise it is true only for cache-using configs while
     * SkuManager's genericDownloadInProgress flag is set, read fresh on each call. With useCache
     * false and no markForced call it is always false.
     */
    @Override
    public boolean isAvailable() {
        return forced || (config.useCache && SkuManager.getInstance().genericDownloadInProgress.get());
    }

    public void markForced() {
        this.forced = true;
    }

    /**
     * An error passes through unchanged, while a value is paired with this config's cacheKey in a
     * SkuListResult.
     */
    public final TaskResult wrapClientResult(TaskResult r) {
        return !r.hasValue()
                ? new TaskResult<>(r.getError())
                : new TaskResult<>(new SkuListResult(this.config.cacheKey, (Collection<SkuMetadata>) r.getValue()));
    }

    /**
     * The memory cache is reset first when the selection asks for a full refresh. Then the
     * selection's guids are passed to markSkusDeletedAndRefresh under this config's cache key and
     * load strategy, and the skus go on to filterSkus.
     */
    public final Collection handleResponse(SkuSelection result) {
        if (result.fullRefresh) {
            SkuManager.getInstance().resetMemoryCache();
        }

        if (!CollectionUtils.isCollectionEmpty(result.guids)) {
            // ImmutableList.copyOf throws NullPointerException on a null guid, which wrapRequest
            // turns into an error result.
            ImmutableList skuIds = ImmutableList.copyOf(result.guids);
            SkuManager.markSkusDeletedAndRefresh(skuIds, this.config.cacheKey, this.config.loadStrategy);
        }

        return result.skus;
    }

    /**
     * Only entries with status OK that are not out of date reach the result. Null or empty input
     * throws, and wrapRequest's onErrorReturn turns every throw here into an error TaskResult.
     */
    public final TaskResult filterSkus(Collection result) {
        if (CollectionUtils.isCollectionEmpty(result)) {
            throw new YMKNetworkAPI.TemplateNotFoundException("GetSkusResponse is null");
        }

        Collection<String> notFoundSkus = new LinkedList();
        Collection<SkuMetadata> outdatedSkus = new ArrayList();
        Collection<SkuMetadata> availableSkus = new ArrayList();

        // A NOT_SUPPORT entry throws at once, so later entries are never examined and outdated
        // entries already collected are never marked for refresh.
        for (Object metadata : result) {
            switch (((SkuMetadata) metadata).getStatusCode()) {

                case OK:
                    // The outdated flag is set on the metadata object itself, so the caller's
                    // instance changes as well as the refresh list.
                    if (SkuManager.isSkuOutOfDate((SkuMetadata) metadata, this.config.allowCache)) {
                        ((SkuMetadata) metadata).setOutdated(true);
                        outdatedSkus.add((SkuMetadata) metadata);
                    } else {
                        availableSkus.add((SkuMetadata) metadata);
                    }
                    break;

                case NOT_SUPPORT:
                    throw new YMKNetworkAPI.TemplateNotSupportException(metadata.toString());

                // Any other status code falls out of the switch and adds nothing.
                case NOT_FOUND:
                    notFoundSkus.add(((SkuMetadata) metadata).getGuid());
            }
        }

        // Take [OK fresh "a", NOT_FOUND "b", OK outdated "c"]: this logs [b]. With strictMode it
        // throws before "c" is marked; otherwise "c" is marked for refresh and the result holds
        // only "a".
        if (!notFoundSkus.isEmpty()) {
            Log.error("SkuManager.RequestSkuTask", "sku not found: " + notFoundSkus);
            if (this.config.strictMode) {
                throw new YMKNetworkAPI.TemplateNotFoundException(notFoundSkus.toString());
            }
        }

        if (!CollectionUtils.isCollectionEmpty(outdatedSkus)) {
            ImmutableList<String> guids = ImmutableList.copyOf(Collections2.transform(outdatedSkus, SkuMetadata::getGuid));
            SkuManager.markSkusDeletedAndRefresh(guids, this.config.cacheKey, this.config.loadStrategy);
        }

        return new TaskResult(availableSkus);
    }

    /**
     * Pairs the filtered list with the config's cache key, unless the source fails or a step
     * throws.
     */
    public Single<TaskResult<SkuListResult>> requestSkus(@NonNull Scheduler executor) {
        // With useCache set and no host, a logged NullPointerException result comes back at once
        // and no source is subscribed.
        if (this.config.useCache && this.config.host == null) {
            NullPointerException error = new NullPointerException();
            Log.wtfWithThrowable("SkuManager.RequestSkuTask", "requestSkuMetadataByStatus error", error);
            return Single.just(new TaskResult(error));
        } else {
            // SkuStatusLoader is also handed this task; the fetch path converts its metadata into
            // a SkuSelection so both sources share one type.
            Single request = this.config.useCache
                    ? SkuStatusLoader.loadSkuPanel(this.config, this)
                    : fetchSkuMetadata(this.config).map(data -> buildResult(data));
            return this.wrapRequest((Single<SkuSelection>) request, executor).map(this::wrapClientResult);
        }
    }

    /**
     * retry(2) sits before the maps, so only source failures are resubscribed, for at most three
     * attempts, each run again on the executor. Exceptions from handleResponse or filterSkus are
     * not retried and go straight to onErrorReturn.
     */
    public final Single<TaskResult<Collection<SkuMetadata>>> wrapRequest(Single<SkuSelection> request, @NonNull Scheduler executor) {
        return request
                .subscribeOn(executor)
                .retry(2L)
                .map(this::handleResponse)
                .map(result -> (TaskResult<Collection<SkuMetadata>>) filterSkus(result))
                .onErrorReturn(TaskResult::new);
    }

    /**
     * Lets a consumer tell which request's cache key a filtered SKU list belongs to.
     */
    public static final class SkuListResult {
        public final String cacheKey;

        public final Collection<SkuMetadata> skus;

        public SkuListResult(String cacheKey, Collection<SkuMetadata> skus) {
            this.cacheKey = cacheKey;
            this.skus = skus;
        }
    }

    /**
     * Snapshot of a Builder's state when build is called; scalar fields are final, while
     * collections are held by the same reference passed to the builder.
     */
    public static final class RequestConfig {
        public final DbProvider host;
        public final boolean useCache;
        public final boolean allowCache;
        public final boolean strictMode;
        public final boolean skipVerify;
        public final boolean loadPriority;
        public final TaskPriority priority;
        public final String path;
        public final String cacheKey;
        public final Collection<String> skus;
        public final Collection<String> excludedSkus;
        public final Collection<String> requiredSkus;
        public final boolean logEnabled;
        public final boolean requireAll;
        public final boolean retry;
        public final String baseUrl;
        @SkuMetadata.SOURCE_TYPE
        public final String sourceType;
        public final ChannelUnit.ChannelId loadStrategy;
        public final float scale;

        /**
         * Builder forceReload goes to useCache, allowNetwork to allowCache, useCache to
         * strictMode, offlineOnly to skipVerify and skipVerify to loadPriority; the other fields
         * keep their names.
         */
        public RequestConfig(Builder builder) {
            this.host = Builder.getHost(builder);
            this.path = Builder.getPath(builder);
            this.skus = Builder.getSkus(builder);
            this.excludedSkus = Builder.getExcludedSkus(builder);
            this.requiredSkus = Builder.getRequiredSkus(builder);
            this.useCache = Builder.getForceReload(builder);
            this.allowCache = Builder.getAllowNetwork(builder);
            this.strictMode = Builder.getUseCache(builder);
            this.skipVerify = Builder.getOfflineOnly(builder);
            this.loadPriority = Builder.getSkipVerify(builder);
            this.priority = Builder.getPriority(builder);
            this.cacheKey = Builder.getCacheKey(builder);
            this.logEnabled = Builder.getLogEnabled(builder);
            this.requireAll = Builder.getRequireAll(builder);
            this.retry = Builder.getRetry(builder);
            this.baseUrl = Builder.getBaseUrl(builder);
            this.sourceType = Builder.getSourceType(builder);
            this.loadStrategy = Builder.getLoadStrategy(builder);
            this.scale = Builder.getScale(builder);
        }

        /**
         * Fields are public, so setting them directly skips setLoadStrategy's null check and
         * setOfflineOnly's strategy update.
         */
        public static final class Builder {

            public DbProvider host;
            public boolean forceReload;
            public boolean allowNetwork;
            public boolean useCache;
            public boolean offlineOnly;
            public boolean skipVerify;
            public TaskPriority priority;
            public String path;
            public String cacheKey;
            public Collection<String> skus;
            public Collection<String> excludedSkus;
            public Collection<String> requiredSkus;
            public boolean logEnabled;
            public boolean requireAll;
            public boolean retry;
            public String baseUrl;
            @SkuMetadata.SOURCE_TYPE public String sourceType;
            public ChannelUnit.ChannelId loadStrategy;
            public float scale;

            /**
             * Flags not set here start false, so a default config has useCache false, which
             * selects the network fetch path, and strictMode true, which comes from this useCache
             * default.
             */
            public Builder() {
                this.path = "";
                this.skus = Collections.emptySet();
                this.excludedSkus = Collections.emptySet();
                this.requiredSkus = Collections.emptySet();
                this.useCache = true;
                this.priority = TaskPriority.NORMAL;
                this.baseUrl = LocaleUtils.getLocaleCode();
                this.sourceType = "DOWNLOAD";
                this.loadStrategy = ChannelUnit.getDefaultChannelId();
                this.scale = TemplateUtils.DEFAULT_SCALE;
            }

            /**
             * Reverses the RequestConfig constructor's mapping, so building from this builder
             * reproduces every field of the source config; changing one mapping without the other
             * breaks that round trip.
             */
            public Builder(RequestConfig config) {
                this.host = config.host;
                this.path = config.path;
                this.skus = config.skus;
                this.excludedSkus = config.excludedSkus;
                this.requiredSkus = config.requiredSkus;
                this.forceReload = config.useCache;
                this.allowNetwork = config.allowCache;
                this.useCache = config.strictMode;
                this.offlineOnly = config.skipVerify;
                this.skipVerify = config.loadPriority;
                this.priority = config.priority;
                this.cacheKey = config.cacheKey;
                this.logEnabled = config.logEnabled;
                this.requireAll = config.requireAll;
                this.retry = config.retry;
                this.baseUrl = config.baseUrl;
                this.sourceType = config.sourceType;
                this.loadStrategy = config.loadStrategy;
                this.scale = config.scale;
            }

            public static DbProvider getHost(Builder x) {
                return x.host;
            }

            public Builder setHost(DbProvider host) {
                this.host = host;
                return this;
            }

            public static String getPath(Builder x) {
                return x.path;
            }

            public Builder setPath(@NonNull String path) {
                this.path = path;
                return this;
            }

            public static TaskPriority getPriority(Builder x) {
                return x.priority;
            }

            public Builder setPriority(TaskPriority priority) {
                this.priority = priority;
                return this;
            }

            public static String getCacheKey(Builder x) {
                return x.cacheKey;
            }

            public Builder setCacheKey(@NonNull String cacheKey) {
                this.cacheKey = cacheKey;
                return this;
            }

            public static boolean getLogEnabled(Builder x) {
                return x.logEnabled;
            }

            public Builder setLogEnabled(boolean logEnabled) {
                this.logEnabled = logEnabled;
                return this;
            }

            public static boolean getRequireAll(Builder x) {
                return x.requireAll;
            }

            public Builder setRequireAll(boolean requireAll) {
                this.requireAll = requireAll;
                return this;
            }

            public static boolean getRetry(Builder x) {
                return x.retry;
            }

            public Builder setRetry(boolean retry) {
                this.retry = retry;
                return this;
            }

            public static String getBaseUrl(Builder x) {
                return x.baseUrl;
            }

            public Builder setBaseUrl(String baseUrl) {
                this.baseUrl = baseUrl;
                return this;
            }

            public static @SkuMetadata.SOURCE_TYPE String getSourceType(Builder x) {
                return x.sourceType;
            }

            public Builder setSourceType(@SkuMetadata.SOURCE_TYPE String sourceType) {
                this.sourceType = sourceType;
                return this;
            }

            public static ChannelUnit.ChannelId getLoadStrategy(Builder x) {
                return x.loadStrategy;
            }

            public static float getScale(Builder x) {
                return x.scale;
            }

            public Builder setScale(float scale) {
                this.scale = scale;
                return this;
            }

            public static Collection getSkus(com.torletro.youcammakeup.kernelctrl.sku.SkuRequestTask.RequestConfig.Builder x) {
                return x.skus;
            }

            public Builder setSkus(@NonNull Collection<String> skus) {
                this.skus = skus;
                return this;
            }

            public static Collection getExcludedSkus(com.torletro.youcammakeup.kernelctrl.sku.SkuRequestTask.RequestConfig.Builder x) {
                return x.excludedSkus;
            }

            public Builder setExcludedSkus(@NonNull Collection<String> excludedSkus) {
                this.excludedSkus = excludedSkus;
                return this;
            }

            public static Collection getRequiredSkus(Builder x) {
                return x.requiredSkus;
            }

            public Builder setRequiredSkus(@NonNull Collection<String> requiredSkus) {
                this.requiredSkus = requiredSkus;
                return this;
            }

            public static boolean getForceReload(Builder x) {
                return x.forceReload;
            }

            public Builder setForceReload(boolean forceReload) {
                this.forceReload = forceReload;
                return this;
            }

            public static boolean getAllowNetwork(Builder x) {
                return x.allowNetwork;
            }

            public Builder setAllowNetwork(boolean allowNetwork) {
                this.allowNetwork = allowNetwork;
                return this;
            }

            public static boolean getUseCache(Builder x) {
                return x.useCache;
            }

            public Builder setUseCache(boolean useCache) {
                this.useCache = useCache;
                return this;
            }

            public static boolean getOfflineOnly(Builder x) {
                return x.offlineOnly;
            }

            /**
             * Also overwrites loadStrategy, so a strategy chosen with setLoadStrategy must be set
             * after this call to survive.
             */
            public Builder setOfflineOnly(boolean offlineOnly) {
                this.offlineOnly = offlineOnly;
                this.loadStrategy = offlineOnly ? ChannelUnit.getMakeupCollectionChannelId() : ChannelUnit.getDefaultChannelId();
                return this;
            }

            public static boolean getSkipVerify(Builder x) {
                return x.skipVerify;
            }

            public Builder setSkipVerify(boolean skipVerify) {
                this.skipVerify = skipVerify;
                return this;
            }

            /**
             * A null strategy is rejected here instead of reaching the config.
             */
            public Builder setLoadStrategy(@NonNull ChannelUnit.ChannelId strategy) {
                this.loadStrategy = Preconditions2.checkNotNull(strategy);
                return this;
            }

            /**
             * Each call makes a new config from the builder's current state, so later setter calls
             * leave configs already built unchanged.
             */
            public RequestConfig build() {
                return new RequestConfig(this);
            }
        }
    }
}
