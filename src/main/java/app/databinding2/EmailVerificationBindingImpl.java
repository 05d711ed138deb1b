/*
 * Wires an inflated email verification layout into EmailVerificationBinding. View ids map to slots
 * 1 to 4, mapBindings fills a five-slot array from the root, and the constructor casts the slots
 * into fields. invalidateAll marks the binding dirty and asks for a rebind, and executeBindings
 * clears the mark without touching any view.
 */
package app.databinding2;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;


public class EmailVerificationBindingImpl extends EmailVerificationBinding {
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
    sViewsWithIds.put(R.id.emailEditText, 1);
    sViewsWithIds.put(R.id.emailWarningText, 2);
    sViewsWithIds.put(R.id.sendVerificationCodeBtn, 3);
    sViewsWithIds.put(R.id.registerDescriptionText, 4);
  }

  public EmailVerificationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Five slots: slot 0 is the root, and slots 1 to 4 are the ids registered above.
    this(bindingComponent, root,
        androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  public EmailVerificationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // registerDescriptionText comes from slot 4 and sendVerificationCodeBtn from slot 3, so
    // reordering the id table means changing these indices too.
    super(bindingComponent, root, 0, (EditText) bindings[1], (TextView) bindings[2],
        (TextView) bindings[4], (LinearLayout) bindings[3]);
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
    // Returns false because no observable field is tracked; the observed-field count passed to the
    // base was 0.
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized (this) {
      this.dirtyFlags = 0;
    }
  }
}
