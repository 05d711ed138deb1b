/*
 * Keeps final references to a root LinearLayout, a sign-out text view and two nested bindings,
 * ListItemBase and PreferenceCategoryBase, that stand for included layouts. The subclass links
 * those nested bindings to this one and forwards invalidation to them.
 */
package app.databinding2;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

public abstract class SettingsBinding2 extends androidx.databinding.ViewDataBinding {

  @NonNull
  public final ListItemBase itemLayout;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final PreferenceCategoryBase listLayout;

  @NonNull
  public final AppCompatTextView signOutBtn;

  public SettingsBinding2(Object _bindingComponent, android.view.View _root, int _localFieldCount,
      ListItemBase itemLayout, LinearLayout rootLayout, PreferenceCategoryBase listLayout,
      AppCompatTextView signOutBtn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemLayout = itemLayout;
    this.rootLayout = rootLayout;
    this.listLayout = listLayout;
    this.signOutBtn = signOutBtn;
  }
}
