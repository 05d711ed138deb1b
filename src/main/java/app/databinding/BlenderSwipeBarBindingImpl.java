/*
 * Concrete binding for the blend-mode swipe bar that has no bound variables: views are located by
 * id into a nine-slot array and handed to the abstract parent's constructor. Its dirty flag only
 * reports pending work: invalidateAll sets it, executeBindings clears it without touching any
 * view, and onFieldChange ignores all changes.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.torletro.youperfect.widgetpool.SlideRelativeLayout;
import com.torletro.youperfect.widgetpool.common.SwipeTabBar;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

public class BlenderSwipeBarBindingImpl extends BlenderSwipeBarBinding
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

    static {
        sViewsWithIds = null;
        // Maps each view id to its slot in the bindings array, with slot 0 left for the root. For
        // example, R.id.blenderRedDot goes to slot 8, which the constructor reads as redDotIcon.
        sViewsWithIdsData = new SparseIntArray();
        BlenderSwipeBarBindingImpl.sViewsWithIdsData.put(R.id.blenderSwipeTabBar, 1);
        BlenderSwipeBarBindingImpl.sViewsWithIdsData.put(R.id.blenderNormal, 2);
        BlenderSwipeBarBindingImpl.sViewsWithIdsData.put(R.id.blenderMultiply, 3);
        BlenderSwipeBarBindingImpl.sViewsWithIdsData.put(R.id.blenderScreen, 4);
        BlenderSwipeBarBindingImpl.sViewsWithIdsData.put(R.id.blenderOverlay, 5);
        BlenderSwipeBarBindingImpl.sViewsWithIdsData.put(R.id.blenderSoftLight, 6);
        BlenderSwipeBarBindingImpl.sViewsWithIdsData.put(R.id.blenderHardLight, 7);
        BlenderSwipeBarBindingImpl.sViewsWithIdsData.put(R.id.blenderRedDot, 8);
    }

    public BlenderSwipeBarBindingImpl(@Nullable final DataBindingComponent bindingComponent, @NonNull final View view) {
        // Nine slots: the root plus the eight ids mapped above.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 9, BlenderSwipeBarBindingImpl.sViewsWithIds, BlenderSwipeBarBindingImpl.sViewsWithIdsData));
    }

    public BlenderSwipeBarBindingImpl(final DataBindingComponent bindingComponent, final View view, final Object[] array) {
        // Casts follow the slot table, such as slot 7 (blenderHardLight) to hardLightLabel and
        // slot 1 to the tab bar. The 0 means no observed local fields, which is why onFieldChange
        // always returns false.
        super(bindingComponent, view, 0, (SlideRelativeLayout)array[0], (TextView)array[7], (TextView)array[3], (TextView)array[2], (TextView)array[5], (ImageView)array[8], (TextView)array[4], (TextView)array[6], (SwipeTabBar)array[1]);
        this.mDirtyFlags = -1L;
        this.rootLayout.setTag((Object)null);
        this.setRootTag(view);
        this.invalidateAll();
    }

    @Override
    public void executeBindings() {
        // There is nothing to bind, so a pass only clears the flag and makes hasPendingBindings
        // return false.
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
            // Bit 1 keeps hasPendingBindings true until the requested rebind runs.
            this.mDirtyFlags = 1L;
        }
        this.requestRebind();
    }

    @Override
    public boolean onFieldChange(final int n, final Object o, final int n2) {
        return false;
    }
}
