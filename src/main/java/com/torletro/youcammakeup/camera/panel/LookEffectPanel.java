package com.torletro.youcammakeup.camera.panel;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.pf.common.rx.ErrorHandler;
import com.pf.common.utility.ConditionalGuards;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.torletro.youcammakeup.camera.CameraCtrl;
import com.torletro.youcammakeup.camera.FlingGestureListener;
import com.torletro.youcammakeup.camera.LiveCamController;
import com.torletro.youcammakeup.camera.panel.paging.BasePagingPanel;
import com.torletro.youcammakeup.unit.BusySession;

import eu.davidea.flexibleadapter.SelectableAdapter;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import live.fragment.LiveBaseFragment;

/**
 * The live camera's looks panel: a list of looks, where a tap applies the look and a long press
 * opens the favourite menu of the look.
 */
public class LookEffectPanel extends LiveBaseFragment {
    /** The live camera the panel reports to (event mode and tab, UI reset). */
    public LiveCamController liveCamCtrl;
    public EffectDataConverter<LookEffectItem.BaseLookItem> lookAdapter;
    public RecyclerView lookRecyclerView;
    /** The original-look button, selected while no look is applied. */
    public View originalLookButton;
    /** Shown when a look cannot be edited from the favourite menu. */
    public final LookTip editTip = new LookTip(R.string.look_edit_not_supported);
    public boolean itemSelectionEnabled = true;
    private BusySession applySession;

    /**
     * Told of the applied look, so it can show the look's name.
     */
    public interface LookNameListener {
        void onLookChanged(YMKPrimitiveData.Payload2 look);
    }

    // ---- accessors that the panel's listeners and handlers use ----

    public static EffectDataConverter<LookEffectItem.BaseLookItem> getLookAdapter(LookEffectPanel panel) {
        return panel.lookAdapter;
    }

    public static View getSelectionCtrl(LookEffectPanel panel) {
        return panel.originalLookButton;
    }

    public static LookTip getTipCtrl(LookEffectPanel panel) {
        return panel.editTip;
    }

    public static boolean isFavoriteAllowed(LookEffectPanel panel) {
        return panel.itemSelectionEnabled;
    }

    public static Object getHostObject(LookEffectPanel panel) {
        return panel.cameraController;
    }

    public static LiveCamController getLiveCamForAdd(LookEffectPanel panel) {
        return panel.liveCamCtrl;
    }

    public static LiveCamController getLiveCamForRemove(LookEffectPanel panel) {
        return panel.liveCamCtrl;
    }

    public static LiveCamController getTabCtrlForAdd(LookEffectPanel panel) {
        return panel.liveCamCtrl;
    }

    public static LiveCamController getTabCtrlForRemove(LookEffectPanel panel) {
        return panel.liveCamCtrl;
    }

    public static LiveCamController getLiveCamCtrlHolder(LookEffectPanel panel) {
        return panel.liveCamCtrl;
    }

    public static LiveCamController getApplyEffectCtrlForReset(LookEffectPanel panel) {
        return panel.liveCamCtrl;
    }

    public static ApplyEffectCtrl getApplyEffectCtrl(LookEffectPanel panel) {
        return panel.liveCamCtrl.getCameraController().getApplyCtrl();
    }

    /**
     * The look's effects as an applier of the ctrl: the look's camera effects are prepared, then
     * made the ctrl's applier (BasePagingPanel.createApplyLookFuture's work, run on the calling
     * thread, which must be a worker one).
     */
    public static ListenableFuture<ApplyEffectCtrl.Applier> decodeLook(ApplyEffectCtrl ctrl, YMKPrimitiveData.Payload2 look) {
        return Futures.transform(
                BasePagingPanel.createApplyLookFuture(ctrl, look, false, false, null, MoreExecutors.directExecutor()),
                pair -> pair.first, MoreExecutors.directExecutor());
    }

    /** Redraws the item after its favourite state changed. */
    public static void updateFavoriteItem(LookEffectPanel panel, LookEffectItem item) {
        panel.lookAdapter.notifyItemUpdated(panel.lookAdapter.findPosition(item.getId()));
    }

    /**
     * Selects the look at the position; with scroll the list scrolls to it, with apply the look
     * is applied on the camera.
     */
    public static void selectPosition(LookEffectPanel panel, int position, boolean scroll, boolean apply) {
        EffectDataConverter<LookEffectItem.BaseLookItem> adapter = panel.lookAdapter;
        if (position < 0 || position >= adapter.getItemCount()) {
            return;
        }
        adapter.clearSelection();
        adapter.addSelection(position);
        adapter.notifyDataSetChanged();
        if (scroll && panel.lookRecyclerView != null) {
            panel.lookRecyclerView.smoothScrollToPosition(position);
        }
        if (apply) {
            applyLookItem(panel, adapter.getItem(position));
        }
    }

