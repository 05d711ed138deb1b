/*
 * Builds the row of palette categories shown with the eye-shadow palettes. There is a favourites
 * entry only when PanelDataCenter.c reports custom eye-shadow data, then entries for five-colour
 * down to one-colour palettes. Each row gets its image and label from its PaletteCategory.
 * indexOfCategory and isFavoritePosition map between categories and positions, which shift by one
 * depending on whether favourites is present.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.panel.ng.eyeshadow;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.kernelctrl.ImageLoader;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.torletro.youcammakeup.widgetpool.common.ItemListAdapter;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import com.torletro.youcammakeup.widgetpool.panel.ng.eyeshadow.EyeShadowPanel;

final class EyeShadowPaletteCategoryAdapter extends ItemListAdapter<
    EyeShadowPaletteCategoryAdapter.CategoryItem,
    EyeShadowPaletteCategoryAdapter.CategoryViewHolder> {
  EyeShadowPaletteCategoryAdapter(Activity context) {
    // There is only one view type, so every row uses the CATEGORY layout.
    super(context, Collections.singletonList(ViewType.CATEGORY));

    List<CategoryItem> items = new ArrayList<>();

    // Without custom eye-shadow data the list starts at COLOR_5 and has five entries; with it
    // there are six.
    if (PanelDataCenter.c(BeautyMode.EYE_SHADOW, YMKPrimitiveData.SourceType.CUSTOM)) {
      items.add(new CategoryItem(EyeShadowPanel.PaletteCategory.FAVORITE));
    }
    items.add(new CategoryItem(EyeShadowPanel.PaletteCategory.COLOR_5));
    items.add(new CategoryItem(EyeShadowPanel.PaletteCategory.COLOR_4));
    items.add(new CategoryItem(EyeShadowPanel.PaletteCategory.COLOR_3));
    items.add(new CategoryItem(EyeShadowPanel.PaletteCategory.COLOR_2));
    items.add(new CategoryItem(EyeShadowPanel.PaletteCategory.COLOR_1));

    replaceItems(items);
  }

  @Override
  public final void onBindViewHolder(CategoryViewHolder holder, int position) {
    super.onBindViewHolder(holder, position);
    holder.bindCategory(getItem(position));
  }

  /**
   * Returns the category's position, or -1 when it is not in the list, as with FAVORITE when it
   * was left out.
   */
  int indexOfCategory(EyeShadowPanel.PaletteCategory category) {
    for (int i = 0, size = getItemCount(); i < size; ++i) {
      if (getItem(i).category == category)
        return i;
    }
    return -1;
  }

  /**
   * Works only for positions inside the list, since it reads the item stored there.
   */
  boolean isFavoritePosition(int position) {
    return getItem(position).category == EyeShadowPanel.PaletteCategory.FAVORITE;
  }

  static class CategoryViewHolder extends AdapterTypes.AdapterItemHolder {
    private final ImageView seriesImage;
    private final ImageView thumbnailImage;
    private final TextView seriesText;

    CategoryViewHolder(View itemView) {
      super(itemView);
      this.seriesImage = findView(R.id.sku_series_image);
      this.thumbnailImage = findView(R.id.sku_series_thumbnail_image);
      this.seriesText = findView(R.id.sku_series_text);
    }

    /**
     * The thumbnail is hidden on every category row; only the series image and the text are shown.
     */
    void bindCategory(CategoryItem item) {
      ImageLoader.load(this.seriesImage, item.category.imagePath);
      this.seriesText.setText(item.category.textRes);
      this.thumbnailImage.setVisibility(View.INVISIBLE);
    }
  }

  static class CategoryItem implements ItemListAdapter.ItemModel {
    final EyeShadowPanel.PaletteCategory category;

    private CategoryItem(EyeShadowPanel.PaletteCategory category) {
      this.category = category;
    }
  }

  enum ViewType implements AdapterTypes.ViewTypeFactory<CategoryViewHolder> {
    CATEGORY {
      @Override
      public CategoryViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sku_perfect_series, parent, false);
        return new CategoryViewHolder(view);
      }
    }
  }
}
