/*
 * Shows a list of hair dye colors as circular texture swatches in a RecyclerView and keeps the
 * rendering engine's color set in step with it. setColors replaces the whole list with copies of
 * the given color data and asks VenusHelper to apply those colors. Once that finishes, it redraws
 * every row on the main thread. addColors and removeAddedColors then append extra colors on top of
 * that list and later drop them, tracking them in addedColors. Two circle-clipped mask bitmaps are
 * built once in the constructor from drawables, and setHighlighted picks one of them.
 * ColorViewHolder binds each row, loading the color's texture through Glide.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.panel.ng.peltarel;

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

import com.bumptech.glide.Glide;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.kernelctrl.ColorTextures;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.torletro.youcammakeup.widgetpool.common.BaseColorAdapter;
import com.pf.common.rx.ErrorHandler;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.GraphicsUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;

final class PeltaRelColorAdapter extends BaseColorAdapter<PeltaRelColorAdapter.ColorItem, PeltaRelColorAdapter.ColorViewHolder> {

    /**
     * Both masks are the source drawables rendered to bitmaps and clipped to the ellipse inscribed
     * in their bounds; they are built once and never replaced.
     */
    private final Bitmap plainMask;
    private final Bitmap highlightMask;
    /**
     * Null until setHighlighted is first called, then one of the two masks.
     */
    private Bitmap displayBitmap;
    /**
     * This same list object is handed to setItems; addColors and removeAddedColors change it in
     * place before handing it over again, while setColors swaps in a fresh list.
     */
    private List<ColorItem> colors = new ArrayList<>();

    /**
     * Colors appended to `colors` by addColors.
     */
    private Collection<ColorItem> addedColors = new ArrayList<>();

    /**
     * getItemViewType returns ordinals of these ViewType constants, of which there is only COLOR.
     */
    PeltaRelColorAdapter(final Activity activity, final Drawable plainMask, final Drawable highlightMask) {
        super(activity, Arrays.asList(ViewType.values()));
        this.plainMask = maskFromDrawable(plainMask);
        this.highlightMask = maskFromDrawable(highlightMask);
    }

    /**
     * Linear scan over the adapter's current items that returns the first index whose color id
     * matches, or -1 when none does or the adapter is empty, so addColors treats any negative
     * result as not shown.
     */
    int findPositionOfColor(final int colorId) {
        for (int i = 0, count = getItemCount(); i < count; ++i) {
            final ColorItem item = getItem(i);
            if (item.getColorId() == colorId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(final ColorViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        final ColorItem item = getItem(position);
        holder.bindColor(this, item);
    }

    @SuppressWarnings("RefusedBequest")
    @Override
    public int getItemViewType(final int position) {
        // Every row uses the one COLOR layout, so the position is ignored.
        return ViewType.COLOR.ordinal();
    }

    /**
     * Replaces the whole list with copies of newColors. The items are set at once, and
     * notifyDataSetChanged is handed to the chain from applyColorsToVenus together with
     * ErrorHandler.DEFAULT.
     */
    public void setColors(final Iterable<YMKPrimitiveData.ColorComponents> newColors) {
        // A new list rather than a cleared old one, so the previous list object is dropped from
        // this adapter.
        List<ColorItem> colors = new ArrayList<>();
        for (final YMKPrimitiveData.ColorComponents color : newColors) {
            colors.add(new ColorItem(color));
        }

        this.colors = colors;

        setItems(colors);

        Log.d("PeltaRelColorAdapter", "setColors, colorSize:" + colors.size());

        // Rows appear at once from setItems. This second refresh runs only after the engine has
        // applied the colors, on the main thread because of applyColorsToVenus. A failure goes to
        // the default handler and skips the refresh.
        applyColorsToVenus(newColors)
                .subscribe(this::notifyDataSetChanged, ErrorHandler.DEFAULT);
    }

    /**
     * Add colors which are not shown yet.
     *
     * @param newColors new colors
     */
    void addColors(final Collection<YMKPrimitiveData.ColorComponents> newColors) {
        // Null or empty input leaves the list and the adapter untouched. Example: with ids 1 and 2
        // shown and input ids 2 and 3, only 3 is copied, recorded in addedColors and appended at
        // the end, and then the list is set once.
        if (!CollectionUtils.isCollectionEmpty(newColors)) {
            for (final YMKPrimitiveData.ColorComponents color : newColors) {
                //Add colors which are not in the original colors.
                if (findPositionOfColor(color.getId()) < 0) {
                    final ColorItem item = new ColorItem(color);
                    addedColors.add(item);
                    this.colors.add(item);
                }
            }
            setItems(colors);
        }
    }

    void removeAddedColors() {
        // Only items recorded by addColors are removed, and the record is emptied so a second call
        // does nothing.
        if (!CollectionUtils.isCollectionEmpty(addedColors)) {
            this.colors.removeAll(addedColors);
            addedColors.clear();
            setItems(colors);
        }
    }

    @SuppressWarnings("SameParameterValue")
    public void setHighlighted(final boolean highlighted) {
        // No bitmap work happens here because both masks already exist; the full notify rebinds
        // every visible row.
        displayBitmap = highlighted ? highlightMask : plainMask;
        notifyDataSetChanged();
    }

    /**
     * The engine's result value is discarded. The Completable only signals completion or error,
     * delivered on the main thread so callbacks may touch views.
     */
    private static Completable applyColorsToVenus(final Iterable<YMKPrimitiveData.ColorComponents> colors) {
        return VenusHelper
                .getInstance()
                .applyColors(colors)
                .observeOn(AndroidSchedulers.mainThread())
                .toCompletable();
    }


    /**
     * Converts the drawable to a bitmap clipped to a circle.
     */
    private static Bitmap maskFromDrawable(final Drawable drawable) {
        return circleMask(GraphicsUtils.toBitmap(drawable));
    }

    private static Bitmap circleMask(final Bitmap bitmap) {
        // The new bitmap starts fully transparent and matches the source size.
        final Bitmap newBitmap = Bitmaps.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        final Paint paint = GraphicsUtils.newPaint();
        final Canvas canvas = new Canvas();
        canvas.setBitmap(newBitmap);

        paint.setColor(Color.BLACK);
        // Paints an opaque ellipse filling the bitmap. Only its alpha matters for the next step,
        // so the black is arbitrary. A 100 by 60 source gives a 100 by 60 ellipse, which is a true
        // circle only for square sources.
        canvas.drawOval(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);

        // SRC_IN keeps source pixels only where the destination is already opaque, so everything
        // outside the ellipse stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        // release the canvas' reference to the bitmap
        canvas.setBitmap(null);

        return newBitmap;
    }

    /**
     * A color item holding a copy of the color data.
     */
    static class ColorItem extends Item {
        private YMKPrimitiveData.ColorComponents color;

        public ColorItem(final YMKPrimitiveData.ColorComponents color) {
            this.color = new YMKPrimitiveData.ColorComponents(color);
        }

        public YMKPrimitiveData.ColorComponents getColor() {
            return color;
        }

        public int getColorId() {
            return color.getId();
        }
    }

    static class ColorViewHolder extends BaseColorAdapter.ViewHolder {
        private final ImageView colorTexture;

        public ColorViewHolder(final View itemView) {
            super(itemView);

            colorTexture = (ImageView) itemView.findViewById(R.id.colorItemColorTexture);
        }

        void bindColor(final PeltaRelColorAdapter adapter, final ColorItem model) {
            // Clears the image first so a recycled view does not keep showing the previous row's
            // swatch while Glide loads the new one.
            colorTexture.setImageBitmap(null);
            final YMKPrimitiveData.ColorComponents color = model.getColor();

            // Glide is tied to the activity's lifecycle. The texture is built from the color value
            // and the texture value together and cross-fades in once loaded.
            Glide.with(adapter.getActivity())
                    .load(ColorTextures.create(color.getColorValue(), color.getTextureValue()))
                    .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade())
                    .into(colorTexture);
        }
    }

    /**
     * Define types for different layouts.
     */
    enum ViewType implements AdapterTypes.ViewTypeFactory<ColorViewHolder> {
        /**
         * The color template item
         */
        COLOR {
            @Override
            public ColorViewHolder createViewHolder(final LayoutInflater inflater,
                                                    final ViewGroup parent) {

                // Inflates from the parent's context rather than the passed inflater, and without
                // attaching, since the RecyclerView adds the view itself.
                final View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_color_chooser_hair_dye, parent, false);
                return new ColorViewHolder(view);
            }
        }
    }
}
