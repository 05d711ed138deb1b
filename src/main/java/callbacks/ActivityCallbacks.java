package callbacks;

/**
 * Activity callbacks role; EditViewActivity implements it. No member is called through it.
 */
public interface ActivityCallbacks {
}
