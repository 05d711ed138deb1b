/*
 * Cache rule that marks a SKU tree entry stale when its provider has no status, or when the status
 * for the provider's key differs from the saved status array. record() keeps nothing because
 * isStale recomputes the result on each call.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import app.cache.CacheInvalidator.CacheRule;

import com.pf.common.utility.ModelPathDecoders;

public class SkuTreeEntry extends CacheRule {
    public final SkuUtils2.SkuTreeCacheProvider provider;

    public SkuTreeEntry(SkuUtils2.SkuTreeCacheProvider provider, ModelPathDecoders helper, String key) {
        super(helper, key);
        this.provider = provider;
    }

    @Override
    public void record() {
        // do nothing
    }

    @Override
    public boolean isStale() {
        return SkuUtils2.SkuTreeCacheProvider.getStatus(provider) == null ||
                SkuUtils2.isSkuChanged(SkuUtils2.SkuTreeCacheProvider.getStatus(provider), SkuUtils2.SkuTreeCacheProvider.getKey(provider));
    }
}
