/*
 * Backs a grid of eyeshadow palettes, where each row's view type is picked from how many colors
 * its palette has. loadPalettes runs an AsyncTask off the main thread. The task reads either the
 * saved palettes or the catalog palettes of one color count, passes the list to setItems, and then
 * completes the future it returned. Item view types, span sizes and binding all read the same item
 * list, so they only work for positions inside it. When the selected palette is removed, the
 * selection moves to a later palette row, and the saved-palette title row is dropped once no saved
 * palettes remain.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.panel.ng.eyeshadow;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import androidx.recyclerview.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.torletro.youcammakeup.Globals;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.kernelctrl.sku.PanelKernel;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.torletro.youcammakeup.widgetpool.common.BaseRecyclerAdapter;
import color.items.ColorItemBase;
import app.colorpicker2.ColorChooser;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import com.torletro.youcammakeup.widgetpool.panel.ng.eyeshadow.EyeShadowPanel;

final class PaletteBrowserAdapter extends BaseRecyclerAdapter<PaletteBrowserAdapter.PaletteItem, PaletteBrowserAdapter.PaletteViewHolder> {
    private final Drawable backgroundDrawable;
    private final Drawable borderDrawable;
    private final SkuItems skuItems;
    /**
     * Created once and reads this adapter's current items, so a GridLayoutManager can keep using
     * it after the items are reloaded.
     */
    private final GridLayoutManager.SpanSizeLookup spanSizeLookup = new BrowserSpanSizeLookup();
    /**
     * Future from the most recent startLoad; it is replaced only when the category changes.
     */
    private ListenableFuture<Boolean> loadFuture;
    /**
     * Starts as UNDEFINED so that the first call to loadPalettes with a real category starts a
     * load.
     */
    private EyeShadowPanel.PaletteCategory category = EyeShadowPanel.PaletteCategory.UNDEFINED;

    PaletteBrowserAdapter(Activity activity, Drawable backgroundDrawable, Drawable borderDrawable, SkuItems skuItems) {
        super(activity, Arrays.asList(ViewType.values()));

        this.backgroundDrawable = backgroundDrawable;
        this.borderDrawable = borderDrawable;

        this.skuItems = skuItems;
    }

    @Override
    public final void removeItem(int selection) {
        // When the selected palette is removed, remember a following palette so it can be selected instead
        String selectedPaletteName = "";
        // The selection moves only when the removed row is the selected one. For example, with row
        // 3 selected and row 4 a title, the name at 4 is empty, so the name at 5 is used. The row
        // is found again by name because every index shifts down by one after the removal.
        if (this.getSelectedIndex() == selection) {
            selectedPaletteName = this.getNameAt(selection + 1);
            if (TextUtils.isEmpty(selectedPaletteName)) {
                selectedPaletteName = this.getNameAt(selection + 2);
            }
        }

        // Removal happens only after the neighbouring names have been read, since the lookups
        // above use positions from before the removal.
        this.items.remove(selection);

        this.removeLeadingTitle();

        // An empty name means no palette row followed within two places, so no new selection is
        // made here.
        if (!TextUtils.isEmpty(selectedPaletteName)) {
            this.selectItem(this.indexOfColorPalette(selectedPaletteName));
        }

        this.notifyItemsChanged();
    }

    private String getNameAt(int position) {
        // Positions past the end and title rows both give an empty string, which removeItem treats
        // as having no palette to select.
        if (position >= this.getItemCount() || ((PaletteItem) this.getItem(position)).getViewType() == PaletteBrowserAdapter.ViewType.TITLE.ordinal()) {
            return "";
        } else {
            return ((PaletteItem) this.getItem(position)).getCurrentSku().getName();
        }
    }

    private boolean isStoreEmpty() {
        return this.getStoredPalettes().isEmpty();
    }

    private void removeLeadingTitle() {
        // Removes row 0 only when three things hold: skuItems has no saved palettes, row 0 is a
        // title, and its text matches getMyPaletteTitle ignoring case. isStoreEmpty rebuilds the
        // saved list from skuItems on each call.
        if (this.isStoreEmpty() && !this.items.isEmpty() && ((PaletteItem) this.getItem(0)).getViewType() == PaletteBrowserAdapter.ViewType.TITLE.ordinal() && ((PaletteItem) this.getItem(0)).getName().equalsIgnoreCase(getMyPaletteTitle())) {
            this.items.remove(0);
        }

    }

    @Override
    public int getItemViewType(int position) {
        return ((PaletteItem) this.getItem(position)).getViewType();
    }

    ListenableFuture<Boolean> loadPalettes(final EyeShadowPanel.PaletteCategory newCategory) {
        // Asking again for the current category returns the existing future without starting a new
        // load, even if that load is still running.
        if (newCategory == this.category) {
            return this.loadFuture;
        } else {
            this.category = newCategory;
            this.loadFuture = this.startLoad(newCategory);
            return this.loadFuture;
        }
    }

    EyeShadowPanel.PaletteCategory getCategory() {
        return this.category;
    }

    @Override
    public void onBindViewHolder(PaletteViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        PaletteItem item = (PaletteItem) this.getItem(position);
        // Every setter is called on every holder. The base holder ignores them all, so each
        // subclass acts only on the values its layout shows.
        holder.bindDrawables(this.backgroundDrawable, this.borderDrawable);
        holder.setTitle(item.getName());
        holder.setTextColor(item.getSelectedIndex());
        holder.setColors(item.getSku().getColors());
        holder.setPaletteName(item.getAuthor());
    }

    private ListenableFuture<Boolean> startLoad(EyeShadowPanel.PaletteCategory category) {
        // The task holds the adapter only weakly; the future it returns is completed later on the
        // main thread.
        final LoadPalettesTask task = new LoadPalettesTask(this, category);
        task.execute();
        return task.result;
    }

    private static String getString(int resourceId) {
        return Globals.getAppContext().getString(resourceId);
    }

    private static String getMyPaletteTitle() {
        // Gives text such as "<my palette> (<maximum>: 100)", with both labels taken from string
        // resources. removeLeadingTitle matches against this text.
        return getString(R.string.beautifier_my_palette) + " (" + getString(R.string.common_maximum) + ": 100)";
    }

    private List<PaletteBrowserAdapter.PaletteItem> getStoredPalettes() {
        // Each saved sku is wrapped in a ColorPaletteItem, so its view type and span size follow
        // its color count.
        List<SkuItems.SkuColorItem> items = this.skuItems.getSavedPalettes();
        List<PaletteBrowserAdapter.PaletteItem> paletteItems = new ArrayList();
        Iterator iterator = items.iterator();

        while (iterator.hasNext()) {
            SkuItems.SkuColorItem item = (SkuItems.SkuColorItem) iterator.next();
            paletteItems.add(new PaletteBrowserAdapter.PaletteItem.ColorPaletteItem(item));
        }

        return paletteItems;
    }


    private List<PaletteBrowserAdapter.PaletteItem> getPalettesByColorCount(int colorCount) {
        List<PaletteBrowserAdapter.PaletteItem> paletteItems = new ArrayList();
        // Only palettes of PALETTE_KIND with exactly this many colors are asked for.
        Iterator iterator = this.skuItems.getPalettes(PanelKernel.PALETTE_KIND, colorCount).iterator();

        while (iterator.hasNext()) {
            SkuItems.SkuColorItem sku = (SkuItems.SkuColorItem) iterator.next();
            paletteItems.add(new PaletteBrowserAdapter.PaletteItem.ColorPaletteItem(sku));
        }

        return paletteItems;
    }

    GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return this.spanSizeLookup;
    }

    /**
     * Loads one category's palettes in the background and hands them to the adapter through a
     * WeakReference, so a pending task does not keep the adapter alive.
     */
    private static final class LoadPalettesTask extends AsyncTask<Void, Void, List<PaletteBrowserAdapter.PaletteItem>> {
        private final EyeShadowPanel.PaletteCategory category;
        /**
         * Set to true only after setItems has run on the main thread.
         */
        final SettableFuture<Boolean> result = SettableFuture.create();
        private final Reference<PaletteBrowserAdapter> adapterRef;

        private LoadPalettesTask(PaletteBrowserAdapter adapter, EyeShadowPanel.PaletteCategory category) {
            this.adapterRef = new WeakReference(adapter);
            this.category = category;
        }

        @Override
        protected List<PaletteBrowserAdapter.PaletteItem> doInBackground(Void... voids) {
            PaletteBrowserAdapter adapter = this.adapterRef.get();
            // A colorCount of 0 selects the saved palettes, and any other count selects catalog
            // palettes. The result is null if the adapter has already been collected.
            return adapter == null ? null : (this.category.colorCount == 0 ? adapter.getStoredPalettes() : adapter.getPalettesByColorCount(this.category.colorCount));
        }

        @Override
        protected void onPostExecute(List<PaletteBrowserAdapter.PaletteItem> items) {
            this.applyResult(items);
        }

        protected void applyResult(List<PaletteBrowserAdapter.PaletteItem> items) {
            PaletteBrowserAdapter adapter = this.adapterRef.get();
            // If the adapter is gone, the loaded items are dropped and the future is not completed
            // here.
            if (adapter != null) {
                adapter.setItems(items);
                this.result.set(true);
            }

        }
    }

    /**
     * Base defaults: view type -1, span size 0, empty name and author, and selected index 0.
     * ColorPaletteItem overrides the view type, span size and author.
     */
    static class PaletteItem extends ColorItemBase.ColorItem {
        public PaletteItem(SkuItems.SkuColorItem sku) {
            super(sku);
        }

        public int getViewType() {
            return -1;
        }

        public int getSpanSize() {
            return 0;
        }

        public String getName() {
            return "";
        }

        public int getSelectedIndex() {
            return 0;
        }

        String getAuthor() {
            return "";
        }

        static class ColorPaletteItem extends PaletteBrowserAdapter.PaletteItem {
            ColorPaletteItem(SkuItems.SkuColorItem sku) {
                super(sku);
            }

            @Override
            public int getViewType() {
                // The color count sets the view type: 1 gives PALETTE_SINGLE_COLOR, 2 to 5 give
                // PALETTE_MULTI_COLOR, and 0 or more than 5 give TITLE.
                switch (this.getSku().getColors().size()) {
                    case 1:
                        return PaletteBrowserAdapter.ViewType.PALETTE_SINGLE_COLOR.ordinal();
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        return PaletteBrowserAdapter.ViewType.PALETTE_MULTI_COLOR.ordinal();
                    default:
                        return PaletteBrowserAdapter.ViewType.TITLE.ordinal();
                }
            }

            @Override
            String getAuthor() {
                YMKPrimitiveData.PrimitiveEntry entry = (YMKPrimitiveData.PrimitiveEntry) this.getSku().getPrimitiveData();
                // The cast expects the sku's primitive data to be a PrimitiveEntry. Only
                // downloaded entries show a display name; all others show an empty string.
                return entry.getSourceType() == YMKPrimitiveData.SourceType.DOWNLOAD ? entry.getDisplayName() : "";
            }

            @Override
            public int getSpanSize() {
                return 1;
            }
        }
    }

    private class BrowserSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        BrowserSpanSizeLookup() {
            // With span-index caching on, GridLayoutManager reuses the span indexes it has
            // computed, so the span sizes must stay steady for the current items.
            this.setSpanIndexCacheEnabled(true);
        }

        @Override
        public int getSpanSize(int position) {
            // A position outside the items is logged with the current item count and falls back to
            // span 1 instead of throwing.
            if (!PaletteBrowserAdapter.this.isValidPosition(position)) {
                Log.logError("PaletteBrowserAdapter", "BrowserSpanSizeLookup#getSpanSize", new Throwable("position " + position + " is invalid, item count: " + PaletteBrowserAdapter.this.getItemCount()));
                return 1;
            } else {
                return ((PaletteBrowserAdapter.PaletteItem) PaletteBrowserAdapter.this.getItem(position)).getSpanSize();
            }
        }
    }

    /**
     * Each constant's ordinal is the int view type that the items return. The constructor passes
     * values() in this same order, so reordering the constants changes which holder each row gets.
     */
    static enum ViewType implements AdapterTypes.ViewTypeFactory<PaletteBrowserAdapter.PaletteViewHolder> {
        TITLE {
            @Override
            public PaletteBrowserAdapter.PaletteViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_palette_browser_title, parent, false);
                return new PaletteBrowserAdapter.PaletteViewHolder.TitleViewHolder(view);
            }
        },
        PALETTE_SINGLE_COLOR {
            @Override
            public PaletteBrowserAdapter.PaletteViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_palette_color_previewer_single_color, parent, false);
                return new PaletteBrowserAdapter.PaletteViewHolder.SingleColorViewHolder(view);
            }
        },
        PALETTE_MULTI_COLOR {
            @Override
            public PaletteBrowserAdapter.PaletteViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_palette_color_previewer_multi_color, parent, false);
                return new PaletteBrowserAdapter.PaletteViewHolder.MultiColorViewHolder(view);
            }
        }
    }

    static class PaletteViewHolder extends ColorItemBase.ColorViewHolder {
        public PaletteViewHolder(View view) {
            super(view);
        }

        /**
         * The base setters do nothing; each subclass overrides only those its layout uses.
         */
        public void bindDrawables(Drawable backgroundDrawable, Drawable borderDrawable) {
        }

        public void setColors(List<YMKPrimitiveData.ColorComponents> colors) {
        }

        public void setTextColor(int color) {
        }

        public void setTitle(String title) {
        }

        public void setPaletteName(String name) {
        }

        static class MultiColorViewHolder extends NameViewHolder {
            MultiColorViewHolder(View view) {
                super(view);
            }

            @Override
            public void bindDrawables(Drawable backgroundDrawable, Drawable borderDrawable) {
                // A new ColorChooser with no items is built on every bind; setColors fills it
                // afterwards in the same onBindViewHolder call.
                this.colorChooser = (new ColorChooser.Builder(this.itemView)).withBackground(backgroundDrawable).withBorder(borderDrawable).withItems(Collections.emptyList()).build();
            }
        }

        static class SingleColorViewHolder extends NameViewHolder {
            SingleColorViewHolder(View view) {
                super(view);
            }

            @Override
            public void bindDrawables(Drawable backgroundDrawable, Drawable borderDrawable) {
                // Same as the multi-color holder, but the chooser is limited to the single color
                // view R.id.colorChooser1.
                this.colorChooser = (new ColorChooser.Builder(this.itemView)).withBackground(backgroundDrawable).withBorder(borderDrawable).withColorViewIds(ImmutableList.of(R.id.colorChooser1)).withItems(Collections.emptyList()).build();
            }
        }

        static class NameViewHolder extends PaletteBrowserAdapter.PaletteViewHolder {
            /**
             * Field initializers run after super(view), so findView can already search the item
             * view.
             */
            private final TextView nameView = (TextView) this.findView(R.id.colorPreviewerPaletteName);
            ColorChooser colorChooser;

            public NameViewHolder(View view) {
                super(view);
            }

            @Override
            public void setColors(List<YMKPrimitiveData.ColorComponents> colors) {
                // colorChooser is assigned by bindDrawables, which onBindViewHolder calls before
                // setColors.
                this.colorChooser.setColors(colors);
            }

            @Override
            public void setPaletteName(String name) {
                this.nameView.setText(name);
            }
        }

        static class TitleViewHolder extends PaletteBrowserAdapter.PaletteViewHolder {
            private final TextView titleView = (TextView) this.findView(R.id.titleTextView);

            public TitleViewHolder(View view) {
                super(view);
            }

            @Override
            public void setTitle(String title) {
                if (TextUtils.isEmpty(title)) {
                    // Visibility 4 is View.INVISIBLE, which keeps the row's space for an empty
                    // title; 0 is View.VISIBLE.
                    this.titleView.setVisibility(4);
                } else {
                    this.titleView.setVisibility(0);
                    this.titleView.setText(title);
                }

            }

            @Override
            public void setTextColor(int color) {
                this.titleView.setTextColor(color);
            }
        }
    }
}
