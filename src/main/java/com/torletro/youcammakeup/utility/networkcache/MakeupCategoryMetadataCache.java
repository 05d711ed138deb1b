/*
 * Keeps makeup category metadata for a requested list of categories in a SQLite table, tagged with
 * the device language. loadFromCache fills cacheById from the table and succeeds only if every
 * requested category is present. getStatus and transform both read that map, so their results
 * depend on loadFromCache having run first. transform inserts new categories, updates known ones
 * with a changed flag, and records the current language.
 */
package com.torletro.youcammakeup.utility.networkcache;

import androidx.annotation.NonNull;

import app.cache.CacheOptions;
import app.network.response.GetCategoryResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.google.common.collect.Collections2;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CacheStrategies;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import validation.Preconditions2;
import app.network.response.GetTreeResponse.MakeupCategory;
import category.MakeupCategoryTable;
import app.multilayer.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MakeupCategoryMetadataCache extends CacheStrategies.AbstractCacheHandler<List<MakeupCategory>, GetCategoryResponse> {
    /**
     * These are the requested categories, each with an id and the version that the cached copy
     * must match.
     */
    public final List<MakeupItemTreeManager.CategoryInfo> categories;
    /**
     * Ids in request order, which set the output order of collectCached and appear in toString.
     */
    public final List<Long> categoryIds;
    /**
     * Filled only by loadFromCache and cleared only on a language change; transform reads it but
     * never adds to it.
     */
    public final Map<Long, MakeupCategory> cacheById = new HashMap<>();

    public MakeupCategoryMetadataCache(List<MakeupItemTreeManager.CategoryInfo> categories) {
        this.categories = categories;
        this.categoryIds = new ArrayList<>(Collections2.transform(categories, MakeupCategoryMetadataCache::categoryIdOf));
    }

    /**
     * @return Whether applying the provided category data to the cache will result in cache changes.
     */
    private boolean hasChanges() {
        // Before any loadFromCache the map is empty, so any non-empty request reports changes and
        // an empty request reports none.
        for (MakeupItemTreeManager.CategoryInfo metadata : categories) {
            if (!cacheById.containsKey(metadata.categoryId)) {
                return true;
            }

            if (!isUnchanged(cacheById.get(metadata.categoryId), metadata)) {
                return true;
            }
        }

        return false;
    }

    public static Long categoryIdOf(MakeupItemTreeManager.CategoryInfo i) {
        return Preconditions2.checkNotNull(i).categoryId;
    }

    /**
     * Check whether the version of the provided category is equal to the cached object.
     * @param other Cached category.
     * @param categoryUpdate Live values.
     * @return True if the cached category has the same version as the provided one.
     */
    public static boolean isUnchanged(MakeupCategory other, MakeupItemTreeManager.CategoryInfo categoryUpdate) {
        // A null cached copy counts as changed. For example, a cached lastModified of 5 against a
        // version of 6 is a change.
        return other != null && other.getLastModified() == categoryUpdate.version;
    }

    @Override
    public CacheOptions getStatus() {
        return new CacheOptions.CacheOptionsBuilder().setEnabled(hasChanges()).build();
    }

    @Override
    public ListenableFuture<List<MakeupCategory>> loadFromCache() {
        String language = PreferenceHelper.readString("MAKEUP_CATEGORY_LANGUAGE", "");
        // The stored language defaults to "" when unset. Any mismatch clears both the table and
        // the in-memory map before failing.
        if (!language.equals(Value.getDeviceLanguage())) {
            // Language has changed; drop the cached categories.
            MakeupCategoryTable.clear(DatabaseHelper.getDatabase());
            cacheById.clear();
            return Futures.immediateFailedFuture(new RuntimeException("language changed"));
        }

        for (int i = 0, l = this.categories.size(); i < l; ++i) {
            MakeupItemTreeManager.CategoryInfo metadata = this.categories.get(i);
            MakeupCategory category = MakeupCategoryTable.getCategory(DatabaseHelper.getDatabase(), metadata.categoryId);
            if (category != null) {
                cacheById.put(metadata.categoryId, category);
            }
        }
        // Duplicate ids in the request leave the map smaller than the list, so such a request
        // never hits.
        if (cacheById.size() == this.categories.size()) {
            // The output follows categoryIds order, not table order.
            List<MakeupCategory> collectedCategories = collectCached();
            Log.debug(getClass().getName(), " getFromCache:" + collectedCategories);
            return Futures.immediateFuture(collectedCategories);
        }
        return Futures.immediateFailedFuture(new CacheMissingException());
    }

    public final List<MakeupCategory> collectCached() {
        List<MakeupCategory> cached = new ArrayList<>();
        for (Long categoryId : categoryIds) {
            if (cacheById.containsKey(categoryId)) {
                cached.add(cacheById.get(categoryId));
            }
        }
        return cached;
    }

    @Override
    public List<MakeupCategory> transform(GetCategoryResponse getCategoryResponse) {
        // A null response or an empty category list ends in an exception, so nothing is written
        // and the language is not saved.
        if (getCategoryResponse == null || CollectionUtils.isCollectionEmpty(getCategoryResponse.getCategories())) {
            throw new NullPointerException("getCategoryResponse is null");
        }
        List<MakeupCategory> dataCategories = getCategoryResponse.getCategories();
        if (CollectionUtils.isCollectionEmpty(dataCategories)) {
            throw new RuntimeException("category metadata response is empty");
        }
        for (int i = 0; i < dataCategories.size(); ++i) {
            final MakeupCategory category = dataCategories.get(i);
            if (category != null) {
                // Only categories that loadFromCache put into the map are updated. Any other id is
                // inserted, including one already in the table but not loaded.
                MakeupCategory prev = this.cacheById.get(category.getCategoryId());
                if (prev != null) {
                    // The changed flag is set when the server lastModified differs from the cached
                    // one, for example 5 versus 6.
                    category.setChanged(prev.getLastModified() != category.getLastModified());
                    MakeupCategoryTable.update(DatabaseHelper.getDatabase(), category);
                } else {
                    MakeupCategoryTable.insert(DatabaseHelper.getDatabase(), category.getCategoryId(), category);
                }
            }
        }
        // The language is saved after all rows are written, so the next loadFromCache accepts the
        // table for this language.
        PreferenceHelper.writeStringSetting("MAKEUP_CATEGORY_LANGUAGE", Value.getDeviceLanguage());
        return dataCategories;
    }

    @NonNull
    @Override
    public String toString() {
        return "[GetMKCategoryMetadataHandler, key:" + this.categoryIds + "]";
    }
}
