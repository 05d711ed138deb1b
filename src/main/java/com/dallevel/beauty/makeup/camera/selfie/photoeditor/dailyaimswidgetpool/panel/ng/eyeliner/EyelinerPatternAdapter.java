/*
 * Lists eyeliner patterns. The constructor wraps each SKU item in a PatternItem, keeping the given
 * order, and hands the list to the base adapter. Every position uses the single PATTERN view type,
 * whose factory inflates the pattern layout into a PatternViewHolder. Binding lets the base class
 * do its work first and then passes the item's SKU to the holder.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.panel.ng.eyeliner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.torletro.youcammakeup.widgetpool.common.ContourTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class EyelinerPatternAdapter extends ContourTypes<EyelinerPatternAdapter.PatternItem, EyelinerPatternAdapter.PatternViewHolder> {
    EyelinerPatternAdapter(Fragment fragment, RecyclerView recyclerView, List<SkuItems.SkuItem> skuItems) {
        super(fragment, recyclerView, Arrays.asList(ViewType.values()));
        // There is one PatternItem per SKU item, so adapter positions match indexes in skuItems.
        // An empty list gives an empty adapter.
        List<EyelinerPatternAdapter.PatternItem> contourItems = new ArrayList<>();
        for (final SkuItems.SkuItem item : skuItems) {
            contourItems.add(new EyelinerPatternAdapter.PatternItem(item));
        }
        setItems(contourItems);
    }

    @Override
    public void onBindItemHolder(EyelinerPatternAdapter.PatternViewHolder holder, int adapterPosition) {
        // The base class binds first, then the holder receives the SKU item stored at this
        // position.
        super.onBindItemHolder(holder, adapterPosition);
        holder.bind(getItem(adapterPosition).getSkuItem());
    }

    @Override
    public int getItemViewType(int position) {
        // Only one layout exists, so every position and the default type below both resolve to
        // PATTERN's ordinal, 0.
        return ViewType.PATTERN.ordinal();
    }

    @Override
    protected int getDefaultViewType() {
        return ViewType.PATTERN.ordinal();
    }

    static class PatternItem extends ContourTypes.ItemModel {
        PatternItem(SkuItems.SkuItem skuItem) {
            super(skuItem);
        }
    }

    enum ViewType implements AdapterTypes.ViewTypeFactory<EyelinerPatternAdapter.PatternViewHolder> {
        PATTERN {
            @Override
            public EyelinerPatternAdapter.PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return newViewHolder(inflater, parent);
            }

            public EyelinerPatternAdapter.PatternViewHolder newViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pattern_feature, parent, false);
                return new EyelinerPatternAdapter.PatternViewHolder(view);
            }
        };
    }

    static class PatternViewHolder extends ContourTypes.ItemViewHolder {
        PatternViewHolder(View itemView) {
            super(itemView);
        }
    }
}
