/*
 * Binds a layout that includes two other layouts. It maps the root, the two includes and the
 * sign-out view into four slots, registers the nested bindings as contained children and keeps
 * three dirty bits. A change reported by either nested binding may set that binding's bit, while
 * invalidation and execution are passed on to both, list layout first.
 */
package app.databinding2;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import app.resources2.BillingState;

public class SettingsBindingImpl2 extends SettingsBinding2 {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // setIncludes(0, ...) places both includes inside the view at slot 0. The list layout
        // fills slot 1 and the item layout fills slot 2, each as a binding object rather than a
        // plain view.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0
            , new String[] {"settings_preference_list_layout", "settings_preference_item_layout"}
            , new int[] {1, 2}
            , new int[] {R.layout.settings_preference_list_layout, R.layout.settings_preference_item_layout});
        sViewsWithIds = new SparseIntArray();
        // Only the sign-out text is looked up by id, at slot 3; slots 1 and 2 come from the
        // includes.
        sViewsWithIds.put(R.id.signOutBtn, 3);
    }

    public SettingsBindingImpl2(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    public SettingsBindingImpl2(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 sizes the observable-field table for the two nested bindings, matching local field
        // ids 0 and 1 in onFieldChange.
        super(bindingComponent, root, 2
            , (ListItemBase) bindings[2]
            , (LinearLayout) bindings[0]
            , (PreferenceCategoryBase) bindings[1]
            , (AppCompatTextView) bindings[3]
            );
        // setContainedBinding makes this binding the parent of each nested one, so a rebind they
        // request is routed through here.
        setContainedBinding(this.itemLayout);
        this.rootLayout.setTag(null);
        setContainedBinding(this.listLayout);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Bit 0x4 is the general invalidation bit; both nested bindings are invalidated too, before
     * the rebind is requested.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        listLayout.invalidateAll();
        itemLayout.invalidateAll();
        requestRebind();
    }

    /**
     * Reports pending work if this binding's own flags are set or if either nested binding has
     * pending work.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (listLayout.hasPendingBindings()) {
            return true;
        }
        if (itemLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field id 0 routes to the item layout and 1 to the list layout; any other id
        // reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeItemLayout(((ListItemBase) object), fieldId);
            case 1 :
                return onChangeListLayout(((PreferenceCategoryBase) object), fieldId);
        }
        return false;
    }
    /**
     * Only a fieldId equal to BillingState.STATE_NORMAL counts: starting from flags 0 it sets 0x1
     * and returns true, while any other fieldId leaves the flags alone and returns false.
     */
    public final boolean onChangeItemLayout(ListItemBase ItemLayout, int fieldId) {
        if (fieldId == BillingState.STATE_NORMAL) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same rule with bit 0x2, so after both methods fire the flags read 0x3.
     */
    public final boolean onChangeListLayout(PreferenceCategoryBase ListLayout, int fieldId) {
        if (fieldId == BillingState.STATE_NORMAL) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Clears all bits, then runs the pending bindings of the list layout and then the item layout;
     * no expressions of its own are evaluated.
     */
    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        executeBindingsOn(listLayout);
        executeBindingsOn(itemLayout);
    }
    // dirty flag
    public   long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): itemLayout
        flag 1 (0x2L): listLayout
        flag 2 (0x4L): null
    flag mapping end*/
}
