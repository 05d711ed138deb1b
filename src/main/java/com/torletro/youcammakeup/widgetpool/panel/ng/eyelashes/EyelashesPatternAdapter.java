/*
 * Backs the eyelash pattern list: buildItems produces a default item followed by one item per
 * pattern, and binding draws the base pattern view plus the item's thumbnail. Each row's view type
 * depends on whether its item's pattern has a none option.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.eyelashes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.pattern.BasePatternAdapter;
import app.pattern.ItemPanelAdapter;
import app.pattern.SelectableAdapter;

import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EyelashesPatternAdapter extends ItemPanelAdapter<EyelashesPatternAdapter.EyelashPatternItem, EyelashesPatternAdapter.EyelashPatternHolder> {

    public static class EyelashPatternItem extends BasePatternAdapter.PatternItem {
        public EyelashPatternItem() {
        }

        @WorkerThread
        public EyelashPatternItem(SkuUnit.PatternHolder pattern) {
            super(pattern);
        }
    }

    public enum ViewType implements SelectableAdapter.ViewHolderFactory<EyelashPatternHolder> {
        NONE {
            @Override
            public EyelashPatternHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                // Both constants ignore the inflater argument and inflate from the parent's
                // context; they share EyelashPatternHolder and differ only in layout.
                @LayoutRes final int layoutId = R.layout.item_pattern_original_feature;
                return new EyelashPatternHolder(
                        LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false)
                );
            }
        },

        PATTERN {
            @Override
            public EyelashPatternHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                @LayoutRes final int layoutId = R.layout.item_pattern_feature;
                return new EyelashPatternHolder(
                        LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
            }
        }
    }

    public static class EyelashPatternHolder extends BasePatternAdapter.PatternViewHolder {
        public EyelashPatternHolder(View itemView) {
            super(itemView);
        }
    }

    /** The panel's flag: a flagged adapter takes taps, as MascaraPanel hands it to its adapter's setEnabled. */
    /**
     * The "more" (store) button was pressed (EyelashesPanel.onBarButtonClick, before the store
     * opens): the pattern list keeps its rows and selection, which are refreshed when the panel
     * comes back from the store, so nothing changes here.
     */
    public void onMoreClicked() {
    }

    public void setFlagged(boolean flagged) {
        setDisabled(!flagged);
    }

    public EyelashesPatternAdapter(Fragment fragment, RecyclerView recyclerView) {
        super(fragment, recyclerView, Arrays.asList(ViewType.values()));
    }

    @Override
    public int getPrefetchCount() {
        // PATTERN is the second constant, so this returns 1.
        return ViewType.PATTERN.ordinal();
    }

    @WorkerThread
    public List<EyelashPatternItem> buildItems(List<SkuUnit.PatternHolder> items) {
        final List<EyelashPatternItem> data = new ArrayList<>();
        // The default item is at index 0, so pattern i lands at position i + 1.
        data.add(defaultItem);
        for (SkuUnit.PatternHolder item : items) {
            data.add(createDefaultItem(item));
        }
        return data;
    }

    @WorkerThread
    @Override
    public EyelashPatternItem createDefaultItem(SkuUnit.PatternHolder pattern) {
        return new EyelashPatternItem(pattern);
    }

    @Override
    public void onBindViewHolder(EyelashPatternHolder holder, int position) {
        super.bindPatternItem(holder, position);
        // Each row, the default one included, loads its own item's thumbnail after the base
        // binding.
        holder.loadImage(getItem(position).getThumbnail());
    }

    @Override
    public int getItemViewType(int position) {
        // A null item or a pattern without a none option always gets PATTERN; only a pattern with
        // a none option can switch to NONE, and only where isSelectedAt holds. For example, with a
        // none option and isSelectedAt true the type is 0, otherwise 1.
        if(getItem(position) != null && getItem(position).getPattern().hasNoneOption())
            return (isSelectedAt(position) ? ViewType.NONE : ViewType.PATTERN).ordinal();
        else
            return ViewType.PATTERN.ordinal();
    }
}
