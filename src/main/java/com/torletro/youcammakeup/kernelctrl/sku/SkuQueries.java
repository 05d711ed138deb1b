package com.torletro.youcammakeup.kernelctrl.sku;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.database.ymk.sku.SkuDao;
import com.torletro.youcammakeup.database.ymk.sku.SkuItem;
import com.torletro.youcammakeup.database.ymk.sku.SkuItemDao;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.database.ymk.sku.SkuRecord;
import com.google.common.base.Joiner;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ExceptionUtils;
import com.pf.ymk.model.ItemSubType;

import app.launcher3.CursorUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import threading.ThreadChecks;

import validation.Preconditions2;

/**
 * Reads and updates the SKU and SKU-item tables for worker threads: each public method asserts
 * that it is off the main thread and then hands the work to SkuDao or SkuItemDao. Most failures
 * are rethrown through ExceptionUtils.wrap, while the two "Safely" queries return an empty list
 * instead. Filtered queries build a SQL WHERE string from small clause builders, where a null
 * clause means no condition, and join the clauses with AND or OR while skipping nulls. Each
 * matching SKU row is then combined with its item rows into a SkuInfo. The sorted variants reorder
 * their results to follow the order of the caller's guid list.
 */
public final class SkuQueries {
    //region Public
    @WorkerThread
    public static boolean containsSku(@NonNull SQLiteDatabase database, @NonNull String guid, boolean includeDeleted) {
        ThreadChecks.assertWorkerThread();
        return SkuDao.containsSku(database, guid, includeDeleted);
    }

    @WorkerThread
    public static boolean containsAllSkus(@NonNull SQLiteDatabase database, @NonNull Collection<String> guids, boolean includeDeleted) {
        ThreadChecks.assertWorkerThread();
        return SkuDao.containsAll(database, guids, includeDeleted);
    }

    @WorkerThread
    @NonNull
    public static SkuInfo querySkuInfo(@NonNull SQLiteDatabase database, @NonNull String guid, @NonNull String language, boolean includeDeleted) {
        ThreadChecks.assertWorkerThread();
        try {
            // The SKU row and its item rows are read with the same includeDeleted and language,
            // and the row lookup's result is unwrapped with get() before conversion.
            return toSkuInfo(SkuDao.getSku(database, guid, includeDeleted, language).get(), SkuItemDao.getSkuItemsForGuid(database, guid, includeDeleted, language));
        } catch (Throwable ex) {
            throw ExceptionUtils.wrap(ex);
        }
    }

    @WorkerThread
    @NonNull
    public static List<String> queryGuids(@NonNull SQLiteDatabase database, @NonNull SkuFilterSetting settings, @NonNull String language) {
        ThreadChecks.assertWorkerThread();
        try {
            return SkuDao.queryIds(database, buildWhereClause(settings, language), null);
        } catch (Throwable ex) {
            throw ExceptionUtils.wrap(ex);
        }
    }

    @WorkerThread
    @NonNull
    public static SkuInfo querySkuInfoChecked(@NonNull SQLiteDatabase database, @NonNull String itemGuid, @NonNull Collection<String> ignoredGuids, @NonNull String language) {
        ThreadChecks.assertWorkerThread();
        try {
            // Resolves the SKU that owns itemGuid and always loads it with deleted rows included,
            // so the deleted check below can see the flag.
            SkuInfo result = querySkuInfo(database, SkuItemDao.getSkuGuidByItemGuid2(database, itemGuid, language), language, true);
            // A deleted SKU is rejected unless its guid is in ignoredGuids; the exception is
            // caught below and rethrown through ExceptionUtils.wrap like any other failure.
            if (result.isDeleted() && !ignoredGuids.contains(result.getMetadataId())) {
                throw new IllegalArgumentException("Provide item guid sku is deleted!");
            }
            return result;
        } catch (Throwable ex) {
            throw ExceptionUtils.wrap(ex);
        }
    }

    @WorkerThread
    @NonNull
    public static List<SkuInfo> querySkuInfoList(@NonNull SQLiteDatabase database, @NonNull SkuFilterSetting settings, @NonNull String language) {
        ThreadChecks.assertWorkerThread();
        try {
            List<SkuInfo> result = new ArrayList<>();
            for (SkuRecord row : SkuDao.querySkus(database, buildWhereClause(settings, language), null, null)) {
                // Runs one extra item query per matched SKU row; the items honour
                // settings.ignoreDeletedFlag as their includeDeleted, which is separate from the
                // row filter built from settings.
                result.add(toSkuInfo(row, SkuItemDao.getSkuItemsForGuid(database, row.getSkuGuid(), settings.ignoreDeletedFlag, language)));
            }
            return result;
        } catch (Throwable ex) {
            throw ExceptionUtils.wrap(ex);
        }
    }

