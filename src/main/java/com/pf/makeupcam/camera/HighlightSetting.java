package com.pf.makeupcam.camera;

import com.pf.ymk.model.YMKPrimitiveData;

/** The highlight's camera setting, as PanelDataCenter.createEffectSetting builds it from an effect. */
public final class HighlightSetting {
    public final YMKPrimitiveData.MakeupColor color;
    public final int intensity;
    public final int size;

    HighlightSetting(Builder builder) {
        color = builder.color;
        intensity = builder.intensity;
        size = builder.size;
    }

    public static final class Builder {
        private YMKPrimitiveData.MakeupColor color;
        private int intensity;
        private int size;

        public Builder setColor(YMKPrimitiveData.MakeupColor color) {
            this.color = color;
            return this;
        }

        public Builder setIntensity(int intensity) {
            this.intensity = intensity;
            return this;
        }

        public Builder setSize(int size) {
            this.size = size;
            return this;
        }

        public HighlightSetting build() {
            return new HighlightSetting(this);
        }
    }
}
