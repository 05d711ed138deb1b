/*
 * Coordinates premium lip-art items: querying store items, building the preview payload for a
 * pattern, downloading items, and checking palettes for locked ones. queryStoreItems refreshes
 * in-place items first. Then, depending on purchase state and saved preferences, it loads the
 * newest store items into FenveBexStoreItemsHelper's in-memory cache, optionally queries purchased
 * items, and records in preferences that the query finished. Lookups go to FenveBexInplaceHelper
 * first and then to the store cache through findMetadata. When both miss, metadata is fetched by
 * GUID before a preview is built or a download starts. Preview payloads are built on
 * DatabaseHelper.SCHEDULER, and download progress is delivered on the main thread.
 */
package app.iap

import android.app.Activity
import androidx.annotation.WorkerThread
import com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.template.PanelDataCenter
import app.preferences.AppSettings
import com.torletro.youcammakeup.utility.LooksFeatureFlags
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPStruct
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper
import com.torletro.youcammakeup.utility.networkcache.Factory
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.android.PackageUtils
import com.pf.common.network.DownloadKey
import com.pf.common.network.KeyValue
import com.pf.common.utility.CollectionUtils
import com.pf.common.utility.ConditionalGuards
import com.pf.common.utility.Log
import com.pf.common.utility.ResourceUtils
import com.pf.common.utility.StringUtils
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.MakeupItemType
import com.pf.ymk.model.YMKPrimitiveData
import com.pf.common.rx.RxObservers
import com.pf.common.rx.ErrorHandler
import app.multilayer.DatabaseHelper
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Consumer
import w.dialogs.AlertDialog
import java.util.Collections
import io.reactivex.internal.functions.Functions
import io.reactivex.android.schedulers.AndroidSchedulers

object FenveBexHelper {
    private val TAG = "FenveBexHelper"

    private var isEnabled: Boolean = false

    /**
     * The call to isPurchaseBlocked passes isVideoMode false, so the purchase term drops out and
     * only the store region, the package check and the feature version can stop the query.
     */
    fun queryStoreItems() {
        if (isPurchaseBlocked(false)) {
            return
        }
        val type = MakeupItemType.LIP_ART.getType()
        FenveBexInplaceHelper.refreshForType(type)
            .subscribe(RxObservers.a<Any>(::logQueryPremiumFinished))

        // Purchasers reload store items only while shouldSyncStore holds, meaning not yet queried
        // and nothing saved. Otherwise, if saved items exist, the cache is rebuilt from
        // preferences with no network fetch. Non-purchasers always go through loadItemsForType,
        // which itself fetches only when the periodic cache has expired.
        if (IAPInfo.getInstance().hasPurchased()) {
            if (FenveBexStoreItemsHelper.shouldSyncStore()) {
                val typeStore = MakeupItemType.LIP_ART.getType()
                // Completable.defer makes getStoreSource evaluate shouldSyncStore only after the
                // items have loaded, not when the chain is assembled.
                FenveBexStoreItemsHelper.loadItemsForType(typeStore)
                    .andThen(Completable.defer(::getStoreSource))
                    .subscribe(RxObservers.a<Any>(::markPremiumQueried))
            } else if (FenveBexStoreItemsHelper.hasSavedItems()) {
                FenveBexStoreItemsHelper.syncCacheFromStore()
                    .subscribe(Functions.EMPTY_ACTION, ErrorHandler.DEFAULT)
            }
        } else {
            val typeElse = MakeupItemType.LIP_ART.getType()
            FenveBexStoreItemsHelper.loadItemsForType(typeElse)
                .andThen(Completable.defer(::getStoreSource))
                .subscribe(RxObservers.a<Any>(::markPremiumQueried))
        }
    }

    fun logQueryPremiumFinished() {
        Log.debug(TAG, "FenveBexInplaceHelper queryPremiumMakeupItem finish")
    }

    /**
     * Queries purchased items only while a sync is still due; otherwise it completes at once.
     */
    fun getStoreSource(): CompletableSource {
        if (FenveBexStoreItemsHelper.shouldSyncStore()) {
            return IAPWebStoreHelper.queryPurchasedItems()
        } else {
            return Completable.complete()
        }
    }

    /**
     * Setting this flag makes shouldSyncStore false from now on, so later calls to queryStoreItems
     * stop repeating the purchaser sync.
     */
    fun markPremiumQueried() {
        PreferenceHelper.setQueryPromoteFenveBex(true)
        Log.debug(TAG, "FenveBexStoreItemsHelper queryPremiumMakeupItem finish")
    }

