/*
 * Binds the inherited handler to the shared getEffectPackGenericSettingByChannelsHelper for
 * ResultResponse2 and adds no behavior.
 */
package com.torletro.youcammakeup.utility.networkcache;

import app.network.response.ResultResponse2;

public class EffectPackSettingsCache extends AbstractHelperDataHandler<ResultResponse2, ResultResponse2> {
    public EffectPackSettingsCache() {
        super(CacheProviders.JSONCacheProviders.INSTANCE.getEffectPackGenericSettingByChannelsHelper);
    }
}
