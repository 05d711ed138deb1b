/*
 * Maps the model-download dialog layout onto typed view references and runs an empty rebind cycle
 * for it. The static id table tells ViewDataBinding.mapBindings which array slot each view fills,
 * and the array constructor passes those slots to DialogModelDownloadBinding in that parent's
 * parameter order. With no bound variables, one dirty bit is all the state: invalidateAll sets it
 * and requests a rebind, and executeBindings later clears it without writing to any view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

public class DownloadDialogBinding extends DialogModelDownloadBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    @Nullable
    public static final SparseIntArray viewIdMap = new SparseIntArray();
    static {
        // Slots start at 1 because mapBindings puts the root in slot 0; the top slot, 10, plus one
        // gives the 11 passed to mapBindings below.
        viewIdMap.put(R.id.downloadDialogContainer, 1);
        viewIdMap.put(R.id.confirmDialogContainer, 2);
        viewIdMap.put(R.id.askDownloadDescription, 3);
        viewIdMap.put(R.id.startDownloadBtn, 4);
        viewIdMap.put(R.id.laterDownloadBtn, 5);
        viewIdMap.put(R.id.progressDialogContainer, 6);
        viewIdMap.put(R.id.progessDescription, 7);
        viewIdMap.put(R.id.modelDownloadProgressText, 8);
        viewIdMap.put(R.id.modelDownloadProgressBar, 9);
        viewIdMap.put(R.id.cancelBtn, 10);
    }
    // views
    @NonNull
    public final RelativeLayout rootLayout;

    public DownloadDialogBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, includedLayouts, viewIdMap));
    }
    public DownloadDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's parameter order, not slot order: slot 3 goes first and
        // slot 10 second, so each cast must match the type of the parent parameter it fills.
        super(bindingComponent, root, 0
            , (TextView) bindings[3]
            , (TextView) bindings[10]
            , (RelativeLayout) bindings[2]
            , (RelativeLayout) bindings[1]
            , (TextView) bindings[5]
            , (ProgressBar) bindings[9]
            , (TextView) bindings[8]
            , (TextView) bindings[7]
            , (RelativeLayout) bindings[6]
            , (TextView) bindings[4]
            );
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the root's layout tag now that mapping is done; setRootTag then ties this binding
        // to the root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // With a local field count of 0 nothing is observed, so no change is ever reported.
        return false;
    }




    @Override
    public void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }
    // dirty flag
    public long dirtyFlags = 0xffffffffffffffffL;
}
