/*
 * Mirrors the full beauty category list into a SQLite table and serves it back as a
 * CategoryListResponse2. A static invalidator, shared by all instances, records the provider's
 * last-modified time under a language rule. isStale compares that record with the DbProvider to
 * set getStatus. transform rewrites the table and then updates the invalidator.
 */
package com.torletro.youcammakeup.utility.networkcache;

import androidx.annotation.NonNull;

import app.cache.CacheInvalidator;
import app.cache.CacheOptions;
import app.multilayer.DatabaseHelper;
import app.network.response.CategoryListResponse2;
import app.network.response.DbProvider;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CacheStrategies;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.NamedPreferences;
import com.pf.common.utility.ParseUtils;
import validation.Preconditions2;
import app.metadata.CategoryMetadata;
import metadata.CategoryMetadataDAO;

import java.util.Collection;

public final class ListBeautyCategoryCache extends CacheStrategies.AbstractCacheHandler<CategoryListResponse2, CategoryListResponse2> {

    public final DbProvider dbProvider;

    public ListBeautyCategoryCache(@NonNull DbProvider dbProvider) {
        this.dbProvider = Preconditions2.checkNotNull(dbProvider);
    }

    /**
     * The saved key is the provider's last-modified time as a decimal string, written by transform
     * under LAST_MODIFIED in the ListBeautyCategory preferences.
     */
    public static final CacheInvalidator invalidator = new CacheInvalidator.CacheInvalidatorBuilder(
            new NamedPreferences("ListBeautyCategory"),
            "LAST_MODIFIED")
            .addLanguageRule()
            .build();

    public static boolean isStale(DbProvider dbProvider) {
        // A saved key that does not parse counts as 0. For example, a saved "100" against a
        // provider time of 200 is stale.
        return invalidator.isStale()
                || ParseUtils.parseLongOrZero(invalidator.getSavedKey()) < dbProvider.getLastModifiedTime();
    }

    @Override
    public CacheOptions getStatus() {
        return new CacheOptions.CacheOptionsBuilder().setEnabled(isStale(dbProvider)).build();
    }

    @Override
    public ListenableFuture<CategoryListResponse2> loadFromCache() {
        final Collection<CategoryMetadata> data = CategoryMetadataDAO.getAll(DatabaseHelper.getDatabase());
        if (!CollectionUtils.isCollectionEmpty(data)) {
            final CategoryListResponse2 response = new CategoryListResponse2();
            response.setCategories(data);
            // The total count is just the number of rows read from the table.
            response.setTotalCount(data.size());
            return Futures.immediateFuture(response);
        } else {
            return Futures.immediateFailedFuture(new CacheMissingException());
        }
    }

    @Override
    public CategoryListResponse2 transform(CategoryListResponse2 response) {
        final Collection<CategoryMetadata> categories = response.getCategories();
        // An empty response keeps the existing rows, yet the invalidator below is still updated
        // with the current time.
        if (!categories.isEmpty()) {
            CategoryMetadataDAO.deleteAll(DatabaseHelper.getDatabase());
        }
        // Positions start at 1 and follow the response order.
        int startPos = 1;
        for (final CategoryMetadata category : categories) {
            CategoryMetadataDAO.insert(DatabaseHelper.getDatabase(), startPos++, category);
        }
        invalidator.save(String.valueOf(dbProvider.getLastModifiedTime()));
        return response;
    }
}
