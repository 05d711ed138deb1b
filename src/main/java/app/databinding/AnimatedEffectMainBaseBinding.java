/*
 * Holds typed references to the views of the animated_effect_main layout, so callers reach each
 * child through a field instead of a lookup by id. It declares no binding variables. The static
 * inflate methods hand the layout id to ViewDataBinding.inflateInternal and cast the binding it
 * returns to this type. Every view field is final and set once in the constructor, so the
 * references stay fixed for the life of the binding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import w.AutoResizeTextView;

public abstract class AnimatedEffectMainBaseBinding extends ViewDataBinding {

    @NonNull
    public final SeekBar seekBar;

    @NonNull
    public final ImageView previewImage;

    @NonNull
    public final RelativeLayout topPanel;

    /**
     * divider, separator and backdrop are typed only as View, so they offer just the base View
     * methods.
     */
    @NonNull
    public final View divider;

    @NonNull
    public final RelativeLayout bottomPanel;

    @NonNull
    public final RelativeLayout overlayPanel;

    @NonNull
    public final ImageView leftIcon;

    @NonNull
    public final ImageView rightIcon;

    @NonNull
    public final View separator;

    @NonNull
    public final ImageView thumbnail;

    /**
     * labelText is the one field typed as AutoResizeTextView; changing that view's class in the
     * layout means changing this type and the matching constructor parameter together.
     */
    @NonNull
    public final AutoResizeTextView labelText;

    @NonNull
    public final FrameLayout leftFrame;

    @NonNull
    public final FrameLayout rightFrame;

    @NonNull
    public final LinearLayout actionRow;

    @NonNull
    public final RelativeLayout actionPanel;

    @NonNull
    public final ImageView actionIcon;

    @NonNull
    public final ImageView closeIcon;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final RelativeLayout loadingPanel;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView durationText;

    @NonNull
    public final AppCompatTextView badgeText;

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final RelativeLayout contentPanel;

    @NonNull
    public final TextView counterText;

    @NonNull
    public final View backdrop;

    @NonNull
    public final RelativeLayout headerPanel;

    @NonNull
    public final FrameLayout footerFrame;

    @NonNull
    public final RelativeLayout emptyPanel;

    /**
     * Arguments come in field-declaration order and are assigned one to one; reordering them in a
     * caller would bind the wrong view wherever neighbouring parameters share a type, such as
     * leftIcon and rightIcon, without any compile error.
     */
    public AnimatedEffectMainBaseBinding(Object _bindingComponent, View _root,
        int _localFieldCount, SeekBar seekBar, ImageView previewImage, RelativeLayout topPanel,
        View divider, RelativeLayout bottomPanel, RelativeLayout overlayPanel,
        ImageView leftIcon, ImageView rightIcon, View separator, ImageView thumbnail,
        AutoResizeTextView labelText, FrameLayout leftFrame, FrameLayout rightFrame,
        LinearLayout actionRow, RelativeLayout actionPanel, ImageView actionIcon,
        ImageView closeIcon, ProgressBar progressBar, RelativeLayout loadingPanel,
        TextView titleText, TextView subtitleText, TextView durationText,
        AppCompatTextView badgeText, ConstraintLayout rootLayout, RelativeLayout contentPanel,
        TextView counterText, View backdrop, RelativeLayout headerPanel, FrameLayout footerFrame,
        RelativeLayout emptyPanel) {
        // _localFieldCount is the number of observable local fields for which the superclass keeps
        // listener slots.
        super(_bindingComponent, _root, _localFieldCount);
        this.seekBar = seekBar;
        this.previewImage = previewImage;
        this.topPanel = topPanel;
        this.divider = divider;
        this.bottomPanel = bottomPanel;
        this.overlayPanel = overlayPanel;
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.separator = separator;
        this.thumbnail = thumbnail;
        this.labelText = labelText;
        this.leftFrame = leftFrame;
        this.rightFrame = rightFrame;
        this.actionRow = actionRow;
        this.actionPanel = actionPanel;
        this.actionIcon = actionIcon;
        this.closeIcon = closeIcon;
        this.progressBar = progressBar;
        this.loadingPanel = loadingPanel;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.durationText = durationText;
        this.badgeText = badgeText;
        this.rootLayout = rootLayout;
        this.contentPanel = contentPanel;
        this.counterText = counterText;
        this.backdrop = backdrop;
        this.headerPanel = headerPanel;
        this.footerFrame = footerFrame;
        this.emptyPanel = emptyPanel;
    }

    /**
     * Uses DataBindingUtil.getDefaultComponent(), so binding adapters come from the app-wide
     * default component.
     */
    @NonNull
    public static AnimatedEffectMainBaseBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * With attachToRoot true the inflated layout is added to root; with false, root only supplies
     * layout params, as in plain LayoutInflater. Deprecated, so new callers should prefer the
     * three-argument form.
     */
    @Deprecated
    @NonNull
    public static AnimatedEffectMainBaseBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (AnimatedEffectMainBaseBinding) ViewDataBinding.inflateInternal(inflater, R.layout.animated_effect_main, root, attachToRoot, component);
    }
}
