/*
 * Drives the eye shadow palette panel, where a palette list (the current paletteAdapter) sits
 * beside a horizontal color list, a shimmer toggle and a seek bar that edit the chosen palette.
 * Nearly every edit takes the same route: findSelectedPalette finds the selected PaletteItem,
 * copySelection gives a PaletteState, one setter changes it, and setSelection stores it back
 * before a listener is told. PaletteState keeps the palette's colors and a chosen index; when its
 * palette info has a sub-palette guid, indices pass through getColorIndices to reach the full
 * color list. Until createPaletteAdapter has set paletteAdapter, findSelectedPalette returns null
 * and most edits do nothing.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.eyeshadow;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.SeekBarUnit;
import com.torletro.youcammakeup.unit.WorkCallback;
import com.torletro.youcammakeup.unit.WorkUnits;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import app.preferences.AppSettings;
import featureflags.FeatureFlags;
import com.torletro.youcammakeup.utility.ViewVisibilityUtils;
import com.torletro.youcammakeup.widgetpool.common.CustomLinearLayoutManager;
import com.google.common.collect.Lists;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;

import app.pattern.SelectableAdapter;
import validation.Preconditions2;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.multilayer.AppSchedulers;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;

import w.dialogs.BusyIndicatorDialog;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Holds both the widgets and the listeners, so every callback from the seek bar, the color list or
 * the shimmer button comes back here and reaches the selected palette through findSelectedPalette.
 */
public final class EyeShadowPanelController2 {

    /**
     * The fragment whose activity builds the color adapter and whose context builds the color
     * list's layout manager.
     */
    public final EditViewActivity.BaseEditFragment host;
    public final View perfectStyleContainer;
    /**
     * Both drawables are handed to each new EyeShadowColorAdapter, so they outlive reloadColors.
     */
    public final Drawable shineDrawable;
    public final Drawable colorDrawable;
    public SeekBarUnit seekBar;
    public View shimmerSwitcher;
    public RecyclerView colorRecyclerView;
    /**
     * Replaced by each initColorAdapter call, and reloadColors calls it again.
     */
    public EyeShadowColorAdapter colorAdapter;
    public View colorWidgets;
    /**
     * The adapter most recently made by createPaletteAdapter, and the one every selection lookup
     * reads.
     */
    public PerfectStylePaletteAdapter paletteAdapter;
    /**
     * While true, the seek bar's isBusy override reports busy whatever the base class says.
     */
    public boolean forceShow;

    public interface IndexListener {

        void onIndexChanged(int activeIndex);
    }

    public interface VisibilityListener {

        void onVisibilityChanged(int visibility);
    }

    public interface PaletteUpdateListener {

        void onPaletteUpdated(@NonNull PaletteState paletteState);
    }

    public interface PaletteClickListener {

        void onPaletteClick(View panelWidget, PerfectStylePaletteAdapter.PaletteItem item);
    }

    public interface PaletteStateListener {

        void onPaletteState(PaletteState paletteState, boolean fromUser, boolean finished);
    }

    public PaletteStateListener paletteStateListener;
    public PaletteUpdateListener paletteUpdateListener;
    public IndexListener indexListener;
    public VisibilityListener visibilityListener;
    /**
     * Keeps the last adapter made for each category, which the next adapter of that category gets
     * as its parent; FAVORITE adapters are never stored here.
     */
    public final Map<EyeShadowPanel.PaletteCategory, PerfectStylePaletteAdapter> paletteAdapters = new EnumMap<>(EyeShadowPanel.PaletteCategory.class);

    public final ColorEditor colorEditor = new ColorEditor();
    public View colorCloseButton;
    public PaletteClickListener paletteClickListener;

    /**
     * The order matters: the container must be set before the init methods search inside it, and
     * initRecyclerView must follow initColorAdapter because it attaches colorAdapter to the list.
     */
    public EyeShadowPanelController2(EditViewActivity.BaseEditFragment host, View panelWidget) {
        this.host = host;
        this.perfectStyleContainer = panelWidget.findViewById(R.id.perfectStyleWidgets);
        Resources res = panelWidget.getResources();
        this.shineDrawable = res.getDrawable(R.drawable.colorbtn_eyeshadow_color_shine);
        this.colorDrawable = res.getDrawable(R.drawable.colorbtn_eyeshadow_color);
        this.initColorWidgets();
        this.initSeekBar(panelWidget);
        this.initShimmerSwitcher();
        this.initCloseButton();
        this.initColorAdapter();
        this.initRecyclerView();
    }

