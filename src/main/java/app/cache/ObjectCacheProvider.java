package app.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.cache.CacheOptions.CacheOptionsBuilder;

/**
 * A Cache Provider that stores string return values to a particular key within {@linkplain com.pf.common.utility.ModelPathDecoders shared preferences}
 */
public abstract class ObjectCacheProvider implements CacheProvider {
    public CacheInvalidator cache;

    /**
     * Create cache invalidator
     *
     * @return invalidator, must use same key as {@linkplain ObjectCacheProvider#getJson} and
     * {@linkplain ObjectCacheProvider#putJson(String)}
     */
    public abstract CacheInvalidator createCache();

    /**
     * Return cache
     *
     * @return cache
     */
    @NonNull
    private CacheInvalidator getCache() {
        // Created lazily on first use and reused afterwards.
        if (cache == null)
            cache = createCache();

        return cache;
    }

    @Override
    public void flush() {
        getCache().update();
    }

    public void refresh() {
        flush();
    }

    /**
     * Get cached value
     *
     * @return cached value, empty if non-existent
     */
    @Nullable
    public String getJson()
    {
        // Returns an empty string, not null, when nothing is saved.
        return getCache().getSavedKey();
    }

    public CacheOptions getConfig()
    {
        return new CacheOptionsBuilder()
                    .setEnabled(getCache().isStale())
                    .build();
    }

    public void putJson(String value)
    {
        getCache().save(value);
    }
}
