package com.torletro.youcammakeup.utility.networkcache;

import app.network.response.ColorCodeResponse;

/**
 * A simple cache that uses the {@link CacheProviders.BuiltInColorHelper} caching helper.
 */
public final class SimpleProviderCache extends ProviderBackedCache<ColorCodeResponse, ColorCodeResponse> {
    /**
     * Each instance builds its own BuiltInColorHelper rather than sharing one.
     */
    public SimpleProviderCache() {
        super(new CacheProviders.BuiltInColorHelper());
    }
}
