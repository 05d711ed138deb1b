package session;

/**
 * Type of EditViewActivity's live session (liveSessionOf). No line of the program calls a member of it, so it
 * holds none.
 */
public class LiveSession {
}
