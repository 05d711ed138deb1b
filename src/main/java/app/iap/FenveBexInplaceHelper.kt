/*
 * Keeps an in-memory list of makeup item metadata for shop-the-look items, filled from a periodic
 * cache that can be refreshed from the server. refreshForType first fetches, then reloads the list
 * from the cache. As a result, findByGuid sees new content only after loadMetadata finishes. In
 * China the refresh completes at once and the list is left unchanged.
 */
package app.iap

import app.network.response.GetShopTheLookResponse
import com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata
import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.utility.PeriodicCache
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.networkcache.Factory
import com.google.common.collect.Lists
import com.pf.common.utility.CollectionUtils
import io.reactivex.Completable
import io.reactivex.Single
import java.util.concurrent.CopyOnWriteArrayList
import com.torletro.youcammakeup.utility.networkcache.JsonConverter
import org.json.JSONObject

object FenveBexInplaceHelper {
    private val TAG = "FenveBexInplaceHelper"
    /**
     * Copy-on-write lets findByGuid iterate safely while a reload clears and refills the list.
     */
    private val cachedItems = CopyOnWriteArrayList<MakeupItemMetadata>()

    fun refreshForType(type: String): Completable {
        return if (StoreProvider.CURRENT.isChina()) {
            Completable.complete()
        } else {
            fetchFromServer(type).andThen(loadMetadata())
        }
    }

    private fun fetchFromServer(type: String): Completable {
        // Fetches only when the cache has expired and nothing has been purchased; otherwise this
        // step completes at once.
        return if (PeriodicCache.FenveBexMakeupItemMetadata.isExpired() && !IAPInfo.getInstance().hasPurchased()) {
            Factory.ShopTheLookTask(PeriodicCache.FenveBexInplaceMakeupItemNetworkCache, type, true, true).build()
                .flattenAsObservable { response: GetShopTheLookResponse ->
                    val guids: MutableList<String> = ArrayList()
                    // For example, 65 GUIDs become batches of 30, 30 and 5, and flatMap may merge
                    // their replies in any order.
                    for (item in response.shopItems) {
                        guids.add(item.guid)
                    }
                    // Request the metadata in batches of 30 GUIDs
                    Lists.partition(guids, 30)
                }
                .flatMap { guids -> Factory.MakeupItemsByGuidsLegacyTask(guids).build().toObservable() }
                .collectInto(ArrayList<String>()) { metadataNames, makeupItemMetadatas ->
                    for (metadata in makeupItemMetadatas) {
                        // Each item is kept as its own JSON string, and the whole list is later
                        // stored as one JSON array of strings.
                        metadataNames.add(metadata.toJson().toString())
                    }
                }
                .flatMapCompletable { metadataNames ->
                    // All batches are stored together in one write; an empty result keeps the
                    // previous content.
                    if (!CollectionUtils.isCollectionEmpty(metadataNames)) {
                        PeriodicCache.FenveBexMakeupItemMetadata.apply {
                            setContent(JsonConverter.GsonHelper.toJson(metadataNames))
                            clear()
                        }
                    }
                    Completable.complete()
                }
        } else {
            Completable.complete()
        }
    }

    fun addToCache(makeupItemMetadatas: List<MakeupItemMetadata>)
    {
        cachedItems.addAll(makeupItemMetadatas)
    }

    fun clearCache()
    {
        cachedItems.clear()
    }

    /**
     * Linear scan by GUID; a missing GUID returns MakeupItemMetadata.NULL rather than null.
     */
    fun findByGuid(guid: String): MakeupItemMetadata
    {
        return cachedItems.find {
            guid == it.guid
        } ?: MakeupItemMetadata.NULL
    }

    /**
     * Replaces the list with the cache content. Any error, such as unparsable JSON, empties the
     * list and still completes, so this step never fails a refresh chain.
     */
    fun loadMetadata(): Completable {
        return createMetadataSource()
            .doOnSuccess { list ->
                clearCache()
                addToCache(list)
            }
            .doOnError { clearCache() }
            .ignoreElement().onErrorComplete()
    }

    private fun createMetadataSource(): Single<List<MakeupItemMetadata>> {
        return Single.fromCallable { PeriodicCache.FenveBexMakeupItemMetadata.getContent() }
            .map { json ->
                val metadata: MutableList<MakeupItemMetadata> = ArrayList<MakeupItemMetadata>()
                // Reverses the write in fetchFromServer: each string is parsed as a JSON object
                // into one MakeupItemMetadata.
                for (itemJson in JsonConverter.GsonHelper.fromJson(json, MetadataListTypeToken().getType()) as List<String>) {
                    val jsonObject = JSONObject(itemJson)
                    metadata.add(MakeupItemMetadata(jsonObject))
                }
                metadata
            }
    }
}
