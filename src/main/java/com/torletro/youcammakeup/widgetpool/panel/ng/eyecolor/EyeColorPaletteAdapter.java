/*
 * Backs an eye-color palette list: each palette becomes a PaletteItem, every row uses the single
 * COLOR layout, and a row's colors are loaded asynchronously and wrapped with its position into a
 * ColorItemState.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.eyecolor;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import app.pattern.ColorListAdapter;
import app.pattern.SelectableAdapter;

import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Arrays;
import java.util.List;

import io.reactivex.Single;

public final class EyeColorPaletteAdapter extends ColorListAdapter<EyeColorPaletteAdapter.PaletteItem, EyeColorPaletteAdapter.ColorItemHolder, ColorListAdapter.ColorItemState> {

    public static class PaletteItem extends ColorListAdapter.ColorItem {
        public PaletteItem(@NonNull SkuUnit.PaletteHolder palette) {
            super(palette);
        }
    }

    public enum ViewType implements SelectableAdapter.ViewHolderFactory<ColorItemHolder> {
        COLOR {
            @Override
            public ColorItemHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                // The inflater argument is unused; the view is inflated from the parent's context
                // with attachToRoot false, since the RecyclerView attaches item views itself.
                @LayoutRes final int layoutId = R.layout.item_color_feature_makeup_blue;
                return new ColorItemHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
            }
        }
    }

    public static class ColorItemHolder extends ColorListAdapter.ColorViewHolder {
        public ColorItemHolder(View itemView) {
            super(itemView);
        }
    }

    public EyeColorPaletteAdapter(Activity activity) {
        super(activity, Arrays.asList(ViewType.values()));
    }

    @Override
    public PaletteItem createItem(SkuUnit.PaletteHolder palette) {
        // Wraps the palette and adds no state of its own, since PaletteItem adds nothing to
        // ColorItem.
        return new PaletteItem(palette);
    }

    @Override
    @NonNull
    public Single<ColorListAdapter.ColorItemState> loadData(final int position) {
        // The item is read when loadData is called, not when the Single runs, so the state pairs
        // the colors with the item that was at this position at call time.
        final ColorListAdapter.ColorItem item = getItem(position);
        return loadColorsAsync(item)
                .map(colors -> createState(position, item, colors));
    }

    @Override
    public int getItemViewType(int position) {
        // Always 0, the ordinal of COLOR, the only constant, so every row shares one holder type.
        return ViewType.COLOR.ordinal();
    }

    private static ColorListAdapter.ColorItemState createState(int position, ColorListAdapter.ColorItem colorItem, List<YMKPrimitiveData.MakeupColor> colors) {
        return new ColorListAdapter.ColorItemState(position, colorItem, colors);
    }
}
