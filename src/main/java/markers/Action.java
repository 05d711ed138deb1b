package markers;

/**
 * Marker for the tag types that select a constructor; it carries no members.
 */
public interface Action {
}
