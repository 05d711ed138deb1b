package app.databinding;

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
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.ViewIds;

/**
 * Concrete binding for body_tuner_main. Views are resolved by slot index into the fields that
 * BodyTunerMainBinding declares.
 */
public class BodyTunerEditBinding extends BodyTunerMainBinding {
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Slots 3 to 33 are id-only views. Slots 1 and 2 carry no id entry here, yet the
        // constructor reads them as contentLayout and topbarLayout. The gap is consistent because
        // their tags are cleared after the superclass call.
        sViewsWithIds.put(ViewIds.bodyTunerSwitchButton, 3);
        sViewsWithIds.put(ViewIds.cancelRenewReminderContainer, 4);
        sViewsWithIds.put(ViewIds.featureRoomCompareBtn, 5);
        sViewsWithIds.put(ViewIds.viewerLayout, 6);
        sViewsWithIds.put(ViewIds.multiplePeopleSelectorDescription, 7);
        sViewsWithIds.put(ViewIds.text_with_shadow_layer_1, 8);
        sViewsWithIds.put(ViewIds.text_with_shadow_layer_2, 9);
        sViewsWithIds.put(ViewIds.editBtnAndPanelContainer, 10);
        sViewsWithIds.put(ViewIds.sliderPanelContainer, 11);
        sViewsWithIds.put(ViewIds.SliderPanel, 12);
        sViewsWithIds.put(ViewIds.EffectSeekBar, 13);
        sViewsWithIds.put(ViewIds.seekBarText, 14);
        sViewsWithIds.put(ViewIds.seekBarRightText, 15);
        sViewsWithIds.put(ViewIds.sliderPanelContainerMask, 16);
        sViewsWithIds.put(ViewIds.editViewBottomBarRegion, 17);
        sViewsWithIds.put(ViewIds.bottomToolBar, 18);
        sViewsWithIds.put(ViewIds.bottomPanelRegion, 19);
        sViewsWithIds.put(ViewIds.multiPeopleSelectorButton, 20);
        sViewsWithIds.put(ViewIds.topbarTextView, 21);
        sViewsWithIds.put(ViewIds.topbarContainerMask, 22);
        sViewsWithIds.put(ViewIds.multiPeopleSelectorHint, 23);
        sViewsWithIds.put(ViewIds.featureRoomProtectCompareBtn, 24);
        sViewsWithIds.put(ViewIds.armAdjustGroup, 25);
        sViewsWithIds.put(ViewIds.armAdjustLeft, 26);
        sViewsWithIds.put(ViewIds.armAdjustLeftDivider, 27);
        sViewsWithIds.put(ViewIds.armAdjustOverall, 28);
        sViewsWithIds.put(ViewIds.armAdjustRightDivider, 29);
        sViewsWithIds.put(ViewIds.armAdjustRight, 30);
        sViewsWithIds.put(ViewIds.tryBeforeBuyView, 31);
        sViewsWithIds.put(ViewIds.tryBeforeBuyBackgroundView, 32);
        sViewsWithIds.put(ViewIds.tryBeforeBuyWebFragment, 33);
    }
    @NonNull
    public final RelativeLayout mboundView0;
    public long mDirtyFlags = -1L;

    public BodyTunerEditBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count of 34 covers slots 0 to 33. Adding a view with a higher slot requires raising
        // it.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 34, sIncludes, sViewsWithIds));
    }

    public BodyTunerEditBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order follows the BodyTunerMainBinding constructor, not slot order. Several
        // neighbours are the same type, such as the arm buttons in slots 26, 28 and 30 and the
        // dividers in slots 27 and 29, so a swap compiles but wires the wrong view.
        super(bindingComponent, root, 0, (SeekBar) bindings[13], (RelativeLayout) bindings[12], (RadioGroup) bindings[25], (AppCompatRadioButton) bindings[26], (TextView) bindings[27], (AppCompatRadioButton) bindings[28], (AppCompatRadioButton) bindings[30], (TextView) bindings[29], (View) bindings[3], (FrameLayout) bindings[19], (FrameLayout) bindings[18], (View) bindings[4], (LinearLayout) bindings[10], (RelativeLayout) bindings[17], (View) bindings[5], (TintableImageView) bindings[24], (View) bindings[20], (AppCompatTextView) bindings[23], (RelativeLayout) bindings[7], (TextView) bindings[15], (AppCompatTextView) bindings[14], (RelativeLayout) bindings[11], (View) bindings[16], (RelativeLayout) bindings[1], (TextView) bindings[8], (TextView) bindings[9], (RelativeLayout) bindings[2], (View) bindings[22], (TextView) bindings[21], (View) bindings[32], (RelativeLayout) bindings[31], (FrameLayout) bindings[33], (RelativeLayout) bindings[6]);

        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);

        // These two views are bound through the superclass fields, so their binding tags are
        // cleared through those fields rather than through a local field.
        this.contentLayout.setTag(null);
        this.topbarLayout.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This is the only dirty bit. With no variables declared, it serves just to schedule
            // one no-op bind.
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
