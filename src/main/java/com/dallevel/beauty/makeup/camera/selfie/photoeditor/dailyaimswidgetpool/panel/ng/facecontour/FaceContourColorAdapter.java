/*
 * Shows face contour colours as a list of swatches, each a NailColorView painted with an oval mask
 * bitmap and the item's colour int. The constructor turns the matte and shine drawables into oval
 * masks once. bindHolder passes whichever mask currentBitmap points at, and setShineEnabled swaps
 * that field and refreshes, so bound swatches are redrawn with the new finish. setColors replaces
 * the whole list, and indexOfColor finds a row by its colour.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.panel.ng.facecontour;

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
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.torletro.youcammakeup.widgetpool.common.BaseItemAdapter;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.GraphicsUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import w.NailColorView;

final class FaceContourColorAdapter extends BaseItemAdapter<FaceContourColorAdapter.ColorItem, FaceContourColorAdapter.ColorViewHolder>
{
    /**
     * Both masks are built once in the constructor and shared by every bound row, not made per
     * holder.
     */
    private final Bitmap matteBitmap;
    private final Bitmap shineBitmap;
    private Bitmap currentBitmap;

    public FaceContourColorAdapter(Activity activity, Drawable matteDrawable, Drawable shineDrawable)
    {
        super(activity, Arrays.asList(ViewType.values()));
        this.matteBitmap = drawableToMask(matteDrawable);
        this.shineBitmap = drawableToMask(shineDrawable);
        this.currentBitmap = matteBitmap;
    }

    /**
     * Linear scan that returns the first row whose colour int equals the argument. It returns -1
     * when no row matches or the list is empty, and with duplicate colours the lowest index wins.
     */
    public int indexOfColor(int color)
    {
        for (int i = 0, size = getItemSize(); i < size; ++i)
        {
            if (getItem(i).getColor() == color)
            {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void bindHolder(FaceContourColorAdapter.ColorViewHolder holder, int position)
    {
        super.bindHolder(holder, position);
        ColorItem item = getItem(position);
        // currentBitmap holds the matte mask until setShineEnabled is first called, so earlier
        // binds draw with the matte finish.
        holder.bindColor(currentBitmap, item.getColor());
    }

    @Override
    public int getItemViewType(int position)
    {
        // Only one row layout exists, so every position maps to COLOR, the sole factory given to
        // the constructor.
        return ViewType.COLOR.ordinal();
    }

    static class ColorViewHolder extends BaseItemAdapter.ItemViewHolder
    {
        private final NailColorView colorView;

        public ColorViewHolder(View itemView)
        {
            super(itemView);
            colorView = (NailColorView)itemView.findViewById(R.id.colorView);
        }

        public void bindColor(Bitmap bitmap, int color)
        {
            colorView.setColor(bitmap, color);
        }
    }

    enum ViewType implements AdapterTypes.ViewTypeFactory<ColorViewHolder>
    {
        COLOR{
            @Override
            public ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent)
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_face_contour, parent, false);
                return new ColorViewHolder(view);
            }
        }
    }

    public void setColors(Iterable<YMKPrimitiveData.Color> colors)
    {
        // Each Color is wrapped in a new ColorItem, and the built list replaces the current items
        // in one setItems call; an empty iterable leaves an empty list.
        List<ColorItem> colorItems = new ArrayList<>();
        for (YMKPrimitiveData.Color color : colors)
        {
            colorItems.add(new ColorItem(color));
        }
        setItems(colorItems);
        Log.d("FaceContourColorAdapter", "setColors, colorSize:" + colorItems.size());
    }

    public void setShineEnabled(boolean shineEnabled)
    {
        // Only the field changes here; refresh then rebinds rows, which pick up the new mask
        // through bindHolder.
        currentBitmap = (shineEnabled) ? shineBitmap : matteBitmap;
        refresh();
    }

    static class ColorItem extends BaseItemAdapter.Item
    {
        private YMKPrimitiveData.Color color;

        public ColorItem(YMKPrimitiveData.Color color)
        {
            // Stores a new Color built from the argument, not the argument itself; setColor does
            // the same.
            this.color = new YMKPrimitiveData.Color(color);
        }

        public int getColor()
        {
            return color.getColorInt();
        }

        public void setColor(YMKPrimitiveData.Color color)
        {
            this.color = new YMKPrimitiveData.Color(color);
        }
    }

    private static Bitmap drawableToMask(Drawable drawable)
    {
        Bitmap bitmap = GraphicsUtils.toBitmap(drawable);
        return bitmapToMask(bitmap);
    }

    // Clips the bitmap to an oval of its own size.
    private static Bitmap bitmapToMask(Bitmap bitmap)
    {
        // The mask matches the source's size, so the oval touches all four edges; for example, a
        // 40x40 drawable yields a 40x40 mask holding a circle 40 pixels across.
        Bitmap mask = Bitmaps.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = GraphicsUtils.newPaint();
        Canvas canvas = new Canvas();
        canvas.setBitmap(mask);
        // Only this paint's alpha matters: full opacity makes the oval's whole area the region
        // SRC_IN keeps.
        paint.setColor(0xFF000000);
        canvas.drawOval(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
        // SRC_IN keeps the bitmap's pixels only where the oval already covers the mask, and leaves
        // the corners transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0f, 0f, paint);
        // Detaches the canvas from the mask before the mask is returned.
        canvas.setBitmap(null);
        return mask;
    }
}
