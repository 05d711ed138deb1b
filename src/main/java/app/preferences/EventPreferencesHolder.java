/*
 * Holds one shared ModelPathDecoders store, created at class load under a fixed name, returned by
 * its getter.
 */
package app.preferences;

import com.pf.common.utility.ModelPathDecoders;

public class EventPreferencesHolder {
    public static final ModelPathDecoders eventPreferences =
            new ModelPathDecoders("YOUCAMMAKEUP_ANDROID_EVENT");

    public static ModelPathDecoders
    getEventPreferences() {
        return eventPreferences;
    }
}
