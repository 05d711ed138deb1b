/*
 * Binds the editor toolbar layout, which has several root views, to its 38 view slots.
 * sViewsWithIds maps 37 view ids to slots 1 to 37. mapBindings scans all the roots and fills the
 * array. The constructor casts each slot and passes all 38 to the base class in that class's
 * parameter order, with the first root serving as the binding's root view. There are no bound
 * expressions, so the dirty flag only shows whether a pass is pending, and executeBindings just
 * clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import w.TintableImageView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

public class EditorToolbarBinding extends EditToolsBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Id names are case-sensitive, so ResetBtn (slot 18) and resetBtn (slot 36) are separate
        // views.
        sViewsWithIds.put(R.id.toolBarCloseBtn, 1);
        sViewsWithIds.put(R.id.toolBarApplyBtn, 2);
        sViewsWithIds.put(R.id.AutoManualBtn, 3);
        sViewsWithIds.put(R.id.bottomToolBarAutoBtn, 4);
        sViewsWithIds.put(R.id.bottomToolBarAutoText, 5);
        sViewsWithIds.put(R.id.bottomToolBarManualBtn, 6);
        sViewsWithIds.put(R.id.bottomToolBarManualText, 7);
        sViewsWithIds.put(R.id.bottomToolBarSelector, 8);
        sViewsWithIds.put(R.id.UndoRedoPanel, 9);
        sViewsWithIds.put(R.id.EditViewUndoBtn, 10);
        sViewsWithIds.put(R.id.EditViewRedoBtn, 11);
        sViewsWithIds.put(R.id.ExtendFunctionPanel, 12);
        sViewsWithIds.put(R.id.layerDuplicateBtn, 13);
        sViewsWithIds.put(R.id.layerUpBtn, 14);
        sViewsWithIds.put(R.id.layerDownBtn, 15);
        sViewsWithIds.put(R.id.trashBtn, 16);
        sViewsWithIds.put(R.id.layerPlusBtn, 17);
        sViewsWithIds.put(R.id.ResetBtn, 18);
        sViewsWithIds.put(R.id.RotateBtn, 19);
        sViewsWithIds.put(R.id.FlipBtn, 20);
        sViewsWithIds.put(R.id.BrushAdjustBtn, 21);
        sViewsWithIds.put(R.id.BrushBtn, 22);
        sViewsWithIds.put(R.id.UndoBtn, 23);
        sViewsWithIds.put(R.id.RedoBtn, 24);
        sViewsWithIds.put(R.id.ClearBtn, 25);
        sViewsWithIds.put(R.id.BottomEraserBtn, 26);
        sViewsWithIds.put(R.id.InvertMaskBtn, 27);
        sViewsWithIds.put(R.id.FaceDetectBtn, 28);
        sViewsWithIds.put(R.id.FitEdgeBtn, 29);
        sViewsWithIds.put(R.id.ColorFontBtn, 30);
        sViewsWithIds.put(R.id.BorderFontBtn, 31);
        sViewsWithIds.put(R.id.OnOffBtn, 32);
        sViewsWithIds.put(R.id.ResetTextBtn, 33);
        sViewsWithIds.put(R.id.ArrowUpBtn, 34);
        sViewsWithIds.put(R.id.BackToOriginalBtn, 35);
        sViewsWithIds.put(R.id.resetBtn, 36);
        sViewsWithIds.put(R.id.disable_function_mask, 37);
    }
    /**
     * -1L marks every bit pending until the constructor's invalidateAll narrows it to 0x1.
     */
    public long mDirtyFlags = -1L;

    /**
     * Takes an array of root views. An empty array throws at root[0] in the next constructor.
     */
    public EditorToolbarBinding(@Nullable final DataBindingComponent bindingComponent, @NonNull final View[] root) {
        // 38 slots: index 0 plus the 37 id-mapped slots.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 38, sIncludes, sViewsWithIds));
    }
    public EditorToolbarBinding(final DataBindingComponent bindingComponent, final View[] root, final Object[] bindings) {
        // Every slot from 0 to 37 is passed exactly once. Slot 0, the one view not mapped by id,
        // goes in as the twenty-fourth argument, a RelativeLayout. Each cast throws
        // ClassCastException if the view in that slot has a different type.
        super(bindingComponent, root[0], 0
            , (ImageView) bindings[34]
            , (RelativeLayout) bindings[3]
            , (ImageView) bindings[35]
            , (ImageView) bindings[31]
            , (ImageView) bindings[26]
            , (ImageView) bindings[21]
            , (ImageView) bindings[22]
            , (ImageView) bindings[25]
            , (ImageView) bindings[30]
            , (ImageView) bindings[11]
            , (ImageView) bindings[10]
            , (LinearLayout) bindings[12]
            , (ImageView) bindings[28]
            , (ImageView) bindings[29]
            , (ImageView) bindings[20]
            , (ImageView) bindings[27]
            , (ImageView) bindings[32]
            , (TintableImageView) bindings[24]
            , (ImageView) bindings[18]
            , (TextView) bindings[33]
            , (ImageView) bindings[19]
            , (TintableImageView) bindings[23]
            , (LinearLayout) bindings[9]
            , (RelativeLayout) bindings[0]
            , (RelativeLayout) bindings[4]
            , (TextView) bindings[5]
            , (RelativeLayout) bindings[6]
            , (TextView) bindings[7]
            , (View) bindings[8]
            , (View) bindings[37]
            , (ImageView) bindings[15]
            , (ImageView) bindings[13]
            , (ImageView) bindings[17]
            , (ImageView) bindings[14]
            , (TextView) bindings[36]
            , (ImageView) bindings[2]
            , (TintableImageView) bindings[1]
            , (ImageView) bindings[16]
            );
        // Only this view has its lookup tag cleared; the id-mapped views were found by id.
        this.layoutView23.setTag(null);

        // The array overload stores this binding on each root view.
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // 0x1 is the only bit this binding uses.
                this.mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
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
            // There are no bound expressions, so a pass only clears the pending flag.
            this.mDirtyFlags = 0;
        }
    }
}
