/*
 * Collects the views of a tutorial overlay into the fields of PanelRegroupingTutorialBinding:
 * center, bottom and FAQ areas, a skip button, hint texts and two animation indicators. The id
 * table places views in slots 1 to 19 of a 20-entry array, with slot 0 as the root. The
 * constructor passes the views to the parent in its parameter order and schedules one pass. No
 * variables are bound, so the dirty flag only tracks whether that pass is still pending.
 */
package app.databinding;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;

import w.TintableImageView;

public class TutorialOverlayBinding extends PanelRegroupingTutorialBinding {
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.blackMask, 1);
        sViewsWithIds.put(R.id.centerAreaContainer, 2);
        sViewsWithIds.put(R.id.centerArea, 3);
        sViewsWithIds.put(R.id.centerTitle, 4);
        sViewsWithIds.put(R.id.centerDescription, 5);
        sViewsWithIds.put(R.id.centerButton, 6);
        sViewsWithIds.put(R.id.skipButton, 7);
        sViewsWithIds.put(R.id.bottomButton, 8);
        sViewsWithIds.put(R.id.bottomArea, 9);
        sViewsWithIds.put(R.id.bottomDescription, 10);
        sViewsWithIds.put(R.id.fapAreaContainer, 11);
        sViewsWithIds.put(R.id.fapArea, 12);
        sViewsWithIds.put(R.id.faqDescription, 13);
        sViewsWithIds.put(R.id.faqBottomButton, 14);
        sViewsWithIds.put(R.id.helpToBc, 15);
        sViewsWithIds.put(R.id.tapToSeeHintTextRightExtend, 16);
        sViewsWithIds.put(R.id.tapToSeeHintTextLeftExtend, 17);
        sViewsWithIds.put(R.id.circleIndicator, 18);
        sViewsWithIds.put(R.id.slideIndicator, 19);
    }
    @NonNull
    public final RelativeLayout mboundView0;
    /**
     * Holds -1 until the constructor's invalidateAll sets it to 1; executeBindings then sets it to
     * 0 without touching any view.
     */
    public long mDirtyFlags = -1L;

    public TutorialOverlayBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }

    public TutorialOverlayBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments are in the parent's order, not slot order: slot 1, the mask, comes first, then
        // slots 9, 8 and 10. The two LottieAnimationView arguments, slots 18 and 19, share a type,
        // as do many TextView arguments, so a swap would compile and bind the wrong view.
        super(bindingComponent, root, 0, (View) bindings[1], (RelativeLayout) bindings[9], (TextView) bindings[8], (TextView) bindings[10], (RelativeLayout) bindings[3], (RelativeLayout) bindings[2], (TextView) bindings[6], (TextView) bindings[5], (TextView) bindings[4], (LottieAnimationView) bindings[18], (RelativeLayout) bindings[12], (RelativeLayout) bindings[11], (TextView) bindings[14], (TextView) bindings[13], (TintableImageView) bindings[15], (TextView) bindings[7], (LottieAnimationView) bindings[19], (AppCompatTextView) bindings[17], (AppCompatTextView) bindings[16]);

        this.mboundView0 = (RelativeLayout) bindings[0];
        // Only the root's tag is cleared here, as slot 0 is the one slot with no id table entry.
        this.mboundView0.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int index, Object data, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L;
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
