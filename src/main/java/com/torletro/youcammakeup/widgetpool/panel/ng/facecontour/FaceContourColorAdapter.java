/*
 * Builds the swatch list for face contour colors, where every row draws one shared circular
 * texture tinted with its own color. The constructor turns the normal and selected drawables into
 * oval-masked bitmaps once. activeBitmap points at one of them, and setHighlighted switches it for
 * all rows and rebinds them. setColors wraps each MakeupColor in a ColorItem and replaces the
 * list, onBindViewHolder hands the active texture and the item's color to the row's view, and
 * loadData turns a position into display data for the SKU item there.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.facecontour;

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

import app.pattern.MakeupPanelAdapter;
import app.pattern.ProductListAdapter;
import app.pattern.SelectableAdapter;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.ImageUtils2;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Single;

import w.NailColorView;

public final class FaceContourColorAdapter extends MakeupPanelAdapter<FaceContourColorAdapter.ColorItem, FaceContourColorAdapter.ColorViewHolder, ProductListAdapter.ProductDisplayData> {
    public final Bitmap normalBitmap;
    public final Bitmap selectedBitmap;
    /**
     * Holds the normal texture until setHighlighted is first called.
     */
    public Bitmap activeBitmap;

    public FaceContourColorAdapter(
            Activity activity,
            Drawable normalDrawable,
            Drawable selectedDrawable) {
        super(activity, Arrays.asList(ViewType.values()));
        normalBitmap = toCircularBitmap(normalDrawable);
        selectedBitmap = toCircularBitmap(selectedDrawable);
        activeBitmap = normalBitmap;
    }

    // Masks the bitmap to an oval of the same size.
    private static Bitmap makeCircularBitmap(Bitmap bitmap) {
        // The output has the source's size and an alpha channel, so pixels outside the oval end up
        // transparent.
        Bitmap output = Bitmaps.createBitmap(
                bitmap.getWidth(),
                bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Paint paint = ImageUtils2.createPaint();
        Canvas canvas = new Canvas();
        canvas.setBitmap(output);

        // The oval has to be drawn first, because SRC_IN keeps the source bitmap only where the
        // destination already has coverage; drawing the bitmap second clips it to the oval.
        paint.setColor(Color.BLACK);
        canvas.drawOval(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // Detaches the output from the canvas before it is returned.
        canvas.setBitmap(null);
        return output;
    }

    private static Bitmap toCircularBitmap(Drawable drawable) {
        return makeCircularBitmap(ImageUtils2.drawableToBitmap(drawable));
    }

    /**
     * Pairs the list position with the item's SKU item.
     */
    public static ProductListAdapter.ProductDisplayData newColorSelection(int i, ColorItem colorItem) {
        return new ProductListAdapter.ProductDisplayData(i, colorItem.getSkuItem());
    }

    @NonNull
    @Override
    public Single<ProductListAdapter.ProductDisplayData> loadData(int i) {
        // The item is read on the calling thread; the Single only wraps it into display data.
        ColorItem colorItem = this.getItem(i);
        return Single.just(colorItem).map(colorItem2 -> newColorSelection(i, colorItem2));
    }

    /**
     * Linear scan that returns the first position whose color int equals colorId, so with
     * duplicates the earliest wins; it returns -1 when nothing matches, including on an empty
     * list.
     */
    public int indexOfColorId(int colorId) {
        int count = getItemCount();
        for (int i = 0; i < count; ++i) {
            ColorItem colorItem = this.getItem(i);
            if (colorItem.getColorId() != colorId) continue;
            return i;
        }
        return -1;
    }

    @Override
    public int getItemViewType(int n) {
        // Every row uses the single COLOR layout, whatever the position.
        return ViewType.COLOR.ordinal();
    }

    @Override
    public void onBindViewHolder(FaceContourColorAdapter.ColorViewHolder colorViewHolder, int n) {
        // The base binding runs first, then the row gets the texture currently in activeBitmap and
        // the item's color.
        super.onBindViewHolder(colorViewHolder, n);
        ColorItem colorItem = this.getItem(n);
        colorViewHolder.bindColor(this.activeBitmap, colorItem.getColorId());
    }

    /**
     * Each color is copied into a new ColorItem, and the previous items are replaced rather than
     * merged, so an empty iterable clears the list.
     */
    public void setColors(@NonNull Iterable<YMKPrimitiveData.MakeupColor> list) {
        List<ColorItem> colorItemList = new ArrayList<ColorItem>();
        for (YMKPrimitiveData.MakeupColor makeupColor : list) {
            colorItemList.add(new ColorItem(makeupColor));
        }
        this.replaceItems(colorItemList);
        Log.debug("FaceContourColorAdapter", "setColors, colorSize:" + colorItemList.size());
    }

    public void setHighlighted(boolean bl) {
        // Rows read activeBitmap only at bind time, so the full data-set change is what makes
        // visible rows repaint with the new texture.
        this.activeBitmap = bl ? this.selectedBitmap : this.normalBitmap;
        this.notifyDataSetChanged();
    }

    public enum ViewType implements SelectableAdapter.ViewHolderFactory<FaceContourColorAdapter.ColorViewHolder> {
        COLOR {
            @Override
            public FaceContourColorAdapter.ColorViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                // Inflates from the parent's context and ignores the passed inflater; false leaves
                // the view unattached so the recycler can add it itself.
                return new FaceContourColorAdapter.ColorViewHolder(
                        LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_color_face_contour, viewGroup, false));
            }
        };


        private ViewType() {
        }
    }

    public static class ColorViewHolder extends MakeupPanelAdapter.MakeupViewHolder {
        @NonNull
        public final NailColorView colorView;

        public ColorViewHolder(@NonNull View view) {
            super(view);
            this.colorView = view.findViewById(R.id.colorView);
        }

        public void bindColor(Bitmap bitmap, int n) {
            this.colorView.setTextureAndColor(bitmap, n);
        }
    }

    public static class ColorItem extends MakeupPanelAdapter.MakeupItem {
        public YMKPrimitiveData.MakeupColor color;

        public ColorItem(YMKPrimitiveData.MakeupColor makeupColor) {
            super();
            // Stores a new MakeupColor built from the argument rather than the caller's instance;
            // setColor does the same.
            this.color = new YMKPrimitiveData.MakeupColor(makeupColor);
        }

        public int getColorId() {
            return this.color.getColor();
        }

        public void setColor(YMKPrimitiveData.MakeupColor makeupColor) {
            this.color = new YMKPrimitiveData.MakeupColor(makeupColor);
        }
    }

}
