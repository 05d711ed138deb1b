/*
 * Holds one row of the SkuSetSupportedPattern table: a pattern GUID within a SKU set, plus a
 * metadata JSON string. Building the object parses that JSON once into PatternDetails. The colour
 * references inside it are themselves a JSON string, which getColorReferences parses again on each
 * call into ColorReference entries. The copy Builder lets a caller take an existing row, change
 * its metadata or pattern and build a new immutable value, which SkuSetSupportedPatternDao.replace
 * can write back.
 */
package com.torletro.youcammakeup.database.ymk.skuset;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.pf.common.gson.Gsonlizable;

import com.torletro.youcammakeup.utility.networkcache.JsonConverter;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SkuSetSupportedPattern {
    /**
     * One palette colour that the pattern uses, keyed by snake_case JSON names. Gson runs the
     * private constructor first, so absent keys leave an empty GUID and zeros.
     */
    @Gsonlizable
    public static final class ColorReference {
        @SerializedName("palette_guid")
        public final String paletteGuid;
        @SerializedName("palette_color_index")
        public final int paletteColorIndex;
        @SerializedName("color_intensity")
        public final int colorIntensity;
        @SerializedName("shine_intensity")
        public final int shineIntensity;

        private ColorReference() {
            paletteGuid = "";
            paletteColorIndex = 0;
            colorIntensity = 0;
            shineIntensity = 0;
        }

        public ColorReference(String paletteGuid, int paletteColorIndex, int colorIntensity, int shineIntensity) {
            this.paletteGuid = paletteGuid;
            this.paletteColorIndex = paletteColorIndex;
            this.colorIntensity = colorIntensity;
            this.shineIntensity = shineIntensity;
        }
    }

    /**
     * The keys of one colour reference, as ColorReference serializes them: a map keyed by these
     * names is written as the same JSON object.
     */
    public enum ColorReferenceKeys {
        palette_guid,
        palette_color_index,
        color_intensity,
        shine_intensity
    }

    /**
     * Parsed metadata. When the JSON lacks OMBRE_RANGE, the private constructor's 0.4 stays in
     * place; when a Builder has null metadata, no PatternDetails is created at all.
     */
    @Gsonlizable
    public static final class PatternDetails {
        @SerializedName("THUMBNAIL")
        public final String thumbnail;
        /**
         * Holds a JSON array encoded as a string, not as a nested array; getColorReferences
         * decodes it.
         */
        @SerializedName("COLOR_REFERENCES")
        public final String colorReferences;
        @SerializedName("OMBRE_RANGE")
        public final float ombreRange;
        @SerializedName("OMBRE_LINE_OFFSET")
        public final float ombreLineOffset;

        private PatternDetails() {
            thumbnail = "";
            colorReferences = "";
            ombreRange = 0.4f;
            ombreLineOffset = 0.0f;
        }

        public PatternDetails(String thumbnail, String colorReferences, float ombreRange, float ombreLineOffset) {
            this.thumbnail = thumbnail;
            this.colorReferences = colorReferences;
            this.ombreRange = ombreRange;
            this.ombreLineOffset = ombreLineOffset;
        }
    }

    public static class Builder {
        private final String skuSetId;
        private String patternGuid;
        private String metadata;

        public Builder(String skuSetId) {
            this.skuSetId = skuSetId;
        }

        /**
         * Copies all three fields from an existing pattern, so setting only the metadata, for
         * example, keeps the same set id and pattern GUID.
         */
        public Builder(SkuSetSupportedPattern skuSetSupportedPattern) {
            this.skuSetId = skuSetSupportedPattern.getSkuSetId();
            this.patternGuid = skuSetSupportedPattern.getPatternGuid();
            this.metadata = skuSetSupportedPattern.getMetadata();
        }

        public SkuSetSupportedPattern build() {
            return new SkuSetSupportedPattern(Builder.this);
        }

        public Builder setMetadata(String metadata) {
            this.metadata = metadata;
            return Builder.this;
        }

        public Builder setPatternGuid(String patternGuid) {
            this.patternGuid = patternGuid;
            return Builder.this;
        }
    }

    public final String skuSetId;
    public final String patternGuid;
    public final String metadata;
    public final PatternDetails details;

    public SkuSetSupportedPattern(Builder builder) {
        skuSetId = builder.skuSetId;
        patternGuid = builder.patternGuid;
        metadata = builder.metadata;
        // Null or empty metadata makes details null.
        details = JsonConverter.GSON.fromJson(builder.metadata, PatternDetails.class);
    }

    /**
     * Example: a colorReferences value of [{"palette_guid":"p","palette_color_index":2}] yields
     * one entry with index 2, and both intensities are 0 from the private constructor.
     */
    @SuppressWarnings("unchecked")
    public List<ColorReference> getColorReferences() {
        // The color references are stored as a JSON array inside the metadata.
        return (List<ColorReference>) JsonConverter.GSON.fromJson(getDetails().colorReferences, new TypeToken<ArrayList<ColorReference>>(){}.getType());
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("SkuSetId", skuSetId);
        cv.put("PatternGuid", patternGuid);
        cv.put("Metadata", metadata);
        return cv;
    }

    /**
     * The metadata JSON's keys, the same names PatternDetails reads (THUMBNAIL, COLOR_REFERENCES,
     * OMBRE_RANGE, OMBRE_LINE_OFFSET).
     */
    public enum MetadataKeys {
        THUMBNAIL,
        COLOR_REFERENCES,
        OMBRE_RANGE,
        OMBRE_LINE_OFFSET
    }

    /**
     * The metadata JSON as raw strings by key, parsed on every call; null for null or empty
     * metadata, and an absent key maps to null.
     */
    public Map<MetadataKeys, String> getMetadataMap() {
        // Enum keys are matched by constant name, so the JSON must use the upper-case names listed
        // above.
        return JsonConverter.GSON.fromJson(metadata, new TypeToken<Map<MetadataKeys, String>>(){}.getType());
    }

    public PatternDetails getDetails() {
        return details;
    }

    public String getSkuSetId() {
        return skuSetId;
    }

    public String getPatternGuid() {
        return patternGuid;
    }

    /** The pattern's place in the set (the SKU-set upload's pattern entry). The table stores none: 0. */
    public int getOrder() {
        return 0;
    }

    private String getMetadata() {
        return metadata;
    }
}
