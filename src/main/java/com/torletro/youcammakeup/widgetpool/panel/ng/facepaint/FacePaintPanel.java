/*
 * Drives the face paint panel, where the user picks up to three face art patterns from a
 * horizontal list and the chosen pattern ids are written into the secondary color layer of the
 * current makeup state. The cached loadTask, built in onActivityCreated, sets up the adapter,
 * loads the pattern list on the database scheduler and then marks the patterns already saved in
 * the makeup state. Later work (new items, image state changes, returning to the panel) runs after
 * that task or reloads the list the same way. Selection filters on the adapter handle taps, edit
 * mode and deletion. Each change that really alters the saved ids starts a beautifier task to
 * redraw the effect.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.facepaint;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;

import app.pattern.ProductListAdapter;
import app.pattern.SelectableAdapter;

import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent;
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent;
import com.torletro.youcammakeup.database.ymk.types.CategoryType;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.template.MakeupItemId;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.MoreButtonController;
import com.torletro.youcammakeup.unit.ScrollUtils;
import com.torletro.youcammakeup.unit.sku.SkuPanel;
import com.torletro.youcammakeup.utility.DownloadUseUtils;
import com.torletro.youcammakeup.utility.ViewVisibilityUtils;
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper;
import com.torletro.youcammakeup.widgetpool.common.CustomLinearLayoutManager;
import com.torletro.youcammakeup.widgetpool.dialogs.CustomToast;
import com.google.common.collect.Lists;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;

import com.pf.common.rx.ErrorHandler;

import app.multilayer.DatabaseHelper;
import app.multilayer.IntentLauncher;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import app.colorpicker.EditingSessionPanel;

import threading.ThreadChecks;

import w.BarrierView;
import w.dialogs.AlertDialog;
import w.dialogs.BusyIndicatorDialog;

/**
 * Holds the adapter and list view, which are created in onActivityCreated; methods that can run
 * earlier check them for null.
 */
public class FacePaintPanel extends EditingSessionPanel {
    private static final String TAG = "FacePaintPanel";

    private RecyclerView patternRecyclerView;
    private FacePaintPatternAdapter adapter;
    private MoreButtonController moreButtonController;
    /**
     * Shown whenever a fourth pattern would be added, both from a tap in the list and from
     * createPanelHandler.
     */
    private final CustomToast.ToastPresenter maximumPatternWarning = new CustomToast.ToastPresenter(R.string.face_tattoo_maximum_pattern_warning_message);
    /**
     * Starts as an already completed task so that addPattern can chain on it even before
     * onActivityCreated replaces it with the cached panel setup.
     */
    private Completable loadTask = Completable.complete();

