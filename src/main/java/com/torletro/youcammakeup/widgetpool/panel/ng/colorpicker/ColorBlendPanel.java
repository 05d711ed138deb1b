/*
 * Shows the palette colours of a bound pattern makeup state as a reorderable list with per-colour
 * intensity and shine pickers, plus a coverage-ratio slider that blends the first two colours and
 * a strength slider. bind must run before anything is written back: it rebuilds colorItems from
 * the state's palette guids (reversed when the state is flagged), sets both sliders from the state
 * and refreshes the two-colour preview and the list. Slider moves and manual picker edits write
 * straight into the bound pattern state. The Listener hears onTouchEnd after a drag or a swap and
 * onColorChanged when a picker panel closes.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.widget.ScrollableNumberPicker;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ResourceUtils;
import com.pf.ymk.model.YMKPrimitiveData.MakeupColor;
import com.pf.ymk.model.YMKPrimitiveData.PaletteData;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import javax.annotation.Nonnull;

import w.RoundedColorView;

import panel.NumberPickerListener;

public class ColorBlendPanel {

    /**
     * Starts backed by the empty colorItems list; bind and swaps hand it the current list through
     * updateDataSet.
     */
    private final FlexibleAdapter<ColorItem> adapter;

    private final TextView coverageColor1Text;
    private final TextView coverageColor2Text;
    private final TextView strengthText;
    private final SeekBar coverageRatioSeekBar;
    private final SeekBar strengthSeekBar;
    private final View coverageColor1View;
    private final View coverageColor2View;
    public final View rootView;
    /**
     * Whether the displayed order is the reverse of the state's palette guid order; each swap
     * toggles it and stores it in the state's flagged field.
     */
    private boolean reversed;
    /**
     * Display order of the colours, read by position in the sliders, the preview and the rows;
     * bind replaces it with a new list each time.
     */
    private List<ColorItem> colorItems = new ArrayList<>();
    /**
     * Null until bind; every write-back checks it and its pattern state for null first.
     */
    private MakeupState makeupState;
    /**
     * Starts as NO_OP so callbacks can be invoked without a null check.
     */
    private @NonNull
    Listener listener = Listener.NO_OP;

    /**
     * Looks up all views under root once and attaches both slider listeners; the fields are used
     * later without null checks, so these ids must exist in root's layout.
     */
    public ColorBlendPanel(@NonNull View root) {
        this.rootView = root;
        coverageRatioSeekBar = rootView.findViewById(R.id.color_blend_coverage_ratio_seek_bar);
        strengthSeekBar = rootView.findViewById(R.id.color_blend_strength_seek_bar);
        coverageColor1Text = rootView.findViewById(R.id.color_blend_coverage_ratio_color1);
        coverageColor2Text = rootView.findViewById(R.id.color_blend_coverage_ratio_color2);
        strengthText = rootView.findViewById(R.id.color_blend_strength_text);
        final RecyclerView recyclerView = rootView.findViewById(R.id.color_picker_colors);
        coverageColor1View = rootView.findViewById(R.id.coverage_color1);
        coverageColor2View = rootView.findViewById(R.id.coverage_color2);
        coverageRatioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The labels and ratio need at least one color; the thumb mix reads items 0 and 1,
                // so it is only applied when there are at least two colors.
                if (!CollectionUtils.isCollectionEmpty(colorItems)) {
                    // The two labels are complements: with a max of 100 and progress 30, colour 1
                    // shows 70% and colour 2 shows 30%.
                    coverageColor1Text.setText(String.format(Locale.getDefault(), "%d%%", coverageRatioSeekBar.getMax() - progress));
                    coverageColor2Text.setText(String.format(Locale.getDefault(), "%d%%", progress));
                    // Thumb color is the mix of the first two colors weighted by the current progress
                    if (colorItems.size() > 1) {
                        // Integer math per channel: with max 100, progress 25 and reds 200 and 40,
                        // red is 200*75/100 + 40*25/100 = 150 + 10 = 160.
                        SeekBarColorizer.setThumbColor(seekBar, Color.rgb(colorItems.get(0).color.getRed() * (seekBar.getMax() - seekBar.getProgress()) / seekBar.getMax() + colorItems.get(1).color.getRed() * seekBar.getProgress() / seekBar.getMax(),
                                colorItems.get(0).color.getGreen() * (seekBar.getMax() - seekBar.getProgress()) / seekBar.getMax() + colorItems.get(1).color.getGreen() * seekBar.getProgress() / seekBar.getMax(),
                                colorItems.get(0).color.getBlue() * (seekBar.getMax() - seekBar.getProgress()) / seekBar.getMax() + colorItems.get(1).color.getBlue() * seekBar.getProgress() / seekBar.getMax()), true);
                    }
                    // With max 100, progress 0 gives 100/50 - 1 = 1 (all colour 1), 50 gives 0 and
                    // 100 gives -1; nothing is written until a state with a pattern part is bound.
                    if (makeupState != null && makeupState.getPatternMakeupState() != null) {
                        // Maps the progress onto the range -1..1
                        makeupState.getPatternMakeupState().setCoverageRatio((seekBar.getMax() - progress) / (seekBar.getMax() / 2f) - 1.0f);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Fires once per drag when it ends, not on each progress change.
                listener.onTouchEnd();
            }
        });
        strengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The text is the raw progress followed by %, so it reads as a percentage only
                // when the max is 100.
                strengthText.setText(String.format(Locale.getDefault(), "%d%%", progress));
                if (makeupState != null && makeupState.getPatternMakeupState() != null) {
                    // Float division maps progress to 0..1: 40 of 100 gives 0.4.
                    makeupState.getPatternMakeupState().setStrength((float) progress / seekBar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onTouchEnd();
            }
        });
        this.adapter = new FlexibleAdapter<>(colorItems);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns the last bound state, or null before bind.
     */
    public MakeupState getMakeupState() {
        return makeupState;
    }

    /**
     * requireNonNull makes a null listener fail here rather than at callback time.
     */
    public void setListener2(@NonNull final Listener listener) {
        this.listener = Objects.requireNonNull(listener);
    }

    /**
     * makeupState must be non-null because it is dereferenced at once; if it has no pattern part,
     * only the field is stored and the views are left as they were.
     */
    public void bind(MakeupState makeupState) {
        this.makeupState = makeupState;
        AbstractMakeupState.PatternMakeupState patternMakeupState = this.makeupState.getPatternMakeupState();
        if (patternMakeupState != null) {
            reversed = patternMakeupState.isFlagged();
            // A fresh list replaces the old one; the adapter keeps showing the old list until
            // updateDataSet below.
            colorItems = new ArrayList<>();
            // Copied before reversing so the state's own guid list keeps its order.
            List<String> list = new ArrayList<>(patternMakeupState.getPaletteGuids());
            if (reversed) {
                Collections.reverse(list);
            }
            for (int i = 0; i < list.size(); i++) {
                final String colorId = list.get(i);
                PaletteData paletteData = PanelDataCenter.loadLookData(colorId);
                // Only the first palette colour of each look is used, and it takes the state's
                // intensities for that guid.
                MakeupColor color = PanelDataCenter.getPaletteColors(paletteData).get(0);
                // Intensities and shine intensities are read by the index of the color id in the
                // state's lists, which after reversal is the mirror of display index i.
                int stateIndex = reversed ? list.size() - 1 - i : i;
                color.setIntensity(patternMakeupState.getColorIntensities().get(stateIndex));
                color.setShineIntensity(patternMakeupState.getShineIntensities().get(stateIndex));
                // Names follow display position, so after reversal "Color 1" is the last guid in
                // the state.
                colorItems.add(new ColorItem(paletteData.getGuid(), "Color " + (i + 1), color));
            }
            // Inverse of the listener mapping: a value of 1 gives progress 0, -1 gives the max,
            // and 0.5 with max 100 gives 25. colorItems is rebuilt first because setProgress may
            // call the listener, which reads the colours and writes the ratio back.
            coverageRatioSeekBar.setProgress((int) ((1 - patternMakeupState.getRetakeSetting()) / 2 * coverageRatioSeekBar.getMax()));
            // Strength 0.4 with max 100 gives progress 40; the cast drops any fraction.
            strengthSeekBar.setProgress((int) (patternMakeupState.getStrength() * strengthSeekBar.getMax()));
            updateBlendPreview();
            adapter.updateDataSet(colorItems);
        }
    }

    /**
     * Needs at least two colours; with fewer it changes nothing, so the blender keeps its previous
     * visibility. Only colours 0 and 1 feed the swatches, the gradient and the thumb, whose mix is
     * the same weighted one the coverage listener uses.
     */
    private void updateBlendPreview() {
        if (colorItems.size() > 1) {
            rootView.findViewById(R.id.color_picker_multi_color_blender).setVisibility(View.VISIBLE);
            // The locals shadow the fields: each field is a container whose inner colorView is the
            // RoundedColorView being coloured.
            RoundedColorView coverageColor1View = this.coverageColor1View.findViewById(R.id.colorView);
            coverageColor1View.setColor(colorItems.get(0).color.getColor());
            RoundedColorView coverageColor2View = this.coverageColor2View.findViewById(R.id.colorView);
            coverageColor2View.setColor(colorItems.get(1).color.getColor());
            int[] linearGradient = new int[]{colorItems.get(0).color.getColor(), colorItems.get(1).color.getColor()};
            SeekBarColorizer.setProgressColors(coverageRatioSeekBar, linearGradient, true);
            SeekBarColorizer.setThumbColor(coverageRatioSeekBar, Color.rgb(colorItems.get(0).color.getRed() * (coverageRatioSeekBar.getMax() - coverageRatioSeekBar.getProgress()) / coverageRatioSeekBar.getMax() + colorItems.get(1).color.getRed() * coverageRatioSeekBar.getProgress() / coverageRatioSeekBar.getMax(),
                    colorItems.get(0).color.getGreen() * (coverageRatioSeekBar.getMax() - coverageRatioSeekBar.getProgress()) / coverageRatioSeekBar.getMax() + colorItems.get(1).color.getGreen() * coverageRatioSeekBar.getProgress() / coverageRatioSeekBar.getMax(),
                    colorItems.get(0).color.getBlue() * (coverageRatioSeekBar.getMax() - coverageRatioSeekBar.getProgress()) / coverageRatioSeekBar.getMax() + colorItems.get(1).color.getBlue() * coverageRatioSeekBar.getProgress() / coverageRatioSeekBar.getMax()), true);
        }
    }

    /**
     * One list row per colour; it reads and writes the panel's colorItems, reversed and
     * makeupState, which is why it is an inner class.
     */
    public final class ColorItem extends AbstractFlexibleItem<ColorViewHolder> {
        private final String colorId;
        private final String displayName;
        private final MakeupColor color;

        public ColorItem(@Nonnull String colorId, @Nonnull String displayName, MakeupColor color) {
            this.colorId = colorId;
            this.displayName = displayName;
            this.color = color;
        }

        @Override
        public int getLayoutRes() {
            return R.layout.item_color_picker_hair_dye_color_with_switch;
        }

        @Override
        public ColorViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            return new ColorViewHolder(view, adapter);
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, ColorViewHolder holder, int position, List<Object> payloads) {
            // Rows are recycled, so both branches set the top margin: 10dp between rows, 0 for the
            // first.
            if (position != 0) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) holder.getContentView().getLayoutParams();
                marginLayoutParams.setMargins(marginLayoutParams.leftMargin, ResourceUtils.getDimensionPixels(R.dimen.t_10dp), marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);
                holder.getContentView().setLayoutParams(marginLayoutParams);
            } else {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) holder.getContentView().getLayoutParams();
                marginLayoutParams.setMargins(marginLayoutParams.leftMargin, 0, marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);
                holder.getContentView().setLayoutParams(marginLayoutParams);
            }
            // The last item has nothing below it to swap with
            if (position == colorItems.size() - 1) {
                holder.getSwitchView().setVisibility(View.GONE);
            } else {
                holder.getSwitchView().setVisibility(View.VISIBLE);
            }
            // The click captures the position this row had when it was bound.
            holder.getSwitchView().setOnClickListener(v -> onItemClick(position, v));
            holder.getIntensityPicker().setValue(color.getIntensity(), false);
            holder.getIntensityPicker().setListener(new NumberPickerListener() {
                @Override
                public void onValueChanged(int value, boolean manual) {
                    // Only changes flagged manual update the colour and the state.
                    if (manual) {
                        ColorItem.this.color.setIntensity(value);
                        if (makeupState != null && makeupState.getPatternMakeupState() != null) {
                            // The state index is found by colorId in the state's guid list, so it
                            // does not depend on display order after reversal or swaps.
                            int index = makeupState.getPatternMakeupState().getPaletteGuids().indexOf(ColorItem.this.colorId);
                            makeupState.getPatternMakeupState().getColors().get(index).setIntensity(value);
                            // Both the state's colour object and its intensities list receive the
                            // value.
                            makeupState.getPatternMakeupState().getIntensities().set(index, value);
                        }
                    }
                }

                @Override
                public void onPickerValueChanged(ScrollableNumberPicker picker, int value) {

                }

                @Override
                public void onPanelDismissed() {
                    // The listener hears about the colour only when the picker panel closes, not
                    // on each change.
                    listener.onColorChanged(ColorItem.this.color);
                }
            });
            holder.getShineIntensityPicker().setValue(color.getShineIntensity(), false);
            holder.getShineIntensityPicker().setListener(new NumberPickerListener() {
                @Override
                public void onValueChanged(int value, boolean manual) {
                    if (manual) {
                        ColorItem.this.color.setShineIntensity(value);
                        if (makeupState != null && makeupState.getPatternMakeupState() != null) {
                            int index = makeupState.getPatternMakeupState().getPaletteGuids().indexOf(ColorItem.this.colorId);
                            makeupState.getPatternMakeupState().getColors().get(index).setShineIntensity(value);
                            makeupState.getPatternMakeupState().getShineIntensities().set(index, value);
                        }
                    }
                }

                @Override
                public void onPickerValueChanged(ScrollableNumberPicker picker, int value) {

                }

                @Override
                public void onPanelDismissed() {
                    listener.onColorChanged(ColorItem.this.color);
                }
            });
            holder.getColorView().setBackgroundColor(color.getColor());
            holder.getColorText().setText(color.getName());
            holder.getNameText().setText(displayName);
            holder.getIntensityPicker().setValue(color.getIntensity(), false);
            holder.getShineIntensityPicker().setValue(color.getShineIntensity(), false);
        }

        // Swaps this item with the one below it and flips the blend direction
        private void onItemClick(int position, View view) {
            // The last row cannot swap. With A, B, C, clicking row 0 removes A and reinserts it at
            // 1, giving B, A, C. The state's guid order is not changed; only its flagged field
            // flips, and bind reads that to reverse the list.
            if (position != colorItems.size() - 1) {
                reversed = !reversed;
                if (makeupState != null && makeupState.getPatternMakeupState() != null) {
                    makeupState.getPatternMakeupState().flagged = reversed;
                    // onTouchEnd fires only when a pattern state is bound.
                    listener.onTouchEnd();
                }
                ColorItem colorItem = colorItems.get(position);
                colorItems.remove(colorItem);
                colorItems.add(position + 1, colorItem);
                updateBlendPreview();
                adapter.updateDataSet(colorItems);
            }
        }


        @Override
        public boolean equals(final Object o) {
            // Equality is identity while hashCode uses colorId; equal objects are the same
            // instance, so they share a hash.
            return this == o;
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(colorId);
        }
    }

    /**
     * Looks up the row's views once per inflated row; the item fills them on each bind.
     */
    public static final class ColorViewHolder extends FlexibleViewHolder {
        private final TextView colorText;
        private final TextView nameText;
        private final View colorView;
        private final ScrollableNumberPicker intensityPicker;
        private final ScrollableNumberPicker shineIntensityPicker;
        private final View switchView;

        public ColorViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            super(view, adapter);
            nameText = view.findViewById(R.id.color_name);
            colorView = view.findViewById(R.id.color_view);
            colorText = view.findViewById(R.id.color_text);
            intensityPicker = view.findViewById(R.id.color_intensity_number);
            shineIntensityPicker = view.findViewById(R.id.shine_intensity_number);
            switchView = view.findViewById(R.id.picker_switch);
        }

        public ScrollableNumberPicker getIntensityPicker() {
            return intensityPicker;
        }

        public ScrollableNumberPicker getShineIntensityPicker() {
            return shineIntensityPicker;
        }

        public TextView getColorText() {
            return colorText;
        }

        public View getSwitchView() {
            return switchView;
        }

        public TextView getNameText() {
            return nameText;
        }

        public View getColorView() {
            return colorView;
        }
    }

    public interface Listener {
        /**
         * Default listener with empty callbacks, used until setListener2 is called.
         */
        Listener NO_OP = new Listener() {
            @Override
            public void onColorChanged(MakeupColor color) {

            }

            @Override
            public void onTouchEnd() {

            }
        };

        void onColorChanged(MakeupColor color);

        void onTouchEnd();
    }
}
