/*
 * Concrete launcher binding. Six view ids map to slots 1 to 6, and mapBindings fills a 7-slot
 * array from the views under the root. The constructor passes every slot to the base class,
 * including the root ConstraintLayout at slot 0. Nothing is bound to data, so the dirty flag marks
 * a pending pass and executeBindings only clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.torletro.beautycircle.view.widgetpool.common.ObservableRelativeLayout;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

public class LauncherBinding extends LauncherBaseBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is not listed; it holds the root layout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.launcherNaturalMakeupBtn, 1);
        sViewsWithIds.put(R.id.photoMakeupImage, 2);
        sViewsWithIds.put(R.id.photoMakeupTextView, 3);
        sViewsWithIds.put(R.id.launcherMakeupCamBtn, 4);
        sViewsWithIds.put(R.id.cameraImage, 5);
        sViewsWithIds.put(R.id.cameraMakeupTextView, 6);
    }
    public long mDirtyFlags = -1L;

    public LauncherBinding(@Nullable final DataBindingComponent bindingComponent, @NonNull final View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    public LauncherBinding(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        // Arguments follow the base parameter order, so the slot numbers jump: cameraImage is slot
        // 5, rootLayout is slot 0 and launcherNaturalMakeupBtn is slot 1.
        super(bindingComponent, root, 0
            , (ImageView) bindings[5]
            , (TextView) bindings[6]
            , (ConstraintLayout) bindings[0]
            , (RelativeLayout) bindings[4]
            , (ObservableRelativeLayout) bindings[1]
            , (ImageView) bindings[2]
            , (TextView) bindings[3]
            );
        // Only the root carries a lookup tag to clear; the other six views were found by id.
        this.rootLayout.setTag(null);

        setRootTag(root);
        // Leaves the flag at 0x1 so hasPendingBindings stays true until the first pass.
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                this.mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observable fields, a change never requests a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
    }
}
