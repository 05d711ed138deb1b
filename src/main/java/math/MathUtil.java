package math;

/** Small arithmetic helpers for image sizes. */
public final class MathUtil {
    private MathUtil() {
    }

    /** The pixel count of a width by height image, as a long so large images do not overflow. */
    public static long getArea(int width, int height) {
        return (long) width * height;
    }

    public static long area(int width, int height) {
        return getArea(width, height);
    }

    /** The scale that fits a region by both of its ratios at once (zoom to contain it): the smaller one. */
    public static float fitScale(float widthScale, float heightScale) {
        return Math.min(widthScale, heightScale);
    }
}
