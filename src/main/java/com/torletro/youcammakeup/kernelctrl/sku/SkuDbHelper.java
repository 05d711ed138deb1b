package com.torletro.youcammakeup.kernelctrl.sku;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.database.ymk.sku.LogoRecord;
import com.torletro.youcammakeup.database.ymk.sku.ProductMaskDetailDao;
import com.torletro.youcammakeup.database.ymk.sku.ProductMaskInfoDao;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.pf.common.utility.CollectionUtils;

import io.jsonwebtoken.lang.Collections;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import threading.ThreadChecks;
import validation.Preconditions2;

public final class SkuDbHelper {

    /**
     * Determine whether the given logo records count as empty. On a restricted build they never do.
     *
     * @param logoRecords logo records
     * @return whether the records are empty
     */
    public static boolean isEmptyOrDisabled(Collection<LogoRecord> logoRecords) {
        // On a restricted build, records never count as empty, even when the collection is null.
        if (SkuManager.isRestrictedBuild()) { return false; }
        return CollectionUtils.isCollectionEmpty(logoRecords);
    }

    /**
     * Removes from the source those item ids that the product mask info lists for the given
     * feature type but that have no product mask detail.
     *
     * This method requires worker thread.
     *
     * @param database database
     * @param source the item ids to filter
     * @param featureType the feature type to query the item ids of
     * @return the remaining item ids
     */
    @NonNull
    @WorkerThread
    public static List<String> filterOutExcluded(SQLiteDatabase database, List<String> source, String featureType) {
        // A restricted build skips filtering and the worker-thread check, and returns the same
        // list instance it was given.
        if (SkuManager.isRestrictedBuild()) { return source; }

        ThreadChecks.assertWorkerThread();
        // The exclusion list is computed once here, through two database queries, before the
        // filter runs.
        return Lists.newArrayList(Iterables.filter(
                source, Predicates.not(Predicates.in(excludeSubItems(database, featureType)))));
    }

    /**
     * Restricts the sku to its product mask records. When the sku has mask info but no records,
     * the perfect sku info is returned instead.
     *
     * @param database the database
     * @param info the sku info to filter
     */
    @WorkerThread
    @NonNull
    public static SkuInfo applyPolicy(SQLiteDatabase database, SkuInfo info) {
        if (SkuManager.isRestrictedBuild()) { return info; }

        ThreadChecks.assertWorkerThread();
        String skuId = info.getMetadataId();
        // Skus with mask info are reduced to their mask detail records. Skus without mask info
        // pass through, apart from the live-mode fallback.
        if (hasSkuEntries(database, skuId)) { // there are mask info for this sku
            List<LogoRecord> objects = ProductMaskDetailDao.INSTANCE.getByProductGuid(database, skuId);
            // no suitable mask info to display
            if (SkuDbHelper.isEmptyOrDisabled(objects)) {
                // A sku that has mask info but no detail records is replaced entirely by the
                // perfect sku info.
                return SkuManager.perfectSkuInfo;
            } else {
                return isLiveSkuEnabled() ? getLiveModeFallback(withFilteredMetadata(info, objects)) : withFilteredMetadata(info, objects);
            }
        } else {
            return isLiveSkuEnabled() ? getLiveModeFallback(info) : info;
        }
    }

