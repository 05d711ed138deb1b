/*
 * Gives typed access to the panel's views, among them a RecyclerView, a TintableImageView, several
 * image and text views, frames and dividers, for code that inflates the layout through the static
 * inflate methods. Construction runs in a fixed order: ViewDataBinding is set up with the
 * component, root and local field count, then each of the twenty view fields is filled from its
 * constructor argument. The three-argument inflate supplies DataBindingUtil's default component
 * and forwards to the deprecated four-argument form, which does the actual inflation.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import w.TintableImageView;

/**
 * Exposes the views of R.layout.valsavel_panel. Each field is set once in the constructor and
 * never reassigned.
 */
public abstract class ValsavelPanelBinding extends ViewDataBinding {
  @NonNull
  public final View bottomDivider;

  @NonNull
  public final View middleDivider;

  @NonNull
  public final View separatorTop;

  @NonNull
  public final RelativeLayout footerLayout;

  @NonNull
  public final RecyclerView optionList;

  @NonNull
  public final LinearLayout buttonRow;

  @NonNull
  public final FrameLayout previewContainer;

  @NonNull
  public final View topDivider;

  @NonNull
  public final RelativeLayout leftSection;

  @NonNull
  public final RelativeLayout rightSection;

  @NonNull
  public final ImageView leftIcon;

  @NonNull
  public final ImageView rightIcon;

  @NonNull
  public final TintableImageView tintedIcon;

  @NonNull
  public final RelativeLayout sideLayout;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final View topOverlay;

  @NonNull
  public final View bottomOverlay;

  @NonNull
  public final RelativeLayout toolbarLayout;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final RelativeLayout panelLayout;

  /**
   * Arguments arrive in the same order as the fields; swapping two of the same type, such as the
   * View dividers or the RelativeLayout sections, would still compile but wire the wrong view to a
   * field.
   */
  public ValsavelPanelBinding(Object _bindingComponent, View _root, int _localFieldCount,
      @NonNull View bottomDivider, @NonNull View middleDivider, @NonNull View separatorTop,
      @NonNull RelativeLayout footerLayout, @NonNull RecyclerView optionList,
      @NonNull LinearLayout buttonRow, @NonNull FrameLayout previewContainer,
      @NonNull View topDivider, @NonNull RelativeLayout leftSection,
      @NonNull RelativeLayout rightSection, @NonNull ImageView leftIcon,
      @NonNull ImageView rightIcon, @NonNull TintableImageView tintedIcon,
      @NonNull RelativeLayout sideLayout, @NonNull TextView labelText,
      @NonNull View topOverlay, @NonNull View bottomOverlay,
      @NonNull RelativeLayout toolbarLayout, @NonNull FrameLayout contentContainer,
      @NonNull RelativeLayout panelLayout) {
    // Java requires the superclass call first; the assignments after it run exactly once because
    // every field is final.
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomDivider = bottomDivider;
    this.middleDivider = middleDivider;
    this.separatorTop = separatorTop;
    this.footerLayout = footerLayout;
    this.optionList = optionList;
    this.buttonRow = buttonRow;
    this.previewContainer = previewContainer;
    this.topDivider = topDivider;
    this.leftSection = leftSection;
    this.rightSection = rightSection;
    this.leftIcon = leftIcon;
    this.rightIcon = rightIcon;
    this.tintedIcon = tintedIcon;
    this.sideLayout = sideLayout;
    this.labelText = labelText;
    this.topOverlay = topOverlay;
    this.bottomOverlay = bottomOverlay;
    this.toolbarLayout = toolbarLayout;
    this.contentContainer = contentContainer;
    this.panelLayout = panelLayout;
  }

  @NonNull
  public static ValsavelPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The component is whatever DataBindingUtil holds as default, null unless the app set one, and
    // is passed on unchanged.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Kept for callers that pass a component explicitly. It inflates R.layout.valsavel_panel and
   * casts the result to this type.
   */
  @Deprecated
  @NonNull
  public static ValsavelPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated view is added to root; with false, root only supplies
    // layout parameters and may be null.
    return ViewDataBinding.<ValsavelPanelBinding>inflateInternal(inflater, R.layout.valsavel_panel, root, attachToRoot, component);
  }

}
