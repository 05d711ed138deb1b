/*
 * Holds one row that links a SKU set to a supported pattern, with the pattern's metadata kept as a
 * raw JSON string. Instances are made through Builder and never change afterwards. Gson parses the
 * JSON again on each call to getMetadataMap, getColorReferences or parseMetadata, so each call
 * returns new objects. toContentValues turns the three fields into a database row.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.database.ymk.skuset;

import android.content.ContentValues;

import proguard.annotation.KeepName;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.ResponseTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SkuSetSupportedPattern
{
    /**
     * Gson target for parseMetadata; every field is a String, so each metadata value must be a
     * JSON string, not a nested object or array.
     */
    @com.pf.common.annotation.KeepMembers
    static public final class Metadata
    {
        public String THUMBNAIL;
        public String COLOR_REFERENCES;
        public String OMBRE_RANGE;
        public String OMBRE_LINE_OFFSET;
    }

    @KeepName
    public enum MetadataKeys
    {
        THUMBNAIL,
        COLOR_REFERENCES,
        OMBRE_RANGE,
        OMBRE_LINE_OFFSET
    }

    @com.pf.common.annotation.KeepMembers
    static public final class ColorReference
    {
        @com.google.gson.annotations.SerializedName("palette_guid")
        final public String paletteGuid;
        @com.google.gson.annotations.SerializedName("palette_color_index")
        final public int paletteColorIndex;
        @com.google.gson.annotations.SerializedName("color_intensity")
        final public int colorIntensity;
        @com.google.gson.annotations.SerializedName("shine_intensity")
        final public int shineIntensity;

        /**
         * Gson calls this no-arg constructor and then sets only the fields found in the JSON, so a
         * missing key keeps the default set here, such as 0 for an absent shine_intensity.
         */
        ColorReference()
        {
            this.paletteGuid = "";
            this.paletteColorIndex = 0;
            this.colorIntensity = 0;
            this.shineIntensity = 0;
        }
    }

    @KeepName
    public enum ColorReferenceKeys
    {
        palette_guid,
        palette_color_index,
        color_intensity,
        shine_intensity
    }

    final private String skuSetId;
    final private String patternGuid;
    final private String metadata;

    public SkuSetSupportedPattern(final Builder builder)
    {
        this.skuSetId = builder.skuSetId;
        this.patternGuid = builder.patternGuid;
        this.metadata = builder.metadata;
    }

    public String getSkuSetId()
    {
        return skuSetId;
    }

    public String getPatternGuid()
    {
        return patternGuid;
    }

    public String getMetadata()
    {
        return metadata;
    }

    public Map<MetadataKeys, String> getMetadataMap()
    {
        // JSON keys are matched to MetadataKeys constants by name, so the key "OMBRE_RANGE" is
        // stored under MetadataKeys.OMBRE_RANGE.
        return ResponseTypes.gson.fromJson(metadata, new com.google.gson.reflect.TypeToken<Map<MetadataKeys, String>>(){}.getType());
    }

    public ContentValues toContentValues()
    {
        ContentValues contentValues = new ContentValues();
        // These keys are the column names of the stored row.
        contentValues.put("SkuSetId", skuSetId);
        contentValues.put("PatternGuid", patternGuid);
        contentValues.put("Metadata", metadata);
        return contentValues;
    }

    public List<ColorReference> getColorReferences()
    {
        Map<MetadataKeys, String> metadataMap = getMetadataMap();

        // The color references are stored as a string that itself holds a JSON array, so they are
        // decoded twice: once here as a map value and again below. For example, the value
        // "[{\"palette_guid\":\"p\",\"palette_color_index\":2}]" yields one ColorReference with
        // index 2 and both intensities 0. If the key is absent, s is null and Gson returns null.
        String s = metadataMap.get(MetadataKeys.COLOR_REFERENCES);

        return ResponseTypes.gson.fromJson(s, new com.google.gson.reflect.TypeToken<ArrayList<ColorReference>>(){}.getType());
    }

    public Metadata parseMetadata()
    {
        return ResponseTypes.gson.fromJson(getMetadata(), Metadata.class);
    }

    static public class Builder
    {
        private final String skuSetId;
        private String patternGuid;
        private String metadata;

        /**
         * skuSetId is fixed here; patternGuid and metadata stay null unless set, and build does no
         * checking.
         */
        public Builder(final String skuSetId)
        {
            this.skuSetId = skuSetId;
        }

        /**
         * Copies an existing instance so a caller can change some fields and build a new object.
         */
        public Builder(final SkuSetSupportedPattern pattern)
        {
            this.skuSetId = pattern.getSkuSetId();
            this.patternGuid = pattern.getPatternGuid();
            this.metadata = pattern.getMetadata();
        }

        public Builder setPatternGuid(final String patternGuid)
        {
            this.patternGuid = patternGuid;
            return this;
        }

        public Builder setMetadata(final String metadata)
        {
            this.metadata = metadata;
            return this;
        }

        public SkuSetSupportedPattern build()
        {
            return new SkuSetSupportedPattern(this);
        }
    }
}
