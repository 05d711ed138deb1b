// Stand-in for the analytics SDK's queue of events waiting for upload: the analytics server can't be
// had and its stand-in (UmaServerLogger) keeps no event, so nothing is ever pending.
package com.torletro.uma.minerix;

public final class EventQueueStatus {
    private EventQueueStatus() {
    }

    public static boolean hasPendingEvents() {
        return false;
    }
}
