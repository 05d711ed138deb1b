/*
 * Declares the typed view references for the page_body_tuner_view layout and the static entry
 * points that inflate it. inflate supplies the data binding library's default component and hands
 * off to inflateWithComponent. That method lets ViewDataBinding.inflateInternal inflate the layout
 * and casts the result to this type. The concrete subclass that comes back fills the four final
 * view fields through the constructor.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.torletro.youperfect.pfphotoedit.GLPhotoEditView;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

public abstract class BodyTunerViewBinding extends ViewDataBinding {
  @NonNull
  public final ImageView mImageView;

  @NonNull
  public final GLPhotoEditView photoEditView;

  @NonNull
  public final ConstraintLayout mRootView;

  @NonNull
  public final View mOverlayView;

  /**
   * Forwards the component, root and local field count to ViewDataBinding, then stores each view
   * exactly as the subclass passed it.
   */
  public BodyTunerViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView mImageView, GLPhotoEditView photoEditView, ConstraintLayout mRootView, View mOverlayView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.mImageView = mImageView;
    this.photoEditView = photoEditView;
    this.mRootView = mRootView;
    this.mOverlayView = mOverlayView;
  }

  @NonNull
  public static BodyTunerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static BodyTunerViewBinding inflateWithComponent(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object _componentObj) {
    return (BodyTunerViewBinding) ViewDataBinding.inflateInternal(inflater, R.layout.page_body_tuner_view, root,
        attachToRoot, _componentObj);
  }
}
