/*
 * Immutable usage record for an effect pack with guid, usageType, supportedTypes and lastModified,
 * the same four fields and types that EffectPackMetadata also carries. guid passes through
 * checkNotNull; the other fields are copied from the Builder, so values never set stay null or 0.
 */
package com.torletro.youcammakeup.database.ymk.effect;

import validation.Preconditions2;

public final class EffectPackUsage {

    public final String guid;
    public final EffectUsageType usageType;
    public final int supportedTypes;
    public final long lastModified;

    public EffectPackUsage(Builder builder) {
        this.guid = Preconditions2.checkNotNull(builder.guid);
        this.usageType = builder.usageType;
        this.supportedTypes = builder.supportedTypes;
        this.lastModified = builder.lastModified;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Chainable setters over public fields; each build() creates a new EffectPackUsage from the
     * current values.
     */
    public static final class Builder {
        public String guid;
        public EffectUsageType usageType;
        public int supportedTypes;
        public long lastModified;

        public EffectPackUsage build() {
            return new EffectPackUsage(this);
        }

        public Builder setGuid(String guid) {
            this.guid = guid;
            return this;
        }

        public Builder setLastModified(long lastModified) {
            this.lastModified = lastModified;
            return this;
        }

        public Builder setSupportedTypes(int supportedTypes) {
            this.supportedTypes = supportedTypes;
            return this;
        }

        public Builder setUsageType(EffectUsageType usageType) {
            this.usageType = usageType;
            return this;
        }
    }
}