    /**
     * This method returns a collection with proper product mask records. The skuInfos are first
     * filtered by their guid and then the result will be filtered by item ids for the live mode.
     *
     * @param database the database
     * @param skuInfos the skuInfos to handle
     */
    @WorkerThread
    @NonNull
    public static List<SkuInfo> filterSkus(SQLiteDatabase database, List<SkuInfo> skuInfos) {
        if (SkuManager.isRestrictedBuild()) { return skuInfos; }

        ThreadChecks.assertWorkerThread();

        // query related skus
        List<String> metadataIds = queryGroupIds(
                database, Collections2.transform(skuInfos, SkuDbHelper::getSkuId));

        // copy data
        Map<String, Collection<LogoRecord>> recordMap = groupByKey(database, metadataIds);
        List<SkuInfo> newSkuInfos = Lists.newArrayList();
        for (SkuInfo skuInfo : skuInfos) {
            // Skus with no group entry are kept as they are. Skus that have an entry but no logo
            // records are dropped.
            if ( ! metadataIds.contains(skuInfo.getMetadataId())) {
                // group ids do not have info about this sku; so just pass it.
                newSkuInfos.add(skuInfo);
            } else {
                Collection<LogoRecord> logos = recordMap.get(skuInfo.getMetadataId());
                if ( ! SkuDbHelper.isEmptyOrDisabled(logos)) {
                    // isEmptyOrDisabled already returned false for this key, so the null check can
                    // only fail on a restricted build, and this method returns earlier on those.
                    newSkuInfos.add(withFilteredMetadata(skuInfo, Preconditions2.checkNotNull(logos)));
                }
            }
        }

        // check if normal mode
        if ( ! isLiveSkuEnabled()) {
            return newSkuInfos;
        }

        // live mode adaption
        List<String> primarySkuIds = SkuManager.SkuIdListHolder.getPrimarySkuIds();
        List<String> secondarySkuIds = SkuManager.SkuIdListHolder.getSecondarySkuIds();
        List<SkuInfo> newSkuList = Lists.newArrayList();

        // retain the skus whose id in primary
        for (SkuInfo skuInfo : newSkuInfos) {
            // filter out those skuInfo not in the primary list.
            if ( ! primarySkuIds.contains(skuInfo.getMetadataId())) { continue; }
            SkuMetadata metadata = skuInfo.getMetadata();
            List<SkuMetadata.SubItem> subItems = metadata.getSubItems();
            Collection<LogoRecord> logos = Lists.newArrayList();
            for (SkuMetadata.SubItem subItem : subItems) {
                if (secondarySkuIds.contains(subItem.getGuid())) {
                    logos.add(
                            LogoRecord.builder()
                                    .setProductGuid(metadata.getGuid())
                                    .setSkuGuid(subItem.getGuid())
                                    .setFeatureType(metadata.getFeatureType())
                                    .setLastModified(metadata.getLastModified())
                                    .build());
                }
            }
            // A primary sku with no sub item on the secondary list is dropped.
            if ( ! isEmptyOrDisabled(logos)) {
                newSkuList.add(withFilteredMetadata(skuInfo, logos));
            }
        }

        return newSkuList;
    }

    /**
     * Returns the perfect sku info unless the source is a primary sku with at least one sub item
     * on the secondary list. The source itself is never returned unfiltered.
     */
    public static SkuInfo getLiveModeFallback(SkuInfo source) {
        SkuInfo perfectSkuInfo = SkuManager.perfectSkuInfo;
        List<String> primarySkuIds = SkuManager.SkuIdListHolder.getPrimarySkuIds();
        List<String> secondarySkuIds = SkuManager.SkuIdListHolder.getSecondarySkuIds();
        if (primarySkuIds.contains(source.getMetadataId())) {
            SkuMetadata metadata = source.getMetadata();
            List<SkuMetadata.SubItem> subItems = metadata.getSubItems();
            Collection<LogoRecord> logos = Lists.newArrayList();
            for (SkuMetadata.SubItem subItem : subItems) {
                if (secondarySkuIds.contains(subItem.getGuid())) {
                    logos.add(
                            LogoRecord.builder()
                                    .setProductGuid(metadata.getGuid())
                                    .setSkuGuid(subItem.getGuid())
                                    .setFeatureType(metadata.getFeatureType())
                                    .setLastModified(metadata.getLastModified())
                                    .build());
                }
            }
            if (!isEmptyOrDisabled(logos)) {
                perfectSkuInfo = withFilteredMetadata(source, logos);
            }
        }
        return perfectSkuInfo;
    }

    @NonNull
    public static List<String> queryRelatedIds(
            @NonNull SQLiteDatabase database,
            @NonNull Iterable<String> productIds
    ) {
        return ProductMaskDetailDao.INSTANCE
                .getProductGuidsWithMask(database, productIds);
    }

    @NonNull
    public static List<String> queryGroupIds(
            @NonNull SQLiteDatabase database,
            @NonNull Iterable<String> productIds
    ){
        return ProductMaskInfoDao.INSTANCE
                .getProductIdsByGuids(database, productIds);
    }

    @NonNull
    public static List<String> queryItemIds(
            @NonNull SQLiteDatabase database,
            String featureTypes
    ){
        return ProductMaskInfoDao.INSTANCE
                .getProductIdsByFeatureType(database, featureTypes);
    }

