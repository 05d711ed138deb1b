/*
 * Backs the mascara palette list: a default item followed by one ColorItem per palette, with
 * loaded colors wrapped into ColorItemState and rows where isSelectedAt holds drawn with the NONE
 * layout. Binding also shows a shop view only when three conditions all hold: the shop feature is
 * on, the palette's metadata is the very SkuManager.perfectSkuMetadata object, and the row is
 * selected.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.eyelashes;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import app.pattern.ColorListAdapter;
import app.pattern.SelectableAdapter;
import app.pattern.SkuPanelAdapter;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ListConcats;
import com.pf.ymk.model.YMKPrimitiveData;
import shop.ShopFeature;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.Single;

public class MascaraPaletteAdapter extends SkuPanelAdapter<ColorListAdapter.ColorItem, ColorListAdapter.ColorViewHolder, ColorListAdapter.ColorItemState> {

    public MascaraPaletteAdapter(Activity activity, List<SkuUnit.PaletteHolder> palettes) {
        super(activity, Arrays.asList(ViewType.values()));
        // The default item comes first, so palette i is at position i + 1.
        replaceItems(ListConcats.concatenateArrays(
                Collections.singletonList(defaultItem),
                toItems(palettes)));
    }

    private static ColorListAdapter.ColorItemState createState(int position, ColorListAdapter.ColorItem item, List<YMKPrimitiveData.MakeupColor> ymkMakeupColors) {
        return new ColorListAdapter.ColorItemState(position, item, ymkMakeupColors);
    }

    /** An adapter that is not enabled reports nothing as selected (the selectable adapter's disabled flag). */
    public void setEnabled(boolean enabled) {
        setDisabled(!enabled);
    }

    @Override
    public void onBindViewHolder(ColorListAdapter.ColorViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        SkuMetadata metadata = getItem(position).getPaletteHolder().getMetadata();
        // This is a reference comparison: only the exact perfectSkuMetadata instance counts, not
        // an equal copy.
        final boolean isNonSkuBeauty = metadata == SkuManager.perfectSkuMetadata;

        View shopView = holder.itemView.findViewById(R.id.shopView);
        // Rows whose layout has no shopView skip this. For example, a selected row with that
        // metadata stays GONE while ShopFeature is disabled.
        if (shopView != null) {
            shopView.setVisibility((!ShopFeature.isEnabled() || !isNonSkuBeauty || !isSelected(position)) ? View.GONE : View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public Single<ColorListAdapter.ColorItemState> loadData(final int position) {
        // The item is captured when loadData is called, so the state keeps that item and position
        // even if the list changes before the colors arrive.
        final ColorListAdapter.ColorItem item = getItem(position);
        return loadColorsAsync(item)
                .map(colors -> createState(position, item, colors));
    }

    @Override
    public int getItemViewType(int position) {
        // NONE is ordinal 0 and COLOR is 1; both create a plain ColorViewHolder.
        return (isSelectedAt(position) ? ViewType.NONE : ViewType.COLOR).ordinal();
    }

    @Override
    public ColorListAdapter.ColorItem createItem(SkuUnit.PaletteHolder palette) {
        return new ColorListAdapter.ColorItem(palette);
    }

    public enum ViewType implements SelectableAdapter.ViewHolderFactory<ColorListAdapter.ColorViewHolder> {
        NONE {
            @Override
            public ColorListAdapter.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                // NONE uses the passed inflater and COLOR the parent's context; both inflate with
                // attachToRoot false so the RecyclerView attaches the view.
                return new ColorListAdapter.ColorViewHolder(inflater.inflate(R.layout.item_color_feature_none_makeup_blue, parent, false));
            }
        },

        COLOR {
            @Override
            public ColorListAdapter.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                @LayoutRes final int layoutId = R.layout.item_color_feature_makeup_blue;
                return new ColorListAdapter.ColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
            }
        }
    }
}