    /**
     * Wires the adapter's per-view-type callbacks; each filter returns true to tell the adapter
     * the event was handled, or false to let it pass.
     */
    private void setupAdapter() {
        this.adapter = new FacePaintPatternAdapter(this, this.patternRecyclerView);
        // A photo with no detected face starts the adapter disabled; onImageStateChanged updates
        // this flag later.
        this.adapter.setDisabled(hasNoFace());

        adapter.setSelectFilter(FacePaintPatternAdapter.ViewType.NONE.ordinal(), new SelectableAdapter.SelectionFilter() {
            @Override
            public boolean matches(SelectableAdapter.SelectableViewHolder viewHolder) {
                // Tapping the entry that is already selected does nothing, so no event is sent and
                // no effect is redrawn twice.
                if (adapter.getFirstSelected() != viewHolder.getPosition()) {
                    sendApplyBaseEvent();
                    setSelectedPosition(viewHolder.getPosition(), true);

                    EditViewActivity activity = getEditActivity();
                    if (ConditionalGuards.isActivityAlive(activity)) {
                        activity.clearDismissedKey();
                    }
                }
                return true;
            }
        });

        adapter.setSelectFilter(FacePaintPatternAdapter.ViewType.PATTERN.ordinal(), new SelectableAdapter.SelectionFilter() {
            @Override
            public boolean matches(SelectableAdapter.SelectableViewHolder viewHolder) {
                // In edit mode a tap only closes edit mode instead of toggling the pattern.
                if (adapter.isEditMode()) {
                    dismissPanel();
                } else {
                    toggleItem(adapter, viewHolder.getPosition());
                    // play effect
                    if (saveMakeupState(adapter.getItemNames())) {
                        applyEffect();
                    }

                    EditViewActivity activity = getEditActivity();
                    if (ConditionalGuards.isActivityAlive(activity)) {
                        activity.markDialogDismissed();
                    }
                }

                return true;
            }
        });

        adapter.setDeselectFilter(FacePaintPatternAdapter.ViewType.PATTERN.ordinal(), new SelectableAdapter.SelectionFilter() {
            private final BarrierView.OnBarrierTouchListener barrierTouchListener = new BarrierView.OnBarrierTouchListener() {
                @Override
                public boolean onBarrierTouch(View view, MotionEvent event, boolean fromOutSide) {
                    // Touches from outside are not consumed and pass on; touches inside the
                    // barrier leave edit mode.
                    if (fromOutSide) {
                        return false;
                    }

                    dismissPanel();
                    return true;
                }
            };

            @Override
            public boolean matches(SelectableAdapter.SelectableViewHolder viewHolder) {
                FacePaintPatternAdapter adapter = FacePaintPanel.this.adapter;
                // Entering edit mode is refused when already in it or when the item is not
                // selectable; the false result lets the adapter treat the event normally.
                if (adapter.isEditMode()
                        || !adapter.getItem(viewHolder.getPosition()).isSelectable()) {
                    return false;
                }

                adapter.enableEditMode();
                handleBarrierTouch(patternRecyclerView, barrierTouchListener);
                return true;
            }
        });

        adapter.setPrimaryAction(new SelectableAdapter.SelectionFilter() {
            @Override
            public boolean matches(SelectableAdapter.SelectableViewHolder viewHolder) {
                // The primary action only runs on pattern items, so the item is read as a product
                // and its product id is the key to delete.
                final String key = ((ProductListAdapter.ProductItem) adapter.getItem(viewHolder.getPosition())).getProductId();
                PanelDataCenter.checkPatternAsync(key)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(fromStore -> onPatternChecked(key, fromStore), ErrorHandler.DEFAULT);

                return true;
            }

            private void onPatternChecked(String key, boolean fromStore) {
                // Patterns that came from the store ask for confirmation first; any other pattern
                // is deleted at once.
                if (fromStore && ConditionalGuards.isActivityAlive(getEditViewActivity())) {
                    new AlertDialog.ThemedBuilder(getEditViewActivity())
                            .setNoTitleStyle()
                            .setMessage(R.string.beautifier_download_delete_warning)
                            .setPositiveButton(R.string.btn_yes, (d, i) -> onConfirmDelete(key, d, i))
                            .setNegativeButton(R.string.btn_no, null)
                            .show();
                } else {
                    finishDelete(key);
                }
            }

            private void onConfirmDelete(String key, DialogInterface dialog, int which) {
                finishDelete(key);
            }

            private void finishDelete(String key) {
                deleteItem(key);
                // When the deletion leaves nothing selected, edit mode is closed.
                if (adapter.getSelectedPositions().isEmpty()) {
                    dismissPanel();
                }
            }

            private void deleteItem(String key) {
                Set<Integer> selectedPositions = adapter.getSelectedPositions();
                // Works on a copy of the selected positions, with the deleted index taken out, so
                // the list can be rebuilt before selections are set again.
                final Set<Integer> oldPositions = new LinkedHashSet<>(selectedPositions);
                int deletedPosition = adapter.indexOfProductId(key);
                // Records whether the removed item was one of the selected ones; only then is the
                // effect redrawn after the reload.
                final boolean selectedRemoved = oldPositions.remove(deletedPosition);
                subscribe(PanelDataCenter.setItemEnabledAsync(key, true)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(fromStore -> updateSelectedPositions(oldPositions, deletedPosition, fromStore))
                        .flatMapCompletable(this::reloadPatterns)
                        .subscribe(() -> reapplyIfRemoved(selectedRemoved), ErrorHandler.DEFAULT));
            }

            // Moves each selected index past the deleted row up by one. Example: old {1, 6} with
            // row 4 deleted gives {1, 5}. If the key was not found (index below zero) the
            // positions are kept as they are.
            private void updateSelectedPositions(Collection<Integer> oldPositions, int deletedPosition, boolean fromStore) {
                Set<Integer> newPositions = new LinkedHashSet<>();
                for (int position : oldPositions) {
                    if (deletedPosition < 0 || position <= deletedPosition) {
                        newPositions.add(position);
                    } else {
                        newPositions.add(position - 1);
                    }
                }

                adapter.setSelectedPositions(newPositions);
            }

            private Completable reloadPatterns(boolean fromStore) {
                return createPatternLoader();
            }

            // Only a removed selected pattern changes what is drawn, so other deletions skip
            // saving and redrawing.
            private void reapplyIfRemoved(boolean selectedRemoved) {
                if (selectedRemoved && saveMakeupState(adapter.getItemNames())) {
                    applyEffect();
                }
            }
        });
    }

