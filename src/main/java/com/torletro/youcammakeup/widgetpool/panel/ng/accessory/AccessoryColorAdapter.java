/*
 * Shows one swatch row for each entry of a mask color list, and draws each row with one to four
 * colors. The list is kept as passed in and read whenever it is needed: getItemCount takes its
 * size, indexOfMask looks up rows in it, and onBindViewHolder passes each row's colors to the
 * holder. Every row uses the single COLOR view type, so the factory list handed to the base
 * adapter has one entry.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.accessory;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.pattern.SelectableAdapter;
import app.pattern.SelectableAdapter.SelectableViewHolder;
import app.pattern.SelectableAdapter.ViewHolderFactory;

import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Arrays;
import java.util.List;

import w.MultiColorView;

public final class AccessoryColorAdapter extends SelectableAdapter<AccessoryColorAdapter.ColorViewHolder> {
    /**
     * Rows are not copied into items; each count and each bind reads this list directly.
     */
    public final PanelDataCenter.MaskColorList panelData;

    public AccessoryColorAdapter(
        final Activity activity,
        final PanelDataCenter.MaskColorList panelData
    ) {
        // The factories are passed in enum order, so a view type's ordinal, which getItemViewType
        // returns, is its index in this list.
        super(activity, Arrays.asList(ViewType.values()));

        this.panelData = panelData;
    }

    @Override
    public int getItemCount() {
        return panelData.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // Every position uses the same layout, so the result is always 0 and the position is never
        // read.
        return ViewType.COLOR.ordinal();
    }

    public PanelDataCenter.MaskColorList getPanelData() {
        return panelData;
    }

    /**
     * The row of the mask in this list (MaskColorList.indexOf), -1 when it is not there; callers
     * use it to find the row that matches a mask.
     */
    public int indexOfMask(@NonNull final YMKPrimitiveData.Mask mask) {
        return panelData.indexOf(mask);
    }

    @Override
    public void onBindViewHolder(final ColorViewHolder holder, final int position) {
        // The base bind runs first, and the select filter for this row's view type and the swatch
        // colors are then set on top of it.
        super.onBindViewHolder(holder, position);
        holder.setSelectFilter(getSelectFilter(holder.getItemViewType()));
        holder.setColors(panelData.getColors(position));
    }

    public enum ViewType implements ViewHolderFactory<ColorViewHolder> {
        COLOR {
            @Override
            public ColorViewHolder createViewHolder(
                final LayoutInflater inflater,
                final ViewGroup parent
            ) {
                // The inflater argument is not used; a new one is taken from the parent's context,
                // and attachToRoot is false so RecyclerView can attach the view itself.
                final View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_color_feature, parent, false);
                return new ColorViewHolder(view);
            }
        }
    }

    public static class ColorViewHolder extends SelectableViewHolder {
        public final MultiColorView colorView;

        public ColorViewHolder(final View view) {
            super(view);
            colorView = view.findViewById(R.id.colorItemColor);
            // The shared layout has a hot badge, but rows in this adapter always hide it.
            view.findViewById(R.id.colorItemHotIcon).setVisibility(View.GONE);
        }

        /**
         * The list size picks how the swatch is drawn. One color fills the background, and two to
         * four colors go to the matching MultiColorView call in list order. For example, a
         * three-color mask calls setThreeColors with entries 0, 1 and 2 and 0.8F.
         */
        public final void setColors(final List<YMKPrimitiveData.MakeupColor> makeupColors) {
            if (makeupColors.size() == 1) {
                final YMKPrimitiveData.MakeupColor color = makeupColors.get(0);
                colorView.setBackgroundColor(color.getColor());
            } else if (makeupColors.size() == 2) {
                final YMKPrimitiveData.MakeupColor color1 = makeupColors.get(0);
                final YMKPrimitiveData.MakeupColor color2 = makeupColors.get(1);
                colorView.setTwoColors(color1.getColor(), color2.getColor());
            } else if (makeupColors.size() == 3) {
                final YMKPrimitiveData.MakeupColor color1 = makeupColors.get(0);
                final YMKPrimitiveData.MakeupColor color2 = makeupColors.get(1);
                final YMKPrimitiveData.MakeupColor color3 = makeupColors.get(2);
                colorView.setThreeColors(color1.getColor(),
                        color2.getColor(),
                        color3.getColor(),
                        0.8F);
            } else if (makeupColors.size() == 4) {
                final YMKPrimitiveData.MakeupColor color1 = makeupColors.get(0);
                final YMKPrimitiveData.MakeupColor color2 = makeupColors.get(1);
                final YMKPrimitiveData.MakeupColor color3 = makeupColors.get(2);
                final YMKPrimitiveData.MakeupColor color4 = makeupColors.get(3);
                colorView.setFourColors(color1.getColor(),
                        color2.getColor(),
                        color3.getColor(),
                        color4.getColor());
            } else {
                // Covers an empty list and lists of five or more colors; none of those colors is
                // drawn.
                colorView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }
}
