/*
 * Adapts palette items into color swatch rows for a RecyclerView. Every row uses the single COLOR
 * view type. Each position's colors are loaded asynchronously and wrapped, together with that
 * position and item, into a state object. The view holder tints its swatch from the first color of
 * the list it is given.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.wig;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.YMKPrimitiveData;

import app.pattern.ColorListAdapter;
import app.pattern.SelectableAdapter;

import java.util.Arrays;
import java.util.List;

import io.reactivex.Single;

public class WigPaletteAdapter extends ColorListAdapter<ColorListAdapter.ColorItem, WigPaletteAdapter.ColorViewHolder, ColorListAdapter.ColorItemState> {
    public WigPaletteAdapter(Activity activity) {
        // Hands every ViewType to the base adapter, which here is just COLOR.
        super(activity, Arrays.asList(ViewType.values()));
    }

    private static ColorItemState toItemData(int position, ColorListAdapter.ColorItem item, List<YMKPrimitiveData.MakeupColor> colors) {
        return new ColorItemState(position, item, colors);
    }

    @Override
    @NonNull
    public Single<ColorItemState> loadData(int position) {
        ColorListAdapter.ColorItem item = getItem(position);
        // The position and item are captured when the load starts, so the resulting state stays
        // tied to that row even if the load finishes later.
        return loadColorsAsync(item).map(colors -> toItemData(position, item, colors));
    }

    @Override
    public int getItemViewType(int position) {
        // Every position uses the only view type, COLOR, whose ordinal is 0.
        return ViewType.COLOR.ordinal();
    }

    @Override
    public ColorListAdapter.ColorItem createItem(SkuUnit.PaletteHolder palette) {
        return new ColorListAdapter.ColorItem(palette);
    }

    public enum ViewType implements SelectableAdapter.ViewHolderFactory<ColorViewHolder> {
        COLOR {
            @Override
            public ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                // Inflates with attachToRoot false because the RecyclerView attaches the row
                // itself.
                return new ColorViewHolder(inflater.inflate(R.layout.item_color_feature, parent, false));
            }
        };
    }

    public static class ColorViewHolder extends ColorListAdapter.ColorViewHolder {

        public ColorViewHolder(View itemView) {
            // The hair texture is set once per holder at creation rather than on every bind, since
            // it is the same for every row.
            super(itemView);

            ((ImageView) findChildView(R.id.colorItemColorTexture)).setImageResource(R.drawable.texture_hair);
        }

        @Override
        public final void setColors2(List<YMKPrimitiveData.MakeupColor> colors) {
            // An empty list leaves the text color and swatch unchanged, so a recycled holder keeps
            // whatever its previous binding set.
            if (colors.isEmpty()) {
                return;
            }

            // Only the first color is drawn, and any later colors in the list are ignored.
            YMKPrimitiveData.MakeupColor color = colors.get(0);
            applyTextColor(color);

            // 0xCC is 80% opacity
            multiColorView.setBackgroundColor(Color.argb(0xCC, color.getRed(), color.getGreen(), color.getBlue()));
        }
    }
}