    /**
     * Given a collection of keys, query the database and then group the product mask detail records by product guid.
     */
    @NonNull
    public static Map<String, Collection<LogoRecord>> groupByKey(
            @NonNull SQLiteDatabase database,
            @NonNull Iterable<String> keys
    ) {
        List<LogoRecord> productMaskDetailS = ProductMaskDetailDao.INSTANCE.getByProductGuids(database, keys);
        Map<String, Collection<LogoRecord>> map = Maps.newHashMap();
        Collection<LogoRecord> logos;
        for (LogoRecord record : productMaskDetailS) {
            String key = record.getProductGuid();
            // Appends the record to the list for its product guid, creating the list on first
            // sight. Record order inside each list follows the query result.
            if (map.containsKey(key)) {
                logos = Preconditions2.checkNotNull(map.get(key));
            } else {
                logos = Lists.newArrayList();
            }

            logos.add(record);
            map.put(key, logos);
        }

        return map;
    }
    @NonNull
    public static List<String> excludeSubItems(SQLiteDatabase database, String featureType){
        List<String> subItemIds = queryItemIds(database, featureType);
        return Lists.newArrayList(Iterables.filter(
                subItemIds, Predicates.not(Predicates.in(queryRelatedIds(database, subItemIds)))));
    }

    public static boolean hasSkuEntries(@NonNull SQLiteDatabase database, @NonNull String skuId) {
        return ProductMaskInfoDao.INSTANCE.getProductIdByGuid(database, skuId).isPresent();
    }

    /**
     * Live mode needs both the primary and secondary id lists to be non-empty.
     */
    public static boolean isLiveSkuEnabled() {
        return ! Collections.isEmpty(SkuManager.SkuIdListHolder.getPrimarySkuIds()) &&
                ! Collections.isEmpty(SkuManager.SkuIdListHolder.getSecondarySkuIds());
    }

    public static String getSkuId(SkuInfo skuInfo) {
        return Preconditions2.checkNotNull(skuInfo).getMetadataId();
    }

    public static String getRelatedId(LogoRecord logoRecord) {
        return Preconditions2.checkNotNull(logoRecord).getSkuGuid();
    }

    public static boolean containsSubItem(Collection relatedIds, SkuMetadata.SubItem subItem) {
        Preconditions2.checkNotNull(subItem);
        return relatedIds.contains(subItem.getGuid());
    }

    public static boolean containsItem(Collection relatedIds, SkuMetadata.Item item) {
        Preconditions2.checkNotNull(item);
        return relatedIds.contains(item.getGuid());
    }

    @NonNull
    public static SkuMetadata filterMetadata(
            @NonNull SkuMetadata metadata, @NonNull Collection<LogoRecord> logoRecords) {
        // This is a lazy view, so logoRecords is read again each time contains is called.
        Collection<String> relatedIds = Collections2.transform(logoRecords, SkuDbHelper::getRelatedId);
        List<SkuMetadata.SubItem> subItems = Lists.newArrayList(Iterables.filter(
                metadata.getSubItems(), subItem -> SkuDbHelper.containsSubItem(relatedIds, subItem)));

        // Items and sub items are kept only when their guid appears among the records' item guids.
        // All other metadata fields are copied unchanged.
        List<SkuMetadata.Item> items = Lists.newArrayList(Iterables.filter(metadata.getItems(), item -> containsItem(relatedIds, item)));

        // The metadata fields the builder takes, as SkuMetadata names them (name / long name, hide flag ...).
        return SkuMetadata.builder(metadata.getGuid())
                .setType(metadata.getType())
                .setSkuName(metadata.getName())
                .setSkuLongName(metadata.getLongName())
                .setVendor(metadata.getVendor())
                .setStartDate(metadata.getStartDate())
                .setHide(metadata.isHide())
                .setEndDate(metadata.getEndDate())
                .setLastModified(metadata.getLastModified())
                .setCustomerId(metadata.getCustomerId())
                .setInfo(metadata.getInfo())
                .setSubItems(subItems)
                .setSubType(metadata.getSubType())
                .setExtraInfo(metadata.getExtraInfo())
                .setItems(items)
                .setSkuId(metadata.getSkuId())
                .setDefault(metadata.isDefault())
                .setDeleted(metadata.isDeleted())
                .setSourceType(metadata.getSourceType())
                .setSourceVendor(metadata.getSourceVendor())
                .setSourceCustomerId(metadata.getSourceCustomerId())
                .setStatusCode(metadata.getStatusCode()).build();
    }

    @NonNull
    public static SkuInfo withFilteredMetadata(
            @NonNull SkuInfo skuInfo,
            @NonNull Collection<LogoRecord> logoRecords
    ) {
        if (SkuManager.isRestrictedBuild()) {
            return skuInfo;
        }
        // create new sku info
        SkuMetadata metadata = filterMetadata(skuInfo.getMetadata(), logoRecords);
        // The config and banner are reused as the same instances, so the new info shares them with
        // the original.
        return new SkuInfo(metadata, skuInfo.getConfig(), skuInfo.getBanner(), skuInfo.getSkuId());
    }

}
