package com.torletro.youcammakeup.camera.panel.paging;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.rx.ErrorHandler;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.camera.FlingGestureListener;
import com.torletro.youcammakeup.camera.LiveCamController;
import com.torletro.youcammakeup.camera.panel.LookEffectPanel;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.unit.pelnevel.PelneVelUnit;
import com.torletro.youcammakeup.utility.iap.IAPInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import eu.davidea.flexibleadapter.SelectableAdapter;
import io.reactivex.Completable;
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
    /** Loads the pages of looks off the main thread. */
    public final ExecutorService pageExecutor = Executors.newSingleThreadExecutor();
    /** Shown on a long press of a look that needs a purchase. */
    public final LookEffectPanel.LookTip unlockHint = new LookEffectPanel.LookTip(R.string.free_trial_premium_feature_subscribe_to_unlock);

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
        createLookAdapter();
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

    /** Loads the look items again. */
    public Completable refreshItems() {
        return adapter.subscribeLookItems();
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

    public void refreshPanel() {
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
        onLookClicked(position, adapter.getLookKey(position));
    }

    /** In the list's edit mode, a long-pressed look is previewed on the camera. */
    public void loadLookPreview(int position) {
        onItemTapped(null, position);
    }

    /** Called when a look is picked; panels apply it. */
    public void onLookClicked(int position, @Nullable String lookGuid) {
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
