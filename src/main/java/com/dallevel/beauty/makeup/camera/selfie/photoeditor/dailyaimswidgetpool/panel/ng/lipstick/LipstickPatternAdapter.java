/*
 * Adapts lipstick pattern SKUs for a ContourTypes-based list. The constructor wraps each SkuItem
 * in a PatternItem, keeping the iteration order, and passes the list to setItems. The abstract
 * class leaves the view types to subclasses. Generic supplies a single PATTERN view type and,
 * after the base binding, fills each row's text with a localized pattern name.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.panel.ng.lipstick;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torletro.youcammakeup.Globals;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.sku.SkuItems.SkuItem;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.torletro.youcammakeup.widgetpool.common.ContourTypes;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

abstract class LipstickPatternAdapter
        extends ContourTypes<LipstickPatternAdapter.PatternItem, LipstickPatternAdapter.PatternViewHolder> {

    public static final class PatternItem extends ContourTypes.ItemModel {

        PatternItem(SkuItem item) {
            super(item);
        }
    }

    public static class PatternViewHolder extends ContourTypes.ItemViewHolder {

        PatternViewHolder(View parent) {
            super(parent);
        }
    }

    LipstickPatternAdapter(
            Fragment fragment,
            RecyclerView recyclerView,
            List<? extends AdapterTypes.ViewTypeFactory<PatternViewHolder>> viewTypes,
            Iterable<SkuItem> skuList) {
        super(fragment, recyclerView, viewTypes);

        // Items are collected eagerly, so the iterable is read once at construction and later
        // changes to it are not seen.
        List<PatternItem> itemList = new ArrayList<>();
        for (SkuItem item : skuList) {
            itemList.add(new PatternItem(item));
        }

        setItems(itemList);
    }

    static class Generic extends LipstickPatternAdapter {

        Generic(
                Fragment fragment,
                RecyclerView recyclerView,
                Iterable<SkuItem> items) {

            // Generic registers every constant of its own ViewType enum; with only PATTERN,
            // ordinal 0 is the single view type.
            super(
                    fragment, recyclerView,
                    Arrays.asList(ViewType.values()),
                    items);
        }

        @Override
        protected int getPatternViewType() {
            return ViewType.PATTERN.ordinal();
        }

        @Override
        public int getItemViewType(int position) {
            // Every position, the first one included, is bound as PATTERN, so this adapter draws
            // no separate "none" row.
            return ViewType.PATTERN.ordinal();
        }

        @Override
        public void onBindViewHolder(PatternViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            final PatternItem item = getItem(position);
            // The row's data is cast to PatternData; its pattern key is mapped by PanelDataCenter
            // to a string resource id, which Globals then resolves to text.
            TextView tv = (TextView) holder.itemView.findViewById(R.id.camera_lipstick_pattern_text);
            tv.setText(Globals.getInstance().getString(PanelDataCenter.getPatternNameResId(
                    ((YMKPrimitiveData.PatternData) item.getSkuItem().getData()).getPattern().getKey())));
        }

        enum ViewType implements AdapterTypes.ViewTypeFactory<PatternViewHolder> {
            PATTERN {
                @Override
                public PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return createHolder(inflater, parent);
                }

                // Builds the inflater from the parent's context instead of using the inflater
                // argument, then inflates the lipstick pattern row layout.
                public PatternViewHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
                    final Context c = parent.getContext();
                    final LayoutInflater i = LayoutInflater.from(c);

                    final View itemView = i.inflate(R.layout.item_pattern_lipstick, parent, false);
                    return new PatternViewHolder(itemView);
                }
            }
        }
    }
}