    @WorkerThread
    @NonNull
    public static List<SkuInfo> querySkuInfoListSorted(SQLiteDatabase database, Collection<String> guids, String vendor, String language, boolean includeDeleted) {
        ThreadChecks.assertWorkerThread();
        try {
            List<SkuInfo> unorderedSkuInfoList = new ArrayList<>();
            // An empty guid collection returns at once, without touching the database.
            if (CollectionUtils.isCollectionEmpty(guids)) {
                return unorderedSkuInfoList;
            }
            // Rows must match one of the guids, have the vendor as either vendor or sourceVendor,
            // match the language, and be undeleted unless includeDeleted; empty vendor or language
            // drop that condition.
            String where = joinWithAnd(buildGuidClause(guids), buildVendorClause(vendor), buildLanguageClause(language), buildNotDeletedClause(includeDeleted));
            for (SkuRecord row : SkuDao.querySkus(database, where, null, null)) {
                unorderedSkuInfoList.add(toSkuInfo(row, SkuItemDao.getSkuItemsForGuid(database, row.getSkuGuid(), includeDeleted, language)));
            }
            // ensure the order correctness of input guids
            return Ordering.explicit(Lists.newArrayList(guids))
                    .onResultOf(SkuQueries::getSkuGuidKey)
                    .sortedCopy(unorderedSkuInfoList);
        } catch (Throwable ex) {
            throw ExceptionUtils.wrap(ex);
        }
    }

    @WorkerThread
    public static List<SkuInfo> querySkuInfoListSortedByGuid(SQLiteDatabase database, Collection<String> guids, String language, boolean includeDeleted) {
        ThreadChecks.assertWorkerThread();
        try {
            List<SkuInfo> unorderedSkuInfoList = new ArrayList<>();
            if (CollectionUtils.isCollectionEmpty(guids)) {
                return unorderedSkuInfoList;
            }
            // Same as querySkuInfoListSorted but with no vendor condition.
            String where = joinWithAnd(buildGuidClause(guids), buildLanguageClause(language), buildNotDeletedClause(includeDeleted));
            for (SkuRecord row : SkuDao.querySkus(database, where, null, null)) {
                unorderedSkuInfoList.add(toSkuInfo(row, SkuItemDao.getSkuItemsForGuid(database, row.getSkuGuid(), includeDeleted, language)));
            }
            // ensure the order correctness of input guids
            return Ordering.explicit(Lists.newArrayList(guids))
                    .onResultOf(SkuQueries::getSkuGuid)
                    .sortedCopy(unorderedSkuInfoList);
        } catch (Throwable ex) {
            throw ExceptionUtils.wrap(ex);
        }
    }

    @WorkerThread
    @NonNull
    public static List<SkuRecord> querySkuMetadataList(SQLiteDatabase database, SkuFilterSetting settings, String language) {
        ThreadChecks.assertWorkerThread();
        try {
            // Returns bare SKU rows, without loading their items.
            return SkuDao.querySkus(database, buildWhereClause(settings, language), null, null);
        } catch (Throwable ex) {
            throw ExceptionUtils.wrap(ex);
        }
    }

    @WorkerThread
    public static boolean isSkuUsableChecked(@NonNull SQLiteDatabase database, @NonNull String guid) {
        ThreadChecks.assertWorkerThread();
        // Runs isSkuUsable, which deletes the SKU's row and its item rows, through
        // CursorUtils.inTransaction on the same database.
        return CursorUtils.inTransaction(database, () -> isSkuUsable(database, guid));
    }

    @WorkerThread
    public static boolean isAllSkuUsableChecked(@NonNull SQLiteDatabase database) {
        ThreadChecks.assertWorkerThread();
        // Runs isAllSkuUsable through CursorUtils.inTransaction, so both of its table deletes go
        // through one call.
        return CursorUtils.inTransaction(database, () -> isAllSkuUsable(database));
    }

