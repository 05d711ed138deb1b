/*
 * Serves metadata for a fixed, ordered list of makeup item keys from a local database, and falls
 * back to the network when any key is missing. getFromCache first checks that the stored template
 * language matches the device language, and clears the table if it does not. It then loads each
 * key's row into metadataMap inside a transaction and succeeds only when every key was found.
 * updateCache writes a response's items into the database in one transaction and then records the
 * device language. getCacheMeta reports caching as disabled.
 */
package com.torletro.youcammakeup.utility.networkcache;

import androidx.annotation.NonNull;

import app.cache.CacheOptions;
import com.torletro.youcammakeup.database.ymk.makeup.MakeupMetadataDao;
import app.multilayer.DatabaseHelper;
import app.launcher3.CursorUtils;
import app.network.response.MakeupItemsResponse;
import com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.google.common.collect.Collections2;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CacheStrategies;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import validation.Preconditions2;

public class MakeupItemMetadataHandler extends CacheStrategies.AbstractCacheHandler<List<MakeupItemMetadata>, MakeupItemsResponse> {
    /**
     * The order of this list sets the order of the result. If an id appears twice, metadataMap
     * holds fewer entries than this list, so getFromCache reports a miss.
     */
    public final List<MakeupItemTreeManager.ItemKey> itemKeys;
    /**
     * loadMetadataFromStore fills this map and nothing here clears it, so entries from an earlier
     * getFromCache on the same instance remain.
     */
    public final Map<Long, MakeupItemMetadata> metadataMap;
    /**
     * Item ids in key order; the shown code uses them only in toString.
     */
    public final List<Long> keyIds;

    public MakeupItemMetadataHandler(List<MakeupItemTreeManager.ItemKey> itemKeys) {
        this.itemKeys = itemKeys;
        // toItemId throws when a key is null, because of checkNotNull.
        keyIds = new ArrayList<>(Collections2.transform(itemKeys, MakeupItemMetadataHandler::toItemId));
        metadataMap = new HashMap<>();
    }

    public static Long toItemId(MakeupItemTreeManager.ItemKey itemKey) {
        return Preconditions2.checkNotNull(itemKey).id;
    }

    public static void cacheMetadataList(List<MakeupItemMetadata> metadataList) {
        for (MakeupItemMetadata metadata : metadataList) {
            if (metadata != null) {
                // Each non-null item is written under its own id, and null entries are skipped.
                MakeupMetadataDao.insert(DatabaseHelper.getWritableDatabase(), metadata.getId(), metadata);
            }
        }
    }

    @Override
    public CacheOptions getCacheMeta() {
        return new CacheOptions.CacheOptionsBuilder().setEnabled(false).build();
    }

    @Override
    public ListenableFuture<List<MakeupItemMetadata>> getFromCache() {
        // Cached metadata is dropped once the template language differs from the device language
        if (!PreferenceHelper.readString("MAKEUP_TEMPLATE_LANGUAGE", "").equals(Value.getDeviceLanguage())) {
            // Clearing every stored row forces the network path, and the following updateCache
            // then records the new language.
            MakeupMetadataDao.clear(DatabaseHelper.getWritableDatabase());
            return Futures.immediateFailedFuture(new RuntimeException("language changed"));
        }

        // Reads in a single transaction; loadMetadataFromStore fetches the readable database again
        // for each key.
        CursorUtils.runInTransaction(DatabaseHelper.getReadableDatabase(), this::loadMetadataFromStore);
        // For example, three keys with only two stored rows give sizes 2 and 3, so the read fails
        // with CacheMissingException.
        if (metadataMap.size() == itemKeys.size()) {
            List<MakeupItemMetadata> result = collectCachedItems();
            Log.debug(getClass().getName(), " getFromCache:" + result);
            return Futures.immediateFuture(result);
        } else {
            return Futures.immediateFailedFuture(new CacheMissingException());
        }
    }

    /**
     * Builds the result in the order of itemKeys and skips ids that have no entry in metadataMap.
     */
    public final List<MakeupItemMetadata> collectCachedItems() {
        List<MakeupItemMetadata> result = new ArrayList<>();
        for (int i = 0; i < itemKeys.size(); i++) {
            final long itemId = itemKeys.get(i).id;
            if (metadataMap.containsKey(itemId)) {
                result.add(metadataMap.get(itemId));
            }
        }
        return result;
    }

    /**
     * Only rows that are found get a map entry, and that is what the size check in getFromCache
     * counts.
     */
    public final void loadMetadataFromStore() {
        for (int i = 0; i < itemKeys.size(); i++) {
            MakeupItemTreeManager.ItemKey itemKey = itemKeys.get(i);
            MakeupItemMetadata metadata = MakeupMetadataDao.get(DatabaseHelper.getReadableDatabase(), itemKey.id);
            if (metadata != null) {
                metadataMap.put(itemKey.id, metadata);
            }
        }
    }

    @Override
    public List<MakeupItemMetadata> updateCache(MakeupItemsResponse makeupItemsResponse) {
        // A null or empty response is rejected with RuntimeException before anything is written,
        // so the stored language stays as it was.
        if (makeupItemsResponse == null) {
            throw new RuntimeException("getMakeupItemListResponse is null");
        }
        List<MakeupItemMetadata> itemMetadataList = makeupItemsResponse.getItems();
        if (CollectionUtils.isCollectionEmpty(itemMetadataList)) {
            throw new RuntimeException("Makeup item metadata list is empty");
        }
        CursorUtils.runInTransaction(DatabaseHelper.getWritableDatabase(), () -> MakeupItemMetadataHandler.cacheMetadataList(itemMetadataList));
        // If the transaction call throws, this line is skipped and the previous language marker
        // stays.
        PreferenceHelper.writeStringSetting("MAKEUP_TEMPLATE_LANGUAGE", Value.getDeviceLanguage());
        return itemMetadataList;
    }

    @Override
    @NonNull
    public String toString() {
        return "[GetMKItemMetadataHandler, key:" + keyIds + "]";
    }
}
