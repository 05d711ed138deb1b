/*
 * Gives typed access to four text views of the R.layout.yce_alert_dialog layout: title, content
 * and the negative and positive button texts. Callers go through inflate, which passes the
 * library's default binding component to inflateWithComponent. That method inflates the layout
 * with ViewDataBinding.inflateInternal and casts the result, and the concrete subclass that comes
 * back supplies the views through the constructor.
 */
package app.databinding2;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;


public abstract class AlertDialogBinding extends androidx.databinding.ViewDataBinding {

  @NonNull
  public final AppCompatTextView content;

  @NonNull
  public final TextView negativeBtn;

  @NonNull
  public final TextView positiveBtn;

  @NonNull
  public final AppCompatTextView title;

  /**
   * Subclasses must pass the views in this parameter order, which differs from the field order;
   * each view is then kept in a final field for the binding's lifetime.
   */
  public AlertDialogBinding(Object _bindingComponent, android.view.View _root,
      int _localFieldCount, AppCompatTextView content, TextView negativeBtn, TextView positiveBtn,
      AppCompatTextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.content = content;
    this.negativeBtn = negativeBtn;
    this.positiveBtn = positiveBtn;
    this.title = title;
  }

  public static @NonNull AlertDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflateWithComponent(inflater, parent, attachToParent, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static @NonNull AlertDialogBinding inflateWithComponent(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return (AlertDialogBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.yce_alert_dialog, parent, attachToParent, component);
  }
}
