/*
 * Wraps one lazily created preferences store named AppPrefs behind a singleton with typed get and
 * put helpers. Every put opens its own editor and applies it, so several values written in a row
 * are separate writes. edit() returns an editor for batching, which the caller must commit or
 * apply.
 */
package app.resources3;

import android.content.SharedPreferences;

import com.pf.common.utility.ModelPathDecoders;

/** The app's general preferences file, with direct put methods. */
public final class AppPrefs {
    private static final AppPrefs INSTANCE = new AppPrefs();
    /**
     * Volatile, so the double-checked creation below never hands another thread a half-built
     * store.
     */
    private static volatile ModelPathDecoders preferences;

    private AppPrefs() {
    }

    public static AppPrefs getInstance() {
        return INSTANCE;
    }

    public static SharedPreferences getPreferences() {
        if (preferences == null) {
            synchronized (AppPrefs.class) {
                // Checked again under the lock, so concurrent first calls create only one store.
                if (preferences == null) {
                    preferences = new ModelPathDecoders("AppPrefs");
                }
            }
        }
        return preferences;
    }

    public long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public void setString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public SharedPreferences.Editor edit() {
        // A fresh editor each call; nothing is saved until the caller commits or applies it.
        return getPreferences().edit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }
}
