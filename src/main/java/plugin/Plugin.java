package plugin;

/**
 * Marker the AI helper classes implement (StyleClassifier); nothing in the tree calls a member on it.
 */
public interface Plugin {
}
