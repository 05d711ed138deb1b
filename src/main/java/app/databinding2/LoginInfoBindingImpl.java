package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import app.resources2.ViewIds;

/**
 * Binding with no variables; the views are looked up once.
 */
public class LoginInfoBindingImpl extends LoginInfoBinding {
  @Nullable
  public static final androidx.databinding.n_2.i_2 sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  @NonNull
  public final LinearLayout rootLayout;

  /**
   * Starts at -1 so z reports pending work before B runs.
   */
  public long dirtyFlags = -1;

  // Maps view ids to their index in the bindings array.
  static {
    sIncludes = null;
    // Slots 1 to 5 follow the root, so E gets 6.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(ViewIds.signUpCloseBtn, 1);
    sViewsWithIds.put(ViewIds.loginInfoText, 2);
    sViewsWithIds.put(ViewIds.testbedBtn, 3);
    sViewsWithIds.put(ViewIds.testbedBtnIcon, 4);
    sViewsWithIds.put(ViewIds.testbedBtnText, 5);
  }

  public LoginInfoBindingImpl(@Nullable androidx.databinding.f_2 bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root,
        androidx.databinding.n_2.E(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  public LoginInfoBindingImpl(androidx.databinding.f_2 bindingComponent, View root,
      Object[] bindings) {
    // Slot 2 goes to loginInfoText and slot 1 to signUpCloseBtn, matching the superclass parameter
    // order and not the map order.
    super(bindingComponent, root, 0, (AppCompatTextView) bindings[2], (ImageView) bindings[1],
        (LinearLayout) bindings[3], (ImageView) bindings[4], (AppCompatTextView) bindings[5]);
    this.rootLayout = (LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    O(root);
    B();
  }

  @Override
  public void B() {
    synchronized (this) {
      dirtyFlags = 0x1L;
    }
    K();
  }

  @Override
  public boolean z() {
    synchronized (this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean G(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void n() {
    synchronized (this) {
      this.dirtyFlags = 0;
    }
  }
}
