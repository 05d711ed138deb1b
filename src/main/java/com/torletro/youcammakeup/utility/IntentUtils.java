package com.torletro.youcammakeup.utility;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * Utility methods for Intent and Bundle.
 */
public class IntentUtils {

    /**
     * Get string value from intent bundle.<br>
     *
     * @param activity Use activity.intent for string retrieval
     * @param key Key of value in bundle
     * @param defaultValue Default value of the key
     * @return Get intent string value
     * @throws NullPointerException if activity is null
     */
    public static String getStringExtra(@NonNull Activity activity, String key, String defaultValue) {
        // An activity with no intent, or an intent with no extras, gives defaultValue instead of
        // throwing.
        if (activity.getIntent() != null) {
            return getStringFromBundle(activity.getIntent().getExtras(), key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * Get string value from bundle.<br>
     * Avoid NullPointerException when extras is null.
     *
     * @param extras Bundle for string retrieval
     * @param key Key of value in bundle
     * @param defaultValue Default value of the key
     * @return Get string value from extras
     */
    public static String getStringFromBundle(Bundle extras, String key, String defaultValue) {
        // Bundle.getString returns defaultValue both when the key is absent and when it maps to
        // null.
        if (extras != null) {
            return extras.getString(key, defaultValue);
        } else {
            return defaultValue;
        }
    }
}
