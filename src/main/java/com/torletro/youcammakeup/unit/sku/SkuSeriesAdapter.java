/*
 * Shows SKU series items in a list: the adapter hands each position's SkuItem to its view holder,
 * which draws either a tinted color swatch or a loaded image, then a label and either the luxury
 * or the layout's default backgrounds. A holder reads the static orientation, shared by every
 * adapter instance, only when it is built, so its rotation, scale and margins come from that
 * moment. Checkmarks appear only in checkable adapters, on the first selected position. The two
 * lookups return a position by SKU guid or by color group.
 */
package com.torletro.youcammakeup.unit.sku;

import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.ActivityImageLoader;
import com.torletro.youcammakeup.unit.ColorDistanceUnit;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ResourceUtils;

import app.pattern.ItemAdapter;
import app.pattern.SelectableAdapter;

import java.util.Collections;
import java.util.List;

import w.TintableImageView;

public class SkuSeriesAdapter extends ItemAdapter<SkuPanel.SkuItem, SkuSeriesAdapter.SkuSeriesViewHolder> {
    /**
     * Shared by all adapters; 1 and 3 rotate cells by 90 and 270 degrees, and any other value lays
     * them out upright.
     */
    public static int orientation;
    /**
     * Left and right margin, in pixels, of upright cells; rotated cells get no margin at all.
     */
    public static final int SERIES_MARGIN = ResourceUtils.getDimensionPixels(R.dimen.t4dp);
    public final boolean checkable;

    public SkuSeriesAdapter(Activity context, List<SkuPanel.SkuItem> categories, int itemLayout, boolean checkable) {
        // Holders come from a single factory built on itemLayout, so every cell of this adapter
        // uses that one layout.
        super(context, Collections.singletonList(createViewHolderFactory(itemLayout)));
        this.checkable = checkable;
        replaceItems(categories);
    }

    public static SelectableAdapter.ViewHolderFactory<SkuSeriesViewHolder> createViewHolderFactory(int layoutId) {
        return new SelectableAdapter.ViewHolderFactory<SkuSeriesViewHolder>() {
            @Override
            public SkuSeriesViewHolder createViewHolder(final LayoutInflater layoutInflater, final ViewGroup parent) {
                // Inflated against the parent without attaching, so the view gets layout params
                // from the parent, which the holder constructor casts to margin params.
                final View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                return new SkuSeriesViewHolder(view, layoutId);
            }
        };
    }

    /** The series cells' layout (orientation); cells built after the change take it. */
    public void setLayoutType(int layoutType) {
        orientation = layoutType;
    }

    /** The cells are redrawn only when the adapter holds series. */
    public boolean needsRefresh() {
        return getItemCount() > 0;
    }

    /** Runs the listener when a row of the view type is tapped (the panels' trigger form). */
    public final void setOnTriggerListener(int viewType, AdapterTypes.TriggerListener listener) {
        setSelectFilter(viewType, listener);
    }

    public static int getOrientation() {
        return orientation;
    }

    public static int getSeriesMargin() {
        return SERIES_MARGIN;
    }

    public int findPositionByMetadata(SkuMetadata metadata) {
        // Linear scan comparing guids with equals, so every item's metadata guid must be non-null;
        // it returns the first match, or -1 when none matches.
        for (int i = 0; i < getItemCount(); i++) {
            if (getItem(i).metadata.getGuid().equals(metadata.getGuid())) {
                return i;
            }
        }
        return -1;
    }

