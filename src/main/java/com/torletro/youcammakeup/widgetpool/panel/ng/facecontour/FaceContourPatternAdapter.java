/*
 * Fills a face-contour thumbnail panel. A default item is shown first, then pattern items are
 * built off the main thread and the whole list is submitted again on the main thread. Patterns
 * arrive either as pattern holders or as SKU items, and SKU items are turned into holders before
 * the same load path runs. Each row is drawn by a view holder from one of the two enum factories,
 * chosen per position by selection state, and pattern items here are never purchasable.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.facecontour;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.pattern.BasePatternAdapter;
import app.pattern.ItemPanelAdapter;
import app.pattern.SelectableAdapter;

import app.App;

import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Single;

import io.reactivex.android.schedulers.AndroidSchedulers;

public final class FaceContourPatternAdapter extends ItemPanelAdapter<FaceContourPatternAdapter.FaceContourPatternItem, FaceContourPatternAdapter.FaceContourViewHolder> {

    public FaceContourPatternAdapter(@NonNull Fragment fragment, RecyclerView recyclerView) {
        super(fragment, recyclerView, Arrays.asList(ViewType.values()));
    }

    @Override
    public int getPrefetchCount() {
        // PATTERN is the second constant after NONE, so this returns 1.
        return ViewType.PATTERN.ordinal();
    }

    @Override
    @WorkerThread
    public FaceContourPatternItem createDefaultItem(SkuUnit.PatternHolder patternHolder) {
        return new FaceContourPatternItem(patternHolder);
    }

    @Override
    public void onBindViewHolder(FaceContourViewHolder holder, int position) {
        super.bindPatternItem(holder, position);
        // Runs after the shared pattern binding and loads the thumbnail of the item at this
        // position into the holder.
        holder.loadImage(getItem(position).getThumbnail());
    }

    public final Single<List<FaceContourPatternItem>> loadPatterns(Iterable<SkuUnit.PatternHolder> patternHolders) {

        // One list object is used throughout: it is submitted with only the default item, filled
        // in the background, and submitted again when the Single ends.
        final List<FaceContourPatternItem> itemsHolder = new ArrayList<>();

        // Show the default item at once; the patterns are appended in the background.
        itemsHolder.add(defaultItem);
        submitItems(itemsHolder);

        // Nothing is appended until the returned Single is subscribed; the append runs on the app
        // background scheduler and the result is delivered on the main thread.
        return Single.fromCallable(() -> {
            return appendPatterns(patternHolders, itemsHolder);
        }).subscribeOn(App.backgroundScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    // Runs on success, error or disposal, so the panel is submitted again with
                    // whatever was appended, even if building an item threw.
                    submitItems(itemsHolder);
                });
    }

    /** The panel's pattern items as pattern rows, loaded as loadPatterns does. */
    public final Single<List<FaceContourPatternItem>> setItems(List<SkuItems.SkuItem> patterns) {
        final List<SkuUnit.PatternHolder> holders = new ArrayList<>();
        for (SkuItems.SkuItem pattern : patterns) {
            // A SKU item that has primitive data is wrapped from that data, otherwise from its
            // GUID; both branches use the no-SKU info.
            holders.add(pattern.getPrimitive() != null
                    ? new SkuUnit.PatternHolder(SkuManager.noSkuInfo, pattern.getPrimitive())
                    : new SkuUnit.PatternHolder(SkuManager.noSkuInfo, pattern.getGuid()));
        }
        return loadPatterns(holders);
    }

    public final void submitItems(List<FaceContourPatternItem> items) {
        replaceItems(items);
    }

    /**
     * Appending {@link SkuUnit.PatternHolder}s to a {@link List} of {@link FaceContourPatternItem}s.
     *
     * @param patternHolders a {@link Iterable} of {@link SkuUnit.PatternHolder}
     * @param outItems       a {@link List} of {@link FaceContourPatternItem}
     * @return the modified outItems.
     */
    public static List<FaceContourPatternItem> appendPatterns(
            @NonNull Iterable<SkuUnit.PatternHolder> patternHolders,
            @NonNull List<FaceContourPatternItem> outItems
    ) {
        // Items are added after any already in the list, in the holders' iteration order; an empty
        // iterable leaves the list unchanged.
        for (SkuUnit.PatternHolder patternHolder : patternHolders) {
            outItems.add(
                    new FaceContourPatternItem(patternHolder)
            );
        }
        // Returns the same list reference it was given, not a copy.
        return outItems;
    }

    @Override
    public int getItemViewType(int position) {
        ViewType viewType;

        // A selected position is drawn with the NONE layout and every other position with the
        // PATTERN layout. The ordinal serves as the view type id and matches the factory's index
        // in the list given to the super constructor.
        if (isSelectedAt(position)) {
            viewType = ViewType.NONE;
        } else {
            viewType = ViewType.PATTERN;
        }

        return viewType.ordinal();
    }

    public enum ViewType implements SelectableAdapter.ViewHolderFactory<FaceContourViewHolder> {
        NONE {
            @Override
            public FaceContourViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_thumbnail_face_contour_none, parent, false);

                return new FaceContourViewHolder(view);
            }
        },

        PATTERN {
            @Override
            public FaceContourViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_thumbnail_face_contour, parent, false);

                return new FaceContourViewHolder(view);
            }
        };

        public static ViewType[] getAll() {
            // Builds a new array on each call, in the same order as values().
            return new ViewType[]{NONE, PATTERN};
        }
    }

    public static final class FaceContourPatternItem extends BasePatternAdapter.PatternItem {

        @WorkerThread
        public FaceContourPatternItem(@NonNull SkuUnit.PatternHolder patternHolder) {
            super(patternHolder);
        }

        @Override
        public boolean isPurchasable() {
            // Face-contour patterns always report themselves as not purchasable.
            return false;
        }
    }

    public static class FaceContourViewHolder extends BasePatternAdapter.PatternViewHolder {
        public FaceContourViewHolder(View itemView) {
            super(itemView);
        }
    }
}
