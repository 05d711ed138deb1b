/*
 * Keeps ad responses as raw JSON in the NativeAd periodic cache. getCacheMeta enables the cache
 * strategy only while that entry is expired. getFromCache rebuilds a response from the stored
 * JSON. updateCache replaces the stored JSON only when the response carries a non-null ads result.
 */
package com.torletro.youcammakeup.utility.networkcache;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetAdsResponse;
import com.torletro.youcammakeup.utility.PeriodicCache;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CacheStrategies;
import app.cache.CacheOptions;

public final class AdsDataHandler extends CacheStrategies.AbstractCacheHandler<GetAdsResponse, GetAdsResponse> {

    @Override
    public CacheOptions getCacheMeta() {
        return new CacheOptions.CacheOptionsBuilder().setEnabled(PeriodicCache.NativeAd.isExpired()).build();
    }

    @Override
    public ListenableFuture<GetAdsResponse> getFromCache() {
        try {
            PeriodicCache adCache = PeriodicCache.NativeAd;
            // A missing JSON entry gives a failed future with NullPointerException, not the
            // cache-miss exception.
            if (adCache.getJson() != null) {
                return Futures.immediateFuture(new GetAdsResponse(adCache.getJson().toString()));
            } else {
                return Futures.immediateFailedFuture(new NullPointerException());
            }
        } catch (Throwable th) {
            return Futures.immediateFailedFuture(th);
        }
    }

    @Override
    public GetAdsResponse updateCache(GetAdsResponse getAdsResponse) {
        if (getAdsResponse != null) {
            GetAdsResponse.Ads ads = getAdsResponse.getAds();
            if (ads != null && ads.result != null) {
                PeriodicCache adCache = PeriodicCache.NativeAd;
                // A null response, or one without an ads result, leaves the previous entry in
                // place and is still returned unchanged.
                adCache.clear();
                adCache.setJson(getAdsResponse.getJson());
            }
        }
        return getAdsResponse;
    }
}
