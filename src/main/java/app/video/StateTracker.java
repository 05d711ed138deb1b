// CameraCtrl creates one and keeps it, and calls none of its members: a type with no members.
package app.video;

/** The camera's recording state tracker. */
public final class StateTracker {
}
