/*
 * Keeps the subscription id list as a serialized response in CacheDatabases under one key.
 * getStatus follows IAPPrefHelper's request check. transform stamps the request time and stores
 * the response, and loadFromCache parses it back into the id list.
 */
package com.torletro.youcammakeup.utility.networkcache;

import app.cache.CacheOptions;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetSubscriptionIdsResponse;
import com.torletro.youcammakeup.utility.iap.IAPPrefHelper;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.renvivel.model.Model;
import com.pf.common.database.CacheDatabases;
import com.pf.common.utility.CacheStrategies;

import java.util.ArrayList;

public class SubscriptionIdsCache extends CacheStrategies.AbstractCacheHandler<ArrayList<String>, GetSubscriptionIdsResponse> {
    @Override
    public CacheOptions getStatus() {
        return new CacheOptions.CacheOptionsBuilder()
                .setEnabled(IAPPrefHelper.shouldRequestSubscriptionData())
                .build();
    }

    @Override
    public ListenableFuture<ArrayList<String>> loadFromCache() {
        ArrayList<String> result = null;
        // A parse failure, missing data or a null item all end in an empty list, so the returned
        // future always succeeds with a non-null list.
        try {
            String info =  CacheDatabases.getCache().getData("KEY_YMK_SUBSCRIPTION_ID");
            GetSubscriptionIdsResponse item = Model.parseModel(GetSubscriptionIdsResponse.class, info);
            result = item.result;
        } catch (Exception exception) {
            result = new ArrayList<>();
        } finally {
            if (result == null) {
                result = new ArrayList<>();
            }
        }
        return Futures.immediateFuture(result);
    }

    @Override
    public ArrayList<String> transform(GetSubscriptionIdsResponse response) {
        // Store data
        final long now = System.currentTimeMillis();
        // The request time is stamped before storing, so a later failure in putData still counts
        // as a completed request.
        IAPPrefHelper.setLastRequestGetSubscriptionId(now);

        // This is the same key that loadFromCache reads; the stored text is response.toString(),
        // which is later parsed with Model.parseModel.
        CacheDatabases.getCache().putData("KEY_YMK_SUBSCRIPTION_ID", response.toString());

        ArrayList<String> result = response.result;
        // A null result in the response becomes an empty list, matching what loadFromCache
        // returns.
        if (result == null) {
            result = new ArrayList<>();
        }
        return result;
    }
}
