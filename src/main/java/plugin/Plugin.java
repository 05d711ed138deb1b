package plugin;

/**
 * Marker the AI helper classes implement (StyleClassifier); nothing calls a member on it.
 */
public interface Plugin {
}
