package ue;

/**
 * The editor's callback role; EditViewActivity implements it. No member is called through it.
 */
public interface EditorCallback {
}
