/*
 * Models one PatternPaletteInfo row. The constructors turn null text into "" and a null Options
 * into the shared DEFAULT_OPTIONS, and toContentValues writes the row back with its options
 * serialised into the extra column. Options wraps a Gson JsonObject whose values are strings and
 * reads them as text, as ints with an unset fallback, or as colours. parseOptions builds an
 * Options from the column text. Builder gathers the fields and calls the full constructor. Several
 * getters are second names for the same field.
 */
package pattern.palette.db;

import android.content.ContentValues;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * One row of the PatternPaletteInfo table: which palette colors (and at which intensities) a
 * pattern uses. The "extra" column holds the template attributes of the pair as a JSON object
 * ({@link Options}); its keys are the template's attribute names (gloss, shimmer_color,
 * browcurvature, shine_intensities, ombre_range ...), all stored as strings.
 */
public class PatternPaletteInfo {
    /** The options of a pair without an extra column. Callers compare against it by identity. */
    public static final Options DEFAULT_OPTIONS = new Options(new JsonObject(), true);
    /**
     * Each alias is the very same instance as DEFAULT_OPTIONS, so an identity check against any of
     * them matches the same object.
     */
    public static final Options DEFAULT = DEFAULT_OPTIONS;
    public static final Options EMPTY = DEFAULT_OPTIONS;
    public static final Options EMPTY_OPTIONS = DEFAULT_OPTIONS;
    public static final Options defaultOptions = DEFAULT_OPTIONS;

    private final String patternGUID;
    private final String paletteGUID;
    private final String paletteColorIndex;
    private final String source;
    private final int colorCount;
    private final String colorIntensities;
    private final String radius;
    private final String hiddenIntensity;
    private final Options options;
    private final float version;

    public PatternPaletteInfo(String patternGuid, String paletteGuid, String paletteColorIndex, String source,
                              int colorCount, String colorIntensities, String radius, String hiddenIntensity,
                              @Nullable Options options, float version) {
        // Nulls become "" here, so the getters and toContentValues never hand on null for these
        // columns.
        this.patternGUID = nullToEmpty(patternGuid);
        this.paletteGUID = nullToEmpty(paletteGuid);
        this.paletteColorIndex = nullToEmpty(paletteColorIndex);
        this.source = nullToEmpty(source);
        this.colorCount = colorCount;
        this.colorIntensities = nullToEmpty(colorIntensities);
        this.radius = nullToEmpty(radius);
        this.hiddenIntensity = nullToEmpty(hiddenIntensity);
        // A null options falls back to the shared default instance itself, so an identity check
        // against DEFAULT_OPTIONS still matches.
        this.options = options != null ? options : DEFAULT_OPTIONS;
        this.version = version;
    }

    public PatternPaletteInfo(String patternGuid, String paletteGuid, String paletteColorIndex, String source,
                              int colorCount, String colorIntensities, String radius, String hiddenIntensity,
                              @Nullable Options options) {
        // A pair built without a version stores 0.
        this(patternGuid, paletteGuid, paletteColorIndex, source, colorCount, colorIntensities, radius,
                hiddenIntensity, options, 0F);
    }

    /** A pair that names no palette color index (every color of the palette in order). */
    public PatternPaletteInfo(String patternGuid, String paletteGuid, String source, int colorCount,
                              String colorIntensities, String radius, String hiddenIntensity,
                              @Nullable Options options, float version) {
        this(patternGuid, paletteGuid, "", source, colorCount, colorIntensities, radius, hiddenIntensity,
                options, version);
    }

    /**
     * Null or empty text gives the shared DEFAULT_OPTIONS. So does JSON that is not an object
     * (such as "[1]" or "5") and text Gson cannot parse. Any parsed object, even "{}", gives a new
     * instance with isDefault false; it equals DEFAULT_OPTIONS by content but is not the same
     * instance.
     */
    public static Options parseOptions(@Nullable String json) {
        if (TextUtils.isEmpty(json)) {
            return DEFAULT_OPTIONS;
        }
        try {
            final JsonElement element = JsonParser.parseString(json);
            return element.isJsonObject() ? new Options(element.getAsJsonObject(), false) : DEFAULT_OPTIONS;
        } catch (RuntimeException e) {
            return DEFAULT_OPTIONS;
        }
    }

