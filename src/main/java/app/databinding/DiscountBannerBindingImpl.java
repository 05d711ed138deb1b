/*
 * Concrete binding for the discount banner: it maps the layout's views into slots, attaches two
 * click listeners, and forwards each click, along with the current launcher item, to one of the
 * two handler variables. The setters only record a dirty bit and request a rebind. executeBindings
 * reacts only to the full-invalidation bit, so the handlers and the item are read from their
 * fields when a click arrives, not pushed into views. After construction, every read and write of
 * dirtyFlags happens under the object's own lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import callback.ClickListeners;
import com.torletro.youcammakeup.utility.ClickHandler;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

public class DiscountBannerBindingImpl extends DiscountBannerBaseBinding implements ClickListeners.ClickCallback {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Maps view ids to slots 2 to 7 of the array mapBindings builds; slots 0 and 1, the container
     * and backgroundView, are filled from the views' binding tags instead.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.discountBannerBackground, 2);
        sViewsWithIds.put(R.id.vertical_guideline_1, 3);
        sViewsWithIds.put(R.id.vertical_guideline_2, 4);
        sViewsWithIds.put(R.id.vertical_guideline_3, 5);
        sViewsWithIds.put(R.id.specialDiscountText, 6);
        sViewsWithIds.put(R.id.discountTimerText, 7);
    }

    /**
     * Bit 16 means a full rebind; bits 2, 4 and 8 mark the background handler, the launcher item
     * and the timer handler. The -1 start value is replaced by 16 when the constructor calls
     * invalidateAll.
     */
    public long dirtyFlags = -1L;

    @Nullable
    public final View.OnClickListener containerClickListener;

    @Nullable
    public final View.OnClickListener backgroundClickListener;

    public DiscountBannerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 is the slot count, one more than the highest index in sViewsWithIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    public DiscountBannerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] objects) {
        // Slot 0 is the root ConstraintLayout and slot 1 the background View; the image, text and
        // guideline views come from the id map, with slot 2, the image, taken from
        // discountBannerBackground.
        super(bindingComponent, root, 0, (View) objects[1], (ConstraintLayout) objects[0], (ImageView) objects[2], (TextView) objects[7], (TextView) objects[6], (Guideline) objects[3], (Guideline) objects[4], (Guideline) objects[5]);
        // Clears the binding tags that mapBindings read, so these views keep no leftover tag.
        this.backgroundView.setTag(null);
        this.container.setTag(null);
        setRootTag(root);
        // Id 1 belongs to the container's listener, and _internalCallbackOnClick sends it to the background
        // handler.
        this.containerClickListener = new ClickListeners(this, 1);
        // Id 2 belongs to the background view's listener, and _internalCallbackOnClick sends it to the timer
        // handler.
        this.backgroundClickListener = new ClickListeners(this, 2);
        // Runs after both listeners exist, since the rebind it requests attaches them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 16L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object variable, int bindingVariable) {
        return false;
    }

    @Override
    public void setBackgroundClickHandler(@Nullable ClickHandler backgroundClickHandler) {
        this.mBackgroundClickHandler = backgroundClickHandler;
        synchronized (this) {
            this.dirtyFlags |= 2L;
        }
        // Passes the variable id so property-change observers of this binding hear of the new
        // handler; bit 2 itself is tested by no branch of executeBindings.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setTimerClickHandler(@Nullable ClickHandler timerClickHandler) {
        this.mTimerClickHandler = timerClickHandler;
        synchronized (this) {
            this.dirtyFlags |= 8L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void setLauncherItem(@Nullable com.torletro.youcammakeup.ui.launcher.LauncherDiscountCountDownBanner launcherItem) {
        this.mLauncherItem = launcherItem;
        synchronized (this) {
            this.dirtyFlags |= 4L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg) {
        // An unknown sourceId matches no case and does nothing; a null handler drops the click,
        // while a null launcher item is still passed on.
        switch (sourceId) {
            case 1: {
                com.torletro.youcammakeup.ui.launcher.LauncherDiscountCountDownBanner launcherItem = this.mLauncherItem;
                ClickHandler backgroundClickHandler = this.mBackgroundClickHandler;
                boolean backgroundClickHandlerJavaLangObjectNull = (backgroundClickHandler) != (null);
                if (backgroundClickHandlerJavaLangObjectNull) {
                    backgroundClickHandler.dispatchClick(launcherItem);
                }
                break;
            }
            case 2: {
                com.torletro.youcammakeup.ui.launcher.LauncherDiscountCountDownBanner launcherItem = this.mLauncherItem;
                ClickHandler timerClickHandler = this.mTimerClickHandler;
                boolean timerClickHandlerJavaLangObjectNull = (timerClickHandler) != (null);
                if (timerClickHandlerJavaLangObjectNull) {
                    timerClickHandler.dispatchClick(launcherItem);
                }
                break;
            }
        }
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        // The flags are copied and reset under the lock, so a setter that runs meanwhile sets bits
        // for the next pass instead of having them lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // Listeners are attached only after a full invalidation
        if ((dirtyFlags & 16L) != 0L) {
            this.backgroundView.setOnClickListener(this.backgroundClickListener);
            this.container.setOnClickListener(this.containerClickListener);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }
}
