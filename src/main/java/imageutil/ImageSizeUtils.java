package imageutil;

import android.graphics.Point;

import app.launcher3.ScaleUtils;

/** The working size of a photo and a large photo's size scaled to it (see ScaleUtils). */
public final class ImageSizeUtils {
    private ImageSizeUtils() {
    }

    public static int getMaxImageSize() {
        return ScaleUtils.getMaxSize();
    }

    public static Point getScaledSize(int width, int height) {
        return ScaleUtils.getScaledSize(width, height);
    }
}
