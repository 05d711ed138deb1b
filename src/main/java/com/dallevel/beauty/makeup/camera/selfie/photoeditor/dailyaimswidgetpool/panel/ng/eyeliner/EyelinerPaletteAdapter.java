/*
 * Feeds a color list to the eyeliner panel. The constructor turns each SKU color into a ColorItem
 * through createItem and puts a none entry ahead of them. getItemViewType then picks the NONE or
 * COLOR factory for each position, so the two kinds of entry get different layouts.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.panel.ng.eyeliner;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.torletro.youcammakeup.widgetpool.common.BaseColorAdapter;
import color.items.ColorItemBase;
import com.pf.common.utility.ListUtils;

import java.util.Arrays;
import java.util.Collections;

class EyelinerPaletteAdapter extends BaseColorAdapter<ColorItemBase.ColorItem, ColorItemBase.ColorViewHolder> {
    EyelinerPaletteAdapter(Activity activity, Iterable<SkuItems.SkuColorItem> colors) {
        super(activity, Arrays.asList(ViewType.values()));
        // The "none" entry comes first, followed by the palette colors.
        setItems(ListUtils.concat(Collections.singletonList(noneItem), createItems(colors)));
    }

    @Override
    public int getItemViewType(int position) {
        // Whether a position is the none entry is decided by isNoneItem. The ordinal returned is
        // the constant's index in the ViewType.values() list given to the superclass, so NONE is 0
        // and COLOR is 1.
        return (isNoneItem(position) ? EyelinerPaletteAdapter.ViewType.NONE : EyelinerPaletteAdapter.ViewType.COLOR).ordinal();
    }

    @Override
    public ColorItemBase.ColorItem createItem(SkuItems.SkuColorItem color) {
        // Each palette color becomes one ColorItem built from its SKU color while the constructor
        // builds the list.
        return new ColorItemBase.ColorItem(color);
    }

    enum ViewType implements AdapterTypes.ViewTypeFactory<ColorItemBase.ColorViewHolder> {
        NONE {
            @Override
            public ColorItemBase.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return newViewHolder(inflater, parent);
            }

            public ColorItemBase.ColorViewHolder newViewHolder(LayoutInflater inflater, ViewGroup parent) {
                // The none entry has its own layout. Inflating with attachToRoot false leaves
                // attaching the view to the RecyclerView.
                return new ColorItemBase.ColorViewHolder(inflater.inflate(R.layout.item_color_feature_none, parent, false));
            }
        },
        COLOR {
            @Override
            public ColorItemBase.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return newViewHolder(inflater, parent);
            }

            public ColorItemBase.ColorViewHolder newViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_feature, parent, false);
                return new ColorItemBase.ColorViewHolder(view);
            }
        };
    }
}
