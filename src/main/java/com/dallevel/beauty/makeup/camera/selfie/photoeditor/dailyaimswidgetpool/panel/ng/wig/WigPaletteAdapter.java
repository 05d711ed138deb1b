/*
 * Shows wig colors as a palette list with one COLOR view type and WigColorViewHolder rows. Each
 * holder sets a fixed hair texture once when it is created. On bind, it shows the first color
 * value as a translucent swatch background.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.panel.ng.wig;

import android.app.Activity;
import android.graphics.Color;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.unit.sku.SkuItems.SkuColorItem;
import color.items.ColorItemBase;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Arrays;
import java.util.List;

class WigPaletteAdapter extends ColorItemBase<ColorItemBase.ColorItem, WigPaletteAdapter.WigColorViewHolder> {

    WigPaletteAdapter(
            @NonNull Activity activity
    ) {
        super(activity, Arrays.asList(ViewType.values()));
    }

    @Override
    public int getItemViewType(int position) {
        // Every position maps to COLOR, so this palette has no "none" row.
        return ViewType.COLOR.ordinal();
    }

    @NonNull
    @Override
    public ColorItemBase.ColorItem createItem(SkuColorItem item) {
        return new ColorItemBase.ColorItem(item);
    }

    public static class WigColorViewHolder extends ColorItemBase.ColorViewHolder {

        public WigColorViewHolder(View itemView) {
            super(itemView);

            // The hair texture is set once per holder at creation, not on each bind, because it is
            // the same for all rows.
            ImageView textureView = (ImageView) findView(R.id.colorItemColorTexture);
            textureView.setImageResource(R.drawable.texture_hair);
        }

        @Override
        public final void bindColors(List<YMKPrimitiveData.ColorValue> colors) {
            // With an empty color list the method returns early, so a reused holder keeps whatever
            // swatch it showed before.
            if (colors.isEmpty()) {
                return;
            }

            final YMKPrimitiveData.ColorValue c = colors.get(0);

            setColor(c);

            // Alpha 204 of 255 gives about 80% opacity; for example, RGB (200, 100, 50) becomes
            // 0xCCC86432.
            int color = Color.argb(
                    204, c.getRed(),
                    c.getGreen(), c.getBlue());
            swatch.setBackgroundColor(color);
        }
    }

    /**
     * The single COLOR type inflates the color layout into a WigColorViewHolder, which is what
     * applies the texture and swatch.
     */
    enum ViewType implements AdapterTypes.ViewTypeFactory<WigColorViewHolder> {
        COLOR {
            @Override
            public WigColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return createHolder(inflater, parent);
            }

            public WigColorViewHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
                final View itemView = inflater.inflate(R.layout.item_color_feature, parent, false);
                return new WigColorViewHolder(itemView);
            }
        }
    }
}
