package com.torletro.youcammakeup.utility;

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;

import java.util.Map;

/**
 * Thin wrapper around the "sampleImages" preference file.
 */
public class SampleImageSettings {
    public static PreferenceHelper getPreferences() {
        return PrefsHolder.PREFS;
    }

    /**
     * Holder class so the preferences are created on first use rather than when
     * SampleImageSettings loads.
     */
    public static class PrefsHolder {
        public static final PreferenceHelper PREFS = new PreferenceHelper("sampleImages");
    }

    public static String getSetting(String key) {
        // A missing key reads as the empty string, so it cannot be told apart from a stored empty
        // value.
        return getPreferences().getString(key, "");
    }

    public static Map<String, ?> getAllSettings() {
        return getPreferences().getAll();
    }

    public static void putSetting(String key, String value) {
        // Writes only when the value differs from the stored one.
        getPreferences().putStringIfChanged(key, value);
    }

    public static void removeSetting(String key) {
        getPreferences().removeKey(key);
    }
}
