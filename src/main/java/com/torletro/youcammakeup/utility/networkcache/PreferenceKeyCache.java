/*
 * Caches customer info per key through a CustomerInfoHelper built for that key, and reports
 * enabled when needsFetch says so.
 */
package com.torletro.youcammakeup.utility.networkcache;

import app.cache.CacheOptions;
import app.network.response.CustomerInfoResponse;

/**
 * A cache object that stores responses according to the value in the key argument.
 */
public final class PreferenceKeyCache extends ProviderBackedDataHandler<CustomerInfoResponse, CustomerInfoResponse> {
    public final String key;

    public PreferenceKeyCache(String key) {
        super(new CacheProviders.CustomerInfoHelper(key));
        this.key = key;
    }

    /**
     * True when nothing is stored under the key or when the helper's cache config is enabled.
     */
    public boolean needsFetch() {
        return (helper2.getCache().getJson(key) == null)
            || helper2.getCache().getConfig().enabled;
    }

    @Override
    public CacheOptions getStatus() {
        return new CacheOptions.CacheOptionsBuilder()
                .setEnabled(needsFetch())
                .build();
    }
}
