package com.torletro.youcammakeup.utility;

/**
 * Time checks of the app's throttles and timeouts.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    /**
     * True when at least the interval has passed since the time (both in milliseconds), or the
     * clock now reads earlier than the time.
     */
    public static boolean isRequestExpired(long timeMillis, long intervalMillis) {
        long now = System.currentTimeMillis();
        return now < timeMillis || now - timeMillis >= intervalMillis;
    }
}
