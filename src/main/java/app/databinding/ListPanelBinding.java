/*
 * Binds a recycler panel layout whose secondary list is fed from a SmileViewModel. setItems stores
 * the model and sets dirty bit 1, and invalidateAll sets bit 2. executeBindings clears the mask
 * under the lock; when either bit is set, it passes the model's items, or null if no model is set,
 * to BeardPanelAdapters.setItems for secondaryList. Each pass also runs pending bindings of the
 * stubbed layout once that layout has been inflated.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import java.util.List;

import listbinding.BeardPanelAdapters;
import smile.SmileViewModel;

public class ListPanelBinding extends RecyclerPanelBaseBinding {
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    @NonNull
    public final RelativeLayout mboundView0;
    public long mDirtyFlags;
    @Nullable
    public SmileViewModel items;

    static {
        // Slots 0 to 2 hold the root, bottomPanel and secondaryList, so id-mapped views start at
        // 3.
        sViewsWithIds.put(R.id.seek_bar_unit_1, 3);
        sViewsWithIds.put(R.id.editingNewColorPickerButtonContainerStub, 4);
        sViewsWithIds.put(R.id.panel_main_area, 5);
        sViewsWithIds.put(R.id.panel_bottom_area, 6);
    }

    public ListPanelBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 7, sIncludes, sViewsWithIds));
    }

    public ListPanelBinding(DataBindingComponent bindingComponent, View view, Object[] objArr) {
        // The ViewStub at slot 4 is wrapped in a ViewStubProxy so its layout can be inflated and
        // bound later; setContainingBinding below links that later binding to this one.
        super(bindingComponent, view, 0, new ViewStubProxy((ViewStub) objArr[4]), (RecyclerView) objArr[6], (LinearLayout) objArr[5], (View) objArr[3], (RelativeLayout) objArr[1], (RecyclerView) objArr[2]);
        this.mDirtyFlags = -1;
        this.includedLayout.setContainingBinding(this);
        this.mboundView0 = (RelativeLayout) objArr[0];
        this.mboundView0.setTag(null);
        this.bottomPanel.setTag(null);
        this.secondaryList.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void executeBindings() {
        long j;
        synchronized (this) {
            j = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        SmileViewModel smileViewModel = this.items;
        List list = null;
        // 3 is the model bit 1 plus the full-rebind bit 2; on a fresh binding followed by setItems
        // the mask is 3, so the list is refreshed.
        long j2 = j & 3;
        // With no model set, list stays null, and the adapter helper is still called with null
        // rather than skipped.
        if (!(j2 == 0 || smileViewModel == null)) {
            list = smileViewModel.getItems();
        }
        if (j2 != 0) {
            BeardPanelAdapters.setItems(this.secondaryList, list);
        }
        // getBinding stays null until the stub is inflated, so the included layout is rebound only
        // after that happens.
        if (this.includedLayout.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(this.includedLayout.getBinding());
        }
    }

    @Override
    public boolean onFieldChange(int i, Object obj, int i2) {
        // The model is not observed, so changes inside it trigger no rebind; calling setItems
        // again refreshes the list.
        return false;
    }

    @Override
    public void setItems(@Nullable SmileViewModel smileViewModel) {
        this.items = smileViewModel;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
}
