/*
 * Feeds the camera look panel the look keys of its selected category and deletes looks from it.
 * fetchLookKeys and checkLooksChanged both start from getCategoryLooksSingle, and fetchLookKeys
 * hands that list to the CameraLookPanel, whose current category looks then set visible items and
 * sort order. Deletions run through PanelDataCenter; when one ends, with or without error, the
 * adapter notifies the delete listener on the main thread. Several methods cast the controller to
 * CameraLookPanel, so they expect that subclass.
 */
package com.torletro.youcammakeup.camera.panel.paging

import camerastate.LookRefreshFlag
import com.torletro.youcammakeup.camera.LiveCamController
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.torletro.youcammakeup.template.PanelDataCenter
import com.torletro.youcammakeup.unit.pelnevel.CategoryMetadataHolder
import com.torletro.youcammakeup.unit.pelnevel.PelneVelPanelHelper
import com.torletro.youcammakeup.unit.pelnevel.PelneVelUnit
import com.torletro.youcammakeup.unit.pelnevel.PelneVelUnit.CategoryLook
import com.torletro.youcammakeup.unit.pelnevel.PelneVelUnit.CategoryMetadata
import com.torletro.youcammakeup.unit.pelnevel.PelneVelUnit.CategoryType
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.google.common.collect.ImmutableList
import com.google.common.collect.Lists
import com.pf.common.utility.Log
import com.pf.ymk.model.YMKPrimitiveData.SourceType
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import io.reactivex.Observable
import io.reactivex.Single
import com.pf.common.rx.ErrorHandler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.internal.functions.Functions

