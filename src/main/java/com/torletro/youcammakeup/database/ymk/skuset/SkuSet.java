/*
 * Holds one row of the SkuSet table as an immutable value and maps it to and from storage. A
 * Builder collects the columns. The constructor that takes the Builder also parses the metadata
 * JSON into SkuSetDetails, so name, thumbnail and shopping URL are read once at build time rather
 * than on each access. toContentValues writes the same fields back under the table's column names,
 * with the deleted flag stored as 1 or 0. EMPTY is a shared placeholder whose strings are blank,
 * whose lastModified is -1 and whose details hold only blanks.
 */
package com.torletro.youcammakeup.database.ymk.skuset;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.pf.common.gson.Gsonlizable;

import com.torletro.youcammakeup.utility.networkcache.JsonConverter;

public class SkuSet {
    /**
     * Shared sentinel built by the no-argument constructor; unlike a Builder-made set, its details
     * are never null.
     */
    public static final SkuSet EMPTY = new SkuSet();

    /**
     * Every field except skuSetId starts at Java's default (null, 0 or false) and keeps it unless
     * its setter is called; each setter returns this builder so calls can be chained.
     */
    public static class Builder {
        private final String skuSetId;
        private String type;
        private String vendor;
        private String customerId;
        private long lastModified;
        private int makeupVersion;
        private String metadata;
        private boolean deleted;

        public Builder(String skuSetId) {
            this.skuSetId = skuSetId;
        }

        public SkuSet build() {
            return new SkuSet(Builder.this);
        }

        public Builder setCustomerId(String customerId) {
            this.customerId = customerId;
            return Builder.this;
        }

        public Builder setDeleted(boolean deleted) {
            this.deleted = deleted;
            return Builder.this;
        }

        public Builder setLastModified(long lastModified) {
            this.lastModified = lastModified;
            return Builder.this;
        }

        public Builder setMakeupVersion(int makeupVersion) {
            this.makeupVersion = makeupVersion;
            return Builder.this;
        }

        public Builder setMetadata(String metadata) {
            this.metadata = metadata;
            return Builder.this;
        }

        public Builder setType(String type) {
            this.type = type;
            return Builder.this;
        }

        public Builder setVendor(String vendor) {
            this.vendor = vendor;
            return Builder.this;
        }
    }

    /**
     * Parsed form of the metadata column. Gson calls the private constructor first, so a key
     * missing from the JSON reads as an empty string rather than null.
     */
    @Gsonlizable
    public static final class SkuSetDetails {
        @SerializedName("NAME")
        public String name;
        @SerializedName("THUMBNAIL")
        public String thumbnail;
        @SerializedName("SHOPPING_URL")
        public String shoppingUrl;

        private SkuSetDetails() {
            name = "";
            thumbnail = "";
            shoppingUrl = "";
        }

        public SkuSetDetails(String name, String thumbnail, String shoppingUrl) {
            this.name = name;
            this.thumbnail = thumbnail;
            this.shoppingUrl = shoppingUrl;
        }
    }

    public final String skuSetId;
    public final String type;
    public final String vendor;
    public final String customerId;
    public final long lastModified;
    public final int makeupVersion;
    public final String metadata;
    public final SkuSetDetails details;
    public final boolean deleted;

    public SkuSet() {
        skuSetId = "";
        type = "";
        vendor = "";
        customerId = "";
        // -1 marks a set with no modification time; a Builder-made set defaults to 0 instead.
        lastModified = -1L;
        makeupVersion = 0;
        metadata = "";
        details = new SkuSetDetails();
        deleted = false;
    }

    public SkuSet(Builder builder) {
        skuSetId = builder.skuSetId;
        type = builder.type;
        vendor = builder.vendor;
        customerId = builder.customerId;
        lastModified = builder.lastModified;
        makeupVersion = builder.makeupVersion;
        metadata = builder.metadata;
        // Parsed once here. Null or empty metadata makes Gson return null, so details is null;
        // getName guards against that, while getDetails returns it as is.
        details = JsonConverter.GSON.fromJson(builder.metadata, SkuSetDetails.class);
        deleted = builder.deleted;
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("SkuSetID", skuSetId);
        cv.put("Type", type);
        cv.put("Vendor", vendor);
        cv.put("CustomerId", customerId);
        cv.put("LastModified", lastModified);
        cv.put("MakeupVersion", makeupVersion);
        cv.put("Metadata", metadata);
        // Stored as an integer; SkuSetDao reads any value above 0 back as deleted.
        cv.put("IsDeleted", deleted ? 1 : 0);
        return cv;
    }

    public SkuSetDetails getDetails() {
        return details;
    }

    /**
     * The set's display name from its metadata; null when the metadata holds none.
     */
    public String getName() {
        return details == null ? null : details.name;
    }

    public String getSkuSetId() {
        return skuSetId;
    }

    public String getType() {
        return type;
    }

    public String getVendor() {
        return vendor;
    }

    /** The SKU the set is uploaded under. The table stores none: "". */
    public String getSkuGuid() {
        return "";
    }

    /** When the set's offer starts. The table stores none: 0. */
    public long getStartDate() {
        return 0L;
    }

    /** When the set's offer ends. The table stores none: 0. */
    public long getEndDate() {
        return 0L;
    }

    public String getCustomerId() {
        return customerId;
    }

    public long getLastModified() {
        return lastModified;
    }

    public int getMakeupVersion() {
        return makeupVersion;
    }

    public boolean isDeleted() {
        return deleted;
    }
}
