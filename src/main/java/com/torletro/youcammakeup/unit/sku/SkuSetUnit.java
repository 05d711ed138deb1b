/*
 * Keeps, per beauty mode, the SKU sets loaded from the panel data store, plus the current set and
 * panel mode. getSkuSetObservable must be subscribed and completed before the vendor and id
 * lookups return data, since only its load fills the three concurrent maps. The current set and
 * panel mode are written under the write half of a fair read/write lock. Static helpers fetch set
 * ids from the server, request their looks in batches of 30 and sync them, falling back to locally
 * stored sets on error. Each SkuSetState starts loading its products when built and loads its
 * supported patterns lazily, once.
 */
package com.torletro.youcammakeup.unit.sku;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSet;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSetItem;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSetSupportedPattern;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfoFactory;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.template.SkuTemplateUtils;
import com.torletro.youcammakeup.unit.ExclusiveModeUnit;
import com.torletro.youcammakeup.unit.SkuSetProductItemInfoUnit;
import com.torletro.youcammakeup.utility.networkcache.Factory;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.rx.RxObservers;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import app.network.response.GsonBaseResponse;
import app.network.response.LookListResponse;
import app.network.response.SkuSetListResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import com.google.gson.reflect.TypeToken;
import io.reactivex.internal.functions.Functions;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class SkuSetUnit {
    public static final String menuHairPfPngPath = SkuTemplateUtils.toSkuAssetUrl("img_menu_hair_pf_l.png");
    public static final String menuHairPfJpgPath = SkuTemplateUtils.toSkuAssetUrl("img_menu_hair_pf_l.jpg");
    public static final String haircolorPattenPath = SkuTemplateUtils.toSkuAssetUrl("patten_haircolor_01.jpg");

    @SuppressLint("StaticFieldLeak")
    public static final SkuSetUnit defaultUnit = new SkuSetUnitBuilder(null, BeautyMode.UNDEFINED).build();
    public final BeautyMode beautyMode;
    public final SkuSetChangeListener changeListener;
    @Nullable
    public final Activity activity;

    /**
     * Volatile so the double-checked creation in getSkuSetObservable publishes a fully built
     * Completable to other threads.
     */
    public volatile Completable skuSetObservable;
    /**
     * Vendor id to metadata list; cacheSkuSet stores here only the first set seen for each vendor.
     */
    public final Map<String, List<SkuMetadata>> metadataByKey = new ConcurrentHashMap<>();
    /**
     * Vendor id to every cached set state of that vendor, in load order.
     */
    public final Map<String, List<SkuSetState>> skuSetsByKey = new ConcurrentHashMap<>();
    public final Map<String, SkuSetState> skuSetsById = new ConcurrentHashMap<>();

    @GuardedBy("rwLock")
    public SkuUnit.PatternHolder panelMode = SkuUnit.PatternHolder.EMPTY;
    @GuardedBy("rwLock")
    public SkuSetState currentSkuSet = SkuSetState.EMPTY;
    /**
     * Fair mode grants the lock to waiting threads roughly in arrival order; the write lock is
     * reentrant, so reset can call the update methods while holding it.
     */
    public final ReadWriteLock rwLock = new ReentrantReadWriteLock(true);
    public final Lock readLock = rwLock.readLock();
    public final Lock writeLock = rwLock.writeLock();
    
    public final Object lazyLock = new Object();

    /**
     * Static, so ids added here mark sets as locked for every unit until clearExcludedSkuSetIds
     * runs.
     */
    public static final Set<String> skuSetIds = new HashSet<>();

    public SkuSetUnit(SkuSetUnitBuilder builder) {
        beautyMode = SkuSetUnitBuilder.getBeautyMode(builder);
        changeListener = SkuSetUnitBuilder.getListener(builder);
        activity = SkuSetUnitBuilder.getActivity(builder);
    }

    @WorkerThread
    public static List<YMKPrimitiveData.MakeupColor> getColorsForSkuSet(@Nullable SkuSetSupportedPattern pattern) {
        // A null pattern yields no colors.
        if (pattern == null) {
            return Collections.emptyList();
        }
        // colorReferences is a JSON array; each entry names a palette look and the intensity and
        // shine to apply to its colors.
        String skuDetails = pattern.getDetails().colorReferences;
        List<SkuSetSupportedPattern.ColorReference> colorReferenceList =
                GsonBaseResponse.GSON.fromJson(skuDetails, new TypeToken<ArrayList<SkuSetSupportedPattern.ColorReference>>() {
                }.getType());
        if (CollectionUtils.isCollectionEmpty(colorReferenceList)) {
            return Collections.emptyList();
        }

        List<YMKPrimitiveData.MakeupColor> lookColors = new ArrayList<>();
        for (SkuSetSupportedPattern.ColorReference colorReference : colorReferenceList) {
            List<YMKPrimitiveData.MakeupColor> paletteColors = PanelDataCenter.getPaletteColors(PanelDataCenter.loadLookData(colorReference.paletteGuid));
            // Every color of a palette gets its reference's intensity and shine; e.g. reference A
            // with 3 colors and B with 2 give 5 colors, the first three carrying A's values.
            for (YMKPrimitiveData.MakeupColor c : paletteColors) {
                c.setIntensity(colorReference.colorIntensity);
                c.setShineIntensity(colorReference.shineIntensity);
            }
            lookColors.addAll(paletteColors);
        }
        return lookColors;
    }

    public static SkuMetadata convertToMetadata(SkuSet skuSet) {
        // Every set maps to the same fixed SKU id; the metadata differ only by type, last-modified
        // time and vendor.
        return new SkuMetadata.Builder("SKU_SET_SKU_ID")
                .setType(skuSet.getType())
                .setLastModified(skuSet.getLastModified())
                .setVendor(skuSet.getVendor())
                .build();
    }

    public static void addExcludedSkuSetIds(Collection<String> ids) {
        skuSetIds.addAll(ids);
    }

    public static void clearExcludedSkuSetIds() {
        skuSetIds.clear();
    }

    public static boolean shouldShowNonDeletedSkuSet() {
        Log.debug("SkuSetUnit", "check is need to show NonDeletedSkuSet ExclusiveModeUnit enable " + ExclusiveModeUnit.isActive());
        // True exactly when exclusive mode is off.
        return !ExclusiveModeUnit.isActive();
    }

    public static List<String> getExclusiveSkuSetIds() {
        // A new mutable list on each call, so isSkuSetLocked can append to it; it stays empty
        // unless exclusive mode is active.
        final List<String> ids = new ArrayList<>();
        if (ExclusiveModeUnit.isActive()) {
            ids.addAll(ExclusiveModeUnit.getItemGuids(ExclusiveModeUnit.ItemType.SKU_SET));
        }
        return ids;
    }

    public static boolean isSkuSetLocked(String skuSetId) {
        final List<String> ids = getExclusiveSkuSetIds();
        // Locked means listed by exclusive mode or added through addExcludedSkuSetIds; duplicates
        // in the merged list do not change the result.
        ids.addAll(skuSetIds);
        return ids.contains(skuSetId);
    }

    public static Observable<List<String>> fetchSkuSetIds() {
        Log.debug("SkuSetUnit", "getSkuSetIDListFromServer");
        return new Factory.SkuSetListTask().build()
                .toObservable()
                .map(SkuSetUnit::extractSkuSetIds);
    }

    public static List extractSkuSetIds(SkuSetListResponse response) {
        List ids = new ArrayList();

        SkuSetListResponse.SkuSetInfo info;
        // The update clause adds the id after the body casts the element, so the ids keep the
        // response's order.
        for (Iterator i = response.getSkuSets().iterator(); i.hasNext(); ids.add(info.skuSetId)) {
            info = (SkuSetListResponse.SkuSetInfo) i.next();
        }

        return ids;
    }

    public static Completable fetchSkuSets() {
        // Ids are split into batches of 30, and concatMapSingle sends one look request per batch,
        // one after another; the looks are flattened into one list and synced together. E.g. 65
        // ids make batches of 30, 30 and 5, so three requests and a single sync.
        return fetchSkuSetIds()
                .map(SkuSetUnit::partitionIds)
                .concatMapIterable(Functions.identity())
                .concatMapSingle(SkuSetUnit::createSkuSetRequest)
                .concatMapIterable(LookListResponse::getLooks)
                .toList()
                .flatMapCompletable(SkuSetUnit::getSkuSetsByIds)
                .onErrorResumeNext(SkuSetUnit::recoverSkuSetError);
    }

    public static List<List<String>> partitionIds(List<String> ids) {
        // Lists.partition yields consecutive sublists of the given size; the last one holds the
        // remainder.
        return Lists.partition(ids, 30);
    }

    public static SingleSource<LookListResponse> createSkuSetRequest(List<String> idList) {
        return (new Factory.LookListTask(idList)).build();
    }

    public static CompletableSource getSkuSetsByIds(List skuSetList) {
        Iterator iterator = skuSetList.iterator();

        while (iterator.hasNext()) {
            LookListResponse.Look skuSet = (LookListResponse.Look) iterator.next();
            Log.debug("SkuSetUnit", "getSkuSetList, skuSetId: " + skuSet.skuSetId);
        }

        // Each look is only logged; the whole list is then synced in one call.
        return PanelDataCenter.SkuSetTasks.syncLooksAsync(skuSetList, true);
    }

    public static CompletableSource recoverSkuSetError(Throwable t) {
        return PanelDataCenter.SkuSetTasks.loadAllSkuSets().flatMapCompletable((data) -> {
            return resolveSkuSetError(t, data);
        });
    }

    public static CompletableSource resolveSkuSetError(Throwable t, Map data) {
        // Null or empty stored data leaves nothing to fall back on, so the original error is kept.
        return (data == null || data.isEmpty()) ? Completable.error(t) : Completable.complete();
    }

    /**
     * Runs the callable holding the lock and releases it in finally; wrap's result is thrown with
     * no throws clause, so it is unchecked and callers need not handle checked exceptions.
     */
    public static <T> T runLocked(@NonNull Lock lock, @NonNull Callable<T> callable) {
        try {
            lock.lock();
            return callable.call();
        } catch (Throwable t) {
            throw ExceptionUtils.wrap(t);
        } finally {
            lock.unlock();
        }
    }

    public static SkuMetadata convertSkuSetToMetadata(@NonNull SkuSetState skuSetState) {
        final SkuSet skuSet = skuSetState.getSkuSet();
        return convertToMetadata(skuSet);
    }

    public static void runLockedAction(@NonNull Lock lock, @NonNull Runnable runnable) {
        // Adapts the runnable to the callable form through runVoid, whose null result is
        // discarded.
        runLocked(lock, () -> runVoid(runnable));
    }

    public static Void runVoid(@NonNull Runnable runnable) {
        runnable.run();
        return null;
    }

    public static SkuInfo toSkuInfo(@NonNull SkuMetadata metadata) {
        return SkuInfoFactory.createEmptySkuInfo(metadata);
    }

    public final void resetState() {
        // Takes no lock itself; reset calls it under the write lock, and each update takes that
        // write lock again, which the reentrant lock allows.
        updateCurrentSkuSet(SkuSetState.EMPTY);
        updatePanelMode(SkuUnit.PatternHolder.EMPTY);
    }

    public final SkuSetState getCurrentSkuSet() {
        // Unlocked read; readCurrentSkuSetLocked gives the locked form.
        return currentSkuSet;
    }

    public final SkuUnit.PatternHolder setPanelMode(SkuUnit.PatternHolder panelMode) {
        // Returns the assigned value so it can serve as the callable result in runLocked.
        return this.panelMode = panelMode;
    }

    public final SkuSetState setCurrentSkuSet(SkuSetState currentSkuSet) {
        return this.currentSkuSet = currentSkuSet;
    }

    // *********** Public APIs ***********

    public void notifyListener(SkuMetadata skuMetadata, boolean fromManual) {
        // The listener is never null, because the builder substitutes the no-op listener for a
        // missing one.
        changeListener.onSkuSetChanged(this, skuMetadata, fromManual);
    }

    public void reset() {
        runLockedAction(writeLock, this::resetState);
    }

    @Nullable
    public SkuSetState getSkuSetById(@NonNull String skuSetId) {
        // Null until cacheSkuSet has stored that id, which happens only while the sku set
        // observable loads.
        return skuSetsById.get(skuSetId);
    }

    @Nullable
    public List<SkuSetState> getSkuSets(@NonNull String vendorId) {
        // Returns the cached list itself, or null for a vendor with no cached sets.
        return skuSetsByKey.get(vendorId);
    }

    @Nullable
    public List<SkuMetadata> getMetadataList(@NonNull String vendorId) {
        return metadataByKey.get(vendorId);
    }

    public Completable getSkuSetObservable() {
        // double-checked lazy creation
        if (skuSetObservable == null) {
            // Only the first caller creates the Completable; the unlocked check skips the monitor
            // once it exists.
            synchronized (lazyLock) {
                if (skuSetObservable == null) {
                    skuSetObservable = createSkuSetObservable();
                    return skuSetObservable;
                }
            }
        }
        return skuSetObservable;
    }

    public final Completable createSkuSetObservable() {
        // Nothing loads until the first subscription; cache then runs the load once and replays
        // its completion or error to later subscribers. Each loaded set goes through cacheSkuSet,
        // and ignoreElements drops the true results.
        return PanelDataCenter.SkuSetTasks
                .loadSkuSetsByType(beautyMode.getFeatureType().toString())
                .flattenAsObservable(Functions.identity())
                .map((skuSet) -> cacheSkuSet(skuSet))
                .ignoreElements()
                .cache();
    }

    public final Boolean cacheSkuSet(SkuSet skuSet) {
        final String vendorId = skuSet.getVendor();
        // Only a vendor's first set supplies its metadata; later sets of that vendor add nothing
        // here.
        if (metadataByKey.get(vendorId) == null) {
            metadataByKey.put(vendorId, Lists.newArrayList(convertToMetadata(skuSet)));
        }
        // Building the state starts loading its products at once.
        final SkuSetState skuSetState = new SkuSetState(skuSet);
        skuSetsById.put(skuSet.getSkuSetId(), skuSetState);
        // E.g. sets s1 and s2 of vendor A leave skuSetsByKey holding both states for A,
        // metadataByKey holding only s1's metadata, and both ids in skuSetsById.
        final List<SkuSetState> skuSets = skuSetsByKey.get(vendorId);
        if (skuSets != null) {
            skuSets.add(skuSetState);
            skuSetsByKey.put(vendorId, skuSets);
        } else {
            skuSetsByKey.put(vendorId, Lists.newArrayList(skuSetState));
        }
        // The constant true gives map a value to emit.
        return true;
    }

    public void updatePanelMode(SkuUnit.PatternHolder panelMode) {
        runLocked(writeLock, () -> setPanelMode(panelMode));
    }

    public void updateCurrentSkuSet(SkuSetState currentSkuSet) {
        runLocked(writeLock, () -> setCurrentSkuSet(currentSkuSet));

        // Runs after this method's own lock hold ends, though a caller such as reset may still
        // hold the write lock.
        refreshDebugInfo();
    }

    public final void refreshDebugInfo() {
        // Debug text is shown only with the test option on and a live activity.
        if (TestConfigHelper.getInstance().isShowSkuDebugInfo() && ConditionalGuards.isActivityAlive(activity)) {
            TextView view = (TextView) activity.findViewById(R.id.sku_debug_info_text);
            // Nothing is shown for the empty set; the products are delivered on the main thread
            // before the view is touched.
            if (view != null && currentSkuSet != SkuSetState.EMPTY) {
                currentSkuSet.getProductsObservable()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(RxObservers.fromConsumer((productItems) -> showDebugInfo(view, productItems)));
            }
        }
    }

    public final void showDebugInfo(TextView view, Collection<SkuSetItem> productItems) {
        view.setVisibility(View.VISIBLE);
        // The text is one line with the set id, then one line per product, e.g. "sku guid: g1, sku
        // item guid: i1".
        StringBuilder builder = new StringBuilder("sku set id: " + currentSkuSet.getSkuSet().getSkuSetId() + "\n");
        for (SkuSetItem item : productItems) {
            builder.append("sku guid: ")
                    .append(item.getSkuGuid())
                    .append(", sku item guid: ")
                    .append(item.getItemGuid())
                    .append("\n");
        }
        view.setText(builder.toString());
    }

    public SkuSetState readCurrentSkuSetLocked() {
        // The read lock admits several readers at once while excluding updateCurrentSkuSet and
        // updatePanelMode.
        return runLocked(readLock, this::getCurrentSkuSet);
    }

    // *********** Interface & Classes ***********

    @FunctionalInterface
    public interface SkuSetChangeListener {
        /**
         * Default for builders given no listener, so notifyListener needs no null check.
         */
        SkuSetChangeListener NO_OP_LISTENER = (unit, skuSet, fromManual) -> doNothing(unit, skuSet, fromManual);

        static void doNothing(SkuSetUnit unit, SkuMetadata metadata, boolean fromManual) {
        }

        void onSkuSetChanged(SkuSetUnit unit, SkuMetadata metadata, boolean fromManual);
    }

    public static class SkuSetUnitBuilder {
        public final Activity activity;
        public final BeautyMode beautyMode;
        public SkuSetChangeListener listener = SkuSetChangeListener.NO_OP_LISTENER;

        public SkuSetUnitBuilder(Activity activity, BeautyMode beautyMode) {
            this.beautyMode = beautyMode;
            this.activity = activity;
        }

        public static BeautyMode getBeautyMode(SkuSetUnitBuilder builder) {
            return builder.beautyMode;
        }

        public static SkuSetChangeListener getListener(SkuSetUnitBuilder builder) {
            return builder.listener;
        }

        public static Activity getActivity(SkuSetUnitBuilder builder) {
            return builder.activity;
        }

        public SkuSetUnitBuilder setListener(@Nullable SkuSetChangeListener listener) {
            // Null restores the no-op listener rather than storing null.
            if (listener == null) {
                this.listener = SkuSetChangeListener.NO_OP_LISTENER;
            } else {
                this.listener = listener;
            }
            return this;
        }

        public SkuSetUnit build() {
            return createUnit(beautyMode);
        }

        public final SkuSetUnit createUnit(BeautyMode beautyMode) {
            // HAIR_DYE gets the subclass; UNDEFINED and every other mode get the base unit.
            switch (beautyMode) {
                case HAIR_DYE:
                    return new PeltaRelSkuSetUnit(this);
                case UNDEFINED:
                default:
                    return new SkuSetUnit(this);
            }
        }
    }

    public static class PeltaRelSkuSetUnit extends SkuSetUnit {
        /**
         * Adds nothing to the base unit in the shown code; only the type differs.
         */
        public PeltaRelSkuSetUnit(SkuSetUnit.SkuSetUnitBuilder builder) {
            super(builder);
        }
    }

    public static class SkuSetState {
        /**
         * Shared sentinel wrapping SkuSet.EMPTY; it never loads products or items.
         */
        public static final SkuSetState EMPTY = new SkuSetState();
        public final SkuSet skuSet;
        /**
         * Kept as one list object whose contents setProductItemInfos replaces.
         */
        public final List<SkuSetProductItemInfoUnit.SkuSetProductItemInfoAdapter.SkuItemData> productItemInfos = new ArrayList<>();

        /**
         * Null for the empty set, where getProductsObservable substitutes an empty list.
         */
        public volatile Single<Collection<SkuSetItem>> productsObservable;
        public volatile Completable itemsObservable;
        public volatile Collection<SkuSetSupportedPattern> skuSetItems;
        public final Object itemsLock = new Object();

        // *********** getter & setter & Constructor ***********

        public SkuSetState() {
            skuSet = SkuSet.EMPTY;
        }

        public SkuSetState(@NonNull SkuSet skuSet) {
            this.skuSet = skuSet;
            // The empty set starts no loading.
            if (skuSet == SkuSet.EMPTY) {
                return;
            }
            // cache shares one load among all subscribers, and the immediate subscribe starts it
            // now, so later subscribers get the replayed result.
            productsObservable = PanelDataCenter.SkuSetTasks
                    .loadSkuSetItems(skuSet.getSkuSetId())
                    .cache();
            productsObservable.subscribe(RxObservers.defaultObserver());
        }

        /**
         * Loads the set's patterns only once. The set test at the start is a quick check without
         * the lock; inside the lock only itemsObservable is checked again. If items were stored
         * through setItems and no load ever started, this completes at once.
         */
        public Completable loadItems() {
            if (skuSet == SkuSet.EMPTY) {
                return Completable.complete();
            }
            if (CollectionUtils.isCollectionEmpty(skuSetItems) && itemsObservable == null) {
                synchronized (itemsLock) {
                    if (itemsObservable == null) {
                        // The cached Completable runs the load once; on success updateItems stores
                        // the patterns.
                        itemsObservable = PanelDataCenter.SkuSetTasks
                                .loadSupportedPatterns(skuSet.getSkuSetId())
                                .map(this::updateItems)
                                .toCompletable()
                                .cache();
                        return itemsObservable;
                    }
                }
            }
            // A caller that lost the race, or one arriving later, gets the same cached load.
            return itemsObservable != null ? itemsObservable : Completable.complete();
        }

        public final Collection updateItems(Collection<SkuSetSupportedPattern> skuSetSupportedPatterns) {
            // Stored under itemsLock, the same monitor loadItems uses while creating the load.
            synchronized (itemsLock) {
                skuSetItems = skuSetSupportedPatterns;
                return skuSetSupportedPatterns;
            }
        }

        public SkuSet getSkuSet() {
            return skuSet;
        }

        public Single<Collection<SkuSetItem>> getProductsObservable() {
            return productsObservable == null ? Single.just(Collections.emptyList()) : productsObservable;
        }

        public Collection<SkuSetSupportedPattern> getItems() {
            return skuSetItems;
        }

        @Nullable
        public SkuSetSupportedPattern getFirstItem() {
            // Returns null when no items have been loaded or the collection is empty.
            if (CollectionUtils.isCollectionEmpty(skuSetItems)) {
                return null;
            }
            // The first item in the collection's iteration order.
            return Iterables.get(skuSetItems, 0);
        }

        public void setItems(Collection<SkuSetSupportedPattern> items) {
            // Written without itemsLock; a non-empty value makes a later loadItems skip loading
            // when none has started.
            skuSetItems = items;
        }

        public List<SkuSetProductItemInfoUnit.SkuSetProductItemInfoAdapter.SkuItemData> getProductItemInfos() {
            // A read-only view over the held list, so later setProductItemInfos calls show through
            // it.
            return Collections.unmodifiableList(productItemInfos);
        }

        public void setProductItemInfos(List<SkuSetProductItemInfoUnit.SkuSetProductItemInfoAdapter.SkuItemData> productItemInfos) {
            this.productItemInfos.clear();
            this.productItemInfos.addAll(productItemInfos);
        }

        public static List<String> getPaletteGuids(@Nullable SkuSetSupportedPattern pattern) {
            // Same parsing as getColorsForSkuSet, but returns only the palette guids, in order and
            // with duplicates kept.
            if (pattern == null) {
                return Collections.emptyList();
            }
            String skuDetails = pattern.getDetails().colorReferences;
            List<SkuSetSupportedPattern.ColorReference> colorReferenceList =
                    GsonBaseResponse.GSON.fromJson(skuDetails, new TypeToken<ArrayList<SkuSetSupportedPattern.ColorReference>>() {
                    }.getType());
            if (CollectionUtils.isCollectionEmpty(colorReferenceList)) {
                return Collections.emptyList();
            }

            List<String> paletteGuids = new ArrayList<>();
            for (SkuSetSupportedPattern.ColorReference colorReference : colorReferenceList) {
                paletteGuids.add(colorReference.paletteGuid);
            }
            return paletteGuids;
        }
    }
}
