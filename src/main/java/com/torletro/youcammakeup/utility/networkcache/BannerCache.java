/*
 * Stores banner responses per ad unit in BannerPrefs and hands the same response back unchanged.
 * Status and cached reads go to the shared bannerCacheHelper. transform uses the ad unit,
 * placement and forceRefresh flag to decide whether to persist the JSON, where to put it, and
 * whether to stamp the request time.
 */
package com.torletro.youcammakeup.utility.networkcache;

import androidx.annotation.NonNull;

import app.cache.CacheOptions;
import app.network.response.ItemListResponse;
import com.torletro.youcammakeup.utility.banner.BannerPrefs;
import com.torletro.youcammakeup.utility.banner.BannerUtils;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CacheStrategies;

public class BannerCache extends CacheStrategies.AbstractCacheHandler<ItemListResponse, ItemListResponse> {

    public final String adUnitId;
    public final String placement;
    public final boolean forceRefresh;
    /**
     * This is the shared helper instance from JSONCacheProviders, not one per ad unit, so its
     * config answers getStatus for every BannerCache.
     */
    public final CacheProviders.BannerHelper bannerProvider;

    public BannerCache(@NonNull String adUnitId, @NonNull String placement, boolean forceRefresh) {
        this.bannerProvider = CacheProviders.JSONCacheProviders.INSTANCE.bannerCacheHelper;
        this.adUnitId = adUnitId;
        this.placement = placement;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public CacheOptions getStatus() {
        return bannerProvider.getCache().getConfig();
    }

    @Override
    public ListenableFuture<ItemListResponse> loadFromCache() {
        return Futures.immediateFuture(bannerProvider.get());
    }

    @Override
    public ItemListResponse transform(ItemListResponse responseData) {

        // When BannerUtils says to skip saving, neither the JSON nor the request time is written.
        if (!BannerUtils.shouldSkipSaving(adUnitId, placement, responseData)) {
            // forceRefresh stores the response even when isValidResponse rejects it.
            if (forceRefresh || BannerUtils.isValidResponse(adUnitId, responseData)) {
                String resultString = JsonConverter.GSON.toJson(responseData, ItemListResponse.class);
                if (BannerUtils.BannerAdUnitType.LAUNCHER_PROMOTE_SUBSCRIPTION.getAdUnitId().equals(adUnitId)) {
                    BannerPrefs.setPromoteSubscribeServerResponse(resultString);
                    BannerPrefs.setPromoteSubscribeResult(resultString);
                } else
                    BannerPrefs.saveResult(adUnitId, resultString);
            }
            // The time is stamped whenever saving is not skipped, even if the response itself was
            // not stored.
            BannerPrefs.setLastRequestTime(adUnitId, System.currentTimeMillis());
        }
        // This check runs regardless of the skip check above, so a landing-brand response always
        // reaches the shared helper.
        if(BannerUtils.BannerAdUnitType.DEFAULT_LANDING_BRAND.getAdUnitId().equals(adUnitId)) {
            bannerProvider.saveResponse(responseData);
        }
        return responseData;
    }
}
