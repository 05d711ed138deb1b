package app.cache;

/**
 * A listener that an HttpRequest carries for its response or its error.
 */
public interface RequestListener {
}
