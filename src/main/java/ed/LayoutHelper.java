package ed;

/**
 * The editor's layout helper (EditViewActivity.layoutHelper). Only declared by the editor; no member is called on it.
 */
public class LayoutHelper {
}
