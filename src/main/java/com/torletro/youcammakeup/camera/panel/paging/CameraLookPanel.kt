/*
 * Drives the live-camera look panel: a horizontal strip of look-category tabs above the look list
 * that BasePagingPanel manages. loadCategoriesAndNotify builds categoriesLoader once per view.
 * When subscribed, it reads the categories for the ALL and LIVE modes on DatabaseHelper.scheduler
 * and finds the tab of the look applied in LiveSettingCtrl. Then, on the main thread, it builds
 * the tab adapter, selects that tab and reloads the look items. Tab changes go through
 * onCategorySelected or selectCategoryById, which also point the download queue at the new
 * category. Picking a look deactivates the original-look button, and tapping the button clears the
 * look selection. lookCategories holds the look entries that are not premium, and getLook searches
 * it from any thread.
 */
package com.torletro.youcammakeup.camera.panel.paging

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import w.dialogs.AlertDialog
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.camera.CameraCtrl
import com.torletro.youcammakeup.camera.LiveCategoryCtrl
import com.torletro.youcammakeup.clflurry.YMKLiveCamEvent
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.QueuedDownloadHelper
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.torletro.youcammakeup.template.PanelDataCenter
import com.torletro.youcammakeup.unit.ScrollUtils
import com.torletro.youcammakeup.unit.pelnevel.PelneVelUnit
import com.torletro.youcammakeup.utility.DownloadUseUtils
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper
import com.torletro.youcammakeup.utility.networkcache.MakeupItemTreeManager
import com.torletro.youcammakeup.widgetpool.adapter.PelneVelAdapter
import com.ralmevik.editorpalette.ThemeFix
import com.ralmevik.livepalette.LiveTheme
import com.google.common.collect.ImmutableList
import com.google.common.collect.Lists
import com.pf.common.utility.ConditionalGuards
import com.pf.common.utility.Log
import com.pf.common.utility.StringUtils
import com.pf.makeupcam.camera.LiveSettingCtrl
import com.pf.ymk.model.MakeupMode
import com.pf.ymk.model.YMKPrimitiveData
import app.multilayer.DatabaseHelper
import app.multilayer.IntentLauncher
import com.pf.common.rx.ErrorHandler
import uistate.LoadingDialogs
import live.fragment.MakeupStateFactory
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Most members override BasePagingPanel hooks. The panel's own state is the tab adapter, the
 * cached category loader, the filtered look list and the original-look button.
 */
open class CameraLookPanel : BasePagingPanel() {

    /**
     * Reassigned by every setupCategories call; it holds the category tabs, not the looks.
     */
    lateinit var categoryRecyclerView: RecyclerView

    /**
     * Null means no loader has been built for the current view. Each subscription runs its flatMap
     * and map steps again, so subscribing a second time rebuilds the tabs and reloads the looks.
     */
    private var categoriesLoader: Completable? = null
    /**
     * A copy-on-write list lets getLook, which can be reached from getLookItemById on a worker
     * thread, iterate a stable snapshot while insertLookCategories or clearLookData replace the
     * contents.
     */
    private val lookCategories: CopyOnWriteArrayList<PelneVelUnit.LookInfo> = CopyOnWriteArrayList()
    /**
     * Created only by setupCategories; getters that may run earlier check isInitialized first,
     * because reading it before then throws.
     */
    lateinit var pelneVelAdapter: PelneVelAdapter
    /**
     * Stays null when the view has no original_look_button, and every use goes through ?. so those
     * calls are skipped. The activated state shows that the original look is in effect.
     */
    private var originalLookButton: View? = null
    private var redDotView: View? = null

    override fun getLayoutResId(): Int
    {
        return R.layout.panel_camera_looks
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?)
    {
        // The button is wired and the list set up before the loader is built, because the loader's
        // final step redraws the list and may reset the button.
        super.onActivityCreated(savedInstanceState)
        initOriginalLookButton()
        setupLookList()
        loadCategoriesAndNotify()
        // The !! holds because loadCategoriesAndNotify has just built the loader or returned early
        // with one already built.
        addDisposable(
            categoriesLoader!!.subscribe(
                { Log.d("CameraLookPanel", "init look category success.") },
                { e -> Log.e("CameraLookPanel", "init look category fail.", e) }
            ))
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
        // Clearing the field lets the next view build a new loader against its own views, since
        // loadCategoriesAndNotify returns early while it is set.
        categoriesLoader = null
    }

