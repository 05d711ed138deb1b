package editing;

/**
 * The edit page's helper (EditViewActivity.editHelper). Only declared by the editor; no member is called on it.
 */
public class EditHelper {
}