    public int findPositionByColorGroup(ColorDistanceUnit.ColorGroup group) {
        for (int i = 0; i < getItemCount(); i++) {
            // Compared by reference, not by equals; a null group matches the first item that has
            // no color group.
            if (getItem(i).colorGroup == group) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final void onBindViewHolder(final SkuSeriesViewHolder holder, final int position) {
        // The base binding runs before the SKU content and the checkmark are set.
        super.onBindViewHolder(holder, position);

        holder.bindSku(this, getItem(position), checkable);
        // At most one cell shows the checkmark, the one at getFirstSelected, and none do when the
        // adapter is not checkable.
        holder.setCheckmarkVisible(checkable && position == getFirstSelected());
    }


    /**
     * Holds a cell's views and the backgrounds its layout had at creation, so a recycled cell can
     * be restored after luxury styling.
     */
    public static class SkuSeriesViewHolder extends AdapterTypes.AdapterItemHolder {
        public final ImageView seriesImage;
        public final ImageView seriesThumbnail;
        public final TextView seriesText;
        public final View seriesBackground;
        public final View checkmarkIcon;
        public final TintableImageView colorImage;
        public final int margin;
        private final Drawable defaultTextBackground;
        private final Drawable defaultSeriesBackground;

        public SkuSeriesViewHolder(final View itemView, int layoutId) {
            super(itemView);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)itemView.getLayoutParams();
            // Orientation is read once here; with 1 or 3 the cell is shrunk to 90 percent, rotated
            // and its margins cleared, otherwise it stays upright at full size with SERIES_MARGIN
            // on each side.
            if (1 == getOrientation()) {
                params.setMargins(0, 0, 0, 0);
                itemView.setLayoutParams(params);
                itemView.setScaleX(0.9f);
                itemView.setScaleY(0.9f);
                itemView.setRotation(90);
            } else if (3 == getOrientation()) {
                params.setMargins(0, 0, 0, 0);
                itemView.setLayoutParams(params);
                itemView.setScaleX(0.9f);
                itemView.setScaleY(0.9f);
                itemView.setRotation(270);
            } else {
                params.setMargins(getSeriesMargin(), 0, getSeriesMargin(), 0);
                itemView.setLayoutParams(params);
                itemView.setScaleX(1.0f);
                itemView.setScaleY(1.0f);
                itemView.setRotation(0);
            }

            seriesImage = (ImageView) findChildView(R.id.sku_series_image);
            seriesThumbnail = (ImageView) findChildView(R.id.sku_series_thumbnail_image);
            seriesText = (TextView) findChildView(R.id.sku_series_text);
            seriesBackground = findChildView(R.id.sku_series_background);
            checkmarkIcon = findChildView(R.id.checkmarkIcon);
            // Captured before any binding changes them, so bindSku can put them back for
            // non-luxury items; the series background may be absent from the layout, hence the
            // null check.
            defaultTextBackground = seriesText.getBackground();
            defaultSeriesBackground = seriesBackground != null ? seriesBackground.getBackground() : null;
            margin = layoutId;
            // Null in layouts without a color image; bindSku then takes the image path even for
            // items that have a color group.
            colorImage = (TintableImageView) findChildView(R.id.color_series_image);
        }

        public void bindSku(SkuSeriesAdapter adapter, SkuPanel.SkuItem skuItem, boolean checkable) {
            final ColorDistanceUnit.ColorGroup colorGroup = skuItem.colorGroup;
            // A color group is drawn only when the layout has the color image; otherwise the item
            // falls back to its image path.
            if (colorGroup != null && colorImage != null) {
                // handle color path
                colorImage.setColorFilter(ColorStateList.valueOf(Color.parseColor(colorGroup.getHexColor())));
                colorImage.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the hidden image views' layout space.
                seriesImage.setVisibility(View.INVISIBLE);
                seriesThumbnail.setVisibility(View.INVISIBLE);
            } else {
                // handle uri path
                ActivityImageLoader.loadImage(skuItem.useThumbnail ? seriesThumbnail : seriesImage, skuItem.imagePath);
                seriesImage.setVisibility(skuItem.useThumbnail ? View.INVISIBLE : View.VISIBLE);
                seriesThumbnail.setVisibility(skuItem.useThumbnail ? View.VISIBLE : View.INVISIBLE);
                if (colorImage != null) {
                    colorImage.setVisibility(View.INVISIBLE);
                }
            }

            String label = skuItem.label;
            if (!TextUtils.isEmpty(label)) {
                seriesText.setText(label);
                seriesText.setVisibility(View.VISIBLE);
                String app = Globals.getInstance().getString(R.string.accessibility_button);
                // Screen readers get the label followed by the accessibility suffix string.
                seriesText.setContentDescription(label + app);
            } else {
                // A null or empty label hides the text view but keeps its space.
                seriesText.setVisibility(View.INVISIBLE);
            }

            // The luxury backgrounds are set here; a non-luxury item gets the layout's own backgrounds
            // back, since a recycled holder may still carry the luxury ones.
            if (SkuUnit.isLuxuryCustomer(skuItem.metadata)) {
                seriesText.setBackgroundResource(R.drawable.bg_item_luxury_template_text);
                seriesBackground.setBackgroundResource(R.drawable.image_selector_item_sku_series_luxury_selected);
            } else {
                seriesText.setBackground(defaultTextBackground);
                if (seriesBackground != null) {
                    seriesBackground.setBackground(defaultSeriesBackground);
                }
            }
        }

        public void setCheckmarkVisible(boolean visible) {
            if (checkmarkIcon != null) {
                // GONE takes the checkmark out of the layout; layouts without a checkmark ignore
                // the call.
                checkmarkIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }
}
