/*
 * Turns swatch views and arrow views, found by id inside one root view, into one selectable color
 * palette. A Builder gathers the ids, drawables, text styling and click listener, and the
 * constructor wraps each swatch id in a ColorItem whose selection state is the view's activated
 * flag. Callers fill swatches with setColors, mark one with selectItem and showArrow, and clear
 * both with resetState. A swatch click clears every selection and hides arrows before it reports
 * the index, so reselecting is left to the listener.
 */
package app.colorpicker2;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.common.collect.ImmutableList;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pf.ymk.model.YMKPrimitiveData;

import listener.ItemListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import w.RoundedColorView;
import w.StrokeTextView;

public final class ColorChooser {
  /**
   * Default arrow ids, five in order; a position in this list is the index that showArrow takes.
   */
  public static final List<Integer> colorArrowIds = ImmutableList.of(Integer.valueOf(R.id.colorArrow1), Integer.valueOf(R.id.colorArrow2), Integer.valueOf(R.id.colorArrow3), Integer.valueOf(R.id.colorArrow4), Integer.valueOf(R.id.colorArrow5));
  /**
   * Default swatch ids, five in order; a swatch's position here becomes its index in clicks,
   * selectItem and setColors.
   */
  public static final List<Integer> colorChooserIds = ImmutableList.of(Integer.valueOf(R.id.colorChooser1), Integer.valueOf(R.id.colorChooser2), Integer.valueOf(R.id.colorChooser3), Integer.valueOf(R.id.colorChooser4), Integer.valueOf(R.id.colorChooser5));
  public final List<View> arrowViews;
  public final ItemListener colorSource;
  public final Drawable selectedBackground;
  public final View rootView;
  public final int textFillColor;
  public final int textStrokeColor;
  public final Drawable unselectedBackground;
  /**
   * One item per builder item id, in id-list order and unmodifiable, so getSelectedIndex,
   * selectItem and setColors all use the same positions.
   */
  public final List<ColorItem> colorItems;

  public interface ColorClickListener {
    /**
     * wasActivated is the swatch's activated state from before the click cleared all selections,
     * so true means the selected swatch was tapped again.
     */
    void onColorClick(int index, boolean wasActivated);
  }

  public static final class Builder {
    public ColorClickListener colorListener;
    public List<Integer> arrowIds = ColorChooser.colorArrowIds;
    public List<Integer> itemIds = ColorChooser.colorChooserIds;
    /**
     * Set by withArrows, which makes createItem give each swatch a 1-based number label styled
     * with the text colours and height ratio; it does not show any arrow.
     */
    public boolean showArrows;
    public Drawable unselectedDrawable;
    public final View view;

    public Builder(@NonNull View colorChooserView) {
      this.view = colorChooserView;
    }

    public Builder setArrowIds(@NonNull Collection<Integer> colorArrowIds) {
      this.arrowIds = ImmutableList.copyOf(colorArrowIds);
      return this;
    }

    public Builder setItemIds(@NonNull Collection<Integer> colorItemIds) {
      this.itemIds = ImmutableList.copyOf(colorItemIds);
      return this;
    }

    public Builder setUnselectedDrawable(Drawable drawable) {
      this.unselectedDrawable = drawable;
      return this;
    }

    public Builder setColorListener(ColorClickListener colorListener) {
      this.colorListener = colorListener;
      return this;
    }

    public Builder setSelectedDrawable(Drawable selectedDrawable) {
      this.selectedDrawable = selectedDrawable;
      return this;
    }

    public Builder setTextHeightRatio(float textHeightRatio) {
      this.textHeightRatio = textHeightRatio;
      return this;
    }

    public ColorChooser build() {
      return new ColorChooser(this);
    }

    public Builder withArrows() {
      this.showArrows = true;
      return this;
    }

    public ItemListener colorSource;
    public Drawable selectedDrawable;
    public int textFillColor = Color.parseColor("#FF3A3A3A");
    public int textStrokeColor = Color.parseColor("#99FFFFFF");
    public float textHeightRatio = 0.4f;
  }

  public static final class ColorItem {
    public final RoundedColorView colorView;
    public ItemListener itemListener;
    public final View itemView;
    public final StrokeTextView labelView;
    public final RoundedImageView textureView;

    /**
     * listener may be null, which leaves the view's click handling as it was. The color view must
     * exist because setColor does not check it, while the texture and label views are optional and
     * their setters do nothing when these are absent.
     */
    public ColorItem(View root, View.OnClickListener listener) {
      this.itemView = root;
      if (listener != null) {
        root.setOnClickListener(listener);
      }
      this.colorView = (RoundedColorView) root.findViewById(R.id.colorView);
      this.textureView = (RoundedImageView) root.findViewById(R.id.textureImageView);
      this.labelView = (StrokeTextView) root.findViewById(R.id.strokeText);
    }

    public void setColor(int color) {
      this.colorView.setColor(color);
    }

    public void setTextureDrawable(Drawable drawable) {
      if (this.textureView != null) {
        this.textureView.setImageDrawable(drawable);
      }
    }

    public void setLabel(String label) {
      if (this.labelView != null) {
        this.labelView.setText(label);
      }
    }

    public void setTextFillColor(int textFillColor) {
      if (this.labelView != null) {
        this.labelView.setTextFillColor(textFillColor);
      }
    }

    public void setTextHeightRatio(float ratio) {
      if (this.labelView != null) {
        this.labelView.setTextHeightRatio(ratio);
      }
    }

    public void setTextStrokeColor(int textStrokeColor) {
      if (this.labelView != null) {
        this.labelView.setTextStrokeColor(textStrokeColor);
      }
    }

    public boolean isSelected() {
      return this.itemView.isActivated();
    }

