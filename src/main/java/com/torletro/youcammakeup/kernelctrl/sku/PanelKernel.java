package com.torletro.youcammakeup.kernelctrl.sku;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.unit.sku.SkuItems;

import java.util.Collections;

/**
 * What the makeup panels ask about SKUs: the built-in SKUs they fall back to and a SKU's name or
 * thumbnail kind by its guid, read through the SKU manager's data source.
 */
public final class PanelKernel {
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

    public static boolean isPerfectSku(@Nullable SkuMetadata sku) {
        return sku != null && SkuManager.isPerfectSku(sku);
    }

    public static boolean isPerfectStyleSku(@Nullable SkuMetadata sku) {
        return isPerfectSku(sku);
    }

    /** The SKU of the given guid among the SKUs of the given type. */
    @WorkerThread
    @NonNull
    public SkuMetadata getSku(@NonNull String skuGuid, @NonNull String skuType) {
        return SkuManager.createDefaultSkuFlow().getMetadataForTypes(skuGuid, Collections.singleton(skuType));
    }

    /** The name the SKU shows (its metadata's name). */
    @WorkerThread
    public String getSkuName(@NonNull String skuGuid, @NonNull String skuType) {
        return SkuManager.createDefaultSkuFlow().getSkuInfoByGuid(skuGuid).getMetadataName();
    }

    /** True when the SKU ships its series thumbnails as a package. */
    @WorkerThread
    public boolean isSkuThumbnail(@NonNull String skuGuid, @NonNull String skuType) {
        return SkuItems.isThumbnailSku(SkuItems.forGuid(skuGuid));
    }
}
