package callbacks;

/**
 * Callbacks of the edit view; EditViewActivity implements it. No member is called through it.
 */
public interface EditViewCallbacks {
}
