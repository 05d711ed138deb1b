// Written for CameraCtrl, which creates one and keeps it: the first commit holds no body for it
// and calls none of its members.
package app.video;

/** The camera's recording state tracker. */
public final class StateTracker {
}
