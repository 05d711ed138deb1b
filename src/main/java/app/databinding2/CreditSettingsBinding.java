/*
 * Connects the views of a credit settings layout to typed fields, with no data expressions to
 * evaluate. The two-argument constructor has mapBindings walk the inflated view tree and fill a
 * 26-slot array, placing each view id at the slot given in sViewsWithIds. The second constructor
 * casts those slots into the superclass fields and then marks the binding dirty. invalidateAll,
 * hasPendingBindings and executeBindings share dirtyFlags under the instance lock.
 */
package app.databinding2;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;


public class CreditSettingsBinding extends ScrollableContentBinding  {

    /**
     * Null tells mapBindings that this layout has no included layouts to bind.
     */
    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    // set bits mark pending bindings; starts fully dirty
    public long dirtyFlags = -1L;
    static {
        // Each put maps a resource id to the bindings-array slot where mapBindings stores that
        // view. Slot 0 holds the root, so the ids take slots 1 through 25.
        sViewsWithIds.put(R.id.topBar, 1);
        sViewsWithIds.put(R.id.creditSettingsCloseBtn, 2);
        sViewsWithIds.put(R.id.creditCardView, 3);
        sViewsWithIds.put(R.id.currentCreditsLayout, 4);
        sViewsWithIds.put(R.id.creditValue, 5);
        sViewsWithIds.put(R.id.creditQuestion, 6);
        sViewsWithIds.put(R.id.subscribeLayout, 7);
        sViewsWithIds.put(R.id.subscriptionTitle, 8);
        sViewsWithIds.put(R.id.subscribeValue, 9);
        sViewsWithIds.put(R.id.subscribeCreditsLabel, 10);
        sViewsWithIds.put(R.id.subscribeGuideLine, 11);
        sViewsWithIds.put(R.id.subscribeDetailText, 12);
        sViewsWithIds.put(R.id.paysAsYouGoLayout, 13);
        sViewsWithIds.put(R.id.paysAsYouGoTitle, 14);
        sViewsWithIds.put(R.id.payAsYouGoValue, 15);
        sViewsWithIds.put(R.id.payAsYouGoCreditsLabel, 16);
        sViewsWithIds.put(R.id.paysAsYouGoGuideLine, 17);
        sViewsWithIds.put(R.id.payAsYouGoDetailText, 18);
        sViewsWithIds.put(R.id.creditHistoryScrollView, 19);
        sViewsWithIds.put(R.id.historyListLayout, 20);
        sViewsWithIds.put(R.id.subscribeNowLayout, 21);
        sViewsWithIds.put(R.id.subscribeNowBtn, 22);
        sViewsWithIds.put(R.id.proIcon, 23);
        sViewsWithIds.put(R.id.historyLoadingProgress, 24);
        sViewsWithIds.put(R.id.stickyHeader, 25);
    }
    // views
    @NonNull
    public final ConstraintLayout rootLayout;

    public CreditSettingsBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 26 is the 25 mapped ids plus the root slot, so every index used by the second
        // constructor, up to 25, is in range.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds));
    }
    public CreditSettingsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order, not slot order: slot 3 comes first and
        // slot 1 last. A cast throws ClassCastException if the layout has a different view type at
        // that id, and the 0 means no local fields are tracked.
        super(bindingComponent, root, 0
            , (androidx.cardview.widget.CardView) bindings[3]
            , (androidx.core.widget.NestedScrollView) bindings[19]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[20]
            , (android.widget.ProgressBar) bindings[24]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[16]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[18]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[15]
            , (android.view.View) bindings[17]
            , (androidx.cardview.widget.CardView) bindings[13]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[14]
            , (android.widget.ImageView) bindings[23]
            , (android.widget.TextView) bindings[25]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[12]
            , (android.view.View) bindings[11]
            , (androidx.cardview.widget.CardView) bindings[7]
            , (android.widget.LinearLayout) bindings[22]
            , (android.widget.LinearLayout) bindings[21]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
            , (android.widget.RelativeLayout) bindings[1]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Instance initializers run right after the super call, so dirtyFlags is -1 at this point;
        // this call sets it to 1 and requests a rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock pairs with the clear in executeBindings so that a set and a clear never
        // interleave; requestRebind runs only after the lock is released.
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending: 1 after invalidateAll gives true, and 0 after
            // executeBindings gives false.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so no field change ever triggers a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }
}
