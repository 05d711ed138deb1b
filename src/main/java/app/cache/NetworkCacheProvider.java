package app.cache;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.cache.CacheOptions.CacheOptionsBuilder;

import com.pf.common.utility.Log;
import com.pf.common.utility.ModelPathDecoders;

import org.json.JSONObject;

/**
 * A Cache Provider that stores JSONObject return values to a particular key within {@linkplain ModelPathDecoders shared preferences}
 */
public abstract class NetworkCacheProvider implements CacheProvider {
    private static final String TAG = "NetworkCacheProvider";
    public ModelPathDecoders prefs;

    /**
     * Create preferences
     *
     * @return preferences, used with the same keys as {@linkplain NetworkCacheProvider#getJson} and
     * {@linkplain NetworkCacheProvider#putJson(String, JSONObject)}
     */
    public abstract ModelPathDecoders createPrefs();

    @Override
    public void flush() {
        // Clears the whole preference store, not just the keys this provider wrote.
        getPrefs().clearAll();
    }

    /**
     * Get cached JSON
     *
     * @return JSON value or null if non-existent
     */
    @Nullable
    public JSONObject getJson(String key)
    {
        try {
            String json = getPrefs().getString(key, "");
            return TextUtils.isEmpty(json) ? null : new JSONObject(json);
        } catch (Throwable e) {
            Log.errorWithThrowable(TAG, "get key="+key, e);
            return null;
        }
    }

    /**
     * Always reports caching as disabled; subclasses override this.
     */
    public CacheOptions getConfig()
    {
        return new CacheOptionsBuilder()
                    .setEnabled(false)
                    .build();
    }

    public final ModelPathDecoders getPrefs() {
        if (prefs == null)
            prefs = createPrefs();
        return prefs;
    }

    public void putJson(String key, @NonNull JSONObject json)
    {
        // Caps the store at 50 entries by wiping all of them rather than evicting one.
        if (getPrefs().getAll().keySet().size() >= 50) // drop everything once the entry limit is reached
            getPrefs().clearAll();
        getPrefs().putStringIfChanged(key, json.toString());
    }
}
