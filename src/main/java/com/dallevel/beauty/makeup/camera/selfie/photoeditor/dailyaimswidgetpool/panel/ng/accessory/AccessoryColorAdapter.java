/*
 * Feeds a RecyclerView list of colour swatches from a PanelDataCenter.ColorSource. The source
 * supplies the item count and, for each position, the list of colours; each bound holder paints
 * those colours into one MultiColorView. Every position uses the single COLOR view type, so all
 * rows share the item_color_feature layout. indexOf finds a mask's position in the same source.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.panel.ng.accessory;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Arrays;
import java.util.List;

import widget.MultiColorView;

final class AccessoryColorAdapter extends AdapterTypes<AccessoryColorAdapter.ColorViewHolder>
{
    /**
     * This is the only data source: getItemCount reads its count and onBindViewHolder reads its
     * colours, both by the same position index.
     */
    private final PanelDataCenter.ColorSource colorSource;

    AccessoryColorAdapter(Activity activity, PanelDataCenter.ColorSource colorSource) {
        super(activity, Arrays.asList(ViewType.values()));
        this.colorSource = colorSource;
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Item data is looked up by view type, not by position. getItemViewType returns only
        // COLOR, so every holder receives the same entry.
        holder.setItemData(getItemData(holder.getItemViewType()));
        List<YMKPrimitiveData.ColorItem> skuColorList = colorSource.getColors(position);
        holder.setColors(skuColorList);
    }

    int indexOf(YMKPrimitiveData.Mask mask) {
        return TemplateUtils.indexOfMask(colorSource, mask);
    }

    public static class ColorViewHolder extends AdapterTypes.AdapterItemHolder {
        private final MultiColorView colorView;

        public ColorViewHolder(View view) {
            super(view);
            colorView = view.findViewById(R.id.colorItemColor);
            // The hot badge from the shared layout is hidden for every swatch built here.
            View hotIcon = view.findViewById(R.id.colorItemHotIcon);
            hotIcon.setVisibility(View.GONE);
        }

        /**
         * Picks the rendering by list size. One colour fills the background, and two to four
         * colours go to MultiColorView.setColors. Any other size, including an empty list, leaves
         * a transparent background.
         */
        public final void setColors(List<YMKPrimitiveData.ColorItem> colors) {
            if(colors.size() == 1){
                YMKPrimitiveData.ColorItem color0 = colors.get(0);
                colorView.setBackgroundColor(color0.getColor());
            } else if (colors.size() == 2){
                YMKPrimitiveData.ColorItem color0 = colors.get(0);
                YMKPrimitiveData.ColorItem color1 = colors.get(1);
                colorView.setColors(color0.getColor(), color1.getColor());
            } else if (colors.size() == 3){
                YMKPrimitiveData.ColorItem color0 = colors.get(0);
                YMKPrimitiveData.ColorItem color1 = colors.get(1);
                YMKPrimitiveData.ColorItem color2 = colors.get(2);
                int TRACK_WIDTH_RATIO = 80;
                // 80 / 100.0f gives 0.8f, a track width ratio that is passed only in the
                // three-colour case.
                float trackWidthRatio = TRACK_WIDTH_RATIO / 100.0f;
                colorView.setColors(color0.getColor(), color1.getColor(), color2.getColor(), trackWidthRatio);
            } else if (colors.size() == 4) {
                YMKPrimitiveData.ColorItem color0 = colors.get(0);
                YMKPrimitiveData.ColorItem color1 = colors.get(1);
                YMKPrimitiveData.ColorItem color2 = colors.get(2);
                YMKPrimitiveData.ColorItem color3 = colors.get(3);
                colorView.setColors(color0.getColor(), color1.getColor(), color2.getColor(), color3.getColor());
            } else{
                colorView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    enum ViewType implements AdapterTypes.ViewTypeFactory<ColorViewHolder> {
        COLOR {
            @Override
            public ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_feature, parent, false);
                return new ColorViewHolder(itemView);
            }
        };
    }

    @Override
    public int getItemViewType(int position) {
        // There is only one view type, so this returns ordinal 0 for every position.
        return ViewType.COLOR.ordinal();
    }

    public PanelDataCenter.ColorSource getColorSource() {
        return colorSource;
    }

    @Override
    public int getItemCount() {
        return colorSource.getCount();
    }
}
