/*
 * Shows eyeshadow style palettes as rows with a color chooser and a favorite toggle, plus a plain
 * row for the NO_ITEM sku. Each StyleItem keeps its own colors, favorite-button visibility and
 * favorite flag. When a parent adapter is given, a new item copies that state from the parent's
 * item that has the same palette name. Row clicks, favorite taps and color checks go to the
 * adapter's PerfectStyleStore, and the chooser's drawables also come from that store. Whether a
 * row counts as selected is read from the adapter's selected position each time it is bound.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.panel.ng.eyeshadow;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.torletro.youcammakeup.widgetpool.common.BaseColorAdapter;
import color.items.ColorItemBase;
import app.colorpicker2.ColorChooser;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collections;

final class PerfectStylePaletteAdapter extends BaseColorAdapter<PerfectStylePaletteAdapter.StyleItem, PerfectStylePaletteAdapter.StyleViewHolder> {
    private final PerfectStyleStore store;
    /**
     * May be null. When set, it is only used by createItem to carry state over from its items.
     */
    private final PerfectStylePaletteAdapter parentAdapter;

    PerfectStylePaletteAdapter(Activity activity, PerfectStyleStore store, PerfectStylePaletteAdapter parentAdapter) {
        super(activity, Arrays.asList(ViewType.values()));
        this.store = store;
        this.parentAdapter = parentAdapter;
    }

    @Override
    public void onBindViewHolder(StyleViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Selection is worked out again on every bind, so a row that changes selection must be
        // rebound for its look to update.
        final boolean selected = position == getSelectedPosition();
        holder.bind(this, (StyleItem)this.getItem(position), selected);
    }

    protected StyleItem createItem(SkuItems.SkuColorItem item) {
        // Carry over the state of the matching item in the parent adapter, if there is one
        StyleItem referenceItem;
        if (parentAdapter != null) {
            final int index = parentAdapter.indexOfPalette(item.getName());
            // A miss (negative) gives a fresh item. Any match carries state over.
            referenceItem = index >= 0 ? (StyleItem) parentAdapter.getItem(index) : null;
        } else {
            referenceItem = null;
        }

        // The NO_ITEM sku gets the plain NONE row; every other sku gets a PALETTE row.
        return new StyleItem(item, item != SkuItems.SkuColorItem.NO_ITEM ? ViewType.PALETTE : ViewType.NONE, referenceItem);
    }

    @Override
    public int getItemViewType(int position) {
        return ((StyleItem)this.getItem(position)).type.ordinal();
    }

    void refreshItems() {
        // Only clears each item's color selection; the colors, visibility and favorite flag stay
        // as they are.
        for (StyleItem item : this.items) {
            item.disposeColors();
        }
        notifyItemsChanged();
    }

    @Override
    protected StyleItem createStyleItem(SkuItems.SkuColorItem sku) {
        return this.createItem(sku);
    }

    @Override
    public int indexOfColorPalette(String colorItemName) {
        // Matches names against the palette sku held in each item's colors. After replaceColors
        // that sku can differ from the item's own sku, which is what indexOfPalette matches on
        // instead.
        return SkuItems.indexOf(new AbstractList<SkuItems.SkuColorItem>() {
            @Override
            public SkuItems.SkuColorItem get(int location) {
                return this.itemAt(location);
            }

            public SkuItems.SkuColorItem itemAt(int location) {
                return ((PerfectStylePaletteAdapter.StyleItem)PerfectStylePaletteAdapter.this.getItem(location)).colors.getPaletteSku();
            }

            @Override
            public int size() {
                return PerfectStylePaletteAdapter.this.getItemCount();
            }
        }, colorItemName);
    }

    int indexOfPalette(final String name) {
        return SkuItems.indexOf(new AbstractList<SkuItems.SkuColorItem>() {
            @Override
            public SkuItems.SkuColorItem get(int location) {
                return this.itemAt(location);
            }

            public SkuItems.SkuColorItem itemAt(int location) {
                return ((PerfectStylePaletteAdapter.StyleItem)PerfectStylePaletteAdapter.this.getItem(location)).getSku();
            }

            @Override
            public int size() {
                return PerfectStylePaletteAdapter.this.getItemCount();
            }
        }, name);
    }

    void selectAt(int index) {
        // Out-of-range indexes are ignored. Otherwise the item goes back to its default colors,
        // visibility 8 and favorite off, and only that row is refreshed.
        if (index >= 0 && index < this.getItemCount()) {
            ((StyleItem)this.getItem(index)).resetColors();
            this.refreshItem(index);
        }
    }

    static final class StyleItem extends ColorItemBase.ColorItem {
        /**
         * Passed straight to setVisibility for the favorite button. The default 8 is View.GONE, so
         * the button stays hidden until setSize changes it.
         */
        private int size;
        private final ViewType type;
        private PerfectStyleStore.StyleColors colors;
        private boolean favorite;

        void resetColors() {
            this.colors = new PerfectStyleStore.StyleColors(this.getSku(), this.getSku());
            this.size = 8;
            this.favorite = false;
        }

        PerfectStyleStore.StyleColors copyColorChooser() {
            return new PerfectStyleStore.StyleColors(this.colors);
        }

        void setColors(PerfectStyleStore.StyleColors colors) {
            // A null argument leaves the item with the shared EMPTY colors.
            this.colors = colors != null ? new PerfectStyleStore.StyleColors(colors) : PerfectStyleStore.StyleColors.EMPTY;
        }

        void replaceColors(SkuItems.SkuColorItem item) {
            // Builds new colors from the item's own sku, the replacement sku and the current
            // colors.
            this.colors = new PerfectStyleStore.StyleColors(this.getSku(), item, this.colors);
        }

        void disposeColors() {
            this.colors.resetSelection();
        }

        int getColorIndex() {
            return this.colors.getSelectedPosition();
        }

        void setSize(int size) {
            this.size = size;
        }

        void setFavorite(boolean favorite) {
            this.favorite = favorite;
        }

        public StyleItem(SkuItems.SkuColorItem sku, ViewType type, StyleItem referenceItem) {
            super(sku);
            this.size = 8;
            this.type = type;
            // State is taken from the parent's matching item, but its selection is reset so that
            // no checked color carries over.
            if (referenceItem != null) {
                this.colors = new PerfectStyleStore.StyleColors(referenceItem.colors);
                this.colors.resetSelection();
                this.size = referenceItem.size;
                this.favorite = referenceItem.favorite;
            } else {
                this.resetColors();
            }

        }

        @Override
        public boolean isSelectable() {
            return false;
        }
    }

    static final class PaletteStyleViewHolder extends StyleViewHolder {
        private final View colorChooserCover;
        private final View favoriteButton;
        private ColorChooser colorChooser;
        /**
         * This is the adapter that last called bind, which onBindViewHolder passes as itself. It
         * is null until the first bind, which is why the listeners check it.
         */
        private PerfectStylePaletteAdapter parentAdapter;
        private boolean selected;
        private StyleItem item;

        public PaletteStyleViewHolder(View view) {
            super(view);
            this.colorChooserCover = this.findView(R.id.colorChooserCover);
            this.favoriteButton = this.findView(R.id.favoriteButton);
            this.colorChooserCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getPosition is negative when the holder is not bound to an adapter position,
                    // and such clicks are ignored.
                    if (parentAdapter != null && getPosition() >= 0) {
                        int position = getPosition();
                        // This holder's selection is cleared before the adapter selects its row,
                        // and the store is told only after the new selection is in place.
                        PaletteStyleViewHolder.super.clearSelection();
                        parentAdapter.selectItem(position);
                        parentAdapter.store.onSelectionChanged();
                        return;
                    }
                }
            });
            this.favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button is toggled first so that both the store and the item see the new
                    // state.
                    view.setActivated(!view.isActivated());
                    if (parentAdapter != null) {
                        parentAdapter.store.onFavoriteClicked(view, item);
                    }

                    if (item != null) {
                        item.setFavorite(view.isActivated());
                    }

                }
            });
        }

        private void bindColorChooser() {
            // The chooser is built once per holder and reused on later binds. It reads the store's
            // drawables, so bind must set parentAdapter before this runs.
            if (this.colorChooser == null) {
                ColorChooser.Listener listener = new ColorChooser.Listener() {
                    @Override
                    public void onItemChecked(int position, boolean checked) {
                        // Acts only for the selected, bound row. The reported flag is inverted: a
                        // report of unchecked makes the chooser select and mark that position and
                        // tells the store true, while a report of checked tells the store false
                        // and changes nothing locally.
                        if (selected && getPosition() >= 0 && parentAdapter != null && item != null) {
                            checked = !checked;
                            if (checked) {
                                colorChooser.select(position);
                                colorChooser.markChecked(position);
                            }

                            parentAdapter.store.onColorChecked(position, checked);
                        }
                    }
                };
                this.colorChooser = (new ColorChooser.Builder(this.itemView)).withListener(listener).withBackground(this.parentAdapter.store.backgroundDrawable).withBorder(this.parentAdapter.store.borderDrawable).withItems(Collections.emptyList()).build();
            }
        }

        @Override
        void bind(PerfectStylePaletteAdapter parentAdapter, StyleItem item, boolean selected) {
            // Order matters here: the adapter must be set before bindColorChooser, and the chooser
            // must exist before setSelectedState refreshes it and bindColors fills it.
            this.parentAdapter = parentAdapter;
            this.item = item;
            this.itemView.setActivated(false);
            this.bindColorChooser();
            this.setSelectedState(selected);
            this.bindColors();
            this.bindFavorite(selected);
        }

        private void setSelectedState(boolean selected) {
            this.selected = selected;
            this.colorChooserCover.setActivated(selected);
            // The cover is clickable only on unselected rows, so the cover click handler only
            // fires there.
            this.colorChooserCover.setClickable(!selected);
            this.colorChooser.refresh();
        }

        private void bindColors() {
            this.colorChooser.setColors(this.item.colors.getColors());
            // A negative index means no color is selected, so the chooser is left with nothing
            // selected.
            if (this.item.getColorIndex() >= 0) {
                this.colorChooser.select(this.item.getColorIndex());
            }

        }

        private void bindFavorite(boolean selected) {
            this.favoriteButton.setVisibility(this.item.size);
            this.favoriteButton.setActivated(this.item.favorite);
            // The favorite button is shown according to the item's size value, but it can only be
            // toggled on the selected row.
            this.favoriteButton.setEnabled(selected);
        }
    }

    static final class NoneStyleViewHolder extends StyleViewHolder {
        public NoneStyleViewHolder(View view) {
            super(view);
        }

        @Override
        void bind(PerfectStylePaletteAdapter parentAdapter, StyleItem item, boolean selected) {
            // The plain row shows selection only through the activated state of its view.
            this.itemView.setActivated(selected);
        }
    }

    /**
     * Ordinals are the view types that StyleItem.type gives, so the order of the constants must
     * match the list passed to the constructor.
     */
    static enum ViewType implements AdapterTypes.ViewTypeFactory<StyleViewHolder> {
        NONE {
            @Override
            public StyleViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_feature_none, parent, false);
                return new NoneStyleViewHolder(view);
            }
        },
        PALETTE {
            @Override
            public StyleViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_palette_color_chooser_perfect_style_with_favorite, parent, false);
                return new PaletteStyleViewHolder(view);
            }
        }
    }

    abstract static class StyleViewHolder extends ColorItemBase.ColorViewHolder {
        public StyleViewHolder(View view) {
            super(view);
        }

        abstract void bind(PerfectStylePaletteAdapter adapter, StyleItem item, boolean selected);
    }
}
