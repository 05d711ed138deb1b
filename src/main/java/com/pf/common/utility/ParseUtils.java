/*
 * Numeric conversions that return a caller default instead of throwing on overflow or on bad or
 * null text.
 */
package com.pf.common.utility;

public final class ParseUtils {
    public static int safeLongToInt(long l, final int defaultValue) {
        int i = (int) l;
        // The cast truncates, so the round-trip check catches overflow: 3000000000L casts to
        // -1294967296, which differs, so defaultValue is returned.
        return (i == l) ? i : defaultValue;
    }

    public static float parseFloatOrDefault(String s, final float defaultValue) {
        try {
            return Float.parseFloat(s);
        } catch (Throwable ignore) {}
        return defaultValue;
    }

    public static int parseIntOrZero(String s) {
        return parseIntOrDefault(s, 0);
    }

    public static int parseIntOrDefault(String s, final int defaultValue) {
        try {
            // Throwable is caught, so null or text such as 1.5 yields defaultValue.
            return Integer.parseInt(s);
        } catch (Throwable ignore) {}
        return defaultValue;
    }

    public static long parseLongOrZero(String s) {
        return parseLongOrDefault(s, 0L);
    }

    public static long parseLongOrDefault(String s, final long defaultValue) {
        try {
            return Long.parseLong(s);
        } catch (Throwable ignore) {}
        return defaultValue;
    }
}