    /**
     * Checks only the outer container, so it stays true while the color widgets and seek bar are
     * hidden.
     */
    public boolean isVisible() {
        return this.getPerfectStyleContainer().getVisibility() == View.VISIBLE;
    }

    public void show() {
        this.setWidgetVisibility(View.VISIBLE);
    }

    /**
     * Hides the outer container and the color widgets, which also tells the visibility listener.
     */
    public void hide() {
        this.setWidgetVisibility(View.INVISIBLE);
        this.setPanelVisibility(View.INVISIBLE);
    }

    @NonNull
    public PaletteState getPaletteState() {
        // With no valid selection the shared EMPTY constant is returned, whose colors list is
        // empty and whose index is -1.
        PerfectStylePaletteAdapter.PaletteItem selected = this.findSelectedPalette();
        return selected != null ? selected.copySelection() : PaletteState.EMPTY;
    }

    public SeekBarUnit getSeekBar() {
        return this.seekBar;
    }

    public final View getPerfectStyleContainer() {
        return this.perfectStyleContainer;
    }

    /**
     * For example, a second LIPS-like category call gets the first adapter as parent and replaces
     * it in the map, while a FAVORITE call gets whatever was stored under FAVORITE, which is
     * nothing because FAVORITE is never put.
     */
    public PerfectStylePaletteAdapter createPaletteAdapter(final Activity activity, EyeShadowPanel.PaletteCategory category) {
        PerfectStylePaletteAdapter parent = this.paletteAdapters.get(category);
        this.paletteAdapter = new PerfectStylePaletteAdapter(activity, this, parent);
        if (category != EyeShadowPanel.PaletteCategory.FAVORITE) {
            this.paletteAdapters.put(category, this.paletteAdapter);
        }
        return this.paletteAdapter;
    }

    /**
     * Nothing runs until the Completable is subscribed, and then the selection happens on the
     * subscribing thread.
     */
    public Completable selectPaletteAsync(SkuUnit.PaletteHolder paletteHolder) {
        return Completable.fromRunnable(() -> this.selectPaletteIndex(paletteHolder));
    }

    /**
     * An id that findPosition cannot place, a negative result, is looked up again with
     * indexOfProductId.
     */
    public final void selectPaletteIndex(SkuUnit.PaletteHolder paletteHolder) {
        int newIndex = this.paletteAdapter.findPosition(paletteHolder.getGuid());
        if (newIndex < 0) {
            newIndex = this.paletteAdapter.indexOfProductId(paletteHolder.getGuid());
        }
        // If both lookups miss, the negative index is stored, and findSelectedPalette then treats
        // the adapter as having no selection.
        this.paletteAdapter.setSelectedPosition(newIndex);
    }

    /**
     * Reads the selected palette's selection once and resolves its texture indices off the calling
     * thread. The colors are then applied on the scheduler from AndroidSchedulers.mainThread(). When no palette is
     * selected, the Completable.complete() task is returned.
     */
    public Completable loadPaletteColors(SkuUnit.PatternHolder pattern, @Nullable List<Integer> colorIndices) {
        PerfectStylePaletteAdapter.PaletteItem item = this.findSelectedPalette();
        if (item == null) {
            return Completable.complete();
        }
        String patternId = pattern.getPattern().getGuid();
        // The state captured here is the one applyColorsAndRefresh stores back, so the stored
        // selection is this state with new indices, not whatever the item held when the lookup
        // finished.
        PaletteState paletteState = item.copySelection();
        return Single.fromCallable(() -> resolveColors(paletteState, colorIndices, patternId))
                .subscribeOn(AppSchedulers.BACKGROUND)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(colors -> this.createApplyTask(paletteState, item, colors));
    }

    // Uses the given indices for customized palettes, otherwise loads them for the pattern.
    public static List<Integer> resolveColors(PaletteState state, List<Integer> patternColors, String patternId) {
        // A custom palette with null indices falls through to the lookup, as any palette without
        // custom indices does.
        if (state.getPaletteInfo().isCustom() && patternColors != null) {
            return patternColors;
        }
        String paletteId = state.getPaletteInfo().getGuid();
        // A sub-palette guid chooses the color-set lookup keyed by pattern, palette and
        // sub-palette; otherwise the lookup uses only pattern and palette.
        return !TextUtils.isEmpty(state.getPaletteInfo().getSubPaletteGuid()) ? PanelDataCenter.getColorSetTextureIndices(patternId, paletteId, state.getPaletteInfo().getSubPaletteGuid())
                : PanelDataCenter.getTextureIndices(patternId, paletteId);
    }

