/*
 * Declares typed references to the views of the photo-animation export dialog and the static entry
 * points that inflate its layout. inflate forwards to inflateWithBinding with DataBindingUtil's
 * default component, and inflateWithBinding has ViewDataBinding.inflateInternal build the binding
 * registered for dialog_photo_animation_export, then casts it to this type. A concrete subclass
 * resolves the views and passes them to the positional constructor, which stores each one in a
 * final field; the class holds no bindable variables and no behaviour beyond that.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.torletro.youperfect.widgetpool.croprotateview.CropRotateView;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

public abstract class PhotoAnimationExportBinding extends ViewDataBinding {

    // views
    @NonNull
    public final AppCompatTextView titleText;
    @NonNull
    public final TextView descriptionText;
    @NonNull
    public final AppCompatTextView actionText;
    /**
     * The option layouts and most panels are typed as RelativeLayout, so the concrete binding's
     * cast throws ClassCastException if the layout uses another container class for any of them.
     */
    @NonNull
    public final RelativeLayout firstOptionLayout;
    @NonNull
    public final RelativeLayout secondOptionLayout;
    @NonNull
    public final RelativeLayout thirdOptionLayout;
    @NonNull
    public final RelativeLayout fourthOptionLayout;
    @NonNull
    public final RelativeLayout fifthOptionLayout;
    @NonNull
    public final RelativeLayout sixthOptionLayout;
    /**
     * Declaration order mirrors the constructor's parameter order; sliderBackground and
     * headerLayout sit between sixthOptionLayout and ninthOptionLayout there too, and a subclass
     * passing views by position must follow exactly that order.
     */
    @NonNull
    public final RelativeLayout sliderBackground;
    @NonNull
    public final RelativeLayout headerLayout;
    @NonNull
    public final RelativeLayout ninthOptionLayout;
    @NonNull
    public final RelativeLayout tenthOptionLayout;
    @NonNull
    public final RelativeLayout eleventhOptionLayout;
    @NonNull
    public final RelativeLayout twelfthOptionLayout;
    @NonNull
    public final FrameLayout overlayFrame;
    @NonNull
    public final RelativeLayout closeLayout;
    @NonNull
    public final TextView durationText;
    /**
     * The only SeekBar field; nothing in this class attaches a listener to it, so progress
     * handling belongs to whoever holds the binding.
     */
    @NonNull
    public final SeekBar progressSeekBar;
    @NonNull
    public final TextView startText;
    @NonNull
    public final TextView endText;
    @NonNull
    public final FrameLayout previewFrame;
    @NonNull
    public final LinearLayout controlsRow;
    @NonNull
    public final RelativeLayout playbackLayout;
    @NonNull
    public final LinearLayout stepsRow;
    @NonNull
    public final TextView stepLabel;
    @NonNull
    public final TextView firstLabel;
    @NonNull
    public final TextView secondLabel;
    @NonNull
    public final TextView thirdLabel;
    @NonNull
    public final RelativeLayout leftPanel;
    @NonNull
    public final RelativeLayout rightPanel;
    @NonNull
    public final LinearLayout buttonRow;
    /**
     * Typed as the imported CropRotateView, so the layout must declare that class or a subclass of
     * it for the concrete binding's cast to succeed.
     */
    @NonNull
    public final CropRotateView cropRotateView;
    @NonNull
    public final RelativeLayout sliderLayout;
    @NonNull
    public final RelativeLayout sliderTrack;
    @NonNull
    public final AppCompatTextView subHeaderText;
    @NonNull
    public final RelativeLayout subHeaderLayout;
    @NonNull
    public final TextView footerText;
    @NonNull
    public final HorizontalScrollView filterScroll;
    @NonNull
    public final RelativeLayout gridLayout;
    @NonNull
    public final RelativeLayout gridCell;
    @NonNull
    public final ImageView thumbnailView;
    @NonNull
    public final TextView captionText;
    @NonNull
    public final LinearLayout captionRow;
    @NonNull
    public final FrameLayout captionFrame;
    @NonNull
    public final RelativeLayout captionPanel;
    @NonNull
    public final TextView exportHintText;
    @NonNull
    public final TextView progressLabel;
    @NonNull
    public final TextView progressValue;
    @NonNull
    public final TextView progressUnit;
    @NonNull
    public final RelativeLayout progressPanel;
    @NonNull
    public final TextView progressPercentText;
    @NonNull
    public final TextView rangeMinText;
    @NonNull
    public final TextView rangeMaxText;
    @NonNull
    public final TextView rangeTitleText;
    @NonNull
    public final RelativeLayout rangePanel;
    @NonNull
    public final ImageView rangeIcon;
    @NonNull
    public final TextView rangeValueText;
    @NonNull
    public final RelativeLayout footerPanel;

    /**
     * Stores each view by position. Many neighbouring parameters share a type, such as the run of
     * RelativeLayout options, so swapping two arguments in a subclass call still compiles and
     * quietly binds the wrong views to these fields.
     */
    public PhotoAnimationExportBinding(Object _bindingComponent, View _root, int _localFieldCount
        , AppCompatTextView titleText
        , TextView descriptionText
        , AppCompatTextView actionText
        , RelativeLayout firstOptionLayout
        , RelativeLayout secondOptionLayout
        , RelativeLayout thirdOptionLayout
        , RelativeLayout fourthOptionLayout
        , RelativeLayout fifthOptionLayout
        , RelativeLayout sixthOptionLayout
        , RelativeLayout sliderBackground
        , RelativeLayout headerLayout
        , RelativeLayout ninthOptionLayout
        , RelativeLayout tenthOptionLayout
        , RelativeLayout eleventhOptionLayout
        , RelativeLayout twelfthOptionLayout
        , FrameLayout overlayFrame
        , RelativeLayout closeLayout
        , TextView durationText
        , SeekBar progressSeekBar
        , TextView startText
        , TextView endText
        , FrameLayout previewFrame
        , LinearLayout controlsRow
        , RelativeLayout playbackLayout
        , LinearLayout stepsRow
        , TextView stepLabel
        , TextView firstLabel
        , TextView secondLabel
        , TextView thirdLabel
        , RelativeLayout leftPanel
        , RelativeLayout rightPanel
        , LinearLayout buttonRow
        , CropRotateView cropRotateView
        , RelativeLayout sliderLayout
        , RelativeLayout sliderTrack
        , AppCompatTextView subHeaderText
        , RelativeLayout subHeaderLayout
        , TextView footerText
        , HorizontalScrollView filterScroll
        , RelativeLayout gridLayout
        , RelativeLayout gridCell
        , ImageView thumbnailView
        , TextView captionText
        , LinearLayout captionRow
        , FrameLayout captionFrame
        , RelativeLayout captionPanel
        , TextView exportHintText
        , TextView progressLabel
        , TextView progressValue
        , TextView progressUnit
        , RelativeLayout progressPanel
        , TextView progressPercentText
        , TextView rangeMinText
        , TextView rangeMaxText
        , TextView rangeTitleText
        , RelativeLayout rangePanel
        , ImageView rangeIcon
        , TextView rangeValueText
        , RelativeLayout footerPanel
    ) {
        // _localFieldCount sizes the base class's table of observed fields and must match the
        // number of observable fields the subclass registers.
        super(_bindingComponent, _root, _localFieldCount);
        // Plain stores with no null check; @NonNull is only an annotation, so a view the layout
        // lacks stays null here and fails later at its first use.
        this.titleText = titleText;
        this.descriptionText = descriptionText;
        this.actionText = actionText;
        this.firstOptionLayout = firstOptionLayout;
        this.secondOptionLayout = secondOptionLayout;
        this.thirdOptionLayout = thirdOptionLayout;
        this.fourthOptionLayout = fourthOptionLayout;
        this.fifthOptionLayout = fifthOptionLayout;
        this.sixthOptionLayout = sixthOptionLayout;
        this.sliderBackground = sliderBackground;
        this.headerLayout = headerLayout;
        this.ninthOptionLayout = ninthOptionLayout;
        this.tenthOptionLayout = tenthOptionLayout;
        this.eleventhOptionLayout = eleventhOptionLayout;
        this.twelfthOptionLayout = twelfthOptionLayout;
        this.overlayFrame = overlayFrame;
        this.closeLayout = closeLayout;
        this.durationText = durationText;
        this.progressSeekBar = progressSeekBar;
        this.startText = startText;
        this.endText = endText;
        this.previewFrame = previewFrame;
        this.controlsRow = controlsRow;
        this.playbackLayout = playbackLayout;
        this.stepsRow = stepsRow;
        this.stepLabel = stepLabel;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.thirdLabel = thirdLabel;
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
        this.buttonRow = buttonRow;
        this.cropRotateView = cropRotateView;
        this.sliderLayout = sliderLayout;
        this.sliderTrack = sliderTrack;
        this.subHeaderText = subHeaderText;
        this.subHeaderLayout = subHeaderLayout;
        this.footerText = footerText;
        this.filterScroll = filterScroll;
        this.gridLayout = gridLayout;
        this.gridCell = gridCell;
        this.thumbnailView = thumbnailView;
        this.captionText = captionText;
        this.captionRow = captionRow;
        this.captionFrame = captionFrame;
        this.captionPanel = captionPanel;
        this.exportHintText = exportHintText;
        this.progressLabel = progressLabel;
        this.progressValue = progressValue;
        this.progressUnit = progressUnit;
        this.progressPanel = progressPanel;
        this.progressPercentText = progressPercentText;
        this.rangeMinText = rangeMinText;
        this.rangeMaxText = rangeMaxText;
        this.rangeTitleText = rangeTitleText;
        this.rangePanel = rangePanel;
        this.rangeIcon = rangeIcon;
        this.rangeValueText = rangeValueText;
        this.footerPanel = footerPanel;
    }
    /**
     * attachToRoot follows LayoutInflater: when true the inflated view is added to root; when
     * false root only lends layout parameters and may be null.
     */
    @NonNull
    public static PhotoAnimationExportBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup root,
        boolean attachToRoot
    ) {
        // Uses DataBindingUtil's default component, which is null unless one was set with
        // setDefaultComponent.
        return inflateWithBinding(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Deprecated, so call sites get a compiler warning; otherwise it matches inflate except that
     * the caller picks the binding component handed to the new binding.
     */
    @Deprecated
    @NonNull
    public static PhotoAnimationExportBinding inflateWithBinding(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup root,
        boolean attachToRoot,
        @Nullable Object bindingComponent
    ) {
        // The cast throws ClassCastException if the binding registered for this layout id does not
        // extend PhotoAnimationExportBinding.
        return (PhotoAnimationExportBinding) ViewDataBinding.inflateInternal(inflater, R.layout.dialog_photo_animation_export, root, attachToRoot, bindingComponent);
    }
}
