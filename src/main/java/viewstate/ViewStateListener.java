package viewstate;

/**
 * Listener of the editor's view state; EditViewActivity implements it. No member is called through it.
 */
public interface ViewStateListener {
}
