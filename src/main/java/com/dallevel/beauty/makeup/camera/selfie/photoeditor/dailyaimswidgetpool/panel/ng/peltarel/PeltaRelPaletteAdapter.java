/*
 * Shows a row of hair dye palette SKUs and tells the rendering engine which palettes are in use.
 * setSkuItems lets the base class rebuild its items, then passes each SKU's GUID to
 * VenusHelper.applyPalettes. Once that completes on the main thread, it refreshes all rows. Each
 * row takes one of two layouts: SKUs with no colors get the ORIGINAL none layout, and the rest get
 * a COLOR row whose swatch is the texture of the SKU's first color.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.panel.ng.peltarel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.kernelctrl.ColorTextures;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import color.items.ColorItemBase;
import com.pf.common.rx.ErrorHandler;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class PeltaRelPaletteAdapter extends ColorItemBase<ColorItemBase.ColorItem, PeltaRelPaletteAdapter.PaletteViewHolder> {
    PeltaRelPaletteAdapter(final Activity activity) {
        super(activity, Arrays.asList(ViewType.values()));
    }

    @SuppressWarnings("CheckResult")
    @SuppressLint("CheckResult")
    @Override
    public void setSkuItems(final Iterable<SkuItems.SkuColorItem> newColorItems) {
        // The base class updates the items first. notifyDataSetChanged is then handed to the chain
        // from buildSaveTask with ErrorHandler.DEFAULT.
        super.setSkuItems(newColorItems);

        buildSaveTask(newColorItems)
                .subscribe(this::notifyDataSetChanged, ErrorHandler.DEFAULT);
    }

    /**
     * GUIDs keep the iteration order of the input, and an empty input sends an empty list. Being
     * static, this can be called without an adapter, and the returned Completable does nothing
     * until subscribed.
     */
    public static Completable buildSaveTask(final Iterable<SkuItems.SkuColorItem> newColorItems) {
        final List<String> colorHash = new ArrayList<>();
        for (SkuItems.SkuColorItem item : newColorItems) {
            colorHash.add(item.getGuid());
        }

        return VenusHelper
                .getInstance()
                .applyPalettes(colorHash)
                .observeOn(AndroidSchedulers.mainThread())
                .toCompletable();
    }

    @Override
    public int getItemViewType(final int position) {
        final ColorItem item = getItem(position);
        // The ordinal indexes the ViewType list passed to the base class: 0 for ORIGINAL, 1 for
        // COLOR.
        final ViewType type = hasNoColors(item.getSkuItem()) ? ViewType.ORIGINAL : ViewType.COLOR;
        return type.ordinal();
    }

    /**
     * A null color list and an empty one are treated the same, so a SKU with no color data is
     * shown as the original item.
     */
    static boolean hasNoColors(final SkuItems.SkuColorItem itemConfig) {
        final List<YMKPrimitiveData.ColorComponents> colors = itemConfig.getColors();
        return null == colors || colors.isEmpty();
    }

    @Override
    public void onBindViewHolder(final PaletteViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        // Dispatches through the holder's bind, which does nothing for ORIGINAL rows and loads the
        // swatch for COLOR rows.
        holder.bind(this, getItem(position));
    }

    @Override
    public ColorItem createItem(final SkuItems.SkuColorItem itemConfig) {
        return new ColorItem(itemConfig);
    }

    static class PaletteViewHolder extends ColorItemBase.ColorViewHolder {
        public PaletteViewHolder(final View itemView) {
            super(itemView);
        }

        /**
         * The default bind does nothing, and OriginalViewHolder relies on that because its layout
         * is static.
         */
        void bind(final PeltaRelPaletteAdapter adapter,
                  final ColorItem model) {
        }

        private static class PaletteColorViewHolder extends PaletteViewHolder {

            final ImageView colorTexture;

            public PaletteColorViewHolder(final View itemView) {
                super(itemView);
                colorTexture = (ImageView) itemView.findViewById(R.id.colorItemColorTexture);
            }

            @Override
            void bind(final PeltaRelPaletteAdapter adapter,
                      final ColorItem model) {
                colorTexture.setImageBitmap(null);

                // COLOR holders are created only for rows where hasNoColors found a non-empty
                // list; if the list is empty anyway, the image stays cleared.
                if (model.getSkuItem().getColors().isEmpty()) {
                    return;
                }

                // Only the first color stands for the whole palette, so a palette with red then
                // blue shows red's texture.
                final YMKPrimitiveData.ColorComponents color = model.getSkuItem().getColors().get(0);
                Glide.with(adapter.getActivity())
                        .load(ColorTextures.create(color.getColorValue(), color.getTextureValue()))
                        .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade())
                        .into(colorTexture);
            }
        }

        private static class OriginalViewHolder extends PaletteViewHolder {

            public OriginalViewHolder(final View itemView) {
                super(itemView);
            }
        }
    }

    enum ViewType implements AdapterTypes.ViewTypeFactory<PaletteViewHolder> {

        ORIGINAL {
            @Override
            public PaletteViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new PaletteViewHolder.OriginalViewHolder(inflater.inflate(R.layout.item_color_feature_none, parent, false));
            }
        },

        COLOR {
            @Override
            public PaletteViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new PaletteViewHolder.PaletteColorViewHolder(inflater.inflate(R.layout.item_color_hair_dye, parent, false));
            }
        }
    }
}
