package tracking;

/**
 * Type of CameraCtrl's cameraTracker field. No line of the program calls a member of it, so it
 * holds none.
 */
public class CameraTracker {
}
