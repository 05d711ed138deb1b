/*
 * Maps the sign-up layout into a five-slot array and passes every slot, root included, to the
 * parent constructor. It then clears the root's tag and registers the binding on the root view.
 * With no variables, dirtyFlags only tracks a requested rebind: invalidateAll sets it to 1,
 * hasPendingBindings reports whether it is nonzero, and executeBindings resets it.
 */
package app.databinding2;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;


public class SignUpBindingImpl2 extends SignUpBinding2 {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    @Nullable
    public static final SparseIntArray viewsWithIds;

    static {
        // Slots 1 to 4 hold the views found by id; slot 0, the root, is filled by mapBindings
        // itself.
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put( R.id.signUpTopBar, 1);
        viewsWithIds.put( R.id.emailBackBtn, 2);
        viewsWithIds.put( R.id.fragmentContainer, 3);
        viewsWithIds.put( R.id.signUpBottomBar, 4);
    }

    public long dirtyFlags = -1L;


    public SignUpBindingImpl2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, includedLayouts, viewsWithIds));
    }
    public SignUpBindingImpl2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ConstraintLayout) bindings[0]
            , (ImageView) bindings[2]
            , (FrameLayout) bindings[3]
            , (LinearLayout) bindings[4]
            , (RelativeLayout) bindings[1]
            );

        // rootLayout was already assigned by the parent constructor, so only its tag needs
        // clearing here.
        this.rootLayout.setTag(null);
        // Registers this binding on the root view so it can later be retrieved from that view.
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
