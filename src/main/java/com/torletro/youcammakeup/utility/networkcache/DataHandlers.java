/*
 * Holds the cache strategies that sit between network requests and local storage. Each nested
 * handler extends CacheStrategies.AbstractCacheHandler and answers three calls: getCacheSettings
 * says whether a refresh is needed, getFromCache returns a stored result as a ListenableFuture,
 * and updateCache stores a fresh network response and returns what callers receive. getFromCache
 * usually fails with CacheMissingException when nothing usable is stored. Storage differs per
 * handler: JSON caches from CacheProviders, SQLite tables reached through DAOs, shared preferences
 * and the key-value store. Freshness often comes from comparing timestamps in the cached
 * StatusResponse or in preferences, and some handlers clear stored data while deciding, when the
 * locale, account or server timestamp changed. Other handlers always ask for a refresh and never
 * serve a cached value.
 */
package com.torletro.youcammakeup.utility.networkcache;

import app.network.response.BaseResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.sku.SkuListResponse;
import android.database.sqlite.SQLiteDatabase;

import com.torletro.beautycircle.BeautyCirclePrefs;
import com.torletro.beautycircle.model.database.BeautyCircleDatabase;
import com.torletro.beautycircle.utility.AccountManager;
import com.google.common.collect.Collections2;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.torletro.youcammakeup.AppContext;
import com.torletro.youcammakeup.clflurry.YMKDbTransaction;
import com.torletro.youcammakeup.database.DatabaseTransactions;
import com.torletro.youcammakeup.database.ymk.film.BeautyCategory;
import com.torletro.youcammakeup.database.ymk.film.BeautyCategoryDao;
import com.torletro.youcammakeup.database.ymk.film.CategoryBadge;
import com.torletro.youcammakeup.database.ymk.film.FilmDao;
import com.torletro.youcammakeup.database.ymk.film.FilmItem;
import com.torletro.youcammakeup.database.ymk.makeup.MKCategoryV2Status;
import com.torletro.youcammakeup.database.ymk.makeup.MakeupCategoryDao;
import com.torletro.youcammakeup.database.ymk.makeup.MakeupCategoryMetadata;
import com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata;
import com.torletro.youcammakeup.database.ymk.makeup.MakeupMetadataDao;
import com.torletro.youcammakeup.database.ymk.product.ProductEntity;
import com.torletro.youcammakeup.database.ymk.sku.SkuDao;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.TaskManagerHolder;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.RequestTypes;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.*;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.BrandActivationResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetLauncherFeedResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetResultPagesResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetSubscriptionIdsResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.skincare.SkincareBrandList;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.skincare.SkincareDataList;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.skincare.SkincareProductList;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.skincare.SkincareStatus;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.state.NewBadgeState;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuCacheProviders;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.utility.BannerAdUnitCache;
import com.torletro.youcammakeup.utility.ModifiedDateCacheUtils;
import com.torletro.youcammakeup.utility.banner.BannerPrefs;
import com.torletro.youcammakeup.utility.banner.BannerUtils;
import com.torletro.youcammakeup.utility.iap.IapPrefHelper;
import com.torletro.youcammakeup.activity.BeautyTipCategoryActivity;
import com.renvivel.model.Cache;
import com.renvivel.model.Model;
import com.torletro.youperfect.utility.CommonUtils;
import com.pf.common.cache.CachedValue;
import com.pf.common.cache.store.CacheSettings;
import com.pf.common.cache.store.CacheSource;
import com.pf.common.cache.store.PromotionCache;
import com.pf.common.database.KeyValueStore;
import com.pf.common.utility.CacheStrategies;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.NamedPreferences;
import com.pf.common.utility.NumberUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Groups the handlers as nested classes and has no state of its own; handlers that need shared
 * data reach it through the CacheProviders.JSONCacheProviders.INSTANCE singleton.
 */
public final class DataHandlers {
    /**
     * Keeps the makeup tree response in the given BannerAdUnitCache as a JSON object. The cached
     * form is rebuilt by passing that JSON text back to the MakeupTreeResponse constructor, so
     * toJson and that constructor must stay compatible or cached reads will fail.
     */
    static final class MakeupTreeHandler extends JsonCacheHandler<MakeupTreeResponse, MakeupTreeResponse> {
        MakeupTreeHandler(final BannerAdUnitCache cacheSource) {
            super(cacheSource);
        }

        @Override
        protected MakeupTreeResponse parseJson(final String json) {
            try {
                // A parse failure is rethrown unchecked; JsonCacheHandler.getFromCache catches it
                // and turns it into a failed future, so a corrupt cache entry reads as a miss
                // rather than crashing.
                return new MakeupTreeResponse(json);
            } catch (Throwable e) {
                throw ExceptionUtils.unchecked(e);
            }
        }

        @Override
        protected JSONObject jsonMapper(final MakeupTreeResponse networkResponse) {
            return networkResponse.toJson();
        }

        @Override
        protected MakeupTreeResponse toResult(final MakeupTreeResponse networkResponse) {
            return networkResponse;
        }
    }
    /**
     * Same JSON round trip as MakeupTreeHandler, for the makeup data response: toJson writes the
     * cache and the string constructor reads it back.
     */
    static final class MakeupDataHandler extends JsonCacheHandler<MakeupDataResponse, MakeupDataResponse> {
        MakeupDataHandler(final BannerAdUnitCache cacheSource) {
            super(cacheSource);
        }

        @Override
        protected MakeupDataResponse parseJson(final String json) {
            try {
                // Any error from the constructor surfaces as a failed future through
                // JsonCacheHandler.getFromCache.
                return new MakeupDataResponse(json);
            } catch (Throwable e) {
                throw ExceptionUtils.unchecked(e);
            }
        }

        @Override
        protected JSONObject jsonMapper(final MakeupDataResponse networkResponse) {
            return networkResponse.toJson();
        }

        @Override
        protected MakeupDataResponse toResult(final MakeupDataResponse networkResponse) {
            return networkResponse;
        }
    }
    /**
     * Same JSON round trip for template responses, stored in the BannerAdUnitCache given by the
     * caller.
     */
    static final class TemplateDataHandler extends JsonCacheHandler<TemplateResponse, TemplateResponse> {
        TemplateDataHandler(final BannerAdUnitCache cacheSource) {
            super(cacheSource);
        }

        @Override
        protected TemplateResponse parseJson(final String json) {
            try {
                // Parse errors propagate unchecked and become a failed cache read.
                return new TemplateResponse(json);
            } catch (Throwable e) {
                throw ExceptionUtils.unchecked(e);
            }
        }

        @Override
        protected JSONObject jsonMapper(final TemplateResponse networkResponse) {
            return networkResponse.toJson();
        }

        @Override
        protected TemplateResponse toResult(final TemplateResponse networkResponse) {
            return networkResponse;
        }
    }
    /**
     * Same JSON round trip for collection responses; freshness is decided by the cache's
     * isOutdated flag in JsonCacheHandler.
     */
    static final class CollectionDataHandler extends JsonCacheHandler<CollectionResponse, CollectionResponse> {
        CollectionDataHandler(final BannerAdUnitCache cacheSource) {
            super(cacheSource);
        }

        @Override
        protected CollectionResponse parseJson(final String json) {
            try {
                // Parse errors propagate unchecked and become a failed cache read.
                return new CollectionResponse(json);
            } catch (Throwable e) {
                throw ExceptionUtils.unchecked(e);
            }
        }

        @Override
        protected JSONObject jsonMapper(final CollectionResponse networkResponse) {
            return networkResponse.toJson();
        }

        @Override
        protected CollectionResponse toResult(final CollectionResponse networkResponse) {
            return networkResponse;
        }
    }
    /**
     * Detail handler keyed by the item id string passed in; storage, lookup and freshness all come
     * from the DownloadItemCacheProvider through DetailHandler and BaseHandler.
     */
    public static class DownloadItemDataHandler
            extends DetailHandler<DownloadItemResponse, DownloadItemResponse> {
        DownloadItemDataHandler(final String itemIds) {
            super(new CacheProviders.DownloadItemCacheProvider(itemIds));
        }

        @Override
        public String toString() {
            return "[GetDownloadItemDataHandler, key:" + provider.key + "]";
        }
    }
    /**
     * Detail handler for notices that also clears its cache when the cached status reports a newer
     * notice timestamp than the one saved in preferences.
     */
    public static class NoticeDataHandler
            extends DetailHandler<NoticeResponse, NoticeResponse> {
        NoticeDataHandler(final String key) {
            super(new CacheProviders.NoticeCacheProvider(key));
        }

        // Clears the notice cache when the server reports newer notices than the stored timestamp.
        private boolean checkNoticeUpdated() {
            StatusResponse statusResponse = (StatusResponse) CacheProviders.JSONCacheProviders.INSTANCE.statusHelper.getCached();
            StatusResponse.Timestamp timestamp = statusResponse == null ? null : statusResponse.getNoticeTimestamp();
            // A missing status or missing timestamp counts as 0, and since the stored value is at
            // least 0 the comparison below is false, so nothing is cleared.
            long notice_last_modified = timestamp == null ? 0L : timestamp.getLastModified();
            long notice_pref_last_modified = PreferenceHelper.readNoticeLastModified(0L);
            if (notice_pref_last_modified < notice_last_modified) {
                // Example: stored 100, server 150, so the cache is cleared, 150 is saved and true
                // is returned. With stored 0 (never recorded) there is nothing old to clear, but
                // 150 is still saved and true returned.
                if (notice_pref_last_modified != 0) {
                    provider.getCache().clear();
                }
                PreferenceHelper.setNoticeLastModified(notice_last_modified);
                return true;
            }
            return false;
        }

        @Override
        public NoticeResponse updateCache(NoticeResponse networkResponse) {
            // The check runs before the response is stored, so any clearing happens first and
            // cannot wipe the entry this call is about to write.
            checkNoticeUpdated();
            NoticeResponse response = super.updateCache(networkResponse);

            // The latest-notice preference is taken from the value the provider returns after
            // storing, not from the raw network object.
            PreferenceHelper.setLatestNotice(response.getLatest());
            return response;
        }

        @Override
        public CacheSettings getCacheSettings() {
            // Because checkNoticeUpdated saves the new timestamp, it reports true only on the
            // first call after a change; later calls fall back to the provider's own needRefresh
            // flag.
            boolean shouldClear = checkNoticeUpdated();
            shouldClear = shouldClear || provider.getCache().getCacheSettings().needRefresh;
            return new CacheSettings.Builder()
                    .needRefresh(shouldClear)
                    .build();
        }

        @Override
        public String toString() {
            return "[GetNoticeDataHandler, key:" + provider.key + "]";
        }
    }
    /**
     * Caches result pages for a set of page ids as one row in the BeautyCircleDatabase cache, with
     * the row id built from those ids by GetResultPagesResponse.buildCacheId.
     */
    public static final class ResultPagesHandler extends CacheStrategies.AbstractCacheHandler<GetResultPagesResponse, GetResultPagesResponse> {
        private final Collection<String> pageIds;

