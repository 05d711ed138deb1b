/*
 * Binds a preference category layout that has a label and a list container. mapBindings fills a
 * three-slot array, and the second constructor casts slots 1 and 2 into the base fields. The
 * dirty-flag methods share dirtyFlags under the instance lock.
 */
package app.databinding2;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;


public class PreferenceCategoryBinding extends PreferenceCategoryBase  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    // set bits mark pending bindings; starts fully dirty
    public long dirtyFlags = -1L;
    static {
        // The view with id categoryText lands in slot 1 and becomes the categoryName field; the
        // field name is not taken from the id.
        sViewsWithIds.put(R.id.categoryText, 1);
        sViewsWithIds.put(R.id.preferenceListLayout, 2);
    }
    // views
    @NonNull
    public final LinearLayout rootLayout;

    public PreferenceCategoryBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots are the two mapped ids plus the root slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    public PreferenceCategoryBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.LinearLayout) bindings[2]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        // requestRebind is called after the lock is released, and the executeBindings it leads to
        // only resets dirtyFlags to 0.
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
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }
}
