/*
 * Binds a LauncherTopButton to an item's image and container and routes container clicks to a
 * ClickHandler. The setters set a dirty bit (0x1 for handler, 0x2 for item) and request a rebind,
 * while invalidateAll sets 0x4. executeBindings reads the item's icon, visibility and
 * accessibility label whenever 0x2 or 0x4 is set, and attaches the click listener only on 0x4. A
 * click then reads the current handler and passes it the current item.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.torletro.youcammakeup.ui.launcher.LauncherAccessibilityAdaptersKt;
import com.torletro.youcammakeup.utility.ClickHandler;

import listbinding.BeardPanelAdapters;
import callback.ClickListeners;
import launcher.LauncherTopButton;

public class SelectableItemBindingImpl extends SelectableItemBinding implements ClickListeners.ClickCallback {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    /**
     * With no id table, mapBindings finds both views through their binding tags: slot 0 is the
     * container root and slot 1 the image.
     */
    @Nullable
    public static final SparseIntArray viewIdMap = null;
    // listeners
    @Nullable
    public final android.view.View.OnClickListener mCallback1;

    public SelectableItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, includedLayouts, viewIdMap));
    }
    /**
     * mCallback1 wraps this binding with source id 1 and is created before invalidateAll, so the
     * first executeBindings pass has a listener to attach.
     */
    public SelectableItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageView) bindings[1]
            , (ConstraintLayout) bindings[0]
            );
        this.imageView.setTag(null);
        this.container.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new ClickListeners(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x4L;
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
    public void setItem(@Nullable LauncherTopButton Item) {
        this.item = Item;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    /**
     * Only bit 0x1 is set, and executeBindings has no branch for it: the click path reads
     * this.handler at click time, so no view needs rewriting.
     */
    @Override
    public void setHandler(@Nullable ClickHandler Handler) {
        this.handler = Handler;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    /**
     * Copies both fields to locals so they cannot change between the null check and the call; with
     * no handler a click does nothing, and a null item is passed through as is. sourceId is not
     * used.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // localize variables for thread safety
        // handler
        ClickHandler handler = this.handler;
        // item
        LauncherTopButton item = this.item;
        // handler != null
        boolean handlerJavaLangObjectNull = false;



        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {




            handler.dispatchClick(item);
        }
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            // Flags are copied and zeroed under the lock, so a setter racing with this pass sets a
            // fresh bit for the next pass instead of being lost.
            this.dirtyFlags = 0;
        }
        // localize variables for thread safety
        // Item.iconRes
        int ItemIconRes = 0;
        // item
        LauncherTopButton item = this.item;
        // Item.visibility
        int ItemVisibility = 0;
        // Item.accessibilityLabel
        String ItemAccessibilityLabel = null;

        // Example: setItem after the first pass leaves 0x2; 0x2 & 0x6 is nonzero, so the views
        // refresh, while 0x2 & 0x4 is zero, so the listener is not re-attached. With a null item
        // the defaults apply: icon 0, visibility 0 (View.VISIBLE) and a null label.
        if ((dirtyFlags & 0x6L) != 0) {


                if (item != null) {
                    // read Item.iconRes
                    ItemIconRes = item.getSrc();
                    // read Item.visibility
                    ItemVisibility = item.getVisibility();
                    // read Item.accessibilityLabel
                    ItemAccessibilityLabel = item.getAccessibilityLabel();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x6L) != 0) {

            BeardPanelAdapters.setImageResource(this.imageView, ItemIconRes);
            this.container.setVisibility(ItemVisibility);
            LauncherAccessibilityAdaptersKt.bindAccessibilityLabel(this.container, ItemAccessibilityLabel);
        }
        if ((dirtyFlags & 0x4L) != 0) {

            this.container.setOnClickListener(mCallback1);
        }
    }
    // dirty flag
    public long dirtyFlags = 0xffffffffffffffffL;
}
