/*
 * Binds the tool panel layout, which has no data variables. The constructor resolves twenty-one
 * views into the slots ValsavelPanelBinding expects, and the views are never updated afterwards.
 * The static id table tells mapBindings which slot each id-bearing view fills; slots 0 to 2 are
 * not in the table. The dirty flag only keeps the rebind cycle consistent: invalidateAll sets it
 * and executeBindings clears it without touching any view.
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
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import w.TintableImageView;

/**
 * Binding for a layout without variables; view references are passed by index to
 * ValsavelPanelBinding.
 */
public class ToolPanelBinding extends ValsavelPanelBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps a view id to its slot in the bindings array, covering slots 3 through 20. A slot is
     * filled only if the inflated layout contains that id.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    @NonNull
    public final RelativeLayout rootLayout;

    static {
        sViewsWithIds.put(R.id.noneBidirectSeekBar, 3);
        sViewsWithIds.put(R.id.topbarTextView, 4);
        sViewsWithIds.put(R.id.blackGlass, 5);
        sViewsWithIds.put(R.id.starAnimationContainer, 6);
        sViewsWithIds.put(R.id.starImageView, 7);
        sViewsWithIds.put(R.id.viewerLayout, 8);
        sViewsWithIds.put(R.id.compareView, 9);
        sViewsWithIds.put(R.id.backgroundView, 10);
        sViewsWithIds.put(R.id.categoryRecyclerViewContainer, 11);
        sViewsWithIds.put(R.id.categoryRecyclerView, 12);
        sViewsWithIds.put(R.id.touchBarrier, 13);
        sViewsWithIds.put(R.id.tryBeforeBuyView, 14);
        sViewsWithIds.put(R.id.tryBeforeBuyBackgroundView, 15);
        sViewsWithIds.put(R.id.tryBeforeBuyWebFragment, 16);
        sViewsWithIds.put(R.id.bottomPanelDivider, 17);
        sViewsWithIds.put(R.id.bottomToolBar, 18);
        sViewsWithIds.put(R.id.toolBarCloseBtn, 19);
        sViewsWithIds.put(R.id.toolBarApplyBtn, 20);
    }

    /**
     * Only bit 0x1 is ever set here, because there are no variables to track.
     */
    public long mDirtyFlags = -1L;

    public ToolPanelBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count of 21 is one past the highest slot index (20), so every entry in sViewsWithIds
        // has room.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }

    public ToolPanelBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Parameter order is fixed by the ValsavelPanelBinding constructor; each cast must fit the
        // view type at that index or inflation throws.
        super(bindingComponent, root, 0
            , (View) bindings[10]
            , (View) bindings[5]
            , (View) bindings[17]
            , (RelativeLayout) bindings[18]
            , (RecyclerView) bindings[12]
            , (LinearLayout) bindings[11]
            , (FrameLayout) bindings[9]
            , (View) bindings[3]
            , (RelativeLayout) bindings[2]
            , (RelativeLayout) bindings[6]
            , (ImageView) bindings[7]
            , (ImageView) bindings[20]
            , (TintableImageView) bindings[19]
            , (RelativeLayout) bindings[1]
            , (TextView) bindings[4]
            , (View) bindings[13]
            , (View) bindings[15]
            , (RelativeLayout) bindings[14]
            , (FrameLayout) bindings[16]
            , (RelativeLayout) bindings[8]
            );
        // Index 0 is the root; indices 1 and 2 become sideLayout and leftSection in the
        // superclass.
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the tags on the root and the two layouts in slots 1 and 2, which mapBindings used
        // to locate views that have no listed id.
        this.rootLayout.setTag(null);
        this.leftSection.setTag(null);
        this.sideLayout.setTag(null);

        // setRootTag ties this binding to root so that DataBindingUtil can return it for that
        // view. invalidateAll then schedules the single empty binding pass.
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

    /**
     * No observable fields are registered (local field count 0), so there is never a change to
     * report.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Clearing the flag ends the pending state that invalidateAll started. With nothing bound,
     * hasPendingBindings returns false afterwards.
     */
    @Override
    public void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
    }
}
