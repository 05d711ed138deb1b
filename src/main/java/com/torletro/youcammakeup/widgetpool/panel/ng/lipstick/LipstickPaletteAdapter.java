/*
 * Feeds the lipstick panel's colour row: each palette becomes a ColorItem whose view type picks
 * one of the ViewType layouts, and loadData builds a PaletteItem from its colours and template
 * names, which bindItemData turns into swatch colours and a palette image. Holographic palettes
 * also read tint options through colorCache, falling back to a default colour. The panel pushes
 * shared state in through loadSwatchBitmap (paletteBitmap and selectedTag) and setPatternType,
 * each of which rebinds every row with notifyDataSetChanged. createSkuItems and getPatterns derive
 * a pattern list for the first unselected row from the pattern database, falling back to the
 * unit's own patterns.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.lipstick;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.StringUtils;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import app.pattern.ColorListAdapter.ColorItem;
import app.pattern.ColorListAdapter.ColorItemState;
import app.pattern.ColorListAdapter.ColorViewHolder;
import app.pattern.SkuPanelAdapter;
import app.pattern.SelectableAdapter;

import app.iap.FenveBexHelper;
import com.torletro.clgpuimage.CLMakeupLiveLipStickFilter;
import com.torletro.youcammakeup.template.SkuTemplateUtils;
import app.multilayer.TableNames;

import pattern.palette.db.PatternPaletteInfo;
import pattern.palette.db.PatternPaletteInfoDao;

import observers.SingleObservers;
import shop.ShopFeature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.Single;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.bumptech.glide.Glide;

public class LipstickPaletteAdapter extends SkuPanelAdapter<ColorItem, ColorViewHolder, LipstickPaletteAdapter.PaletteItem> {

    /**
     * Each constant inflates its own row layout; getItemViewType returns a constant's ordinal and
     * the constructor hands values() in declaration order to the superclass, so reordering
     * constants changes which int means which layout.
     */
    public enum ViewType implements SelectableAdapter.ViewHolderFactory<ColorViewHolder> {
        NONE {
            @Override
            public ColorViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
                return new ColorViewHolder(inflater.inflate(R.layout.item_color_feature_none_ex_lipstick_blue, parent, false));
            }
        },
        COLOR {
            @Override
            public ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                // Unlike NONE, which uses the supplied inflater, this and the following constants
                // inflate from the parent's context.
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_feature_ex_lipstick_blue, parent, false);
                return new ColorViewHolder(itemView);
            }
        },
        LIP_ART {
            @Override
            public ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_feature_lip_art, parent, false);
                return new ColorViewHolder(itemView);
            }
        },
        INPLACE_LIP_ART {
            @Override
            public ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_feature_inplace_lip_art, parent, false);
                return new ColorViewHolder(itemView);
            }
        },
        DEFAULT_LIP_ART {
            @Override
            public ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_feature_default_lip_art, parent, false);
                return new ColorViewHolder(itemView);
            }
        },
        DIVIDER {
            @Override
            public ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_feature_divider, parent, false);
                return new ColorViewHolder(itemView);
            }
        };

        ViewType() {
        }
    }

    /**
     * Result of loadData for one row: the base colour state plus the palette's first template name
     * (tag), its holder and its lipstick style, all read back by bindItemData.
     */
    public static class PaletteItem extends ColorItemState {
        public String tag;
        public SkuUnit.PaletteHolder item;
        public YMKPrimitiveData.LipstickStyle style;

        public PaletteItem(Builder builder) {
            // The builder's static getters supply these arguments; tag, item and style below stay
            // null when the matching builder setter was never called.
            super(Builder.getPosition(builder), Builder.getAdapterItem(builder), Builder.getColors(builder));
            this.tag = Builder.getTag(builder);
            this.item = Builder.getItem(builder);
            this.style = Builder.getStyle(builder);
        }

        /**
         * position, adapterItem and colors are fixed at construction; tag, item and style are
         * optional and set through the chained setters, as buildPaletteItem does for all three.
         */
        public static final class Builder {
            public final int position;
            public final ColorItem adapterItem;
            public final List<YMKPrimitiveData.MakeupColor> colors;
            public String tag;
            public SkuUnit.PaletteHolder item;
            public YMKPrimitiveData.LipstickStyle style;

            public Builder(int position,
                           @NonNull ColorItem adapterItem,
                           @NonNull List<YMKPrimitiveData.MakeupColor> colors) {
                this.position = position;
                this.adapterItem = adapterItem;
                this.colors = colors;
            }

            //Getter for Builder
            public static int getPosition(Builder builder) {
                return builder.position;
            }

            public static ColorItem getAdapterItem(Builder builder) {
                return builder.adapterItem;
            }

            public static List<YMKPrimitiveData.MakeupColor> getColors(Builder builder) {
                return builder.colors;
            }

            public static String getTag(Builder builder) {
                return builder.tag;
            }

            public static SkuUnit.PaletteHolder getItem(Builder builder) {
                return builder.item;
            }

            public static YMKPrimitiveData.LipstickStyle getStyle(Builder builder) {
                return builder.style;
            }

            //Build method
            public PaletteItem build() {
                return new PaletteItem(this);
            }

            //Setter for Builder
            public Builder setItem(SkuUnit.PaletteHolder item) {
                this.item = item;
                return this;
            }

            public Builder setTag(String tag) {
                this.tag = tag;
                return this;
            }

            public Builder setStyle(YMKPrimitiveData.LipstickStyle style) {
                this.style = style;
                return this;
            }
        }
    }

    /**
     * Maps a palette guid to its holographic options, loaded through loadLipstickData on the first
     * get; no size limit or expiry is set, so an entry changes only through refreshCache. A loader
     * that returns null makes get throw, which getCachedLipstick turns into EMPTY.
     */
    public final LoadingCache<String, PatternPaletteInfo.Options> colorCache =
            CacheBuilder.newBuilder()
                    .build(CacheLoader.from(s -> loadLipstickData(s)));

    /**
     * Tag applied by the last swatch load; it stays empty until then, and while empty
     * onBindViewHolder skips updateShopView.
     */
    public String selectedTag = "";

    /**
     * Swatch bitmap from loadSwatchBitmap, null before it finishes or after it fails; bindItemData
     * passes it to every row as the fallback image.
     */
    public Bitmap paletteBitmap;

    public LipstickPaletteAdapter(Activity activity, List<SkuUnit.PaletteHolder> items) {
        super(activity, Arrays.asList(ViewType.values()));
        setItems(items);
    }

    /**
     * Any failure in the cache load, a loader exception or a null result alike, is swallowed and
     * answered with the shared PatternPaletteInfo.EMPTY instance, which bindPaletteBitmap compares
     * by identity.
     */
    public static PatternPaletteInfo.Options getCachedLipstick(@NonNull String key,
                                                               @NonNull LoadingCache<String, PatternPaletteInfo.Options> cache) {
        try {
            return cache.get(key);
        } catch (Throwable ignore) {
        }
        return PatternPaletteInfo.EMPTY;
    }

    public static PatternPaletteInfo.Options loadLipstickData(String key) {
        // The query is made with the HOLOGRAPHIC lipstick type whatever the key, so the cache
        // holds options only in that type's context.
        return PanelDataCenter.getPatternPaletteOptions(YMKPrimitiveData.LipstickType.HOLOGRAPHIC.getValue(), key);
    }

    /**
     * Loads the gloss mask into a holographic row; a failed load clears the gloss with null, while
     * a cleared request leaves the last bitmap in place.
     */
    public static void loadPreviewBitmap(@NonNull final ColorViewHolder holder) {
        Glide.with(holder.itemView)
                .asBitmap()
                .load(YMKPrimitiveData.getGlossMaskUrl())
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        holder.setGlossBitmap(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        holder.setGlossBitmap(null);
                    }
                });
    }

    public static void bindPaletteBitmap(@NonNull ColorViewHolder holder,
                                         @NonNull SkuUnit.PaletteHolder item,
                                         @NonNull String tag,
                                         @NonNull LoadingCache<String, PatternPaletteInfo.Options> cache,
                                         Bitmap bitmap) {
        // Holographic rows get the swatch tinted with the cached colour plus a gloss layer; other
        // rows hide the gloss mask so a recycled holographic holder does not keep it.
        if (YMKPrimitiveData.isHolographic(tag)) {
            // Tint effects
            final PatternPaletteInfo.Options options = getCachedLipstick(item.getGuid(), cache);
            // Identity check against EMPTY: when the load failed, for example because the loader
            // threw for this guid, the swatch is tinted with YMKPrimitiveData.DEFAULT_COLOR.
            final int color = options != PatternPaletteInfo.EMPTY ? options.getColor() : YMKPrimitiveData.DEFAULT_COLOR;
            holder.setMaskBitmapTinted(bitmap, color);

            // Gloss effects
            loadPreviewBitmap(holder);
        } else {
            holder.hideGlossMask();
            holder.setMaskBitmap(bitmap);
        }
    }

    /**
     * Entry point for the Glide callbacks in bindHolderImage; it takes a raw LoadingCache and
     * forwards everything unchanged to bindPaletteBitmap.
     */
    public static void bindBitmapCallback(final ColorViewHolder holder, final SkuUnit.PaletteHolder item,
                                          final String tag, final LoadingCache cache, final Bitmap bitmap) {
        bindPaletteBitmap(holder, item, tag, cache, bitmap);
    }

    public static void bindHolderImage(@NonNull final ColorViewHolder holder,
                                       @NonNull final SkuUnit.PaletteHolder item,
                                       @NonNull final String tag,
                                       Bitmap bitmap,
                                       @NonNull LoadingCache<String, PatternPaletteInfo.Options> cache) {
        // Custom palettes get no type image, so the URL stays null and the passed-in bitmap is
        // used.
        String paletteImageUrl = null;
        if (!item.isCustom()) {
            YMKPrimitiveData.LipstickType type = YMKPrimitiveData.LipstickType.fromString(tag);
            paletteImageUrl = type.getPaletteImageUrl();
        }

        // With a URL, the downloaded image replaces the passed bitmap, and a failed download binds
        // null rather than falling back to it.
        if (!TextUtils.isEmpty(paletteImageUrl)) {
            Glide.with(holder.itemView)
                    .asBitmap()
                    .load(Uri.parse(paletteImageUrl))
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            bindBitmapCallback(holder, item, tag, cache, resource);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            bindBitmapCallback(holder, item, tag, cache, null);
                        }
                    });
        } else {
            // No URL, either a custom palette or a type without an image: the adapter's swatch
            // bitmap is bound at once.
            bindPaletteBitmap(holder, item, tag, cache, bitmap);
        }
    }


    /**
     * Non-lip-art SKUs take their thumbnail from FenveBexHelper metadata and bind at once; LIP_ART
     * SKUs fetch item info off the main thread and bind in onColorLoaded.
     */
    private void bindFenveBexHolder(SkuUnit.PaletteHolder item, ColorViewHolder holder, int position) {
        // Looked up before the branch so the asynchronous path can hand the same view to
        // onColorLoaded.
        ImageView imageView = (ImageView) holder.itemView.findViewById(R.id.paletteImage);
        if(SkuTemplateUtils.beautyModeForName(item.getMetadata().getType()) != BeautyMode.LIP_ART) {
            loadImage(imageView, FenveBexHelper.INSTANCE.findMetadata(item.getGuid()).getThumbnailUrl());

            // Only INPLACE_LIP_ART rows show the hot icon on this path, hidden once a purchase
            // exists.
            if (holder.getItemViewType() == ViewType.INPLACE_LIP_ART.ordinal()) {
                ImageView hotIcon = (ImageView) holder.itemView.findViewById(R.id.hotIcon);
                hotIcon.setVisibility(IAPInfo.getInstance().hasPurchased() ? View.GONE : View.VISIBLE);
            }
            super.onBindViewHolder(holder, position);
        } else {
            // The pattern lookup runs on TableNames.scheduler and its result is delivered on the
            // main thread.
            Single.fromCallable(() -> PanelDataCenter.findPattern(item.getGuid()))
                    .subscribeOn(TableNames.scheduler)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(SingleObservers.onSuccess(info -> {
                        // By the time the lookup finishes the holder may be showing another row;
                        // the result is dropped unless its adapter position still equals position,
                        // and then super.onBindViewHolder is not called for this bind.
                        if (holder.getAdapterPosition() == position) {
                            onColorLoaded(holder, position, imageView, info);
                        }
                    }));
        }
    }

    /**
     * The hot icon needs a hot item and no purchase; the shop view needs both of those and a
     * selected row. The thumbnail load and base bind follow.
     */
    public final void onColorLoaded(ColorViewHolder holder, int position, ImageView imageView, YMKPrimitiveData.ItemInfo info){
        ImageView hotIcon = (ImageView) holder.itemView.findViewById(R.id.hotIcon);
        hotIcon.setVisibility(info.isHot() && !IAPInfo.getInstance().hasPurchased() ? View.VISIBLE : View.GONE);
        View shopView = holder.itemView.findViewById(R.id.shopView);
        shopView.setVisibility(!IAPInfo.getInstance().hasPurchased() && info.isHot() && isSelected(position) ? View.VISIBLE : View.GONE);
        loadImage(imageView, info.getThumbnail());
        super.onBindViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        SkuUnit.PaletteHolder paletteItem = getItem(position).getPaletteHolder();
        // Every palette bound gets the current selectedTag as its name, which getKey joins
        // into the row key.
        paletteItem.setName(selectedTag);
        // Both lip-art row types bind through bindFenveBexHolder and return early, so the
        // shop-view update below never runs for them.
        if(holder.getItemViewType() == ViewType.LIP_ART.ordinal() || holder.getItemViewType() == ViewType.INPLACE_LIP_ART.ordinal()) {
            bindFenveBexHolder(paletteItem, holder, position);
            return;
        }

        if (!StringUtils.isEmpty(selectedTag)) {
            updateShopView(holder, position, selectedTag);
        }
        super.onBindViewHolder(holder, position);
    }


    /**
     * The shop view is shown only with the shop feature on, the tag supported and the row
     * selected; layouts without R.id.shopView are left untouched.
     */
    private void updateShopView(ColorViewHolder holder, int position, String tag) {
        View shopView = holder.itemView.findViewById(R.id.shopView);

        if (shopView != null) {
            shopView.setVisibility(
                    ShopFeature.isEnabled() && ShopFeature.isSupported(tag) && isSelected(position) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // When isSelectedAt holds, NONE is chosen before any guid or beauty-mode check.
        if (isSelectedAt(position)) {
            return ViewType.NONE.ordinal();
        }

        ColorItem colorItem = getItem(position);

        // Palettes whose guid contains _fakePalette_ or is a hex colour render as plain colour
        // swatches whatever their beauty mode.
        if (colorItem.getPaletteHolder() != null && colorItem.getPaletteHolder().getGuid() != null && (colorItem.getPaletteHolder().getGuid().contains("_fakePalette_") || isHexColor(colorItem.getPaletteHolder().getGuid())))
            return ViewType.COLOR.ordinal();

        BeautyMode beautyMode = getItem(position).getBeautyMode();
        if (beautyMode == BeautyMode.LIP_STICK) {
            return ViewType.COLOR.ordinal();
        } else if (beautyMode == BeautyMode.LIP_ART) {
            return ViewType.LIP_ART.ordinal();
        } else if ("divider".equals(getItem(position).getPaletteHolder().getGuid())) {
            return ViewType.DIVIDER.ordinal();
        } else if (getItem(position).getPaletteHolder().getGuid().contains("default_fenvebex")) {
            return ViewType.DEFAULT_LIP_ART.ordinal();
        } else {
            return ViewType.INPLACE_LIP_ART.ordinal();
        }
    }

    @Override
    public ColorItem createItem(SkuUnit.PaletteHolder palette) {
        return new ColorItem(palette);
    }

    @WorkerThread
    @Override
    public List<SkuUnit.PatternHolder> createSkuItems(SkuUnit skuUnit) {
        // Runs on a worker thread because it queries the pattern database; when
        // findFirstUnselected gives -1 the result is an empty list.
        final int firstUnselected = findFirstUnselected();
        if (firstUnselected == -1) {
            return Collections.emptyList();
        }

        final List<SkuUnit.PatternHolder> patterns = new ArrayList<>();

        List<String> patternList = Collections.emptyList();
        // Custom palettes skip the database lookup and fall through to skuUnit.getPatterns().
        if (!getItem(firstUnselected).getPaletteHolder().isCustom()) {
            patternList = PatternPaletteInfoDao.getPatternIdsBySource(TableNames.getDatabase(), getItem(firstUnselected).getPaletteHolder().getSkuItem().getGuid(), null);
        }

        if (!CollectionUtils.isCollectionEmpty(patternList)) {
            for (final String patternId : patternList) {
                // Each stored pattern id is paired with the unit's current SKU.
                patterns.add(new SkuUnit.PatternHolder(skuUnit.getCurrentSkuLocked(), patternId));
            }
        }

        // An empty lookup, such as a palette with no stored pattern ids, returns the unit's own
        // pattern list instead.
        return patterns.isEmpty() ? skuUnit.getPatterns() : patterns;
    }

    @Override
    public void bindItemData(@NonNull ColorViewHolder holder, PaletteItem item) {
        // Base state is bound first, then the colours with the palette's style, then the palette
        // image using the adapter-wide bitmap and cache.
        super.bindItemData(holder, item);
        holder.bindColors(item.colors, item.style);
        bindHolderImage(holder, item.item, item.tag, paletteBitmap, colorCache);
    }

    @NonNull
    @Override
    public Object getKey(int position) {
        // For example, an item guid p1 bound while selectedTag is gloss gives the key p1_gloss, so
        // changing selectedTag changes the key of every row bound afterwards.
        return getItem(position).getGuid() + "_" + getItem(position).getPaletteHolder().getName();
    }

    @NonNull
    @Override
    public Single<PaletteItem> loadData(final int position) {
        final ColorItem adapterItem = getItem(position);
        final SkuUnit.PaletteHolder paletteItem = adapterItem.getPaletteHolder();
        // Colours come from the holder's future; the tag list comes from template names for stock
        // palettes, or the palette's own name for custom ones.
        final Single<List<YMKPrimitiveData.MakeupColor>> colorsSingle = Single.fromFuture(paletteItem.getSkuColorsAsync());
        final Single<List<String>> tagSingle;

        if (!paletteItem.isCustom()) {
            tagSingle = PanelDataCenter.getTemplateNamesAsync(paletteItem.getGuid(), null);
        } else {
            tagSingle = Single.just(Collections.singletonList(paletteItem.getName()));
        }

        // zip emits only once both sources succeed; an error in either fails the whole row load.
        return Single.zip(colorsSingle, tagSingle, (colors, ids) -> buildPaletteItem(paletteItem, position, adapterItem, colors, ids));
    }

    public final PaletteItem buildPaletteItem(SkuUnit.PaletteHolder paletteItem, int position, ColorItem adapterItem,
                                              List<YMKPrimitiveData.MakeupColor> colors, List<String> ids) {
        // The first template name becomes the tag, and an empty name list gives the empty tag.
        final String tag = ids.isEmpty() ? "" : ids.get(0);
        if (YMKPrimitiveData.isHolographic(tag)) {
            // Preloads the holographic options into the cache
            getCachedLipstick(paletteItem.getGuid(), colorCache);
        }
        // The style is looked up by palette guid for every tag, holographic or not, and later
        // passed to bindColors.
        YMKPrimitiveData.LipstickStyle style = PanelDataCenter.getLipstickStyle2(paletteItem.getGuid());
        return new PaletteItem.Builder(position, adapterItem, colors).setTag(tag).setItem(paletteItem).setStyle(style).build();
    }

    /**
     * Guava's refresh reloads the key through loadLipstickData; a failed reload is swallowed and
     * the old value kept.
     */
    public void refreshCache(String key) {
        colorCache.refresh(key);
    }

    /** Reloads a palette's cached options and redraws the swatches (the panel's name for refreshCache). */
    public void refreshPalette(String paletteGuid) {
        refreshCache(paletteGuid);
        // Rebinds every row so bindPaletteBitmap reads the refreshed options.
        notifyDataSetChanged();
    }

    /**
     * createSkuItems for the panel's SkuItems: the patterns stored for the first unselected row's
     * palette, or the items' own patterns when none are stored (or the palette is custom).
     */
    @WorkerThread
    public List<SkuItems.SkuItem> getPatterns(SkuItems skuItems) {
        final int firstUnselected = findFirstUnselected();
        if (firstUnselected == -1) {
            return Collections.emptyList();
        }
        List<String> patternList = Collections.emptyList();
        if (!getItem(firstUnselected).getPaletteHolder().isCustom()) {
            patternList = PatternPaletteInfoDao.getPatternIdsBySource(TableNames.getDatabase(), getItem(firstUnselected).getPaletteHolder().getSkuItem().getGuid(), null);
        }
        final List<SkuItems.SkuItem> patterns = new ArrayList<>();
        for (final String patternId : patternList) {
            // Same lookup as createSkuItems, but each pattern id is paired with the SkuItems' own
            // guid.
            patterns.add(new SkuItems.SkuItem(skuItems.getSkuGuid(), patternId));
        }
        return patterns.isEmpty() ? skuItems.getPatterns() : patterns;
    }

    /**
     * Success and failure both go through updateBitmapAndTag, so the tag is applied even when the
     * download fails and the bitmap becomes null; a cleared request changes nothing.
     */
    public void loadSwatchBitmap(String url, final String tag) {
        Glide.with(getActivity())
                .asBitmap()
                .load(url)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        updateBitmapAndTag(LipstickPaletteAdapter.this, resource, tag);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        updateBitmapAndTag(LipstickPaletteAdapter.this, null, tag);
                    }
                });
    }

    /**
     * Thumbnail loads are bound to the adapter's activity rather than to the row view.
     */
    private void loadImage(ImageView imageView, String url) {
        Glide.with(getActivity())
                .load(url)
                .into(imageView);
    }

    /** The selected pattern's lipstick type: how it lays the colour (its blend) and its guid ("" for none). */
    private CLMakeupLiveLipStickFilter.BlendMode patternBlendMode = CLMakeupLiveLipStickFilter.BlendMode.BRIGHT;
    private String patternTypeGuid = "";

    /** LipstickPanel tells the rows the selected pattern's lipstick type; visible rows bind again. */
    public void setPatternType(CLMakeupLiveLipStickFilter.BlendMode blendMode, String typeGuid) {
        patternBlendMode = blendMode;
        patternTypeGuid = typeGuid;
        notifyDataSetChanged();
    }

    /**
     * Static entry for the Glide callbacks in loadSwatchBitmap, which pass the adapter explicitly.
     */
    public static void updateBitmapAndTag(LipstickPaletteAdapter adapter, Bitmap bitmap, String tag) {
        adapter.updatePaletteBitmap(bitmap, tag);
    }

    /**
     * Stores the swatch and tag, then calls notifyDataSetChanged() so visible rows bind again with
     * them.
     */
    private void updatePaletteBitmap(Bitmap bitmap, String tag) {
        paletteBitmap = bitmap;
        selectedTag = tag;
        notifyDataSetChanged();
    }

    /**
     * Accepts six or eight hex digits after trimming and dropping one leading #: #FF8800 becomes
     * FF8800, six valid digits, true; #FF88 has four digits, false; FF88ZZ fails the digit check.
     */
    private static boolean isHexColor(final String hexStr) {
        if (TextUtils.isEmpty(hexStr)) {
            return false;
        }

        String trimmed = hexStr.trim();
        if (trimmed.startsWith("#")) {
            trimmed = trimmed.substring(1);
        }

        if (trimmed.length() != 6 && trimmed.length() != 8) {
            return false;
        }

        for (int i = 0; i < trimmed.length(); ++i) {
            final char c = trimmed.charAt(i);
            if (!(c >= '0' && c <= '9') && !(c >= 'a' && c <= 'f') && !(c >= 'A' && c <= 'F')) {
                return false;
            }
        }
        return true;
    }
}
