/*
 * Drives a makeup color-adjustment panel. It finds its widgets under one root view, keeps the
 * current color as three double channels (red, green, blue) plus a ColorValues record for the
 * shimmer page, and reports user edits through replaceable callbacks that default to no-op
 * objects. Basic-page RGB pickers, the basic swatch and the CMYK and HSV sliders all pass through
 * setRgb, which stores the channels and fires rgbCallback.onRgbChanged; a finished gesture, picker
 * panel or dialog entry then fires onCommit. The basic and advanced pages are two children of one
 * ViewFlipper whose index must match the Page enum ordinal, and showing a page rebuilds its
 * widgets from the stored channels. Picker listeners share one pattern: live changes update the
 * UI, and panel dismissal or a value typed into a range-filtered dialog pushes the final values
 * out.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import app.context.PfCommon;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.unit.TabSelector;
import com.torletro.youcammakeup.utility.ProgressMapper;
import com.torletro.youcammakeup.utility.ToastUtils;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.widget.ColorPickerView;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.widget.ScrollableNumberPicker;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.Log;
import com.pf.common.utility.ViewGroupHelper;
import com.pf.ymk.model.YMKPrimitiveData;
import pattern.palette.db.PatternPaletteInfo;
import panel.NumberPickerListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import w.MaterialSpinner;
import w.dialogs.AlertDialog;

public class ColorPickerAdjuster {
    /**
     * Read once when the class loads. In debuggable builds it reveals and wires the test buttons
     * in the constructor, and it makes ColorPattern.EMPTY report both texture and gloss as
     * enabled.
     */
    public static final boolean DEBUG = PfCommon.isDebuggable();
    private static final String TAG = "ColorPickerAdjuster";

    /**
     * Seven plain int slots with no range checks. setFromOptions shows how the shimmer page fills
     * them: red holds gloss, saturation holds shimmer intensity, lightness holds shimmer
     * granularity and blue holds shimmer density. hue, green and alpha hold the red, green and
     * blue channels of the shimmer color. applyShimmerValues and updateFromColorValues write and
     * read with this same mapping, so changing it in one place means changing all three.
     */
    public static class ColorValues {
        public int red;
        public int saturation;
        public int lightness;
        public int blue;
        public int hue;
        public int green;
        public int alpha;

        /**
         * Every slot starts at zero, and the outer colorValues field keeps these zeros until a
         * palette load, a gloss dismissal or a shimmer commit writes to it.
         */
        public ColorValues() {
            this(0, 0, 0, 0, 0, 0, 0);
        }

        public ColorValues(int red, int saturation, int lightness, int blue, int hue, int green, int alpha) {
            this.red = red;
            this.saturation = saturation;
            this.lightness = lightness;
            this.blue = blue;
            this.hue = hue;
            this.green = green;
            this.alpha = alpha;
        }

        public int getAlpha() {
            return alpha;
        }

        public int getBlueValue() {
            return blue;
        }

        public int getGreenValue() {
            return green;
        }

        public int getRedValue() {
            return red;
        }

        public int getLightness() {
            return lightness;
        }

        public int getSaturation() {
            return saturation;
        }

        public int getHue() {
            return hue;
        }

        public void setAlpha(int alpha) {
            this.alpha = alpha;
        }

        public void setBlue(int blue) {
            this.blue = blue;
        }

        public void setGreen(int green) {
            this.green = green;
        }

        public void setRed(int red) {
            this.red = red;
        }

        public void setLightness(int lightness) {
            this.lightness = lightness;
        }

        public void setSaturation(int saturation) {
            this.saturation = saturation;
        }

        public void setHue(int hue) {
            this.hue = hue;
        }

        /**
         * Copies an Options record into the slots using the mapping above. The shimmer color int
         * is split with Color.red, Color.green and Color.blue, so for 0xFF336699 hue becomes 51,
         * green 102 and alpha 153. The alpha byte of that int is not stored anywhere.
         */
        public void setFromOptions(PatternPaletteInfo.Options optionList) {
            red = optionList.getGloss();
            saturation = optionList.getShimmerIntensity();
            lightness = optionList.getShimmerGranularity();
            blue = optionList.getShimmerDensity();
            int rgb = optionList.getShimmerColorInt();
            hue = Color.red(rgb);
            green = Color.green(rgb);
            alpha = Color.blue(rgb);
        }
    }

    /**
     * The shimmer page's single shared record. The gloss listener, applyShimmerValues,
     * applyRgbValues and applyPaletteOptions all change it in place, and getColorValues returns
     * this same instance, so holders of it see every later change.
     */
    public final ColorValues colorValues = new ColorValues();

    /**
     * Receives the ColorPattern chosen in the spinner. setPatternList's item listener calls it
     * only when the chosen position differs from the stored one.
     */
    @FunctionalInterface
    public interface PatternSelectListener {
        void onPatternSelected(@NonNull ColorPattern pattern);

        /**
         * The method-reference default keeps patternCallback non-null before any listener is set.
         */
        PatternSelectListener NO_OP = PatternSelectListener::noop;

        static void noop(@NonNull ColorPattern pattern) {
        }
    }

    /**
     * Fired only when the basic page's hex text is tapped; this class does nothing else on that
     * tap.
     */
    @FunctionalInterface
    public interface BasicUpdateListener {
        void onUpdate();

        BasicUpdateListener NO_OP = BasicUpdateListener::noop;

        static void noop() {
        }
    }

    /**
     * Receives the main color as doubles plus an intensity. onRgbChanged fires on every change
     * that goes through setRgb, programmatic ones included, and on each intensity or shimmer
     * picker change. onCommit fires once a drag, picker panel or dialog is finished.
     */
    public interface RgbListener {
        void onRgbChanged(double red, double green, double blue, double intensity);

        void onCommit();

        /**
         * The default rgbCallback. setRgb in the constructor, and any change made before
         * setRgbCallback, goes here.
         */
        RgbListener NO_OP = new RgbListener() {

            @Override
            public void onRgbChanged(double red, double green, double blue, double intensity) {
                // nothing
            }

            @Override
            public void onCommit() {
                // nothing
            }
        };
    }

    /**
     * Immutable description of a spinner entry: an id, the label the adapter shows, and whether
     * the pattern supports texture and gloss. The two flags decide tab and gloss visibility in
     * updatePatternTabVisibility and the automatic tab switch in selectColorTabIfPattern.
     */
    public static class ColorPattern {
        @NonNull
        public final String id;
        @NonNull
        public final String label;
        public final boolean textureEnabled;
        public final boolean glossEnabled;

        /**
         * Returned by getSelectedPattern when the spinner position is outside the list. Both flags
         * equal DEBUG, so in debug builds the absence of a pattern behaves like a pattern with
         * texture and gloss: both tabs show and the gloss picker hides.
         */
        @NonNull
        public static ColorPattern EMPTY = new ColorPattern("", "", DEBUG, DEBUG);

        public ColorPattern(@NonNull String id, @NonNull String label, boolean textureEnabled, boolean glossEnabled) {
            this.id = id;
            this.label = label;
            this.textureEnabled = textureEnabled;
            this.glossEnabled = glossEnabled;
        }

        public static boolean hasGloss(@NonNull ColorPattern pattern) {
            return pattern.glossEnabled;
        }

        public static boolean hasTexture(@NonNull ColorPattern pattern) {
            return pattern.textureEnabled;
        }

        @NonNull
        @Override
        public String toString() {
            // ArrayAdapter depends on toString
            return label;
        }
    }

    /**
     * Fired only when the shimmer hex text is tapped.
     */
    @FunctionalInterface
    public interface AdvancedUpdateListener {
        void onUpdate();

        AdvancedUpdateListener NO_OP = AdvancedUpdateListener::noop;

        static void noop() {
        }
    }

    /**
     * Receives shimmer-page values. onValuesChanged carries the full set in the order gloss,
     * shimmer intensity, granularity, density, then the shimmer color's red, green and blue.
     * onRgbChanged carries only the shimmer color during live edits, or when a color is applied
     * without suppression.
     */
    public interface AdvancedValuesListener {
        void onValuesChanged(int gloss, int shimmerIntensity, int shimmerGranularity,
                             int shimmerDensity, int red, int green, int blue);

        void onRgbChanged(double red, double green, double blue);

        AdvancedValuesListener NO_OP = new AdvancedValuesListener() {
            @Override
            public void onValuesChanged(int gloss, int shimmerIntensity, int shimmerGranularity, int shimmerDensity, int red, int green, int blue) {
                // do nothing
            }

            @Override
            public void onRgbChanged(double red, double green, double blue) {
                // do nothing
            }
        };
    }

    /**
     * Receives the five brow values that BrowValueListener reports on dismissal. The first two
     * arrive shifted by +100 from the picker values.
     */
    @FunctionalInterface
    public interface AdvancedColorListener {
        void onAdvancedColorChanged(int archCurve, int archMod, int browSize, int lineLoc, int edgeLoc);

        AdvancedColorListener NO_OP = AdvancedColorListener::noop;

        static void noop(int archCurve, int archMod, int browSize, int lineLoc, int edgeLoc) {
            // nothing
        }
    }

    /**
     * In this class only BrowShapeListener feeds it, with the brow shape picker's value.
     */
    @FunctionalInterface
    public interface IntensityListener {
        void onIntensityChanged(int value);

        IntensityListener NO_OP = IntensityListener::noop;

        static void noop(int value) {
            // nothing
        }
    }

    /**
     * Notified after both category flippers have switched. pos and selected are passed through
     * unchanged from the tab selector's callback.
     */
    public interface TabListener {
        void onColorTab(View view, int pos, boolean selected);

        void onTextureTab(View view, int pos, boolean selected);

        TabListener NO_OP = new TabListener() {
            @Override
            public void onColorTab(View view, int pos, boolean selected) {
            }

            @Override
            public void onTextureTab(View view, int pos, boolean selected) {
            }
        };
    }

    @NonNull
    public final View rootView;
    @NonNull
    public final Activity activity;

    // multilevel page container
    @NonNull
    public final ViewFlipper pageFlipper;

    // basic gloss picker
    @NonNull
    public final ScrollableNumberPicker glossPicker;

    // shimmer picker view
    @NonNull
    public final ColorPickerView shimmerColorView;
    @NonNull
    public final TextView shimmerHexText;
    @NonNull
    public final ScrollableNumberPicker shimmerRedPicker;
    @NonNull
    public final ScrollableNumberPicker shimmerGreenPicker;
    @NonNull
    public final ScrollableNumberPicker shimmerBluePicker;
    @NonNull
    public final ScrollableNumberPicker shimmerGlossPicker;
    @NonNull
    public final ScrollableNumberPicker shimmerIntensityPicker;
    @NonNull
    public final ScrollableNumberPicker shimmerGranularityPicker;
    @NonNull
    public final ScrollableNumberPicker shimmerDensityPicker;

    // basic page
    @NonNull
    public final ScrollableNumberPicker browShapePicker;
    @NonNull
    public final ViewGroupHelper browShapeGroup;
    @NonNull
    public final ScrollableNumberPicker browArchPicker;
    @NonNull
    public final ScrollableNumberPicker browThicknessPicker;
    @NonNull
    public final ScrollableNumberPicker browDefinitionPicker;

    // basic color
    @NonNull
    public final ViewFlipper categoryTabFlipper;
    @NonNull
    public final ViewFlipper colorPickerFlipper;
    @NonNull
    public final CategoryTabs categoryTabs;
    @NonNull
    public final ColorPickerView basicColorView;
    @NonNull
    public final TextView basicHexText;
    @NonNull
    public final ScrollableNumberPicker basicRedPicker;
    @NonNull
    public final ScrollableNumberPicker basicGreenPicker;
    @NonNull
    public final ScrollableNumberPicker basicBluePicker;
    @NonNull
    public final MaterialSpinner patternSpinner;
    @NonNull
    public final ScrollableNumberPicker shimmerPicker;
    @NonNull
    public final ScrollableNumberPicker intensityPicker;

    // advanced page
    @NonNull
    public final SeekBar cyanSeekBar;
    @NonNull
    public final SeekBar magentaSeekBar;
    @NonNull
    public final SeekBar yellowSeekBar;
    @NonNull
    public final SeekBar blackSeekBar;
    @NonNull
    public final SeekBar hueSeekBar;
    @NonNull
    public final SeekBar saturationSeekBar;
    @NonNull
    public final SeekBar valueSeekBar;
    @NonNull
    public final SeekBar browHeadSeekBar;
    @NonNull
    public final SeekBar browTailSeekBar;
    @NonNull
    public final ViewGroupHelper advancedBrowGroup;

    /**
     * The blend panel is built over the same root view. bindMakeupState attaches a MakeupState to
     * it and routes its color events into rgbCallback.
     */
    @NonNull
    public final ColorBlendPanel dataEditor;

    /**
     * Looks up the adjuster root by id in the activity's own layout. The two-argument form takes a
     * root that was inflated elsewhere.
     */
    public ColorPickerAdjuster(@NonNull Activity activity) {
        this(activity, activity.findViewById(R.id.colorPickerAdjuster));
    }

    /**
     * Wires every widget in a fixed order: views are looked up before anything that reads them can
     * run, the CMYK and HSV bars get their static gradients, listeners are bound, and the basic
     * page is shown last. Instance field initializers, including every callback's NO_OP default
     * and the rgbListener and shimmer listener objects, run before this body. So the setRgb call
     * and the initial tab selection below notify no outside code.
     */
    public ColorPickerAdjuster(@NonNull Activity activity, @NonNull View rootView) {
        this.activity = activity;
        this.rootView = rootView;

        pageFlipper = findView(R.id.cpAdjusterViewFlipper);
        // The test buttons exist in the layout but are made visible and wired only when DEBUG is
        // true.
        if (DEBUG) {
            findView(R.id.cpTestButtons).setVisibility(View.VISIBLE);
            findView(R.id.cpTestSwitch).setOnClickListener(this::onSwitchClick);
            findView(R.id.cpTestBasicButtons).setOnClickListener(this::onBasicButtonsClick);
            findView(R.id.cpTestShimmers).setOnClickListener(ColorPickerAdjuster::onShimmerTestClick);
            findView(R.id.cpTest3dBrow).setOnClickListener(this::onBrowButtonClick);
        }

        // The bottom switch button shows or hides the page container, or the multi-color blender
        // in SKU-set mode; see onSwitchButtonClick.
        findView(R.id.cpSwitchButton).setOnClickListener(this::onSwitchButtonClick);

        // basic gloss

        glossPicker = findView(R.id.cpBasicNumberPickerGlossValue);
        // GlossPickerListener sends gloss commits to advancedCallback and copies the value into
        // the shimmer gloss picker.
        glossPicker.setListener(new GlossPickerListener());

        // shimmer picker

        shimmerColorView = findView(R.id.cptaColorPickerView);

        shimmerHexText = findView(R.id.cptaShimmerColorHexValue);
        // Tapping the shimmer hex text only forwards to advancedUpdateCallback; the text is never
        // parsed here.
        shimmerHexText.setOnClickListener(this::onShimmerHexClick);
        // The shimmer RGB and value pickers get their listeners later, in bindListeners, not where
        // they are found.
        shimmerRedPicker = findView(R.id.cptaShimmerRValue);
        shimmerGreenPicker = findView(R.id.cptaShimmerGValue);
        shimmerBluePicker = findView(R.id.cptaShimmerBValue);

        shimmerGlossPicker = findView(R.id.cptaGlossIntensityValue);
        shimmerIntensityPicker = findView(R.id.cptaShimmerIntensityValue);
        shimmerGranularityPicker = findView(R.id.cptaShimmerGranularityValue);
        shimmerDensityPicker = findView(R.id.cptaShimmerDensityValue);

        // brow

        browShapePicker = findView(R.id.cpBasicBrowShapeValue);
        // Wraps the brow shape container so it can be hidden as a group, opposite
        // advancedBrowGroup.
        browShapeGroup = ViewGroupHelper.fromView(rootView,
                R.id.cpBasicBrowShapeContainer
        );

        browArchPicker = findView(R.id.cpBasicBrowArchValue);
        browThicknessPicker = findView(R.id.cpBasicBrowThicknessValue);
        browDefinitionPicker = findView(R.id.cpBasicBrowDefinitionValue);

        // basic color

        categoryTabFlipper = findView(R.id.cpBasicCategoryTabFlipper);
        colorPickerFlipper = findView(R.id.cpBasicColorPickerViewFlipper);
        // Each override flips both flippers to the reported position before telling tabCallback,
        // so the category header and the picker area below always show the same child. The
        // children of both flippers must therefore be ordered to match the positions the tab
        // selector reports. Both flippers are assigned above because these overrides use them.
        categoryTabs = new CategoryTabs(findView(R.id.cpBasicCategoryTab)) {
            @Override
            public void onColorTabSelected(View view, int pos, boolean selected) {
                categoryTabFlipper.setDisplayedChild(pos);
                colorPickerFlipper.setDisplayedChild(pos);
                tabCallback.onColorTab(view, pos, selected);
            }

            @Override
            public void onTextureTabSelected(View view, int pos, boolean selected) {
                categoryTabFlipper.setDisplayedChild(pos);
                colorPickerFlipper.setDisplayedChild(pos);
                tabCallback.onTextureTab(view, pos, selected);
            }
        };
        // Click listeners are bound before the initial selection of the color tab. Any tabCallback
        // call that this selection causes reaches the NO_OP default.
        categoryTabs.bindClickListeners();
        categoryTabs.select(categoryTabs.getColorTab());

        basicColorView = findView(R.id.cpBasicColorPickerView);
        // Only user drags on the basic swatch change the stored color; see onBasicColorChanged.
        basicColorView.setOnColorChangedListener(this::onBasicColorChanged);

        basicHexText = findView(R.id.cpBasicColorHexValue);
        basicHexText.setOnClickListener(this::onBasicHexClick);

        basicRedPicker = findView(R.id.cpBasicNumberPickerRedValue);
        basicGreenPicker = findView(R.id.cpBasicNumberPickerGreenValue);
        basicBluePicker = findView(R.id.cpBasicNumberPickerBlueValue);

        // All three basic RGB pickers share one listener. On each change it rebuilds the color
        // from all three picker values, not just from the one that moved.
        basicRedPicker.setListener(rgbListener);
        basicGreenPicker.setListener(rgbListener);
        basicBluePicker.setListener(rgbListener);

        patternSpinner = findView(R.id.cpBasicPatternSpinner);
        shimmerPicker = findView(R.id.cpBasicNumberPickerShimmerValue);
        // The shimmer and intensity pickers on the basic page both report through rgbCallback,
        // sending the stored color together with the intensity value.
        shimmerPicker.setListener(new ShimmerPickerListener());
        intensityPicker = findView(R.id.cpBasicNumberPickerIntensityValue);
        intensityPicker.setListener(new IntensityPickerListener());

        // advanced

        cyanSeekBar = findView(R.id.cpAdvancedCyanSeekBar);
        magentaSeekBar = findView(R.id.cpAdvancedMagentaSeekBar);
        yellowSeekBar = findView(R.id.cpAdvancedYellowSeekBar);
        blackSeekBar = findView(R.id.cpAdvancedBlackSeekBar);
        hueSeekBar = findView(R.id.cpAdvancedHueSeekBar);
        saturationSeekBar = findView(R.id.cpAdvancedSaturationSeekBar);
        valueSeekBar = findView(R.id.cpAdvancedValueSeekBar);
        browHeadSeekBar = findView(R.id.cpAdvancedBrowHeadLocationSeekBar);
        browTailSeekBar = findView(R.id.cpAdvancedBrowTailLocationSeekBar);
        // Each bar's listener writes its progress into the matching value text. The CMYK and HSV
        // listeners also convert their group's progress back to RGB and move the other group's
        // bars to match.
        cyanSeekBar.setOnSeekBarChangeListener(new CmykSeekBarListener(R.id.cpAdvancedCyanValueText));
        magentaSeekBar.setOnSeekBarChangeListener(new CmykSeekBarListener(R.id.cpAdvancedMagentaValueText));
        yellowSeekBar.setOnSeekBarChangeListener(new CmykSeekBarListener(R.id.cpAdvancedYellowValueText));
        blackSeekBar.setOnSeekBarChangeListener(new CmykSeekBarListener(R.id.cpAdvancedBlackValueText));
        hueSeekBar.setOnSeekBarChangeListener(new HsvSeekBarListener(R.id.cpAdvancedHueValueText));
        saturationSeekBar.setOnSeekBarChangeListener(new HsvSeekBarListener(R.id.cpAdvancedSaturationValueText));
        valueSeekBar.setOnSeekBarChangeListener(new HsvSeekBarListener(R.id.cpAdvancedValueValueText));

        // This group spans the arch, thickness and definition rows and the head and tail location
        // bars. setAdvancedVisible shows or hides them together.
        advancedBrowGroup = ViewGroupHelper
                .fromView(rootView,
                        R.id.cpBasicBrowArch,
                        R.id.cpBasicBrowThickness,
                        R.id.cpBasicBrowDefinition,
                        R.id.cpAdvancedBrowHeadLocation,
                        R.id.cpAdvancedBrowTailLocation);

        // Starts the color at white. It must come after the intensityPicker lookup because setRgb
        // reads that picker, and it reaches only the NO_OP rgbCallback.
        setRgb(255, 255, 255);

        // These gradients do not depend on the current color. updateAdvancedColors later recolors
        // the saturation and value bars for each new color.
        SeekBarColorizer.setWhiteToColorGradient(cyanSeekBar, Color.CYAN);
        SeekBarColorizer.setWhiteToColorGradient(magentaSeekBar, Color.MAGENTA);
        SeekBarColorizer.setWhiteToColorGradient(yellowSeekBar, Color.YELLOW);
        SeekBarColorizer.setProgressColors(blackSeekBar, new int[]{Color.WHITE, Color.BLACK}, false);
        SeekBarColorizer.setRainbowGradient(hueSeekBar);
        SeekBarColorizer.setProgressColors(saturationSeekBar, new int[]{Color.WHITE, Color.BLACK}, false);
        SeekBarColorizer.setSingleColorGradient(valueSeekBar, Color.WHITE);
        SeekBarColorizer.setThumbColor(cyanSeekBar, Color.WHITE, false);
        SeekBarColorizer.setThumbColor(magentaSeekBar, Color.WHITE, false);
        SeekBarColorizer.setThumbColor(yellowSeekBar, Color.WHITE, false);
        SeekBarColorizer.setThumbColor(blackSeekBar, Color.WHITE, false);
        SeekBarColorizer.setThumbColor(hueSeekBar, Color.WHITE, false);
        SeekBarColorizer.setThumbColor(saturationSeekBar, Color.WHITE, false);
        SeekBarColorizer.setThumbColor(valueSeekBar, Color.WHITE, false);

        // Binds the shimmer swatch and picker listeners first, then the brow picker listeners.
        bindListeners();
        setBrowListenersPlaceholder();

        // The panel is built over the same root view. bindMakeupState later hides pageFlipper in
        // its favor.
        dataEditor = new ColorBlendPanel(rootView);

        // Shows flipper child 0 and syncs the basic pickers, swatch and hex text to the white set
        // above.
        setPage(Page.BASIC);
    }

    /**
     * Base listener for the CMYK and HSV bars. It writes every progress change into a text view,
     * whether the user moved the bar or setProgress did, so the numbers stay right when the other
     * group's listener moves this bar. The text view is resolved once, at construction, under
     * rootView.
     */
    public class ValueTextSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        public final TextView valueText;

        public ValueTextSeekBarListener(int textId) {
            valueText = findView(textId);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            valueText.setText(String.valueOf(progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Body of an InputFilter that checks the number an edit would produce. It builds the candidate
     * as the whole of dest followed by source and parses it. It returns null to accept the edit,
     * an empty string to reject it, or source unchanged when parsing fails. In a 0..255 dialog
     * that holds "25", typing "5" gives 255 and is accepted, while typing "6" gives 256 and is
     * rejected.
     */
    public static CharSequence filterRange(int minInclusive, int maxInclusive, CharSequence source, int sStart, int sEnd, Spanned dest, int dStart, int dEnd) {
        int val;
        try {
            val = Integer.parseInt(dest.toString() + source.toString());
        } catch (Throwable ignore) {
            return source;
        }
        if (val < minInclusive || val > maxInclusive) {
            return "";
        }
        return null;
    }

    /**
     * Converts the four bars to RGB, reading each as a percentage from 0 to 100, and only for user
     * moves. Each channel is 255 × (100 − ink) × (100 − black) / 10000. For example, cyan 0,
     * magenta 100, yellow 100 and black 0 give (255, 0, 0). Afterwards it recolors the thumbs and
     * moves the HSV bars. Those setProgress calls report fromUser as false, so they do not convert
     * back.
     */
    public final class CmykSeekBarListener extends ValueTextSeekBarListener {
        public CmykSeekBarListener(int textId) {
            super(textId);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            super.onProgressChanged(seekBar, progress, fromUser);
            if (fromUser) {
                int c = cyanSeekBar.getProgress();
                int m = magentaSeekBar.getProgress();
                int y = yellowSeekBar.getProgress();
                // k is the remaining brightness, 100 minus the black percentage, so black 0 keeps
                // the full brightness of 100.
                int k = 100 - blackSeekBar.getProgress();
                setRgb(
                        255 * (100 - c) * k / 10000d,
                        255 * (100 - m) * k / 10000d,
                        255 * (100 - y) * k / 10000d
                );
                updateAdvancedColors();
                updateHsvSeekBars();
            }
        }

        /**
         * A finished drag commits once; the moves during the drag only fired onRgbChanged through
         * setRgb.
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            super.onStopTrackingTouch(seekBar);
            rgbCallback.onCommit();
        }
    }

    /**
     * Starts from Integer.MAX_VALUE, so with no arguments it returns 2147483647.0. With the three
     * color channels it returns the smallest of them.
     */
    public static double min(double... values) {
        double result = Integer.MAX_VALUE;
        for (double value : values) {
            result = Math.min(value, result);
        }
        return result;
    }

    /**
     * Starts from Integer.MIN_VALUE, so with no arguments it returns −2147483648.0.
     * updateAdvancedColors, updateCmykSeekBars, updateHsvSeekBars and setRgb use it on the three
     * channels.
     */
    public static double max(double... values) {
        double result = Integer.MIN_VALUE;
        for (double value : values) {
            result = Math.max(value, result);
        }
        return result;
    }

    /**
     * HSV-to-RGB conversion for user moves. The hue bar is read in degrees and scaled to 0..1,
     * saturation and value are read as percentages, and value is scaled to 0..255. i picks one of
     * six 60-degree sectors, f is the position inside that sector, and p, q and t are the three
     * mixed levels. Example: hue 120, saturation 100 and value 100 give h = 1/3, i = 2, f = 0, p =
     * 0 and t = 0, so setRgb(0, 255, 0).
     */
    public final class HsvSeekBarListener extends ValueTextSeekBarListener {

        public HsvSeekBarListener(int textId) {
            super(textId);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            super.onProgressChanged(seekBar, progress, fromUser);
            if (fromUser) {
                double h = (hueSeekBar.getProgress() % 360) / 360d;
                double s = saturationSeekBar.getProgress() / 100d;
                double v = 255 * (valueSeekBar.getProgress() / 100d);
                // Hue progress 360 wraps to 0, so i stays within the six handled sectors and
                // that position yields red.
                int i = (int) (h * 6);
                double f = h * 6 - i;
                double p = v * (1 - s);
                double q = v * (1 - f * s);
                double t = v * (1 - (1 - f) * s);

                switch (i) {
                    case 0:
                        setRgb(v, t, p);
                        break;
                    case 1:
                        setRgb(q, v, p);
                        break;
                    case 2:
                        setRgb(p, v, t);
                        break;
                    case 3:
                        setRgb(p, q, v);
                        break;
                    case 4:
                        setRgb(t, p, v);
                        break;
                    case 5:
                        setRgb(v, p, q);
                        break;
                    // Reached only when i falls outside 0..5, for example if hue progress were
                    // negative. The stored color then stays as it was, but the thumbs and CMYK
                    // bars below still refresh.
                    default:
                        Log.error(TAG, "Something went wrong when converting from HSV to RGB. Input was " + h + ", " + s + ", " + v);
                        break;
                }

                // Recolors the thumbs and moves the CMYK bars to the new color. Their programmatic
                // progress changes only update their value texts.
                updateAdvancedColors();
                updateCmykSeekBars();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            super.onStopTrackingTouch(seekBar);
            rgbCallback.onCommit();
        }
    }

    /**
     * Shared by the three basic RGB pickers. It is created by a field initializer before the
     * constructor body runs, which is why it reads the picker fields only inside its methods,
     * after they have been assigned. Closing a picker panel commits the color.
     */
    public final NumberPickerListener rgbListener = new NumberPickerListener() {
        @Override
        public void onPanelDismissed() {
            rgbCallback.onCommit();
        }

        @Override
        public void onValueChanged(int value, boolean inputType) {
            // Only changes flagged true rebuild the stored color from all three pickers and
            // refresh the basic swatch and hex; changes flagged false leave the color alone.
            if (inputType) {
                setRgbInts(
                        basicRedPicker.getValue(),
                        basicGreenPicker.getValue(),
                        basicBluePicker.getValue()
                );
                updateBasicColorView();
                updateBasicHexText();
            }
        }

        @Override
        public void onPickerValueChanged(ScrollableNumberPicker picker, int value) {
            // Tapping a picker's value opens a 0..255 dialog. A valid entry is written to that
            // picker with the flag true and then committed through onPanelDismissed. Empty or
            // non-numeric text makes Integer.valueOf throw, which shows a toast and changes
            // nothing.
            showInputDialog255(value, new AlertDialog.TextInputListener() {
                @Override
                public void onInput(DialogInterface dialog, int which, String input) {
                    try {
                        int value = Integer.valueOf(input);
                        picker.setValue(value, true);
                        onPanelDismissed();
                    } catch (Throwable ignore) {
                        ToastUtils.showToastMessageDefaultGravity("please input valid value");
                    }
                }
            });
        }
    };

    /**
     * One instance serves all three shimmer RGB pickers. A user change packs the three values into
     * an opaque color, reports the channels through advancedCallback.onRgbChanged, and refreshes
     * the shimmer hex and swatch. Closing a panel applies the packed color again and sends the
     * full shimmer set through applyShimmerValues.
     */
    public class RgbPickerListener implements NumberPickerListener {
        /**
         * The color most recently packed from the three shimmer pickers on a user change.
         */
        public int value;

        @Override
        public void onPanelDismissed() {
            applyColor(value);
            applyShimmerValues();
        }

        @Override
        public void onValueChanged(int value, boolean fromUser) {
            if (fromUser) {
                this.value = Color.rgb(
                        shimmerRedPicker.getValue(),
                        shimmerGreenPicker.getValue(),
                        shimmerBluePicker.getValue()
                );

                advancedCallback.onRgbChanged(shimmerRedPicker.getValue(),
                        shimmerGreenPicker.getValue(),
                        shimmerBluePicker.getValue());
                applyColor(this.value);
            }
        }

        /**
         * Updates only the shimmer hex text and swatch; the pickers and colorValues are left as
         * they are.
         */
        public final void applyColor(int color) {
            setShimmerHex(color);
            setColorView(color);
        }

        @Override
        public void onPickerValueChanged(ScrollableNumberPicker picker, int value) {
            showInputDialog255(value, new RgbDialogListener(picker));
        }

        /**
         * A dialog entry is written to the picker with the flag true and then runs the full
         * dismissal path: hex, swatch and applyShimmerValues.
         */
        public class RgbDialogListener extends AlertDialog.TextInputListener {
            public final ScrollableNumberPicker picker;

            public RgbDialogListener(ScrollableNumberPicker picker) {
                this.picker = picker;
            }

            @Override
            public void onInput(DialogInterface dialog, int which, String input) {
                try {
                    int value = Integer.valueOf(input);
                    picker.setValue(value, true);
                    onPanelDismissed();
                } catch (Throwable ignore) {
                    ToastUtils.showToastMessageDefaultGravity("please input valid value");
                }
            }
        }
    }

    /**
     * This one instance is shared by the three shimmer RGB pickers in bindListeners, so its packed
     * value always comes from the whole trio.
     */
    public final NumberPickerListener shimmerListener = new RgbPickerListener();

    /**
     * Listener for the basic shimmer picker, which reports through rgbCallback. Each change sends
     * the stored main color again, with the intensity picker's value as the intensity;
     * picker_value itself is not passed. Closing the panel commits.
     */
    public class ShimmerPickerListener implements NumberPickerListener {
        @Override
        public void onPanelDismissed() {
            rgbCallback.onCommit();
        }

        @Override
        public void onValueChanged(int picker_value, boolean from_user) {
            rgbCallback.onRgbChanged(red, green, blue, intensityPicker.getValue());
        }

        @Override
        public void onPickerValueChanged(ScrollableNumberPicker picker, int value) {
            showInputDialog100(value, new ShimmerDialogListener(picker));
        }

        /**
         * Dialog entries, bounded 0..100, go through picker.setValue with the flag true and then
         * commit through onPanelDismissed. Unparsable text only shows a toast.
         */
        public class ShimmerDialogListener extends AlertDialog.TextInputListener {
            public final ScrollableNumberPicker picker;

            public ShimmerDialogListener(ScrollableNumberPicker picker) {
                this.picker = picker;
            }

            @Override
            public void onInput(DialogInterface dialog, int which, String input) {
                try {
                    int value = Integer.valueOf(input);
                    picker.setValue(value, true);
                    onPanelDismissed();
                } catch (Throwable ignore) {
                    ToastUtils.showToastMessageDefaultGravity("please input valid value");
                }
            }
        }
    }

    /**
     * Each intensity change sends the unchanged stored color again with the new value as the
     * fourth argument. This lets the host re-render without any color change. Closing the panel
     * commits.
     */
    public class IntensityPickerListener implements NumberPickerListener {
        @Override
        public void onPanelDismissed() {
            rgbCallback.onCommit();
        }

        @Override
        public void onValueChanged(int picker_value, boolean from_user) {
            rgbCallback.onRgbChanged(red, green, blue, picker_value);
        }

        @Override
        public void onPickerValueChanged(ScrollableNumberPicker picker, int value) {
            showInputDialog100(value, new IntensityDialogListener(picker));
        }

        /**
         * Same parse, set and commit sequence as the other dialog listeners, bounded 0..100.
         */
        public class IntensityDialogListener extends AlertDialog.TextInputListener {
            public final ScrollableNumberPicker picker;

            public IntensityDialogListener(ScrollableNumberPicker picker) {
                this.picker = picker;
            }

            @Override
            public void onInput(DialogInterface dialog, int which, String input) {
                try {
                    int value = Integer.valueOf(input);
                    picker.setValue(value, true);
                    onPanelDismissed();
                } catch (Throwable ignore) {
                    ToastUtils.showToastMessageDefaultGravity("please input valid value");
                }
            }
        }
    }

    /**
     * Shared by the shimmer gloss, intensity, granularity and density pickers. Live changes are
     * ignored. Only closing a panel or confirming a 0..100 dialog runs applyShimmerValues, which
     * pushes all seven shimmer values at once.
     */
    public final NumberPickerListener shimmerGranularityListener = new NumberPickerListener() {
        @Override
        public void onPanelDismissed() {
            applyShimmerValues();
        }

        @Override
        public void onValueChanged(int picker_value, boolean from_user) {

        }

        @Override
        public void onPickerValueChanged(ScrollableNumberPicker picker, int value) {
            showInputDialog100(value, new ShimmerGranularityDialogListener(picker));
        }

        final class ShimmerGranularityDialogListener extends AlertDialog.TextInputListener {
            private final ScrollableNumberPicker picker;

            ShimmerGranularityDialogListener(ScrollableNumberPicker picker) {
                this.picker = picker;
            }

            @Override
            public void onInput(DialogInterface dialog, int which, String input) {
                try {
                    int value = Integer.valueOf(input);
                    picker.setValue(value, true);
                    onPanelDismissed();
                } catch (Throwable ignore) {
                    ToastUtils.showToastMessageDefaultGravity("please input valid value");
                }
            }
        }
    };

    /**
     * Listener for the basic-page gloss picker. On dismissal it reads the picker again rather than
     * relying on value, stores the result in the gloss slot (colorValues.red), and copies it into
     * the shimmer gloss picker without notifying. It then reports the whole ColorValues set, so
     * the shimmer page and the host agree.
     */
    public class GlossPickerListener implements NumberPickerListener {
        /**
         * Only user scroll changes are kept. Programmatic setValue(..., false) leaves this stale
         * until the next user edit or until the panel is dismissed.
         */
        public int value;

        @Override
        public void onPanelDismissed() {
            value = glossPicker.getValue();
            colorValues.setRed(value);
            setShimmerGloss(value);

            // The argument order follows AdvancedValuesListener: gloss, intensity, granularity,
            // density, then the shimmer color's red, green and blue held in the hue, green and
            // alpha slots.
            advancedCallback.onValuesChanged(colorValues.getRedValue(),
                    colorValues.getSaturation(),
                    colorValues.getLightness(),
                    colorValues.getBlueValue(),
                    colorValues.getHue(),
                    colorValues.getGreenValue(),
                    colorValues.getAlpha());
        }

        @Override
        public void onValueChanged(int picker_value, boolean from_user) {
            if (from_user) {
                this.value = picker_value;
            }
        }

        @Override
        public void onPickerValueChanged(ScrollableNumberPicker picker, int value) {
            showInputDialog100(value, new GlossDialogListener(picker));
        }

        public class GlossDialogListener extends AlertDialog.TextInputListener {
            public final ScrollableNumberPicker picker;

            public GlossDialogListener(ScrollableNumberPicker picker) {
                this.picker = picker;
            }

            @Override
            public void onInput(DialogInterface dialog, int which, String input) {
                try {
                    int value = Integer.valueOf(input);
                    picker.setValue(value, true);
                    onPanelDismissed();
                } catch (Throwable ignore) {
                    ToastUtils.showToastMessageDefaultGravity("please input valid value");
                }
            }
        }
    }

    /**
     * BrowValueListener calls this on user changes. It does nothing, so live brow edits are
     * reported only on dismissal.
     */
    public final void noop() {
        // no operation
    }

    /**
     * Separate instances serve the arch, thickness and definition pickers. When any of them
     * closes, all five brow values are reported, read fresh from the three pickers and the head
     * and tail bars. Arch and thickness are sent with 100 added, so a picker value of −20 is sent
     * as 80 and 0 as 100. The dialog takes its bounds from the picker's own minimum and maximum.
     */
    public final class BrowValueListener implements NumberPickerListener {
        @Override
        public void onPanelDismissed() {
            colorChangeCallback.onAdvancedColorChanged(
                    browArchPicker.getValue() + 100,
                    browThicknessPicker.getValue() + 100,
                    browDefinitionPicker.getValue(),
                    browHeadSeekBar.getProgress(),
                    browTailSeekBar.getProgress()
            );
        }

        @Override
        public void onValueChanged(int picker_value, boolean from_user) {
            if (from_user) {
                noop();
            }
        }

        @Override
        public void onPickerValueChanged(ScrollableNumberPicker picker, int value) {
            showInputDialog(value, picker.getMinValue(), picker.getMaxValue(), "Input value", new BrowDialogListener(picker));
        }

        final class BrowDialogListener extends AlertDialog.TextInputListener {
            private final ScrollableNumberPicker picker;

            BrowDialogListener(ScrollableNumberPicker picker) {
                this.picker = picker;
            }

            @Override
            public void onInput(DialogInterface dialog, int which, String input) {
                try {
                    int value = Integer.valueOf(input);
                    picker.setValue(value, true);
                    onPanelDismissed();
                } catch (Throwable ignore) {
                    ToastUtils.showToastMessageDefaultGravity("please input valid value");
                }
            }
        }
    }

    /**
     * Gives the shape picker its own listener and each brow value picker its own
     * BrowValueListener. Replacing any of these later would cut that picker's brow callbacks.
     */
    public final void setBrowListenersPlaceholder() {
        browShapePicker.setListener(new BrowShapeListener());
        browArchPicker.setListener(new BrowValueListener());
        browThicknessPicker.setListener(new BrowValueListener());
        browDefinitionPicker.setListener(new BrowValueListener());
    }

    /**
     * Reports the brow shape picker's value through intCallback only on dismissal or dialog entry;
     * live changes are ignored. The dialog takes its bounds from the picker's minimum and maximum.
     */
    public final class BrowShapeListener implements NumberPickerListener {
        @Override
        public void onPanelDismissed() {
            intCallback.onIntensityChanged(browShapePicker.getValue());
        }

        @Override
        public void onValueChanged(int picker_value, boolean from_user) {

        }

        @Override
        public void onPickerValueChanged(ScrollableNumberPicker picker, int value) {
            showInputDialog(value, picker.getMinValue(), picker.getMaxValue(), "Input value", new AlertDialog.TextInputListener() {
                @Override
                public void onInput(DialogInterface dialog, int which, String input) {
                    try {
                        int result = Integer.valueOf(input);
                        picker.setValue(result, true);
                        onPanelDismissed();
                    } catch (Throwable ignore) {
                        ToastUtils.showToastMessageDefaultGravity("please input valid value");
                    }
                }
            });
        }
    }

    /**
     * Dialog for color channels, bounded 0..255.
     */
    public final void showInputDialog255(int initialValue, DialogInterface.OnClickListener onInputListener) {
        showInputDialog(initialValue, 0, 255, "Input color value", onInputListener);
    }

    /**
     * Dialog for percentage-style values, bounded 0..100.
     */
    public final void showInputDialog100(int initialValue, DialogInterface.OnClickListener onInputListener) {
        showInputDialog(initialValue, 0, 100, "Input value", onInputListener);
    }

    /**
     * Builds a themed full-screen text dialog. Input is limited by a DigitsKeyListener, which
     * allows a sign only when minInclusive is negative and never a decimal point, and by
     * filterRange, which rejects any edit that would leave the bounds. The key listener is also
     * installed as an input filter, so its digit rule applies to every text change, not only key
     * events. Cancel just closes the dialog; OK hands the text to listener, which parses it.
     */
    public final void showInputDialog(int initialValue, int minInclusive, int maxInclusive, CharSequence message, DialogInterface.OnClickListener listener) {
        DigitsKeyListener keyListener = DigitsKeyListener.getInstance(minInclusive < 0, false);
        InputFilter inputFilter = (source, sStart, sEnd, dest, dStart, dEnd) -> filterRange(minInclusive, maxInclusive, source, sStart, sEnd, dest, dStart, dEnd);
        new AlertDialog.ThemedBuilder(activity)
                .setInputTextStyle()
                .setFullScreen()
                .setMessage(message)
                .setHint("Range (" + minInclusive + " - " + maxInclusive + ")")
                .setKeyListener(keyListener)
                .setInputFilters(keyListener, inputFilter)
                .setCanceledOnTouchOutside2(true)
                .setNegativeButton(R.string.dialog_Cancel, null)
                .setPositiveButton(R.string.dialog_Ok, listener)
                .show();
    }

    /**
     * The constants must stay in the same order as the children of pageFlipper. setPage uses
     * ordinal() as the child index, and getPage maps the index back through values(). Each show
     * rebuilds that page's widgets from the stored red, green and blue.
     */
    public enum Page {
        BASIC {
            @Override
            public void show(ColorPickerAdjuster parent) {
                // Sets the pickers with the flag false, then updates the swatch and hex text, all
                // from the stored channels.
                parent.updateBasicValues();
                parent.updateBasicColorView();
                parent.updateBasicHexText();
            }

            @Override
            public Page other() {
                return Page.ADVANCED;
            }
        },
        ADVANCED {
            @Override
            public void show(ColorPickerAdjuster parent) {
                // Recolors the thumbs and gradients, then moves both bar groups. Those moves
                // report fromUser as false, so no conversion runs back into setRgb.
                parent.updateAdvancedColors();
                parent.updateCmykSeekBars();
                parent.updateHsvSeekBars();
            }

            @Override
            public Page other() {
                return Page.BASIC;
            }
        };

        public abstract void show(ColorPickerAdjuster parent);

        public abstract Page other();
    }

    public final void setPage(@NonNull Page page) {
        // The ordinal is the flipper child index: BASIC is 0 and ADVANCED is 1.
        pageFlipper.setDisplayedChild(page.ordinal());
        page.show(this);
    }

    public final void refreshPage() {
        // Re-syncs the page that is showing, for example after the channels were changed through
        // setRgb by outside code.
        getPage().show(this);
    }

    public final Page getPage() {
        int index = pageFlipper.getDisplayedChild();
        // Throws ArrayIndexOutOfBoundsException if the flipper is showing a child whose index is
        // not a Page ordinal.
        return Page.values()[index];
    }

    public final void onSwitchClick(View view) {
        // Debug toggle: from BASIC it goes to ADVANCED, and from any other child it goes to BASIC.
        int displayedChild = pageFlipper.getDisplayedChild();
        Page page = Page.BASIC;
        setPage(displayedChild == page.ordinal() ? page.other() : page);
    }

    //region bottom

    public final void onSwitchButtonClick(View view) {
        // state is the button's activation before this click, and the button flips it. Content is
        // shown when the button was activated and hidden when it was not, so the first click on an
        // inactive button hides the content. In SKU-set mode the multi-color blender is toggled
        // instead of the page container.
        boolean state = view.isActivated();
        view.setActivated(!state);

        if (!ColorPickerUnit.isSkuSetMode()) {
            pageFlipper.setVisibility(state ? View.VISIBLE : View.GONE);
        } else {
            findView(R.id.color_picker_multi_color_blender)
                    .setVisibility(state ? View.VISIBLE : View.GONE);
        }
    }
    //endregion

    //region basic page

    public final int getCurrentRgb() {
        // Truncates each double channel toward zero and packs the result as opaque, so (204.9, 0,
        // 0) becomes 0xFFCC0000.
        return Color.rgb((int) red, (int) green, (int) blue);
    }

    public final void updateBasicColorView() {
        basicColorView.setColor(getCurrentRgb());
    }

    public void updateBasicHexText() {
        // %08X prints all eight hex digits, including alpha, and substring(2) drops the alpha
        // pair. So 0xFFCC8800 becomes "FFCC8800", then "#CC8800", then "#cc8800" after
        // lowercasing. Locale.US keeps the lowercasing the same whatever the device language.
        String hexText = "#" + String.format("%08X", getCurrentRgb()).substring(2);
        hexText = hexText.toLowerCase(Locale.US);
        basicHexText.setText(hexText);
    }

    public final void onBasicHexClick(View view) {
        // Only forwards the tap; the basic hex text is never parsed here.
        basicUpdateCallback.onUpdate();
    }

    /**
     * Any alpha in rgb is ignored; only the three channel bytes reach setRgb.
     */
    public final void setRgbFromInt(int rgb) {
        setRgbInts(Color.red(rgb), Color.green(rgb), Color.blue(rgb));
    }

    /**
     * Only user drags are applied. The pickers are synced with the flag false and the hex text is
     * refreshed. A commit follows only at touch end, so one drag yields many onRgbChanged calls
     * and a single onCommit.
     */
    public final void onBasicColorChanged(int rgb, boolean fromUser, boolean fromTouchEnd) {
        if (fromUser) {
            setRgbFromInt(rgb);
            updateBasicValues();
            updateBasicHexText();
            if (fromTouchEnd) {
                rgbCallback.onCommit();
            }
        }
    }

    public final void updateBasicValues() {
        // Truncates the stored doubles and sets the pickers with the flag false.
        basicRedPicker.setValue((int) red, false);
        basicGreenPicker.setValue((int) green, false);
        basicBluePicker.setValue((int) blue, false);
    }

    public final void onBasicButtonsClick(View view) {
        // Debug hook that reveals the pattern row and the shimmer row.
        setPatternVisible(true);
        setShimmerVisible(true);
    }

    public final void setShimmer(int position) {
        // A position outside the picker's range is logged and leaves the picker unchanged; a
        // position in range is set with the flag false.
        if (shimmerPicker.getMinValue() <= position && position <= shimmerPicker.getMaxValue()) {
            shimmerPicker.setValue(position, false);
        } else {
            Log.error(TAG, "out of range, (min,max)=(" + shimmerPicker.getMinValue() + "," + shimmerPicker.getMaxValue() + ")");
        }
    }

    public final int getShimmerIntensity() {
        // Returns the basic page's shimmer picker value, not the shimmer page's intensity picker.
        return shimmerPicker.getValue();
    }

    public final void setIntensity(int position) {
        // Same range rule as setShimmer. Because setRgb reads this picker, the new value shows up
        // in the next onRgbChanged.
        if (intensityPicker.getMinValue() <= position && position <= intensityPicker.getMaxValue()) {
            intensityPicker.setValue(position, false);
        } else {
            Log.error(TAG, "out of range, (min,max)=(" + intensityPicker.getMinValue() + "," + intensityPicker.getMaxValue() + ")");
        }
    }

    public final int getIntensity() {
        return intensityPicker.getValue();
    }

    public final void setGloss(int position) {
        // Same range rule. applyShimmerValues and applyPaletteOptions call it, so a gloss outside
        // this picker's range is logged and not shown on the basic page.
        if (glossPicker.getMinValue() <= position && position <= glossPicker.getMaxValue()) {
            glossPicker.setValue(position, false);
        } else {
            Log.error(TAG, "out of range, (min,max)=(" + glossPicker.getMinValue() + "," + glossPicker.getMaxValue() + ")");
        }
    }

    public final void setColorView(int rgb) {
        // Sets only the shimmer page swatch; updateBasicColorView sets the basic swatch.
        shimmerColorView.setColor(rgb);
    }
    //endregion

    //region advanced page

    public final void updateAdvancedColors() {
        // The value bar runs from black to the brightest color with the same hue and saturation,
        // found by scaling each channel by 255 / max. For (128, 64, 0) coeff is 1.9921875 and the
        // end color is (255, 127, 0). For black, max is 0 and coeff is infinite; 0 × infinity is
        // NaN and (int) NaN is 0, so that end color stays black.
        double maxValue = max(red, green, blue);
        double coeff = 255d / maxValue;

        SeekBarColorizer.setProgressColors(saturationSeekBar,
                new int[]{Color.WHITE, getCurrentRgb()}, true);
        SeekBarColorizer.setProgressColors(valueSeekBar,
                new int[]{Color.BLACK, Color.rgb(
                        (int) (red * coeff),
                        (int) (green * coeff),
                        (int) (blue * coeff))}, true);

        // Every thumb takes the current color, so all seven bars show it.
        int rgb = getCurrentRgb();
        SeekBarColorizer.setThumbColor(cyanSeekBar, rgb, true);
        SeekBarColorizer.setThumbColor(magentaSeekBar, rgb, true);
        SeekBarColorizer.setThumbColor(yellowSeekBar, rgb, true);
        SeekBarColorizer.setThumbColor(blackSeekBar, rgb, true);
        SeekBarColorizer.setThumbColor(hueSeekBar, rgb, true);
        SeekBarColorizer.setThumbColor(saturationSeekBar, rgb, true);
        SeekBarColorizer.setThumbColor(valueSeekBar, rgb, true);
    }

    /**
     * RGB-to-CMYK conversion: k is 1 minus the largest channel fraction, and each ink is (1 −
     * channel − k) / (1 − k), scaled to a percentage and truncated. (255, 0, 0) gives cyan 0,
     * magenta 100, yellow 100 and black 0. For pure black, 1 − k is 0 and each ink comes out as
     * 0/0 = NaN; (int) NaN is 0, so the bars read 0, 0, 0 and 100.
     */
    public final void updateCmykSeekBars() {
        double red01 = red / 255d;
        double green01 = green / 255d;
        double blue01 = blue / 255d;
        double k = (1 - max(red01, green01, blue01));
        double coeff = 1 - k;
        double c = (1 - red01 - k) / coeff;
        double m = (1 - green01 - k) / coeff;
        double y = (1 - blue01 - k) / coeff;
        // setProgress reports fromUser as false, so CmykSeekBarListener only updates its value
        // text.
        cyanSeekBar.setProgress((int) (c * 100));
        magentaSeekBar.setProgress((int) (m * 100));
        yellowSeekBar.setProgress((int) (y * 100));
        blackSeekBar.setProgress((int) (k * 100));
    }

    /**
     * RGB-to-HSV conversion in degrees and percentages. Which formula gives the hue depends on
     * which channel is largest; the test uses exact equality, which works because max returns one
     * of its inputs, and red wins ties over green, green over blue. Example: for (255, 0, 128) red
     * is largest, (0 − 128) / 255 × 60 ≈ −30.1, wrapped to 329.9 and shown as 329. Gray, white and
     * black give hue 0, and black gives saturation 0 rather than dividing by zero.
     */
    public final void updateHsvSeekBars() {
        double min = min(red, green, blue);
        double max = max(red, green, blue);
        double delta = max - min;
        double hue;

        double hueScaled = min == max ? 0 : (max == red ? (green - blue) / delta :
                (max == green ? 2 + (blue - red) / delta :
                        (max == blue ? (red - green) / delta + 4 : 0))) * 60;

        // Caps the hue at 360, then lifts negative results (red-dominant colors with more blue
        // than green) into the 0..360 range.
        hue = min(hueScaled, 360);
        hue = hue < 0 ? hue + 360 : hue;

        double saturation = max == 0 ? 0 : (delta / max) * 100;
        double value = (max / 255d) * 100;

        // Values are truncated to ints. The HSV listeners only update their texts here, because
        // fromUser is false.
        hueSeekBar.setProgress((int) hue);
        saturationSeekBar.setProgress((int) saturation);
        valueSeekBar.setProgress((int) value);
    }

    public final void onBrowButtonClick(View view) {
        // Debug hook that switches the brow rows to the advanced group.
        setAdvancedVisible(true);
    }

    /**
     * The two brow groups are mutually exclusive: showing the advanced group hides the shape
     * group, and hiding it shows the shape group.
     */
    public final void setAdvancedVisible(boolean visible) {
        int vis = visible ? View.VISIBLE : View.GONE;
        advancedBrowGroup.setVisibility(vis);
        setBrowShapeVisible(!visible);
    }

    public final void setBrowShapeVisible(boolean visible) {
        int vis = visible ? View.VISIBLE : View.GONE;
        browShapeGroup.setVisibility(vis);
    }

    public final void setShimmerVisible(boolean visible) {
        int vis = visible ? View.VISIBLE : View.GONE;
        shimmerPicker.setVisibility(vis);
        // The label is looked up on every call instead of being kept in a field.
        findView(R.id.cpBasicTextShimmer).setVisibility(vis);
    }

    public final void setPatternVisible(boolean visible) {
        int vis = visible ? View.VISIBLE : View.GONE;
        patternSpinner.setVisibility(vis);
        findView(R.id.cpBasicPatternSpinnerIcon).setVisibility(vis);
        // The spinner, its icon and its label are shown or hidden together.
        findView(R.id.cpBasicTextPattern).setVisibility(vis);
    }

    public final void setGlossVisible(boolean visible) {
        int vis = visible ? View.VISIBLE : View.GONE;
        glossPicker.setVisibility(vis);
        // The gloss picker and its label are shown or hidden together; updatePatternTabVisibility
        // also calls this, depending on the pattern.
        findView(R.id.cpBasicTextGloss).setVisibility(vis);
    }

    /** The lipstick's own controls (pattern and gloss) show only in lipstick mode. */
    public final void setLipstickMode(boolean lipstickMode) {
        setPatternVisible(lipstickMode);
        setGlossVisible(lipstickMode);
    }

    /** Enables or disables every control of the adjuster. */
    public final void setAdjustEnabled(boolean enabled) {
        // Enabled state is pushed to every descendant, because disabling a ViewGroup alone leaves
        // its children enabled.
        setEnabledDeep(rootView, enabled);
    }

    /**
     * Walks the whole tree depth-first, rootView itself included.
     */
    private static void setEnabledDeep(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabledDeep(group.getChildAt(i), enabled);
            }
        }
    }

    public final void setTextureTabVisible(boolean visible) {
        categoryTabs.setTextureTabVisible(visible);
    }

    public final void setColorTabVisible(boolean visible) {
        categoryTabs.setColorTabVisible(visible);
    }

    public final void setCategoryTabsVisible(boolean visible) {
        categoryTabs.setTabsVisible(visible);
    }

    /**
     * The three pickers are set with the flag false. advancedCallback.onRgbChanged fires unless
     * suppressListener is true, which applyPaletteOptions uses when loading a palette. The hex
     * text, swatch and colorValues are not touched.
     */
    public final void setShimmerRgb(int r, int g, int b, boolean suppressListener) {
        shimmerRedPicker.setValue(r, false);
        shimmerGreenPicker.setValue(g, false);
        shimmerBluePicker.setValue(b, false);

        if (!suppressListener) {
            advancedCallback.onRgbChanged(r, g, b);
        }
    }

    public final void setShimmerHex(int rgb) {
        // Same format as updateBasicHexText; substring(2) drops any alpha byte in rgb.
        String hexText = "#" + String.format("%08X", rgb).substring(2);
        hexText = hexText.toLowerCase(Locale.US);
        shimmerHexText.setText(hexText);
    }

    public final void onShimmerHexClick(View view) {
        // Only forwards the tap; the shimmer hex text is never parsed here.
        advancedUpdateCallback.onUpdate();
    }

    /**
     * Sets only the shimmer page gloss picker, with no callback.
     */
    public final void setShimmerGloss(int value) {
        shimmerGlossPicker.setValue(value, false);
    }

    /**
     * User drags on the shimmer swatch update the shimmer RGB pickers and fire onRgbChanged on
     * every move, then refresh the hex text. At touch end the full set goes through
     * applyShimmerValues, which also writes colorValues.
     */
    public final void onShimmerColorChanged(int rgb, boolean fromUser, boolean fromTouchEnd) {
        if (fromUser) {
            setShimmerRgb(Color.red(rgb), Color.green(rgb), Color.blue(rgb), false);
            setShimmerHex(rgb);
            if (fromTouchEnd) {
                applyShimmerValues();
            }
        }
    }

    /**
     * The inverse of applyShimmerValues: loads every shimmer widget from colorValues and rebuilds
     * the color from the hue, green and alpha slots. Only setShimmerRgb can notify, and only when
     * suppressListener is false; colorValues itself is not changed.
     */
    public final void updateFromColorValues(boolean suppressListener) {
        setShimmerGloss(colorValues.getRedValue());
        shimmerIntensityPicker.setValue(colorValues.getSaturation(), false);
        shimmerGranularityPicker.setValue(colorValues.getLightness(), false);
        shimmerDensityPicker.setValue(colorValues.getBlueValue(), false);

        int rgb = Color.rgb(colorValues.getHue(), colorValues.getGreenValue(), colorValues.getAlpha());
        setShimmerRgb(colorValues.getHue(), colorValues.getGreenValue(), colorValues.getAlpha(), suppressListener);
        setShimmerHex(rgb);
        setColorView(rgb);
    }

    /**
     * Copies the shimmer gloss to the basic gloss picker, subject to that picker's range check. It
     * then stores all seven shimmer widgets into colorValues with the same slot mapping as
     * setFromOptions, and reports them in the AdvancedValuesListener order. The callback reads the
     * pickers again rather than colorValues, and at this point both hold the same numbers.
     */
    public final void applyShimmerValues() {
        setGloss(shimmerGlossPicker.getValue());

        colorValues.setRed(shimmerGlossPicker.getValue());
        colorValues.setSaturation(shimmerIntensityPicker.getValue());
        colorValues.setLightness(shimmerGranularityPicker.getValue());
        colorValues.setBlue(shimmerDensityPicker.getValue());
        colorValues.setHue(shimmerRedPicker.getValue());
        colorValues.setGreen(shimmerGreenPicker.getValue());
        colorValues.setAlpha(shimmerBluePicker.getValue());

        advancedCallback.onValuesChanged(shimmerGlossPicker.getValue(),
                shimmerIntensityPicker.getValue(),
                shimmerGranularityPicker.getValue(),
                shimmerDensityPicker.getValue(),
                shimmerRedPicker.getValue(),
                shimmerGreenPicker.getValue(),
                shimmerBluePicker.getValue());
    }

    public static void onShimmerTestClick(View view) {
    }

    /**
     * Loads the brow widgets without notifying. Arch and thickness go through
     * ProgressMapper.toPickerValue, while BrowValueListener later sends the picker values with 100
     * added. Definition and the two bars are passed through unchanged.
     */
    public void setBrowValues(int archCurve, int archMod, int browSize, int lineLoc, int edgeLoc) {
        browArchPicker.setValue(ProgressMapper.toPickerValue(archCurve), false);
        browThicknessPicker.setValue(ProgressMapper.toPickerValue(archMod), false);
        browDefinitionPicker.setValue(browSize, false);
        browHeadSeekBar.setProgress(lineLoc);
        browTailSeekBar.setProgress(edgeLoc);
    }

    public void setBrowShape(int shape) {
        // Sets the picker with the flag false; intCallback fires only on the next dismissal or
        // dialog entry.
        browShapePicker.setValue(shape, false);
    }
    //endregion

    public void setRgbInts(int red, int green, int blue) {
        // Every int-based color entry, from the basic pickers and the swatch, reaches setRgb
        // through this non-final method.
        setRgb(red, green, blue);
    }

    /**
     * The one place where the main color changes. It stores the channels as given, without
     * clamping, records the largest in maxChannel, and reports them with the current intensity
     * picker value. It updates no widgets: callers refresh the views they need, and refreshPage
     * re-syncs the visible page.
     */
    public final void setRgb(double red, double green, double blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;

        maxChannel = max(red, green, blue);

        rgbCallback.onRgbChanged(red, green, blue, intensityPicker.getValue());

        Log.debug(TAG, "[setRgb] rgb=" + red + "\t," + green + "\t," + blue);
    }

    //region public api

    public double red, green, blue;
    /**
     * The largest of red, green and blue as of the last setRgb call.
     */
    public double maxChannel;

    /**
     * With the NO_OP default, the constructor's setRgb and any change made before setRgbCallback
     * notify nothing.
     */
    public RgbListener rgbCallback = RgbListener.NO_OP;

    public void setRgbCallback(@NonNull RgbListener listener) {
        // Rejects null at once, so the many direct rgbCallback calls always have a target.
        this.rgbCallback = Objects.requireNonNull(listener);
    }

    /**
     * Called by onBasicHexClick.
     */
    public BasicUpdateListener basicUpdateCallback = BasicUpdateListener.NO_OP;

    public void setBasicUpdateCallback(BasicUpdateListener listener) {
        this.basicUpdateCallback = listener;
    }

    /**
     * Called by onShimmerHexClick.
     */
    public AdvancedUpdateListener advancedUpdateCallback = AdvancedUpdateListener.NO_OP;

    public void setAdvancedUpdateCallback(AdvancedUpdateListener listener) {
        this.advancedUpdateCallback = listener;
    }

    /**
     * Receives both live shimmer RGB changes and full-set pushes; see AdvancedValuesListener for
     * the argument order.
     */
    public AdvancedValuesListener advancedCallback = AdvancedValuesListener.NO_OP;

    public void setAdvancedCallback(AdvancedValuesListener listener) {
        this.advancedCallback = listener;
    }

    /**
     * Called from the spinner's item listener only when the selected position changes.
     */
    public @NonNull
    PatternSelectListener patternCallback = PatternSelectListener.NO_OP;

    public void setPatternCallback(PatternSelectListener listener) {
        this.patternCallback = listener;
    }

    /**
     * Fed by BrowValueListener on dismissal or dialog entry.
     */
    public AdvancedColorListener colorChangeCallback = AdvancedColorListener.NO_OP;

    public void setColorChangeCallback(AdvancedColorListener listener) {
        this.colorChangeCallback = listener;
    }

    /**
     * Fed only by BrowShapeListener.
     */
    public IntensityListener intCallback = IntensityListener.NO_OP;

    public void setIntCallback(IntensityListener listener) {
        this.intCallback = listener;
    }

    /**
     * The CategoryTabs overrides read this at selection time, so a replacement takes effect on the
     * next tab change.
     */
    public TabListener tabCallback = TabListener.NO_OP;

    public void setTabCallback(TabListener listener) {
        this.tabCallback = listener;
    }

    /**
     * Called from the constructor once all shimmer widgets are found. The shimmer swatch forwards
     * to onShimmerColorChanged, the three RGB pickers share shimmerListener, and the four value
     * pickers share shimmerGranularityListener.
     */
    public final void bindListeners() {
        shimmerColorView.setOnColorChangedListener((rgb, fromUser, fromTouchEnd) -> {
            onShimmerColorChanged(rgb, fromUser, fromTouchEnd);
        });

        shimmerRedPicker.setListener(shimmerListener);
        shimmerGreenPicker.setListener(shimmerListener);
        shimmerBluePicker.setListener(shimmerListener);

        shimmerGlossPicker.setListener(shimmerGranularityListener);
        shimmerIntensityPicker.setListener(shimmerGranularityListener);
        shimmerGranularityPicker.setListener(shimmerGranularityListener);
        shimmerDensityPicker.setListener(shimmerGranularityListener);
    }

    /**
     * Replaced as a whole by setPatternList. The empty default makes getSelectedPattern return
     * EMPTY until a list arrives.
     */
    public List<ColorPattern> patterns = Collections.emptyList();
    /**
     * The last position accepted by the spinner listener, with -1 meaning none. It is used only to
     * skip repeat selections; getSelectedPattern reads the spinner instead.
     */
    public int selectedPatternPosition = -1;

    /**
     * The color tab is always shown. When the pattern has both texture and gloss, the texture tab
     * is shown and the gloss picker is hidden. Gloss alone shows the gloss picker without the
     * texture tab. Texture without gloss, and neither flag, both fall to the last branch: color
     * tab only and no gloss picker.
     */
    public final void updatePatternTabVisibility() {
        boolean glossEnabled = ColorPattern.hasGloss(getSelectedPattern());
        boolean textureEnabled = ColorPattern.hasTexture(getSelectedPattern());
        if (glossEnabled && textureEnabled) {
            setColorTabVisible(true);
            setTextureTabVisible(true);
            setGlossVisible(false);
        } else if (glossEnabled) { // gloss only
            setColorTabVisible(true);
            setTextureTabVisible(false);
            setGlossVisible(true);
        } else {
            setColorTabVisible(true);
            setTextureTabVisible(false);
            setGlossVisible(false);
        }
    }

    /**
     * Makes the pattern row visible, installs an adapter that labels rows with
     * ColorPattern.toString, and selects selectedPosition. The caller's list is kept by reference,
     * not copied. The stored position is set before the item listener is attached, so a selection
     * event for that same position is skipped and patternCallback fires only when the user picks a
     * different entry. Tab and gloss visibility are recomputed at the end.
     */
    public final void setPatternList(@NonNull List<ColorPattern> list, int selectedPosition) {
        Log.debug(TAG, "[setPatternList] list.size()" + list.size() + " selectedPosition=" + selectedPosition);
        setPatternVisible(true);
        patterns = list;
        selectedPatternPosition = selectedPosition;

        ArrayAdapter<ColorPattern> adapter = new ArrayAdapter<>(
                activity, R.layout.color_picker_spinner_text, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        patternSpinner.setAdapter(adapter);
        patternSpinner.setSelection(selectedPosition);
        // When the dropdown closes, a pattern that offers both texture and gloss switches the
        // category tabs to texture.
        patternSpinner.setSpinnerEventsListener(new MaterialSpinner.OnSpinnerEventsListener() {
            @Override
            public void onSpinnerClosed() {
                Log.debug(TAG, "[OnSpinnerEventsListener onSpinnerClosed] updateAdjustmentTab for pattern: " + getSelectedPattern());
                selectColorTabIfPattern();
            }

            @Override
            public void onSpinnerOpened() {
            }
        });
        patternSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (selectedPatternPosition == position) {
                    // ignore selecting the already selected position
                    return;
                }
                // A position outside the list is logged and changes nothing, not even the stored
                // position.
                if (0 <= position && position < patterns.size()) {
                    selectedPatternPosition = position;
                    updatePatternTabVisibility();
                    patternCallback.onPatternSelected(patterns.get(position));
                } else {
                    Log.error(TAG, "invalid pattern position=" + position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.error(TAG, "nothing selected");
            }
        });

        updatePatternTabVisibility();
    }

    /**
     * Called when the spinner closes. Patterns that lack texture or gloss leave the current tab
     * selection as it is.
     */
    public final void selectColorTabIfPattern() {
        // select the texture tab when texture and gloss are both available
        boolean glossEnabled = ColorPattern.hasGloss(getSelectedPattern());
        boolean textureEnabled = ColorPattern.hasTexture(getSelectedPattern());
        if (glossEnabled && textureEnabled) {
            categoryTabs.select(categoryTabs.getTextureTab());
        }
    }

    /**
     * Reads the spinner's own selected position rather than selectedPatternPosition. Any position
     * outside the list, including -1, is logged and yields EMPTY.
     */
    public final ColorPattern getSelectedPattern() {
        int pos = patternSpinner.getSelectedItemPosition();
        if (0 <= pos && pos < patterns.size()) {
            return patterns.get(pos);
        } else {
            Log.error(TAG, "[getSelectedPattern] no pattern selected");
            return ColorPattern.EMPTY;
        }
    }

    public ColorValues getColorValues() {
        // Returns the live shared record, not a copy.
        return colorValues;
    }

    /**
     * The parameter names follow the slot names; the values are the shimmer color's red, green and
     * blue. The widgets are then refreshed with advancedCallback.onRgbChanged enabled.
     */
    public void applyRgbValues(int hue, int green, int alpha) {
        colorValues.setHue(hue);
        colorValues.setGreen(green);
        colorValues.setAlpha(alpha);

        updateFromColorValues(false);
    }

    /**
     * Loads a palette without firing onRgbChanged, then sets the basic gloss picker as well,
     * subject to its range check.
     */
    public void applyPaletteOptions(PatternPaletteInfo.Options optionList) {
        colorValues.setFromOptions(optionList);
        updateFromColorValues(true);

        setGloss(optionList.getGloss());
    }

    public MakeupState getDataEditorCenter() {
        // Returns the state held by the blend panel.
        return dataEditor != null ? dataEditor.getMakeupState() : null;
    }

    public void bindMakeupState(MakeupState state) {
        // Binds the panel and routes its color changes into rgbCallback.onRgbChanged with the
        // panel's own intensity. This path bypasses setRgb, so the red, green and blue fields here
        // are not updated. The page container is then hidden so the panel takes its place.
        dataEditor.bind(state);
        dataEditor.setListener2(new ColorBlendPanel.Listener() {
            @Override
            public void onColorChanged(YMKPrimitiveData.MakeupColor color) {
                rgbCallback.onRgbChanged(color.getRed(), color.getGreen(), color.getBlue(), color.getIntensity());
            }

            @Override
            public void onTouchEnd() {
                // Touch end commits the panel's last color, already reported through
                // onColorChanged.
                rgbCallback.onCommit();
            }
        });
        pageFlipper.setVisibility(View.GONE);
    }
    //endregion

    @NonNull
    public final <T extends View> T findView(@IdRes int id) {
        // Generic lookup under rootView. The result is cast to whatever type the assignment
        // expects, so a wrong pairing of id and type fails with ClassCastException at the call
        // site.
        return rootView.findViewById(id);
    }

    /**
     * Two-tab selector over a shared container, with color then texture in list order. Subclasses
     * decide what a selection does; ColorPickerAdjuster's constructor flips both flippers and then
     * notifies tabCallback.
     */
    public abstract static class CategoryTabs extends TabSelector {

        public final View container;
        public final View colorTabView;
        public final View textureTabView;
        public final TabItem colorTab;
        public final TabItem textureTab;
        public final List<TabItem> tabs;

        public CategoryTabs(View root) {
            super(root);

            container = root;
            colorTabView = root.findViewById(R.id.color_picker_adjustment_color_tab);
            textureTabView = root.findViewById(R.id.color_picker_adjustment_texture_tab);

            // Each TabItem forwards to an abstract hook. Its third argument arrives as showAlert
            // and is passed on as the hook's selected parameter.
            colorTab = new TabItem(R.id.color_picker_adjustment_color_tab) {
                @Override
                public void onTabSelected(View view, int position, boolean showAlert) {
                    CategoryTabs.this.onColorTabSelected(view, position, showAlert);
                }
            };
            textureTab = new TabItem(R.id.color_picker_adjustment_texture_tab) {
                @Override
                public void onTabSelected(View view, int position, boolean showAlert) {
                    CategoryTabs.this.onTextureTabSelected(view, position, showAlert);
                }
            };
            // A fixed-size list; getTabs returns this same instance every time.
            tabs = Arrays.asList(colorTab, textureTab);
        }

        @Override
        public List<TabItem> getTabs() {
            return tabs;
        }

        public TabItem getColorTab() {
            return colorTab;
        }

        public TabItem getTextureTab() {
            return textureTab;
        }

        public abstract void onColorTabSelected(View view, int pos, boolean selected);

        public abstract void onTextureTabSelected(View view, int pos, boolean selected);

        public void setColorTabVisible(boolean visible) {
            colorTabView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public void setTextureTabVisible(boolean visible) {
            textureTabView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public void setTabsVisible(boolean visible) {
            int vis = visible ? View.VISIBLE : View.GONE;
            // setVisibility is called only when the visibility would actually change.
            if (container.getVisibility() != vis) {
                container.setVisibility(vis);
            }
        }

    }
}
