/*
 * Keeps an in-memory list of store item metadata plus two persisted JSON copies: a periodic cache
 * filled from the network, and a preference entry used for purchasers. loadItemsForType fetches
 * the newest items once the periodic cache has expired and stores their JSON. syncCacheFromStore
 * then parses whichever copy getStoreItemsJson selects and replaces the in-memory list. Read or
 * parse errors clear the list and complete instead of failing. Iterators over the
 * CopyOnWriteArrayList work on a snapshot, so replacing the list during iteration does not throw.
 */
package app.iap

import app.network.response.MakeupListResponse
import com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.GetMakeupItemList
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.utility.PeriodicCache
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.networkcache.Factory
import com.google.common.collect.Lists
import com.pf.common.utility.CollectionUtils
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Single
import org.json.JSONObject
import com.google.gson.reflect.TypeToken
import com.torletro.youcammakeup.utility.networkcache.JsonConverter
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList

object FenveBexStoreItemsHelper {
    private const val TAG = "FenveBexStoreItemsHelper"

    private val cachedItems = CopyOnWriteArrayList<MakeupItemMetadata>()

    /**
     * Under the China store this completes immediately and leaves the cache as it is.
     */
    fun loadItemsForType(type: String): Completable {
        if (StoreProvider.CURRENT.isChina()) {
            return Completable.complete()
        }
        return fetchItemsByType(type)
            .andThen(syncCacheFromStore())
    }

    /**
     * An unexpired periodic cache completes without any network request.
     */
    fun fetchItemsByType(type: String): Completable {
        val cache =
            PeriodicCache.FenveBexStoreMakeupItemMetadata
        if (cache.isExpired()) {
            // A response of ten items keeps the first six GUIDs, one of four keeps all four, and
            // an empty response gives an empty GUID list through firstOrNull and orEmpty.
            val makeupListTask =
                Factory.MakeupListTask(GetMakeupItemList.Order.NEW, type, true).build()
            // Only the first six items of the newest list are kept.
            return makeupListTask
                .flatMap { response ->
                    Single.just(
                        Lists.partition<MakeupListResponse.Item>(
                            response.items,
                            6
                        ).firstOrNull().orEmpty().map { input -> input.guid }
                    )
                }
                .flatMap { guids -> Factory.MakeupItemsByGuidsLegacyTask(guids).build() }
                .flatMapCompletable { metadata -> persistMetadata(metadata) }
        }
        return Completable.complete()
    }

    /**
     * Each metadata is serialized to a JSON object string, and the list of strings is stored as a
     * JSON array. An empty input leaves the periodic cache untouched.
     */
    fun persistMetadata(makeupItemMetadatas: List<MakeupItemMetadata>): CompletableSource {
        val guids = ArrayList<String>()

        for (metadata in makeupItemMetadatas) {
            guids.add(metadata.toJson().toString())
        }

        if (!CollectionUtils.isCollectionEmpty(guids)) {
            val cache = PeriodicCache.FenveBexStoreMakeupItemMetadata
            cache.setContent(JsonConverter.GsonHelper.toJson(guids))
            cache.clear()
        }
        return Completable.complete()
    }

    fun addToCache(makeupItemMetadatas: List<MakeupItemMetadata>) {
        cachedItems.addAll(makeupItemMetadatas)
    }

    fun clearCache() {
        cachedItems.clear()
    }

    /**
     * Applies only to purchasers. The preference entry is rewritten from the remaining items only
     * when an element was actually removed.
     */
    fun removeFromCache(patternId: String) {
        if (IAPInfo.getInstance().hasPurchased()) {
            val isRemoved = cachedItems.remove(findCachedMetadata(patternId))
            if (isRemoved) {
                val guids = ArrayList<String>()
                for (item in cachedItems) {
                    guids.add(item.toJson().toString())
                }
                PreferenceHelper.setPromoteFenveBexMetadata(JsonConverter.GsonHelper.toJson(guids))
            }
        }
    }

    /**
     * A linear scan that returns the first GUID match, or the NULL sentinel when nothing matches.
     */
    fun findCachedMetadata(guid: String): MakeupItemMetadata {
        for (metadata in cachedItems) {
            if (guid == metadata.getGuid()) {
                return metadata
            }
        }
        return MakeupItemMetadata.NULL
    }

    fun getCachedItems():List<MakeupItemMetadata> {
         return cachedItems
    }

    /**
     * A null or empty parsed array from the preference entry means nothing is saved.
     */
    fun hasSavedItems():Boolean{
        val storeGuids: List<String>? =
            JsonConverter.GsonHelper.fromJson(
                PreferenceHelper.getPromoteFenveBexMetadata(),
                object :
                    TypeToken<List<String>>() {
                }.getType()
            )

        return !CollectionUtils.isCollectionEmpty(storeGuids)
    }

    /**
     * True only for purchasers who have not finished the query and have nothing saved in
     * preferences.
     */
    fun shouldSyncStore():Boolean{
        return IAPInfo.getInstance().hasPurchased() &&
                !PreferenceHelper.isQueryPromoteFenveBex() &&
                 !hasSavedItems()
    }

    fun syncCacheFromStore(): Completable {
        return loadStoreItemsSingle()
            .doOnSuccess { replaceCache(it) }
            .doOnError { clearCacheOnError(it) }
            .toCompletable().onErrorComplete()
    }

    fun replaceCache(items:List<MakeupItemMetadata>) {
        clearCache()
        addToCache(items)
    }

    fun clearCacheOnError(it: Throwable) {
        clearCache()
    }

    fun loadStoreItemsSingle(): Single<List<MakeupItemMetadata>> {
        return Single.fromCallable(::getStoreItemsJson).map(::parseMetadataList)
    }

    /**
     * Purchasers with no pending sync read the preference entry; everyone else reads the periodic
     * cache.
     */
    fun getStoreItemsJson():String{
        return if (IAPInfo.getInstance().hasPurchased() && !shouldSyncStore()) {
            PreferenceHelper.getPromoteFenveBexMetadata()
        } else {
            val cache = PeriodicCache.FenveBexStoreMakeupItemMetadata
            cache.getContent()
        }
    }

    /**
     * Each array element is itself a JSON object string and is parsed into a MakeupItemMetadata.
     */
    fun parseMetadataList(json: String):List<MakeupItemMetadata>{
        val list = ArrayList<MakeupItemMetadata>()
        val metadatas: List<String> = JsonConverter.GsonHelper.fromJson(
            json,
            object : TypeToken<List<String>>() {
            }.getType()
        )
        for (metadata in metadatas) {
            list.add(MakeupItemMetadata(JSONObject(metadata)))
        }
        return list
    }
}