    /** Applies the look's data on the camera; the busy indicator shows until it is done. */
    public static void applyLookItem(LookEffectPanel panel, LookEffectItem item) {
        if (!(panel.cameraController instanceof CameraCtrl) || item == null) {
            return;
        }
        CameraCtrl cameraCtrl = (CameraCtrl) panel.cameraController;
        hideProgress(panel);
        panel.applySession = panel.getExclusiveUnit();
        panel.addDisposable(item.getDataObservable()
                .firstOrError()
                .flatMap(cameraCtrl::applyPrimitiveData)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> hideProgress(panel))
                .subscribe(result -> panel.setOriginalSelected(false), ErrorHandler.DEFAULT));
    }

    public static void hideProgress(LookEffectPanel panel) {
        if (panel.applySession != null) {
            panel.applySession.close();
            panel.applySession = null;
        }
    }

    // ---- fragment ----

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.panel_camera_looks, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        liveCamCtrl = cameraController;
        if (lookAdapter == null) {
            lookAdapter = createLookAdapter();
        }
    }

    /** The list of looks that the panel shows. */
    public EffectDataConverter<LookEffectItem.BaseLookItem> createLookAdapter() {
        return new LookEffectItemLoader(this, cameraController);
    }

    /** Binds the look list and the original-look button, then loads the looks. */
    public void setupViews() {
        View root = getView();
        if (root == null) {
            return;
        }
        lookRecyclerView = root.findViewById(R.id.pelneVelRecyclerView);
        lookRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        lookRecyclerView.setAdapter(lookAdapter);
        originalLookButton = root.findViewById(R.id.original_look_button);
        originalLookButton.setOnClickListener(v -> onCameraReset());
        setItemSelectionEnabled(itemSelectionEnabled);
        addDisposable(reloadLooks().subscribe(() -> { }, ErrorHandler.DEFAULT));
    }

    @Override
    public void onDestroyView() {
        if (lookAdapter != null) {
            lookAdapter.release();
        }
        super.onDestroyView();
    }

    public boolean isFavoritePanel() {
        return false;
    }

    /** Whether the favourite category is selected; LookFavoriteHandler sets it after an add. */
    public boolean favoriteSelected;

    public void setFavoriteFlag(boolean selected) {
        this.favoriteSelected = selected;
    }

    /** Loads the looks again (after one was saved or deleted). */
    public Completable reloadLooks() {
        return lookAdapter.reload();
    }

    /** Binds the shown looks again, so their favourite and download states are read anew. */
    public Completable refreshLooks() {
        return Completable.fromAction(lookAdapter::notifyDataSetChanged)
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    /** While the camera records, looks cannot be picked. */
    public void setBeautyEnabled(boolean enabled) {
        setItemSelectionEnabled(enabled);
    }

    public void setItemSelectionEnabled(boolean enabled) {
        itemSelectionEnabled = enabled;
        if (lookAdapter != null) {
            lookAdapter.setMode(enabled ? SelectableAdapter.Mode.SINGLE : SelectableAdapter.Mode.IDLE);
        }
    }

    /** The panel shows again (after a recording): looks can be picked again. */
    public void onPanelShown() {
        setItemSelectionEnabled(true);
    }

    /** A back press first ends an open favourite menu. */
    public boolean handleBackPressed() {
        if (lookAdapter != null && lookAdapter.isAnimating()) {
            lookAdapter.setAnimating(false);
            return true;
        }
        return false;
    }

    /** The favourite menu of the look at the position opened: the look is picked and applied. */
    public void openPanel(int position) {
        selectPosition(this, position, true, true);
    }

    public void onItemTapped(View view, int position) {
        if (itemSelectionEnabled && ConditionalGuards.isFragmentAdded(this)) {
            selectPosition(this, position, false, true);
        }
    }

    /** Ends the favourite menu state of the list (after a favourite was removed). */
    public void resetPanel() {
        lookAdapter.setAnimating(false);
    }

    public final void setOriginalSelected(boolean selected) {
        if (originalLookButton != null) {
            originalLookButton.setSelected(selected);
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

    /** Back to the original look: no look is selected and the camera's effects are reset. */
    @Override
    public void onCameraReset() {
        if (lookAdapter != null) {
            lookAdapter.clearSelection();
            lookAdapter.notifyDataSetChanged();
        }
        if (liveCamCtrl != null) {
            liveCamCtrl.resetUi();
        }
        setOriginalSelected(true);
    }

    /** A sideways fling applies the next or the previous look. */
    @Override
    public void onFling(FlingGestureListener.Direction direction) {
        if (!itemSelectionEnabled || lookAdapter == null || lookAdapter.getItemCount() == 0) {
            return;
        }
        int step = direction == FlingGestureListener.Direction.LEFT ? 1 : direction == FlingGestureListener.Direction.RIGHT ? -1 : 0;
        if (step == 0) {
            return;
        }
        int count = lookAdapter.getItemCount();
        int current = lookAdapter.getSelectedPosition();
        if (current < 0 && step < 0) {
            current = 0;
        }
        int next = ((current + step) % count + count) % count;
        selectPosition(this, next, true, true);
    }

    /**
     * A short message over the camera, such as why a look cannot be edited.
     */
    public static final class LookTip {
        @StringRes
        public final int message;

        public LookTip(@StringRes int message) {
            this.message = message;
        }

        public void show(Activity activity, long durationMs, boolean cancelable) {
            showTip(activity, durationMs, cancelable);
        }

        /** Shows the tip for about durationMs; longer than two seconds uses the long toast. */
        public void showTip(Activity activity, long durationMs, boolean cancelable) {
            if (!ConditionalGuards.isActivityAlive(activity)) {
                return;
            }
            Toast.makeText(activity, message, durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }
}
