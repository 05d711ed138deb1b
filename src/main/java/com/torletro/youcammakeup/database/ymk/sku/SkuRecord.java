/*
 * Holds one SKU row as an immutable set of column values. A record is built field by field through
 * SkuRecordBuilder or from a SkuInfo, and is written out with toContentValues. Flags are stored as
 * 0 or 1 ints and supportMode as a bit mask, which the boolean getters and getSupportModeFlags
 * decode. The paths and banner travel as JSON in info and are parsed lazily into cachedFeatures
 * under a lock shared by all records, while extraInfo and subItems are parsed again on every call.
 */
package com.torletro.youcammakeup.database.ymk.sku;

import android.content.ContentValues;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.torletro.youcammakeup.kernelctrl.sku.SupportedMode;
import com.pf.common.gson.Gsonlizable;
import com.pf.common.utility.CollectionUtils;

import java.util.List;

import com.torletro.youcammakeup.utility.networkcache.JsonConverter;

public final class SkuRecord {
    /**
     * A placeholder record with an empty skuGuid and every other field at the builder defaults.
     */
    public static final SkuRecord DEFAULT = SkuRecord.newBuilder()
            .setSkuGuid("")
            .build();

    /**
     * One static lock guards cachedFeatures for every SkuRecord, so first reads on different
     * records are serialized with each other.
     */
    public static final Object LOCK = new Object();
    public final long skuId;
    public final String featureType;
    public final String featureSubtype;
    public final String name;
    public final String longName;
    public final String skuGuid;
    public final String vendor;
    public final long startDate;
    public final long endDate;
    public final long lastModified;
    public final long customerId;
    // JSON of SkuFeatureInfo
    public final String info;
    public final String extraInfo;
    public final int isDefault;
    public final int isDeleted;
    public final int hide;
    public final String subItems;
    public final String sourceCustomerId;
    public final String sourceVendor;
    public final String language;
    public final int supportMode;
    public final String sourceType;
    /**
     * Lazily parsed form of info and the only non-final instance field; getCachedFeatures fills
     * it.
     */
    public SkuFeatureInfo cachedFeatures;

    /**
     * Copies the builder's fields one to one; the three flags are already 0 or 1 only if they were
     * set through their setters rather than the public fields.
     */
    public SkuRecord(SkuRecordBuilder builder) {
        this.skuId = builder.skuId;
        this.featureType = builder.featureType;
        this.featureSubtype = builder.featureSubtype;
        this.name = builder.name;
        this.longName = builder.longName;
        this.skuGuid = builder.skuGuid;
        this.vendor = builder.vendor;
        this.startDate = builder.startDate;
        this.endDate = builder.endDate;
        this.lastModified = builder.lastModified;
        this.customerId = builder.customerId;
        this.info = builder.info;
        this.extraInfo = builder.extraInfo;
        this.isDefault = builder.isDefault;
        this.isDeleted = builder.isDeleted;
        this.hide = builder.hide;
        this.subItems = builder.subItems;
        this.sourceCustomerId = builder.sourceCustomerId;
        this.sourceVendor = builder.sourceVendor;
        this.language = builder.language;
        this.sourceType = builder.sourceType;
        this.supportMode = builder.supportMode;
    }

    /**
     * Flattens a SkuInfo: scalar fields come from its metadata and booleans become 0 or 1. Paths
     * and banner are bundled into a SkuFeatureInfo and serialized to JSON, extraInfo and subItems
     * are serialized too, and supportMode is derived from the metadata.
     */
    public SkuRecord(SkuInfo info) {
        SkuMetadata metadata = info.getMetadata();
        this.skuId = metadata.getSkuId();
        this.featureType = metadata.getFeatureType();
        this.featureSubtype = metadata.getFeatureSubtype();
        this.name = metadata.getName();
        this.longName = metadata.getLongName();
        this.skuGuid = metadata.getSkuGuid();
        this.vendor = metadata.getVendor();
        this.startDate = metadata.getStartDate();
        this.endDate = metadata.getEndDate();
        this.lastModified = metadata.getLastModified();
        this.customerId = metadata.getCustomerId();
        SkuFeatureInfo skuFeatureInfo = new SkuFeatureInfo(info.getPaths(), info.getBanner());
        // Uses the shared JsonConverter Gson, the same one getCachedFeatures parses with, so the
        // field names written here are the ones read back.
        this.info = JsonConverter.GSON.toJson(skuFeatureInfo);
        this.extraInfo = JsonConverter.GSON.toJson(metadata.getExtraInfo());
        this.isDefault = metadata.isDefault() ? 1 : 0;
        this.isDeleted = metadata.isDeleted() ? 1 : 0;
        this.hide = metadata.isHide() ? 1 : 0;
        this.subItems = SkuMetadata.subItemsToJson(metadata.getSubItems());
        this.sourceCustomerId = metadata.getSourceCustomerId();
        this.sourceVendor = metadata.getSourceVendor();
        this.language = info.getLanguage();
        this.sourceType = info.getMetadata().getSourceType();
        // Computed rather than copied, so a record built from SkuInfo always holds 1, 2 or 3.
        this.supportMode = supportModeFor(metadata);
    }

