package com.torletro.youcammakeup.widgetpool.common;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.YMKPrimitiveData;
import com.torletro.youcammakeup.unit.sku.SkuItems;

import java.io.File;

/**
 * The row type of the pattern strips: an item holding one SKU pattern, and the view holder that
 * shows the pattern's thumbnail.
 */
public final class ContourTypes {
    private ContourTypes() {
    }

    /** One pattern of a SKU. */
    public static class ItemModel implements ItemListAdapter.ItemModel {
        private final SkuItems.SkuItem skuItem;

        public ItemModel(SkuItems.SkuItem skuItem) {
            this.skuItem = skuItem;
        }

        public SkuItems.SkuItem getSkuItem() {
            return skuItem;
        }

        public YMKPrimitiveData.Pattern getPattern() {
            return skuItem.getPattern();
        }
    }

    /** Shows a pattern's thumbnail; the row shows its selection through the view's selected state. */
    public static class ItemViewHolder extends AdapterTypes.AdapterItemHolder {
        @Nullable private final ImageView thumbnail;

        public ItemViewHolder(View itemView) {
            super(itemView);
            View image = itemView.findViewById(R.id.panel_beautify_template_button_image);
            thumbnail = image instanceof ImageView ? (ImageView) image : null;
        }

        /** Loads the pattern's thumbnail file; rows without an image view show nothing. */
        public void bindPattern(@Nullable YMKPrimitiveData.Pattern pattern) {
            if (thumbnail == null) {
                return;
            }
            if (pattern == null || pattern.getThumbnail() == null) {
                thumbnail.setImageDrawable(null);
                return;
            }
            Glide.with(thumbnail).load(new File(pattern.getThumbnail())).into(thumbnail);
        }

        public void setSelected(boolean selected) {
            itemView.setSelected(selected);
            itemView.setActivated(selected);
        }

        public void setItemSelected(boolean selected) {
            setSelected(selected);
        }
    }
}
