/*
 * Holds one effect's asset and colour data as strings gathered by EffectInfoBuilder, plus two
 * nested value types, Extras and Intensities, that turn JSON text into typed fields and back. A
 * caller creates the builder with the four required asset strings, applies setters or their
 * aliases, then calls build, and the EffectInfo constructor copies every builder field through the
 * builder's static getters. The extras JSON travels as the maskPath string and is parsed again
 * each time getPaletteId runs. Each nested type has its own builder whose field initializers act
 * as defaults; fromJson fills that builder from optional JSON keys and toJson writes the fields
 * back under the same key names.
 */
package com.pf.ymk.template;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.common.utility.ExceptionUtils;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Every field is final and assigned once in the constructor, so an instance does not change after
 * build, and each getter returns its field as stored.
 */
public final class EffectInfo {
    @NonNull
    public final String colorName;
    @NonNull
    public final String colorGuid;
    @NonNull
    public final String assetGuid;
    @NonNull
    public final String assetName;
    @NonNull
    public final String assetPath;
    @NonNull
    public final String thumbnailPath;
    @NonNull
    public final String maskPath;
    @NonNull
    public final String intensityMode;
    @NonNull
    public final String extraTag;
    @NonNull
    public final String layerName;

    /**
     * Stays null when setFallbackName is never called on the builder.
     */
    @Nullable
    public final String fallbackName;

    /**
     * Values are copied out of the builder at construction, so changing or reusing the builder
     * afterwards does not affect this instance. Reading through the builder's static getters gives
     * the same values as reading its fields directly.
     */
    public EffectInfo(final EffectInfoBuilder builder) {
        assetGuid = EffectInfoBuilder.getAssetGuid(builder);
        assetName = EffectInfoBuilder.getAssetName(builder);
        assetPath = EffectInfoBuilder.getAssetPath(builder);
        thumbnailPath = EffectInfoBuilder.getThumbnailPath(builder);
        colorName = EffectInfoBuilder.getColorName(builder);
        colorGuid = EffectInfoBuilder.getColorGuid(builder);
        intensityMode = EffectInfoBuilder.getIntensityMode(builder);
        layerName = EffectInfoBuilder.getLayerName(builder);
        maskPath = EffectInfoBuilder.getMaskPath(builder);
        fallbackName = EffectInfoBuilder.getFallbackName(builder);
        // The builder has no setter for extraTag, so it is the empty string set in the builder
        // constructor unless code assigns the builder's public field directly.
        extraTag = EffectInfoBuilder.getExtraTag(builder);
    }

    @NonNull
    public String getColorName() {
        return colorName;
    }

    @NonNull
    public String getColorGuid() {
        return colorGuid;
    }

    @NonNull
    public String getThumbnailPath() {
        return thumbnailPath;
    }

    @NonNull
    public String getExtraTag() {
        return extraTag;
    }

    @NonNull
    public String getMaskPath() {
        return maskPath;
    }

    @NonNull
    public String getAssetGuid() {
        return assetGuid;
    }

    @NonNull
    public String getIntensityMode() {
        return intensityMode;
    }

    @NonNull
    public String getLayerName() {
        return layerName;
    }

    @NonNull
    public String getAssetPath() {
        return assetPath;
    }

    @NonNull
    public String getAssetName() {
        return assetName;
    }

    @Nullable
    public String getFallbackName() {
        return fallbackName;
    }

    /** The effect's tag name (EffectInfo.EffectType), kept as the thumbnail path. */
    @NonNull
    public String getTagName() {
        return thumbnailPath;
    }

    /** The colour set GUID of the effect's colour templates (EffectInfo.ColorSetGUID). */
    public String getTemplateGuid() {
        return colorGuid;
    }

    /** The palette id kept in the extras JSON (the mask path). */
    public String getPaletteId() {
        // Parses maskPath again on every call and builds a whole Extras to read one field, so a
        // caller needing several values should keep the Extras instead. Text that is not a JSON
        // object makes fromJson throw the wrapped parse error; a JSON object without palette_guid
        // gives an empty string.
        return Extras.fromJson(maskPath).getPaletteID();
    }