    public static SkuRecordBuilder newBuilder() {
        return new SkuRecordBuilder();
    }

    /**
     * Encodes the supported mode as the bits getSupportModeFlags reads, 1 for edit and 2 for live.
     * EDIT_ONLY gives 1, LIVE_ONLY gives 2, and any other mode gives 3, with both bits set.
     */
    public static int supportModeFor(@NonNull SkuMetadata metadata) {
        SupportedMode mode = SupportedMode.fromMetadata(metadata);
        switch (mode) {
            case EDIT_ONLY:
                return 1;
            case LIVE_ONLY:
                return 2;
            default:
                return 3;
        }
    }

    public boolean isHidden() {
        return hide == 1;
    }

    public ContentValues toContentValues() {
        // One entry per persisted field; cachedFeatures is derived from info and is not written.
        ContentValues values = new ContentValues();
        values.put("skuId", skuId);
        values.put("skuGuid", skuGuid);
        values.put("name", name);
        values.put("longName", longName);
        values.put("isDefault", isDefault);
        values.put("vendor", vendor);
        values.put("startDate", startDate);
        values.put("endDate", endDate);
        values.put("featureType", featureType);
        values.put("featureSubtype", featureSubtype);
        values.put("lastModified", lastModified);
        values.put("info", info);
        values.put("customerId", customerId);
        values.put("isDeleted", isDeleted);
        values.put("extraInfo", extraInfo);
        values.put("hide", hide);
        values.put("subItems", subItems);
        values.put("sourceCustomerId", sourceCustomerId);
        values.put("sourceVendor", sourceVendor);
        values.put("language", language);
        values.put("sourceType", sourceType);
        values.put("supportMode", supportMode);
        return values;
    }

    public long getCustomerId() {
        return customerId;
    }

    public SkuInfo.SkuBanner getDfp() {
        // Triggers the lazy parse of info if it hasn't run yet.
        return getCachedFeatures().dfp;
    }

    public long getEndDate() {
        return endDate;
    }

    public SkuMetadata.ExtraInfo getExtraMetadata() {
        // Parsed anew on every call, with no caching, unlike info.
        return JsonConverter.GSON.fromJson(extraInfo, SkuMetadata.ExtraInfo.class);
    }

    /**
     * Parses info once and keeps the result, so later calls return the same object. If Gson yields
     * null, as it does for empty input such as the builder default, the shared EMPTY instance is
     * stored so the parse isn't repeated.
     */
    public final SkuFeatureInfo getCachedFeatures() {
        synchronized (LOCK) {
            if (cachedFeatures == null) {
                cachedFeatures = JsonConverter.GSON.fromJson(info, SkuFeatureInfo.class);
                cachedFeatures = (cachedFeatures == null) ? SkuFeatureInfo.empty() : cachedFeatures;
            }
            return cachedFeatures;
        }
    }

    public boolean isDefault() {
        return isDefault == 1;
    }

    public boolean isDeleted() {
        return isDeleted == 1;
    }

    public String getLanguage() {
        return language;
    }

    public long getLastModified() {
        return lastModified;
    }

    public String getLongName() {
        return longName;
    }

    public SkuMetadata.SkuMode getSupportModeFlags() {
        // Decodes the bit mask. For 3, 3 & 1 == 1 and 3 & 2 == 2, so edit and live are both true;
        // 2 gives live only, and the builder default 0 gives neither.
        int f = this.supportMode;
        boolean isEdit = (f & 1) == 1;
        boolean isLive = (f & 2) == 2;
        return new SkuMetadata.SkuMode(isEdit, isLive);
    }

    public String getName() {
        return name;
    }

    public SkuInfo.SkuPaths getFeatureRoom() {
        return getCachedFeatures().skuFeatureRoom;
    }

    public String getSkuGuid() {
        return skuGuid;
    }

    public long getSkuId() {
        return skuId;
    }

    public String getSourceCustomerId() {
        return sourceCustomerId;
    }

    public String getSourceType() {
        return sourceType;
    }

    public String getSourceVendor() {
        return sourceVendor;
    }

    public long getStartDate() {
        return startDate;
    }

    @NonNull
    public List<SkuMetadata.SubItem> getSubItems() {
        // Never returns null: a subItems value that parses to null becomes an empty list.
        return CollectionUtils.nullToEmptyList(SkuMetadata.parseSubItems(subItems));
    }

    public String getFeatureSubtype() {
        return featureSubtype;
    }

