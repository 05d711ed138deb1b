/*
 * Resolves the reshape panel's views for ReshapePanelBinding and runs an empty rebind cycle.
 * mapBindings fills a 22-slot array, taking slots 2 to 21 from the id table, and the array
 * constructor passes those slots to the parent in its parameter order, then clears the binding
 * tags on the root and panelRoot. No variables are bound: invalidateAll sets the single dirty bit
 * and requests a rebind, and executeBindings clears it without changing any view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import w.TintableImageView;

public class ReshapePanelBindingImpl extends ReshapePanelBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    @Nullable
    public static final SparseIntArray viewIdMap = new SparseIntArray();
    static {
        // Numbering starts at 2: slot 0 is the root, and slot 1, panelRoot, has no id entry and is
        // found through its binding tag; the top slot, 21, plus one gives the 22 passed below.
        viewIdMap.put(R.id.effectPercentageView, 2);
        viewIdMap.put(R.id.topbarTextView, 3);
        viewIdMap.put(R.id.viewerLayout, 4);
        viewIdMap.put(R.id.compareView, 5);
        viewIdMap.put(R.id.categoryRecyclerViewContainer, 6);
        viewIdMap.put(R.id.categoryRecyclerView, 7);
        viewIdMap.put(R.id.editViewBottomBarRegion, 8);
        viewIdMap.put(R.id.bottomPanelRegion, 9);
        viewIdMap.put(R.id.tryBeforeBuyView, 10);
        viewIdMap.put(R.id.tryBeforeBuyBackgroundView, 11);
        viewIdMap.put(R.id.tryBeforeBuyWebFragment, 12);
        viewIdMap.put(R.id.bottomPanelDivider, 13);
        viewIdMap.put(R.id.bottomToolBar, 14);
        viewIdMap.put(R.id.toolBarCloseBtn, 15);
        viewIdMap.put(R.id.undoRedoResetPanel, 16);
        viewIdMap.put(R.id.undoBtn, 17);
        viewIdMap.put(R.id.redoBtn, 18);
        viewIdMap.put(R.id.resetBtn, 19);
        viewIdMap.put(R.id.toolBarApplyBtn, 20);
        viewIdMap.put(R.id.undoHintToast, 21);
    }
    // views
    @NonNull
    public final RelativeLayout rootLayout;

    public ReshapePanelBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 22, includedLayouts, viewIdMap));
    }
    public ReshapePanelBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 0 means nothing is observed, so onFieldChange reports no change; each
        // cast must match the parent parameter it fills, for example bindings[13] becomes
        // bottomPanelDivider.
        super(bindingComponent, root, 0
            , (View) bindings[13]
            , (FrameLayout) bindings[9]
            , (RelativeLayout) bindings[14]
            , (RecyclerView) bindings[7]
            , (LinearLayout) bindings[6]
            , (FrameLayout) bindings[5]
            , (RelativeLayout) bindings[8]
            , (View) bindings[2]
            , (TintableImageView) bindings[18]
            , (ImageView) bindings[19]
            , (ImageView) bindings[20]
            , (TintableImageView) bindings[15]
            , (RelativeLayout) bindings[1]
            , (TextView) bindings[3]
            , (View) bindings[11]
            , (RelativeLayout) bindings[10]
            , (FrameLayout) bindings[12]
            , (TintableImageView) bindings[17]
            , (AppCompatTextView) bindings[21]
            , (LinearLayout) bindings[16]
            , (RelativeLayout) bindings[4]
            );
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // panelRoot carries a binding tag like the root, so its tag is cleared too once the views
        // are mapped.
        this.panelRoot.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Plain assignment rather than OR: bit 0x1 is the only flag this class uses.
            dirtyFlags = 0x1L;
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
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }




    @Override
    public void executeBindings() {
        synchronized (this) {
            // Clearing the flag is the whole rebind, so hasPendingBindings reports false until
            // invalidateAll runs again.
            this.dirtyFlags = 0;
        }
    }
    // dirty flag
    public long dirtyFlags = 0xffffffffffffffffL;
}
