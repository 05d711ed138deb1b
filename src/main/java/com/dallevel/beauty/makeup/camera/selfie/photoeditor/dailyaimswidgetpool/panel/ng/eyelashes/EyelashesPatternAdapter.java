/*
 * Lists eyelash patterns for a RecyclerView hosted in a fragment. createItems builds the data with
 * originalItem first and one PatternItem per SKU but does not install it, so the list reaches the
 * adapter only if the caller passes it on. getItemViewType shows the "none" layout only when the
 * row's SKU enables the original option and the row is the none item. Every other row, including a
 * null item, uses the pattern layout. Binding adds only the pattern thumbnail to what the base
 * class binds.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.panel.ng.eyelashes;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.torletro.youcammakeup.widgetpool.common.BaseFragmentAdapter;
import com.torletro.youcammakeup.widgetpool.common.ContourTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class EyelashesPatternAdapter extends BaseFragmentAdapter<EyelashesPatternAdapter.PatternItem, EyelashesPatternAdapter.PatternViewHolder> {

    EyelashesPatternAdapter(final Fragment fragment, final RecyclerView recyclerView) {
        super(fragment, recyclerView, Arrays.asList(ViewType.values()));
    }

    List<EyelashesPatternAdapter.PatternItem> createItems(final List<SkuItems.SkuItem> items) {
        final List<EyelashesPatternAdapter.PatternItem> dataSet = new ArrayList<>();
        // originalItem goes first so it sits at position 0 ahead of the SKU patterns; an empty
        // items list yields a one-element list.
        dataSet.add(originalItem);
        for (final SkuItems.SkuItem item : items) {
            dataSet.add(createPatternItem(item));
        }
        return dataSet;
    }

    @Override
    public int getItemViewType(final int position) {
        final ViewType viewType;
        // getItem is checked for null before its SKU is read. When the SKU has the original option
        // disabled, even the none item is drawn with the PATTERN layout.
        if (getItem(position) != null && getItem(position).getSku().isOriginalEnabled()) {
            viewType = isNoneItem(position) ? ViewType.NONE : ViewType.PATTERN;
        } else {
            viewType = ViewType.PATTERN;
        }
        return viewType.ordinal();
    }

    @Override
    protected EyelashesPatternAdapter.PatternItem createPatternItem(final SkuItems.SkuItem skuItem) {
        return new EyelashesPatternAdapter.PatternItem(skuItem);
    }

    @Override
    protected int getDefaultViewType() {
        return ViewType.PATTERN.ordinal();
    }

    public void onBindViewHolder(final EyelashesPatternAdapter.PatternViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        final EyelashesPatternAdapter.PatternItem item = getItem(position);
        holder.setThumbnail(item.getThumbnail());
    }

    enum ViewType implements AdapterTypes.ViewTypeFactory<PatternViewHolder> {
        NONE {
            @Override
            public PatternViewHolder
            createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                // NONE and PATTERN both create a plain PatternViewHolder and differ only in the
                // layout they inflate.
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pattern_original_feature, parent, false);
                return new PatternViewHolder(view);
            }
        },
        PATTERN {
            @Override
            public PatternViewHolder
            createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pattern_feature, parent, false);
                return new PatternViewHolder(view);
            }
        },
    }

    static class PatternItem extends ContourTypes.ItemModel {

        /**
         * Builds an item without a SKU, using the base class's no-argument constructor.
         */
        PatternItem() {
            super();
        }

        PatternItem(final SkuItems.SkuItem skuItem) {
            super(skuItem);
        }
    }

    static class PatternViewHolder extends ContourTypes.ItemViewHolder {

        PatternViewHolder(final View view) {
            super(view);
        }
    }
}
