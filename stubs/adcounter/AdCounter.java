// Stand-in for the ad service's frequency counters (AdController reads them): the ad SDK that counts shown ads is not
// rebuilt and nothing in the tree counts ads, so every count and time stamp reads 0 (none recorded) and a reset
// leaves it so.
package adcounter;

public final class AdCounter {

    private AdCounter() {
    }

    public static int getLiveCamAdCount() {
        return 0;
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
