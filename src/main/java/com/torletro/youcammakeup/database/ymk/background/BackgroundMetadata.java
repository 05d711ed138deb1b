/*
 * Immutable record of a background's guid, usage type, name, thumbnail, download size, URL and
 * checksum, dates and last-modified value. Values are set through chained Builder setters, and
 * build() copies the builder's current values into the final fields. A builder can be built again
 * after further changes; each call makes a new independent instance.
 */
package com.torletro.youcammakeup.database.ymk.background;

import validation.Preconditions2;

public final class BackgroundMetadata {
    public final String guid;
    public final BackgroundUsageType usageType;
    public final String name;
    public final String thumbnail;
    /**
     * This is a long, and it is 0 when never set on the builder.
     */
    public final long downloadFileSize;
    public final String downloadUrl;
    public final String downloadChecksum;
    /**
     * Dates are kept as the strings that were set; nothing here parses them.
     */
    public final String publishDate;
    public final String expiredDate;
    public final long lastModified;

    private BackgroundMetadata(Builder builder) {
        // guid is the only field passed through Preconditions2.checkNotEmpty. The other fields are
        // stored exactly as set, including null.
        this.guid = Preconditions2.checkNotEmpty(Builder.getGuid(builder));
        this.usageType = Builder.getUsageType(builder);
        this.name = Builder.getName(builder);
        this.thumbnail = Builder.getThumbnail(builder);
        this.downloadFileSize = Builder.getDownloadFileSize(builder);
        this.downloadUrl = Builder.getDownloadUrl(builder);
        this.downloadChecksum = Builder.getDownloadChecksum(builder);
        this.publishDate = Builder.getPublishDate(builder);
        this.expiredDate = Builder.getExpiredDate(builder);
        this.lastModified = Builder.getLastModified(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String guid;
        private BackgroundUsageType usageType;
        private String name;
        private String thumbnail;
        private long downloadFileSize;
        private String downloadUrl;
        private String downloadChecksum;
        private String publishDate;
        private String expiredDate;
        private long lastModified;

        /**
         * These static accessors let the outer constructor read the builder's private fields.
         */
        public static String getGuid(final Builder object) {
            return object.guid;
        }

        public static BackgroundUsageType getUsageType(final Builder object) {
            return object.usageType;
        }

        public static String getName(final Builder object) {
            return object.name;
        }

        public static String getThumbnail(final Builder object) {
            return object.thumbnail;
        }

        public static long getDownloadFileSize(final Builder object) {
            return object.downloadFileSize;
        }

        public static String getDownloadUrl(final Builder object) {
            return object.downloadUrl;
        }

        public static String getDownloadChecksum(final Builder object) {
            return object.downloadChecksum;
        }

        public static String getPublishDate(final Builder object) {
            return object.publishDate;
        }

        public static String getExpiredDate(final Builder object) {
            return object.expiredDate;
        }

        public static long getLastModified(final Builder object) {
            return object.lastModified;
        }

        /**
         * Each call creates a new instance from the builder's current values, so later setter
         * calls do not affect objects already built.
         */
        public BackgroundMetadata build() {
            return new BackgroundMetadata(this);
        }

        public Builder setDownloadChecksum(final String downloadChecksum) {
            this.downloadChecksum = downloadChecksum;
            return this;
        }

        public Builder setDownloadFileSize(final long downloadFileSize) {
            this.downloadFileSize = downloadFileSize;
            return this;
        }

        public Builder setDownloadUrl(final String downloadUrl) {
            this.downloadUrl = downloadUrl;
            return this;
        }

        public Builder setExpiredDate(final String expiredDate) {
            this.expiredDate = expiredDate;
            return this;
        }

        public Builder setGuid(final String guid) {
            this.guid = guid;
            return this;
        }

        public Builder setLastModified(final long lastModified) {
            this.lastModified = lastModified;
            return this;
        }

        public Builder setName(final String name) {
            this.name = name;
            return this;
        }

        public Builder setPublishDate(final String publishDate) {
            this.publishDate = publishDate;
            return this;
        }

        public Builder setThumbnail(final String thumbnail) {
            this.thumbnail = thumbnail;
            return this;
        }

        public Builder setUsageType(final BackgroundUsageType usageType) {
            this.usageType = usageType;
            return this;
        }
    }

}
