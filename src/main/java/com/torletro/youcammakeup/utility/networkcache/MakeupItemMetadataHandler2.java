/*
 * Caches makeup item metadata in a local database keyed by item id, and drops that cache when the
 * device language changes. loadFromCache first clears the table if the language saved by the last
 * successful transform differs from the current device language. It then queries rows for the
 * requested keys. transform validates the network response, stores the usable items and records
 * the current language, so the next load keeps those rows.
 */
package com.torletro.youcammakeup.utility.networkcache;

import androidx.annotation.NonNull;

import app.cache.CacheOptions;
import com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CacheStrategies;
import com.pf.common.utility.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.multilayer.DatabaseHelper;
import com.torletro.youcammakeup.database.ymk.makeup.MakeupMetadataDao;
import app.network.response.MakeupItemsResponse;
import validation.Preconditions2;

public class MakeupItemMetadataHandler2 extends CacheStrategies.AbstractCacheHandler<List<MakeupItemMetadata>, MakeupItemsResponse> {
    /**
     * Item ids to look up; loadFromCache treats the cache as complete only when it returns one row
     * per id.
     */
    public final Collection<String> keys;

    /**
     * The default is replaced by the constructor argument, which selects which database helper
     * instance is used.
     */
    public ChannelUnit.ChannelId taskOptions = ChannelUnit.getDefaultChannelId();

    public MakeupItemMetadataHandler2(@NonNull Collection<String> keys, ChannelUnit.ChannelId taskOptions) {
        this.keys = Preconditions2.checkNotNull(keys);
        this.taskOptions = taskOptions;
    }

    @Override
    public CacheOptions getStatus() {
        // Reports the cache as disabled whatever the database holds.
        return new CacheOptions.CacheOptionsBuilder()
                .setEnabled(false)
                .build();
    }

    @Override
    public ListenableFuture<List<MakeupItemMetadata>> loadFromCache() {
        String storedLangCode = PreferenceHelper.readString("MAKEUP_TEMPLATE_LANGUAGE", "");
        String currLangCode = Value.getDeviceLanguage();

        // A language mismatch wipes every cached row, so the query below then misses and a fresh
        // fetch is needed.
        if(!storedLangCode.equals(currLangCode)){
            MakeupMetadataDao.clear(DatabaseHelper.getWritableDatabase(taskOptions));
        }
        List<MakeupItemMetadata> dataList = MakeupMetadataDao.query(DatabaseHelper.getReadableDatabase(taskOptions), new ArrayList<>(keys));

        // A partial hit counts as a miss; for example, 3 keys with only 2 stored rows gives
        // CacheMissingException rather than a short list.
        return dataList == null || dataList.size() != keys.size() ?
                Futures.immediateFailedFuture(new CacheMissingException()) : Futures.immediateFuture(dataList);

    }

    @Override
    public List<MakeupItemMetadata> transform(MakeupItemsResponse response) {
        if (response == null) {
            throw new RuntimeException("getMakeupItemListResponse is null");
        }

        List<MakeupItemMetadata> data = response.getItems();
        // An empty item list is treated as an error as well, so nothing is saved and the stored
        // language stays unchanged.
        if(CollectionUtils.isCollectionEmpty(data)) {
            throw new RuntimeException("Makeup item metadata list is empty");
        }

        //update/save DB
        for(MakeupItemMetadata item: data) {
            // Only non-null items with status 0 are written to the database, but the full list,
            // including skipped items, is still returned.
            if(item != null && item.getStatus() == 0) {
                MakeupMetadataDao.insert(DatabaseHelper.getWritableDatabase(taskOptions), item.getId(), item);
            }
        }

        //save locale code
        PreferenceHelper.writeStringSetting("MAKEUP_TEMPLATE_LANGUAGE", Value.getDeviceLanguage());
        return data;
    }

    @NonNull
    @Override
    public String toString() {
        return "[GetMKItemMetadataHandler, key:" + keys + "]";
    }
}
