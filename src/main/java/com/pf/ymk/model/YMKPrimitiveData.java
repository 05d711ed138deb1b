package com.pf.ymk.model;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.Locale;
import java.util.Objects;

/**
 * The makeup data model: colours, palettes, patterns and looks, as the templates and the database
 * describe them.
 */
public final class YMKPrimitiveData {

    private YMKPrimitiveData() {
    }

    /**
     * One colour of a makeup item: its ARGB value and the strengths the engine applies it with.
     * A colour of -1 marks a colour that is not set yet (TemplateConsts.ColorListUtils fills it).
     */
    public static class MakeupColor {
        private int color;
        private int intensity;
        private int shineIntensity;
        private String name = "";
        private int colorId = -1;
        private boolean shimmer;
        private int shimmerIntensity;
        private int shimmerColor;
        private int shimmerDensity;
        private int shimmerGranularity;

        public MakeupColor(int color) {
            this.color = color;
        }

        /** A copy of other. */
        public MakeupColor(MakeupColor other) {
            this(other, other.color);
        }

        /** A copy of other that carries the given colour. */
        public MakeupColor(MakeupColor other, int color) {
            this.color = color;
            intensity = other.intensity;
            shineIntensity = other.shineIntensity;
            name = other.name;
            colorId = other.colorId;
            shimmer = other.shimmer;
            shimmerIntensity = other.shimmerIntensity;
            shimmerColor = other.shimmerColor;
            shimmerDensity = other.shimmerDensity;
            shimmerGranularity = other.shimmerGranularity;
        }

        public int getColor() {
            return color;
        }

        public int getColorInt() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public int getRed() {
            return Color.red(color);
        }

        public int getGreen() {
            return Color.green(color);
        }

        public int getBlue() {
            return Color.blue(color);
        }

        public int getAlpha() {
            return Color.alpha(color);
        }

        /** The colour as events log it: six upper-case hex digits, alpha left out. */
        public String getColorCode() {
            return String.format(Locale.US, "%06X", color & 0xFFFFFF);
        }

        public int getIntensity() {
            return intensity;
        }

        public void setIntensity(int intensity) {
            this.intensity = intensity;
        }

        public int getShineIntensity() {
            return shineIntensity;
        }

        public void setShineIntensity(int shineIntensity) {
            this.shineIntensity = shineIntensity;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name == null ? "" : name;
        }

        public int getColorId() {
            return colorId;
        }

        public void setColorId(int colorId) {
            this.colorId = colorId;
        }

        public boolean isShimmer() {
            return shimmer;
        }

        public void setShimmer(boolean shimmer) {
            this.shimmer = shimmer;
        }

        public int getShimmerIntensity() {
            return shimmerIntensity;
        }

        public void setShimmerIntensity(int shimmerIntensity) {
            this.shimmerIntensity = shimmerIntensity;
        }

        public int getShimmerColor() {
            return shimmerColor;
        }

        public void setShimmerColor(int shimmerColor) {
            this.shimmerColor = shimmerColor;
        }

        public int getShimmerDensity() {
            return shimmerDensity;
        }

        public void setShimmerDensity(int shimmerDensity) {
            this.shimmerDensity = shimmerDensity;
        }

        public int getShimmerGranularity() {
            return shimmerGranularity;
        }

