package editor;

/**
 * The editor's cache (EditViewActivity.editCache). Only declared by the editor; no member is called on it.
 */
public class EditCache {
}
