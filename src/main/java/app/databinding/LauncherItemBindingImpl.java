/*
 * Binds a launcher item: the title string goes into titleView, the item's image resource and
 * accessibility label go to iconView and the container, and a single click listener on the
 * container passes the item to the click handler. Each setter marks its own dirty bit and requests
 * a rebind. executeBindings then uses bit masks to touch only the views whose inputs changed.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import androidx.databinding.adapters.TextViewBindingAdapter;
import callback.ClickListeners;
import com.torletro.youcammakeup.ui.launcher.LauncherAccessibilityAdaptersKt;
import com.torletro.youcammakeup.utility.ClickHandler;

public class LauncherItemBindingImpl extends LauncherItemBaseBinding implements ClickListeners.ClickCallback {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * No id map is needed: all three slots, container, icon and title, are found by binding tags.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds = null;

    /**
     * Bits: 1 title, 2 click handler, 4 item, 8 full rebind set by invalidateAll.
     */
    public long dirtyFlags = -1L;

    /**
     * container is declared here rather than in the base type, so only this class reaches the root
     * ConstraintLayout through a field.
     */
    @NonNull
    public final ConstraintLayout container;

    @Nullable
    public final View.OnClickListener itemClickListener;

    public LauncherItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    public LauncherItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] objects) {
        super(bindingComponent, root, 0, (TextView) objects[2], (ImageView) objects[1]);
        this.titleView.setTag(null);
        this.container = (ConstraintLayout) objects[0];
        this.container.setTag(null);
        this.iconView.setTag(null);
        setRootTag(root);
        this.itemClickListener = new ClickListeners(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 8L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object variable, int bindingVariable) {
        return false;
    }

    @Override
    public void setClickHandler(@Nullable ClickHandler clickHandler) {
        this.mClickHandler = clickHandler;
        synchronized (this) {
            this.dirtyFlags |= 2L;
        }
        // Bit 2 matches no mask in executeBindings, so a new handler changes no view and is read
        // only when a click arrives.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setTitle(@Nullable String title) {
        this.mTitle = title;
        synchronized (this) {
            this.dirtyFlags |= 1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void setItem(@Nullable com.torletro.youcammakeup.ui.launcher.LauncherDiscountCountDownButton item) {
        this.mItem = item;
        synchronized (this) {
            this.dirtyFlags |= 4L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg) {
        // sourceId is ignored because itemClickListener is the only listener; a null handler drops
        // the click, while a null item is still passed on.
        com.torletro.youcammakeup.ui.launcher.LauncherDiscountCountDownButton item = this.mItem;
        ClickHandler clickHandler = this.mClickHandler;
        boolean clickHandlerJavaLangObjectNull = (clickHandler) != (null);
        if (clickHandlerJavaLangObjectNull) {
            clickHandler.dispatchClick(item);
        }
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        String title = this.mTitle;
        com.torletro.youcammakeup.ui.launcher.LauncherDiscountCountDownButton item = this.mItem;
        // These defaults are what get bound when item is null: image resource 0 and a null
        // accessibility label.
        int itemImageRes = 0;
        String itemAccessibilityLabel = null;
        // 9L: title or full rebind; 12L: item or full rebind; 8L: full rebind only
        if ((dirtyFlags & 12L) != 0L) {
            if (item != null) {
                itemImageRes = item.getSrc();
                itemAccessibilityLabel = item.getAccessibilityLabel();
            }
        }
        // Example: after only setTitle, dirtyFlags is 1, so 1 & 9 is non-zero and the title
        // updates, while 1 & 12 is zero and the icon and label are left alone.
        if ((dirtyFlags & 9L) != 0L) {
            TextViewBindingAdapter.setText(this.titleView, title);
        }
        if ((dirtyFlags & 12L) != 0L) {
            LauncherAccessibilityAdaptersKt.bindAccessibilityLabel(this.container, itemAccessibilityLabel);
            this.iconView.setImageResource(itemImageRes);
        }
        if ((dirtyFlags & 8L) != 0L) {
            this.container.setOnClickListener(this.itemClickListener);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }
}
