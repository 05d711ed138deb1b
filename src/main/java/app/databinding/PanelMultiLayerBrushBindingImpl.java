/*
 * Concrete binding for the brush panel with no bound variables: it finds the panel's views by id
 * into a five-slot array, passes them to the parent and keeps the root SlideLinearLayout itself.
 * The dirty flag only reports pending work; invalidateAll sets it and executeBindings clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.torletro.youperfect.widgetpool.SlideLinearLayout;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import w.HorizontalGridView;
import w.TintableImageView;

public class PanelMultiLayerBrushBindingImpl extends PanelMultiLayerBrushBinding
{
    /**
     * No included layouts; despite its name, this field is the IncludedLayouts argument of
     * mapBindings.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sViewsWithIds;
    @Nullable
    public static final SparseIntArray sViewsWithIdsData;
    public long mDirtyFlags;
    @NonNull
    public final SlideLinearLayout rootLayout;

    static {
        sViewsWithIds = null;
        // Slot table for mapBindings, with slot 0 left for the root. For example, R.id.brushBtn
        // goes to slot 2, which the constructor reads as brushButton.
        sViewsWithIdsData = new SparseIntArray();
        PanelMultiLayerBrushBindingImpl.sViewsWithIdsData.put(R.id.faceDetectBtn, 1);
        PanelMultiLayerBrushBindingImpl.sViewsWithIdsData.put(R.id.brushBtn, 2);
        PanelMultiLayerBrushBindingImpl.sViewsWithIdsData.put(R.id.eraserBtn, 3);
        PanelMultiLayerBrushBindingImpl.sViewsWithIdsData.put(R.id.brushStyleGridView, 4);
    }

    public PanelMultiLayerBrushBindingImpl(@Nullable final DataBindingComponent bindingComponent, @NonNull final View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 5, PanelMultiLayerBrushBindingImpl.sViewsWithIds, PanelMultiLayerBrushBindingImpl.sViewsWithIdsData));
    }

    public PanelMultiLayerBrushBindingImpl(final DataBindingComponent bindingComponent, final View view, final Object[] array) {
        // Casts follow the table: slot 2 is the brush, slot 4 the style grid, slot 3 the eraser
        // and slot 1 face detect. The 0 means no observed local fields, hence onFieldChange
        // returns false.
        super(bindingComponent, view, 0, (TintableImageView)array[2], (HorizontalGridView)array[4], (TintableImageView)array[3], (TintableImageView)array[1]);
        this.mDirtyFlags = -1L;
        this.rootLayout = (SlideLinearLayout)array[0];
        this.rootLayout.setTag((Object)null);
        this.setRootTag(view);
        this.invalidateAll();
    }

    @Override
    public void executeBindings() {
        // A pass has no views to update, so it only clears the flag.
        synchronized (this) {
            final long i = 0L;
            this.mDirtyFlags = i;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        this.requestRebind();
    }

    @Override
    public boolean onFieldChange(final int n, final Object o, final int n2) {
        return false;
    }
}
