/*
 * Shows mascara colors as a list headed by a "none" entry. The constructor converts the given
 * SkuColorItems to ColorItems, prepends noneColorItem and installs the list. getItemViewType then
 * maps the none item to the NONE layout and every other row to COLOR. Both layouts use the plain
 * ColorViewHolder, so this class adds no per-row binding of its own.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.panel.ng.eyelashes;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.torletro.youcammakeup.widgetpool.common.BaseColorAdapter;
import color.items.ColorItemBase;
import color.items.ColorItemBase.ColorItem;
import color.items.ColorItemBase.ColorViewHolder;
import com.pf.common.utility.ListUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class MascaraPaletteAdapter extends BaseColorAdapter<ColorItemBase.ColorItem, ColorViewHolder> {

    MascaraPaletteAdapter(final Activity activity, final List<SkuItems.SkuColorItem> colorList) {
        super(activity, Arrays.asList(ViewType.values()));
        final List<ColorItem> elements = toColorItems(colorList);
        // noneColorItem comes first, so position 0 is the none entry and the converted colors
        // follow it from position 1.
        final List<ColorItem> dataSet = ListUtils.concat(Collections.singletonList(noneColorItem), elements);
        setItems(dataSet);
    }

    @Override
    public int getItemViewType(final int position) {
        // The choice depends only on isNoneItem, so every row that is not the none item gets the
        // COLOR layout.
        final ViewType viewType = isNoneItem(position) ? ViewType.NONE : ViewType.COLOR;
        return viewType.ordinal();
    }

    @Override
    public ColorItem createColorItem(final SkuItems.SkuColorItem colorItem) {
        return new ColorItem(colorItem);
    }

    enum ViewType implements AdapterTypes.ViewTypeFactory<ColorViewHolder> {
        NONE {
            @Override
            public ColorViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                // NONE inflates with the inflater passed in and COLOR with one taken from the
                // parent's context; neither attaches the view to the parent.
                final View view = inflater.inflate(R.layout.item_color_feature_none, parent, false);
                return new ColorViewHolder(view);
            }
        },
        COLOR {
            @Override
            public ColorViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_feature, parent, false);
                return new ColorViewHolder(view);
            }
        },
    }
}
