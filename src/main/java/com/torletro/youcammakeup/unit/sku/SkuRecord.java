/*
 * Immutable record of an id, a name and a modified time, made with the nested Builder. Each setter
 * returns the builder so calls can be chained, and build copies the builder's current values, so
 * fields never set stay 0 or null.
 */
package com.torletro.youcammakeup.unit.sku;

public class SkuRecord {
    public static class Builder {
        public long id;
        public String name;
        public long modifiedTime;

        public SkuRecord build() {
            return new SkuRecord(this);
        }

        public Builder setId(long id) {
            this.id = id;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setModifiedTime(long modifiedTime) {
            this.modifiedTime = modifiedTime;
            return this;
        }

    }

    public final long id;
    public final String name;
    public final long modifiedTime;

    public SkuRecord(Builder builder) {
        this.id = builder.id;
        this.name = builder.name;
        this.modifiedTime = builder.modifiedTime;
    }
}
