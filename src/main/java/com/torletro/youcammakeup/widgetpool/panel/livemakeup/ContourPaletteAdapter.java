/*
 * Lists the contour colour choices as a "none" entry followed by palette entries, each palette
 * entry previewing two colours. The base adapter builds one item per SKU colour item through
 * createItem and reads its colours through extractColors. A ContourPaletteItem prefers the live
 * face-contour colour list whenever its SKU name matches the live face-contour mode name.
 * Positions map to view holders by ViewType ordinal. All palette holders share one static bitmap
 * cache for their colour and shine drawables.
 */
package com.torletro.youcammakeup.widgetpool.panel.livemakeup;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torletro.youcammakeup.Globals;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.torletro.youcammakeup.widgetpool.common.BaseColorAdapter;
import com.torletro.youcammakeup.widgetpool.common.ColorItemBase;
import com.torletro.youcammakeup.widgetpool.panel.ng.ColorSelector;
import com.pf.common.utility.Bitmaps;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ContourPaletteAdapter extends BaseColorAdapter<ColorItemBase.ColorItem, ColorItemBase.ColorViewHolder> {
    public ContourPaletteAdapter(Activity activity) {
        // All ViewType values are passed in declaration order, so the ordinal returned by
        // getItemViewType picks the matching factory.
        super(activity, Arrays.asList(ViewType.values()));
    }

    @Override
    protected List<YMKPrimitiveData.MakeupColor> extractColors(ColorItemBase.ColorItem item) {
        return item.getColors();
    }

    @Override
    protected ColorItemBase.ColorItem createItem(SkuItems.SkuColorItem skuItem) {
        return new ContourPaletteItem(skuItem);
    }

    @Override
    public int getItemViewType(int position) {
        // The position the base class reports as the none item gets the NONE layout, and every
        // other position gets PALETTE.
        return isNoneItem(position) ? ViewType.NONE.ordinal() : ViewType.PALETTE.ordinal();
    }

    static class ContourPaletteItem extends ColorItemBase.ColorItem {
        public ContourPaletteItem(SkuItems.SkuColorItem skuItem) {
            super(skuItem);
        }

        @Override
        public List<YMKPrimitiveData.MakeupColor> getColors() {
            // The live face-contour mode name is read on every call, so the colours follow the
            // current camera setting and are not fixed when the item is built.
            final String preset = com.pf.makeupcam.camera.LiveSettingCtrl.getInstance().getModeName(BeautyMode.FACE_CONTOUR);
            final SkuItems.SkuColorItem skuItem = getSkuColorItem();
            // The live colours apply only when a mode name is set and equals this SKU's name,
            // ignoring case. For example, mode "Natural" and SKU "natural" match, while an empty
            // or null mode name always falls back to the SKU's own colours.
            if (TextUtils.isEmpty(preset) || !skuItem.getName().equalsIgnoreCase(preset)) {
                return super.getColors();
            }
            final List<YMKPrimitiveData.MakeupColor> colors = com.pf.makeupcam.camera.LiveSettingCtrl.getInstance().getColorList(BeautyMode.FACE_CONTOUR);
            // A null or empty live list also falls back to the SKU colours. A non-empty list is
            // wrapped read-only, so a caller cannot change it through this return value.
            return colors == null || colors.isEmpty() ? super.getColors() : Collections.unmodifiableList(colors);
        }
    }

    protected enum ViewType implements AdapterTypes.ViewTypeFactory<ColorItemBase.ColorViewHolder> {
        NONE {
            @Override
            public ColorItemBase.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                // NONE uses the plain ContourViewHolder with the "none" layout, so no colour
                // previewer is built for it.
                final View root = inflater.inflate(R.layout.item_color_none_eye_color_video, parent, false);
                return new ContourViewHolder(root);
            }
        },
        PALETTE {
            @Override
            public ColorItemBase.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                final View root = inflater.inflate(R.layout.item_live_palette_color_previewer_two_color, parent, false);
                return new ContourViewHolder.PaletteViewHolder(root);
            }
        },
    }

    static class ContourViewHolder extends ColorItemBase.ColorViewHolder {
        ContourViewHolder(View itemView) {
            super(itemView);
        }

        static final class PaletteViewHolder extends ContourViewHolder {
            /**
             * Draws the palette swatches and is configured once per holder in the constructor.
             */
            private final ColorSelector previewer;

            PaletteViewHolder(View itemView) {
                super(itemView);
                // Only the first two colour view ids are used and no markers are set. Each swatch
                // gets a new BitmapDrawable around the shared cached bitmap for the colour and
                // shine images.
                previewer = new ColorSelector.Builder(itemView)
                        .setColorViewIds(ColorSelector.colors.subList(0, 2))
                        .setMarkerViewIds(Collections.emptyList())
                        .useDrawables()
                        .setColorDrawable(new BitmapDrawable(
                                Globals.getAppContext().getResources(),
                                thumbnailCache.get(R.drawable.colorbtn_eyeshadow_color)
                        ))
                        .setShineDrawable(new BitmapDrawable(
                                Globals.getAppContext().getResources(),
                                thumbnailCache.get(R.drawable.colorbtn_eyeshadow_color_shine)
                        ))
                        .build();
                // Hide the icon
                findView(R.id.panel_beautify_template_close_icon).setVisibility(View.INVISIBLE);
            }

            @Override
            public void bindColors(List<YMKPrimitiveData.MakeupColor> colors) {
                // The colours are applied first and the row is then shown, so it becomes visible
                // already holding the new colours.
                previewer.setColors(colors);
                itemView.setVisibility(View.VISIBLE);
            }

            /**
             * The cache is static and shared by every palette holder, and it is constructed with a
             * limit of 64. create runs only for a resource id that the cache does not hold yet.
             */
            private final static com.pf.common.cache.CreatingLruCache<Integer> thumbnailCache = new com.pf.common.cache.CreatingLruCache<Integer>(64) {
                @Override
                protected Bitmap create(Integer resId) {
                    // The base cache's own creation is tried first, then a direct decode of the
                    // resource. This order means a bitmap is always returned, so the
                    // BitmapDrawable constructors above never receive null.
                    final Bitmap decoded = super.create(resId);
                    if (Bitmaps.isValid(decoded)) {
                        return decoded;
                    }
                    final Bitmap self = BitmapFactory.decodeResource(Globals.getAppContext().getResources(), resId);
                    if (Bitmaps.isValid(self)) {
                        return self;
                    }
                    // Falls back to a 1x1 bitmap when the resource cannot be decoded
                    return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                }
            };
        }
    }
}
