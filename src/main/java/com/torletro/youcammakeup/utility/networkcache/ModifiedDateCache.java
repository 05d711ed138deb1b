/*
 * Caches one response as JSON through a ModifiedDateCacheUtils store, guarded by a modified date.
 * The handler's timestamp is the date it will record. getStatus compares that timestamp with the
 * stored date. transform saves the JSON and then the date. loadFromCache converts the stored JSON
 * back through the given converter.
 */
package com.torletro.youcammakeup.utility.networkcache;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.utility.ModifiedDateCacheUtils;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CacheStrategies;
import app.cache.CacheOptions;
import validation.Preconditions2;

import org.json.JSONObject;

public class ModifiedDateCache<Response> extends CacheStrategies.AbstractCacheHandler<Response, Response> {

    public final long timestamp;
    public final ModifiedDateCacheUtils dateUtils;
    public final JsonConverter<Response> jsonConverter;

    public ModifiedDateCache(final long dateCached, @NonNull final ModifiedDateCacheUtils modifiedDateCacheUtils, @NonNull final JsonConverter<Response> converter) {
        this.timestamp = dateCached;
        this.dateUtils = Preconditions2.checkNotNull(modifiedDateCacheUtils);
        this.jsonConverter = Preconditions2.checkNotNull(converter);
    }

    @Override
    public CacheOptions getStatus() {
        // Enabled only when this handler's date is newer, for example 200 against a stored 150.
        // Once transform records 200, another handler built with 200 is not enabled.
        return new CacheOptions.CacheOptionsBuilder()
                .setEnabled(this.timestamp > this.dateUtils.getModifiedDate())
                .build();
    }

    @Override
    public Response transform(Response response) {
        Preconditions2.checkNotNull(response);

        try {
            final JSONObject jsonObject = this.jsonConverter.toJson(response);
            // The date is written only after the JSON is saved. Any failure is swallowed, so the
            // response is returned either way.
            this.dateUtils.saveCachedJson(jsonObject);
            this.dateUtils.setModifiedDate(this.timestamp);
        } catch (Throwable t) {
        }

        return response;
    }

    @Override
    public ListenableFuture<Response> loadFromCache() {
        try {
            // A missing stored JSON fails checkNotNull and, like a conversion error, comes back as
            // a failed future.
            return Futures.immediateFuture(jsonConverter.fromJson(Preconditions2.checkNotNull(this.dateUtils.getCachedJson())));
        } catch (Throwable t) {
            return Futures.immediateFailedFuture(t);
        }
    }
}
