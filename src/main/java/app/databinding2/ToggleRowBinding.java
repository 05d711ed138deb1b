/*
 * Holds typed references to four views of a toggle row: a container, title and subtitle texts, and
 * a switch. The constructor stores them once, after the ViewDataBinding base is set up with the
 * component, the root and the observed-field count.
 */
package app.databinding2;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;

public abstract class ToggleRowBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final AppCompatTextView subtitle;

  @NonNull
  public final SwitchCompat switchBtn;

  @NonNull
  public final AppCompatTextView title;

  public ToggleRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout mainLayout, AppCompatTextView subtitle, SwitchCompat switchBtn,
      AppCompatTextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.mainLayout = mainLayout;
    this.subtitle = subtitle;
    this.switchBtn = switchBtn;
    this.title = title;
  }
}