    /**
     * With a tab selected, the store opens on that tab's category page, or on the general look
     * store when the tab is the default category. With no tab selected, the base intent is
     * returned.
     */
    override fun newStoreIntent(activity: Activity): Intent
    {
        val adapter: PelneVelAdapter.Item? =
            if (this::pelneVelAdapter.isInitialized && pelneVelAdapter.getSelectedPosition() > -1) pelneVelAdapter.getSelectedItem() else null
        if (adapter != null) {
            val category = adapter.getCategory()
            val urlPath =
                if (category != PelneVelUnit.getDefaultCategory())
                    IAPWebStoreHelper.getCategoryStoreUrl("look", category.getId().toString(), "livecam_look")
                else
                    IAPWebStoreHelper.getStoreUrl("look", "livecam_look")
            val intent: Intent = IntentLauncher.buildIapWebViewIntent(activity, urlPath, true)
            // The extras ask the store screen for the Live display type and a premium button.
            intent.putExtra(
                "KEY_EXTRA_DOWNLOAD_DISPLAY_TYPE",
                MakeupItemTreeManager.DisplayMakeupType.Live.ordinal
            )
            intent.putExtra("KEY_EXTRA_DOWNLOAD_SHOW_PREMIUM_BUTTON", true)
            return intent
        }
        return super.newStoreIntent(activity)
    }

    /**
     * Because this returns false, onPremiumMoreClick always falls back to the base listener and
     * resetCategoryIfNeeded never selects tab 0.
     */
    override fun shouldShowMoreButton(): Boolean
    {
        return false
    }

    /**
     * Returns null when the tabs are not built yet or no tab is selected (position -1).
     */
    override fun getCategoryType(): PelneVelUnit.CategoryType?
    {
        if (this::pelneVelAdapter.isInitialized &&
            pelneVelAdapter.getSelectedPosition() > -1
        ) {
            val selectedCategory: PelneVelAdapter.Item? = pelneVelAdapter.getSelectedItem()
            return selectedCategory?.getCategory()?.getType()
        }
        return null
    }

    override fun getCategory(): PelneVelUnit.CategoryMetadata?
    {
        if (this::pelneVelAdapter.isInitialized && pelneVelAdapter.getSelectedPosition() > -1) {
            val selectedCategory: PelneVelAdapter.Item? = pelneVelAdapter.getSelectedItem()
            return selectedCategory?.getCategory()
        }
        return null
    }

    /**
     * Returns the container with id lookAndCategoryArea rather than a list. requireView throws
     * when there is no view.
     */
    override fun getRecyclerView(): View?
    {
        return requireView().findViewById<View>(
            R.id.lookAndCategoryArea
        )
    }

    /**
     * Resolves an id only through lookCategories. An empty id or a look not in that list falls
     * back to the base item. For a TREE or TREE_PREMIUM look without metadata, a placeholder is
     * returned. TREE and TREE_PREMIUM looks map to tree and premium items that carry their update
     * flag. Every other type maps to a downloaded item, or to its premium variant when the stored
     * look's source type is MAKEUP_PREMIUM.
     */
    @WorkerThread
    override fun getLookItemById(lookId: String?): LookEffectItem.BaseLookItem
    {
        if (!StringUtils.isEmpty(lookId)) {
            val look = getLook(lookId!!)
            if (look != null) {
                val metadata = PelneVelUnit.getMetadata(look)
                // The stored look is read before the placeholder check, so every resolved id needs
                // a worker thread.
                val lookData = PanelDataCenter.getLookAssertWorkerThread(lookId)
                if (metadata == null && (look.getType() == PelneVelUnit.LookType.TREE ||
                            look.getType() == PelneVelUnit.LookType.TREE_PREMIUM)
                ) {
                    return LookEffectItem.PlaceholderLookItem(null)
                }
                return when (look.getType()) {
                    PelneVelUnit.LookType.TREE -> LookEffectItem.TreeLookItem(
                        metadata!!,
                        PanelDataCenter.hasLookUpdate(lookId)
                    )
                    PelneVelUnit.LookType.TREE_PREMIUM -> LookEffectItem.PremiumLookItem(
                        metadata!!,
                        PanelDataCenter.hasLookUpdate(lookId)
                    )
                    else -> if (lookData.getSourceType() == YMKPrimitiveData.SourceType.MAKEUP_PREMIUM) LookEffectItem.PremiumDownloadedItem(
                        lookId
                    ) else LookEffectItem.DownloadedLookItem(lookId)
                }
            }
        }
        return super.getLookItemById(lookId)
    }

