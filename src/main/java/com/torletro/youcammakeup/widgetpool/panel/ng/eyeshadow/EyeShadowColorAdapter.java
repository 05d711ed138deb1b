/*
 * Shows eye-shadow makeup colors as swatches, each combining a shared circular texture with the
 * item's own color. The constructor crops the two supplied drawables into circles and starts a
 * background load of the eye-shadow colors. When the load finishes on the main thread, addColors
 * appends the colors to loadedItems and installs that list. setUseOnBitmap picks which texture
 * every row draws and rebinds all rows; until it is called, currentBitmap is null.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.eyeshadow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.template.PanelDataCenter;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.ImageUtils2;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import app.pattern.MakeupPanelAdapter;
import app.pattern.ProductListAdapter;
import app.pattern.SelectableAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import com.pf.common.rx.ErrorHandler;

import w.NailColorView;

public final class EyeShadowColorAdapter extends MakeupPanelAdapter<EyeShadowColorAdapter.ColorItem, EyeShadowColorAdapter.ColorViewHolder, ProductListAdapter.ProductDisplayData> {

    /**
     * Pairs the row position with the item's sku item; loadData maps each item through this.
     */
    public static ProductListAdapter.ProductDisplayData toSwatchModel(int position, ColorItem colorItem) {
        return new ProductListAdapter.ProductDisplayData(position, colorItem.getSkuItem());
    }

    public final Bitmap offBitmap;
    public final Bitmap onBitmap;

    /**
     * Null until setUseOnBitmap runs; onBindViewHolder passes it to every swatch as it is.
     */
    public Bitmap currentBitmap;

    /**
     * Accumulates every batch given to addColors and is the list handed to replaceItems.
     */
    public final List<ColorItem> loadedItems = new ArrayList<>();

    public static Bitmap cropToCircle(Bitmap bitmap) {

        // create the circle bitmap

        Bitmap circleBitmap = Bitmaps
                .createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Paint paint = ImageUtils2.createPaint();

        Canvas canvas = new Canvas();
        canvas.setBitmap(circleBitmap);

        paint.setColor(Color.BLACK);
        // The oval fills the whole bounds, so a non-square source gives an ellipse rather than a
        // circle.
        canvas.drawOval(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);

        // SRC_IN keeps source pixels only where the oval has already put alpha, which clips the
        // bitmap to the oval.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // Detaches the canvas from the result before the result is returned.
        canvas.setBitmap(null);
        return circleBitmap;
    }

    public static Bitmap drawableToCircleBitmap(Drawable drawable) {
        Bitmap bitmap = ImageUtils2.drawableToBitmap(drawable);
        return cropToCircle(bitmap);
    }

    public static List<ColorItem> loadColors() {
        List<ColorItem> colors = new ArrayList<>();

        // Each color gets its own ColorItem, in the order PanelDataCenter returns them.
        for (YMKPrimitiveData.MakeupColor color : PanelDataCenter.getMakeupColorsForMode(BeautyMode.EYE_SHADOW)) {
            colors.add(new ColorItem(color));
        }

        return colors;
    }

    public EyeShadowColorAdapter(final Activity activity, final Drawable off, final Drawable on) {
        super(activity, Arrays.asList(ViewType.values()));
        // Both textures are built once here and reused by every row.
        this.offBitmap = drawableToCircleBitmap(off);
        this.onBitmap = drawableToCircleBitmap(on);
        // Items arrive asynchronously, after the constructor has returned.
        subscribeColors();
    }

    public ColorItem replaceItem(int position, ColorItem item) {
        // Returns the element previously at that position; List.set throws for a position outside
        // loadedItems.
        return loadedItems.set(position, item);
    }

    public void setUseOnBitmap(boolean use) {
        currentBitmap = use ? onBitmap : offBitmap;
        // Every row is rebound so all swatches switch texture together.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Single<ProductListAdapter.ProductDisplayData> loadData(int position) {
        ColorItem colorItem = getItem(position);
        // Nothing is loaded here; Single.just wraps the existing item so the result fits the
        // asynchronous loadData contract.
        return Single.just(colorItem).map(item -> toSwatchModel(position, item));
    }

    // loads the colors in the background and hands them over on the main thread
    public final Disposable subscribeColors() {
        // loadColors runs on the io scheduler and addColors on the main thread. Errors go to
        // ErrorHandler.DEFAULT and never reach addColors.
        return Single.fromCallable(EyeShadowColorAdapter::loadColors)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::addColors, ErrorHandler.DEFAULT);
    }

    public int findPositionOfColor(final int colorId) {
        final int itemCount = getItemCount();
        for (int position = 0; position < itemCount; position++) {
            // Linear scan over the adapter's items. With duplicate color values the first position
            // wins, and -1 means no item matched.
            if (getItem(position).getColorId() == colorId) {
                return position;
            }
        }

        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        return ViewType.COLOR.ordinal();
    }

    public final void addColors(List<ColorItem> colorItems) {
        // Appends rather than replaces, so each further call, such as a second subscribeColors,
        // adds another copy of the colors.
        loadedItems.addAll(colorItems);
        replaceItems(loadedItems);
    }

    @Override
    public void onBindViewHolder(EyeShadowColorAdapter.ColorViewHolder vh, int position) {
        super.onBindViewHolder(vh, position);
        EyeShadowColorAdapter.ColorItem item = getItem(position);
        vh.bindSwatch(currentBitmap, item.getColorId());
    }

    public enum ViewType implements SelectableAdapter.ViewHolderFactory<EyeShadowColorAdapter.ColorViewHolder> {
        COLOR {
            @Override
            public EyeShadowColorAdapter.ColorViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.item_color_eye_shadow, parent, false);
                return new EyeShadowColorAdapter.ColorViewHolder(view);
            }
        },
        ;
    }

    public static class ColorItem extends MakeupPanelAdapter.MakeupItem {

        public final YMKPrimitiveData.MakeupColor color;

        public ColorItem(YMKPrimitiveData.MakeupColor color) {
            super();
            // The item holds a new MakeupColor built from the argument rather than the caller's
            // object.
            this.color = new YMKPrimitiveData.MakeupColor(color);
        }

        public int getColorId() {
            // The color value itself serves as the id that findPositionOfColor matches and
            // bindSwatch draws.
            return color.getColor();
        }
    }

    public static class ColorViewHolder extends MakeupPanelAdapter.MakeupViewHolder {

        public final NailColorView swatchView;

        public ColorViewHolder(final View itemView) {
            super(itemView);
            swatchView = itemView.findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.colorView);
        }

        public void bindSwatch(Bitmap bitmap, int colorId) {
            swatchView.setTextureAndColor(bitmap, colorId);
        }
    }
}
