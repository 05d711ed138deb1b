/*
 * Supplies the color-swatch lists shown in the consultation-mode camera panel, one adapter flavor
 * per makeup feature. The base adapter wraps each SKU color as a ColorItem and marks the selected
 * row. It also gives the "none" row a spoken description built from the feature's display name.
 * Each nested adapter maps a position to an enum view type (NONE or COLOR) whose factory inflates
 * the row layout, in some cases an accessibility variant. The shade-finder and hair adapters then
 * cast the holder to their own holder type to bind extra content, the lipstick adapter draws
 * pattern textures with a tint, and the hair adapter first shows the rows built right away and
 * later refreshes them from an async load.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.YmkDatabase;
import pattern.palette.db.PatternPaletteInfo;
import com.torletro.youcammakeup.kernelctrl.DrawableCache;
import com.torletro.youcammakeup.kernelctrl.ImageUrls;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.utility.FeatureModeNames;
import com.torletro.youcammakeup.utility.SelraTiaUtils;
import com.torletro.youcammakeup.consultation.ConsultationModeUnit;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.torletro.youcammakeup.widgetpool.common.BaseColorAdapter;
import com.torletro.youcammakeup.widgetpool.common.ColorItemBase;
import com.torletro.youcammakeup.widgetpool.panel.ng.peltarel.PeltaRelPaletteAdapter;
import com.pf.common.AppContext;
import com.pf.common.rx.ErrorHandler;
import com.pf.common.utility.CollectionUtils;
import com.pf.ymk.model.SkuBeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Arrays;
import java.util.List;

/**
 * Adapter for one-brand palette.
 */
class OneBrandPaletteAdapter extends BaseColorAdapter<ColorItemBase.ColorItem, ColorItemBase.ColorViewHolder>
{
    /**
     * Feature this palette serves; used here only to build the none row's accessibility text, and
     * fixed by most subclasses (SKIN_TONE, LIPSTICK, HAIR_DYE).
     */
    private final SkuBeautyMode.FeatureMode featureMode;

    /**
     * Subclasses pass their ViewType enum's values() in declaration order, so a constant's index
     * in this list equals the ordinal their getItemViewType returns.
     */
    public OneBrandPaletteAdapter(final Activity activity,
                                  final List<? extends AdapterTypes.ViewTypeFactory<ColorItemBase.ColorViewHolder>> viewTypes,
                                  final SkuBeautyMode.FeatureMode featureMode)
    {
        super(activity, viewTypes);
        this.featureMode = featureMode;
    }

    /**
     * Every SkuColorItem becomes a plain ColorItem; no adapter in this file overrides this, so all
     * built rows share that type.
     */
    @Override
    protected ColorItemBase.ColorItem createItem(final SkuItems.SkuColorItem item)
    {
        return new ColorItemBase.ColorItem(item);
    }

    /**
     * Runs base binding first, then sets the selection state by comparing this position with
     * getSelectedPosition, so a recycled holder loses any stale highlight.
     */
    @Override
    public void bindItem(final ColorItemBase.ColorViewHolder holder, final int position)
    {
        super.bindItem(holder, position);
        holder.setItemSelected(position == getSelectedPosition());

        // Only the none row gets a description here, made by joining the turn-off string, the
        // feature's display name and the button string with no separators added.
        if (isNoneItem(position)) {
            Resources res = AppContext.getContext().getResources();
            holder.itemView.setContentDescription(res.getString(R.string.accessibility_turn_off) +
                FeatureModeNames.getDisplayName(featureMode) +
                res.getString(R.string.accessibility_button));
        }
    }

    /**
     * Shade-Finder palette adapter.
     */
    static class SelraTiaPaletteAdapter extends OneBrandPaletteAdapter
    {
        /**
         * Position to view type: a none row maps to NONE's ordinal 0, any other row to COLOR's
         * ordinal 1.
         */
        @Override
        public int getItemViewType(int position)
        {
            return (isNoneItem(position) ? SelraTiaPaletteAdapter.ViewType.NONE :
                                  SelraTiaPaletteAdapter.ViewType.COLOR).ordinal();
        }

