/*
 * Lists hair-dye colour swatches. Each row loads a mask image, found by the colour's code and
 * mode, into its texture view with a cross-fade. setColors replaces all rows, shows them at once
 * and refreshes again when the thumbnail setup finishes. addColors appends colours whose id is not
 * already listed and keeps them in pendingColors, which removePendingColors takes back out. Two
 * circular bitmaps are built once in the constructor, and setSelected switches currentBitmap
 * between them.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.peltarel;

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
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.PeltaRelCache;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ImageUtils2;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;

import app.pattern.MakeupPanelAdapter;
import app.pattern.ProductListAdapter;
import app.pattern.SelectableAdapter;

import com.pf.common.rx.ErrorHandler;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import io.reactivex.Single;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.bumptech.glide.Glide;

public final class PeltaRelColorAdapter extends MakeupPanelAdapter<PeltaRelColorAdapter.ColorItem, PeltaRelColorAdapter.ColorViewHolder, ProductListAdapter.ProductDisplayData> {

    private static Bitmap makeCircleBitmap(Bitmap src) {
        // Draws a black oval filling the whole bounds, then draws the source with SRC_IN, so only
        // pixels inside the oval survive. A square source gives a circle and a 100 by 60 source
        // gives an ellipse.
        Bitmap dst = Bitmaps.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = ImageUtils2.createPaint();
        Canvas canvas = new Canvas();
        canvas.setBitmap(dst);
        paint.setColor(Color.BLACK);
        canvas.drawOval(new RectF(0, 0, src.getWidth(), src.getHeight()), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, 0, 0, paint);
        // Detaches the canvas from the result bitmap before returning it.
        canvas.setBitmap(null);
        return dst;
    }

    private static Bitmap toCircleBitmap(Drawable drawable) {
        return makeCircleBitmap(ImageUtils2.drawableToBitmap(drawable));
    }

    public static class ColorItem extends MakeupItem {
        public YMKPrimitiveData.MakeupColor color;

        /**
         * The item keeps a new MakeupColor built from the argument rather than the argument object
         * itself.
         */
        public ColorItem(YMKPrimitiveData.MakeupColor color) {
            this.color = new YMKPrimitiveData.MakeupColor(color);
        }

        public int getColorId() {
            return color.getColorId();
        }

        public YMKPrimitiveData.MakeupColor getColor() {
            return color;
        }
    }

    public static class ColorViewHolder extends MakeupViewHolder {
        public final ImageView colorTexture;

        public ColorViewHolder(View container) {
            super(container);
            colorTexture = (ImageView) container.findViewById(R.id.colorItemColorTexture);
        }

        public void bindColor(PeltaRelColorAdapter adapter, ColorItem item) {
            // Clearing first keeps a recycled holder from showing the previous row's texture while
            // Glide loads.
            colorTexture.setImageBitmap(null);
            YMKPrimitiveData.MakeupColor color = item.getColor();
            Glide.with(adapter.getActivity())
                    .load(PeltaRelCache.getMaskPath(color.getColorCode(), color.getPeltaRelMode()))
                    .transition(new DrawableTransitionOptions().crossFade())
                    .into(colorTexture);
        }
    }

    public List<ColorItem> colors = new ArrayList<>();
    /**
     * Holds the subset of colors added by addColors since the last removePendingColors.
     */
    public Collection<ColorItem> pendingColors = new ArrayList<>();
    public Bitmap currentBitmap;
    public final Bitmap unselectedBitmap;
    public final Bitmap selectedBitmap;

    public enum ViewType implements SelectableAdapter.ViewHolderFactory<ColorViewHolder> {
        COLOR {
            @Override
            public ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                // The view is inflated from the parent's context; the inflater argument is not
                // used.
                final View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_color_chooser_hair_dye, parent, false);
                return new ColorViewHolder(view);
            }
        };
    }

    public PeltaRelColorAdapter(Activity activity, Drawable unselectedRes, Drawable selectedRes) {
        super(activity, Arrays.asList(ViewType.values()));
        this.unselectedBitmap = toCircleBitmap(unselectedRes);
        this.selectedBitmap = toCircleBitmap(selectedRes);
    }

    private static Completable loadColorsObservable(Iterable<YMKPrimitiveData.MakeupColor> colors) {
        // The Iterable is copied into a list for the thumbnail setup, and the result is reduced to
        // completion, delivered on the main thread so the subscriber can refresh the views.
        return VenusHelper.getInstance()
                .initPeltaRelColorThumbnails(Lists.newArrayList(colors))
                .observeOn(AndroidSchedulers.mainThread())
                .toCompletable();
    }

    public static ProductListAdapter.ProductDisplayData wrapColor(int position, ColorItem item) {
        return new ProductListAdapter.ProductDisplayData(position, item.getSkuItem());
    }

    @NonNull
    @Override
    public Single<ProductListAdapter.ProductDisplayData> loadData(final int position) {
        // getItem runs when the Single is subscribed, not when loadData is called.
        return Single
                .just(getItem(position))
                .map(item -> wrapColor(position, item));
    }

    public int indexOfColor(int colorId) {
        // A linear scan over the adapter's current items that returns the first row with a
        // matching id, or -1.
        for (int i = 0, count = getItemCount(); i < count; ++i) {
            if (getItem(i).getColorId() == colorId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        return ViewType.COLOR.ordinal();
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.bindColor(this, getItem(position));
    }

    public void removePendingColors() {
        if (!CollectionUtils.isCollectionEmpty(pendingColors)) {
            // Does nothing when no colours are pending. Otherwise the pending items are dropped
            // from colors and the list is pushed to the adapter again.
            colors.removeAll(pendingColors);
            pendingColors.clear();
            replaceItems(colors);
        }
    }

    /**
     * colorList is iterated twice, once here and again for the thumbnail setup, so it must be
     * iterable more than once.
     */
    public void setColors(Iterable<YMKPrimitiveData.MakeupColor> colorList) {
        List<ColorItem> newColors = new ArrayList<>();
        for (YMKPrimitiveData.MakeupColor color : colorList) {
            newColors.add(new ColorItem(color));
        }
        colors = newColors;
        replaceItems(newColors);
        Log.debug("PeltaRelColorAdapter", "setColors, colorSize:" + newColors.size());
        // Rows are shown at once. The full refresh after the thumbnail setup redraws them, and
        // errors go to the default handler.
        loadColorsObservable(colorList).subscribe(this::notifyDataSetChanged, ErrorHandler.DEFAULT);
    }

    public void setSelected(boolean selected) {
        currentBitmap = selected ? selectedBitmap : unselectedBitmap;
        // Rebinds every row after currentBitmap changes.
        notifyDataSetChanged();
    }

    /** Whether the colour set's selected colour is a neutral one (PeltaRelPanel2, before its colours are added). */
    private boolean neutral;

    public void setNeutral(boolean neutral) {
        this.neutral = neutral;
    }

    public void addColors(Collection<YMKPrimitiveData.MakeupColor> colorList) {
        if (!CollectionUtils.isCollectionEmpty(colorList)) {
            for (YMKPrimitiveData.MakeupColor color : colorList) {
                int iColorId = color.getColorId();
                // The check runs against the adapter's items, which replaceItems updates only
                // after this loop.
                if (indexOfColor(iColorId) < 0) {
                    ColorItem item = new ColorItem(color);
                    pendingColors.add(item);
                    colors.add(item);
                }
            }
            replaceItems(colors);
        }
    }
}
