/*
 * Finds the root ConstraintLayout and twenty id-bearing views, passes the twenty to the parent
 * constructor and keeps the root itself. The layout has no bound expressions or observables, so
 * the only state is the dirty flag. invalidateAll sets it, executeBindings clears it and
 * hasPendingBindings reports whether it is non-zero.
 */
package app.databinding2;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;


public class SettingsMyCreditBindingImpl extends SettingsMyCreditBinding {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Slots follow the ids' order here, 1 through 20, with slot 0 reserved for the root. Note
        // R.id.creditQuestion and R.id.creditDetail, whose fields are creditQuestionIcon and
        // creditDetailCard.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.creditTitleLayout, 1);
        sViewsWithIds.put(R.id.creditTitle, 2);
        sViewsWithIds.put(R.id.creditQuestion, 3);
        sViewsWithIds.put(R.id.divider, 4);
        sViewsWithIds.put(R.id.currentCreditsLayout, 5);
        sViewsWithIds.put(R.id.creditCoinIcon, 6);
        sViewsWithIds.put(R.id.creditValue, 7);
        sViewsWithIds.put(R.id.creditValueLabel, 8);
        sViewsWithIds.put(R.id.creditDetail, 9);
        sViewsWithIds.put(R.id.detailArrowIcon, 10);
        sViewsWithIds.put(R.id.subscribeLayout, 11);
        sViewsWithIds.put(R.id.subscriptionTitle, 12);
        sViewsWithIds.put(R.id.subscribeValue, 13);
        sViewsWithIds.put(R.id.subscribeCreditsLabel, 14);
        sViewsWithIds.put(R.id.subscribeBtn, 15);
        sViewsWithIds.put(R.id.paysAsYouGoLayout, 16);
        sViewsWithIds.put(R.id.paysAsYouGoTitle, 17);
        sViewsWithIds.put(R.id.paysAsYouGoValue, 18);
        sViewsWithIds.put(R.id.payAsYouGoCreditsLabel, 19);
        sViewsWithIds.put(R.id.paysAsYouGoBtn, 20);
    }
    // views
    @NonNull
    public final ConstraintLayout rootLayout;

    public SettingsMyCreditBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 21 slots: the root plus the twenty ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    public SettingsMyCreditBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's alphabetical parameter order, not slot order. For example,
        // the first argument, creditCoinIcon, is slot 6 and the last, subscriptionTitle, is slot
        // 12. Each cast must match the type of the view the layout puts in that slot.
        super(bindingComponent, root, 0
            , (ImageView) bindings[6]
            , (CardView) bindings[9]
            , (ImageView) bindings[3]
            , (AppCompatTextView) bindings[2]
            , (RelativeLayout) bindings[1]
            , (AppCompatTextView) bindings[7]
            , (AppCompatTextView) bindings[8]
            , (ConstraintLayout) bindings[5]
            , (ImageView) bindings[10]
            , (View) bindings[4]
            , (AppCompatTextView) bindings[19]
            , (AppCompatTextView) bindings[20]
            , (CardView) bindings[16]
            , (AppCompatTextView) bindings[17]
            , (AppCompatTextView) bindings[18]
            , (AppCompatTextView) bindings[15]
            , (AppCompatTextView) bindings[14]
            , (CardView) bindings[11]
            , (AppCompatTextView) bindings[13]
            , (AppCompatTextView) bindings[12]
            );
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the tag the library put on the root, then setRootTag stores this binding on the
        // root view. invalidateAll comes last so the first rebind is requested only after every
        // field is set.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Assigns rather than ORs, since 0x1 is the only bit this class uses. The lock guards the
     * flags against a concurrent executeBindings.
     */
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

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public   long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
