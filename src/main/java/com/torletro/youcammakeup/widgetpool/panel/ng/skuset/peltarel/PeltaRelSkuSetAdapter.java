/*
 * Builds and binds two-color swatch items, one per SKU set. buildItems filters the incoming set
 * states, checks each set's item metadata on the io scheduler, records the guids of sets that pass
 * in skuGuids and puts an empty item first; applyFetch requests metadata for those guids and
 * replaces the adapter's items on the main thread. On bind, a set without loaded items is loaded
 * and then rebound. Otherwise the two-color holder draws its swatch from two mask bitmaps, read
 * from the static cache or decoded on a worker by DrawableLoader. Pending loads are kept in a view
 * tag and in subscriptions so they can be cancelled.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.skuset.peltarel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import app.cache.BitmapCache;
import app.network.response.GsonBaseResponse;
import app.pattern.ProductListAdapter;
import app.pattern.SelectableAdapter;
import app.pattern.SkuAdapter;

import com.torletro.youcammakeup.database.ymk.skuset.SkuSet;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSetItem;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSetSupportedPattern;
import com.torletro.youcammakeup.kernelctrl.PeltaRelCache;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit.ChannelId;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.kernelctrl.sku.SkuDownloadOptions;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.sku.SkuSetUnit;
import com.torletro.youcammakeup.unit.sku.SkuSetUnit.SkuSetState;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorSelectionCache;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.model.YMKPrimitiveData.MakeupColor;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.SingleSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.google.gson.reflect.TypeToken;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Completable;

/**
 * Adapter for hair dye SKU sets, each shown as a two-color swatch.
 */
public final class PeltaRelSkuSetAdapter extends SkuAdapter<PeltaRelSkuSetAdapter.ColorItem, PeltaRelSkuSetAdapter.ItemViewHolder> {

    private static final String TAG = "PeltaRelSkuSetAdapter";

    /**
     * Static cache shared by every adapter instance and keyed by mask file path; bindItem and
     * loadColorBitmaps only read it through getValid, while DrawableLoader also fills it after
     * decoding a file.
     */
    public static final BitmapCache<String> BITMAP_CACHE = new BitmapCache<>(4096, TAG);

    /**
     * Guids of the items of every SKU set that passed checkMetadataReady. It is filled from
     * io-thread work in buildItems, hence the concurrent set, and fetchColorMetadata copies it
     * into a list for the metadata request.
     */
    public final Set<String> skuGuids = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * Scheduler that runs DrawableLoader when a view holder prepares its drawable.
     */
    public final Scheduler scheduler;

    /**
     * Holds the disposables of item loads and drawable loads; prepareDrawable takes a view's
     * previous disposable out of it before adding the new one.
     */
    public final CompositeDisposable subscriptions = new CompositeDisposable();

    /**
     * SKU set ids whose items are being loaded. Ids are added in onBindViewHolder and removed in
     * doFinally after the result has been moved to the main thread.
     */
    public final Set<String> loadingGuids = new HashSet<>();

    public PeltaRelSkuSetAdapter(
            Activity activity,
            ViewHolderFactory.EmptyFactory emptyFactory,
            ViewHolderFactory.TwoColorFactory twoColorFactory,
            Scheduler scheduler) {

        // getItemViewType returns 0 for the empty item and 1 for any other item, which matches the
        // positions of the two factories in this list.
        super(activity, Arrays.asList(new ViewHolderFactory[]{emptyFactory, twoColorFactory}));
        this.scheduler = scheduler;
    }

    /**
     * Each factory inflates its layout resource against the parent without attaching it, and wraps
     * the view in its holder type.
     */
    public abstract static class ViewHolderFactory implements SelectableAdapter.ViewHolderFactory<PeltaRelSkuSetAdapter.ItemViewHolder> {

        @LayoutRes
        public final int layoutRes;

        public ViewHolderFactory(@LayoutRes int layoutRes) {
            this.layoutRes = layoutRes;
        }

