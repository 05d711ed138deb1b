package editor;

/**
 * The editor panel waiting to open (EditViewActivity.pendingPanel). Only declared by the editor; no member is called on it.
 */
public class EditorPanel {
}
