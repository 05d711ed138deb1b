package cameracore;

/**
 * The steps of one picture: the shutter, then the raw image (null when the camera gives none), then
 * the JPEG image.
 */
public interface MethodChannel {
    void onShutter();

    void onRawPicture(byte[] data);

    void onJpegPicture(byte[] data);
}
