// Stand-in for Fabric Crashlytics Answers (an analytics service): Fabric's repository is not served by a registry.
package com.crashlytics.android.answers;

import android.util.Log;

/** Writes each event to the device log instead of sending it to the analytics service. */
public class Answers {

    private static final String TAG = "Answers";
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i(TAG, "logCustom " + event);
    }
}
