/*
 * Coordinates SKUs for the whole process through one shared instance: it requests SKU metadata by
 * GUID, downloads and parses their resources into the database, and removes them with their
 * templates and files. Metadata requests go out in batches of 30 GUIDs. The results feed
 * downloadSkuByMetadataList, which checks dates and, for each SKU, picks one of four chains in
 * saveSkuInfoAfterDownload. Each chain is cached per GUID inside a per-language group of
 * downloaderCache, so concurrent callers share it. Parsing and database writes run one at a time
 * on the unzip executor, whose priority queue prioritizeQueuedSku and pendingPrioritySkuIds
 * reorder. startGenericSkuDownload, downloadSkuByGuidsWithConfig and downloadSkuByMetadataList
 * return a CancellationException result when the request's language is not the current locale or
 * downloads are blocked.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import pattern.palette.db.PeltaRelCatalog;
import validation.Preconditions2;
import com.torletro.youcammakeup.database.ymk.sku.SkuDao;
import com.torletro.youcammakeup.database.ymk.sku.SkuItemDao;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadataDao;
import com.torletro.youcammakeup.database.ymk.sku.SkuUpdateDao;
import com.torletro.youcammakeup.debug.Tracer;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetReplacedECLinkResponse;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.template.SkuTemplateUtils;
import com.torletro.youcammakeup.template.TemplateUtils;
import app.preferences.AppSettings;
import com.torletro.youcammakeup.utility.LocaleUtils;
import com.torletro.youcammakeup.utility.networkcache.CacheProviders;
import com.torletro.youcammakeup.utility.networkcache.Factory;
import com.google.common.base.Joiner;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.pf.common.android.PackageUtils;
import com.pf.common.debug.NotAnError;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.FileUtils;
import com.pf.common.utility.IdProvider;
import com.pf.common.utility.Log;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.SkuBeautyMode;

import app.multilayer.DatabaseHelper;
import app.launcher3.CursorUtils;

import io.reactivex.functions.Function;

import io.reactivex.subjects.AsyncSubject;
import io.reactivex.subjects.CompletableSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.network.response.DbProvider;
import app.network.response.StoreSettingResponse;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import io.reactivex.schedulers.Schedulers;

import threading.ThreadChecks;
import threading.ThreadFactoryBuilder;
import threading.ThreadPool;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.kernelctrl.sku.SkuDownloader;

/**
 * Queries, downloads, processes and removes SKUs (metadata and their downloaded resources).
 */
public final class SkuManager {
    private static final String TAG = "SkuManager";

    /**
     * Sentinel for "no SKU"; isNoSkuMetadata compares by identity, so another SkuMetadata built
     * with the same id does not match it, while isNoSkuId compares the id string.
     */
    public static final SkuMetadata noSkuMetadata = new SkuMetadata("NO_SKU_ID");
    /**
     * Sentinel for the "Perfect" entry; like noSkuMetadata it is matched by identity in
     * isPerfectSku and by string in isPerfectSkuId.
     */
    public static final SkuMetadata perfectSkuMetadata = new SkuMetadata("Perfect");
    /** The empty-SKU sentinel under the name EditViewActivity reads it by. */
    public static final SkuMetadata EMPTY_SKU_METADATA = noSkuMetadata;
    /**
     * SkuInfo forms of the two sentinels, with empty config, empty banner and an empty last
     * argument.
     */
    public static final SkuInfo noSkuInfo = new SkuInfo(noSkuMetadata, SkuInfo.SkuConfig.EMPTY, SkuInfo.SkuBanner.EMPTY, "");
    public static final SkuInfo perfectSkuInfo = new SkuInfo(perfectSkuMetadata, SkuInfo.SkuConfig.EMPTY, SkuInfo.SkuBanner.EMPTY, "");
    /**
     * One worker thread, so the work scheduled here runs one item at a time in submission order;
     * it is the default scheduler for requestSkuMetadataByGuids and downloadSkuMetadataList, and
     * downloadSkuAfterGeneric observes downloads on it.
     */
    public static final Scheduler skuScheduler = Schedulers.from(ThreadPool.newSingleThreadExecutor(new ThreadFactoryBuilder()
            .setName("SkuManagerThread")
            .setPriority(10)
            .build())
    );

    /**
     * Passed as the SKU list of the first, status-side request in requestSkuMetadataBatch when
     * options.allowResume is set.
     */
    public final List<String> pendingSkuIds = new ArrayList<>();
    /**
     * Guards language; both ensureLanguageSet and isDefaultLanguageSet set it lazily under this
     * lock.
     */
    public final Object languageLock = new Object();
    public SkuIdList language;
    /**
     * Makes the look-up-or-create of a GUID's downloader and chain in saveSkuInfoAfterDownload one
     * step, so two callers asking for the same GUID at once get the same cached chain instead of
     * two downloads.
     */
    public final Object downloadLock = new Object();
    /**
     * GUIDs asked for with high priority before their unzip task was queued; loadSkuInBackground
     * removes a GUID when it queues that task at HIGH, and cancelQueuedTasks removes it on
     * cancellation. The set form drops duplicate requests.
     */
    public final Collection<String> pendingPrioritySkuIds = new CopyOnWriteArraySet<>();
    /**
     * The running generic downloader, or null when none runs; startGenericSkuDownload claims it by
     * compare-and-set and completeGenericDownload clears it. Paths with skipVerify set also read
     * it to give up once that downloader is cancelled.
     */
    public final AtomicReference<com.torletro.youcammakeup.kernelctrl.sku.SkuDownloader> genericDownloadRef = new AtomicReference<>();
    /**
     * The listener shared by overlapping downloadSkuByMetadataList calls; notifySkuReady reports
     * each finished GUID to it, and finishSkuDownload clears it once activeDeeplinkDownloads
     * reaches zero.
     */
    public final AtomicReference<SkuDownloadListener> deeplinkDownloadRef = new AtomicReference<>();
    /** Subscribed metadata downloads sharing deeplinkDownloadRef; guarded by deeplinkDownloadRef. */
    private int activeDeeplinkDownloads;
    /**
     * Read by containsLinkItem; being public and non-final, it can be replaced from outside, and
     * the check then sees the new hidden-SKU list.
     */
    public StoreSettingResponse linkConfig = new StoreSettingResponse();

    /**
     * GUID to deeplink URI; accessed through the synchronized setGuidUri and getDeeplinkUri, so
     * the instance monitor guards it.
     */
    public final Map<String, URI> guidUris = new HashMap<>();
    /**
     * Link group id, then SKU id, then the replacement items in arrival order; rebuilt whole by
     * updateReplacedEcLinks and read by getReplacedLink.
     */
    public final Map<String, Map<String, List<GetReplacedECLinkResponse.ECLinkItem>>> replacedLinks = new HashMap<>();
    /**
     * Looked up by getSkuVersion; a present entry is one of the three conditions of
     * isSkuLinkedOnlyById.
     */
    public final Map<String, Long> skuTimestamps = new HashMap<>();
    /**
     * While true, startGenericSkuDownload returns a cancellation result without starting anything.
     */
    public AtomicBoolean genericDownloadInProgress = new AtomicBoolean(false);
    /**
     * Set and cleared by blockDownloadSku and allowDownloadSku; the download entry points check it
     * once, when they are called.
     */
    public final AtomicBoolean downloadBlocked = new AtomicBoolean(false);
    /**
     * The CompletableSubject of the current generic run, completed in completeGenericDownload;
     * getSkuCompletable merges it so its callers wait for that run to end.
     */
    public final AtomicReference<Completable> completionSubject = new AtomicReference<>();

    /**
     * Downloaders and download chains, grouped by language.
     */
    public final SkuDownloadManager downloaderCache = new SkuDownloadManager();

    /**
     * Chooses which group of replacedLinks getReplacedLink reads; while null, no link is replaced.
     */
    @Nullable public String currentLinkGroup;

    /**
     * Public, so other instances can be built, but getInstance always returns the holder's single
     * instance.
     */
    public SkuManager() {
    }

    /**
     * Holder idiom: the JVM creates the instance when SkuManagerHolder is first initialized, which
     * happens once even under concurrent first calls.
     */
    public static SkuManager getInstance() {
        return SkuManagerHolder.getInstance();
    }

    public static class SkuManagerHolder {
        public static final SkuManager instance = new SkuManager();

        public static SkuManager getInstance() {
            return instance;
        }
    }