    public void setSelected(boolean selected) {
      this.itemView.setActivated(selected);
    }

    public void setItemListener(ItemListener itemListener) {
      this.itemListener = itemListener;
    }

    public void show() {
      this.itemView.setVisibility(View.VISIBLE);
    }

    public void hide() {
      // GONE takes the swatch out of the layout, unlike hidden arrows, which are INVISIBLE and
      // keep their space.
      this.itemView.setVisibility(View.GONE);
    }
  }

  public ColorChooser(Builder builder) {
    this.rootView = builder.view;
    this.textFillColor = builder.textFillColor;
    this.textStrokeColor = builder.textStrokeColor;
    this.unselectedBackground = builder.unselectedDrawable;
    this.selectedBackground = builder.selectedDrawable;
    this.colorSource = builder.colorSource;
    // rootView and the text colours must be set first, since createItems looks its ids up in
    // rootView and createItem styles labels from these fields.
    this.colorItems = createItems(builder);
    this.arrowViews = findViews(builder.arrowIds);
    hideArrows();
  }

  @NonNull
  public final List<ColorItem> createItems(Builder builder) {
    List<ColorItem> items = new ArrayList<>();
    for (int i = 0; i < builder.itemIds.size(); i++) {
      final int index = i;
      int viewId = builder.itemIds.get(i).intValue();
      // Each id must resolve inside rootView; a null view makes the ColorItem constructor throw
      // NullPointerException.
      View view = this.rootView.findViewById(viewId);
      items.add(createItem(view, index, builder));
    }
    return Collections.unmodifiableList(items);
  }

  @NonNull
  public final List<View> findViews(Iterable<Integer> viewIds) {
    List<View> views = new ArrayList<>();
    for (int viewId : viewIds) {
      // An entry is null if its id is missing, and hideArrows, which the constructor runs, would
      // then throw.
      views.add(this.rootView.findViewById(viewId));
    }
    return Collections.unmodifiableList(views);
  }

  public final ColorItem createItem(View itemView, int index, Builder builder) {
    View.OnClickListener onClickListener = builder.colorListener != null ? createClickListener(index, builder.colorListener) : null;
    ColorItem item = new ColorItem(itemView, onClickListener);
    if (builder.showArrows) {
      item.setTextFillColor(this.textFillColor);
      item.setTextStrokeColor(this.textStrokeColor);
      // Labels are 1-based: the swatch at index 0 shows "1".
      item.setLabel(String.valueOf(index + 1));
      item.setTextHeightRatio(builder.textHeightRatio);
    }
    if (builder.colorSource != null) {
      item.setItemListener(builder.colorSource);
    }
    return item;
  }

  public final View.OnClickListener createClickListener(final int index, final ColorClickListener clickListener) {
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Read before deselectAll clears it: tapping swatch 2 while it is selected reports (2,
        // true), and tapping it otherwise reports (2, false).
        boolean selected = v.isActivated();
        ColorChooser.this.deselectAll();
        ColorChooser.resetArrows(ColorChooser.this);
        clickListener.onColorClick(index, selected);
      }
    };
  }

  public void resetState() {
    deselectAll();
    hideArrows();
  }

  public void deselectAll() {
    for (ColorItem item : this.colorItems) {
      item.setSelected(false);
    }
  }

  /**
   * Returns the first activated swatch in list order, or -1 when none is, as after a click the
   * listener did not follow with selectItem.
   */
  public int getSelectedIndex() {
    for (int i = 0; i < this.colorItems.size(); i++) {
      if (this.colorItems.get(i).isSelected()) {
        return i;
      }
    }
    return -1;
  }

  public void selectItem(int index) {
    deselectAll();
    // index must be within colorItems or List.get throws IndexOutOfBoundsException; deselectAll
    // first keeps at most one swatch selected.
    this.colorItems.get(index).setSelected(true);
  }

  public void setColorsWithFlag(List<YMKPrimitiveData.MakeupColor> colors, boolean isConflict) {
    // Null or empty input leaves every swatch as it was, including ones an earlier call showed or
    // hid.
    if (colors == null || colors.isEmpty()) {
      return;
    }
    for (int index = 0; index < this.colorItems.size(); index++) {
      ColorItem item = this.colorItems.get(index);
      // Swatches pair with colors by position: with five swatches and three colors, swatches 0 to
      // 2 are shown and filled while 3 and 4 are hidden, and colors past the fifth are ignored.
      if (index < colors.size()) {
        YMKPrimitiveData.MakeupColor color = colors.get(index);
        item.show();
        item.setColor(color.getColor());
        // Shimmer colors get the selected drawable, but isConflict true gives every swatch
        // unselectedBackground.
        item.setTextureDrawable(getBackground(!isConflict && color.isShimmer()));
      } else {
        item.hide();
      }
    }
  }

  public void setColors(List<YMKPrimitiveData.MakeupColor> colors) {
    setColorsWithFlag(colors, false);
  }

  public final Drawable getBackground(boolean selected) {
    return selected ? this.selectedBackground : this.unselectedBackground;
  }

  public void showArrow(int index) {
    // Hiding first keeps at most one arrow visible; with no arrows the call stops here, and
    // otherwise index must be in range.
    hideArrows();
    if (this.arrowViews.isEmpty()) {
      return;
    }
    this.arrowViews.get(index).setVisibility(View.VISIBLE);
  }

  public View getView() {
    return this.rootView;
  }

  public static void resetArrows(ColorChooser chooser) {
    chooser.hideArrows();
  }

  public final void hideArrows() {
    for (View arrow : this.arrowViews) {
      arrow.setVisibility(View.INVISIBLE);
    }
  }
}
