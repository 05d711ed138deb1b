package com.pf.common.cache.store;

/**
 * Whether a cached value must be fetched again before it is used (the cache handlers' step that
 * CacheStrategies reads as the cache having expired).
 */
public final class CacheSettings {
    public final boolean needRefresh;

    public CacheSettings(Builder builder) {
        this.needRefresh = builder.needRefresh;
    }

    public static final class Builder {
        private boolean needRefresh;

        public Builder needRefresh(boolean needRefresh) {
            this.needRefresh = needRefresh;
            return this;
        }

        public CacheSettings build() {
            return new CacheSettings(this);
        }
    }
}
