package app.cache;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.cache.CacheOptions.CacheOptionsBuilder;

import com.pf.common.utility.Log;

import org.json.JSONObject;

/**
 * A Cache Provider that stores JSONObject return values to a particular key within {@linkplain com.pf.common.utility.ModelPathDecoders shared preferences}
 */
public abstract class JsonPreferenceCacheProvider implements CacheProvider {
    private static final String TAG = "JSONPreferenceCacheProvider";
    public CacheInvalidator cache;

    /**
     * Create cache invalidator
     *
     * @return invalidator, must use same key as {@linkplain JsonPreferenceCacheProvider#getJson} and
     * {@linkplain JsonPreferenceCacheProvider#putJson(JSONObject)}
     */
    public abstract CacheInvalidator createCache();

    /**
     * Removes the stored value and lets every rule take its own step, so the next config reports
     * stale.
     */
    @Override
    public void flush() {
        getCache().update();
    }

    /**
     * Get cached JSON
     *
     * @return JSON value or null if non-existent
     */
    @Nullable
    public JSONObject getJson()
    {
        try {
            String json = getCache().getSavedKey();
            // An empty or missing value yields null; malformed JSON is logged and also yields
            // null.
            return TextUtils.isEmpty(json) ? null : new JSONObject(json);
        } catch (Throwable e) {
            Log.errorWithThrowable(TAG, "get", e);
            return null;
        }
    }

    /**
     * Caching is enabled only while some invalidation rule reports the stored value as stale.
     */
    public CacheOptions getConfig()
    {
        return new CacheOptionsBuilder()
                    .setEnabled(getCache().isStale())
                    .build();
    }

    /** getConfig under the name the cache handlers call. */
    public CacheOptions getOptions() {
        return getConfig();
    }

    /**
     * Return cache
     *
     * @return cache
     */
    @NonNull
    public CacheInvalidator getCache() {
        // Created lazily on first use and reused afterwards.
        if (cache == null)
            cache = createCache();

        return cache;
    }

    public void putJson(JSONObject json)
    {
        getCache().save(json.toString());
    }
}
