/*
 * Immutable descriptive record for one item of a pack: guid and packGuid pass through
 * checkNotNull, while title, description, note and thumbnail are copied from the Builder as given
 * and may be null. The Builder offers chainable setters over public fields, and
 * EffectPackItemMetadataDao maps the record to and from table rows.
 */
package com.torletro.youcammakeup.database.ymk.effect;

import validation.Preconditions2;

public final class EffectPackItemMetadata {

    public final String guid;
    public final String packGuid;
    public final String title;
    public final String description;
    public final String note;
    public final String thumbnail;

    public EffectPackItemMetadata(Builder builder) {
        this.guid = Preconditions2.checkNotNull(builder.guid);
        this.packGuid = Preconditions2.checkNotNull(builder.packGuid);
        this.title = builder.title;
        this.description = builder.description;
        this.note = builder.note;
        this.thumbnail = builder.thumbnail;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Mutable holder read once by the constructor; build() can be called repeatedly and returns a
     * new object each time.
     */
    public static final class Builder {
        public String guid;
        public String packGuid;
        public String title;
        public String description;
        public String note;
        public String thumbnail;

        public EffectPackItemMetadata build() {
            return new EffectPackItemMetadata(this);
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setGuid(String guid) {
            this.guid = guid;
            return this;
        }

        public Builder setNote(String note) {
            this.note = note;
            return this;
        }

        public Builder setPackGuid(String packGuid) {
            this.packGuid = packGuid;
            return this;
        }

        public Builder setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
    }
}
