/*
 * Lists eye color patterns for a RecyclerView hosted in a fragment, with an "original" entry at
 * position 0 followed by one PatternItem per SKU. loadItems builds that list on the background
 * scheduler and installs it with setItems on the main thread, so the adapter stays empty until the
 * returned Single is subscribed and succeeds. getItemViewType picks the layout by position alone:
 * ORIGINAL for 0 and PATTERN for every other position. lastPatternName and firstPatternPosition
 * read the selection and that layout mapping back.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.panel.ng.eyecolor;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.AppContext;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.torletro.youcammakeup.widgetpool.common.BaseFragmentAdapter;
import com.torletro.youcammakeup.widgetpool.common.ContourTypes;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class EyeColorPatternAdapter extends BaseFragmentAdapter<EyeColorPatternAdapter.PatternItem, EyeColorPatternAdapter.PatternViewHolder> {

    EyeColorPatternAdapter(final Fragment fragment, final RecyclerView recyclerView) {
        super(fragment, recyclerView, Arrays.asList(ViewType.values()));
    }

    /**
     * Walks every selected position and keeps the name of the last one visited. With no selection
     * it returns null. If getSelectedPositions yields 2 and then 5, it returns the name of item 5.
     */
    String lastPatternName() {
        String name = null;
        for (final Integer position : getSelectedPositions()) {
            name = getItem(position).getName();
        }
        return name;
    }

    public void onBindViewHolder(final PatternViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        // Only the thumbnail is bound here; everything else comes from the base bind.
        holder.setThumbnail(getItem(position).getThumbnail());
    }

    /**
     * getItemViewType marks every position except 0 as PATTERN. This therefore returns 1 whenever
     * the data holds two or more items, and falls back to 0 when it holds none or only the
     * original entry.
     */
    int firstPatternPosition() {
        final int size = getDataCount();
        for (int i = 0; i < size; i++) {
            if (getItemViewType(i) == ViewType.PATTERN.ordinal()) {
                return i;
            }
        }
        return 0;
    }

    @Override
    protected int getDefaultViewType() {
        return ViewType.PATTERN.ordinal();
    }

    final Single<List<PatternItem>> loadItems(final List<SkuItems.SkuItem> items) {

        final List<EyeColorPatternAdapter.PatternItem> dataSet = new ArrayList<>();

        // The callable runs on AppContext.BACKGROUND_SCHEDULER. originalItem is added first so it
        // lands at position 0, where getItemViewType expects the ORIGINAL row.
        return Single.fromCallable(() -> {
            dataSet.add(originalItem);
            for (final SkuItems.SkuItem sku : items) {
                dataSet.add(createPatternItem(sku));
            }
            // The chain switches to the main thread before doOnSuccess, so setItems runs there
            // rather than on the background scheduler.
            return dataSet;
        }).subscribeOn(AppContext.BACKGROUND_SCHEDULER).observeOn(AndroidSchedulers.mainThread()).doOnSuccess(list -> setItems(dataSet));
    }


    @Override
    public int getItemViewType(final int position) {
        // Position alone decides the layout, so whatever item sits first is drawn with the "none"
        // layout.
        final ViewType viewType = position == 0 ? ViewType.ORIGINAL : ViewType.PATTERN;
        return viewType.ordinal();
    }

    @Override
    protected PatternItem createPatternItem(final SkuItems.SkuItem skuItem) {
        return new PatternItem(skuItem);
    }

    static class PatternViewHolder extends ContourTypes.ItemViewHolder {
        PatternViewHolder(final View view) {
            super(view);
        }

        /**
         * OriginalHolder and PatternHolder add nothing to PatternViewHolder; they only give the
         * two layouts distinct holder types.
         */
        private static final class OriginalHolder extends PatternViewHolder {
            OriginalHolder(final View view) {
                super(view);
            }
        }

        private static final class PatternHolder extends PatternViewHolder {
            PatternHolder(final View view) {
                super(view);
            }
        }
    }

    static class PatternItem extends ContourTypes.ItemModel {

        PatternItem(final SkuItems.SkuItem skuItem) {
            super(skuItem);
        }
    }

    enum ViewType implements AdapterTypes.ViewTypeFactory<PatternViewHolder> {
        ORIGINAL {
            @Override
            public PatternViewHolder
            createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_feature_none, parent, false);
                return new PatternViewHolder.OriginalHolder(view);
            }
        },
        PATTERN {
            @Override
            public PatternViewHolder
            createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pattern_eye_color_pattern_edit, parent, false);
                return new PatternViewHolder.PatternHolder(view);
            }
        },
    }
}