        @Override
        public void bindItem(ColorItemBase.ColorViewHolder holder, int position)
        {
            // The cast holds because both ViewType factories build SelraTiaViewHolder
            // subclasses. A factory returning a plain ColorViewHolder would throw
            // ClassCastException here.
            super.bindItem(holder, position);
            ((OneBrandPaletteAdapter.SelraTiaPaletteAdapter.SelraTiaViewHolder) holder).
                    bind(this, (ColorItemBase.ColorItem)getItem(position));
        }

        /**
         * Shade-finder palettes are always for SKIN_TONE, which is the name used in the none row's
         * description.
         */
        public SelraTiaPaletteAdapter(Activity activity)
        {
            super(activity,
                    Arrays.asList(SelraTiaPaletteAdapter.ViewType.values()),
                    SkuBeautyMode.FeatureMode.SKIN_TONE);
        }

        /**
         * Base holder for shade-finder rows; its bind does nothing, so a none row gets no extra
         * binding beyond the base adapter's.
         */
        static class SelraTiaViewHolder extends ColorItemBase.ColorViewHolder
        {
            public SelraTiaViewHolder(View itemView)
            {
                super(itemView);
            }

            void bind(OneBrandPaletteAdapter adapter, ColorItemBase.ColorItem item)
            {
            }

            private static class SelraTiaCategoryViewHolder extends SelraTiaViewHolder
            {
                /**
                 * Label for the shade category, looked up once per holder when the row view is
                 * created.
                 */
                private final TextView categoryText;

                public SelraTiaCategoryViewHolder(View v)
                {
                    super(v);
                    categoryText = (TextView)v.findViewById(R.id.shadeCategoryText);
                }

                @Override
                void bind(OneBrandPaletteAdapter adapter, ColorItemBase.ColorItem item)
                {
                    // Reads the category from the SKU's shade info and resolves it into a list of
                    // categories that drives both the label and the best-match badge.
                    final String shadeCategory = item.getSkuItem().getShadeInfo().getCategory();

                    final List<SelraTiaUtils.SelraTiaCategory> categories =
                            SelraTiaUtils.getCategories(shadeCategory);
                    // When the category resolves to NONE, the text is cleared, so it does not keep
                    // whatever was there before.
                    if (!categories.contains(SelraTiaUtils.SelraTiaCategory.NONE)) {
                        categoryText.setText(SelraTiaUtils.getCategoryText(shadeCategory));
                    } else {
                        categoryText.setText(null);
                    }

                    // Passes false as well as true, so a recycled holder that showed a best-match
                    // badge for an earlier row hides it again.
                    showBestMatch(categories.contains(SelraTiaUtils.SelraTiaCategory.BEST_MATCH));
                }
            }

            /**
             * Holder for the shade-finder none row; it keeps the inherited no-op bind.
             */
            private static class SelraTiaNoneViewHolder extends SelraTiaViewHolder
            {
                public SelraTiaNoneViewHolder(View itemView)
                {
                    super(itemView);
                }
            }
        }

        /**
         * Declaration order NONE then COLOR gives ordinals 0 and 1, matching getItemViewType; both
         * factories return SelraTiaViewHolder subclasses, which the cast in bindItem relies on.
         */
        enum ViewType implements AdapterTypes.ViewTypeFactory<ColorItemBase.ColorViewHolder>
        {
            NONE
            {
                @Override
                public SelraTiaPaletteAdapter.SelraTiaViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent)
                {
                    return new SelraTiaPaletteAdapter.SelraTiaViewHolder.SelraTiaNoneViewHolder(
                        inflater.inflate(R.layout.item_color_none, parent, false)
                    );
                }
            },

