/*
 * Backs an eye-color pattern list whose first row is a fixed default item shown with the ORIGINAL
 * layout and whose later rows are patterns. loadPatterns builds the item list on the background
 * scheduler with the default item prepended, then replaces the adapter's items on the main thread.
 * Binding draws the base pattern view and then loads each item's thumbnail. The selection getters
 * read the base adapter's selected positions, and findPatternPosition and getItemViewType both
 * rely on the default item sitting at index 0.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.eyecolor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.multilayer.TableNames;
import app.pattern.BasePatternAdapter;
import app.pattern.ItemPanelAdapter;
import app.pattern.SelectableAdapter;

import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

public final class EyeColorPatternAdapter extends ItemPanelAdapter<EyeColorPatternAdapter.EyeColorPatternItem, EyeColorPatternAdapter.EyeColorPatternHolder> {

    public enum ViewType implements SelectableAdapter.ViewHolderFactory<EyeColorPatternHolder> {
        ORIGINAL {
            @Override
            public EyeColorPatternHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                @LayoutRes final int layoutId = R.layout.item_color_feature_none_makeup_blue;
                return new EyeColorPatternHolder.OriginalViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
            }
        },
        PATTERN {
            @Override
            public EyeColorPatternHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                @LayoutRes final int layoutId = R.layout.item_pattern_eye_color_pattern_edit;
                return new EyeColorPatternHolder.PatternItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
            }
        }
    }

    public static class EyeColorPatternHolder extends BasePatternAdapter.PatternViewHolder {

        public EyeColorPatternHolder(View itemView) {
            super(itemView);
        }

        public static final class OriginalViewHolder extends EyeColorPatternHolder {
            public OriginalViewHolder(View itemView) {
                super(itemView);
            }
        }

        public static final class PatternItemViewHolder extends EyeColorPatternHolder {
            public PatternItemViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    public static class EyeColorPatternItem extends BasePatternAdapter.PatternItem {
        @WorkerThread
        public EyeColorPatternItem(@NonNull SkuUnit.PatternHolder pattern) {
            super(pattern);
        }
    }

    public EyeColorPatternAdapter(Fragment fragment, RecyclerView recyclerView) {
        super(fragment, recyclerView, Arrays.asList(ViewType.values()));
    }

    public String getSelectedPatternName() {
        // With several selected positions the last one iterated wins; with none the loop is
        // skipped and null is returned.
        String re = null;
        for (Integer selectedPos : getSelectedPositions()) {
            re = getItem(selectedPos).getName();
        }
        return re;
    }

    /**
     * The guid of the selected pattern, picked like getSelectedPatternName; null with no selection.
     */
    public String getSelectedPatternGuid() {
        String re = null;
        for (Integer selectedPos : getSelectedPositions()) {
            re = getItem(selectedPos).getGuid();
        }
        return re;
    }

    private void submitPatterns(List<EyeColorPatternItem> items) {
        replaceItems(items);
    }

    /**
     * Returns the first PATTERN row: with three items, index 0 is ORIGINAL and index 1 is
     * returned; with one item or none the loop finds nothing and 0 is returned.
     */
    public int findPatternPosition() {
        for (int i = 0; i < getItemCount(); ++i) {
            if (getItemViewType(i) == ViewType.PATTERN.ordinal()) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getPrefetchCount() {
        // PATTERN is the second constant, so this returns 1.
        return ViewType.PATTERN.ordinal();
    }

    @WorkerThread
    @Override
    public EyeColorPatternItem createDefaultItem(SkuUnit.PatternHolder pattern) {
        return new EyeColorPatternItem(pattern);
    }

    private List<EyeColorPatternItem> collectPatterns(List<EyeColorPatternItem> dst, List<SkuUnit.PatternHolder> src) {
        // The default item goes first, so the pattern at src index i ends up at position i + 1,
        // which matches getItemViewType.
        dst.add(defaultItem);
        for (SkuUnit.PatternHolder pattern : src) {
            dst.add(createDefaultItem(pattern));
        }
        return dst;
    }

    public final Single<List<EyeColorPatternItem>> loadPatterns(List<SkuUnit.PatternHolder> patterns) {
        final List<EyeColorPatternItem> dstPatterns = new ArrayList<>();

        // Nothing runs until subscribed; item construction, marked @WorkerThread, happens on the
        // background scheduler, and replaceItems runs on the main thread after observeOn, before
        // the list reaches the subscriber.
        return Single.fromCallable(() -> collectPatterns(dstPatterns, patterns))
                .subscribeOn(TableNames.backgroundScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(list -> submitPatterns(list));
    }

    @Override
    public void onBindViewHolder(EyeColorPatternHolder holder, int position) {
        super.bindPatternItem(holder, position);
        // Thumbnail loading follows the shared pattern binding for every row, including the
        // default item at 0.
        holder.loadImage(getItem(position).getThumbnail());
    }

    @Override
    public int getItemViewType(int position) {
        // Position alone decides the type, so this holds only while the items keep the default
        // item at index 0, as collectPatterns builds them.
        return position == 0 ? ViewType.ORIGINAL.ordinal() : ViewType.PATTERN.ordinal();
    }
}
