/*
 * Loads the SKU list for the makeup panel in three RxJava stages. For each feature type name, one
 * request at a time, the SKU response is fetched, cached and wrapped in a SkuBundle. The bundles'
 * items are then merged, each feature's GUIDs are recorded, and the items are split into blocks of
 * 30. Metadata is then fetched block by block and flattened into one list for buildResult. A
 * SkuCondition is checked between stages, and a true isAvailable() aborts the load with
 * CancellationException; any other error in one feature or one block becomes an empty result.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.sku.SkuResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.sku.SkuResponse.SkuItem;
import com.torletro.youcammakeup.kernelctrl.sku.SkuRequestTask.RequestConfig;
import com.torletro.youcammakeup.kernelctrl.sku.SkuSelection.SkuSelectionBuilder;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.utility.networkcache.Factory;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.pf.common.network.HttpResponse;
import com.pf.common.utility.ChunkIterator;
import com.pf.common.utility.ChunkIterator.ChunkRange;
import com.pf.common.utility.ExceptionUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;

import app.network.response.DbProvider;

import validation.ArgumentChecks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import io.reactivex.internal.functions.Functions;

public final class SkuStatusLoader {

    public static final SkuCondition NOT_CANCELLED = new SkuCondition() {
        @Override
        public boolean isAvailable() {
            return false;
        }
    };

    /**
     * Lets only cancellation escape an error handler; every other throwable falls through so the
     * caller can return a fallback.
     */
    public static void rethrowCancel(@NonNull Throwable th) {
        if (th instanceof CancellationException) {
            throw ExceptionUtils.toRuntimeException(th);
        }
    }

    /**
     * Cancellation is signalled by isAvailable() returning true; the exception ends the Rx chain
     * it is thrown in.
     */
    public static void throwIfCancelled(@NonNull final SkuCondition condition) {
        if (condition.isAvailable()) {
            throw new CancellationException();
        }
    }

    /**
     * Load SKU information within the makeup panel.
     * @param config configuration for loading SKU
     * @param availableCount condition checked for cancellation
     * @return the full SKU information for the panel
     */
    public static Single<SkuSelection> loadSkuPanel(@NonNull final RequestConfig config, @NonNull final SkuCondition availableCount) {
        // Shared between groupAndSplit, which fills it, and buildResult, which reads it. The chain
        // runs these stages in order, so the map is complete before it is read. A new map for each
        // call keeps concurrent loads apart.
        final Map<String, Collection<String>> groupKeyToSkuMap = new ConcurrentHashMap<>();
        // concatMap keeps the blocks in order with one in flight at a time; concatMapIterable then
        // flattens each block's metadata collection, so toList yields one list.
        return loadBrandGuids(config, availableCount).toObservable()
                .map(bundles -> groupAndSplit(groupKeyToSkuMap, availableCount, bundles))
                .concatMap(blocks -> loadAll(config, availableCount, blocks))
                .concatMapIterable(Functions.identity())
                .toList()
                .map(
                        metadataList -> buildResult(availableCount, config, groupKeyToSkuMap, (List) metadataList)
                );
    }

    /**
     * Load SKU information for the single tab.
     * @param config configuration for loading SKU
     * @param feature the feature of the tab
     * @return the feature paired with its SKU response
     */
    public static Single<Pair<String, SkuResponse>> loadSkuFactory(@NonNull final String feature, @NonNull final RequestConfig config) {
        // Issues the by-type request for one feature at the configured priority. On success the
        // response is paired with its feature and written to the SKU tree cache before it is
        // emitted.
        return new Factory.SkusByTypeTask(feature, config)
                .withPriority(config.priority)
                .buildSingle()
                .map(response -> makePair(feature, response))
                .doOnSuccess(p -> cacheSkuResult(config, feature, p));
    }

    public static void clearStatusCache(@NonNull DbProvider status) {
        SkuUtils2.saveStatusArray(status);
        SkuUtils2.clearBrandSkuStatus(status);
    }

    @SuppressWarnings("unchecked")
    public static Single<Collection<SkuMetadata>> fetchMetadata(final @NonNull Collection<SkuItem> skuItems, @NonNull RequestConfig config, @NonNull SkuCondition availableCount) {
        // Builds a config for this batch only, setting the excluded SKUs to a lazy view of the
        // batch's GUIDs.
        config = new RequestConfig.Builder(config)
                .setExcludedSkus(Collections2.transform(skuItems, SkuStatusLoader::getGuid))
                .build();
        // A cancel raised by checkAndPass after the fetch, or a CancellationException from the
        // fetch itself, propagates. Any other error yields an empty collection for this batch
        // alone.
        return SkuRequestTask.fetchSkuMetadata(config)
                .map(list -> checkAndPass(availableCount, list))
                .onErrorReturn(ls -> handleEmptyError(ls));
    }

    public static String getGuid(SkuItem item) {
        return ArgumentChecks.notNull(item).getSkuGuid();
    }

    public static final class SkuBundle {
        public final String key;
        public final List<SkuItem> items;

        /**
         * Placeholder for a feature whose load failed. Callers skip it by reference comparison, so
         * only this instance is skipped.
         */
        public static final SkuBundle EMPTY = new SkuBundle("", Collections.emptyList());

        public SkuBundle(final String key, final List<SkuItem> items) {
            this.key = key;
            this.items = items;
        }

        public static List<SkuItem> getItems(@NonNull final SkuBundle that) {
            return that.items;
        }

        public static SkuBundle empty() { return EMPTY; }

        public static String getKey(@NonNull final SkuBundle that) {
            return that.key;
        }
    }

    public static Single<List<SkuBundle>> loadBrandGuids(@NonNull final RequestConfig config, @NonNull SkuCondition skuCondition) {
        // concatMap loads one feature at a time and keeps the bundle order the same as the feature
        // name order.
        return Observable.fromIterable(SkuManager.getFeatureTypeNames())
                .concatMap(name -> loadSkuPair(config, skuCondition, name))
                .toList();
    }

    public static Single<Collection<String>> loadSkuGuids(@NonNull final RequestConfig config) {
        // Never cancelled. GUIDs from all features are flattened, duplicates included, into a
        // lazily transformed collection.
        return loadBrandGuids(config, NOT_CANCELLED)
                .map(SkuStatusLoader::flattenSkuGroups)
                .map(SkuStatusLoader::transformGuids);
    }

    public static ObservableSource<SkuBundle> loadSkuPair(@NonNull final RequestConfig config, @NonNull final SkuCondition availableCount, final String name) {
        // A failed feature becomes the empty bundle, so the other features still load; only
        // cancellation propagates.
        return loadSkuFactory(name, config).toObservable()
                .map(s -> wrapPair(availableCount, s))
                .onErrorReturn(SkuStatusLoader::errorResult);
    }

    public static SkuBundle wrapPair(@NonNull SkuCondition availableCount, Pair<String, SkuResponse> sk) {
        throwIfCancelled(availableCount);
        return new SkuBundle(sk.first, sk.second.getSkus());
    }

    // collect the SKU entries and remember the GUIDs of each group,
    // then split the entries into small chunks.
    public static Collection<List<SkuItem>> groupAndSplit(final Map<String, Collection<String>> groupKeyToSkuMap, final SkuCondition availableCount, final List<SkuBundle> data) {
        List<SkuItem> skuItems = new ArrayList<>();
        for (SkuBundle bundle : data) {
            if (bundle != SkuBundle.empty()) {
                skuItems.addAll(SkuBundle.getItems(bundle));
                // Each group value is a lazy Guava view that maps items to GUIDs when it is read.
                // ConcurrentHashMap rejects a null key or value.
                groupKeyToSkuMap.put(SkuBundle.getKey(bundle), Lists.transform(SkuBundle.getItems(bundle), item -> entryGuid(item)));
            }
        }
        // Checked once after grouping, so a cancel stops the load before any metadata request is
        // made.
        throwIfCancelled(availableCount);
        // chunks of 30 entries
        final Iterator<ChunkRange> it = new ChunkIterator(skuItems.size(), 30);
        Collection<List<SkuItem>> blocks = new ArrayList<>();
        while (it.hasNext()) {
            final ChunkRange range = it.next();
            // subList returns a view backed by skuItems, so skuItems must not be structurally
            // changed while the blocks are in use.
            blocks.add(skuItems.subList(range.start, range.end));
        }
        return blocks;
    }

    public static SkuSelection buildResult(@NonNull final SkuCondition availableCount, @NonNull final RequestConfig config, final Map<String, Collection<String>> groupKeyToSkuMap, final List metadataList) {
        throwIfCancelled(availableCount);
        final SkuSelectionBuilder builder = new SkuSelectionBuilder(metadataList);
        // A full refresh is requested only when logging is enabled and some language for the cache
        // key is missing.
        if (config.logEnabled && SkuUtils2.hasSkuPreference(Collections.singleton(config.cacheKey))) {
            builder.setFullRefresh();
        }
        final Collection<Pair<String, String>> skuTypes = SkuUtils2.getSkuPairs(config.cacheKey, config.loadStrategy);
        // blockingGet blocks the calling thread until the look names arrive.
        final Collection<String> lookNames = PanelDataCenter.observeLookNames(config.loadStrategy).blockingGet();
        final Collection<String> skusToLoad = new ArrayList<>();
        for (Pair<String, String> pair : skuTypes) {
            final String feature = pair.first;
            final String guid = pair.second;
            final Collection<String> skuGroup = groupKeyToSkuMap.get(feature);
            // A GUID is queued only when its feature was loaded, the GUID is absent from that
            // feature's group, and it is not a look name. For example, the pair (featureA, g1)
            // with group [g2] adds g1, while a feature whose fetch failed has no group and is
            // skipped.
            if (skuGroup != null && !skuGroup.contains(guid) && !lookNames.contains(guid)) {
                skusToLoad.add(guid);
            }
        }
        builder.setGuids(skusToLoad);
        return builder.build();
    }


    public static ObservableSource loadBatch(final RequestConfig config, final SkuCondition availableCount, final List<SkuItem> batch) {
        return fetchMetadata(batch, config, availableCount).toObservable();
    }

    public static ObservableSource loadAll(final @NonNull RequestConfig config, final @NonNull SkuCondition isSubscriber, final Collection<List<SkuItem>> blocks) {
        return Observable.fromIterable(blocks)
                .concatMap(list -> loadBatch(config, isSubscriber, list));
    }

    // rethrow a CancellationException, return empty on any other error.
    public static Collection<SkuMetadata> handleEmptyError(Throwable throwable) {
        rethrowCancel(throwable);
        return Collections.emptyList();
    }

    public static Collection<SkuMetadata> checkAndPass(@NonNull final SkuCondition availableCount, final Collection<SkuMetadata> models) {
        throwIfCancelled(availableCount);
        return models;
    }

    public static SkuBundle errorResult(Throwable th) {
        rethrowCancel(th);
        return SkuBundle.empty();
    }

    public static Pair<String, SkuResponse> makePair(String featureName, HttpResponse r) {
        // Unchecked cast: a body of another type throws ClassCastException, which loadSkuPair
        // turns into the empty bundle.
        return Pair.create(featureName, (SkuResponse) r.getBody());
    }

    public static void cacheSkuResult(RequestConfig config, String feature, Pair<String, SkuResponse> p) {
        // config.host is passed as the status and feature as the cache key, so the entry lands in
        // the per-feature preferences that clearTreeCaches empties.
        SkuUtils2.SkuTreeCache.createSkuTreeCache(config.host, feature, config).saveResponse(p.second);
    }

    public static List<SkuItem> flattenSkuGroups(List<SkuBundle> bundles) {
        List<SkuItem> guids = new ArrayList<>();
        for (SkuBundle r: bundles) {
            // Same reference skip as in groupAndSplit, without grouping or chunking.
            if (r != SkuBundle.empty()) {
                guids.addAll(SkuBundle.getItems(r));
            }
        }
        return guids;
    }

    public static Collection<String> transformGuids(List<SkuItem> list) {
        return Collections2.transform(list, SkuStatusLoader::guidOf);
    }

    public static String guidOf(SkuItem sku) {
        return ArgumentChecks.notNull(sku).getSkuGuid();
    }

    public static String entryGuid(SkuItem sku) {
        return ArgumentChecks.notNull(sku).getSkuGuid();
    }
}
