package utility;

/** A holder of resources (subscriptions, caches) that lets them all go at once. */
public interface Releasable {
    void clearAll();
}