    override fun onLookChanged()
    {
        // Any look change means the original look is no longer in effect.
        originalLookButton?.isActivated = false
    }

    override fun selectLook(position: Int, groupPosition: Int, doScroll: Boolean)
    {
        super.selectLook(position, groupPosition, doScroll)
        originalLookButton?.isActivated = false
    }

    /**
     * Re-syncs the list with the applied makeup. When the id is in the list and a look is applied,
     * matched stays true. Otherwise the selection is reset, and matched holds only if the look is
     * in lookCategories and a look is applied. For example, an id absent from both with no live
     * mode set skips the matched branch, and because the id is neither empty nor
     * "default_original_looks", makeup is turned off.
     */
    override fun onMakeupDataChanged(lookId: String?)
    {
        if (!TextUtils.isEmpty(lookId)) {
            val lookGuid: String? = getLookGuidInList(lookId!!)
            val makeupState: AbstractMakeupState = MakeupStateFactory.createMakeupState()
            var matched = true
            if (TextUtils.isEmpty(lookGuid) || !makeupState.isLookApplied()) {
                matched = getLook(lookId) != null && makeupState.isLookApplied()
                resetSelection()
            }
            // On a match, the adapter selection and target look are cleared and the camera's look
            // buttons are refreshed, skipping the fall-through below.
            if (matched) {
                adapter.clearSelection()
                setTargetLook(null)
                applySelectedItem()
                return
            }
        }
        // The selection is cleared only when no live mode is set and the id is empty or the
        // original-look id; otherwise makeup is switched off.
        if (!LiveSettingCtrl.getCurrent().hasAnyMode() &&
            (TextUtils.isEmpty(lookId) || TextUtils.equals(lookId, "default_original_looks"))
        ) {
            adapter.clearSelection()
        } else {
            liveCamCtrl.setMakeupEnabled(false)
        }
        applySelectedItem()
    }

    override fun onPremiumMoreClick(): View.OnClickListener?
    {
        return if (shouldShowMoreButton()) {
            View.OnClickListener {
                YMKLiveCamEvent(
                    YMKLiveCamEvent.Operation.MORE_PREMIUM,
                    liveCamCtrl.getMode(),
                    LiveCategoryCtrl.TabCategory.PREMIUM
                ).send()
                if (getActivity() != null) {
                    Log.d("CameraLookPanel", "startIAPWebViewActivity")
                    IntentLauncher.startIapWebViewForEdit(
                        getActivity(),
                        IAPWebStoreHelper.getPremiumStoreUrl("livecam_premium_look", false),
                        "Live"
                    )
                }
            }
        } else {
            super.onPremiumMoreClick()
        }
    }

    /**
     * Acts only while the makeup panel is shown and the more button is enabled, which this class
     * never enables.
     */
    override fun resetCategoryIfNeeded()
    {
        if (liveCamCtrl.isMakeupPanelShown() && shouldShowMoreButton()) {
            onCategorySelected(0)
        }
    }

    override fun onLookClicked(position: Int, lookGuid: String?)
    {
        super.onLookClicked(position, lookGuid)
        // Position 0 is excluded. A later tap inside a tab with a new badge clears that badge, and
        // for the category with id 7420151 it also hides the global new badge.
        if (position > 0 && pelneVelAdapter.hasNewBadge()) {
            pelneVelAdapter.getSelectedItem().getCategory().setNewBadge(false)
            if (pelneVelAdapter.getSelectedItem().getCategory().getId() == 7420151L) {
                PelneVelUnit.setNewBadgeVisible(false)
            }
        }
    }

