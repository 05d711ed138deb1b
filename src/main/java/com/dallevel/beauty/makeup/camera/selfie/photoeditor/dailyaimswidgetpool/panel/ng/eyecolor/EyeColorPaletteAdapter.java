/*
 * Supplies eye color swatches for a color picker list. Each SkuColorItem is wrapped in an
 * EyeColorItem, and every row uses the single COLOR layout, so the list has no "none" entry. The
 * view type list given to the base class comes from ViewType.values(), whose order matches the
 * ordinals that getItemViewType returns.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.panel.ng.eyecolor;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import color.items.ColorItemBase;

import java.util.Arrays;

final class EyeColorPaletteAdapter extends ColorItemBase {

    public EyeColorPaletteAdapter(final Activity activity) {
        super(activity, Arrays.asList(ViewType.values()));
    }

    @Override
    public int getItemViewType(final int position) {
        // Every position, including 0, reports COLOR, because this palette holds only real
        // swatches.
        return ViewType.COLOR.ordinal();
    }

    @Override
    public EyeColorItem createColorItem(final SkuItems.SkuColorItem skuColorItem) {
        return new EyeColorItem(skuColorItem);
    }

    public static class EyeColorViewHolder extends ColorViewHolder {

        public EyeColorViewHolder(final View view) {
            super(view);
        }
    }

    public static class EyeColorItem extends ColorItem {

        public EyeColorItem(final SkuItems.SkuColorItem skuColorItem) {
            super(skuColorItem);
        }
    }

    enum ViewType implements AdapterTypes.ViewTypeFactory<EyeColorViewHolder> {
        COLOR {
            @Override
            public EyeColorViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                // Inflates with the parent's context rather than the inflater passed in, and
                // attachToRoot is false, so the list adds the view itself.
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_feature, parent, false);
                return new EyeColorViewHolder(view);
            }
        },
    }
}
