/*
 * Finds the root LinearLayout and seven id-bearing views, hands the seven to the
 * CreditDetailBinding constructor and keeps the root in mboundView0. There are no bound
 * expressions or observables, so the only state is the dirty flag. invalidateAll sets it,
 * executeBindings clears it and hasPendingBindings tests it.
 */
package app.databinding2;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;


public class VerificationCodeBindingImpl extends CreditDetailBinding {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Slot 0 is the root, so these ids take slots 1 to 7 in the order listed.
        sViewsWithIds.put(R.id.verificationCodeLayout, 1);
        sViewsWithIds.put(R.id.verificationCodeWarningText, 2);
        sViewsWithIds.put(R.id.continueBtn, 3);
        sViewsWithIds.put(R.id.resendVerificationCodeBtn, 4);
        sViewsWithIds.put(R.id.countdownTimerText, 5);
        sViewsWithIds.put(R.id.contactUsLayout, 6);
        sViewsWithIds.put(R.id.contactUsText, 7);
    }
    // views
    @NonNull
    public final LinearLayout mboundView0;

    public VerificationCodeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 slots: the root plus the seven ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    public VerificationCodeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's parameter order, not slot order: slot 6, contactUsLayout,
        // comes first and slot 1, verificationCodeLayout, comes sixth. Each cast must match the
        // view's type; contactUsText at slot 7 is the only plain TextView.
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[6]
            , (TextView) bindings[7]
            , (LinearLayout) bindings[3]
            , (AppCompatTextView) bindings[5]
            , (LinearLayout) bindings[4]
            , (LinearLayout) bindings[1]
            , (AppCompatTextView) bindings[2]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    /**
     * Only resets the flags; with nothing bound, a pending rebind does no view work.
     */
    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public   long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