    public String getFeatureType() {
        return featureType;
    }

    public String getVendor() {
        return vendor;
    }

    /**
     * Pairs the SKU paths and banner so both can be stored as one JSON string in info.
     */
    @Gsonlizable
    public static final class SkuFeatureInfo {
        public static final SkuFeatureInfo EMPTY = new SkuFeatureInfo();

        private final SkuInfo.SkuPaths skuFeatureRoom;
        private final SkuInfo.SkuBanner dfp;

        /**
         * Both fields start as the EMPTY sentinels; when Gson builds the object through this
         * no-arg constructor, keys missing from the JSON keep these values.
         */
        private SkuFeatureInfo() {
            this.skuFeatureRoom = SkuInfo.SkuPaths.EMPTY;
            this.dfp = SkuInfo.SkuBanner.EMPTY;
        }

        public SkuFeatureInfo(SkuInfo.SkuPaths skuFeatureRoom, SkuInfo.SkuBanner dfp) {
            this.skuFeatureRoom = skuFeatureRoom;
            this.dfp = dfp;
        }

        public static SkuFeatureInfo empty() {
            // Returns the shared EMPTY instance, not a new one.
            return EMPTY;
        }
    }

    public static final class SkuRecordBuilder {
        /**
         * Defaults are -1 for numbers and empty strings for text, 0 for the three flags and
         * supportMode, DOWNLOAD for sourceType, and null for sourceCustomerId and sourceVendor.
         */
        public long skuId = -1;
        public String featureType = "";
        public String featureSubtype = "";
        public String name = "";
        public String longName = "";
        public String skuGuid = "";
        public String vendor = "";
        public long startDate = -1;
        public long endDate = -1;
        public long lastModified = -1;
        public long customerId = -1;
        public String info = "";
        public String extraInfo = "";
        public int isDefault;
        public int isDeleted;
        public int hide;
        public String subItems = "";
        public String sourceCustomerId;
        public String sourceVendor;
        public String legacyInfo = "";
        public String language = "";
        public String sourceType = "DOWNLOAD";
        public int supportMode;

        public SkuRecordBuilder setCustomerId(long customerId) {
            this.customerId = customerId;
            return this;
        }

        public SkuRecordBuilder setEndDate(long endDate) {
            this.endDate = endDate;
            return this;
        }

        public SkuRecordBuilder setExtraInfo(String extraInfo) {
            this.extraInfo = extraInfo;
            return this;
        }

        public SkuRecordBuilder setHide(int hide) {
            // Anything but 1 is stored as 0; for example, 2 or -1 becomes 0.
            this.hide = (hide == 1) ? 1 : 0;
            return this;
        }

        public SkuRecordBuilder setInfo(String info) {
            this.info = info;
            return this;
        }

        public SkuRecordBuilder setIsDefault(int isDefault) {
            // Same normalization as setHide: only 1 stays 1.
            this.isDefault = (isDefault == 1) ? 1 : 0;
            return this;
        }

        public SkuRecordBuilder setIsDeleted(int isDeleted) {
            // Same normalization as setHide: only 1 stays 1.
            this.isDeleted = (isDeleted == 1) ? 1 : 0;
            return this;
        }

        public SkuRecordBuilder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public SkuRecordBuilder setLastModified(long lastModified) {
            this.lastModified = lastModified;
            return this;
        }

        public SkuRecordBuilder setLongName(String longName) {
            this.longName = longName;
            return this;
        }

        public SkuRecordBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public SkuRecordBuilder setSkuGuid(String skuGuid) {
            this.skuGuid = skuGuid;
            return this;
        }

        public SkuRecordBuilder setSkuId(long skuId) {
            this.skuId = skuId;
            return this;
        }

        public SkuRecordBuilder setSourceCustomerId(String sourceCustomerId) {
            this.sourceCustomerId = sourceCustomerId;
            return this;
        }

        public SkuRecordBuilder setSourceType(String sourceType) {
            this.sourceType = sourceType;
            return this;
        }

        public SkuRecordBuilder setStartDate(long startDate) {
            this.startDate = startDate;
            return this;
        }

        public SkuRecordBuilder setFeatureSubtype(String featureSubtype) {
            this.featureSubtype = featureSubtype;
            return this;
        }

        public SkuRecordBuilder setSupportMode(int supportMode) {
            // Stored as given, with no range check; getSupportModeFlags reads only bits 1 and 2.
            this.supportMode = supportMode;
            return this;
        }

        public SkuRecordBuilder setFeatureType(String featureType) {
            this.featureType = featureType;
            return this;
        }

        public SkuRecordBuilder setVendor(String vendor) {
            this.vendor = vendor;
            return this;
        }

        public SkuRecord build() {
            return new SkuRecord(this);
        }
    }
}
