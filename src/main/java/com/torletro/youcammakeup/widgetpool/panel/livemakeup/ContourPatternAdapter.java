/*
 * Shows contour pattern SKUs in a RecyclerView through a single view type. setPatterns wraps each
 * SKU item in a ContourTypes.ItemModel and passes the whole list to updateItems. bindItem lets the
 * base class bind first and then hands the item's pattern to the holder.
 */
package com.torletro.youcammakeup.widgetpool.panel.livemakeup;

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

public class ContourPatternAdapter extends BaseFragmentAdapter<ContourTypes.ItemModel, ContourTypes.ItemViewHolder> {

    enum ViewType implements AdapterTypes.ViewTypeFactory<ContourTypes.ItemViewHolder> {
        PATTERN {
            @Override
            public ContourTypes.ItemViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                final View root = inflater.inflate(R.layout.item_contour_pattern, parent, false);
                return new ContourTypes.ItemViewHolder(root);
            }
        },
    }

    ContourPatternAdapter(Fragment fragment, RecyclerView recyclerView) {
        // The enum values give the base class its only factory, and that factory sits at PATTERN's
        // ordinal.
        super(fragment, recyclerView, Arrays.asList(ViewType.values()));
    }

    @Override
    protected int getViewType() {
        return ViewType.PATTERN.ordinal();
    }

    @Override
    protected ContourTypes.ItemModel createItem(SkuItems.SkuItem t) {
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position uses the same layout, so this matches getViewType.
        return ViewType.PATTERN.ordinal();
    }

    /**
     * Each call builds a fresh list in the order the SKU items are given and replaces the
     * adapter's items through updateItems. An empty iterable yields an empty list.
     */
    public final void setPatterns(Iterable<SkuItems.SkuItem> skuItems) {
        final List<ContourTypes.ItemModel> models = new ArrayList<>();
        for (SkuItems.SkuItem skuItem : skuItems) {
            models.add(new ContourTypes.ItemModel(skuItem));
        }
        updateItems(models);
    }

    @Override
    public void bindItem(ContourTypes.ItemViewHolder holder, int position) {
        // The base binding runs before the pattern is applied, so the pattern is set last on the
        // holder.
        super.bindItem(holder, position);
        holder.bindPattern(getItem(position).getPattern());
    }
}
