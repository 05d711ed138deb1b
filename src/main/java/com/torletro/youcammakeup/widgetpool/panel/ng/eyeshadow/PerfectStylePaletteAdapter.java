/*
 * Supplies the rows of an eyeshadow palette list, one per SkuUnit.PaletteHolder: the empty palette
 * gets a plain "none" row and every other palette gets a row with a colour chooser and a favourite
 * button. Each PaletteItem holds its row's colour selection, intensity and favourite flag, and an
 * item built while a parent adapter is set takes that state from the parent's row with the same
 * guid. onBindViewHolder hands the item to the holder's bindItem, which stores the adapter and
 * item so the listeners made in the holder's constructor act on whatever row is currently bound.
 * Cover, colour and favourite clicks are passed on to the shared EyeShadowPanelController2.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.eyeshadow;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.widgetpool.panel.ng.eyeshadow.EyeShadowPanelController2.PaletteState;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import app.colorpicker2.ColorChooser;
import app.pattern.ColorListAdapter.ColorItem;
import app.pattern.ColorListAdapter.ColorItemState;
import app.pattern.ColorListAdapter.ColorViewHolder;
import app.pattern.SelectableAdapter.ViewHolderFactory;
import app.pattern.SkuPanelAdapter;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.Single;

public final class PerfectStylePaletteAdapter
        extends SkuPanelAdapter<PerfectStylePaletteAdapter.PaletteItem, PerfectStylePaletteAdapter.PaletteViewHolder, ColorItemState> {

    public final EyeShadowPanelController2 styleManager;
    /**
     * When set, this adapter's rows are looked up by guid in createItem so a new item can copy the
     * state of the parent's matching row.
     */
    @Nullable public final PerfectStylePaletteAdapter parentAdapter;

    public PerfectStylePaletteAdapter(Activity activity, EyeShadowPanelController2 styleManager, @Nullable PerfectStylePaletteAdapter parentAdapter) {
        super(activity, Arrays.asList(ViewType.values()));
        this.styleManager = styleManager;
        this.parentAdapter = parentAdapter;
    }

    /**
     * Static accessor the nested view holders use to reach the controller through whichever
     * adapter they were last bound to.
     */
    public static EyeShadowPanelController2 getStyleManager(PerfectStylePaletteAdapter adapter) {
        return adapter.styleManager;
    }

    @Override
    public PerfectStylePaletteAdapter.PaletteItem createItem(SkuUnit.PaletteHolder palette) {
        // reuse the state of the matching item in the parent adapter, if any
        final int parentIndex = parentAdapter != null ? parentAdapter.findPosition(palette.getGuid()) : -1;
        // A miss (negative) gives a fresh item; any match passes its state on.
        final PaletteItem parentItem = parentIndex >= 0 ? parentAdapter.getItem(parentIndex) : null;
        // Example: with no parent adapter, parentIndex is -1 and parentItem is null, so the item
        // starts from resetToDefault; EMPTY_PALETTE is matched by identity and gets the NONE
        // layout.
        return new PaletteItem(palette,
                palette != SkuUnit.PaletteHolder.EMPTY_PALETTE ? ViewType.PALETTE : ViewType.NONE, parentItem);
    }

    @Override
    public void onBindViewHolder(PerfectStylePaletteAdapter.PaletteViewHolder viewHolder, int position) {
        // The base binding runs first, then the holder gets this adapter, the item and its
        // selected flag so its own listeners can reach them later.
        super.onBindViewHolder(viewHolder, position);
        final boolean isSelected = isSelected(position);
        viewHolder.bindItem(this, getItem(position), isSelected);
    }

    /**
     * The factory list in the constructor is built from values(), so each factory's index in it
     * equals its constant's ordinal, which getItemViewType returns.
     */
    public enum ViewType implements ViewHolderFactory<PaletteViewHolder> {
        NONE {
            @Override
            public PaletteViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                final View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_color_feature_none_makeup_blue, parent, false);
                return new PaletteViewHolder.NoneHolder(itemView);
            }
        },
        PALETTE {
            @Override
            public PaletteViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                final View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_palette_color_chooser_perfect_style_with_favorite, parent, false);
                return new PaletteViewHolder.PaletteHolder(itemView);
            }
        };

        public static ViewType[] allTypes() {
            return new ViewType[]{NONE, PALETTE};
        }
    }

    public static final class PaletteItem extends ColorItem {
        public final ViewType viewType;

        /**
         * Starting intensity for new rows; resetToDefault sets the same value of 8 again.
         */
        public int intensity = 8;
        public boolean favorited;
        public PaletteState colorSelection;

        public PaletteItem(SkuUnit.PaletteHolder palette, ViewType viewType, @Nullable PaletteItem parentItem) {
            super(palette);
            this.viewType = viewType;
            if (parentItem != null) {
                // The parent's selection is copied rather than shared, so changing this row's
                // selection leaves the parent's row untouched.
                colorSelection = new EyeShadowPanelController2.PaletteState(parentItem.colorSelection);
                // The copy keeps the parent's colours but drops its chosen index, so the new row
                // starts with no colour picked.
                colorSelection.clearIndex();
                intensity = parentItem.intensity;
                favorited = parentItem.favorited;
            } else {
                resetToDefault();
            }
        }

        public ViewType getViewType() {
            return viewType;
        }

        public int getIntensity() {
            return intensity;
        }

        public boolean isFavorited() {
            return favorited;
        }

        public PaletteState getColorSelection() {
            return colorSelection;
        }

        public void setFavorited(boolean favorited) {
            this.favorited = favorited;
        }

        public void setIntensity(int intensity) {
            this.intensity = intensity;
        }

        @Override
        public boolean isPurchasable() {
            // Palette rows in this list are never offered for purchase.
            return false;
        }

        public void updateSelection(SkuUnit.PaletteHolder selected) {
            // The new state is built from this row's own palette, the palette just chosen and the
            // previous state, and it replaces the old state object instead of changing it.
            colorSelection = new PaletteState(getPaletteHolder(), selected, colorSelection);
        }

        /** The row's palette, as the panel reads it. */
        public SkuItems.SkuColorItem getPalette() {
            return getPaletteHolder().getSkuItem();
        }

        public PaletteState copySelection() {
            // Gives callers their own copy, so changes they make never reach this row's state.
            return new PaletteState(colorSelection);
        }

        public int getSelectedCount() {
            return colorSelection.getIndex();
        }

        /** The selection's colour index (-1: no colour selected). */
        public int getCurrentIndex() {
            return colorSelection.getIndex();
        }

        public void setCurrentIndex(int index) {
            // Writes the index straight into the current state object, so any other holder of that
            // same object sees the change too.
            colorSelection.index = index;
        }

        /** The row is open for editing its colours (the controller's colour chooser). */
        public boolean editing;

        public void setEditing(boolean editing) {
            this.editing = editing;
        }

        public void refreshColors() {
            colorSelection.clearIndex();
        }

        public void setSelection(PaletteState selection) {
            // A non-null selection is copied; null falls back to the shared PaletteState.EMPTY
            // rather than to a new object.
            this.colorSelection = selection != null ? new PaletteState(selection) : PaletteState.EMPTY;
        }

        public void resetToDefault() {
            // Both arguments are the row's own palette, so the default selection comes from the
            // palette itself.
            colorSelection = new PaletteState(getPaletteHolder(), getPaletteHolder());
            intensity = 8;
            favorited = false;
        }
    }

    private static ColorItemState newItem(int index, ColorItem item, List options) {
        return new ColorItemState(index, item, options);
    }

    /**
     * Matches against each item's own palette, while indexOfProductId matches against the palette
     * held in the item's selection; the two can return different rows for the same id.
     */
    public int findPosition(String paletteId) {
        return SkuUnit.indexOfItemId(new AbstractList<SkuUnit.PaletteHolder>() {
            @Override
            public SkuUnit.PaletteHolder get(int i) {
                // Compares each row's own palette, not the one held in its selection.
                return getItem(i).getPaletteHolder();
            }

            @Override
            public int size() {
                return getItemCount();
            }
        }, paletteId);
    }

    public void resetAllItems() {
        // Only the chosen colour index of each row is cleared; palettes, intensity and favourite
        // flags stay as they are.
        for (PaletteItem item : items2) {
            item.refreshColors();
        }
        // A full refresh is needed because every row may have changed.
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // Positions outside the list are ignored without error.
        if (position >= 0 && position < getItemCount()) {
            final PaletteItem item = getItem(position);
            // The row stays in the list; only its state returns to the defaults, so a single row
            // refresh is enough.
            item.resetToDefault();
            notifyItemChanged(position);
        }
    }

    @Override
    public int indexOfProductId(String paletteId) {
        return SkuUnit.indexOfItemId(new AbstractList<SkuUnit.PaletteHolder>() {
            @Override
            public SkuUnit.PaletteHolder get(int i) {
                // Reads the palette recorded in the row's current selection, which updateSelection
                // can replace.
                return getItem(i).getColorSelection().getPaletteInfo();
            }

            @Override
            public int size() {
                return getItemCount();
            }
        }, paletteId);
    }

    @NonNull
    @Override
    public Single<ColorItemState> loadData(int position) {
        final ColorItem item = getItem(position);
        // The item and position are captured when the call is made, so the result describes that
        // row even if it arrives later.
        return loadColorsAsync(item).map(options -> newItem(position, item, options));
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType().ordinal();
    }

    public abstract static class PaletteViewHolder extends ColorViewHolder {
        public PaletteViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public abstract void bindItem(PerfectStylePaletteAdapter adapter, PaletteItem item, boolean isSelected);

        public static final class NoneHolder extends PaletteViewHolder {

            public NoneHolder(@NonNull View itemView) {
                super(itemView);
            }

            @Override
            public void bindItem(PerfectStylePaletteAdapter adapter, PaletteItem item, boolean isSelected) {
                // The none row shows selection only through its activated state.
                itemView.setActivated(isSelected);
            }
        }

        public static final class PaletteHolder extends PaletteViewHolder {
            public final View coverView;
            public final View favoriteButton;
            public ColorChooser colorPicker;
            public PaletteItem item;
            public PerfectStylePaletteAdapter adapter;
            public boolean selected;

            public PaletteHolder(@NonNull View itemView) {
                super(itemView);
                coverView = findChildView(R.id.colorChooserCover);
                favoriteButton = findChildView(R.id.favoriteButton);

                coverView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A holder that has never been bound has no adapter, and a row being
                        // removed reports a negative position; both cases do nothing.
                        if (adapter != null && getAdapterPosition() >= 0) {
                            final int position = getAdapterPosition();
                            // Cover clicks reach here only on unselected rows, since setSelected
                            // makes the cover clickable only while the row is not selected.
                            setSelected(true);
                            canSelect();
                            adapter.setSelectedPosition(position);
                            getStyleManager(adapter).collapse();
                        }
                    }
                });

                favoriteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button's own activated state is toggled first, so the controller
                        // already sees the new value on v, while item.favorited still holds the
                        // old one until the line after the call.
                        v.setActivated(!v.isActivated());
                        if (adapter != null) {
                            getStyleManager(adapter).notifyPaletteClick(v, item);
                        }
                        if (item != null) {
                            item.setFavorited(v.isActivated());
                        }
                    }
                });
            }

            @Override
            public void bindItem(PerfectStylePaletteAdapter adapter, PaletteItem item, boolean isSelected) {
                this.adapter = adapter;
                this.item = item;
                // Row highlighting is shown on the cover and chooser, so the row view itself is
                // always reset to inactive.
                itemView.setActivated(false);
                // Must run after this.adapter is set, because building the chooser reads the
                // controller's drawables, and before setSelected, which uses colorPicker.
                initColorPicker();
                setSelected(isSelected);
                bindSelection();
                bindFavorite(isSelected);
            }

            public final void initColorPicker() {
                // Holders are reused across binds, so the chooser is built once and keeps the
                // drawables of the controller used the first time.
                if (colorPicker != null) {
                    return;
                }
                final ColorChooser.ColorClickListener onClick = new ColorChooser.ColorClickListener() {

                    @Override
                    public void onColorClick(int index, boolean selected) {
                        // The listener reads the holder's current fields at click time, so it
                        // follows rebinding; clicks on a row that isn't selected are ignored.
                        if (PaletteHolder.this.selected && getAdapterPosition() >= 0 && adapter != null && item != null) {
                            // Example: tapping a colour that isn't selected yet gives selected
                            // false, so the chooser marks it, shows its arrow and reports changed
                            // as true; tapping the already selected colour only reports changed as
                            // false.
                            boolean changed = !selected;
                            if (!selected) {
                                colorPicker.selectItem(index);
                                colorPicker.showArrow(index);
                            }
                            getStyleManager(adapter).selectColor(index, changed);
                        }
                    }
                };

                colorPicker = new ColorChooser.Builder(itemView)
                        .setColorListener(onClick)
                        .setUnselectedDrawable(getStyleManager(adapter).colorDrawable)
                        .setSelectedDrawable(getStyleManager(adapter).shineDrawable)
                        .setArrowIds(Collections.emptyList())
                        .build();
            }

            public final void setSelected(boolean selected) {
                this.selected = selected;
                coverView.setActivated(selected);
                coverView.setClickable(!selected);
                // Clears every mark in the chooser; bindSelection restores the stored one
                // afterwards.
                colorPicker.deselectAll();
            }

            public final void bindSelection() {
                colorPicker.setColors(item.getColorSelection().getSelectedColors());
                // The stored index is -1 when no colour is chosen, and then nothing is marked.
                if (item.getSelectedCount() >= 0) {
                    colorPicker.selectItem(item.getSelectedCount());
                }
            }

            public final void bindFavorite(boolean isSelected) {
                favoriteButton.setVisibility(item.getIntensity());
                favoriteButton.setActivated(item.isFavorited());
                // The favourite button can only be pressed on the selected row.
                favoriteButton.setEnabled(isSelected);
            }
        }
    }
}