        public void setShimmerGranularity(int shimmerGranularity) {
            this.shimmerGranularity = shimmerGranularity;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof MakeupColor)) {
                return false;
            }
            MakeupColor that = (MakeupColor) o;
            return color == that.color && intensity == that.intensity && shineIntensity == that.shineIntensity
                    && colorId == that.colorId && shimmer == that.shimmer && shimmerIntensity == that.shimmerIntensity
                    && shimmerColor == that.shimmerColor && shimmerDensity == that.shimmerDensity
                    && shimmerGranularity == that.shimmerGranularity && name.equals(that.name);
        }

        @Override
        public int hashCode() {
            return Objects.hash(color, intensity, shineIntensity, name, colorId, shimmer, shimmerIntensity,
                    shimmerColor, shimmerDensity, shimmerGranularity);
        }

        @Override
        public String toString() {
            return "MakeupColor{#" + Integer.toHexString(color) + ", intensity=" + intensity + "}";
        }
    }

    /** Where a pattern, palette or look came from; stored and read back by its constant name. */
    public enum SourceType {
        DEFAULT,
        DOWNLOAD,
        CUSTOM,
        SKU,
        MAKEUP_PREMIUM,
        MAKEUP_COLLECTION
    }

    /** Which renderings a pattern's texture serves; templates carry it as "texture_supported_mode". */
    public enum TextureSupportedMode implements Valued {
        NONE(""),
        TWO_D("2d"),
        THREE_D("3d"),
        TWO_D_THREE_D("2d_3d"),
        ALL("all");

        private final String value;

        TextureSupportedMode(String value) {
            this.value = value;
        }

        @Override
        public String getValue() {
            return value;
        }

        public String getXmlValue() {
            return value;
        }

        /** True for a texture made for 3D rendering only. */
        public boolean is3D() {
            return this == THREE_D;
        }

        /** Case-insensitive; empty or unknown text gives NONE. */
        public static TextureSupportedMode fromString(String value) {
            return valueOrDefault(TextureSupportedMode.class, value, NONE);
        }

        public static TextureSupportedMode fromName(String value) {
            return fromString(value);
        }
    }

    /** Whether a pattern stays out of the item room; templates carry it as "hidden_in_room". */
    public enum HiddenInRoom implements Valued {
        NO("no"),
        YES("yes");

        private final String value;

        HiddenInRoom(String value) {
            this.value = value;
        }

        @Override
        public String getValue() {
            return value;
        }

        public String getXmlValue() {
            return value;
        }

        public String stringValue() {
            return value;
        }

        /** "yes" (any case) gives YES; anything else, empty included, gives NO. */
        public static HiddenInRoom fromString(String value) {
            return valueOrDefault(HiddenInRoom.class, value, NO);
        }
    }

    /** The rendering an eyebrow pattern uses; pattern extras carry it as "eyebrow_mode". */
    public enum EyebrowMode implements Valued {
        NONE(""),
        ORIGINAL("original"),
        ART_DESIGN("art_design"),
        KAI_PLUS("kai_plus"),
        KAI_MINUS("kai_minus"),
        KAI_GOLDEN("kai_golden");

        private final String value;

        EyebrowMode(String value) {
            this.value = value;
        }

        @Override
        public String getValue() {
            return value;
        }

        /** Case-insensitive; empty or unknown text gives NONE. */
        public static EyebrowMode fromString(String value) {
            return valueOrDefault(EyebrowMode.class, value, NONE);
        }

        public static EyebrowMode fromName(String value) {
            return fromString(value);
        }
    }

    /** How a hair dye pattern lays its colours; pattern extras carry it as "type". */
    public enum PeltaRelPatternType implements Valued {
        NONE(""),
        ONE_COLOR("one_color"),
        ONE_COLOR_OMBRE("one_color_ombre"),
        TWO_COLOR_PIGMENT("two_color_pigment"),
        UPPER_LOWER("upper_lower"),
        FULL_COLORS("full_colors");

        private final String value;

        PeltaRelPatternType(String value) {
            this.value = value;
        }

        @Override
        public String getValue() {
            return value;
        }

        /** Case-insensitive; empty or unknown text gives NONE. */
        public static PeltaRelPatternType fromString(String value) {
            return valueOrDefault(PeltaRelPatternType.class, value, NONE);
        }
    }

    /** How a wig pattern is coloured; pattern extras carry it as "wig_coloring_mode". */
    public enum WigColoringMode implements Valued {
        NONE(""),
        COLORED("colored");

        private final String value;

        WigColoringMode(String value) {
            this.value = value;
        }

        @Override
        public String getValue() {
            return value;
        }

        public static WigColoringMode fromString(String value) {
            return valueOrDefault(WigColoringMode.class, value, NONE);
        }
    }

    /** The model a wig pattern is drawn on; pattern extras carry it as "wig_model_mode". */
    public enum WigModelMode implements Valued {
        NONE(""),
        COLORED("colored");

        private final String value;

        WigModelMode(String value) {
            this.value = value;
        }

        @Override
        public String getValue() {
            return value;
        }

        public static WigModelMode fromString(String value) {
            return valueOrDefault(WigModelMode.class, value, NONE);
        }
    }

    /** Whether a face art pattern is drawn on the second layer; extras carry it as "face_art_layer2". */
    public enum FentaRixLayer2 implements Valued {
        NO("no"),
        YES("yes");

        private final String value;

        FentaRixLayer2(String value) {
            this.value = value;
        }

        @Override
        public String getValue() {
            return value;
        }

        /** "yes" (any case) gives YES; anything else gives NO. */
        public static FentaRixLayer2 fromString(String value) {
            return valueOrDefault(FentaRixLayer2.class, value, NO);
        }
    }

    /** The finish of a lipstick pattern; pattern extras carry it as "lipstick_type". */
    public enum LipstickType implements Valued {
        NONE(""),
        THICK("thick"),
        BRIGHT("bright"),
        GLOSS("gloss"),
        ESTEE_HIGH_GLOSS("estee_high_gloss"),
        ESTEE_WET_PEARL("estee_wet_pearl"),
        TOM_FORD_METALLIC("tom_ford_metallic"),
        HOLOGRAPHIC("holographic");

        private final String value;

        LipstickType(String value) {
            this.value = value;
        }

        @Override
        public String getValue() {
            return value;
        }

        /** Case-insensitive; empty or unknown text gives NONE. */
        public static LipstickType fromString(String value) {
            return valueOrDefault(LipstickType.class, value, NONE);
        }

        public static LipstickType fromName(String name) {
            return fromString(name);
        }

        public static LipstickType of(String tag) {
            return fromString(tag);
        }

        public static LipstickType fromId(String id) {
            return fromString(id);
        }
    }

    /** The lipstick style of a pattern: its finish. */
    public static class LipstickStyle {
        public static final LipstickStyle DEFAULT = new LipstickStyle(LipstickType.NONE);

        private final LipstickType type;

        public LipstickStyle(LipstickType type) {
            this.type = type;
        }

        public static LipstickStyle defaultStyle() {
            return DEFAULT;
        }

        public LipstickType getType() {
            return type;
        }
    }

    /**
     * The constant of type whose value (or constant name) equals text ignoring case; fallback for
     * empty or unknown text.
     */
    private static <E extends Enum<E> & Valued> E valueOrDefault(Class<E> type, String text, E fallback) {
        if (!TextUtils.isEmpty(text)) {
            for (E constant : type.getEnumConstants()) {
                if (constant.name().equalsIgnoreCase(text) || constant.getValue().equalsIgnoreCase(text)) {
                    return constant;
                }
            }
        }
        return fallback;
    }

    /** An enum whose constants stand in template and pattern data under a text value. */
    private interface Valued {
        String getValue();
    }

}