    /**
     * An empty id is ignored and an empty url removes the mapping. A url that URI.create rejects
     * is logged, and any earlier mapping for that id stays.
     */
    public synchronized void setGuidUri(String id, String url) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            guidUris.remove(id);
        } else {
            try {
                guidUris.put(id, URI.create(url));
            } catch (Exception ex) {
                Log.e(TAG, "", ex);
            }
        }
    }

    public synchronized void setCurrentLinkGroup(String linkGroup) {
        this.currentLinkGroup = linkGroup;
    }

    /**
     * Returns the first usable item's link for id in the current group. Example: group "g" maps id
     * "A" to [item with itemGuid "x", item with empty itemGuid]; guid "y" skips the first and
     * returns the second's link, while a null guid returns the first's.
     */
    @Nullable
    public synchronized Uri getReplacedLink(String id, String guid) {
        String linkGroup = this.currentLinkGroup;
        if (linkGroup == null) {
            return null;
        }
        Map<String, List<GetReplacedECLinkResponse.ECLinkItem>> group = replacedLinks.get(linkGroup);
        if (group == null) {
            return null;
        }

        List<GetReplacedECLinkResponse.ECLinkItem> result = group.get(id);
        if (result == null) {
            return null;
        }
        for (GetReplacedECLinkResponse.ECLinkItem replacedLink : result) {
            if (replacedLink == null) {
                continue;
            }
            // An item with a null or empty itemGuid matches any guid, and a null guid matches any
            // item; only two non-empty, differing GUIDs cause a skip.
            if (guid != null && replacedLink.itemGuid != null && !replacedLink.itemGuid.isEmpty() && !replacedLink.itemGuid.equals(guid)) {
                continue;
            }
            return replacedLink.link;
        }
        return null;
    }

    /**
     * Clears and rebuilds the map on every call, so a null list leaves no replacements. Items are
     * keyed by item.guid inside a group keyed by link.id. Repeated ids and guids merge, with later
     * items appended after earlier ones, and getReplacedLink returns the earliest match.
     */
    public synchronized void updateReplacedEcLinks(List<GetReplacedECLinkResponse.ECLink> linkItems) {
        // Also locks the map itself, on top of the instance monitor this synchronized method
        // already holds.
        synchronized (replacedLinks) {
            replacedLinks.clear();
            if (linkItems == null) {
                return;
            }

            for (GetReplacedECLinkResponse.ECLink link : linkItems) {
                Map<String, List<GetReplacedECLinkResponse.ECLinkItem>> group;
                if (!replacedLinks.containsKey(link.id)) {
                    group = new HashMap<>();
                    replacedLinks.put(link.id, group);
                } else {
                    group = replacedLinks.get(link.id);
                }

                if (group != null) {
                    for (GetReplacedECLinkResponse.ECLinkItem item : link.items) {
                        List<GetReplacedECLinkResponse.ECLinkItem> replaceItems;
                        if (!group.containsKey(item.guid)) {
                            replaceItems = new ArrayList<>();
                            group.put(item.guid, replaceItems);
                        } else {
                            replaceItems = group.get(item.guid);
                        }
                        if (replaceItems != null) {
                            replaceItems.add(item);
                        }
                    }
                }
            }
        }
    }

    /**
     * Null for an empty id and for an id with no recorded timestamp.
     */
    public synchronized Long getSkuVersion(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        return skuTimestamps.get(id);
    }


    /**
     * True only when there is no replaced link, no deeplink URI, and a recorded version. The
     * nested calls take the same monitor again, which Java allows because the lock is reentrant.
     */
    public synchronized boolean isSkuLinkedOnlyById(String id, String guid) {
        return getReplacedLink(id, guid) == null && getDeeplinkUri(id) == null && getSkuVersion(id) != null;
    }

    @Nullable
    public synchronized URI getDeeplinkUri(String id) {
        return guidUris.get(id);
    }

    /**
     * Both flags must hold; isSkuOutOfDate then skips its date window check.
     */
    public static boolean shouldUseTestConfig() {
        return TestConfigHelper.getInstance().isBetaBuild() && TestConfigHelper.getInstance().isSkuBypassDateCheck();
    }

    public static boolean isNoSkuMetadata(SkuMetadata metadata) {
        return noSkuMetadata == metadata;
    }

    public static boolean isNoSkuId(String skuId) {
        return "NO_SKU_ID".equals(skuId);
    }

    public static boolean isPerfectSku(SkuMetadata skuMetadata) {
        return perfectSkuMetadata == skuMetadata;
    }

    public static boolean isPerfectSkuId(String skuId) {
        return "Perfect".equals(skuId);
    }

    /**
     * Compares the metadata id string, so any SkuInfo whose metadata id is "Perfect" matches, not
     * just perfectSkuInfo.
     */
    public static boolean isPerfectSkuInfo(SkuInfo skuInfo) {
        return isPerfectSkuId(skuInfo.getMetadataId());
    }

    /** The hair panel's SKU-set entry: the SKU that stands for a set of SKUs. */
    public static boolean isSkuSet(@Nullable SkuMetadata metadata) {
        // Matches on the GUID string, not identity; a null metadata is never a set.
        return metadata != null && "SKU_SET_SKU_ID".equals(metadata.getSkuGuid());
    }

    public static boolean isOmbrePeltaRelMetadata(SkuMetadata metadata) {
        // A null metadata returns false; otherwise the GUID string decides.
        return metadata != null && "OMBRE_HAIR_DYE_SKU_ID".equals(metadata.getSkuGuid());
    }

    public static boolean isOmbrePeltaRelInfo(SkuInfo skuInfo) {
        // Null-safe at both levels: a null SkuInfo returns false before its metadata is read.
        return skuInfo != null && isOmbrePeltaRelMetadata(skuInfo.getMetadata());
    }

    /**
     * An empty subType collection means no filter and returns true. Otherwise the SKU matches if
     * it is in any one subtype; for example, with [LIPSTICK, BLUSH], a SKU in BLUSH only returns
     * true.
     */
    public static boolean matchesSubTypes(SkuMetadata metadata, Collection<ItemSubType> subTypes) {
        if (subTypes.isEmpty()) {
            return true;
        }
        for (ItemSubType subType : subTypes) {
            if (SkuTemplateUtils.isSkuInSubType(metadata, subType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the varargs into a list and uses the given options, unlike downloadSkuByIds, which
     * builds HIGH-priority defaults.
     */
    public Observable<TaskResult<SkuMetadata>> downloadSkuByGuidArray(SkuDownloadOptions options, @NonNull String... guids) {
        return downloadSkuByGuidsWithConfig(Lists.newArrayList(guids), options);
    }

    /**
     * Runs the batch requests on skuScheduler.
     */
    public Single<TaskResult<Collection<SkuMetadata>>> requestSkuMetadataByGuids(Collection<String> guids, SkuDownloadOptions options) {
        return requestSkuMetadataInBatches(guids, options, skuScheduler);
    }

    /**
     * Uses skuScheduler for the download pipeline.
     */
    public Observable<TaskResult<SkuMetadata>> downloadSkuMetadataList(@NonNull Collection<SkuMetadata> skuList, @NonNull SkuDownloadOptions options, boolean skipVerify) {
        return downloadSkuByMetadataList(skuList, options, skipVerify, skuScheduler);
    }

    // Requests the metadata in chunks of 30 GUIDs and merges the results.
    public final Single<TaskResult<Collection<SkuMetadata>>> requestSkuMetadataInBatches(
            Collection<String> guids,
            SkuDownloadOptions options,
            Scheduler scheduler
    ) {
        // The input is copied into an immutable list, then split into groups of at most 30; 65
        // GUIDs give batches of 30, 30 and 5. flatMapSingle runs the batches concurrently, so the
        // merged list follows completion order, not input order.
        return Observable.fromIterable(Lists.partition(ImmutableList.copyOf(guids), 30))
                .flatMapSingle(skuGroup -> requestSkuBatch(options, scheduler, skuGroup))
                .toList()
                .map(results -> mergeSkuResults((List) results));
    }

    /**
     * Adapts a partition element to requestSkuMetadataBatch for flatMapSingle.
     */
    public final SingleSource requestSkuBatch(
            SkuDownloadOptions options,
            Scheduler scheduler,
            List skuGroup
    ) {
        return requestSkuMetadataBatch(skuGroup, options, scheduler);
    }

    /**
     * Builds and runs the request for one batch. Its result is a TaskResult value on success or a
     * TaskResult error on failure, except that a batch with no usable GUID fails the Single
     * itself.
     */
    public final Single<TaskResult<Collection<SkuMetadata>>> requestSkuMetadataBatch(
            Collection<String> guids,
            SkuDownloadOptions options,
            Scheduler scheduler
    ) {
        if (guids == null) {
            NullPointerException exception = new NullPointerException();
            Log.errorWithThrowable(TAG, "requestSkuMetadataByGuids error", exception);
            Log.e(TAG, "requestSkuMetadataByGuids error", exception);
            return Single.just(new TaskResult<>(exception));
        }

        // Only options.taskName is passed; see ensureLanguageSet for when this resets the memory
        // cache.
        ensureLanguageSet(Collections.singleton(options.taskName));

        // A live filtered view of guids; its size is computed by iterating, and the request uses
        // only the non-empty GUIDs.
        Collection<String> validateGuids = Collections2.filter(guids, guid -> isNotEmptyGuid(guid));
        // A mismatch is only logged, with the whole input joined (nulls as "null"); the request
        // still goes ahead with the valid GUIDs.
        if (validateGuids.size() != guids.size()) {
            Log.errorWithThrowable(TAG, "guids validate failed!", new Throwable(Joiner.on(",").useForNull("null").join(guids)));
            Log.e(TAG, "guids validate failed!", new Throwable(Joiner.on(",").useForNull("null").join(guids)));
        }
        // This is an error Single rather than an error TaskResult, so in
        // requestSkuMetadataInBatches it fails the merged Single instead of being merged.
        if (CollectionUtils.isCollectionEmpty(validateGuids)) {
            return Single.error(new IllegalArgumentException("empty guid collection"));
        }

        List<Single> requestList = Lists.newArrayList();
        // Kept as a builder, not built, so requestMissingSkus can still set the required SKUs
        // before building. Each option field maps to the request setting named beside it.
        SkuRequestTask.RequestConfig.Builder config = new SkuRequestTask.RequestConfig.Builder()
                .setExcludedSkus(validateGuids)
                .setRequiredSkus(Collections.emptySet())
                .setAllowNetwork(options.allowMobileData)
                .setPriority(options.priority)
                .setSkipVerify(options.allowBackground)
                .setRequireAll(options.allowRetry)
                .setUseCache(options.allowWifi)
                .setOfflineOnly(options.useCache)
                .setCacheKey(options.taskName)
                .setBaseUrl(options.requestId)
                .setSourceType(options.sourceType)
                .setLoadStrategy(options.taskPolicy)
                .setScale(options.progressWeight);

        // With allowResume, the pending SKUs' status is loaded first. Only GUIDs absent from the
        // returned set become required; for example, guids {A, B, C} with status {B} give required
        // {A, C}.
        if (options.allowResume) {
            requestList.add(
                    requestGuidsWith(new SkuRequestTask.RequestConfig.Builder().setPath("").setSkus(pendingSkuIds)
                            .setPriority(options.priority)
                            .setCacheKey(options.taskName)
                            .setBaseUrl(options.requestId)
                            .setSourceType(options.sourceType)
                            .build())
                            .flatMap(requiredSkuSet -> requestMissingSkus(guids, config, scheduler, requiredSkuSet))
            );
        } else {
            // Without allowResume, one request goes out with the config as built, and its
            // SkuListResult is unwrapped to the metadata collection.
            requestList.add(new SkuRequestTask(config.build()).requestSkus(scheduler).map(taskResult -> unwrapSkuResultForSingle(taskResult)));
        }
        // Both branches add exactly one Single, so concat, toList and firstResult yield that one
        // request's result.
        return Single.concat((List<Single<TaskResult<Collection<SkuMetadata>>>>) (List) requestList).toList().map(results -> (TaskResult<Collection<SkuMetadata>>) firstResult(results));
    }

    /**
     * Throws on an empty list; the caller here always passes a one-element list.
     */
    public static TaskResult firstResult(List results) {
        return (TaskResult) results.get(0);
    }

    /**
     * Mutates the shared builder from requestSkuMetadataBatch before building it. The required set
     * is a live filter over guids, tested against requiredSkuSet.
     */
    public static SingleSource requestMissingSkus(
            Collection<String> guids,
            SkuRequestTask.RequestConfig.Builder config,
            Scheduler scheduler,
            Collection<String> requiredSkuSet
    ) {
        return new SkuRequestTask(
                config.setRequiredSkus(Collections2.filter(guids, guid -> isNotInCollection(requiredSkuSet, guid)))
                        .build())
                .requestSkus(scheduler)
                .map(taskResult -> unwrapSkuMetadataResult(taskResult));
    }

    /**
     * An error result keeps its error; a value is cast to SkuListResult and only its skus are
     * kept.
     */
    public static TaskResult unwrapSkuResultForSingle(TaskResult requestResult) {
        if (!requestResult.hasValue()) {
            return new TaskResult<>(requestResult.getError());
        }
        return new TaskResult<>(((SkuRequestTask.SkuListResult) requestResult.getValue()).skus);
    }

    /**
     * Same unwrapping as unwrapSkuResultForSingle; used on the allowResume path.
     */
    public static TaskResult unwrapSkuMetadataResult(TaskResult taskResult) {
        if (!taskResult.hasValue()) {
            return new TaskResult<>(taskResult.getError());
        }
        return new TaskResult<>(((SkuRequestTask.SkuListResult) taskResult.getValue()).skus);
    }

    /**
     * One GUID at HIGH priority, with a fresh cache key from IdProvider on every call.
     */
    public static Single<Collection<String>> requestGuidCollection(String guid) {
        return requestGuidsWith(new SkuRequestTask.RequestConfig.Builder()
                .setSkus(Collections.singleton(guid))
                .setPriority(NetworkTaskManager.TaskPriority.HIGH)
                .setCacheKey(IdProvider.getId())
                .build());
    }

    /**
     * Builds a new SkuDataSource on each call: the IdProvider id as its language, isDeviceCapable
     * as startWithCache, and the default channel.
     */
    public static SkuDataSource2 createDefaultSkuFlow() {
        return newSkuTask(IdProvider.getId(), isDeviceCapable(), ChannelUnit.getDefaultChannelId());
    }

    /**
     * Fails fast on a null channel, before the data source is built.
     */
    public static SkuDataSource2 newSkuTaskFromAccount(@NonNull ChannelUnit.ChannelId channel) {
        return newSkuTask(IdProvider.getId(), isDeviceCapable(), Preconditions2.checkNotNull(channel));
    }

    /**
     * Every SkuDataSource gets an empty second argument and the status helper from the JSON cache
     * providers.
     */
    public static SkuDataSource2 newSkuTask(@NonNull String language, boolean startWithCache, ChannelUnit.ChannelId channel) {
        return new SkuDataSource(
                language, "",
                CacheProviders.JSONCacheProviders.INSTANCE.statusHelper.get(),
                startWithCache, channel
        );
    }

    /**
     * The status task runs at the request's priority, and only its successful result leads to the
     * GUID load; an error in the status step fails the returned Single.
     */
    public static Single<Collection<String>> requestGuidsWith(@NonNull SkuRequestTask.RequestConfig request) {
        // The status task (Factory.BannerTask: the status data a SKU request starts from).
        return new Factory.BannerTask()
                .withPriority(request.priority)
                .build()
                .flatMap(status -> loadSkuGuids(request, status));
    }

    public static SingleSource loadSkuGuids(SkuRequestTask.RequestConfig request, DbProvider status) {
        // Delegates to SkuStatusLoader with the request.
        return SkuStatusLoader.loadSkuGuids(request);
    }

    /**
     * Merges the batch values; a failed batch makes the whole result fail with its error.
     */
    public static TaskResult mergeSkuResults(List results) {
        // Batches are checked in list order, so the first failed batch's error is returned.
        // Example: [ok{A, B}, ok{C}] gives {A, B, C}; [ok{A}, error E, ok{C}] gives E.
        Collection<SkuMetadata> combined = new ArrayList<>();
        for (TaskResult result : (List<TaskResult>) results) {
            if (!result.hasValue()) {
                return new TaskResult<>(result.getError());
            }
            combined.addAll((Collection<SkuMetadata>) result.getValue());
        }
        return new TaskResult<>(combined);
    }

    /**
     * In enum declaration order, using toString, with UNDEFINED left out.
     */
    public static List<String> getFeatureTypeNames() {
        List<String> enumNames = new ArrayList<>();
        for (SkuBeautyMode.FeatureType type : SkuBeautyMode.FeatureType.values()) {
            if (type != SkuBeautyMode.FeatureType.UNDEFINED) {
                enumNames.add(type.toString());
            }
        }
        return enumNames;
    }

    public static boolean isNotInCollection(Collection<String> guids, String guid) {
        return !guids.contains(guid);
    }

    /**
     * Restricted means neither a test build nor a build with the feature flag enabled.
     */
    public static boolean isRestrictedBuild() {
        return !isUnrestrictedBuild();
    }

    public static boolean isUnrestrictedBuild() {
        return PackageUtils.isTestBuild() || AppSettings.FeatureFlags.isEnabled();
    }

    /** True when the SKU's metadata lists the item. */
    @WorkerThread
    public boolean hasItem(String skuGuid, String itemGuid) {
        // Builds a fresh default data source and reads the metadata synchronously on the calling
        // thread; findItem returning null means the item is absent.
        return createDefaultSkuFlow().getMetadata(skuGuid, false).findItem(itemGuid) != null;
    }

    public boolean containsLinkItem(CharSequence guid, String itemGuid) {
        // Linear scan of the hidden SKUs; TextUtils.equals lets a null guid match a null skuGUID.
        for (StoreSettingResponse.HiddenSku link : linkConfig.getHiddenSkus()) {
            if (TextUtils.equals(guid, link.skuGUID) && link.items.contains(itemGuid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Because the sentinels are matched by identity, a separately built SkuMetadata with id
     * "Perfect" or "NO_SKU_ID" still counts as custom.
     */
    public static boolean isCustomSku(SkuMetadata skuMetadata) {
        return skuMetadata != null &&
                !isPerfectSku(skuMetadata) &&
                !isNoSkuMetadata(skuMetadata);
    }

    /**
     * Start a background task to download the generic SKUs.
     */
    public Observable<TaskResult<SkuMetadata>> startGenericSkuDownload(DbProvider dbProvider, @NonNull SkuDownloadOptions options) {
        // A null provider yields an error result in the stream rather than a thrown exception.
        if (dbProvider == null) {
            NullPointerException exception = new NullPointerException();
            Log.errorWithThrowable(TAG, "initGenericSku error", exception);
            Log.e(TAG, "initGenericSku error", exception);
            return Observable.just(new TaskResult<>(exception));
        }
        // A run already flagged in progress, blocked downloads, or a request language other than
        // the current locale all give a CancellationException result.
        if (genericDownloadInProgress.get() || isDownloadBlocked() || isNotCurrentLanguage(options.requestId)) {
            Log.d(TAG, "ignore sku download, cancel download sku directly.");
            return Observable.just(new TaskResult<>(new CancellationException()));
        }

        String language = options.taskName;
        ensureLanguageSet(Collections.singleton(language));
        Log.d(TAG, "start download generic sku flow");
        com.torletro.youcammakeup.kernelctrl.sku.SkuDownloader existing = genericDownloadRef.get();
        // lazyUnzip is true once the language list is non-empty, because isDefaultLanguageSet
        // reports whether it is empty.
        final boolean lazyUnzip = !isDefaultLanguageSet();
        // Only one generic download runs at a time; the CAS loser returns the running downloader's
        // results stream. The loser re-reads the slot, since the read above may predate the winner,
        // and reports cancellation if that run has already ended.
        if (genericDownloadRef.compareAndSet(null, new com.torletro.youcammakeup.kernelctrl.sku.SkuDownloader(this, dbProvider, options, lazyUnzip))) {

            // The subject is published only if no other one is stored, but doFinally below
            // completes this local one either way.
            CompletableSubject completionSubject = CompletableSubject.create();
            this.completionSubject.compareAndSet(null, completionSubject);

            // doFinally fires on completion, error or disposal, so the slot and the subject are
            // always released when this stream ends.
            return genericDownloadRef.get().downloadObservable.doFinally(() -> completeGenericDownload(completionSubject));
        } else {
            existing = genericDownloadRef.get();
            return existing != null ? existing.downloadObservable : Observable.just(new TaskResult<>(new CancellationException()));
        }
    }

    /**
     * The subject completes before the slot is cleared, so getSkuCompletable waiters resume, and
     * only then can a new generic run claim genericDownloadRef.
     */
    public final void completeGenericDownload(CompletableSubject completionSubject) {
        completionSubject.onComplete();
        genericDownloadRef.set(null);
        this.completionSubject.set(null);
    }

    /**
     * Drains the whole unzip queue under unzipLock and offers every task back, replacing the task
     * for skuId with a HIGH-priority copy so the priority queue reorders it. Example: queue [B, C,
     * A] with skuId A comes back with the new HIGH copy of A among B and C. A task the worker has
     * already taken is no longer in the queue and is left alone.
     */
    public final void prioritizeQueuedSku(String skuId) {
        synchronized (unzipLock) {
            Collection<Runnable> runningTasks = new ArrayList<>();
            unzipTaskQueue.drainTo(runningTasks);
            boolean skuQueued = false;
            for (Runnable runningTask : runningTasks) {
                SkuDownloadTask2 task = (SkuDownloadTask2) runningTask;
                if (TextUtils.equals(task.getMetadata().getSkuGuid(), skuId)) {
                    task = SkuDownloadTask2.withPriority(task, NetworkTaskManager.TaskPriority.HIGH);
                    skuQueued = true;
                    unzipTaskQueue.offer(task);
                } else {
                    unzipTaskQueue.offer(task);
                }
            }
            // Not queued yet: remember it so the task gets high priority when scheduled.
            if (!skuQueued) {
                pendingPrioritySkuIds.add(skuId);
            }
        }
    }

    /**
     * The same feature flag makes up part of isUnrestrictedBuild; it also decides startWithCache
     * in createDefaultSkuFlow.
     */
    public static boolean isDeviceCapable() {
        return AppSettings.FeatureFlags.isEnabled();
    }

    /**
     * Compares with the current locale code; a request whose language differs, including null,
     * counts as not current.
     */
    public static boolean isNotCurrentLanguage(CharSequence language) {
        return !TextUtils.equals(LocaleUtils.getLocaleCode(), language);
    }

    /**
     * Removes the SKUs stored in the database from the SKU cache.
     */
    @WorkerThread
    public void initSkuCache(SQLiteDatabase writeDB) {
        // Passing null as skuIdToSave removes every SKU id found in the database. If the first
        // attempt throws, the error is logged and the same work runs once more, and a second
        // failure propagates to the caller.
        ThreadChecks.assertWorkerThread();
        try {
            List<String> skuIdsInDB = SkuQueries.getAllSkuIds(writeDB);
            cleanSkuIdsInDb(writeDB, skuIdsInDB, null, ChannelUnit.getDefaultChannelId());
        } catch (Throwable e) {
            Log.e(TAG, "", e);
            List<String> skuIdsInDB = SkuQueries.getAllSkuIds(writeDB);
            cleanSkuIdsInDb(writeDB, skuIdsInDB, null, ChannelUnit.getDefaultChannelId());
        }
    }

    /**
     * toBeRemoved holds the database ids not in skuIdToSave; a null or empty skuIdToSave removes
     * them all. Example: database {A, B, C} with save {B} removes A and C.
     */
    public final void cleanSkuIdsInDb(SQLiteDatabase writeDB, Iterable<String> skuIdsInDB, Collection<String> skuIdToSave, ChannelUnit.ChannelId channel) {
        Collection<String> toBeRemoved = new ArrayList<>();
        for (String skuId : skuIdsInDB) {
            if (CollectionUtils.isCollectionEmpty(skuIdToSave) || !skuIdToSave.contains(skuId)) {
                toBeRemoved.add(skuId);
            }
        }
        if (CollectionUtils.isCollectionEmpty(toBeRemoved)) {
            return;
        }
        // Declared outside the language loop, so each language's removeSkuMetadata call gets the
        // SKUs collected for that language and for the earlier ones.
        List<SkuMetadata> removedSkus = new ArrayList<>();
        for (String languageKey : SkuUtils2.getSkuPreference().getLanguages()) {
            for (String skuId : toBeRemoved) {
                // Reads the metadata before the deletes below, so there is a SkuMetadata to pass
                // on to removeSkuMetadata.
                SkuMetadata removed = newSkuTask(languageKey, true, channel).readMetadata(writeDB, skuId, true);
                SkuMetadataDao.deleteSkuByGuid(writeDB, skuId);
                SkuUpdateDao.deleteSku(writeDB, skuId, languageKey);
                SkuQueries.isSkuUsable(writeDB, skuId);
                removedSkus.add(removed);
            }
            // internalUseOnly is true here, so templates and downloaded files of removable SKUs
            // are also deleted.
            removeSkuMetadata(writeDB, removedSkus, true, languageKey, channel);
        }
    }

    /**
     * An empty list is only logged. Downloads for the SKUs in this language's group are always
     * cancelled. With internalUseOnly set, the SKUs in the not-removable table are kept, and the
     * others lose their templates, then their files, but files go only if the template delete
     * returns true.
     */
    public final void removeSkuMetadata(SQLiteDatabase writeDB, @NonNull List<SkuMetadata> toRemove, boolean internalUseOnly, String languageKey, ChannelUnit.ChannelId channel) {
        if (CollectionUtils.isCollectionEmpty(toRemove)) {
            NullPointerException exception = new NullPointerException();
            Log.errorWithThrowable(TAG, "removeSku error", exception);
            Log.e(TAG, "removeSku error", exception);
            return;
        }
        Log.d(TAG, "[removeSku] sku ids: " + Lists.transform(toRemove, SkuMetadata::getSkuGuid));
        downloaderCache.getOrCreateGroup(languageKey).cancelByMetadata(toRemove, internalUseOnly);
        if (internalUseOnly) {
            NotRemovableTable notRemoveTable = NotRemovableTable.load(writeDB);
            List<SkuMetadata> deletetableSkuMetas = new ArrayList<>();
            for (SkuMetadata skuMeta : toRemove) {
                String skuId = skuMeta.getSkuGuid();
                if (!notRemoveTable.skuIds.contains(skuId)) {
                    deletetableSkuMetas.add(skuMeta);
                }
            }
            // A lazy view over deletetableSkuMetas, recomputed on each read; the list is not
            // changed after this point.
            List<String> removedSkuIdList = Lists.transform(deletetableSkuMetas, SkuMetadata::getSkuGuid);
            if (PanelDataCenter.deleteSkuTemplates(writeDB, removedSkuIdList, notRemoveTable.templateIds)) {
                for (SkuMetadata skuMeta : deletetableSkuMetas) {
                    hasAllDownloadFiles(skuMeta, channel);
                }
            }
            Log.d(TAG, "[removeSku] delete data sku ids: " + removedSkuIdList);
        }
    }

    /**
     * Default channel and internal removal, so templates and files go too.
     */
    public void removeSkuMetadataFor(@NonNull SkuMetadata skuMeta, String languageKey) {
        ChannelUnit.ChannelId channel = ChannelUnit.getDefaultChannelId();
        SQLiteDatabase writeDB = DatabaseHelper.getWritableDatabase(channel);
        removeSkuMetadata(writeDB, Collections.singletonList(skuMeta), true, languageKey, channel);
    }

    /**
     * Mark the SKUs as deleted in the database.
     * @param skuIdList the GUIDs of the SKUs.
     */
    @WorkerThread
    public static void markSkusDeleted(List<String> skuIdList, String languageKey) {
        // Same as markSkusDeletedAndRefresh on the default channel.
        markSkusDeletedAndRefresh(skuIdList, languageKey, ChannelUnit.getDefaultChannelId());
    }

    @WorkerThread
    public static void markSkusDeletedAndRefresh(List<String> skuIdList, String languageKey, @NonNull ChannelUnit.ChannelId channel) {
        ThreadChecks.assertWorkerThread();
        // Keeps the non-null ids in their original order.
        List<String> ignoreSkuIdList = Lists.newArrayList(Iterables.filter(skuIdList, Predicates.notNull()));
        SQLiteDatabase writeDB = DatabaseHelper.getWritableDatabase(channel);
        boolean markDeleted = SkuMetadataDao.markSkusDeleted(writeDB, ignoreSkuIdList);
        boolean markDeletedForSkus = SkuQueries.deleteSkuGuids(writeDB, ignoreSkuIdList);
        Log.d(TAG, "SkuCacheDAO.markAsDeleted success=" + markDeleted + ", markSkusSuccess=" + markDeletedForSkus + " marked ids:" + ignoreSkuIdList);

        List<SkuMetadata> markDeletedSkus = Lists.newArrayList(newSkuTask(languageKey, true, channel).queryMetadata(ignoreSkuIdList, true));
        Log.d(TAG, "markAsDeleted get mark deleted skus return=" + markDeletedSkus);
        if (!CollectionUtils.isCollectionEmpty(markDeletedSkus)) {
            SkuManager skuManager = getInstance();
            skuManager.removeSkuMetadata(writeDB, markDeletedSkus, false, languageKey, channel);
        }

        TemplateUtils.refreshTemplates();
    }

    /**
     * Delegates to SkuUtils2.clearAllCaches.
     */
    public static void clearCaches() {
        SkuUtils2.clearAllCaches();
    }

    /**
     * Clear the SKU database and all SKU assets except SKUs marked "not-removable".
     */
    @WorkerThread
    public void clearAll2() {
        // Runs language by language: pick the deletable SKU ids, delete their templates in a
        // transaction, then delete their files. After that it evicts the SKU cache and clears the
        // in-memory downloaders.
        ThreadChecks.assertWorkerThread();
        // Logged as an error with NotAnError so that a stack trace of the caller is recorded.
        Log.e(TAG, "clearAll()", new NotAnError());
        Tracer.TraceScope scopeW = Tracer.begin(TAG, "cleanSkuAndAllCaches");

        Tracer.TraceScope scopeDB = Tracer.begin(TAG, "YMKDatabase.getWritableDatabase");
        SQLiteDatabase writeDB = DatabaseHelper.getWritableDatabase(ChannelUnit.getDefaultChannelId());
        scopeDB.close();

        // Without a writable database nothing is deleted and the caches are left as they are.
        if (writeDB == null) {
            NullPointerException exception = new NullPointerException();
            Log.errorWithThrowable(TAG, "YMKDatabase.getWritableDatabase returns null!", exception);
            return;
        }

        final NotRemovableTable notRemovableTable = NotRemovableTable.load(writeDB);
        Tracer.TraceScope scope = Tracer.begin(TAG, "SkuCacheDAO.getAllIds");
        for (final String languageKey : SkuUtils2.getSkuPreference().getLanguages()) {
            List<String> skuIdlist = SkuQueries.queryStringsSafely(writeDB, languageKey);
            scope.close();
            final List<String> deletetableSkuList = new ArrayList<>();
            // An empty not-removable set means every SKU id of this language is deleted.
            if (CollectionUtils.isCollectionEmpty(notRemovableTable.skuIds)) {
                // If notRemoveTable is empty, add all skuId into delete set.
                deletetableSkuList.addAll(skuIdlist);
                Log.d(TAG, "delete all sku data and downloaded files, because notRemovableTable.skuIds is empty");
            } else {
                for (String skuId : skuIdlist) {
                    if (notRemovableTable.skuIds.contains(skuId)) {
                        Log.d(TAG, "keep sku data and download files, id: " + skuId);
                        continue;
                    }
                    deletetableSkuList.add(skuId);
                    Log.d(TAG, "delete sku data and download files, id: " + skuId);
                }
            }
            // A failed transaction returns at once, which skips the remaining languages, the cache
            // eviction and the memory reset.
            if (!CursorUtils.runInTransaction(writeDB, () -> deleteSkuTemplatesTraced(deletetableSkuList, writeDB, notRemovableTable))) {
                return;
            }
            scope = Tracer.begin(TAG, "getSkuInfosByGuids");
            // Fetched after the template delete; the second argument is the same flag that the
            // other queries in this file pass.
            Collection<SkuInfo> allSkuInfoList = newSkuTask(languageKey, true, ChannelUnit.getDefaultChannelId()).queryInfosByGuid(deletetableSkuList, true);
            scope.close();
            for (SkuInfo skuInfo : allSkuInfoList) {
                SkuMetadata skuMetadata = skuInfo.getMetadata();
                // Identity check, so only the shared perfectSkuMetadata instance keeps its files.
                if (isPerfectSku(skuMetadata)) {
                    continue;
                }
                scope = Tracer.begin(TAG, "deleteDownloadFiles");
                hasAllDownloadFiles(skuMetadata, ChannelUnit.getDefaultChannelId());
                scope.close();
            }
        }

        Tracer.TraceScope scopeEvict = Tracer.begin(TAG, "SkuCacheHelper.evictAll");
        boolean success = SkuUtils2.evictAll(ChannelUnit.getDefaultChannelId());
        scopeEvict.close();
        Log.d(TAG, "SkuCacheHelper.evictAll() return " + success);
        Tracer.TraceScope scopeReset = Tracer.begin(TAG, "resetData");
        resetMemoryCache();
        scopeReset.close();

        Log.d(TAG, "end of clearAll()");
        scopeW.close();
    }

    /**
     * Returns a Boolean so it can serve as the transaction body; its result decides whether
     * clearAll2 goes on.
     */
    public static Boolean deleteSkuTemplatesTraced(List<String> skuIds, SQLiteDatabase writeDB, NotRemovableTable notRemovableTable) {
        Tracer.TraceScope scope = Tracer.begin(TAG, "TemplateUtils.deleteSkuTemplates, " + skuIds.size() + " skus will be deleted...");
        boolean deleted = PanelDataCenter.deleteSkuTemplates(writeDB, skuIds, notRemovableTable.templateIds);
        scope.close();
        return deleted;
    }

    /**
     * Save the metadata and configuration of a SKU to the database.
     */
    public static void saveSkuInfo(SQLiteDatabase writeDB, @NonNull SkuInfo skuInfo) {
        // The SKU row is written before its items; both use insert-or-replace, so saving the same
        // SKU again overwrites the rows rather than duplicating them.
        SkuDao.insertOrReplace(writeDB, SkuInfoFactory.toSkuDbRow(skuInfo));
        SkuItemDao.insertOrReplaceAll(writeDB, SkuInfoFactory.toSkuDbItems(skuInfo));
    }

    /**
     * Opens the channel's writable database and saves through saveSkuInfo.
     */
    public static void saveSkuInfoToDb(@NonNull SkuInfo skuInfo, @NonNull ChannelUnit.ChannelId channel) {
        SQLiteDatabase writeDB = DatabaseHelper.getWritableDatabase(channel);
        saveSkuInfo(writeDB, skuInfo);
    }

    /**
     * Reset the internal memory cache.
     */
    public void resetMemoryCache() {
        // Clears every language group of downloaderCache, dropping cached chains, so the next
        // request builds fresh ones; the NotAnError logs the caller's stack.
        Log.e(TAG, "reset memory cache in SkuManager", new NotAnError());
        downloaderCache.clearAll();
    }

    public void releaseSkuCaches() {
        // mergeArray subscribes to both sources at once, and fromRunnable without a scheduler runs
        // during subscribe. So the cancellation runs right here on the calling thread, before the
        // group below is cleared; errors go to ErrorHandler.DEFAULT.
        getSkuCompletable().subscribe(() -> { }, com.pf.common.rx.ErrorHandler.DEFAULT);
        // Only the group keyed by the current IdProvider id is cleared.
        downloaderCache.getOrCreateGroup(IdProvider.getId()).clearGroup();
    }

    // Completes after the running generic download (if any) and cancels it with its queued unzip tasks.
    public final Completable getSkuCompletable() {
        // Read once; with no generic run recorded, the wait part completes immediately.
        Completable completion = completionSubject.get();
        return Completable.mergeArray(completion == null ? Completable.complete() : completion, Completable.fromRunnable(new Runnable() {
            // Resets the downloader entries for these GUIDs in downloaderCache.
            public final void unregisterSkus(Collection<String> skuGuids) {
                downloaderCache.refreshDownloaders(skuGuids);
            }

            // Drains the queue, cancels the tasks of these GUIDs and forgets any pending priority
            // for them, then offers every task back, cancelled ones included. The run bodies in
            // this file check their cancelled flag first and then report CancellationException.
            public final void cancelQueuedTasks(Collection<String> skuGuids) {
                synchronized (unzipLock) {
                    Collection<Runnable> queuedTasks = new ArrayList<>();
                    unzipTaskQueue.drainTo(queuedTasks);
                    for (Runnable queuedTask : queuedTasks) {
                        SkuDownloadTask2 task = (SkuDownloadTask2) queuedTask;
                        SkuMetadata metadata = task.getMetadata();
                        if (skuGuids.contains(metadata.getSkuGuid())) {
                            task.cancelTask();
                            pendingPrioritySkuIds.remove(metadata.getSkuGuid());
                        }
                    }
                    for (Runnable queuedTask : queuedTasks) {
                        if (!unzipTaskQueue.offer(queuedTask)) {
                            Log.w(TAG, "UNZIP_TASK_QUEUE.offer(retainTask) failed!");
                        }
                    }
                }
            }

            @Override
            public void run() {
                com.torletro.youcammakeup.kernelctrl.sku.SkuDownloader downloader = genericDownloadRef.get();
                // Skipped when nothing runs or the run is already cancelled, so calling this twice
                // cancels once.
                if (downloader != null && !downloader.isCancelled()) {
                    downloader.cancel();
                    unregisterSkus(downloader.getGuids());
                    cancelQueuedTasks(downloader.getGuids());
                }
            }
        }));
    }

    /**
     * Start to allow sku download.
     */
    public void allowDownloadSku() {
        // Affects only calls made after this; streams that already passed the check keep running.
        Log.d(TAG, "allowDownloadSku");
        downloadBlocked.set(false);
    }

    /**
     * Stop to allow sku download.
     */
    public void blockDownloadSku() {
        // Only new download calls see the flag; it does not stop chains that are already running.
        Log.d(TAG, "blockDownloadSku");
        downloadBlocked.set(true);
    }

    public final boolean isDownloadBlocked() {
        return downloadBlocked.get();
    }

    /**
     * Refreshes one SKU for one language (the splash's pending SKUs): the per-language download
     * steps that updateSkuList runs for each SKU, on the default channel.
     */
    public void updateLocalization(@NonNull SkuMetadata skuMeta, String languageKey) {
        // Runs synchronously on the calling thread, with the same per-SKU step that processSkus in
        // updateSkuList runs.
        new SkuDownloadTask(skuMeta, languageKey, ChannelUnit.getDefaultChannelId()).executeApplicable();
    }

    /**
     * Despite being wrapped in a Runnable, the task runs synchronously on the calling thread.
     * Order: cancel the SKUs' downloads, delete their templates and files, then reparse each SKU.
     * If the template delete fails, the SQLiteException propagates and no SKU is reparsed.
     */
    public void updateSkuList(@NonNull List<SkuMetadata> availableSkuList, String languageKey, ChannelUnit.ChannelId channel) {
        SQLiteDatabase writeDB = DatabaseHelper.getWritableDatabase(channel);
        Runnable task = new Runnable() {

            @Override
            public void run() {
                // internalUseOnly is false, so this call only cancels downloads; deleteOldData
                // does the deleting.
                removeSkuMetadata(writeDB, availableSkuList, false, languageKey, channel);
                deleteOldData();
                processSkus();
            }

            public void processSkus() {
                for (SkuMetadata skuMeta : availableSkuList) {
                    new SkuDownloadTask(skuMeta, languageKey, channel).executeApplicable();
                    // Once a SKU is processed, its row in the update table for this language is
                    // removed.
                    SkuUpdateDao.deleteSku(DatabaseHelper.getWritableDatabase(channel), skuMeta.getSkuGuid(), languageKey);
                }
            }

            // Templates are deleted for all listed SKUs, but files only for SKUs outside the
            // not-removable table.
            public void deleteOldData() {
                NotRemovableTable notRemoveTable = NotRemovableTable.load(writeDB);
                List<String> removedSkuIds = Lists.transform(availableSkuList, SkuMetadata::getSkuGuid);
                if (PanelDataCenter.deleteSkuTemplates(writeDB, removedSkuIds, notRemoveTable.templateIds)) {
                    for (SkuMetadata skuMeta : availableSkuList) {
                        final String skuId = skuMeta.getSkuGuid();
                        if (!notRemoveTable.skuIds.contains(skuId)) {
                            SQLiteDatabase readDB = DatabaseHelper.getReadableDatabase(channel);
                            // The stored metadata, when present, replaces the passed one for
                            // locating the files, so the paths follow what was saved.
                            SkuMetadata dbSku = SkuUpdateDao.getSku(readDB, skuId, languageKey);
                            if (dbSku != null) {
                                skuMeta = dbSku;
                            }
                            hasAllDownloadFilesForId(skuMeta, languageKey, channel);
                        }
                    }
                } else {
                    throw new SQLiteException();
                }
            }
        };
        task.run();
    }

    /**
     * Download the SKUs associated with the given IDs.
     *
     * @param skuIds the IDs.
     */
    public Observable<TaskResult<SkuMetadata>> downloadSkuByIds(@NonNull String... skuIds) {
        // Default options with HIGH priority; any other option fields keep the builder's defaults.
        return downloadSkuByGuidsWithConfig(Lists.newArrayList(skuIds), new SkuDownloadOptions.Builder().setPriorityValue(NetworkTaskManager.TaskPriority.HIGH).build());
    }

    public Observable<TaskResult<SkuMetadata>> downloadSkuByGuids(@NonNull Collection<String> guids) {
        // Same HIGH-priority default options as downloadSkuByIds, for a collection.
        final SkuDownloadOptions defaultOptions = new SkuDownloadOptions.Builder().setPriorityValue(NetworkTaskManager.TaskPriority.HIGH).build();
        return downloadSkuByGuidsWithConfig(guids, defaultOptions);
    }

    public Observable<TaskResult<SkuMetadata>> downloadSkuByMetadata(@NonNull Collection<SkuMetadata> skuList, @NonNull SkuDownloadOptions options) {
        // skipVerify is false, so the generic-run cancellation checks are skipped and the SKUs go
        // through the full download decision.
        return downloadSkuMetadataList(skuList, options, false);
    }

    /**
     * Metadata is requested in batches, then each successful batch result is turned into
     * downloads. Everything here runs on Schedulers.io rather than skuScheduler.
     */
    public Observable<TaskResult<SkuMetadata>> downloadSkuByGuidsWithConfig(Collection<String> guids, SkuDownloadOptions request) {
        // A null collection gives an error result in the stream rather than a thrown exception.
        if (guids == null) {
            NullPointerException exception = new NullPointerException();
            Log.errorWithThrowable(TAG, "downloadSkuByGuids error", exception);
            Log.e(TAG, "downloadSkuByGuids error", exception);
            return Observable.just(new TaskResult<>(exception));
        }

        // Blocked downloads or a request language other than the locale end the stream with one
        // CancellationException result.
        if (isDownloadBlocked() || isNotCurrentLanguage(request.requestId)) {
            Log.d(TAG, "ignore sku download, cancel download sku directly.");
            return Observable.just(new TaskResult<>(new CancellationException()));
        }

        Log.d(TAG, "begin query deeplink sku " + guids);
        Scheduler scheduler = Schedulers.io();
        return requestSkuMetadataInBatches(guids, request, scheduler)
                .toObservable()
                .compose(observable -> chainDeeplinkDownload(guids, request, scheduler, observable));
    }

    public final ObservableSource<TaskResult<SkuMetadata>> chainDeeplinkDownload(Collection guids, SkuDownloadOptions options, Scheduler scheduler, Observable observable) {
        // Each metadata result from the batches becomes a stream of per-SKU download results.
        return observable.flatMap((Function<TaskResult, ObservableSource>) taskResult -> downloadDeeplinkSku(guids, options, scheduler, taskResult));
    }

    public final ObservableSource<TaskResult<SkuMetadata>> downloadDeeplinkSku(Collection guids, SkuDownloadOptions options, Scheduler scheduler, TaskResult taskResult) {
        // A failed metadata request is passed on as a single error result, and nothing is
        // downloaded.
        if (!taskResult.hasValue()) {
            return Observable.just(new TaskResult<>(taskResult.getError()));
        }
        Log.d(TAG, "begin download deeplink sku " + guids);
        return downloadSkuByMetadataList((Collection<SkuMetadata>) taskResult.getValue(), options, false, scheduler);
    }

    /**
     * Pipeline: order the SKUs with LIPSTICK first, check each one's date window, then get or
     * build each one's download chain and notify the shared listener of successes. The listener
     * count rises on subscribe and falls when the stream ends.
     */
    public final Observable<TaskResult<SkuMetadata>> downloadSkuByMetadataList(Collection<SkuMetadata> skuList, @NonNull SkuDownloadOptions options, boolean skipVerify, Scheduler scheduler) {
        Log.d(TAG, "begin download sku by metadata");
        // A null list gives an error result in the stream rather than a thrown exception.
        if (skuList == null) {
            NullPointerException exception = new NullPointerException();
            Log.errorWithThrowable(TAG, "downloadSkuByMetadata error", exception);
            Log.e(TAG, "downloadSkuByMetadata error", exception);
            return Observable.just(new TaskResult<>(exception));
        }
        // Checked once, at call time; later checks in the chains repeat the language test per SKU.
        if (isNotCurrentLanguage(options.requestId) || isDownloadBlocked()) {
            return Observable.just(new TaskResult<>(new CancellationException()));
        }
        final String language = options.taskName;
        // Keeps one listener across overlapping calls; later calls add their SKUs to it, and it is
        // cleared when the last running stream terminates.
        deeplinkDownloadRef.compareAndSet(null, SkuDownloadListener.create(language, this));
        SkuDownloadListener downloaderListener = deeplinkDownloadRef.get();
        if (downloaderListener != null) {
            downloaderListener.expectSkus(skuList);
        }
        // Narrows the downloader groups and the SKU preference to this call's language only.
        downloaderCache.keepLanguages(Collections.singleton(language));
        SkuUtils2.setSkuPreference(new SupportedLanguages(Collections.singleton(language)));
        SkuBeautyMode.FeatureType priority = SkuBeautyMode.FeatureType.LIPSTICK;
        // The flag passed as triggerDownload is !skipVerify. Note that buildSkuMetadataMapper
        // receives options.allowMobileData, which reaches checkSkuValidity as its skipExpired
        // flag.
        return sortSkusByType(skuList, priority, skipVerify, language, !skipVerify)
                .subscribeOn(scheduler)
                .map(buildSkuMetadataMapper(skipVerify, options.allowMobileData))
                .flatMap(task -> saveSkuInfoAfterDownload(options, skipVerify, language, scheduler, task))
                .doOnNext(task -> notifySkuReady(task))
                .doOnSubscribe(d -> beginSkuDownload(downloaderListener))
                .doFinally(() -> finishSkuDownload());
    }

    /**
     * Swaps the argument order: the second parameter becomes checkSkuValidity's first, the
     * skipExpired flag.
     */
    public final Function<SkuMetadata, TaskResult<SkuMetadata>> buildSkuMetadataMapper(boolean skipVerify, boolean allowMobileData) {
        return metadata -> checkSkuValidity(allowMobileData, skipVerify, metadata);
    }

    /**
     * Only successful results are reported, and only while a listener is installed.
     */
    public final void notifySkuReady(TaskResult taskResult) {
        SkuDownloadListener downloaderListener = deeplinkDownloadRef.get();
        if (downloaderListener != null && taskResult.hasValue()) {
            downloaderListener.onSkuDownloaded(((SkuMetadata) taskResult.getValue()).getSkuGuid());
        }
    }

    /**
     * Example with two overlapping subscriptions: the count goes 0, 1, 2; the first finish leaves
     * 1 and keeps the listener, and the second reaches 0 and clears it. The clamp keeps an extra
     * finish from driving the count below zero.
     */
    public final void finishSkuDownload() {
        Log.d(TAG, "finish download sku by metadata");
        synchronized (deeplinkDownloadRef) {
            if (--activeDeeplinkDownloads <= 0) {
                activeDeeplinkDownloads = 0;
                deeplinkDownloadRef.set(null);
            }
        }
    }

    /**
     * Counts the subscription and puts the listener back if a finished stream cleared it between
     * the call and this subscribe.
     */
    private void beginSkuDownload(SkuDownloadListener listener) {
        synchronized (deeplinkDownloadRef) {
            activeDeeplinkDownloads++;
            if (listener != null) {
                deeplinkDownloadRef.compareAndSet(null, listener);
            }
        }
    }

    /**
     * requestId here receives the language key from downloadSkuByMetadataList; it selects the
     * downloader group and the database rows.
     */
    public final ObservableSource<TaskResult<SkuMetadata>> saveSkuInfoAfterDownload(
            SkuDownloadOptions options,
            boolean skipVerify,
            String requestId,
            Scheduler scheduler,
            TaskResult<SkuMetadata> task
    ) {
        if (!task.hasValue()) {
            return Observable.just(new TaskResult<>(task.getError()));
        }
        if (isNotCurrentLanguage(options.requestId)) {
            return Observable.just(new TaskResult<>(new CancellationException()));
        }
        SkuMetadata value = task.getValue();
        // With skipVerify set, a cancelled generic run also cancels this SKU.
        if (skipVerify) {
            com.torletro.youcammakeup.kernelctrl.sku.SkuDownloader generic = genericDownloadRef.get();
            if (generic != null && generic.isCancelled()) {
                Log.d(TAG, "generic sku been canceled, cancel downlaod sku " + value.getSkuGuid());
                return Observable.just(new TaskResult<>(new CancellationException()));
            }
        }
        // Everything down to putCallback runs under downloadLock, so only one chain is ever
        // created for a GUID at a time.
        synchronized (downloadLock) {
            Log.d(TAG, "begin check if sku " + value.getSkuGuid() + " is ready");
            final SkuDownloadManager.SkuDownloadGroup group = downloaderCache.getOrCreateGroup(requestId);
            final SkuDownloader downloader = group.getDownloader(value.getSkuGuid());
            // A download already in flight is reused; a HIGH request only raises its priority.
            if (downloader != null) {
                Log.d(TAG, value.getSkuGuid() + " is downloading");
                if (options.priority == NetworkTaskManager.TaskPriority.HIGH) {
                    downloader.raisePriority();
                }
            }
            Observable<TaskResult<SkuMetadata>> downloadChain = group.getCallback(value.getSkuGuid());
            if (downloadChain == null) {
                // The checks run in order: update only, download only (a row exists but its files
                // do not), full download and process, else just report the SKU as ready.
                // options.taskPolicy serves as the channel throughout.
                if (isJustUpdateNeeded(value, requestId, options.taskPolicy)) {
                    Log.d(TAG, "isJustUpdate id: " + value.getSkuGuid());
                    downloadChain = justUpdateChain(value, options.priority, skipVerify, options, scheduler);
                } else if (isJustDownloadNeeded(value, requestId, options.taskPolicy)) {
                    Log.d(TAG, "isJustDownload id: " + value.getSkuGuid());
                    SkuDownloader justDownloader = new SkuDownloader(value, requestId, options);
                    group.putDownloader(value.getSkuGuid(), justDownloader);
                    downloadChain = justDownloadChain(value, justDownloader.download(), options);
                } else if (isNeedDownloadAndProcess(value, requestId, options.taskPolicy)) {
                    Log.d(TAG, "isNeedDownloadAndProcess id: " + value.getSkuGuid());
                    SkuDownloader downloader1 = new SkuDownloader(value, requestId, options);
                    group.putDownloader(value.getSkuGuid(), downloader1);
                    downloadChain = processDownloadChain(value, downloader1.download(), options.priority, skipVerify, options, scheduler);
                } else {
                    Log.d(TAG, "chainReportReady id: " + value.getSkuGuid());
                    downloadChain = reportReadyChain(value, options);
                }
                // doFinally comes before cache, so the callback is removed once, when the shared
                // upstream ends. cache then lets every subscriber share one run and replay its
                // results. Example: two calls for GUID A during one run get the same Observable,
                // and a call after it ends builds a new chain.
                downloadChain = downloadChain.doFinally(() -> markDownloadDone(group, value)).cache();

                group.putCallback(value.getSkuGuid(), downloadChain);
                return downloadChain;
            }
            Log.d(TAG, value.getSkuGuid() + " is processing");
            if (options.priority == NetworkTaskManager.TaskPriority.HIGH) {
                // The chain already exists; a HIGH request moves its queued unzip task forward, or
                // records the GUID if it is not queued yet.
                prioritizeQueuedSku(value.getSkuGuid());
            }
            return downloadChain;
        }

    }

    public static void markDownloadDone(SkuDownloadManager.SkuDownloadGroup group, SkuMetadata value) {
        group.removeCallback(value.getSkuGuid());
    }

    /**
     * Loads the task's metadata on the unzip executor and emits that same result when done.
     */
    public final SingleSource<TaskResult<SkuMetadata>> updateSkuChain(NetworkTaskManager.TaskPriority priority, boolean skipVerify, SkuDownloadOptions request, TaskResult<SkuMetadata> task) {
        final SkuMetadata metadata = task.getValue();
        return loadSkuInBackground(new TaskResult<>(metadata), metadata, priority, skipVerify, request);
    }

    /**
     * Errors become an error TaskResult, so one failing SKU does not end the outer flatMap over
     * all SKUs.
     */
    public final Observable<TaskResult<SkuMetadata>> justUpdateChain(SkuMetadata skuItem, NetworkTaskManager.TaskPriority priority, boolean skipVerify, SkuDownloadOptions request, Scheduler scheduler) {
        return Single.just(skuItem)
                .flatMap(task -> updateSkuFromMetadata(skuItem, priority, skipVerify, request, task))
                .observeOn(scheduler)
                .onErrorReturn(ex -> logUpdateError(ex))
                .toObservable();
    }

    public static TaskResult<SkuMetadata> logUpdateError(Throwable ex) {
        Log.e(TAG, "chainUpdate", ex);
        return new TaskResult<>(ex);
    }

    public final SingleSource<TaskResult<SkuMetadata>> updateSkuFromMetadata(SkuMetadata skuItem, NetworkTaskManager.TaskPriority priority, boolean skipVerify, SkuDownloadOptions request, SkuMetadata task) {
        // Delegates to updateSkuInBackground with skuItem.
        return updateSkuInBackground(skuItem, priority, skipVerify, request);
    }

    /**
     * Schedules the update on the unzip executor and returns at once. AsyncSubject keeps its last
     * value until completion, so a subscriber arriving after the task has finished still receives
     * the result, and singleOrError turns it into a Single.
     */
    public final Single<TaskResult<SkuMetadata>> updateSkuInBackground(SkuMetadata skuMeta, NetworkTaskManager.TaskPriority priority, boolean skipVerify, SkuDownloadOptions options) {
        if (skipVerify) {
            com.torletro.youcammakeup.kernelctrl.sku.SkuDownloader generic = genericDownloadRef.get();
            if (generic != null && generic.isCancelled()) {
                return Single.error(new CancellationException());
            }
        }
        if (isNotCurrentLanguage(options.requestId)) {
            return Single.error(new CancellationException());
        }
        final Subject subject = AsyncSubject.create().toSerialized();

        // Wrapping the runnable with its metadata and priority lets the unzip queue order it and
        // lets prioritizeQueuedSku and cancelQueuedTasks find it by GUID.
        unzipExecutor.execute(new SkuDownloadTask2(new SkuDownloadTask2.SkuTaskBase() {
            @Override
            public void run() {
                // Rechecked when the task runs, since it may have been cancelled or the locale may
                // have changed while it was queued.
                if (cancelled || isNotCurrentLanguage(options.requestId)) {
                    subject.onError(new CancellationException());
                    return;
                }
                try {
                    // Runs synchronously on the unzip thread before the SkuInfo is saved, so the
                    // success result is emitted only after both writes finish.
                    updateSkuList(Collections.singletonList(skuMeta), options.taskName, options.taskPolicy);
                    saveSkuInfoToDb(buildSkuInfo(skuMeta, options.taskName, options.taskPolicy), options.taskPolicy);
                    Log.d(TAG, "update sku success " + skuMeta.getSkuGuid());
                    subject.onNext(new TaskResult<>(skuMeta));
                    subject.onComplete();
                } catch (Throwable ex) {
                    subject.onError(ex);
                }
            }
        }, skuMeta, priority));
        return subject.singleOrError();
    }

    /**
     * Null and "" both count as empty.
     */
    public static boolean isNotEmptyGuid(String skuId) {
        return !TextUtils.isEmpty(skuId);
    }

    /**
     * Sets language to SkuIdList.EMPTY on first use. The memory cache is reset only when language
     * is non-empty, exactly one key is given, and SkuUtils2 already holds a preference for it;
     * with an empty language it never resets.
     */
    public final void ensureLanguageSet(@NonNull Collection<String> languageKeys) {
        synchronized (languageLock) {
            if (language == null) {
                Log.d(TAG, "language is empty, set to default setting before query or download");
                language = SkuIdList.EMPTY;
            }

            if (!language.isEmpty() &&
                    !CollectionUtils.isCollectionEmpty(languageKeys) &&
                    languageKeys.size() == 1 &&
                    SkuUtils2.hasSkuPreference(languageKeys)) {
                resetMemoryCache();
            }
        }
    }

    /**
     * Same lazy start as ensureLanguageSet; returns true while the language list is empty.
     */
    public final boolean isDefaultLanguageSet() {
        synchronized (languageLock) {
            if (language == null) {
                Log.d(TAG, "language is empty, set to default setting before query or download");
                language = SkuIdList.EMPTY;
            }
            return language.isEmpty();
        }
    }

    /**
     * Held while the unzip queue is drained and refilled, and while loadSkuInBackground picks a
     * priority and submits, so prioritizeQueuedSku never misses a task between those steps.
     */
    public static final Object unzipLock = new Object();
    /**
     * A PriorityBlockingQueue orders its elements by their natural ordering; every element is cast
     * to SkuDownloadTask2 when drained.
     */
    public static final BlockingQueue<Runnable> unzipTaskQueue = new PriorityBlockingQueue<Runnable>();
    /**
     * Reads from unzipTaskQueue; a task submitted here is what the drain loops above find by GUID.
     */
    public static final Executor unzipExecutor = new ThreadPool(1, 1, 0L, TimeUnit.MILLISECONDS, unzipTaskQueue,
            new ThreadFactoryBuilder()
                    .setName("SkuManagerUnzipThread")
                    .setPriority(10)
                    .build()
    );

    /**
     * Parses and stores one SKU on the unzip executor. If its files are downloaded and no update
     * row exists, it runs a full SkuDownloadTask; otherwise it runs updateSkuList. It then saves
     * the SkuInfo and emits the given result.
     */
    public final Single<TaskResult<SkuMetadata>> loadSkuInBackground(final TaskResult<SkuMetadata> result, final SkuMetadata parsedMeta,
                                                                     NetworkTaskManager.TaskPriority priority, boolean skipVerify, SkuDownloadOptions options) {
        if (skipVerify) {
            com.torletro.youcammakeup.kernelctrl.sku.SkuDownloader generic = genericDownloadRef.get();
            if (generic != null && generic.isCancelled()) {
                return Single.error(new CancellationException());
            }
        }
        if (isNotCurrentLanguage(options.requestId)) {
            return Single.error(new CancellationException());
        }
        final Subject subject = AsyncSubject.create().toSerialized();

        // SKUs that were asked for with high priority while not yet queued get high priority.
        synchronized (unzipLock) {
            final NetworkTaskManager.TaskPriority taskPriority;
            // Taking the GUID out of the pending set here means a high-priority request that
            // arrived before this call is honoured exactly once.
            if (pendingPrioritySkuIds.remove(parsedMeta.getSkuGuid())) {
                taskPriority = NetworkTaskManager.TaskPriority.HIGH;
            } else {
                taskPriority = priority;
            }
            unzipExecutor.execute(new SkuDownloadTask2(new SkuDownloadTask2.SkuTaskBase() {

                @Override
                public void run() {
                    try {
                        if (cancelled || isNotCurrentLanguage(options.requestId)) {
                            subject.onError(new CancellationException());
                            return;
                        }

                        Log.d(TAG, "begin parse sku and insert db " + parsedMeta.getSkuGuid() + " with priority " + taskPriority);
                        // The thread priority follows the caller's priority argument, not the
                        // taskPriority chosen above.
                        if (priority == NetworkTaskManager.TaskPriority.HIGH) {
                            Log.d(TAG, "change thread priority, old:" + Process.getThreadPriority(Process.myTid()) + ", new:" + Process.THREAD_PRIORITY_DEFAULT);
                            Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
                        }
                        if (SkuDownloader.isDownloaded(parsedMeta, options.taskName, options.taskPolicy)
                                && !SkuUpdateDao.existsSku(DatabaseHelper.getReadableDatabase(options.taskPolicy), parsedMeta.getSkuGuid(), options.taskName)) {
                            Log.d(TAG, "sku " + parsedMeta.getSkuGuid() + " begin parse sku");
                            new SkuDownloadTask(parsedMeta, options.taskName, options.taskPolicy).executeApplicable();
                        } else {
                            Log.d(TAG, "sku " + parsedMeta.getSkuGuid() + " begin update sku");
                            updateSkuList(Collections.singletonList(parsedMeta), options.taskName, options.taskPolicy);
                        }

                        Log.d(TAG, "finish parse sku and insert db" + parsedMeta.getSkuGuid());
                        saveSkuInfoToDb(buildSkuInfo(parsedMeta, options.taskName, options.taskPolicy), options.taskPolicy);
                        Log.d(TAG, "load sku success " + parsedMeta.getSkuGuid());
                        subject.onNext(result);
                        subject.onComplete();
                    } catch (Throwable ex) {
                        subject.onError(ex);
                    } finally {
                        // The worker thread is reused, so it returns to background priority after
                        // every task, whether it succeeded or failed.
                        if (Process.getThreadPriority(Process.myTid()) != Process.THREAD_PRIORITY_BACKGROUND) {
                            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        }
                    }
                }

            }, parsedMeta, taskPriority));
        }
        return subject.singleOrError();
    }

    /**
     * An out-of-date SKU gives a TemplateOutOfDateException result. With skipVerify set, a
     * cancelled generic run gives a CancellationException result; otherwise the metadata passes
     * through.
     */
    public final TaskResult<SkuMetadata> checkSkuValidity(boolean skipExpired, boolean skipVerify, SkuMetadata mapped) {
        if (isSkuOutOfDate(mapped, skipExpired)) {
            Log.d(TAG, "sku " + mapped.getSkuGuid() + " out od date");
            return new TaskResult<>(new YMKNetworkAPI.TemplateOutOfDateException());
        }
        if (skipVerify) {
            com.torletro.youcammakeup.kernelctrl.sku.SkuDownloader generic = genericDownloadRef.get();
            if (generic != null && generic.isCancelled()) {
                Log.d(TAG, "sku  download canceled");
                return new TaskResult<>(new CancellationException());
            }
        }
        return new TaskResult<>(mapped);
    }

    /**
     * Both bounds are inclusive. Example: start 1000, end 2000, now 2500 gives end < now, so the
     * SKU is out of date unless skipExpiredVerify or the test config applies; now 2000 is still in
     * date.
     */
    public static boolean isSkuOutOfDate(@NonNull SkuMetadata skuMetaData, boolean skipExpiredVerify) {
        long time = System.currentTimeMillis();
        long before = skuMetaData.getStartDate();
        long after = skuMetaData.getEndDate();
        return !skipExpiredVerify && !shouldUseTestConfig()
                && (before > time || after < time);
    }

    /**
     * The stored metadata, updated with the fresh item's remote attributes and extras, is checked
     * first. The flatMap then replaces that result with the download's, so only the download
     * result is emitted.
     */
    public final Observable<TaskResult<SkuMetadata>> justDownloadChain(SkuMetadata skuItem, Single<SkuMetadata> skuFlow, SkuDownloadOptions request) {
        SQLiteDatabase readDB = DatabaseHelper.getReadableDatabase(request.taskPolicy);
        SkuMetadata existMeta = SkuUpdateDao.getSku(readDB, skuItem.getSkuGuid(), request.taskName);
        if (existMeta != null) {
            existMeta.setRemoteAttributes(skuItem.getRemoteAttributes());
            existMeta.setRemoteExtras(skuItem.getRemoteExtras());
        }
        return reportReadyChain(existMeta, request)
                .flatMap(task -> downloadSkuAfterGeneric(skuItem, skuFlow, request, task))
                .map(task -> unwrapSkuMetadata(task))
                .onErrorReturn(ex -> logJustDownloadError(ex));
    }

    public static TaskResult<SkuMetadata> logJustDownloadError(Throwable ex) {
        Log.e(TAG, "chainJustDownload", ex);
        return new TaskResult<>(ex);
    }

    /**
     * Rewraps the value only; an error result's error is not carried over.
     */
    public static TaskResult<SkuMetadata> unwrapSkuMetadata(TaskResult<SkuMetadata> taskResult) {
        return new TaskResult<>(taskResult.getValue());
    }

    public static TaskResult<SkuMetadata> logChainDownloadError(Throwable ex) {
        Log.e(TAG, "chainDownloadAndProcess", ex);
        return new TaskResult<>(ex);
    }

    public final ObservableSource<TaskResult<SkuMetadata>> downloadSkuAfterGeneric(SkuMetadata usedSku, Single<SkuMetadata> skuFlow, SkuDownloadOptions request, TaskResult<SkuMetadata> task) {
        // Always observes on skuScheduler and uses request.taskName as the language key.
        return downloadSkuChain(usedSku, skuFlow, request.taskName, skuScheduler);
    }

    public static void logDownloadFailure(SkuMetadata metadata, Throwable ex) {
        Log.d(TAG, "download sku failed " + metadata.getSkuGuid());
    }

    public static void logDownloadSuccess(SkuMetadata metadata, TaskResult<SkuMetadata> n) {
        Log.d(TAG, "download sku success " + metadata.getSkuGuid());
    }

    public static TaskResult<SkuMetadata> wrapSkuMetadata(SkuMetadata usedSku, SkuMetadata skuItem) {
        // Emits usedSku, not the item the download produced.
        return new TaskResult<>(usedSku);
    }

    public final Observable<TaskResult<SkuMetadata>> processDownloadChain(SkuMetadata usedSku, Single<SkuMetadata> skuFlow, NetworkTaskManager.TaskPriority priority, boolean skipExpiredVerify,
                                                                         SkuDownloadOptions request, Scheduler scheduler) {
        // Single.fromObservable expects exactly one item, which downloadSkuChain gives because it
        // comes from a Single. The downloaded SKU is then parsed and stored, and errors become
        // error results.
        return Single.fromObservable(this.downloadSkuChain(usedSku, skuFlow, request.taskName, scheduler))
                .flatMap(task -> updateSkuChain(priority, skipExpiredVerify, request, task))
                .observeOn(scheduler)
                .onErrorReturn(ex -> logChainDownloadError(ex))
                .toObservable();
    }

    public final ObservableSource<TaskResult<SkuMetadata>> downloadSkuChain(SkuMetadata usedSku, Single<SkuMetadata> skuFlow, String languageKey, Scheduler scheduler) {
        // doFinally removes the downloader on success or failure, so a later request can start a
        // new one.
        return skuFlow.observeOn(scheduler)
                .doFinally(() -> finishDownloadChain(languageKey, usedSku))
                .map(skuItem -> wrapSkuMetadata(usedSku, skuItem))
                .doOnSuccess(task -> logDownloadSuccess(usedSku, task))
                .doOnError(ex -> logDownloadFailure(usedSku, ex))
                .toObservable();
    }

    public final void finishDownloadChain(String languageKey, SkuMetadata usedSku) {
        SkuDownloadManager.SkuDownloadGroup group = downloaderCache.getOrCreateGroup(languageKey);
        Log.d(TAG, "chainDownload#doFinally");
        group.removeDownloader(usedSku.getSkuGuid());
    }

    public final Observable<TaskResult<SkuMetadata>> reportReadyChain(SkuMetadata usedSku, SkuDownloadOptions usedRequest) {
        // Emits the SKU unchanged, or a CancellationException result once the locale no longer
        // matches the request.
        return Single.just(usedSku)
                .map(task -> checkNotCancelled(usedRequest, task))
                .onErrorReturn(ex -> logReportReadyError(ex))
                .toObservable();
    }

    public static TaskResult<SkuMetadata> logReportReadyError(Throwable ex) {
        Log.e(TAG, "chainReportReady", ex);
        return new TaskResult<>(ex);
    }

    public static TaskResult<SkuMetadata> checkNotCancelled(SkuDownloadOptions usedRequest, SkuMetadata usedSku) {
        if (isNotCurrentLanguage(usedRequest.requestId)) {
            throw new CancellationException();
        }
        return new TaskResult<>(usedSku);
    }

    public static SkuInfo buildSkuInfo(SkuMetadata skuItem, String languageKey, ChannelUnit.ChannelId channel) {
        // The image folder always comes from the IMAGE_ZIP path. The DFP folder is used only when
        // the DFP zip URI has a non-empty path; otherwise it is the shared emptyFile.
        File skuImageFolder = new File(SkuDownloader.getPath(skuItem, SkuDownloader.DownloadType.IMAGE_ZIP, languageKey, channel));
        File emptyFile = SkuInfoFactory.emptyFile;
        File dfpImageFolder = (skuItem.getSkuImagesDfpZipUri() != null && !TextUtils.isEmpty(skuItem.getSkuImagesDfpZipUri().getPath())) ?
                new File(SkuDownloader.getPath(skuItem, SkuDownloader.DownloadType.DFP_ZIP, languageKey, channel)) :
                emptyFile;
        return SkuInfoFactory.createSkuInfo(skuItem, skuImageFolder, dfpImageFolder, languageKey);
    }

    public static void unmarkSkusDeleted(List<String> skuIdList, @NonNull ChannelUnit.ChannelId channel) {
        // No null filtering here, unlike markSkusDeletedAndRefresh, and no downloads are
        // cancelled.
        List<String> noIgnoreSkuIdList = skuIdList;
        SQLiteDatabase writeDB = DatabaseHelper.getWritableDatabase(channel);
        boolean unmarkDeleted = SkuMetadataDao.unmarkSkusDeleted(writeDB, noIgnoreSkuIdList);
        boolean markDeletedForSkus = SkuQueries.removeSkuGuids(writeDB, noIgnoreSkuIdList);
        Log.d(TAG, "SkuCacheDAO.unmarkDeleted success=" + unmarkDeleted + ", markSkusSuccess=" + markDeletedForSkus + " unmarked ids:" + noIgnoreSkuIdList);

        TemplateUtils.refreshTemplates();
    }

    // Deletes the downloaded files of each type; stops at the first file that fails.
    public static boolean hasAllDownloadFiles(SkuMetadata skuMeta, ChannelUnit.ChannelId channel) {
        // null is passed as the language key for every path, unlike hasAllDownloadFilesForId.
        boolean hasAllFiles = true;
        for (SkuDownloader.DownloadType fileType : SkuDownloader.DownloadType.values()) {
            hasAllFiles = hasAllFiles && FileUtils.deleteRecursively(new File(SkuDownloader.getPath(skuMeta, fileType, null, channel)));
        }
        return hasAllFiles;
    }

    public static boolean hasAllDownloadFilesForId(SkuMetadata skuMeta, String languageKey, ChannelUnit.ChannelId channel) {
        // True only if every type's directory was deleted; the && stops further deletes after the
        // first false.
        boolean hasAllFiles = true;
        for (SkuDownloader.DownloadType fileType : SkuDownloader.DownloadType.values()) {
            hasAllFiles = hasAllFiles && FileUtils.deleteRecursively(new File(SkuDownloader.getPath(skuMeta, fileType, languageKey, channel)));
        }
        return hasAllFiles;
    }

    public static boolean isJustUpdateNeeded(SkuMetadata skuItem, String languageKey, ChannelUnit.ChannelId channel) {
        // Delegates to SkuDownloader.isJustUpdate with the language and channel.
        return SkuDownloader.isJustUpdate(skuItem, languageKey, channel);
    }

    public static boolean isJustDownloadNeeded(SkuMetadata skuItem, String languageKey, ChannelUnit.ChannelId channel) {
        Log.d(TAG, "check sku " + skuItem.getSkuGuid() + " just need download");
        SQLiteDatabase readDB = DatabaseHelper.getReadableDatabase(channel);
        SkuMetadata dbSku = SkuUpdateDao.getSku(readDB, skuItem.getSkuGuid(), languageKey);
        // True when a row exists in the update table but its files are not downloaded.
        return dbSku != null && !SkuDownloader.isDownloaded(dbSku, languageKey, channel);
    }

    /**
     * True when a row exists or the files exist. Otherwise it is false when templates or items are
     * already stored for the GUID, and true when nothing is. Example: no row, no files, two
     * templates gives false.
     */
    public static boolean isNeedDownloadAndProcess(SkuMetadata skuItem, String languageKey, ChannelUnit.ChannelId channel) {
        SQLiteDatabase readDB = DatabaseHelper.getReadableDatabase(channel);
        boolean exists = SkuUpdateDao.existsSku(readDB, skuItem.getSkuGuid(), languageKey);
        boolean needed = true;
        if (!exists && !SkuDownloader.isDownloaded(skuItem, languageKey, channel)) {
            if (PanelDataCenter.getSkuTemplateIds(skuItem, Collections.<ItemSubType>emptyList(), channel).size() != 0) {
                return false;
            }
            if (PeltaRelCatalog.querySkuItems(DatabaseHelper.getReadableDatabase(channel), skuItem.getSkuGuid()).size() != 0) {
                needed = false;
            }
        }
        return needed;
    }

    public void unregisterSkuIds(@NonNull Iterable<String> skuIds) {
        // Same reset as unregisterSkus in getSkuCompletable, for callers outside a generic run.
        downloaderCache.refreshDownloaders(skuIds);
    }

    /**
     * fromCallable defers reading the list until subscription. sorted buffers every SKU before
     * emitting any, so the first download waits for the whole list to be read. A null mode keeps
     * input order.
     */
    public final Observable<SkuMetadata> sortSkusByType(
            @NonNull final Collection<SkuMetadata> availableSkuList,
            @Nullable SkuBeautyMode.FeatureType mode,
            final boolean ignoreExpired,
            final @NonNull String languageKey,
            boolean triggerDownload
    ) {
        Observable<SkuMetadata> reorder = Observable.fromCallable(() -> identityCollection(availableSkuList)).flatMap(skuList -> toSkuFlow(availableSkuList, skuList));
        if (mode != null) {
            reorder = reorder.sorted((foo, bar) -> compareByFeatureType(mode, foo, bar));
        }
        return reorder;
    }

    // Puts the SKUs of the given feature type first.
    public static int compareByFeatureType(SkuBeautyMode.FeatureType mode, SkuMetadata foo, SkuMetadata bar) {
        int fooValue = mode.toString().equalsIgnoreCase(foo.getFeatureType()) ? 1 : 0;
        int barValue = mode.toString().equalsIgnoreCase(bar.getFeatureType()) ? 1 : 0;
        return barValue - fooValue;
    }

    public static ObservableSource<SkuMetadata> toSkuFlow(Collection<SkuMetadata> availableSkuList, Collection<SkuMetadata> localSkuList) {
        // Emits availableSkuList; the second argument does not affect the result.
        return Observable.fromIterable(availableSkuList);
    }

    public static Collection<SkuMetadata> identityCollection(Collection<SkuMetadata> availableSkuList) {
        return availableSkuList;
    }

    /**
     * Static, unsynchronized holder of two id lists. The setters keep the caller's list object
     * rather than a copy, so clearSkuIdLists empties those same lists in place and leaves the
     * references set.
     */
    public static class SkuIdListHolder {
        public static List<String> primarySkuIds;
        public static List<String> secondarySkuIds;

        public static void setPrimarySkuIds(List<String> ids) {
            primarySkuIds = ids;
        }

        public static void setSecondarySkuIds(List<String> ids) {
            secondarySkuIds = ids;
        }

        public static List<String> getPrimarySkuIds() {
            return primarySkuIds;
        }

        public static List<String> getSecondarySkuIds() {
            return secondarySkuIds;
        }

        public static void clearSkuIdLists() {
            if (!CollectionUtils.isCollectionEmpty(primarySkuIds))
                primarySkuIds.clear();
            if (!CollectionUtils.isCollectionEmpty(secondarySkuIds))
                secondarySkuIds.clear();
        }
    }
}
