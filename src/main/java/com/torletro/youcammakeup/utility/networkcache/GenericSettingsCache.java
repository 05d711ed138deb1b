/*
 * Binds the inherited handler to the shared getGenericSettingByChannelsHelper for ResultResponse2
 * and adds no behavior.
 */
package com.torletro.youcammakeup.utility.networkcache;

import app.network.response.ResultResponse2;

public class GenericSettingsCache extends AbstractHelperDataHandler<ResultResponse2, ResultResponse2> {
    public GenericSettingsCache() {
        super(CacheProviders.JSONCacheProviders.INSTANCE.getGenericSettingByChannelsHelper);
    }
}
