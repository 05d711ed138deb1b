/*
 * Binds the smart brush panel. The layout's views are gathered by id into a 9-slot array and
 * passed to TunerProtectPanelBinding, and the root ConstraintLayout is kept here. No variables are
 * bound, so the dirty mask carries only the invalidateAll bit, and executeBindings simply clears
 * it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import w.TintableImageView;

public class SmartBrushPanelBinding extends TunerProtectPanelBinding {
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    @NonNull
    public final ConstraintLayout mboundView0;
    public long mDirtyFlags;

    static {
        // Slot 0 is the root, and ids 1 to 8 fill the remaining slots.
        sViewsWithIds.put(R.id.mainAreaBackground, 1);
        sViewsWithIds.put(R.id.smartBrushText, 2);
        sViewsWithIds.put(R.id.smartBrushSwitchBtn, 3);
        sViewsWithIds.put(R.id.divider, 4);
        sViewsWithIds.put(R.id.panelIconList, 5);
        sViewsWithIds.put(R.id.brushBtn, 6);
        sViewsWithIds.put(R.id.eraserBtn, 7);
        sViewsWithIds.put(R.id.detectBtn, 8);
    }

    public SmartBrushPanelBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 9, sIncludes, sViewsWithIds));
    }

    public SmartBrushPanelBinding(DataBindingComponent bindingComponent, View view, Object[] objArr) {
        // The superclass order differs from slot order: brush (6), detect (8), divider (4), eraser
        // (7), background (1), icon list (5), switch (3), text (2). Each cast must match the view
        // type in the layout.
        super(bindingComponent, view, 0, (TintableImageView) objArr[6], (TintableImageView) objArr[8], (View) objArr[4], (TintableImageView) objArr[7], (View) objArr[1], (LinearLayout) objArr[5], (SwitchCompat) objArr[3], (AppCompatTextView) objArr[2]);
        this.mDirtyFlags = -1;
        this.mboundView0 = (ConstraintLayout) objArr[0];
        this.mboundView0.setTag(null);
        setRootTag(view);
        // Leaves the mask at 1, so hasPendingBindings reports true until the first
        // executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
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
        synchronized (this) {
            // Only clears the mask; no view value depends on a variable.
            this.mDirtyFlags = 0;
        }
    }

    @Override
    public boolean onFieldChange(int i, Object obj, int i2) {
        // No observables are registered, so this never asks for a rebind.
        return false;
    }
}
