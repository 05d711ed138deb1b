/*
 * Lists blush patterns with one row for each holder, and every row uses the same pattern layout
 * with its thumbnail. The constructor builds the items in holder order, with no default row ahead
 * of them, and replaces them into the base adapter once. Each bind runs the base per-item bind and
 * then loads that row's thumbnail.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.blush;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.pattern.BasePatternAdapter;
import app.pattern.SelectableAdapter.ViewHolderFactory;

import com.torletro.youcammakeup.unit.sku.SkuUnit.PatternHolder;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BlushPatternAdapter extends BasePatternAdapter<BlushPatternAdapter.PatternItem, BlushPatternAdapter.PatternViewHolder> {
    @WorkerThread
    public BlushPatternAdapter(
        final Fragment fragment,
        final RecyclerView parent,
        final Iterable<PatternHolder> holders
    ) {
        super(fragment, parent, Arrays.asList(ViewType.values()));

        // An empty holders iterable leaves the adapter with no rows, since no default item is
        // added.
        final List<PatternItem> items = new ArrayList<>();
        for (final PatternHolder holder : holders) {
            items.add(new PatternItem(holder));
        }
        replaceItems(items);
    }

    @Override
    public void onBindViewHolder(final PatternViewHolder holder, final int position) {
        // The base class's per-item bind runs before the pattern's thumbnail is loaded.
        super.bindPatternItem(holder, position);
        holder.loadImage(getItem(position).getThumbnail());
    }

    @Override
    public int getPrefetchCount() {
        // PATTERN is the only constant, so this returns 0.
        return ViewType.PATTERN.ordinal();
    }

    @Override
    public int getItemViewType(final int position) {
        // There is only one view type, so every row, selected or not, uses PATTERN.
        return ViewType.PATTERN.ordinal();
    }

    public static final class PatternItem extends BasePatternAdapter.PatternItem {
        public PatternItem(@NonNull final PatternHolder holder) {
            super(holder);
        }
    }

    public static class PatternViewHolder extends BasePatternAdapter.PatternViewHolder {
        public PatternViewHolder(final View view) {
            super(view);
        }
    }

    public enum ViewType implements ViewHolderFactory<PatternViewHolder> {
        PATTERN {
            @Override
            public PatternViewHolder createViewHolder(
                final LayoutInflater inflater,
                final ViewGroup parent
            ) {
                // The inflater argument is not used; a new one comes from the parent's context,
                // and attachToRoot is false so RecyclerView attaches the view.
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pattern_feature, parent, false);
                return new PatternViewHolder(view);
            }
        }
    }
}
