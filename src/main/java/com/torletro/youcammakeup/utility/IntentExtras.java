package com.torletro.youcammakeup.utility;

import android.app.Activity;

import androidx.annotation.NonNull;

/**
 * Reads the extras of the intent an activity was started with, as {@link IntentUtils} does.
 */
public final class IntentExtras {

    private IntentExtras() {
    }

    public static String getString(@NonNull Activity activity, String key, String defaultValue) {
        return IntentUtils.getStringExtra(activity, key, defaultValue);
    }
}
