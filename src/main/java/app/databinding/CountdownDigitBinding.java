/*
 * Concrete binding for the countdown digit layout. It maps nine view ids to array slots, finds
 * those views under the root and hands them to the base class, keeping the root FrameLayout
 * itself. With no bound expressions, each rebind pass only clears the dirty flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.torletro.youcammakeup.utility.flipper.AlignedTextView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

public class CountdownDigitBinding extends CountdownDigitBaseBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Slots 1 to 9 come from view ids; slot 0 is left for the root layout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.backUpper, 1);
        sViewsWithIds.put(R.id.backUpperText, 2);
        sViewsWithIds.put(R.id.backLower, 3);
        sViewsWithIds.put(R.id.backLowerText, 4);
        sViewsWithIds.put(R.id.frontUpper, 5);
        sViewsWithIds.put(R.id.frontUpperText, 6);
        sViewsWithIds.put(R.id.frontLower, 7);
        sViewsWithIds.put(R.id.frontLowerText, 8);
        sViewsWithIds.put(R.id.digitDivider, 9);
    }
    public long mDirtyFlags = -1L;
    // views
    @NonNull
    public final FrameLayout rootLayout;

    public CountdownDigitBinding(@Nullable final DataBindingComponent bindingComponent, @NonNull final View root) {
        // Asks for 10 slots, indices 0 to 9: the highest id slot, 9, plus the root at 0.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    public CountdownDigitBinding(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        // Slots are reordered to match the base constructor's alphabetical parameters, so
        // backLower is slot 3, backUpper is slot 1 and digitDivider is slot 9.
        super(bindingComponent, root, 0
            , (FrameLayout) bindings[3]
            , (AlignedTextView) bindings[4]
            , (FrameLayout) bindings[1]
            , (AlignedTextView) bindings[2]
            , (View) bindings[9]
            , (FrameLayout) bindings[7]
            , (AlignedTextView) bindings[8]
            , (FrameLayout) bindings[5]
            , (AlignedTextView) bindings[6]
            );
        this.rootLayout = (FrameLayout) bindings[0];
        // Clears the lookup tag on the root; the id-mapped views were found by id.
        this.rootLayout.setTag(null);

        setRootTag(root);
        // Sets the dirty flag so hasPendingBindings reports true until the first executeBindings.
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
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // Nothing is bound, so a pass only resets the flag.
            this.mDirtyFlags = 0;
        }
    }
}
