package editor;

/**
 * The editor's delegate (EditViewActivity.editorDelegate). Only declared by the editor; no member is called on it.
 */
public class EditorDelegate {
}
