/*
 * Exposes the views of R.layout.taller_panel_main as final fields of an abstract ViewDataBinding:
 * frames, relative layouts, dividers, two text views and a GPUImageViewer. The constructor only
 * stores the views it is given, after handing the component, root and local field count to
 * ViewDataBinding, so a concrete subclass has to locate the views and pass them in. The static
 * inflate methods are the entry point: the three-argument form supplies DataBindingUtil's default
 * component and forwards to the four-argument form, which inflates the layout through
 * ViewDataBinding.inflateInternal and returns it typed as this class.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.torletro.ycpclgpuimage.GPUImageViewer;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

public abstract class TallerPanelMainBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout bottomFrame;

  @NonNull
  public final FrameLayout overlayFrame;

  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final View dividerOne;

  @NonNull
  public final View dividerTwo;

  @NonNull
  public final GPUImageViewer imageViewer;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final View dividerThree;

  @NonNull
  public final View dividerFour;

  @NonNull
  public final View separatorTop;

  @NonNull
  public final RelativeLayout footerLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final View separatorBottom;

  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final FrameLayout topFrame;

  @NonNull
  public final RelativeLayout panelLayout;

  public TallerPanelMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      @NonNull FrameLayout bottomFrame, @NonNull FrameLayout overlayFrame,
      @NonNull RelativeLayout contentLayout, @NonNull View dividerOne, @NonNull View dividerTwo,
      @NonNull GPUImageViewer imageViewer, @NonNull TextView labelText,
      @NonNull View dividerThree, @NonNull View dividerFour, @NonNull View separatorTop,
      @NonNull RelativeLayout footerLayout, @NonNull TextView titleText,
      @NonNull View separatorBottom, @NonNull RelativeLayout headerLayout,
      @NonNull FrameLayout topFrame, @NonNull RelativeLayout panelLayout) {
    // ViewDataBinding is set up before any field, recording the root view and how many observable
    // fields are tracked.
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomFrame = bottomFrame;
    this.overlayFrame = overlayFrame;
    this.contentLayout = contentLayout;
    this.dividerOne = dividerOne;
    this.dividerTwo = dividerTwo;
    this.imageViewer = imageViewer;
    this.labelText = labelText;
    this.dividerThree = dividerThree;
    this.dividerFour = dividerFour;
    this.separatorTop = separatorTop;
    this.footerLayout = footerLayout;
    this.titleText = titleText;
    this.separatorBottom = separatorBottom;
    this.headerLayout = headerLayout;
    this.topFrame = topFrame;
    this.panelLayout = panelLayout;
  }

  @NonNull
  public static TallerPanelMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component is null unless the app has set one through DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static TallerPanelMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The explicit type argument fixes the return type, so callers need no cast.
    return ViewDataBinding.<TallerPanelMainBinding>inflateInternal(inflater, R.layout.taller_panel_main, root, attachToRoot, component);
  }

}
