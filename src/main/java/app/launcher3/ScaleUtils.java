package app.launcher3;

import android.graphics.Point;

import com.torletro.youcammakeup.setting.PhotoQuality;

/**
 * The size the app works on a photo at: the long side of the image being edited (the view
 * engine's size, PhotoQuality.getPreviewSize). Larger photos are detected and processed on a copy
 * scaled down to it, keeping the aspect ratio; the saved photo keeps its own size.
 */
public final class ScaleUtils {
    private ScaleUtils() {
    }

    /** The smallest size a canvas for the working image gets. */
    public static int getMinimumSize() {
        return getMaxSize();
    }

    /** The longest side of a working image. */
    public static int getMaxSize() {
        return PhotoQuality.getPreviewSize();
    }

    public static int getMaxImageSize() {
        return getMaxSize();
    }

    public static int getMaxSide() {
        return getMaxSize();
    }

    public static int maxPixelLimit() {
        return getMaxSize();
    }

    public static int getPreviewSizeLimit() {
        return getMaxSize();
    }

    /** The largest area (width * height) of a working image: a square of the longest side. */
    public static long getSizeLimit() {
        long side = getMaxSize();
        return side * side;
    }

    public static long getLimit() {
        return getSizeLimit();
    }

    /**
     * The size of a width x height image scaled so that its longer side is getMaxSize(); an image
     * within it keeps its size. Each side is at least 1.
     */
    public static Point getScaledSize(int width, int height) {
        int longSide = Math.max(width, height);
        int maxSize = getMaxSize();
        if (longSide <= maxSize || longSide <= 0) {
            return new Point(width, height);
        }
        float scale = (float) maxSize / longSide;
        return new Point(Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)));
    }

    public static Point scaleSize(int width, int height) {
        return getScaledSize(width, height);
    }

    public static Point getValidSize(int width, int height) {
        return getScaledSize(width, height);
    }
}
