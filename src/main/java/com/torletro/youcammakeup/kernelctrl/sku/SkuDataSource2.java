/*
 * Contract for reading stored SKU info and metadata, either by GUID list or through a
 * SkuFilterSetting, for checking whether SKUs are stored or enabled, and for removing them. Every
 * lookup marked @NonNull must return an object even when nothing matches, so callers never
 * null-check the result.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.unit.sku.SkuItemInfo;

import java.util.Collection;
import java.util.List;

public interface SkuDataSource2 {
    @NonNull
    Collection<SkuInfo> queryInfos(Collection<String> strings, String loadStrategy, boolean force);

    @NonNull
    Collection<SkuInfo> queryInfosByGuid(Collection<String> guids, boolean availableOnly);

    @NonNull
    Collection<SkuMetadata> queryMetadata(Collection<String> guids, boolean force);

    boolean hasSkus(@NonNull Collection<String> guids, boolean availableOnly);

    /** Removes the stored SKUs (their metadata and files); false when none of them is stored. */
    boolean removeSkus(@NonNull Collection<String> skuGuids, boolean internalUseOnly);

    @NonNull
    SkuInfo getSkuInfoFlagged(@NonNull String guid, boolean doNotFetchFilename);

    @NonNull
    SkuInfo getSkuInfo(@NonNull String skuGuid, @NonNull Collection<String> brands);

    @NonNull
    SkuInfo getSkuInfoByGuid(@NonNull String guid);

    @NonNull
    Collection<SkuItemInfo> getSkuList(@NonNull SkuFilterSetting skuFilterSetting);

    @NonNull
    List<SkuMetadata> getMetadataList(@NonNull SkuFilterSetting skuFilterSetting);

    @NonNull
    SkuMetadata getMetadata(@NonNull String guid, boolean bestOnly);

    @NonNull
    SkuMetadata getMetadataForTypes(@NonNull String guid, @NonNull Collection<String> types);

    @NonNull
    List<String> getGuids(@NonNull SkuFilterSetting skuFilterSetting);

    boolean isEnabled(@NonNull String guid, boolean doTrack);

    @WorkerThread
    @NonNull
    SkuMetadata readMetadata(SQLiteDatabase db, @NonNull String guid, boolean force);
}
