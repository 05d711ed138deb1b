/*
 * Backs the hair-colour palette panel. setItems wraps each palette holder as a ColorItem and shows
 * the rows at once. It then downloads the palettes' makeup by guid, renders two-colour thumbnails
 * on an I/O thread, and refreshes the whole list on the main thread. For each row, loadData zips
 * the colours (stored on the item after the first load) with the loved flag into a
 * PeltaRelColorItem, getItemViewType picks a ViewType whose ordinal serves as the view-type id,
 * and bindItemData hands the state to that type's holder. Two-colour rows render their bitmap on
 * the injected scheduler through a cancellable FutureTask, sharing the thumbnail cache that
 * prepareTwoColorImages fills.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.peltarel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import app.pattern.ColorListAdapter;
import app.pattern.MakeupPanelAdapter;
import app.pattern.SelectableAdapter;
import app.pattern.SkuPanelAdapter;

import com.bumptech.glide.Glide;
import com.torletro.youcammakeup.kernelctrl.PeltaRelCache;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper;
import com.pf.common.network.NetworkTaskManager;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.BeautyModeSkus;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import app.preferences.AppSettings;
import com.torletro.youcammakeup.utility.LooksFeatureFlags;
import com.torletro.youcammakeup.widgetpool.panel.ng.skuset.peltarel.TwoColorDrawable;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import com.pf.common.rx.ErrorHandler;

import peltarel.PeltaRelTrialUtils;
import shop.ShopFeature;
import peltarel.PeltaRelUtilsKt;
import peltarel.PigmentDrawable;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

/**
 * Items are ColorItems wrapping palette holders, holders come from this class's ViewHolder family,
 * and the per-row state is a ColorItemState that bindItemData casts to PeltaRelColorItem, the type
 * loadData builds.
 */
public class PeltaRelPaletteAdapter extends SkuPanelAdapter<ColorListAdapter.ColorItem, PeltaRelPaletteAdapter.ViewHolder, ColorListAdapter.ColorItemState> {
    /**
     * Read by getKey to add an ombre suffix, so toggling it changes every row's identity key. It
     * is held in an AtomicBoolean, so a set on one thread is seen by reads on another.
     */
    private final AtomicBoolean ombreEnabled = new AtomicBoolean(false);
    /**
     * Worker scheduler on which TwoColorsHolder runs its two-colour bitmap tasks; the caller
     * supplies it rather than a fixed Rx scheduler.
     */
    private final Scheduler scheduler;
    /**
     * Tracks the two-colour drawable loads of bound holders; on each bind a holder removes its
     * previous load before adding the new one, so each holder keeps at most one entry here.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Panel-wide display mode, defaulting to COLOR; it is read by getViewTypeForSku for palettes
     * with no known guid or own pattern, and by setItems when preparing thumbnails.
     */
    private ViewType viewType = ViewType.COLOR;
    private OnColorSelectedListener listener;
    /**
     * Starts as NONE so onItemTouch needs no null check; NONE returns false, leaving every touch
     * unconsumed.
     */
    private OnItemTouchListener touchListener = OnItemTouchListener.NONE;

    /**
     * Hands the base adapter every ViewType in declaration order, the same order whose ordinals
     * getItemViewType returns.
     */
    public PeltaRelPaletteAdapter(@NonNull Activity activity, @NonNull final Scheduler scheduler) {
        super(activity, Arrays.asList(ViewType.values()));
        this.scheduler = scheduler;
    }

    public void setOmbreEnabled(boolean enable) {
        ombreEnabled.set(enable);
    }

    @NonNull
    @Override
    public Single<ColorListAdapter.ColorItemState> loadData(final int position) {
        // getItem must return a row here, since the palette guid is read at once for the loved
        // query.
        final ColorListAdapter.ColorItem item = getItem(position);

        // zip waits for both the colour list and the loved flag, and an error in either fails this
        // row's load. For example, a row whose colours are already stored emits them at once while
        // isLovedSku is still pending.
        return Single.zip(
                loadColorsAsync(item),
                PanelDataCenter.isLovedSku(item.getPaletteHolder().getGuid()),
                Pair::create
        ).map(
                pair -> createItemState(item, position, pair)
        );
    }

    /**
     * The pattern is cast to PeltaRelPattern, so a palette reaching this method must carry a hair
     * pattern. Its thumbnail becomes imageUrl, which FullColorHolder loads.
     */
    public static ColorListAdapter.ColorItemState createItemState(final ColorListAdapter.ColorItem colorItem,
                                                                  final int position,
                                                                  final Pair<List<YMKPrimitiveData.MakeupColor>, Boolean> itemRequirement) {
        final YMKPrimitiveData.PeltaRelPattern pattern = (YMKPrimitiveData.PeltaRelPattern) colorItem.getPaletteHolder().getPatternHolder().getPattern();

        // The pattern's in-place flag (an in-place download: its holder has more info, as
        // BasePatternAdapter.PatternItem.isInplaceDownload reads it) feeds showEdit, which FullColorHolder uses for its download
        // icon.
        return new PeltaRelColorItem(position, colorItem, itemRequirement.first, pattern.getThumbnail(), colorItem.getPaletteHolder().getPatternHolder().hasMoreInfo(), itemRequirement.second);
    }

