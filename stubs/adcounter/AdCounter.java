// Stand-in for the ad service's frequency counters (AdController reads them): the ad SDK that counts shown ads is not
// rebuilt. Only the live camera's interstitial requests are counted (AdController.onInterstitialRequested,
// in memory); every other count and time stamp reads 0 (none recorded) and a reset leaves it so.
package adcounter;

import java.util.concurrent.atomic.AtomicInteger;

public final class AdCounter {
    private static final AtomicInteger liveCamAdCount = new AtomicInteger();

    private AdCounter() {
    }

    public static int getLiveCamAdCount() {
        return liveCamAdCount.get();
    }

    public static void increaseLiveCamAdCount() {
        liveCamAdCount.incrementAndGet();
    }

    public static int getPhotoPickerCount() {
        return 0;
    }

    public static int getResultPageCount() {
        return 0;
    }

    public static int getOpenAdCount() {
        return 0;
    }

    public static int getLauncherBannerCount() {
        return 0;
    }

    public static long getAdTimestamp() {
        return 0L;
    }

    public static long getAdTimestampB() {
        return 0L;
    }

    public static long getExpiredTimestamp() {
        return 0L;
    }

    public static long getLastOpenAdTime() {
        return 0L;
    }

    public static void resetLiveCamAdCount() {
        liveCamAdCount.set(0);
    }

    public static void resetPhotoPickerAdCount() {
    }

    public static void resetResultPageAdCount() {
    }

    public static void resetOpenAdCount() {
    }

    public static void resetAdTimestamp() {
    }

    public static void resetAdTimestampB() {
    }

    public static void resetOpenAdTimer() {
    }

    public static void resetAdTimerD() {
    }

    public static void resetAdCounterA() {
    }

    public static void resetAdCounterB() {
    }

    public static void resetAdCounterC() {
    }

    public static void resetCloseCounter() {
    }

    public static void resetInterstitialCounter() {
    }

    public static void resetPhotoCounter() {
    }

    public static void resetLiveCamCounter() {
    }

    public static void resetResultCounter() {
    }
}
