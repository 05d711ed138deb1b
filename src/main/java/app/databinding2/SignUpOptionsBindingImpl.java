/*
 * Builds the sign-up options binding by mapping the inflated layout into a 13-slot array. It
 * passes slots 1 to 12 to the parent's view fields and keeps slot 0 as its own root. The layout
 * binds no variables, so the only state is dirtyFlags. invalidateAll sets it to 1 at the end of
 * construction, and executeBindings resets it to 0 without updating any view.
 */
package app.databinding2;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;


public class SignUpOptionsBindingImpl extends SignUpOptionsBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    @Nullable
    public static final SparseIntArray viewsWithIds;

    static {
        // These slot numbers decide the casts below. Because the constructor takes its parameters
        // alphabetically, it reads slots in the order 11, 7, 6, 4, 3, 8, 5, 12, 1, 2, 10, 9.
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put( R.id.signUpCloseBtn, 1);
        viewsWithIds.put( R.id.signUpNextBtn, 2);
        viewsWithIds.put( R.id.googleInfoLayout, 3);
        viewsWithIds.put( R.id.googleInfo, 4);
        viewsWithIds.put( R.id.logoutGoogleBtn, 5);
        viewsWithIds.put( R.id.emailInfoLayout, 6);
        viewsWithIds.put( R.id.emailInfo, 7);
        viewsWithIds.put( R.id.logoutEmailBtn, 8);
        viewsWithIds.put( R.id.signUpWithGoogleBtn, 9);
        viewsWithIds.put( R.id.signUpWithEmailBtn, 10);
        viewsWithIds.put( R.id.deleteAccountBtn, 11);
        viewsWithIds.put( R.id.registerDescriptionText, 12);
    }

    public long dirtyFlags = -1L;


    public SignUpOptionsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size 13 is one more than the highest slot id, 12, leaving slot 0 for the root.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, includedLayouts, viewsWithIds));
    }
    public SignUpOptionsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[11]
            , (AppCompatTextView) bindings[7]
            , (LinearLayout) bindings[6]
            , (AppCompatTextView) bindings[4]
            , (LinearLayout) bindings[3]
            , (LinearLayout) bindings[8]
            , (LinearLayout) bindings[5]
            , (TextView) bindings[12]
            , (ImageView) bindings[1]
            , (AppCompatTextView) bindings[2]
            , (LinearLayout) bindings[10]
            , (LinearLayout) bindings[9]
            );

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

    /**
     * Reports true from construction until the first executeBindings clears the flag.
     */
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
        // Returns false for every id, since with a local field count of 0 no observable is ever
        // registered.
        return false;
    }




    @Override
    public void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }
}
