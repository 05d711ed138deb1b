package listener;

/**
 * What a camera view reports its camera's events to; the view keeps the one set on it.
 */
public interface CameraListener {
}
