/*
 * Binds the inherited handler to the shared getEffectTreeHelper for EffectTreeResponse and adds no
 * behavior.
 */
package com.torletro.youcammakeup.utility.networkcache;

import app.network.response.EffectTreeResponse;

public class EffectTreeCache extends AbstractHelperDataHandler<EffectTreeResponse, EffectTreeResponse> {
    public EffectTreeCache() {
        super(CacheProviders.JSONCacheProviders.INSTANCE.getEffectTreeHelper);
    }
}
