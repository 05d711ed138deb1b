/*
 * Caches the luxury account status through ModifiedDateCache, using a converter between
 * AccountResponse and JSON.
 */
package com.torletro.youcammakeup.utility.networkcache;

import androidx.annotation.NonNull;

import app.network.response.AccountResponse;
import com.torletro.youcammakeup.utility.ModifiedDateCacheUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ExceptionUtils;
import validation.Preconditions2;

import org.json.JSONObject;

public final class LuxuryStatusCache extends ModifiedDateCache<AccountResponse> {
    public LuxuryStatusCache(final long modifiedDate) {
        super(modifiedDate, ModifiedDateCacheUtils.LUXURY_STATUS, new JsonConverter<AccountResponse>() {
            @Override
            public @NonNull
            AccountResponse fromJson(@NonNull final JSONObject jsonObject) {
                try {
                    // Parses from the JSON text. Any throwable goes through ExceptionUtils.wrap
                    // and is thrown, which ModifiedDateCache.loadFromCache turns into a failed
                    // future.
                    return new AccountResponse(jsonObject.toString());
                } catch (Throwable t) {
                    throw ExceptionUtils.wrap(t);
                }
            }

            @Override
            public @NonNull
            JSONObject toJson(@NonNull final AccountResponse response) {
                // ModifiedDateCache.transform swallows this exception, so a response without
                // customer ids is still returned but is neither saved nor stamped with the new
                // date.
                if (CollectionUtils.isCollectionEmpty(response.getCustomerIds())) {
                    // Treated as a failure
                    throw new IllegalArgumentException("No customer id");
                }

                return Preconditions2.checkNotNull(response.getJsonObject());
            }
        });
    }
}
