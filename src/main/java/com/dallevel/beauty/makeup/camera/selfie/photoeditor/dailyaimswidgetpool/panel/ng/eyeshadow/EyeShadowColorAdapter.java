/*
 * Shows the eye shadow colors as a list of oval swatches. The constructor clips the normal and
 * highlight drawables to ovals once, then starts an asynchronous load. That load reads the colors
 * from PanelDataCenter on an IO thread and appends them on the main thread before calling
 * setItems. setHighlighted picks which of the two oval bitmaps every holder draws with, and
 * onBindItemHolder passes that bitmap and the item's color to the swatch view.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.panel.ng.eyeshadow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.torletro.youcammakeup.widgetpool.common.BaseItemAdapter;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.GraphicsUtils;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import io.reactivex.functions.Consumer;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import w.NailColorView;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

final class EyeShadowColorAdapter extends BaseItemAdapter<EyeShadowColorAdapter.EyeShadowItem, EyeShadowColorAdapter.EyeShadowViewHolder> {
    /**
     * Backing list for the loaded colors. The load callback appends to it and hands it to
     * setItems, and setItem replaces its entries by index.
     */
    private final List<EyeShadowColorAdapter.EyeShadowItem> items = new ArrayList<>();

    private final Bitmap normalBitmap;

    private final Bitmap highlightBitmap;

    /**
     * Set only by setHighlighted to one of the two oval bitmaps, and given to every holder when it
     * binds.
     */
    private Bitmap currentBitmap;

    public EyeShadowColorAdapter(Activity activity, Drawable normal, Drawable highlight) {
        super(activity, Arrays.asList(ViewType.values()));
        normalBitmap = EyeShadowColorAdapter.createOvalBitmap(normal);
        highlightBitmap = EyeShadowColorAdapter.createOvalBitmap(highlight);
        loadItems();
    }

    // Loads the eye shadow colors in the background and publishes them on the main thread.
    private Disposable loadItems() {
        return Single.fromCallable(new Callable<List<EyeShadowColorAdapter.EyeShadowItem>>() {
            @Override
            public List<EyeShadowColorAdapter.EyeShadowItem> call() throws Exception {
                final List<EyeShadowColorAdapter.EyeShadowItem> loadedItems = new ArrayList<>();
                // Runs on an IO scheduler thread. Each EYE_SHADOW ColorData becomes one item, in
                // the order PanelDataCenter returns them.
                for (final YMKPrimitiveData.ColorData colorData : PanelDataCenter.getColors(BeautyMode.EYE_SHADOW)) {
                    loadedItems.add(new EyeShadowColorAdapter.EyeShadowItem(colorData));
                }
                return loadedItems;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<EyeShadowColorAdapter.EyeShadowItem>>() {
            @Override
            public void accept(List<EyeShadowColorAdapter.EyeShadowItem> newItems) throws Exception {
                // Runs on the main thread, so the list and setItems are touched only there. Errors
                // go to an empty consumer and leave the list as it was.
                items.addAll(newItems);
                setItems(items);
            }
        }, Functions.emptyConsumer());
    }

    public int indexOfColor(int resColor) {
        // A linear scan that returns the first match. For example, colors red, blue, red searched
        // for red give 0, and a color not in the list gives -1.
        int size = getDataCount();
        for (int i = 0; i < size; i++) {
            EyeShadowColorAdapter.EyeShadowItem item = getItem(i);
            if (item.getColor() == resColor) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onBindItemHolder(EyeShadowColorAdapter.EyeShadowViewHolder holder, int adapterPosition) {
        super.onBindItemHolder(holder, adapterPosition);
        EyeShadowColorAdapter.EyeShadowItem item = getItem(adapterPosition);
        holder.bind(currentBitmap, item.getColor());
    }

    @Override
    public int getItemViewType(int position) {
        return EyeShadowColorAdapter.ViewType.COLOR.ordinal();
    }

    public EyeShadowColorAdapter.EyeShadowItem setItem(int index, EyeShadowColorAdapter.EyeShadowItem item) {
        // Returns the entry that was at index before, as List.set does. An index outside the list
        // throws IndexOutOfBoundsException.
        return items.set(index, item);
    }

    public void setHighlighted(boolean highlight) {
        // All items share the chosen bitmap, so one flag switches the whole list.
        currentBitmap = (highlight) ? highlightBitmap : normalBitmap;
        refresh();
    }

    private static Bitmap createOvalBitmap(Drawable drawable) {
        Bitmap bitmap = GraphicsUtils.toBitmap(drawable);
        return EyeShadowColorAdapter.createOvalBitmap(bitmap);
    }

    // Masks the source bitmap with an oval of the same size.
    private static Bitmap createOvalBitmap(Bitmap src) {
        Bitmap dest = Bitmaps.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = GraphicsUtils.newPaint();
        Canvas canvas = new Canvas();
        canvas.setBitmap(dest);
        // An opaque black oval fills the mask area. Only its alpha matters for the next draw.
        paint.setColor(0xff000000);
        canvas.drawOval(new RectF(0, 0, src.getWidth(), src.getHeight()), paint);
        // SRC_IN keeps source pixels only where the destination already has alpha, so the source
        // shows inside the oval and the corners stay transparent. A 100 by 60 source gives a 100
        // by 60 result with the ellipse touching all four edges.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, 0, 0, paint);
        canvas.setBitmap(null);
        return dest;
    }

    static class EyeShadowItem extends BaseItemAdapter.ItemBase {
        private final YMKPrimitiveData.ColorData colorData;

        public EyeShadowItem(YMKPrimitiveData.ColorData colorData) {
            // Each item builds its own ColorData from the one passed in rather than keeping the
            // caller's reference.
            this.colorData = new YMKPrimitiveData.ColorData(colorData);
        }

        public int getColor() {
            return colorData.getColor();
        }
    }

    static class EyeShadowViewHolder extends BaseItemAdapter.HolderBase {
        private final NailColorView colorView;

        public EyeShadowViewHolder(View itemView) {
            super(itemView);
            // The view found under colorView is cast to NailColorView, so the inflated layout must
            // put that type there.
            colorView = (NailColorView) itemView.findViewById(R.id.colorView);
        }

        public void bind(Bitmap stroke, int color) {
            colorView.setColor(stroke, color);
        }
    }

    enum ViewType implements AdapterTypes.ViewTypeFactory<EyeShadowColorAdapter.EyeShadowViewHolder> {
        COLOR {
            @Override
            public EyeShadowColorAdapter.EyeShadowViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return newViewHolder(inflater, parent);
            }

            public EyeShadowColorAdapter.EyeShadowViewHolder newViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_eye_shadow, parent, false);
                return new EyeShadowColorAdapter.EyeShadowViewHolder(view);
            }
        };
    }
}
