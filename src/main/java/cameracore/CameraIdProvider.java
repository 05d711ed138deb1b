package cameracore;

/**
 * Names the camera a controller opens: the id as a string, as Camera.open's id in decimal.
 */
public interface CameraIdProvider {
    String getCameraId();
}