            COLOR
            {
                @Override
                public ColorItemBase.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent)
                {
                    return new SelraTiaPaletteAdapter.SelraTiaViewHolder.SelraTiaCategoryViewHolder(
                        inflater.inflate(R.layout.consultation_camera_shade_finder_item_color, parent, false)
                    );
                }
            }
        }
    }

    /**
     * Lipstick palette: inherits the none/color layouts and view types of LivePaletteExAdapter and
     * adds texture drawing per row.
     */
    static class LipstickPaletteAdapter extends LivePaletteExAdapter
    {
        /**
         * Drawable cache tied to the activity, keyed by texture path; used to look up each row's
         * base texture.
         */
        final DrawableCache drawableCache;
        /**
         * Pattern options keyed by SKU guid; the first get for a guid runs queryTemplate and later
         * gets reuse the stored result. No size or expiry limit is set, so entries stay for the
         * adapter's lifetime.
         */
        private final LoadingCache<String, PatternPaletteInfo.Options> templateCache =
            CacheBuilder.newBuilder()
                .build(CacheLoader.from(LipstickPaletteAdapter::queryTemplate));

        LipstickPaletteAdapter(final Activity activity)
        {
            super(activity, SkuBeautyMode.FeatureMode.LIPSTICK);

            drawableCache = DrawableCache.forActivity(activity);
        }

        /**
         * Always queries the HOLOGRAPHIC lipstick type, whatever type the SKU's pattern has.
         */
        private static PatternPaletteInfo.Options queryTemplate(String skuItemId)
        {
            return PanelDataCenter.getPatternPaletteOptions(YMKPrimitiveData.LipstickType.HOLOGRAPHIC.getValue(), skuItemId);
        }

        /**
         * Binds the SKU, then picks a texture: holographic rows get a tinted texture plus a gloss
         * overlay, all other rows a plain texture or none.
         */
        @Override
        public void bindItem(ColorItemBase.ColorViewHolder holder, int position)
        {
            super.bindItem(holder, position);
            holder.bindSkuItem(((ColorItemBase.ColorItem) getItem(position)).getSkuItem());

            SQLiteDatabase db = YmkDatabase.getDatabase();
            // Takes the first pattern id listed for the SKU guid, with a null source type; an
            // empty or missing list gives an empty type string.
            final List<String> indexedTypes = PanelDataCenter.listPatternIds(
                    ((ColorItemBase.ColorItem) getItem(position)).getSkuItem().getGuid(),
                    (YMKPrimitiveData.SourceType) null);
            final String type = !CollectionUtils.isCollectionEmpty(indexedTypes) ? indexedTypes.get(0) : "";
            // An empty type gives a null key, so no drawable is looked up and the row's texture is
            // set to null.
            final String drawableKey = TextUtils.isEmpty(type) ?
                    null : YMKPrimitiveData.LipstickType.fromString(type).getTexturePath();

            final BitmapDrawable drawable = !TextUtils.isEmpty(drawableKey) ?
                    drawableCache.getDrawable(drawableKey) : null;
            // The tinted path needs both a holographic type and a drawable found in the cache; a
            // holographic SKU whose texture is missing falls through to setTexture(null).
            if (YMKPrimitiveData.isHolographic(type) && drawable != null) {
                final PatternPaletteInfo.Options template = loadTemplate(
                        ((ColorItemBase.ColorItem) getItem(position)).getSkuItem().getGuid(), templateCache);
                // If the cache holds PatternPaletteInfo.EMPTY, the tint falls back to
                // YMKPrimitiveData.DEFAULT_COLOR; otherwise it uses the template's color.
                int color = (template != PatternPaletteInfo.EMPTY) ?
                        template.getColor() : YMKPrimitiveData.DEFAULT_COLOR;
                holder.setTintedTexture(drawable.getBitmap(), color);

                // The gloss mask comes from the cache tied to the row view rather than from the
                // activity-level drawableCache.
                final BitmapDrawable shiningTexture = DrawableCache.forView(holder.itemView)
                        .getDrawable(YMKPrimitiveData.getGlossMaskUrl());
                holder.setOverlayTexture(shiningTexture);
            } else {
                // Non-holographic rows get the plain bitmap; passing null clears a texture left by
                // a recycled row.
                holder.setTexture((drawable != null) ? drawable.getBitmap() : null);
            }
        }

        /**
         * Static helper that takes the cache as an argument; its only caller here passes
         * templateCache with the row's SKU guid.
         */
        private static PatternPaletteInfo.Options loadTemplate(String templateItemId, LoadingCache<String, PatternPaletteInfo.Options> dataCache)
        {
            // Any failure from the loader is turned into PatternPaletteInfo.EMPTY, so a row still
            // binds and falls back to the default color.
            try {
                return dataCache.get(templateItemId);
            } catch (Throwable e) {
                return PatternPaletteInfo.EMPTY;
            }
        }
    }

    /**
     * Swatch palette using the "ex" color layout, or the accessibility layouts when that mode is
     * on; also the base of LipstickPaletteAdapter.
     */
    static class LivePaletteExAdapter extends OneBrandPaletteAdapter
    {
        @Override
        public int getItemViewType(int position)
        {
            // None rows map to NONE's ordinal 0, all others to COLOR's ordinal 1, matching the
            // order of values() passed to the base constructor.
            return (isNoneItem(position) ? ViewType.NONE : ViewType.COLOR).ordinal();
        }

        LivePaletteExAdapter(final Activity activity, SkuBeautyMode.FeatureMode featureMode)
        {
            super(activity, Arrays.asList(ViewType.values()),
                    featureMode);
        }

        /**
         * The accessibility check runs each time a holder is created, so switching mode changes
         * only holders inflated afterwards, not ones already in use.
         */
        enum ViewType implements AdapterTypes.ViewTypeFactory<ColorItemBase.ColorViewHolder>
        {
            NONE
            {
                @Override
                public ColorItemBase.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent)
                {
                    return new ColorItemBase.ColorViewHolder(inflater.inflate(
                            ConsultationModeUnit.isAccessibilityMode() ? R.layout.item_color_none_accessibility : R.layout.item_color_none,
                            parent,
                            false
                    ));
                }
            },

            COLOR
            {
                @Override
                public ColorItemBase.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent)
                {
                    return new ColorItemBase.ColorViewHolder(inflater.inflate(
                            ConsultationModeUnit.isAccessibilityMode() ? R.layout.consultation_camera_item_accessibility_color : R.layout.item_color_ex,
                            parent,
                            false
                    ));
                }
            }
        }
    }

    /**
     * Hair-dye palette whose color rows show a showcase image loaded with Glide instead of a plain
     * swatch.
     */
    static class LiveHairPaletteAdapter extends OneBrandPaletteAdapter
    {
        /**
         * Base holder for hair rows; its bind does nothing, so none rows get only the base
         * adapter's binding.
         */
        static class LiveHairViewHolder extends ColorItemBase.ColorViewHolder
        {
            public LiveHairViewHolder(View itemView)
            {
                super(itemView);
            }

            void bind(OneBrandPaletteAdapter adapter, ColorItemBase.ColorItem item)
            {
            }

            private static class LiveHairNoneViewHolder extends LiveHairViewHolder
            {
                public LiveHairNoneViewHolder(View itemView)
                {
                    super(itemView);
                }
            }

            private static class LiveHairColorViewHolder extends LiveHairViewHolder
            {
                /**
                 * Target view for the showcase image, looked up once when the holder is created.
                 */
                final ImageView colorTexture;

                public LiveHairColorViewHolder(View v)
                {
                    super(v);
                    colorTexture = v.findViewById(R.id.colorItemColorTexture);
                }

                @Override
                void bind(OneBrandPaletteAdapter adapter, ColorItemBase.ColorItem item)
                {
                    // Cancels any pending Glide load and clears the bitmap first, so a recycled
                    // row neither shows the previous item's image nor gets it when a late load
                    // completes.
                    Glide.with(adapter.getActivity()).clear(colorTexture);
                    colorTexture.setImageBitmap(null);
                    if (!item.getSkuItem().getTextures().isEmpty()) {
                        // Only the first texture is shown, and it is cast to TextureInfo to read
                        // its source id and image path for the URL.
                        YMKPrimitiveData.TextureInfo showcase = (YMKPrimitiveData.TextureInfo) item.getSkuItem().getTextures().get(0);
                        Glide.with(adapter.getActivity())
                            .load(ImageUrls.build(showcase.getSourceId(), showcase.getImagePath()))
                                .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions()
                                    .crossFade())
                                .into(colorTexture);
                    }
                }
            }
        }

        /**
         * Both factories return LiveHairViewHolder subclasses, which the cast in this adapter's
         * bindItem relies on; NONE is ordinal 0 and COLOR ordinal 1.
         */
        enum ViewType implements AdapterTypes.ViewTypeFactory<ColorItemBase.ColorViewHolder>
        {
            NONE
            {
                @Override
                public LiveHairPaletteAdapter.LiveHairViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent)
                {
                    return new LiveHairPaletteAdapter.LiveHairViewHolder.LiveHairNoneViewHolder(
                        inflater.inflate(
                                ConsultationModeUnit.isAccessibilityMode() ? R.layout.item_color_none_accessibility : R.layout.item_color_none,
                                parent, false)
                    );
                }
            },

            COLOR
            {
                @Override
                public LiveHairPaletteAdapter.LiveHairViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent)
                {
                    return new LiveHairPaletteAdapter.LiveHairViewHolder.LiveHairColorViewHolder(
                        inflater.inflate(
                                ConsultationModeUnit.isAccessibilityMode() ? R.layout.consultation_camera_item_accessibility_color : R.layout.consultation_camera_hair_dye_item_color,
                                parent, false)
                    );
                }
            }
        }

        LiveHairPaletteAdapter(Activity activity)
        {
            super(activity, Arrays.asList(ViewType.values()),
                SkuBeautyMode.FeatureMode.HAIR_DYE);
        }

        /**
         * Shows rows built right away, then refreshes them once the async load emits.
         */
        @Override
        public void setSkuItems(Iterable<SkuItems.SkuColorItem> items)
        {
            // Relies on buildItems returning at least one row, because slot 0 is replaced on the
            // next line.
            List<ColorItemBase.ColorItem> list = buildItems(items);
            // Slot 0 of this palette always holds the shared none item: the none row buildItems
            // puts at index 0 is overwritten with it.
            list.set(0, noneItem);
            setItems(list);

            // Each emitted result is passed to updateItems; errors go to ErrorHandler.DEFAULT
            // instead of reaching the caller.
            PeltaRelPaletteAdapter.loadItems(items).subscribe(
                this::updateItems,
                ErrorHandler.DEFAULT);
        }

        @Override
        public int getItemViewType(int position)
        {
            // None rows map to NONE's ordinal 0, all others to COLOR's ordinal 1.
            return (isNoneItem(position) ? ViewType.NONE : ViewType.COLOR).ordinal();
        }

        @Override
        public void bindItem(ColorItemBase.ColorViewHolder holder, int position)
        {
            // Base binding runs first, then the cast to LiveHairViewHolder, which holds only
            // because both ViewType factories build that type; a none row runs the no-op bind.
            super.bindItem(holder, position);
            ((OneBrandPaletteAdapter.LiveHairPaletteAdapter.LiveHairViewHolder) holder).
                    bind(this, (ColorItemBase.ColorItem) getItem(position));
        }
    }

    /**
     * General swatch palette for any feature mode, using the consultation camera color layout or
     * its accessibility variant.
     */
    protected static class LivePaletteAdapter extends OneBrandPaletteAdapter
    {
        enum ViewType implements AdapterTypes.ViewTypeFactory<ColorItemBase.ColorViewHolder>
        {
            NONE
            {
                @Override
                public ColorItemBase.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent)
                {
                    // Uses the accessibility none layout when that mode is on at inflation time,
                    // otherwise the regular none layout.
                    return new ColorItemBase.ColorViewHolder(inflater.inflate(
                            ConsultationModeUnit.isAccessibilityMode() ? R.layout.item_color_none_accessibility : R.layout.item_color_none,
                            parent,
                            false
                    ));
                }
            },

            COLOR
            {
                @Override
                public ColorItemBase.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent)
                {
                    return new ColorItemBase.ColorViewHolder(inflater.inflate(
                            ConsultationModeUnit.isAccessibilityMode() ? R.layout.consultation_camera_item_accessibility_color : R.layout.consultation_camera_item_color,
                            parent,
                            false
                    ));
                }
            }
        }

        /**
         * Decides by identity with the shared noneItem rather than through isNoneItem, so only
         * that exact object gets NONE's ordinal 0.
         */
        @Override
        public int getItemViewType(int position)
        {
            return (getItem(position) == noneItem) ?
                    ViewType.NONE.ordinal() : ViewType.COLOR.ordinal();
        }

        /**
         * The feature mode is passed through unchanged and is used only in the none row's
         * description.
         */
        public LivePaletteAdapter(final Activity activity,
                                  final SkuBeautyMode.FeatureMode featureMode)
        {
            super(activity, Arrays.asList(ViewType.values()),
                    featureMode);
        }
    }
}
