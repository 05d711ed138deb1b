/*
 * Binds a layout whose root is itself the code input field: mapBindings fills a one-slot array
 * with the root, which the constructor passes up as the input view. No variables are bound, so
 * dirtyFlags only records a pending rebind, set to 1 by invalidateAll and cleared by
 * executeBindings.
 */
package app.databinding2;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class SignUpVerificationItemBindingImpl extends SignUpVerificationItemBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    @Nullable
    public static final SparseIntArray viewsWithIds;

    static {
        // No extra views are looked up by id, so a null table is enough and the array holds only
        // the root.
        viewsWithIds = null;
    }

    public long dirtyFlags = -1L;


    public SignUpVerificationItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, includedLayouts, viewsWithIds));
    }
    public SignUpVerificationItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (EditText) bindings[0]
            );

        // Clears the tag on the input, which is also the root, before setRootTag attaches this
        // binding to that view.
        this.verificationCodeInput.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                this.dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onFieldChange( int localFieldId, Object variable, int fieldId ) {
        return false;
    }




    @Override
    public void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }
}