        public static final class EmptyFactory extends ViewHolderFactory {

            public EmptyFactory(@LayoutRes int layoutRes) {
                super(layoutRes);
            }

            @Override
            public PeltaRelSkuSetAdapter.ItemViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new ItemViewHolder.EmptyViewHolder(inflater.inflate(layoutRes, parent, false));
            }
        }

        public static final class TwoColorFactory extends ViewHolderFactory {

            public TwoColorFactory(@LayoutRes int layoutRes) {
                super(layoutRes);
            }

            @Override
            public PeltaRelSkuSetAdapter.ItemViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new ItemViewHolder.TwoColorViewHolder(inflater.inflate(layoutRes, parent, false));
            }
        }
    }

    public static class ItemViewHolder extends SkuAdapter.SkuViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
            // The rotation is read once, when the holder is built: a last index of 1 turns the
            // item 90 degrees, 3 turns it 270, and any other value sets 0.
            if (1 == ProductListAdapter.getLastIndex()) {
                itemView.setRotation(90);
            } else if (3 == ProductListAdapter.getLastIndex()) {
                itemView.setRotation(270);
            } else {
                itemView.setRotation(0);
            }
        }

        /**
         * No-op in the base holder, so the empty holder inherits do-nothing versions of this
         * method and bindItem.
         */
        public void cancelPendingLoad() {

        }

        public void bindItem(PeltaRelSkuSetAdapter adapter, ColorItem item) {

        }

        public static final class EmptyViewHolder extends ItemViewHolder {

            public EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }

        public static final class TwoColorViewHolder extends ItemViewHolder {

            public final View twoColorView = findChildView(R.id.twoColorView);

            public final View colorPickerMarker = findChildView(R.id.colorPickerAdjustMarker);

            public TwoColorViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void cancelPendingLoad() {
                // The keyed tag holds the Disposable that prepareDrawable stored. Disposing it
                // stops the load for the view's previous item, and clearing the background keeps
                // the old swatch from showing for the new one.
                Object rawTag = twoColorView.getTag(R.id.PeltaRelSkuSetDrawableTask);
                twoColorView.setTag(null);
                if (rawTag != null) {
                    Disposable subscription = (Disposable) rawTag;
                    subscription.dispose();
                }
                twoColorView.setBackground(null);
            }

            @Override
            public void bindItem(PeltaRelSkuSetAdapter adapter, ColorItem item) {
                // Fewer than two colors means DrawableLoader has not yet resolved them, so the
                // drawable must be loaded asynchronously; the loader stores the colors on the item
                // for later binds.
                List<YMKPrimitiveData.MakeupColor> colors = item.getColors();
                if (CollectionUtils.isCollectionEmpty(colors) || colors.size() < 2) {
                    setMarkerVisible(ColorSelectionCache.getInstance().containsGroup(item.getSkuName()));
                    prepareDrawable(adapter, item);
                    return;
                }

                // Both mask paths come from each color's code and mode. Only a cache hit on both
                // builds the drawable synchronously; a single miss queues a full load.
                String firstMaskPath = PeltaRelCache.getMaskPath(colors.get(0).getColorCode(), colors.get(0).getPeltaRelMode());
                String secondMaskPath = PeltaRelCache.getMaskPath(colors.get(1).getColorCode(), colors.get(1).getPeltaRelMode());
                Bitmap firstBitmap = PeltaRelSkuSetAdapter.getBitmapCache().getValid(firstMaskPath);
                Bitmap secondBitmap = PeltaRelSkuSetAdapter.getBitmapCache().getValid(secondMaskPath);
                if (firstBitmap != null && secondBitmap != null) {
                    Log.d(TAG, "updateItem, hit cache");
                    TwoColorDrawable drawable = new TwoColorDrawable(firstBitmap, secondBitmap);
                    twoColorView.setBackground(drawable);
                } else {
                    prepareDrawable(adapter, item);
                }

                // The marker is also set before the early return above, so a recycled view never
                // keeps its previous visibility.
                boolean showMarker = ColorSelectionCache.getInstance().containsGroup(item.getSkuName());
                setMarkerVisible(showMarker);
            }

            public void prepareDrawable(PeltaRelSkuSetAdapter adapter, ColorItem item) {
                Log.d(TAG, "updateItem, To prepare PeltaRelSkuSetDrawable");
                // The result is applied on the main thread. An absent result emits nothing, so the
                // background stays as cancelPendingLoad left it. Errors are only logged.
                Disposable drawableSubscription = PeltaRelSkuSetAdapter.loadDrawable(item, adapter.scheduler)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(twoColorView::setBackground, TwoColorViewHolder::logDrawableError);

                // CompositeDisposable.remove also disposes what it removes, so a load still
                // running for this view's earlier item is cancelled before the new one is tagged.
                Object previousTag = twoColorView.getTag(R.id.PeltaRelSkuSetDrawableTask);
                if (previousTag != null) {
                    PeltaRelSkuSetAdapter.getSubscriptions(adapter).remove((Disposable) previousTag);
                }
                twoColorView.setTag(R.id.PeltaRelSkuSetDrawableTask, drawableSubscription);
                PeltaRelSkuSetAdapter.getSubscriptions(adapter).add(drawableSubscription);
            }

            public static void logDrawableError(Throwable e) {
                Log.e(TAG, "Prepare drawable failed", e);
            }

            /**
             * Resolves the two swatch colors from the set's first pattern and builds the drawable.
             * It runs inside a FutureTask, so cancelTask can interrupt it between steps. It
             * returns absent when there is no pattern, when there are no color references, or when
             * a mask path is empty.
             */
            public static final class DrawableLoader implements Callable<Optional<TwoColorDrawable>> {

                public final ColorItem item;

                public DrawableLoader(ColorItem item) {
                    this.item = item;
                }

                @Override
                public Optional<TwoColorDrawable> call() throws InterruptedException {
                    List<YMKPrimitiveData.MakeupColor> colors = new ArrayList<>();
                    final SkuSetSupportedPattern pattern = item.getSku().getFirstItem();
                    if (pattern == null) {
                        Log.d(TAG, "getFirstSkuSetSupportedPattern returns null!! return absent");
                        return Optional.absent();
                    }

                    Log.d(TAG, "skuSetSupportedPattern.getMetadata(): " + pattern.getDetails());
                    // colorReferences is a JSON string parsed with the shared Gson into a list.
                    // Reference 0 gives the upper color and reference 1 the lower.
                    String colorReferencesString = pattern.getDetails().colorReferences;
                    List<SkuSetSupportedPattern.ColorReference> colorReferences =
                            GsonBaseResponse.GSON.fromJson(colorReferencesString, new TypeToken<ArrayList<SkuSetSupportedPattern.ColorReference>>() {}.getType());
                    Log.d(TAG, "colorReferences: " + colorReferences);

                    if (CollectionUtils.isCollectionEmpty(colorReferences)) {
                        Log.d(TAG, "colorReferences is null or empty!! return absent");
                        return Optional.absent();
                    }

                    // These checks sit between the slow steps (look data loads, file decodes), so
                    // a cancelled task stops early by throwing InterruptedException, which the
                    // FutureTask captures.
                    checkInterrupted();

                    List<MakeupColor> upperColors = PanelDataCenter.getPaletteColors(
                            PanelDataCenter.loadLookData(colorReferences.get(0).paletteGuid));
                    MakeupColor upperColor;
                    try {
                        // An out-of-range paletteColorIndex falls back to the palette's first
                        // color. For example, index 5 in a 3-color palette logs a warning and uses
                        // color 0.
                        upperColor = upperColors.get(colorReferences.get(0).paletteColorIndex);
                    } catch (IndexOutOfBoundsException e) {
                        Log.w(TAG, "Error when get upper color from colors, paletteColorIndex: " + colorReferences.get(0).paletteColorIndex
                                + ", colors.size(): " + upperColors.size(), e);
                        upperColor = upperColors.get(0);
                    }
                    colors.add(upperColor);

                    checkInterrupted();

                    List<MakeupColor> lowerColors = PanelDataCenter.getPaletteColors(
                            PanelDataCenter.loadLookData(colorReferences.get(1).paletteGuid));
                    MakeupColor lowerColor;
                    try {
                        lowerColor = lowerColors.get(colorReferences.get(1).paletteColorIndex);
                    } catch (IndexOutOfBoundsException e) {
                        Log.w(TAG, "Error when get lower color from colors, paletteColorIndex: " + colorReferences.get(1).paletteColorIndex
                                + ", colors.size(): " + lowerColors.size(), e);
                        lowerColor = lowerColors.get(0);
                    }
                    colors.add(lowerColor);

                    checkInterrupted();

                    // The keys are mask file paths. The builders turn a missing path into an empty
                    // string, and either empty key drops the whole swatch.
                    String firstPath = PeltaRelSkuSetAdapter.getFirstColorKey(colors);
                    String secondPath = PeltaRelSkuSetAdapter.getSecondColorKey(colors);
                    if (colors.isEmpty() || TextUtils.isEmpty(firstPath) || TextUtils.isEmpty(secondPath)) {
                        Log.i(TAG, "No color can be used.");
                        return Optional.absent();
                    }

                    // Colors are stored on the item only once both mask paths exist, so later
                    // calls to bindItem and loadColorBitmaps can try the cache first.
                    item.setColors(colors);

                    // On a cache miss, each mask is decoded from its file and put into the shared
                    // cache under its path.
                    Bitmap firstBitmap = PeltaRelSkuSetAdapter.getBitmapCache().getValid(firstPath);
                    if (firstBitmap == null) {
                        //noinspection ConstantConditions
                        firstBitmap = BitmapFactory.decodeFile(firstPath);
                        PeltaRelSkuSetAdapter.getBitmapCache().put(firstPath, firstBitmap);
                    }

                    checkInterrupted();

                    Bitmap secondBitmap = PeltaRelSkuSetAdapter.getBitmapCache().getValid(secondPath);
                    if (secondBitmap == null) {
                        //noinspection ConstantConditions
                        secondBitmap = BitmapFactory.decodeFile(secondPath);
                        PeltaRelSkuSetAdapter.getBitmapCache().put(secondPath, secondBitmap);
                    }

                    checkInterrupted();

                    TwoColorDrawable drawable = new TwoColorDrawable(firstBitmap, secondBitmap);
                    return Optional.of(drawable);
                }

                /**
                 * isInterrupted leaves the thread's interrupt flag set while the exception
                 * propagates.
                 */
                public static void checkInterrupted() throws InterruptedException {
                    // Check task canceled status.
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException("Task might be canceled.");
                    }
                }
            }

            /**
             * This method does nothing when the layout has no marker view. Hiding uses GONE, so
             * the marker takes no space.
             */
            public void setMarkerVisible(boolean visible) {
                if (colorPickerMarker != null) {
                    colorPickerMarker.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    /**
     * One SKU set state plus its two resolved colors. DrawableLoader fills the colors on a worker
     * thread while binding reads them on the main thread, hence the synchronized list.
     */
    public static class ColorItem extends SkuAdapter.SkuItem {

        /**
         * Single shared sentinel with no set state. prependEmptyItem puts it at index 0, and
         * onBindViewHolder and getItemViewType recognize it by identity.
         */
        public static final ColorItem EMPTY3 = new ColorItem();

        public final List<YMKPrimitiveData.MakeupColor> colors = Collections.synchronizedList(new ArrayList<>());

        public ColorItem(@NonNull SkuSetState skuSetState) {
            super(skuSetState);
        }

        public ColorItem() {

        }

        public List<YMKPrimitiveData.MakeupColor> getColors() {
            // Returns a read-only view, not a copy, so it reflects later setColors calls.
            return Collections.unmodifiableList(colors);
        }

        /**
         * Replaces the contents in place, so views already returned by getColors see the new
         * colors.
         */
        public void setColors(List<YMKPrimitiveData.MakeupColor> newColors) {
            colors.clear();
            colors.addAll(newColors);
        }
    }

    /**
     * concatMapSingle checks one set at a time, so items keep the input order. A set that fails
     * the metadata check comes back as SkuSetState.EMPTY and is dropped. For example, with three
     * states where the second lacks metadata, the result is [EMPTY3, item1, item3]. The whole
     * chain runs on io.
     */
    public final Single<List<ColorItem>> buildItems(Iterable<SkuSetState> skuSetStates) {
        return Observable.fromIterable(skuSetStates)
                .filter(PeltaRelSkuSetAdapter::isNotDefaultSku)
                .filter(PeltaRelSkuSetAdapter::isSkuSelectable)
                .concatMapSingle(this::checkItemMetadata)
                .filter(PeltaRelSkuSetAdapter::isSkuItemReady)
                .map(ColorItem::new)
                .toList()
                .map(PeltaRelSkuSetAdapter::prependEmptyItem)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Requests metadata for the guids collected so far, prioritized by the channel. Only
     * completion matters: the response value is discarded.
     */
    public final Completable fetchColorMetadata(ChannelId channelId) {
        return SkuManager.getInstance().requestSkuMetadataByGuids(new ArrayList<>(skuGuids),
                new SkuDownloadOptions.Builder().setPriority(channelId).build()).toCompletable();
    }

    /**
     * Waits for the metadata fetch, then passes the same items through unchanged.
     */
    public final SingleSource<List<ColorItem>> fetchForItems(ChannelId channelId, List<ColorItem> items) {
        return fetchColorMetadata(channelId).toSingleDefault(items);
    }

    /**
     * Waits for the set's product list, then pairs it with the state for checkMetadataReady.
     */
    public final SingleSource<SkuSetState> checkItemMetadata(SkuSetState skuSetState) {
        return Single.zip(
                skuSetState.getProductsObservable(),
                Single.just(skuSetState),
                this::checkMetadataReady);
    }

    /**
     * Returns the given state when every item has metadata and the EMPTY sentinel otherwise;
     * isSkuItemReady later filters out the sentinel. An empty product list passes and adds no
     * guids.
     */
    public final SkuSetState checkMetadataReady(Collection<SkuSetItem> list, SkuSetState skuSetState) {
        Collection<String> fetchedGuids = new HashSet<>();
        for (SkuSetItem item : list) {
            fetchedGuids.add(item.getItemGuid());
            // getMetadataForTypes falls back to perfectSkuMetadata when the item has no metadata, so
            // one such item discards the whole set; its guids are then not added to skuGuids.
            if (SkuManager.createDefaultSkuFlow().getMetadataForTypes(item.getItemGuid(), SkuUnit.getSelectedSkus()) == SkuManager.perfectSkuMetadata) {
                // There is a missing metadata in the item.
                Log.d(TAG, "The metadata of sku item guid: " + item.getItemGuid() + " is not ready");
                return SkuSetState.EMPTY;
            }
        }

        skuGuids.addAll(fetchedGuids);
        return skuSetState;
    }

    public static boolean isSkuItemReady(SkuSetState skuSetState) {
        return skuSetState != SkuSetState.EMPTY;
    }

    public static boolean isNotDefaultSku(SkuSetState skuSetState) {
        return skuSetState.getSkuSet() != SkuSet.EMPTY;
    }

    /**
     * && binds tighter than ||, so a locked set is always kept, even a deleted one. An unlocked
     * set is kept only when non-deleted sets are to be shown and this set is not deleted.
     */
    public static boolean isSkuSelectable(SkuSetState skuSetState) {
        return SkuSetUnit.shouldShowNonDeletedSkuSet() && !skuSetState.getSkuSet().isDeleted()
                || SkuSetUnit.isSkuSetLocked(skuSetState.getSkuSet().getSkuSetId());
    }

    /**
     * Changes and returns the list built by toList, which is a fresh ArrayList for each
     * subscription, so inserting at index 0 is allowed.
     */
    public static List<ColorItem> prependEmptyItem(List<ColorItem> items) {
        items.add(0, ColorItem.EMPTY3);
        return items;
    }

    /**
     * Gives the two mask bitmaps of the item at position. When both colors are known and both
     * masks are cached, they come back at once; otherwise a new drawable load runs on the given
     * scheduler, filling the cache and the item's colors. An absent load result completes without
     * emitting.
     */
    public Observable<List<Bitmap>> loadColorBitmaps(int position, Scheduler scheduler) {
        PeltaRelSkuSetAdapter.ColorItem item = getItem(position);
        List<YMKPrimitiveData.MakeupColor> colors = item.getColors();
        if (CollectionUtils.isCollectionEmpty(colors) || colors.size() < 2) {
            return loadDrawableAsync(item, scheduler).map(PeltaRelSkuSetAdapter::getColorBitmaps);
        }

        // Trying to reuse cached bitmaps.
        String firstMaskPath = PeltaRelCache.getMaskPath(colors.get(0).getColorCode(), colors.get(0).getPeltaRelMode());
        String secondMaskPath = PeltaRelCache.getMaskPath(colors.get(1).getColorCode(), colors.get(1).getPeltaRelMode());
        Bitmap firstBitmap = BITMAP_CACHE.getValid(firstMaskPath);
        Bitmap secondBitmap = BITMAP_CACHE.getValid(secondMaskPath);
        if (firstBitmap != null && secondBitmap != null) {
            return Observable.just(Lists.newArrayList(firstBitmap, secondBitmap));
        }

        return loadDrawableAsync(item, scheduler).map(PeltaRelSkuSetAdapter::getColorBitmapsCached);
    }

    public static List<Bitmap> getColorBitmaps(TwoColorDrawable drawable) {
        return Lists.newArrayList(drawable.getFirstBitmap(), drawable.getSecondBitmap());
    }

    public static List<Bitmap> getColorBitmapsCached(TwoColorDrawable drawable) {
        return Lists.newArrayList(drawable.getFirstBitmap(), drawable.getSecondBitmap());
    }

    /**
     * Builds items on io, fetches metadata for the collected guids, then replaces the items on the
     * main thread. The Boolean exists only so map can run before toCompletable. A failure in any
     * step ends the Completable with that error, and the current items stay as they are.
     */
    public Completable applyFetch(Iterable<SkuSetState> skuSetStates, final ChannelId channelId) {
        return buildItems(skuSetStates)
                .flatMap(items -> fetchForItems(channelId, items))
                .observeOn(AndroidSchedulers.mainThread())
                .map(this::submitItemsAndReturnTrue)
                .toCompletable();
    }

    public final Boolean submitItemsAndReturnTrue(List<PeltaRelSkuSetAdapter.ColorItem> items) {
        this.replaceItems(items);
        return true;
    }

    /**
     * Mask path of color 0, or an empty string when there is none. The list needs at least one
     * color here, and at least two for getSecondColorKey.
     */
    public static String getFirstColorKey(List<MakeupColor> colors) {
        final String key = buildFirstColorKey(colors);
        return key;
    }

    public static String getSecondColorKey(List<MakeupColor> colors) {
        final String key = buildSecondColorKey(colors);
        return key;
    }

    public static String buildFirstColorKey(List<MakeupColor> colors) {
        String firstMaskPath = PeltaRelCache.getMaskPath(colors.get(0).getColorCode(), colors.get(0).getPeltaRelMode());
        return TextUtils.isEmpty(firstMaskPath) ? "" : firstMaskPath;
    }

    public static String buildSecondColorKey(List<MakeupColor> colors) {
        String secondMaskPath = PeltaRelCache.getMaskPath(colors.get(1).getColorCode(), colors.get(1).getPeltaRelMode());
        return TextUtils.isEmpty(secondMaskPath) ? "" : secondMaskPath;
    }

    public static BitmapCache<String> getBitmapCache() {
        return BITMAP_CACHE;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        final ColorItem item = getItem(position);
        final SkuSetState skuSetState = item.getSku();
        // The set id is read before the checks because loadingGuids is keyed by it.
        final String skuSetGuid = skuSetState.getSkuSet().getSkuSetId();

        // Skip items that are still loading and the empty item.
        if (loadingGuids.contains(skuSetGuid) || item == ColorItem.EMPTY3) {
            return;
        }

        // Items not loaded yet: load them, then notifyItemChanged(position) so the
        // bind runs again with data. The guid is released whether the load succeeds or fails.
        if (CollectionUtils.isCollectionEmpty(skuSetState.getItems())) {
            // This branch does not bind, so cancelling first stops a drawable load left from the
            // view's previous item from landing on this row.
            holder.cancelPendingLoad();
            loadingGuids.add(skuSetGuid);
            final Disposable fetchSubscription = skuSetState.loadItems()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> removeLoadingGuid(skuSetState))
                    .subscribe(() -> notifyItemChanged(position), PeltaRelSkuSetAdapter::logSkuSetError);
            // Disposing the composite also runs doFinally, so the guid is freed even when the load
            // never finishes.
            subscriptions.add(fetchSubscription);

        } else {
            // Cancelling before binding drops the reused view's stale subscription and background
            // before the new item is drawn.
            holder.cancelPendingLoad();
            holder.bindItem(this, item);
        }
    }

    public final void removeLoadingGuid(SkuSetState skuSetState) {
        loadingGuids.remove(skuSetState.getSkuSet().getSkuSetId());
    }

    public static void logSkuSetError(Throwable e) {
        Log.e(TAG, "There are something wrong when getSkuSetDataAsync", e);
    }

    /**
     * Returns 0 for the empty sentinel and 1 for any other item; the value picks the factory at
     * that index.
     */
    @Override
    public int getItemViewType(int position) {
        ColorItem data = getItem(position);

        if (data == ColorItem.EMPTY3) {
            return 0;
        }
        return 1;
    }

    /**
     * The loader runs synchronously inside runTask on the subscribing scheduler. Absent results
     * are filtered out, so the observable completes empty. Disposing cancels the FutureTask with
     * interruption, which checkInterrupted turns into an early exit.
     */
    public static Observable<TwoColorDrawable> loadDrawableAsync(ColorItem item, Scheduler scheduler) {
        FutureTask<Optional<TwoColorDrawable>> task = new FutureTask<>(
                new ItemViewHolder.TwoColorViewHolder.DrawableLoader(item));
        return Observable.fromCallable(() -> runTask(task))
                .subscribeOn(scheduler)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .doOnDispose(() -> cancelTask(task));
    }

    public static Observable<TwoColorDrawable> loadDrawable(ColorItem item, Scheduler scheduler) {
        return loadDrawableAsync(item, scheduler);
    }

    /**
     * task.run executes the loader on the current thread. If the task was cancelled meanwhile,
     * absent is returned rather than calling get, which would throw CancellationException.
     * Otherwise get returns the loader's value, or wraps its failure in ExecutionException, which
     * becomes an error on the observable.
     */
    public static Optional<TwoColorDrawable> runTask(FutureTask<Optional<TwoColorDrawable>> task) throws InterruptedException, ExecutionException {
        task.run();
        if (task.isCancelled()) {
            return Optional.absent();
        }

        return task.get();
    }

    public static void cancelTask(FutureTask<Optional<TwoColorDrawable>> task) {
        task.cancel(true);
    }

    public static CompositeDisposable getSubscriptions(PeltaRelSkuSetAdapter instance) {
        return instance.subscriptions;
    }
}
