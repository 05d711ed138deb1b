/*
 * Binds the helper-based handler to the shared racing mode helper and adds nothing else.
 */
package com.torletro.youcammakeup.utility.networkcache;

import app.network.response.AdUnitResponse;

public class RacingModeDataHandler extends AbstractHelperDataHandler<AdUnitResponse, AdUnitResponse> {
    public RacingModeDataHandler() {
        super(CacheProviders.JSONCacheProviders.INSTANCE.racingModeHelper);
    }
}
