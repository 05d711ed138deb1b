/*
 * Holds one row of the SkuSetItem table, linking a SKU set to a SKU GUID and an item GUID with raw
 * metadata; a Builder fills it and toContentValues maps it back to the table's columns.
 */
package com.torletro.youcammakeup.database.ymk.skuset;

import android.content.ContentValues;

public class SkuSetItem {
    /**
     * Only skuSetId is required; skuGuid, itemGuid and metadata stay null unless set, and each
     * setter returns this builder so calls can be chained.
     */
    public static class Builder {
        private final String skuSetId;
        private String skuGuid;
        private String itemGuid;
        private String metadata;

        public Builder(String skuSetId) {
            this.skuSetId = skuSetId;
        }

        public SkuSetItem build() {
            return new SkuSetItem(Builder.this);
        }

        public Builder setItemGuid(String itemGuid) {
            this.itemGuid = itemGuid;
            return Builder.this;
        }

        public Builder setMetadata(String metadata) {
            this.metadata = metadata;
            return Builder.this;
        }

        public Builder setSkuGuid(String skuGuid) {
            this.skuGuid = skuGuid;
            return Builder.this;
        }
    }

    public final String skuSetId;
    public final String skuGuid;
    public final String itemGuid;
    /**
     * Kept as the raw JSON string; unlike SkuSet, nothing here parses it.
     */
    public final String metadata;

    public SkuSetItem(Builder builder) {
        skuSetId = builder.skuSetId;
        skuGuid = builder.skuGuid;
        itemGuid = builder.itemGuid;
        metadata = builder.metadata;
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        // The column is SkuSetId, the name that SkuSetItemDao's fromCursor and where clauses use.
        cv.put("SkuSetId", skuSetId);
        cv.put("SkuGuid", skuGuid);
        cv.put("ItemGuid", itemGuid);
        cv.put("Metadata", metadata);
        return cv;
    }

    public String getItemGuid() {
        return itemGuid;
    }

    public String getSkuGuid() {
        return skuGuid;
    }

    /** The item's type (the SKU-set upload's item entry). The table stores none: "". */
    public String getType() {
        return "";
    }
}
