package banner;

/**
 * The app's topmost ("super high") promotion banner: a screen that shows its own promotion over
 * the app asks that the next such banner be skipped.
 */
public final class SuperHighBannerUtils {
    private static volatile boolean ignoreNextBanner;

    private SuperHighBannerUtils() {
    }

    public static void ignoreNextBanner() {
        ignoreNextBanner = true;
    }
}
