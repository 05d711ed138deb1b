package com.torletro.clgpuimage;

public class BeautyFilterTwoPassBlend extends CLBeautyFilterBasicWithTwoPassBlendSource2 implements IBeautyFilter2 {

    public static class ResourceChars {
        public static final char emptyChars[] = {
        };

        public static char[] getCharsC() {
            return charsC;
        }

        public static char[] getCharsD() {
            return emptyChars;
        }

        public static char[] getCharsA() {
            return charsA;
        }

        public static char[] getCharsB() {
            return charsB;
        }
    }

    public static class WhitenShaderSnippets {
        // Fragment shader snippet that brightens effect_source according to color_strength.
        public static String WHITEN_SHADER_SOURCE = "" +
                "    effect_source = clamp(effect_source * 1.032 - 0.016, 0.0, 1.0);" +

                "    vec3 whiten_multiply = vec3(0.45, 0.39, 0.39) * vec3(clamp((color_strength - 0.7) * 10.0 / 3.0, 0.0, 1.0));" +
                "    vec3 effect_source_multiply = vec3(8.0) * effect_source;" +
                "    vec3 whiten_weight = (vec3(1.0) - max(vec3(1.0) - effect_source_multiply, vec3(0.0))) * whiten_multiply;" +
                "    effect_source = mix(effect_source, vec3(1.0) - (vec3(1.0) - effect_source) * (vec3(1.0) - effect_source), whiten_weight);" +
                "    effect_source = clamp(effect_source, 0.0, 1.0);";

        public static final char EMPTY_CHARS[] = new char[0];

        public static char[] getEmptyBuffer() {
            return EMPTY_CHARS;
        }

        public static String getWhitenShaderSource() {
            return WHITEN_SHADER_SOURCE;
        }
    }
}
