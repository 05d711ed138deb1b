/*
 * Concrete binding for one tool item. It copies an EditTool's state onto an icon, a label, a
 * sub-label and the root ConstraintLayout, and forwards clicks on the root to a
 * DomainClickHandler. Setters record which variable changed in a bit mask and request a rebind.
 * executeBindings then snapshots and clears that mask under the lock and updates only the views
 * those bits cover. The click path reads the current status and handler at click time, so changing
 * the handler needs no view update.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.torletro.youcammakeup.utility.DomainClickHandler;

import listbinding.BeardPanelAdapters;
import w.TintableImageView;
import callback.ClickListeners;
import bodytools.EditTool;

public class ToolItemBindingImpl extends ToolItemBinding implements ClickListeners.ClickCallback {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = null;

    @NonNull
    public final ConstraintLayout rootLayout;

    /**
     * Bit 0x1 marks a tool change, 0x2 a status change and 0x4 a full rebind. The -1 start value
     * is replaced by invalidateAll in the constructor, and every access is synchronized on this.
     */
    public long mDirtyFlags = -1L;
    public ToolItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills four slots: 0 is the root, 1 the icon, 2 the subLabel and 3 the label,
        // matching the casts below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    public ToolItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TintableImageView) bindings[1]
            , (TextView) bindings[3]
            , (TextView) bindings[2]
            );
        this.icon.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.label.setTag(null);
        this.subLabel.setTag(null);

        setRootTag(root);
        // The listener must exist before invalidateAll. The full rebind that invalidateAll
        // schedules attaches mCallback to the root, and a null listener there would leave the item
        // unclickable.
        mCallback = new ClickListeners(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assignment replaces any pending bits. 0x4 still passes both the 0x6 and 0x4
                // checks, so every view and the listener are refreshed.
                mDirtyFlags = 0x4L;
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

    @Override
    public void setStatus(@Nullable EditTool status) {
        this.status = status;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    public void setTool(@Nullable DomainClickHandler tool) {
        this.tool = tool;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        boolean statusIsSelected = false;
        boolean statusIsVisible = false;
        EditTool status = this.status;
        int statusIndex = 0;
        long statusTagId = 0L;
        int statusCount = 0;
        int statusLabel = 0;

        // Mask 0x6 matches a status change or a full rebind; a lone 0x1 (only the handler changed)
        // skips all view updates. With a null status the defaults apply: tag 0, index 0, count 0,
        // not selected, not visible, and label resource 0.
        if ((dirtyFlags & 0x6L) != 0L) {
            if (status != null) {
                // read status.isSelected
                statusIsSelected = status.isSelected();
                // read status.index
                statusIndex = status.getIndex();
                // read status.visible
                statusIsVisible = status.isVisible();
                // read status.tagId
                statusTagId = status.getTagId();
                // read status.count
                statusCount = status.getCount();
                // read status.type.label
                statusLabel = status.getType().getLabel();
            }
        }
        if ((dirtyFlags & 0x6L) != 0L) {
            this.icon.setTag(statusTagId);
            BeardPanelAdapters.setIndex(this.icon, statusIndex);
            BeardPanelAdapters.setSelected(this.icon, statusIsSelected);
            BeardPanelAdapters.setVisible(this.label, statusIsVisible);
            // A label resource id of 0 means no label. The text is cleared instead of calling
            // getString, which cannot resolve id 0.
            this.label.setText(statusLabel == 0 ? null : this.label.getResources().getString(statusLabel));
            this.subLabel.setTag(statusTagId);
            BeardPanelAdapters.setCount(this.subLabel, statusCount);
            BeardPanelAdapters.setActivated(this.subLabel, statusIsSelected);
            // A single isSelected value drives the selected or activated state on all four views,
            // so they always switch together.
            this.rootLayout.setSelected(statusIsSelected);
            this.rootLayout.setActivated(statusIsSelected);
            this.icon.setActivated(statusIsSelected);
            this.subLabel.setActivated(statusIsSelected);
        }
        // Only a full rebind sets the listener. Later status or tool changes keep reusing the same
        // mCallback.
        if ((dirtyFlags & 0x4L) != 0) {
            this.rootLayout.setOnClickListener(mCallback);
        }
    }

    @Nullable
    public final View.OnClickListener mCallback;

    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        EditTool status = ToolItemBindingImpl.this.status;
        DomainClickHandler tool = ToolItemBindingImpl.this.tool;
        if (tool != null) {
            tool.dispatchClick(status);
        }
    }
}