    /**
     * Typed view of the extras JSON. Its only constructor takes an ExtrasBuilder, used either
     * directly or through fromJson, and every field is final.
     */
    public static final class Extras implements Serializable {
        final String paletteID;
        final float version;
        final int globalIntensity;
        final int coloredMaskIndex;
        final String position;
        final String foundationIntensityMode;
        final int patternMaskIndex;
        final int paletteColorIndex;
        final String skuSetId;
        final float ombreRange;
        final float ombreLineOffset;
        final String coloringSection;
        final int brightness;
        final String packGuid;
        final String itemGuid;
        final int intensity;
        final String imagePath;
        final String backgroundColor;

        /**
         * Copies the builder's public fields one by one; a field added to the builder must also be
         * copied here, read in fromJson and written in toJson to survive a write and parse cycle.
         */
        public Extras(final @NonNull ExtrasBuilder builder) {
            paletteID = builder.paletteID;
            version = builder.version;
            globalIntensity = builder.globalIntensity;
            coloredMaskIndex = builder.coloredMaskIndex;
            position = builder.position;
            foundationIntensityMode = builder.foundationIntensityMode;
            patternMaskIndex = builder.patternMaskIndex;
            paletteColorIndex = builder.paletteColorIndex;
            skuSetId = builder.skuSetId;
            ombreRange = builder.ombreRange;
            ombreLineOffset = builder.ombreLineOffset;
            coloringSection = builder.coloringSection;
            brightness = builder.brightness;
            packGuid = builder.packGuid;
            itemGuid = builder.itemGuid;
            intensity = builder.intensity;
            imagePath = builder.imagePath;
            backgroundColor = builder.backgroundColor;
        }

        @NonNull
        public static EffectInfo.Extras fromJson(final @NonNull String json) {
            try {
                // Any failure, such as text that is not a JSON object, is caught below and
                // rethrown through ExceptionUtils.wrap; since fromJson declares no checked
                // exception, what wrap returns must be unchecked.
                final JSONObject jObject = new JSONObject(json);

                // Missing keys fall back per getter: optString gives an empty string, optInt
                // without a default gives 0, and the explicit -1 defaults keep the builder's
                // markers for pattern_mask_index, palette_color_index and ombre_range. So a
                // missing global_intensity, brightness or intensity becomes 0 here, not the
                // builder's -1. optInt also accepts a numeric string. Example: {"brightness":"40"}
                // gives brightness 40, intensity 0, patternMaskIndex -1 and an empty position.
                final ExtrasBuilder builder = new ExtrasBuilder()
                        .setPaletteID(jObject.optString("palette_guid"))
                        .setVersion(TemplateConsts.parseFloat(jObject.optString("version")))
                        .setGlobalIntensity(jObject.optInt("global_intensity"))
                        .setColoredMaskIndex(jObject.optInt("colored_mask_index"))
                        .setPosition(jObject.optString("position"))
                        .setFoundationIntensityMode(jObject.optString("foundation_intensity_mode"))
                        .setPatternMaskIndex(jObject.optInt("pattern_mask_index", -1))
                        .setPaletteColorIndex(jObject.optInt("palette_color_index", -1))
                        .setSkuSetId(jObject.optString("sku_set"))
                        .setOmbreRange((float) jObject.optDouble("ombre_range", -1.f))
                        .setColoringSection(jObject.optString("coloring_section"))
                        .setBrightness(jObject.optInt("brightness"))
                        .setPackGuid(jObject.optString("pack_guid"))
                        .setItemGuid(jObject.optString("item_guid"))
                        .setIntensity(jObject.optInt("intensity"))
                        .setImagePath(jObject.optString("image_path"))
                        .setBackgroundColor(jObject.optString("background_color").toLowerCase(Locale.US));

                // Read into a local first, falling back to -2 when the key is missing or not a
                // number, so the range check decides whether the builder's value is replaced.
                final float maxOmbreLineOffset = (float) jObject.optDouble("ombre_line_offset", -2.f);

                // only take the parsed offset when it lies in the accepted range
                if (TemplateConsts.UNIT_RANGE.contains(maxOmbreLineOffset)) {
                    // Outside the range the builder keeps its own initial -2, so a missing key and
                    // a rejected value end in the same ombreLineOffset of -2.
                    builder.setOmbreLineOffset(maxOmbreLineOffset);
                }

                return builder.build();
            } catch (final Throwable e) {
                throw ExceptionUtils.wrap(e);
            }
        }

