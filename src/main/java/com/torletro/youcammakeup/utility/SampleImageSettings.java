/*
 * Keeps string settings in a ModelPathDecoders store named sampleImages, behind static get, list,
 * put and remove helpers. The store is created on first use, when the PrefsHolder class is
 * initialized.
 */
package com.torletro.youcammakeup.utility;

import com.pf.common.utility.ModelPathDecoders;

import java.util.Map;

public class SampleImageSettings {
    public static ModelPathDecoders getPreferences() {
        return PrefsHolder.PREFS;
    }

    public static class PrefsHolder {
        public static final ModelPathDecoders PREFS = new ModelPathDecoders("sampleImages");
    }

    public static String getSetting(String key) {
        // A missing key yields an empty string rather than null.
        return getPreferences().getString(key, "");
    }

    public static Map<String, ?> getAllSettings() {
        return getPreferences().getAll();
    }

    public static void putSetting(String key, String value) {
        getPreferences().putStringIfChanged(key, value);
    }

    public static void removeSetting(String key) {
        getPreferences().removeKey(key);
    }
}
