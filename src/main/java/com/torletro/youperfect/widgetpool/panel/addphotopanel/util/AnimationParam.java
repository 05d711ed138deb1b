/*
 * Holds animation settings as public fields: three mode strings and an optional FilterAnimation,
 * whose fields describe a filter, its colors and weights, and a start and end pair of FilterParam
 * values. The methods turn raw fields into usable values. hasFilterAnimation checks for the nested
 * block, and toBlendMode maps the blendMode text onto GridBlendFilter modes. isGridFilter tests
 * the filter name, and toFloatArray converts weight lists into float arrays.
 */
package com.torletro.youperfect.widgetpool.panel.addphotopanel.util;

import com.torletro.ycpclgpuimage.GridBlendFilter;
import com.renvivel.model.Model;

import java.util.Iterator;
import java.util.List;

public class AnimationParam extends Model {
    /**
     * True only when a FilterAnimation object is set; callers should check this before reading
     * filterAnimation, which is otherwise null.
     */
    public boolean hasFilterAnimation() {
        return filterAnimation!=null;
    }
    public String scaleMode;
    public String blendMode;
    public String alignMode;
    public FilterAnimation filterAnimation;

    public static class FilterAnimation extends Model {
        public String blendMode;
        public String filterName;
        public String repeatMode;
        public int loopDuration;
        public double colorEffectStrength;
        public float opacity;
        public int colorMode;
        public List<Double> rateWeight1;
        public List<Double> rateWeight2;
        public List<Double> degreeWeight1;
        public List<Double> degreeWeight2;
        public List<List<Double>> colors;
        public Boolean rotation;
        public Boolean glBlendType;
        public Boolean isDownsampling;
        public Boolean gradientColor;
        public float sparkleScale;
        public AnimatedValues animatedValues;

        /**
         * Matches blendMode exactly and case-sensitively, so "add" or an unlisted name such as
         * "Normal" falls through to BLEND_NORMAL. blendMode must be non-null, since a switch on a
         * null String throws NullPointerException.
         */
        public GridBlendFilter.BlendMode toBlendMode() {
            switch (blendMode) {
                case "Add":
                    return GridBlendFilter.BlendMode.BLEND_ADD;
                case "Screen":
                    return GridBlendFilter.BlendMode.BLEND_SCREEN;
                case "SoftLight":
                    return GridBlendFilter.BlendMode.BLEND_SOFT_LIGHT;
                case "Darken":
                    return GridBlendFilter.BlendMode.BLEND_DARKEN;
                case "Lighten":
                    return GridBlendFilter.BlendMode.BLEND_LIGHTEN;
                case "Overlay":
                    return GridBlendFilter.BlendMode.BLEND_OVERLAY;
                case "ColorBurn":
                    return GridBlendFilter.BlendMode.BLEND_COLOR_BURN;
                case "ColorDodge":
                    return GridBlendFilter.BlendMode.BLEND_COLOR_DODGE;
                case "Multiply":
                    return GridBlendFilter.BlendMode.BLEND_MULTIPLY;
                case "Saturation":
                    return GridBlendFilter.BlendMode.BLEND_SATURATION;
                case "HardLight":
                    return GridBlendFilter.BlendMode.BLEND_HARD_LIGHT;
                case "Subtract":
                    return GridBlendFilter.BlendMode.BLEND_SUBTRACT;
                case "Exclusion":
                    return GridBlendFilter.BlendMode.BLEND_EXCLUSION;
                case "Luminosity":
                    return GridBlendFilter.BlendMode.BLEND_LUMINOSITY;
            }
            return GridBlendFilter.BlendMode.BLEND_NORMAL;
        }

        /**
         * Compares case-insensitively, so "Grid" and "GRID" both count; a null filterName throws
         * NullPointerException.
         */
        public boolean isGridFilter() {
            return filterName.equalsIgnoreCase("grid");
        }

        public String colorEffectGUID;

        /**
         * Narrows each Double to float in list order, e.g. [0.5, 1.25] becomes {0.5f, 1.25f}. An
         * empty list gives a zero-length array, and a null element fails on unboxing. It reads no
         * fields, so any of the weight lists can be passed.
         */
        public float[] toFloatArray(List<Double> value) {
            float[] ret = new float[value.size()];
            Iterator<Double> iterator = value.iterator();
            int i = 0;
            while (iterator.hasNext()) {
                ret[i++] = iterator.next().floatValue();
            }
            return ret;
        }

        public static class AnimatedValues extends Model {
            public FilterParam start;
            public FilterParam end;

            public static class FilterParam extends Model {
                public float whiteRate;
                public float colorTone;
                public float intensity;
                public float gridSize;

            }
        }

        public float quantity;
        public float randomRate;
        public String sparkleImage;

    }
}
