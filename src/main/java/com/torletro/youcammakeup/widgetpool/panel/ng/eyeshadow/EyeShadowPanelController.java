/*
 * Drives the eye-shadow palette browser panel: a builder supplies the host fragment, panel view
 * and helpers, and the constructor finds the child views, wires the buttons, builds a palette
 * adapter, binds it to a two-column grid and starts expanded. show() and hide() slide the panel in
 * and out, swap it with the editing toolbar and save-look button, and keep a gate task that hides
 * the panel when the host activity runs it. loadCategory() fills the adapter and stores its future
 * in refreshFuture, which focusItem() waits on before selecting. Taps on palettes and
 * selectAllItems() both go through dispatchItemSelected() to the registered ItemSelectListener.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.eyeshadow;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.database.ymk.types.CategoryType;
import com.torletro.youcammakeup.unit.ScrollUtils;
import com.torletro.youcammakeup.unit.sku.ItemActionUnit;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.utility.ViewAnimationUtils;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.IterableUtils;
import com.pf.common.utility.ViewGroupHelper;
import com.pf.ymk.model.BeautyMode;

import app.pattern.SelectableAdapter;

import app.ui.DeviceCheck;

import java.util.HashMap;
import java.util.Map;

import futures.FutureUtils;
import futures.TaskCallback;

import w.BarrierView;

import app.galtara.NoticeActivityHelper;

import io.reactivex.Completable;

public final class EyeShadowPanelController {
    public View.OnClickListener moreClickListener;
    public ItemSelectListener itemSelectListener;
    public VisibilityListener visibilityListener;
    public PaletteBrowserAdapter adapter;
    /**
     * Starts as a failed future so a focusItem() made before the first loadCategory() lands in
     * onFailure and does nothing; loadCategory() replaces it with the adapter's load future.
     */
    public ListenableFuture<Boolean> refreshFuture = Futures.immediateFailedFuture(new IllegalStateException("Not yet refresh"));
    public boolean expanded;
    public final EditViewActivity.BaseEditFragment editViewHost;
    public final View panelView;
    public final RecyclerView recyclerView;
    public final View topSpaceView;
    public final View closeButton;
    public final View moreButton;
    public final View moreButtonContainer;
    public final View newIconView;
    public final Drawable shineDrawable, colorDrawable;
    public final SkuUnit skuHelper;
    public final ViewGroupHelper editingAreaHelper;
    public final ViewGroupHelper saveLookHelper;
    public final ItemActionUnit dragHelper;
    /**
     * Id returned by the activity's gate for the pending hide task, or null when none is
     * registered.
     */
    public Integer pendingTaskId;

    /**
     * Setters return the builder for chaining; the constructor dereferences panelView and
     * editViewHost at once, so both must be set before build().
     */
    public static final class Builder {
        public EditViewActivity.BaseEditFragment editViewHost;
        public View panelView;
        public SkuUnit skuHelper;
        public ItemActionUnit dragHelper;

        public Builder() {
        }

        public EyeShadowPanelController build() {
            return new EyeShadowPanelController(this);
        }

        public Builder setEditViewHost(EditViewActivity.BaseEditFragment fragment) {
            editViewHost = fragment;
            return this;
        }

        public Builder setDragHelper(ItemActionUnit helper) {
            dragHelper = helper;
            return this;
        }

        public Builder setPanelView(View view) {
            panelView = view;
            return this;
        }

        public Builder setSkuHelper(SkuUnit helper) {
            skuHelper = helper;
            return this;
        }
    }

    public EyeShadowPanelController(Builder builder) {
        editViewHost = builder.editViewHost;
        panelView = builder.panelView;
        skuHelper = builder.skuHelper;
        dragHelper = builder.dragHelper;

        // Returning true consumes every touch on the panel, so taps on its empty areas do not fall
        // through to views beneath it.
        panelView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        Resources resources = panelView.getResources();
        shineDrawable = resources.getDrawable(R.drawable.colorbtn_eyeshadow_color_shine);
        colorDrawable = resources.getDrawable(R.drawable.colorbtn_eyeshadow_color);

        topSpaceView = findPanelView(R.id.topSpace);
        closeButton = findPanelView(R.id.browserCloseButton);
        moreButton = findPanelView(R.id.moreButton);
        moreButtonContainer = findPanelView(R.id.moreButtonContainer);
        newIconView = findPanelView(R.id.panel_beautify_template_new_icon);
        recyclerView = findPanelView(R.id.browserRecyclerView);

        FragmentActivity activity = editViewHost.getActivity();
        editingAreaHelper = ConditionalGuards.of(activity).isValid() ?
            ViewGroupHelper.wrap(IterableUtils.concat(
                ViewGroupHelper.fromFragment(editViewHost, R.id.editingButtonArea),
                ViewGroupHelper.fromActivity(activity,
                    R.id.topToolBar,
                    R.id.EditViewComparePanel))) : null;
        saveLookHelper = ConditionalGuards.of(activity).isValid() ?
            ViewGroupHelper.fromActivity(activity, R.id.saveCustomLookButton) : null;
        // setupAdapter() must run before setupRecyclerView(), which reads the adapter's span
        // lookup and attaches the adapter.
        setupCloseButton();
        setupMoreButton();
        setupAdapter();
        setupRecyclerView();
        // expanded starts false, so this call flips it to true; a later show() on a visible panel
        // then skips its body because expand() returns false.
        expand();
    }

    /**
     * With no adapter yet there is nothing to load, so an already completed Completable is
     * returned.
     */
    public Completable observeItemSelection(SkuUnit.PaletteHolder holder) {
        if (adapter == null) {
            return Completable.complete();
        }
        return adapter.loadItemById(holder.getGuid());
    }

    /* Select specify item */
    public void focusItem(@NonNull final SkuUnit.PaletteHolder holder) {
        // Waits for the latest category load; if the item is found it is selected and scrolled
        // into view, otherwise the list is only rebound so no stale highlight remains.
        FutureUtils.addCallback(refreshFuture, new TaskCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isRefresh) {
                int index = adapter.indexOfProductId(holder.getGuid());

                if (index > -1) {
                    adapter.selectPosition(index);
                    scrollRecyclerToIndex(index);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Do nothing
            }
        });
    }

    public void setVisibilityListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    public void setMoreClickListener(View.OnClickListener listener) {
        moreClickListener = listener;
    }

    public void setItemSelectListener(ItemSelectListener listener) {
        itemSelectListener = listener;
    }

    public boolean isShowing() {
        return getPanelView().getVisibility() == View.VISIBLE;
    }

    /**
     * Runs when the panel is hidden, or when it is visible but collapsed and expand() just
     * expanded it; the || short-circuits, so expand() is not called on a hidden panel here.
     */
    public void show() {
        if (!isShowing() || expand()) {
            // The hide task is registered only when the panel comes up from hidden, not when an
            // already visible panel is re-expanded.
            if (!isShowing()) {
                scheduleHideTask();
            }

            // Update tag
            boolean hasNewTag = NoticeActivityHelper.hasNewItem("MakeupCategory", CategoryType.fromBeautyMode(BeautyMode.EYE_SHADOW).categoryId);
            newIconView.setVisibility(hasNewTag ? View.VISIBLE : View.GONE);

            getPanelView().setVisibility(View.VISIBLE);
            editingAreaHelper.setVisibility(View.INVISIBLE);

            // Visibilities must be saved before the save-look views are set invisible, or hide()
            // would restore the invisible state.
            recordVisibilities();
            saveLookHelper.setVisibility(View.INVISIBLE);

            Animation animation = ViewAnimationUtils.createAnimation(ViewAnimationUtils.SlideDirection.UP_IN);
            getPanelView().clearAnimation();
            // The slide-in animation goes through DeviceCheck.adjust, while the slide-out in
            // hide() is started unadjusted.
            getPanelView().startAnimation(DeviceCheck.adjust(animation));

            notifyExpandChanged(expanded);
        }
    }

    public void hide() {
        if (!isShowing()) {
            return;
        }

        // Hands any pending gate task id back to the activity so the scheduled hide does not
        // linger after the panel is already hidden.
        clearPendingTask();

        getPanelView().setVisibility(View.INVISIBLE);
        editingAreaHelper.setVisibility(View.VISIBLE);
        restoreVisibilities();

        Animation animation = ViewAnimationUtils.createAnimation(ViewAnimationUtils.SlideDirection.DOWN_OUT);
        getPanelView().clearAnimation();
        getPanelView().startAnimation(animation);
    }

    public final void clearPendingTask() {
        BaseFragmentActivity activity = editViewHost.getEditActivity();
        // The id is passed to checkGate only when both exist; it is cleared in every case so a
        // stale id is never reused.
        if (activity != null && pendingTaskId != null) {
            activity.checkGate(pendingTaskId);
        }
        pendingTaskId = null;
    }

    // Registers a task on the activity that hides this panel when run.
    public final void scheduleHideTask() {
        EditViewActivity activity = editViewHost.getEditActivity();
        if (activity != null) {
            // When run, the task hides the panel and reports the current expanded flag as the
            // collapse state.
            pendingTaskId = activity.addRunnableToGate(new Runnable() {
                @Override
                public void run() {
                    hide();
                    notifyCollapseChanged(expanded);
                }
            });
        }
    }

    /**
     * Keyed by each save-look view, holding its visibility from just before show(); emptied after
     * every restore.
     */
    public final Map<View, Integer> savedVisibilities = new HashMap<>();

    public final void recordVisibilities() {
        savedVisibilities.clear();
        saveLookHelper.forEach(this::recordVisibility);
    }

    public final void recordVisibility(View view) {
        savedVisibilities.put(view, view.getVisibility());
    }

    public final void restoreVisibilities() {
        // Puts each recorded view back to the visibility it had before show(), then empties the
        // map so a second hide() restores nothing.
        for (Map.Entry<View, Integer> entry : savedVisibilities.entrySet()) {
            entry.getKey().setVisibility(entry.getValue());
        }
        savedVisibilities.clear();
    }

    @SuppressWarnings("unchecked")
    public final <V extends View> V findPanelView(@IdRes int viewId) {
        return (V) getPanelView().findViewById(viewId);
    }

    public final ListenableFuture<Boolean> loadCategory(final EyeShadowPanel.PaletteCategory category) {
        // A null or UNDEFINED category loads nothing and leaves refreshFuture untouched, returning
        // false immediately.
        if (category == null || category == EyeShadowPanel.PaletteCategory.UNDEFINED) {
            return Futures.immediateFuture(false);
        }

        // Rebuild the adapter unless the current category is the favorite list
        if (adapter.getCategory() != EyeShadowPanel.PaletteCategory.FAVORITE) {
            setupAdapter();
            setupRecyclerView();
        }

        return refreshFuture = adapter.loadCategory(category);
    }

    public final void selectByKey(final String key) {
        final int index = adapter.indexOfProductId(key);
        // An unknown key, giving index -1, leaves the current selection unchanged.
        if (index < 0) {
            return;
        }

        adapter.setSelection(index);
        adapter.notifyDataSetChanged();
    }

    public final void notifyExpandChanged(boolean isExpand) {
        if (visibilityListener != null) {
            visibilityListener.onExpandChanged(isExpand);
        }
    }

    public final void notifyCollapseChanged(boolean isCollapse) {
        if (visibilityListener != null) {
            visibilityListener.onCollapseChanged(isCollapse);
        }
    }

    /**
     * Returns true only on the change from collapsed to expanded; it also resets any vertical
     * offset so the panel sits at its laid-out position.
     */
    public final boolean expand() {
        if (!expanded) {
            expanded = true;
            topSpaceView.setVisibility(View.GONE);
            moreButtonContainer.setVisibility(View.VISIBLE);
            getPanelView().setTranslationY(0);
            return true;
        } else {
            return false;
        }
    }

    public final void setupAdapter() {
        final FragmentActivity activity = editViewHost.getActivity();
        // An invalid activity skips building, so any earlier adapter stays in place.
        if (!ConditionalGuards.of(activity).isValid()) {
            return;
        }

        adapter = new PaletteBrowserAdapter(activity, colorDrawable, shineDrawable, skuHelper);

        // Shared by single-color and multi-color palette cells: tapping either selects that
        // position and reports it with the flag false.
        SelectableAdapter.SelectionFilter selectFilter = (viewHolder) -> {
            adapter.selectPosition(viewHolder.getItemPosition());
            dispatchItemSelected(false);
            return true;
        };

        adapter.setSelectFilter(PaletteBrowserAdapter.ViewType.PALETTE_SINGLE_COLOR.ordinal(), selectFilter);
        adapter.setSelectFilter(PaletteBrowserAdapter.ViewType.PALETTE_MULTI_COLOR.ordinal(), selectFilter);

        // Links the drag helper to the activity's barrier: the panel counts as locked while the
        // barrier shows, dismiss hides it, and a touch listener shows it over the recycler view.
        dragHelper.bindPanel(adapter, new ItemActionUnit.PanelCallback() {
            @Override
            public boolean isPanelLocked() {
                return editViewHost.getEditActivity().isBarrierVisible();
            }

            @Override
            public void dismiss() {
                editViewHost.getEditActivity().hideBarrier();
            }

            @Override
            public void setTouchListener(BarrierView.OnBarrierTouchListener listener) {
                editViewHost.getEditActivity().showBarrier(recyclerView, listener);
            }
        });
    }

    public final void setupCloseButton() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                // A close tap always reports collapse as true, unlike the gate task, which reports
                // the expanded flag.
                notifyCollapseChanged(true);
            }
        });
    }

    public final void setupRecyclerView() {
        // Two spans; the adapter's span lookup decides per item whether it fills one column or
        // both.
        final GridLayoutManager layoutManager = new GridLayoutManager(getPanelView().getContext(), 2);
        layoutManager.setSpanSizeLookup(adapter.getSpanSizeLookup());
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // No item animator, so selection rebinds from notifyDataSetChanged() redraw without change
        // animations.
        recyclerView.setItemAnimator(null);
    }

    public final void setupMoreButton() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The external listener runs first; the new-item badge is then hidden whether or
                // not a listener is set.
                if (moreClickListener != null) {
                    moreClickListener.onClick(view);
                }

                newIconView.setVisibility(View.GONE);
            }
        });
    }

    public final View getPanelView() {
        return panelView;
    }

    public final void selectAllItems() {
        dispatchItemSelected(true);
    }

    /**
     * With no listener nothing is computed; otherwise the selected palette's holder is sent, or
     * EMPTY_PALETTE when the adapter has no valid selection.
     */
    public final void dispatchItemSelected(boolean b) {
        if (itemSelectListener == null) {
            return;
        }

        if (adapter.isSelectionValid()) {
            final PaletteBrowserAdapter.PaletteItem item = adapter.getSelectedItem();
            itemSelectListener.onItemSelected(item.getSkuItem2(), b);
        } else {
            itemSelectListener.onItemSelected(SkuUnit.PaletteHolder.EMPTY_PALETTE, b);
        }
    }

    public final void scrollRecyclerToIndex(final int index) {
        scrollIntoView(recyclerView, index);
    }

    /**
     * Scrolls only when the target is not already visible, then aligns it to the top edge with
     * offset 0; for example, target 12 off-screen becomes the first visible row.
     */
    public static void scrollIntoView(@NonNull RecyclerView list, final int indexToShow) {
        if (!ScrollUtils.isPositionShown(list, indexToShow)) {
            if (list.getLayoutManager() != null) {
                // The cast holds for the layout set in setupRecyclerView(), since
                // GridLayoutManager extends LinearLayoutManager.
                LinearLayoutManager layoutManager = (LinearLayoutManager) list.getLayoutManager();
                layoutManager.scrollToPositionWithOffset(indexToShow, 0);
            }
        }
    }

    /**
     * onExpandChanged is called from show(); onCollapseChanged comes from the close button and the
     * gate hide task.
     */
    public interface VisibilityListener {
        void onExpandChanged(boolean isExpand);

        void onCollapseChanged(boolean isCollapse);
    }

    public interface ItemSelectListener {
        /**
         * Receives true from selectAllItems() and false from a palette tap.
         */
        void onItemSelected(SkuUnit.PaletteHolder holder, boolean isInitial);
    }
}
