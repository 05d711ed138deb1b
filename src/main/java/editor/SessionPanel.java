package editor;

/**
 * The editing session's panel (EditViewActivity.sessionPanel). Only declared by the editor; no member is called on it.
 */
public class SessionPanel {
}
