/*
 * Binds a premium banner layout whose view fields belong to the LayoutWithGuidelinesBinding
 * superclass. mapBindings places nine ids into a ten-slot array. The second constructor casts
 * slots 1 to 9 into the superclass constructor's arguments and keeps slot 0 as the root.
 * invalidateAll, hasPendingBindings and executeBindings coordinate through dirtyFlags under the
 * instance lock.
 */
package app.databinding2;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;


public class PremiumBannerDescBinding extends LayoutWithGuidelinesBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    // set bits mark pending bindings; starts fully dirty
    public long dirtyFlags = -1L;
    static {
        // Slots run from 1 to 9 in this put order, with the start padding guideline at slot 2 and
        // the end padding guideline at slot 3.
        sViewsWithIds.put(R.id.bannerArea, 1);
        sViewsWithIds.put(R.id.bannerStartPadding, 2);
        sViewsWithIds.put(R.id.bannerEndPadding, 3);
        sViewsWithIds.put(R.id.premiumBannerAppName, 4);
        sViewsWithIds.put(R.id.premiumBannerPremiumDesc, 5);
        sViewsWithIds.put(R.id.settingPremiumInnerContainer, 6);
        sViewsWithIds.put(R.id.settingPremiumCtaBtn, 7);
        sViewsWithIds.put(R.id.settingPremiumCtaTextView, 8);
        sViewsWithIds.put(R.id.settingPremiumCtaShine, 9);
    }
    // views
    @NonNull
    public final ConstraintLayout rootLayout;

    public PremiumBannerDescBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots are the nine mapped ids plus slot 0 for the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    public PremiumBannerDescBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 3 is passed before slot 2, so the end padding guideline comes before the start one
        // in the superclass argument list. Both casts are to Guideline, so exchanging the two
        // slots would still run but would swap which view each parameter receives.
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
        // Overwrites the -1 left by the field initializer with 1 and requests a rebind.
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
        // With 0 local fields passed to the superclass, nothing is observed, so this never asks
        // for a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }
}
