/*
 * Shows foundation colors in a list with a leading none row. A row appears activated when it is
 * the selected position, except at the position set through setActivePosition. View types are the
 * ordinals of the NONE and COLOR factories, passed to the base class in enum order.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.panel.ng.foundation;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.torletro.youcammakeup.widgetpool.common.BaseColorAdapter;
import color.items.ColorItemBase;

import java.util.Arrays;

class FaceFoundationAdapter extends BaseColorAdapter<ColorItemBase.ColorItem, FaceFoundationAdapter.FoundationViewHolder> {

    // A selected item at this position is not shown as activated; -1 when none.
    private int activePosition = -1;

    FaceFoundationAdapter(Activity activity) {
        super(activity, Arrays.asList(ViewType.values()));
    }

    @Override
    public int getItemViewType(int position) {
        return (isNonePosition(position) ? ViewType.NONE : ViewType.COLOR).ordinal();
    }

    @Override
    public ColorItemBase.ColorItem createItem(SkuItems.SkuColorItem item) {
        // Wraps each SKU color item directly; the none row is not built here.
        return new ColorItemBase.ColorItem(item);
    }

    @Override
    public void onBindViewHolder(FoundationViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The selected row is activated unless it equals activePosition. With selection 3,
        // setActivePosition(3, true) turns row 3 off, and setActivePosition(3, false) turns it
        // back on.
        holder.itemView.setActivated(position == getSelectedPosition() && position != activePosition);
    }

    final void setActivePosition(int position, boolean active) {
        // A false flag resets the field to -1, which no row position matches. Nothing is redrawn
        // here; the change shows when the row is bound again.
        activePosition = active ? position : -1;
    }

    static public class FoundationViewHolder extends ColorItemBase.ColorViewHolder {
        public FoundationViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected int getColorNumberColor() {
            // Sets the color of the color number text for foundation rows from a resource color.
            return itemView.getContext().getResources().getColor(R.color.text_color_foundation_color_number);
        }
    }

    static enum ViewType implements AdapterTypes.ViewTypeFactory<FoundationViewHolder> {
        NONE {
            @Override
            public FoundationViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                // Both view types share FoundationViewHolder and differ only in the layout they
                // inflate.
                return new FoundationViewHolder(inflater.inflate(R.layout.item_color_feature_none, parent, false));
            }
        },
        COLOR {
            @Override
            public FoundationViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new FoundationViewHolder(inflater.inflate(R.layout.item_color_feature, parent, false));
            }
        },
    }
}
