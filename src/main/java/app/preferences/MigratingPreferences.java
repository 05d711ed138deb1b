/*
 * Serves reads from an old store until a persisted flag says the chosen keys were moved, then from
 * a new store. migrate copies those keys, records the flag in a separate state store and deletes
 * the keys from the old store, all under copyLock; isPreferencesCopied reads the flag from that
 * state store once and caches it under flagLock.
 */
package app.preferences;

import android.content.SharedPreferences;

import com.google.common.base.Predicates;
import com.pf.common.utility.ForwardingPreferences;
import com.pf.common.utility.ModelPathDecoders;
import com.pf.common.utility.PreferenceUtils;

import java.util.Set;
import java.util.concurrent.locks.Lock;

/**
 * Migrates preferences from one key-value store to another. Does nothing if the preferences were already copied.
 *
 */
public class MigratingPreferences extends ForwardingPreferences.PreferencesImpl {
    public ModelPathDecoders oldPrefs;
    public ModelPathDecoders newPrefs;
    public ModelPathDecoders copyStatePrefs;
    public Set<String> keysToCopy;
    public Lock copyLock;
    public Lock flagLock;
    public boolean stateLoaded;
    public boolean preferencesCopied;

    @Override
    public final ModelPathDecoders delegate() {
        return isPreferencesCopied() ? newPrefs : oldPrefs;
    }

    public final void migrate() {
        // Holding copyLock stops two calls from both copying; the second sees the flag and
        // returns. isPreferencesCopied takes flagLock inside, so the lock order is copyLock then
        // flagLock.
        copyLock.lock();
        try {
            if (isPreferencesCopied()) {
                return;
            }
            PreferenceUtils.copyMatchingPreferences(oldPrefs, newPrefs, Predicates.in(keysToCopy));
            copyStatePrefs.putBooleanIfChanged("PREFERENCES_COPIED", true);
            // Setting the cached field switches delegate to newPrefs before the copied keys leave
            // oldPrefs.
            preferencesCopied = true;
            // Remove keys copied to the new preferences.
            oldPrefs.removeKeys(keysToCopy);
        } finally {
            copyLock.unlock();
        }
    }

    // Thread safe.
    public final boolean isPreferencesCopied() {
        flagLock.lock();
        try {
            if (stateLoaded) {
                return preferencesCopied;
            } else {
                preferencesCopied = copyStatePrefs.getBoolean("PREFERENCES_COPIED", false);
                stateLoaded = true;
                return preferencesCopied;
            }
        } finally {
            flagLock.unlock();
        }
    }

    public SharedPreferences sharedPreferences() {
        return delegate();
    }
}