    private void setupRecyclerView() {
        this.patternRecyclerView.setAdapter(this.adapter);
        this.patternRecyclerView.setLayoutManager(new CustomLinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
    }

    /**
     * Runs only at the end of the first load, from applyLoadedPatterns, so moreButtonController
     * stays null until then.
     */
    private void setupMoreButton() {
        moreButtonController = new MoreButtonController(findViewByResId(R.id.moreButtonView), getBeautyMode());

        // Clicks are throttled; edit mode and the barrier are closed before the store page opens.
        moreButtonController.setClickListener(getThrottler().wrap(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.disableEditMode();
                dismissPanel();
                startIapWebViewActivity();
            }
        }));
    }

    private void startIapWebViewActivity() {
        // Leaves without action when the fragment is no longer alive, since getString and
        // startActivity need it attached.
        if (!ConditionalGuards.isFragmentAlive(this)) {
            return;
        }

        Log.debug(TAG, "startIAPWebViewActivity");
        // requireNonNull makes a missing activity fail here instead of inside the intent builder.
        Activity activity = Objects.requireNonNull(getEditViewActivity());
        Intent intent = IntentLauncher.buildBackTargetIntent(activity,
                IAPWebStoreHelper.buildStoreUrl(CategoryType.FACE_PAINT.categoryName, "photoedit_facepaint"), false);
        intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", 7420137L);
        intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", getString(R.string.beautifier_face_art));
        intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", CategoryType.FACE_PAINT);
        intent.putExtra("KEY_EXTRA_DOWNLOAD_BACK_TO_MAIN", false);
        intent.putExtra("KEY_EXTRA_DOWNLOAD_HIDE_TOP_NEW_TAB", false);
        DownloadUseUtils.putUseFlag(intent, true);
        startActivity(intent);
    }

    /**
     * Deferred so the makeup state's ids are copied when the loader is subscribed, not when it is
     * built; the same loader can therefore be reused after the state changes. The list is built on
     * the database scheduler and given to the adapter on the main thread.
     */
    private Completable createPatternLoader() {
        return Completable.defer(() -> {
            final List<String> makeupPatternIds = new ArrayList<>(getMakeupState().guids);
            return Single.fromCallable(() -> buildPatternList(makeupPatternIds))
                    .subscribeOn(DatabaseHelper.scheduler)
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMapCompletable(this::updateAdapterItems);
        });
    }

    /**
     * Looks up each key in order and drops keys with no pattern found, so the result can be
     * shorter than the input but keeps its order.
     */
    @WorkerThread
    private List<YMKPrimitiveData.ItemInfo> loadPatternData(Iterable<String> keys) {
        ThreadChecks.assertWorkerThread();

        List<YMKPrimitiveData.ItemInfo> infoList = new ArrayList<>();
        for (String key : keys) {
            YMKPrimitiveData.ItemInfo itemInfo = PanelDataCenter.findPattern(key);
            if (itemInfo != null) {
                infoList.add(itemInfo);
            }
        }

        return infoList;
    }

    /**
     * Reads the saved ids when the method is called, loads their data off the main thread, then
     * applies them on the main thread as the last step of the initial load.
     */
    private Completable loadMakeupPatterns() {
        final List<String> keys = getMakeupState().guids;
        return Single.fromCallable(() -> loadSavedPatterns(keys))
            .subscribeOn(DatabaseHelper.scheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess(this::applyLoadedPatterns)
            .toCompletable();
    }

    private List<YMKPrimitiveData.ItemInfo> loadSavedPatterns(List<String> keys) {
        return loadPatternData(keys);
    }

    /**
     * Both steps are deferred so they run only when the returned task is subscribed: first the
     * pattern is added, then the lock state of the list is refreshed.
     */
    @Override
    public Completable createPanelHandler(MakeupItemId itemId) {
        return Completable.defer(() -> addPattern(itemId))
                .andThen(Completable.defer(this::refreshPanel));
    }

    @Override
    public void onImageStateChanged(final ImageStateChangedEvent event) {
        super.onImageStateChanged(event);

        // Events without a state change are ignored, so no reload happens for them.
        if (!event.isStateChanged()) {
            return;
        }

        final SessionState sessionState = event.getSessionState();

        updateFaceList(sessionState.getImageStateInfo().getFaceList());

        if (adapter != null) {
            adapter.setDisabled(hasNoFace());
        }

        // Without a secondary layer there is no saved face paint: the list falls back to position
        // 0 without saving or redrawing.
        AbstractMakeupState.ColorLayer makeupState = sessionState.getDataEditCenter() == null ? null : sessionState.getDataEditCenter().getSecondaryLayer();
        if (makeupState == null) {
            setSelectedPosition(0, false);
            setupItemsByFaceCount();
            return;
        }

        // Otherwise the saved ids are looked up on the database scheduler and marked in the list
        // on the main thread.
        final List<String> keys = getMakeupState().guids;
        subscribe(Single.fromCallable(() -> loadPatternsForState(keys))
                .subscribeOn(DatabaseHelper.scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPatternsLoaded, ErrorHandler.DEFAULT));
    }

    private List loadPatternsForState(Iterable<String> keys) {
        return loadPatternData(keys);
    }

    private void onPatternsLoaded(List patterns) {
        setActivatedItems(patterns);
        setupItemsByFaceCount();
    }

    /**
     * With no face the list and the more button are locked; the null checks cover calls made
     * before the views or the more button exist.
     */
    @Override
    public void setupItemsByFaceCount() {
        super.setupItemsByFaceCount();

        if (!ConditionalGuards.isFragmentAlive(this)) {
            return;
        }

        if (hasNoFace()) {
            if (patternRecyclerView != null) {
                ViewVisibilityUtils.lockRecyclerView(patternRecyclerView);
            }

            if (moreButtonController != null) {
                moreButtonController.disable();
            }
        } else {
            if (patternRecyclerView != null) {
                ViewVisibilityUtils.unlockRecyclerView(patternRecyclerView);
            }

            if (moreButtonController != null) {
                moreButtonController.enable();
            }
        }
    }

    /**
     * The item's thumbnail URL is used as the pattern key. An empty key adds nothing; it only
     * resets the list to position 0 when no patterns are saved.
     */
    private CompletableSource addPattern(MakeupItemId itemId) {
        if (TextUtils.isEmpty(itemId.getThumbnailUrl())) {
            if (CollectionUtils.isCollectionEmpty(getMakeupState().guids)) {
                setSelectedPosition(0, false);
            }

            return Completable.complete();
        }

        final List<String> keys = new ArrayList<>(getMakeupState().guids);
        // A pattern that is already saved is not added a second time.
        if (keys.contains(itemId.getThumbnailUrl())) {
            return Completable.complete();
        }

        keys.addAll(adapter.getSelectedKeys());
        // Subtracting the selected keys again leaves just the count of saved ids. Example: 3 saved
        // ids plus 1 selected key gives 4 minus 1, which is 3, so the warning shows and nothing is
        // added.
        if (keys.size() - adapter.getSelectedKeys().size() >= 3) {
            showMaximumWarning();
            return Completable.complete();
        }

        keys.add(itemId.getThumbnailUrl());
        // Waits for the panel setup, reloads the list so it includes the new pattern, then marks
        // all keys and redraws if the state changed.
        return loadTask
            .andThen(createPatternLoader())
            .andThen(createLoadTask(keys, true));
    }

    private void showMaximumWarning() {
        // Shows the toast for 2000 milliseconds.
        maximumPatternWarning.showResource(getEditViewActivity(), 2000, false);
    }

    private CompletableSource refreshPanel() {
        setupItemsByFaceCount();
        return Completable.complete();
    }

    // Collects the face art patterns to show, including the ones used by the current makeup state.
    private List<YMKPrimitiveData.ItemInfo> buildPatternList(List<String> makeupPatternIds) {
        // Starts from the face art looks with the flag set, then appends saved ids not among them,
        // so patterns still in use keep showing in the list.
        List<String> availableFacePatterns = PanelDataCenter.getLookNamesWithFlag(BeautyMode.FACE_ART, true);

        // Append the missing makeup guid to list.
        for (String makeupPatternId : makeupPatternIds) {
            if (!availableFacePatterns.contains(makeupPatternId)) {
                availableFacePatterns.add(makeupPatternId);
            }
        }

        // Keep only tagged patterns that are not hidden in the room.
        List<YMKPrimitiveData.ItemInfo> patternList = new ArrayList<>();
        for (int i = 0; i < availableFacePatterns.size(); i++) {
            if (PanelDataCenter.hasLookTag(availableFacePatterns.get(i))) {
                YMKPrimitiveData.ItemInfo patternItem = PanelDataCenter.findPattern(availableFacePatterns.get(i));

                // A pattern is kept only when it has a look tag, has data, and is not marked
                // hidden in the room.
                if (patternItem != null && patternItem.getHiddenInRoom() != YMKPrimitiveData.HiddenInRoom.YES) {
                    patternList.add(patternItem);
                }
            }
        }

        return patternList;
    }

    /**
     * Returns a completed task so it can close the loader's flatMapCompletable chain.
     */
    private CompletableSource updateAdapterItems(List<YMKPrimitiveData.ItemInfo> patternList) {
        adapter.setPatterns(patternList);
        return Completable.complete();
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.FACE_ART;
    }

    @Override
    public SkuPanel.SkuListener getSkuPanelState() {
        return skuPanelListener;
    }

    /**
     * Rebuilds the selection from scratch. Items not in the list but hidden in the room are kept
     * as selected keys, so they stay in the saved ids.
     */
    private void setActivatedItems(@Nullable Collection<YMKPrimitiveData.ItemInfo> itemInfos) {
        if (!CollectionUtils.isCollectionEmpty(itemInfos) && adapter != null) {
            adapter.clearSelection();
            adapter.clearSelectedKeys();

            int position = -1;
            for (YMKPrimitiveData.ItemInfo itemInfo : itemInfos) {
                String guid = itemInfo.getGuid();
                position = adapter.indexOfProductId(guid);

                Log.debug(TAG, "setActivatedItems(): position = " + position);
                adapter.selectPosition(position);
                if (position < 0 && itemInfo.getHiddenInRoom() == YMKPrimitiveData.HiddenInRoom.YES) {
                    adapter.addSelectedKey(guid);
                }
            }

            // Only the position of the last item is used for scrolling; if that item is not in the
            // list, no scroll happens.
            if (position < 0) {
                return;
            }

            final int finalPosition = position;
            // Posted so the scroll runs after the list has taken in the new selection.
            patternRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    patternRecyclerView.smoothScrollToPosition(finalPosition);
                }
            });
        }
    }

    private void applyLoadedPatterns(List<YMKPrimitiveData.ItemInfo> itemInfos) {
        // The Guava transform gives a view of the guids; saveMakeupState copies it into its own
        // list.
        List<String> itemKeys = Lists.transform(itemInfos, YMKPrimitiveData.ItemInfo::getGuid);
        setActivatedItems(itemInfos);
        // The face art mode is marked as not applied before the loaded ids are saved.
        Stylist.getInstance().setModeApplied(BeautyMode.FACE_ART, false);
        saveMakeupState(itemKeys);
        setupMoreButton();
    }

    /**
     * Redraws the makeup from a new MakeupState built from the current edit state, shows a
     * processing indicator, and saves the session.
     */
    private void applyEffect() {
        final BeautifierTaskInfo taskInfo = BeautifierTaskInfo.builder()
                .setMakeupMode()
                .setUpdateSource()
                .setSaveSession()
                .build();

        startBeautifierTaskDefault(new Stylist.BeautifierTaskFactory.ApplyEffectTask(
                new MakeupState(getDataEditState()), taskInfo)
            .setBusyIndicator(true)
            .setBusyText(BusyIndicatorDialog.Text.PROCESSING.stringResId)
            .setCallback(Stylist.getInstance().applyMakeupFromIntent)
            .build());
    }

    /**
     * Position 0 is cleared before every toggle and selected again when no position and no key
     * remains, so it stands for the empty choice.
     */
    private void toggleItem(FacePaintPatternAdapter adapter, int position) {
        boolean alreadySelected = adapter.isSelected(position);

        if (adapter.isSelected(0)) {
            adapter.deselectPosition(0);
        }

        if (alreadySelected) {
            sendApplyBaseEvent();
            adapter.deselectPosition(position);
        } else if (adapter.getSelectedCount() >= 3) {
            showMaximumWarning();
        } else {
            sendApplyBaseEvent();
            adapter.selectPosition(position);
        }

        if (adapter.getSelectedPositions().isEmpty() && adapter.getSelectedKeys().isEmpty()) {
            adapter.setSelectedPosition(0);
        }
    }

    /**
     * Saves the listed ids followed by the adapter's selected keys. Returns true only when this
     * list differs from the stored ids, comparing order as well, and callers redraw only then.
     */
    private boolean saveMakeupState(List<String> itemKeys) {
        List<String> keys = new ArrayList<>();
        keys.addAll(itemKeys);
        keys.addAll(adapter.getSelectedKeys());

        // The new Throwable only adds the call stack to the debug log.
        Log.debugWithThrowable(TAG, "saveMakeupState::" + keys, new Throwable());

        AbstractMakeupState.ColorLayer makeupState = getMakeupState();
        if (makeupState.guids.equals(keys)) {
            return false;
        }

        makeupState.setGuids(keys);
        return true;
    }

    private static void sendApplyBaseEvent() {
        YMKApplyBaseEvent.endSession();
    }

    /**
     * The adapter must exist before the recycler view gets it, so this order is needed.
     */
    private void initPanel() {
        setupAdapter();
        setupRecyclerView();
    }

    /**
     * Loads the given keys, marks them in the list and saves the state; reapplyEffect decides
     * whether a change also redraws the effect.
     */
    private Completable createLoadTask(Iterable<String> itemKeys, final boolean reapplyEffect) {
        return Single.fromCallable(() -> loadRequestedPatterns(itemKeys))
                .subscribeOn(DatabaseHelper.scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(patterns -> onLoadResult(reapplyEffect, patterns))
                .toCompletable();
    }

    private List loadRequestedPatterns(Iterable<String> itemKeys) {
        return loadPatternData(itemKeys);
    }

    private void onLoadResult(boolean reapplyEffect, List patterns) {
        setActivatedItems(patterns);

        boolean changed = saveMakeupState(adapter.getItemNames());
        if (reapplyEffect && changed) {
            applyEffect();
        }
    }

    /**
     * Copies the selection and item count before the list is reloaded, so they can be compared
     * with the reloaded list.
     */
    private void refreshSelection() {
        final Set<Integer> selectedPositions = new LinkedHashSet<>(adapter.getSelectedPositions());
        final Set<Integer> selectedKeys = new HashSet<>();
        final int originalCount = adapter.getItemCount();
        subscribe(createPatternLoader()
                .subscribe(() -> updateSelection(originalCount, selectedKeys, selectedPositions), ErrorHandler.DEFAULT));
    }

    private void updateSelection(int originalCount, Set<Integer> selectedKeys, Set<Integer> selectedPositions) {
        // If the list size did not change, or nothing is saved, the old positions are kept.
        // Otherwise each saved id is looked up by name. Example: 10 items growing to 11 with ids
        // [A, B] selects the new positions of A and B.
        if (originalCount == adapter.getItemCount() || getMakeupState().guids.isEmpty()) {
            selectedKeys.addAll(selectedPositions);
        } else {
            for (String key : getMakeupState().guids) {
                int position = adapter.indexOfName(key);
                selectedKeys.add(position);
            }
        }

        adapter.setSelectedPositions(selectedKeys);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The face state is updated before the panel setup, so the adapter is created with the
        // right disabled flag.
        updateFaceState();

        patternRecyclerView = (RecyclerView) findViewByResId(R.id.patternRecyclerView);

        // cache() makes the setup run once; onStart and addPattern subscribe to the same task and
        // only wait for it to finish. Deferral keeps the loaders from reading state before
        // initPanel has run.
        loadTask = Completable.fromAction(this::initPanel)
            .andThen(Completable.defer(this::createPatternLoader))
            .andThen(Completable.defer(this::loadMakeupPatterns))
            .cache();
        subscribe(loadTask
            .subscribe(this::setupItemsByFaceCount, ErrorHandler.DEFAULT));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.panel_face_paint, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // After the first load, each start reloads the list and keeps or rebuilds the selection to
        // match it.
        subscribe(loadTask
            .subscribe(this::refreshSelection, ErrorHandler.DEFAULT));
    }

    @Override
    public void onHidden() {
        super.onHidden();

        // On hide the list is reloaded and the saved ids are marked again, without redrawing the
        // effect.
        final List<String> keys = getMakeupState().guids;
        subscribe(createPatternLoader()
                .andThen(createLoadTask(keys, false))
                .subscribe(FacePaintPanel::logResetSuccess, FacePaintPanel::logResetError));
    }

    private static void logResetSuccess() {
        Log.debug(TAG, "updateUIAfterResetEffect(): UI update success!");
    }

    private static void logResetError(Throwable e) {
        Log.errorWithThrowable(TAG, "updateUIAfterResetEffect(): error", e);
    }

    @Override
    public void dismissPanel() {
        // The barrier is hidden first; edit mode is left only if the barrier is really gone
        // afterwards.
        EditViewActivity activity = getEditActivity();
        if (activity != null) {
            activity.hideBarrier();
            if (!activity.isBarrierVisible()){
                adapter.disableEditMode();
            }
        }
    }

    /**
     * Replaces the whole selection with one position and scrolls to it; when callApply is set, it
     * also saves the state and redraws if the ids changed.
     */
    private void setSelectedPosition(int position, boolean callApply) {
        adapter.clearSelection();
        adapter.clearSelectedKeys();
        adapter.setSelectedPosition(position);
        ScrollUtils.scrollIntoView(patternRecyclerView, position);

        if (callApply && saveMakeupState(adapter.getItemNames())) {
            applyEffect();
        }
    }

    /**
     * Creates an empty secondary layer and stores it in the edit state when none exists, so
     * callers never get null.
     */
    @NonNull
    private AbstractMakeupState.ColorLayer getMakeupState() {
        MakeupState makeupState = getDataEditState();
        AbstractMakeupState.ColorLayer secondaryLayer = makeupState.getSecondaryLayer();
        if (secondaryLayer == null) {
            secondaryLayer = new AbstractMakeupState.ColorLayer();
            makeupState.setSecondaryLayer(secondaryLayer);
        }

        return secondaryLayer;
    }

    /**
     * Sends a feature room page view event each time the panel is viewed.
     */
    private final SkuPanel.SkuListener skuPanelListener = new SkuPanel.SkuListenerAdapter() {
        @Override
        public void onPanelViewed() {
            YMKPageViewFeatureRoomEvent.create().setFeature(YMKFeatures.EventFeature.FentaRix).setLobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.beautify).send();
        }
    };
}
