/*
 * Stores a network response as JSON in a shared PeriodicCache and later serves results parsed back
 * from that JSON. When a response arrives, transform writes its JSON form into the helper and then
 * returns the subclass's direct conversion of the response. loadFromCache reads the stored JSON
 * back through parseResult. Subclasses supply the three conversions, and getStatus takes its
 * enabled flag from the helper's isExpired result.
 */
package com.torletro.youcammakeup.utility.networkcache;

import androidx.annotation.NonNull;

import app.cache.CacheOptions;
import com.torletro.youcammakeup.utility.PeriodicCache;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CacheStrategies;

import org.json.JSONObject;

import validation.Preconditions2;

public abstract class AbstractJsonCacheHandler<Result, NetworkResponse>
        extends CacheStrategies.AbstractCacheHandler<Result, NetworkResponse> {

    public final PeriodicCache cacheHelper;

    public AbstractJsonCacheHandler(@NonNull PeriodicCache cacheHelper) {
        this.cacheHelper = Preconditions2.checkNotNull(cacheHelper);
    }

    @Override
    public final CacheOptions getStatus() {
        return new CacheOptions.CacheOptionsBuilder()
                .setEnabled(cacheHelper.isExpired())
                .build();
    }

    @NonNull
    public abstract JSONObject toJson(NetworkResponse response);

    @NonNull
    public abstract Result parseResult(String resultString);

    @NonNull
    public abstract Result convertResponse(NetworkResponse response);

    @Override
    public final Result transform(NetworkResponse response) {
        // The JSON is written to the helper before convertResponse runs, so it is stored even if
        // the conversion then throws.
        JSONObject json = toJson(response);
        cacheHelper.setJson(json);
        cacheHelper.clear();
        return convertResponse(response);
    }

    @Override
    public final ListenableFuture<Result> loadFromCache() {
        try {
            if(cacheHelper.getJson() != null) {
                return Futures.immediateFuture(parseResult(cacheHelper.getJson().toString()));
            } else {
                // With no stored JSON the caller gets a failed future holding a
                // NullPointerException rather than a thrown exception.
                return Futures.immediateFailedFuture(new NullPointerException());
            }
        } catch (Throwable e) {
            return Futures.immediateFailedFuture(e);
        }
    }
}