    @WorkerThread
    @NonNull
    public static List<String> queryStringsSafely(@NonNull SQLiteDatabase database, @NonNull String language) {
        ThreadChecks.assertWorkerThread();
        try {
            return SkuDao.getIdsByLanguage(database, language);
        } catch (Throwable ex) {
            // Any failure yields an empty immutable list rather than an exception.
            return Collections.emptyList();
        }
    }

    /** Every SKU guid in the table (each once, whatever its language or deleted flag). */
    @WorkerThread
    @NonNull
    public static List<String> getAllSkuIds(@NonNull SQLiteDatabase database) {
        ThreadChecks.assertWorkerThread();
        return SkuDao.queryIds(database, null, null);
    }

    @WorkerThread
    @NonNull
    public static Collection<String> queryAllStringsSafely(@NonNull SQLiteDatabase database) {
        ThreadChecks.assertWorkerThread();
        try {
            // Returns the guids SkuDao.getDeletedIds reports, or an empty immutable list if that
            // query fails.
            return SkuDao.getDeletedIds(database);
        } catch (Throwable ex) {
            return Collections.emptyList();
        }
    }
    //endregion

    //region Public (modify database)
    @WorkerThread
    public static boolean deleteSkuGuids(@NonNull SQLiteDatabase database, @NonNull Iterable<String> guids) {
        ThreadChecks.assertWorkerThread();
        // The non-short-circuit & makes the item table update run even when the SKU table update
        // returns false; the result is true only when both return true.
        return SkuDao.setDeleted(database, guids) & SkuItemDao.setDeleted(database, guids);
    }

    @WorkerThread
    public static boolean removeSkuGuids(@NonNull SQLiteDatabase database, @NonNull Iterable<String> guids) {
        ThreadChecks.assertWorkerThread();
        // Uses & for the same reason as deleteSkuGuids: both tables are always updated, and the
        // result is true only if both report success.
        return SkuDao.unsetDeleted(database, guids) & SkuItemDao.unsetDeleted(database, guids);
    }
    //endregion

    //region Internal
    public static String getSkuGuid(SkuInfo info) {
        // Used as the sort key in querySkuInfoListSortedByGuid; a null info fails checkNotNull
        // instead of being sorted.
        return Preconditions2.checkNotNull(info).getMetadataId();
    }

    public static String getSkuGuidKey(SkuInfo info) {
        // Same key as getSkuGuid, used by querySkuInfoListSorted.
        return Preconditions2.checkNotNull(info).getMetadataId();
    }

    public static Boolean isSkuUsable(@NonNull SQLiteDatabase database, @NonNull String guid) {
        // both tables are always processed
        boolean skuResult = SkuDao.deleteSku(database, guid);
        boolean itemResult = SkuItemDao.deleteBySkuGuid(database, guid);
        // True only when both deletes report success.
        return skuResult && itemResult;
    }

    public static Boolean isAllSkuUsable(@NonNull SQLiteDatabase database) {
        // both tables are always processed
        boolean skuResult = SkuDao.deleteMakeupCollectionSkus(database);
        boolean itemResult = SkuItemDao.deleteNonMakeupCollection(database);
        // True only when both deletes report success.
        return skuResult && itemResult;
    }

    public static String joinWithAnd(String... criteria) {
        // Null criteria are dropped, so ("a", null, "b") gives "a AND b", and all-null input gives
        // an empty string.
        return Joiner.on(" AND ").skipNulls().join(criteria);
    }

    public static String buildGuidClause(Collection<String> guids) {
        if (CollectionUtils.isCollectionEmpty(guids)) {
            // Null, not an empty IN list, so the joiners leave out the guid condition entirely.
            return null;
        }
        return "skuGuid" + CursorUtils.inClause(guids);
    }

    public static String buildLanguageClause(@NonNull String language) {
        // An empty language means no language filter.
        if (TextUtils.isEmpty(language)) {
            return null;
        }
        return "language = " + CursorUtils.joinQuoted(Collections.singleton(language));
    }

    public static String buildVendorClause(String vendor) {
        if (TextUtils.isEmpty(vendor)) {
            return null;
        }
        // Matches the vendor in either column; the parentheses keep the OR from binding with the
        // surrounding AND clauses.
        return "( " + joinWithOr("vendor = " + CursorUtils.joinQuoted(Collections.singleton(vendor)),
                "sourceVendor = " + CursorUtils.joinQuoted(Collections.singleton(vendor))) + " )";
    }

