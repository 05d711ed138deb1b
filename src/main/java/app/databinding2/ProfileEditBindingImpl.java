/*
 * Builds a ProfileEditBinding by mapping ten view ids to slots 1 to 10 and letting mapBindings
 * fill an eleven-slot array from the root. Each slot is then cast into the parent's fields, while
 * the root ConstraintLayout is kept in this class's own field. One dirty flag under this object's
 * lock tracks pending work: invalidateAll sets it and requests a rebind, hasPendingBindings tests
 * it, and executeBindings clears it.
 */
package app.databinding2;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;


public class ProfileEditBindingImpl extends ProfileEditBinding {
  @Nullable
  public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  @NonNull
  public final ConstraintLayout rootLayout;

  public long dirtyFlags = -1;

  // Maps view ids to their index in the bindings array.
  static {
    sIncludes = null;
    // Slot numbers start at 1 because slot 0 holds the root, and each id needs a distinct slot
    // below 11.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.profileCancelButton, 1);
    sViewsWithIds.put(R.id.titleText, 2);
    sViewsWithIds.put(R.id.displayNameLabel, 3);
    sViewsWithIds.put(R.id.displayNameInput, 4);
    sViewsWithIds.put(R.id.photoLabel, 5);
    sViewsWithIds.put(R.id.changeAvatarButton, 6);
    sViewsWithIds.put(R.id.avatarPlaceholder, 7);
    sViewsWithIds.put(R.id.profileAvatar, 8);
    sViewsWithIds.put(R.id.avatarPhoto, 9);
    sViewsWithIds.put(R.id.profileSaveButton, 10);
  }

  public ProfileEditBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root,
        androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }

  public ProfileEditBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The first argument, avatarPhoto, is slot 9 and the last, titleText, is slot 2, because the
    // parent takes its views in field-name order.
    super(bindingComponent, root, 0, (ImageView) bindings[9], (FrameLayout) bindings[7],
        (FrameLayout) bindings[6], (EditText) bindings[4], (AppCompatTextView) bindings[3],
        (AppCompatTextView) bindings[5], (ImageView) bindings[8], (ImageView) bindings[1],
        (AppCompatTextView) bindings[10], (AppCompatTextView) bindings[2]);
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
      // Only clears the flag and writes to no view, so hasPendingBindings returns false afterward
      // until the next invalidateAll.
      this.dirtyFlags = 0;
    }
  }
}
