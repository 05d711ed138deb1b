/*
 * Binds a launcher discount banner. The layout's views are gathered into an array and handed to
 * LauncherBannerBinding, and the bit mask mDirtyFlags records which bindable values have changed.
 * Each setter sets its bit and requests a rebind. executeBindings then reads and clears the mask
 * under the lock, sets priceText from the title when needed, and attaches the two click listeners
 * on a full rebind. Clicks return through _internalCallbackOnClick, which passes the current item
 * to the primary or secondary ClickHandler.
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
import com.torletro.youcammakeup.ui.launcher.LauncherDiscountCountDownBanner;
import com.torletro.youcammakeup.utility.ClickHandler;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class DiscountBannerBinding extends LauncherBannerBinding implements ClickListeners.ClickCallback {
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    @Nullable
    public final View.OnClickListener mboundView1;
    @Nullable
    public final View.OnClickListener mboundView2;
    public long mDirtyFlags;

    static {
        // Maps layout ids to slots in the array that mapBindings fills. Slots 0 to 2 hold the
        // views whose tags the constructor clears, so id-mapped slots start at 3.
        sViewsWithIds.put(R.id.discountBannerBackground, 3);
        sViewsWithIds.put(R.id.vertical_guideline_1, 4);
        sViewsWithIds.put(R.id.vertical_guideline_2, 5);
        sViewsWithIds.put(R.id.vertical_guideline_3, 6);
        sViewsWithIds.put(R.id.horizontal_guideline, 7);
        sViewsWithIds.put(R.id.specialDiscountTitleText, 8);
        sViewsWithIds.put(R.id.specialDiscountText, 9);
    }

    public DiscountBannerBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View view) {
        // 10 is the array size, one slot for each index 0 through 9 used in the constructor.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 10, sIncludes, sViewsWithIds));
    }

    public DiscountBannerBinding(DataBindingComponent bindingComponent, View view, Object[] objArr) {
        // Each index must match the slot registered above and the parameter order of
        // LauncherBannerBinding; for example, slot 2 becomes backgroundView and slot 0 becomes
        // contentLayout.
        super(bindingComponent, view, 0, (View) objArr[2], (ConstraintLayout) objArr[0], (ImageView) objArr[3], (TextView) objArr[1], (Guideline) objArr[7], (TextView) objArr[9], (TextView) objArr[8], (Guideline) objArr[4], (Guideline) objArr[5], (Guideline) objArr[6]);
        // Starts with every bit set; invalidateAll below narrows the mask to the full-rebind bit
        // 16.
        this.mDirtyFlags = -1;
        this.backgroundView.setTag(null);
        this.contentLayout.setTag(null);
        this.priceText.setTag(null);
        setRootTag(view);
        // Each listener carries an id, 1 or 2, that _internalCallbackOnClick uses to pick a
        // handler; both are created once here and attached in executeBindings.
        this.mboundView2 = new ClickListeners(this, 2);
        this.mboundView1 = new ClickListeners(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 16 marks a full rebind; the setters use bits 1 (title), 2 (primary action), 4
            // (item) and 8 (secondary action).
            this.mDirtyFlags = 16;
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
        long j;
        synchronized (this) {
            // Reading and clearing the mask together under the lock means a setter running
            // concurrently is either applied in this pass or leaves its bit for the next one.
            j = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        String str = this.mTitle;
        // 17 is title bit 1 plus full-rebind bit 16, so the text updates when either is set; after
        // only setItem the mask is 4, j2 is 0, and priceText is left as it is.
        long j2 = j & 17;
        // Listeners are attached only on a full rebind; they read the handlers and the item when
        // clicked, so later changes to those fields take effect without touching the views.
        if ((j & 16) != 0) {
            this.backgroundView.setOnClickListener(this.mboundView2);
            this.contentLayout.setOnClickListener(this.mboundView1);
        }
        if (j2 != 0) {
            TextViewBindingAdapter.setText(this.priceText, str);
        }
    }

    @Override
    public boolean onFieldChange(int i, Object obj, int i2) {
        // No observable fields are registered, so no change here triggers a rebind.
        return false;
    }

    @Override
    public void setPrimaryAction(@Nullable ClickHandler clickHandler) {
        this.mPrimaryAction = clickHandler;
        synchronized (this) {
            // executeBindings tests only bits 1 and 16, so this bit changes no view; the click
            // path reads the new handler directly.
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setSecondaryAction(@Nullable ClickHandler clickHandler) {
        this.mSecondaryAction = clickHandler;
        synchronized (this) {
            this.mDirtyFlags |= 8;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void setTitle(@Nullable String str) {
        this.mTitle = str;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void setItem(@Nullable LauncherDiscountCountDownBanner launcherDiscountCountDownBanner) {
        this.mItem = launcherDiscountCountDownBanner;
        synchronized (this) {
            this.mDirtyFlags |= 4;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    // Callback 1 is attached to contentLayout, callback 2 to backgroundView.
    @Override
    public final void _internalCallbackOnClick(int i, View view) {
        // Id 2 goes to the secondary handler, and any id other than 1 or 2 does nothing; a null
        // handler ignores the click, while a null item is still passed on.
        if (i != 1) {
            if (i == 2) {
                LauncherDiscountCountDownBanner launcherDiscountCountDownBanner = this.mItem;
                ClickHandler clickHandler = this.mSecondaryAction;
                if (clickHandler != null) {
                    clickHandler.dispatchClick(launcherDiscountCountDownBanner);
                }
            }
            return;
        }
        ClickHandler clickHandler2 = this.mPrimaryAction;
        LauncherDiscountCountDownBanner launcherDiscountCountDownBanner2 = this.mItem;
        if (clickHandler2 != null) {
            clickHandler2.dispatchClick(launcherDiscountCountDownBanner2);
        }
    }
}