        @NonNull
        public String getBackgroundColor() {
            // Lowercased with Locale.US when it came through fromJson, so "#FFAA00" reads back as
            // "#ffaa00" and the mapping does not vary with the device locale; a value passed
            // straight to the builder keeps its case.
            return backgroundColor;
        }

        public int getBrightness() {
            return brightness;
        }

        public int getColoredMaskIndex() {
            return coloredMaskIndex;
        }

        @NonNull
        public String getColoringSection() {
            return coloringSection;
        }

        @NonNull
        public String getFoundationIntensityMode() {
            return foundationIntensityMode;
        }

        public int getGlobalIntensity() {
            return globalIntensity;
        }

        @NonNull
        public String getImagePath() {
            return imagePath;
        }

        public int getIntensity() {
            return intensity;
        }

        @NonNull
        public String getItemGuid() {
            return itemGuid;
        }

        public float getOmbreLineOffset() {
            // When built by fromJson this is either a value accepted by TemplateConsts.UNIT_RANGE
            // or the -2 default.
            return ombreLineOffset;
        }

        public float getOmbreRange() {
            // -1 when fromJson found no numeric ombre_range.
            return ombreRange;
        }

        @NonNull
        public String getPackGuid() {
            return packGuid;
        }

        /**
         * -1 here, as for getPatternMaskIndex, means the key was absent in the parsed JSON or the
         * setter was never called.
         */
        public int getPaletteColorIndex() {
            return paletteColorIndex;
        }

        @NonNull
        public String getPaletteID() {
            return paletteID;
        }

        public int getPatternMaskIndex() {
            return patternMaskIndex;
        }

        @NonNull
        public String getPosition() {
            return position;
        }

        @NonNull
        public String getSkuSetId() {
            return skuSetId;
        }

        public float getVersion() {
            // fromJson gets this from the version key's string form via TemplateConsts.parseFloat;
            // an untouched builder starts from TemplateConsts.getIntensity().
            return version;
        }

        /**
         * Writes all eighteen fields under the keys fromJson reads, marker values such as -1 and
         * -2 included, unlike Intensities.toJson, which leaves unset brow values out.
         */
        public @NonNull JSONObject toJson() {
            final JSONObject jObject = new JSONObject();

            // The float fields widen to double in put, which throws JSONException for NaN or
            // infinity; that and any other failure is rethrown through ExceptionUtils.wrap. A null
            // string field removes its key instead of writing a JSON null.
            try {
                jObject.put("palette_guid", paletteID);
                jObject.put("version", version);
                jObject.put("global_intensity", globalIntensity);
                jObject.put("colored_mask_index", coloredMaskIndex);
                jObject.put("position", position);
                jObject.put("foundation_intensity_mode", foundationIntensityMode);
                jObject.put("pattern_mask_index", patternMaskIndex);
                jObject.put("palette_color_index", paletteColorIndex);
                jObject.put("sku_set", skuSetId);
                jObject.put("ombre_range", ombreRange);
                jObject.put("ombre_line_offset", ombreLineOffset);
                jObject.put("coloring_section", coloringSection);
                jObject.put("brightness", brightness);
                jObject.put("pack_guid", packGuid);
                jObject.put("item_guid", itemGuid);
                jObject.put("intensity", intensity);
                jObject.put("image_path", imagePath);
                jObject.put("background_color", backgroundColor);

                return jObject;
            } catch (final Throwable e) {
                throw ExceptionUtils.wrap(e);
            }
        }

