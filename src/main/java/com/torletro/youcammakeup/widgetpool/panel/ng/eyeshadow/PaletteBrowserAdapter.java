/*
 * Shows eye shadow palettes in a grid, loading them by category on a background task and filling
 * each row in two steps. loadCategory starts a LoadPalettesTask only when the category changes.
 * The task collects palette items from the SkuUnit on a worker thread, then replaces the adapter's
 * items on the main thread and completes its future. On bind, a holder gets its drawables, title
 * and name but stays invisible until the PaletteColorsItem from loadData reaches showData, which
 * binds the colors and reveals the row. A span-size lookup asks each item how many grid columns it
 * covers.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.eyeshadow;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.GridLayoutManager;

import app.pattern.ColorListAdapter;
import app.pattern.MakeupPanelAdapter;
import app.pattern.ProductListAdapter;
import app.pattern.SelectableAdapter;

import app.colorpicker2.ColorChooser;

import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.Single;

public final class PaletteBrowserAdapter
    extends MakeupPanelAdapter<PaletteBrowserAdapter.PaletteItem, PaletteBrowserAdapter.PaletteViewHolder, PaletteBrowserAdapter.PaletteColorsItem>
{
    /**
     * Ordinals serve as view type ids: getItemViewType returns an item's getViewType, which
     * returns these ordinals. Reordering the constants changes which layout each palette type
     * gets.
     */
    public enum ViewType implements SelectableAdapter.ViewHolderFactory<PaletteBrowserAdapter.PaletteViewHolder> {
        TITLE {
            @Override
            public PaletteViewHolder createViewHolder(
                LayoutInflater inflater, ViewGroup parent
            ) {
                // The inflater argument is unused here and in the other two factories; each
                // inflates from the parent's context without attaching.
                final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_palette_browser_title, parent, false);
                return new PaletteViewHolder.TitleViewHolder(view);
            }
        },
        PALETTE_SINGLE_COLOR {
            @Override
            public PaletteViewHolder createViewHolder(
                LayoutInflater inflater, ViewGroup parent
            ) {
                final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_palette_color_previewer_single_color, parent, false);
                return new PaletteViewHolder.SingleColorViewHolder(view);
            }
        },
        PALETTE_MULTI_COLOR {
            @Override
            public PaletteViewHolder createViewHolder(
                LayoutInflater inflater, ViewGroup parent
            ) {
                final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_palette_color_previewer_multi_color, parent, false);
                return new PaletteViewHolder.MultiColorViewHolder(view);
            }
        }
    }

    /**
     * The bind methods on this base do nothing, so onBindViewHolder can call all of them on any
     * row, and each subclass overrides only what its layout holds.
     */
    public static class PaletteViewHolder extends ColorListAdapter.ColorViewHolder {
        public PaletteViewHolder(View itemView) {
            super(itemView);
        }

        public void bindDrawables(Drawable unselectedD, Drawable selectedD) {}

        public void bindName(String name) {}

        public void bindTitleColor(int color) {}

        public void bindTitle(String title) {}

        public void bindColors(List<YMKPrimitiveData.MakeupColor> colors) {}

        public static class TitleViewHolder extends PaletteViewHolder {
            /**
             * Field initializers run after the super constructor, so itemView is already set when
             * the title view is looked up.
             */
            public final TextView titleView = (TextView)findChildView(R.id.titleTextView);

            public TitleViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bindTitleColor(int color) {
                titleView.setTextColor(color);
            }

            @Override
            public void bindTitle(String title) {
                // A null or empty title hides the text but keeps its space, since INVISIBLE still
                // takes part in layout.
                if (TextUtils.isEmpty(title)) {
                    titleView.setVisibility(View.INVISIBLE);
                } else {
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(title);
                }
            }
        }

        public static class ColorPreviewHolder extends PaletteViewHolder {
            public final TextView paletteNameView;
            /**
             * Stays null until bindDrawables builds it. bindColors therefore depends on
             * onBindViewHolder calling bindDrawables first.
             */
            public ColorChooser previewer;

            public ColorPreviewHolder(View itemView) {
                super(itemView);
                paletteNameView = (TextView)findChildView(R.id.colorPreviewerPaletteName);
            }

            @Override
            public void bindColors(List<YMKPrimitiveData.MakeupColor> colors) {
                previewer.setColors(colors);
            }

            @Override
            public void bindName(String name) {
                paletteNameView.setText(name);
            }
        }

        public static class SingleColorViewHolder extends ColorPreviewHolder {
            public SingleColorViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bindDrawables(Drawable unselectedD, Drawable selectedD) {
                // A new chooser is built on every bind, limited to the single colorChooser1 slot
                // and with no arrows.
                previewer = new ColorChooser.Builder(itemView)
                    .setUnselectedDrawable(unselectedD)
                    .setSelectedDrawable(selectedD)
                    .setItemIds(ImmutableList.of(R.id.colorChooser1))
                    .setArrowIds(Collections.emptyList())
                    .build();
            }
        }

        public static class MultiColorViewHolder extends ColorPreviewHolder {
            public MultiColorViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bindDrawables(Drawable unselectedD, Drawable selectedD) {
                // Unlike the single-color holder, no item ids are set here; only the drawables and
                // an empty arrow list are given.
                previewer = new ColorChooser.Builder(itemView)
                    .setUnselectedDrawable(unselectedD)
                    .setSelectedDrawable(selectedD)
                    .setArrowIds(Collections.emptyList())
                    .build();
            }
        }
    }

    /**
     * The base supplies defaults: empty category and source name, view type -1, span size 0 and
     * color count 0. SourcePaletteItem overrides the span size, source name and view type.
     */
    public static class PaletteItem extends ColorListAdapter.ColorItem {
        public PaletteItem(SkuUnit.PaletteHolder holder) {
            super(holder);
        }

        public String getCategoryName() {
            return "";
        }

        public int getViewType() {
            return -1;
        }

        public int getSpanSize() {
            return 0;
        }

        public String getSourceName() {
            return "";
        }

        public int getColorCount() {
            return 0;
        }

        public static class SourcePaletteItem extends PaletteItem {
            public final int paletteType;

            public SourcePaletteItem(SkuUnit.PaletteHolder holder) {
                super(holder);
                // The palette type is read once at construction and later decides the row's
                // layout.
                paletteType = holder.getItem().getPaletteType();
            }

            @Override
            public int getSpanSize() {
                return 1;
            }

            @Override
            public String getSourceName() {
                final YMKPrimitiveData.PaletteData paletteData = getPaletteHolder().getItem();
                // Only downloaded palettes show a name, their download name. Palettes from any
                // other source get an empty string.
                return paletteData.getSourceType() == YMKPrimitiveData.SourceType.DOWNLOAD ?
                    paletteData.getDownloadName() :
                    "";
            }

            @Override
            public int getViewType() {
                // Type 1 shows one color, types 2 to 5 show several
                switch (paletteType) {
                    case 1:
                        return ViewType.PALETTE_SINGLE_COLOR.ordinal();
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        return ViewType.PALETTE_MULTI_COLOR.ordinal();
                    // Any type outside 1 to 5, such as 0, falls back to TITLE, ordinal 0.
                    default:
                        return ViewType.TITLE.ordinal();
                }
            }
        }
    }

    /**
     * Carries a row's position together with the colors taken from its palette holder when
     * loadData runs.
     */
    public static class PaletteColorsItem extends ProductListAdapter.ProductDisplayData {
        public final List<YMKPrimitiveData.MakeupColor> colors;

        public PaletteColorsItem(int position, SkuUnit.PaletteHolder holder) {
            super(position, holder);
            colors = holder.getSkuColors();
        }
    }

    /**
     * Holds the adapter only weakly, so a pending load does not keep it alive. If the adapter has
     * been collected, doInBackground returns null and onPostExecute returns early.
     */
    public static final class LoadPalettesTask extends AsyncTask<Void, Void, List<PaletteItem>> {
        public final SettableFuture<Boolean> result = SettableFuture.create();
        public final Reference<PaletteBrowserAdapter> adapterRef;
        public final EyeShadowPanel.PaletteCategory category;

        public LoadPalettesTask(
            PaletteBrowserAdapter adapter,
            EyeShadowPanel.PaletteCategory category
        ) {
            adapterRef = new WeakReference<>(adapter);
            this.category = category;
        }

        @Override
        public List<PaletteItem> doInBackground(Void... params) {
            final PaletteBrowserAdapter adapter = adapterRef.get();
            if (adapter == null) {
                return null;
            }

            final int colorCount = category.colorCount;
            final SkuUnit sku = PaletteBrowserAdapter.getDataSource(adapter);
            // A color count of 0 means every user palette. Any other count, for example 3, is
            // passed with the perfect SKU metadata to getPalettesByMetadata.
            return colorCount == 0 ? collectAll(sku) : collectByCount(colorCount, sku);
        }

        @WorkerThread
        public final List<PaletteItem> collectAll(SkuUnit sku) {
            final List<SkuUnit.PaletteHolder> holders = sku.getUserPalettes();
            final List<PaletteItem> items = new ArrayList<>();
            for (SkuUnit.PaletteHolder holder : holders) {
                items.add(new PaletteItem.SourcePaletteItem(holder));
            }
            return items;
        }

        @WorkerThread
        public final List<PaletteItem> collectByCount(int colorCount, SkuUnit sku) {
            final List<PaletteItem> items = new ArrayList<>();
            final List<SkuUnit.PaletteHolder> holders =
                sku.getPalettesByMetadata(SkuManager.perfectSkuMetadata, colorCount);
            for (SkuUnit.PaletteHolder palette : holders) {
                items.add(new PaletteItem.SourcePaletteItem(palette));
            }
            return items;
        }

        @Override
        public void onPostExecute(List<PaletteItem> items) {
            final PaletteBrowserAdapter adapter = adapterRef.get();
            if (adapter == null) {
                return;
            }

            // The future is completed only after the items are replaced, so listeners on it see
            // the new list.
            adapter.replaceItems(items);
            result.set(true);
        }
    }

    public final Drawable singleColorDrawable;
    public final Drawable multiColorDrawable;
    public final SkuUnit dataSource;
    /**
     * Created once per adapter; as an inner class it reads this adapter's current items.
     */
    public final GridLayoutManager.SpanSizeLookup spanSizeLookup =
        new BrowserSpanSizeLookup();

    /**
     * Starts as UNDEFINED, so the first loadCategory call with any other category triggers a load.
     * Until then loadFuture is null, and calling loadCategory with UNDEFINED first returns null.
     */
    public EyeShadowPanel.PaletteCategory category = EyeShadowPanel.PaletteCategory.UNDEFINED;
    public ListenableFuture<Boolean> loadFuture;

    public PaletteBrowserAdapter(
        Activity activity,
        Drawable singleColorDrawable,
        Drawable multiColorDrawable,
        SkuUnit dataSource
    ) {
        super(activity, Arrays.asList(ViewType.values()));
        this.singleColorDrawable = singleColorDrawable;
        this.multiColorDrawable = multiColorDrawable;
        this.dataSource = dataSource;
    }

    public static SkuUnit getDataSource(PaletteBrowserAdapter adapter) {
        return adapter.dataSource;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    @Override
    public void onBindViewHolder(PaletteViewHolder holder, int position) {
        // On every row, the single-color drawable is given as the unselected drawable and the
        // multi-color one as the selected drawable. Title holders ignore both.
        holder.bindDrawables(singleColorDrawable, multiColorDrawable);
        final PaletteItem item = getItem(position);
        holder.bindTitle(item.getCategoryName());
        holder.bindTitleColor(item.getColorCount());
        holder.bindName(item.getSourceName());

        // Stays hidden until showData has bound the colors
        holder.itemView.setVisibility(View.INVISIBLE);

        // The base bind runs last, after the holder is hidden and its text has been set.
        super.onBindViewHolder(holder, position);
    }

    public static PaletteColorsItem createItem(int position, PaletteItem item) {
        return new PaletteColorsItem(position, item.getPaletteHolder());
    }

    @NonNull
    @Override
    public Single<PaletteColorsItem> loadData(final int position) {
        // Wraps the item at the given position as it is at call time and maps it to a
        // PaletteColorsItem that carries the same position.
        return Single.just(getItem(position))
            .map(item -> createItem(position, item));
    }

    @Override
    public void showData(PaletteViewHolder holder, PaletteColorsItem item) {
        // The base runs first, then the colors are bound, and the row is made visible only after
        // that.
        super.showData(holder, item);
        holder.bindColors(item.colors);
        holder.itemView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void removeItem(int position) {
        // When the selected palette is removed, a successor name is looked up before removal,
        // while positions are still unshifted. Example: selected position 4 tries the name at 5;
        // if 5 is a title row or past the end, it tries 6. If neither has a name, the selection is
        // not moved.
        String linkedName = "";
        if (getFirstSelected() == position) {
            linkedName = getPaletteName(position + 1);
            if (TextUtils.isEmpty(linkedName)) {
                linkedName = getPaletteName(position + 2);
            }
        }
        items.remove(position);
        if (!TextUtils.isEmpty(linkedName)) {
            // After removal the successor's index is found by name, since its position has shifted
            // down by one.
            setSelectedPosition(indexOfPalette(linkedName));
        }
        // Refreshes the whole list rather than a single removal, because the selection may have
        // moved.
        notifyDataSetChanged();
    }

    /**
     * Returns an empty string for positions at or past the item count and for title rows. Only the
     * upper bound is checked, and removeItem only passes positions above zero.
     */
    public final String getPaletteName(int position) {
        String name;
        if (position < getItemCount() &&
            getItem(position).getViewType() != ViewType.TITLE.ordinal()) {
            name = getItem(position).getItemHolder().getName();
        } else {
            name = "";
        }
        return name;
    }

    public EyeShadowPanel.PaletteCategory getCategory() {
        return category;
    }

    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return spanSizeLookup;
    }

    public ListenableFuture<Boolean> loadCategory(EyeShadowPanel.PaletteCategory category) {
        // Asking for the current category again returns the existing future, even if that load is
        // still running.
        if (category == this.category) {
            return loadFuture;
        }

        this.category = category;
        loadFuture = loadPalettes(category);
        return loadFuture;
    }

    public final ListenableFuture<Boolean> loadPalettes(EyeShadowPanel.PaletteCategory category) {
        // Each call starts a new AsyncTask, and the returned future completes when that task's
        // onPostExecute runs.
        final LoadPalettesTask task = new LoadPalettesTask(this, category);
        task.execute();
        return task.result;
    }

    public class BrowserSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        public BrowserSpanSizeLookup() {
            setSpanIndexCacheEnabled(true);
        }

        @Override
        public int getSpanSize(int position) {
            // An invalid position is logged and counted as one column instead of throwing.
            if (!isValidPosition(position)) {
                Log.wtfWithThrowable(
                    "PaletteBrowserAdapter", "BrowserSpanSizeLookup#getSpanSize",
                    new Throwable(
                        "position " + position + " is invalid, " +
                            "item count: " + getItemCount()
                    )
                );
                return 1;
            }
            // A SourcePaletteItem takes one column; a plain PaletteItem reports 0.
            return getItem(position).getSpanSize();
        }
    }
}