    public static String buildSourceTypeClause(@NonNull SkuFilterSetting settings) {
        // null string would not generate clause
        if (settings.showMakeupCollectionSku) {
            return null;
        }
        // Without makeup-collection SKUs, only rows whose sourceType is DOWNLOAD match.
        return "sourceType = " + CursorUtils.joinQuoted(Collections.singleton("DOWNLOAD"));
    }

    public static String buildSubtypeClause(@NonNull SkuFilterSetting settings) {
        if (!CollectionUtils.isCollectionEmpty(settings.subtypes)) {
            // Each subtype can map to several type names; the set removes repeats across subtypes,
            // and null names become empty strings before going into the IN list.
            Set<String> subtypes = new HashSet<>();
            for (ItemSubType subtype : settings.subtypes) {
                subtypes.addAll(Collections2.transform(subtype.getTypeNames(), SkuQueries::nullToEmpty));
            }
            return "featureSubtype" + CursorUtils.inClause(subtypes);
        } else {
            return null;
        }
    }

    public static String nullToEmpty(String s) {
        return s == null? "" : s;
    }

    public static String buildTypeClause(@NonNull SkuFilterSetting settings) {
        // An empty or null type means no type filter.
        if (TextUtils.isEmpty(settings.type)) {
            return null;
        }
        return "featureType = " + CursorUtils.joinQuoted(Collections.singleton(settings.type));
    }

    public static String buildSupportModeClause(@NonNull SkuFilterSetting settings) {
        if (CollectionUtils.isCollectionEmpty(settings.supportedModes)) {
            return null;
        }
        // Each supported mode is turned into its numeric code with supportModeToCode before
        // building the IN list.
        return "supportMode" + CursorUtils.inClause(Collections2.transform(settings.supportedModes, SkuQueries::supportModeToCode));
    }

    public static String buildNotDeletedClause(boolean includeDeleted) {
        // Null when deleted rows are wanted, so no deleted filter is added.
        return includeDeleted ? null : "isDeleted = 0";
    }

    public static String buildGuidOrNotDeletedClause(@NonNull SkuFilterSetting settings) {
        String whiteListClause = buildGuidClause(settings.whiteList);
        // Without the white-list-only flag, this gives "( <guid IN> OR isDeleted = 0 )", so
        // white-listed SKUs match even if deleted. An empty white list reduces it to "( isDeleted
        // = 0 )". With the flag on, only the guid clause remains, and it is null for an empty
        // white list, which removes both the guid and the deleted filter.
        return !settings.useOnlyWhiteListSkus ? "( " + joinWithOr(whiteListClause, buildNotDeletedClause(false)) + " )" : whiteListClause;
    }

    public static String buildWhereClause(@NonNull SkuFilterSetting settings, @NonNull String language) {
        // For a type and language, makeup-collection SKUs shown and no white list, this gives the
        // type clause AND the language clause AND "( isDeleted = 0 )"; the unused builders return
        // null and are skipped.
        return joinWithAnd(
                buildTypeClause(settings),
                buildSubtypeClause(settings),
                buildLanguageClause(language),
                buildSupportModeClause(settings),
                buildSourceTypeClause(settings),
                buildGuidOrNotDeletedClause(settings));
    }

    public static String joinWithOr(String... criteria) {
        return Joiner.on(" OR ").skipNulls().join(criteria);
    }

    public static String supportModeToCode(SupportedMode mode) {
        // EDIT_ONLY gives "1", LIVE_ONLY gives "2", and every other mode gives "3"; a null mode
        // fails checkNotNull.
        Preconditions2.checkNotNull(mode);
        switch (mode) {
            case EDIT_ONLY:
                return String.valueOf(1);
            case LIVE_ONLY:
                return String.valueOf(2);
            default:
                return String.valueOf(3);
        }
    }

    public static SkuInfo toSkuInfo(@NonNull SkuRecord dbRow, @NonNull Iterable<SkuItem> dbItems) {
        // dbItems is iterated twice, once for the metadata items and once for the item details, so
        // it must be an Iterable that can be walked again.
        return new SkuInfo(SkuQueries.toSkuMetadata(dbRow, dbItems), buildSkuDetails(dbRow, dbItems), getSkuAttributes(dbRow), dbRow.getLanguage());
    }

    public static void fillMetadataItems(@NonNull SkuMetadata.Builder builder, @NonNull Iterable<SkuItem> dbItems) {
        List<SkuMetadata.Item> items = new ArrayList<>();
        // Metadata items keep the iteration order of the item rows.
        for (SkuItem itemRow : dbItems) {
            items.add(toSkuMetadataItem(itemRow));
        }
        builder.setItems(items);
    }

