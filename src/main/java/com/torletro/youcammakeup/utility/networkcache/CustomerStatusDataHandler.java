/*
 * Caches customer status responses in a modified-date cache keyed by CUSTOMER_STATUS, using the
 * local last-modified time the caller passes in. The anonymous converter turns stored JSON back
 * into a response, and turns a response into JSON for storage.
 */
package com.torletro.youcammakeup.utility.networkcache;

import androidx.annotation.NonNull;

import app.network.response.CustomerInfoByAppResponse;
import com.torletro.youcammakeup.utility.ModifiedDateCacheUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ExceptionUtils;

import org.json.JSONObject;

import validation.Preconditions2;

public final class CustomerStatusDataHandler extends ModifiedDateCache<CustomerInfoByAppResponse> {

    public CustomerStatusDataHandler(long localLastModified) {
        super(localLastModified,
            ModifiedDateCacheUtils.CUSTOMER_STATUS,
            new JsonConverter<CustomerInfoByAppResponse>() {
                @NonNull
                @Override
                public CustomerInfoByAppResponse fromJson(@NonNull JSONObject j) {
                    // fromJson declares no checked exceptions, so any parse failure is rethrown
                    // unchecked through ExceptionUtils.wrap.
                    try {
                        return new CustomerInfoByAppResponse(j.toString());
                    } catch (Throwable e) {
                        throw ExceptionUtils.wrap(e);
                    }
                }

                @NonNull
                @Override
                public JSONObject toJson(@NonNull CustomerInfoByAppResponse response) {
                    // toJson refuses a response whose customer list is null or empty with
                    // IllegalArgumentException, and it rejects null JSON through checkNotNull.
                    if (CollectionUtils.isCollectionEmpty(response.getCustomers())) {
                        throw new IllegalArgumentException("No customer");
                    }
                    return Preconditions2.checkNotNull(response.getJson());
                }
            });
    }
}
