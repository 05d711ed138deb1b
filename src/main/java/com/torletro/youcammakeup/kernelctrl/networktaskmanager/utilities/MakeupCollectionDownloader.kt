/*
 * Downloads a collection of makeup looks, products and SKUs by guid, installs them and registers
 * them with PanelDataCenter, exposing the whole job as one Single. downloadAll runs look guids and
 * product guids through downloadGuids in parallel: metadata is fetched in batches, validated on
 * the main thread, then one download handle per item is submitted or reused. Once both groups
 * finish, mergeDownloadedItems installs the queued handles, resolveSkuGuids fetches the SKU guids,
 * and filterDownloadResults registers the looks, palettes, patterns and SKUs. The cancelled flag,
 * set by cancelAll, is checked between these stages; activeHandles and queuedHandles are filled
 * while downloads start and read by cancelAll and mergeDownloadedItems.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities

import futures.FutureConverter
import com.torletro.youcammakeup.clflurry.YMKDownloadLookEvent
import com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.sku.SkuDownloadOptions
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager
import com.torletro.youcammakeup.kernelctrl.sku.TaskResult
import com.torletro.youcammakeup.template.PanelDataCenter
import com.torletro.youcammakeup.template.ShareLookHelper
import com.torletro.youcammakeup.template.TemplateUtils
import com.torletro.youcammakeup.utility.networkcache.Factory
import com.google.common.collect.Lists
import com.pf.common.network.DownloadHandles
import com.pf.common.network.DownloadKey
import com.pf.common.network.FileDownloader
import com.pf.common.network.KeyValue
import com.pf.common.network.NetworkTaskManager
import com.pf.common.utility.CollectionUtils
import com.pf.ymk.model.YMKPrimitiveData
import download.LookDownloads
import io.reactivex.functions.Consumer
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArraySet
import io.reactivex.Scheduler
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import util.LookPair

class MakeupCollectionDownloader private constructor(builder: Builder) {
    /**
     * The result is only ever built with success set to true; failures reach the caller as errors
     * of the Single instead. The JvmName gives Java callers isSuccess().
     */
    class DownloadResult internal constructor(
        val downloadItemInfos: List<DownloadItemInfo>,
        @get:JvmName("isSuccess")
        val success: Boolean
    )

    /**
     * Holds one downloaded item: the guid taken from its download key, the parsed templates of its
     * handle and the completion report.
     */
    class DownloadItemInfo internal constructor(
        val guid: String,
        val processResults: List<TemplateUtils.ParseContext>,
        val completeReport: KeyValue.FileValue
    )

    /**
     * Collects guids and options for one downloader; build passes these list instances on without
     * copying, so adding guids after build also changes the built downloader's lists.
     */
    class Builder {
        val lookGuids: MutableList<String> = ArrayList()
        val productGuids: MutableList<String> = ArrayList()
        val skuGuids: MutableList<String> = ArrayList()
        var priority: NetworkTaskManager.TaskPriority = NetworkTaskManager.TaskPriority.NORMAL
        var source: YMKDownloadLookEvent.Source = YMKDownloadLookEvent.Source.UNKNOWN
            // Set through setSource below, the one setter Java callers see.
            private set
        var ignoreCache: Boolean = false

        fun setSource(source: YMKDownloadLookEvent.Source): Builder {
            this.source = source
            return this
        }

        fun addLookGuids(guids: List<String>): Builder {
            lookGuids.addAll(guids)
            return this
        }

        fun addProductGuids(guids: List<String>): Builder {
            productGuids.addAll(guids)
            return this
        }

        fun addSkuGuids(guids: List<String>): Builder {
            skuGuids.addAll(guids)
            return this
        }

        fun build(): MakeupCollectionDownloader {
            return MakeupCollectionDownloader(this)
        }
    }

    private val lookGuids: List<String>
    private val productGuids: List<String>
    private val skuGuids: List<String>
    private val priority: NetworkTaskManager.TaskPriority
    /**
     * Only handles submitted by this downloader are kept here, so mergeDownloadedItems installs
     * those and never a handle reused from DownloadHandles.
     */
    private val queuedHandles: ArrayList<QueuedDownloadHelper.DownloadHandle> = Lists.newArrayList()
    /**
     * Holds every handle this downloader waits on, new or reused; a set adds a shared handle once,
     * and its copy-on-write iteration lets cancelAll walk a snapshot while downloads are still
     * being added.
     */
    private val activeHandles = CopyOnWriteArraySet<FileDownloader>()
    private val source: YMKDownloadLookEvent.Source
    private val ignoreCache: Boolean
    private var cancelled = false

    init {
        this.lookGuids = builder.lookGuids
        this.productGuids = builder.productGuids
        this.skuGuids = builder.skuGuids
        this.priority = builder.priority
        this.ignoreCache = builder.ignoreCache
        this.source = builder.source
    }

    /**
     * If only SKU guids are given, both download groups finish as empty lists, the merge yields an
     * empty list and just the SKUs get fetched and registered.
     */
    fun downloadAll(
        reportProgressConsumer: Consumer<KeyValue.ProgressValue>?,
        progressScheduler: Scheduler?
    ): Single<DownloadResult> {
        if (CollectionUtils.isCollectionEmpty(lookGuids) &&
            CollectionUtils.isCollectionEmpty(productGuids) &&
            CollectionUtils.isCollectionEmpty(skuGuids)
        ) {
            return Single.error(IllegalArgumentException("guid is empty"))
        }
        val lookItemsSingle = downloadGuids(
            lookGuids, true,
            reportProgressConsumer, progressScheduler
        )
        val productItemsSingle = downloadGuids(
            productGuids, false,
            reportProgressConsumer, progressScheduler
        )
        // zip waits for both groups; an error in either, such as a cancellation or a template
        // check failure, fails the whole result.
        return Single.zip(
            lookItemsSingle,
            productItemsSingle,
            { downloadItemInfos1: List<DownloadItemInfo>, downloadItemInfos2: List<DownloadItemInfo> ->
                mergeDownloadedItems(downloadItemInfos1, downloadItemInfos2)
            })
            .flatMap { downloadedItemInfos: List<DownloadItemInfo> ->
                resolveSkuGuids(
                    downloadedItemInfos
                )
            }
            .flatMap { downloadedItemInfosAndSkuGuids: LookPair<List<DownloadItemInfo>, List<String>> ->
                collectDownloadResults(
                    downloadedItemInfosAndSkuGuids
                )
            }
    }

    /**
     * Returns an empty list without any network call when no guids are given, so
     * checkTemplateVersions never sees an empty request.
     */
    private fun downloadGuids(
        guids: List<String>,
        isLook: Boolean,
        reportProgressConsumer: Consumer<KeyValue.ProgressValue>?,
        progressScheduler: Scheduler?
    ): Single<List<DownloadItemInfo>> {
        if (CollectionUtils.isCollectionEmpty(guids)) {
            return Single.just(emptyList())
        }
        // Guava splits the guids into consecutive chunks of up to 30, one metadata request each;
        // for example 65 guids become requests of 30, 30 and 5.
        val partitions = Lists.partition(guids, 30)
        // flatMapSingle merges the batch responses as they arrive, so the flattened metadata list
        // follows completion order rather than the order of the guids.
        return Observable
            .fromIterable(partitions)
            .flatMapSingle { ids: List<String> ->
                this.fetchMakeupItemMetadata(
                    ids
                )
            }
            .flatMapIterable { makeupItemMetadatas: List<MakeupItemMetadata> ->
                this.asIterable(
                    makeupItemMetadatas
                )
            }
            .toList()
            .observeOn(AndroidSchedulers.mainThread())
            .map { metadatas: List<MakeupItemMetadata> ->
                this.checkTemplateVersions(
                    metadatas
                )
            }
            .map { metadatas: List<MakeupItemMetadata> ->
                this.startDownloads(
                    reportProgressConsumer, progressScheduler, isLook, metadatas
                )
            }
            .flatMap { singles: List<Single<DownloadItemInfo>> ->
                this.awaitAllSingles(
                    singles
                )
            }
    }

    private fun fetchMakeupItemMetadata(ids: List<String>): Single<List<MakeupItemMetadata>> {
        return Factory.MakeupItemsByGuidsLegacyTask(ids, false, true).withPriority(priority).build()
    }

    private fun asIterable(makeupItemMetadatas: List<MakeupItemMetadata>): Iterable<MakeupItemMetadata> {
        return makeupItemMetadatas
    }

    /**
     * Fails the whole group, not only the item: an empty response throws
     * TemplateNotFoundException, and any item whose status equals 2 throws
     * TemplateVersionTooLowException.
     */
    private fun checkTemplateVersions(metadataList: List<MakeupItemMetadata>): List<MakeupItemMetadata> {
        if (metadataList.size <= 0) {
            throw YMKNetworkAPI.TemplateNotFoundException("downloadGuids response size is zero")
        }
        for (metadata in metadataList) {
            if (metadata.getStatus() == 2) {
                throw YMKNetworkAPI.TemplateVersionTooLowException()
            }
        }
        return metadataList
    }

    /**
     * Starts or joins one download per metadata item and returns one Single per item, in metadata
     * order; none of them is awaited here.
     */
    private fun startDownloads(
        reportProgressConsumer: Consumer<KeyValue.ProgressValue>?,
        progressScheduler: Scheduler?,
        isLook: Boolean,
        metadataList: List<MakeupItemMetadata>
    ): List<Single<DownloadItemInfo>> {
        val itemList: MutableList<Single<DownloadItemInfo>> = ArrayList<Single<DownloadItemInfo>>()
        for (metadata in metadataList) {
            // Delegate the downloading, if the handle has not exist
            val handle = synchronized(this) {
                if (cancelled) {
                    throw CancellationException()
                }
                // A download already running under the same guid key is joined instead of being
                // submitted again, so two downloaders asking for one guid share a handle.
                val cacheHandle =
                    DownloadHandles.findHandle(DownloadKey.StringKey.of(metadata.getGuid()))
                if (cacheHandle != null) {
                    activeHandles.add(cacheHandle)
                    return@synchronized cacheHandle
                }

                val newHandle =
                    QueuedDownloadHelper.QueuedMakeupItem.create(metadata)
                        .setPriority(priority)
                        .setDownloadKey(
                            DownloadKey.StringKey.of(
                                metadata.getGuid()
                            )
                        )
                        .startImmediately()
                        .setForce(isLook)
                        .setPath(metadata.getGuid())
                        .setEnabled(ignoreCache)
                        .setResumable(false)
                        .setSourceType(YMKPrimitiveData.SourceType.MAKEUP_COLLECTION)
                        .setCallback(LookDownloads.newLookListener(source,
                            metadata.getGuid(), metadata.getTrackingInfo()))
                        .submit().also { queuedHandles.add(it as QueuedDownloadHelper.DownloadHandle) }
                activeHandles.add(newHandle)
                return@synchronized newHandle
            }


            // Progress goes to the given consumer on the given scheduler, and the completion
            // report is then mapped to a DownloadItemInfo on the main thread.
            val singleResult =
                handle.observeProgress(reportProgressConsumer, progressScheduler)
                    .observeOn(AndroidSchedulers.mainThread())
            val item = singleResult.map { completeReport: KeyValue.FileValue ->
                this.toDownloadItemInfo(
                    handle,
                    completeReport
                )
            }
            itemList.add(item)
        }
        return itemList
    }

    /**
     * The handle is taken as a QueuedDownloadHelper.DownloadHandle whether it was submitted or
     * reused, so a reused handle from DownloadHandles must be of that type too.
     */
    private fun toDownloadItemInfo(
        handle: FileDownloader,
        completeReport: KeyValue.FileValue
    ): DownloadItemInfo {
        // The key is cast to a guid key, which relies on every handle here being submitted or
        // found with DownloadKey.StringKey. The guid reported is the key's id.
        val key = completeReport.key as DownloadKey.StringKey
        val fileHandle = (handle as QueuedDownloadHelper.DownloadHandle).getHandle()
        val guid = key.key
        // A multi handle gives its whole template list; any other handle must be a
        // DownloadMakeupHandle, whose single template is wrapped in a one-element list.
        if (fileHandle is DownloadMakeupHelper.MultiDownloadMakeupHandle) {
            return DownloadItemInfo(guid, fileHandle.templateList, completeReport)
        } else {
            return DownloadItemInfo(
                guid,
                listOf<TemplateUtils.ParseContext>((fileHandle as DownloadMakeupHelper.DownloadMakeupHandle).getTemplate()),
                completeReport
            )
        }
    }

    /**
     * Runs only after both groups have completed, so every newly submitted handle is installed
     * together; looks come first in the merged list, then products.
     */
    private fun mergeDownloadedItems(
        downloaded: List<DownloadItemInfo>,
        downloadedProducts: List<DownloadItemInfo>
    ): List<DownloadItemInfo> {
        if (cancelled) {
            throw CancellationException()
        }
        for (handle in queuedHandles) {
            handle.install()
        }

        val totalDownloadedList = downloaded.toMutableList()
        totalDownloadedList.addAll(downloadedProducts)

        // User-made looks are also saved to a custom slot, which other look types skip.
        for (itemInfo in totalDownloadedList) {
            val guid = itemInfo.guid
            if (PanelDataCenter.getLookType(guid) == PanelDataCenter.LookType.USERMADE) {
                ShareLookHelper.saveToCustomSlot(guid)
            }
        }

        return totalDownloadedList
    }

    /**
     * The cancellation check here is one of three checkpoints between stages; a cancel that
     * arrives later reaches only the handles and not this pipeline.
     */
    private fun resolveSkuGuids(downloadedItemInfos: List<DownloadItemInfo>): Single<LookPair<List<DownloadItemInfo>, List<String>>> {
        if (cancelled) {
            throw CancellationException()
        }
        return fetchSkuGuids().flatMap { skuIds: List<String> ->
            this.zipItemsWithSkus(downloadedItemInfos, skuIds)
        }
    }

    private fun zipItemsWithSkus(
        list: List<DownloadItemInfo>,
        skuIds: List<String>
    ): Single<LookPair<List<DownloadItemInfo>, List<String>>> {
        return Single.just(
            LookPair.of(
                list,
                skuIds
            )
        )
    }

    /**
     * Registers the items and SKUs, then wraps the items in a result marked as successful.
     */
    private fun collectDownloadResults(downloadItemInfosAndSkuGuids: LookPair<List<DownloadItemInfo>, List<String>>): Single<DownloadResult> {
        if (cancelled) {
            throw CancellationException()
        }
        return filterDownloadResults(downloadItemInfosAndSkuGuids)
            .map { downloadedItemInfos: List<DownloadItemInfo> ->
                this.toSuccessResult(
                    downloadedItemInfos
                )
            }
    }

    private fun toSuccessResult(downloadItemInfos: List<DownloadItemInfo>): DownloadResult {
        return DownloadResult(downloadItemInfos, true)
    }

    /**
     * Combines the per-item Singles through FutureConverter.successfulAsList into one list Single.
     */
    private fun awaitAllSingles(singles: List<Single<DownloadItemInfo>>): Single<List<DownloadItemInfo>> {
        return FutureConverter.successfulAsList<DownloadItemInfo>(singles)
    }

    /**
     * Sorts each item's guid by the kind of entry its parsed templates contain, comparing guids
     * case-insensitively.
     */
    private fun filterDownloadResults(
        downloadItemInfosAndSkuGuids: LookPair<List<DownloadItemInfo>, List<String>>
    ): Single<List<DownloadItemInfo>> {
        val downloadItemInfos = downloadItemInfosAndSkuGuids.first
        val skuGuids = downloadItemInfosAndSkuGuids.second

        val downloadedLookGuids = ArrayList<String>()
        val downloadedPaletteGuid = ArrayList<String>()
        val downloadedPatternGuid = ArrayList<String>()

        if (downloadItemInfos != null) {
            for (itemInfo in downloadItemInfos) {
                val uuid = itemInfo.guid
                // A guid is added once for each parse context that matches it and may land in more
                // than one list; for example item "A1" whose template has look "a1" and palette
                // "a1" goes to both the look and the palette list.
                for (result in itemInfo.processResults) {
                    if (result.result.looks.any { lookInfo ->
                            uuid.equals(
                                lookInfo.getGuid(),
                                ignoreCase = true
                            )
                        }) {
                        downloadedLookGuids.add(uuid)
                    }

                    if (result.result.palettes.any { paletteInfo ->
                            uuid.equals(paletteInfo.getGuid(), ignoreCase = true)
                        }) {
                        downloadedPaletteGuid.add(uuid)
                    }

                    if (result.result.patternInfos.any { patternInfo ->
                            uuid.equals(
                                patternInfo.getGuid(), ignoreCase = true
                            )
                        }) {
                        downloadedPatternGuid.add(uuid)
                    }
                }
            }
        }

        // The registration runs as a Completable and emits the unchanged item list once it
        // completes, so the caller sees every downloaded item, matched or not.
        return PanelDataCenter.addDownloadedItems(
            downloadedLookGuids, downloadedPaletteGuid, downloadedPatternGuid, skuGuids,
            ChannelUnit.makeupCollectionChannelId
        )
            .toSingleDefault(downloadItemInfos)
    }

    /**
     * Returns the cancelled flag; for example, if no handle is active yet or none reports a
     * cancel, the flag stays as before and a fresh downloader returns false and keeps running.
     */
    fun cancelAll(): Boolean {
        var isCancel = false
        synchronized(this) {
            val iterator: Iterator<FileDownloader> = activeHandles.iterator()
            while (iterator.hasNext()) {
                val handle = iterator.next()
                // cancel() is called on every handle, even after one has been cancelled
                isCancel = handle.cancel() || isCancel
            }
        }
        if (isCancel) {
            this.cancelled = true
        }
        return cancelled
    }

    /**
     * Each SKU is fetched on its own and the results are combined through
     * FutureConverter.successfulAsList; with no SKU guids an empty list is returned without a
     * request.
     */
    private fun fetchSkuGuids(): Single<List<String>> {
        if (CollectionUtils.isCollectionEmpty(skuGuids)) {
            return Single.just(emptyList())
        }

        val itemList = ArrayList<Single<String>>()
        for (guid in skuGuids) {
            itemList.add(fetchSkuKey(guid))
        }
        return FutureConverter.successfulAsList<String>(itemList)
    }

    /**
     * SKU downloads always use HIGH priority and the cache, whatever priority the builder set;
     * singleOrError makes the fetch fail unless exactly one result is emitted.
     */
    private fun fetchSkuKey(skuGuid: String): Single<String> {
        return SkuManager.getInstance()
            .downloadSkuByGuidArray(
                SkuDownloadOptions.Builder()
                    .setPriorityValue(NetworkTaskManager.TaskPriority.HIGH)
                    .setAllowWifi(true)
                    .setAllowMobileData(true)
                    .setUseCache(true)
                    .setSourceType("MAKEUP_COLLECTION")
                    .build(), skuGuid
            )
            .map { result: TaskResult<*> ->
                extractSkuGuid(
                    result
                )
            }
            .singleOrError()
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Reads the guid back from the downloaded metadata, so the registered SKU guids are the ones
     * in the metadata, not the requested strings.
     */
    private fun extractSkuGuid(result: TaskResult<*>): String {
        val metadata = result.value as SkuMetadata
        return metadata.getGuid()
    }
}
