package com.pf.makeupcam.camera;

import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The hair dye's camera setting, as PanelDataCenter.createEffectSetting builds it from an effect. */
public final class PeltaRelSetting {
    public final List<ColorEntry> colors;
    public final int intensity;
    public final int shine;
    public final int coverage;
    public final boolean topOnly;
    public final int blendStart;
    public final int blendEnd;
    public final YMKPrimitiveData.PeltaRelPatternType style;

    PeltaRelSetting(Builder builder) {
        colors = builder.colors != null ? builder.colors : Collections.<ColorEntry>emptyList();
        intensity = builder.intensity;
        shine = builder.shine;
        coverage = builder.coverage;
        topOnly = builder.topOnly;
        blendStart = builder.blendStart;
        blendEnd = builder.blendEnd;
        style = builder.style;
    }

    /** One dye colour with its weight and the preset (colour guid) it came from; a missing weight or preset is 0 or "". */
    public static final class ColorEntry {
        public final YMKPrimitiveData.MakeupColor color;
        public final int weight;
        public final String preset;

        public ColorEntry(YMKPrimitiveData.MakeupColor color, int weight, String preset) {
            this.color = color;
            this.weight = weight;
            this.preset = preset;
        }
    }

    /** Pairs each colour with the weight and preset at the same index. */
    public static List<ColorEntry> createColors(List<YMKPrimitiveData.MakeupColor> colors, List<Integer> weights,
                                                List<String> presets) {
        List<ColorEntry> entries = new ArrayList<>();
        if (colors == null) {
            return entries;
        }
        for (int i = 0; i < colors.size(); i++) {
            int weight = weights != null && i < weights.size() && weights.get(i) != null ? weights.get(i) : 0;
            String preset = presets != null && i < presets.size() && presets.get(i) != null ? presets.get(i) : "";
            entries.add(new ColorEntry(colors.get(i), weight, preset));
        }
        return entries;
    }

    public static final class Builder {
        private List<ColorEntry> colors;
        private int intensity;
        private int shine;
        private int coverage;
        private boolean topOnly;
        private int blendStart;
        private int blendEnd;
        private YMKPrimitiveData.PeltaRelPatternType style;

        public Builder setColors(List<ColorEntry> colors) {
            this.colors = colors;
            return this;
        }

        public Builder setIntensity(int intensity) {
            this.intensity = intensity;
            return this;
        }

        public Builder setShine(int shine) {
            this.shine = shine;
            return this;
        }

        public Builder setCoverage(int coverage) {
            this.coverage = coverage;
            return this;
        }

        public Builder setTopOnly(boolean topOnly) {
            this.topOnly = topOnly;
            return this;
        }

        public Builder setBlendStart(int blendStart) {
            this.blendStart = blendStart;
            return this;
        }

        public Builder setBlendEnd(int blendEnd) {
            this.blendEnd = blendEnd;
            return this;
        }

        public Builder setStyle(YMKPrimitiveData.PeltaRelPatternType style) {
            this.style = style;
            return this;
        }

        public PeltaRelSetting build() {
            return new PeltaRelSetting(this);
        }
    }
}