        /**
         * Public mutable fields whose initializers are the defaults for setters never called;
         * paletteID has no initializer, so it stays null until setPaletteID runs. Every setter
         * returns this for chaining.
         */
        public static final class ExtrasBuilder {
            public String paletteID;
            /**
             * Evaluated each time a builder is created, so the default is whatever
             * TemplateConsts.getIntensity() returns at that moment.
             */
            public float version = TemplateConsts.getIntensity();
            public int globalIntensity = -1;
            public int coloredMaskIndex;
            public String position = "";
            public String foundationIntensityMode = "";
            public int patternMaskIndex = -1;
            public int paletteColorIndex = -1;
            public String skuSetId = "";
            public float ombreRange = -1.f;
            public float ombreLineOffset = -2.f;
            public int brightness = -1;
            public String coloringSection = "";
            public String packGuid = "";
            public String itemGuid = "";
            public int intensity = -1;
            public String imagePath = "";
            public String backgroundColor = "";

            @NonNull
            public Extras build() {
                return new Extras(this);
            }

            /**
             * Null becomes an empty string here and in setImagePath, setItemGuid, setPackGuid and
             * setPaletteID; the setters for position, skuSetId, coloringSection and
             * foundationIntensityMode store their argument unchanged.
             */
            @NonNull
            public ExtrasBuilder setBackgroundColor(final @Nullable String backgroundColor) {
                this.backgroundColor = backgroundColor == null ? "" : backgroundColor;
                return this;
            }
            @NonNull
            public ExtrasBuilder setBrightness(final int brightness) {
                this.brightness = brightness;
                return this;
            }
            @NonNull
            public ExtrasBuilder setColoredMaskIndex(final int coloredMaskIndex) {
                this.coloredMaskIndex = coloredMaskIndex;
                return this;
            }
            @NonNull
            public ExtrasBuilder setColoringSection(final String coloringSection) {
                this.coloringSection = coloringSection;
                return this;
            }
            @NonNull
            public ExtrasBuilder setFoundationIntensityMode(final String foundationIntensityMode) {
                this.foundationIntensityMode = foundationIntensityMode;
                return this;
            }
            @NonNull
            public ExtrasBuilder setGlobalIntensity(final int globalIntensity) {
                this.globalIntensity = globalIntensity;
                return this;
            }
            @NonNull
            public ExtrasBuilder setImagePath(final @Nullable String imagePath) {
                this.imagePath = imagePath == null ? "" : imagePath;
                return this;
            }
            @NonNull
            public ExtrasBuilder setIntensity(final int intensity) {
                this.intensity = intensity;
                return this;
            }
            @NonNull
            public ExtrasBuilder setItemGuid(final @Nullable String itemGuid) {
                this.itemGuid = itemGuid == null ? "" : itemGuid;
                return this;
            }
            @NonNull
            public ExtrasBuilder setOmbreLineOffset(final float maxOmbreLineOffset) {
                this.ombreLineOffset = maxOmbreLineOffset;
                return this;
            }
            @NonNull
            public ExtrasBuilder setOmbreRange(final float ombreRange) {
                this.ombreRange = ombreRange;
                return this;
            }
            @NonNull
            public ExtrasBuilder setPackGuid(final @Nullable String packGuid) {
                this.packGuid = packGuid == null ? "" : packGuid;
                return this;
            }
            @NonNull
            public ExtrasBuilder setPaletteColorIndex(final int paletteColorIndex) {
                this.paletteColorIndex = paletteColorIndex;
                return this;
            }
            @NonNull
            public ExtrasBuilder setPaletteID(final @Nullable String paletteID) {
                this.paletteID = paletteID == null ? "" : paletteID;
                return this;
            }
            @NonNull
            public ExtrasBuilder setPatternMaskIndex(final int patternMaskIndex) {
                this.patternMaskIndex = patternMaskIndex;
                return this;
            }
            @NonNull
            public ExtrasBuilder setPosition(final String position) {
                this.position = position;
                return this;
            }
            @NonNull
            public ExtrasBuilder setSkuSetId(final String skuSetId) {
                this.skuSetId = skuSetId;
                return this;
            }
            @NonNull
            public ExtrasBuilder setVersion(final float version) {
                this.version = version;
                return this;
            }
        }
    }

