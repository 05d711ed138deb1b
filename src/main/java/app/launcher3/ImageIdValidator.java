package app.launcher3;

/**
 * Tells the kinds of image ids apart: a photo of the device's library has its media-store id,
 * which is positive; 0 and -1 stand for no image; other negative ids are reserved for images the
 * app makes itself (a session's result, a picked or generated image) and are checked by the view
 * engine instead.
 */
public final class ImageIdValidator {
    private ImageIdValidator() {
    }

    /** True for the id of a library photo. */
    public static boolean isValid(long imageId) {
        return imageId > 0;
    }

    /** True for an id the app reserves for its own images. */
    public static boolean isReserved(long imageId) {
        return imageId < -1;
    }

}
