/*
 * Binds the countdown row layout, which has no binding variables. The constructor maps six view
 * slots, fills the parent's digit fields and the root LinearLayout, and requests a rebind. Each
 * rebind only clears the dirty flag, so hasPendingBindings turns false after the first
 * executeBindings and stays false until invalidateAll sets 0x1 again.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.torletro.youcammakeup.utility.flipper.CountdownDigit;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

public class CountdownTimerBindingImpl extends CountdownTimerBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  public static final SparseIntArray sViewsWithIds;
  static {
    // Slot 0 is the root, found by mapBindings itself. Each id here claims one of slots 1 to 5 in
    // the array of six.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.firstDigitMinute, 1);
    sViewsWithIds.put(R.id.secondDigitMinute, 2);
    sViewsWithIds.put(R.id.digitsSplitter, 3);
    sViewsWithIds.put(R.id.firstDigitSecond, 4);
    sViewsWithIds.put(R.id.secondDigitSecond, 5);
  }

  @NonNull
  public final LinearLayout mRootLayout;

  public long mDirtyFlags = -1L;

  public CountdownTimerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  public CountdownTimerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot order is not field order: slot 3 is the splitter, 1 and 2 are the minute digits, and 4
    // and 5 are the second digits, matching the ids put in sViewsWithIds.
    super(bindingComponent, root, 0
            , (TextView) bindings[3] // digitsSplitter
            , (CountdownDigit) bindings[1] // firstDigitMinute
            , (CountdownDigit) bindings[4] // firstDigitSecond
            , (CountdownDigit) bindings[2] // secondDigitMinute
            , (CountdownDigit) bindings[5] // secondDigitSecond
    );
    this.mRootLayout = (LinearLayout) bindings[0];
    this.mRootLayout.setTag(null);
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
