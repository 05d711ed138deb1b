/*
 * Caches page info for a fixed set of promotion ids in the shared promotion page cache, with one
 * JSON entry per id. getFromCache rebuilds a page lookup from each id's stored JSON. updateCache
 * stores the page for each id the response contains, then builds the lookup from the whole
 * response.
 */
package com.torletro.youcammakeup.utility.networkcache;

import androidx.annotation.NonNull;

import app.cache.CacheOptions;
import app.cache.NetworkCacheProvider;
import app.network.response.PageMapResponse;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CacheStrategies;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import validation.Preconditions2;

public class PromotionPageDataHandler extends CacheStrategies.AbstractCacheHandler<PageMapResponse.PageLookup, PageMapResponse> {

    public final NetworkCacheProvider pageCache = CacheProviders.JSONCacheProviders.INSTANCE.promotionPageCache;
    public final Collection<String> promotionIds;

    public PromotionPageDataHandler(@NonNull Collection<String> promotionIds) {
        this.promotionIds = Preconditions2.checkNotNull(promotionIds);
    }

    @Override
    public CacheOptions getCacheMeta() {
        // Built with the builder's defaults; no enabled flag is set here.
        return new CacheOptions.CacheOptionsBuilder().build();
    }

    @Override
    public ListenableFuture<PageMapResponse.PageLookup> getFromCache() {
        try {
            Map<String, PageMapResponse.PageInfo> pageMap = new HashMap<>();
            // Any exception while reading or parsing one id fails the whole read, and the future
            // carries that exception rather than a cache-miss type.
            for (String promotionId : promotionIds) {
                JSONObject json = pageCache.getJson(promotionId);
                pageMap.put(promotionId, new PageMapResponse.PageInfo(json));
            }
            return Futures.immediateFuture(PageMapResponse.PageLookup.of(pageMap));
        } catch (Throwable th) {
            return Futures.immediateFailedFuture(th);
        }
    }

    @Override
    public PageMapResponse.PageLookup updateCache(PageMapResponse pageMapResponse) {
        for (String promotionId : promotionIds) {
            PageMapResponse.PageInfo pageInfo = pageMapResponse.getPage(promotionId);
            // Ids that the response lacks keep their previously stored JSON.
            if (pageInfo != null) {
                pageCache.putJson(promotionId, pageInfo.json);
            }
        }
        // The result is built from the response itself, not from what was just stored.
        return PageMapResponse.PageLookup.fromResponse(pageMapResponse);
    }
}
