/*
 * Shows foundation colours as a list with two row layouts: the row that isSelectedAt reports gets
 * the NONE layout and every other row gets the COLOR layout. Each row's item is built from a
 * palette holder. Its colours load asynchronously and are wrapped with the row position into a
 * ColorItemState. setSelectedPosition records one row that stays unactivated when bound, even
 * while it is selected, and -1 means no such row.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.foundation;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import app.pattern.ColorListAdapter;
import app.pattern.SelectableAdapter;
import app.pattern.SkuPanelAdapter;

import java.util.Arrays;
import java.util.List;

import io.reactivex.Single;

public class FaceFoundationAdapter extends SkuPanelAdapter<ColorListAdapter.ColorItem, FaceFoundationAdapter.FoundationViewHolder, ColorListAdapter.ColorItemState> {
    /**
     * Bundles the row position, its item and the loaded colour list into the state object that
     * loadData emits.
     */
    private static ColorListAdapter.ColorItemState wrapItem(int position, final ColorListAdapter.ColorItem item, List palette) {
        return new ColorListAdapter.ColorItemState(position, item, palette);
    }

    @Override
    public ColorListAdapter.ColorItem createItem(SkuUnit.PaletteHolder paletteHolder) {
        return new ColorListAdapter.ColorItem(paletteHolder);
    }

    /**
     * getItemViewType returns these constants' ordinals, NONE being 0 and COLOR being 1, so
     * reordering them changes which layout each row gets.
     */
    public enum ViewType implements SelectableAdapter.ViewHolderFactory<FoundationViewHolder> {
        NONE {
            @Override
            public FoundationViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new FoundationViewHolder(inflater.inflate(R.layout.item_color_feature_none_makeup_blue, parent, false));
            }
        },
        COLOR {
            @Override
            public FoundationViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new FoundationViewHolder(inflater.inflate(R.layout.item_color_feature_makeup_blue, parent, false));
            }
        }
    }

    /**
     * Holds -1 unless setSelectedPosition was last called with selected set to true.
     */
    public int selectedPosition = -1;

    public static class FoundationViewHolder extends ColorListAdapter.ColorViewHolder {
        public FoundationViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public int getDefaultTextColor() {
            // Overrides the base holder's default text colour with the foundation colour-number
            // colour resource.
            return itemView.getContext().getResources().getColor(R.color.text_color_foundation_color_number);
        }
    }

    public FaceFoundationAdapter(Activity activity) {
        super(activity, Arrays.asList(ViewType.values()));
    }

    /**
     * For example, (3, true) stores 3, while (3, false) resets the field to -1 whatever position
     * is given.
     */
    public final void setSelectedPosition(int position, boolean selected) {
        selectedPosition = selected ? position : -1;
    }

    @Override
    public void onBindViewHolder(FoundationViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // A row is activated only when it is selected and is not the recorded position. For
        // example, with selectedPosition 3, a selected row 3 stays unactivated and a selected row
        // 5 is activated.
        holder.itemView.setActivated(isSelected(position) && position != selectedPosition);
    }

    @NonNull
    @Override
    public Single<ColorListAdapter.ColorItemState> loadData(int position) {
        // The item is read once, before the asynchronous load, and that same object is passed to
        // wrapItem together with the captured position.
        final ColorListAdapter.ColorItem item = getItem(position);
        return loadColorsAsync(item).map(colors -> wrapItem(position, item, colors));
    }

    @Override
    public int getItemViewType(int position) {
        return (isSelectedAt(position) ? ViewType.NONE : ViewType.COLOR).ordinal();
    }
}
