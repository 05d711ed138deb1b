/*
 * Binds the animated effect editor layout. It fills a 31-slot array with the layout's views by id,
 * casts and passes them to AnimatedEffectMainBaseBinding in that class's parameter order, and
 * keeps the root RelativeLayout itself. No variables are bound, so the dirty mask holds only the
 * single bit set by invalidateAll, and executeBindings just clears it. As a result,
 * hasPendingBindings reports true from construction until the first executeBindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import w.AutoResizeTextView;

public class EffectEditorBinding extends AnimatedEffectMainBaseBinding {
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    @NonNull
    public final RelativeLayout mboundView0;
    public long mDirtyFlags;

    static {
        // Slot 0 is the root, which the constructor takes separately, so ids here run from 1 to
        // 30.
        sViewsWithIds.put(R.id.viewerLayout, 1);
        sViewsWithIds.put(R.id.animationTakePhotoView, 2);
        sViewsWithIds.put(R.id.editBtnAndPanelContainer, 3);
        sViewsWithIds.put(R.id.rotateContainer, 4);
        sViewsWithIds.put(R.id.rotateControlText, 5);
        sViewsWithIds.put(R.id.rotateControlTextAlign, 6);
        sViewsWithIds.put(R.id.sliderPanelContainer, 7);
        sViewsWithIds.put(R.id.SliderPanel, 8);
        sViewsWithIds.put(R.id.seekBarText, 9);
        sViewsWithIds.put(R.id.EffectSeekBar, 10);
        sViewsWithIds.put(R.id.EffectSeekBarReset, 11);
        sViewsWithIds.put(R.id.autoMosaicApply, 12);
        sViewsWithIds.put(R.id.seekBarRightText, 13);
        sViewsWithIds.put(R.id.animationPlayContainer, 14);
        sViewsWithIds.put(R.id.playCursor, 15);
        sViewsWithIds.put(R.id.pauseButton, 16);
        sViewsWithIds.put(R.id.playButton, 17);
        sViewsWithIds.put(R.id.editViewBottomBarRegion, 18);
        sViewsWithIds.put(R.id.bottomToolBar, 19);
        sViewsWithIds.put(R.id.bottomPanelRegion, 20);
        sViewsWithIds.put(R.id.animationPreviewMask, 21);
        sViewsWithIds.put(R.id.animationImageRoundView, 22);
        sViewsWithIds.put(R.id.animationPreviewImage, 23);
        sViewsWithIds.put(R.id.animationFlashView, 24);
        sViewsWithIds.put(R.id.animationPreviewCloseBtn, 25);
        sViewsWithIds.put(R.id.topbarContainer, 26);
        sViewsWithIds.put(R.id.topbarTextView, 27);
        sViewsWithIds.put(R.id.tryBeforeBuyView, 28);
        sViewsWithIds.put(R.id.tryBeforeBuyBackgroundView, 29);
        sViewsWithIds.put(R.id.tryBeforeBuyWebFragment, 30);
    }

    public EffectEditorBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View view) {
        // 31 is the slot count, covering index 0 and ids 1 through 30.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 31, sIncludes, sViewsWithIds));
    }

    public EffectEditorBinding(DataBindingComponent bindingComponent, View view, Object[] objArr) {
        // Each cast must match the view type at that slot and the superclass parameter order; for
        // example, slot 10 (EffectSeekBar) is passed first as a SeekBar and slot 1 (viewerLayout)
        // last. A mismatch throws ClassCastException during construction.
        super(bindingComponent, view, 0, (SeekBar) objArr[10], (ImageView) objArr[11], (RelativeLayout) objArr[8], (View) objArr[24], (RelativeLayout) objArr[22], (RelativeLayout) objArr[14], (ImageView) objArr[25], (ImageView) objArr[23], (View) objArr[21], (ImageView) objArr[2], (AutoResizeTextView) objArr[12], (FrameLayout) objArr[20], (FrameLayout) objArr[19], (LinearLayout) objArr[3], (RelativeLayout) objArr[18], (ImageView) objArr[16], (ImageView) objArr[17], (ProgressBar) objArr[15], (RelativeLayout) objArr[4], (TextView) objArr[5], (TextView) objArr[6], (TextView) objArr[13], (AppCompatTextView) objArr[9], (ConstraintLayout) objArr[7], (RelativeLayout) objArr[26], (TextView) objArr[27], (View) objArr[29], (RelativeLayout) objArr[28], (FrameLayout) objArr[30], (RelativeLayout) objArr[1]);
        // The all-ones value is replaced by 1 in invalidateAll below; either way the mask is
        // nonzero, so a first binding pass is pending.
        this.mDirtyFlags = -1;
        this.mboundView0 = (RelativeLayout) objArr[0];
        // Clears the root's layout tag before setRootTag ties the view to this binding.
        this.mboundView0.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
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
    public boolean onFieldChange(int i, Object obj, int i2) {
        // Nothing is observed, so field changes never request a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        // Only clears the mask; with no variables there are no view values to update.
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
    }
}