    @Override
    public Single<List<YMKPrimitiveData.MakeupColor>> loadColorsAsync(@NonNull final ColorListAdapter.ColorItem item) {
        // defer picks the colour source only on subscription, so a list stored on the item by an
        // earlier load is reused instead of queried again. storeColors then writes the result back
        // onto the item.
        return Single.defer(() -> loadColorsForItem(item))
                .map(colorList -> storeColors(item, colorList));
    }

    /**
     * Tries the cheapest source first: colours already on the item, then a single colour built
     * from a colour-picker guid, and otherwise the palette's SKU colour future.
     */
    public static SingleSource<List<YMKPrimitiveData.MakeupColor>> loadColorsForItem(@NonNull final ColorListAdapter.ColorItem item) {
        if (!CollectionUtils.isNullOrEmpty(item.getColors())) {
            return Single.just(item.getColors());
        } else if (PeltaRelUtilsKt.isColorPickerGuid(item.getPaletteHolder().getGuid())) {
            return Single.just(Collections.singletonList(PeltaRelUtilsKt.makeupColorFromGuid(item.getPaletteHolder().getGuid())));

        } else {
            // Single.fromFuture blocks the subscribing thread until the future completes, which is
            // why callers subscribe away from the main thread.
            return Single.fromFuture(item.getPaletteHolder().getSkuColorsAsync());
        }
    }

    public static List<YMKPrimitiveData.MakeupColor> storeColors(final ColorListAdapter.ColorItem item, final List<YMKPrimitiveData.MakeupColor> colorList) {
        // Store results to avoid following I/O rendering by asynchronous loader
        item.setColors(colorList);

        // After this, getKey sees the colours, and a two-colour item's key gains both colour
        // codes.
        return colorList;
    }

    /** A long press opens the arc editor only on a row of a real palette (TouchListener). */
    public final boolean isSelectable(int position) {
        // The bounds are checked first, so getItem is never called with an out-of-range position.
        return position >= 0 && position < getItemCount() && !isEmptySku(getItem(position).getPaletteHolder());
    }

    /**
     * A palette with a null or empty guid is the "none" entry; getItemViewType shows it as
     * ORIGINAL.
     */
    public static boolean isEmptySku(@NonNull final SkuUnit.PaletteHolder skuPalette) {
        return TextUtils.isEmpty(skuPalette.getGuid());
    }

    /** The same test for a palette handed around as its SKU colour entry (the panel's "none" item). */
    public static boolean isEmptySku(@NonNull final SkuItems.SkuColorItem item) {
        return TextUtils.isEmpty(item.getGuid());
    }

    /**
     * Picker palettes are shown with SINGLE_COLOR_PICKER and never count as available single
     * colours.
     */
    public static boolean isPickerSku(@NonNull final SkuUnit.PaletteHolder skuPalette) {
        return PeltaRelUtilsKt.isColorPickerGuid(skuPalette.getGuid());
    }

    /**
     * Get view type by mapping from PaletteType to ViewType which defined in PeltaRelPaletteAdapter.
     * @param paletteHolder Palette information.
     * @return Mapped ViewType.
     */
    public final ViewType getViewTypeForSku(@NonNull final SkuUnit.PaletteHolder paletteHolder) {
        // An unavailable palette always falls back to COLOR. An available one follows the panel
        // mode, and the ORIGINAL, SINGLE_COLOR_PICKER and COLOR modes also end in COLOR.
        if (paletteHolder.isAvailable()) {
            switch (viewType) {
                case OMBRE:
                    return ViewType.OMBRE;
                case TWO_COLORS:
                    return ViewType.TWO_COLORS;
                case FULL_COLOR:
                    return ViewType.FULL_COLOR;
            }
        }

        return ViewType.COLOR;
    }

    /**
     * Get view type by mapping from SkuItemPalette to ViewType which defined in PeltaRelPaletteAdapter.
     * @param patternHolder Hair dye pattern wrapper.
     * @return Mapped ViewType.
     */
    public final ViewType getViewTypeForSkuItem(@NonNull final SkuUnit.PatternHolder patternHolder) {
        // The pattern's own type decides, not the panel mode. The holder must carry a pattern,
        // since it is read without a check.
        return getViewTypeForPattern(patternHolder.getPattern().getPatternType());
    }