        ResultPagesHandler(Collection<String> pageIds) {
            // The same collection drives the row id for reads, writes and the freshness check, so
            // it must not change after construction.
            this.pageIds = pageIds;
        }

        @Override
        public CacheSettings getCacheSettings() {
            return new CacheSettings.Builder()
                    .needRefresh(needsRefresh())
                    .build();
        }

        @Override
        public ListenableFuture<GetResultPagesResponse> getFromCache() {
            Cache cache = BeautyCircleDatabase.getInstance().getCache(GetResultPagesResponse.buildCacheId(pageIds));
            // Any failure in this block, including a missing row or unparseable data, ends as
            // CacheMissingException.
            try {
                return Futures.immediateFuture((new GetResultPagesResponse(cache.data)));
            } catch (Throwable ioe) {
                return Futures.immediateFailedFuture(new CacheMissingException());
            }
        }

        @Override
        public GetResultPagesResponse updateCache(GetResultPagesResponse networkResponse) {
            // A null response stores nothing and is returned as null.
            if (networkResponse != null) {
                // The ids are attached before toCache so the stored row is tied to this page set.
                networkResponse.setIds(pageIds);
                Cache cache = networkResponse.toCache();
                BeautyCircleDatabase.getInstance().putCache(cache);
            }
            return networkResponse;
        }

