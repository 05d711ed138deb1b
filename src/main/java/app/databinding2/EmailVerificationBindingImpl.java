package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources2.ViewIds;

/**
 * Binding with no variables; G never reports a change.
 */
public class EmailVerificationBindingImpl extends EmailVerificationBinding {
  @Nullable
  public static final androidx.databinding.n_2.i_2 sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  @NonNull
  public final LinearLayout rootLayout;

  /**
   * Starts at -1 so z is true before B runs.
   */
  public long dirtyFlags = -1;

  // Maps view ids to their index in the bindings array.
  static {
    sIncludes = null;
    // Four ids after the root in slot 0, so E gets a size of 5.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(ViewIds.emailEditText, 1);
    sViewsWithIds.put(ViewIds.emailWarningText, 2);
    sViewsWithIds.put(ViewIds.sendVerificationCodeBtn, 3);
    sViewsWithIds.put(ViewIds.registerDescriptionText, 4);
  }

  public EmailVerificationBindingImpl(@Nullable androidx.databinding.f_2 bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root,
        androidx.databinding.n_2.E(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  public EmailVerificationBindingImpl(androidx.databinding.f_2 bindingComponent, View root,
      Object[] bindings) {
    // Slots 4 and 3 are swapped relative to the map so the description comes before the button, as
    // the superclass expects.
    super(bindingComponent, root, 0, (EditText) bindings[1], (TextView) bindings[2],
        (TextView) bindings[4], (LinearLayout) bindings[3]);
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
