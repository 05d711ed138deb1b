package tracking;

import java.util.Collections;

/** The editor's one-line event log (EditViewActivity logs "multiple_face_detected"): each event is queued once in the analytics SDK. */
public final class EventTracker {
    private EventTracker() {
    }

    public static void log(String eventName) {
        minerix.EventTracker.recordEvent(eventName, Collections.emptyMap(), 1);
    }
}
