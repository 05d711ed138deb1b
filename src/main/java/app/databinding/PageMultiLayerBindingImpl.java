/*
 * Concrete binding for page_multi_layer with no variables or expressions. It maps eight views by
 * id plus the root by tag, clears the root's tag, and requests one rebind whose only effect is to
 * clear the dirty bit. hasPendingBindings therefore reads true from construction until the first
 * executeBindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.torletro.youperfect.pfphotoedit.GLPhotoEditView;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

public class PageMultiLayerBindingImpl extends PageMultiLayerBaseBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        // Ids map to slots 1 to 8; slot 0 is rootPanel, found through its binding tag, which is
        // why mapBindings is given 9 slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.photoEditView, 1);
        sViewsWithIds.put(R.id.smartBrushPanel, 2);
        sViewsWithIds.put(R.id.smartBrushSwitch, 3);
        sViewsWithIds.put(R.id.EditViewCompareBtnPanel, 4);
        sViewsWithIds.put(R.id.previewBtn, 5);
        sViewsWithIds.put(R.id.tip_layout, 6);
        sViewsWithIds.put(R.id.tip_icon, 7);
        sViewsWithIds.put(R.id.tip_text, 8);
    }

    public long dirtyFlags = -1L;

    public PageMultiLayerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    public PageMultiLayerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] objects) {
        // Slots are read out of numeric order to match the base constructor's parameter order, for
        // example compareButtonPanel from slot 4 and rootPanel from slot 0.
        super(bindingComponent, root, 0, (RelativeLayout) objects[4], (GLPhotoEditView) objects[1], (RelativeLayout) objects[0], (ImageView) objects[5], (LinearLayout) objects[2], (ImageView) objects[3], (View) objects[7], (LinearLayout) objects[6], (AppCompatTextView) objects[8]);
        this.rootPanel.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 is the only flag, and it stands for a full rebind.
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }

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
