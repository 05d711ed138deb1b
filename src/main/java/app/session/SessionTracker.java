package app.session;

import minerix.EventTracker;

/**
 * Hands the app's session events to the analytics SDK.
 */
public final class SessionTracker {
    private SessionTracker() {
    }

    /** Records the tracker's key with its parameters, counted as often as its counter says. */
    public static void send(PushMessageTracker tracker) {
        EventTracker.recordEvent(tracker.getKey(), tracker.getExtraParams(), tracker.getCounter());
    }

    /**
     * Told when a screen resumes, so that the analytics SDK's session goes on; the SDK's stand-in
     * keeps no sessions, so there is nothing to hand on.
     */
    public static void notifyResume() {
    }
}
