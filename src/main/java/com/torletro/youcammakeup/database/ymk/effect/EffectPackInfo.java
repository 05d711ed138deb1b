/*
 * Holds one effect pack's row as immutable fields, built through EffectPackInfoBuilder, whose
 * constructor-side static getters copy each builder field. The constructor passes guid and
 * rootFolder through Preconditions2.checkNotNull and leaves the other fields as given, nulls
 * included. It parses the raw uiData JSON once into EffectPackUiData, and getLocaleResolver and
 * getThumbnailUrl work from that parsed copy. EffectPackInfoDao builds instances from cursor rows
 * and writes the raw JSON string back, not the parsed object.
 */
package com.torletro.youcammakeup.database.ymk.effect;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pf.common.gson.Gsonlizable;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;
import com.torletro.youcammakeup.utility.networkcache.JsonConverter;
import validation.Preconditions2;

import java.util.Collections;
import java.util.Map;

public final class EffectPackInfo {

    public final String guid;
    public final EffectUsageType usageType;
    /**
     * Bit flags; EffectPackInfoDao matches packs by ANDing this value with the requested flags.
     */
    public final int supportedTypes;
    /**
     * The three dates are kept as unparsed strings exactly as the builder received them.
     */
    public final /*date*/String publishDate;
    public final /*date*/String promotionEndDate;
    public final /*date*/String expiredDate;
    public final String rootFolder;
    /**
     * Raw JSON text; this is what the DAO stores, and uiData is derived from it.
     */
    public final String uiDataJson;
    public final boolean isDeleted;

    /**
     * Never null, because parseUiData falls back to an empty EffectPackUiData when parsing fails.
     */
    public final EffectPackUiData uiData;

    public EffectPackInfo(EffectPackInfoBuilder builder) {
        // guid and rootFolder go through Preconditions2.checkNotNull, unlike every other field.
        guid = Preconditions2.checkNotNull(EffectPackInfoBuilder.getGuid(builder));
        usageType = EffectPackInfoBuilder.getUsageType(builder);
        supportedTypes = EffectPackInfoBuilder.getSupportedTypes(builder);
        publishDate = EffectPackInfoBuilder.getPublishDate(builder);
        promotionEndDate = EffectPackInfoBuilder.getPromotionEndDate(builder);
        expiredDate = EffectPackInfoBuilder.getExpiredDate(builder);
        rootFolder = Preconditions2.checkNotNull(EffectPackInfoBuilder.getRootFolder(builder));
        uiDataJson = EffectPackInfoBuilder.getUiData(builder);
        isDeleted = EffectPackInfoBuilder.isDeleted(builder);

        // Must come after uiDataJson is assigned, since parseUiData reads that field.
        uiData = parseUiData();
    }

    public static EffectPackInfoBuilder newBuilder() {
        return new EffectPackInfoBuilder();
    }

    @NonNull
    public PackLocaleResolver getLocaleResolver() {
        // PackLocaleResolver accepts a null map and skips null keys and values, so a JSON name of
        // null is tolerated.
        return new PackLocaleResolver(uiData.name);
    }

    @NonNull
    public String getThumbnailUrl() {
        // Returns an empty string when either the folder or the thumbnail name is missing, rather
        // than a partial URL.
        if (TextUtils.isEmpty(rootFolder) || TextUtils.isEmpty(uiData.thumbnail)) {
            return "";
        }

        // ensureTrailingSeparator keeps the folder and the file name from running together when
        // rootFolder lacks a trailing separator.
        return IO.ensureTrailingSeparator(rootFolder) + uiData.thumbnail;
    }

    /**
     * Gson returns null for null or empty input, and checkNotNull turns that into an exception.
     * Malformed JSON also throws. Both cases are logged and fall through to the default object.
     * For example, a null uiDataJson yields a thumbnail of "" and an empty name map.
     */
    public final EffectPackUiData parseUiData() {
        try {
            return Preconditions2.checkNotNull(JsonConverter.GSON.fromJson(uiDataJson, EffectPackUiData.class));
        } catch (Throwable e) {
            Log.errorWithThrowable("EffectPackInfo", "[parseUiData] failed", e);
        }

        return new EffectPackUiData();
    }

    @SuppressWarnings("unused") // filled in from JSON by JsonConverter
    @Gsonlizable
    public static final class EffectPackUiData {
        public final String thumbnail;
        public final Map<String /*language code*/, String /*value*/> name;

        public EffectPackUiData() {
            thumbnail = "";
            name = Collections.emptyMap();
        }
    }

    /**
     * Mutable holder whose setters chain. Each build call reads the current field values into a
     * new EffectPackInfo, so one builder can produce several objects.
     */
    public final static class EffectPackInfoBuilder {
        public String guid;
        public EffectUsageType usageType;
        public int supportedTypes;
        public String publishDate;
        public String promotionEndDate;
        public String expiredDate;
        public String rootFolder;
        public String uiData;
        public boolean isDeleted;

        public EffectPackInfo build() {
            return new EffectPackInfo(this);
        }

        public EffectPackInfoBuilder setGuid(String guid) {
            this.guid = guid;
            return this;
        }

        public EffectPackInfoBuilder setUsageType(EffectUsageType usageType) {
            this.usageType = usageType;
            return this;
        }

        /**
         * A bit-flag value, matched bitwise by EffectPackInfoDao.getBySupportedTypes.
         */
        public EffectPackInfoBuilder setSupportedTypes(@EffectSupportedType$Flags int supportedTypes) {
            this.supportedTypes = supportedTypes;
            return this;
        }

        public EffectPackInfoBuilder setPublishDate(String publishDate) {
            this.publishDate = publishDate;
            return this;
        }

        public EffectPackInfoBuilder setPromotionEndDate(String promotionEndDate) {
            this.promotionEndDate = promotionEndDate;
            return this;
        }

        public EffectPackInfoBuilder setExpiredDate(String expiredDate) {
            this.expiredDate = expiredDate;
            return this;
        }

        public EffectPackInfoBuilder setRootFolder(String rootFolder) {
            this.rootFolder = rootFolder;
            return this;
        }

        /**
         * Takes the JSON text that becomes EffectPackInfo.uiDataJson and is parsed on build.
         */
        public EffectPackInfoBuilder setUiData(String uiData) {
            this.uiData = uiData;
            return this;
        }

        public EffectPackInfoBuilder setIsDeleted(boolean isDeleted) {
            this.isDeleted = isDeleted;
            return this;
        }

        /**
         * These static readers are what the EffectPackInfo constructor uses to copy each field.
         */
        public static String getGuid(EffectPackInfoBuilder builder) {
            return builder.guid;
        }

        public static EffectUsageType getUsageType(EffectPackInfoBuilder builder) {
            return builder.usageType;
        }

        public static int getSupportedTypes(EffectPackInfoBuilder builder) {
            return builder.supportedTypes;
        }

        public static String getPublishDate(EffectPackInfoBuilder builder) {
            return builder.publishDate;
        }

        public static String getPromotionEndDate(EffectPackInfoBuilder builder) {
            return builder.promotionEndDate;
        }

        public static String getExpiredDate(EffectPackInfoBuilder builder) {
            return builder.expiredDate;
        }

        public static String getRootFolder(EffectPackInfoBuilder builder) {
            return builder.rootFolder;
        }

        public static String getUiData(EffectPackInfoBuilder builder) {
            return builder.uiData;
        }

        public static boolean isDeleted(EffectPackInfoBuilder builder) {
            return builder.isDeleted;
        }
    }
}
