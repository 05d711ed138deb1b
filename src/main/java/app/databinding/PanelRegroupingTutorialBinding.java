/*
 * Declares the abstract binding for a three-step tutorial overlay. It holds a dim overlay view,
 * per-step containers, boxes, titles, subtitles and texts, two Lottie animations, a close icon,
 * and skip and next buttons as final fields. The constructor stores the nineteen views it is
 * given, and the static inflate methods build the panel_regrouping_tutorial layout and cast the
 * result to this type. No bindable variables are declared, so callers work with the view fields
 * directly.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import w.TintableImageView;

public abstract class PanelRegroupingTutorialBinding extends ViewDataBinding {
    /**
     * Every view field is final and set once from a constructor argument.
     */
    @NonNull
    public final View dimOverlay;
    @NonNull
    public final RelativeLayout step1Container;
    @NonNull
    public final TextView step1Title;
    @NonNull
    public final TextView step1Text;
    @NonNull
    public final RelativeLayout step2Container;
    @NonNull
    public final RelativeLayout step3Container;
    @NonNull
    public final TextView step2Title;
    @NonNull
    public final TextView step2Text;
    @NonNull
    public final TextView step3Title;
    @NonNull
    public final LottieAnimationView step1Animation;
    @NonNull
    public final RelativeLayout step2Box;
    @NonNull
    public final RelativeLayout step3Box;
    @NonNull
    public final TextView step1Subtitle;
    @NonNull
    public final TextView step2Subtitle;
    @NonNull
    public final TintableImageView closeIcon;
    @NonNull
    public final TextView step3Subtitle;
    @NonNull
    public final LottieAnimationView step2Animation;
    @NonNull
    public final AppCompatTextView skipButton;
    @NonNull
    public final AppCompatTextView nextButton;

    /**
     * The nineteen view arguments are matched by position, and many share the TextView or
     * RelativeLayout type. Swapping two of them compiles but wires the wrong view, so the order
     * must match the subclass that calls this. The int is the count of observed local fields for
     * ViewDataBinding.
     */
    public PanelRegroupingTutorialBinding(final Object o, final View view, final int n, final View dimOverlay, final RelativeLayout step1Container, final TextView step1Title, final TextView step1Text, final RelativeLayout step2Container, final RelativeLayout step3Container, final TextView step2Title, final TextView step2Text, final TextView step3Title, final LottieAnimationView step1Animation, final RelativeLayout step2Box, final RelativeLayout step3Box, final TextView step1Subtitle, final TextView step2Subtitle, final TintableImageView closeIcon, final TextView step3Subtitle, final LottieAnimationView step2Animation, final AppCompatTextView skipButton, final AppCompatTextView nextButton) {
        super(o, view, n);
        this.dimOverlay = dimOverlay;
        this.step1Container = step1Container;
        this.step1Title = step1Title;
        this.step1Text = step1Text;
        this.step2Container = step2Container;
        this.step3Container = step3Container;
        this.step2Title = step2Title;
        this.step2Text = step2Text;
        this.step3Title = step3Title;
        this.step1Animation = step1Animation;
        this.step2Box = step2Box;
        this.step3Box = step3Box;
        this.step1Subtitle = step1Subtitle;
        this.step2Subtitle = step2Subtitle;
        this.closeIcon = closeIcon;
        this.step3Subtitle = step3Subtitle;
        this.step2Animation = step2Animation;
        this.skipButton = skipButton;
        this.nextButton = nextButton;
    }

    @NonNull
    public static PanelRegroupingTutorialBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean b) {
        // Delegates with the default component from DataBindingUtil, which may be null.
        return inflateInternal(layoutInflater, viewGroup, b, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static PanelRegroupingTutorialBinding inflateInternal(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean b, @Nullable final Object o) {
        // The cast requires the inflated layout's binding to be a subclass of this type; otherwise
        // it throws ClassCastException.
        return (PanelRegroupingTutorialBinding)ViewDataBinding.inflateInternal(layoutInflater, R.layout.panel_regrouping_tutorial, viewGroup, b, o);
    }

}
