package app.multilayer;

/**
 * A screen that owns an {@link ActivityHost} (LauncherActivity, whose host is its Support). No
 * caller reads it through this type yet.
 */
public interface ActivityHostOwner {
}
