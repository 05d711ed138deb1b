/*
 * Shows a bottom bar with up to two sub-products from the current SKU set. Each has a color-ball
 * bitmap and opens that product's shopping cart when tapped. A Builder collects the activity, bar
 * view, SKU set unit, beauty mode, bitmap source and channel id. show makes the bar visible and
 * starts loadData, which pairs the first two bitmaps with the first two palette holders, keeps
 * pairs with a non-empty shopping URI and renders them on the main thread. Each new load disposes
 * the previous one, and any error hides the bar.
 */
package com.torletro.youcammakeup.unit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.database.ymk.skuset.SkuSetSupportedPattern;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.unit.sku.GenericItemAction;
import com.torletro.youcammakeup.unit.sku.ItemAction;
import com.torletro.youcammakeup.unit.sku.SkuSetUnit;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;

import io.reactivex.disposables.Disposables;

import java.net.URI;
import java.util.List;

import app.multilayer.DatabaseHelper;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public final class TwoProductsShoppingCartBottomBar {
    /**
     * Found inside the view given to the Builder. When it is absent, the sub-product fields stay
     * null and show and hide do nothing.
     */
    @Nullable
    private final View bottomBarView;
    @Nullable
    private View firstSubProductView;
    @Nullable
    private View secondSubProductView;
    @Nullable
    private ImageView firstColorBall;
    @Nullable
    private ImageView secondColorBall;
    private final Activity activity;
    private final SkuSetUnit skuManager;
    private final BitmapSource bitmapSource;
    private final BeautyMode beautyMode;
    /**
     * Channel id given to each palette holder. The Builder has no setter for it, so it is always
     * the default channel id.
     */
    private ChannelUnit.ChannelId taskManager;
    /**
     * Starts as an empty disposable so loadData can dispose it before every load without a null
     * check.
     */
    private Disposable disposable = Disposables.empty();

    @FunctionalInterface
    public interface BitmapSource {
        /**
         * Emits nothing, so the zipped stream yields an empty list and the bar is hidden.
         */
        BitmapSource EMPTY = Observable::empty;

        Observable<List<Bitmap>> getBitmaps();
    }

    /**
     * Pairs the n-th bitmap with the n-th palette holder, in the order zipWith produces them.
     */
    private static final class BitmapItem {
        Bitmap bitmap;
        SkuUnit.PaletteHolder palette;

        BitmapItem(Bitmap bitmap, SkuUnit.PaletteHolder paletteHolder) {
            this.bitmap = bitmap;
            this.palette = paletteHolder;
        }
    }

    private TwoProductsShoppingCartBottomBar(@NonNull Builder builder) {
        this.activity = Builder.activityOf(builder);
        this.bottomBarView = Builder.bottomBarViewOf(builder).findViewById(R.id.twoProductsShoppingCartBottomBar);
        this.skuManager = Builder.skuManagerOf(builder);
        this.bitmapSource = Builder.bitmapSourceOf(builder);
        this.beautyMode = Builder.beautyModeOf(builder);
        this.taskManager = Builder.taskManagerOf(builder);
        if (this.bottomBarView == null) {
            return;
        }
        this.firstSubProductView = this.bottomBarView.findViewById(R.id.firstSubProduct);
        this.secondSubProductView = this.bottomBarView.findViewById(R.id.secondSubProduct);
        this.firstColorBall = this.bottomBarView.findViewById(R.id.firstSubProductColorBall);
        this.secondColorBall = this.bottomBarView.findViewById(R.id.secondSubProductColorBall);
    }

    public static final class Builder {
        private final Activity activity;
        private final View bottomBarView;
        private final SkuSetUnit skuManager;
        private final BeautyMode beautyMode;
        /**
         * Never null, because setBitmapSource replaces null with EMPTY.
         */
        private BitmapSource bitmapSource = BitmapSource.EMPTY;
        private ChannelUnit.ChannelId taskManager = ChannelUnit.getDefaultChannelId();

        public Builder(@NonNull Activity activity, @NonNull View bottomBarView, @NonNull SkuSetUnit skuManager, @NonNull BeautyMode beautyMode) {
            this.activity = activity;
            this.bottomBarView = bottomBarView;
            this.skuManager = skuManager;
            this.beautyMode = beautyMode;
        }

        static Activity activityOf(Builder builder) {
            return builder.activity;
        }

        static View bottomBarViewOf(Builder builder) {
            return builder.bottomBarView;
        }

        static SkuSetUnit skuManagerOf(Builder builder) {
            return builder.skuManager;
        }

        static BitmapSource bitmapSourceOf(Builder builder) {
            return builder.bitmapSource;
        }

        static BeautyMode beautyModeOf(Builder builder) {
            return builder.beautyMode;
        }

        static ChannelUnit.ChannelId taskManagerOf(Builder builder) {
            return builder.taskManager;
        }

        public TwoProductsShoppingCartBottomBar build() {
            return new TwoProductsShoppingCartBottomBar(this);
        }

        public Builder setBitmapSource(@Nullable BitmapSource bitmapSource) {
            if (bitmapSource == null) {
                this.bitmapSource = BitmapSource.EMPTY;
            } else {
                this.bitmapSource = bitmapSource;
            }
            return this;
        }
    }

    public void show() {
        if (this.bottomBarView != null) {
            this.bottomBarView.setVisibility(View.VISIBLE);
            loadData();
        }
    }

    public void hide() {
        if (this.bottomBarView != null) {
            this.bottomBarView.setVisibility(View.GONE);
        }
    }

    /**
     * Disposes any earlier load first, so only the newest result updates the views. If the current
     * SKU set has no first item, the bar is hidden. Both streams are cut to two items and zipped
     * by position: three bitmaps and two palettes give two pairs. A pair whose palette has no
     * shopping URI is dropped, so the list may hold zero, one or two items.
     */
    private void loadData() {
        this.disposable.dispose();
        SkuSetSupportedPattern skuSetSupportedPattern = this.skuManager.readCurrentSkuSetLocked().getFirstItem();
        if (skuSetSupportedPattern == null) {
            hide();
        } else {
            this.disposable = this.bitmapSource.getBitmaps()
                    .flatMapIterable(list -> ensureAtLeastTwoBitmaps(list)).take(2)
                    .zipWith(loadSkuBitmaps(skuSetSupportedPattern, this.taskManager), BitmapItem::new)
                    .filter(bitmapItem -> hasValidUri(bitmapItem)).toList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(list -> updateProducts(list), throwable -> onUpdateError(throwable)
                    );
        }
    }

    /**
     * A null URI, or one whose string form is empty, counts as invalid.
     */
    private static boolean isValidUri(URI uri) {
        return uri != null && !uri.toString().isEmpty();
    }

    /**
     * Takes the SKU set's palette GUIDs and fails if there are fewer than two. It builds a palette
     * holder for each of the first two on DatabaseHelper.SCHEDULER, then switches back to the main
     * thread.
     */
    private static Observable<SkuUnit.PaletteHolder> loadSkuBitmaps(SkuSetSupportedPattern skuSetSupportedPattern, ChannelUnit.ChannelId channelId) {
        return Single.just(skuSetSupportedPattern)
                .map(SkuSetUnit.SkuSetState::getPaletteGuids)
                .flattenAsObservable(paletteGuids -> ensureAtLeastTwoIds(paletteGuids))
                .take(2)
                .observeOn(DatabaseHelper.SCHEDULER)
                .map(paletteId -> createSkuItem(channelId, paletteId))
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Throwing inside flattenAsObservable turns a short list into a stream error. That error
     * reaches onUpdateError and hides the bar.
     */
    private static List<String> ensureAtLeastTwoIds(List<String> paletteIDs) {
        if(paletteIDs.size() < 2) {
            throw new IllegalArgumentException("The size of paletteIDs is less than 2");
        }
        return paletteIDs;
    }

    /**
     * Gets SKU info for the palette from a new default SKU flow, using the currently selected
     * SKUs, and wraps it with the palette id and channel.
     */
    private static SkuUnit.PaletteHolder createSkuItem(ChannelUnit.ChannelId channelId, String paletteId) {
        return new SkuUnit.PaletteHolder(SkuManager.createDefaultSkuFlow().getSkuInfo(paletteId, SkuUnit.getSelectedSkus()), paletteId, channelId);
    }

    /**
     * Fewer than two bitmaps becomes a stream error, which hides the bar rather than showing one
     * product.
     */
    private static List<Bitmap> ensureAtLeastTwoBitmaps(List<Bitmap> bitmaps) {
        if(bitmaps.size() < 2) {
            throw new IllegalArgumentException("The size of bitmaps is less than 2");
        }
        return bitmaps;
    }

    private static boolean hasValidUri(BitmapItem bitmapItem) {
        return isValidUri(bitmapItem.palette.getShoppingUri());
    }

    /**
     * An empty list hides the bar, one item shows only the first slot, and two items show both.
     * Each click listener opens the shopping cart for the palette at its slot's index in this
     * list.
     */
    private void updateProducts(List<BitmapItem> bitmapList) {
        ItemAction itemAction = new GenericItemAction();
        if (CollectionUtils.isCollectionEmpty(bitmapList)) {
            hide();
        } else if (bitmapList.size() == 1) {
            this.firstSubProductView.setVisibility(View.VISIBLE);
            this.secondSubProductView.setVisibility(View.GONE);

            this.firstColorBall.setImageBitmap(bitmapList.get(0).bitmap);

            this.firstSubProductView.setOnClickListener(view -> selectFirstProduct(itemAction, bitmapList, view));
        } else {
            this.firstSubProductView.setVisibility(View.VISIBLE);
            this.secondSubProductView.setVisibility(View.VISIBLE);

            this.firstColorBall.setImageBitmap(bitmapList.get(0).bitmap);
            this.secondColorBall.setImageBitmap(bitmapList.get(1).bitmap);

            this.firstSubProductView.setOnClickListener(num -> selectFirstProductAlt(itemAction, bitmapList, num));
            this.secondSubProductView.setOnClickListener(num -> selectSecondProduct(itemAction, bitmapList, num));
        }
    }

    private final void selectFirstProduct(ItemAction itemAction, List<BitmapItem> bitmapList, View view) {
        itemAction.openShoppingCart(this.activity, bitmapList.get(0).palette);
    }

    private final void selectFirstProductAlt(ItemAction itemAction, List<BitmapItem> bitmapList, View view) {
        itemAction.openShoppingCart(this.activity, bitmapList.get(0).palette);
    }

    private final void selectSecondProduct(ItemAction itemAction, List<BitmapItem> bitmapList, View view) {
        itemAction.openShoppingCart(this.activity, bitmapList.get(1).palette);
    }

    /**
     * Every stream error ends here, including the at-least-two checks. It is logged and the bar is
     * hidden.
     */
    private void onUpdateError(Throwable throwable) {
        Log.errorWithThrowable("TwoProductsShoppingCartBottomBar", "Something wrong when TwoProductsShoppingCartBottomBar update data.", throwable);
        hide();
    }
}