    /**
     * Resolves to true only when the intent carries a template whose makeup mode is LOOKS. The
     * look's category is selected first on the database scheduler, and the target look is then set
     * on the main thread.
     */
    override fun handleFromIntentUseTemplate(intent: Intent): Single<Boolean>
    {
        Log.d("CameraLookPanel", "[handleFromIntentUseTemplate]")
        val template = intent.getSerializableExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE") as DownloadUseUtils.UseTemplate?
        val lookGuid: String? = if (template != null) template.getGuid() else ""
        val selectCategory: Completable =
            if (!TextUtils.isEmpty(lookGuid)) selectCategoryOfLook(lookGuid) else Completable.complete()
        return selectCategory
            .andThen(Single.fromCallable { template != null && PanelDataCenter.isLiveOrEditLook(template.getGuid()) })
            .subscribeOn(DatabaseHelper.scheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .map { _ ->
                if (template != null && template.makeupMode == MakeupMode.LOOKS) {
                    // A position of -1 means the look is not in the loaded list yet. The target is
                    // then built with toFirst set, and all looks are reloaded before the target is
                    // applied.
                    val position = adapter.indexOfKey(template.typeGUID)
                    val targetLook = BasePagingPanel.TargetLook.Builder(template.typeGUID, position == -1).build()
                    Log.d(
                        "CameraLookPanel",
                        "[handleFromIntentUseTemplate] target:" + targetLook.target + " ,to first:" + targetLook.toFirst
                    )
                    if (position == -1) {
                        addDisposable(
                            reloadAllLooks().observeOn(AndroidSchedulers.mainThread())
                                .doOnSubscribe { showLoadingDialog() }
                                .doFinally { LoadingDialogs.SHARED.close() }
                                .subscribe({
                                    // The extras are removed only after the target is set, so a
                                    // later pass over the same intent finds no template to apply
                                    // again.
                                    intent.removeExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE")
                                    intent.removeExtra("is_from_web_store")
                                    setTargetLook(targetLook)
                                }, ErrorHandler.DEFAULT)
                        )
                    } else {
                        intent.removeExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE")
                        intent.removeExtra("is_from_web_store")
                        setTargetLook(targetLook)
                    }
                    true
                } else {
                    false
                }
            }
    }

    override fun createLookAdapter()
    {
        // Stored in the base class's adapter field; the look list reads every item through it.
        adapter = LiveLookAdapter(this, liveCamCtrl)
    }

    override fun setRedDotVisible(visible: Boolean)
    {
        redDotView?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * When the launch intent asks for a makeup collection or for the premium tab, the base
     * handling runs first. Then both extras are removed so the notice is not shown again, and a
     * "not supported" notice appears. Missing extras give null, which TextUtils.isEmpty treats as
     * empty.
     */
    override fun handleIntent(): Completable
    {
        val activity: Activity? = getActivity()
        val intent: Intent? = activity?.intent
        if (intent != null) {
            val collection: String? = intent.extras?.getString("TRY_MAKEUP_COLLECTION", "")
            val categoryName: String? = intent.getStringExtra("category")
            if (!TextUtils.isEmpty(collection) ||
                (if (categoryName != null) LiveCategoryCtrl.TabCategory.fromEventName(categoryName) else null) ==
                LiveCategoryCtrl.TabCategory.PREMIUM
            ) {
                return super.handleIntent().observeOn(AndroidSchedulers.mainThread()).andThen(Completable.fromCallable {
                    intent.removeExtra("TRY_MAKEUP_COLLECTION")
                    intent.removeExtra("category")
                    showMaintainNoticeDialog()
                })
            }
        }
        return super.handleIntent()
    }

    /**
     * Reloads only when checkLookListChanged emits true. The intent is handled again, the selected
     * look's id is remembered (position 0 is skipped), the items are reloaded, and that look is
     * re-synced before the list is redrawn.
     */
    override fun refreshLooksIfNeeded()
    {
        addDisposable(adapter.checkLookListChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .flatMapCompletable { isRefresh ->
                if (isRefresh) {
                    // defer reads the selected position after handleIntent has finished, not when
                    // the chain is assembled.
                    handleIntent().andThen(Completable.defer {
                        var lookGuid: String? = null
                        if (adapter.getSelectedPosition() > 0) {
                            val item: LookEffectItem.BaseLookItem? =
                                adapter.getItem(adapter.getSelectedPosition())
                            lookGuid = item?.getId()
                        }
                        adapter.subscribeLookItems().andThen(Completable.fromCallable {
                            if (!TextUtils.isEmpty(lookGuid)) {
                                onMakeupDataChanged(lookGuid)
                            }
                            adapter.notifyDataSetChanged()
                        })
                    })
                } else {
                    Completable.complete()
                }
            }
            .subscribe({}, ErrorHandler.DEFAULT))
    }

    fun refreshMoreButtonListener()
    {
        // The listener may be null, since onPremiumMoreClick falls back to the base result.
        mMoreButton.setOnClickListener(onPremiumMoreClick())
    }

    /**
     * The controller always updates the panel, but the adapter is redrawn only while the list view
     * exists and the makeup panel is shown, and that redraw is deferred through Globals.post.
     */
    override fun refreshLookList()
    {
        liveCamCtrl.updateLookPanel()
        if (mLookListView != null && liveCamCtrl.isMakeupPanelShown()) {
            adapter.setShowLoading(false)
            Globals.post { adapter.notifyDataSetChanged() }
        }
    }

    /**
     * Categories are read on the io scheduler, with -1 as the category id for an empty look id. On
     * the main thread, setupCategories builds a fresh tab adapter, and the look's tab is selected
     * only when it differs from the current selection. The favorite flag picks USERMADE over NONE,
     * and the look items are then reloaded.
     */
    override fun selectCategoryOfLook(lookId: String?): Completable
    {
        return PelneVelUnit.getCategories(
            ImmutableList.of(
                PanelDataCenter.SupportMode.ALL,
                PanelDataCenter.SupportMode.LIVE
            )
        )
            .flatMap { categories ->
                val categoryId: Long =
                    if (StringUtils.isEmpty(lookId)) -1L else PelneVelUnit.getCategoryIdOfLook(lookId!!)
                Single.just(Pair(categories, categoryId))
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMapCompletable { result ->
                setupCategories(result.first)
                if (pelneVelAdapter.positionOf(result.second) != pelneVelAdapter.getSelectedPosition()) {
                    PanelDataCenter.queryFavorite(lookId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMapCompletable { isFavorite ->
                            selectCategoryById(
                                if (isFavorite) PanelDataCenter.LookType.USERMADE else PanelDataCenter.LookType.NONE,
                                result.second
                            )
                            adapter.subscribeLookItems()
                        }
                } else {
                    Completable.complete()
                }
            }
    }

    override fun refreshLooks()
    {
        loadLooks(true)
    }

    /**
     * Only a CameraCtrl controller has look buttons to refresh; any other controller is left
     * alone.
     */
    fun applySelectedItem()
    {
        val cameraUi = liveCamCtrl
        if (cameraUi is CameraCtrl) {
            cameraUi.updateLookButtons()
        }
    }

    override fun isFavoriteCategory(): Boolean
    {
        // False when no tab is selected, because getCategoryType then returns null.
        return getCategoryType() == PelneVelUnit.CategoryType.FAVORITE
    }

    override fun onRedDotChanged(showRedDot: Boolean)
    {
        setRedDotVisible(showRedDot)
    }

    /**
     * Besides the base look collections, this empties lookCategories, so getLook returns null for
     * every id until insertLookCategories runs again.
     */
    open fun clearLookData()
    {
        mLookItems.clear()
        mLookGuids.clear()
        mLookPositions.clear()
        mGroupItems.clear()
        lookCategories.clear()
    }

    override fun onLookDeleted(item: LookEffectItem.BaseLookItem?, deletedPosition: Int)
    {
        super.onLookDeleted(item, deletedPosition)
        // If removing the look left nothing selected, the panel falls back to the original look.
        if (adapter.hasNoSelection()) {
            resetToOriginalLook()
        }
    }

    override fun onLookApplied(position: Int)
    {
        super.onLookApplied(position)
        if (adapter.hasNoSelection()) {
            resetToOriginalLook()
        }
    }

    override fun updateLookCategories(): Completable
    {
        // Refresh errors are swallowed, so callers chained after this always continue.
        return PelneVelUnit.refreshCategories().onErrorComplete()
    }

    fun setOriginalLookButtonVisible(show: Boolean)
    {
        // GONE rather than INVISIBLE, so the hidden button takes no room in the layout.
        originalLookButton?.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun initOriginalLookButton()
    {
        originalLookButton = view?.findViewById<View>(R.id.original_look_button)
        originalLookButton?.isActivated = true
        // A click activates the button, drops the look selection and tells the base class that the
        // original look was chosen.
        originalLookButton?.setOnClickListener { button ->
            button.isActivated = true
            adapter.clearSelection()
            onOriginalLookSelected()
        }
        setupLookList()
        setOriginalLookButtonVisible(true)
    }

    fun resetLooks()
    {
        clearLookData()
        loadLooks(true)
    }

    /**
     * Simulates a tap on the original-look button and then subscribes the cached loader again.
     * That rebuilds the tabs for the applied look and reloads the items, and it needs the loader
     * to be built already.
     */
    fun resetToOriginalLook()
    {
        originalLookButton?.callOnClick()
        addDisposable(
            categoriesLoader!!.subscribe(
                { Log.d("CameraLookPanel", "init look category success.") },
                { e -> Log.e("CameraLookPanel", "init look category fail.", e) }
            ))
    }

    fun getLookCategories(): List<PelneVelUnit.LookInfo>
    {
        // A read-only view backed by the live list, so it reflects later replacements instead of a
        // copy.
        return Collections.unmodifiableList(lookCategories)
    }

    /**
     * Tapping the tab that is already selected does nothing. Selection must come before
     * updateDownloadQueueCategory, which reads the type of the selected tab. The look selection is
     * set to -1 before the reload so no stale position survives.
     */
    open fun onCategorySelected(position: Int)
    {
        if (pelneVelAdapter.getSelectedPosition() == position) {
            return
        }
        pelneVelAdapter.select(position)
        updateDownloadQueueCategory()
        pelneVelAdapter.getSelectedItem().getCategory().setNewBadge(false)
        if (pelneVelAdapter.getSelectedItem().getCategory().getId() == 7420151L) {
            PelneVelUnit.setNewBadgeVisible(false)
        }
        setSelectedLookPosition(-1)
        refreshMoreButtonListener()
        resetLooks()
    }

    open fun loadCategoriesAndNotify()
    {
        // Returns early while a loader exists, so repeated calls reuse one chain.
        if (categoriesLoader != null) {
            return
        }
        val modes: List<PanelDataCenter.SupportMode> =
            ImmutableList.of(
                PanelDataCenter.SupportMode.ALL,
                PanelDataCenter.SupportMode.LIVE
            )
        categoriesLoader =
            PelneVelUnit.getCategories(modes).subscribeOn(DatabaseHelper.scheduler).flatMap { categories ->
                val lookGuid: String? = LiveSettingCtrl.getCurrent().getLookGuid()
                // With no look applied in the current setting, the unknown category id (-1) and no
                // look type are used, so the first tab is selected.
                val categoryId: Long = if (lookGuid == null) -1L else PelneVelUnit.getCategoryIdOfLook(lookGuid)
                val lookType: PanelDataCenter.LookType? =
                    if (lookGuid == null) PanelDataCenter.LookType.NONE else PanelDataCenter.getLookType(lookGuid)
                // The type and category id travel together to the main-thread step in a LookItem.
                Single.just(Pair(categories, LookItem(lookType!!, categoryId)))
            }.observeOn(AndroidSchedulers.mainThread()).map { result ->
                setupCategories(result.first)
                selectCategoryById(result.second.type, result.second.categoryId)
                // Looks are reloaded under a separate disposable, so the loader completes without
                // waiting for the items.
                refreshLooksOnCompletion(false)
            }.ignoreElement()
    }

    /**
     * Each call replaces the tab adapter, so the previous tab selection is lost, and one more
     * scroll listener is added to the same tab list.
     */
    open fun setupCategories(categories: List<PelneVelUnit.CategoryMetadata>)
    {
        categoryRecyclerView = requireView().findViewById(R.id.pelneVelRecyclerView)
        categoryRecyclerView.layoutManager = LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false)
        pelneVelAdapter = PelneVelAdapter(requireActivity(), categories, PelneVelAdapter.Mode.LIVE)
        categoryRecyclerView.animation = null
        categoryRecyclerView.adapter = pelneVelAdapter
        categoryRecyclerView.addOnScrollListener(ScrollListener())
        pelneVelAdapter.setOnItemClickListener { holder ->
            val position = holder.getItemPosition()
            YMKLiveCamEvent(
                YMKLiveCamEvent.Operation.LOOKS_TAB_CLICK,
                liveCamCtrl.getMode(),
                liveCamCtrl.getTabCategory()
            ).setLooksCategory(pelneVelAdapter.getItem(position).getCategory().getName()).send()
            // Tab 0 opens only when favorites exist. With none, the favorite dialog is shown
            // instead and the selection stays unchanged.
            if (position == 0) {
                addDisposable(
                    PanelDataCenter.getMakeupCamFavoriteLookGuids()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            { guids ->
                                if (guids.isEmpty()) {
                                    cEditorModern(getActivity())
                                } else {
                                    onCategorySelected(position)
                                }
                            },
                            { e -> Log.e("CameraLookPanel", "get favorite look guids fail.", e) }
                        ))
            } else {
                onCategorySelected(position)
            }
            // Returning true reports the click as handled.
            true
        }
        // The red dot follows the stored favorite red-dot preference each time the tabs are
        // rebuilt.
        setRedDotVisible(PreferenceHelper.shouldShowMakeupCamFavoriteRedDot())
    }

    /**
     * A null list gives an empty result. Hidden types are dropped and order is kept, so [TREE,
     * SINGLE_PREMIUM, TREE_PREMIUM, TREE] becomes the two TREE entries.
     */
    private fun demoLooksFilterVisibleCategories(categoryList: List<PelneVelUnit.LookInfo>?): List<PelneVelUnit.LookInfo>
    {
        val filteredItems: MutableList<PelneVelUnit.LookInfo> = ArrayList()
        if (categoryList != null) {
            for (item in categoryList) {
                if (demoLooksShouldHideCategory(item)) {
                    continue
                }
                filteredItems.add(item)
            }
        }
        return filteredItems
    }

    /**
     * Only SINGLE_PREMIUM and TREE_PREMIUM are hidden; a null entry is kept.
     */
    private fun demoLooksShouldHideCategory(pelneVel: PelneVelUnit.LookInfo?): Boolean
    {
        if (pelneVel != null) {
            val lookType: PelneVelUnit.LookType = pelneVel.getType()
            if (lookType == PelneVelUnit.LookType.SINGLE_PREMIUM) {
                return true
            }
            if (lookType == PelneVelUnit.LookType.TREE_PREMIUM) {
                return true
            }
        }
        return false
    }

    fun showMaintainNoticeDialog()
    {
        val activity: FragmentActivity? = getActivity()
        // With no live activity, nothing is shown.
        if (ConditionalGuards.isActivityAlive(activity)) {
            AlertDialog.ThemedBuilder(activity!!).setNoTitleStyle()
                .setMessage(R.string.content_not_supported)
                .setPositiveButton(R.string.dialog_Ok, null).show()
        }
    }

    fun insertLookCategories(lookIds: List<PelneVelUnit.LookInfo>)
    {
        lookCategories.clear()
        // addAllAbsent skips entries equal to ones already added. Because the list is cleared
        // first, only repeats in the input are dropped: [A, A, B] stores [A, B].
        lookCategories.addAllAbsent(demoLooksFilterVisibleCategories(lookIds))
    }

    /**
     * A loading dialog covers the reload, and doFinally closes it on success, error or disposal.
     * Unless skipSelectLook is set, the selection is re-synced with the look in LiveSettingCtrl
     * before the list is redrawn.
     */
    fun refreshLooksOnCompletion(skipSelectLook: Boolean)
    {
        addDisposable(adapter.subscribeLookItems()
            .doOnSubscribe { showLoadingDialog() }
            .doFinally { LoadingDialogs.SHARED.close() }
            .subscribe(
                {
                    if (!skipSelectLook) {
                        onMakeupDataChanged(LiveSettingCtrl.getCurrent().getLookGuid())
                    }
                    adapter.notifyDataSetChanged()
                },
                ErrorHandler.DEFAULT
            ))
    }

    @AnyThread
    fun getLook(guid: String): PelneVelUnit.LookInfo?
    {
        // A linear search that returns the first entry with an equal guid, or null when none
        // matches.
        for (lookItem in lookCategories) {
            if (TextUtils.equals(lookItem.getGuid(), guid)) {
                return lookItem
            }
        }
        return null
    }

    open fun selectCategoryById(type: PanelDataCenter.LookType, categoryId: Long)
    {
        // An unknown category id (-1) selects tab 0, and the list scrolls to that tab.
        val tabPosition: Int = pelneVelAdapter.positionOf(categoryId)
        // Example: id -1 while tab 2 is selected gives a position of -1, so tab 0 is selected. If
        // tab 0 is already selected, -1 still differs from 0, and tab 0 is selected again.
        if (tabPosition != pelneVelAdapter.getSelectedPosition()) {
            pelneVelAdapter.select(if (tabPosition == -1) 0 else tabPosition)
            pelneVelAdapter.getSelectedItem().getCategory().setNewBadge(false)
            if (pelneVelAdapter.getSelectedItem().getCategory().getId() == 7420151L) {
                PelneVelUnit.setNewBadgeVisible(false)
            }
            ScrollUtils.scrollTo(categoryRecyclerView, if (tabPosition == -1) 0 else tabPosition)
        }
        // Runs even when the tab did not change, so the download queue always matches the current
        // tab.
        updateDownloadQueueCategory()
    }

    fun updateDownloadQueueCategory()
    {
        // The queue is parked before its category is set, so downloads queued under the old
        // category wait in that category's pending list until it is shown again.
        QueuedDownloadHelper.parkQueuedItems()
        // The favorite, premium and hot tabs use fixed queue keys. Other tabs use the guid of the
        // selected category, or an empty id when no tab is selected.
        when (getCategoryType()) {
            PelneVelUnit.CategoryType.FAVORITE -> QueuedDownloadHelper.setCategoryId("favorite")
            PelneVelUnit.CategoryType.PREMIUM -> QueuedDownloadHelper.setCategoryId("premium")
            PelneVelUnit.CategoryType.HOT -> QueuedDownloadHelper.setCategoryId("hot")
            else -> if (pelneVelAdapter.getSelectedPosition() != -1) {
                QueuedDownloadHelper.setCategoryId(pelneVelAdapter.getSelectedItem()?.getCategory()?.getGuid())
            } else {
                QueuedDownloadHelper.setCategoryId("")
            }
        }
        // Pending downloads for the live looks source are brought back under the category just
        // set.
        QueuedDownloadHelper.restorePending(QueuedDownloadHelper.QueueSourceCategory.LIVE_LOOKS)
    }

    /**
     * Carries the applied look's type and category id from the database step to the main-thread
     * step of the loader.
     */
    class LookItem(val type: PanelDataCenter.LookType, val categoryId: Long)

    // Records that the user started dragging the category list.
    class ScrollListener : RecyclerView.OnScrollListener()
    {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int)
        {
            // Only a user drag sets the flag, not a programmatic scroll.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                setFavoriteFlagValue(true)
            }
        }
    }

    companion object {
        /**
         * Kept in the companion, so the one flag is shared by every panel instance in the process
         * and set by any tab list's drag.
         */
        private var favoriteFlag: Boolean = false

        fun getFavoriteFlag(): Boolean {
            return favoriteFlag
        }

        fun setFavoriteFlagValue(value: Boolean) {
            favoriteFlag = value
        }

        /**
         * Shows the message only while the activity is alive.
         */
        fun showNoFavoriteLooksDialog(activity: Activity?) {
            if (ConditionalGuards.isActivityAlive(activity)) {
                val builder = AlertDialog.ThemedBuilder(activity!!)
                builder.setNoTitleStyle()
                    .setPositiveButton(R.string.dialog_Ok, null)
                    .setMessage(R.string.preset_no_favorite_looks_message)
                    .show()
            }
        }

        /**
         * Called when tab 0 is tapped with no favorite looks. It builds a dialog with the favorite
         * layout from LiveTheme and the modern message, and hands the builder to
         * ThemeFix.showFavorite to show.
         */
        fun cEditorModern(activity: Activity?) {
            if (ConditionalGuards.isActivityAlive(activity)) {
                val builder = AlertDialog.ThemedBuilder(
                    activity!!
                )
                ThemeFix.showFavorite(
                    builder.setNoTitleStyle()
                        .setLayoutRes(LiveTheme.favoriteLayout(activity))
                        .setPositiveButton(R.string.dialog_Ok, null)
                        .setMessage(R.string.looks_no_favorite_dialog_message_modern)
                        .setDialogStyle(-1)
                )
            }
        }
    }
}
