package com.torletro.youcammakeup.clflurry;

import com.pf.common.utility.Log;

/**
 * Writes the analytics ids of what the user does to the app's log.
 */
public final class YMKLogger {

    private static final String TAG = "YMKLogger";

    private YMKLogger() {
    }

    public static void logEventId(String eventId) {
        Log.info(TAG, "eventId=" + eventId);
    }
}
