package events;

/**
 * Type of CameraCtrl's eventObserver field. No line of the program calls a member of it, so it
 * holds none.
 */
public interface EventObserver {
}
