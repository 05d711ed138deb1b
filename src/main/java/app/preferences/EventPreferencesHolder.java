package app.preferences;

import app.prefs.PreferenceStore;

public class EventPreferencesHolder {
    /**
     * Created once when the class loads and shared by all callers.
     */
    public static final PreferenceStore eventPreferences =
            new PreferenceStore("YOUCAMMAKEUP_ANDROID_EVENT");

    public static PreferenceStore
    getEventPreferences() {
        return eventPreferences;
    }
}
