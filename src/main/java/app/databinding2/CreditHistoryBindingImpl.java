/*
 * Builds the credit history binding from an inflated view tree. The short constructor asks
 * ViewDataBinding.mapBindings for a three-slot array, and the long one casts the slots into fields
 * and marks the binding dirty. The layout has no variables, so dirtyFlags only records that a
 * rebind was requested, and executeBindings just clears it.
 */
package app.databinding2;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;


public class CreditHistoryBindingImpl extends CreditHistoryBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    @Nullable
    public static final SparseIntArray viewsWithIds;

    static {
        // Maps view ids to array slots; slot 0 is reserved for the root, so the three-slot array
        // holds the root, the time label and the list layout.
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put( R.id.timeText, 1);
        viewsWithIds.put( R.id.creditHistoryListLayout, 2);
    }

    public long dirtyFlags = -1L;


    public CreditHistoryBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, includedLayouts, viewsWithIds));
    }
    public CreditHistoryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[2]
            , (TextView) bindings[1]
            );

        // The root is kept in this subclass's own field; clearing its tag removes the marker that
        // mapBindings used to find it.
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @NonNull
    public final LinearLayout rootLayout;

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
