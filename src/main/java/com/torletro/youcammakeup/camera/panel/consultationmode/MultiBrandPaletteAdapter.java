/*
 * Color-swatch adapters for consultation camera palettes: each wraps SKU colors in ColorItem rows,
 * marks the selected row and gives the "none" row a spoken description. Subclasses differ in the
 * rows they inflate and in how each row is drawn. Each nested ViewType enum is passed to the base
 * constructor as Arrays.asList(values()), so the factories sit in ordinal order, and
 * getItemViewType returns those same ordinals. LiveHairPaletteAdapter shows its rows at once and
 * then hands the items to PeltaRelPaletteAdapter.loadItems, whose result goes to onItemsLoaded.
 * LipstickPaletteAdapter adds a glossy or holographic texture per row, with per-SKU pattern
 * options kept in a cache.
 */
package com.torletro.youcammakeup.camera.panel.consultationmode;

import android.app.Activity;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.torletro.youcammakeup.Databases;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.template.PanelDataCenter;
import pattern.palette.db.PatternPaletteInfo;
import com.torletro.youcammakeup.kernelctrl.ColorTextureModel;
import com.torletro.youcammakeup.kernelctrl.DrawableCache;
import com.torletro.youcammakeup.unit.sku.SkuItems.SkuColorItem;
import com.torletro.youcammakeup.utility.FeatureModeNames;
import com.torletro.youcammakeup.consultation.ConsultationModeUnit;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes.ViewTypeFactory;
import com.torletro.youcammakeup.widgetpool.common.BaseColorAdapter;
import com.torletro.youcammakeup.widgetpool.common.ColorItemBase.ColorItem;
import com.torletro.youcammakeup.widgetpool.common.ColorItemBase.ColorViewHolder;
import com.torletro.youcammakeup.widgetpool.panel.ng.peltarel.PeltaRelPaletteAdapter;
import com.pf.common.AppContext;
import com.pf.common.rx.ErrorHandler;
import com.pf.common.utility.CollectionUtils;
import com.pf.ymk.model.SkuBeautyMode.FeatureMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Arrays;
import java.util.List;

/**
 * The constructor is private, so only the nested classes below can build or extend it; each one
 * supplies its own view-type factories.
 */
class MultiBrandPaletteAdapter extends BaseColorAdapter<ColorItem, ColorViewHolder> {

    /**
     * Called by the base adapter for each SKU color item; the ColorItem keeps the SKU, which later
     * binds read back through getSku().
     */
    @Override
    protected ColorItem createItem(SkuColorItem item) {
        return new ColorItem(item);
    }
    /**
     * Feature mode whose display name goes into the "turn off" accessibility text of the none row.
     */
    private final FeatureMode featureMode;

    private MultiBrandPaletteAdapter(
            final Activity activity,
            final List<? extends ViewTypeFactory<ColorViewHolder>> viewTypeFactories,
            final FeatureMode featureMode) {
        super(activity, viewTypeFactories);
        this.featureMode = featureMode;
    }

    /**
     * Runs the base bind first, then sets the selected state by comparing with
     * getSelectedPosition(). For the none row the description is built by plain concatenation:
     * turn-off text, then the feature's display name, then the button text.
     */
    @Override
    public void bindItem(final ColorViewHolder holder, final int position) {
        super.bindItem(holder, position);
        holder.setItemSelected(position == getSelectedPosition());
        if (isNoneItem(position)) {
            final Resources res = AppContext.getContext().getResources();
            holder.itemView.setContentDescription(res.getString(R.string.accessibility_turn_off) + FeatureModeNames.getDisplayName(featureMode) + res.getString(R.string.accessibility_button));
        }
    }


    /**
     * Adapter with a none row and color rows that use the "ex" layouts when accessibility is off.
     */
    static class MultiBrandPaletteExAdapter extends MultiBrandPaletteAdapter {
        MultiBrandPaletteExAdapter(
                final Activity activity,
                final FeatureMode featureMode) {
            super(activity, Arrays.asList(ViewType.values()), featureMode);
        }

