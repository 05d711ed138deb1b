// Written for CameraCtrl, which keeps one in a field (accessSetListenerHandler sets it): the first
// commit holds no body for it and calls none of its members.
package listener;

/** A handler of the camera's listeners. */
public interface ListenerHandler {
}