open class CameraLookAdapter
constructor(panelController: BasePagingPanel, cameraCtrl: LiveCamController) : LookEffectAdapter<LookEffectItem.BaseLookItem>(panelController, cameraCtrl) {

    // Looks of the current category, replaced only by setVisibleLookItems; the copy-on-write list
    // lets readers iterate while it is replaced.
    @JvmField
    val pelneVelItems: CopyOnWriteArrayList<CategoryLook> = CopyOnWriteArrayList()

    // True when configuration does not restrict premium looks or the user has purchased; passed on
    // to getMetadataLooks for metadata categories.
    val canUsePremiumLooks: Boolean
        get() = !premiumConfig.isPremiumRestricted() || IAPInfo.getInstance().hasPurchased()

    // Guids of downloaded looks for the ALL and LIVE modes, which fetchLookKeys uses for the
    // DOWNLOAD category; the lookup runs when the getter is read, because Single.just takes a
    // value that is already computed.
    val premiumLookIds: Single<List<String>>
        get() = Single.just(
                ImmutableList.of(PanelDataCenter.SupportMode.ALL, PanelDataCenter.SupportMode.LIVE).let { PelneVelUnit.getDownloadedLookGuids(it).toList() })

    val favoriteLookIds: Single<List<String>>
        get() {
            val looks = LookEffectAdapter.LookLists()
            return PanelDataCenter.getFavoriteLookGuids().flatMap { lookGUIDs ->
                lookGUIDs.reverse()
                Observable.fromIterable(ArrayList(lookGUIDs))
                        .flatMapSingle { lookGuid: String ->
                            val type = PanelDataCenter.getLookMetadata(lookGuid).sourceType
                            Single.just(lookGuid to (type == SourceType.MAKEUP_COLLECTION || type == SourceType.MAKEUP_PREMIUM))
                        }
                        .toList()
                        .map { looksWithType ->
                            // Looks that are neither collections nor premium count as downloaded
                            for ((first, second) in looksWithType) {
                                if (!second) {
                                    looks.downloadLooks.add(first)
                                }
                            }
                            looks.favoriteLooks.addAll(lookGUIDs)

                            // The panel's download, premium and favorite lists are replaced only
                            // while it shows the favorite category; otherwise they keep their old
                            // contents.
                            if (panelController.isFavoriteCategory) {
                                panelController.downloadLooks.clear()
                                panelController.downloadLooks.addAll(looks.downloadLooks)
                                panelController.premiumLooks.clear()
                                panelController.premiumLooks.addAll(looks.premiumLooks)
                                panelController.favoriteLooks.clear()
                                panelController.favoriteLooks.addAll(looks.favoriteLooks)
                            }
                            lookGUIDs
                        }
            }
        }

    public override fun onBeforeLooksSet() {
        // The cast throws unless the controller is a CameraLookPanel.
        setVisibleLookItems((panelController as CameraLookPanel).currentCategoryLooks())
    }

    public override fun sortLookItems(): List<String> {
        // An empty category falls back to a copy of the controller's default look keys; other
        // controller types use the base ordering.
        return if (panelController is CameraLookPanel) {
            (panelController as CameraLookPanel).currentCategoryLooks().let {
                val ret = ArrayList<String>()
                it.forEach { ret.add(it.guid) }
                ret
            }.takeIf { it.isNotEmpty() } ?: ArrayList(panelController.defaultLookKeys)
        } else {
            super.sortLookItems()
        }
    }

    // True only when each collection item in the adapter is listed together with all of its loaded
    // members and these counts add up to itemIds.size. Example: [C, m1] with collection C whose
    // loaded member is m1 counts 2 and returns true; adding an unrelated id gives 2 against 3 and
    // returns false. With an empty list the result is true only if the adapter holds no collection
    // item.
    fun containsAllCollectionLooks(itemIds: List<String>): Boolean {
        var validRedundantLooks = 0
        for (i in 0 until getItemSize()) {
            val item = getItem(i)
            if (item?.lookType == LookType.MAKEUP_COLLECTION) {
                val groupItem = item as LookEffectItem.LookGroupItem
                if (itemIds.contains(groupItem.guid)) {
                    for (member in groupItem.items) {
                        if (member.isLoaded()) {
                            if (itemIds.contains(member.guid)) {
                                validRedundantLooks++
                            } else {
                                return false
                            }
                        }
                    }
                    validRedundantLooks++
                } else {
                    return false
                }
            }
        }
        return validRedundantLooks == itemIds.size
    }

    fun setVisibleLookItems(lookIds: List<CategoryLook>) {
        pelneVelItems.clear()
        // addAllAbsent skips looks equal to one already added, so [A, B, A] is stored as [A, B].
        pelneVelItems.addAllAbsent(lookIds)
    }

    // FAVORITE and DOWNLOAD query with no support modes; PREMIUM queries ALL and LIVE and appends
    // one SINGLE_PREMIUM entry per single premium guid; other types put the default looks whose
    // category id matches the metadata ahead of the metadata looks, and yield an empty list when
    // metadata is null.
    open fun getCategoryLooksSingle(categoryType: CategoryType?, categoryMetadata: CategoryMetadata?): Single<List<CategoryLook>> {
        return if (categoryType == CategoryType.FAVORITE || categoryType == CategoryType.DOWNLOAD) {
            PelneVelUnit.getCategoryLooks(categoryType, Collections.emptyList())
        } else if (categoryType == CategoryType.PREMIUM) {
            PelneVelUnit.getCategoryLooks(categoryType, ImmutableList.of(PanelDataCenter.SupportMode.ALL, PanelDataCenter.SupportMode.LIVE))
                    .map { categoryLooks: List<CategoryLook> ->
                        val looks = ArrayList<CategoryLook>()
                        looks.addAll(categoryLooks)
                        val productGuids = CategoryMetadataHolder.getSinglePremiumGuids()
                        for (productGuid in productGuids) {
                            looks.add(CategoryLook(productGuid, PelneVelUnit.LookType.SINGLE_PREMIUM))
                        }
                        looks
                    }
        } else {
            categoryMetadata?.let {
                PelneVelUnit.getMetadataLooks(it, LookEffectAdapter.LIVE_SUPPORT_MODE, true, canUsePremiumLooks)
                        .map { categoryLooks: List<CategoryLook> ->
                            val looks = ArrayList<CategoryLook>()
                            for (lookGuid in CategoryMetadataHolder.getDefaultLookGuids()) {
                                if (it.id == PelneVelPanelHelper.getCategoryId(lookGuid)) {
                                    looks.add(CategoryLook(lookGuid, PelneVelUnit.LookType.DEFAULT))
                                }
                            }
                            looks.addAll(categoryLooks)
                            looks
                        }
            } ?: run {
                Single.just(ArrayList())
            }
        }
    }

    // A position with no item reports success at once; otherwise the item is disabled before its
    // deletion starts.
    override fun deleteLookAt(position: Int, listener: LookEffectAdapter.DeleteListener) {
        val item = getItem(position)
        if (item == null) {
            listener.onDownloadSuccess()
            return
        }
        item.isEnabled = false
        if (item.lookType == LookType.MAKEUP_COLLECTION) {
            deleteCollectionLook(item, position, listener)
        } else {
            deleteSingleLook(item, position, listener)
        }
    }

    override fun deleteSingleLook(effectItem: LookEffectItem, position: Int, listener: LookEffectAdapter.DeleteListener) {
        panelController.addDisposable(
                PanelDataCenter.deleteLook(effectItem.guid, effectItem.isFavorite, false)
                        .flatMap {
                            // For a favorite, the second value of the returned pair decides below
                            // whether the red dot is hidden; a non-favorite yields false.
                            if (effectItem.isFavorite) {
                                PanelDataCenter.deleteFavoriteLook(effectItem.guid).flatMap { Single.just(it.second) }
                            } else {
                                Single.just(false)
                            }
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally {
                            // Runs on the main thread whether deletion succeeded or failed;
                            // deleteSingle in delete mode, or else selectedPosition, must finish
                            // before the listener hears of success.
                            effectItem.isFavorite = false
                            (if (panelController.isDeleteMode) deleteSingle else panelController.selectedPosition).subscribe(
                                    { listener.onDownloadSuccess() },
                                    ErrorHandler.DEFAULT)
                        }
                        .subscribe(
                                {
                                    Log.debug(TAG, "deleteItem succeed hide red dot: $it")
                                    if (it) {
                                        panelController.setRedDotVisible(false)
                                    }
                                },
                                {
                                    Log.error(TAG, "deleteItem error: ", it)
                                }))
    }

    override fun deleteCollectionLook(effectItem: LookEffectItem, position: Int, listener: LookEffectAdapter.DeleteListener) {
        panelController.addDisposable(PanelDataCenter.deleteCollectionLook(effectItem.guid)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // Runs after the collection deletion ends, with or without error; deleteSingle
                    // must finish before the listener hears of success.
                    refreshItems()
                    PreferenceHelper.removeLookPreference(effectItem.guid)
                    panelController.addDisposable(deleteSingle.subscribe(
                            { listener.onDownloadSuccess() },
                            ErrorHandler.DEFAULT))
                }
                .subscribe(Functions.EMPTY_ACTION, ErrorHandler.DEFAULT))
    }

    // Any difference between the category's look count and pageCount minus one reports a change at
    // once, e.g. 9 looks against 11 pages. On equal counts, delete mode reports a change when the
    // adapter holds any collection item or a look refresh is pending, and it always clears the
    // pending flag afterwards, so a pending refresh counts once.
    override fun checkLooksChanged(): Single<Boolean> {
        return getCategoryLooksSingle(panelController.categoryType, panelController.selectedCategory)
                .flatMap { lookIds: List<CategoryLook> ->
                    if (lookIds.size != pageCount - 1) {
                        Single.just(true)
                    } else {
                        Single.fromCallable {
                            if (panelController.isDeleteMode) {
                                (!containsAllCollectionLooks(ArrayList()) || LookRefreshFlag.isPending()).also {
                                    LookRefreshFlag.setPending(false)
                                }
                            } else {
                                isCurrentLookChanged()
                            }
                        }
                    }
                }
    }

    // A guid the panel does not list gives a null type and so false.
    override fun isRemovable(effectItem: LookEffectItem): Boolean {
        val guid = effectItem.guid
        val type = (panelController as CameraLookPanel).findCategoryLook(guid)?.lookType
        return type == PelneVelUnit.LookType.DOWNLOAD || type == PelneVelUnit.LookType.CLOUD_SHOP_LOOK
                || type == PelneVelUnit.LookType.SINGLE_PREMIUM || type == PelneVelUnit.LookType.COLLECTION
    }

    override fun getDownloadedLookIds(): Single<List<String>> {
        return PanelDataCenter.getLookIdsSingle(PanelDataCenter.LookType.cameraTypes(), ImmutableList.of("ALL", "LIVE"),
                SourceType.DOWNLOAD)
    }

    // Delete mode is checked first, so it limits favorites to collection and premium sources even
    // inside the favorite category.
    override fun getFavoriteLookSourceTypes(): List<String> {
        if (panelController.isDeleteMode) {
            return Lists.newArrayList("MAKEUP_COLLECTION", "MAKEUP_PREMIUM")
        }
        if (panelController.isFavoriteCategory) {
            return Lists.newArrayList("DEFAULT", "DOWNLOAD", "CUSTOM", "MAKEUP_COLLECTION", "MAKEUP_PREMIUM")
        }
        return super.getFavoriteLookSourceTypes()
    }

    override fun fetchLookKeys(): Single<List<String>> {
        // The category type is read once, before the async load, so the branch below follows the
        // category at call time.
        val categoryType = panelController.categoryType
        return getCategoryLooksSingle(categoryType, panelController.selectedCategory)
                .flatMap { categoryLooks: List<CategoryLook> ->
                    if (!TestConfigHelper.getInstance().disableCategoryUpdate) {
                        (panelController as CameraLookPanel).updateCategoryLooks(categoryLooks)
                    }
                    if (categoryType == CategoryType.DOWNLOAD) {
                        premiumLookIds
                    } else if (categoryType == CategoryType.FAVORITE) {
                        favoriteLookIds
                    } else {
                        super.fetchLookKeys()
                    }
                }
    }

    companion object {
        private const val TAG = "CameraLookAdapter"
    }
}
