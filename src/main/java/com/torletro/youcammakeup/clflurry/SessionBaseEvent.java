/*
 * Base for session events, created with a null event name, with a static session start time shared
 * by all.
 */
package com.torletro.youcammakeup.clflurry;

public class SessionBaseEvent extends FlurryBaseEvent {

    public static long startTime;

    public static long getStartTime() {
        return startTime;
    }

    protected SessionBaseEvent() {
        super(null);
    }
}
