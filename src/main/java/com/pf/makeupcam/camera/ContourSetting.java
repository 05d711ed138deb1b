package com.pf.makeupcam.camera;

import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Collections;
import java.util.List;

/** The face contour's camera setting, as PanelDataCenter.createEffectSetting builds it from an effect. */
public final class ContourSetting {
    public final List<YMKPrimitiveData.MakeupColor> colors;
    public final String pattern;
    public final int intensity;
    public final int ratio;
    public final List<String> colorGuids;
    public final String mode;

    ContourSetting(Builder builder) {
        colors = builder.colors != null ? builder.colors : Collections.<YMKPrimitiveData.MakeupColor>emptyList();
        pattern = builder.pattern;
        intensity = builder.intensity;
        ratio = builder.ratio;
        colorGuids = builder.colorGuids != null ? builder.colorGuids : Collections.<String>emptyList();
        mode = builder.mode;
    }

    public static final class Builder {
        private List<YMKPrimitiveData.MakeupColor> colors;
        private String pattern;
        private int intensity;
        private int ratio;
        private List<String> colorGuids;
        private String mode;

        public Builder setColors(List<YMKPrimitiveData.MakeupColor> colors) {
            this.colors = colors;
            return this;
        }

        public Builder setPattern(String pattern) {
            this.pattern = pattern;
            return this;
        }

        public Builder setIntensity(int intensity) {
            this.intensity = intensity;
            return this;
        }

        public Builder setRatio(int ratio) {
            this.ratio = ratio;
            return this;
        }

        public Builder setColorGuids(List<String> colorGuids) {
            this.colorGuids = colorGuids;
            return this;
        }

        public Builder setMode(String mode) {
            this.mode = mode;
            return this;
        }

        public ContourSetting build() {
            return new ContourSetting(this);
        }
    }
}
