/*
 * Binds page_body_tuner_view, which has no binding variables. The constructor collects the views,
 * hands them to the parent constructor and requests one rebind, and each rebind only resets the
 * dirty flag. The flag goes from -1 at construction, to 0x1 in invalidateAll, to 0 in
 * executeBindings. hasPendingBindings just tests it for non-zero.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.torletro.youperfect.pfphotoedit.GLPhotoEditView;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

public class BodyTunerViewBindingImpl extends BodyTunerViewBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  public static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    // Slots from mapBindings with 4 entries: 0 root, 1 photoEditView, 2 gpuTordeDex, 3
    // waistDetectAnimationMask.
    sViewsWithIds.put(R.id.photoEditView, 1);
    sViewsWithIds.put(R.id.gpuTordeDex, 2);
    sViewsWithIds.put(R.id.waistDetectAnimationMask, 3);
  }

  /**
   * Starts with every bit set, so a pending rebind is reported even before invalidateAll runs. The
   * methods here read and write it only under the instance lock.
   */
  public long mDirtyFlags = -1L;

  public BodyTunerViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  public BodyTunerViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot order differs from parameter order: slot 2 becomes mImageView, slot 1 photoEditView,
    // slot 0 the root layout and slot 3 mOverlayView. A local field count of 0 means no observable
    // fields are tracked.
    super(bindingComponent, root, 0
            , (ImageView) bindings[2] // gpuTordeDex
            , (GLPhotoEditView) bindings[1] // photoEditView
            , (ConstraintLayout) bindings[0]
            , (View) bindings[3] // waistDetectAnimationMask
    );
    this.mRootView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
    return false;
  }

}
