/*
 * Holds eight final strings, built either from all eight values at once or through Builder, which
 * starts as a copy of an existing instance and changes single fields before build. The same slots
 * also carry a colour row: getGuid, getIntensity and getExtra read version, thumbnailPath and
 * author, while setColor, setIntensity and setExtra write filePath, thumbnailPath and author, so
 * each paired getter and setter act on one field.
 */
package com.pf.ymk.template;

public final class TemplateInfo {
    public final String name;
    public final String title;
    public final String filePath;
    public final String thumbnailPath;
    public final String description;
    public final String author;
    public final String version;
    public final String downloadUrl;

    /**
     * Stores each argument as given; null arguments are kept as null.
     */
    public TemplateInfo(final String name, final String title, final String filePath,
                        final String thumbnailPath, final String description,
                        final String author, final String version, final String downloadUrl) {
        this.name = name;
        this.title = title;
        this.filePath = filePath;
        this.thumbnailPath = thumbnailPath;
        this.description = description;
        this.author = author;
        this.version = version;
        this.downloadUrl = downloadUrl;
    }

    /**
     * Copies the builder's current public fields, so later changes to the builder do not affect
     * this instance.
     */
    public TemplateInfo(Builder builder) {
        name = builder.name;
        title = builder.title;
        filePath = builder.filePath;
        thumbnailPath = builder.thumbnailPath;
        description = builder.description;
        author = builder.author;
        version = builder.version;
        downloadUrl = builder.downloadUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getAuthor() {
        return author;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    // A ColorInfo row under its columns' names (ColorDao reads Set_GUID, PatternType, Color, Intensity, Source,
    // ExtraData, Ext_1, Ext_2 into name .. downloadUrl): the colour's guid (Ext_1), intensity and extra data JSON.
    public String getGuid() {
        return version;
    }

    public String getIntensity() {
        return thumbnailPath;
    }

    public String getExtra() {
        return author;
    }

    /**
     * Fields are public and can be assigned directly. version, which getGuid reads, has no setter,
     * so it is changed only by assigning the field or comes over unchanged from the copied
     * instance.
     */
    public static class Builder {
        public String name = "";
        public String title = "";
        public String filePath = "";
        public String thumbnailPath = "";
        public String description = "";
        public String author = "";
        public String version = "";
        public String downloadUrl = "";

        /**
         * This is the only constructor, so every builder starts as a copy. A null templateInfo
         * throws NullPointerException, and null fields are copied as null, replacing the ""
         * initial values.
         */
        public Builder(final TemplateInfo templateInfo) {
            name = templateInfo.getName();
            title = templateInfo.getTitle();
            filePath = templateInfo.getFilePath();
            thumbnailPath = templateInfo.getThumbnailPath();
            description = templateInfo.getDescription();
            author = templateInfo.getAuthor();
            version = templateInfo.getVersion();
            downloadUrl = templateInfo.getDownloadUrl();
        }

        /**
         * Each call makes a new instance from the current fields, so one builder can produce
         * several variants.
         */
        public TemplateInfo build() {
            return new TemplateInfo(this);
        }

        public Builder setFilePath(final String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder setAuthor(final String author) {
            this.author = author;
            return this;
        }

        public Builder setThumbnailPath(final String thumbnailPath) {
            this.thumbnailPath = thumbnailPath;
            return this;
        }

        public Builder setName(final String name) {
            this.name = name;
            return this;
        }

        /** A ColorInfo row's colour (Color), intensity (Intensity) and extra data (ExtraData). */
        public Builder setColor(final String color) {
            return setFilePath(color);
        }

        /**
         * Writes thumbnailPath, the field getIntensity reads, so
         * setIntensity("50").build().getIntensity() returns "50"; getThumbnailPath changes with
         * it.
         */
        public Builder setIntensity(final String intensity) {
            return setThumbnailPath(intensity);
        }

        /**
         * Writes author, which both getExtra and getAuthor return.
         */
        public Builder setExtra(final String extra) {
            return setAuthor(extra);
        }
    }
}
