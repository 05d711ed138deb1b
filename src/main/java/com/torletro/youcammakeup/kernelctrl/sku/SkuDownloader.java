/*
 * Drives a full SKU download and keeps the local product mask tables in step with the server. Each
 * SkuDownloader builds its pipeline at construction. The metadata request runs on
 * SkuManager.skuScheduler, and its result clears the status cache. On success, series logos are
 * downloaded, then every feature-type series is synced, then SkuManager downloads metadata for the
 * listed SKUs. The static series sync compares the server's product list with local
 * ProductMaskInfo rows, fetches details for outdated GUIDs in batches and writes the outcome in
 * one transaction.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.database.ymk.sku.LogoRecord;
import com.torletro.youcammakeup.database.ymk.sku.ProductMaskDetailDao;
import com.torletro.youcammakeup.database.ymk.sku.ProductMaskInfo;
import com.torletro.youcammakeup.database.ymk.sku.ProductMaskInfoDao;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.sku.SkuListResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.sku.SkuProductListResponse;
import com.torletro.youcammakeup.unit.ProductItemInfoUnit;
import com.torletro.youcammakeup.utility.networkcache.Factory;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.pf.common.utility.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import app.network.response.DbProvider;
import app.multilayer.DatabaseHelper;
import threading.ThreadChecks;
import app.launcher3.CursorUtils;
import validation.Preconditions2;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import io.reactivex.CompletableSource;
import io.reactivex.Completable;

public final class SkuDownloader implements SkuCondition {
    public final SkuManager controller;
    public final SkuDownloadOptions params;
    public final DbProvider databaseProvider;
    public final Observable<TaskResult<SkuMetadata>> downloadObservable;
    public final SkuRequestTask metadataQuery;
    /**
     * Set once by start; it is also the value that isAvailable reports.
     */
    public volatile boolean started;
    public volatile boolean cancelled;
    /**
     * Empty until onMetadataReady receives a successful result; after that it is a lazy view over
     * that result's SKU list.
     */
    public Collection<String> guids = Collections.emptyList();

    public SkuDownloader(@NonNull SkuManager controller, @NonNull DbProvider databaseProvider, @NonNull SkuDownloadOptions options, boolean useCache) {
        this.controller = controller;
        // metadataQuery must be assigned before createDownloadObservable, which builds the
        // pipeline from that field. params and databaseProvider are assigned afterwards and are
        // read only in the map and flatMap callbacks, not while building.
        this.metadataQuery = createMetadataQuery(databaseProvider, options, useCache);
        this.downloadObservable = createDownloadObservable();
        this.params = options;
        this.databaseProvider = databaseProvider;
    }

    @NonNull
    public static SkuRequestTask createMetadataQuery(@NonNull DbProvider databaseProvider, @NonNull SkuDownloadOptions options, boolean useCache) {
        return SkuRequestTask.create(databaseProvider, options.taskName, useCache, options.requestId);
    }

    public static CompletableSource downloadSeriesFor(final SkuDownloadOptions options, String series) {
        return downloadSeries(series, options);
    }

    /**
     * The steps run in order. Mask rows of removed products are deleted, every remote summary is
     * written as a mask row, and detail rows of removed products are deleted. Detail rows of each
     * freshly fetched product are cleared before the new details are inserted, so a product never
     * keeps stale details next to new ones.
     */
    public static void applySyncResult(SkuSyncResult syncResult, SQLiteDatabase db) {
        String seriesId = syncResult.seriesId;
        List<SkuProductListResponse.SkuProductSummary> tasks = syncResult.tasks;
        List<SkuListResponse.SkuProductInfo> logoTasks = syncResult.logoTasks;
        List<String> removedGuids = syncResult.removedGuids;
        for (String guid : removedGuids) {
            ProductMaskInfoDao.INSTANCE.deleteByProductGuid(db, guid);
        }
        List<ProductMaskInfo> infos = ProductMaskInfo.fromList(tasks, seriesId);
        ProductMaskInfoDao.INSTANCE.insertOrReplaceAll(db, infos);
        for (String guid : removedGuids) {
            ProductMaskDetailDao.INSTANCE.deleteByProductGuid(db, guid);
        }
        // Clear the old detail rows of the products that are about to be written again
        for (SkuListResponse.SkuProductInfo logoTask : logoTasks) {
            // Detail rows of removed GUIDs were already deleted by the previous loop.
            if (removedGuids.contains(logoTask.getProductGUID())) continue;
            ProductMaskDetailDao.INSTANCE.deleteByProductGuid(db, logoTask.getProductGUID());
        }
        List<LogoRecord> records = LogoRecord.fromProducts(logoTasks, seriesId);
        ProductMaskDetailDao.INSTANCE.insertOrReplaceAll(db, records);
    }

    @WorkerThread
    public static void persistSyncResult(SkuSyncResult syncResult, ChannelUnit.ChannelId channel) {
        ThreadChecks.assertWorkerThread();
        SQLiteDatabase db = Preconditions2.checkNotNull(DatabaseHelper.getWritableDatabase(channel));
        CursorUtils.runInTransaction(db, () -> {
            SkuDownloader.applySyncResult(syncResult, db);
        });
    }

    public static void saveSyncResult(SkuDownloadOptions options, SkuSyncResult syncResult) {
        // taskPolicy is the channel identifier that selects which database receives the result.
        persistSyncResult(syncResult, options.taskPolicy);
    }

    /**
     * Flattens the per-batch detail lists in batch order; the removed GUIDs come from the plan's
     * obsolete list.
     */
    public static SkuSyncResult buildSyncResult(String seriesId, List<SkuProductListResponse.SkuProductSummary> tasks, SkuSyncPlan plan, List<List<SkuListResponse.SkuProductInfo>> logoChunks) {
        List<SkuListResponse.SkuProductInfo> logoTasks = Lists.newArrayList();
        for (List chunk : logoChunks) {
            logoTasks.addAll(chunk);
        }
        return new SkuSyncResult(seriesId, tasks, logoTasks, SkuSyncPlan.getObsoleteGuids(plan));
    }

    /**
     * Plans against the local table first, then requests details only for outdated GUIDs. Example:
     * 65 outdated GUIDs become requests of 30, 30 and 5, issued one after another by
     * concatMapSingle. With no outdated GUIDs the collected list is empty, and only the mask rows
     * and removals get written.
     */
    public static Single<SkuSyncResult> downloadSeriesBatches(List<SkuProductListResponse.SkuProductSummary> tasks, String seriesId, String locale, ChannelUnit.ChannelId channel) {
        SkuSyncPlan plan = planSync(seriesId, tasks, channel);
        // Outdated products are fetched in batches of 30
        return Observable.fromIterable(Lists.partition(SkuSyncPlan.getOutdatedGuids(plan), 30)).concatMapSingle(chunk -> {
            return SkuDownloader.fetchLogos(locale, chunk);
        }).map(SkuListResponse::getProducts).toList().map(logoTasks -> {
            return SkuDownloader.buildSyncResult(seriesId, tasks, plan, logoTasks);
        });
    }

    @WorkerThread
    public static SkuSyncPlan planSync(String seriesId, Collection<SkuProductListResponse.SkuProductSummary> tasks, ChannelUnit.ChannelId channel) {
        ThreadChecks.assertWorkerThread();
        SQLiteDatabase db = Preconditions2.checkNotNull(DatabaseHelper.getReadableDatabase(channel));
        List<ProductMaskInfo> infos = ProductMaskInfoDao.INSTANCE.getByFeatureType(db, seriesId);
        List<String> outdated = SkuDownloader.findOutdatedGuids(infos, tasks);
        List<String> obsolete = SkuDownloader.findObsoleteGuids(infos, tasks);
        return new SkuSyncPlan(outdated, obsolete);
    }

    public static List<String> findOutdatedGuids(Iterable<ProductMaskInfo> localInfos, Collection<SkuProductListResponse.SkuProductSummary> remoteInfos) {
        // uniqueIndex throws if two local rows share a product GUID; the filtered view is copied
        // before being mapped to GUIDs.
        Map<String, ProductMaskInfo> localMap = Maps.uniqueIndex(localInfos, SkuDownloader::getLocalGuid);
        Collection<SkuProductListResponse.SkuProductSummary> outdated = Collections2.filter(remoteInfos, remote -> SkuDownloader.isOutdated(localMap, remote));
        return Lists.transform(Lists.newArrayList(outdated), SkuDownloader::getTaskGuid);
    }

    public static List<String> findObsoleteGuids(Collection<ProductMaskInfo> localInfos, Iterable<SkuProductListResponse.SkuProductSummary> remoteInfos) {
        // uniqueIndex likewise throws if the server lists a GUID twice.
        Map<String, SkuProductListResponse.SkuProductSummary> remoteMap = Maps.uniqueIndex(remoteInfos, SkuDownloader::getTaskKey);
        Collection<ProductMaskInfo> obsolete = Collections2.filter(localInfos, local -> SkuDownloader.isObsolete(remoteMap, local));
        return Lists.transform(Lists.newArrayList(obsolete), SkuDownloader::getLocalKey);
    }

    public static boolean isObsolete(Map<String, SkuProductListResponse.SkuProductSummary> remoteMap, ProductMaskInfo local) {
        // A null local row is never obsolete; any other row is obsolete when the remote map has no
        // entry for its GUID.
        return !(local == null || remoteMap.get(local.getProductGuid()) != null);
    }

    public static boolean isOutdated(Map<String, ProductMaskInfo> localMap, SkuProductListResponse.SkuProductSummary remote) {
        boolean outdated = false;
        if (remote == null) {
            return false;
        }
        ProductMaskInfo local = localMap.get(remote.getProductGUID());
        if (local == null) {
            return true;
        }
        // Equal timestamps count as current, so only a strictly newer server copy triggers a
        // refetch.
        if (local.getLastModified() < remote.getLastModified()) {
            outdated = true;
        }
        return outdated;
    }

    public static SingleSource<SkuListResponse> fetchLogos(String locale, List<String> chunk) {
        Factory.SkuProductGuidsTask query = new Factory.SkuProductGuidsTask(chunk, locale);
        return query.build();
    }

    /**
     * Fetches the summary list for one series; each summary carries the GUID and lastModified that
     * planSync compares.
     */
    public static Single<List<SkuProductListResponse.SkuProductSummary>> fetchSkuTasks(String seriesId, String locale) {
        Factory.SkuProductTypeTask query = new Factory.SkuProductTypeTask(seriesId, locale);
        return query.build().map(SkuProductListResponse::getProducts);
    }

    /**
     * getTaskKey and getTaskGuid, like getLocalKey and getLocalGuid, return the same value; they
     * serve as method references for indexing and for output.
     */
    public static String getTaskKey(SkuProductListResponse.SkuProductSummary summary) {
        return Preconditions2.checkNotNull(summary).getProductGUID();
    }

    public static String getLocalKey(ProductMaskInfo info) {
        return Preconditions2.checkNotNull(info).getProductGuid();
    }

    public static String getTaskGuid(SkuProductListResponse.SkuProductSummary summary) {
        return Preconditions2.checkNotNull(summary).getProductGUID();
    }

    public static String getLocalGuid(ProductMaskInfo info) {
        return Preconditions2.checkNotNull(info).getProductGuid();
    }

    /**
     * Restricted builds skip the sync entirely. All series are subscribed without waiting for each
     * other, with errors delayed until every one ends. onErrorComplete then swallows those errors,
     * so a failing series never stops the later SKU download.
     */
    public static Completable downloadAllSeries(@NonNull SkuDownloadOptions options) {
        if (SkuManager.isRestrictedBuild()) {
            return Completable.complete();
        }
        Observable<String> seriesList = Observable.fromIterable(SkuManager.getFeatureTypeNames());
        return seriesList.flatMapCompletable(series -> {
            return SkuDownloader.downloadSeriesFor(options, series);
        }, true).onErrorComplete();
    }

    public static Completable downloadSeries(String seriesId, @NonNull SkuDownloadOptions options) {
        String locale = "";
        // Saving happens only after the list and every detail batch succeed; if any request fails,
        // nothing is written for this series.
        return SkuDownloader.fetchSkuTasks(seriesId, locale).flatMap(tasks -> {
            return SkuDownloader.downloadBatchesFor(seriesId, locale, options, tasks);
        }).doOnSuccess(syncResult -> {
            SkuDownloader.saveSyncResult(options, syncResult);
        }).ignoreElement();
    }

    public static SingleSource<SkuSyncResult> downloadBatchesFor(String seriesId, String locale, SkuDownloadOptions options, List<SkuProductListResponse.SkuProductSummary> tasks) {
        return SkuDownloader.downloadSeriesBatches(tasks, seriesId, locale, options.taskPolicy);
    }

    public static void logLogoDownloadFinished() {
        Log.debug("SkuManager", "download sku series logo finish, begin update product mask");
    }

    /**
     * Logo errors are swallowed so the series sync and SKU download still run.
     */
    public static Completable downloadLogos(Iterable<SkuMetadata> skuList) {
        return ProductItemInfoUnit.downloadSkuSeriesLogos(skuList).onErrorComplete();
    }

    public static void logProductMaskFinished() {
        Log.debug("SkuManager", "update product mask finish, begin download sku");
    }

    /**
     * Stores a lazy Guava view, so each read maps the original SkuMetadata collection again.
     */
    public void setGuids(@NonNull Collection<SkuMetadata> skuList) {
        this.guids = Collections2.transform(skuList, SkuMetadata::getGuid);
    }

    public Collection<String> getGuids() {
        return this.guids;
    }

    public Collection<String> getSkuGuids() {
        return getGuids();
    }

    /** Marks the download cancelled; the manager's steps check it and stop. */
    public void cancel() {
        this.cancelled = true;
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    /**
     * Before the result reaches onMetadataReady, cached SKU status for this provider is dropped
     * and the SKU preference is reset to the single task name, whether or not the query succeeded.
     */
    public final TaskResult onMetadataQueried(TaskResult<SkuRequestTask.SkuListResult> res) {
        SkuStatusLoader.clearStatusCache(this.databaseProvider);
        SkuUtils2.setSkuPreference(new SupportedLanguages(Collections.singleton(this.params.taskName)));
        return res;
    }

    /**
     * A failed query becomes a single error TaskResult. A generic download already in progress
     * becomes one carrying CancellationException. Otherwise the chain runs logos, then all series,
     * then SkuManager's per-SKU metadata download, weighted by the task's config scale.
     */
    public final ObservableSource<TaskResult<SkuMetadata>> onMetadataReady(SkuRequestTask task, TaskResult<SkuRequestTask.SkuListResult> metadata) {
        if (!metadata.hasValue()) {
            Log.debug("SkuManager", " query skumetadata failed, return error");
            return Observable.just(new TaskResult<>(metadata.getError()));
        }
        if (this.controller.genericDownloadInProgress.get()) {
            Log.debug("SkuManager", " query skumetadata failed, return error");
            return Observable.just(new TaskResult<>(new CancellationException()));
        }
        SkuRequestTask.SkuListResult value = metadata.getValue();
        this.setGuids(value.skus);
        SkuDownloadOptions opts = SkuDownloadOptions.withProgressWeight(this.params, task.config.scale);
        Log.debug("SkuManager", "begin download sku series logo");
        return downloadLogos(value.skus).doOnComplete(SkuDownloader::logLogoDownloadFinished).andThen(SkuDownloader.downloadAllSeries(opts)).doOnComplete(SkuDownloader::logProductMaskFinished).andThen(controller.downloadSkuMetadataList(value.skus, opts, true));
    }

    @Override
    public boolean isAvailable() {
        return this.started;
    }

    /**
     * Only the first call marks the query forced; isAvailable turns true at the same moment.
     */
    public void start() {
        if (this.started) {
            return;
        }
        this.started = true;
        this.metadataQuery.markForced();
    }

    public final Observable<TaskResult<SkuMetadata>> createDownloadObservable() {
        return buildDownloadObservable(this.metadataQuery);
    }

    public final Observable<TaskResult<SkuMetadata>> buildDownloadObservable(SkuRequestTask metadataQuery) {
        Log.debug("SkuManager", " create download generic sku observable");
        return metadataQuery.requestSkus(SkuManager.skuScheduler).map(this::onMetadataQueried).toObservable().flatMap(metadata -> {
            // The cast restores the element type lost by mapping through onMetadataQueried's raw
            // TaskResult.
            return this.onMetadataReady(metadataQuery, (TaskResult<SkuRequestTask.SkuListResult>)metadata);
        });
    }

    /**
     * Output of planSync: outdated GUIDs need detail downloads, and obsolete ones are deleted
     * locally.
     */
    public static final class SkuSyncPlan {
        public final List<String> outdatedGuids;
        public final List<String> obsoleteGuids;

        public SkuSyncPlan(List<String> outdatedGuids, List<String> obsoleteGuids) {
            this.outdatedGuids = outdatedGuids;
            this.obsoleteGuids = obsoleteGuids;
        }

        public static List<String> getOutdatedGuids(SkuSyncPlan plan) {
            return plan.outdatedGuids;
        }

        public static List<String> getObsoleteGuids(SkuSyncPlan plan) {
            return plan.obsoleteGuids;
        }
    }

    /**
     * Everything persistSyncResult writes for one series; removedGuids holds the plan's obsolete
     * GUIDs.
     */
    public static final class SkuSyncResult {
        public final String seriesId;
        public final List<SkuProductListResponse.SkuProductSummary> tasks;
        public final List<SkuListResponse.SkuProductInfo> logoTasks;
        public final List<String> removedGuids;

        public SkuSyncResult(String seriesId, List<SkuProductListResponse.SkuProductSummary> tasks, List<SkuListResponse.SkuProductInfo> logoTasks, List<String> removedGuids) {
            this.seriesId = seriesId;
            this.tasks = tasks;
            this.logoTasks = logoTasks;
            this.removedGuids = removedGuids;
        }

        public static String getSeriesId(SkuSyncResult result) {
            return result.seriesId;
        }

        public static List<SkuProductListResponse.SkuProductSummary> getTasks(SkuSyncResult result) {
            return result.tasks;
        }

        public static List<SkuListResponse.SkuProductInfo> getLogoTasks(SkuSyncResult result) {
            return result.logoTasks;
        }

        public static List<String> getRemovedGuids(SkuSyncResult result) {
            return result.removedGuids;
        }
    }
}