    public final ViewType getViewTypeForPattern(@NonNull final YMKPrimitiveData.PeltaRelPatternType type) {
        // TWO_COLOR_PIGMENT and UPPER_LOWER share the two-colour row; any type not listed here
        // shows as COLOR.
        switch (type) {
            case ONE_COLOR_OMBRE:
                return ViewType.OMBRE;
            case TWO_COLOR_PIGMENT:
            case UPPER_LOWER:
                return ViewType.TWO_COLORS;
            case FULL_COLORS:
                return ViewType.FULL_COLOR;
            default:
                return ViewType.COLOR;
        }
    }

    // True for an available SKU item shown as a single color or ombre
    public boolean isAvailableSingleColor(final int position) {
        final ColorListAdapter.ColorItem skuItem = getItem(position);
        // A missing item counts as not selectable, so the method can be called with a stale
        // position.
        if (skuItem == null) {
            return false;
        }

        // The "none" and picker rows never count, whatever pattern they carry.
        if (isEmptySku(skuItem.getPaletteHolder()) || isPickerSku(skuItem.getPaletteHolder())) {
            return false;
        }

        // The pattern's own type is used, not the panel mode. So an available palette whose
        // pattern is ONE_COLOR_OMBRE qualifies even while the panel shows two colours.
        final ViewType type = getViewTypeForSkuItem(skuItem.getPaletteHolder().getPatternHolder());
        return skuItem.getPaletteHolder().isAvailable() && (type == ViewType.COLOR || type == ViewType.OMBRE);
    }

    @Override
    public boolean isSameKey(final Object target, final Object pattern) {
        // Both arguments must be Strings, as they are cast. A key matches when the pattern key
        // contains the target, so a bare guid "g1" matches the derived keys getKey builds, such as
        // "g1_ombre_sku".
        final String targetId = (String) target;
        final String patternId = (String) pattern;

        return patternId.contains(targetId) || target.equals(pattern);
    }

    @Override
    @NonNull
    public Object getKey(final int position) {
        // Builds the row identity from the item key plus suffixes. For example, key "g1" with
        // ombre on and two colours with codes c1 and c2 gives "g1_ombre_sku_c1_c2".
        String itemKey = getItem(position).getKey();

        // Reached when the key is null or empty; null keys without an in-place fallback become
        // "null_ombre_sku" when ombre is on.
        if (TextUtils.isEmpty(itemKey)) {
            SkuUnit.PatternHolder patternHolder = getItem(position).getPaletteHolder().getPatternHolder();
            YMKPrimitiveData.PeltaRelPattern peltaRelPattern = patternHolder != null ? (YMKPrimitiveData.PeltaRelPattern) patternHolder.getPattern() : null;
            // The in-place fallback needs both a pattern and more info; otherwise the empty or
            // null key is kept as it is.
            if (peltaRelPattern != null && patternHolder.hasMoreInfo()) {
                itemKey = getItem(position).getPaletteHolder().getGuid() + "_inplace";
            }
        }

        if (ombreEnabled.get()) {
            itemKey = itemKey + "_ombre_sku";
        }

        final List<YMKPrimitiveData.MakeupColor> colors = getItem(position).getColors();
        // Only exactly two colours add their codes. One or three colours leave the key unchanged,
        // while two-colour rows with different colours get different keys.
        if (!CollectionUtils.isNullOrEmpty(colors) && colors.size() == 2) {
            itemKey = itemKey + "_" + colors.get(0).getColorCode() + "_" + colors.get(1).getColorCode();
        }

        return itemKey;
    }

    @Override
    public int getItemViewType(final int position) {
        // The checks run in priority order: empty guid, picker guid, a guid known to
        // BeautyModeSkus, the palette's own pattern, then the panel mode. The first match wins, so
        // a known guid ignores the palette's pattern.
        final SkuUnit.PaletteHolder skuPalette = getItem(position).getPaletteHolder();

        if (isEmptySku(skuPalette)) {
            return ViewType.ORIGINAL.ordinal();

        } else if (isPickerSku(skuPalette)) {
            return ViewType.SINGLE_COLOR_PICKER.ordinal();

        } else if (BeautyModeSkus.isKnownSku(skuPalette.getGuid())) {
            // Special view type for a pattern known from the guid
            return getViewTypeForPattern(BeautyModeSkus.findPeltaRelPattern(skuPalette.getGuid())).ordinal();

        } else if (skuPalette.hasPattern()) {
            return getViewTypeForSkuItem(skuPalette.getPatternHolder()).ordinal();

        } else {
            return getViewTypeForSku(skuPalette).ordinal();
        }
    }

    @Override
    public ColorListAdapter.ColorItem createItem(final SkuUnit.PaletteHolder pattern) {
        return new ColorListAdapter.ColorItem(pattern);
    }

    public final boolean onItemTouch(@NonNull final ViewHolder holder, final View itemView, final MotionEvent event) {
        // The holder's position is passed on so the listener can tell which row was touched; the
        // return value says whether the touch was consumed.
        return touchListener.onTouch(itemView, event, holder.getItemPosition());
    }

