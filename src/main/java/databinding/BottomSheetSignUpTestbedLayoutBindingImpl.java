/*
 * Does the data binding bookkeeping for a layout with nothing to bind: one dirty bit is set on
 * creation and by invalidateAll, a rebind is requested, and executeBindings only clears the bit.
 */
package databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of bottom_sheet_sign_up_testbed_layout: the layout holds no views and no variables, so
 * the binding only tags its root.
 */
public class BottomSheetSignUpTestbedLayoutBindingImpl extends ViewDataBinding {
    /**
     * -1L marks every bit dirty until the constructor's invalidateAll narrows it to the single
     * bit.
     */
    public long dirtyFlags = -1L;

    public BottomSheetSignUpTestbedLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Takes the same lock as hasPendingBindings and executeBindings, so the check and the
        // clear see one value.
        synchronized (this) {
            this.dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }
}