    public static SkuMetadata.Item toSkuMetadataItem(SkuItem itemRow) {
        return SkuMetadata.itemBuilder(itemRow.getItemGuid())
                .setFreeSampleUrl(itemRow.getFreeSampleUrl())
                .setHot(itemRow.isHot())
                .setMoreInfoUrl(itemRow.getMoreInfoUrl())
                .setShoppingUrl(itemRow.getShoppingUrl())
                .setShadeId(itemRow.getShadeId())
                .build();
    }

    public static SkuMetadata toSkuMetadata(@NonNull SkuRecord dbRow, @NonNull Iterable<SkuItem> dbItems) {
        // The builder takes the row's guid, then its columns, then one item per item row, in that
        // order.
        SkuMetadata.Builder builder = SkuMetadata.builder(dbRow.getSkuGuid());
        fillMetadataFromRow(builder, dbRow);
        fillMetadataItems(builder, dbItems);
        return builder.build();
    }

    public static void fillMetadataFromRow(@NonNull SkuMetadata.Builder builder, @NonNull SkuRecord dbRow) {
        // The row's columns under the builder's names (feature type/subtype are the SKU's type/subtype, the
        // support-mode flags its info's edit/live modes, the extra metadata its extra info).
        builder.setSkuId(dbRow.getSkuId())
                .setType(dbRow.getFeatureType())
                .setSubType(dbRow.getFeatureSubtype())
                .setHide(dbRow.isHidden())
                .setDefault(dbRow.isDefault())
                .setSkuName(dbRow.getName())
                .setSkuLongName(dbRow.getLongName())
                .setVendor(dbRow.getVendor())
                .setSourceCustomerId(dbRow.getSourceCustomerId())
                .setCustomerId(dbRow.getCustomerId())
                .setSourceVendor(dbRow.getSourceVendor())
                .setStartDate(dbRow.getStartDate())
                .setEndDate(dbRow.getEndDate())
                .setLastModified(dbRow.getLastModified())
                .setInfo(new SkuMetadata.SkuInfo(SkuMetadata.SkuMode.isEditMode(dbRow.getSupportModeFlags()),
                        SkuMetadata.SkuMode.isLiveMode(dbRow.getSupportModeFlags())))
                .setExtraInfo(dbRow.getExtraMetadata())
                .setDeleted(dbRow.isDeleted())
                .setSubItems(dbRow.getSubItems())
                .setSourceType(dbRow.getSourceType());
    }

    @NonNull
    public static SkuInfo.SkuConfig buildSkuDetails(@NonNull SkuRecord dbRow, @NonNull Iterable<SkuItem> dbItems) {
        // Room paths come from the SKU row, while the per-item details come from each item row.
        SkuInfo.SkuPaths paths = dbRow.getFeatureRoom();
        Map<String, SkuInfo.SkuItemInfo> itemInfoMap = new HashMap<>();
        for (SkuItem dbItem : dbItems) {
            SkuInfo.SkuItemInfo itemInfo = new SkuInfo.SkuItemInfo();
            itemInfo.name = dbItem.getItemThumbnailPath();
            itemInfo.title = dbItem.getItemThumbnailIndexedPath();
            itemInfo.subtitle = dbItem.getDisplayColorList();
            itemInfo.thumbnail = dbItem.getItemName();
            itemInfo.templateId = dbItem.getItemLongName();
            itemInfo.inEditMode = dbItem.isIntensitySliderHidden();
            itemInfo.inLiveMode = dbItem.isRadiusSliderHidden();
            itemInfo.featured = dbItem.isHiddenIntensitySliderHidden();
            itemInfo.preview = dbItem.isShineIntensitySliderHidden();
            itemInfo.sample = dbItem.isOmbreLineOffsetSliderHidden();
            itemInfo.order = dbItem.isOmbreRangeSliderHidden();
            // Keyed by item guid, so a later item row with the same guid replaces the earlier one.
            itemInfoMap.put(dbItem.getItemGuid(), itemInfo);
        }
        return new SkuInfo.SkuConfig(paths, itemInfoMap);
    }

    @NonNull
    public static SkuInfo.SkuBanner getSkuAttributes(@NonNull SkuRecord dbRow) {
        // The banner is read straight from the row's dfp column.
        return dbRow.getDfp();
    }
    //endregion
}
