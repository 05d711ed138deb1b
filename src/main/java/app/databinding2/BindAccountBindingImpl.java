/*
 * Turns an inflated layout into a BindAccountBinding. The static table gives six view ids the
 * slots 1 to 6, mapBindings walks the root and fills an array by those slots, and the constructor
 * casts each slot into its field. One dirty flag records whether a rebind is pending;
 * invalidateAll, hasPendingBindings and executeBindings read and write it under this object's
 * lock, and a rebind writes to no view.
 */
package app.databinding2;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;


public class BindAccountBindingImpl extends BindAccountBinding {
  @Nullable
  public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  @NonNull
  public final ConstraintLayout rootLayout;

  /**
   * Starts at -1, so bindings already count as pending before the constructor's invalidateAll sets
   * the flag to 1; 0 means nothing is pending.
   */
  public long dirtyFlags = -1;

  // Maps view ids to their index in the bindings array.
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.bindAccountTitle, 1);
    sViewsWithIds.put(R.id.bindAccountDescription, 2);
    sViewsWithIds.put(R.id.bindAccountAvatar, 3);
    sViewsWithIds.put(R.id.bindAccountAvatarImageView, 4);
    sViewsWithIds.put(R.id.bindAccountEmail, 5);
    sViewsWithIds.put(R.id.bindAccountButton, 6);
  }

  public BindAccountBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent,
      @NonNull View root) {
    // The array size of 7 covers slot 0 for the root plus id slots 1 to 6.
    this(bindingComponent, root,
        androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  public BindAccountBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Arguments follow the parent constructor's order, not slot order: button comes from slot 6
    // and title from slot 1. If the layout holds a view of another type at a slot, that cast
    // throws ClassCastException.
    super(bindingComponent, root, 0, (FrameLayout) bindings[3], (ImageView) bindings[4],
        (AppCompatTextView) bindings[6], (AppCompatTextView) bindings[2], (AppCompatTextView) bindings[5],
        (AppCompatTextView) bindings[1]);
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized (this) {
      this.dirtyFlags = 0;
    }
  }
}
