/*
 * Fills a SettingsProfileBinding from an inflated tree. Nine view ids get slots 1 to 9,
 * mapBindings collects them with the root in slot 0, and every slot, the root included, goes to
 * the parent constructor. A dirty flag guarded by this object's lock marks whether a rebind is
 * pending, and running the bindings only clears it.
 */
package app.databinding2;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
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


public class SettingsProfileBindingImpl extends SettingsProfileBinding {
  @Nullable
  public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  public long dirtyFlags = -1;

  // Maps view ids to their index in the bindings array.
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.profileAvatar, 1);
    sViewsWithIds.put(R.id.profileNameOrEmail, 2);
    sViewsWithIds.put(R.id.profileSubLayout, 3);
    sViewsWithIds.put(R.id.profileVerifyEmail, 4);
    sViewsWithIds.put(R.id.profileAccTypeLayout, 5);
    sViewsWithIds.put(R.id.profileAccType, 6);
    sViewsWithIds.put(R.id.subLayoutEmail, 7);
    sViewsWithIds.put(R.id.profileLoadingProgress, 8);
    sViewsWithIds.put(R.id.signInBtn, 9);
  }

  public SettingsProfileBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Ten slots: the root plus the nine ids above.
    this(bindingComponent, root,
        androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }

  public SettingsProfileBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The root ConstraintLayout from slot 0 is passed up here, so no field of this class holds it.
    // Slots are handed over in field-name order, e.g. profileAccType (slot 6) comes before
    // profileAccTypeLayout (slot 5).
    super(bindingComponent, root, 0, (ConstraintLayout) bindings[0], (AppCompatTextView) bindings[6],
        (CardView) bindings[5], (ImageView) bindings[1], (ProgressBar) bindings[8],
        (AutoResizeTextView) bindings[2], (RelativeLayout) bindings[3], (AppCompatTextView) bindings[4],
        (CardView) bindings[9], (AutoResizeTextView) bindings[7]);
    // Refers to the inherited rootLayout, which the parent constructor has already assigned.
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Comes last, so the requested rebind sees every field set and the root tagged.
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
