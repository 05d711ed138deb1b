/*
 * Holds immutable logging settings, copied field by field from a mutable Builder when the config
 * is constructed. Builder fields start with placeholder defaults: enabled true, retryCount -1 and
 * a null tag. The setters return the builder so calls can be chained, while url and appName, which
 * have no setters, are changed by assigning the public fields directly.
 */
package com.torletro.uma;

import androidx.annotation.Nullable;

public final class UMAConfig
{
    public final String url;
    public final String appName;
    public final int retryCount;
    @Nullable
    public final String tag;
    public final boolean enabled;

    /**
     * Values are copied here, so later changes to the builder do not alter a config that was
     * already built.
     */
    public UMAConfig(Builder builder)
    {
        this.url = builder.url;
        this.appName = builder.appName;
        this.tag = builder.tag;
        this.enabled = builder.enabled;
        this.retryCount = builder.retryCount;
    }

    public static class Builder
    {
        public String url = "http://undefined";

        public String appName = "undefined";

        @Nullable
        public String tag = null;

        public boolean enabled = true;

        public int retryCount = -1;

        public UMAConfig build()
        {
            return new UMAConfig(this);
        }

        public Builder setRetryCount(int retryCount)
        {
            this.retryCount = retryCount;
            return this;
        }

        public Builder setEnabled(boolean enabled)
        {
            this.enabled = enabled;
            return this;
        }

        public Builder setTag(String tag)
        {
            this.tag = tag;
            return this;
        }
    }

}
