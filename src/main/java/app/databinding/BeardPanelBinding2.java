/*
 * Binds the beard panel layout: a root RelativeLayout holding a RecyclerView list and a
 * FrameLayout that hosts an included toolbar binding. Changes are recorded as bits in mDirtyFlags
 * (1 toolbar changed, 2 item set, 4 full invalidation) and applied later in executeBindings. That
 * method hands the item's list to BeardPanelAdapters.setItems and then runs the toolbar's own
 * bindings. invalidateAll, hasPendingBindings and executeBindings each also act on the toolbar, so
 * the two bindings stay in step.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import listbinding.BeardPanelAdapters;

import com.torletro.youcammakeup.widgetpool.panel.ng.beard.BeardItem2;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import java.util.List;

public class BeardPanelBinding2 extends BeardPanelBinding {
    /**
     * Describes four binding slots, with the toolbar_bottom_option layout included inside the view
     * at slot 2 and bound to slot 3; the second constructor then reads slot 2 as the FrameLayout
     * container and slot 3 as the EditToolsBinding.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    public long mDirtyFlags;
    @NonNull
    public final RelativeLayout mboundView0;

    static {
        (includedLayouts = new ViewDataBinding.IncludedLayouts(4)).setIncludes(2, new String[]{"toolbar_bottom_option"}, new int[]{3}, new int[]{R.layout.toolbar_bottom_option});
        // No views are located by id alone; each slot comes from the layout's binding tags or from
        // the include.
        sViewsWithIds = null;
    }

    public BeardPanelBinding2(@Nullable final DataBindingComponent bindingComponent, @NonNull final View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 4, BeardPanelBinding2.includedLayouts, BeardPanelBinding2.sViewsWithIds));
    }

    public BeardPanelBinding2(final DataBindingComponent bindingComponent, final View view, final Object[] array) {
        super(bindingComponent, view, 1, (RecyclerView)array[1], (EditToolsBinding)array[3], (FrameLayout)array[2]);
        // All bits are set until invalidateAll at the end of the constructor replaces them with 4.
        this.mDirtyFlags = -1L;
        this.beardList.setTag((Object)null);
        // Registers the included toolbar as a child binding of this one.
        this.setContainedBinding(this.toolbar);
        (this.mboundView0 = (RelativeLayout)array[0]).setTag((Object)null);
        this.beardContainer.setTag((Object)null);
        this.setRootTag(view);
        this.invalidateAll();
    }

    /**
     * Marks bit 1 only when field id 0 is reported for the toolbar; for any other id it returns
     * false and the change is ignored.
     */
    public final boolean onChangeToolbar(final EditToolsBinding editToolsBinding, final int n) {
        if (n == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x1L;
                return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long mDirtyFlags = 0L;
        synchronized (this) {
            mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        final BeardItem2 item = this.mItem;
        List beardItems;
        // Mask 6 covers bit 2 (setItem) and bit 4 (invalidateAll). For example, after only a
        // toolbar change the flags are 1, so the list is left alone and only the toolbar rebinds
        // below; with no item set, setItems receives null.
        if ((mDirtyFlags & 0x6L) != 0x0L && item != null) {
            beardItems = item.getItems();
        }
        else {
            beardItems = null;
        }
        if ((mDirtyFlags & 0x6L) != 0x0L) {
            BeardPanelAdapters.setItems(this.beardList, beardItems);
        }
        // Runs on every pass whatever the flags, so toolbar changes are applied in the same pass
        // as the list.
        ViewDataBinding.executeBindingsOn(this.toolbar);
    }

    @Override
    public boolean hasPendingBindings() {
        long mDirtyFlags = 0L;
        synchronized (this) {
            mDirtyFlags = this.mDirtyFlags;
        }
        // Also true while only the toolbar has work pending, even when this binding's own flags
        // are clear.
        if (mDirtyFlags != 0L || this.toolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, so bits 1 and 2 are dropped; bit 4 alone is enough because
            // it satisfies the 6 mask in executeBindings.
            this.mDirtyFlags = 4L;
        }
        this.toolbar.invalidateAll();
        this.requestRebind();
    }

    @Override
    public boolean onFieldChange(final int n, final Object o, final int n2) {
        switch (n) {
            default: {
                return false;
            }
            case 0: {
                return this.onChangeToolbar((EditToolsBinding)o, n2);
            }
        }
    }

    @Override
    public void setItem(@Nullable final BeardItem2 item) {
        // The field is written before the flag so the next executeBindings reads the new item; bit
        // 2 schedules the list refresh.
        this.mItem = item;
        synchronized (this) {
            this.mDirtyFlags |= 0x2L;
        }
        // Notifies observers of this property, then schedules a rebind through the superclass.
        this.notifyPropertyChanged(8);
        super.requestRebind();
    }

}