        /**
         * NONE and COLOR ordinals match their positions in the factory list given to super,
         * because values() returns them in declaration order.
         */
        @Override
        public int getItemViewType(final int position) {
            return (isNoneItem(position) ? ViewType.NONE : ViewType.COLOR).ordinal();
        }

        /**
         * The layout is picked when a holder is created, so a change to the accessibility setting
         * affects only holders inflated after it.
         */
        enum ViewType implements ViewTypeFactory<ColorViewHolder> {
            NONE {
                @Override
                public ColorViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup root) {
                    return new ColorViewHolder(inflater.inflate(ConsultationModeUnit.isAccessibilityEnabled() ? R.layout.item_color_none_accessibility : R.layout.item_color_none_ex, root, false));
                }
            },
            COLOR {
                @Override
                public ColorViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup root) {
                    return new ColorViewHolder(inflater.inflate(ConsultationModeUnit.isAccessibilityEnabled() ? R.layout.consultation_camera_item_accessibility_color : R.layout.item_color_ex, root, false));
                }
            };
        }
    }

    /**
     * Same structure as the Ex adapter, but with the plain consultation camera layouts when
     * accessibility is off.
     */
    protected static class LivePaletteAdapter extends MultiBrandPaletteAdapter {
        public LivePaletteAdapter(final Activity activity, final FeatureMode featureMode) {
            super(activity, Arrays.asList(ViewType.values()), featureMode);
        }

        @Override
        public int getItemViewType(final int position) {
            return (isNoneItem(position) ? ViewType.NONE : ViewType.COLOR).ordinal();
        }

        enum ViewType implements ViewTypeFactory<ColorViewHolder> {
            NONE {
                @Override
                public ColorViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup root) {
                    return new ColorViewHolder(inflater.inflate(ConsultationModeUnit.isAccessibilityEnabled() ? R.layout.item_color_none_accessibility : R.layout.item_color_none, root, false));
                }
            },
            COLOR {
                @Override
                public ColorViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup root) {
                    return new ColorViewHolder(inflater.inflate(ConsultationModeUnit.isAccessibilityEnabled() ? R.layout.consultation_camera_item_accessibility_color : R.layout.consultation_camera_item_color, root, false));
                }
            };
        }
    }

    /**
     * The feature mode is fixed to HAIR_DYE, so the none row's description always names hair dye.
     */
    static class LiveHairPaletteAdapter extends MultiBrandPaletteAdapter {
        LiveHairPaletteAdapter(final Activity activity) {
            super(activity, Arrays.asList(ViewType.values()), FeatureMode.HAIR_DYE);
        }

        /**
         * Order matters: the built list is shown at once, and the asynchronous load that follows
         * can then replace it through onItemsLoaded.
         */
        @Override
        public void setSkuItems(final Iterable<SkuColorItem> items) {
            final List<ColorItem> bindingItems = buildItems(items);
            final ColorItem defaultItem = noneItem;
            // Slot 0 of the built list (its none row) is overwritten with the shared noneItem, so
            // the first position always shows the "off" entry that isNoneItem recognises.
            bindingItems.set(0, defaultItem);
            setItems(bindingItems);

            // Errors from the load go to ErrorHandler.DEFAULT, and in that case the list set above
            // stays on screen.
            PeltaRelPaletteAdapter.loadItems(items)
                    .subscribe(this::onItemsLoaded, ErrorHandler.DEFAULT);
        }

        @Override
        public int getItemViewType(final int position) {
            // The COLOR ordinal is read from another adapter's enum; it is used as a view type
            // here.
            return isNoneItem(position) ? ViewType.NONE.ordinal()
                    : OneBrandPaletteAdapter.LiveHairPaletteAdapter.ViewType.COLOR.ordinal();
        }

        /**
         * The cast holds only while holders come from this adapter's ViewType factories, which
         * create LiveHairViewHolder subclasses.
         */
        @Override
        public void bindItem(final ColorViewHolder holder, final int position) {
            super.bindItem(holder, position);
            ((LiveHairViewHolder) holder).bind(this, (ColorItem) getItem(position));
        }

        /**
         * The base bind does nothing, so none rows accept the bind call and ignore it.
         */
        static class LiveHairViewHolder extends ColorViewHolder {
            public LiveHairViewHolder(final View itemView) {
                super(itemView);
            }

            void bind(final MultiBrandPaletteAdapter adapter, final ColorItem item) {
            }

            /**
             * Holder for the hair "off" row, which has no texture to load.
             */
            private static class NoneViewHolder extends LiveHairViewHolder {
                public NoneViewHolder(final View itemView) {
                    super(itemView);
                }
            }

            /**
             * Holder that draws the SKU's first color as a texture swatch through Glide.
             */
            private static class HairColorViewHolder extends LiveHairViewHolder {
                final ImageView colorTexture;

                public HairColorViewHolder(final View itemView) {
                    super(itemView);
                    this.colorTexture = itemView.findViewById(R.id.colorItemColorTexture);
                }

                @Override
                void bind(final MultiBrandPaletteAdapter adapter, final ColorItem item) {
                    // The old bitmap is cleared first so a recycled holder never shows the
                    // previous item's texture while the new one loads. It also stays cleared when
                    // the SKU has no colors, and a load still pending from the previous item is
                    // cancelled.
                    Glide.with(adapter.getActivity()).clear(colorTexture);
                    colorTexture.setImageBitmap(null);
                    if (item.getSku().getColors().isEmpty()) {
                        return;
                    }
                    // Only the first color of the SKU is drawn. The cast assumes the list holds
                    // YMKPrimitiveData.MakeupColor entries.
                    final YMKPrimitiveData.MakeupColor color = (YMKPrimitiveData.MakeupColor) item.getSku().getColors().get(0);
                    // The model built from the color value and texture is loaded with a cross-fade
                    // into the swatch view.
                    Glide.with(adapter.getActivity())
                            .load(ColorTextureModel.create(color.getColorValue(), color.getTexture()))
                            .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade())
                            .into(colorTexture);
                }
            }
        }

        /**
         * NONE creates a NoneViewHolder and COLOR creates a HairColorViewHolder, so every holder
         * is a LiveHairViewHolder.
         */
        enum ViewType implements ViewTypeFactory<ColorViewHolder> {
            NONE {
                @Override
                public ColorViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup root) {
                    return new LiveHairViewHolder.NoneViewHolder(inflater.inflate(ConsultationModeUnit.isAccessibilityEnabled() ? R.layout.item_color_none_accessibility : R.layout.item_color_none, root, false));
                }
            },
            COLOR {
                @Override
                public ColorViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup root) {
                    return new LiveHairViewHolder.HairColorViewHolder(inflater.inflate(ConsultationModeUnit.isAccessibilityEnabled() ? R.layout.consultation_camera_item_accessibility_color : R.layout.consultation_camera_hair_dye_item_color, root, false));
                }
            };
        }
    }

    /**
     * Lipstick adapter: it inherits the Ex layouts and none-row handling and adds per-row glossy
     * or holographic textures.
     */
    static class LipstickPaletteAdapter extends MultiBrandPaletteExAdapter {
        /**
         * The cache has no size or time limit, so entries stay for the adapter's lifetime. A null
         * from the loader makes get throw, and getCachedLipstick turns that into EMPTY.
         */
        private final LoadingCache<String, PatternPaletteInfo.Options> colorCache = CacheBuilder.newBuilder()
                .build(CacheLoader.from(LipstickPaletteAdapter::loadLipstickData));
        /**
         * Texture drawables bound to the activity, looked up by path on each bind.
         */
        final DrawableCache bitmapLoader;

        LipstickPaletteAdapter(final Activity activity) {
            super(activity, FeatureMode.LIPSTICK);
            this.bitmapLoader = DrawableCache.forActivity(activity);
        }

        /**
         * Reads the pattern palette options for the holographic lipstick type and the given id,
         * which callers pass as the SKU guid.
         */
        private static PatternPaletteInfo.Options loadLipstickData(final String pid) {
            return PanelDataCenter.getPatternPaletteOptions(YMKPrimitiveData.LipstickType.HOLOGRAPHIC.getValue(), pid);
        }

        /**
         * For each row: bind the SKU, find its first pattern id, map that id to a texture path,
         * then draw it either as a tinted holographic texture with a gloss mask or as a plain
         * texture.
         */
        @Override
        public void bindItem(final ColorViewHolder holder, final int position) {
            super.bindItem(holder, position);
            holder.bindSku(((ColorItem) getItem(position)).getSku());

            final SQLiteDatabase database = Databases.getDatabase();
            // Pattern ids are listed for the palette guid with no source type filter, and only the
            // first id is used.
            List<String> lipstickGlossyIds = PanelDataCenter.listPatternIds(
                    ((YMKPrimitiveData.Palette) ((ColorItem) getItem(position)).getSku().getPrimitive()).getGuid(),
                    (YMKPrimitiveData.SourceType) null);
            // glossyId stays empty when no ids are listed, and the texture-path lookup below is
            // then skipped.
            String glossyId = "";
            String glossyTexturePath = null;
            if (!CollectionUtils.isCollectionEmpty(lipstickGlossyIds)) {
                glossyId = lipstickGlossyIds.get(0);
            }
            if (!TextUtils.isEmpty(glossyId)) {
                glossyTexturePath = YMKPrimitiveData.LipstickType.fromString(glossyId).getTexturePath();
            }
            BitmapDrawable glossyTexture = null;
            if (!TextUtils.isEmpty(glossyTexturePath)) {
                glossyTexture = bitmapLoader.getDrawable(glossyTexturePath);
            }
            // Holographic types are drawn as a tinted texture with a mask on top
            if (YMKPrimitiveData.isHolographic(glossyId) && glossyTexture != null) {
                // The first bind of a SKU calls the loader, and later binds of the same guid reuse
                // the cached options.
                PatternPaletteInfo.Options cachedLipstickData = getCachedLipstick(((ColorItem) getItem(position)).getSku().getGuid(), colorCache);
                // EMPTY is compared by reference; any failed or missing load falls back to the
                // default color.
                int color = cachedLipstickData != PatternPaletteInfo.EMPTY ? cachedLipstickData.getColor() : YMKPrimitiveData.DEFAULT_COLOR;

                holder.setTintedTexture(glossyTexture.getBitmap(), color);

                // The mask comes from a DrawableCache scoped to the row's view, not from
                // bitmapLoader.
                BitmapDrawable glossyMaskTexture = DrawableCache.forView(holder.itemView).getDrawable(YMKPrimitiveData.getGlossMaskUrl());
                holder.setOverlayTexture(glossyMaskTexture);
            } else {
                // Passing null when no texture was found clears any texture a recycled holder
                // still shows.
                holder.setTexture(glossyTexture != null ? glossyTexture.getBitmap() : null);
            }
        }


        /**
         * Any failure from the cache load, including unchecked and wrapped exceptions, is turned
         * into PatternPaletteInfo.EMPTY. The caller then falls back to
         * YMKPrimitiveData.DEFAULT_COLOR instead of failing the bind.
         */
        private static PatternPaletteInfo.Options getCachedLipstick(String id, LoadingCache<String, PatternPaletteInfo.Options> colorCache) {
            // Throwable is caught so that cache failures, including unchecked ones, never reach
            // bindItem.
            try {
                return colorCache.get(id);
            } catch (Throwable e) {
                return PatternPaletteInfo.EMPTY;
            }
        }
    }
}