    /**
     * A missing template gives the "does not exist" text only for a live activity; otherwise an
     * offline device gives the network text. Any other error leaves the message null and shows no
     * dialog.
     */
    fun showErrorDialog(throwable: Throwable?, activity: Activity?) {
        val errorMsg = when {
            throwable is YMKNetworkAPI.TemplateNotFoundException && ConditionalGuards.isActivityAlive(activity) ->
                ResourceUtils.getString(R.string.common_error_item_does_not_exist)
            !YMKNetworkAPI.isNetworkAvailable() ->
                ResourceUtils.getString(R.string.network_not_available)
            else -> null
        }
        if (!StringUtils.isEmpty(errorMsg) && ConditionalGuards.isActivityAlive(activity)) {
            AlertDialog.ThemedBuilder(activity!!)
                .setNoTitleStyle()
                .setMessage(errorMsg)
                .setPositiveButton(R.string.dialog_Ok, null)
                .show()
        }
    }

    /**
     * Takes the first palette info's comma-separated intensity string and assigns the values by
     * position. For example, "40,60" with three colors sets 40, 60, 40. Nothing changes when the
     * palette has no infos.
     */
    @WorkerThread fun applyColorIntensities(paletteId: String, makeupColors: List<YMKPrimitiveData.MakeupColor>) {
        val themeInfos = PanelDataCenter.getPaletteInfos(paletteId)

        if (!CollectionUtils.isCollectionEmpty(themeInfos)) {
            val intensitiesString = themeInfos.get(0).getColorIntensities()
            val intensities = intensitiesString.trim().split(",")

            for (index in makeupColors.indices) {
                // Colors beyond the listed intensities use the first one.
                val intensityIndex = if (index < intensities.size) {
                    index
                } else {
                    0
                }

                makeupColors[index].setIntensity(intensities[intensityIndex].toInt())
            }
        }
    }

    /**
     * Uses local metadata when either helper has it. Otherwise it fetches the single GUID, and an
     * empty fetch result yields an empty PayloadPreviewInfo through buildPreviewFromList.
     */
    fun buildPreviewInfo(patternId: String): Single<IAPStruct.PayloadPreviewInfo> {
        val localData = findMetadata(patternId)
        if (localData != MakeupItemMetadata.NULL) {
            return buildPreviewSingle(patternId, localData)
        } else {
            return Factory.MakeupItemsByGuidsLegacyTask(Collections.singletonList(patternId)).build()
                .flatMap { buildPreviewFromList(patternId, it) }
        }
    }

    /**
     * Downloads local metadata directly. Otherwise it fetches the GUID and downloads the first
     * returned item.
     */
    fun downloadByGuid(guid: String, reportConsumer: Consumer<KeyValue.ProgressValue>?): Single<KeyValue.FileValue> {
        val localData = findMetadata(guid)
        if (localData == MakeupItemMetadata.NULL) {
            return Factory.MakeupItemsByGuidsLegacyTask(Collections.singletonList(guid)).build()
                .flatMap { downloadFirstItem(reportConsumer, it) }
        }
        return downloadItem(localData, reportConsumer)
    }

    /**
     * The requested GUID always comes first and is marked "downloaded". Every other cached store
     * item follows, marked "downloaded" when PanelDataCenter has palette GUIDs for its pattern and
     * "not" otherwise. A cache of six that contains the GUID yields six entries; one that doesn't
     * contain it yields seven.
     */
    fun buildPreviewPayload(guid: String, result: MakeupItemMetadata): IAPStruct.PayloadPreviewInfo {
        val previewInfoItems = ArrayList<IAPStruct.PreviewInfoItem>()
        run {
            val previewInfoItem = IAPStruct.PreviewInfoItem()
            previewInfoItem.guid = guid
            previewInfoItem.type = "FenveBex"
            previewInfoItem.thumbnail = result.getThumbnailUrl()
            previewInfoItem.download = "downloaded"
            previewInfoItems.add(previewInfoItem)
        }
        for (metadata in FenveBexStoreItemsHelper.getCachedItems()) {
            if (guid == metadata.getGuid()) {
                continue
            }
            val themes = PanelDataCenter.getPatternPaletteGuids(metadata.getGuid())

            val previewInfoItem = IAPStruct.PreviewInfoItem()
            previewInfoItem.guid = metadata.getGuid()
            previewInfoItem.type = "FenveBex"
            previewInfoItem.thumbnail = metadata.getThumbnailUrl()
            if (CollectionUtils.isCollectionEmpty(themes)) {
                previewInfoItem.download = "not"
            } else {
                previewInfoItem.download = "downloaded"
            }
            previewInfoItems.add(previewInfoItem)
        }
        val preview = IAPStruct.PayloadPreviewInfo()
        preview.type = "FenveBex"
        preview.itemList = previewInfoItems
        preview.itemSize = previewInfoItems.size
        preview.backAction = "hide"
        return preview
    }

