package listener;

/**
 * A listener that a caller hands on; the types that implement it add their own callbacks.
 */
public interface Listener {
}
