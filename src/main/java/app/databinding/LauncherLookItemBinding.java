/*
 * Binds one launcher look item to a card. The item's name goes into the title text, its thumbnail
 * URL is loaded into the image, and a tap on the root layout passes the item to the current click
 * handler. Each setter stores its value, sets that value's dirty bit and requests a rebind.
 * executeBindings later reads and clears the bits under the lock and updates only the views those
 * bits name.
 */
package app.databinding;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.torletro.youcammakeup.utility.ClickHandler;
import com.torletro.youcammakeup.utility.DomainClickHandler;
import com.torletro.youcammakeup.ui.launcher.LauncherBindingAdaptersKt;
import androidx.databinding.adapters.TextViewBindingAdapter;
import launcher.LauncherLookItem;
import callback.ClickListeners;

public class LauncherLookItemBinding extends ItemLauncherLookBinding implements ClickListeners.ClickCallback {
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Slots 1 and 2, the thumbnail and the title, have no id entry here. The constructor clears
     * their tags, and the root's, after mapping.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.cardImage, 3);
        sViewsWithIds.put(R.id.launcherLookPremiumIcon, 4);
        sViewsWithIds.put(R.id.verticalGuideline90, 5);
    }

    @NonNull
    public final ConstraintLayout mboundView0;

    @NonNull
    public final ImageView thumbnail;
    /**
     * Bit 1 marks a new click handler, bit 2 a new look item and bit 4 a full rebind. -1 sets all
     * of them until invalidateAll replaces it with 4.
     */
    public long mDirtyFlags = -1L;

    @Nullable
    public final View.OnClickListener mCallback1;

    public LauncherLookItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    public LauncherLookItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (CardView) bindings[3], (AppCompatTextView) bindings[2], (ImageView) bindings[4], (Guideline) bindings[5]);

        this.titleText.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.thumbnail = (ImageView) bindings[1];
        this.thumbnail.setTag(null);

        setRootTag(root);
        // The listener is created once here, and executeBindings attaches it only on the
        // full-rebind pass (bit 4). Replacing the click handler later therefore needs no new
        // listener, because clicks read clickHandler at click time.
        this.mCallback1 = new ClickListeners(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int index, Object data, int fieldId) {
        return false;
    }

    @Override
    public void setClickHandler(@Nullable DomainClickHandler clickHandler) {
        this.clickHandler = clickHandler;

        synchronized (this) {
            // Bit 1 alone binds nothing in executeBindings, since the handler is read when a click
            // arrives, not at bind time.
            this.mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setLookItem(@Nullable LauncherLookItem lookItem) {
        this.lookItem = lookItem;

        synchronized (this) {
            this.mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // Both fields are copied to locals so the null check and the call use the same handler.
        // sourceId is not checked because 1 is the only callback id created here.
        ClickHandler clickHandler = this.clickHandler;
        LauncherLookItem lookItem = this.lookItem;

        // With no handler the tap is dropped; a null look item is still passed on.
        if (clickHandler != null) {
            clickHandler.dispatchClick(lookItem);
        }

    }

    @Override
    public void executeBindings() {
        long j;
        String name;
        String thumbUrl;
        synchronized (this) {
            j = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        LauncherLookItem lookItem = this.lookItem;
        // 6 covers bits 2 and 4, so the text and image refresh on a new item or a full rebind.
        // Example: setLookItem alone leaves j at 2 and j2 at 2, so the views update but the
        // listener is not set again. invalidateAll leaves 4, and both happen.
        long j2 = j & 6;
        if (j2 != 0) {
            // A null item yields a null name and URL, and these are still passed to the title and
            // image adapters below.
            if (lookItem != null) {
                name = lookItem.getName();
                thumbUrl = lookItem.getThumbnailURL();
            } else {
                name = null;
                thumbUrl = null;
            }
        } else {
            name = null;
            thumbUrl = null;
        }
        if ((j & 4L) != 0) {
            this.mboundView0.setOnClickListener(this.mCallback1);
        }
        if (j2 != 0) {
            TextViewBindingAdapter.setText(this.titleText, name);
            LauncherBindingAdaptersKt.loadImage(this.thumbnail, thumbUrl);
        }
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
}