    public final CompletableSource createApplyTask(PaletteState state, PerfectStylePaletteAdapter.PaletteItem item, List<Integer> colors) {
        return Completable.fromRunnable(() -> this.applyColorsAndRefresh(state, colors, item));
    }

    /**
     * After the indices are written, hidePalette resets every palette item and hides the color
     * widgets, so loading colors always ends with the color panel closed.
     */
    public final void applyColorsAndRefresh(PaletteState state, List<Integer> colors, PerfectStylePaletteAdapter.PaletteItem item) {
        state.setIndices(colors);
        item.setSelection(state);
        this.hidePalette();
    }

    public void refreshVisibility(boolean panelHidden) {
        PerfectStylePaletteAdapter.PaletteItem item = this.findSelectedPalette();
        // For example, panelHidden false with a selected item whose current index is -1 still
        // gives INVISIBLE; only an index of 0 or more shows the panel.
        int visibility = panelHidden || item == null || item.getCurrentIndex() < 0 ? View.INVISIBLE : View.VISIBLE;
        this.setPanelVisibility(visibility);
    }

    public void adjustColorIndex(int currentIndex) {
        this.colorEditor.selectIndex(currentIndex);
    }

    /**
     * Stores the new index, then makes the shimmer button, the seek bar and the color list show
     * the chosen color; for a color that is not the main one the widgets are synced but the stored
     * index is cleared again.
     */
    public void selectColor(int currentIndex, boolean mainColor) {
        PerfectStylePaletteAdapter.PaletteItem item = this.findSelectedPalette();
        if (item == null) {
            this.setPanelVisibility(View.INVISIBLE);
            return;
        }
        // The color widgets and seek bar are shown only when the chosen color is the main one.
        this.setPanelVisibility(mainColor ? View.VISIBLE : View.INVISIBLE);
        PaletteState paletteState = item.copySelection();
        paletteState.setIndex(currentIndex);
        item.setSelection(paletteState);
        // These widget updates read the state just stored, so they reflect the color at the new
        // index: shimmer drives the button and bitmap mode, intensity drives the seek bar, and the
        // color value picks the list position.
        this.colorAdapter.setUseOnBitmap(paletteState.isShimmerEnabled());
        this.shimmerSwitcher.setActivated(paletteState.isShimmerEnabled());
        this.seekBar.setProgress(paletteState.getSaturation());
        final int activeIndex = this.colorAdapter.findPositionOfColor(paletteState.getBrightness());
        this.colorAdapter.setSelectedPosition(activeIndex);
        // A color value not present in the list gives -1, and then nothing is scrolled.
        if (activeIndex >= 0) {
            // The scroll is posted so that it runs after the adapter's pending layout. Without the
            // post, scrollToPosition could act on a list that has not been laid out yet.
            this.colorRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    colorRecyclerView.scrollToPosition(activeIndex);
                }
            });
        }
        // Clearing happens after the widget sync, so the widgets show the chosen color while the
        // stored selection ends with index -1.
        if (!mainColor) {
            paletteState = item.copySelection();
            paletteState.clearIndex();
            item.setSelection(paletteState);
        }
        // The listener is called without a null check, so setIndexListener must run before this
        // method.
        this.indexListener.onIndexChanged(currentIndex);
    }

    /**
     * Locks the list, dims the color widgets to half alpha and adds the force-hide flag to the
     * seek bar; enableColorPanel undoes each of these steps.
     */
    public void disableColorPanel() {
        ViewVisibilityUtils.lockRecyclerView(this.colorRecyclerView);
        this.colorWidgets.setEnabled(false);
        this.colorWidgets.setAlpha(0.5f);
        this.shimmerSwitcher.setEnabled(false);
        this.shimmerSwitcher.setAlpha(1.0f);
        this.seekBar.addFlag(SeekBarUnit.Flag.MODE_FORCE_HIDE);
    }

    public void enableColorPanel() {
        ViewVisibilityUtils.unlockRecyclerView(this.colorRecyclerView);
        this.colorWidgets.setEnabled(true);
        this.colorWidgets.setAlpha(1.0f);
        this.shimmerSwitcher.setEnabled(true);
        this.shimmerSwitcher.setAlpha(1.0f);
        this.seekBar.removeFlag(SeekBarUnit.Flag.MODE_FORCE_HIDE);
    }

    /**
     * Stores the index and editing flag on the selected item and redraws the palette list.
     */
    public void applyColorIntensity(int currentIndex, boolean needResetColorId) {
        PerfectStylePaletteAdapter.PaletteItem item = this.findSelectedPalette();
        if (item == null || this.paletteAdapter == null) {
            return;
        }

        // When the selection belongs to a palette other than the item's own holder, the index is
        // reset to 0.
        if (!Preconditions2.equal(item.getPaletteHolder().getGuid(), item.copySelection().getPaletteInfo().getGuid())) {
            currentIndex = 0;
        }
        item.setCurrentIndex(currentIndex);

        item.setEditing(needResetColorId);

        this.paletteAdapter.notifyDataSetChanged();
    }

    /**
     * Works on the given item rather than the selected one; a null item is ignored.
     */
    public void applyPaletteStyle(SkuUnit.PaletteHolder palette, PerfectStylePaletteAdapter.PaletteItem item) {
        if (item == null) {
            return;
        }
        item.updateSelection(palette);
        this.paletteAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a state whose source is the item's holder and whose info is the given palette,
     * keeping the index and the colors just set.
     */
    public void applyPaletteStyleColors(SkuUnit.PaletteHolder palette, List<YMKPrimitiveData.MakeupColor> colors) {
        PerfectStylePaletteAdapter.PaletteItem item = this.findSelectedPalette();
        if (item == null) {
            return;
        }
        // setColors runs against the old palette info, so the sub-palette check uses the
        // selection's previous palette, not the given one.
        PaletteState paletteState = item.copySelection();
        paletteState.setColors(colors);
        item.setSelection(new PaletteState(item.getPaletteHolder(), palette, paletteState));
    }

    /**
     * Leaves editing mode on the selected item and redraws the palette list.
     */
    public void collapse() {
        PerfectStylePaletteAdapter.PaletteItem item = this.findSelectedPalette();
        if (item == null || this.paletteAdapter == null) {
            return;
        }
        item.setEditing(false);
        this.paletteAdapter.notifyDataSetChanged();
    }

    public void collapseLayout() {
        this.setPanelVisibility(View.INVISIBLE);
    }

    /**
     * When the activity is not valid, initColorAdapter returns early and the old adapter is
     * attached to the list again.
     */
    public void reloadColors() {
        this.initColorAdapter();
        this.initRecyclerView();
    }

    /**
     * Called by the seek bar with its fromUser and finished flags; nothing is sent without a
     * listener or a selection.
     */
    public final void dispatchPaletteState(boolean fromUser, boolean finished) {
        PerfectStylePaletteAdapter.PaletteItem item = this.findSelectedPalette();
        if (this.paletteStateListener != null && item != null) {
            this.paletteStateListener.onPaletteState(item.copySelection(), fromUser, finished);
        }
    }

    /**
     * Called after shimmer toggles and color-list picks; nothing is sent without a listener or a
     * selection.
     */
    public final void firePaletteUpdate() {
        PerfectStylePaletteAdapter.PaletteItem item = this.findSelectedPalette();
        if (this.paletteUpdateListener != null && item != null) {
            this.paletteUpdateListener.onPaletteUpdated(item.copySelection());
        }
    }

    public final void applyShimmer(boolean shimmering) {
        PerfectStylePaletteAdapter.PaletteItem selectedItem = this.findSelectedPalette();
        if (selectedItem != null) {
            PaletteState state = selectedItem.copySelection();
            state.setShimmer(shimmering);
            selectedItem.setSelection(state);
        }
        // The color list's bitmap mode follows the flag even when no palette is selected.
        this.colorAdapter.setUseOnBitmap(shimmering);
    }

    public final void initColorAdapter() {
        FragmentActivity activity = this.host.getActivity();
        if (!ConditionalGuards.of(activity).isValid()) {
            return;
        }
        this.colorAdapter = new EyeShadowColorAdapter(activity, this.colorDrawable, this.shineDrawable);
        // The filter always returns true; on each color pick it moves the list selection, writes
        // that color item's color id through setAlpha into the active color, and fires a palette
        // update.
        this.colorAdapter.setSelectFilter(EyeShadowColorAdapter.ViewType.COLOR.ordinal(), new SelectableAdapter.SelectionFilter() {
            @Override
            public boolean matches(SelectableAdapter.SelectableViewHolder viewHolder) {
                int position = viewHolder.getItemPosition();
                colorAdapter.setSelectedPosition(position);
                EyeShadowColorAdapter.ColorItem colorItem = colorAdapter.getItem(position);
                PerfectStylePaletteAdapter.PaletteItem selected = findSelectedPalette();
                if (selected != null) {
                    PaletteState state = selected.copySelection();
                    state.setAlpha(colorItem.getColorId());
                    selected.setSelection(state);
                }
                EyeShadowPanelController2.this.firePaletteUpdate();
                return true;
            }
        });
    }

    public final void setWidgetVisibility(int targetVisibility) {
        this.getPerfectStyleContainer().setVisibility(targetVisibility);
    }

    /**
     * The listener is told on every call, even when the visibility does not change.
     */
    public final void setPanelVisibility(int targetVisibility) {
        this.colorWidgets.setVisibility(targetVisibility);
        this.seekBar.setVisibility(targetVisibility);
        if (this.visibilityListener != null) {
            this.visibilityListener.onVisibilityChanged(targetVisibility);
        }
    }

    public final void initSeekBar(View view) {
        this.seekBar = new SeekBarUnit.SeekBarUnit1(view) {
            @Override
            public void onProgressApplied(int progress, boolean fromUser, boolean finished) {
                PerfectStylePaletteAdapter.PaletteItem selected = EyeShadowPanelController2.this.findSelectedPalette();
                if (selected != null) {
                    PaletteState state = selected.copySelection();
                    state.setOpacity(progress);
                    selected.setSelection(state);
                }
                EyeShadowPanelController2.this.dispatchPaletteState(fromUser, finished);
            }

            @Override
            public boolean isBusy() {
                return super.isBusy() || EyeShadowPanelController2.this.forceShow;
            }
        };
        // The work callback built from the host is set as the seek bar's stop action once, at
        // construction.
        WorkCallback msg = WorkUnits.fromEditContext(this.host)
                .setTitleRes(BusyIndicatorDialog.Text.PROCESSING.stringResId).execute();
        this.seekBar.setStopAction(msg);
        // The compact slider flag is read only here, so changing it later does not collapse an
        // existing seek bar.
        if (FeatureFlags.Slider.isCompact()) {
            this.seekBar.collapseLayout();
        }
    }

    public final void initColorWidgets() {
        this.colorWidgets = this.getPerfectStyleContainer().findViewById(R.id.colorWidgets);
    }

    public final void initShimmerSwitcher() {
        this.shimmerSwitcher = this.getPerfectStyleContainer().findViewById(R.id.shimmerSwitcher);
        this.shimmerSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is the button's inverse; it is stored on the button, written into
                // the selected color, then announced.
                boolean activated = !v.isActivated();
                shimmerSwitcher.setActivated(activated);
                applyShimmer(activated);
                firePaletteUpdate();
            }
        });
    }

    public final void initCloseButton() {
        this.colorCloseButton = this.perfectStyleContainer.findViewById(R.id.colorCloseBtn);
        this.colorCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the color panel also resets every palette item through hidePalette.
                hidePalette();
            }
        });
    }

    public final void initRecyclerView() {
        this.colorRecyclerView = this.getPerfectStyleContainer().findViewById(R.id.colorRecyclerView);
        this.colorRecyclerView.setAdapter(this.colorAdapter);
        // The list scrolls horizontally and is not reversed.
        this.colorRecyclerView.setLayoutManager(new CustomLinearLayoutManager(this.host.requireContext(), RecyclerView.HORIZONTAL, false));
    }

    /**
     * Returns null with no adapter or when the selected position is outside the items; for
     * example, 5 items with position 5 or -1 gives null.
     */
    @Nullable
    public final PerfectStylePaletteAdapter.PaletteItem findSelectedPalette() {
        if (this.paletteAdapter == null) {
            return null;
        }
        int selectedPos = this.paletteAdapter.getSelectedPosition();
        if (selectedPos >= 0 && selectedPos < this.paletteAdapter.getItemCount()) {
            return this.paletteAdapter.getSelectedItem();
        }
        return null;
    }

    /**
     * Replaces the selected palette's colors through PaletteState.setColors, so a sub-palette only
     * changes its mapped slots.
     */
    public final void setPaletteColors(List<YMKPrimitiveData.MakeupColor> colors) {
        PerfectStylePaletteAdapter.PaletteItem item = this.findSelectedPalette();
        if (item != null) {
            PaletteState paletteState = item.copySelection();
            paletteState.setColors(colors);
            item.setSelection(paletteState);
        }
    }

    public void setForceShow(boolean forceShow) {
        this.forceShow = forceShow;
    }

    public void applyColorsToEditor(List<YMKPrimitiveData.MakeupColor> paletteColors) {
        this.colorEditor.updateColors(paletteColors);
    }

    public void setPaletteUpdateListener(PaletteUpdateListener paletteUpdateListener) {
        this.paletteUpdateListener = paletteUpdateListener;
    }

    public void setIndexListener(IndexListener indexListener) {
        this.indexListener = indexListener;
    }

    public void setVisibilityListener(VisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    public void setPaletteClickListener(PaletteClickListener paletteClickListener) {
        this.paletteClickListener = paletteClickListener;
    }

    /**
     * Forwards a palette tap to the listener when one is set.
     */
    public void notifyPaletteClick(View panelWidget, PerfectStylePaletteAdapter.PaletteItem item) {
        if (this.paletteClickListener != null) {
            this.paletteClickListener.onPaletteClick(panelWidget, item);
        }
    }

    /**
     * The adapter check lets this run before any palette adapter exists; the color widgets are
     * hidden either way.
     */
    public void hidePalette() {
        if (paletteAdapter != null) {
            this.paletteAdapter.resetAllItems();
        }
        this.setPanelVisibility(View.INVISIBLE);
    }

    /**
     * The found position is selected and then removed from the adapter at that same position.
     */
    public void selectPaletteStyle(SkuUnit.PaletteHolder paletteHolder) {
        int selectedPosition = this.paletteAdapter.findPosition(paletteHolder.getGuid());
        this.paletteAdapter.setSelectedPosition(selectedPosition);
        this.paletteAdapter.removeItem(selectedPosition);
    }

    public void setPaletteStateListener(PaletteStateListener paletteStateListener) {
        this.paletteStateListener = paletteStateListener;
    }

    /**
     * A palette's editable selection: its own MakeupColor list, the source holder, the palette
     * info, and an index where -1 means no color chosen.
     */
    public static final class PaletteState {

        /**
         * Both holders are EMPTY_PALETTE, so the constructor skips loading colors and the list
         * stays empty.
         */
        public static final PaletteState EMPTY = new PaletteState(SkuUnit.PaletteHolder.EMPTY_PALETTE, SkuUnit.PaletteHolder.EMPTY_PALETTE);
        public final List<YMKPrimitiveData.MakeupColor> colors = new ArrayList<>();
        public final SkuUnit.PaletteHolder source;
        public final SkuUnit.PaletteHolder paletteInfo;
        public int index;

        /**
         * A non-empty info must carry a Palette item with non-null colors; its colors become new
         * MakeupColor objects and no index is chosen.
         */
        public PaletteState(SkuUnit.PaletteHolder source, SkuUnit.PaletteHolder info) {
            this.source = source;
            this.paletteInfo = info;
            index = -1;
            if (info != SkuUnit.PaletteHolder.EMPTY_PALETTE) {
                this.replaceColors(Preconditions2.checkNotNull(((YMKPrimitiveData.Palette) info.getItem()).getColors()));
            }

        }

        /**
         * Keeps the source, the info, the index and the colors of the given state.
         */
        public PaletteState(PaletteState state) {
            this(state.getSource(), state.getPaletteInfo(), state);
        }

        /**
         * The colors pass through copyColors and then through replaceColors, so this state gets
         * its own MakeupColor objects.
         */
        public PaletteState(SkuUnit.PaletteHolder source, SkuUnit.PaletteHolder paletteHolder, PaletteState paletteState) {
            this.source = source;
            this.paletteInfo = paletteHolder;
            index = paletteState.getIndex();
            this.replaceColors(paletteState.copyColors());
        }

        /**
         * Returns the color's intensity; a null color fails the not-null check.
         */
        public static Integer toColorInt(YMKPrimitiveData.MakeupColor color) {
            return Preconditions2.checkNotNull(color).getIntensity();
        }

        /**
         * Each color is stored as a new MakeupColor built from the input, so setters on this
         * state's colors act on objects other than the input list's.
         */
        public final void replaceColors(List<YMKPrimitiveData.MakeupColor> newColors) {
            this.colors.clear();
            Iterator<YMKPrimitiveData.MakeupColor> iterator = newColors.iterator();
            while (iterator.hasNext()) {
                YMKPrimitiveData.MakeupColor newColor = iterator.next();
                this.colors.add(new YMKPrimitiveData.MakeupColor(newColor));
            }

        }

        // With a color set, only the colors at the palette's color indices are replaced.
        public final void setColors(List<YMKPrimitiveData.MakeupColor> colorList) {
            if (TextUtils.isEmpty(this.paletteInfo.getSubPaletteGuid())) {
                this.replaceColors(colorList);
            } else {
                List<YMKPrimitiveData.MakeupColor> newColors = new ArrayList<>(this.colors);
                List<Integer> indices = this.paletteInfo.getColorIndices();
                // Example: colorIndices [2, 5], six stored colors and a two-color list [a, b] put
                // a at slot 2 and b at slot 5; an index of 6 or more, or a missing list entry, is
                // skipped.
                for (int i = 0; i < indices.size(); i++) {
                    if (indices.get(i) < this.colors.size() && i < colorList.size()) {
                        newColors.set(indices.get(i), colorList.get(i));
                    }
                }
                this.replaceColors(newColors);
            }
        }

        public final void setShimmer(boolean value) {
            this.getSelectedColor().setShimmer(value);
            // Shimmer on sets its intensity to 100; off sets it to 0.
            this.getSelectedColor().setShimmerIntensity(value ? 100 : 0);
        }

        public SkuUnit.PaletteHolder getSource() {
            return this.source;
        }

        public final int getBrightness() {
            // Returns the active color's color value, which selectColor uses to find a position in
            // the color list.
            return this.getSelectedColor().getColor();
        }

        public int getActiveIndex() {
            // Example: with a sub-palette and colorIndices [2, 5], index 1 maps to 5; an index
            // outside those indices, or no sub-palette, returns the index unchanged.
            if (!TextUtils.isEmpty(this.paletteInfo.getSubPaletteGuid()) && this.index >= 0 && this.index < this.paletteInfo.getColorIndices().size()) {
                return this.paletteInfo.getColorIndices().get(this.index);
            }
            return this.index;
        }

        public int getIndex() {
            return this.index;
        }

        public List<Integer> getColorValues() {
            Iterator<Integer> iterator;
            int i;
            if (TextUtils.isEmpty(this.paletteInfo.getSubPaletteGuid())) {
                // Without a sub-palette this is a Guava transform view over the colors list, so it
                // reflects later changes to that list.
                return Lists.transform(this.colors, color -> toColorInt(color));
            }
            List<Integer> originColorValues = new ArrayList<>();
            iterator = this.paletteInfo.getColorIndices().iterator();
            while (iterator.hasNext()) {
                i = iterator.next();
                // With a sub-palette only the mapped slots are read, in colorIndices order, and
                // indices past the end are skipped.
                if (i < this.colors.size()) {
                    originColorValues.add(this.colors.get(i).getIntensity());
                }
            }
            return originColorValues;
        }

        public final int getSaturation() {
            return this.getSelectedColor().getIntensity();
        }

        /**
         * An index of -1 or past the end throws, which is logged and answered with a new
         * MakeupColor(0) that is not in the list, so setters called on it store nothing.
         */
        public final YMKPrimitiveData.MakeupColor getSelectedColor() {
            try {
                return this.colors.get(this.getActiveIndex());
            } catch (Throwable throwable) {
                Log.wtfWithThrowable("Eyeshadow#PerfectStyleUnit", "paletteHolder id:" + this.paletteInfo.getGuid() + ", index:" + this.index + ", makeupColors.size():" + this.colors.size(), throwable);
                return new YMKPrimitiveData.MakeupColor(0);
            }
        }

        public List<YMKPrimitiveData.MakeupColor> copyColors() {
            List<YMKPrimitiveData.MakeupColor> out = new ArrayList<>();
            Iterator<YMKPrimitiveData.MakeupColor> iterator = this.colors.iterator();
            while (iterator.hasNext()) {
                YMKPrimitiveData.MakeupColor outColor = iterator.next();
                out.add(new YMKPrimitiveData.MakeupColor(outColor));
            }
            return out;
        }

        /**
         * The sub-palette branch returns this state's own color objects in colorIndices order,
         * while the other branch returns new copies.
         */
        public List<YMKPrimitiveData.MakeupColor> getSelectedColors() {
            if (TextUtils.isEmpty(this.paletteInfo.getSubPaletteGuid())) {
                return this.copyColors();
            } else {
                List<YMKPrimitiveData.MakeupColor> originColors = new ArrayList<>();
                Iterator<Integer> iterator = this.paletteInfo.getColorIndices().iterator();
                while (iterator.hasNext()) {
                    int i = iterator.next();
                    if (i < this.colors.size()) {
                        originColors.add(this.colors.get(i));
                    }
                }
                return originColors;
            }
        }

        public SkuUnit.PaletteHolder getPaletteInfo() {
            return this.paletteInfo;
        }

        public final boolean isShimmerEnabled() {
            return this.getSelectedColor().isShimmer();
        }

        public void clearIndex() {
            this.index = -1;
        }

        public final void setAlpha(int value) {
            // The active index is worked out again for each slot; only the slot equal to it is
            // rebuilt with the new value, and every color is then stored as a new object.
            List<YMKPrimitiveData.MakeupColor> newColors = new ArrayList<>();

            for (int i = 0; i < this.colors.size(); ++i) {
                YMKPrimitiveData.MakeupColor makeupColor = this.colors.get(i);
                if (this.getActiveIndex() == i) {
                    makeupColor = new YMKPrimitiveData.MakeupColor(makeupColor, value);
                }

                newColors.add(new YMKPrimitiveData.MakeupColor(makeupColor));
            }

            this.replaceColors(newColors);
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public final void setIndices(List<Integer> textureIndices) {
            if (TextUtils.isEmpty(this.paletteInfo.getSubPaletteGuid())) {
                // Without a sub-palette the indices apply to the whole color list; with one, to
                // the mapped colors in colorIndices order.
                EyeShadowPanel.applyTextureIndices(this.colors, textureIndices);
            } else {
                List<YMKPrimitiveData.MakeupColor> colorItem = new ArrayList<>();
                Iterator<Integer> iterator = this.paletteInfo.getColorIndices().iterator();
                while (iterator.hasNext()) {
                    int i = iterator.next();
                    if (i < this.colors.size()) {
                        colorItem.add(this.colors.get(i));
                    }
                }
                EyeShadowPanel.applyTextureIndices(colorItem, textureIndices);
            }
        }

        /**
         * Writes the intensity of the active color; with no valid index the write goes to
         * getSelectedColor's fallback and is lost.
         */
        public final void setOpacity(int opacity) {
            this.getSelectedColor().setIntensity(opacity);
        }
    }

    /**
     * Inner class, so it reads and updates the controller's adapters, seek bar and shimmer button
     * directly.
     */
    public final class ColorEditor {

        public ColorEditor() {
        }

        /**
         * Stores the index and syncs the shimmer button, the seek bar and the color list like
         * selectColor, but without changing visibility, scrolling or calling the index listener.
         */
        public void selectIndex(int index) {
            PerfectStylePaletteAdapter.PaletteItem selected = findSelectedPalette();
            if (selected == null) {
                return;
            }
            PaletteState state = selected.copySelection();
            state.setIndex(index);
            selected.setSelection(state);
            colorAdapter.setUseOnBitmap(state.isShimmerEnabled());
            shimmerSwitcher.setActivated(state.isShimmerEnabled());
            seekBar.setProgress(state.getSaturation());
            int brightnessIndex = colorAdapter.findPositionOfColor(state.getBrightness());
            colorAdapter.setSelectedPosition(brightnessIndex);
        }

        public void updateColors(List<YMKPrimitiveData.MakeupColor> newColors) {
            PerfectStylePaletteAdapter.PaletteItem selectedPalette = findSelectedPalette();
            if (selectedPalette == null) {
                return;
            }
            // The state is read before setPaletteColors, so the index used below is the one held
            // before the new colors were stored.
            PaletteState paletteState = selectedPalette.copySelection();
            setPaletteColors(newColors);
            int selectedPosition = colorAdapter.getSelectedPosition();
            // Only when the color list has a selection is that one entry replaced by the new color
            // at the palette's index, followed by a full redraw.
            if (selectedPosition >= 0) {
                List<YMKPrimitiveData.MakeupColor> colorItems = Lists.newArrayList(newColors);
                colorAdapter.replaceItem(selectedPosition, new EyeShadowColorAdapter.ColorItem(colorItems.get(paletteState.getIndex())));
                colorAdapter.notifyDataSetChanged();
            }
        }
    }
}
