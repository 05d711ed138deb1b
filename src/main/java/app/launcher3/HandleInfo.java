package app.launcher3;

/**
 * What StatusManager.dispatchHandle hands to its HandleListeners with a try-on id. No caller builds or
 * reads one yet, so it carries nothing.
 */
public final class HandleInfo {
}