    @Override
    public void onViewRecycled(final ViewHolder holder) {
        // Each holder type releases its own content: ColorHolder clears its image, TwoColorsHolder
        // disposes its pending load, and the base holder does nothing.
        holder.recycle();
    }

    @Override
    public void bindItemData(final ViewHolder holder, final ColorListAdapter.ColorItemState item) {
        // The base binding runs first. The item must then be a PeltaRelColorItem, as loadData
        // produces, or the cast fails.
        super.bindItemData(holder, item);
        holder.bindItem(
                PeltaRelPaletteAdapter.this,
                (PeltaRelColorItem) item
        );

        // Touch forwarding is limited to COLOR and OMBRE rows. Holders are reused only within one
        // view type, so a row of another type never carries this listener.
        if (holder.getItemViewType() == ViewType.OMBRE.ordinal() || // for ViewType.OMBRE
                holder.getItemViewType() == ViewType.COLOR.ordinal()) { // for ViewType.COLOR
            holder.itemView.setOnTouchListener((view, event) -> onItemTouch(holder, view, event));
        }
        if (holder.getItemViewType() == ViewType.OMBRE.ordinal() || // For OMBRE
                holder.getItemViewType() == ViewType.COLOR.ordinal() || // For COLOR
                holder.getItemViewType() == ViewType.TWO_COLORS.ordinal() || // For TWO_COLORS
                holder.getItemViewType() == ViewType.FULL_COLOR.ordinal()) { // For FULL_COLOR
            // The shop container follows availability: an unavailable palette shows it. This runs
            // after bindItem, and only ColorHolder and its subclasses act on it; ORIGINAL and
            // picker rows skip the call.
            holder.setShopVisible(!item.item.getPaletteHolder().isAvailable());
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void setItems(final Iterable<SkuUnit.PaletteHolder> items) {
        // The rows are replaced at once, so the list shows before any download finishes. The items
        // Iterable is walked three times here and in the chain, so it must be re-iterable.
        replaceItems(toItems(items));

        // Thumbnails are built only after every guid's download completes.
        // buildColorLoadObservable then moves to I/O and back to the main thread, where
        // notifyDataSetChanged runs.
        downloadColorsForSkus(items)
                .observeOn(Schedulers.io())
                .andThen(buildColorLoadObservable(Lists.newArrayList(items), viewType))
                .subscribe(
                        this::notifyDataSetChanged, // Notify change if prepare drawable done successfully
                        ErrorHandler.DEFAULT
                );
    }

    public void setListener(final OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public void setTouchListener(final OnItemTouchListener listener) {
        this.touchListener = listener;
    }

    public void updateItems(final Iterable<SkuUnit.PaletteHolder> paletteHolders, final ViewType viewType) {
        // The mode is stored before setItems because both the thumbnail preparation and the
        // fallback row mapping read it.
        this.viewType = viewType;
        setItems(paletteHolders);
    }

    @WorkerThread
    public static Completable buildColorLoadObservable(@NonNull final List<SkuUnit.PaletteHolder> paletteHolders,
                                                       @NonNull final ViewType viewType) {
        // fromCallable discards the callable's return value, so only completion or an error
        // reaches the subscriber, delivered on the main thread.
        return Completable.fromCallable(() -> prepareTwoColorImages(viewType, paletteHolders))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Completable downloadColorsForSkus(@NonNull final Iterable<SkuUnit.PaletteHolder> items) {
        // Every guid is collected, empty ones included. The download result is dropped by
        // toCompletable, leaving only completion or failure, observed on the main thread.
        final List<String> guidList = new ArrayList<>();

        for (SkuUnit.PaletteHolder skuPalette : items) {
            guidList.add(skuPalette.getGuid());
        }

        // Uses the default channel; the overload below takes the channel from the caller.
        return DownloadMakeupHelper.downloadMakeups(guidList, false, NetworkTaskManager.TaskPriority.NORMAL, ChannelUnit.getDefaultChannel())
                .observeOn(AndroidSchedulers.mainThread())
                .toCompletable();
    }

    /**
     * Same as the overload above, but downloads through the given channel.
     */
    public static Completable downloadColorsForSkus(@NonNull final Iterable<SkuUnit.PaletteHolder> items, ChannelUnit.ChannelId cid) {
        final List<String> guidList = new ArrayList<>();

        for (SkuUnit.PaletteHolder skuPalette : items) {
            guidList.add(skuPalette.getGuid());
        }

        return DownloadMakeupHelper.downloadMakeups(guidList, false, NetworkTaskManager.TaskPriority.NORMAL, cid)
                .observeOn(AndroidSchedulers.mainThread())
                .toCompletable();
    }

    /**
     * In TWO_COLORS mode, the applied hair-dye colours are first prepared in VenusHelper. Then
     * each two-colour palette gets a cached thumbnail keyed by its first two colour codes. The
     * Completable it returns is discarded by fromCallable.
     */
    public static Object prepareTwoColorImages(final ViewType viewType, final List<SkuUnit.PaletteHolder> paletteHolders) {
        if (viewType == ViewType.TWO_COLORS) {
            final List<YMKPrimitiveData.MakeupColor> appliedHairColors = LiveSettingCtrl.getInstance().getColorList(BeautyMode.HAIR_DYE);

            if (!CollectionUtils.isNullOrEmpty(appliedHairColors)) {
                VenusHelper.getInstance().preparePeltaRelColors(appliedHairColors);
            }
        }

        // Build the two-color thumbnail cache
        for (SkuUnit.PaletteHolder skuPalette : paletteHolders) {
            // Every palette here must have a pattern holder with a pattern, as these are read
            // without a check.
            final YMKPrimitiveData.PeltaRelPatternType patternType = skuPalette.getPatternHolder().getPattern().getPatternType();

            if (patternType == YMKPrimitiveData.PeltaRelPatternType.TWO_COLOR_PIGMENT || patternType == YMKPrimitiveData.PeltaRelPatternType.UPPER_LOWER) {
                // Palettes resolving fewer than two colors have no two-color thumbnail and are
                // skipped.
                final List<YMKPrimitiveData.MakeupColor> colors = PanelDataCenter.resolvePaletteColors(skuPalette.getItem(), MakeupPanelAdapter.defaultChannelId);
                if (CollectionUtils.isNullOrEmpty(colors) || colors.size() < 2) {
                    continue;
                }

                // The cache is checked before decoding, so pairs that are already cached cost no
                // file reads. A mask that fails to decode (null) skips the palette without saving
                // anything.
                if (!PeltaRelCache.hasThumb(colors.get(0).getColorCode(), colors.get(1).getColorCode())) {
                    final Bitmap bitmapA = BitmapFactory.decodeFile(PeltaRelCache.getMaskPath(colors.get(0).getColorCode(), colors.get(0).getPeltaRelMode()));
                    final Bitmap bitmapB = BitmapFactory.decodeFile(PeltaRelCache.getMaskPath(colors.get(1).getColorCode(), colors.get(1).getPeltaRelMode()));
                    if (bitmapA == null || bitmapB == null) {
                        continue;
                    }

                    // Same choice as TwoColorDrawableLoadTask.call, so both paths produce the same
                    // thumbnail. A pigment pattern id passes the masks to PigmentDrawable in
                    // reverse order.
                    if (!PeltaRelUtilsKt.isTwoColorPigmentPatternId(skuPalette.getPatternHolder().getGuid())) {
                        final TwoColorDrawable twoColorDrawable = new TwoColorDrawable(bitmapA, bitmapB);
                        PeltaRelCache.saveThumb(colors.get(0).getColorCode(), colors.get(1).getColorCode(), twoColorDrawable.renderToBitmap());

                    } else {
                        final PigmentDrawable twoColorDrawable = new PigmentDrawable(bitmapB, bitmapA);
                        PeltaRelCache.saveThumb(colors.get(0).getColorCode(), colors.get(1).getColorCode(), twoColorDrawable.createBitmap());
                    }
                }
            }
        }

        return Completable.complete();
    }

    /**
     * Row state given to bindItem: imageUrl holds the pattern thumbnail (FullColorHolder),
     * showEdit the more-info flag (download icon), and loved whether the guid is loved (love
     * icon).
     */
    public static class PeltaRelColorItem extends ColorListAdapter.ColorItemState {
        public String imageUrl;
        public boolean showEdit;
        public boolean loved;

        public PeltaRelColorItem(final int index,
                                @NonNull final ColorListAdapter.ColorItem item,
                                @NonNull final List<YMKPrimitiveData.MakeupColor> colors,
                                final String imageUrl,
                                final boolean showEdit,
                                final boolean loved) {
            super(index, item, colors);

            this.imageUrl = imageUrl;
            this.showEdit = showEdit;
            this.loved = loved;
        }
    }

    /**
     * Notified from TwoColorsHolder.onSelected with the selected position, after the adapter's
     * selection has been updated.
     */
    public interface OnColorSelectedListener {
        void onColorSelected(int index);
    }

    public interface OnItemTouchListener {
        /**
         * Default listener that never consumes a touch.
         */
        OnItemTouchListener NONE = (v, event, index) -> {
            return false;
        };

        boolean onTouch(View itemView, MotionEvent event, int index);
    }

    /**
     * Each constant is also the factory for its row's holder and layout. Its ordinal is the
     * view-type id that getItemViewType returns.
     */
    public enum ViewType implements SelectableAdapter.ViewHolderFactory<ViewHolder> {
        ORIGINAL() {
            @Override
            public ViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                return new ViewHolder.NoneHolder(inflater.inflate(R.layout.item_color_feature_none_hair_dye_blue, parent, false));
            }
        },
        SINGLE_COLOR_PICKER() {
            @Override
            public ViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                return new ViewHolder.SingleColorPickerHolder(inflater.inflate(R.layout.item_color_feature_palette, parent, false));
            }
        },
        COLOR() {
            @Override
            public ViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                return new ViewHolder.ColorHolder(inflater.inflate(R.layout.item_color_hair_dye, parent, false));
            }
        },
        OMBRE() {
            @Override
            public ViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                return new ViewHolder.OmbreHolder(inflater.inflate(R.layout.item_color_hair_dye_ombre, parent, false));
            }
        },
        TWO_COLORS() {
            @Override
            public ViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                return new ViewHolder.TwoColorsHolder(inflater.inflate(R.layout.item_color_hair_dye_two_colors, parent, false));
            }
        },
        FULL_COLOR() {
            @Override
            public ViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                return new ViewHolder.FullColorHolder(inflater.inflate(R.layout.item_color_hair_dye_full_color, parent, false));
            }
        };

        ViewType() {
        }
    }

    /**
     * Base holder whose bindItem, recycle and setShopVisible do nothing, so NoneHolder and
     * SingleColorPickerHolder show only their layout plus what the base adapter binds.
     */
    public static class ViewHolder extends ColorListAdapter.ColorViewHolder {
        public ViewHolder(@NonNull final View itemView) {
            super(itemView);
        }

        public void bindItem(final PeltaRelPaletteAdapter adapter, final PeltaRelColorItem itemState) {
        }

        public void recycle() {
        }

        public void setShopVisible(boolean shouldVisible) {
            // Shopping view is overridden by ColorHolder
        }

        public static class NoneHolder extends ViewHolder {
            public NoneHolder(@NonNull final View itemView) {
                super(itemView);
            }
        }

        public static class SingleColorPickerHolder extends ViewHolder {
            public SingleColorPickerHolder(@NonNull final View itemView) {
                super(itemView);
            }
        }

        /**
         * Shows the first colour's mask image along with the shop and love icons. shopView and
         * loveIcon are null-checked before use, so layouts without them still bind.
         */
        public static class ColorHolder extends ViewHolder {
            public final ImageView colorTexture;
            public final View buttonContainer;
            public final ImageView shopView;
            public final ImageView loveIcon;

            public ColorHolder(@NonNull final View itemView) {
                super(itemView);

                colorTexture = itemView.findViewById(R.id.colorItemColorTexture);
                buttonContainer = itemView.findViewById(R.id.item_button_container);
                shopView = itemView.findViewById(R.id.shopView);
                loveIcon = itemView.findViewById(R.id.colorItemLoveIcon);
            }

            @Override
            public void recycle() {
                // Dropping the bitmap keeps a reused row from showing the previous colour while
                // Glide loads the next one.
                colorTexture.setImageBitmap(null);
            }

            @Override
            public void bindItem(final PeltaRelPaletteAdapter adapter, final PeltaRelColorItem colorItem) {
                final List<YMKPrimitiveData.MakeupColor> colors = colorItem.colors;

                // With no colours yet, the row is left as it was, icons included.
                if (CollectionUtils.isNullOrEmpty(colors)) {
                    return;
                }

                final YMKPrimitiveData.MakeupColor color = colors.get(0);
                Glide.with(adapter.getActivity())
                        .load(PeltaRelCache.getMaskPath(color.getColorCode(), color.getPeltaRelMode()))
                        .transition(new DrawableTransitionOptions().crossFade())
                        .into(colorTexture);

                // The shop icon appears only on the selected, non-built-in row, and only when the
                // shop feature is on and shopping is not hidden.
                boolean isSelectedItem = adapter.getSelectedPosition() == getAdapterPosition();
                boolean isProduct = !colorItem.item.getPaletteHolder().isBuiltin();
                setShopIconVisible(ShopFeature.isEnabled() && isProduct && isSelectedItem && !LooksFeatureFlags.isShoppingHidden());
                setLoveVisible(colorItem.loved);
            }

            @Override
            public void setShopVisible(boolean shouldVisible) {
                // GONE rather than INVISIBLE, so the hidden container takes no space.
                buttonContainer.setVisibility(shouldVisible ? View.VISIBLE : View.GONE);
            }

            public void setLoveVisible(boolean shouldVisible) {
                if (loveIcon != null) {
                    loveIcon.setVisibility(shouldVisible ? View.VISIBLE : View.GONE);
                }
            }

            public void setShopIconVisible(boolean shouldVisible) {
                if (shopView != null) {
                    shopView.setVisibility(shouldVisible ? View.VISIBLE : View.GONE);
                }
            }
        }

        /**
         * Replaces ColorHolder's binding entirely. It loads the pattern thumbnail instead of a
         * colour mask, and it never sets the love icon.
         */
        public static class FullColorHolder extends ColorHolder {
            private final ImageView downloadIcon;

            public FullColorHolder(@NonNull final View itemView) {
                super(itemView);

                downloadIcon = itemView.findViewById(R.id.downloadIcon);
            }

            @Override
            public void bindItem(final PeltaRelPaletteAdapter adapter, PeltaRelColorItem colorItem) {
                if (colorItem.imageUrl.startsWith("assets://")) {
                    Uri uri = Uri.parse(colorItem.imageUrl.replace("assets://", "file:///android_asset/"));
                    Glide.with(adapter.getActivity())
                            .load(uri)
                            .into(colorTexture);

                } else {
                    Glide.with(adapter.getActivity())
                            .load(colorItem.imageUrl)
                            .into(colorTexture);
                }

                setDownloadIconVisible(colorItem.showEdit);

                boolean isSelectedItem = adapter.getSelectedPosition() == getAdapterPosition();
                boolean isProduct = !colorItem.item.getPaletteHolder().isBuiltin();
                setShopIconVisible(ShopFeature.isEnabled() && isProduct && isSelectedItem && !LooksFeatureFlags.isShoppingHidden());
            }

            public void setDownloadIconVisible(final boolean shouldVisible) {
                downloadIcon.setVisibility(shouldVisible ? View.VISIBLE : View.GONE);
            }
        }

        public static class OmbreHolder extends ColorHolder {
            public OmbreHolder(@NonNull final View itemView) {
                super(itemView);
            }
        }

        /**
         * Renders the pair of colours into one bitmap off the main thread. The pending load is
         * kept in the texture view's tag, so recycle can cancel it.
         */
        public static class TwoColorsHolder extends ColorHolder {
            private final ImageView editView;

            private boolean selected;

            /**
             * Field initialisers run after the super constructor, so the lookup sees the inflated
             * item view; it uses the same id as colorTexture.
             */
            public final View colorTextureView = findChildView(R.id.colorItemColorTexture);

            public TwoColorsHolder(@NonNull final View itemView) {
                super(itemView);

                editView = itemView.findViewById(R.id.editTwoColorView);
            }

            public static Optional<Bitmap> getTaskResult(final FutureTask<Optional<Bitmap>> task) throws InterruptedException, ExecutionException {
                // Runs the task synchronously on the calling scheduler thread.
                task.run();

                // If the task was cancelled, absent is returned instead of letting get throw
                // CancellationException.
                return task.isCancelled() ?
                        Optional.absent() :
                        task.get();
            }

            public static Bitmap blendColors(final List<YMKPrimitiveData.MakeupColor> colors, final Bitmap bitmap) {
                // Saves the bitmap as the pair's thumbnail when the cache has none, then passes it
                // on unchanged; the list must hold at least two colours.
                if (!PeltaRelCache.hasThumb(colors.get(0).getColorCode(), colors.get(1).getColorCode())) {
                    PeltaRelCache.saveThumb(colors.get(0).getColorCode(), colors.get(1).getColorCode(), bitmap);
                }

                return bitmap;
            }

            public static void cancelTask(final FutureTask<Optional<Bitmap>> task) {
                // cancel(true) interrupts the thread running the task, and checkInterrupted in the
                // load task turns that into an InterruptedException.
                task.cancel(true);
            }

            public static void logPrepareError(final FutureTask<Optional<Bitmap>> task, final Throwable error) {
                // Failures after a cancel come from the interrupt and are not logged.
                if (!task.isCancelled()) {
                    Log.errorWithThrowable("PeltaRelPaletteAdapter", "Prepare drawable failed", error);
                }
            }

            @Override
            public void recycle() {
                // Disposing the stored load cancels its FutureTask through doOnDispose. The tag
                // stays until the next bind replaces it.
                final Object tag = colorTextureView.getTag(R.id.PeltaRelTwoColorsDrawableTask);

                if (tag != null) {
                    final Disposable task = (Disposable) tag;
                    task.dispose();
                }

                colorTextureView.setBackground(null);
            }

            @Override
            public void bindItem(final PeltaRelPaletteAdapter adapter, PeltaRelColorItem colorItem) {
                // colorItem.colors is already loaded by loadData()
                final List<YMKPrimitiveData.MakeupColor> colors = colorItem.colors;
                final String patternId = colorItem.item.getPaletteHolder().getPatternHolder().getGuid();

                // Prepare two color drawable, it's CPU heavy operation if cache not exist.
                // Thus, it should be done by worker thread, and report to UI thread when done.
                final FutureTask<Optional<Bitmap>> task = new FutureTask<>(new TwoColorDrawableLoadTask(colors, patternId));
                // Runs the task on the adapter's scheduler, drops absent results, caches the
                // bitmap, and shows it on the main thread; disposing the chain cancels the task.
                final Disposable drawableLoadDisposable =
                        Observable.fromCallable(() -> getTaskResult(task))
                                .subscribeOn(adapter.scheduler)
                                .filter(Optional::isPresent)
                                .map(Optional::get)
                                .map(bitmap -> blendColors(colors, bitmap))
                                .doOnDispose(() -> cancelTask(task))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        bitmap -> showBitmap(adapter, bitmap),
                                        error -> logPrepareError(task, error)
                                );

                // Drop the load from this holder's previous bind from the adapter's disposables
                final Object previousTask = colorTextureView.getTag(R.id.PeltaRelTwoColorsDrawableTask);
                if (previousTask != null) {
                    adapter.disposables.remove((Disposable) previousTask);
                }

                // Save into tag for canceling when view recycled
                colorTextureView.setTag(R.id.PeltaRelTwoColorsDrawableTask, drawableLoadDisposable);

                // Also track it in the adapter's disposables
                adapter.disposables.add(drawableLoadDisposable);

                boolean showEdit = adapter.getSelectedPosition() == getAdapterPosition();
                // Selection state and edit visibility both follow the selected position.
                setSelectedState(adapter.getSelectedPosition() == getAdapterPosition());
                setEditVisible(showEdit);
            }

            public final void showBitmap(final PeltaRelPaletteAdapter adapter, final Bitmap bitmap) {
                // Glide cross-fades the ready bitmap into a target that sets it on
                // colorTextureView.
                Glide.with(adapter.getActivity())
                        .asBitmap()
                        .load(bitmap)
                        .transition(new BitmapTransitionOptions().crossFade())
                        .into(new TwoColorDrawableTarget(this));
            }

            public boolean isSelected() {
                return selected;
            }

            /**
             * Dims the edit view to the same 0.5 alpha that setSelectedState(true) uses, updates
             * the adapter's selection, then notifies the listener if one is set.
             */
            public void onSelected(final int index, final PeltaRelPaletteAdapter adapter) {
                selected = true;
                editView.setAlpha(.5f);
                adapter.setSelectedPosition(index);
                if (adapter.listener != null) {
                    adapter.listener.onColorSelected(index);
                }
            }

            public void setSelectedState(final boolean selected) {
                this.selected = selected;
                editView.setAlpha(selected ? .5f : 1f);
            }

            public void setEditVisible(final boolean shouldVisible) {
                editView.setVisibility(shouldVisible ? View.VISIBLE : View.GONE);
            }

            /**
             * The second constructor argument receives the pattern holder's guid from bindItem;
             * call tests it with isTwoColorPigmentPatternId.
             */
            public static final class TwoColorDrawableLoadTask implements Callable<Optional<Bitmap>> {
                public final List<YMKPrimitiveData.MakeupColor> colors;
                public final String patternType;

                public TwoColorDrawableLoadTask(final List<YMKPrimitiveData.MakeupColor> colors, final String patternType) {
                    this.colors = colors;
                    this.patternType = patternType;
                }

                public static void checkInterrupted() throws InterruptedException {
                    // Reading the interrupt flag does not clear it, so a cancel(true) between
                    // steps stops the work early.
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException("Task might be canceled.");
                    }
                }

                @Override
                public Optional<Bitmap> call() throws InterruptedException {
                    checkInterrupted();

                    if (CollectionUtils.isNullOrEmpty(colors) || colors.size() < 2) {
                        Log.warn("PeltaRelPaletteAdapter", "No color can be used.");
                        return Optional.absent();
                    }

                    final String cachePath = PeltaRelCache.getThumbPathIfExists(colors.get(0).getColorCode(), colors.get(1).getColorCode());

                    if (cachePath != null) { // Thumbnails already saved
                        return Optional.of(BitmapFactory.decodeFile(cachePath));

                    } else { // Thumbnails not exist
                        final Bitmap bitmapA = BitmapFactory.decodeFile(
                                PeltaRelCache.getMaskPath(colors.get(0).getColorCode(), colors.get(0).getPeltaRelMode())
                        );

                        checkInterrupted();

                        final Bitmap bitmapB = BitmapFactory.decodeFile(
                                PeltaRelCache.getMaskPath(colors.get(1).getColorCode(), colors.get(1).getPeltaRelMode())
                        );

                        checkInterrupted();

                        if (bitmapA == null || bitmapB == null) {
                            return Optional.absent();
                        }

                        return Optional.of(PeltaRelUtilsKt.isTwoColorPigmentPatternId(patternType) ?
                                new PigmentDrawable(bitmapB, bitmapA).createBitmap() :
                                new TwoColorDrawable(bitmapA, bitmapB).renderToBitmap());
                    }
                }
            }
        }
    }
}
