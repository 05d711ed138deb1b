package com.pf.common.utility;

import androidx.annotation.Nullable;

/** Number conversions that read a missing or unreadable value as 0. */
public final class NumberUtils {
    private NumberUtils() {
    }

    /** The value as a long: a number's long value, a decimal text parsed, 0 for null or bad text. */
    public static long toLong(@Nullable Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof CharSequence) {
            try {
                return Long.parseLong(value.toString().trim());
            } catch (NumberFormatException e) {
                return 0L;
            }
        }
        return 0L;
    }
}