    /**
     * fromCallable defers the PanelDataCenter lookups until subscription and runs them on the
     * database scheduler.
     */
    fun buildPreviewSingle(patternId: String, itemMetadata: MakeupItemMetadata): Single<IAPStruct.PayloadPreviewInfo> {
        return Single.fromCallable({ buildPreviewPayload(patternId, itemMetadata) }).subscribeOn(DatabaseHelper.SCHEDULER)
    }

    /**
     * In-place items take precedence over the store cache. When neither helper has the GUID, the
     * store cache's MakeupItemMetadata.NULL sentinel is returned.
     */
    fun findMetadata(patternId: String): MakeupItemMetadata {
        val localData = FenveBexInplaceHelper.findByGuid(patternId)
        if (localData !== MakeupItemMetadata.NULL) {
            return localData
        }
        return FenveBexStoreItemsHelper.findCachedMetadata(patternId)
    }

    fun buildPreviewFromList(guid: String, list: List<MakeupItemMetadata>): SingleSource<IAPStruct.PayloadPreviewInfo> {
        if (CollectionUtils.isCollectionEmpty(list)) {
            return Single.just(IAPStruct.PayloadPreviewInfo())
        }
        return buildPreviewSingle(guid, list.get(0))
    }

    /**
     * Only the first element of the fetched list is downloaded.
     */
    fun downloadFirstItem(progressConsumer: Consumer<KeyValue.ProgressValue>?, list: List<MakeupItemMetadata>): SingleSource<KeyValue.FileValue> {
        return downloadItem(list.get(0), progressConsumer)
    }

    /**
     * The download is keyed by the item GUID and tagged as a premium source. Auto-install follows
     * the metadata's own flag, and progress reaches reportConsumer on the main thread.
     */
    fun downloadItem(metadata: MakeupItemMetadata, reportConsumer: Consumer<KeyValue.ProgressValue>?): Single<KeyValue.FileValue> {
        return DownloadMakeupHelper.DownloadMakeupHandleBuilder.of(metadata)
            .setAutoInstall(metadata.isAutoInstall())
            .setKey(DownloadKey.StringKey.of(metadata.getGuid()))
            .setSourceType(YMKPrimitiveData.SourceType.MAKEUP_PREMIUM)
            .submit()
            .observeProgress(reportConsumer, AndroidSchedulers.mainThread())
    }

    fun observeHasLockedFenveBex(): Single<Boolean> {
        // The palette scan runs on the database scheduler and the result is delivered on the
        // scheduler from AndroidSchedulers.mainThread().
        return Single.fromCallable(FenveBexHelper::hasLockedFenveBex)
            .subscribeOn(DatabaseHelper.SCHEDULER)
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * any stops at the first locked pattern. A palette with no infos, or whose first info's
     * pattern has no metadata, counts as not locked.
     */
    fun hasLockedFenveBex(): Boolean {
        return PanelDataCenter.getPaletteIds(BeautyMode.LIP_ART).any { paletteId ->
            val themes = PanelDataCenter.getPaletteInfos(paletteId)
            if (CollectionUtils.isCollectionEmpty(themes)) {
                return@any false
            }

            val metadata = PanelDataCenter.getPatternInfo(themes[0].getPatternGuid())
            metadata != null && !metadata.isUnlocked()
        }
    }

    /**
     * Because && binds tighter than ||, the expression reads (not purchased and video) or China
     * store or not isYmk or version below 41. A purchaser in video mode, outside China, with isYmk
     * true and version 42, is not blocked.
     */
    fun isPurchaseBlocked(isVideoMode: Boolean): Boolean {
        val appFeatures = LooksFeatureFlags.getCurrent()

        return !IAPInfo.getInstance().hasPurchased() && isVideoMode ||
                StoreProvider.CURRENT.isChina() ||
                !PackageUtils.isYmk() ||
                appFeatures.version < 41f
    }

    fun setEnabled(value: Boolean) {
        isEnabled = value
    }

    fun getEnabled(): Boolean {
        return isEnabled
    }
}
