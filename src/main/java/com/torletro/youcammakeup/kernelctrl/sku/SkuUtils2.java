/*
 * Keeps the local SKU store and its caches in step with server data. saveStatusArray keeps
 * statuses as a JSON array in PeriodicCache.SkuStatusCache, and hasStatusChanged later compares
 * them, per type, by lastModified against a fresh DbProvider; a difference makes SkuTreeEntry
 * report the cached tree stale. updateSkuMetadata merges fetched SKU items into the database
 * inside the transaction that syncSkus opens. syncSkuStatus runs
 * SkuMetadataDao.deleteNonMakeupCollectionSkus before clearing the tree, status, brand-status and
 * brand-store caches. SkuTreeCacheProvider and SkuTreeCache store per-feature SKU tree responses
 * under a one-day expiry plus the status rule.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.cache.CacheInvalidator;
import app.cache.CacheInvalidator.CacheInvalidatorBuilder;
import app.cache.CacheInvalidator.CacheRule;
import app.cache.ObjectCacheProvider;

import com.torletro.youcammakeup.database.ymk.sku.SkuItem;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadataDao;
import com.torletro.youcammakeup.database.ymk.sku.SkuTypeInfo;
import com.torletro.youcammakeup.database.ymk.sku.SkuUpdateDao;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit.ChannelId;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.sku.SkuResponse;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuRequestTask.RequestConfig;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.utility.ModifiedDateCacheUtils;
import com.torletro.youcammakeup.utility.PeriodicCache;
import com.torletro.youcammakeup.utility.networkcache.CacheProviders.NetworkCacheHelper;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.DatabaseSharedPreferences;
import com.pf.common.utility.ModelPathDecoders;

import dbservice.YMKDatabaseService;

import app.launcher3.CursorUtils;

import app.network.response.DbProvider;
import app.network.response.GsonBaseResponse;

import validation.ArgumentChecks;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import com.google.gson.reflect.TypeToken;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.kernelctrl.sku.SkuDownloader;

public final class SkuUtils2 {

    /**
     * Same as hasStatusChanged; SkuTreeEntry calls it with the provider's cache key as the type.
     */
    public static boolean isSkuChanged(DbProvider status, CharSequence guid) {
        return hasStatusChanged(status, guid);
    }

    public static boolean isStatusDifferent(SkuTypeInfo first, SkuTypeInfo second) {
        // False when both are null or both have equal lastModified; true otherwise, for example
        // when one side is missing, or for 5 against 7.
        return !(first == null && second == null || first != null && second != null && first.getLastModified() == second.getLastModified());
    }

    /** Drops every SKU cache (clearAllCaches); the caches are the same for each channel. True once done. */
    public static boolean evictAll(@NonNull ChannelId channelId) {
        clearAllCaches();
        return true;
    }

    /**
     * Clears the same four caches as a successful syncSkuStatus.
     */
    public static void clearAllCaches() {
        PeriodicCache.SkuStatusCache.refresh();
        SkuTreeCacheProvider.clearTreeCaches();
        BrandStoreCacheProvider.clearBrandCache();

        ModifiedDateCacheUtils.BRAND_SKU_STATUS.clearCache();
    }

    public static boolean syncSkuStatus(@NonNull ChannelId channelId) {
        SQLiteDatabase database = YMKDatabaseService.getWritableDatabase(channelId);
        // Without a writable database for this channel nothing can be processed, so the method
        // returns false.
        if (database == null) {
            return false;
        }

        // checkDatabase runs in a transaction on the writable database. The caches are cleared
        // only when it succeeds and SkuQueries.isAllSkuUsableChecked also holds, yet the return
        // value reflects only the first condition.
        Boolean processed = CursorUtils.callInTransaction(database, () -> checkDatabase(database));
        boolean valid = SkuQueries.isAllSkuUsableChecked(database);
        if (processed && valid) {
            // clear the caches.
            SkuTreeCacheProvider.clearTreeCaches();

            PeriodicCache.SkuStatusCache.refresh();

            ModifiedDateCacheUtils.BRAND_SKU_STATUS.clearCache();

            BrandStoreCacheProvider.clearBrandCache();
        }
        return processed;
    }

    public static Collection<Pair<String, String>> getSkuPairs(@NonNull String consultationMode, @NonNull ChannelId channelId) {
        // Reads (type, GUID) pairs for the given mode from the channel's database; buildResult
        // treats first as the feature and second as the GUID.
        return SkuMetadataDao.getSkuTypesByLanguage(YMKDatabaseService.getDatabase(channelId), consultationMode);
    }

    public static SupportedLanguages getSupportedLanguages() {
        return getSkuPreference();
    }

    public static SupportedLanguages getSkuPreference() {
        return PreferenceHelper.readSkuLanguages();
    }

    public static SkuTypeInfo findStatusByGuid(Iterable<SkuTypeInfo> list, CharSequence guid) {
        for (SkuTypeInfo item : list) {
            // Matches on getType(), so the guid argument carries a type name. The first match
            // wins, and null means the type is absent.
            if (TextUtils.equals(item.getType(), guid)) {
                return item;
            }
        }
        return null;
    }

    public static List<SkuTypeInfo> parseStatusArray(JSONObject json) {
        try {
            // Any failure, including a null json or a missing SKU_STATUS_ARRAY key, yields null,
            // which hasStatusChanged treats as a change.
            return DbProvider.parseStatuses(json.getJSONArray("SKU_STATUS_ARRAY"));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Gets the SKU tree of the given brand and item id.
     *
     * @return the SKU tree response.
     */
    public static SkuResponse fetchSkuTree(DbProvider status, @NonNull String itemId, @NonNull String brandId, @NonNull String loadStrategy) {
        // Calls get() on a tree cache whose preferences are named from itemId and whose key joins
        // brandId and loadStrategy; status feeds the staleness rule.
        return SkuTreeCache.createSkuTreeCache(status, itemId, new RequestConfig.Builder()
                .setPath(brandId)
                .setCacheKey(loadStrategy)
                .build())
                .get();
    }

    public static boolean hasSkuPreference(Collection<String> items) {
        return PreferenceHelper.readSkuLanguages().hasMissingLanguage(items);
    }

    public static boolean hasStatusChanged(DbProvider de, CharSequence guid) {
        List<SkuTypeInfo> thisStatus = parseStatusArray(PeriodicCache.SkuStatusCache.getJson());
        List<SkuTypeInfo> otherStatus = de.getStatuses();
        // Without both status lists no comparison is possible, so a change is assumed.
        if (thisStatus == null || otherStatus == null) {
            return true;
        }

        SkuTypeInfo skuInfo = findStatusByGuid(thisStatus, guid);
        SkuTypeInfo skuInfoByWeb = findStatusByGuid(otherStatus, guid);
        // The cached entry and the web entry for this type are compared by lastModified only.
        return isStatusDifferent(skuInfo, skuInfoByWeb);
    }

    public static Boolean checkDatabase(SQLiteDatabase database) {
        return SkuMetadataDao.deleteNonMakeupCollectionSkus(database);
    }

    /**
     * Merges the fetched items in iteration order and stops early once
     * SkuManager.isNotCurrentLanguage(config.baseUrl) holds. The deletion marking after the loop
     * still runs for whatever ids were collected.
     */
    public static void updateSkuMetadata(RequestConfig config, Iterable<String> unavailableIds, Collection<SkuItem> skuItems) {
        final ChannelId channelId = config.loadStrategy;
        SQLiteDatabase db = YMKDatabaseService.getDatabase(channelId);

        // Mutable copy of unavailableIds, extended below with items already flagged deleted.
        List<String> idList = Lists.newArrayList(unavailableIds);
        for (SkuItem skuItem : skuItems) {
            if (SkuManager.isNotCurrentLanguage(config.baseUrl)) {
                break;
            }
            final SkuMetadata newMetadata = skuItem.getMetadata();

            final SkuItem dbSkuItem = SkuMetadataDao.getSkuItem(db, newMetadata.getSkuGuid(), config.cacheKey);
            final SkuMetadata oldMetadata = dbSkuItem != null ? dbSkuItem.getMetadata() : null;
            // Four cases per item: no stored row means an insert; a different lastModified means
            // an update plus saving the old row to the update table; a re-enabled SKU means an
            // update; a change of source type to DOWNLOAD means an update. Any other case writes
            // nothing.
            if (oldMetadata == null) {
                SkuMetadataDao.insertSku(db, newMetadata, config.cacheKey, skuItem.getDfpInfo(), config.sourceType);
            } else if (oldMetadata.getLastModified() != newMetadata.getLastModified()) {
                // A stored DOWNLOAD source type is kept; otherwise the config's source type is
                // used.
                final String newSourceType = TextUtils.equals("DOWNLOAD", oldMetadata.getSourceType()) ? "DOWNLOAD" : config.sourceType;
                SkuMetadataDao.updateSku(db, newMetadata, config.cacheKey, skuItem.getDfpInfo(), newSourceType);
                // Keeps the old metadata row in the update table. The downloader needs no word of the
                // update: its file checks compare the new metadata's MD5s, so the old files count as
                // incomplete and are downloaded again.
                insertMetadataIfAbsent(oldMetadata, config.cacheKey, dbSkuItem.getDfpInfo(), config.loadStrategy);
            } else if (!oldMetadata.isEnabled() && newMetadata.isEnabled()) {
                final String newSourceType = TextUtils.equals("DOWNLOAD", oldMetadata.getSourceType()) ? "DOWNLOAD" : config.sourceType;
                SkuMetadataDao.updateSku(db, newMetadata, config.cacheKey, skuItem.getDfpInfo(), newSourceType);
            } else if (!TextUtils.equals("DOWNLOAD", oldMetadata.getSourceType()) &&
                    TextUtils.equals("DOWNLOAD", newMetadata.getSourceType())) {
                // Here the new metadata's own DOWNLOAD source type is written.
                final String newSourceType = newMetadata.getSourceType();
                SkuMetadataDao.updateSku(db, newMetadata, config.cacheKey, skuItem.getDfpInfo(), newSourceType);
            }
            // Ids already in the list get the deleted flag on the fetched metadata, and items the
            // server already flags as deleted are added to the list, so markSkusDeleted covers
            // both.
            if (idList.contains(newMetadata.getSkuGuid())) {
                newMetadata.setDeleted(true);
            } else if (newMetadata.isDeleted()) {
                newMetadata.setDeleted(true);
                idList.add(newMetadata.getSkuGuid());
            }
        }

        if (!CollectionUtils.isCollectionEmpty(idList)) {
            SkuMetadataDao.markSkusDeleted(db, idList);
        }
    }

    public static void clearBrandSkuStatus(@NonNull DbProvider status) {
        // Records the status's modified date as the BRAND_SKU_STATUS modified date.
        ModifiedDateCacheUtils.BRAND_SKU_STATUS.setModifiedDate(status.getModifiedDate());
    }

    public static void insertMetadataIfAbsent(@NonNull SkuMetadata metadata, @NonNull String loadStrategy, @NonNull JSONObject dfpInfo, @NonNull ChannelId channelId) {
        // Checks the readable database first and inserts only through the writable one, so a row
        // already in the update table stays as it is.
        if (SkuUpdateDao.getSku(YMKDatabaseService.getDatabase(channelId), metadata.getSkuGuid(), loadStrategy) == null) {
            SkuUpdateDao.insertSkuIfAbsent(YMKDatabaseService.getWritableDatabase(channelId), metadata, loadStrategy, dfpInfo);
        }
    }

    /**
     * Updates SKU list by SKU info.
     *
     * @param skuItems    SKU info.
     * @param activeSkus  ids of SKUs to mark as deleted.
     * @param config      the request configuration.
     */
    public static void syncSkus(
            @NonNull final Collection<SkuItem> skuItems,
            @NonNull final Iterable<String> activeSkus,
            @NonNull final RequestConfig config) {

        ArgumentChecks.notNull(skuItems);
        // All item merges and deletion marks commit as one transaction on the channel's writable
        // database; the SKU version is recorded after it returns.
        CursorUtils.runInTransaction(YMKDatabaseService.getWritableDatabase(config.loadStrategy), () -> updateSkuMetadata(config, activeSkus, skuItems));
        PreferenceHelper.setSkuVersion(TemplateUtils.CURRENT_VERSION);
    }

    public static void setSkuPreference(SupportedLanguages supported) {
        PreferenceHelper.setSkuLanguages(supported);
    }

    public static void saveStatusArray(@NonNull DbProvider de) {
        try {
            // Wrapped under SKU_STATUS_ARRAY, the key that parseStatusArray reads back; any
            // failure here is swallowed.
            JSONObject data = new JSONObject().put("SKU_STATUS_ARRAY", de.getStatusArray());
            // cache it
            PeriodicCache cache = PeriodicCache.SkuStatusCache;
            cache.setJson(data);
            cache.clear();
        } catch (Throwable ignored) {
        }
    }

    public abstract static class BrandStoreCacheProvider extends ObjectCacheProvider {

        public static void clearBrandCache() {
            clearBrandCaches();
        }

        /**
         * Invalidator over the shared preferences named itemId, with purchaseId as the entry key.
         */
        public static CacheInvalidator createBrandProvider(@NonNull final String itemId, @NonNull final String purchaseId) {
            return new CacheInvalidatorBuilder(
                    new ModelPathDecoders(DatabaseSharedPreferences.getInstance(itemId)),
                    purchaseId)
                    .build();
        }

        public static void clearBrandCaches() {
            try {
                // Errors while building or clearing are swallowed, so clearing never fails its
                // caller.
                CacheInvalidator provider = createBrandProvider("com.torletro.youcammakeup.kernelctrl.sku.GetBrandStoreSettingCacheProvider", "");
                provider.clear();
            } catch (Throwable th) {
                //Do nothing
            }
        }
    }

    public static class SkuTreeCacheProvider extends ObjectCacheProvider {
        /**
         * May be null, in which case SkuTreeEntry reports every entry stale.
         */
        @Nullable
        public final DbProvider status;
        /**
         * Names the preferences file as the prefix plus cacheKey. Callers pass the feature name,
         * which matches the names that clearAllTypeCaches walks.
         */
        public final String cacheKey;
        public final RequestConfig request;

        public SkuTreeCacheProvider(@Nullable DbProvider status, @NonNull String cacheKey, @NonNull RequestConfig request) {
            super();
            this.status = status;
            this.cacheKey = cacheKey;
            this.request = request;
        }

        public static void clearTreeCaches() {
            clearAllTypeCaches();
        }

        public final CacheRule createEntry(ModelPathDecoders helper, final String key) {
            // Binds the rule to this provider so that isStale reads this provider's status and
            // cache key.
            return new SkuTreeEntry(this, helper, key + "_last_modified");
        }

        public static DbProvider getStatus(SkuTreeCacheProvider provider) {
            return provider.status;
        }

        public static String getKey(SkuTreeCacheProvider provider) {
            return provider.cacheKey;
        }

        public static ModelPathDecoders getPreferences(String id) {
            return new ModelPathDecoders(DatabaseSharedPreferences.getInstance(id));
        }

        public static String buildCacheKey(String brandId, String loadStrategy) {
            // skipNulls drops null parts; for example, brand b1 with a null strategy gives
            // GetSkuTreeByTypeCacheProvider_b1.
            return Joiner.on("_").skipNulls().join("GetSkuTreeByTypeCacheProvider", brandId, loadStrategy);
        }

        private static void clearAllTypeCaches() {
            try {
                // Clears one preferences file per feature type name; any error silently stops the
                // loop.
                for (String type : SkuManager.getFeatureTypeNames()) {
                    getPreferences("com.torletro.youcammakeup.kernelctrl.sku.GetSkuTreeByTypeCacheProvider" + type).clearAll();
                }
            } catch (Throwable th) {
                //Do nothing
            }
        }

        @Override
        public CacheInvalidator createCache() {
            // Combines a one-day expiry rule with the SkuTreeEntry status rule; the entry key
            // joins request.path and request.cacheKey.
            return new CacheInvalidatorBuilder(getPreferences("com.torletro.youcammakeup.kernelctrl.sku.GetSkuTreeByTypeCacheProvider" + cacheKey),
                    buildCacheKey(request.path, request.cacheKey))
                    .addExpiryRuleWithUnit(1L, TimeUnit.DAYS)
                    .addRule((helper, key) -> createEntry(helper, key))
                    .build();
        }
    }

    public static class SkuTreeCache extends NetworkCacheHelper<SkuResponse, SkuResponse> {
        public SkuTreeCache(@NonNull ObjectCacheProvider provider) {
            // The anonymous subclass keeps SkuResponse as the generic type Gson deserializes into.
            super(GsonBaseResponse.GSON, new TypeToken<SkuResponse>() {
            }, provider);
        }

        public static SkuTreeCache createSkuTreeCache(DbProvider status, @NonNull String cacheKey, @NonNull RequestConfig request) {
            return new SkuTreeCache(new SkuTreeCacheProvider(status, cacheKey, request));
        }

        @Override
        public SkuResponse saveResponse(SkuResponse value) {
            // Returns the stored value so callers can chain.
            store(value);
            return value;
        }
    }
}
