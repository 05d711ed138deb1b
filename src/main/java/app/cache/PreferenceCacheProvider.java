package app.cache;

import androidx.annotation.NonNull;

import com.pf.common.utility.ModelPathDecoders;

/**
 * A Cache Provider backed by {@linkplain ModelPathDecoders shared preferences}
 */
public abstract class PreferenceCacheProvider implements CacheProvider {
    /**
     * Created lazily through createPrefs on first flush.
     */
    public ModelPathDecoders prefs;

    /**
     * Create sharedPreferences
     *
     * @return prefs
     */
    public abstract ModelPathDecoders createPrefs();

    /**
     * Return cache
     *
     * @return cache
     */
    @NonNull
    private ModelPathDecoders getPrefs() {
        if (prefs == null)
            prefs = createPrefs();

        return prefs;
    }

    @Override
    public void flush() {
        getPrefs().clearAll();
    }
}
