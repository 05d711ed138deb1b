/*
 * Binds an inflated toggle row to ToggleRowBinding. Four ids get slots 1 to 4, mapBindings fills a
 * five-slot array with the root at slot 0, and the constructor casts the slots into fields while
 * keeping the root RelativeLayout in a separate field. invalidateAll, hasPendingBindings and
 * executeBindings share one dirty flag guarded by this object's lock.
 */
package app.databinding2;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;


public class ToggleRowBindingImpl extends ToggleRowBinding {
  @Nullable
  public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  @NonNull
  public final RelativeLayout rootLayout;

  public long dirtyFlags = -1;

  // Maps view ids to their index in the bindings array.
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.mainLayout, 1);
    sViewsWithIds.put(R.id.title, 2);
    sViewsWithIds.put(R.id.switchBtn, 3);
    sViewsWithIds.put(R.id.subtitle, 4);
  }

  public ToggleRowBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root,
        androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  public ToggleRowBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // mainLayout is slot 1 and subtitle is slot 4, so the parent's order of mainLayout, subtitle,
    // switchBtn, title reads slots 1, 4, 3, 2.
    super(bindingComponent, root, 0, (RelativeLayout) bindings[1], (AppCompatTextView) bindings[4],
        (SwitchCompat) bindings[3], (AppCompatTextView) bindings[2]);
    this.rootLayout = (RelativeLayout) bindings[0];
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
        // Any nonzero value counts as pending, including the initial -1 seen before the
        // constructor's invalidateAll runs.
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Returns false because nothing is observed, so no field change ever requires a rebind.
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized (this) {
      this.dirtyFlags = 0;
    }
  }
}
