/*
 * Drives a color-adjustment panel that keeps one RGB color, held as doubles, in step across a
 * basic page (color wheel, RGB number pickers, brightness slider) and an advanced page (CMYK and
 * HSV sliders), plus controls for pattern, shimmer, gloss and brow shape. Every edit goes through
 * setRgb, which records the channels, recomputes the brightest channel and forwards the color with
 * the intensity picker's value to the color-change listener. Each control's listener then pushes
 * the new color into the other controls of the page it is on. Page.apply refreshes all of a page's
 * controls at once when pages switch. Shimmer, brow and pattern values are reported to their own
 * listeners when the user stops dragging or picks an item.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.panel.ng.colorpicker;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.database.ymk.makeup.shimmer.ShimmerValues;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.EditState;
import com.torletro.youcammakeup.utility.ColorResources;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.widget.ColorWheelView;
import panel.NumberPickerListener;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.widget.ScrollableNumberPicker;
import com.pf.common.AppContext;
import com.pf.common.utility.Log;
import com.pf.common.utility.ViewGroupSwitch;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerUnit;

public class ColorPickerAdjuster {
    /**
     * Read once when the class loads; it decides whether the debug test buttons are shown and also
     * feeds the shimmer and gloss flags of Pattern.EMPTY.
     */
    private static final boolean debugEnabled = AppContext.isDebuggable();
    private final Activity activity;
    private final View rootView;
    private final ViewFlipper viewFlipper;
    private final ColorWheelView colorWheel;
    private final ScrollableNumberPicker redPicker;
    private final ScrollableNumberPicker greenPicker;
    private final ScrollableNumberPicker bluePicker;
    private final Spinner patternSpinner;
    private final ScrollableNumberPicker shimmerPicker;
    private final ScrollableNumberPicker intensityPicker;
    private final SeekBar brightnessSeekBar;
    private final SeekBar cyanSeekBar;
    private final SeekBar magentaSeekBar;
    private final SeekBar yellowSeekBar;
    private final SeekBar blackSeekBar;
    private final SeekBar shimmerIntensitySeekBar;
    private final SeekBar shimmerGranularitySeekBar;
    private final SeekBar shimmerDensitySeekBar;
    private final SeekBar hueSeekBar;
    private final SeekBar saturationSeekBar;
    private final SeekBar valueSeekBar;
    private final SeekBar glossSeekBar;
    private final SeekBar shimmerRSeekBar;
    private final SeekBar shimmerGSeekBar;
    private final SeekBar shimmerBSeekBar;
    private final SeekBar browArchSeekBar;
    private final SeekBar browThicknessSeekBar;
    private final SeekBar browDefinitionSeekBar;
    private final SeekBar browHeadSeekBar;
    private final SeekBar browTailSeekBar;
    private final View shimmerGlossView;
    private final ViewGroupSwitch shimmerSwitch;
    private final ViewGroupSwitch shimmerSliderSwitch;
    private final ViewGroupSwitch browSwitch;
    /**
     * Current color channels on a 0..255 scale, kept as doubles so that scaling by brightness or
     * converting from CMYK or HSV does not round each step; they are truncated to int only when
     * shown or turned into a packed color.
     */
    private double red;
    private double green;
    private double blue;
    /**
     * Brightest of the three channels, recomputed in each setRgb call; scaleChannel uses it to
     * keep a wheel pick at the current brightness, and syncBrightness shows it on the brightness
     * slider.
     */
    private double maxChannel;
    /**
     * Each listener field starts as a do-nothing instance, so the callbacks in this class can call
     * them before any real listener has been set.
     */
    private ColorChangeListener colorChangeListener = ColorChangeListener.NO_OP;
    private PatternChangeListener patternChangeListener = PatternChangeListener.NO_OP;
    private ShimmerValuesListener shimmerValuesListener = ShimmerValuesListener.NO_OP;
    private BrowValuesListener browValuesListener = BrowValuesListener.NO_OP;
    /**
     * Pattern list backing the spinner; it is empty until setPatterns is called, so
     * getSelectedPattern returns Pattern.EMPTY before then.
     */
    private List<Pattern> patterns = Collections.emptyList();
    /**
     * Spinner position last handled; -1 means none yet, so the first real selection is never
     * mistaken for a repeat.
     */
    private int selectedPatternIndex = -1;
    private final ColorPreviewController colorPreview;
    /**
     * One listener instance is shared by the red, green and blue pickers, so it reads all three
     * pickers' values instead of using the single value passed in.
     */
    private final NumberPickerListener rgbPickerListener = new NumberPickerListener() {

        @Override
        public void onValueChanged(int value, boolean isFromUser) {
            // Returns early on changes that do not come from the user, so the picker updates made
            // by syncRgbPickers do not loop back into setRgb.
            if (!isFromUser) return;
            // The order matters: setRgb must update the channels and maxChannel before the
            // preview, brightness slider and wheel read them.
            ColorPickerAdjuster.this.setRgb(ColorPickerAdjuster.this.redPicker.getValue(), ColorPickerAdjuster.this.greenPicker.getValue(), ColorPickerAdjuster.this.bluePicker.getValue());
            ColorPickerAdjuster.this.updateBasicPreview();
            ColorPickerAdjuster.this.syncBrightness();
            ColorPickerAdjuster.this.updateColorWheel();
        }

        @Override
        public void onEditingEnd() {
            ColorPickerAdjuster.this.colorChangeListener.onColorChangeEnd();
        }
    };
    // Scales the color captured at touch start so its brightest channel follows the slider.
    private final SeekBar.OnSeekBarChangeListener brightnessListener = new SeekBar.OnSeekBarChangeListener() {
        // Snapshot taken in onStartTrackingTouch; the whole drag scales this fixed color, so
        // repeated small moves do not pile up rounding error.
        boolean isGray;
        private double startMax;
        private double startRed;
        private double startGreen;
        private double startBlue;

        @Override
        public void onProgressChanged(SeekBar seekBar, int value, boolean isFromUser) {
            if (!isFromUser) return;
            // A gray start color (all channels equal) sets every channel to the slider value
            // directly. This also covers black, whose startMax of 0 would make the scale division
            // below useless. Example: (80,80,80) with the slider at 120 gives (120,120,120).
            if (this.isGray) {
                ColorPickerAdjuster.this.setRgb(value, value, value);
                ColorPickerAdjuster.this.updateBasicPreview();
            } else {
                // Scales every channel by the same factor so the hue is kept and the brightest
                // channel lands on the slider value. Example: start (200,100,50), startMax 200,
                // slider 100 gives scale 0.5 and the color (100,50,25).
                double scale = (double)value / this.startMax;
                ColorPickerAdjuster.this.setRgb(this.startRed * scale, this.startGreen * scale, this.startBlue * scale);
                ColorPickerAdjuster.this.updateBasicPreview();
            }
            // Overwrites the maxChannel that setRgb computed with the exact slider value, so
            // floating-point error from the scaling cannot shift what syncBrightness shows next.
            ColorPickerAdjuster.this.maxChannel = value;
            // Only the number pickers follow the drag; the color wheel waits for
            // onStopTrackingTouch.
            ColorPickerAdjuster.this.syncRgbPickers();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            this.startRed = ColorPickerAdjuster.this.red;
            this.startGreen = ColorPickerAdjuster.this.green;
            this.startBlue = ColorPickerAdjuster.this.blue;
            this.isGray = ColorPickerAdjuster.this.red == ColorPickerAdjuster.this.green && ColorPickerAdjuster.this.green == ColorPickerAdjuster.this.blue;
            // startMax is only used in the non-gray branch, where at least two channels differ, so
            // it is above 0 there.
            this.startMax = ColorPickerAdjuster.max(ColorPickerAdjuster.this.red, ColorPickerAdjuster.this.green, ColorPickerAdjuster.this.blue);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The wheel is refreshed once at the end of the drag rather than on each progress
            // step.
            ColorPickerAdjuster.this.updateColorWheel();
            ColorPickerAdjuster.this.colorChangeListener.onColorChangeEnd();
        }
    };

    /**
     * Finds the panel's root view inside the activity's layout and delegates to the two-argument
     * constructor.
     */
    ColorPickerAdjuster(Activity activity) {
        this(activity, activity.findViewById(R.id.colorPickerAdjuster));
    }

    /**
     * Wires every control in order. The intensity picker must be assigned before the setRgb call
     * further down, because setRgb reads its value. setPage runs last, because it reads the
     * pickers, sliders and wheel.
     */
    private ColorPickerAdjuster(Activity activity, View root) {
        this.activity = activity;
        this.rootView = root;
        this.viewFlipper = (ViewFlipper)this.findView(R.id.cpAdjusterViewFlipper);
        // The test buttons are made visible and wired only in debuggable builds.
        if (debugEnabled) {
            this.findView(R.id.cpTestButtons).setVisibility(View.VISIBLE);
            this.findView(R.id.cpTestSwitch).setOnClickListener(view2 -> this.onTestSwitchClick(view2));
            this.findView(R.id.cpTestBasicButtons).setOnClickListener(view2 -> this.onTestBasicButtonsClick(view2));
            this.findView(R.id.cpTestShimmers).setOnClickListener(view2 -> this.onTestShimmersClick(view2));
            this.findView(R.id.cpTest3dBrow).setOnClickListener(view2 -> this.onTest3dBrowClick(view2));
        }
        this.findView(R.id.cpSwitchButton).setOnClickListener(view2 -> this.onSwitchButtonClick(view2));
        this.colorWheel = (ColorWheelView)this.findView(R.id.cpBasicColorWheel);
        // The wheel listener receives both whether the change came from the user and whether the
        // gesture has finished; onColorWheelChanged uses both.
        this.colorWheel.setOnColorChangedListener((value, fromUser, isFinished) -> this.onColorWheelChanged(value, fromUser, isFinished));
        this.redPicker = (ScrollableNumberPicker)this.findView(R.id.cpBasicNumberPickerRedValue);
        this.greenPicker = (ScrollableNumberPicker)this.findView(R.id.cpBasicNumberPickerGreenValue);
        this.bluePicker = (ScrollableNumberPicker)this.findView(R.id.cpBasicNumberPickerBlueValue);
        this.redPicker.setListener(this.rgbPickerListener);
        this.greenPicker.setListener(this.rgbPickerListener);
        this.bluePicker.setListener(this.rgbPickerListener);
        this.patternSpinner = (Spinner)this.findView(R.id.cpBasicPatternSpinner);
        this.shimmerPicker = (ScrollableNumberPicker)this.findView(R.id.cpBasicNumberPickerShimmerValue);
        // Any shimmer change re-sends the current color with the intensity picker's value, whether
        // or not the user made the change.
        this.shimmerPicker.setListener(new NumberPickerListener(){

            @Override
            public void onValueChanged(int value, boolean isFromUser) {
                ColorPickerAdjuster.this.colorChangeListener.onColorChanged(ColorPickerAdjuster.this.red, ColorPickerAdjuster.this.green, ColorPickerAdjuster.this.blue, ColorPickerAdjuster.this.intensityPicker.getValue());
            }

            @Override
            public void onEditingEnd() {
                ColorPickerAdjuster.this.colorChangeListener.onColorChangeEnd();
            }
        });
        this.intensityPicker = (ScrollableNumberPicker)this.findView(R.id.cpBasicNumberPickerIntensityValue);
        this.intensityPicker.setListener(new NumberPickerListener(){

            @Override
            public void onValueChanged(int value, boolean isFromUser) {
                // Forwards the new intensity with the current channels; the channels themselves
                // are not changed here.
                ColorPickerAdjuster.this.colorChangeListener.onColorChanged(ColorPickerAdjuster.this.red, ColorPickerAdjuster.this.green, ColorPickerAdjuster.this.blue, value);
            }

            @Override
            public void onEditingEnd() {
                ColorPickerAdjuster.this.colorChangeListener.onColorChangeEnd();
            }
        });
        this.brightnessSeekBar = (SeekBar)this.findView(R.id.cpBasicBrightnessSeekBar);
        this.brightnessSeekBar.setOnSeekBarChangeListener(this.brightnessListener);
        this.cyanSeekBar = (SeekBar)this.findView(R.id.cpAdvancedCyanSeekBar);
        this.magentaSeekBar = (SeekBar)this.findView(R.id.cpAdvancedMagentaSeekBar);
        this.yellowSeekBar = (SeekBar)this.findView(R.id.cpAdvancedYellowSeekBar);
        this.blackSeekBar = (SeekBar)this.findView(R.id.cpAdvancedBlackSeekBar);
        this.shimmerIntensitySeekBar = (SeekBar)this.findView(R.id.cpAdvancedShimmerIntensitySeekBar);
        this.shimmerGranularitySeekBar = (SeekBar)this.findView(R.id.cpAdvancedShimmerGranularitySeekBar);
        this.shimmerDensitySeekBar = (SeekBar)this.findView(R.id.cpAdvancedShimmerDensitySeekBar);
        this.hueSeekBar = (SeekBar)this.findView(R.id.cpAdvancedHueSeekBar);
        this.saturationSeekBar = (SeekBar)this.findView(R.id.cpAdvancedSaturationSeekBar);
        this.valueSeekBar = (SeekBar)this.findView(R.id.cpAdvancedValueSeekBar);
        this.glossSeekBar = (SeekBar)this.findView(R.id.cpAdvancedGlossSeekBar);
        this.shimmerRSeekBar = (SeekBar)this.findView(R.id.cpAdvancedShimmerRSeekBar);
        this.shimmerGSeekBar = (SeekBar)this.findView(R.id.cpAdvancedShimmerGSeekBar);
        this.shimmerBSeekBar = (SeekBar)this.findView(R.id.cpAdvancedShimmerBSeekBar);
        this.browArchSeekBar = (SeekBar)this.findView(R.id.cpAdvancedBrowArchSeekBar);
        this.browThicknessSeekBar = (SeekBar)this.findView(R.id.cpAdvancedBrowThicknessSeekBar);
        this.browDefinitionSeekBar = (SeekBar)this.findView(R.id.cpAdvancedBrowDefinitionSeekBar);
        this.browHeadSeekBar = (SeekBar)this.findView(R.id.cpAdvancedBrowHeadLocationSeekBar);
        this.browTailSeekBar = (SeekBar)this.findView(R.id.cpAdvancedBrowTailLocationSeekBar);
        // Each CMYK and HSV listener gets the id of the text view that shows its slider value.
        this.cyanSeekBar.setOnSeekBarChangeListener(new CmykSeekBarListener(R.id.cpAdvancedCyanValueText));
        this.magentaSeekBar.setOnSeekBarChangeListener(new CmykSeekBarListener(R.id.cpAdvancedMagentaValueText));
        this.yellowSeekBar.setOnSeekBarChangeListener(new CmykSeekBarListener(R.id.cpAdvancedYellowValueText));
        this.blackSeekBar.setOnSeekBarChangeListener(new CmykSeekBarListener(R.id.cpAdvancedBlackValueText));
        this.hueSeekBar.setOnSeekBarChangeListener(new HsvSeekBarListener(R.id.cpAdvancedHueValueText));
        this.saturationSeekBar.setOnSeekBarChangeListener(new HsvSeekBarListener(R.id.cpAdvancedSaturationValueText));
        this.valueSeekBar.setOnSeekBarChangeListener(new HsvSeekBarListener(R.id.cpAdvancedValueValueText));
        this.shimmerGlossView = this.findView(R.id.cpAdvancedShimmerGloss);
        // Groups the shimmer rows by id so showShimmerGloss and the pattern code can show or
        // activate them together.
        this.shimmerSwitch = ViewGroupSwitch.of(root, R.id.cpAdvancedShimmerIntensity, R.id.cpAdvancedShimmerGranularity, R.id.cpAdvancedShimmerDensity, R.id.cpAdvancedShimmerR, R.id.cpAdvancedShimmerG, R.id.cpAdvancedShimmerB);
        // A second group made of the slider widgets themselves, so their active state can follow
        // the pattern's shimmer flag separately from the rows.
        this.shimmerSliderSwitch = ViewGroupSwitch.of(new View[]{this.shimmerIntensitySeekBar, this.shimmerGranularitySeekBar, this.shimmerDensitySeekBar, this.shimmerRSeekBar, this.shimmerGSeekBar, this.shimmerBSeekBar});
        this.browSwitch = ViewGroupSwitch.of(root, R.id.cpAdvancedBrowArch, R.id.cpAdvancedBrowThickness, R.id.cpAdvancedBrowDefinition, R.id.cpAdvancedBrowHeadLocation, R.id.cpAdvancedBrowTailLocation);
        // Starts the panel at white; maxChannel becomes 255, so the first wheel pick comes out at
        // full brightness.
        this.setRgb(255.0, 255.0, 255.0);
        // These calls pass literal packed ARGB colors: -1 is opaque white and -16777216 is opaque
        // black, so the brightness track runs from black to white until updateBasicPreview
        // recolors it.
        SeekBarColors.setTrackColor(this.brightnessSeekBar, -1, false);
        SeekBarColors.setTrackGradient(this.brightnessSeekBar, new int[]{-16777216, -1}, false);
        // The three tints are opaque cyan, magenta and yellow, matching the channel each slider
        // controls.
        SeekBarColors.setTrackTint(this.cyanSeekBar, -16711681);
        SeekBarColors.setTrackTint(this.magentaSeekBar, -65281);
        SeekBarColors.setTrackTint(this.yellowSeekBar, -256);
        SeekBarColors.setTrackGradient(this.blackSeekBar, new int[]{-1, -16777216}, false);
        SeekBarColors.resetTrack(this.hueSeekBar);
        SeekBarColors.setTrackGradient(this.saturationSeekBar, new int[]{-1, -16777216}, false);
        SeekBarColors.setThumbColor(this.valueSeekBar, -1);
        // Gives every advanced slider's track a white starting color; updateAdvancedPreview later
        // replaces it with the current color.
        SeekBarColors.setTrackColor(this.cyanSeekBar, -1, false);
        SeekBarColors.setTrackColor(this.magentaSeekBar, -1, false);
        SeekBarColors.setTrackColor(this.yellowSeekBar, -1, false);
        SeekBarColors.setTrackColor(this.blackSeekBar, -1, false);
        SeekBarColors.setTrackColor(this.hueSeekBar, -1, false);
        SeekBarColors.setTrackColor(this.saturationSeekBar, -1, false);
        SeekBarColors.setTrackColor(this.valueSeekBar, -1, false);
        // Attaches the shimmer and brow listeners, which set the value labels, so it runs after
        // every slider field is assigned.
        this.setupShimmerSeekBars();
        this.setupBrowSeekBars();
        this.colorPreview = new ColorPreviewController(root);
        // Shows the basic page and fills its controls from the white color set above.
        this.setPage(Page.BASIC);
    }

    private void onTestSwitchClick(View v) {
        // Toggles between BASIC and the page after it: from BASIC it goes to BASIC.next(), and
        // from any other child it goes back to BASIC.
        this.setPage(this.viewFlipper.getDisplayedChild() == Page.BASIC.ordinal() ? Page.BASIC.next() : Page.BASIC);
    }

    private void onTestBasicButtonsClick(View v) {
        this.setPatternVisible(true);
        this.setShimmerVisible(true);
    }

    private void onTestShimmersClick(View v) {
        this.showShimmerGloss();
    }

    private void onTest3dBrowClick(View v) {
        this.setBrowVisible(true);
    }

    private void onSwitchButtonClick(View b) {
        // The button's activated state works as a toggle. Going from not activated to activated
        // hides the target view (8 is View.GONE), and going back shows it again (0 is
        // View.VISIBLE).
        boolean isSelected = b.isActivated();
        b.setActivated(!isSelected);
        // In multi-color mode the blender view is hidden or shown instead of the page flipper.
        if(!ColorPickerUnit.isMultiColor()) {
            this.viewFlipper.setVisibility(!isSelected ? 8 : 0);
        }else{
            this.findView(R.id.color_picker_multi_color_blender).setVisibility(!isSelected ? 8 : 0);
        }
    }

    private void onColorWheelChanged(int color, boolean fromUser, boolean isFinished) {
        // Changes that do not come from the user, such as setColor calls from updateColorWheel,
        // are ignored, so they do not loop back.
        if (!fromUser) return;
        // The wheel's color is rescaled to the current brightness, then the brightness slider and
        // pickers follow it. The color listener is told the edit has ended only when the wheel
        // reports the gesture as finished.
        this.setRgbFromColor(color);
        this.syncBrightness();
        this.syncRgbPickers();
        if (isFinished) {
            this.colorChangeListener.onColorChangeEnd();
        }
    }

    public EditState getEditState() {
        // Returns null when there is no preview controller; callers must handle that case.
        if (this.colorPreview != null) {
            return this.colorPreview.getEditState();
        }
        return null;
    }

    private void setupShimmerSeekBars() {
        this.shimmerIntensitySeekBar.setOnSeekBarChangeListener(new ShimmerSeekBarListener(R.id.cpAdvancedShimmerIntensityValueText));
        this.shimmerGranularitySeekBar.setOnSeekBarChangeListener(new ShimmerSeekBarListener(R.id.cpAdvancedShimmerGranularityValueText));
        this.shimmerDensitySeekBar.setOnSeekBarChangeListener(new ShimmerSeekBarListener(R.id.cpAdvancedShimmerDensityValueText));
        this.glossSeekBar.setOnSeekBarChangeListener(new ShimmerSeekBarListener(R.id.cpAdvancedGlossValueText));
        this.shimmerRSeekBar.setOnSeekBarChangeListener(new ShimmerRgbSeekBarListener(R.id.cpAdvancedShimmerRValueText));
        this.shimmerGSeekBar.setOnSeekBarChangeListener(new ShimmerRgbSeekBarListener(R.id.cpAdvancedShimmerGValueText));
        this.shimmerBSeekBar.setOnSeekBarChangeListener(new ShimmerRgbSeekBarListener(R.id.cpAdvancedShimmerBValueText));
        SeekBarColors.setThumbColor(this.shimmerRSeekBar, -65536);
        SeekBarColors.setThumbColor(this.shimmerGSeekBar, -16711936);
        SeekBarColors.setThumbColor(this.shimmerBSeekBar, -16776961);
        SeekBarColors.setTrackColor(this.shimmerRSeekBar, -16777216, false);
        SeekBarColors.setTrackColor(this.shimmerGSeekBar, -16777216, false);
        SeekBarColors.setTrackColor(this.shimmerBSeekBar, -16777216, false);
    }

    private void setupBrowSeekBars() {
        // Four brow sliders shift their labels by -100, so a progress of 0..200 would read
        // -100..100. Definition uses offset 0 and shows its raw progress.
        this.browArchSeekBar.setOnSeekBarChangeListener(new BrowSeekBarListener(R.id.cpAdvancedBrowArchValueText, -100));
        this.browThicknessSeekBar.setOnSeekBarChangeListener(new BrowSeekBarListener(R.id.cpAdvancedBrowThicknessValueText, -100));
        this.browDefinitionSeekBar.setOnSeekBarChangeListener(new BrowSeekBarListener(R.id.cpAdvancedBrowDefinitionValueText, 0));
        this.browHeadSeekBar.setOnSeekBarChangeListener(new BrowSeekBarListener(R.id.cpAdvancedBrowHeadLocationValueText, -100));
        this.browTailSeekBar.setOnSeekBarChangeListener(new BrowSeekBarListener(R.id.cpAdvancedBrowTailLocationValueText, -100));
        // Only arch and thickness get the shared progress color from resources.
        SeekBarColors.setProgressColor(this.browArchSeekBar, ColorResources.getColor(R.color.seek_bar_progress_bg_feature_room));
        SeekBarColors.setProgressColor(this.browThicknessSeekBar, ColorResources.getColor(R.color.seek_bar_progress_bg_feature_room));
    }

    void setShimmerValues(ShimmerValues values) {
        this.showShimmerGloss();
        // Setting progress here fires each slider's listener with isFromUser false, so only the
        // value labels update and no track-end callback is sent.
        this.shimmerIntensitySeekBar.setProgress(values.getIntensity());
        this.shimmerGranularitySeekBar.setProgress(values.getGranularity());
        this.shimmerDensitySeekBar.setProgress(values.getDensity());
        this.glossSeekBar.setProgress(values.getGloss());
        int rgb = values.getColor();
        // Splits the packed shimmer color into its channels for the three RGB sliders.
        this.setShimmerRgb(Color.red(rgb), Color.green(rgb), Color.blue(rgb));
    }

    /**
     * Values are raw slider progress, with no offset applied; BrowSeekBarListener shifts them only
     * for display.
     */
    void setBrowValues(int arch, int thickness, int deifnition, int head, int tail) {
        this.browArchSeekBar.setProgress(arch);
        this.browThicknessSeekBar.setProgress(thickness);
        this.browDefinitionSeekBar.setProgress(deifnition);
        this.browHeadSeekBar.setProgress(head);
        this.browTailSeekBar.setProgress(tail);
    }

    private void showShimmerGloss() {
        // Makes the gloss view visible (0 is View.VISIBLE) and shows the shimmer row group.
        this.shimmerGlossView.setVisibility(0);
        this.shimmerSwitch.show();
    }

    private void setShimmerRgb(int r, int g, int b) {
        this.shimmerRSeekBar.setProgress(r);
        this.shimmerGSeekBar.setProgress(g);
        this.shimmerBSeekBar.setProgress(b);
        // The preview has to be refreshed here, because ShimmerRgbSeekBarListener updates it only
        // for changes made by the user.
        this.updateShimmerRgbPreview();
    }

    private void setRgbFromColor(int color) {
        // Keeps the wheel's hue and saturation but the panel's current brightness. Example: with
        // maxChannel 128, a wheel pick of (255,0,0) becomes (128,0,0).
        this.setRgb(this.scaleChannel(Color.red(color)), this.scaleChannel(Color.green(color)), this.scaleChannel(Color.blue(color)));
        this.updateBasicPreview();
    }

    private double scaleChannel(int channel) {
        // Maps a 0..255 wheel channel onto 0..maxChannel.
        return (double)channel * this.maxChannel / 255.0;
    }

    private int currentColor() {
        // Truncates each double channel, so 127.9 becomes 127.
        return Color.rgb((int)this.red, (int)this.green, (int)this.blue);
    }

    /**
     * Package-level entry point that takes int channels; it widens them and uses the same update
     * path as internal edits.
     */
    void setRgb(int r, int g, int b) {
        this.setRgb((double)r, (double)g, (double)b);
    }

    /**
     * Single point every color edit passes through: it records the channels, recomputes maxChannel
     * and notifies the color listener with the intensity picker's current value. It does not touch
     * any widget; callers sync the controls they need.
     */
    private void setRgb(double r, double g, double b) {
        this.red = r;
        this.green = g;
        this.blue = b;
        this.maxChannel = ColorPickerAdjuster.max(r, g, b);
        this.colorChangeListener.onColorChanged(r, g, b, this.intensityPicker.getValue());
        Log.b("ColorPickerAdjuster", "[setRgb] rgb=" + r + "\t," + g + "\t," + b);
    }

    void setColorChangeListener(ColorChangeListener listener) {
        // Rejects null here, so colorChangeListener is never null when the callbacks above run.
        this.colorChangeListener = Objects.requireNonNull(listener);
    }

    void setPatternChangeListener(PatternChangeListener listener) {
        this.patternChangeListener = listener;
    }

    void setShimmerValuesListener(ShimmerValuesListener listener) {
        this.shimmerValuesListener = listener;
    }

    void setBrowValuesListener(BrowValuesListener listener) {
        this.browValuesListener = listener;
    }

    void setEditState(EditState editState) {
        // Hands the edit state to the preview controller and routes its tap and color events into
        // the same color listener that the pickers use.
        this.colorPreview.setEditState(editState);
        this.colorPreview.setPreviewListener(new ColorPreviewController.PreviewListener(){

            @Override
            public void onPreviewTap() {
                // A tap re-sends the current color and intensity, with no change to the channels.
                ColorPickerAdjuster.this.colorChangeListener.onColorChanged(ColorPickerAdjuster.this.red, ColorPickerAdjuster.this.green, ColorPickerAdjuster.this.blue, ColorPickerAdjuster.this.getIntensityValue());
            }

            @Override
            public void onPreviewColor(YMKPrimitiveData.ColorComponents cc) {
                // Reports the preview's color and intensity directly, without updating this
                // panel's own channels or controls.
                ColorPickerAdjuster.this.colorChangeListener.onColorChanged(cc.getRed(), cc.getGreen(), cc.getBlue(), cc.getIntensity());
            }
        });
        // Once an edit state is attached, the page flipper is hidden.
        this.viewFlipper.setVisibility(View.GONE);
    }

    private void updateBasicPreview() {
        int color = this.currentColor();
        // Scale that lifts the brightest channel to 255. Example: (100,50,25) gives 2.55 and the
        // gradient end (255,127,63), the same hue at full brightness.
        double scale = 255.0 / ColorPickerAdjuster.max(this.red, this.green, this.blue);
        SeekBarColors.setTrackColor(this.brightnessSeekBar, color, true);
        // The brightness track runs from opaque black to the current hue at full brightness.
        SeekBarColors.setTrackGradient(this.brightnessSeekBar, new int[]{-16777216, Color.rgb((int)(this.red * scale), (int)(this.green * scale), (int)(this.blue * scale))}, true);
    }

    private void updateAdvancedPreview() {
        int color = this.currentColor();
        double scale = 255.0 / ColorPickerAdjuster.max(this.red, this.green, this.blue);
        // The saturation track runs from white to the current color, and the value track runs from
        // black to the current hue at full brightness, using the same scale as the basic page.
        SeekBarColors.setTrackGradient(this.saturationSeekBar, new int[]{-1, color}, true);
        SeekBarColors.setTrackGradient(this.valueSeekBar, new int[]{-16777216, Color.rgb((int)(this.red * scale), (int)(this.green * scale), (int)(this.blue * scale))}, true);
        SeekBarColors.setTrackColor(this.cyanSeekBar, color, true);
        SeekBarColors.setTrackColor(this.magentaSeekBar, color, true);
        SeekBarColors.setTrackColor(this.yellowSeekBar, color, true);
        SeekBarColors.setTrackColor(this.blackSeekBar, color, true);
        SeekBarColors.setTrackColor(this.hueSeekBar, color, true);
        SeekBarColors.setTrackColor(this.saturationSeekBar, color, true);
        SeekBarColors.setTrackColor(this.valueSeekBar, color, true);
    }

    private void updateShimmerRgbPreview() {
        // Builds the preview from the three sliders' progress rather than from stored fields, so
        // it always shows what the sliders currently hold.
        int c = Color.rgb(this.shimmerRSeekBar.getProgress(), this.shimmerGSeekBar.getProgress(), this.shimmerBSeekBar.getProgress());
        SeekBarColors.setTrackColor(this.shimmerRSeekBar, c, true);
        SeekBarColors.setTrackColor(this.shimmerGSeekBar, c, true);
        SeekBarColors.setTrackColor(this.shimmerBSeekBar, c, true);
    }

    private void syncRgbPickers() {
        // Passes false to each picker so that, as far as rgbPickerListener sees, the change does
        // not come from the user. Channels are truncated, so 127.5 shows as 127.
        this.redPicker.setValue((int)this.red, false);
        this.greenPicker.setValue((int)this.green, false);
        this.bluePicker.setValue((int)this.blue, false);
    }

    private void syncBrightness() {
        // The slider shows the brightest channel, which is the quantity the brightness listener
        // scales.
        this.brightnessSeekBar.setProgress((int)this.maxChannel);
    }

    private void updateColorWheel() {
        // Pushes the truncated current color into the wheel; onColorWheelChanged ignores this
        // change because it does not come from the user.
        this.colorWheel.setColor(this.currentColor());
    }

    // RGB to CMYK, in percent.
    private void syncCmyk() {
        // Normalizes each channel to 0..1 before the conversion.
        double r = this.red / 255.0;
        double g = this.green / 255.0;
        double b = this.blue / 255.0;
        // Black is 1 minus the brightest channel. Example: (255,128,0) gives r 1.0, g about 0.502,
        // b 0.0 and k 0.
        double k = 1.0 - ColorPickerAdjuster.max(r, g, b);
        // For pure black kDiv is 0. The divisions below then give NaN, which the int casts turn
        // into 0, so C, M and Y show 0 and K shows 100.
        double kDiv = 1.0 - k;
        // Continuing the example with kDiv 1: C = 0, M = int(49.8) = 49, Y = 100, and K = 0 below.
        this.cyanSeekBar.setProgress((int)((1.0 - r - k) / kDiv * 100.0));
        this.magentaSeekBar.setProgress((int)((1.0 - g - k) / kDiv * 100.0));
        this.yellowSeekBar.setProgress((int)((1.0 - b - k) / kDiv * 100.0));
        this.blackSeekBar.setProgress((int)(k * 100.0));
    }

    // RGB to HSV: hue in degrees, saturation and value in percent.
    private void syncHsv() {
        // Example (255,128,0): min 0, max 255, t 255.
        double min = ColorPickerAdjuster.min(this.red, this.green, this.blue);
        double max = ColorPickerAdjuster.max(this.red, this.green, this.blue);
        double t = max - min;
        // Saturation is the channel spread as a share of the maximum; when max is 0 the color is
        // black and saturation is 0. Example: 255/255*100 = 100.
        double s = max == 0.0 ? 0.0 : t / max * 100.0;
        // Picks the hue sector from the channel that is largest. Example (255,128,0): red is the
        // max, so h = (128-0)/255, about 0.502. Equal channels (gray) give hue 0.
        double h = min == max ? 0.0 : (max == this.red ? (this.green - this.blue) / t : (max == this.green ? (this.blue - this.red) / t + 2.0 : (max == this.blue ? (this.red - this.green) / t + 4.0 : 0.0)));
        // Converts sectors to degrees and caps at 360. Example: 0.502*60 gives about 30.1, shown
        // as 30.
        h = ColorPickerAdjuster.min(h * 60.0, 360.0);
        // When red is the max and blue exceeds green the hue is negative and is wrapped into
        // range. Example: (255,0,128) gives -30.1, then 329.9, shown as 329.
        h = h < 0.0 ? (h += 360.0) : h;
        // Value is the maximum as a percentage of 255. Example: 255 gives 100.
        double v = max / 255.0 * 100.0;
        this.hueSeekBar.setProgress((int)h);
        this.saturationSeekBar.setProgress((int)s);
        this.valueSeekBar.setProgress((int)v);
    }

    /**
     * Showing the pattern row, storing the list and selection, installing the adapter and then the
     * listener must happen before updatePatternControls, which reads the spinner position.
     */
    final void setPatterns(List<Pattern> list, int selectedPosition) {
        Log.b("ColorPickerAdjuster", "[setPatternList] list.size()" + list.size() + " selectedPosition=" + selectedPosition);
        this.setPatternVisible(true);
        this.patterns = list;
        this.selectedPatternIndex = selectedPosition;
        // ArrayAdapter labels each row with Pattern.toString, so unsupported patterns get a suffix
        // in the spinner.
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter<Pattern>(this.activity, R.layout.color_picker_spinner_text, list);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.patternSpinner.setAdapter(spinnerArrayAdapter);
        // setSelection runs before the listener is installed and selectedPatternIndex already
        // matches it; a callback for this position hits the guard below and is skipped.
        this.patternSpinner.setSelection(selectedPosition);
        this.patternSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Skips positions already handled, so re-selecting the current pattern does not
                // notify the listener.
                if (ColorPickerAdjuster.this.selectedPatternIndex == i) {
                    return;
                }
                // Rejects positions outside the list, logs them, and leaves the recorded selection
                // unchanged.
                if (i < 0 || i >= ColorPickerAdjuster.this.patterns.size()) {
                    Log.e("ColorPickerAdjuster", "invalid pattern position=" + i);
                    return;
                }
                ColorPickerAdjuster.this.selectedPatternIndex = i;
                ColorPickerAdjuster.this.updatePatternControls();
                // Both the gloss view and the shimmer group are set again here after
                // updatePatternControls; the shimmer group ends up following the pattern's
                // shimmerEnabled flag.
                ColorPickerAdjuster.this.shimmerGlossView.setEnabled(ColorPickerAdjuster.this.getSelectedPattern().glossEnabled);
                ColorPickerAdjuster.this.shimmerSwitch.setActive(ColorPickerAdjuster.this.getSelectedPattern().shimmerEnabled);
                ColorPickerAdjuster.this.patternChangeListener.onPatternChanged(ColorPickerAdjuster.this.patterns.get(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Log.e("ColorPickerAdjuster", "nothing selected");
            }
        });
        // Applies the enable and active flags for the initial selection, since no listener call is
        // made for it.
        this.updatePatternControls();
    }

    private void updatePatternControls() {
        // Gloss controls and the shimmer row group follow the pattern's gloss flag; the shimmer
        // slider group follows its shimmer flag.
        this.shimmerGlossView.setEnabled(this.getSelectedPattern().glossEnabled);
        this.glossSeekBar.setEnabled(this.getSelectedPattern().glossEnabled);
        this.shimmerSwitch.setActive(this.getSelectedPattern().glossEnabled);
        this.shimmerSliderSwitch.setActive(this.getSelectedPattern().shimmerEnabled);
    }

    private Pattern getSelectedPattern() {
        // Reads the spinner's own position rather than selectedPatternIndex. An empty list yields
        // a negative position, and the method then falls back to Pattern.EMPTY.
        int i = this.patternSpinner.getSelectedItemPosition();
        if (i < 0 || i >= this.patterns.size()) {
            Log.e("ColorPickerAdjuster", "[getSelectedPattern] no pattern selected");
            return Pattern.EMPTY;
        }
        return this.patterns.get(i);
    }

    private void setPatternVisible(boolean visible) {
        // 0 and 8 are View.VISIBLE and View.GONE; the spinner, its icon and its label are shown or
        // hidden together.
        int vis = visible ? 0 : 8;
        this.patternSpinner.setVisibility(vis);
        this.findView(R.id.cpBasicPatternSpinnerIcon).setVisibility(vis);
        this.findView(R.id.cpBasicTextPattern).setVisibility(vis);
    }

    final void setShimmerVisible(boolean visible) {
        int vis = visible ? 0 : 8;
        this.shimmerPicker.setVisibility(vis);
        this.findView(R.id.cpBasicTextShimmer).setVisibility(vis);
    }

    final void setBrowVisible(boolean visible) {
        int vis = visible ? 0 : 8;
        this.browSwitch.setVisibility(vis);
    }

    public final void setShimmerValue(int value) {
        // A value outside the picker's min..max is logged and ignored, leaving the picker
        // unchanged. Setting with false does not go through the user path of the shimmer listener.
        if (value < this.shimmerPicker.getMinValue() || value > this.shimmerPicker.getMaxValue()) {
            Log.e("ColorPickerAdjuster", "out of range, (min,max)=(" + this.shimmerPicker.getMinValue() + "," + this.shimmerPicker.getMaxValue() + ")");
            return;
        }
        this.shimmerPicker.setValue(value, false);
    }

    public final int getShimmerValue() {
        return this.shimmerPicker.getValue();
    }

    /**
     * Same range check as setShimmerValue, applied to the intensity picker.
     */
    public final void setIntensityValue(int value) {
        if (value < this.intensityPicker.getMinValue() || value > this.intensityPicker.getMaxValue()) {
            Log.e("ColorPickerAdjuster", "out of range, (min,max)=(" + this.intensityPicker.getMinValue() + "," + this.intensityPicker.getMaxValue() + ")");
            return;
        }
        this.intensityPicker.setValue(value, false);
    }

    public final int getIntensityValue() {
        return this.intensityPicker.getValue();
    }

    final void setPage(Page page) {
        // Uses the enum ordinal as the flipper child index, then refreshes that page's controls
        // from the current color.
        this.viewFlipper.setDisplayedChild(page.ordinal());
        page.apply(this);
    }

    final void refreshPage() {
        this.currentPage().apply(this);
    }

    private Page currentPage() {
        // Maps the displayed child back to a Page by index, which relies on the flipper's child
        // order matching the enum order.
        return Page.values()[this.viewFlipper.getDisplayedChild()];
    }

    private <T extends View> T findView(int id) {
        // The generic return lets callers assign the found view to any View subtype without a
        // cast.
        return this.rootView.findViewById(id);
    }

    public static double max(double... values) {
        // Starts from Integer.MIN_VALUE, so calling with no arguments returns that value. For
        // channel values, which are at least 0, the result is the largest argument.
        double result = Integer.MIN_VALUE;
        for (double value : values) {
            result = Math.max(value, result);
        }
        return result;
    }

    public static double min(double... values) {
        // Starts from Integer.MAX_VALUE, so calling with no arguments returns that value;
        // otherwise the result is the smallest argument.
        double result = Integer.MAX_VALUE;
        for (double value : values) {
            result = Math.min(value, result);
        }
        return result;
    }

    private void onBrowChanged() {
    }

    // The order matches the children of the view flipper.
    public static enum Page {
        /**
         * Basic page: refreshes the brightness track, the RGB pickers, the brightness slider and
         * the wheel, all from the stored channels.
         */
        BASIC{

            @Override
            Page next() {
                return ADVANCED;
            }

            @Override
            void apply(ColorPickerAdjuster adjuster) {
                adjuster.updateBasicPreview();
                adjuster.syncRgbPickers();
                adjuster.syncBrightness();
                adjuster.updateColorWheel();
            }
        }
        ,
        /**
         * Advanced page: recolors the tracks, then sets the CMYK and HSV sliders from the stored
         * channels.
         */
        ADVANCED{

            @Override
            Page next() {
                return BASIC;
            }

            @Override
            void apply(ColorPickerAdjuster adjuster) {
                adjuster.updateAdvancedPreview();
                adjuster.syncCmyk();
                adjuster.syncHsv();
            }
        };


        abstract Page next();

        abstract void apply(ColorPickerAdjuster adjuster);
    }

    /**
     * Item shown in the pattern spinner: an id and display name, plus flags that decide whether
     * the shimmer and gloss controls are enabled when it is selected.
     */
    public static class Pattern {
        /**
         * Fallback returned by getSelectedPattern when no valid position is selected; its shimmer
         * and gloss flags follow the debug flag.
         */
        public static Pattern EMPTY = new Pattern("", "", false, debugEnabled, debugEnabled);
        public final String patternId;
        public final String patternName;
        /**
         * These three flags are private; only code inside ColorPickerAdjuster reads them.
         */
        private final boolean supported;
        private final boolean shimmerEnabled;
        private final boolean glossEnabled;

        public Pattern(String patternId, String patternName, boolean supported, boolean shimmerEnabled, boolean glossEnabled) {
            this.patternId = patternId;
            this.patternName = patternName;
            this.supported = supported;
            this.shimmerEnabled = shimmerEnabled;
            this.glossEnabled = glossEnabled;
        }

        @Override
        public String toString() {
            // Unsupported patterns get a suffix appended to their name; this is the text the
            // spinner shows.
            if (!this.supported) {
                return this.patternName + " (not supported by SDK)";
            }
            return this.patternName;
        }
    }

    @FunctionalInterface
    interface BrowValuesListener {
        /**
         * Default that accepts the five brow values and does nothing.
         */
        public static final BrowValuesListener NO_OP = (as, tk, de, hl, tl) -> BrowValuesListener.noOp(as, tk, de, hl, tl);

        public void onBrowValuesTrackEnd(int arch, int thickness, int definition, int headLocation, int tailLocation);

        public static void noOp(int as, int tk, int de, int hl, int tl) {
        }
    }

    @FunctionalInterface
    interface ShimmerValuesListener {
        public static final ShimmerValuesListener NO_OP = (sgl, sin, sg, sd, sr, sgr, sb) -> ShimmerValuesListener.noOp(sgl, sin, sg, sd, sr, sgr, sb);

        public void onShimmerValuesTrackEnd(int gloss, int intensity, int granularity, int density, int red, int green, int blue);

        public static void noOp(int sgl, int sin, int sg, int sd, int sr, int sgr, int sb) {
        }
    }

    @FunctionalInterface
    interface PatternChangeListener {
        public static final PatternChangeListener NO_OP = p -> PatternChangeListener.noOp(p);

        public void onPatternChanged(Pattern pattern);

        public static void noOp(Pattern p) {
        }
    }

    /**
     * Receives each color change as double channels plus an intensity, then a separate call when
     * the user finishes an edit gesture.
     */
    interface ColorChangeListener {
        public static final ColorChangeListener NO_OP = new ColorChangeListener(){

            @Override
            public void onColorChanged(double red, double green, double blue, double intensity) {
            }

            @Override
            public void onColorChangeEnd() {
            }
        };

        public void onColorChanged(double red, double green, double blue, double intensity);

        public void onColorChangeEnd();
    }

    // Shows the progress shifted by the offset, so the label can show negative values.
    private final class BrowSeekBarListener
            extends ValueTextSeekBarListener {
        /**
         * Added to the progress only for the label; onStopTrackingTouch reports the raw progress
         * of all five sliders.
         */
        private final int offset;

        BrowSeekBarListener(int textId, int offset) {
            super(textId);
            this.offset = offset;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
            // The label shows the shifted value. Example: progress 100 with offset -100 shows 0.
            super.onProgressChanged(seekBar, progress + this.offset, isFromUser);
            if (isFromUser) {
                ColorPickerAdjuster.this.onBrowChanged();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Any brow slider's release reports all five current brow values at once.
            ColorPickerAdjuster.this.browValuesListener.onBrowValuesTrackEnd(ColorPickerAdjuster.this.browArchSeekBar.getProgress(), ColorPickerAdjuster.this.browThicknessSeekBar.getProgress(), ColorPickerAdjuster.this.browDefinitionSeekBar.getProgress(), ColorPickerAdjuster.this.browHeadSeekBar.getProgress(), ColorPickerAdjuster.this.browTailSeekBar.getProgress());
        }
    }

    private final class ShimmerRgbSeekBarListener
            extends ShimmerSeekBarListener {
        ShimmerRgbSeekBarListener(int textId) {
            super(textId);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
            // The label is always updated; the shared RGB preview is redrawn only for changes made
            // by the user, because setShimmerRgb redraws it itself.
            super.onProgressChanged(seekBar, progress, isFromUser);
            if (isFromUser) {
                ColorPickerAdjuster.this.updateShimmerRgbPreview();
            }
        }
    }

    private class ShimmerSeekBarListener
            extends ValueTextSeekBarListener {
        ShimmerSeekBarListener(int textId) {
            super(textId);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
            super.onProgressChanged(seekBar, progress, isFromUser);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Releasing any shimmer, gloss or shimmer RGB slider reports all seven values
            // together, in the order gloss, intensity, granularity, density, red, green, blue.
            ColorPickerAdjuster.this.shimmerValuesListener.onShimmerValuesTrackEnd(ColorPickerAdjuster.this.glossSeekBar.getProgress(), ColorPickerAdjuster.this.shimmerIntensitySeekBar.getProgress(), ColorPickerAdjuster.this.shimmerGranularitySeekBar.getProgress(), ColorPickerAdjuster.this.shimmerDensitySeekBar.getProgress(), ColorPickerAdjuster.this.shimmerRSeekBar.getProgress(), ColorPickerAdjuster.this.shimmerGSeekBar.getProgress(), ColorPickerAdjuster.this.shimmerBSeekBar.getProgress());
        }
    }

    private final class HsvSeekBarListener
            extends ValueTextSeekBarListener {
        HsvSeekBarListener(int textId) {
            super(textId);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
            super.onProgressChanged(seekBar, progress, isFromUser);
            if (!isFromUser) return;
            // HSV to RGB, by the sector of the hue circle.
            double h = (double)ColorPickerAdjuster.this.hueSeekBar.getProgress() / 360.0;
            // Reads all three sliders, not just the one that moved, and normalizes hue to 0..1,
            // saturation to 0..1 and value to 0..255.
            double s = (double)ColorPickerAdjuster.this.saturationSeekBar.getProgress() / 100.0;
            double v = 255.0 * ((double)ColorPickerAdjuster.this.valueSeekBar.getProgress() / 100.0);
            // i is the 60-degree sector and f is the position inside it. Example: hue 30 gives h*6
            // = 0.5, so i is 0 and f is 0.5.
            int i = (int)(h * 6.0);
            double f = h * 6.0 - (double)i;
            // With s 1 and v 255 in the example: p = 0, q = 127.5, t = 127.5.
            double p = v * (1.0 - s);
            double q = v * (1.0 - f * s);
            double t = v * (1.0 - (1.0 - f) * s);
            // Each sector orders v, p, q and t differently. Example: sector 0 gives (255, 127.5,
            // 0).
            switch (i) {
                case 0: {
                    ColorPickerAdjuster.this.setRgb(v, t, p);
                    break;
                }
                case 1: {
                    ColorPickerAdjuster.this.setRgb(q, v, p);
                    break;
                }
                case 2: {
                    ColorPickerAdjuster.this.setRgb(p, v, t);
                    break;
                }
                case 3: {
                    ColorPickerAdjuster.this.setRgb(p, q, v);
                    break;
                }
                case 4: {
                    ColorPickerAdjuster.this.setRgb(t, p, v);
                    break;
                }
                case 5: {
                    ColorPickerAdjuster.this.setRgb(v, p, q);
                    break;
                }
                // Any i outside 0..5 only logs, leaving the stored color as it was.
                default: {
                    Log.e("ColorPickerAdjuster", "Something went wrong when converting from HSV to RGB. Input was " + h + ", " + s + ", " + v);
                }
            }
            // Only the CMYK sliders are re-synced; the HSV sliders already hold the values the
            // user set.
            ColorPickerAdjuster.this.updateAdvancedPreview();
            ColorPickerAdjuster.this.syncCmyk();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            ColorPickerAdjuster.this.colorChangeListener.onColorChangeEnd();
        }
    }

    private final class CmykSeekBarListener
            extends ValueTextSeekBarListener {
        CmykSeekBarListener(int textId) {
            super(textId);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
            super.onProgressChanged(seekBar, progress, isFromUser);
            if (!isFromUser) return;
            int c = ColorPickerAdjuster.this.cyanSeekBar.getProgress();
            int m = ColorPickerAdjuster.this.magentaSeekBar.getProgress();
            int y = ColorPickerAdjuster.this.yellowSeekBar.getProgress();
            // k is stored as the inverted black percentage, so 100 means no black.
            int k = 100 - ColorPickerAdjuster.this.blackSeekBar.getProgress();
            // Each channel is (100 - ink) times 255 times k, over 10000. Example: C 0, M 50, Y
            // 100, K 0 gives (255, 127.5, 0).
            ColorPickerAdjuster.this.setRgb((100 - c) * 255 * k / 10000.0, (100 - m) * 255 * k / 10000.0, (100 - y) * 255 * k / 10000.0);
            ColorPickerAdjuster.this.updateAdvancedPreview();
            // Only the HSV sliders are re-synced, so the CMYK slider being dragged is not moved
            // under the user's finger.
            ColorPickerAdjuster.this.syncHsv();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            ColorPickerAdjuster.this.colorChangeListener.onColorChangeEnd();
        }
    }

    /**
     * Base listener that writes the progress it is given into a label; subclasses change that
     * value or add behavior on top.
     */
    private class ValueTextSeekBarListener
            implements SeekBar.OnSeekBarChangeListener {
        private final TextView valueText;

        ValueTextSeekBarListener(int textId) {
            // Looks the label up once, when the listener is built, so it must exist under the
            // panel's root view by then.
            this.valueText = ColorPickerAdjuster.this.findView(textId);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
            // Runs for every change, whether it comes from the user or from code, so labels stay
            // in step with setProgress calls.
            this.valueText.setText(String.valueOf(progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

}
