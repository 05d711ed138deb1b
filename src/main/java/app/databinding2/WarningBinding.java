/*
 * Holds typed references to a warning's icon and text views, which the constructor sets once after
 * the ViewDataBinding base is set up.
 */
package app.databinding2;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

public abstract class WarningBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final AppCompatImageView warningIcon;

  @NonNull
  public final AppCompatTextView warningText;

  public WarningBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView warningIcon, AppCompatTextView warningText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.warningIcon = warningIcon;
    this.warningText = warningText;
  }
}
