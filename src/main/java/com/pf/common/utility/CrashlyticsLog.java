/*
 * Forwards log lines and exceptions to Firebase Crashlytics as a Log.Printer, through one shared
 * instance and its crashlytics client.
 */
package com.pf.common.utility;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.context.PfCommon;

/**
 * A logger that posts all log messages to Google Crashlytics.
 */
public final class CrashlyticsLog implements Log.Printer {
    public static final CrashlyticsLog INSTANCE = new CrashlyticsLog();

    public final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    /**
     * Exceptions are recorded only in non-debuggable builds, and an Exception thrown while
     * recording is swallowed so the caller never sees it.
     */
    public void logException(Throwable e) {
        if (!PfCommon.isDebuggable()) {
            try {
                this.crashlytics.recordException(e);
            } catch (Exception suppressed) {
            }
        }
    }

    @Override
    public int println(int priority, String tag, String msg) {
        String level;
        // Priorities 3 to 7 are android.util.Log's DEBUG to ASSERT; any other value, such as
        // VERBOSE (2), falls to V.
        switch (priority) {
            case 3:
                level = "D";
                break;
            case 4:
                level = "I";
                break;
            case 5:
                level = "W";
                break;
            case 6:
                level = "E";
                break;
            case 7:
                level = "A";
                break;
            default:
                level = "V";
                break;
        }

        // With priority 5, tag Cam, thread id 812 and msg x, the line reads W/Cam: 812: x; the
        // return value is always 0.
        this.crashlytics.log(level + "/" + tag + ": " + android.os.Process.myTid() + ": " + msg);
        return 0;
    }

    @Override
    public int wtf(String tag, String msg, Throwable tr) {
        // Logs the message at level A, then records tr; unlike logException, this path has no
        // debuggable check and no catch.
        println(7, tag, msg);
        FirebaseCrashlytics.getInstance().recordException(tr);
        return 0;
    }
}
