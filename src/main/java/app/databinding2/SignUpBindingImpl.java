/*
 * Builds a SignUpBinding from an inflated tree. Six ids map to slots 3 to 8, mapBindings fills a
 * nine-slot array, and the constructor sends those slots to the parent. It keeps the root and the
 * two frames, slots 0 to 2, in its own fields. A single dirty flag tracks pending rebinds, and
 * running them writes to no view.
 */
package app.databinding2;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;


public class SignUpBindingImpl extends SignUpBinding {
  @Nullable
  public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final FrameLayout signUpEmailFrame;

  @NonNull
  public final FrameLayout signUpGoogleFrame;

  public long dirtyFlags = -1;

  // Maps view ids to their index in the bindings array.
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Numbering starts at 3 because slots 1 and 2 hold the two frames, which this table does not
    // list.
    sViewsWithIds.put(R.id.signUpWithGoogleBtn, 3);
    sViewsWithIds.put(R.id.signUpWithEmailBtn, 4);
    sViewsWithIds.put(R.id.signUpCloseBtn, 5);
    sViewsWithIds.put(R.id.title, 6);
    sViewsWithIds.put(R.id.description, 7);
    sViewsWithIds.put(R.id.registerDescriptionText, 8);
  }

  public SignUpBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // Size 9 covers the root, the two frames and the six listed ids.
    this(bindingComponent, root,
        androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  public SignUpBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (AppCompatTextView) bindings[7], (TextView) bindings[8],
        (ImageView) bindings[5], (View) bindings[4], (View) bindings[3], (AppCompatTextView) bindings[6]);
    this.rootLayout = (LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    // Slot 2 goes to signUpEmailFrame and slot 1 to signUpGoogleFrame, and each frame's plain tag
    // is cleared right after it is stored.
    this.signUpEmailFrame = (FrameLayout) bindings[2];
    this.signUpEmailFrame.setTag(null);
    this.signUpGoogleFrame = (FrameLayout) bindings[1];
    this.signUpGoogleFrame.setTag(null);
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
