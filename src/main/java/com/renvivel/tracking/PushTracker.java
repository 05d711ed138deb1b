package com.renvivel.tracking;

import app.session.PushMessageTracker;

/** Records that the session was started from a notification, for the session's analytics. */
public final class PushTracker {
    private PushTracker() {
    }

    public static void trackNotification(String initialId) {
        PushMessageTracker.onPushReceived(initialId);
    }
}