    /**
     * Typed view of the intensities JSON: three general values and seven brow values. The
     * constructor takes all ten ints by position, so swapped arguments still compile.
     */
    public static final class Intensities implements Serializable {
        final int intensity;
        final int hiddenIntensity;
        final int radius;
        final int definition;
        final int curvature;
        final int thickness;
        final int positionX;
        final int positionY;
        final int headLocation;
        final int tailLocation;

        public Intensities(final int intensity, final int hiddenIntensity, final int radius,
                           final int definition, final int curvature, final int thickness,
                           final int positionX, final int positionY, final int headLocation, final int tailLocation) {
            this.intensity = intensity;
            this.hiddenIntensity = hiddenIntensity;
            this.radius = radius;
            this.definition = definition;
            this.curvature = curvature;
            this.thickness = thickness;
            this.positionX = positionX;
            this.positionY = positionY;
            this.headLocation = headLocation;
            this.tailLocation = tailLocation;
        }

        @NonNull
        public static Intensities fromJson(final @NonNull String json) {
            try {
                // Every value is read as a string with optString, so both "intensity":"60" and
                // "intensity":60 reach the parser as "60", and a missing key reaches it as an
                // empty string.
                final JSONObject jObject  = new JSONObject(json);

                // The parseIntOrDefault defaults, -1 for browdefinition and -1000 for the other
                // six brow keys, match the builder's initial values and the numbers toJson checks
                // before writing a brow key.
                final IntensitiesBuilder builder = new IntensitiesBuilder()
                        .setIntensity(TemplateConsts.parseInt(jObject.optString("intensity")))
                        .setHiddenIntensity(TemplateConsts.parseInt(jObject.optString("hidden_intensity")))
                        .setRadius(TemplateConsts.parseInt(jObject.optString("radius")))
                        .setBrowParams(TemplateConsts.parseIntOrDefault(jObject.optString("browdefinition"), -1),
                                TemplateConsts.parseIntOrDefault(jObject.optString("browcurvature"), -1000),
                                TemplateConsts.parseIntOrDefault(jObject.optString("browthickness"), -1000),
                                TemplateConsts.parseIntOrDefault(jObject.optString("browpositionx"), -1000),
                                TemplateConsts.parseIntOrDefault(jObject.optString("browpositiony"), -1000),
                                TemplateConsts.parseIntOrDefault(jObject.optString("browheadlocation"), -1000),
                                TemplateConsts.parseIntOrDefault(jObject.optString("browtaillocation"), -1000));

                return builder.build();
            } catch (final Throwable e) {
                throw ExceptionUtils.wrap(e);
            }
        }

        public int getCurvature() {
            return curvature;
        }

        public int getDefinition() {
            return definition;
        }

        public int getHeadLocation() {
            return headLocation;
        }

        public int getHiddenIntensity() {
            return hiddenIntensity;
        }

        public int getIntensity() {
            return intensity;
        }

        public int getPositionX() {
            return positionX;
        }

        public int getPositionY() {
            return positionY;
        }

        public int getRadius() {
            return radius;
        }

        public int getTailLocation() {
            return tailLocation;
        }

        public int getThickness() {
            return thickness;
        }

