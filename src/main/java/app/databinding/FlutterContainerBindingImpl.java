/*
 * Concrete binding for MagicAvatarBaseBinding, which holds only a root ConstraintLayout and the
 * flutterContainer frame. It has no variables or expressions, so invalidateAll sets a single bit
 * and executeBindings only clears it. hasPendingBindings therefore reads true from construction
 * until the first executeBindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

public class FlutterContainerBindingImpl extends MagicAvatarBaseBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // flutterContainer takes slot 1; slot 0, the root, is found through its binding tag, which
        // gives the two slots passed to mapBindings.
        sViewsWithIds.put(R.id.flutterContainer, 1);
    }

    public long dirtyFlags = -1L;

    public FlutterContainerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    public FlutterContainerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] objects) {
        super(bindingComponent, root, 0, (ConstraintLayout) objects[0], (FrameLayout) objects[1]);
        // Clears the binding tag on the root layout once mapping has used it.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }

    /**
     * Returns false because no observable fields are registered; the local field count passed up
     * is 0.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object variable, int bindingVariable) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }
}
