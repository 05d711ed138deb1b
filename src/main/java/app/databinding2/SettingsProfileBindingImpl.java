package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import w.AutoResizeTextView;

import app.resources2.ViewIds;

/**
 * The root sits in slot 0 and is passed up to the superclass, so this Impl has no rootLayout field
 * of its own.
 */
public class SettingsProfileBindingImpl extends SettingsProfileBinding {
  @Nullable
  public static final androidx.databinding.n_2.i_2 sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  /**
   * Starts at -1 so z reports pending work until n clears it.
   */
  public long dirtyFlags = -1;

  // Maps view ids to their index in the bindings array.
  static {
    sIncludes = null;
    // Slots 1 to 9 sit after the root at 0, so E is given 10.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(ViewIds.profileAvatar, 1);
    sViewsWithIds.put(ViewIds.profileNameOrEmail, 2);
    sViewsWithIds.put(ViewIds.profileSubLayout, 3);
    sViewsWithIds.put(ViewIds.profileVerifyEmail, 4);
    sViewsWithIds.put(ViewIds.profileAccTypeLayout, 5);
    sViewsWithIds.put(ViewIds.profileAccType, 6);
    sViewsWithIds.put(ViewIds.subLayoutEmail, 7);
    sViewsWithIds.put(ViewIds.profileLoadingProgress, 8);
    sViewsWithIds.put(ViewIds.signInBtn, 9);
  }

  public SettingsProfileBindingImpl(@Nullable androidx.databinding.f_2 bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root,
        androidx.databinding.n_2.E(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }

  public SettingsProfileBindingImpl(androidx.databinding.f_2 bindingComponent, View root,
      Object[] bindings) {
    // Casts follow the slot map, reordered to fit the superclass parameters; for example 6 is
    // profileAccType and 5 its CardView layout.
    super(bindingComponent, root, 0, (ConstraintLayout) bindings[0], (AppCompatTextView) bindings[6],
        (CardView) bindings[5], (ImageView) bindings[1], (ProgressBar) bindings[8],
        (AutoResizeTextView) bindings[2], (RelativeLayout) bindings[3], (AppCompatTextView) bindings[4],
        (CardView) bindings[9], (AutoResizeTextView) bindings[7]);
    // Uses the field set in the superclass constructor, so it must come after the super call.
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
