package editing;

/**
 * The edit page's host role; EditViewActivity implements it. No member is called through it.
 */
public interface EditPageHost {
}