        // The cached pages are refreshed once per calendar day.
        private boolean needsRefresh() {
            Cache cache = BeautyCircleDatabase.getInstance().getCache(GetResultPagesResponse.buildCacheId(pageIds));
            // No stored row means the pages were never cached, so a refresh is required.
            if (cache == null) return true;
            Calendar now = Calendar.getInstance();
            Calendar lastModify = Calendar.getInstance();
            lastModify.setTimeInMillis(cache.lastModified.getTime());
            // Both year and day of year must match. Example: stored at 23:00 and checked at 23:30
            // on the same day gives no refresh; stored on Dec 31 and checked on Jan 1 gives a
            // refresh, as does the same day of year in a different year.
            return !(lastModify.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                    && lastModify.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR));
        }
    }
    /**
     * Reads and writes individual promotion pages by id in the shared promotion page cache and
     * assembles them into one result.
     */
    static class PromotionPageStrategy extends CacheStrategies.AbstractCacheHandler<PromotionPagesResponse.PromotionPagesResult, PromotionPagesResponse> {
        private final PromotionCache promotionCache = CacheProviders.JSONCacheProviders.INSTANCE.promotionPageCache;
        private final Collection<String> pageIds;

        PromotionPageStrategy(Collection<String> pageIds) {
            // Null ids are rejected here, so the loops below can iterate without a null check.
            this.pageIds = validation.Preconditions2.checkNotNull(pageIds);
        }

        @Override
        public CacheSettings getCacheSettings() {
            // No options are set, so the builder's defaults decide whether a refresh is requested.
            return new CacheSettings.Builder()
                    .build();
        }

        @Override
        public ListenableFuture<PromotionPagesResponse.PromotionPagesResult> getFromCache() {
            // Any exception while reading or parsing a page fails the whole result, so one bad
            // entry makes the entire set a cache failure.
            try {
                Map<String, PromotionPagesResponse.PromotionPage> promotionPages = new HashMap<>();
                for (String id : pageIds) {
                    JSONObject jsonObject = promotionCache.get(id);
                    promotionPages.put(id, new PromotionPagesResponse.PromotionPage(jsonObject));
                }

                PromotionPagesResponse.PromotionPagesResult result = PromotionPagesResponse.PromotionPagesResult.from(promotionPages);
                return Futures.immediateFuture(result);
            } catch (Throwable throwable) {
                return Futures.immediateFailedFuture(throwable);
            }
        }

        @Override
        public PromotionPagesResponse.PromotionPagesResult updateCache(PromotionPagesResponse networkResponse) {
            // Only pages present in the response are written; ids missing from it keep whatever
            // entry they had before.
            for (String id : pageIds) {
                final PromotionPagesResponse.PromotionPage promotionPage = networkResponse.getPage(id);
                if (promotionPage != null) {
                    promotionCache.put(id, promotionPage.json);
                }
            }
            // The result is built from the whole network response, not read back from the cache.
            return PromotionPagesResponse.PromotionPagesResult.from(networkResponse);
        }
    }
    /**
     * Item handler backed by the shared racing mode cache helper; freshness uses that cache's item
     * settings.
     */
    static class RacingModeHandler extends ItemHandler<RacingModeResponse, RacingModeResponse> {
        RacingModeHandler() {
            super(CacheProviders.JSONCacheProviders.INSTANCE.racingModeHelper);
        }
    }
    /**
     * Item handler backed by the shared perfect-color products cache helper; freshness uses that
     * cache's item settings.
     */
    static class ProductsForPerfectColorHandler extends ItemHandler<ProductsForPerfectColorResponse, ProductsForPerfectColorResponse> {
        ProductsForPerfectColorHandler() {
            super(CacheProviders.JSONCacheProviders.INSTANCE.productsForPerfectColorCacheHelper);
        }
    }
    /**
     * Banner handler for one landing. Every landing's response is saved to BannerPrefs, but only
     * the default brand landing feeds the shared banner cache that reads and freshness come from.
     */
    static class BannerStrategy extends CacheStrategies.AbstractCacheHandler<BannerListResponse, BannerListResponse> {
        private final CacheProviders.BannerCacheProvider bannerCache = CacheProviders.JSONCacheProviders.INSTANCE.bannerCacheHelper;
        private final String landing, msg;

        BannerStrategy(String landing, String msg) {
            this.landing = landing;
            this.msg = msg;
        }

        @Override
        public CacheSettings getCacheSettings() {
            // Freshness comes from the shared banner cache regardless of which landing this
            // instance serves.
            return bannerCache.getCache().getItemCacheSettings();
        }

        @Override
        public ListenableFuture<BannerListResponse> getFromCache() {
            // A null value from the provider gives a successful future holding null, not a cache
            // miss.
            return Futures.immediateFuture(bannerCache.getFromCache());
        }

        @Override
        public BannerListResponse updateCache(BannerListResponse networkResponse) {
            // The JSON and update time for this landing are rewritten only when BannerUtils
            // reports the response changed, so unchanged fetches leave the stored update time as
            // it was.
            if (!BannerUtils.isUnchanged(landing, msg, networkResponse)) {
                String json = RequestTypes.CONVERTER.toJson(networkResponse, BannerListResponse.class);
                BannerPrefs.setBannerJson(landing, json);
                BannerPrefs.setUpdateTime(landing, System.currentTimeMillis());
            }
            // Only the default brand landing refreshes the shared banner cache; other landings are
            // stored only in BannerPrefs.
            if (BannerUtils.BannerAdUnitType.DEFAULT_LANDING_BRAND.getValue().equals(landing)) {
                bannerCache.updateCache(networkResponse);
            }
            return networkResponse;
        }
    }
    /**
     * Caches one page of films for a beauty category in SQLite, at row positions starting at
     * startIndex, and uses the category badge timestamp from the status response to decide when
     * the whole category is stale.
     */
    static final class FilmListStrategy
            extends CacheStrategies.AbstractCacheHandler<Collection<FilmItem>, FilmListResponse> {
        private final long categoryId;
        private final int startIndex;
        private final int count;
        private final StatusResponse statusResponse;

        FilmListStrategy(StatusResponse statusResponse, long categoryId, int startIndex, int count) {
            this.categoryId = categoryId;
            this.startIndex = startIndex;
            this.count = count;
            // A status response is required because both needsRefresh and the timestamp written by
            // updateCache read its category badges.
            this.statusResponse = validation.Preconditions2.checkNotNull(statusResponse);
        }

        @Override
        public CacheSettings getCacheSettings() {
            return new CacheSettings.Builder()
                    .needRefresh(needsRefresh())
                    .build();
        }

        @Override
        public ListenableFuture<Collection<FilmItem>> getFromCache() {
            SQLiteDatabase database = AppContext.getReadableDatabase();
            Collection<FilmItem> films = new ArrayList<>();
            // Positions startIndex through startIndex + count - 1 are looked up; rows that are
            // missing are skipped, which shortens the list.
            for (int i = 0; i < count; i++) {
                FilmItem film = FilmDao.get(database, startIndex + i, categoryId);
                if (film != null) {
                    films.add(film);
                }
            }
            long total = PreferenceHelper.readBeautyFilmTotalCount(categoryId, 0L);
            // A shorter page is still complete when it ends at the last film of the category.
            if (films.size() != count && (total <= 0L || startIndex + films.size() != total + 1L)) {
                return Futures.immediateFailedFuture(new CacheMissingException());
            }
            return Futures.immediateFuture(films);
        }

        @Override
        public Collection<FilmItem> updateCache(FilmListResponse networkResponse) {
            SQLiteDatabase database = AppContext.getWritableDatabase();
            // This is checked before the new last-modified value is written below, so the
            // category's rows are deleted only on the first page written after a server change;
            // later pages of the same version are added alongside.
            if (needsRefresh()) {
                FilmDao.delete(database, categoryId);
            }
            Collection<FilmItem> films = networkResponse.getFilms();
            // An empty film list throws here, after the deletion above may already have run, and
            // leaves the stored timestamp and total unchanged.
            if (CollectionUtils.isCollectionEmpty(films)) {
                throw new NullPointerException("film list is empty");
            }
            // Films are inserted at consecutive positions from startIndex, matching the positions
            // getFromCache reads.
            int index = startIndex;
            for (FilmItem film : films) {
                FilmDao.insert(database, index, categoryId, film);
                index++;
            }
            // Saving the badge timestamp and the total lets needsRefresh and the short-page check
            // in getFromCache work on later calls.
            PreferenceHelper.setBeautyCategoryLastModified(String.valueOf(categoryId), getLastModified());
            PreferenceHelper.setBeautyFilmTotalCount(categoryId, networkResponse.getTotal());
            return films;
        }

        private boolean needsRefresh() {
            // If the status has no badge for this category, getLastModified is 0, so needsRefresh
            // is false for any stored value of 0 or more.
            return PreferenceHelper.readBeautyCategoryLastModified(String.valueOf(categoryId), 0L) < getLastModified();
        }

        private long getLastModified() {
            Collection<CategoryBadge> badges = statusResponse.getCategoryBadges();
            // The first badge whose id matches the category supplies the film timestamp; no badges
            // or no match gives 0.
            if ((CollectionUtils.isCollectionEmpty(badges) ? 0 : badges.size()) > 0) {
                for (CategoryBadge badge : badges) {
                    if (badge.getId() == categoryId) {
                        return badge.getFilmLastModified();
                    }
                }
            }
            return 0L;
        }
    }
    /**
     * Caches the full beauty category list in SQLite and keeps the status timestamp it was saved
     * under in a named preference.
     */
    static final class BeautyCategoryStrategy
            extends CacheStrategies.AbstractCacheHandler<BeautyCategoryListResponse, BeautyCategoryListResponse> {
        /**
         * The value is static, so every instance shares the same stored timestamp, kept as a
         * decimal string.
         */
        private static final CachedValue LAST_MODIFIED = new CachedValue.Builder(new NamedPreferences("ListBeautyCategory"),
                "LAST_MODIFIED").withDefaults().build();
        private final StatusResponse statusResponse;

        BeautyCategoryStrategy(StatusResponse statusResponse) {
            this.statusResponse = validation.Preconditions2.checkNotNull(statusResponse);
        }

        @Override
        public CacheSettings getCacheSettings() {
            return new CacheSettings.Builder()
                    .needRefresh(needsRefresh(statusResponse))
                    .build();
        }

        @Override
        public ListenableFuture<BeautyCategoryListResponse> getFromCache() {
            Collection<BeautyCategory> categories = BeautyCategoryDao.getAll(AppContext.getReadableDatabase());
            // An empty table counts as a miss; otherwise the total size is the number of rows
            // read.
            if (!CollectionUtils.isCollectionEmpty(categories)) {
                BeautyCategoryListResponse response = new BeautyCategoryListResponse();
                response.setCategories(categories);
                response.setTotalSize(categories.size());
                return Futures.immediateFuture(response);
            }
            return Futures.immediateFailedFuture(new CacheMissingException());
        }

        @Override
        public BeautyCategoryListResponse updateCache(BeautyCategoryListResponse networkResponse) {
            Collection<BeautyCategory> categories = networkResponse.getCategories();
            // Old rows are deleted only when the response has categories. An empty response keeps
            // the old rows but still records the new timestamp below.
            if (!categories.isEmpty()) {
                BeautyCategoryDao.deleteAll(AppContext.getWritableDatabase());
            }
            // Positions start at 1 and follow the order of the response.
            int position = 1;
            for (BeautyCategory category : categories) {
                BeautyCategoryDao.insert(AppContext.getWritableDatabase(), position, category);
                position++;
            }
            LAST_MODIFIED.set(String.valueOf(statusResponse.getBeautyCategoryLastModified()));
            return networkResponse;
        }

        private static boolean needsRefresh(StatusResponse statusResponse) {
            // Never having stored a timestamp forces a refresh; otherwise the stored string is
            // compared numerically with the status value. Example: stored "100" and status 120
            // gives a refresh.
            return LAST_MODIFIED.isEmpty()
                    || NumberUtils.toLong(LAST_MODIFIED.get()) < statusResponse.getBeautyCategoryLastModified();
        }
    }
    /**
     * Detail handler for makeup item lists keyed by the item id string. Only the needRefresh flag
     * is copied from the provider's cache settings; every other setting is left at the builder
     * default.
     */
    static class MakeupItemListHandler
            extends DetailHandler<JsonResponse, JsonResponse> {
        MakeupItemListHandler(final String itemIds) {
            super(new CacheProviders.ItemListCacheProvider(itemIds));
        }

        @Override
        public CacheSettings getCacheSettings() {
            return new CacheSettings.Builder()
                    .needRefresh(provider.getCache().getCacheSettings().needRefresh)
                    .build();
        }

        @Override
        public String toString() {
            return "[GetMakeupItemListDataHandler, key:" + provider.key + "]";
        }
    }
    /**
     * Detail handler for one key that refreshes when that key has no entry or the cache reports it
     * is stale.
     */
    static final class KeyedDetailHandler
            extends DetailHandler<KeyedDetailResponse, KeyedDetailResponse> {
        private final String key;

        KeyedDetailHandler(String key) {
            super(new CacheProviders.KeyedCacheProvider(key));
            this.key = key;
        }

        @Override
        public CacheSettings getCacheSettings() {
            return new CacheSettings.Builder()
                    .needRefresh(needsRefresh())
                    .build();
        }

        public boolean needsRefresh() {
            // The key lookup runs first; a missing entry short-circuits without consulting the
            // cache settings.
            return provider.getCache().get(key) == null || provider.getCache().getCacheSettings().needRefresh;
        }
    }
    /**
     * Always asks for a refresh and returns the network response unchanged, storing nothing.
     */
    static class PassThroughStrategy<T> extends CacheStrategies.AbstractCacheHandler<T, T> {
        @Override
        public CacheSettings getCacheSettings() {
            return new CacheSettings.Builder()
                    .needRefresh(true)
                    .build();
        }

        @Override
        public T updateCache(T networkResponse) {
            return networkResponse;
        }

        @Override
        public ListenableFuture<T> getFromCache() {
            return null;
        }
    }
    /**
     * Always asks for a refresh and returns the network response unchanged; a cache read always
     * fails with a plain RuntimeException rather than CacheMissingException.
     */
    public static final class CacheMissStrategy<T> extends CacheStrategies.AbstractCacheHandler<T, T> {
        @Override
        public CacheSettings getCacheSettings() {
            return new CacheSettings.Builder()
                    .needRefresh(true)
                    .build();
        }

        @Override
        public ListenableFuture<T> getFromCache() {
            return Futures.immediateFailedFuture(new RuntimeException("cache miss"));
        }

        @Override
        public T updateCache(T networkResponse) {
            return networkResponse;
        }
    }
    /**
     * Keeps the subscription ids as the response's text form in the key-value store under
     * KEY_YMK_SUBSCRIPTION_ID, refreshing when IapPrefHelper reports the saved ids expired.
     */
    static class SubscriptionIdsStrategy extends CacheStrategies.AbstractCacheHandler<ArrayList<String>, GetSubscriptionIdsResponse> {
        @Override
        public CacheSettings getCacheSettings() {
            return new CacheSettings.Builder()
                    .needRefresh(IapPrefHelper.isSubscriptionIdExpired())
                    .build();
        }

        @Override
        public ListenableFuture<ArrayList<String>> getFromCache() {
            ArrayList<String> result;
            // A parse failure or a missing result list yields an empty list, so this read always
            // succeeds, even when nothing was stored.
            try {
                result = Model.parse(GetSubscriptionIdsResponse.class,
                        KeyValueStore.getInstance().getString("KEY_YMK_SUBSCRIPTION_ID")).result;
            } catch (Exception e) {
                result = null;
            }
            if (result == null) {
                result = new ArrayList<>();
            }
            return Futures.immediateFuture(result);
        }

        @Override
        public ArrayList<String> updateCache(GetSubscriptionIdsResponse networkResponse) {
            // The update time is written before the data, which is what IapPrefHelper's expiry
            // check relies on for the next getCacheSettings.
            IapPrefHelper.setSubscriptionIdUpdateTime(System.currentTimeMillis());
            // The stored text is the response's toString output, which getFromCache parses back
            // with Model.parse as a GetSubscriptionIdsResponse.
            KeyValueStore.getInstance().putString("KEY_YMK_SUBSCRIPTION_ID", networkResponse.toString());
            // A null result becomes an empty list, so callers never receive null.
            return networkResponse.result != null ? networkResponse.result : new ArrayList<>();
        }
    }
    /**
     * Adapts ProductEntityCacheProvider for a list of product ids; the provider decides freshness,
     * storage and lookup, and a null list from it counts as a miss.
     */
    static final class ProductEntityHandler
            extends CacheStrategies.AbstractCacheHandler<List<ProductEntity>, ProductDataResponse> {
        private final CacheProviders.ProductEntityCacheProvider provider;

        ProductEntityHandler(List<String> ids) {
            provider = new CacheProviders.ProductEntityCacheProvider(ids);
        }

        @Override
        public CacheSettings getCacheSettings() {
            return provider.getCacheSettings();
        }

        @Override
        public ListenableFuture<List<ProductEntity>> getFromCache() {
            List<ProductEntity> list = provider.getFromCache();
            if (list != null) {
                return Futures.immediateFuture(list);
            }
            return Futures.immediateFailedFuture(new CacheMissingException());
        }

        @Override
        public List<ProductEntity> updateCache(ProductDataResponse networkResponse) {
            return provider.updateCache(networkResponse);
        }
    }
    /**
     * Stores a response as JSON in a ModifiedDateCacheUtils slot together with a modified date.
     * The caller passes the date it needs, and a refresh is requested when that date is newer than
     * the stored one. Example: stored 1000, caller passes 1200, so refresh; after updateCache the
     * slot holds 1200 and a new instance built with 1200 no longer refreshes.
     */
    static class ModifiedDateBaseHandler<Response> extends CacheStrategies.AbstractCacheHandler<Response, Response> {
        private final long modifiedDateNeedRefresh;
        private final ModifiedDateCacheUtils cache;
        private final JsonMapper<Response> jm;

        ModifiedDateBaseHandler(long modifiedDateNeedRefresh, ModifiedDateCacheUtils cache, JsonMapper<Response> jm) {
            this.modifiedDateNeedRefresh = modifiedDateNeedRefresh;
            this.cache = validation.Preconditions2.checkNotNull(cache);
            this.jm = validation.Preconditions2.checkNotNull(jm);
        }

        @Override
        public CacheSettings getCacheSettings() {
            return new CacheSettings.Builder()
                    .needRefresh(modifiedDateNeedRefresh > cache.getModifiedDate())
                    .build();
        }

        @Override
        public ListenableFuture<Response> getFromCache() {
            try {
                // Missing JSON fails the null check, and that failure, like any mapper error,
                // becomes a failed future.
                return Futures.immediateFuture(jm.fromJson(validation.Preconditions2.checkNotNull(cache.getJson())));
            } catch (Throwable tr) {
                return Futures.immediateFailedFuture(tr);
            }
        }

        @Override
        public Response updateCache(Response response) {
            validation.Preconditions2.checkNotNull(response);
            // When mapping or storing fails, nothing is saved and the stored date is not advanced,
            // so the next check still asks for a refresh; the response is returned either way.
            try {
                JSONObject json = jm.toJson(response);
                cache.setJson(json);
                // The date is written after the JSON so a failed JSON write never marks the slot
                // as current.
                cache.setModifiedDate(modifiedDateNeedRefresh);
            } catch (Throwable tr) {
                // do nothing
            }
            return response;
        }
    }
    /**
     * Converts a response to a JSONObject and back for ModifiedDateBaseHandler; toJson may throw
     * to refuse storing a response.
     */
    private interface JsonMapper<Response> {
        JSONObject toJson(Response response);

        Response fromJson(JSONObject json);
    }
    /**
     * Modified-date handler for customer status, kept in the CUSTOMER_STATUS slot.
     */
    static final class CustomerStatusHandler
            extends ModifiedDateBaseHandler<CustomerStatusResponse> {
        CustomerStatusHandler(long modifiedDateNeedRefresh) {
            super(modifiedDateNeedRefresh, ModifiedDateCacheUtils.CUSTOMER_STATUS, new JsonMapper<CustomerStatusResponse>() {
                @Override
                public CustomerStatusResponse fromJson(JSONObject json) {
                    try {
                        // The cached JSON is read back by passing its text form to the response's
                        // string constructor; any error is rethrown unchecked and becomes a failed
                        // read.
                        return new CustomerStatusResponse(json.toString());
                    } catch (Throwable tr) {
                        throw ExceptionUtils.unchecked(tr);
                    }
                }

                @Override
                public JSONObject toJson(CustomerStatusResponse networkResponse) {
                    // An empty customer list throws. ModifiedDateBaseHandler.updateCache swallows
                    // that, so such a response is returned to the caller but not stored and the
                    // slot's date stays as it was.
                    if (CollectionUtils.isCollectionEmpty(networkResponse.getCustomers())) {
                        throw new IllegalArgumentException("No customer");
                    }
                    return validation.Preconditions2.checkNotNull(networkResponse.toJson());
                }
            });
        }
    }
    /**
     * Modified-date handler for luxury status, kept in the LUXURY_STATUS slot.
     */
    static final class LuxuryStatusHandler
            extends ModifiedDateBaseHandler<LuxuryStatusResponse> {
        LuxuryStatusHandler(long modifiedDateNeedRefresh) {
            super(modifiedDateNeedRefresh, ModifiedDateCacheUtils.LUXURY_STATUS, new JsonMapper<LuxuryStatusResponse>() {
                @Override
                public LuxuryStatusResponse fromJson(JSONObject json) {
                    try {
                        return new LuxuryStatusResponse(json.toString());
                    } catch (Throwable tr) {
                        throw ExceptionUtils.unchecked(tr);
                    }
                }

                @Override
                public JSONObject toJson(LuxuryStatusResponse networkResponse) {
                    // An empty customer id list throws, so such a response is returned by
                    // updateCache but not stored and the slot's date is not advanced.
                    if (CollectionUtils.isCollectionEmpty((Collection) networkResponse.getCustomerIds())) {
                        throw new IllegalArgumentException("No customer id");
                    }
                    JSONObject obj = validation.Preconditions2.checkNotNull(networkResponse.toJson());
                    return obj;
                }
            });
        }
    }
    /**
     * Caches makeup item metadata by string id in SQLite. Settings never flag a refresh, so
     * whether stored data can be used is decided by getFromCache alone.
     */
    public static class MakeupItemMetadataHandler extends CacheStrategies.AbstractCacheHandler<List<MakeupItemMetadata>, JsonResponse> {
        @Override
        public CacheSettings getCacheSettings() {
            return new CacheSettings.Builder()
                    .needRefresh(false)
                    .build();
        }
        private final Collection<String> ids;

        public MakeupItemMetadataHandler(Collection<String> aIds) {
            ids = validation.Preconditions2.checkNotNull(aIds);
        }

        @Override
        public ListenableFuture<List<MakeupItemMetadata>> getFromCache() {
            // A locale different from the one saved with the data wipes all item metadata. The
            // reads below then run on the emptied table and miss until updateCache saves data
            // under the new locale.
            String language = PreferenceHelper.readString("MAKEUP_TEMPLATE_LANGUAGE", "");
            if (!language.equals(Value.getLocaleCode())) {
                MakeupMetadataDao.clear(AppContext.getWritableDatabase());
            }
            List<MakeupItemMetadata> result = new ArrayList<>();

            for (String id : ids) {
                MakeupItemMetadata itemMetadata = MakeupMetadataDao.get(AppContext.getReadableDatabase(), id);
                if (itemMetadata != null) {
                    result.add(itemMetadata);
                }
            }

            // Every requested id must be found. Example: 4 ids with 3 rows gives a miss and the
            // partial list is discarded.
            if (result.size() == ids.size()) {
                return Futures.immediateFuture(result);
            } else {
                return Futures.immediateFailedFuture(new CacheMissingException());
            }
        }

        @Override
        public List<MakeupItemMetadata> updateCache(JsonResponse getMakeupItemListResponse) {
            // A null response throws instead of returning an empty result.
            if (getMakeupItemListResponse == null) {
                throw new RuntimeException("getMakeupItemListResponse is null");
            }
            List<MakeupItemMetadata> list = getMakeupItemListResponse.getItems();
            if (!CollectionUtils.isCollectionEmpty((Collection) list)) {
                for (MakeupItemMetadata item : list) {
                    // Only items with status 0 are stored. The others are still returned to the
                    // caller, but a later cache read for their ids misses.
                    if (item != null && item.getStatus() == 0) {
                        MakeupMetadataDao.insert(AppContext.getWritableDatabase(), item.getId(), item);
                    }
                }
                // The locale is saved after the inserts, marking the table as belonging to the
                // current locale.
                PreferenceHelper.writeStringSetting("MAKEUP_TEMPLATE_LANGUAGE", Value.getLocaleCode());
                return list;
            } else {
                throw new RuntimeException("Makeup item metadata list is empty");
            }
        }

        @Override
        public String toString() {
            return "[GetMKItemMetadataHandler, key:" + ids + "]";
        }
    }
    /**
     * Base for handlers built on a shared item cache provider; freshness comes from that cache's
     * item-level settings, while reads and writes go through BaseHandler.
     */
    public abstract static class ItemHandler<Result, NetworkResponse>
            extends BaseHandler<Result, NetworkResponse, CacheProviders.ItemCacheProvider<Result, NetworkResponse>> {
        /**
         * The subclass keeps its own typed reference because BaseHandler's copy is private.
         */
        protected final CacheProviders.ItemCacheProvider<Result, NetworkResponse> provider;

        protected ItemHandler(CacheProviders.ItemCacheProvider<Result, NetworkResponse> provider) {
            super(provider);
            this.provider = provider;
        }

        @Override
        public CacheSettings getCacheSettings() {
            return provider.getCache().getItemCacheSettings();
        }
    }
    /**
     * Brand activation responses are never cached: settings always ask for a refresh, reads always
     * miss, and updateCache returns the response unchanged.
     */
    static final class BrandActivationCacheStrategy extends CacheStrategies.AbstractCacheHandler<BrandActivationResponse, BrandActivationResponse> {
        @Override
        public CacheSettings getCacheSettings() {
            return new CacheSettings.Builder()
                    .needRefresh(true)
                    .build();
        }

        @Override
        public ListenableFuture<BrandActivationResponse> getFromCache() {
            return Futures.immediateFailedFuture(new CacheMissingException());
        }

        @Override
        public BrandActivationResponse updateCache(BrandActivationResponse networkResponse) {
            return networkResponse;
        }
    }
    /**
     * Same no-cache behaviour as BrandActivationCacheStrategy, for the second brand activation
     * response type.
     */
    static final class BrandActivation2CacheStrategy extends CacheStrategies.AbstractCacheHandler<BrandActivationResponse2, BrandActivationResponse2> {
        @Override
        public CacheSettings getCacheSettings() {
            return new CacheSettings.Builder()
                    .needRefresh(true)
                    .build();
        }

        @Override
        public ListenableFuture<BrandActivationResponse2> getFromCache() {
            return Futures.immediateFailedFuture(new CacheMissingException());
        }

        @Override
        public BrandActivationResponse2 updateCache(BrandActivationResponse2 networkResponse) {
            return networkResponse;
        }
    }
    /**
     * Also a no-cache strategy for the second brand activation response type, kept as a separate
     * class from BrandActivation2CacheStrategy.
     */
    static final class BrandActivation2RetryStrategy extends CacheStrategies.AbstractCacheHandler<BrandActivationResponse2, BrandActivationResponse2> {
        @Override
        public CacheSettings getCacheSettings() {
            return new CacheSettings.Builder()
                    .needRefresh(true)
                    .build();
        }

        @Override
        public ListenableFuture<BrandActivationResponse2> getFromCache() {
            return Futures.immediateFailedFuture(new CacheMissingException());
        }

        @Override
        public BrandActivationResponse2 updateCache(BrandActivationResponse2 networkResponse) {
            return networkResponse;
        }
    }
    /**
     * Analysis responses are never cached: always refresh, always miss, response returned
     * unchanged.
     */
    static final class AiBaAnalysisCacheStrategy extends CacheStrategies.AbstractCacheHandler<AiBaAnalysisResponse, AiBaAnalysisResponse> {
        @Override
        public CacheSettings getCacheSettings() {
            return new CacheSettings.Builder()
                    .needRefresh(true)
                    .build();
        }

        @Override
        public ListenableFuture<AiBaAnalysisResponse> getFromCache() {
            return Futures.immediateFailedFuture(new CacheMissingException());
        }

        @Override
        public AiBaAnalysisResponse updateCache(AiBaAnalysisResponse networkResponse) {
            return networkResponse;
        }
    }
    /**
     * Item handler backed by the shared SKU brand order cache helper.
     */
    static class SkuBrandOrderHandler
            extends ItemHandler<SkuBrandOrderResponse, SkuBrandOrderResponse> {
        SkuBrandOrderHandler() {
            super(CacheProviders.JSONCacheProviders.INSTANCE.skuBrandOrderCacheHelper);
        }
    }
    /**
     * Caches SKUs in SQLite by id and ties the stored rows to the signed-in account through a
     * saved account id.
     */
    static final class SkuListStrategy extends CacheStrategies.AbstractCacheHandler<SkuListResponse, SkuListResponse> {
        private final List<String> skuIds;

        SkuListStrategy(List<String> skuIds) {
            // The id list is required because the cache read compares its size with the rows
            // found.
            this.skuIds = validation.Preconditions2.checkNotNull(skuIds);
        }

        @Override
        public CacheSettings getCacheSettings() {
            return new CacheSettings.Builder()
                    .needRefresh(accountChanged())
                    .build();
        }

        @Override
        public ListenableFuture<SkuListResponse> getFromCache() {
            // The query must return one row per requested id. Example: asking for 3 ids with 2
            // stored rows gives a miss.
            List<SkuListResponse.Sku> skus = SkuDao.query(AppContext.getReadableDatabase(), skuIds);
            if (skus.size() == skuIds.size()) {
                return Futures.immediateFuture(new SkuListResponse(skus));
            }
            return Futures.immediateFailedFuture(new CacheMissingException());
        }

        @Override
        public SkuListResponse updateCache(SkuListResponse networkResponse) {
            // The account id is read before the inserts and saved after them, tagging these rows
            // with the account that was signed in when the fetch completed.
            String accountId = AccountManager.getAccountId();
            for (SkuListResponse.Sku sku : networkResponse.getSkus()) {
                SkuDao.insert(AppContext.getWritableDatabase(), sku);
            }
            PreferenceHelper.setSkuAccountId(accountId);
            return networkResponse;
        }

        // The cached SKUs belong to one account; they are dropped when another account is signed in.
        private static boolean accountChanged() {
            // The table is cleared here, inside getCacheSettings, and the saved account id changes
            // only in updateCache, so this keeps returning true until a network write succeeds.
            // getCacheSettings must run before getFromCache for rows of another account to be
            // dropped.
            if (!AccountManager.getAccountId().equals(PreferenceHelper.getSkuAccountId())) {
                SkuDao.clear(AppContext.getWritableDatabase());
                return true;
            }
            return false;
        }
    }
    /**
     * General responses are never cached: always refresh, always miss, response returned
     * unchanged.
     */
    static final class ResponseCacheStrategy extends CacheStrategies.AbstractCacheHandler<GeneralResponse, GeneralResponse> {
        @Override
        public CacheSettings getCacheSettings() {
            return new CacheSettings.Builder()
                    .needRefresh(true)
                    .build();
        }

        @Override
        public ListenableFuture<GeneralResponse> getFromCache() {
            return Futures.immediateFailedFuture(new CacheMissingException());
        }

        @Override
        public GeneralResponse updateCache(GeneralResponse networkResponse) {
            return networkResponse;
        }
    }
    /**
     * Notification responses are never cached: always refresh, always miss, response returned
     * unchanged.
     */
    static final class NotificationCacheStrategy extends CacheStrategies.AbstractCacheHandler<NotificationResponse, NotificationResponse> {
        @Override
        public CacheSettings getCacheSettings() {
            return new CacheSettings.Builder()
                    .needRefresh(true)
                    .build();
        }

        @Override
        public ListenableFuture<NotificationResponse> getFromCache() {
            return Futures.immediateFailedFuture(new CacheMissingException());
        }

        @Override
        public NotificationResponse updateCache(NotificationResponse networkResponse) {
            return networkResponse;
        }
    }
    /**
     * Points responses are never cached: always refresh, always miss, response returned unchanged.
     */
    static final class PointsCacheStrategy extends CacheStrategies.AbstractCacheHandler<PointsResponse, PointsResponse> {
        @Override
        public CacheSettings getCacheSettings() {
            return new CacheSettings.Builder()
                    .needRefresh(true)
                    .build();
        }

        @Override
        public ListenableFuture<PointsResponse> getFromCache() {
            return Futures.immediateFailedFuture(new CacheMissingException());
        }

        @Override
        public PointsResponse updateCache(PointsResponse networkResponse) {
            return networkResponse;
        }
    }
    /**
     * Service responses are never cached: always refresh, always miss, response returned
     * unchanged.
     */
    static final class ServiceCacheStrategy extends CacheStrategies.AbstractCacheHandler<ServiceResponse, ServiceResponse> {
        @Override
        public CacheSettings getCacheSettings() {
            return new CacheSettings.Builder()
                    .needRefresh(true)
                    .build();
        }

        @Override
        public ListenableFuture<ServiceResponse> getFromCache() {
            return Futures.immediateFailedFuture(new CacheMissingException());
        }

        @Override
        public ServiceResponse updateCache(ServiceResponse networkResponse) {
            return networkResponse;
        }
    }
    /**
     * Item handler backed by the shared SKU set id list cache helper.
     */
    static class SkuSetIdListHandler extends ItemHandler<SkuSetIdListResponse, SkuSetIdListResponse> {
        SkuSetIdListHandler() {
            super(CacheProviders.JSONCacheProviders.INSTANCE.skuSetIDListHelper);
        }
    }
    /**
     * Result handler over a named cache provider for the given key; freshness comes from that
     * provider's general cache settings.
     */
    static class NamedResponseHandler extends ResultHandler<SkuIdListResponse, SkuIdListResponse> {
        NamedResponseHandler(final String key) {
            super(new CacheProviders.NamedCacheProvider(key));
        }
    }

    /**
     * Item handler backed by the shared top-N makeup collection cache helper.
     */
    static class TopNMakeupCollectionResponseHandler
            extends ItemHandler<TopNMakeupCollectionResponse, TopNMakeupCollectionResponse> {
        TopNMakeupCollectionResponseHandler() {
            super(CacheProviders.JSONCacheProviders.INSTANCE.topNMakeupCollectionHelper);
        }
    }
    /**
     * Raw string responses for the top-N makeup service are never cached: always refresh, always
     * miss, string returned unchanged.
     */
    static final class TopNMakeupServiceStringCacheStrategy extends CacheStrategies.AbstractCacheHandler<String, String> {
        @Override
        public CacheSettings getCacheSettings() {
            return new CacheSettings.Builder()
                    .needRefresh(true)
                    .build();
        }

        @Override
        public ListenableFuture<String> getFromCache() {
            return Futures.immediateFailedFuture(new CacheMissingException());
        }

        @Override
        public String updateCache(String networkResponse) {
            return networkResponse;
        }
    }
    /**
     * List handler for the status response, which other handlers read back through
     * statusHelper.getCached. After storing, it feeds the badge state with the post, category and
     * extra-info timestamps.
     */
    public static class StatusDataHandler
            extends ListHandler<StatusResponse, StatusResponse> {
        StatusDataHandler() {
            super(CacheProviders.JSONCacheProviders.INSTANCE.statusHelper);
        }

        @Override
        public CacheSettings getCacheSettings() {
            return super.getCacheSettings();
        }

        @Override
        public StatusResponse updateCache(StatusResponse networkResponse) {
            // The response is stored first, so later readers of the cached status see it before
            // the badge state is updated.
            StatusResponse response = super.updateCache(networkResponse);

            TaskManagerHolder tm = TaskManagerHolder.getInstance();
            long postLastModified = networkResponse.getPostLastModified();
            // Maps category id to its badge timestamp; if two badges share an id, the later one
            // wins.
            Map<Long, Long> categoryBadgeLastModifiedMap = new HashMap<>();
            Collection<CategoryBadge> beautyTipCategoryBadges = networkResponse.getCategoryBadges();
            if (beautyTipCategoryBadges != null) {
                for (CategoryBadge categoryBadge : beautyTipCategoryBadges) {
                    long categoryBadgeLastModified = categoryBadge.getLastModified();
                    categoryBadgeLastModifiedMap.put(categoryBadge.getId(), categoryBadgeLastModified);
                }
            }
            // Beauty tip badges are updated with the post timestamp, the default category id and
            // the per-category timestamps.
            tm.getBadgeState().update(NewBadgeState.BadgeDataType.BeautyTip, postLastModified, BeautyTipCategoryActivity.DEFAULT_CATEGORY_ID, categoryBadgeLastModifiedMap);

            long extraInfoLastModified = networkResponse.getExtraInfoLastModified();
            tm.getBadgeState().update(NewBadgeState.BadgeDataType.Extra, extraInfoLastModified);

            checkVersions(response);
            return response;
        }

        private void checkVersions(StatusResponse response) {
            MKCategoryV2Status cvs = response != null ? response.getCategoryStatus() : null;
            StatusResponse.TreeInfo tif = response != null ? response.getTreeInfo() : null;
            if (tif != null) {
                tif.getLastModified();
            }
            if (cvs != null) {
                cvs.getLastModified();
            }
        }

        @Override
        public String toString() {
            return "[GetStatusDataHandler]";
        }
    }
    /**
     * List handler for the makeup item tree of one display type. It refreshes when the tree
     * manager says the tree is out of date for the cached status timestamps, when the saved tree
     * version is older than TemplateUtils.TREE_VERSION, or when the list cache is stale.
     */
    public static class TreeDataHandler
            extends ListHandler<TreeDataResponse, TreeDataResponse> {
        private final MakeupItemTreeManager.DisplayMakeupType displayType;

        private boolean needsRefresh() {
            // Reads the status that StatusDataHandler stored; a null status leaves both timestamps
            // missing.
            StatusResponse statusResponse = (StatusResponse) CacheProviders.JSONCacheProviders.INSTANCE.statusHelper.getCached();
            MKCategoryV2Status cvs = statusResponse != null ? statusResponse.getCategoryStatus() : null;
            StatusResponse.TreeInfo tif = statusResponse != null ? statusResponse.getTreeInfo() : null;

            MakeupItemTreeManager manager = MakeupItemTreeManager.INSTANCE;
            float treeVersion = PreferenceHelper.readFloat("MAKEUP_TREE_VERSION", 0.0f);
            // Missing tree or category timestamps are passed to isTreeUpToDate as Long.MAX_VALUE.
            long longTreeVersionLastModified = tif != null ? tif.getLastModified() : Long.MAX_VALUE;
            long categoryVersionLastModified = cvs != null ? cvs.getLastModified() : Long.MAX_VALUE;

            // A refresh is needed unless both checks pass. Example: with no saved version the
            // default 0.0 is compared, so any TREE_VERSION above 0 forces a refresh.
            boolean shouldClear = !(manager.isTreeUpToDate(displayType, categoryVersionLastModified, longTreeVersionLastModified)
                    && TemplateUtils.TREE_VERSION <= treeVersion);
            return shouldClear;
        }

        @Override
        public CacheSettings getCacheSettings() {
            boolean shouldClear = needsRefresh();

            // The list cache's flag is consulted only when the version checks passed.
            shouldClear = shouldClear || provider.getCache().getListCacheSettings().needRefresh;
            return new CacheSettings.Builder()
                    .needRefresh(shouldClear)
                    .build();
        }

        TreeDataHandler(final MakeupItemTreeManager.DisplayMakeupType displayType) {
            super(new CacheProviders.TreeCacheProvider(displayType));
            this.displayType = displayType;
        }

        @Override
        public String toString() {
            return "[GetTreeDataHandler, key:" + displayType.name() + "]";
        }
    }
    /**
     * Base for handlers on a detail cache provider; freshness uses the provider cache's general
     * settings.
     */
    public abstract static class DetailHandler<Result extends BaseResponse, NetworkResponse extends BaseResponse>
            extends BaseHandler<Result, NetworkResponse, CacheProviders.DetailCacheProvider<Result, NetworkResponse>> {
        protected final CacheProviders.DetailCacheProvider<Result, NetworkResponse> provider;

        DetailHandler(CacheProviders.DetailCacheProvider<Result, NetworkResponse> provider) {
            super(provider);
            this.provider = provider;
        }

        @Override
        public CacheSettings getCacheSettings() {
            return provider.getCache().getCacheSettings();
        }
    }
    /**
     * Base for handlers on a result cache provider; freshness uses the provider cache's general
     * settings.
     */
    public static abstract class ResultHandler<Result, NetworkResponse>
            extends BaseHandler<Result, NetworkResponse, CacheProviders.ResultCacheProvider<Result, NetworkResponse>> {
        protected final CacheProviders.ResultCacheProvider<Result, NetworkResponse> provider;

        ResultHandler(CacheProviders.ResultCacheProvider<Result, NetworkResponse> cacheProvider) {
            super(cacheProvider);
            provider = cacheProvider;
        }

        @Override
        public CacheSettings getCacheSettings() {
            return provider.getCache().getCacheSettings();
        }
    }
    /**
     * Base for handlers on a list cache provider; freshness uses the provider cache's list-level
     * settings.
     */
    public static abstract class ListHandler<Result extends BaseResponse, NetworkResponse extends BaseResponse>
            extends BaseHandler<Result, NetworkResponse, CacheProviders.ListCacheProvider<Result, NetworkResponse>> {
        protected final CacheProviders.ListCacheProvider<Result, NetworkResponse> provider;

        ListHandler(CacheProviders.ListCacheProvider<Result, NetworkResponse> provider) {
            super(provider);
            this.provider = provider;
        }

        @Override
        public CacheSettings getCacheSettings() {
            return provider.getCache().getListCacheSettings();
        }
    }
    /**
     * Caches makeup category metadata in SQLite for a list of tree entries, returning it in entry
     * order. It refreshes when any entry is missing or its stored timestamp differs from the
     * entry's.
     */
    public static class MakeupCategoryMetadataHandler extends CacheStrategies.AbstractCacheHandler<List<MakeupCategoryMetadata>, CategoryListResponse> {
        private final List<MakeupItemTreeManager.CategoryEntry> entries;
        /**
         * Filled by getFromCache and read by needsRefresh and updateCache, so the order of calls
         * matters. Before any read the map is empty, needsRefresh returns true, and updateCache
         * inserts every category as new.
         */
        private final Map<Long, MakeupCategoryMetadata> categoryMetadataMap = new HashMap<>();
        private final List<Long> ids;

        MakeupCategoryMetadataHandler(List<MakeupItemTreeManager.CategoryEntry> aEntries) {
            this.entries = aEntries;
            // Ids are taken in entry order and fix the order of the returned list; a null entry
            // fails the null check here.
            ids = new ArrayList<>(Collections2.transform(entries, MakeupCategoryMetadataHandler::toId));
        }


        @Override
        public ListenableFuture<List<MakeupCategoryMetadata>> getFromCache() {
            String language = PreferenceHelper.readString("MAKEUP_CATEGORY_LANGUAGE", "");
            // A locale change clears both the table and the map and fails at once, so the next
            // settings check sees an empty map and asks for a refresh.
            if (!language.equals(Value.getLocaleCode())) {
                MakeupCategoryDao.clear(AppContext.getWritableDatabase());
                categoryMetadataMap.clear();
                return Futures.immediateFailedFuture(new RuntimeException("language changed"));
            }

            int size = entries.size();
            for (int i = 0; i < size; i++) {
                MakeupItemTreeManager.CategoryEntry entry = entries.get(i);
                MakeupCategoryMetadata metadata = MakeupCategoryDao.get(AppContext.getReadableDatabase(), entry.id);
                if (metadata != null) {
                    categoryMetadataMap.put(entry.id, metadata);
                }
            }

            // Every entry must be found. Example: 5 entries with 4 stored rows gives a miss,
            // though the 4 rows stay in the map for needsRefresh and updateCache.
            if (categoryMetadataMap.size() == entries.size()) {
                List<MakeupCategoryMetadata> list = collectInOrder();
                Log.d(getClass().getName(), " getFromCache:" + list);
                return Futures.immediateFuture(list);
            }
            return Futures.immediateFailedFuture(new CacheMissingException());
        }

        private List<MakeupCategoryMetadata> collectInOrder() {
            List<MakeupCategoryMetadata> list = new ArrayList<MakeupCategoryMetadata>();
            // Ids without metadata are skipped, so the list can be shorter than the entries only
            // when collectInOrder is called on a partial map.
            for (long id : ids) {
                if (categoryMetadataMap.containsKey(id)) {
                    list.add(categoryMetadataMap.get(id));
                }
            }
            return list;
        }

        @Override
        public List<MakeupCategoryMetadata> updateCache(CategoryListResponse getCategoryResponse) {
            // A null response or an empty category list throws before anything is written.
            if (getCategoryResponse == null || CollectionUtils.isCollectionEmpty((Collection) getCategoryResponse.getCategories())) {
                throw new NullPointerException("getCategoryResponse is null");
            }
            List<MakeupCategoryMetadata> categoryMetadata = getCategoryResponse.getCategories();
            if (!CollectionUtils.isCollectionEmpty((Collection) categoryMetadata)) {
                for (int i = 0; i < categoryMetadata.size(); i++) {
                    MakeupCategoryMetadata metadata = categoryMetadata.get(i);
                    if (metadata != null) {
                        // The previous copy comes from the map loaded by getFromCache, not from a
                        // fresh database read.
                        MakeupCategoryMetadata old = categoryMetadataMap.get(metadata.getId());
                        if (old != null) {
                            // The updated flag is set when the timestamp differs from the loaded
                            // copy. Example: old 100, new 120 gives true; equal values give false.
                            metadata.setUpdated(old.getLastModified() != metadata.getLastModified());
                            MakeupCategoryDao.update(AppContext.getWritableDatabase(), metadata);
                        } else {
                            // Categories not loaded earlier are inserted as new rows.
                            MakeupCategoryDao.insert(AppContext.getWritableDatabase(), metadata.getId(), metadata);
                        }
                    }
                }
                // The locale is saved after the writes, so getFromCache accepts these rows on the
                // next call.
                PreferenceHelper.writeStringSetting("MAKEUP_CATEGORY_LANGUAGE", Value.getLocaleCode());
                return categoryMetadata;
            } else {
                throw new RuntimeException("category metadata response is empty");
            }
        }

        private static Long toId(MakeupItemTreeManager.CategoryEntry candidate) {
            return validation.Preconditions2.checkNotNull(candidate).id;
        }

        private static boolean isUpToDate(MakeupCategoryMetadata metadata, MakeupItemTreeManager.CategoryEntry entry) {
            // Compares the stored timestamp with the entry's exactly; any difference, older or
            // newer, counts as stale.
            return metadata != null && metadata.getLastModified() == entry.lastModified;
        }

        private boolean needsRefresh() {
            // Example: entries A and B, map holding A with a matching timestamp but no B, so B
            // triggers a refresh. With both present and matching, the loop ends and false is
            // returned.
            for (MakeupItemTreeManager.CategoryEntry entry : entries) {
                if (categoryMetadataMap.containsKey(entry.id)
                        && isUpToDate(categoryMetadataMap.get(entry.id), entry)) {
                    continue;
                }
                return true;
            }
            return false;
        }

        @Override
        public CacheSettings getCacheSettings() {
            boolean shouldClear = needsRefresh();
            return new CacheSettings.Builder()
                    .needRefresh(shouldClear)
                    .build();
        }

        @Override
        public String toString() {
            return "[GetMKCategoryMetadataHandler, key:" + ids + "]";
        }
    }
    /**
     * Common base that delegates storage and lookup to a cache provider. A null value from the
     * provider becomes CacheMissingException, and an exception from it becomes a failed future
     * with that exception; subclasses supply only the cache settings.
     */
    public abstract static class BaseHandler<Result, NetworkResponse, HELPER extends CacheProviders.CacheHelper<Result, NetworkResponse>>
            extends CacheStrategies.AbstractCacheHandler<Result, NetworkResponse> {
        private final HELPER helper;

        BaseHandler(HELPER cacheProvider) {
            helper = cacheProvider;
        }

        /**
         * Declared final so every subclass handles null and errors the same way.
         */
        @Override
        public final ListenableFuture<Result> getFromCache() {
            try {
                Result cache = helper.getFromCache();
                if (cache != null) {
                    Log.d("DataHandlers", "[" + getClass().getName() + "]getFromCache:" + cache);
                    return Futures.immediateFuture(cache);
                }
            } catch (Throwable tr) {
                return Futures.immediateFailedFuture(tr);
            }
            return Futures.immediateFailedFuture(new CacheMissingException());
        }

        @Override
        public Result updateCache(NetworkResponse networkResponse) {
            Log.d("DataHandlers", "[" + getClass().getName() + "]updateCache:" + networkResponse);
            // Whatever the provider returns after storing is what the caller receives.
            return helper.updateCache(networkResponse);
        }
    }
    /**
     * List handler over a product cache provider; freshness uses the provider's list-level
     * settings.
     */
    static final class ItemListHandler
            extends ListHandler<ProductResponse, ProductResponse> {
        ItemListHandler() {
            super(new CacheProviders.ProductCacheProvider());
        }
    }
    /**
     * Caches makeup item metadata for tree entries by numeric id. Unlike MakeupItemMetadataHandler
     * it fails at once on a locale change, reads and writes inside database transactions, and
     * stores every non-null item whatever its status.
     */
    public static class MakeupItemMetadataTreeHandler
            extends CacheStrategies.AbstractCacheHandler<List<MakeupItemMetadata>, JsonResponse> {
        private final List<MakeupItemTreeManager.ItemEntry> entries;
        private final List<Long> ids;
        /**
         * Filled by loadFromDatabase and read by collectInOrder within the same getFromCache call;
         * entries found earlier stay in the map between calls.
         */
        private final Map<Long, MakeupItemMetadata> itemMetadataMap;

        MakeupItemMetadataTreeHandler(List<MakeupItemTreeManager.ItemEntry> aEntries) {
            this.entries = aEntries;
            ids = new ArrayList<Long>(
                    Collections2.transform(entries, MakeupItemMetadataTreeHandler::toId));
            itemMetadataMap = new HashMap<>();
        }

        private static Long toId(MakeupItemTreeManager.ItemEntry itemEntry) {
            return validation.Preconditions2.checkNotNull(itemEntry).id;
        }

        @Override
        public CacheSettings getCacheSettings() {
            // Never flags a refresh; usability is decided only by getFromCache.
            return new CacheSettings.Builder()
                    .needRefresh(false)
                    .build();
        }

        @Override
        public ListenableFuture<List<MakeupItemMetadata>> getFromCache() {
            String language = PreferenceHelper.readString("MAKEUP_TEMPLATE_LANGUAGE", "");
            // On a locale change the table is cleared and the read fails immediately; it succeeds
            // again only after updateCache saves data under the new locale.
            if (!language.equals(Value.getLocaleCode())) {
                MakeupMetadataDao.clear(AppContext.getWritableDatabase());
                return Futures.immediateFailedFuture(new RuntimeException("language changed"));
            }

            // All lookups run in one transaction on the readable database.
            DatabaseTransactions.runInTransaction(AppContext.getReadableDatabase(), this::loadFromDatabase, YMKDbTransaction.Source.GET_MAKEUP_ITEM);

            // Every entry must be found. Example: 10 entries with 9 rows gives a miss.
            if (itemMetadataMap.size() == entries.size()) {
                List<MakeupItemMetadata> list = collectInOrder();
                Log.d(getClass().getName(), " getFromCache:" + list);
                return Futures.immediateFuture(list);
            }
            return Futures.immediateFailedFuture(new CacheMissingException());
        }

        private void loadFromDatabase() {
            for (int i = 0; i < entries.size(); i++) {
                MakeupItemTreeManager.ItemEntry entry = entries.get(i);
                MakeupItemMetadata metadata = MakeupMetadataDao.get(AppContext.getReadableDatabase(), entry.id);
                if (metadata != null) {
                    itemMetadataMap.put(entry.id, metadata);
                }
            }
        }

        @Override
        public List<MakeupItemMetadata> updateCache(JsonResponse getMakeupItemListResponse) {
            // A null response throws instead of returning an empty result.
            if (getMakeupItemListResponse == null) {
                throw new RuntimeException("getMakeupItemListResponse is null");
            }
            List<MakeupItemMetadata> list = getMakeupItemListResponse.getItems();
            if (!CollectionUtils.isCollectionEmpty((Collection) list)) {
                // All inserts run in one transaction on the writable database, and the locale is
                // saved only after that call returns.
                DatabaseTransactions.runInTransaction(
                        AppContext.getWritableDatabase(),
                        () -> saveAll(list),
                        YMKDbTransaction.Source.UPDATE_MAKEUP_ITEM);

                PreferenceHelper.writeStringSetting("MAKEUP_TEMPLATE_LANGUAGE", Value.getLocaleCode());
                return list;
            } else {
                throw new RuntimeException("Makeup item metadata list is empty");
            }
        }

        private static void saveAll(List list) {
            // The list is cast to its item type here; null items are skipped.
            for (MakeupItemMetadata item : (List<MakeupItemMetadata>) list) {
                if (item != null) {
                    MakeupMetadataDao.insert(AppContext.getWritableDatabase(), item.getId(), item);
                }
            }
        }

        private List<MakeupItemMetadata> collectInOrder() {
            List<MakeupItemMetadata> list = new ArrayList<>();
            // The result follows entry order, not the order rows were loaded.
            for (int i = 0; i < entries.size(); i++) {
                long id = entries.get(i).id;
                if (itemMetadataMap.containsKey(id)) {
                    list.add(itemMetadataMap.get(id));
                }
            }
            return list;
        }

        @Override
        public String toString() {
            return "[GetMKItemMetadataHandler, key:" + ids + "]";
        }
    }
    /**
     * Caches skincare product entries one per product id as JSON. A cached entry is used only when
     * its timestamp equals the one in the product reference, and the whole list must be present.
     */
    static final class SkincareProductStrategy extends CacheStrategies.AbstractCacheHandler<SkincareProductList, SkincareProductList> {
        private final Collection<SkincareDataList.ProductRef> productRefs;
        private final CacheSource cache = CacheProviders.JSONCacheProviders.INSTANCE.skincareProductCache;

        SkincareProductStrategy(Collection<SkincareDataList.ProductRef> productRefList) {
            this.productRefs = productRefList;
        }


        @Override
        public CacheSettings getCacheSettings() {
            return cache.getCacheSettings();
        }

        @Override
        public ListenableFuture<SkincareProductList> getFromCache() {
            List<SkincareProductList.Entry> list = new ArrayList<>();
            for (SkincareDataList.ProductRef productRef : productRefs) {
                String json = cache.get(productRef.getId());
                SkincareProductList.Entry entry = ResponseTypes.CONVERTER.fromJson(json, SkincareProductList.Entry.class);
                // The first missing or stale entry stops the loop. Example: 3 refs where the
                // second has a different timestamp leave a list of size 1, so the read is a miss.
                if (entry != null && entry.getLastModified() == productRef.getLastModified()) {
                    list.add(entry);
                } else {
                    break;
                }
            }

            if (list.size() == productRefs.size()) {
                SkincareProductList skincareProductList = new SkincareProductList(list);
                return Futures.immediateFuture(skincareProductList);
            } else {
                return Futures.immediateFailedFuture(new CacheMissingException());
            }
        }

        @Override
        public SkincareProductList updateCache(SkincareProductList skincareProductList) {
            // Each entry is saved separately, and the input list is returned as the result.
            for (SkincareProductList.Entry entry : skincareProductList.getEntries()) {
                save(entry);
            }
            return skincareProductList;
        }

        private void save(SkincareProductList.Entry entry) {
            // Serialization or store errors for one entry are swallowed, so that entry simply
            // misses on a later read.
            try {
                String val = ResponseTypes.CONVERTER.toJson(entry, SkincareProductList.Entry.class);
                cache.put(entry.getId(), val);
            } catch (Throwable e) {
                // do nothing
            }
        }
    }
    /**
     * Caches skincare brand entries one per brand id as JSON, with the same timestamp match and
     * all-present rule as the product strategy.
     */
    static final class SkincareBrandStrategy extends CacheStrategies.AbstractCacheHandler<SkincareBrandList, SkincareBrandList> {
        private final Collection<SkincareDataList.BrandRef> brandRefs;
        private final CacheSource cache = CacheProviders.JSONCacheProviders.INSTANCE.skincareBrandCache;

        SkincareBrandStrategy(Collection<SkincareDataList.BrandRef> brandRefList) {
            this.brandRefs = brandRefList;
        }

        @Override
        public CacheSettings getCacheSettings() {
            return cache.getCacheSettings();
        }

        @Override
        public ListenableFuture<SkincareBrandList> getFromCache() {
            List<SkincareBrandList.Entry> list = new ArrayList<>();
            for (SkincareDataList.BrandRef brandRef : brandRefs) {
                String brandStr = cache.get(brandRef.getId());
                SkincareBrandList.Entry entry = ResponseTypes.CONVERTER.fromJson(brandStr, SkincareBrandList.Entry.class);
                // The first missing or stale brand stops the loop, so the size check below fails
                // and the read is a miss.
                if (entry != null && entry.getLastModified() == brandRef.getLastModified()) {
                    list.add(entry);
                } else {
                    break;
                }
            }
            if (list.size() == brandRefs.size()) {
                SkincareBrandList brandList = new SkincareBrandList(list);
                return Futures.immediateFuture(brandList);
            } else {
                return Futures.immediateFailedFuture(new CacheMissingException());
            }
        }

        @Override
        public SkincareBrandList updateCache(SkincareBrandList brandList) {
            // Each brand is saved separately, and the input list is returned unchanged.
            for (SkincareBrandList.Entry brand : brandList.getEntries()) {
                save(brand);
            }
            return brandList;
        }

        private void save(SkincareBrandList.Entry brand) {
            // Serialization or store errors are swallowed per brand, leaving that brand to miss on
            // a later read.
            try {
                String val = ResponseTypes.CONVERTER.toJson(brand, SkincareBrandList.Entry.class);
                cache.put(brand.getId(), val);
            } catch (Throwable e) {
                // do nothing
            }
        }

    }
    /**
     * Item handler backed by the shared skincare data list cache helper.
     */
    static class SkincareDataListHandler
            extends ItemHandler<SkincareDataList, SkincareDataList> {
        SkincareDataListHandler() {
            super(CacheProviders.JSONCacheProviders.INSTANCE.skincareDataListCacheHelper);
        }
    }
    /**
     * Item handler backed by the shared skincare status cache helper.
     */
    static class SkincareStatusHandler
            extends ItemHandler<SkincareStatus, SkincareStatus> {
        SkincareStatusHandler() {
            super(CacheProviders.JSONCacheProviders.INSTANCE.skincareStatusCacheHelper);
        }
    }
    /**
     * Turns the launcher feed response into an ordered list of card ids. The raw response is
     * stored through a category cache provider, and card ids are mapped from it each time they are
     * read or updated.
     */
    public static final class LauncherFeedStrategy extends CacheStrategies.AbstractCacheHandler<List<String>, GetLauncherFeedResponse> {
        private final CacheProviders.CategoryCacheProvider provider;
        /**
         * Default card order, used when there is no response or its result list is empty.
         */
        private final String[] LAUNCHER_FEEDS = {"card_horoscope", "card_live_brand_schedule", "card_live_schedule", "card_target",
                "card_feature_room", "card_trending"};

        public LauncherFeedStrategy() {
            provider = new CacheProviders.CategoryCacheProvider();
        }

        @Override
        public CacheSettings getCacheSettings() {
            return provider.getCache().getListCacheSettings();
        }

        @Override
        public ListenableFuture<List<String>> getFromCache() {
            // The cached value is cast to the feed response; a null value gives the default cards,
            // so this read always succeeds.
            return Futures.immediateFuture(toCardIds((GetLauncherFeedResponse) provider.getCached()));
        }

        @Override
        public List<String> updateCache(GetLauncherFeedResponse networkResponse) {
            // The full response is stored; only the mapped card ids are returned.
            provider.updateCache(networkResponse);
            return toCardIds(networkResponse);
        }

        private static List<String> mapCardIds(Iterable<GetLauncherFeedResponse.ResultListItem> feeds) {
            List<String> ids = new ArrayList<>();

            if (feeds != null) {
                for (GetLauncherFeedResponse.ResultListItem item : feeds) {
                    // Items without a card id are skipped, as are unknown card ids in the switch
                    // below.
                    if (item == null || item.cardId == null) {
                        continue;
                    }
                    switch (item.cardId) {
                        case "daily_horoscope":
                            ids.add("card_horoscope");
                            break;
                        case "live_banner_1":
                            ids.add("card_live_schedule");
                            break;
                        case "training":
                            ids.add("card_live_brand_schedule");
                            break;
                        // One action card expands into two ids, target first and feature room
                        // second.
                        case "action_card":
                            ids.add("card_target");
                            ids.add("card_feature_room");
                            break;
                        case "trending":
                            ids.add("card_trending");
                            break;
                        default:
                            break;
                    }
                }
            }

            Log.d("LaunchCard original:" + ids);
            // When the pref_force_enable preference is set, a live schedule card is added if
            // absent: after the brand schedule card when present, otherwise at the end. Example:
            // [card_horoscope, card_live_brand_schedule, card_trending] finds index 1 and inserts
            // at 2.
            if (BeautyCirclePrefs.getPreferences().getBoolean("pref_force_enable", false)) {
                if(!ids.contains("card_live_schedule")) {
                    int index = ids.indexOf("card_live_brand_schedule");
                    if(index!=-1) {
                        ids.add(index + 1, "card_live_schedule");
                        Log.d("LaunchCard No Live Card, insert After card_live_schedule, Pos:" + (index + 1));
                    } else {
                        ids.add("card_live_schedule");
                        Log.d("LaunchCard No Live Card, Add card at last Pos.");
                    }
                }
                Log.d("LaunchCard (Force Live):" + ids);
            }
            return ids;
        }

        private List<String> toCardIds(GetLauncherFeedResponse response) {
            List<String> defaultFeeds = Arrays.asList(LAUNCHER_FEEDS);
            // Only a null or empty result list falls back to the defaults; a list holding only
            // unknown card ids maps to an empty list.
            List<String> ids = (response != null && !CollectionUtils.isCollectionEmpty((Collection) response.getResultList())) ? mapCardIds(response.getResultList()) : defaultFeeds;
            return ids;
        }
    }

    /**
     * Item handler whose provider is built by SkuCacheProviders.Factory from the SKU type and
     * product id.
     */
    static final class SkuDetailHandler extends ItemHandler<SkuDetailResponse, SkuDetailResponse> {
        SkuDetailHandler(String type, String productId) {
            super(SkuCacheProviders.Factory.create(type, productId));
        }
    }
    /**
     * Base for handlers that keep one JSON object in a BannerAdUnitCache. Subclasses parse the
     * cached text into a result, map a network response to JSON, and turn it into the result
     * returned to callers.
     */
    abstract static class JsonCacheHandler<Result, NetworkResponse>
            extends CacheStrategies.AbstractCacheHandler<Result, NetworkResponse> {
        private final BannerAdUnitCache cache;

        JsonCacheHandler(final BannerAdUnitCache cacheSource) {
            // A null cache source is rejected, so every method below can use the cache without a
            // null check.
            this.cache = validation.Preconditions2.checkNotNull(cacheSource);
        }

        protected abstract Result parseJson(final String json);

        protected abstract JSONObject jsonMapper(final NetworkResponse networkResponse);

        protected abstract Result toResult(final NetworkResponse networkResponse);

        @Override
        public final CacheSettings getCacheSettings() {
            // Staleness comes only from the cache's isOutdated flag.
            return new CacheSettings.Builder()
                    .needRefresh(cache.isOutdated())
                    .build();
        }

        @Override
        public final ListenableFuture<Result> getFromCache() {
            try {
                if (cache.getJson() != null) {
                    return Futures.immediateFuture(parseJson(cache.getJson().toString()));
                }
                // No stored JSON is reported as a failed future with NullPointerException, not
                // CacheMissingException.
                return Futures.immediateFailedFuture(new NullPointerException());
            } catch (Throwable tr) {
                return Futures.immediateFailedFuture(tr);
            }
        }

        @Override
        public final Result updateCache(NetworkResponse networkResponse) {
            // If jsonMapper throws, nothing is stored and the exception reaches the caller.
            // Otherwise the JSON is saved before the timestamp, so the cache is never marked
            // current without data.
            JSONObject json = jsonMapper(networkResponse);
            cache.setJson(json);
            cache.updateTimestamp();
            return toResult(networkResponse);
        }
    }
}