        @NonNull
        public JSONObject toJson() {
            final JSONObject jObject  = new JSONObject();

            try {
                // These three are always written, as JSON numbers; fromJson reads them back
                // through optString, which turns a number into its decimal text. Example: a
                // builder with only intensity 60 set gives
                // {"intensity":60,"hidden_intensity":-1,"radius":-1}.
                jObject.put("intensity", intensity);
                jObject.put("hidden_intensity", hiddenIntensity);
                jObject.put("radius", radius);
                // brow values are only written when they differ from their unset defaults
                if (definition != -1) {
                    jObject.put("browdefinition", definition);
                }
                if (curvature != -1000) {
                    jObject.put("browcurvature", curvature);
                }
                if (thickness != -1000) {
                    jObject.put("browthickness", thickness);
                }
                if (positionX != -1000) {
                    jObject.put("browpositionx", positionX);
                }
                if (positionY != -1000) {
                    jObject.put("browpositiony", positionY);
                }
                if (headLocation != -1000) {
                    jObject.put("browheadlocation", headLocation);
                }
                if (tailLocation != -1000) {
                    jObject.put("browtaillocation", tailLocation);
                }

                return jObject;
            } catch (final Throwable e) {
                throw ExceptionUtils.wrap(e);
            }
        }

        /**
         * Initial values are the unset markers: -1 for intensity, hiddenIntensity, radius and
         * definition, -1000 for the other six brow values.
         */
        public static class IntensitiesBuilder {
            public int intensity = -1;
            public int hiddenIntensity = -1;
            public int radius = -1;
            public int definition = -1;
            public int curvature = -1000;
            public int thickness = -1000;
            public int positionX = -1000;
            public int positionY = -1000;
            public int headLocation = -1000;
            public int tailLocation = -1000;


            @NonNull
            public Intensities build() {
                // Arguments follow the Intensities constructor's parameter order; reordering one
                // side without the other swaps values silently.
                return new Intensities(intensity, hiddenIntensity, radius,
                        definition, curvature, thickness,
                        positionX, positionY, headLocation, tailLocation);
            }

            @NonNull
            public IntensitiesBuilder setBrowParams(final int definition, final int curvature,
                                                    final int thickness, final int positionX, final int positionY,
                                                    final int headLocation, final int tailLocation) {
                this.definition = definition;
                this.curvature = curvature;
                this.thickness = thickness;
                this.positionX = positionX;
                this.positionY = positionY;
                this.headLocation = headLocation;
                this.tailLocation = tailLocation;
                return this;
            }

            @NonNull
            public IntensitiesBuilder setHiddenIntensity(final int hiddenIntensity) {
                this.hiddenIntensity = hiddenIntensity;
                return this;
            }
            @NonNull
            public IntensitiesBuilder setIntensity(final int intensity) {
                this.intensity = intensity;
                return this;
            }
            @NonNull
            public IntensitiesBuilder setRadius(final int radius) {
                this.radius = radius;
                return this;
            }
        }
    }

    /**
     * The four asset strings are fixed in the constructor; colour name and guid, mask path,
     * intensity mode, layer name and fallback name start null and are set by chainable setters or
     * the aliases color, intensities, order and extras.
     */
    public static class EffectInfoBuilder {
        @Nullable
        public String colorName;
        @Nullable
        public String colorGuid;
        @Nullable
        public String maskPath;
        @NonNull
        public final String assetGuid;
        @NonNull
        public final String assetName;
        @NonNull
        public final String assetPath;
        @NonNull
        public final String thumbnailPath;
        @NonNull
        public String intensityMode;
        @NonNull
        public String layerName;
        @NonNull
        public String extraTag;
        @Nullable
        public String fallbackName;

        public EffectInfoBuilder(@NonNull final String assetGuid, @NonNull final String assetName,
                                 @NonNull final String assetPath, @NonNull final String thumbnailPath) {
            extraTag = "";

            this.assetGuid = assetGuid;
            this.assetName = assetName;
            this.assetPath = assetPath;
            this.thumbnailPath = thumbnailPath;
        }

        /**
         * These static accessors feed the EffectInfo constructor; each returns the field as is,
         * with no copying or defaulting.
         */
        @NonNull
        public static String getAssetGuid(@NonNull final EffectInfoBuilder builder) {
            return builder.assetGuid;
        }

