/*
 * Wires the views of an inflated body tuner screen into the fields of BodyTunerMainBinding and
 * supplies the data binding life cycle for a layout with no bound variables. The static id table
 * tells mapBindings which array slot each view id fills. The constructor hands the slots to the
 * parent in the parent's parameter order, clears the tags of the unlisted slots and schedules a
 * first pass. The dirty flag only records whether a pass is pending: executeBindings resets it and
 * sets nothing, so hasPendingBindings turns false once that pass has run.
 */
package app.databinding;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import w.TintableImageView;

public class BodyTunerEditBinding extends BodyTunerMainBinding {
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Maps each view id to its slot in the 34-entry array built by mapBindings. Slots 0, 1 and 2
     * are absent, and they are the views whose tags the constructor clears. A new id in the layout
     * needs both an entry here and a place in the super call.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.bodyTunerSwitchButton, 3);
        sViewsWithIds.put(R.id.cancelRenewReminderContainer, 4);
        sViewsWithIds.put(R.id.featureRoomCompareBtn, 5);
        sViewsWithIds.put(R.id.viewerLayout, 6);
        sViewsWithIds.put(R.id.multiplePeopleSelectorDescription, 7);
        sViewsWithIds.put(R.id.text_with_shadow_layer_1, 8);
        sViewsWithIds.put(R.id.text_with_shadow_layer_2, 9);
        sViewsWithIds.put(R.id.editBtnAndPanelContainer, 10);
        sViewsWithIds.put(R.id.sliderPanelContainer, 11);
        sViewsWithIds.put(R.id.SliderPanel, 12);
        sViewsWithIds.put(R.id.EffectSeekBar, 13);
        sViewsWithIds.put(R.id.seekBarText, 14);
        sViewsWithIds.put(R.id.seekBarRightText, 15);
        sViewsWithIds.put(R.id.sliderPanelContainerMask, 16);
        sViewsWithIds.put(R.id.editViewBottomBarRegion, 17);
        sViewsWithIds.put(R.id.bottomToolBar, 18);
        sViewsWithIds.put(R.id.bottomPanelRegion, 19);
        sViewsWithIds.put(R.id.multiPeopleSelectorButton, 20);
        sViewsWithIds.put(R.id.topbarTextView, 21);
        sViewsWithIds.put(R.id.topbarContainerMask, 22);
        sViewsWithIds.put(R.id.multiPeopleSelectorHint, 23);
        sViewsWithIds.put(R.id.featureRoomProtectCompareBtn, 24);
        sViewsWithIds.put(R.id.armAdjustGroup, 25);
        sViewsWithIds.put(R.id.armAdjustLeft, 26);
        sViewsWithIds.put(R.id.armAdjustLeftDivider, 27);
        sViewsWithIds.put(R.id.armAdjustOverall, 28);
        sViewsWithIds.put(R.id.armAdjustRightDivider, 29);
        sViewsWithIds.put(R.id.armAdjustRight, 30);
        sViewsWithIds.put(R.id.tryBeforeBuyView, 31);
        sViewsWithIds.put(R.id.tryBeforeBuyBackgroundView, 32);
        sViewsWithIds.put(R.id.tryBeforeBuyWebFragment, 33);
    }
    @NonNull
    public final RelativeLayout mboundView0;
    /**
     * Starts at -1 so every bit counts as dirty, until the constructor's invalidateAll narrows it
     * to 1. Any nonzero value means a pass is pending.
     */
    public long mDirtyFlags = -1L;

    public BodyTunerEditBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 34 is one more than the highest slot, 33, so every slot named in the table and in the
        // super call fits.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 34, sIncludes, sViewsWithIds));
    }

    public BodyTunerEditBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent constructor's order, not slot order: slot 13, the seek bar,
        // comes first and slot 12, the slider panel, second. Each cast must match the view's type
        // in the layout, or construction throws ClassCastException. Two View-typed slots swapped
        // would compile and run while wiring the wrong views.
        super(bindingComponent, root, 0, (SeekBar) bindings[13], (RelativeLayout) bindings[12], (RadioGroup) bindings[25], (AppCompatRadioButton) bindings[26], (TextView) bindings[27], (AppCompatRadioButton) bindings[28], (AppCompatRadioButton) bindings[30], (TextView) bindings[29], (View) bindings[3], (FrameLayout) bindings[19], (FrameLayout) bindings[18], (View) bindings[4], (LinearLayout) bindings[10], (RelativeLayout) bindings[17], (View) bindings[5], (TintableImageView) bindings[24], (View) bindings[20], (AppCompatTextView) bindings[23], (RelativeLayout) bindings[7], (TextView) bindings[15], (AppCompatTextView) bindings[14], (RelativeLayout) bindings[11], (View) bindings[16], (RelativeLayout) bindings[1], (TextView) bindings[8], (TextView) bindings[9], (RelativeLayout) bindings[2], (View) bindings[22], (TextView) bindings[21], (View) bindings[32], (RelativeLayout) bindings[31], (FrameLayout) bindings[33], (RelativeLayout) bindings[6]);

        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);

        this.contentLayout.setTag(null);
        this.topbarLayout.setTag(null);

        // Stores this binding on the root view so it can be looked up from the view, then
        // invalidateAll requests the first pass.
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
