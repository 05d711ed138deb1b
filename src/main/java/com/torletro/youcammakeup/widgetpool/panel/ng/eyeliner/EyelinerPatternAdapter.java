/*
 * Lists eyeliner patterns, with a default no-pattern entry placed ahead of the patterns passed in.
 * The constructor builds all items and hands them to the base class in one replaceItems call.
 * Binding runs the base pattern binding and then loads each item's thumbnail into its holder. Two
 * layouts exist, and the one used for a row is chosen from the selection state rather than from
 * the item.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.eyeliner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.youcammakeup.unit.sku.SkuUnit;

import app.pattern.BasePatternAdapter;
import app.pattern.ItemPanelAdapter;
import app.pattern.SelectableAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EyelinerPatternAdapter extends ItemPanelAdapter<EyelinerPatternAdapter.PatternItem, EyelinerPatternAdapter.PatternViewHolder> {
    @Override
    public int getPrefetchCount() {
        // Returns the ordinal of PATTERN, which is 1 because NONE is declared before it.
        return ViewType.PATTERN.ordinal();
    }

    @Override
    public EyelinerPatternAdapter.PatternItem createDefaultItem(SkuUnit.PatternHolder holder) {
        return new PatternItem(holder);
    }

    @Override
    public void onBindViewHolder(EyelinerPatternAdapter.PatternViewHolder vh, int position) {
        super.bindPatternItem(vh, position);
        PatternItem item = getItem(position);
        vh.loadImage(item.getThumbnail());
    }

    public EyelinerPatternAdapter(final Fragment fragment, final RecyclerView recyclerView, final List<SkuUnit.PatternHolder> holders) {
        super(fragment, recyclerView, Arrays.asList(ViewType.values()));

        // the default (no pattern) entry always comes first
        final List<PatternItem> items = new ArrayList<>();
        // defaultItem is an inherited field read after super() returns. With an empty holder list,
        // the panel still has this one entry.
        items.add(defaultItem);
        for (SkuUnit.PatternHolder h : holders) {
            // Holders keep their input order after the default, so holder i ends up at position i
            // + 1.
            items.add(new PatternItem(h));
        }
        replaceItems(items);
    }

    public static class PatternItem extends BasePatternAdapter.PatternItem {
        /**
         * Adds nothing to the base item; it gives the adapter's generic parameters their own
         * concrete type.
         */
        public PatternItem(@NonNull SkuUnit.PatternHolder holder) {
            super(holder);
        }
    }

    public static class PatternViewHolder extends BasePatternAdapter.PatternViewHolder {
        public PatternViewHolder(final View itemView) {
            super(itemView);
        }
    }

    public enum ViewType implements SelectableAdapter.ViewHolderFactory<PatternViewHolder> {
        NONE {
            @Override
            public PatternViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.item_pattern_original_feature, parent, false);
                return new PatternViewHolder(view);
            }
        },
        PATTERN {
            @Override
            public PatternViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.item_pattern_feature, parent, false);
                return new PatternViewHolder(view);
            }
        },
        ;
    }

    @Override
    public int getItemViewType(int position) {
        // A selected row is inflated with the NONE layout and every other row with PATTERN. For
        // example, with position 2 selected, getItemViewType(2) returns 0 and all other positions
        // return 1.
        ViewType type = isSelectedAt(position) ? ViewType.NONE : ViewType.PATTERN;
        return type.ordinal();
    }

}
