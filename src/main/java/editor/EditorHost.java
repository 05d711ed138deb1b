package editor;

/**
 * The editor's host role; EditViewActivity implements it (ui.EditorHost is the same name). No member is called through it.
 */
public interface EditorHost {
}
