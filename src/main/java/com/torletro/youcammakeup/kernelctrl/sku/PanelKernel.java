package com.torletro.youcammakeup.kernelctrl.sku;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pf.ymk.model.ItemSubType;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.unit.sku.SkuItems;

import java.util.Collections;
import java.util.function.Supplier;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import threading.ThreadChecks;

/**
 * What the makeup panels ask about SKUs: the built-in SKUs they fall back to and a SKU's name or
 * thumbnail kind by its guid, read through the SKU manager's data source.
 */
public final class PanelKernel implements SkuRenderer {
    /** The app's own "perfect" SKU; the perfect style SKU is the same one. */
    public static final SkuMetadata PERFECT_SKU = SkuManager.perfectSkuMetadata;
    public static final SkuMetadata PERFECT_STYLE_SKU = PERFECT_SKU;
    /** No SKU (a panel with nothing selected). */
    public static final SkuMetadata EMPTY = SkuManager.noSkuMetadata;
    public static final SkuMetadata EMPTY_SKU = EMPTY;
    public static final SkuMetadata NONE = EMPTY;

    private static final PanelKernel INSTANCE = new PanelKernel();

    private PanelKernel() {
    }

    public static PanelKernel getInstance() {
        return INSTANCE;
    }

    /**
     * The vendors of the stored SKUs the search finds (each once), limited to its vendor filter when one is given.
     * The live camera's category control asks on the main thread: there it is read on a worker, as getSku does.
     */
    @NonNull
    public java.util.Set<String> getSkuVendors(@NonNull FindSkuParams params) {
        return readOffMainThread(() -> {
            java.util.Set<String> vendors = new java.util.LinkedHashSet<>();
            for (SkuMetadata sku : SkuManager.createDefaultSkuFlow().getMetadataList(params.filter)) {
                String vendor = sku.getVendor();
                if (vendor != null && !vendor.isEmpty()
                        && (params.vendorFilter.isEmpty() || params.vendorFilter.contains(vendor))) {
                    vendors.add(vendor);
                }
            }
            return vendors;
        });
    }

    /** The stored SKUs of the feature (and sub types, when given): the ones ready to use; on the main thread read on a worker. */
    @NonNull
    public java.util.List<SkuMetadata> getReadySkus(@NonNull String featureType, ItemSubType... subTypes) {
        SkuFilterSetting.SkuFilterSettingBuilder filter = new SkuFilterSetting.SkuFilterSettingBuilder().setType(featureType);
        if (subTypes != null && subTypes.length > 0) {
            filter.setSubtypes(java.util.Arrays.asList(subTypes));
        }
        return readOffMainThread(() -> SkuManager.createDefaultSkuFlow().getMetadataList(filter.build()));
    }

    public static boolean isPerfectSku(@Nullable SkuMetadata sku) {
        return sku != null && SkuManager.isPerfectSku(sku);
    }

    /** The stored SKU of the given guid (Perfect when none is stored); on the main thread (the panels ask there) it is read on a worker. */
    @NonNull
    public SkuMetadata getSku(@NonNull String skuGuid, @NonNull String skuType) {
        // Read by the SKU's own guid (getMetadataForTypes takes an item guid and looks up its SKU).
        return readOffMainThread(() -> SkuManager.createDefaultSkuFlow().getMetadata(skuGuid, false));
    }

    /** The name the SKU shows (its metadata's name). */
    @WorkerThread
    public String getSkuName(@NonNull String skuGuid, @NonNull String skuType) {
        return SkuManager.createDefaultSkuFlow().getSkuInfoByGuid(skuGuid).getMetadataName();
    }

    /**
     * The short name of the SKU's item (a palette of a brand SKU: item guid = palette guid), from
     * the item row's itemName column (SkuQueries.buildSkuDetails keeps it in SkuItemInfo.thumbnail).
     */
    @NonNull
    public String getName(@NonNull String skuGuid, @NonNull String itemGuid, @NonNull String skuType) {
        return SkuInfo.orEmpty(findItem(skuGuid, itemGuid).thumbnail);
    }

    /** The item's long name (itemLongName, kept in SkuItemInfo.templateId); "" when it has none. */
    @NonNull
    public String getDescription(@NonNull String skuGuid, @NonNull String itemGuid, @NonNull String skuType) {
        return SkuInfo.orEmpty(findItem(skuGuid, itemGuid).templateId);
    }

    /** The palette header's title: the item's long name, else its short name. */
    @NonNull
    public String getTitle(@NonNull String skuGuid, @NonNull String itemGuid, @NonNull String skuType) {
        String title = getDescription(skuGuid, itemGuid, skuType);
        return title.isEmpty() ? getName(skuGuid, itemGuid, skuType) : title;
    }

    @NonNull
    public String getPaletteName(@NonNull String skuGuid, @NonNull String paletteGuid, @NonNull String skuType) {
        return getName(skuGuid, paletteGuid, skuType);
    }

    /**
     * The SKU's item; none for the built-in (no-SKU) entries. The palette cells name it while they bind, on the main
     * thread: there it is read on a worker, as getSku does.
     */
    @NonNull
    private static SkuInfo.SkuItemInfo findItem(String skuGuid, String itemGuid) {
        if (skuGuid == null || skuGuid.isEmpty() || SkuManager.isNoSkuId(skuGuid) || itemGuid == null) {
            return SkuInfo.SkuItemInfo.EMPTY;
        }
        return readOffMainThread(() -> {
            SkuInfo info = SkuManager.createDefaultSkuFlow().getSkuInfoByGuid(skuGuid);
            return info == null ? SkuInfo.SkuItemInfo.EMPTY : info.config.getItem(itemGuid);
        });
    }

    /**
     * Runs a database read at once off the main thread; on the main thread (where the panels and the live camera's
     * category control ask) on a worker, waiting for it.
     */
    private static <T> T readOffMainThread(Supplier<T> read) {
        return ThreadChecks.isMainThread() ? Single.fromCallable(read::get).subscribeOn(Schedulers.io()).blockingGet() : read.get();
    }

    /** True when the SKU ships its series thumbnails as a package. */
    @WorkerThread
    public boolean isSkuThumbnail(@NonNull String skuGuid, @NonNull String skuType) {
        return SkuItems.isThumbnailSku(SkuItems.forGuid(skuGuid));
    }

    /**
     * The collage template kept for the SKU at the level. No stored template names a SKU (only the
     * server's template request ties them, see CollageTemplateRequest), so none is kept: "".
     */
    @Override
    public String render(String skuGuid, int skuLevel) {
        return "";
    }

    /**
     * The feature types (BeautyMode.getFeatureType names) whose SKU data is still syncing; their menu entries wait
     * for it. No running SKU sync is tracked, so none waits.
     */
    public static java.util.Set<String> getWaitingFeatureTypes() {
        return Collections.emptySet();
    }

    public static SkuSync getSkuSync() {
        return SkuSync.INSTANCE;
    }

    /** Waits for a feature type's SKU data in a language; with no sync tracked, it is ready at once. */
    public static final class SkuSync {
        static final SkuSync INSTANCE = new SkuSync();

        private SkuSync() {
        }

        public io.reactivex.Completable waitForSkuReady(String featureType, String language) {
            return io.reactivex.Completable.complete();
        }
    }
}
