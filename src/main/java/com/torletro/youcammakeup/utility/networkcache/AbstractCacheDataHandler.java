/*
 * Base for cache handlers that hand storage to a helper of type HELPER. Reads go through
 * helper.get and writes go through helper.saveResponse. getFromCache turns the outcome into an
 * already completed future, so callers never block on it: a non-null value succeeds, null fails
 * with CacheMissingException, and any thrown error fails with that same error.
 */
package com.torletro.youcammakeup.utility.networkcache;

import androidx.annotation.CallSuper;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CacheStrategies;
import com.pf.common.utility.Log;

public abstract class AbstractCacheDataHandler<Result, NetworkResponse, HELPER extends CacheProviders.CacheSource<Result, NetworkResponse>>
        extends CacheStrategies.AbstractCacheHandler<Result, NetworkResponse> {
    public AbstractCacheDataHandler(HELPER p) {
        helper = p;
    }

    @Override
    @CallSuper
    public Result updateCache(NetworkResponse networkResponse) {
        Log.debug("DataHandlers", "[" + getClass().getName() + "]updateCache:" + networkResponse);
        // The result is whatever the helper builds from the response. Subclasses must call this
        // through super so that the store is still updated.
        return helper.saveResponse(networkResponse);
    }

    @Override
    public final ListenableFuture<Result> getFromCache() {
        try {
            Result result = helper.get();
            if (result != null) {
                return Futures.immediateFuture(result);
            }
        } catch (final Throwable th) {
            return Futures.immediateFailedFuture(th);
        }
        return Futures.immediateFailedFuture(new CacheMissingException());
    }

    public final HELPER helper;
}