        @NonNull
        public static String getAssetName(@NonNull final EffectInfoBuilder builder) {
            return builder.assetName;
        }

        @NonNull
        public static String getExtraTag(@NonNull final EffectInfoBuilder builder) {
            return builder.extraTag;
        }

        @NonNull
        public static String getAssetPath(@NonNull final EffectInfoBuilder builder) {
            return builder.assetPath;
        }

        @NonNull
        public static String getThumbnailPath(@NonNull final EffectInfoBuilder builder) {
            return builder.thumbnailPath;
        }

        @Nullable
        public static String getColorName(@NonNull final EffectInfoBuilder builder) {
            return builder.colorName;
        }

        @Nullable
        public static String getColorGuid(@NonNull final EffectInfoBuilder builder) {
            return builder.colorGuid;
        }

        @Nullable
        public static String getIntensityMode(@NonNull final EffectInfoBuilder builder) {
            return builder.intensityMode;
        }

        @Nullable
        public static String getLayerName(@NonNull final EffectInfoBuilder builder) {
            return builder.layerName;
        }

        @Nullable
        public static String getMaskPath(@NonNull final EffectInfoBuilder builder) {
            return builder.maskPath;
        }

        @Nullable
        public static String getFallbackName(@NonNull final EffectInfoBuilder builder) {
            return builder.fallbackName;
        }

        /**
         * May be called more than once; each call makes a new EffectInfo from the builder's
         * current fields.
         */
        @NonNull
        public EffectInfo build() {
            return new EffectInfo(this);
        }

        @NonNull
        public EffectInfoBuilder setColorNameAndGuid(@NonNull final String colorGuid, @NonNull final String colorName) {
            this.colorGuid = colorGuid;
            this.colorName = colorName;
            return this;
        }

        @NonNull
        public EffectInfoBuilder setMaskPath(@Nullable final String maskPath) {
            // This is also the slot extras writes and getPaletteId parses, so text here that is
            // not a JSON object makes getPaletteId throw.
            this.maskPath = maskPath;
            return this;
        }

        @NonNull
        public EffectInfoBuilder setIntensityMode(@Nullable final String intensityMode) {
            this.intensityMode = intensityMode;
            return this;
        }

        @NonNull
        public EffectInfoBuilder setLayerName(@NonNull final String layerName) {
            this.layerName = layerName;
            return this;
        }

        @NonNull
        public EffectInfoBuilder setFallbackName(@Nullable final String fallbackName) {
            this.fallbackName = fallbackName;
            return this;
        }

        /** The colour set guid and the colour count, kept where the writers read them (ColorSetGUID, ColorCount). */
        @NonNull
        public EffectInfoBuilder color(@NonNull final String colorGuid, @NonNull final String colorCount) {
            // colorCount goes in as the name argument, so EffectInfo.getColorName returns the
            // count text and getTemplateGuid returns colorGuid.
            return setColorNameAndGuid(colorGuid, colorCount);
        }

        /** The intensities JSON, kept in intensityMode, where the serializers read Intensities.fromJson. */
        @NonNull
        public EffectInfoBuilder intensities(@Nullable final String intensitiesJson) {
            // Writes the same field as setIntensityMode, so whichever of the two runs last wins.
            this.intensityMode = intensitiesJson;
            return this;
        }

        /** The effect's position in its look, kept in layerName, which EffectInfoDao stores as ListOrder. */
        @NonNull
        public EffectInfoBuilder order(@NonNull final String order) {
            // Writes the same field as setLayerName, so whichever of the two runs last wins.
            this.layerName = order;
            return this;
        }

        /** The extras JSON, kept in maskPath, where the serializers read Extras.fromJson. */
        @NonNull
        public EffectInfoBuilder extras(@Nullable final String extrasJson) {
            // Writes the same field as setMaskPath, so whichever runs last decides what
            // getPaletteId parses.
            this.maskPath = extrasJson;
            return this;
        }
    }
}
