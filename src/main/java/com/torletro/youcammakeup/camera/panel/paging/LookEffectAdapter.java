/*
 * Feeds a paged list of look keys into a FlexibleAdapter and handles fetching, selection and
 * deletion for the camera look panel. subscribeLookItems waits for the purchase check, then
 * fetchLookKeys reads source keys into a fresh LookLists and queries downloaded keys on
 * DatabaseHelper.SCHEDULER. buildLookList fills the panel controller's key lists and returns
 * extraKeys followed by lookKeys, and applyLookItems then builds a new PagingUtils on the main
 * thread and restores the selection by id. Each page key takes exactly one adapter position, so
 * getItemCount equals pagingUtils.size(), and getItem falls back to placeholder items. Deletions
 * run an async data call and then remove the key from both PagingUtils and the adapter in
 * doFinally.
 */
package com.torletro.youcammakeup.camera.panel.paging;

import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.camera.LiveCamController;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.pelnevel.PelneVelRepository;
import com.torletro.youcammakeup.utility.iap.CheckPurchaseTask;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import app.multilayer.DatabaseHelper;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import com.pf.common.rx.ErrorHandler;

import validation.Preconditions2;

import lib.paging.PagingUtils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;

public class LookEffectAdapter<T extends LookEffectItem.BaseLookItem>
        extends FlexibleAdapter<LookEffectItem.BaseLookItem>
        implements PagingUtils.ItemCallback<LookEffectItem.BaseLookItem> {
    /**
     * The two support modes the live camera lists, LIVE and ALL.
     */
    public static final List<PanelDataCenter.SupportMode> SUPPORTED_MODES
            = ImmutableList.of(PanelDataCenter.SupportMode.LIVE, PanelDataCenter.SupportMode.ALL);
    public final BasePagingPanel panelController;
    public final LiveCamController cameraHelper;
    /**
     * Starts as the same id the placeholder items use; setEditMode replaces it with the selected
     * key, and getDefaultLookIndex looks it up.
     */
    public String defaultLookKey = "default_original_looks";
    /**
     * Keys with work in flight, registered through registerPendingItem; as a set, repeated adds of
     * one key keep a single entry.
     */
    public final Set<String> pendingKeys = new HashSet<>();

    /**
     * Defaults to a listener that handles nothing, so callers can invoke it without a null check.
     */
    public ItemTouchListener touchListener = ItemTouchListener.NONE;
    /**
     * Null until the first applyLookItems; the methods that check for null return -1, 0 or empty
     * results before then.
     */
    public PagingUtils<String, LookEffectItem.BaseLookItem> pagingUtils;
    public boolean editMode;

    public LookEffectAdapter(@NonNull BasePagingPanel panelController,
                             LiveCamController cameraHelper) {
        super(new ArrayList<>());
        this.panelController = panelController;
        this.cameraHelper = cameraHelper;
    }

    public void setTouchListener(ItemTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public List<String> getLookKeys() {
        // The result is a new list with extraKeys placed before lookKeys, so changing it leaves
        // the controller's lists alone.
        List<String> keys = new LinkedList<>();
        keys.addAll(panelController.extraKeys);
        keys.addAll(panelController.lookKeys);
        return keys;
    }

    @Override
    public LookEffectItem.BaseLookItem getItem(int position) {
        // The adapter position is first mapped to a page index. For example, with five keys
        // position 2 maps to page 2, while position 7 maps to -1 and yields the placeholder.
        Pair<Integer, Integer> pagePosition = mapToPagePosition(position);
        if (pagePosition.first < 0) {
            return new LookEffectItem.PlaceholderLookItem("default_original_looks");
        }

        Optional<LookEffectItem.BaseLookItem> page = pagingUtils.getItem(pagePosition.first);
        // A sub-item of a collection is returned only when the mapped sub-index is non-negative.
        if (pagePosition.second >= 0 && page.isPresent() && page.get() instanceof LookEffectItem.CollectionLookItem) {
            LookEffectItem.CollectionLookItem collection = (LookEffectItem.CollectionLookItem) page.get();
            return collection.getSubItems().get(pagePosition.second);
        }

        // A page not loaded yet is shown as a placeholder carrying its key as id. Any exception
        // here is logged at debug level, and the default placeholder is returned instead.
        try {
            return page.isPresent() ? page.get() : new LookEffectItem.PlaceholderLookItem(
                    isValidPosition(pagePosition.first) ? pagingUtils.getKeys().get(pagePosition.first) : "default_original_looks");
        } catch (Throwable e) {
            Log.debugWithThrowable("LookEffectAdapter", "", e);
        }
        return new LookEffectItem.PlaceholderLookItem("default_original_looks");
    }


    /**
     * The position counter moves in step with i, so the result is the index of the first matching
     * key, or -1 when no key matches or nothing is loaded.
     */
    public int indexOfKey(String lookKey) {
        if (pagingUtils == null || pagingUtils.size() <= 0) {
            return -1;
        }

        int position = 0;
        for (int i = 0; i < pagingUtils.size(); i++) {
            if (Preconditions2.equal(lookKey, pagingUtils.getKeys().get(i))) {
                return position;
            }

            ++position;
        }

        return -1;
    }

    public String getLookKey(int position) {
        // Returns the item's id.
        return Preconditions2.checkNotNull(getItem(position)).getId();
    }


    public int getPageCount() {
        return pagingUtils != null ? pagingUtils.size() : 0;
    }

    /**
     * Counts one per page key, so the result equals pagingUtils.size(), or 0 before loading.
     */
    public int countLoadedItems() {
        if (pagingUtils == null) {
            return 0;
        }

        int count = 0;
        for (int i = 0; i < pagingUtils.size(); i++) {
            ++count;
        }
        return count;
    }

    public int getDefaultLookIndex() {
        return indexOfKey(defaultLookKey);
    }

    @Override
    public int getItemCount() {
        if (pagingUtils == null) {
            return 0;
        }

        int count = 0;
        for (int i = 0; i < pagingUtils.size(); i++) {
            ++count;
        }
        return count;
    }

    public boolean isValidPosition(int position) {
        // Valid positions run from 0 to getItemCount() - 1.
        return position > -1 && position < getItemCount();
    }

    @Override
    public void onListChanged(List<LookEffectItem.BaseLookItem> keys) {
        // PagingUtils calls this when its list changes, and the new items replace the adapter's
        // data set.
        updateDataSet(keys);
    }


    @Override
    public void onItemChanged(LookEffectItem.BaseLookItem oldItem, LookEffectItem.BaseLookItem newItem) {

    }

    @NonNull
    public BasePagingPanel getPanelController() {
        return panelController;
    }

    public void setFavorite(int position, boolean isFavorite) {
        Preconditions2.checkNotNull(getItem(position)).setFavorite(isFavorite);
    }

    public boolean isDeleteMode() {
        // Always false here, so removeItemAt returns immediately unless a subclass overrides this.
        return false;
    }

    @Override
    public void clearSelection() {
        int position = getSelectedPosition();
        // The selected item is redrawn whenever there is one; super.clearSelection() runs in every case.
        if (position >= 0) {
            notifyItemChanged(position);
        }
        super.clearSelection();
    }

    /** Draws the item at the position again (its data or download state changed). */
    public void refreshItem(int position) {
        if (isValidPosition(position)) {
            notifyItemChanged(position);
        }
    }

    /** Shows the download progress of the item at the position. */
    public void updateProgress(int position, double progress) {
        if (isValidPosition(position)) {
            // The progress is passed as the change payload, so the bound item can update only its
            // progress display instead of a full rebind.
            notifyItemChanged(position, progress);
        }
    }

    public void removeItemAt(int position) {
        if (!isDeleteMode()) {
            return;
        }

        LookEffectItem.BaseLookItem item = getItem(position);
        if (item == null) {
            return;
        }

        // The favorite flag is cleared before the deletability check, so it is cleared even when
        // nothing is removed.
        item.setFavorite(false);
        // Removal from PagingUtils must succeed before the adapter row is removed, which keeps the
        // two lists aligned.
        if (isDeletable(item) && pagingUtils.remove(item.getId())) {
            removeItem(position);
            notifyDataSetChanged();
        }
    }

    public boolean isDeletable(LookEffectItem look) {
        return !TextUtils.isEmpty(look.getId());
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Entering edit mode with keys loaded saves the selected key as defaultLookKey.
        // pagingUtils must already be set, because getKeys() is called on it.
        if (editMode && !CollectionUtils.isCollectionEmpty(pagingUtils.getKeys())) {
            int index = getSelectedPosition();
            if (index > -1 && index < pagingUtils.size()) {
                defaultLookKey = pagingUtils.getKeys().get(index);
            }
        }

        // Edit mode sets mode 0 and normal mode sets mode 1, which in FlexibleAdapter are IDLE (no
        // selection) and SINGLE.
        setMode(editMode ? 0 : 1);
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    // Each page occupies one adapter position, so the sub-item index is always -1
    private Pair<Integer, Integer> mapToPagePosition(int position) {
        int seek = 0;
        for (int i = 0; i < getPageCount(); i++) {
            if (seek == position) {
                return new Pair<>(i, -1);
            }

            ++seek;
        }

        return new Pair<>(-1, -1);
    }

    /**
     * Key lists for one fetch: appendItems fills addedKeys, and buildLookList reads it.
     */
    public static class LookLists {
        public List<String> defaultKeys = new ArrayList<>();
        public List<String> downloadKeys = new ArrayList<>();
        public List<String> addedKeys = new ArrayList<>();
        public List<String> removedKeys = new ArrayList<>();
    }

    public void addPendingKey(String key) {
        pendingKeys.add(key);
    }

    public void removePendingKey(String key) {
        pendingKeys.remove(key);
    }

    public boolean isPendingKey(String key) {
        return pendingKeys.contains(key);
    }

    public static boolean isCustomSource(@NonNull YMKPrimitiveData.Payload2 payload) {
        return payload.getSourceType() == YMKPrimitiveData.SourceType.CUSTOM;
    }

    public Single<List<String>> fetchDownloadedLookKeys() {
        // Queries GUIDs of downloaded looks for the selectable look types in the ALL and LIVE
        // modes; the mode names are passed as strings.
        return PanelDataCenter.queryLookGuids(
                PanelDataCenter.LookType.getSelectableKeys(),
                ImmutableList.of(PanelDataCenter.SupportMode.ALL.name(),
                        PanelDataCenter.SupportMode.LIVE.name()),
                YMKPrimitiveData.SourceType.DOWNLOAD);
    }

    public List<String> getSourceTypeNames() {
        // CUSTOM sources are added only when the panel has custom looks enabled; DEFAULT and
        // DOWNLOAD are always listed.
        if (panelController.isCustomLookEnabled()) {
            return Lists.newArrayList(
                    YMKPrimitiveData.SourceType.DEFAULT.name(),
                    YMKPrimitiveData.SourceType.DOWNLOAD.name(),
                    YMKPrimitiveData.SourceType.CUSTOM.name());
        }
        return Lists.newArrayList(
                YMKPrimitiveData.SourceType.DEFAULT.name(),
                YMKPrimitiveData.SourceType.DOWNLOAD.name());
    }

    public Single<List<String>> fetchLookKeys() {
        // Any previous PagingUtils is disposed before a new fetch, and a fresh LookLists is
        // captured by both lambdas for this fetch alone.
        if (pagingUtils != null) {
            pagingUtils.dispose();
        }
        LookLists lookLists = new LookLists();

        return PanelDataCenter.getLookKeysBySource(getSourceTypeNames())
                .map(sourceKeys -> appendItems(lookLists, sourceKeys))
                .flatMap(hint -> fetchLookList(lookLists, hint));
    }

    public static Boolean appendItems(LookLists keys, List<String> sourceKeys) {
        // The returned true is only a hint passed on to fetchLookList, which does not read it.
        keys.addedKeys.addAll(sourceKeys);
        return true;
    }

    public final SingleSource fetchLookList(LookLists keys, Boolean hint) {
        return fetchDownloadedLookKeys().observeOn(DatabaseHelper.SCHEDULER)
                .map(downloadKeys -> buildLookList(keys, downloadKeys));
    }

    public static boolean includeDefaultSources() {
        return true;
    }

    public final List buildLookList(LookLists keys, List<String> downloadKeys) {
        List<String> lookKeys = new ArrayList<>();
        // Category keys come first, followed by the DEFAULT-source SKU ids in ALL and LIVE modes.
        lookKeys.addAll(PelneVelRepository.getCategoryKeys());
        lookKeys.addAll(includeDefaultSources() ?
                PanelDataCenter.getSkuIdsByType(ImmutableList.of(YMKPrimitiveData.SourceType.DEFAULT),
                        ImmutableList.of(PanelDataCenter.SupportMode.ALL,
                                PanelDataCenter.SupportMode.LIVE)) :
                Collections.emptyList());

        // The controller's lists are replaced only when neither custom looks nor collection mode
        // is on; otherwise the lists already there are returned unchanged.
        if (!panelController.isCustomLookEnabled() && !panelController.isCollectionMode()) {
            panelController.downloadedKeys.clear();
            panelController.downloadedKeys.addAll(keys.addedKeys);
            panelController.extraKeys.clear();
            panelController.lookKeys.clear();
            panelController.lookKeys.addAll(lookKeys);
        }

        return getLookKeys();
    }

    public Single<Boolean> checkLookListChanged() {
        return PanelDataCenter.getLookKeysBySource(getSourceTypeNames())
                .flatMap(this::hasLookListChanged);
    }

    public final SingleSource hasLookListChanged(List<String> downloadKeys) {
        // The check ignores order. For example, stored [a, b] and new [b, a] have the same size
        // and containment, so the result is false, while new [a, c] gives true.
        boolean hasDiff = (downloadKeys.size() != panelController.downloadedKeys.size()
                || !downloadKeys.containsAll(panelController.downloadedKeys));
        return Single.just(hasDiff);
    }

    public static Collection collectDefaultItems() {
        Collection items = new ArrayList();
        items.addAll(PanelDataCenter.getSkuIdsByType(
                ImmutableList.of(YMKPrimitiveData.SourceType.DEFAULT),
                ImmutableList.of(PanelDataCenter.SupportMode.ALL,
                        PanelDataCenter.SupportMode.LIVE)));
        return items;
    }

    public Single<Boolean> observeCollectionChanged() {
        // The default items are collected on the database scheduler, and the flatMap that follows
        // stays there, which puts the worker-thread check on that thread.
        return Single.fromCallable(LookEffectAdapter::collectDefaultItems)
                .subscribeOn(DatabaseHelper.SCHEDULER)
                .flatMap(this::checkIfCurrentChanged);
    }

    public final SingleSource checkIfCurrentChanged(Collection downloadables) {
        // A count that differs from the loaded items minus one reports a change at once. For
        // example, 10 loaded keys expect 9 defaults; a count of 8 returns true, and 9 goes on to
        // compare the selected look.
        if (downloadables.size() != countLoadedItems() - 1) {
            return Single.just(true);
        } else {
            return Single.fromCallable(this::isCurrentLookChanged);
        }
    }

    @WorkerThread
    public boolean isCurrentLookChanged() {
        // With no selection, getItem(-1) maps to a placeholder; otherwise the selected look's
        // effects are compared with those stored under its id.
        LookEffectItem.BaseLookItem look = getItem(getSelectedPosition());
        if (look == null) {
            return false;
        }

        return !look.getPayload().getEffects().equals(PanelDataCenter.getLook(look.getId()).getEffects());
    }

    /**
     * Fetching starts only after the purchase-check task. Keys are fetched on the database
     * scheduler and applied on AndroidSchedulers.mainThread().
     */
    public Completable subscribeLookItems() {
        // applyLookItems returns false instead of throwing, and toCompletable drops that value, so
        // a failed apply still completes.
        return CheckPurchaseTask.INSTANCE.getTask().andThen(
                fetchLookKeys().subscribeOn(DatabaseHelper.SCHEDULER)
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(this::applyLookItems)
                        .toCompletable());
    }

    public void onBeforeLooksSet() {
        // nothing by default
    }

    public void selectPosition(int position) {
        // An out-of-range position, including -1, clears the selection instead of selecting.
        if (!isValidPosition(position)) {
            clearSelection();
            return;
        }

        toggleSelection(position);
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        // The first selected position is returned, or -1 when nothing is selected.
        return getSelectedItemCount() > 0 ? getSelectedPositions().get(0) : -1;
    }

    public boolean hasNoSelection() {
        return getSelectedPosition() < 0;
    }

    /** Whether the list is still loading its looks. */
    public boolean showLoading;

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    private boolean applyLookItems(List<String> keys) {
        try {
            onBeforeLooksSet();
            // The selected id is read before pagingUtils is replaced, because getItem reads from
            // the current PagingUtils.
            LookEffectItem.BaseLookItem item = getSelectedPosition() != -1 ? getItem(getSelectedPosition()) : null;
            String itemId = item != null ? item.getId() : "";
            List<String> tmpKeys = new LinkedList<>();
            tmpKeys.addAll(keys);
            // A copy of the keys is paged with the panel's page size and executor. Registering
            // this adapter as the item callback routes list changes into onListChanged.
            pagingUtils = new PagingUtils<>(tmpKeys, panelController, new PagingUtils.PagingConfig<>(panelController.getPageSize(), 1, null), panelController.getExecutor());
            pagingUtils.setItemCallback(this);

            if (!TextUtils.isEmpty(itemId)) {
                // The previous selection is restored by id; if that key is gone, indexOfKey
                // returns -1 and selectPosition clears the selection.
                selectPosition(indexOfKey(itemId));
            }

            notifyDataSetChanged();
            return true;
        } catch (Throwable e) {
            Log.warnWithThrowable("LookEffectAdapter", "setLookItems failed! ", e);
            return false;
        }
    }

    public void registerPendingItem(Disposable obs, String key) {
        addPendingKey(key);
        panelController.addDisposable(obs);
    }

    public void deleteLookAt(int position, @NonNull CompleteCallback callback) {
        // A null item completes the callback at once, so callers are always notified.
        LookEffectItem.BaseLookItem lastItem = getItem(position);
        if (lastItem == null) {
            callback.onComplete();
            return;
        }

        if (lastItem.type == LookType.MAKEUP_COLLECTION) {
            deleteCollectionLook(lastItem, position, callback);
        } else {
            deleteSingleLook(lastItem, position, callback);
        }
    }

    public void deleteSingleLook(LookEffectItem lastItem, int position, @NonNull CompleteCallback callback) {
        // doFinally runs finishDelete on success, error or disposal. A true result also hides the
        // red dot through onDeleteSucceeded.
        panelController.addDisposable(PanelDataCenter.loadLookWithNet(lastItem.getId(), lastItem.isFavorite(), false)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> finishDelete(lastItem, position, callback))
                .subscribe(this::onDeleteSucceeded, LookEffectAdapter::logDeleteError));
    }

    public final void finishDelete(LookEffectItem lastItem, int lastPosition, CompleteCallback callback) {
        lastItem.setFavorite(false);
        // lastPosition is the adapter index captured when the delete began, and it is used for the
        // adapter removal.
        if (isDeletable(lastItem) && pagingUtils.remove(lastItem.getId())) {
            removeItem(lastPosition);
        }

        if (panelController.isCollectionMode()) {
            removeCollectionDivider();
        }

        callback.onComplete();
    }

    public void deleteCollectionLook(LookEffectItem lastItem, int lastPosition, @NonNull CompleteCallback callback) {
        panelController.addDisposable(PanelDataCenter.loadPanelDataAsync(lastItem.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> finishCollectionDelete(lastItem, lastPosition, callback))
                .subscribe(Functions.EMPTY_ACTION, ErrorHandler.DEFAULT));
    }

    public final void finishCollectionDelete(LookEffectItem lastItem, int lastPosition, CompleteCallback callback) {
        if (isDeletable(lastItem) && pagingUtils.remove(lastItem.getId())) {
            removeItem(lastPosition);
        }

        // Unlike finishDelete, the divider is tidied here whatever the panel mode, and the
        // collection id is also dropped from the in-place promotion preference.
        removeCollectionDivider();

        PreferenceHelper.removeInplacePromoteCollectionId(lastItem.getId());
        callback.onComplete();
    }

    public void removeCollectionDivider() {
        // When no divider key exists, removePosition is -1, the previous-item step is skipped, and
        // only the tail check below runs.
        int removePosition = indexOfKey("collection_divider");
        int lastPosition = removePosition - 1;

        if (lastPosition >= 0) {
            LookEffectItem.BaseLookItem prev = getItem(lastPosition);
            if (prev != null && prev.type == LookType.MAKEUP_COLLECTION) {
                LookEffectItem.CollectionLookItem pages2 = (LookEffectItem.CollectionLookItem)prev;
                // A trailing DIVIDER sub-item of the collection just before the divider is
                // dropped.
                LookEffectItem.BaseLookItem lastItem = pages2.getSubItems().get(pages2.getSubItems().size() - 1);
                if (lastItem.type == LookType.DIVIDER) {
                    pages2.getSubItems().remove(lastItem);
                }
            }
        }

        // The divider key is removed when it is the last key or sits at index 1. For example, keys
        // [x, collection_divider] remove it from both PagingUtils and the adapter. PagingUtils
        // must hold at least one key here.
        if (Preconditions2.equal(pagingUtils.getKeys().get(pagingUtils.size() - 1), "collection_divider")
                || (pagingUtils.getKeys().size() > 1 && Preconditions2.equal(pagingUtils.getKeys().get(1), "collection_divider"))) {
            pagingUtils.remove("collection_divider");
            removeItem(removePosition);
        }
    }

    public static void logDeleteError(Throwable e) {
        Log.errorWithThrowable("LookEffectAdapter", "deleteItem error: ", e);
    }

    public final void onDeleteSucceeded(Boolean hint) {
        Log.debug("LookEffectAdapter", "deleteItem succeed hide red dot: " + hint);
        // The red dot is hidden only when the result is true.
        if (hint) {
            panelController.setRedDotVisible(false);
        }
    }

    public interface ItemTouchListener {
        /**
         * The default listener reports every touch as not handled.
         */
        ItemTouchListener NONE = (v, ev, position)
                -> {
            return false;
        };

        boolean onTouch(View v, MotionEvent ev, int position);
    }


    public interface CompleteCallback {
        void onComplete();
    }

}
