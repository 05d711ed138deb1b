/*
 * Binds the try-before-buy panel layout for TallerPanelMainBinding. The constructor resolves
 * seventeen view slots and passes sixteen of them (all but the root) to the superclass in its
 * parameter order. No data variables exist, so the dirty flag only marks that one empty binding
 * pass is due.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.torletro.ycpclgpuimage.GPUImageViewer;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

public class TryBeforeBuyBinding extends TallerPanelMainBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 3 to 16 come from view ids in this table; slots 0 to 2 are located by mapBindings
     * without it.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    @NonNull
    public final RelativeLayout rootLayout;

    static {
        sViewsWithIds.put(R.id.taller_line_1, 3);
        sViewsWithIds.put(R.id.taller_line_2, 4);
        sViewsWithIds.put(R.id.taller_line_3, 5);
        sViewsWithIds.put(R.id.featureRoomCompareBtn, 6);
        sViewsWithIds.put(R.id.effectPercentageView, 7);
        sViewsWithIds.put(R.id.topbarTextView, 8);
        sViewsWithIds.put(R.id.gpuImageViewer, 9);
        sViewsWithIds.put(R.id.taller_adjust_hint, 10);
        sViewsWithIds.put(R.id.compareView, 11);
        sViewsWithIds.put(R.id.editViewBottomBarRegion, 12);
        sViewsWithIds.put(R.id.bottomPanelRegion, 13);
        sViewsWithIds.put(R.id.tryBeforeBuyView, 14);
        sViewsWithIds.put(R.id.tryBeforeBuyBackgroundView, 15);
        sViewsWithIds.put(R.id.tryBeforeBuyWebFragment, 16);
    }

    public long mDirtyFlags = -1L;

    public TryBeforeBuyBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Seventeen slots cover indices 0 through 16.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }

    public TryBeforeBuyBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must match the real class of the view in that slot; slot 9, for example, must
        // be a GPUImageViewer, or construction throws ClassCastException.
        super(bindingComponent, root, 0
            , (FrameLayout) bindings[13]
            , (FrameLayout) bindings[11]
            , (RelativeLayout) bindings[12]
            , (View) bindings[7]
            , (View) bindings[6]
            , (GPUImageViewer) bindings[9]
            , (TextView) bindings[10]
            , (View) bindings[3]
            , (View) bindings[4]
            , (View) bindings[5]
            , (RelativeLayout) bindings[1]
            , (TextView) bindings[8]
            , (View) bindings[15]
            , (RelativeLayout) bindings[14]
            , (FrameLayout) bindings[16]
            , (RelativeLayout) bindings[2]
            );
        // Slot 0 is the root view passed to mapBindings. It and the two superclass layouts below
        // have their tags cleared once resolved.
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.contentLayout.setTag(null);
        this.panelLayout.setTag(null);

        // Registers this binding on root, then schedules the one binding pass.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * No view depends on data, so executing bindings only clears the flag that invalidateAll set.
     */
    @Override
    public void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
    }
}
