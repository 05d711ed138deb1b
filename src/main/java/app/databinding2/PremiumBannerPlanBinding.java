/*
 * Binds a premium plan banner layout to the nine fields of PremiumBannerPlanBase. The two-argument
 * constructor has mapBindings fill a ten-slot array using the ids below, and the second
 * constructor casts each slot into the base constructor's argument list and keeps slot 0 as the
 * root. dirtyFlags is shared by invalidateAll, hasPendingBindings and executeBindings under the
 * instance lock, and binding only clears it.
 */
package app.databinding2;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;


public class PremiumBannerPlanBinding extends PremiumBannerPlanBase  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    // set bits mark pending bindings; starts fully dirty
    public long dirtyFlags = -1L;
    static {
        // Same slot layout as the banner description binding, except that slot 5 holds the plan
        // text view instead of a description.
        sViewsWithIds.put(R.id.bannerArea, 1);
        sViewsWithIds.put(R.id.bannerStartPadding, 2);
        sViewsWithIds.put(R.id.bannerEndPadding, 3);
        sViewsWithIds.put(R.id.premiumBannerAppName, 4);
        sViewsWithIds.put(R.id.premiumBannerPlanText, 5);
        sViewsWithIds.put(R.id.settingPremiumInnerContainer, 6);
        sViewsWithIds.put(R.id.settingPremiumCtaBtn, 7);
        sViewsWithIds.put(R.id.settingPremiumCtaTextView, 8);
        sViewsWithIds.put(R.id.settingPremiumCtaShine, 9);
    }
    // views
    @NonNull
    public final ConstraintLayout rootLayout;

    public PremiumBannerPlanBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots are the nine mapped ids plus the root slot, so index 9 is the highest one the
        // constructor reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    public PremiumBannerPlanBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base class order: slot 3, the end guideline, is passed before slot
        // 2. Slot 9, the shine view, is seventh, slot 8, the text, is eighth, and slot 6, the
        // container, is last.
        super(bindingComponent, root, 0
            , (androidx.cardview.widget.CardView) bindings[1]
            , (androidx.constraintlayout.widget.Guideline) bindings[3]
            , (androidx.constraintlayout.widget.Guideline) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (androidx.cardview.widget.CardView) bindings[7]
            , (android.view.View) bindings[9]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
            , (android.widget.LinearLayout) bindings[6]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // By the time this runs, the field initializer has already set dirtyFlags to -1; this call
        // replaces that value with 1 and schedules a rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x1L;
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
        // No observables are registered, since 0 local fields were passed, so there is never a
        // change to report.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }
}