    public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();
        values.put("PatternGUID", patternGUID);
        values.put("PaletteGUID", paletteGUID);
        values.put("PaletteColorIndex", paletteColorIndex);
        values.put("Source", source);
        values.put("ColorCount", colorCount);
        values.put("ColorIntensities", colorIntensities);
        values.put("Radius", radius);
        values.put("HiddenIntensity", hiddenIntensity);
        // The extra column gets the options' JSON text, so a pair with default options stores
        // "{}".
        values.put("extra", options.getValue());
        values.put("Version", version);
        return values;
    }

    /**
     * getPatternGuid, getPatternGUID, getPatternId and getTag all return the same field.
     */
    public String getPatternGuid() {
        return patternGUID;
    }

    public String getPatternGUID() {
        return patternGUID;
    }

    public String getPatternId() {
        return patternGUID;
    }

    /** The pattern GUID, which is the tag of a look's pattern-palette pair. */
    public String getTag() {
        return patternGUID;
    }

    /**
     * getPaletteGuid, getGuid and getPaletteGUID all return the palette GUID; Options.getGuid
     * reads a "guid" attribute instead.
     */
    public String getPaletteGuid() {
        return paletteGUID;
    }

    public String getGuid() {
        return paletteGUID;
    }

    public String getPaletteGUID() {
        return paletteGUID;
    }

    public String getPaletteColorIndex() {
        return paletteColorIndex;
    }

    public String getColorIndexList() {
        return paletteColorIndex;
    }

    public String getSource() {
        return source;
    }

    /**
     * The rest of the row's unique key besides its two GUIDs: the colour indexes and the source
     * (the table is unique on PatternGUID, PaletteGUID, PaletteColorIndex, Source).
     */
    public String getSourceKey() {
        // For indexes "1,2" and source "lip" this gives "1,2/lip"; a pair without indexes gives
        // "/lip".
        return paletteColorIndex + "/" + source;
    }

    /** The fourth column under the name the exporters copy it by. */
    public String getSkuGUID() {
        return source;
    }

    public String getPaletteSkuGuid() {
        return source;
    }

    public int getColorCount() {
        return colorCount;
    }

    public String getColorIntensities() {
        return colorIntensities;
    }

    public String getRadius() {
        return radius;
    }

    public String getHiddenIntensity() {
        return hiddenIntensity;
    }

    public Options getOptions() {
        return options;
    }

    public float getVersion() {
        return version;
    }

    /**
     * These attribute getters read the options as text and give "" when the attribute is absent.
     */
    public String getShineIntensities() {
        return options.getString("shine_intensities");
    }

    public String getOmbreRange() {
        return options.getString("ombre_range");
    }

    public String getOmbreLineOffset() {
        return options.getString("ombre_line_offset");
    }

    public String getColoringSection() {
        return options.getString("coloring_section");
    }

    public String getColorReferencesId() {
        return options.getString("id");
    }

    private static String nullToEmpty(@Nullable String s) {
        return s != null ? s : "";
    }

    /**
     * The extra attributes of a pattern-palette pair. Numbers are stored as strings; a missing or
     * unreadable number reads as the given "unset" value (-1000 for the brow shape, -1 otherwise).
     */
    public static class Options {
        /**
         * Never null: a null argument is replaced by an empty object.
         */
        public final JsonObject json;
        /**
         * Kept as given; equals and hashCode ignore it.
         */
        public final boolean isDefault;

        public Options(@Nullable JsonObject json, boolean isDefault) {
            this.json = json != null ? json : new JsonObject();
            this.isDefault = isDefault;
        }

        /** The options as the JSON text stored in the extra column. */
        public String getValue() {
            return json.toString();
        }

        /**
         * A missing key, a JSON null, an object or an array all read as "". Numbers and booleans
         * read as their text, so 5 becomes "5".
         */
        private String getString(String key) {
            final JsonElement element = json.get(key);
            return element != null && element.isJsonPrimitive() ? element.getAsString() : "";
        }

        /**
         * Whole numbers parse directly; other text is read as a float and rounded, so "12.6" gives
         * 13 and "-0.5" gives 0. Empty or non-numeric text gives unset. A value beyond int range
         * such as "3000000000" fails the first parse and rounds to Integer.MAX_VALUE.
         */
        private int getInt(String key, int unset) {
            final String value = getString(key).trim();
            if (value.isEmpty()) {
                return unset;
            }
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                try {
                    return Math.round(Float.parseFloat(value));
                } catch (NumberFormatException e2) {
                    return unset;
                }
            }
        }

        public int getCurvature() {
            // With -1000 as the unset value, a stored "-1" reads back as -1 and is not taken for a
            // missing value.
            return getInt("browcurvature", -1000);
        }

        public int getThickness() {
            return getInt("browthickness", -1000);
        }

        public int getPositionX() {
            return getInt("browpositionx", -1000);
        }

        public int getPositionY() {
            return getInt("browpositiony", -1000);
        }

        public int getDefinition() {
            // Unlike the other brow values, definition falls back to -1.
            return getInt("browdefinition", -1);
        }

        public int getHeadLocation() {
            return getInt("browheadlocation", -1000);
        }

        public int getTailLocation() {
            return getInt("browtaillocation", -1000);
        }

        /**
         * The getBrow names forward to the shorter getters, so both forms give the same value.
         */
        public int getBrowCurvature() {
            return getCurvature();
        }

        public int getBrowThickness() {
            return getThickness();
        }

        public int getBrowPositionX() {
            return getPositionX();
        }

        public int getBrowPositionY() {
            return getPositionY();
        }

        public int getBrowDefinition() {
            return getDefinition();
        }

        public int getBrowHeadLocation() {
            return getHeadLocation();
        }

        public int getBrowTailLocation() {
            return getTailLocation();
        }

        public int getGloss() {
            return getInt("gloss", -1);
        }

        /** Six hex digits, for example "FF1000", or "" when unset. */
        public String getShimmerColor() {
            return getString("shimmer_color");
        }

        /** The shimmer colour as an RGB int (0 when unset or unreadable), for the engine's shimmer params. */
        public int getShimmerColorInt() {
            final String hex = getShimmerColor().trim();
            try {
                // "#FF1000" and "FF1000" both give 0xFF1000 (16715776). The mask keeps only the
                // low 24 bits, so "80FF1000" also gives 0xFF1000 and, unlike getColor, no alpha is
                // added. A lone "#" or non-hex text gives 0.
                return hex.isEmpty() ? 0 : (int) (Long.parseLong(hex.startsWith("#") ? hex.substring(1) : hex, 16) & 0xFFFFFF);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public int getShimmerIntensity() {
            return getInt("shimmer_intensity", -1);
        }

        public int getShimmerDensity() {
            return getInt("shimmer_density", -1);
        }

        public int getShimmerGranularity() {
            return getInt("shimmer_granularity", -1);
        }

        public String getLipstickPattern() {
            return getString("lipstick_pattern");
        }

        public String getLipstickStyle() {
            return getString("lipstick_style");
        }

        /**
         * Reads the same lipstick_style attribute as getLipstickStyle.
         */
        public String getStyleName() {
            return getLipstickStyle();
        }

        public String getInnerRatio() {
            return getString("inner_ratio");
        }

        public String getFeatherStrength() {
            return getString("feather_strength");
        }

        public String getColorIntensity() {
            return getString("color_intensity");
        }

        public String getRadius() {
            return getString("radius");
        }

        public String getTextureType() {
            return getString("texture_type");
        }

        /** The texture type as the engine's lip texture index; -1 when unset. */
        public int getTextureTypeInt() {
            // Reads the same key as getTextureType but as a number, so "3" gives 3.
            return getInt("texture_type", -1);
        }

        public String getPatternGuid() {
            return getString("pattern_guid");
        }

        public String getName() {
            return getString("name");
        }

        public String getGuid() {
            return getString("guid");
        }

        /**
         * Same key that the outer getColoringSection reads.
         */
        public String getColoringSection() {
            return getString("coloring_section");
        }

        public String getColorIndexes() {
            return getString("color_indexes");
        }

        public String getIntensities() {
            return getString("intensities");
        }

        public String getMaskPosition() {
            return getString("mask_position");
        }

        /** The "color" attribute (hex RRGGBB or AARRGGBB, "#" optional) as an opaque-by-default ARGB int, 0 when unset. */
        public int getColor() {
            return parseColor(getString("color"));
        }

        public int getTextureColor() {
            return parseColor(getString("texture_color"));
        }

        private static int parseColor(String value) {
            String hex = value.trim();
            if (hex.startsWith("#")) {
                hex = hex.substring(1);
            }
            if (hex.isEmpty()) {
                return 0;
            }
            // Text too large for a long, or with a non-hex character, fails the parse and gives 0.
            try {
                final long parsed = Long.parseLong(hex, 16);
                // Six or fewer digits get full alpha: "FF1000" gives 0xFFFF1000, and "123" gives
                // 0xFF000123 with no shorthand expansion. Longer text keeps its own high bits, so
                // "80FF1000" gives 0x80FF1000; with nine or more digits only the low 32 bits
                // remain.
                return hex.length() <= 6 ? (int) (0xFF000000L | parsed) : (int) parsed;
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /**
         * Equality and hash use only the JSON content, so isDefault is ignored and an ExtraInfo
         * equals an Options with the same attributes.
         */
        @Override
        public boolean equals(Object o) {
            return this == o || (o instanceof Options && json.equals(((Options) o).json));
        }

        @Override
        public int hashCode() {
            return json.hashCode();
        }
    }

    /** The extra attributes handed in when a pair is built by hand (same form as {@link Options}). */
    public static class ExtraInfo extends Options {
        public ExtraInfo(@Nullable JsonObject json, boolean isDefault) {
            super(json, isDefault);
        }
    }

    /** Builds a pair setter by setter, in the column order of the table. */
    public static final class Builder {
        /**
         * Until set, the text fields are "", the count and version are 0, and the options are the
         * shared default.
         */
        private String patternGuid = "";
        private String paletteGuid = "";
        private String paletteColorIndex = "";
        private String source = "";
        private int colorCount;
        private String colorIntensities = "";
        private float version;
        private Options options = DEFAULT_OPTIONS;

        public Builder setPatternGuid(String patternGuid) {
            this.patternGuid = patternGuid;
            return this;
        }

        public Builder paletteGuid(String paletteGuid) {
            return setTitle(paletteGuid);
        }

        /** The palette GUID. */
        public Builder setTitle(String paletteGuid) {
            this.paletteGuid = paletteGuid;
            return this;
        }

        /** The palette color indexes, comma separated. */
        public Builder setIndices(String paletteColorIndex) {
            this.paletteColorIndex = paletteColorIndex;
            return this;
        }

        /** The source (mode) name. */
        public Builder setMode(String source) {
            this.source = source;
            return this;
        }

        public Builder setCount(int colorCount) {
            this.colorCount = colorCount;
            return this;
        }

        public Builder colorIntensities(String colorIntensities) {
            return setShimmerColors(colorIntensities);
        }

        /** The color intensity list, comma separated. */
        public Builder setShimmerColors(String colorIntensities) {
            this.colorIntensities = colorIntensities;
            return this;
        }

        /**
         * Text such as " 2.5 " gives 2.5; null or non-numeric text gives 0.
         */
        public Builder setVersion(String version) {
            try {
                this.version = Float.parseFloat(version.trim());
            } catch (NumberFormatException | NullPointerException e) {
                this.version = 0F;
            }
            return this;
        }

        /**
         * A null here is allowed: the constructor swaps it for DEFAULT_OPTIONS when build runs.
         */
        public Builder setOptions(Options options) {
            this.options = options;
            return this;
        }

        public Builder sourceType(String source) {
            return setMode(source);
        }

        /** The colour number as text (the palette's color_number); text that is not a number gives 0. */
        public Builder colorNumber(String colorNumber) {
            try {
                // Surrounding spaces are trimmed first, so " 7 " gives 7; null also gives 0.
                return setCount(Integer.parseInt(colorNumber.trim()));
            } catch (NumberFormatException | NullPointerException e) {
                return setCount(0);
            }
        }

        /**
         * Radius and hidden intensity have no setter, so every built pair stores "" for both. Null
         * text set earlier becomes "" in the constructor.
         */
        public PatternPaletteInfo build() {
            return new PatternPaletteInfo(patternGuid, paletteGuid, paletteColorIndex, source, colorCount,
                    colorIntensities, "", "", options, version);
        }
    }
}
