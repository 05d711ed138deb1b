package app.cache;

import androidx.annotation.NonNull;

import app.prefs.PreferenceStore;

/**
 * A Cache Provider backed by {@linkplain PreferenceStore shared preferences}
 */
public abstract class PreferenceCacheProvider implements CacheProvider {
    /**
     * Created lazily through createPrefs on first flush.
     */
    public PreferenceStore prefs;

    /**
     * Create sharedPreferences
     *
     * @return prefs
     */
    public abstract PreferenceStore createPrefs();

    /**
     * Return cache
     *
     * @return cache
     */
    @NonNull
    private PreferenceStore getPrefs() {
        if (prefs == null)
            prefs = createPrefs();

        return prefs;
    }

    @Override
    public void flush() {
        getPrefs().clearAll();
    }
}
