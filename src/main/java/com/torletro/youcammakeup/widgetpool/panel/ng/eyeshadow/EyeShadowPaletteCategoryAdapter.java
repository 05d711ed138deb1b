/*
 * Lists the eyeshadow palette categories as a fixed strip of rows of a single view type. The
 * constructor builds the list once: FAVORITE first when asked for, then the color-count categories
 * from five down to one. Each row binds its category's image and text. Because FAVORITE is
 * optional, category positions shift by one, so callers find rows through indexOfCategory and
 * isFavoriteAt.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.eyeshadow;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.ActivityImageLoader;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;

import app.pattern.ItemAdapter;
import app.pattern.SelectableAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EyeShadowPaletteCategoryAdapter extends ItemAdapter<EyeShadowPaletteCategoryAdapter.CategoryItem, EyeShadowPaletteCategoryAdapter.CategoryViewHolder> {

    public EyeShadowPaletteCategoryAdapter(final Activity activity, final boolean hasFavorite) {
        // All rows share the single CATEGORY view type.
        super(activity,Collections.singletonList(ViewType.CATEGORY));
        List<CategoryItem> newItems = new ArrayList<>();

        if (hasFavorite) {
            newItems.add(new CategoryItem(EyeShadowPanel.PaletteCategory.FAVORITE));
        }
        // The color categories go from most colors to fewest, so COLOR_5 sits at position 1 with a
        // favorite row and at 0 without one.
        newItems.add(new CategoryItem(EyeShadowPanel.PaletteCategory.COLOR_5));
        newItems.add(new CategoryItem(EyeShadowPanel.PaletteCategory.COLOR_4));
        newItems.add(new CategoryItem(EyeShadowPanel.PaletteCategory.COLOR_3));
        newItems.add(new CategoryItem(EyeShadowPanel.PaletteCategory.COLOR_2));
        newItems.add(new CategoryItem(EyeShadowPanel.PaletteCategory.COLOR_1));
        replaceItems(newItems);
    }

    /**
     * Scans in order and returns -1 for a category not in the list, such as FAVORITE when the
     * adapter was built without it.
     */
    public int indexOfCategory(EyeShadowPanel.PaletteCategory selectedCategory) {
        for (int i = 0; i < getItemCount(); ++i) {
            if (getItem(i).category == selectedCategory) {
                return i;
            }
        }
        return -1;
    }

    /**
     * With hasFavorite set this is true only at position 0; without it, it is never true.
     */
    public boolean isFavoriteAt(int position) {
        return getItem(position).category == EyeShadowPanel.PaletteCategory.FAVORITE;
    }

    /** The listener of a click on a row of the view type (the adapter's select filter). */
    public final void setTriggerListener(int viewType, AdapterTypes.TriggerListener listener) {
        setSelectFilter(viewType, listener);
    }

    @Override
    public final void onBindViewHolder(@NonNull EyeShadowPaletteCategoryAdapter.CategoryViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The category is bound after the base class has bound the row.
        holder.bindCategory(getItem(position));
    }

    public enum ViewType implements SelectableAdapter.ViewHolderFactory<CategoryViewHolder> {
        CATEGORY {
            @NonNull
            @Override
            public CategoryViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sku_perfect_series, parent, false);
                return new CategoryViewHolder(itemView);
            }
        };

        public static ViewType[] getAll() {
            return new ViewType[] {
                    CATEGORY,
            };
        }
    }

    public static class CategoryItem implements ItemAdapter.Item {
        public final EyeShadowPanel.PaletteCategory category;

        public CategoryItem(EyeShadowPanel.PaletteCategory category) {
            this.category = category;
        }
    }

    public static class CategoryViewHolder extends AdapterTypes.AdapterItemHolder {
        public final ImageView seriesImage;
        public final ImageView thumbnailImage;
        public final TextView seriesText;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            seriesImage = (ImageView) findChildView(R.id.sku_series_image);
            thumbnailImage = (ImageView) findChildView(R.id.sku_series_thumbnail_image);
            seriesText = (TextView) findChildView(R.id.sku_series_text);
        }

        public void bindCategory(CategoryItem item) {
            // Loads the category's image from its imagePath and always hides the thumbnail view,
            // whatever the category.
            ActivityImageLoader.loadImage(seriesImage, item.category.imagePath);
            seriesText.setText(item.category.textRes);
            thumbnailImage.setVisibility(View.INVISIBLE);
        }
    }
}
