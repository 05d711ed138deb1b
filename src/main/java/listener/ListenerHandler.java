// CameraCtrl keeps one in a field (accessSetListenerHandler sets it) and calls none of its members:
// a type with no members.
package listener;

/** A handler of the camera's listeners. */
public interface ListenerHandler {
}
