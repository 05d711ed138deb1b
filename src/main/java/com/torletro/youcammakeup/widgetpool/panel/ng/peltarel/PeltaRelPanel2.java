/*
 * Drives a two-slot color editor for hair dye palettes. It keeps a list of ColorSet entries, two
 * clickable slot views and a RecyclerView color adapter filled with the hair dye colors. Index 0
 * of the list is a fixed empty placeholder, and the other entries are filled asynchronously from
 * palette holders by initItems. selectItem shows the widgets container and clicks slot 0; a slot
 * click marks which color of the current set is being edited and selects that color in the
 * adapter; picking an adapter color replaces it in the set, rebuilds thumbnail paths, redraws both
 * slot thumbnails and notifies listeners. When isTwoColorPigmentPatternId accepts the set's
 * pattern GUID, slot i maps to color 1 - i everywhere, and the container's visibility together
 * with selectedIndex decides what the state listener receives.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.peltarel;

import static peltarel.PeltaRelUtilsKt.isTwoColorPigmentPatternId;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.kernelctrl.PeltaRelCache;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData.MakeupColor;

import app.pattern.SelectableAdapter;
import app.colorpicker2.ColorChooser;
import com.pf.common.rx.ErrorHandler;
import com.pf.common.rx.RxObservers;
import app.multilayer.TableNames;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import io.reactivex.functions.Action;
import io.reactivex.internal.functions.Functions;
import io.reactivex.CompletableSource;
import com.bumptech.glide.Glide;

public final class PeltaRelPanel2 {

    public interface ItemChangedListener {
        void onItemChanged(ColorSet currentColorSet, int selectedIndex, boolean widgetsVisible);
    }

    public interface StateListener {
        void onStateChanged(int visibility);
    }

    public final View perfectStyleView;
    /**
     * The two slot views, filled in slot order by setupViews; position i here is the view whose
     * click listener carries colorIndex i.
     */
    public List<RelativeLayout> colorItemViews = new ArrayList<>();

    public PeltaRelColorAdapter colorAdapter;
    public RecyclerView colorRecyclerView;

    public ItemChangedListener itemListener;
    public CloseListener closeListener;
    public ColorSelectedListener colorSelectedListener;
    public VisibilityListener visibilityListener;
    public StateListener stateListener;
    public ColorsChangedListener colorsListener;

    public final Drawable normalDrawable;
    public final Drawable shineDrawable;

    public final EditViewActivity.BaseEditFragment host;

    public boolean initialized;
    public View widgetsView;
    /**
     * Index 0 always holds ColorSet.EMPTY after resetColorSets. Entry i for i >= 1 pairs with
     * paletteHolders.get(i) passed to initItems.
     */
    public final List<ColorSet> colorSets = new ArrayList<>();
    /**
     * Starts at -1, so getCurrentColorSet throws until setSelectedIndex, reset or selectIndex puts
     * a valid index here.
     */
    public int selectedIndex = -1;

    /**
     * Layout ids of the two slot views, taken as a view over the first two ids of
     * ColorChooser.colorChooserIds.
     */
    public final List<Integer> itemIds = ColorChooser.colorChooserIds.subList(0, 2);

    public PeltaRelPanel2(EditViewActivity.BaseEditFragment host, View perfectStyleView) {

        this.host = host;

        // The stored view is the perfectStyleWidgets child, and every later lookup searches inside
        // it; resources still come from the view that was passed in.
        this.perfectStyleView = perfectStyleView.findViewById(R.id.perfectStyleWidgets);

        Resources resources = perfectStyleView.getResources();

        shineDrawable = resources.getDrawable(R.drawable.colorbtn_eyeshadow_color_shine);
        normalDrawable = resources.getDrawable(R.drawable.colorbtn_eyeshadow_color);

        // Order matters: setupRecyclerView hands colorAdapter to the RecyclerView, so setupAdapter
        // must run first.
        setupViews();
        setupAdapter();
        setupRecyclerView();
    }

    public interface VisibilityListener {
        void onVisibilityChanged(int visibility);
    }

    @WorkerThread
    public static List<MakeupColor> loadMakeupColors() {
        return PanelDataCenter.getMakeupColorsForMode(BeautyMode.HAIR_DYE);
    }

    /**
     * Select filter for color rows; it always returns true. The adapter's selection moves to the
     * row, and that row's color overwrites the color at the current set's selectedIndex. Paths,
     * thumbnails and listeners are then refreshed.
     */
    public final boolean onAdapterColorSelected(final SelectableAdapter.SelectableViewHolder holder) {
        final int position = holder.getItemPosition();

        // Tapping the row that is already selected changes nothing and sends no notification.
        if (position == colorAdapter.getSelectedPosition()) {
            return true;
        }

        colorAdapter.deselectPosition(colorAdapter.getSelectedPosition());
        colorAdapter.selectPosition(position);
        final PeltaRelColorAdapter.ColorItem item = colorAdapter.getItem(position);

        // If the set's selectedIndex is -1, replaceSelectedColor matches no entry and the set
        // keeps its colors.
        ColorSet.replaceSelectedColorOf(getCurrentColorSet(), item.getColor());
        refreshCurrentColors();

        notifyItemChanged();

        return true;
    }

    public final void setAdapterColors(final List<MakeupColor> makeupColors) {
        colorAdapter.setColors(makeupColors);
    }

    public final void setupAdapter() {
        colorAdapter = new PeltaRelColorAdapter(host.getEditActivity(), normalDrawable, shineDrawable);

        // Only rows of the COLOR view type go through onAdapterColorSelected.
        colorAdapter.setSelectFilter(PeltaRelColorAdapter.ViewType.COLOR.ordinal(), this::onAdapterColorSelected);

        // The palette query runs on the background scheduler, and setColors is applied on the main
        // thread. Until it arrives, the adapter has no palette.
        Single.fromCallable(PeltaRelPanel2::loadMakeupColors)
              .subscribeOn(TableNames.backgroundScheduler)
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(RxObservers.fromConsumer(this::setAdapterColors));
    }

    public final void setupRecyclerView() {
        colorRecyclerView = getPerfectStyleView().findViewById(R.id.colorRecyclerView);
        colorRecyclerView.setAdapter(colorAdapter);
    }

    public final void setupViews() {
        widgetsView = getPerfectStyleView().findViewById(R.id.colorWidgets);

        final ImageView closeBtn = getPerfectStyleView().findViewById(R.id.colorWidgetsCloseBtn);
        closeBtn.setColorFilter(Color.argb(255, 255, 255, 255));
        closeBtn.setOnClickListener(this::onCloseClicked);

        // Each slot listener captures its loop index, so slot 0 and slot 1 report colorIndex 0 and
        // 1.
        for (int i = 0; i < 2; i++) {
            final RelativeLayout item = getPerfectStyleView().findViewById(itemIds.get(i));
            final ColorItemClickListener listener = new ColorItemClickListener(i);
            item.setOnClickListener(listener);
            colorItemViews.add(item);
        }
    }

    /**
     * Shows the outer panel but keeps the widgets container hidden, so setContainerVisibility also
     * reports a state to the state listener.
     */
    public void show(boolean initItemIfUninitialized) {
        setPerfectStyleVisibility(View.VISIBLE);
        // Hide widget first
        setContainerVisibility(View.INVISIBLE);
        if (!initialized && initItemIfUninitialized) {
            initialized = true;
        }
    }

    /**
     * Returns to the placeholder set at index 0 and clears the slot highlights.
     */
    public void reset() {
        setSelectedIndex(0);
        deactivateItems();
        setContainerVisibility(View.INVISIBLE);
        // The state passed by setContainerVisibility would be VISIBLE here, because the index is 0
        // and the container is hidden; this call overrides it with INVISIBLE.
        notifyStateChanged(View.INVISIBLE);
    }

    public final void onCloseClicked(View view) {
        close();
    }

    public void hide() {
        setContainerVisibility(View.INVISIBLE);
    }

    /**
     * Central visibility switch for the color container. The visibility listener hears only real
     * changes, and hiding drops the adapter's pending colors. The state listener is always told a
     * state.
     */
    public final void setContainerVisibility(int visibility) {
        final boolean isVisibilityChanged = widgetsView.getVisibility() != visibility;
        widgetsView.setVisibility(visibility);
        if (visibilityListener != null && isVisibilityChanged) {
            visibilityListener.onVisibilityChanged(visibility);
        }
        if (visibility != View.VISIBLE) {
            colorAdapter.removePendingColors();
        }

        // The state is INVISIBLE when the container is shown or the selected set is 1, otherwise
        // VISIBLE. For example, hiding with selectedIndex 2 sends VISIBLE, and hiding with
        // selectedIndex 1 sends INVISIBLE.
        notifyStateChanged(
                visibility == View.VISIBLE || getSelectedIndex() == 1
                        ? View.INVISIBLE : View.VISIBLE
        );
    }

    public final void notifyStateChanged(int state) {
        if (stateListener != null) {
            stateListener.onStateChanged(state);
        }
    }

    public void setItemListener(ItemChangedListener listener) {
        itemListener = listener;
    }

    /**
     * getCurrentColorSet is read here, so a valid selectedIndex is needed whenever an item
     * listener is set.
     */
    public final void notifyItemChanged() {
        if (itemListener != null) {
            itemListener.onItemChanged(getCurrentColorSet(), getSelectedIndex(), isVisible());
        }
    }

    /**
     * Click handler for one slot view. It activates that view only and points the current set at
     * the matching color. It then loads the set's colors into the adapter and selects and scrolls
     * to that color.
     */
    public final class ColorItemClickListener implements View.OnClickListener {
        public final int colorIndex;

        public ColorItemClickListener(int which) {
            colorIndex = which;
        }

        public final void scrollTo(final int position) {
            colorRecyclerView.scrollToPosition(position);
        }

        @Override
        public void onClick(View view) {
            deactivateItems();
            view.setActivated(true);

            final ColorSet colorSet = getCurrentColorSet();
            // Slot-to-color mapping: with a two-color pigment pattern, slot 0 edits color 1 and
            // slot 1 edits color 0; otherwise the slot index is used as is.
            final int selectIndex = isTwoColorPigmentPatternId(colorSet.getSku().getPatternHolder().getGuid()) ? (1 - colorIndex) : colorIndex;
            ColorSet.setSelectedIndexOf(colorSet, selectIndex);

            // Neutral mode and the added colors come from the set's own colors, so the adapter can
            // show and select the color the set currently holds.
            colorAdapter.setNeutral(ColorSet.isSelectedNeutralOf(colorSet));
            colorAdapter.addColors(colorSet.copyColors());

            final int colorId = ColorSet.getSelectedColorIdOf(colorSet);
            final int position = colorAdapter.indexOfColor(colorId);
            // Clears the previous adapter selection before marking the row of the slot's current
            // color.
            colorAdapter.deselectPosition(colorAdapter.getSelectedPosition());
            colorAdapter.selectPosition(position);
            // indexOfColor gives a negative value when the color is not in the palette; the scroll
            // is skipped then, though select still receives that position.
            if (position >= 0) {
                // The scroll is posted to the view's message queue, so it runs after this click
                // handler returns rather than during it.
                colorRecyclerView.post(() -> scrollTo(position));
            }
            // No null check here: a ColorSelectedListener must be set before any slot is clicked.
            // It receives the mapped color index, not the slot index.
            colorSelectedListener.onColorSelected(selectIndex);
        }
    }

    public void setCloseListener(CloseListener listener) {
        closeListener = listener;
    }

    public interface CloseListener {
        void onClose();
    }

    public void setColorSelectedListener(ColorSelectedListener listener) {
        colorSelectedListener = listener;
    }

    public interface ColorSelectedListener {
        void onColorSelected(int index);
    }

    /**
     * Clears the highlights and hides the container, which also triggers the visibility and state
     * callbacks, before the close listener runs.
     */
    public void close() {
        deactivateItems();
        setContainerVisibility(View.INVISIBLE);
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    public void setVisibilityListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    public void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    public final View getPerfectStyleView() {
        return perfectStyleView;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Hides both the outer panel and the container.
     */
    public void dismiss() {
        setPerfectStyleVisibility(View.INVISIBLE);
        setContainerVisibility(View.INVISIBLE);
        // Sent last so that INVISIBLE wins over the state setContainerVisibility may have sent.
        notifyStateChanged(View.INVISIBLE);
    }

    public final void setPerfectStyleVisibility(int visibility) {
        getPerfectStyleView().setVisibility(visibility);
    }

    // Update current colors to all color items
    // Notify current color sets are changed
    public final void refreshCurrentColors() {
        // Paths are rebuilt from fresh copies of the current set's colors. The
        // ColorsChangedListener receives those copies, so edits to them do not reach the set.
        final List<MakeupColor> colors = getCurrentColorSet().copyColors();
        final List<String> colorPaths = toColorNames(colors);

        ColorSet.setColorPathsOf(getCurrentColorSet(), colorPaths);
        if (colorsListener != null) {
            colorsListener.onColorsChanged(colors, isTwoColorPigmentPatternId(getCurrentColorSet().getSku().getPatternHolder().getGuid()));
        }

        // Thumbnails are reloaded for the current index, so both slot images match the new paths.
        loadThumbnails(getSelectedIndex());
    }

    // Update specified colors to all color items
    public final void refreshColorsAt(int index) {
        // Same steps as refreshCurrentColors, but for the set at index, whether or not it is
        // selected.
        final List<MakeupColor> colors = getColorSetAt(index).copyColors();
        final List<String> colorPaths = toColorNames(colors);

        ColorSet.setColorPathsOf(getColorSetAt(index), colorPaths);
        if (colorsListener != null) {
            colorsListener.onColorsChanged(colors, isTwoColorPigmentPatternId(getColorSetAt(index).getSku().getPatternHolder().getGuid()));
        }

        loadThumbnails(index);
    }

    public interface ColorsChangedListener {
        void onColorsChanged(List<MakeupColor> makeupColors, boolean twoColorPattern);
    }

    /**
     * Builds one thumbnail path per color, in list order, from its color code and its intensity
     * turned into text with String.valueOf.
     */
    public static List<String> toColorNames(Iterable<MakeupColor> makeupColors) {
        final List<String> result = new ArrayList<>();
        for (final MakeupColor makeupColor : makeupColors) {
            result.add(PeltaRelCache.buildThumbPath(makeupColor.getColorCode(), String.valueOf(makeupColor.getIntensity())));
        }
        return result;
    }

    public void setColorsListener(ColorsChangedListener listener) {
        colorsListener = listener;
    }

    /**
     * Replays a click on the slot that edits the set's stored color. A two-color set with stored
     * index 1 clicks slot 0. The stored index must be 0 or 1, because -1 maps to slot -1 or 2.
     */
    public void clickItem(int position) {
        ColorSet colorSet = getColorSetAt(position);
        boolean isTwoColorId = isTwoColorPigmentPatternId(colorSet.getSku().getPatternHolder().getGuid());
        int index = ColorSet.getSelectedIndexOf(colorSet);
        index = isTwoColorId ? 1 - index : index;
        colorItemViews.get(index).callOnClick();
    }

    /**
     * Needs at least two paths in the set. Path i is drawn into the first child ImageView of slot
     * viewIndex.
     */
    public final void loadThumbnails(final int selectedIndex) {
        final List<String> colorPaths = ColorSet.getColorPathsOf(getColorSetAt(selectedIndex));
        for(int i=0;i<2;i++) {
            // The same swap as in the click handler: for a two-color pattern, path 0 is drawn in
            // slot 1 and path 1 in slot 0.
            final int viewIndex = isTwoColorPigmentPatternId(getColorSetAt(selectedIndex).getSku().getPatternHolder().getGuid()) ? (1- i) : i;
            // The file is decoded with BitmapFactory.decodeFile on the calling thread, before
            // Glide is involved; Glide only delivers the bitmap with a cross-fade.
            Glide.with(Objects.requireNonNull(host.getEditActivity()))
                    .asBitmap()
                    .load(BitmapFactory.decodeFile(colorPaths.get(i)))
                    .transition(new BitmapTransitionOptions().crossFade())
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource,
                                      @Nullable Transition<? super Bitmap> transition) {
                            ((ImageView) colorItemViews.get(viewIndex).getChildAt(0)).setImageBitmap(resource);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }
    }

    public final void deactivateItems() {
        for (final View item : colorItemViews) {
            item.setActivated(false);
        }
    }

    public boolean isVisible() {
        return widgetsView.getVisibility() == View.VISIBLE;
    }

    /**
     * Rebuilds colorSets for the given palettes, and after runs through doFinally once every load
     * ends or one fails. With one holder, the range is empty and after runs at once. With none,
     * the count is -1 and Observable.range throws.
     */
    public void initItems(List<SkuUnit.PaletteHolder> paletteHolders, Action after) {
        resetColorSets();

        // Placeholders are added up front so each async load fills its own index. Holder 0 gets no
        // set, because index 0 is the EMPTY entry.
        for (int i = 1; i < paletteHolders.size(); i++) {
            colorSets.add(new ColorSet());
        }

        // flatMapCompletable subscribes to all loads together, so they may finish in any order;
        // errors go to ErrorHandler.DEFAULT.
        Observable.range(1, paletteHolders.size() - 1)
                  .flatMapCompletable(index -> loadColorsForItem(paletteHolders, index))
                  .doFinally(after)
                  .subscribe(Functions.EMPTY_ACTION, ErrorHandler.DEFAULT);
    }

    public final CompletableSource loadColorsForItem(List<SkuUnit.PaletteHolder> paletteHolders, Integer index) {
        // Single.fromFuture waits for the palette's future on the background scheduler;
        // applyColors then runs on the main thread.
        return Single.fromFuture(paletteHolders.get(index).getSkuColorsAsync())
                     .subscribeOn(TableNames.backgroundScheduler)
                     .observeOn(AndroidSchedulers.mainThread())
                     .doOnSuccess(colors -> applyColors(index, paletteHolders, colors))
                     .ignoreElement();
    }

    public final void applyColors(Integer index, List<SkuUnit.PaletteHolder> palettes, List<MakeupColor> colors) {
        ColorSet colorSet = colorSets.get(index);

        ColorSet.setSkuOf(colorSet, palettes.get(index));
        // A freshly loaded set starts with no color chosen; clickItem and getSelectedColor need 0
        // or 1 to be set first.
        ColorSet.setSelectedIndexOf(colorSet, -1);
        ColorSet.setColorsOf(colorSet, colors);
    }

    /**
     * The same static EMPTY instance is placed at index 0 on every reset.
     */
    public void resetColorSets() {
        colorSets.clear();
        colorSets.add(ColorSet.EMPTY);
    }

    public void setColors(Iterable<MakeupColor> makeupColors) {
        ColorSet.setColorsOf(getCurrentColorSet(), makeupColors);

        refreshCurrentColors();
    }

    public void selectItem(int position) {
        // Set 0 is skipped; it is the placeholder and gets no path rebuild.
        if (position != 0) {
            refreshColorsAt(position);
        }

        notifyStateChanged(View.INVISIBLE);
        setContainerVisibility(View.VISIBLE);
        // Slot 0's click works on the set at selectedIndex, not on position. Both slots must also
        // already have thumbnails loaded.
        colorItemViews.get(0).callOnClick();
    }

    public void selectColor(String paletteGuid) {
        selectColorByName(paletteGuid, true, false);
    }

    /**
     * Finds the first set from index 1 whose sku GUID equals colorName. If there is no match, it
     * falls back to 1 when changed, else -1. With -1, getCurrentColorSet fails until another index
     * is chosen.
     */
    public void selectColorByName(String colorName, boolean changed, boolean scale) {
        int index = changed ? 1 : -1;
        for (int i = 1; i < colorSets.size(); i++) {
            final String name = getColorSetAt(i).getSku().getGuid();
            if (TextUtils.equals(name, colorName)) {
                index = i;
                break;
            }
        }
        selectIndex(index, changed, scale);
    }

    /**
     * The item listener hears about the change only for a real change that is not a scale, so
     * selectColor always notifies and the scale path stays silent.
     */
    public final void selectIndex(int index, boolean changed, boolean scale) {
        setSelectedIndex(index);
        deactivateItems();
        setContainerVisibility(View.INVISIBLE);
        if (changed && !scale) {
            notifyItemChanged();
        }
    }

    /**
     * Throws IndexOutOfBoundsException while selectedIndex is -1 or beyond the loaded sets.
     */
    @NonNull
    public ColorSet getCurrentColorSet() {
        return getColorSetAt(getSelectedIndex());
    }

    @NonNull
    public ColorSet getColorSetAt(int position) {
        return colorSets.get(position);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /**
     * One palette with its own copies of its colors, their thumbnail paths, and the index of the
     * color being edited. The static helpers forward to the instance methods.
     */
    public static final class ColorSet {
        /**
         * Built from EMPTY_PALETTE and its colors, with no color selected.
         */
        public static final ColorSet EMPTY = new ColorSet(SkuUnit.PaletteHolder.EMPTY_PALETTE);

        public SkuUnit.PaletteHolder sku;
        public final List<MakeupColor> colors;
        public final List<String> colorPaths = new ArrayList<>();
        public int selectedIndex;

        public ColorSet(SkuUnit.PaletteHolder sku) {
            colors = new ArrayList<>();
            this.sku = sku;
            selectedIndex = -1;
            setColors(sku.getSkuColors());
        }

        /**
         * Used as a placeholder by initItems: sku stays null and selectedIndex defaults to 0 until
         * applyColors fills it.
         */
        public ColorSet() {
            colors = new ArrayList<>();
        }

        public static void setColorsOf(ColorSet instance, Iterable<MakeupColor> makeupColors) {
            instance.setColors(makeupColors);
        }

        public static int getSelectedIndexOf(ColorSet instance) {
            return instance.getSelectedIndex();
        }

        public static List<String> getColorPathsOf(ColorSet instance) {
            return instance.getColorPaths();
        }

        public static void setSkuOf(ColorSet instance, SkuUnit.PaletteHolder sku) {
            instance.setSku(sku);
        }

        public static void replaceSelectedColorOf(ColorSet instance, MakeupColor newColor) {
            instance.replaceSelectedColor(newColor);
        }

        public static void setColorPathsOf(ColorSet instance, List<String> paths) {
            instance.setColorPaths(paths);
        }

        public static void setSelectedIndexOf(ColorSet instance, int index) {
            instance.setSelectedIndex(index);
        }

        public static boolean isSelectedNeutralOf(ColorSet instance) {
            return instance.isSelectedNeutral();
        }

        public static int getSelectedColorIdOf(ColorSet instance) {
            return instance.getSelectedColorId();
        }

        /**
         * Rebuilds the list with every entry passed through the MakeupColor constructor again.
         * Only the entry at selectedIndex is replaced by newColor; an out-of-range index replaces
         * nothing.
         */
        public final void replaceSelectedColor(MakeupColor newColor) {
            final List<MakeupColor> newColors = new ArrayList<>();
            for (int i = 0; i < colors.size(); i++) {
                MakeupColor color = colors.get(i);
                if (selectedIndex == i) {
                    color = new MakeupColor(newColor);
                }
                newColors.add(new MakeupColor(color));
            }
            setColors(newColors);
        }

        /**
         * Returns a new list of new MakeupColor objects built from the stored ones, so changes to
         * the list leave colors untouched.
         */
        public List<MakeupColor> copyColors() {
            final List<MakeupColor> copiedColors = new ArrayList<>();
            for (MakeupColor color : colors) {
                copiedColors.add(new MakeupColor(color));
            }
            return copiedColors;
        }

        /**
         * Clears before copying in, so the set holds exactly the given colors, each wrapped in a
         * new MakeupColor.
         */
        public final void setColors(Iterable<MakeupColor> makeupColors) {
            colors.clear();
            for (final MakeupColor makeupColor : makeupColors) {
                colors.add(new MakeupColor(makeupColor));
            }
        }

        public final int getSelectedIndex() {
            return selectedIndex;
        }

        public final int getSelectedColorId() {
            return getSelectedColor().getColorId();
        }

        public final boolean isSelectedNeutral() {
            return getSelectedColor().isNeutral();
        }

        /**
         * Throws for selectedIndex -1 or an index past the color list.
         */
        public final MakeupColor getSelectedColor() {
            return colors.get(selectedIndex);
        }

        public SkuUnit.PaletteHolder getSku() {
            return sku;
        }

        public final void setSku(SkuUnit.PaletteHolder sku) {
            this.sku = sku;
        }

        public final void setSelectedIndex(int index) {
            selectedIndex = index;
        }

        /**
         * The list is refilled in place, since colorPaths is final; getColorPaths hands out this
         * live list.
         */
        public final void setColorPaths(List<String> paths) {
            colorPaths.clear();
            colorPaths.addAll(paths);
        }

        public final List<String> getColorPaths() {
            return colorPaths;
        }
    }
}
