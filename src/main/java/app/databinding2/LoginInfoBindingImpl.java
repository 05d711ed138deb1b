/*
 * Creates a LoginInfoBinding from an inflated view tree by looking up five ids in fixed array
 * slots and casting each slot into the matching field. A long dirty flag tracks whether a rebind
 * is pending: it is set to 1 when the binding is invalidated and cleared to 0 when bindings run,
 * which update no view.
 */
package app.databinding2;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;


public class LoginInfoBindingImpl extends LoginInfoBinding {
  @Nullable
  public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  @NonNull
  public final LinearLayout rootLayout;

  public long dirtyFlags = -1;

  // Maps view ids to their index in the bindings array.
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.signUpCloseBtn, 1);
    sViewsWithIds.put(R.id.loginInfoText, 2);
    sViewsWithIds.put(R.id.testbedBtn, 3);
    sViewsWithIds.put(R.id.testbedBtnIcon, 4);
    sViewsWithIds.put(R.id.testbedBtnText, 5);
  }

  public LoginInfoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Passes 6 as the array size: slot 0 for the root plus slots 1 to 5 for the ids.
    this(bindingComponent, root,
        androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  public LoginInfoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // loginInfoText is slot 2 and signUpCloseBtn is slot 1. They are swapped against the id
    // table's order because the parent constructor takes the text first.
    super(bindingComponent, root, 0, (AppCompatTextView) bindings[2], (ImageView) bindings[1],
        (LinearLayout) bindings[3], (ImageView) bindings[4], (AppCompatTextView) bindings[5]);
    this.rootLayout = (LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      dirtyFlags = 0x1L;
    }
    // Called after the lock is released, so the flag is already 1 when the rebind is scheduled,
    // and the lock is not held during the request.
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
