package app.util;

/** Size arithmetic for pixel dimensions. */
public final class DpUtils {
    private DpUtils() {
    }

    /** The length rounded to the nearest whole pixel. */
    public static int round(float length) {
        return Math.round(length);
    }

    public static int round(double length) {
        return (int) Math.round(length);
    }
}
