package app.resources3;

import android.content.SharedPreferences;

import com.pf.common.utility.ModelPathDecoders;

/** The app's general preferences file, with direct put methods. */
public final class AppPrefs {
    private static final AppPrefs INSTANCE = new AppPrefs();
    private static volatile ModelPathDecoders preferences;

    private AppPrefs() {
    }

    public static AppPrefs getInstance() {
        return INSTANCE;
    }

    public static SharedPreferences getPreferences() {
        if (preferences == null) {
            synchronized (AppPrefs.class) {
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

    public boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }
}
