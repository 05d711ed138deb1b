package com.pf.common.utility;

/** A log bound to one tag; a failure is logged as an error under the tag with its detail. */
public final class TagLog {
    public final String tag;

    public TagLog(String tag) {
        this.tag = tag;
    }

    /** Logs that the named step failed, with the message. */
    public void logFailure(String step, String message) {
        Log.error(tag, step + " failed" + (message == null || message.isEmpty() ? "" : ": " + message));
    }
}
