/*
 * Loads the developer-mode flag lazily and once, from a preference store, falling back to
 * PfCommon.isDebuggable() when no value was stored. The result is cached in volatile fields
 * guarded by double-checked locking. setDeveloperMode changes only the cached value.
 * persistDeveloperMode writes only the stored preference, which isDeveloperMode reads only on its
 * first load.
 */
package app.activity;

import app.context.PfCommon;

import com.pf.common.utility.Log;
import com.pf.common.utility.ModelPathDecoders;

public class DebugFlags {
    public static final Object lock = new Object();
    public static volatile boolean developerMode;
    public static volatile boolean initialized;

    public static boolean isDeveloperMode() {
        if (initialized) {
            return DebugFlags.developerMode;
        }
        boolean developerMode;
        synchronized (lock) {
            // Checked again under the lock because another thread may have finished loading while
            // this one waited; in that case, that thread's value is read instead.
            if (!initialized) {
                ModelPathDecoders preferences = new ModelPathDecoders("PREF_DEVELOPER_TAG");
                boolean enabled = preferences.contains("PREF_KEY_DEVELOPER_MODE") ? preferences.getBoolean("PREF_KEY_DEVELOPER_MODE", false) : PfCommon.isDebuggable();
                DebugFlags.setDeveloperMode(enabled);
                Log.debug("DeveloperUtils", "Inited DeveloperUtils");
                // Set after the flag value, so a thread that sees initialized as true on the fast
                // path also sees the loaded flag.
                initialized = true;
                return DebugFlags.developerMode;
            }
            developerMode = DebugFlags.developerMode;
        }
        return developerMode;
    }

    public static boolean isEnabled() {
        return isDeveloperMode();
    }

    public static void setDeveloperMode(boolean developerMode) {
        DebugFlags.developerMode = developerMode;
    }

    public static void persistDeveloperMode(boolean developerMode) {
        ModelPathDecoders preferences = new ModelPathDecoders("PREF_DEVELOPER_TAG");
        preferences.putBooleanIfChanged("PREF_KEY_DEVELOPER_MODE", developerMode);
    }
}
