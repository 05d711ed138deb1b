/*
 * Builds SkuInfo objects, either by parsing a downloaded room file and an optional banner file or
 * as empty placeholders, and turns a SkuInfo into its database forms. Those forms are one
 * SkuRecord row plus one SkuItem per metadata item. The banner file is skipped only when the
 * caller passes the shared emptyFile sentinel itself.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.database.ymk.sku.SkuItem;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.database.ymk.sku.SkuRecord;
import com.pf.common.utility.CollectionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import threading.ThreadChecks;

public final class SkuInfoFactory {
    /**
     * A sentinel compared by reference in createSkuInfo: passing this exact instance skips banner
     * parsing, but another File built from an empty path is still parsed.
     */
    public static final File emptyFile = new File("");

    @WorkerThread
    @NonNull
    public static SkuInfo createSkuInfo(@NonNull SkuMetadata metadata, @NonNull File roomFile, @NonNull File bannerFile, @NonNull String language) {
        // Must run off the main thread, because both parsers read files from disk.
        ThreadChecks.assertWorkerThread();
        SkuInfo.SkuConfig config = SkuInfoParser.parseRoom(metadata, roomFile);
        // With no banner file, SkuBanner.EMPTY is used, so the resulting SkuInfo never holds a
        // null banner.
        SkuInfo.SkuBanner banner = bannerFile != emptyFile ? SkuInfoParser.parseDfp(metadata, bannerFile) : SkuInfo.SkuBanner.EMPTY;
        return new SkuInfo(metadata, config, banner, language);
    }

    @NonNull
    public static SkuInfo createEmptySkuInfo(@NonNull SkuMetadata metadata) {
        return new SkuInfo(metadata, SkuInfo.SkuConfig.EMPTY, SkuInfo.SkuBanner.EMPTY, "");
    }

    public static SkuRecord toSkuDbRow(@NonNull SkuInfo skuInfo) {
        return new SkuRecord(skuInfo);
    }

    public static List<SkuItem> toSkuDbItems(@NonNull SkuInfo skuInfo) {
        SkuMetadata metadata = skuInfo.getMetadata();
        Map<String, SkuMetadata.Item> itemMap = metadata.getItemMap();
        // A SKU with no items produces an empty immutable list, so callers must not add to the
        // result.
        if (CollectionUtils.isMapEmpty(itemMap)) {
            return Collections.emptyList();
        }

        List<SkuItem> skuItems = new ArrayList<>();
        // Produces one row per entry of the metadata item map, in the map's iteration order; each
        // row's item info is looked up in skuInfo by the entry's item guid and tagged with the SKU
        // id.
        for (Map.Entry<String, SkuMetadata.Item> entry : itemMap.entrySet()) {
            SkuMetadata.Item item = entry.getValue();
            SkuInfo.SkuItemInfo itemInfo = skuInfo.getItemInfo(entry.getKey());
            skuItems.add(new SkuItem(metadata, item, itemInfo, skuInfo.getSkuId()));
        }

        return skuItems;
    }
}
