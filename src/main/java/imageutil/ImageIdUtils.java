package imageutil;

import app.launcher3.ImageIdValidator;

/** Whether an image id names a library photo (see ImageIdValidator). */
public final class ImageIdUtils {
    private ImageIdUtils() {
    }

    public static boolean isValidImageId(long imageId) {
        return ImageIdValidator.isValid(imageId);
    }
}
