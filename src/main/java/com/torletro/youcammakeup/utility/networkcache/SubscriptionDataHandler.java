/*
 * Decides when subscription data must be fetched again, and keeps the last response in IAP
 * preferences. getCacheMeta enables the strategy when the request interval has passed, or when a
 * locally known purchase order id is not yet in the server-side order id string. getFromCache
 * returns the stored data, and updateCache saves a response together with the time of the save.
 */
package com.torletro.youcammakeup.utility.networkcache;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetSubscriptionDataResponse;
import com.torletro.youcammakeup.utility.iap.IAPPrefHelper;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CacheStrategies;
import com.pf.common.utility.Log;
import com.pf.common.utility.StringUtils;
import app.cache.CacheOptions;

public class SubscriptionDataHandler extends CacheStrategies.AbstractCacheHandler<GetSubscriptionDataResponse, GetSubscriptionDataResponse> {

    @Override
    public CacheOptions getCacheMeta() {
        String orderIdServer = IAPPrefHelper.getPurchaseOrderIdWithSequential();
        String orderIdIap = IAPPrefHelper.getPurchaseOrderId();
        // For example, a local id "A1" with a server string "B2,A1" is contained, so no update is
        // needed, while "A1" with an empty server string needs one. An empty local id never forces
        // an update.
        final boolean isNeedUpdateData = !StringUtils.isNullOrEmpty(orderIdIap) && (StringUtils.isNullOrEmpty(orderIdServer) || !orderIdServer.contains(orderIdIap));
        final boolean isOverTime = IAPPrefHelper.shouldRequestSubscriptionData();
        Log.debug("DataHandlers",
                "GetSubscriptionData getCacheMeta: "
                        + "isOverTime=" + isOverTime
                        + " isNeedUpdateData=" + isNeedUpdateData
                        + " orderIdIap=" + orderIdIap
                        + " orderIdServer=" + orderIdServer
                        + " cacheAgeMs=" + (System.currentTimeMillis() - IAPPrefHelper.getSubscriptionDataLastRequestTime())
        );
        return new CacheOptions.CacheOptionsBuilder().setEnabled(isOverTime || isNeedUpdateData).build();
    }

    @Override
    public ListenableFuture<GetSubscriptionDataResponse> getFromCache() {
        // This read never fails; it succeeds with whatever the preferences return.
        return Futures.immediateFuture(IAPPrefHelper.getSubscriptionData());
    }

    @Override
    public GetSubscriptionDataResponse updateCache(GetSubscriptionDataResponse result) {
        // The response is stored in its toString form, so result must be non-null.
        IAPPrefHelper.setSubscriptionData(result.toString());
        IAPPrefHelper.setSubscriptionDataLastRequestTime(System.currentTimeMillis());
        // The first receipt's expiry is used only for the log line; a missing payload or empty
        // receipts give 0.
        final long newExpiryTimeMillis = result.payload != null && result.payload.receipts != null && !result.payload.receipts.isEmpty() ? result.payload.receipts.get(0).expiryTimeMillis : 0;
        Log.debug("DataHandlers",
                "GetSubscriptionData updateCache: "
                        + "newExpiryTimeMillis=" + newExpiryTimeMillis
                        + " remainingMs=" + (newExpiryTimeMillis - System.currentTimeMillis())
        );
        return result;
    }
}
