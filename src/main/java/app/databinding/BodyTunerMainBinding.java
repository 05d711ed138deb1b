/*
 * Declares the view references shared by bindings of the body_tuner_main layout, and the static
 * factories that inflate that layout. A concrete subclass such as BodyTunerEditBinding locates the
 * views and passes them into the constructor, which stores each in a final public field. Both
 * inflate overloads end in inflateInternal with the same layout resource. The fields are filled
 * once there and never reassigned.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import w.TintableImageView;

public abstract class BodyTunerMainBinding extends ViewDataBinding {
    @NonNull
    final public SeekBar effectSeekBar;

    @NonNull
    final public RelativeLayout sliderPanel;

    /**
     * The group and the five fields after it are filled from slots 25 to 30 of the subclass's
     * array.
     */
    @NonNull
    final public RadioGroup armAdjustGroup;

    @NonNull
    final public AppCompatRadioButton armLeftButton;

    @NonNull
    final public TextView armLeftDivider;

    @NonNull
    final public AppCompatRadioButton armOverallButton;

    @NonNull
    final public AppCompatRadioButton armRightButton;

    @NonNull
    final public TextView armRightDivider;

    @NonNull
    final public View bodyTunerSwitch;

    @NonNull
    final public FrameLayout bottomPanelRegion;

    @NonNull
    final public FrameLayout bottomToolBar;

    @NonNull
    final public View cancelRenewContainer;

    @NonNull
    final public LinearLayout editPanelContainer;

    @NonNull
    final public RelativeLayout bottomBarRegion;

    @NonNull
    final public View compareButton;

    @NonNull
    final public TintableImageView protectCompareButton;

    @NonNull
    final public View multiPeopleButton;

    @NonNull
    final public AppCompatTextView multiPeopleHint;

    @NonNull
    final public RelativeLayout multiPeopleDescription;

    @NonNull
    final public TextView seekBarRightText;

    @NonNull
    final public AppCompatTextView seekBarText;

    @NonNull
    final public RelativeLayout sliderPanelContainer;

    @NonNull
    final public View sliderMask;

    /**
     * contentLayout and topbarLayout come from slots 1 and 2, which have no id table entry, and
     * the subclass sets their tags to null after mapping.
     */
    @NonNull
    final public RelativeLayout contentLayout;

    @NonNull
    final public TextView shadowTextOne;

    @NonNull
    final public TextView shadowTextTwo;

    @NonNull
    final public RelativeLayout topbarLayout;

    @NonNull
    final public View topbarContainerMask;

    @NonNull
    final public TextView topbarTextView;

    @NonNull
    final public View tryBeforeBuyBackground;

    @NonNull
    final public RelativeLayout tryBeforeBuyLayout;

    @NonNull
    final public FrameLayout tryBeforeBuyWebFragment;

    @NonNull
    final public RelativeLayout viewerLayout;

    /**
     * Parameters are positional and many share a type. View is used for the switch, the
     * cancel-renew container, the compare button, the multi-people button, the slider mask, the
     * top bar mask and the try-before-buy background. Reordering arguments in a caller therefore
     * compiles yet binds the wrong view. The local field count is forwarded unchanged;
     * BodyTunerEditBinding passes 0.
     */
    public BodyTunerMainBinding(Object _bindingComponent, View _root, int _localFieldCount, SeekBar EffectSeekBar, RelativeLayout sliderPanel, RadioGroup armAdjustGroup, AppCompatRadioButton armAdjustLeft, TextView armAdjustLeftDivider, AppCompatRadioButton armAdjustOverall, AppCompatRadioButton armAdjustRight, TextView armAdjustRightDivider, View bodyTunerSwitch, FrameLayout bottomPanelRegion, FrameLayout bottomToolBar, View cancelRenewContainer, LinearLayout editPanelContainer, RelativeLayout editViewBottomBarRegion, View featureRoomCompareBtn, TintableImageView featureRoomProtectCompareBtn, View multiPeopleSelectorButton, AppCompatTextView multiPeopleSelectorHint, RelativeLayout multiPeopleSelectorDescription, TextView seekBarRightText, AppCompatTextView seekBarText, RelativeLayout sliderPanelContainer, View sliderPanelContainerMask, RelativeLayout contentLayout, TextView text_with_shadow_layer_1, TextView text_with_shadow_layer_2, RelativeLayout topbarLayout, View topbarContainerMask, TextView topbarTextView, View tryBeforeBuyBackgroundView, RelativeLayout tryBeforeBuyView, FrameLayout tryBeforeBuyWebFragment, RelativeLayout viewerLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.effectSeekBar = EffectSeekBar;
        this.sliderPanel = sliderPanel;
        this.armAdjustGroup = armAdjustGroup;
        this.armLeftButton = armAdjustLeft;
        this.armLeftDivider = armAdjustLeftDivider;
        this.armOverallButton = armAdjustOverall;
        this.armRightButton = armAdjustRight;
        this.armRightDivider = armAdjustRightDivider;
        this.bodyTunerSwitch = bodyTunerSwitch;
        this.bottomPanelRegion = bottomPanelRegion;
        this.bottomToolBar = bottomToolBar;
        this.cancelRenewContainer = cancelRenewContainer;
        this.editPanelContainer = editPanelContainer;
        // Several parameters are stored under other names, for example editViewBottomBarRegion as
        // bottomBarRegion. The same applies to the arm, compare, multi-people, slider mask, shadow
        // text and try-before-buy fields, so code written against layout id names must use these
        // field names.
        this.bottomBarRegion = editViewBottomBarRegion;
        this.compareButton = featureRoomCompareBtn;
        this.protectCompareButton = featureRoomProtectCompareBtn;
        this.multiPeopleButton = multiPeopleSelectorButton;
        this.multiPeopleHint = multiPeopleSelectorHint;
        this.multiPeopleDescription = multiPeopleSelectorDescription;
        this.seekBarRightText = seekBarRightText;
        this.seekBarText = seekBarText;
        this.sliderPanelContainer = sliderPanelContainer;
        this.sliderMask = sliderPanelContainerMask;
        this.contentLayout = contentLayout;
        this.shadowTextOne = text_with_shadow_layer_1;
        this.shadowTextTwo = text_with_shadow_layer_2;
        this.topbarLayout = topbarLayout;
        this.topbarContainerMask = topbarContainerMask;
        this.topbarTextView = topbarTextView;
        this.tryBeforeBuyBackground = tryBeforeBuyBackgroundView;
        this.tryBeforeBuyLayout = tryBeforeBuyView;
        this.tryBeforeBuyWebFragment = tryBeforeBuyWebFragment;
        this.viewerLayout = viewerLayout;
    }

    @NonNull
    public static BodyTunerMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with DataBindingUtil's default component, so callers need not supply one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static BodyTunerMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast holds only if inflateInternal returns a subclass of this type for
        // body_tuner_main; otherwise it throws ClassCastException. Both overloads give the same
        // result when the component passed is the default one.
        return (BodyTunerMainBinding) ViewDataBinding.inflateInternal(inflater, R.layout.body_tuner_main, root, attachToRoot, component);
    }
}
