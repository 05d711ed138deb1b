package com.torletro.youcammakeup.camera.panel.paging;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.rx.ErrorHandler;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.camera.CameraCtrl;
import com.torletro.youcammakeup.camera.FlingGestureListener;
import com.torletro.youcammakeup.camera.LiveCamController;
import com.torletro.youcammakeup.camera.panel.LookEffectPanel;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.unit.ScrollUtils;
import com.torletro.youcammakeup.unit.pelnevel.PelneVelUnit;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.ymk.model.YMKPrimitiveData;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.utility.LookApplyHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.multilayer.DatabaseHelper;
import app.multilayer.IntentLauncher;
import eu.davidea.flexibleadapter.SelectableAdapter;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import uistate.LoadingDialogs;
import lib.paging.PagingUtils;
import live.fragment.LiveBaseFragment;

/**
 * Base of the live camera's paged looks panels: the look list loads its items page by page
 * through this panel, a tap applies a look and a long press opens the favourite menu.
 */
public abstract class BasePagingPanel extends LiveBaseFragment
        implements PagingUtils.DataLoader<String, LookEffectItem.BaseLookItem> {
    /** Looks are loaded in pages of this many items. */
    public static final int PAGE_SIZE = 10;

    public LookEffectAdapter<LookEffectItem.BaseLookItem> adapter;
    public LiveCamController liveCamCtrl;
    /** Keys shown before the looks (such as the original look). */
    public final List<String> extraKeys = new ArrayList<>();
    public final List<String> lookKeys = new ArrayList<>();
    /** Keys of the downloaded looks, to tell when the downloads changed. */
    public final List<String> downloadedKeys = new ArrayList<>();
    /** Loads the pages of looks off the main thread; made with each set-up of the panel. */
    public ExecutorService pageExecutor;
    /** Shown on a long press of a look that needs a purchase. */
    public final LookEffectPanel.LookTip unlockHint = new LookEffectPanel.LookTip(R.string.free_trial_premium_feature_subscribe_to_unlock);
    /** The look list (cameraLookGridArea of the panel's layout) and the panel's "more" (store) button. */
    @Nullable
    public RecyclerView mLookListView;
    public View mMoreButton;
    /** The look data of the list; the guids are the look keys. */
    public final List<String> mLookGuids = lookKeys;
    public final List<LookEffectItem.BaseLookItem> mLookItems = new ArrayList<>();
    public final Map<String, Integer> mLookPositions = new HashMap<>();
    public final List<LookEffectItem.BaseLookItem> mGroupItems = new ArrayList<>();
    /** The look to select once the list is loaded; null when none waits. */
    @Nullable
    public TargetLook targetLook;

    // ---- accessors that the touch handlers use ----

    public static boolean isUnlockRequired(BasePagingPanel panel) {
        return !IAPInfo.getInstance().hasPurchased();
    }

    public static LookEffectPanel.LookTip getUnlockHintHelper(BasePagingPanel panel) {
        return panel.unlockHint;
    }

    public static LiveCamController getLiveCamController(BasePagingPanel panel) {
        return panel.liveCamCtrl;
    }

    public static LiveCamController getAddEventController(BasePagingPanel panel) {
        return panel.liveCamCtrl;
    }

    public static LiveCamController getAddEventTab(BasePagingPanel panel) {
        return panel.liveCamCtrl;
    }

    public static LiveCamController getRemoveEventController(BasePagingPanel panel) {
        return panel.liveCamCtrl;
    }

    public static LiveCamController getRemoveEventTab(BasePagingPanel panel) {
        return panel.liveCamCtrl;
    }

    public static Object getHost(BasePagingPanel panel) {
        return panel.cameraController;
    }

    public static Object getHostCamera(BasePagingPanel panel) {
        return panel.cameraController;
    }

    /**
     * The applier of a look on the given effect ctrl, built on the executor: the look's camera
     * effects are prepared first (their look-changed flag comes back with the applier), then the
     * look's effects become the ctrl's applier, each effect's setting made by PanelDataCenter. The
     * two flags and the look info of the callers' form are not read.
     */
    public static ListenableFuture<PanelDataCenter.EffectFlagPair> createApplyLookFuture(ApplyEffectCtrl ctrl,
            YMKPrimitiveData.Payload2 look, boolean firstFlag, boolean secondFlag, LookApplyHelper.LookInfo lookInfo,
            Executor executor) {
        ListenableFutureTask<PanelDataCenter.EffectFlagPair> task = ListenableFutureTask.create(() -> {
            PanelDataCenter.FlagHolder flags = PanelDataCenter.prepareLookEffects(look, ChannelUnit.getDefaultChannelId());
            ApplyEffectCtrl.Applier applier = ctrl.createEffectForPayload(look, PanelDataCenter::resolveEffect,
                    PanelDataCenter.getConfigFactory()).build();
            return new PanelDataCenter.EffectFlagPair(applier, flags);
        });
        executor.execute(task);
        return task;
    }

    // ---- fragment ----

    @LayoutRes
    public abstract int getLayoutResId();

    /** Builds the look list of the panel. */
    public abstract void createLookAdapter();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        liveCamCtrl = cameraController;
        pageExecutor = Executors.newSingleThreadExecutor();
        createLookAdapter();
        // The cells hand their touches to the adapter's listener (LookEffectItem.onTouch); a tap applies the look.
        adapter.setTouchListener(new LookTouchHandler(this));
    }

    // ---- the look list ----

    public boolean isCustomLookEnabled() {
        return false;
    }

    public boolean isCollectionMode() {
        return false;
    }

    public int getPageSize() {
        return PAGE_SIZE;
    }

    public Executor getExecutor() {
        return pageExecutor;
    }

    /** Back on the panel (from the look store, say): new downloads are shown. */
    @Override
    public void onResume() {
        super.onResume();
        refreshLooksIfNeeded();
    }

    @Override
    public void onDestroy() {
        pageExecutor.shutdown();
        super.onDestroy();
    }

    /** The look item of the key; looks shown here are downloaded ones unless a panel knows better. */
    @NonNull
    public LookEffectItem.BaseLookItem getLookItemById(String lookId) {
        return new LookEffectItem.DownloadedLookItem(lookId);
    }

    @NonNull
    @Override
    public Map<String, LookEffectItem.BaseLookItem> load(List<String> keys) {
        Map<String, LookEffectItem.BaseLookItem> items = new LinkedHashMap<>();
        for (String key : keys) {
            items.put(key, getLookItemById(key));
        }
        return items;
    }

    /** Loads the look items again; then the target look (setTargetLook), if one waits, is selected. */
    public Completable refreshItems() {
        return adapter.subscribeLookItems().doOnComplete(this::selectTargetLook);
    }

    /** Drops the loaded pages, so the next load starts from the first page. */
    public void resetPaging() {
        if (adapter != null && adapter.pagingUtils != null) {
            adapter.pagingUtils.dispose();
            adapter.pagingUtils = null;
        }
    }

    /** Loads the looks again; then the look with the id (when given) is selected. */
    public Completable reloadItems(@Nullable String lookId) {
        return refreshItems().doOnComplete(() -> {
            if (lookId != null) {
                adapter.selectPosition(adapter.indexOfKey(lookId));
            }
        });
    }

    /** Loads the looks again; a panel whose list isn't built yet loads them when it is. */
    public void refreshPanel() {
        if (adapter == null) {
            return;
        }
        addDisposable(refreshItems().subscribe(() -> { }, ErrorHandler.DEFAULT));
    }

    public void resetSelection() {
        if (adapter != null) {
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
    }

    /** The look category that the panel shows; null when it shows no category. */
    @Nullable
    public PelneVelUnit.CategoryMetadata getCategory() {
        return null;
    }

    @Nullable
    public PelneVelUnit.CategoryMetadata getCategoryMetadata() {
        return getCategory();
    }

    /** While the camera records, looks cannot be picked. */
    public void setBeautyEnabled(boolean enabled) {
        if (adapter != null) {
            adapter.setMode(enabled ? SelectableAdapter.Mode.SINGLE : SelectableAdapter.Mode.IDLE);
        }
    }

    /** A back press first leaves the delete (edit) mode of the list. */
    public boolean handleBackPressed() {
        if (adapter != null && adapter.isEditMode()) {
            adapter.setEditMode(false);
            return true;
        }
        return false;
    }

    // ---- taps and favourites ----

    public void onItemTapped(View view, int position) {
        if (adapter == null || !adapter.isValidPosition(position)) {
            return;
        }
        adapter.selectPosition(position);
        onLookChanged();
        onLookClicked(position, adapter.getLookKey(position));
    }

    /** In the list's edit mode, a long-pressed look is previewed on the camera. */
    public void loadLookPreview(int position) {
        onItemTapped(null, position);
    }

    /** Called when a look is picked: its data is applied on the camera, then onLookApplied runs. */
    public void onLookClicked(int position, @Nullable String lookGuid) {
        LookEffectItem.BaseLookItem item = adapter.getItem(position);
        if (!(cameraController instanceof CameraCtrl) || item == null) {
            return;
        }
        CameraCtrl cameraCtrl = (CameraCtrl) cameraController;
        addDisposable(Single.fromCallable(item::getPayload)
                .subscribeOn(DatabaseHelper.SCHEDULER)
                .flatMap(cameraCtrl::applyPrimitiveData)
                .flatMap(cameraCtrl::applyEffectSettings)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onLookApplied(position), ErrorHandler.DEFAULT));
    }

    /** Called after a tap is released. */
    public void onPressReleased() {
    }

    public void onLookFavorited(String lookId) {
        adapter.setFavorite(adapter.indexOfKey(lookId), true);
        setRedDotVisible(true);
    }

    public void onLookUnfavorited(String lookId, boolean removedFromFavorite, boolean removedFromMixed) {
        if (removedFromFavorite || removedFromMixed) {
            adapter.setFavorite(adapter.indexOfKey(lookId), false);
        }
    }

    /** Shows or hides the red dot that marks new favourites. */
    public void setRedDotVisible(boolean visible) {
        PreferenceHelper.setShowMakeupCamFavoriteRedDot(visible);
        onRedDotChanged(visible);
    }

    public void onRedDotChanged(boolean showRedDot) {
    }

    // ---- the look list's hooks (the camera's looks panel overrides them) ----

    /** Finds the look list and the more button of the layout and gives the list its adapter. */
    public void setupLookList() {
        View root = getView();
        if (root == null) {
            return;
        }
        mMoreButton = root.findViewById(R.id.moreButton);
        RecyclerView listView = root.findViewById(R.id.cameraLookGridArea);
        if (listView != null && listView != mLookListView) {
            listView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
            listView.setAdapter(adapter);
        }
        mLookListView = listView;
        if (mMoreButton != null) {
            mMoreButton.setVisibility(shouldShowMoreButton() ? View.VISIBLE : View.GONE);
            mMoreButton.setOnClickListener(onPremiumMoreClick());
        }
    }

    @Nullable
    public View getRecyclerView() {
        return mLookListView;
    }

    /** Loads the looks; with reset the loaded pages are dropped first. */
    public void loadLooks(boolean reset) {
        if (reset) {
            resetPaging();
        }
        refreshPanel();
    }

    public void refreshLooks() {
        loadLooks(false);
    }

    /** Loads every look again from the first page. */
    public Completable reloadAllLooks() {
        return Completable.defer(() -> {
            resetPaging();
            return refreshItems();
        });
    }

    /** Loads the looks again when the downloaded looks changed (after a visit to the store). */
    public void refreshLooksIfNeeded() {
        if (adapter == null) {
            return;
        }
        addDisposable(adapter.checkLookListChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(changed -> {
                    if (changed) {
                        refreshLooks();
                    }
                }, ErrorHandler.DEFAULT));
    }

    /** Draws the look list again. */
    public void refreshLookList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setSelectedLookPosition(int position) {
        if (adapter != null) {
            adapter.selectPosition(position);
        }
    }

    /** Selects the look at the position; groupPosition is the look's place inside a collection (-1: none). */
    public void selectLook(int position, int groupPosition, boolean doScroll) {
        setSelectedLookPosition(position);
        if (doScroll && mLookListView != null && adapter != null && adapter.isValidPosition(position)) {
            ScrollUtils.scrollIntoView(mLookListView, position);
        }
    }

    /** The guid of the look when the list holds it; null otherwise. */
    @Nullable
    public String getLookGuidInList(String lookId) {
        return adapter != null && adapter.indexOfKey(lookId) >= 0 ? lookId : null;
    }

    /** The camera's look changed: the look of the id (when listed) is selected. */
    public void onMakeupDataChanged(@Nullable String lookId) {
        if (adapter != null) {
            adapter.selectPosition(adapter.indexOfKey(lookId));
        }
    }

    public void onLookChanged() {
    }

    public void onLookApplied(int position) {
    }

    public void onLookDeleted(@Nullable LookEffectItem.BaseLookItem item, int deletedPosition) {
        refreshLookList();
    }

    /** The original look (no look) was picked: the camera's makeup is reset. */
    public void onOriginalLookSelected() {
        if (liveCamCtrl != null) {
            liveCamCtrl.resetUi();
        }
    }

    public void setTargetLook(@Nullable TargetLook targetLook) {
        this.targetLook = targetLook;
        selectTargetLook();
    }

    /** Selects the target look when the list holds it; it stays waiting until it does. */
    public void selectTargetLook() {
        if (targetLook == null || adapter == null) {
            return;
        }
        int position = adapter.indexOfKey(targetLook.target);
        if (position >= 0) {
            targetLook = null;
            selectLook(position, -1, true);
        }
    }

    /** Shows the loading dialog until LoadingDialogs.SHARED.close(). */
    public void showLoadingDialog() {
        LoadingDialogs.SHARED.show(getActivity());
    }

    /** Handles what the activity's intent asks of the panel (a look template to use). */
    public Completable handleIntent() {
        Activity activity = getActivity();
        if (activity == null || activity.getIntent() == null) {
            return Completable.complete();
        }
        return handleFromIntentUseTemplate(activity.getIntent()).ignoreElement();
    }

    /** True when the intent named a look template that the panel took. */
    public Single<Boolean> handleFromIntentUseTemplate(Intent intent) {
        return Single.just(false);
    }

    public Completable selectCategoryOfLook(@Nullable String lookId) {
        return Completable.complete();
    }

    public Completable updateLookCategories() {
        return Completable.complete();
    }

    public void resetCategoryIfNeeded() {
    }

    public boolean isFavoriteCategory() {
        return false;
    }

    @Nullable
    public PelneVelUnit.CategoryType getCategoryType() {
        PelneVelUnit.CategoryMetadata category = getCategory();
        return category != null ? category.getType() : null;
    }

    public boolean shouldShowMoreButton() {
        return false;
    }

    /** The more button opens the look store. */
    @Nullable
    public View.OnClickListener onPremiumMoreClick() {
        return v -> {
            Activity activity = getActivity();
            if (activity != null) {
                activity.startActivity(newStoreIntent(activity));
            }
        };
    }

    /** The look store, as opened from the live camera. */
    public Intent newStoreIntent(Activity activity) {
        return IntentLauncher.buildIapWebViewIntent(activity, IAPWebStoreHelper.getStoreUrl("look", "livecam_look"), true);
    }

    /** A look to select once the list holds it; toFirst: it was not in the list when asked for. */
    public static final class TargetLook {
        public final String target;
        public final boolean toFirst;

        TargetLook(Builder builder) {
            this.target = builder.target;
            this.toFirst = builder.toFirst;
        }

        public static final class Builder {
            private final String target;
            private final boolean toFirst;

            public Builder(String target, boolean toFirst) {
                this.target = target;
                this.toFirst = toFirst;
            }

            public TargetLook build() {
                return new TargetLook(this);
            }
        }
    }

    // ---- LiveBaseFragment ----

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.LOOK;
    }

    @Nullable
    @Override
    public View getAnimatedView() {
        return getView();
    }

    @Override
    public boolean isActive() {
        return isAdded() && !isHidden();
    }

    @Override
    public void onCameraReset() {
        resetSelection();
    }

    /** A sideways fling picks the next or the previous look. */
    @Override
    public void onFling(FlingGestureListener.Direction direction) {
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        int step = direction == FlingGestureListener.Direction.LEFT ? 1 : direction == FlingGestureListener.Direction.RIGHT ? -1 : 0;
        if (step == 0) {
            return;
        }
        int count = adapter.getItemCount();
        onItemTapped(null, ((adapter.getSelectedPosition() + step) % count + count) % count);
    }
}
