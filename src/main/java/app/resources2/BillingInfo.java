/*
 * Immutable holder for one optional billing info string, built through a Builder whose value is
 * copied into a final field when the object is constructed.
 */
package app.resources2;

import androidx.annotation.Nullable;

/**
 * A class represents information related to in-app billing.
 */
@SuppressWarnings("WeakerAccess")
public final class BillingInfo {
    @Nullable
    private final String info;

    /**
     * Takes the builder's current info, so later builder changes do not affect this object; a
     * builder whose setInfo was never called gives null.
     */
    public BillingInfo(Builder builder) {
        this.info = builder.info;
    }

    @Nullable
    public String getInfo() {
        return info;
    }

    public static final class Builder {
        private String info;

        public Builder setInfo(@Nullable String info) {
            this.info = info;
            return this;
        }

        public BillingInfo build() {
            return new BillingInfo(this);
        }
    }
}
