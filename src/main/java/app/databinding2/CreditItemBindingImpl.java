/*
 * Creates the credit row binding by mapping the inflated view tree into a seven-slot array,
 * casting slots 1 to 6 into the parent's fields and slot 0 into its own root field. With no
 * variables or observed fields, the only state is dirtyFlags. invalidateAll sets it to 1 and
 * requests a rebind, hasPendingBindings reports whether it is nonzero, and executeBindings resets
 * it to 0 without touching any view.
 */
package app.databinding2;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;


public class CreditItemBindingImpl extends CreditItemBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    @Nullable
    public static final SparseIntArray viewsWithIds;

    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put( R.id.mainLayout, 1);
        viewsWithIds.put( R.id.title, 2);
        viewsWithIds.put( R.id.date, 3);
        viewsWithIds.put( R.id.creditIcon, 4);
        viewsWithIds.put( R.id.creditValueText, 5);
        viewsWithIds.put( R.id.expireDate, 6);
    }

    /**
     * Starts with every bit set, so the binding counts as pending even before invalidateAll
     * narrows it to 0x1 at the end of the constructor.
     */
    public long dirtyFlags = -1L;


    public CreditItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, includedLayouts, viewsWithIds));
    }
    public CreditItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots follow viewsWithIds, not the parameter order: for example, the icon is slot 4 and
        // the container layout slot 1, so reordering the id table means reordering these casts
        // too.
        super(bindingComponent, root, 0
            , (ImageView) bindings[4]
            , (AppCompatTextView) bindings[5]
            , (AppCompatTextView) bindings[3]
            , (AppCompatTextView) bindings[6]
            , (RelativeLayout) bindings[1]
            , (AppCompatTextView) bindings[2]
            );

        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @NonNull
    public final RelativeLayout rootLayout;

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
