/*
 * Immutable description of a downloadable effect pack: identity, usage type, a supportedTypes
 * integer, display name and thumbnail, download size, URL and checksum, three date strings and a
 * lastModified number. Only guid passes through checkNotNull. Every other field is copied from the
 * Builder as given, so strings and usageType may be null and the numbers default to 0.
 * EffectPackMetadataDao stores and restores it, converting usageType through its text form.
 */
package com.torletro.youcammakeup.database.ymk.effect;

import validation.Preconditions2;

public final class EffectPackMetadata {

    public final String guid;
    /**
     * EffectPackMetadataDao.toContentValues reads usageType.text, so a record that will be written
     * needs a non-null value here.
     */
    public final EffectUsageType usageType;
    /**
     * Stored and read as a plain int column; no flag decoding happens in this code.
     */
    public final int supportedTypes;
    public final String name;
    public final String thumbnail;
    /**
     * Read with getLongByColumn and written as a long value, so sizes above the int range survive
     * the round trip.
     */
    public final long downloadFileSize;
    public final String downloadUrl;
    public final String downloadChecksum;
    /**
     * The three date fields stay the strings read from the database; nothing here parses or
     * compares them.
     */
    public final String publishDate;
    public final String promotionEndDate;
    public final String expiredDate;
    public final long lastModified;

    public EffectPackMetadata(Builder builder) {
        this.guid = Preconditions2.checkNotNull(builder.guid);
        this.usageType = builder.usageType;
        this.supportedTypes = builder.supportedTypes;
        this.name = builder.name;
        this.thumbnail = builder.thumbnail;
        this.downloadFileSize = builder.downloadFileSize;
        this.downloadUrl = builder.downloadUrl;
        this.downloadChecksum = builder.downloadChecksum;
        this.publishDate = builder.publishDate;
        this.promotionEndDate = builder.promotionEndDate;
        this.expiredDate = builder.expiredDate;
        this.lastModified = builder.lastModified;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Unset fields keep Java defaults: null for references and 0 for supportedTypes,
     * downloadFileSize and lastModified.
     */
    public static final class Builder {
        public String guid;
        public EffectUsageType usageType;
        public int supportedTypes;
        public String name;
        public String thumbnail;
        public long downloadFileSize;
        public String downloadUrl;
        public String downloadChecksum;
        public String publishDate;
        public String promotionEndDate;
        public String expiredDate;
        public long lastModified;

        public EffectPackMetadata build() {
            return new EffectPackMetadata(this);
        }

        public Builder setDownloadChecksum(String downloadChecksum) {
            this.downloadChecksum = downloadChecksum;
            return this;
        }

        public Builder setDownloadFileSize(long downloadFileSize) {
            this.downloadFileSize = downloadFileSize;
            return this;
        }

        public Builder setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
            return this;
        }

        public Builder setExpiredDate(String expiredDate) {
            this.expiredDate = expiredDate;
            return this;
        }

        public Builder setGuid(String guid) {
            this.guid = guid;
            return this;
        }

        public Builder setLastModified(long lastModified) {
            this.lastModified = lastModified;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setPromotionEndDate(String promotionEndDate) {
            this.promotionEndDate = promotionEndDate;
            return this;
        }

        public Builder setPublishDate(String publishDate) {
            this.publishDate = publishDate;
            return this;
        }

        public Builder setSupportedTypes(int supportedTypes) {
            this.supportedTypes = supportedTypes;
            return this;
        }

        public Builder setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
            return this;
        }

        public Builder setUsageType(EffectUsageType usageType) {
            this.usageType = usageType;
            return this;
        }
    }
}
