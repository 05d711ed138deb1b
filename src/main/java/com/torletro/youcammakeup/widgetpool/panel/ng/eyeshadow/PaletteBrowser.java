/*
 * Keeps the eye shadow panel's palette browser state: a container view that is shown or hidden
 * with a listener notice, the palettes of one colour-count category and the palette marked as
 * selected. loadCategory records the category at once, then fills the shared list on an AsyncTask
 * pool thread; reload repeats that for the last category. The list is guarded by its own lock
 * because the pool task and removePalette both change it, and only a load whose category is still
 * current writes it. A Builder supplies the views and data sources.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.eyeshadow;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.unit.sku.SkuUnit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The eye shadow panel's palette browser: shows and hides its container, loads the series'
 * palettes of a colour-count category and keeps the palette that is shown as selected.
 */
final class PaletteBrowser {

    private final Fragment fragment;
    private final View container;
    private final SkuItems skuItems;
    private final SkuUnit downloader;

    private final List<SkuItems.SkuColorItem> palettes = new ArrayList<>();
    /**
     * Volatile because loadCategory sets it on the calling thread and the pool task reads it to
     * tell whether its load is stale; UNDEFINED until the first load.
     */
    private volatile EyeShadowPanel.PaletteCategory category = EyeShadowPanel.PaletteCategory.UNDEFINED;
    /**
     * NONE rather than null marks no selection, so removePalette can read its guid without a null
     * check.
     */
    private SkuItems.SkuColorItem selectedPalette = SkuItems.SkuColorItem.NONE;

    /**
     * No-op defaults let show and hide notify without null checks until a listener is set.
     */
    private VisibilityListener visibilityListener = new VisibilityListener() {
        @Override
        public void onShown(boolean animated) {
        }

        @Override
        public void onHidden(boolean animated) {
        }
    };
    private OnPaletteSelectListener paletteSelectListener = (item, fromHistory) -> {};
    private View.OnClickListener moreClickListener;

    private PaletteBrowser(Builder builder) {
        fragment = builder.fragment;
        container = builder.container;
        skuItems = builder.skuItems;
        downloader = builder.downloader;
    }

    void show() {
        // show and hide need the builder's container to be set; both report animated as false.
        container.setVisibility(View.VISIBLE);
        visibilityListener.onShown(false);
    }

    void hide() {
        container.setVisibility(View.GONE);
        visibilityListener.onHidden(false);
    }

    /**
     * Loads, on a pool thread, the series' palettes with the category's number of colours; the
     * result tells whether any was found.
     */
    ListenableFuture<Boolean> loadCategory(final EyeShadowPanel.PaletteCategory category) {
        this.category = category;
        ListenableFutureTask<Boolean> task = ListenableFutureTask.create(() -> {
            // Runs off the main thread; the query uses the category captured by this call, not the
            // field.
            List<SkuItems.SkuColorItem> loaded = skuItems.getPalettesByColorCount(category.colorCount);
            synchronized (palettes) {
                // A later loadCategory changes the field first, so an older task whose category is
                // no longer current leaves the list alone; loading A then B, with A finishing
                // last, keeps B's palettes.
                if (PaletteBrowser.this.category == category) {
                    palettes.clear();
                    palettes.addAll(loaded);
                }
            }
            // The result comes from this task's own query, even when the list was not replaced.
            return !loaded.isEmpty();
        });
        AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        // The future completes once the task has run on the pool, so callers can listen on it
        // instead of blocking.
        return task;
    }

    /** Loads the current category again (after a download). */
    void reload() {
        loadCategory(category);
    }

    void setPalette(SkuItems.SkuColorItem item) {
        selectedPalette = item;
    }

    void scrollToPalette(SkuItems.SkuColorItem item) {
        setPalette(item);
    }

    void removePalette(String guid) {
        synchronized (palettes) {
            // The iterator's remove drops every entry with the guid in one pass, duplicates
            // included.
            for (Iterator<SkuItems.SkuColorItem> it = palettes.iterator(); it.hasNext(); ) {
                if (TextUtils.equals(it.next().getGuid(), guid)) {
                    it.remove();
                }
            }
        }
        // Clearing the selection too keeps it from naming a palette that is no longer listed.
        if (TextUtils.equals(selectedPalette.getGuid(), guid)) {
            selectedPalette = SkuItems.SkuColorItem.NONE;
        }
    }

    void setVisibilityListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    void setOnPaletteSelectListener(OnPaletteSelectListener listener) {
        paletteSelectListener = listener;
    }

    void setOnMoreClickListener(View.OnClickListener listener) {
        moreClickListener = listener;
    }

    interface VisibilityListener {
        void onShown(boolean animated);

        void onHidden(boolean animated);
    }

    interface OnPaletteSelectListener {
        void onPaletteSelected(SkuItems.SkuColorItem item, boolean fromHistory);
    }

    static final class Builder {
        private Fragment fragment;
        private View container;
        private SkuItems skuItems;
        private SkuUnit downloader;

        Builder fragment(Fragment fragment) {
            this.fragment = fragment;
            return this;
        }

        Builder container(View container) {
            this.container = container;
            return this;
        }

        Builder skuItems(SkuItems skuItems) {
            this.skuItems = skuItems;
            return this;
        }

        Builder downloader(SkuUnit downloader) {
            this.downloader = downloader;
            return this;
        }

        PaletteBrowser build() {
            return new PaletteBrowser(this);
        }
    }
}
