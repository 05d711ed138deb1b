package camview;

/**
 * The what codes of the messages the camera view's threads send to their handlers.
 */
public final class MessageIds {
    /** A preview frame was processed; the message's obj holds the live data. */
    public static final int camview_core_msg_livedataprocess_ok = 1;

    private MessageIds() {
    }
}
