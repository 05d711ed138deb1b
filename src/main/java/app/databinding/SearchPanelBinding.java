/*
 * Concrete search panel binding. Seven ids map to slots 1 to 7, and mapBindings finds their views
 * under the root in an 8-slot array. The root ConstraintLayout at slot 0 is kept in this class,
 * while the rest go to the base constructor. No data is bound, so the dirty flag only marks that a
 * pass is pending.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

public class SearchPanelBinding extends SearchPanelBaseBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0, the root layout, is not listed; only the seven id-mapped views are.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.backgroundImage, 1);
        sViewsWithIds.put(R.id.whiteBackground, 2);
        sViewsWithIds.put(R.id.searchEditText, 3);
        sViewsWithIds.put(R.id.backgroundBelow, 4);
        sViewsWithIds.put(R.id.stateListRecyclerView, 5);
        sViewsWithIds.put(R.id.bottomContainer, 6);
        sViewsWithIds.put(R.id.confirmButton, 7);
    }
    public long mDirtyFlags = -1L;
    // views
    @NonNull
    public final ConstraintLayout rootLayout;

    public SearchPanelBinding(@Nullable final DataBindingComponent bindingComponent, @NonNull final View root) {
        // 8 slots: the root plus the seven id-mapped views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    public SearchPanelBinding(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        // The three plain views come from slots 4, 6 and 2, in the base's order backgroundBelow,
        // bottomContainer, whiteBackground. A wrong slot here would still compile.
        super(bindingComponent, root, 0
            , (View) bindings[4]
            , (ImageView) bindings[1]
            , (View) bindings[6]
            , (Button) bindings[7]
            , (EditText) bindings[3]
            , (RecyclerView) bindings[5]
            , (View) bindings[2]
            );
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the root's lookup tag; the id-mapped views were found by id.
        this.rootLayout.setTag(null);

        setRootTag(root);
        // Sets 0x1 so the first executeBindings pass has a pending flag to clear.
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
            // Nothing needs refreshing, so the pass only resets the flag.
            this.mDirtyFlags = 0;
        }
    }
}
